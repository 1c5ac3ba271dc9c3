/*
 * Restarts billing setup for one manager by marking it as connecting and calling startConnection,
 * which builds a fresh client.
 */
package app.billing;

import app.util.Log2;

public class ReconnectTask implements Runnable
{
	public final BillingManager manager;
	
	public ReconnectTask(BillingManager p_manager) {manager = p_manager;}
	
	@Override
	public void run()
	{
		Log2.error("IAP_reconnect", "reconnect");
		{
			final BillingManager t_man = manager;
			t_man.connecting = true;
			t_man.startConnection();
		}
	}
}

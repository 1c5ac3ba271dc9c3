/*
 * Receives the result of the details query that the setup listener sends. On success it attaches
 * each details object to its SkuState, then fetches the owned "inapp" purchases and reconciles the
 * stored codes with them. Purchased items are acknowledged and pending ones get their time
 * recorded. A SKU left pending without a purchase is reset to 0. skuDetailsLoaded is set only
 * after all of this has finished.
 */
package app.billing;

import android.text.TextUtils;

import app.billing.BillingManager.SkuState;

import c.a.a.a.j;
import c.a.a.a.k;
import c.a.a.a.o;
import c.a.a.a.v;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CancellationException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class SkuDetailsListener implements k
{
	public final BillingManager manager2;
	public final BillingManager manager;
	
	/**
	 * Parameters are assigned crosswise, which makes no difference while both refer to the same
	 * manager.
	 */
	public SkuDetailsListener(BillingManager manager, BillingManager manager2)
	{
		this.manager2 = manager;
		this.manager = manager2;
	}
	
	@Override
	public void a(c.a.a.a.g billingResult, List<j> p_Results_list)
	{
		// Only codes 0 and 6 are acted on; every other code leaves all state unchanged.
		int billingResponseCode = billingResult.a;
		if(0==billingResponseCode)
		{
			for(j details : p_Results_list)
			{
				final String sku = details.a();
				SkuState skuState = manager2.skuStates.get(sku);
				if(skuState==null)
					skuState = new SkuState(sku, 0);
				skuState.skuDetails = details;
				manager2.skuStates.put(sku, skuState);
				// --- Вывод информации об элементе покупки ---
				BillingManager billingManager = manager2;
				billingManager.logWarning("onSkuDetailsResponse", " ");
				billingManager.logWarning("onSkuDetailsResponse", " ---- SKU info ----");
				billingManager.logWarning("onSkuDetailsResponse", "Sku= '"+details.a()+"'");
				billingManager.logWarning("onSkuDetailsResponse", "Price= '"+details.b.optString("price")+"'");
				billingManager.logWarning("onSkuDetailsResponse", "Description= '"+details.b.optString("description")+"'");
			}
			c.a.a.a.d_2 dateFinBill = (c.a.a.a.d_2)manager2.billingClient;
			c.a.a.a.h.a_2 purchasesResult;
			if(!dateFinBill.a())
			{
				purchasesResult = new c.a.a.a.h.a_2(v.l, null);
			}
			else
			{
				if(TextUtils.isEmpty("inapp"))
				{
					c.b.b.a.e.e.b_2.h("BillingClient", "Please provide a valid SKU type.");
					purchasesResult = new c.a.a.a.h.a_2(v.g_3, null);
				}
				else
				{
					// Blocks the calling thread for up to 5000 ms; a timeout or cancellation
					// yields v.m and any other exception yields v.j.
					Future future = dateFinBill.c(new o(dateFinBill, "inapp"), 5000L, null);
					try
					{
						purchasesResult = (c.a.a.a.h.a_2)future.get(5000L, TimeUnit.MILLISECONDS);
					}
					catch(final TimeoutException | CancellationException e)
					{
						purchasesResult = new c.a.a.a.h.a_2(v.m, null);
					}
					catch(final Exception e)
					{
						purchasesResult = new c.a.a.a.h.a_2(v.j, null);
					}
				}
			}
			List<c.a.a.a.h> purchaseList = purchasesResult.a;
			final List<c.a.a.a.h> purchasesBuffer = new ArrayList<>();
			for(final c.a.a.a.h purchase : purchaseList)
			{
				final String sku = purchase.c();
				SkuState skuState = manager2.skuStates.get(sku);
				// Only purchases whose SKU already has details are reconciled; the rest are
				// ignored and not logged.
				if(skuState!=null && skuState.skuDetails!=null)
				{
					final SkuState t_state = skuState;
					final BillingManager t_man = manager;
					t_state.purchase = purchase;
					// --- Store ---
					int goodState = skuState.state;
					int pState = purchase.a();
					switch(pState)
					{
						case 1 : // Item is payed
							goodState = 1;
							// Unlike applyPurchase, this path updates neither purchaseTime nor
							// itemPurchased; it only acknowledges the purchase and sets code 1.
							t_man.acknowledgePurchase("good init", purchase);
							break;
						case 2 : // Item pending
							goodState = 2;
							t_state.purchaseTime = purchase.b();
							break;
					}
					// The preference is rewritten only when it differs, and the in-memory code
					// always follows.
					if(t_man.prefs.getInt(t_state.sku, 0)!=goodState)
						t_man.prefsEditor.putInt(t_state.sku, goodState).apply();
					t_state.state = goodState;
					purchasesBuffer.add(purchase);
				}
			}
			if(!purchasesBuffer.isEmpty())
			{
				BillingManager.logPurchases(manager2, "getPurchases", purchasesBuffer);
			}
			// --- Reset the pending state of SKUs that have no purchase ---
			for(Map.Entry<String, SkuState> pair : manager2.skuStates.entrySet())
			{
				final String sku = pair.getKey();
				final SkuState skuState = pair.getValue();
				final BillingManager t_man = manager;
				// A SKU still coded 2 (for example loaded from the preferences) that never
				// received a purchase object is reset to 0 in memory and in storage; a pending SKU
				// that has a purchase keeps its code.
				if(skuState.purchase==null && skuState.state==2)
				{
					skuState.state = 0;
					// --- Store ---
					t_man.prefsEditor.putInt(skuState.sku, 0).apply();
				}
			}
			// Set even if the details list was empty, as long as the response code was 0.
			manager2.skuDetailsLoaded = true;
		}
		else
			if(6 == billingResponseCode)
			{
				// Code 6 ends the connection on the UI thread; nothing is marked as loaded.
				manager2.activity.runOnUiThread(
					new Runnable()
					{
						@Override
						public void run()
						{
							manager2.endConnection();
						}
					});
			}
	}
}

/*
 * Keeps a connection to the Play billing service and mirrors each SKU's purchase state both in
 * memory (skuStates) and in the private "setspia" preferences. The constructor seeds skuStates
 * from those preferences and starts connecting. When setup succeeds, the setup listener requests
 * details for skuList, and SkuDetailsListener then reconciles them with the purchases already
 * owned. Later purchase updates go through the purchases-updated listener, which acknowledges
 * completed purchases and applies them through SkuState.applyPurchase. endConnection tears the
 * client down, and it also runs on the UI thread when setup fails.
 */
package app.billing;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.text.TextUtils;

import app.game.PuzzleGame;
import app.util.Log2;

import c.a.a.a.b0;
import c.a.a.a.d0;
import c.a.a.a.h0;
import c.a.a.a.i;
import c.a.a.a.j;
import c.a.a.a.v;
import c.a.a.a.x;
import c.a.a.a.y;
import c.a.a.a.z;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Future;

import org.json.JSONObject;

/**
 * Handles all the interactions with Play Store (via Billing library), maintains connection to it through BillingClient
 * and caches temporary states/data if needed
 */
public class BillingManager
{
	/**
	 * Short tags for logInfo/logWarning, which prepend "IAP_"; the purchase-handling tag is also
	 * handed to acknowledgePurchase so its log lines share it.
	 */
	private static final String TAG_HANDLE_PURCHASE = "handlePurchase";
	private static final String TAG_ON_PURCHUPD = "onPurchUpdated";
	private static final String TAG_ON_BILLSETP_FIN = "onBillSetpFin";
	/**
	 * Used for the preferences, as the client's context and for runOnUiThread when a failure has
	 * to end the connection.
	 */
	public final Activity activity;
	/**
	 * A reference to BillingClient
	 **/
	public c.a.a.a.c_2 billingClient;
	/**
	 * Holds one int state code per SKU key; every write in this code goes through prefsEditor with
	 * putInt and apply.
	 */
	public final SharedPreferences prefs;
	public final SharedPreferences.Editor prefsEditor;
	/**
	 * Слушатель покупок
	 **/
	public PurchaseListener listener;
	
	/**
	 * True while the connection to the billing service is started and not ended.
	 */
	public boolean connecting = false;
	
	/** Идентификаторы покупаемых товаров */
	public final List<String> skuList;
	
	/**
	 * Master information about all skus.
	 */
	public final Map<String, SkuState> skuStates = new HashMap<>();
	
	/**
	 * Признак того, что данные о товарах загружены
	 */
	public boolean skuDetailsLoaded = false;
	
	/**
	 * Обработчик процесса "подключения" к серверной части Google
	 **/
	public c.a.a.a.e_2 setupListener;
	
	/**
	 * logInfo writes at debug level and logWarning at verbose level, whatever their names suggest.
	 */
	static public void logInfo(String tag, String s) {Log2.debug("IAP_"+tag, s);}
	
	static public void logWarning(String tag, String s) {Log2.verbose("IAP_"+tag, s);}
	
	/**
	 * Prints one block per purchase with order id, SKU, time and state text; the original JSON is
	 * never printed, only a placeholder. The list must be non-null.
	 */
	public static void logPurchases(final BillingManager billingManager, final String tag
		, final List<c.a.a.a.h> purchases)
	{
		billingManager.logInfo(tag, "{\tPurchases List Size= "+purchases.size());
		for(int id = 0; id < purchases.size(); ++id)
		{
			final c.a.a.a.h purchase = purchases.get(id);
			billingManager.logInfo(tag, "\tPurchase id# "+id);
			billingManager.logWarning(tag, "\t\tOrderId= '"+purchase.c.optString("orderId")+"'");
			billingManager.logWarning(tag, "\t\tOriginalJson= <hidden>");
			billingManager.logWarning(tag, "\t\tSku= '"+purchase.c()+"'");
			// purchase.b() is read as epoch milliseconds and formatted with the default
			// SimpleDateFormat pattern of the current locale.
			final Date date = new Date(purchase.b());
			final SimpleDateFormat sdf = new SimpleDateFormat();
			billingManager.logWarning(tag, "\t\tTime= '"+purchase.b()+"' = "+sdf.format(date));
			// 1 maps to PURCHASED, 2 to PENDING and every other value to the unspecified label,
			// the same mapping the update listener uses.
			final String stateStr = 1==purchase.a() ? "PURCHASED"
				: 2==purchase.a() ? "PENDING" : "-- UNSPECIFIED_STATE --";
			billingManager.logWarning(tag, "\t\tPurchaseState= "+stateStr);
		}
		billingManager.logInfo(tag, "} End Purchases List");
	}
	
	/**
	 * @param parentActivity Активити, в контексте которй выполняется работа
	 * @param skus Список SKU предметов
	 **/
	public BillingManager(Activity parentActivity, final String[] skus)
	{
		activity = parentActivity;
		prefs = parentActivity.getSharedPreferences("setspia", Context.MODE_PRIVATE);
		prefsEditor = prefs.edit();
		for(Map.Entry<String, ?> item : prefs.getAll().entrySet())
		{
			final String sku = item.getKey();
			// Every stored value must parse as an int, otherwise parseInt throws
			// NumberFormatException and construction fails; applyPurchase and SkuDetailsListener
			// only ever store ints.
			final int ggoodState = Integer.parseInt(item.getValue().toString());
			skuStates.put(sku, new SkuState(sku, ggoodState));
		}
		// Arrays.asList gives a fixed-size list backed by the caller's array, so the queried SKUs
		// follow that array.
		skuList = Arrays.asList(skus);
		connecting = true;
		// listener is still null here, so a purchase update arriving before a caller assigns it
		// changes SkuState but cannot set itemPurchased.
		startConnection();
	}
	
	/**
	 * Does nothing without a client. Otherwise it calls d_4.a(), detaches the connection's c_4,
	 * unbinds when both g and f are set, and calls shutdownNow on q. Whatever fails, it leaves the
	 * client in state 3.
	 */
	public void endConnection()
	{
		if(billingClient!=null)
		{
			Log2.error("IAP_endConnection", "endConnection");
			final c.a.a.a.d_2 client = (c.a.a.a.d_2)billingClient;
			try
			{
				client.d_4.a();
				if(client.g!=null)
				{
					final c.a.a.a.d_2.a_2 connection = client.g;
					// Clearing c_4 and setting b under the lock on connection.a keeps the two
					// writes together for any other code that locks the same object.
					synchronized(connection.a)
					{
						connection.c_4 = null;
						connection.b = true;
					}
				}
				if(client.g!=null && client.f!=null)
				{
					c.b.b.a.e.e.b_2.e("BillingClient", "Unbinding from service.");
					client.e.unbindService(client.g);
					client.g = null;
				}
				client.f = null;
				if(client.q!=null)
				{
					client.q.shutdownNow();
					client.q = null;
				}
			}
			catch(Exception e)
			{
				c.b.b.a.e.e.b_2.h("BillingClient", "There was an exception while ending connection: "+String.valueOf(e));
			}
			finally
			{
				// In finally, so state 3 is set even after an exception has been logged.
				client.a = 3;
			}
			// With billingClient null and connecting false, a later startConnection (for example
			// from ReconnectTask) builds a new client.
			billingClient = null;
			connecting = false;
		}
	}
	
	/**
	 * @param sku The value to retrieve information about.
	 */
	public SkuState getSkuState(String sku)
	{
		// Returns null for a SKU that came neither from the preferences, a details response nor a
		// purchase update.
		return skuStates.get(sku);
	}
	
	/** All SKUs with previously loaded details. */
	public List<String> getSkusWithDetails()
	{
		final List<String> result = new ArrayList<>();
		// Iterates a copy of the keys; the result holds the SKUs whose details SkuDetailsListener
		// has set, in HashMap order.
		for(String skuID : new ArrayList<>(skuStates.keySet()))
			if(skuStates.get(skuID).skuDetails!=null)
				result.add(skuID);
		return result;
	}
	
	///////////////////////
	
	/**
	 * Начать процесс "подключения" к серверной части Google
	 **/
	public final void startConnection()
	{
		// On code 0 with a list, each purchase gets a SkuState (created with state 0 if unknown).
		// Purchased ones are acknowledged and then applied, and pending ones are only applied.
		// Other purchase states leave skuStateChanged false.
		final i purchasesUpdatedListener = new i()
		{
			/** Обратный вызов при обновлении покупок
			 * @param billingResult -- Response
			 * @param purchasesList -- Purchases list */
			@Override
			public void a(final c.a.a.a.g billingResult, final List<c.a.a.a.h> purchasesList)
			{
				final int responseCode = billingResult.a;
				logInfo(TAG_ON_PURCHUPD, "Purchases Updated: Code= "+responseCode+": Size= "+(null==purchasesList ? "NULL" : purchasesList.size()));
				if(responseCode==0 && purchasesList!=null)
				{
					// --- Нашли покупку ---
					for(c.a.a.a.h purchase : purchasesList)
					{
						final int purchaseState = purchase.a();
						final String stateToLog = 1==purchaseState ? "PURCHASED"
							: 2==purchaseState ? "PENDING" : "-- UNSPECIFIED_STATE --";
						Log2.warn("IAP_"+TAG_HANDLE_PURCHASE, "handle Purchase: '"+purchase.c()+"': State: '"+stateToLog+"'");
						final String sku = purchase.c();
						SkuState skuState = skuStates.get(sku);
						if(skuState==null)
							skuStates.put(sku, skuState = new SkuState(sku, 0));
						boolean skuStateChanged = false;
						if(1==purchaseState) // есть активная покупка
						{
							acknowledgePurchase(TAG_HANDLE_PURCHASE, purchase);
							skuStateChanged = SkuState.applyPurchase(skuState, BillingManager.this, purchase);
						}
						else if(2==purchaseState) // покупка ожидает завершения транзакции
						{
							logInfo(TAG_HANDLE_PURCHASE, "onAcknowledgePurchaseResponse. Покупка ожидает завершения транзакции ["+sku+"]");
							skuStateChanged = SkuState.applyPurchase(skuState, BillingManager.this, purchase);
						}
						// listener must be a PuzzleGame or the cast throws ClassCastException;
						// itemPurchased is only ever set to true here, and only when the applied
						// code is 1.
						if(skuStateChanged && listener!=null)
						{
							final PuzzleGame game = (PuzzleGame)listener;
							final int goodState = skuState.state;
							Log2.debug("iap", "onPurchaseUpdated: sSKUId= "+sku+"; goodState= "+goodState);
							// A pending purchase stored as 2 that later arrives as state 1 changes
							// the code to 1 and sets itemPurchased; a pending update never does.
							if(goodState==1)
								game.itemPurchased = true;
						}
					}
					// --- Заносим в лог покупку ---
					logPurchases(BillingManager.this, TAG_ON_PURCHUPD, purchasesList);
				}
				else
					if(responseCode==1)
					{
						// A cancelled purchase is only logged and no SkuState changes.
						logInfo(TAG_ON_PURCHUPD, "USER_CANCELED.");
					}
					else
						if(responseCode==7)
						{
							// --- Проверям, есть ли pending-покупки ---
							for(c.a.a.a.h purchase : purchasesList)
							{
								// Code 7 only logs each purchase's state; no SkuState or
								// preference is touched on this path.
								final String sku = purchase.c();
								switch(purchase.a())
								{
									case 1 :
										logInfo(TAG_ON_PURCHUPD, sku+": You have already purchased premium access! Press the 'Update' button: ["+sku+"]");
										break;
									case 2 :
										logInfo(TAG_ON_PURCHUPD, sku+": the purchase pending transaction: ["+sku+"]");
										break;
								}
							}
						}
			}
		};
		// Checked after the update listener is built but before a client is created, so a null
		// activity throws without touching billingClient.
		if(activity==null)
			throw new IllegalArgumentException("Please provide a valid Context.");
		// Every call creates a fresh client and replaces the billingClient reference.
		billingClient = new c.a.a.a.d_2(true, activity, purchasesUpdatedListener);
		setupListener = new c.a.a.a.e_2()
		{
			@Override
			public void a(final c.a.a.a.g billingResult)
			{
				// Code 0 starts the details query; any other code schedules endConnection on the
				// UI thread.
				final int billingResponseCode = billingResult.a;
				logInfo(TAG_ON_BILLSETP_FIN, "Setup finished: Code= "+(billingResponseCode==0 ? "OK" : billingResponseCode));
				if(billingResponseCode==0)
				{
					// --- Запрашиваем у Google данные о товарах ---
					final List<String> skuList = BillingManager.this.skuList;
					// The query receives its own copy of skuList.
					final ArrayList<String> skusToQuery = new ArrayList<>(skuList);
					// The same manager is passed for both constructor parameters, so both
					// SkuDetailsListener fields refer to it.
					final SkuDetailsListener detailsListener = new SkuDetailsListener(BillingManager.this, BillingManager.this);
					final c.a.a.a.d_2 client = (c.a.a.a.d_2)billingClient;
					if(!client.a())
					{
						// If client.a() is false, the details listener is called at once with v.l
						// and no list.
						detailsListener.a(v.l, null);
					}
					else if(TextUtils.isEmpty("inapp"))
					{
						c.b.b.a.e.e.b_2.h("BillingClient", "Please fix the input params. SKU type can't be empty.");
						detailsListener.a(v.g_3, null);
					}
					else if(client.c(new z(client, "inapp", skusToQuery, null, detailsListener), 30000L, new b0(detailsListener))==null)
					{
						// The query is submitted through client.c with the 30000L argument and a
						// b0 wrapping the same listener; if client.c returns null, the listener
						// instead receives client.e() at once.
						detailsListener.a(client.e(), null);
					}
				}
				else
				{
					Log2.error("IAP_"+TAG_ON_BILLSETP_FIN, "!!! billingRespCode Not OK ("+billingResponseCode+ ')');
					// --- Закрываем соединение в главном потоке ---
					activity.runOnUiThread(
						new Runnable()
						{
							@Override
							public void run()
							{
								// endConnection runs on the UI thread, so the teardown happens
								// there and not in the callback's own thread.
								endConnection();
							}
						});
				}
			}
		};
		c.a.a.a.d_2 billingService = (c.a.a.a.d_2)billingClient;
		// If client.a() is already true, setupListener is called synchronously with v.k and no
		// binding happens.
		if(billingService.a())
		{
			c.b.b.a.e.e.b_2.e("BillingClient", "Service connection is valid. No need to re-initialize.");
			setupListener.a(v.k);
		}
		else
		{
			final int clientState = billingService.a;
			// State 1 reports v.d and state 3 reports v.l, both without changing the state; every
			// other state goes on to bind.
			if(clientState==1)
			{
				c.b.b.a.e.e.b_2.h("BillingClient", "Client is already in the process of connecting to billing service.");
				setupListener.a(v.d);
			}
			else if(clientState==3)
			{
				c.b.b.a.e.e.b_2.h("BillingClient", "Client was already closed and can't be reused. Please create another instance.");
				setupListener.a(v.l);
			}
			else
			{
				// The state becomes 1 before binding; if binding fails, it is reset to 0 below so
				// a later call can try again.
				billingService.a = 1;
				final x broadcastManager = billingService.d_4;
				final y receiver = broadcastManager.b;
				final Context context = broadcastManager.a;
				final IntentFilter filter = new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED");
				// receiver.b stops the same receiver from being registered twice for
				// PURCHASES_UPDATED.
				if(!receiver.b)
				{
					context.registerReceiver(receiver.c_4.b, filter);
					receiver.b = true;
				}
				c.b.b.a.e.e.b_2.e("BillingClient", "Starting in-app billing setup.");
				// g holds the connection object with setupListener; endConnection later clears its
				// c_4 and unbinds through it.
				billingService.g = billingService.new a_2(setupListener, null);
				final Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
				intent.setPackage("com.android.vending");
				final List<ResolveInfo> services = billingService.e.getPackageManager().queryIntentServices(intent, 0);
				if(services!=null && !services.isEmpty())
				{
					// Only the first resolved service is used, and it must belong to the
					// com.android.vending package and have a class name.
					final ServiceInfo serviceInfo = services.get(0).serviceInfo;
					if(serviceInfo!=null)
					{
						final String packageName = serviceInfo.packageName;
						final String className = serviceInfo.name;
						if("com.android.vending".equals(packageName) && className!=null)
						{
							final ComponentName component = new ComponentName(packageName, className);
							final Intent explicitIntent = new Intent(intent);
							explicitIntent.setComponent(component);
							explicitIntent.putExtra("playBillingLibraryVersion", billingService.b);
							// Flag 1 is Context.BIND_AUTO_CREATE; on success the method returns
							// and the setup result arrives later through g.
							if(billingService.e.bindService(explicitIntent, billingService.g, 1))
							{
								c.b.b.a.e.e.b_2.e("BillingClient", "Service was bonded successfully.");
								return;
							}
							c.b.b.a.e.e.b_2.h("BillingClient", "Connection to Billing service is blocked.");
						}
						else
						{
							c.b.b.a.e.e.b_2.h("BillingClient", "The device doesn't have valid Play Store.");
						}
					}
				}
				// Reached after any failure to find or bind the service; setupListener then
				// receives v.c_4.
				billingService.a = 0;
				c.b.b.a.e.e.b_2.e("BillingClient", "Billing service unavailable on device.");
				setupListener.a(v.c_4);
			}
		}
	}
	
	public final void acknowledgePurchase(final String p_Tag, final c.a.a.a.h p_Purchase)
	{
		final String sku = p_Purchase.c();
		// Only explicitly unacknowledged purchases are processed; a JSON without an "acknowledged"
		// field counts as acknowledged, so nothing happens for it.
		if(!p_Purchase.c.optBoolean("acknowledged", true))
		{
			// --- Подтверждаем покупку ---
			{
				final String message_t = "The purchase will be confirmed: ["+sku+"]";
				Log2.info("IAP_"+p_Tag, message_t);
			}
			c.a.a.a.a_2 params;
			final JSONObject jo = p_Purchase.c;
			// Reads "token" and falls back to "purchaseToken"; when neither key exists the token
			// is empty and the empty-token check below reports v.i.
			String str1 = jo.optString("token", jo.optString("purchaseToken"));
			if(str1==null) {throw new IllegalArgumentException("Purchase token must be set");}
			params = new c.a.a.a.a_2(null);
			params.a = str1;
			final c.a.a.a.b_2 acknowledgeListener = new c.a.a.a.b_2()
			{
				/** Обратный вызов, который вызывается после выполнения acknowledgePurchase API.
				 * @param billingResult --- Response */
				@Override
				public void a(final c.a.a.a.g billingResult)
				{
					// --- Покупка ранее еще не была подтверждена ---
					Log2.info("IAP_"+p_Tag, "onAcknowledgePurchaseResponse. The purchase confirmed: ["+sku+"]");
					// Only codes 0 and 7 are logged; no SkuState or preference depends on this
					// result.
					int responseCode = billingResult.a;
					if(0==responseCode)
					{
						logInfo(p_Tag, "onAcknowledgePurchaseResponse. You have purchased a premium-version of the app:  [".concat(sku).concat("]"));
					}
					else
						if(7==responseCode)
						{
							Log2.warn("IAP_"+p_Tag, "onAcknowledgePurchaseResponse. You already have purchased premium access! Press 'Update' button: [".concat(sku).concat("]"));
						}
				}
			};
			c.a.a.a.d_2 client = (c.a.a.a.d_2)billingClient;
			if(!client.a())
			{
				// If the client is not ready, the listener receives v.l synchronously.
				acknowledgeListener.a(v.l);
			}
			else
			{
				if(TextUtils.isEmpty(params.a))
				{
					c.b.b.a.e.e.b_2.h("BillingClient", "Please provide a valid purchase token.");
					acknowledgeListener.a(v.i);
				}
				else
				{
					if(!client.l)
					{
						// If client.l is false, the listener receives v.b and nothing is
						// submitted.
						acknowledgeListener.a(v.b);
					}
					else
					{
						// Submitted with the 30000L argument and an h0 wrapping the same listener;
						// if client.c returns null, the listener receives client.e() instead.
						Future ackFuture = client.c(new d0(client, params, acknowledgeListener)
							, 30000L, new h0(acknowledgeListener));
						if(ackFuture==null)
						{
							acknowledgeListener.a(client.e());
						}
					}
				}
			}
		}
	}
	
	////////////////////////////////////////// Внутренние типы данных /////////////////////////////////////////////////
	
	/**
	 * Состояние отдельного товара: сохраняемый код состояния, время покупки,
	 * загруженная подробная информация и последняя покупка
	 */
	public static class SkuState
	{
		public final String sku;
		/** Код состояния товара: 0 -- нет, 1 -- куплен, 2 -- ожидает оплаты */
		public int state;
		/** Время совершения покупки */
		public long purchaseTime;
		/**
		 * Set only by SkuDetailsListener; non-null means details were loaded for this SKU.
		 */
		public j skuDetails;
		/**
		 * Latest purchase seen for the SKU; SkuDetailsListener treats null as "no purchase" when
		 * it clears a stale pending code.
		 */
		public c.a.a.a.h purchase;
		
		/**
		 * purchaseTime starts at 0, so the first applied purchase with a non-zero time always
		 * counts as a change.
		 */
		public SkuState(String sku, int state)
		{
			this.sku = sku;
			this.state = state;
			this.purchaseTime = 0L;
		}
		
		/** Обработать совершение покупки
		 * @param skuState Стейт данных покупки, соответствующее данной покупке
		 * @param p_Purchase Параметры покупки, полученные от биллинга
		 * @return true, если была произведена значимые изменения в статусе покупки */
		public static boolean applyPurchase(final SkuState skuState, final BillingManager billingManager, final c.a.a.a.h p_Purchase)
		{
			{
				// Maps purchase state 1 or 2 onto the code, while any other state keeps the
				// current code. It persists the code when the stored value differs, and it returns
				// true when either the code or the purchase time changed.
				skuState.purchase = p_Purchase;
			}
			// --- Store ---
			int goodState = skuState.state;
			int pState = p_Purchase.a();
			switch(pState)
			{
				case 1 : // Item payed
					goodState = 1;
					break;
				case 2 : // Item pending
					goodState = 2;
					break;
			}
			final long purchaseTime = p_Purchase.b();
			// getInt defaults to 0, so a code of 0 for a missing key is never written.
			if(billingManager.prefs.getInt(skuState.sku, 0)!=goodState)
				billingManager.prefsEditor.putInt(skuState.sku, goodState).apply();
			boolean changed = false;
			// For example, state 0 plus a pending purchase with time T gives code 2, time T and
			// true; the same pending purchase again gives false; once it is purchased, code 1
			// gives true.
			if(skuState.state!=goodState)
			{
				skuState.state = goodState;
				skuState.purchaseTime = purchaseTime;
				changed = true;
			}
			else
				if(skuState.purchaseTime!=purchaseTime)
				{
					skuState.purchaseTime = purchaseTime;
					changed = true;
				}
			return changed;
		}
	}
	
	/**
	 * Has no methods; the update listener casts whatever is assigned here to PuzzleGame.
	 */
	public interface PurchaseListener {}
}

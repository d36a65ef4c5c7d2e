/*
 * Runs in-app purchases of bundles through the Play billing service held in mService, and a server
 * path that pays with the user's stored balance. A Play purchase first lists owned items on a
 * background task. An owned product is consumed; otherwise a buy intent is launched and
 * iabPurchaseItemListener is left in place for the outcome, whose success also leads to
 * consumption. A successful consume saves a purchase log locally and sends it through
 * RequestManager. Server replies arrive as EventBus events on the main thread and are matched by
 * type to the onEventMainThread handlers. The bundle, owned item and listeners live in fields of
 * the single instance, so overlapping flows overwrite each other's state.
 */
package com.galdano.sdk.managers;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.android.vending.billing.IInAppBillingService;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.galdano.sdk.GaldanoActivity;
import com.galdano.sdk.R;
import com.galdano.sdk.helpers.EncryptionHelper;
import com.galdano.sdk.interfaces.IabConsumeItemListener;
import com.galdano.sdk.interfaces.IabPurchaseItemListener;
import com.galdano.sdk.interfaces.IabPurchasedItemsListener;
import com.galdano.sdk.interfaces.OnPurchaseListener;
import com.galdano.sdk.interfaces.GaldanoBundleListener;
import com.galdano.sdk.models.IabBundle;
import com.galdano.sdk.models.PurchaseLog;
import com.galdano.sdk.models.Session;
import com.galdano.sdk.models.GaldanoBundle;
import com.galdano.sdk.models.responses.BaseResponse;
import com.galdano.sdk.models.responses.LogSaleResponse;
import com.galdano.sdk.models.responses.PurchasedBundleWithAxcResponse;
import com.galdano.sdk.models.responses.GaldanoBundlesResponse;
import com.galdano.sdk.utils.CLog;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class IabManager {

	public IabPurchaseItemListener iabPurchaseItemListener;
	public OnPurchaseListener axBalancePurchaseItemListener;
	/**
	 * Set from outside this class and used by every billing call here. A null service throws
	 * inside the background tasks, which catch it and report an error.
	 */
	public IInAppBillingService mService;
	public ServiceConnection mServiceConn;
	/**
	 * Bundle of the purchase in progress; the balance handler also reads its price after the
	 * server replies.
	 */
	public GaldanoBundle galdanoBundle;
	/**
	 * Play purchase record whose purchase token is consumed and logged.
	 */
	public IabBundle iabBundle;

	private GaldanoBundleListener galdanoBundleListener;
	private Context mContext;

	public static IabManager instance;

	/**
	 * Must run before getInstance, which otherwise returns null; later calls keep the first
	 * Context.
	 */
	public static void createInstance(@NonNull Context context) {
		if (instance == null) {
			instance = new IabManager(context);
		}
	}

	public static IabManager getInstance() {
		return instance;
	}

	private IabManager(@NonNull Context context) {
		mContext = context;
	}

	/**
	 * When offline the listener gets an error at once and nothing is registered or sent. Otherwise
	 * the listener is stored until the bundles reply is handled, and a later call replaces it.
	 */
	public void getGaldanoBundles(@NonNull GaldanoBundleListener galdanoBundleListener) {

		if(!PrivateManager.isOnline) {
			galdanoBundleListener.onError(mContext.getString(R.string.error_no_internet_signal));
			return;
		}

		this.galdanoBundleListener = galdanoBundleListener;
		// isRegistered guards against registering twice, which EventBus rejects.
		if(!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}
		RequestManager.getInstance(mContext)
				.getGaldanoBundles(RequestManager.ENDPOINT_GET_GALDANO_BUNDLES);
	}

	/**
	 * Linear scan that returns the first record with a matching product ID, or null when none
	 * matches or the list is empty.
	 */
	public static IabBundle isProductInList(@NonNull String productId, @NonNull List<IabBundle> ownedItems) {
		for (IabBundle iabBundle : ownedItems) {
			if (iabBundle.getProductId().equals(productId)) {
				return iabBundle;
			}
		}
		return null;
	}

	/**
	 * Consuming first is needed because Play will not sell a managed product that is still owned.
	 */
	public void purchaseItemUsingIab(@NonNull final Activity activity, @NonNull final GaldanoBundle galdanoBundle, @NonNull final OnPurchaseListener onPurchaseListener) {

		this.galdanoBundle = galdanoBundle;

		/** Check owned items: consume the product if it is already owned, otherwise buy it */
		new GetPurchasedItems(mContext, mService, new IabPurchasedItemsListener() {
			@Override
			public void onSuccess(List<IabBundle> ownedItems) {
				/** Product not owned yet, do a purchase */
				iabBundle = isProductInList(galdanoBundle.getProductId(), ownedItems);
				if (iabBundle == null) {
					performPurchaseUsingIab(activity, onPurchaseListener);
				} else {
					performConsume(onPurchaseListener);		/** Item is still owned, we consume it */
				}
			}

			@Override
			public void onError(String errorMessage) {
				if (onPurchaseListener != null) {
					onPurchaseListener.onError(errorMessage);
				}
			}
		}).execute();

	}

	/**
	 * The payload sent with the buy intent is the product ID joined to the helper's secret, then
	 * encrypted.
	 */
	private void performPurchaseUsingIab(@NonNull final Activity activity, final OnPurchaseListener onPurchaseListener) {

		try {

			iabPurchaseItemListener = new IabPurchaseItemListener() {
				@Override
				public void onSuccess() {
					performConsume(onPurchaseListener);    // Item was purchased, we consume it
				}

				@Override
				public void onError(String errorMessage) {
					if (onPurchaseListener != null) {
						onPurchaseListener.onError(errorMessage);
					}
				}
			};

			String developerPayload = galdanoBundle.getProductId() + EncryptionHelper.getSecret();
			String builtPayload = EncryptionHelper.encrypt(developerPayload);
			Bundle buyIntentBundle = mService.getBuyIntent(3, mContext.getPackageName(), galdanoBundle.getProductId(), "inapp", builtPayload);
			int response = buyIntentBundle.getInt("RESPONSE_CODE");
			// Zero is the billing API's OK code; only then is the purchase screen started.
			if (response == 0) {
				PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
				// Play's result comes back to the activity's onActivityResult under this request
				// code.
				activity.startIntentSenderForResult(pendingIntent.getIntentSender(), GaldanoActivity.REQUEST_PURCHASE, new Intent(), 0, 0, 0);
			}

		} catch (Exception e) {
			CLog.e("GameSdk", e.getMessage());
			if (onPurchaseListener != null) {
				onPurchaseListener.onError(mContext.getString(R.string.error_iab_purchasing_item));
			}
		}
	}

	/**
	 * iabBundle must hold the purchased item before this runs. If it is null, the call throws and
	 * is reported as a consume error.
	 */
	private void performConsume(final OnPurchaseListener onPurchaseListener) {

		try {

			new ConsumeItemTask(mContext, mService, iabBundle.getPurchaseToken(), new IabConsumeItemListener() {
				@Override
				public void onSuccess() {
					//Item was consumed
					if (onPurchaseListener != null) {
						// Save local log for later
						PurchaseLog.savePurchaseLog(mContext, new PurchaseLog(galdanoBundle.getCredits(), galdanoBundle.getPrice(), iabBundle));
						// The log is saved before sending, so if the send fails it stays stored
						// and a later call retries it. It is removed only when a good
						// LogSaleResponse arrives.
						logPendingTransactions();
						onPurchaseListener.onSuccess(galdanoBundle);
					}

				}

				@Override
				public void onError(String errorMessage) {
					//Failed to consume
					if (onPurchaseListener != null) {
						onPurchaseListener.onError(mContext.getString(R.string.error_iab_consuming_item));
					}
				}
			}).execute();

		} catch (Exception e) {
			CLog.e("GameSdk", e.getMessage());
			if (onPurchaseListener != null) {
				onPurchaseListener.onError(mContext.getString(R.string.error_iab_consuming_item));
			}
		}
	}


	/**
	 * The server charges the balance; its reply comes back through the
	 * PurchasedBundleWithAxcResponse handler, which reads the stored listener and bundle.
	 */
	public void purchaseItemUsingBalance(final GaldanoBundle galdanoBundle, final OnPurchaseListener onPurchaseListener) {

		this.galdanoBundle = galdanoBundle;
		axBalancePurchaseItemListener = onPurchaseListener;

		if(!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}
		RequestManager.getInstance(mContext)
				.purchaseBundleWithAxc(galdanoBundle.getProductId(), RequestManager.ENDPOINT_PURCHASE_BUNDLE_WITH_AXC);
	}

	/**
	 * Sends the one stored purchase log, if any; with none stored it does nothing and does not
	 * register.
	 */
	public void logPendingTransactions() {

		PurchaseLog purchaseLog = PurchaseLog.getPurchaseLog(mContext);
		if (purchaseLog != null) {
			if(!EventBus.getDefault().isRegistered(this)) {
				EventBus.getDefault().register(this);
			}

			RequestManager.getInstance(mContext)
						  .logSale(purchaseLog.getCredits(), purchaseLog.getPrice(), purchaseLog.getIabBundle().getPurchaseToken(),RequestManager.ENDPOINT_LOG_SALE);
		}
	}


	/**
	 * Only the bundle-list request is cancelled. Other requests may still finish, but their
	 * replies no longer reach this object.
	 */
	public void unregisterAndCancelRequests() {
		EventBus.getDefault().unregister(this);
		RequestManager.getInstance(mContext).cancelRequest(RequestManager.ENDPOINT_GET_GALDANO_BUNDLES);
	}

	/**
	 * The message holds a JSON array of bundles, parsed with Gson. The listener is cleared at the
	 * end on every path, so a repeated event reaches no one.
	 */
	public void onEventMainThread(GaldanoBundlesResponse galdanoBundlesResponse) {
		CLog.i("GameSdk", "onEvent callback received: GaldanoBundlesResponse");

		if (BaseResponse.isOkAndWellFormed(galdanoBundlesResponse)) {
			CLog.i("GameSdk", "Galdano bundles: " + galdanoBundlesResponse.getMessage());
			try {
				Type type = new TypeToken<List<GaldanoBundle>>(){}.getType();
				ArrayList<GaldanoBundle> galdanoBundles = new Gson().fromJson(galdanoBundlesResponse.getMessage(), type);

				if(galdanoBundleListener != null)
					galdanoBundleListener.onSuccess(galdanoBundles);

			} catch (Exception e) {
				// On a parse failure the raw reply message is passed on as the error text.
				String errorMessage = galdanoBundlesResponse != null ? galdanoBundlesResponse.getMessage() : mContext.getString(R.string.error_iab_get_bundles);
				CLog.e("GameSdk", errorMessage);
				if(galdanoBundleListener != null)
					galdanoBundleListener.onError(errorMessage);
			}
		} else {
			String errorMessage = galdanoBundlesResponse != null ? galdanoBundlesResponse.getMessage() : mContext.getString(R.string.error_iab_get_bundles);
			CLog.e("GameSdk", errorMessage);
			if(galdanoBundleListener != null)
				galdanoBundleListener.onError(errorMessage);
		}

		galdanoBundleListener = null;
	}

	public void onEventMainThread(LogSaleResponse response) {

		CLog.i("GameSdk", "onEvent callback received: LogSaleResponse");
		if (BaseResponse.isOkAndWellFormed(response)) {
			CLog.i("GameSdk", "Purchase log successful: " + response.getMessage());
			// Only a good reply removes the stored log. A failed one leaves it for the next
			// logPendingTransactions.
			PurchaseLog.removePurchaseLog(mContext);
		} else {
			CLog.e("GameSdk", "Purchase log failed: " + response.getMessage());
		}

	}

	public void onEventMainThread(PurchasedBundleWithAxcResponse response) {

		CLog.i("GameSdk", "onEvent callback received: PurchasedBundleWithAxcResponse");
		if (BaseResponse.isOkAndWellFormed(response)) {
			CLog.i("GameSdk", "Purchased bundle using aXcash response: " + response.getMessage());

			Session session = SessionManager.getInstance().getSession();
			// The balance is lowered locally instead of being read back from the server: for
			// example, 1000 minus a price of 250 saves 750.
			long newUserBalance = session.getUser().getBalance() - galdanoBundle.getAxPrice();
			session.getUser().setBalance(newUserBalance);
			SessionManager.getInstance().saveSession(session);

			axBalancePurchaseItemListener.onSuccess(galdanoBundle);
		} else {
			String message = response != null ? response.getMessage() : "";
			CLog.e("GameSdk", message);
			if(axBalancePurchaseItemListener != null)
				axBalancePurchaseItemListener.onError(message);
		}

		axBalancePurchaseItemListener = null;
	}

	@Deprecated
	public static class GetGooglePlayItems extends AsyncTask<Void, Void, Bundle> {
		private IInAppBillingService mService;
		private Context mContext;

		public GetGooglePlayItems(Context context, IInAppBillingService service) {
			mContext = context;
			mService = service;
		}

		@Override
		protected Bundle doInBackground(Void... voids) {
			Bundle result = null;
			try {
				ArrayList<String> skuList = new ArrayList<>();
				skuList.add("fake_product_id");   //TODO add here real IDs
				skuList.add("fake_product_id");   //TODO add here real IDs

				Bundle skuDetails = new Bundle();
				skuDetails.putStringArrayList("ITEM_ID_LIST", skuList);

				result = mService.getSkuDetails(3, mContext.getPackageName(), "inapp", skuDetails);

			} catch (Exception e) {
				CLog.e("GameSdk", e.getMessage());
			}
			return result;
		}

		@Override
		protected void onPostExecute(Bundle result) {
			if (result == null)
				return;

			int response = result.getInt("RESPONSE_CODE");

			if (response == 0) {
				ArrayList<String> responseList = result.getStringArrayList("DETAILS_LIST");
				CLog.i("GameSdk", "Found items: " + responseList.size());
				for (String item : responseList) {
					CLog.i("GameSdk", "Item: " + item);
				}
			}
		}
	}

	/**
	 * Consumes one purchase token off the main thread. A null result means the billing call threw,
	 * and zero means consumed.
	 */
	public static class ConsumeItemTask extends AsyncTask<Void, Void, Integer> {
		private IInAppBillingService mService;
		private IabConsumeItemListener mListener;
		private String mPurchaseToken;
		private Context mContext;

		public ConsumeItemTask(Context context, IInAppBillingService service, String purchaseToken, IabConsumeItemListener listener) {
			mContext = context;
			mService = service;
			mPurchaseToken = purchaseToken;
			mListener = listener;
		}

		@Override
		protected Integer doInBackground(Void... voids) {
			Integer result = null;
			try {
				result = mService.consumePurchase(3, mContext.getPackageName(), mPurchaseToken);

			} catch (Exception e) {
				CLog.e("GameSdk", e.getMessage());
			}
			return result;
		}

		@Override
		protected void onPostExecute(Integer responseCode) {

			if (responseCode != null && responseCode == 0) { // Item consumed
				if (mListener != null) {
					mListener.onSuccess();
				}
			} else { // Consume failed or no result
				if (mListener != null) {
					mListener.onError(mContext.getString(R.string.error_iab_consuming_item));
				}
			}

		}
	}

	/**
	 * Reads owned in-app items off the main thread and reports them as IabBundle objects on the
	 * main thread.
	 */
	public static class GetPurchasedItems extends AsyncTask<Void, Void, Bundle> {

		private IInAppBillingService mService;
		private IabPurchasedItemsListener mListener;
		private Context mContext;

		public GetPurchasedItems(Context context, IInAppBillingService service, IabPurchasedItemsListener listener) {
			mContext = context;
			mService = service;
			mListener = listener;
		}

		@Override
		protected Bundle doInBackground(Void... voids) {
			Bundle ownedItems = null;
			try {
				// A null continuation token asks for the first page of owned items.
				ownedItems = mService.getPurchases(3, mContext.getPackageName(), "inapp", null);
			} catch (Exception e) {
				CLog.e("GameSdk", e.getMessage());
			}
			return ownedItems;
		}

		@Override
		protected void onPostExecute(Bundle bundle) {

			if (bundle != null && bundle.getInt("RESPONSE_CODE") == 0) {
				ArrayList<String> purchasedItemsList = bundle.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
				ArrayList<IabBundle> purchasedItems = new ArrayList<>();

				// A missing data list still counts as success and yields an empty list, which the
				// purchase flow treats as not owned.
				if (purchasedItemsList != null) {
					for (int i = 0; i < purchasedItemsList.size(); ++i) {
						// Each entry is one purchase record in JSON, parsed with IabBundle's
						// shared Gson.
						purchasedItems.add(IabBundle.gson.fromJson(purchasedItemsList.get(i), IabBundle.class));
					}
				}

				if (mListener != null) {
					mListener.onSuccess(purchasedItems);
				}

			} else {
				if (mListener != null) {
					mListener.onError(mContext.getString(R.string.error_iab_get_purchased_items));
				}
			}
		}
	}

}

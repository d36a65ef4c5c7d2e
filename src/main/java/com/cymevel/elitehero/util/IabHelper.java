/*
 * Talks to the Play Store billing service through its AIDL interface, for one-time ("inapp") items
 * at API version 3. startSetup binds the service and reports whether billing is supported. The
 * other calls use the bound mService, so setup must have connected first; a null mService ends in
 * the catch-all handlers and comes back as an error result. Inventory queries and consumption run
 * their blocking binder calls on a new thread and post the result to the main looper. A purchase
 * starts in launchPurchaseFlow and comes back through handleActivityResult, so the host activity
 * must forward its results there; dispose unbinds and drops the service and any pending purchase
 * listener.
 */
package com.cymevel.elitehero.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;

import java.util.ArrayList;

/**
 * In-app billing (API 3) over the Play Store's IInAppBillingService: binds the service, lists the owned
 * items, starts the buy intent, reads the purchase out of the activity result and consumes it.
 */
public class IabHelper {
	/**
	 * Response codes of the billing API that this class reads or produces; 0 is the only success
	 * value, as IabResult.isSuccess checks.
	 */
	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
	public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
	public static final int BILLING_RESPONSE_RESULT_ERROR = 6;

	private static final String TAG = "IabHelper";
	private static final String ITEM_TYPE_INAPP = "inapp";

	private final Context mContext;
	/**
	 * Handler on the main looper; the background threads post their results through it, so those
	 * listeners run on the main thread.
	 */
	private final Handler mMainHandler = new Handler(Looper.getMainLooper());
	private boolean mDebugLog;
	private IInAppBillingService mService;
	private ServiceConnection mServiceConn;
	/**
	 * Request code and listener of the purchase in flight, set by launchPurchaseFlow and matched
	 * by handleActivityResult; the listener is null when no purchase is pending.
	 */
	private int mRequestCode;
	private OnIabPurchaseFinishedListener mPurchaseListener;

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inventory);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase purchase);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	public IabHelper(Context ctx, String base64PublicKey) {
		mContext = ctx.getApplicationContext();
	}

	public void enableDebugLogging(boolean enable) {
		mDebugLog = enable;
	}

	public void startSetup(final OnIabSetupFinishedListener listener) {
		mServiceConn = new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				mService = IInAppBillingService.Stub.asInterface(service);
				// Stays "billing unavailable" when asInterface gives no service; a failing binder
				// call becomes the generic error code 6.
				int response = BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE;
				try {
					if (mService != null) {
						response = mService.isBillingSupported(3, mContext.getPackageName(), ITEM_TYPE_INAPP);
					}
				} catch (RemoteException e) {
					response = BILLING_RESPONSE_RESULT_ERROR;
				}
				logDebug("Setup finished: " + response);
				listener.onIabSetupFinished(new IabResult(response, "Setup"));
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
				mService = null;
			}
		};
		// The explicit package limits the bind to the Play Store app's billing service.
		Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		intent.setPackage("com.android.vending");
		// When the bind fails, the listener is told at once on the caller's thread, and the
		// connection is dropped so dispose does not unbind it.
		if (!mContext.bindService(intent, mServiceConn, Context.BIND_AUTO_CREATE)) {
			mServiceConn = null;
			listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable"));
		}
	}

	public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
		new Thread(new Runnable() {
			public void run() {
				final Inventory inventory = new Inventory();
				int response;
				try {
					// getPurchases is a blocking binder call, hence the worker thread; the null
					// continuation token asks for the first page of owned items.
					Bundle owned = mService.getPurchases(3, mContext.getPackageName(), ITEM_TYPE_INAPP, null);
					response = owned.getInt("RESPONSE_CODE");
					ArrayList<String> data = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
					if (response == BILLING_RESPONSE_RESULT_OK && data != null) {
						for (String purchaseData : data) {
							Purchase purchase = new Purchase(purchaseData);
							// Keyed by SKU, so two entries with the same productId leave the later
							// one in the inventory.
							inventory.mPurchases.put(purchase.getSku(), purchase);
						}
					}
				} catch (RemoteException | JSONException | RuntimeException e) {
					Log.e(TAG, "Query inventory failed", e);
					response = BILLING_RESPONSE_RESULT_ERROR;
				}
				final IabResult result = new IabResult(response, "Query inventory");
				logDebug(result.toString());
				mMainHandler.post(new Runnable() {
					public void run() {
						listener.onQueryInventoryFinished(result, inventory);
					}
				});
			}
		}).start();
	}

	public void launchPurchaseFlow(Activity act, String sku, int requestCode,
			OnIabPurchaseFinishedListener listener, String extraData) {
		int response;
		try {
			Bundle buyIntentBundle = mService.getBuyIntent(3, mContext.getPackageName(), sku, ITEM_TYPE_INAPP, extraData);
			response = buyIntentBundle.getInt("RESPONSE_CODE");
			if (response == BILLING_RESPONSE_RESULT_OK) {
				PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
				// Stored before the dialog starts, so handleActivityResult can match the result
				// that comes back with this request code.
				mRequestCode = requestCode;
				mPurchaseListener = listener;
				act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
				return;
			}
		} catch (RemoteException | IntentSender.SendIntentException | RuntimeException e) {
			Log.e(TAG, "Purchase flow failed", e);
			response = BILLING_RESPONSE_RESULT_ERROR;
		}
		// Reached on a non-zero response code from getBuyIntent or on any caught exception; the
		// purchase passed to the listener is null.
		listener.onIabPurchaseFinished(new IabResult(response, "Unable to buy " + sku), null);
	}

	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		// Results with other request codes, or arriving when no purchase is pending, are left for
		// the caller to handle.
		if (requestCode != mRequestCode || mPurchaseListener == null) {
			return false;
		}
		OnIabPurchaseFinishedListener listener = mPurchaseListener;
		// Cleared before the callback so each purchase is reported once; a repeated result with
		// the same code then returns false.
		mPurchaseListener = null;
		// A missing RESPONSE_CODE extra counts as OK; with no intent at all the result is error 6.
		int response = data == null ? BILLING_RESPONSE_RESULT_ERROR : data.getIntExtra("RESPONSE_CODE", BILLING_RESPONSE_RESULT_OK);
		// A non-OK activity result with an OK code counts as a cancel: resultCode RESULT_CANCELED
		// and no extra give 0, which becomes 1.
		if (resultCode != Activity.RESULT_OK && response == BILLING_RESPONSE_RESULT_OK) {
			response = BILLING_RESPONSE_RESULT_USER_CANCELED;
		}
		Purchase purchase = null;
		if (response == BILLING_RESPONSE_RESULT_OK) {
			try {
				purchase = new Purchase(data.getStringExtra("INAPP_PURCHASE_DATA"));
			} catch (JSONException | NullPointerException e) {
				Log.e(TAG, "Bad purchase data", e);
				response = BILLING_RESPONSE_RESULT_ERROR;
			}
		}
		logDebug("Purchase finished: " + response);
		listener.onIabPurchaseFinished(new IabResult(response, "Purchase"), purchase);
		return true;
	}

	public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
		new Thread(new Runnable() {
			public void run() {
				int response;
				try {
					// consumePurchase returns the response code itself rather than a Bundle; the
					// token sent is the one read from the purchase JSON.
					response = mService.consumePurchase(3, mContext.getPackageName(), purchase.mToken);
				} catch (RemoteException | RuntimeException e) {
					Log.e(TAG, "Consume failed", e);
					response = BILLING_RESPONSE_RESULT_ERROR;
				}
				final IabResult result = new IabResult(response, "Consume " + purchase.getSku());
				logDebug(result.toString());
				mMainHandler.post(new Runnable() {
					public void run() {
						listener.onConsumeFinished(purchase, result);
					}
				});
			}
		}).start();
	}

	public void dispose() {
		// Unbinds only a connection that startSetup bound successfully; the fields are cleared
		// either way, so a second dispose does nothing more.
		if (mServiceConn != null) {
			mContext.unbindService(mServiceConn);
		}
		mServiceConn = null;
		mService = null;
		mPurchaseListener = null;
	}

	private void logDebug(String msg) {
		if (mDebugLog) {
			Log.d(TAG, msg);
		}
	}
}

// Stand-in for the Play Store's billing service (a billing service, not rebuilt). It answers unpaid:
// it owns nothing and a buy ends cancelled. Only a test's own call to setOwned or setPaid changes that.
package com.android.vending.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class StandInBillingService extends IInAppBillingService.Stub {

	public static final String BIND_ACTION = "com.android.vending.billing.InAppBillingService.BIND";

	private final Context mContext;
	private final Map<String, String> mOwned = new LinkedHashMap<String, String>();
	private boolean mPaid;
	private String mPendingData;

	public StandInBillingService(Context context) {
		mContext = context;
	}

	/** For tests only: the account owns this item. */
	public synchronized void setOwned(String sku) {
		mOwned.put(sku, purchaseData(sku, ""));
	}

	/** For tests only: the next buy is paid instead of cancelled. */
	public synchronized void setPaid(boolean paid) {
		mPaid = paid;
	}

	@Override
	public int isBillingSupported(int apiVersion, String packageName, String type) {
		return apiVersion >= 3 ? 0 : 3;
	}

	@Override
	public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
		Bundle result = new Bundle();
		result.putInt("RESPONSE_CODE", 0);
		// Always an empty list, whatever skusBundle asks for, unlike Play, which gives the details
		// of each requested product.
		result.putStringArrayList("DETAILS_LIST", new ArrayList<String>());
		return result;
	}

	@Override
	public synchronized Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
		Bundle result = new Bundle();
		if (mOwned.containsKey(sku)) {
			result.putInt("RESPONSE_CODE", 7);
			return result;
		}
		mPendingData = purchaseData(sku, developerPayload);
		result.putInt("RESPONSE_CODE", 0);
		result.putParcelable("BUY_INTENT", PendingIntent.getActivity(mContext, 0, new Intent(BIND_ACTION + ".BUY"), 0));
		return result;
	}

	/** What the Play dialog opened by the last buy intent returns: cancelled, unless a test set it paid. */
	public synchronized int buyResultCode() {
		return mPaid && mPendingData != null ? Activity.RESULT_OK : Activity.RESULT_CANCELED;
	}

	public synchronized Intent buyResultData() {
		Intent data = new Intent();
		if (buyResultCode() != Activity.RESULT_OK) {
			data.putExtra("RESPONSE_CODE", 1);
			return data;
		}
		try {
			mOwned.put(new JSONObject(mPendingData).getString("productId"), mPendingData);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		data.putExtra("RESPONSE_CODE", 0);
		data.putExtra("INAPP_PURCHASE_DATA", mPendingData);
		// An empty signature, unlike Play, which signs the purchase data.
		data.putExtra("INAPP_DATA_SIGNATURE", "");
		mPendingData = null;
		return data;
	}

	@Override
	public synchronized Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
		Bundle result = new Bundle();
		result.putInt("RESPONSE_CODE", 0);
		result.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<String>(mOwned.keySet()));
		result.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>(mOwned.values()));
		// No signatures here, unlike Play, whose list holds one per purchase in the data list.
		result.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<String>());
		return result;
	}

	@Override
	public synchronized int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
		for (Map.Entry<String, String> owned : mOwned.entrySet()) {
			if (owned.getValue().contains("\"purchaseToken\":\"" + purchaseToken + "\"")) {
				mOwned.remove(owned.getKey());
				return 0;
			}
		}
		return 8;
	}

	private String purchaseData(String sku, String developerPayload) {
		try {
			return new JSONObject().put("orderId", "standin." + System.nanoTime())
					.put("packageName", mContext.getPackageName()).put("productId", sku)
					.put("purchaseTime", System.currentTimeMillis()).put("purchaseState", 0)
					.put("developerPayload", developerPayload)
					.put("purchaseToken", "token." + sku + "." + System.nanoTime()).toString();
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}
}

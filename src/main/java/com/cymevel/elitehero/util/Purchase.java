/*
 * Parses one purchase JSON entry into SKU, developer payload and purchase token; consumeAsync
 * sends the token back to the service.
 */
package com.cymevel.elitehero.util;

import org.json.JSONException;
import org.json.JSONObject;

/** An in-app purchase, read from the billing service's INAPP_PURCHASE_DATA JSON. */
public class Purchase {
	final String mSku;
	final String mDeveloperPayload;
	final String mToken;

	public Purchase(String purchaseData) throws JSONException {
		JSONObject o = new JSONObject(purchaseData);
		mSku = o.getString("productId");
		// optString gives an empty string when there is no payload, while a missing productId or
		// purchaseToken throws.
		mDeveloperPayload = o.optString("developerPayload");
		mToken = o.getString("purchaseToken");
	}

	public String getSku() {
		return mSku;
	}

	public String getDeveloperPayload() {
		return mDeveloperPayload;
	}
}

/*
 * Records one purchase (credits, a price and the IabBundle bought) and keeps one such record in
 * shared preferences under a single key. savePurchaseLog stores the record's string form,
 * getPurchaseLog parses that string back with Gson, and removePurchaseLog clears the key.
 */
package com.galdano.sdk.models;

import android.content.Context;

import com.google.gson.Gson;
import com.galdano.sdk.utils.PrefsUtil;

public class PurchaseLog extends BaseModel {

    private long credits;

    private float price;

    private IabBundle iabBundle;

    public PurchaseLog(long credits, float price, IabBundle iabBundle) {
        this.credits = credits;
        this.price = price;
        this.iabBundle = iabBundle;
    }

    //region Getters & Setters

    public long getCredits() {
        return credits;
    }

    public void setCredits(long credits) {
        this.credits = credits;
    }

    public IabBundle getIabBundle() {
        return iabBundle;
    }

    public void setIabBundle(IabBundle iabBundle) {
        this.iabBundle = iabBundle;
    }

    public float getPrice() {
        return price;
    }

    public void setPrice(float price) {
        this.price = price;
    }

    //endregion

    //region Shared Preferences #PrefsUtil

    public static PurchaseLog getPurchaseLog(Context context) {
        // The empty default marks a missing record and leads to the null return below.
        String jsonPurchaseLog = PrefsUtil.readString(context, "PREFS_GALDANO", "PREFS_PURCHASED_IAB_BUNDLE_LOG", "");
        if(!jsonPurchaseLog.isEmpty()) {
            // Parses the text as JSON, so whatever savePurchaseLog stores through toString must be
            // JSON that Gson can map onto PurchaseLog.
            return new Gson().fromJson(jsonPurchaseLog, PurchaseLog.class);
        }
        return null;
    }

    public static void savePurchaseLog(Context context, PurchaseLog iabBundle) {
        // Replaces any record already stored under this key. A null argument throws
        // NullPointerException when toString is called on it.
        PrefsUtil.saveString(context, "PREFS_GALDANO", "PREFS_PURCHASED_IAB_BUNDLE_LOG", iabBundle.toString());
    }

    public static void removePurchaseLog(Context context) {
        PrefsUtil.clearPreferencesByKey(context, "PREFS_GALDANO", "PREFS_PURCHASED_IAB_BUNDLE_LOG");
    }

    //endregion
}

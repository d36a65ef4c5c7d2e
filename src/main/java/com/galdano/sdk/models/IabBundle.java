package com.galdano.sdk.models;

/** A Play purchase, as the billing service's INAPP_PURCHASE_DATA JSON gives it. */
public class IabBundle extends BaseModel {

    private String orderId;
    private String packageName;
    private String productId;
    private long purchaseTime;
    private int purchaseState;
    private String developerPayload;
    private String purchaseToken;

    public String getProductId() {
        return productId;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }
}

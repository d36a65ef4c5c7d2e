/*
 * Its own reply type, holding only BaseResponse's status and message.
 */
package com.galdano.sdk.models.responses;

public class PurchasedBundleWithAxcResponse extends BaseResponse {

    public PurchasedBundleWithAxcResponse(int status, String message) {
        super(status, message);
    }
}

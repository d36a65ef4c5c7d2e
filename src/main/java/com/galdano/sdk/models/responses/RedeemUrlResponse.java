/*
 * Separate reply type that carries only status and message.
 */
package com.galdano.sdk.models.responses;

public class RedeemUrlResponse extends BaseResponse {

    public RedeemUrlResponse(int status, String message) {
        super(status, message);
    }
}

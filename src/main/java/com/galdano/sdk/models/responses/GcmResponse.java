/*
 * A distinct BaseResponse subtype; status and message pass through unchanged.
 */
package com.galdano.sdk.models.responses;

public class GcmResponse extends BaseResponse {

    public GcmResponse(int status, String message) {
        super(status, message);
    }
}

/*
 * A separate BaseResponse type for this reply; status and message pass through unchanged.
 */
package com.galdano.sdk.models.responses;

public class AboutResponse extends BaseResponse {

    public AboutResponse(int status, String message) {
        super(status, message);
    }
}

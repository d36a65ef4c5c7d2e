/*
 * Separate reply type; it passes status and message straight to BaseResponse.
 */
package com.galdano.sdk.models.responses;

public class GaldanoBundlesResponse extends BaseResponse {

    public GaldanoBundlesResponse(int status, String message) {
        super(status, message);
    }
}

/*
 * Its own reply type, passing status and message to BaseResponse.
 */
package com.galdano.sdk.models.responses;

public class UnfriendResponse extends BaseResponse {

    public UnfriendResponse(int status, String message) {
        super(status, message);
    }
}

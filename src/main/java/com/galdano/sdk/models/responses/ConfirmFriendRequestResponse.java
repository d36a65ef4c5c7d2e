/*
 * Separate reply type; it keeps the status and message of BaseResponse.
 */
package com.galdano.sdk.models.responses;

public class ConfirmFriendRequestResponse extends BaseResponse {

    public ConfirmFriendRequestResponse(int status, String message) {
        super(status, message);
    }
}

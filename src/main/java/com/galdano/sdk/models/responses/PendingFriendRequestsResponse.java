/*
 * Separate BaseResponse type for this reply; status and message pass through unchanged.
 */
package com.galdano.sdk.models.responses;

public class PendingFriendRequestsResponse extends BaseResponse {

    public PendingFriendRequestsResponse(int status, String message) {
        super(status, message);
    }
}

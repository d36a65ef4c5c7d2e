/*
 * Its own BaseResponse type; it adds no fields of its own.
 */
package com.galdano.sdk.models.responses;

public class RejectFriendRequestResponse extends BaseResponse {

    public RejectFriendRequestResponse(int status, String message) {
        super(status, message);
    }
}

/*
 * A distinct BaseResponse subtype for this reply, so handlers match it.
 */
package com.galdano.sdk.models.responses;

public class FriendsListResponse extends BaseResponse {

    public FriendsListResponse(int status, String message) {
        super(status, message);
    }
}

/*
 * A separate BaseResponse type for this reply; it adds no fields.
 */
package com.galdano.sdk.models.responses;

public class GamesPopularAmongFriendsResponse extends BaseResponse {

    public GamesPopularAmongFriendsResponse(int status, String message) {
        super(status, message);
    }
}

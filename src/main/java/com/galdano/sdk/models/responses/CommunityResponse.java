/*
 * Its own BaseResponse type, so this reply can be told apart.
 */
package com.galdano.sdk.models.responses;

public class CommunityResponse extends BaseResponse {

    public CommunityResponse(int status, String message) {
        super(status, message);
    }
}

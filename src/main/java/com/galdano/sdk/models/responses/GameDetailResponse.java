/*
 * Its own BaseResponse type, so this reply can be told apart.
 */
package com.galdano.sdk.models.responses;

public class GameDetailResponse extends BaseResponse {

    public GameDetailResponse(int status, String message) {
        super(status, message);
    }
}

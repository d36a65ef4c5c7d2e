/*
 * Its own response type, holding only BaseResponse's status and message.
 */
package com.galdano.sdk.models.responses;

public class GamesResponse extends BaseResponse {

    public GamesResponse(int status, String message) {
        super(status, message);
    }
}

/*
 * Distinct reply type, carrying only BaseResponse's status and message.
 */
package com.galdano.sdk.models.responses;

public class GamesByFilterResponse extends BaseResponse {

    public GamesByFilterResponse(int status, String message) {
        super(status, message);
    }
}

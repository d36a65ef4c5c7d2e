/*
 * Holds a status code and a message by handing both to BaseResponse, and adds nothing of its own.
 */
package com.galdano.sdk.models.responses;

public class UserBalanceResponse extends BaseResponse {

    public UserBalanceResponse(int status, String message) {
        super(status, message);
    }
}

/*
 * Holds a status code and a message by handing both to BaseResponse, and adds nothing of its own.
 */
package com.galdano.sdk.models.responses;

public class UserResponse extends BaseResponse {

    public UserResponse(int status, String message) {
        super(status, message);
    }
}

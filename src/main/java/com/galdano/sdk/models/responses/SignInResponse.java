/*
 * Separate BaseResponse subtype, so this reply is told apart by type.
 */
package com.galdano.sdk.models.responses;

public class SignInResponse extends BaseResponse {

    public SignInResponse(int status, String message) {
        super(status, message);
    }
}

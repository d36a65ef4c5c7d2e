/*
 * A distinct reply type, holding BaseResponse's status and message unchanged.
 */
package com.galdano.sdk.models.responses;

public class SearchUserResponse extends BaseResponse {

    public SearchUserResponse(int status, String message) {
        super(status, message);
    }
}

/*
 * A distinct BaseResponse subtype, so handlers can tell this reply apart.
 */
package com.galdano.sdk.models.responses;

public class RecoverPasswordResponse extends BaseResponse {

    public RecoverPasswordResponse(int status, String message) {
        super(status, message);
    }
}

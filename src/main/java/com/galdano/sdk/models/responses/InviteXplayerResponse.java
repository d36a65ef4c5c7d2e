/*
 * Separate reply type, so handlers can tell this response apart.
 */
package com.galdano.sdk.models.responses;

public class InviteXplayerResponse extends BaseResponse {

    public InviteXplayerResponse(int status, String message) {
        super(status, message);
    }
}

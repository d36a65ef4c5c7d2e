/*
 * Its own response type, holding only BaseResponse's status and message.
 */
package com.galdano.sdk.models.responses;

public class FiltersResponse extends BaseResponse {

    public FiltersResponse(int status, String message) {
        super(status, message);
    }
}

/*
 * A distinct reply type that adds nothing to BaseResponse.
 */
package com.galdano.sdk.models.responses;

public class MenuItemsResponse extends BaseResponse {

    public MenuItemsResponse(int status, String message) {
        super(status, message);
    }
}

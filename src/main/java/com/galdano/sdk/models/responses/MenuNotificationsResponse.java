/*
 * The type NotificationManager.onEventMainThread receives; its message is the saved counts JSON.
 */
package com.galdano.sdk.models.responses;

public class MenuNotificationsResponse extends BaseResponse {

    public MenuNotificationsResponse(int status, String message) {
        super(status, message);
    }
}

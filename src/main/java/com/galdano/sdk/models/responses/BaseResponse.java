package com.galdano.sdk.models.responses;

import android.content.Context;

import com.galdano.sdk.R;
import com.galdano.sdk.managers.RequestManager;

/** A reply of the platform's API: its status (1 = OK) and message (JSON, a URL, a number or an error text). */
public class BaseResponse {

    private int status;
    private String message;

    public BaseResponse(int status, String message) {
        this.status = status;
        this.message = message;
    }

    /** A failure of the request itself: without a message, the no-signal text for 408, else request-failed. */
    public BaseResponse(Context context, int status, String message) {
        this(status, message != null ? message
                : context.getString(status == 408 ? R.string.error_no_internet_signal : R.string.error_request_failed));
    }

    public int getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public static boolean isOkAndWellFormed(BaseResponse response) {
        return response != null && response.status == RequestManager.RESPONSE_OK && response.message != null;
    }
}

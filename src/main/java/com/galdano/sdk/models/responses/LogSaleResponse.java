/*
 * Its own BaseResponse type, carrying only the status and the message.
 */
package com.galdano.sdk.models.responses;

public class LogSaleResponse extends BaseResponse {

    public LogSaleResponse(int status, String message) {
        super(status, message);
    }
}

/*
 * Outcome of consuming an in-app item: success, or an error message.
 */
package com.galdano.sdk.interfaces;

public interface IabConsumeItemListener {
    void onSuccess();

    void onError(String errorMessage);
}

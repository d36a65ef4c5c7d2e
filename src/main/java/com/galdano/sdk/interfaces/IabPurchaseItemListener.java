/*
 * Outcome of an in-app purchase: success, or an error message.
 */
package com.galdano.sdk.interfaces;

public interface IabPurchaseItemListener {
    void onSuccess();

    void onError(String errorMessage);
}

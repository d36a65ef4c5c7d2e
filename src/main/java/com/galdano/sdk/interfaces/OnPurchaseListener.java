/*
 * Given to the bundle payment dialog; success carries the bundle, and error carries a message.
 */
package com.galdano.sdk.interfaces;

import com.galdano.sdk.models.GaldanoBundle;

public interface OnPurchaseListener {
    void onSuccess(GaldanoBundle item);

    void onError(String message);
}

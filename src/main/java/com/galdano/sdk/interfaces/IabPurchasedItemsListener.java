/*
 * Receives the owned in-app items as IabBundle values, or an error message.
 */
package com.galdano.sdk.interfaces;

import com.galdano.sdk.models.IabBundle;

import java.util.List;

public interface IabPurchasedItemsListener {
    void onSuccess(List<IabBundle> ownedItems);

    void onError(String errorMessage);
}

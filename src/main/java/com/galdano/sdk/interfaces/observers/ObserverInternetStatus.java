/*
 * An observer told through its one method that connectivity changed.
 */
package com.galdano.sdk.interfaces.observers;

public interface ObserverInternetStatus {
    void internetStatusHasChanged();
}

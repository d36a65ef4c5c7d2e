/*
 * Back-button observer: managedBackButton returns a boolean telling whether the observer handled
 * the press.
 */
package com.galdano.sdk.interfaces.observers;

public interface ObserverBackButton {
    boolean managedBackButton();
}

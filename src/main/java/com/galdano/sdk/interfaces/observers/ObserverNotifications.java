/*
 * An observer asked through its one method to show notifications.
 */
package com.galdano.sdk.interfaces.observers;

public interface ObserverNotifications {
    void showNotifications();
}

/*
 * FrameManager's drawer toggle calls these when the drawer opens or closes.
 */
package com.galdano.sdk.interfaces.observers;

public interface ObserverDrawerStatus {
    void drawerIsOpen();

    void drawerIsClosed();
}

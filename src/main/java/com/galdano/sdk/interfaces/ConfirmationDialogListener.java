/*
 * Two outcomes for a confirmation's caller: proceed, or cancel.
 */
package com.galdano.sdk.interfaces;

public interface ConfirmationDialogListener {
    void proceed();

    void cancel();
}

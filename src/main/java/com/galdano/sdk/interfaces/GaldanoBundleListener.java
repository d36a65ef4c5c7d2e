/*
 * Callback with a list of GaldanoBundle on success, or a message on error.
 */
package com.galdano.sdk.interfaces;

import com.galdano.sdk.models.GaldanoBundle;

import java.util.List;

public interface GaldanoBundleListener {
    void onSuccess(List<GaldanoBundle> bundles);

    void onError(String message);
}

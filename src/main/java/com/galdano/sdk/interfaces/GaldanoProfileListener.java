/*
 * CommunityManager.getGaldanoUser answers here with the parsed UserPrivate or the reply's message.
 */
package com.galdano.sdk.interfaces;

import com.galdano.sdk.models.UserPrivate;

public interface GaldanoProfileListener {
    void onSuccess(UserPrivate user);

    void onError(String errorMessage);
}

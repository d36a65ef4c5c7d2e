/*
 * Receives a friends page parsed into FriendsList, or the reply's message on failure.
 */
package com.galdano.sdk.interfaces;

import com.galdano.sdk.models.FriendsList;

public interface FriendsListPrivateListener {
    void onSuccess(FriendsList response);

    void onError(String errorMessage);
}

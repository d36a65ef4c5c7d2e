/*
 * CommunityManager answers friend-link requests here: onSuccess, or onError with the reply's
 * message.
 */
package com.galdano.sdk.interfaces;

public interface FriendListener {
    void onSuccess();

    void onError(String errorMessage);
}

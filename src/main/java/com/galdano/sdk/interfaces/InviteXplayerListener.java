/*
 * CommunityManager.inviteXplayer answers here: success, or the reply's message as the error.
 */
package com.galdano.sdk.interfaces;

public interface InviteXplayerListener {
    void onSuccess();

    void onError(String errorMessage);
}

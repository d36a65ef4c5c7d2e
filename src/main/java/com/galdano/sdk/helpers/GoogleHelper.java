package com.galdano.sdk.helpers;

import com.google.android.gms.auth.api.signin.GoogleSignInClient;

/** The Google sign-in of the device's account, one at a time: connecting from the request until its answer. */
public class GoogleHelper {

    private GoogleSignInClient client = new GoogleSignInClient();
    private boolean connecting;

    public boolean isConnecting() {
        return connecting;
    }

    public void signIn(final GoogleSignInClient.Callback callback) {
        connecting = true;
        client.signIn(new GoogleSignInClient.Callback() {
            @Override
            public void onSuccess(String idToken, String userId, String userName) {
                connecting = false;
                callback.onSuccess(idToken, userId, userName);
            }

            @Override
            public void onCancel() {
                connecting = false;
                callback.onCancel();
            }
        });
    }

    /** Signs the account out of the app, so the next sign-in starts anew. */
    public void release() {
        connecting = false;
        client.signOut();
    }
}

// Stand-in for Google Sign-In (a sign-in service, not rebuilt): a sign-in gives the id token, id and
// name of the Google account on this device, on the main thread.
package com.google.android.gms.auth.api.signin;

import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

public class GoogleSignInClient {

	/** The Google account on this device (id and name); a test's own call may set another. */
	public static String accountId = "g-device-user";
	public static String accountName = "gplayer";

	public interface Callback {
		void onSuccess(String idToken, String userId, String userName);

		void onCancel();
	}

	public void signIn(final Callback callback) {
		final String id = accountId;
		final String name = accountName;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (id == null) {
					callback.onCancel();
				} else {
					callback.onSuccess("g-token-" + UUID.randomUUID(), id, name);
				}
			}
		});
	}

	public void signOut() {
	}
}

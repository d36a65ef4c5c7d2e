// Stand-in for the Facebook SDK's login (a sign-in service, not rebuilt): a log-in gives the access token,
// id and name of the Facebook account on this device, on the main thread.
package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

public class LoginManager {

	/** The Facebook account signed in on this device (id and name); a test's own call may set another. */
	public static String accountId = "fb-device-user";
	public static String accountName = "fbplayer";

	public interface Callback {
		void onSuccess(String accessToken, String userId, String userName);

		void onCancel();
	}

	private static final LoginManager INSTANCE = new LoginManager();

	public static LoginManager getInstance() {
		return INSTANCE;
	}

	public void logIn(Activity activity, final Callback callback) {
		final String id = accountId;
		final String name = accountName;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (id == null) {
					callback.onCancel();
				} else {
					callback.onSuccess("fb-token-" + UUID.randomUUID(), id, name);
				}
			}
		});
	}

	public void logOut() {
	}
}

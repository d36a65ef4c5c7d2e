// Stand-in for the YouTube Android Player API's YouTubeInitializationResult (not served).
package com.google.android.youtube.player;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;

public enum YouTubeInitializationResult {
	SUCCESS, INVALID_APPLICATION_SIGNATURE, DEVELOPER_KEY_INVALID, SERVICE_MISSING;

	public boolean isUserRecoverableError() {
		return this == SERVICE_MISSING;
	}

	public Dialog getErrorDialog(Activity activity, int requestCode) {
		// Only a message, unlike the library's dialog that offers a fix.
		return new AlertDialog.Builder(activity).setMessage("YouTube: " + this).create();
	}
}

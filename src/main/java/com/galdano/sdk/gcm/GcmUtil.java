package com.galdano.sdk.gcm;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.galdano.sdk.managers.RequestManager;
import com.galdano.sdk.models.responses.GcmResponse;
import com.galdano.sdk.secure.Store;
import com.galdano.sdk.utils.CLog;
import com.galdano.sdk.utils.PrefsUtil;

import de.greenrobot.event.EventBus;

/**
 * Lazy singleton that keeps the GCM registration id, and the app version it was obtained under, in
 * the PREFS_GALDANO preferences.
 */
public class GcmUtil {
    private static final String TAG = GcmUtil.class.getSimpleName();
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

    private static GcmUtil instance;
    private GoogleCloudMessaging gcm;


    public static GcmUtil getInstance() {
        if (instance == null) {
            instance = new GcmUtil();
        }
        return instance;
    }

    /**
     * Check the device to make sure it has the Google Play Services APK. If
     * it doesn't, display a dialog that allows users to download the APK from
     * the Google Play Store or enable it in the device's system settings.
     */
    public boolean checkPlayServices(Activity activity) {
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(activity);
        boolean isDeviceSupported = true;

        // Returns false whenever Play Services is not ready, even when a dialog was shown. That
        // dialog's result returns to the activity with request code 9000.
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                GooglePlayServicesUtil.getErrorDialog(resultCode, activity, PLAY_SERVICES_RESOLUTION_REQUEST).show();
            } else {
                CLog.e(TAG, "This device does not support google play services.");
            }
            isDeviceSupported = false;
        }
        return isDeviceSupported;
    }

    public void requestGcmRegistrationId(Context context) {
        // gcm registration
        gcm = GoogleCloudMessaging.getInstance(context);
        registerInBackground(context);
    }

    public boolean isDeviceRegistered(Context context) {
        boolean isRegistered = false;
        // An empty value means no id has been stored.
        String registeredId = PrefsUtil.readString(context, "PREFS_GALDANO", "PREF_KEY_GCM_REG_ID", "");

        //Check if the device is registered
        if (!registeredId.isEmpty()) {
            String registeredVersion = PrefsUtil.readString(context, "PREFS_GALDANO", "PREF_KEY_GCM_APP_VERSION", "");
            String currentVersion = getAppVersion(context);

            // A stored id counts only for the app version that obtained it. After an update this
            // returns false until registration runs again.
            if (registeredVersion.equals(currentVersion)) {
                isRegistered = true;
            }
        }

        return isRegistered;
    }

    /**
     * Gets the current registration ID for application on GCM service, if there is one.
     * If result is empty, the registration has failed.
     *
     * @return registration ID, or empty string if there is no existing
     * registration ID.
     */
    private String getRegistrationId(Context context) {
        String registrationId = PrefsUtil.readString(context, "PREFS_GALDANO", "PREF_KEY_GCM_REG_ID", "");

        if (registrationId.isEmpty()) {
            CLog.w(TAG, "Push messaging register: Registration id not found.");
            return "";
        }

        // Check if app was updated; if so, it must clear the registration ID
        // since the existing regID is not guaranteed to work with the new app version.
        String registeredVersion = PrefsUtil.readString(context, "PREFS_GALDANO", "PREF_KEY_GCM_APP_VERSION", "");
        String currentVersion = getAppVersion(context);

        if (!registeredVersion.equals(currentVersion)) {
            CLog.w(TAG, "Push messaging version: App version changed.");
            return "";
        }

        return registrationId;
    }

    /**
     * Stores the registration ID and the app version name in the application's
     * {@code SharedPreferences}.
     *
     * @param context application's context.
     * @param regid   registration ID
     */
    private void storeRegistrationId(Context context, String regid) {
        String appVersion = getAppVersion(context);
        CLog.i(TAG, "Push messaging register: Saving regId " + regid + " on app version " + appVersion);

        PrefsUtil.saveString(context, "PREFS_GALDANO", "PREF_KEY_GCM_REG_ID", regid);
        PrefsUtil.saveString(context, "PREFS_GALDANO", "PREF_KEY_GCM_APP_VERSION", appVersion);
    }

    /**
     * Registers the application with GCM servers asynchronously.
     * <p>
     * Stores the registration ID and the app version name in the application's
     * shared prefs.
     */
    private void registerInBackground(final Context context) {
        // Registration waits on the network, so it runs off the main thread in an AsyncTask.
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                String token = "";
                try {
                    if (gcm == null) {
                        gcm = GoogleCloudMessaging.getInstance(context);
                    }

                    // A stored id that is still valid for this version is reused, and no register
                    // call is made.
                    token = getRegistrationId(context);

                    if (token.isEmpty()) {
                        // Index 0 of the secure store holds the sender id
                        String senderId = Store.get().getSecureString(0);
                        token = gcm.register(senderId);
                        CLog.i(TAG, "New registration ID = " + token);
                    }

                    // Reached only when nothing threw. Rewriting a reused id leaves the
                    // preferences unchanged.
                    storeRegistrationId(context, token);
                } catch (Exception ex) {
                    // On failure nothing is stored, and the returned token may be empty.
                    CLog.e(TAG, ex.getMessage());
                }
                return token;
            }

            @Override
            protected void onPostExecute(String msg) {
                CLog.i(TAG, "Push messaging registration finished");
                // The status is always RESPONSE_OK. Subscribers must read the message, "true" or
                // "false", to learn whether an id for this version is stored.
                EventBus.getDefault().post(new GcmResponse(RequestManager.RESPONSE_OK, String.valueOf(isDeviceRegistered(context))));
            }
        }.execute(null, null, null);
    }

    /**
     * @return Application's version name from the {@code PackageManager}.
     */
    public static String getAppVersion(Context context) {
        String appVersion = "";

        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // On NameNotFoundException the version stays "", and an id stored under "" keeps
            // matching.
            appVersion = packageInfo.versionName;

        } catch (PackageManager.NameNotFoundException ex) {
        }

        return appVersion;
    }
}

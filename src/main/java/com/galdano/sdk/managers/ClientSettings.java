package com.galdano.sdk.managers;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * This class contains all the settings defined in manifest metadata
 */
public class ClientSettings {
    // Preferences to be defined in manifest metadata
    public static final String PROPERTY_GOOGLE_API_KEY	     = "com.galdano.sdk.googleApiKey";
    public static final String PROPERTY_DEVELOPMENT_MODE     = "com.galdano.sdk.developmentMode";
    public static final String PROPERTY_ALLOW_GUEST_USERS    = "com.galdano.sdk.allowGuestUsers";
    public static final String PROPERTY_GAME_ID       		 = "com.galdano.sdk.gameId";
    public static final String PROPERTY_GAME_NAME       	 = "com.galdano.sdk.gameName";
    public static final String PROPERTY_IN_APP_BILLING_KEY	 = "com.galdano.sdk.inAppBillingKey";

	/**
	 * A missing key, a non-boolean value or a failed package lookup gives false. An app with no
	 * metadata bundle at all gives true.
	 */
	public static boolean getBooleanMetadata(Context context, String property) {
        // Get metadata defined in manifest file
        boolean result = false;
        try {
            ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (applicationInfo.metaData != null) {
                result = applicationInfo.metaData.getBoolean(property);
            } else {
				// When metaData does not exist, we set result to true
                result = true;
            }
        } catch (PackageManager.NameNotFoundException e) {
            // Package has not set any specific property
        }
        return result;
		
    }
	
    /**
     * This returns null when the lookup fails, there is no metadata, or the key is absent. A
     * non-string value also gives null, which includes a manifest value Android parses as a
     * number.
     */
    public static String getStringMetadata(Context context, String property) {
        // Get metadata defined in manifest file
        String result = null;
        try {
            ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (applicationInfo.metaData != null) {
                result = applicationInfo.metaData.getString(property);
            }
        } catch (PackageManager.NameNotFoundException e) {
            // Package has not set any specific property
        }
        return result;
    }
}

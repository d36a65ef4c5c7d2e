package com.galdano.sdk.managers;

import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.galdano.sdk.receivers.ConnectionReceiver;

import java.util.Locale;

/** The SDK's façade: the game's settings from the manifest meta-data, and the SDK's start-up. */
public class GaldanoApiClient {

    public static String countryCode;

    static Context context;
    private static GaldanoApiClient instance;

    private static String gameId;
    private static String gameName;
    private static String googleApiKey;
    private static boolean developmentMode;
    private static boolean allowGuestUsers;

    /** Reads the settings and starts what the SDK needs in the background: the online state and billing. */
    public static void createInstance(Context ctx) {
        if (instance != null) {
            return;
        }
        context = ctx.getApplicationContext();
        gameId = ClientSettings.getStringMetadata(context, ClientSettings.PROPERTY_GAME_ID);
        gameName = ClientSettings.getStringMetadata(context, ClientSettings.PROPERTY_GAME_NAME);
        googleApiKey = ClientSettings.getStringMetadata(context, ClientSettings.PROPERTY_GOOGLE_API_KEY);
        developmentMode = ClientSettings.getBooleanMetadata(context, ClientSettings.PROPERTY_DEVELOPMENT_MODE);
        allowGuestUsers = ClientSettings.getBooleanMetadata(context, ClientSettings.PROPERTY_ALLOW_GUEST_USERS);
        countryCode = Locale.getDefault().getCountry();
        context.registerReceiver(new ConnectionReceiver(context), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        IabManager.createInstance(context);
        instance = new GaldanoApiClient();
    }

    public static GaldanoApiClient getInstance() {
        return instance;
    }

    public static boolean isDevelopmentMode() {
        return developmentMode;
    }

    public static String getGameId() {
        return gameId;
    }

    public static String getGameName() {
        return gameName;
    }

    public static String getGoogleApiKey() {
        return googleApiKey;
    }

    public static boolean allowGuestUsers() {
        return allowGuestUsers;
    }
}

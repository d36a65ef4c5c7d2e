package com.galdano.sdk.managers;

import android.app.Activity;
import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.galdano.sdk.dialogs.BuyBundleDialog;
import com.galdano.sdk.interfaces.OnPurchaseListener;
import com.galdano.sdk.models.GaldanoBundle;
import com.galdano.sdk.models.responses.GcmResponse;
import com.galdano.sdk.receivers.ConnectionReceiver;

import de.greenrobot.event.EventBus;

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
        EventBus.getDefault().register(instance);
    }

    /** Once GCM registration has stored an id for this app version, the device is activated with it. */
    public void onEventMainThread(GcmResponse response) {
        if ("true".equals(response.getMessage())) {
            RequestManager.getInstance(context).activateDevice(RequestManager.ENDPOINT_DEVICE_ACTIVATION);
        }
    }

    /** Shows the bundle's payment dialog: buy it with Google Play or with the user's balance. */
    public void showBundlePaymentDialog(AppCompatActivity activity, GaldanoBundle bundle, OnPurchaseListener listener) {
        Bundle args = new Bundle();
        args.putParcelable("com.galdano.sdk.ARG_BUNDLE", bundle);
        BuyBundleDialog dialog = BuyBundleDialog.newInstance(args);
        dialog.setOnPurchaseListener(listener);
        dialog.show(activity.getSupportFragmentManager(), "BuyBundleDialog");
    }

    /** Ends the session and signs the social accounts out; the landing screen shows. */
    public void logout(Activity activity) {
        SessionManager.getInstance().logout(activity, true);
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

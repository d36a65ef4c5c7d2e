package com.galdano.sdk.managers;

import android.content.Context;
import android.content.res.AssetManager;
import android.support.annotation.NonNull;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.galdano.sdk.R;
import com.galdano.sdk.utils.CLog;

import java.io.InputStream;
import java.util.Properties;

/**
 * This class handles all the interactions with Google's Analytics framework
 */
public class AnalyticsManager {

    // Default tag
    private static final String DEFAULT_TAG = "default";

    private static Tracker tracker;

    // Common tags for user actions in GA
    public static final String GA_CATEGORY_ADMOB              = "AdMob";
    public static final String GA_ACTION_SHOW                 = "Show";
    public static final String GA_ACTION_CLICK                = "Click";
    public static final String GA_ACTION_PURCHASE             = "Purchase";
    public static final String GA_ACTION_GO_TO_STORE          = "Go to store";
    public static final String GA_ACTION_LAUNCH_APP           = "Launch app";
    public static final String GA_ACTION_LAUNCH_WEB           = "Launch web";

    public static final String GA_LABEL_BUNDLE                = "Bundle";
    public static final String GA_LABEL_OPEN_MESSENGER        = "Open Messenger";

    public static final String GA_PAGE_LANDING                = "Landing";
    public static final String GA_PAGE_SIGN_IN                = "Sign In";
    public static final String GA_PAGE_SIGN_UP                = "Sign Up";
    public static final String GA_PAGE_FORGOT_PASSWORD        = "Forgot Password";
    public static final String GA_PAGE_MENU                   = "Menu";
    public static final String GA_PAGE_PROFILE                = "Profile";
    public static final String GA_PAGE_FRIENDS_LIST           = "Friends list";
    public static final String GA_PAGE_COMMUNITY              = "Community";
    public static final String GA_PAGE_GAMES                  = "Games";
    public static final String GA_PAGE_FRIEND                 = "Friend";
    public static final String GA_PAGE_SIGN_UP_AXESO          = "Sign Up Axeso";
    public static final String GA_LABEL_AXESO_SIGNUP          = "Axeso sign up";
    public static final String GA_LABEL_AXESO_SIGNIN          = "Axeso sign in";
    public static final String GA_PAGE_ABOUT                  = "About";
    public static final String GA_LABEL_GUEST                 = "Guest";
    public static final String GA_LABEL_FACEBOOK              = "Facebook";
    public static final String GA_LABEL_GOOGLE                = "Google+";
    public static final String GA_LABEL_LOGOUT                = "Logout";
    public static final String GA_LABEL_BACK_TO_GAME          = "Back to game";
    public static final String GA_LABEL_FORGOT_USERNAME       = "Username";
    public static final String GA_LABEL_FORGOT_PASSWORD       = "Password";

    public static final String GA_PARAM_GAME_ID               = "gameId";
    public static final String GA_PARAM_GAME_NAME             = "gameName";

    /**
     * Set the opt-out status of event tracking in GA
     *
     * @param context
     * @param opt     true to opt out of event tracking
     */
    public static void enableGA(Context context, boolean opt) {
        // Changes the optout status of this client. If set to true, the GoogleAnalytics hits will not
        // be dispatched no matter how they are sent.
        GoogleAnalytics.getInstance(context).setAppOptOut(opt);
    }

    /**
     * Enable dry run mode of GAnalytics
     *
     * @param context
     * @param opt     True if Google Analytics should take no action
     */
    public static void debugGA(Context context, boolean opt) {
        // With dryRun set to true, hits are not sent to Google Analytics
        GoogleAnalytics.getInstance(context).setDryRun(opt);
    }

    /**
     * Retrieve Tracker
     *
     * @param context
     */
    public static Tracker getTracker(Context context) {
        // To send a hit to Google Analytics you need a tracker object
        GoogleAnalytics googleAnalytics = GoogleAnalytics.getInstance(context);
        // The first call creates the tracker from the ga_tracker config and it is kept, so what is
        // set on it (the user id among them) rides on every later hit.
        if (tracker == null) {
            tracker = googleAnalytics.newTracker(R.xml.ga_tracker);
        }
        return tracker;
    }

    /**
     * Start session in GA tracker
     *
     * @param context
     */
    public static void startSession(Context context) {
        // setNewSession on this app view hit is what starts the session. Other hits here do not
        // request a new one.
        Tracker tracker = getTracker(context);
        // Start the new session manually
        tracker.send(new HitBuilders.AppViewBuilder().setNewSession().build());
    }

    /**
     * Set tracker UID
     *
     * @param context
     * @param uid
     */
    public static void setGaTrackerUserId(Context context, String uid) {
        // The &uid parameter is set on the kept tracker, so the hits that follow carry it.
        Tracker tracker = getTracker(context);
        // Assign an userId to a session by setting the "&uid" tracker parameter for that session.
        tracker.set("&uid", uid);
    }

    /**
     * Send screenview to GA tracker
     *
     * @param context
     * @param pageName
     */
    public static void trackPageView(@NonNull Context context, @NonNull String pageName) {
        // The screen name and the two parameters are set on this tracker, so they ride on the
        // screen view sent below from the same object.
        Tracker tracker = getTracker(context);

        // Set screen name
        tracker.setScreenName(pageName);
        // Set custom tracker parameters, sent with subsequent hits of this tracker
        tracker.set(GA_PARAM_GAME_ID, GaldanoApiClient.getGameId());
        // Custom dimensions 1 and 2 repeat the game id and name on the hit itself. They apply only
        // to this screen view.
        tracker.set(GA_PARAM_GAME_NAME, GaldanoApiClient.getGameName());

        // Send a screen view
        tracker.send(new HitBuilders.AppViewBuilder()
                .setCustomDimension(1, GaldanoApiClient.getGameId())
                .setCustomDimension(2, GaldanoApiClient.getGameName())
                .build());
    }

    /**
     * Send event to GA tracker
     *
     * @param context
     * @param category
     * @param action
     * @param label
     * @param value
     */
    public static void trackEvent(@NonNull Context context, @NonNull String category, @NonNull String action,
                                  String label, long value) {
        // The game id and name go on the event builder, not the tracker. Each event carries them
        // whichever tracker sent earlier hits.
        Tracker tracker = getTracker(context);

        // Send a custom event - interaction report
        tracker.send(new HitBuilders.EventBuilder()
                .setCategory(category)
                .setAction(action)
                .setLabel(label)
                .setValue(value)
                // Custom tracker parameters
                .set(GA_PARAM_GAME_ID, GaldanoApiClient.getGameId())
                .set(GA_PARAM_GAME_NAME, GaldanoApiClient.getGameName())
                // Custom Dimensions
                .setCustomDimension( 1, GaldanoApiClient.getGameId() )
                .setCustomDimension( 2, GaldanoApiClient.getGameName() )
                .build());
    }

    /**
     * Send event to GA tracker (custom variant)
     *
     * @param context
     * @param tag
     * @param label
     * @param value
     */
    public static void trackCustomEvent(@NonNull Context context, @NonNull String tag, String label, long value) {
        // Content of a tag is a string with format: Category|Action|Label(prefix) or Category|Action
        String[] tagEvent = getValueByKey(context, tag).split("\\|");

        // When we get Category|Action|Label(prefix), label is complete value with prefix + runtime value label
        if (tagEvent.length == 3) {
            // split takes a regex, so the pipe is escaped. With a stored value "Cat|Act|Pre-" and
            // label "42", the label sent is "Pre-42". A null label sends just "Pre-".
            trackEvent(context, tagEvent[0], tagEvent[1], tagEvent[2] + (label == null ? "" : label), value);
        } else if (tagEvent.length == 2) {
            // A two-part value passes the label through unchanged, possibly null. Any other part
            // count sends no event. This includes the single part produced when the lookup failed.
            trackEvent(context, tagEvent[0], tagEvent[1], label, value);
        }
    }

    /**
     * Get analytics value by key
     *
     * @param context A context
     * @param key     A key
     * @return The value for the given key if the key exists, the value for key="default" if it doesn't
     */
    private static String getValueByKey(Context context, String key) {
        // analytics.properties is opened from assets and parsed again on every lookup.
        try {
            AssetManager aMan = context.getAssets();
            InputStream rawResource = aMan.open("analytics.properties");

            Properties properties = new Properties();
            try {
                properties.load(rawResource);
            } finally {
                rawResource.close();
            }

            // An unknown key falls back to the "default" entry. If that is absent too, the value
            // is empty, with no separator, so no event follows.
            String ret = properties.getProperty(key);
            if (ret != null) {
                return ret;
            } else {
                return properties.getProperty(DEFAULT_TAG, "");
            }
        } catch (Exception e) {
            // Any failure, including a missing asset file, is logged and turned into a value with
            // no separator, so no event follows.
            CLog.e("Axeso5", e.getMessage());
            return "";
        }
    }
}

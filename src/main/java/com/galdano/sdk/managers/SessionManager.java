package com.galdano.sdk.managers;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;

import com.facebook.login.LoginManager;
import com.galdano.sdk.fragments.DrawerMenuFragment;
import com.galdano.sdk.helpers.GoogleHelper;
import com.galdano.sdk.models.BaseModel;
import com.galdano.sdk.models.Session;
import com.galdano.sdk.utils.PrefsUtil;

/** The signed-in user's session, kept in the preferences across starts, and the guest flag. */
public class SessionManager {

    private static final String PREF_KEY_SESSION = "PREF_KEY_SESSION";
    private static SessionManager instance;

    /** The Google sign-in, set up by the sign-in screens. */
    public GoogleHelper googleHelper;

    private Session session;
    private boolean isGuest;

    public static synchronized SessionManager getInstance() {
        if (instance == null) {
            instance = new SessionManager();
            String json = PrefsUtil.readString(GaldanoApiClient.context, "PREFS_GALDANO", PREF_KEY_SESSION, "");
            if (!json.isEmpty()) {
                instance.session = BaseModel.gson.fromJson(json, Session.class);
            }
        }
        return instance;
    }

    public boolean isSessionValid() {
        return session != null && session.getToken() != null && !session.getToken().isEmpty() && session.getUser() != null;
    }

    public Session getSession() {
        return session;
    }

    public void saveSession(Session session) {
        this.session = session;
        isGuest = false;
        PrefsUtil.saveString(GaldanoApiClient.context, "PREFS_GALDANO", PREF_KEY_SESSION, session.toString());
    }

    public boolean isGuest() {
        return isGuest;
    }

    public void setIsGuest(boolean isGuest) {
        this.isGuest = isGuest;
    }

    /**
     * Ends the session (a guest's too) and shows the landing screen. With signOutSocial the Facebook and
     * Google accounts are signed out of the app as well.
     */
    public void logout(Activity activity, boolean signOutSocial) {
        session = null;
        isGuest = false;
        PrefsUtil.clearPreferencesByKey(GaldanoApiClient.context, "PREFS_GALDANO", PREF_KEY_SESSION);
        if (signOutSocial) {
            LoginManager.getInstance().logOut();
            if (googleHelper != null) {
                googleHelper.release();
            }
        }
        ScreenManager.loadFragment((FragmentActivity) activity, ScreenManager.ScreenItem.SCREEN_LANDING, null, false);
        GameManager.stopGamePlay(FrameManager.ActiveFrame.GALDANO, DrawerMenuFragment.DrawerAction.CLOSED_LOCKED);
        FrameManager.getInstance().setMenuContent(true);
    }
}

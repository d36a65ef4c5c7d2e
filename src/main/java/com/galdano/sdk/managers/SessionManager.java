package com.galdano.sdk.managers;

import com.galdano.sdk.models.BaseModel;
import com.galdano.sdk.models.Session;
import com.galdano.sdk.utils.PrefsUtil;

/** The signed-in user's session, kept in the preferences across starts, and the guest flag. */
public class SessionManager {

    private static final String PREF_KEY_SESSION = "PREF_KEY_SESSION";
    private static SessionManager instance;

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
}

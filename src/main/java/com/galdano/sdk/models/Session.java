package com.galdano.sdk.models;

/** A signed-in user's session: the API token and the user, as the sign-in calls return them. */
public class Session extends BaseModel {

    private String token;
    private UserPrivate user;

    public String getToken() {
        return token;
    }

    public UserPrivate getUser() {
        return user;
    }

    public void setUser(UserPrivate user) {
        this.user = user;
    }
}

package com.galdano.sdk.secure;

/**
 * The SDK's hidden strings (index 0: the GCM sender id). None of them ships with this code, so every
 * lookup answers null and the callers go on with that.
 */
public class Store {

    private static final Store INSTANCE = new Store();

    public static Store get() {
        return INSTANCE;
    }

    public String getSecureString(int index) {
        return null;
    }
}

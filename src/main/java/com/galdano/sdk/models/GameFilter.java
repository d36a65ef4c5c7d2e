/*
 * Models one game filter, an id with a title, and caches the full filter list in shared
 * preferences as JSON together with the time it was saved. saveGamesFilters writes both the JSON
 * and the current time. getGamesFilters compares that time with a two-hour limit: while the device
 * is online it returns null for a stale cache, and otherwise it parses and returns the cached
 * list.
 */
package com.galdano.sdk.models;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.galdano.sdk.managers.PrivateManager;
import com.galdano.sdk.utils.CLog;
import com.galdano.sdk.utils.PrefsUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class GameFilter extends BaseModel {

    private int id;

    private String title;

    //region Getters & Setters
    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    //endregion

    //region Shared Preferences #PrefsUtil

    private static transient int GAMES_FILTERS_EXPIRATION_TIME = 7200000; // 120 minutes in miliseconds

    /**
     * Returns null when the cache is stale and PrivateManager.isOnline is true, or when nothing
     * has been saved. Otherwise it returns the parsed list, even a stale one while offline.
     * Example: a list saved 130 minutes ago is 7800000 ms old, which is above 7200000, so an
     * online call gets null while an offline call still gets the cached filters.
     */
    public static ArrayList<GameFilter> getGamesFilters(Context context) {

        ArrayList<GameFilter> gameFilters = null;

        // Check if the filters has expired
        Long timeStamp = PrefsUtil.readLong(context, "PREFS_GALDANO", "com.galdano.sdk.PREFS_GAMES_FILTERS_TTL", 0l);
        // When no time is stored, the default 0 is used, so the difference equals the whole
        // current epoch time and the cache counts as expired.
        Long difTime = System.currentTimeMillis() - timeStamp;

        // toMinutes truncates, so an age of 119.9 minutes is logged as 119.
        CLog.i("Axeso5", "The games filters are " + TimeUnit.MILLISECONDS.toMinutes(difTime) + " minutes old");

        // The test is strictly greater, so a cache exactly 120 minutes old still counts as fresh.
        boolean expired = difTime > GAMES_FILTERS_EXPIRATION_TIME;

        if(expired && PrivateManager.isOnline) {
            // Expired
            return gameFilters;

        } else {
            // Not Expired
            String filterString = PrefsUtil.readString(context, "PREFS_GALDANO", "com.galdano.sdk.PREFS_GAMES_FILTERS", "");
            // An empty string, the default when nothing was saved, skips parsing and leaves the
            // result null.
            if(!filterString.isEmpty()) {
                Gson gson = new Gson();
                // The TypeToken carries the generic list type so Gson builds GameFilter elements
                // instead of untyped maps.
                Type type = new TypeToken<List<GameFilter>>(){}.getType();
                gameFilters = gson.fromJson(filterString, type);
            }

            return gameFilters;
        }
    }

    public static void saveGamesFilters(Context context, ArrayList<GameFilter> gameFilters) {
        Gson gson = new Gson();
        // Overwrites any earlier list under the same key; the time saved on the next line is what
        // getGamesFilters measures age from.
        PrefsUtil.saveString(context, "PREFS_GALDANO", "com.galdano.sdk.PREFS_GAMES_FILTERS", gson.toJson(gameFilters));
        PrefsUtil.saveLong(context, "PREFS_GALDANO", "com.galdano.sdk.PREFS_GAMES_FILTERS_TTL", System.currentTimeMillis());
    }

    //endregion
}

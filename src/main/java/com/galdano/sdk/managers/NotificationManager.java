/*
 * Keeps the drawer menu's unread counts. EventBus delivers each posted MenuNotificationsResponse
 * to the single instance, because getInstance registers it. An OK reply's JSON message and its
 * arrival time are saved in the "PREFS_GALDANO" preferences, and the notifier observers are then
 * told to redraw. needsRefresh reads that time. getMenuNotifications and markNotificationAsRead
 * read, and rewrite, the same saved JSON.
 */
package com.galdano.sdk.managers;

import android.content.Context;

import com.galdano.sdk.interfaces.observers.ObserverNotifications;
import com.galdano.sdk.models.BaseModel;
import com.galdano.sdk.models.MenuItemNotification;
import com.galdano.sdk.models.MenuNotifications;
import com.galdano.sdk.models.responses.BaseResponse;
import com.galdano.sdk.models.responses.MenuNotificationsResponse;
import com.galdano.sdk.utils.PrefsUtil;

import de.greenrobot.event.EventBus;

/** The drawer menu's unread counts: fetched from the server, kept in the preferences, cleared as items are opened. */
public class NotificationManager {

    private static final String PREF_KEY_NOTIFICATIONS = "PREF_KEY_MENU_NOTIFICATIONS";
    private static final String PREF_KEY_NOTIFICATIONS_TIME = "PREF_KEY_MENU_NOTIFICATIONS_TIME";
    /**
     * Sixty seconds in milliseconds, the same unit as System.currentTimeMillis().
     */
    private static final long REFRESH_INTERVAL = 60 * 1000;

    private static NotificationManager instance;

    public static synchronized NotificationManager getInstance() {
        if (instance == null) {
            instance = new NotificationManager();
            // Registration happens only when the instance is first created, so the handler is
            // registered once and gets each reply once.
            EventBus.getDefault().register(instance);
        }
        return instance;
    }

    public void getNewNotifications() {
        // Only sends the request. The counts change later, when the reply arrives in
        // onEventMainThread.
        RequestManager.getInstance(GaldanoApiClient.context).getMenuNotifications(RequestManager.ENDPOINT_GET_MENU_NOTIFICATIONS);
    }

    public void onEventMainThread(MenuNotificationsResponse response) {
        // Failed or empty replies leave the saved counts and time as they were.
        if (BaseResponse.isOkAndWellFormed(response)) {
            Context context = GaldanoApiClient.context;
            PrefsUtil.saveString(context, "PREFS_GALDANO", PREF_KEY_NOTIFICATIONS, response.getMessage());
            // Stamps the fetch so that needsRefresh stays false for the next minute.
            PrefsUtil.saveLong(context, "PREFS_GALDANO", PREF_KEY_NOTIFICATIONS_TIME, System.currentTimeMillis());
            showNotifications();
        }
    }

    /** Tells the observers (the drawer) to show the stored counts. */
    private static void showNotifications() {
        for (ObserverNotifications observer : PrivateManager.notifierSubject.getObservers()) {
            observer.showNotifications();
        }
    }

    /** True when the counts were never fetched or were fetched over a minute ago. */
    public static boolean needsRefresh(Context context) {
        // The default of 0 makes the difference the whole current time, so counts that were never
        // fetched always need a refresh.
        long fetched = PrefsUtil.readLong(context, "PREFS_GALDANO", PREF_KEY_NOTIFICATIONS_TIME, 0);
        // The comparison is strictly greater: fetched at 1,000,000 and checked at 1,060,000 gives
        // false, and at 1,060,001 gives true.
        return System.currentTimeMillis() - fetched > REFRESH_INTERVAL;
    }

    public static MenuNotifications getMenuNotifications(Context context) {
        String json = PrefsUtil.readString(context, "PREFS_GALDANO", PREF_KEY_NOTIFICATIONS, "");
        // Returns null when nothing has been saved, so callers must check for null.
        return json.isEmpty() ? null : BaseModel.gson.fromJson(json, MenuNotifications.class);
    }

    /** Drops the item's unread count from the stored counts, and the drawer's badge with it. */
    public static void markNotificationAsRead(Context context, int menuItemId) {
        MenuNotifications notifications = getMenuNotifications(context);
        // With no saved counts there is nothing to clear, and observers are not notified.
        if (notifications == null || notifications.getMenuItemNotifications() == null) {
            return;
        }
        MenuItemNotification item = MenuNotifications.findItemById(notifications.getMenuItemNotifications(), menuItemId);
        // An id with no count entry leaves the preferences alone and sends no notification.
        if (item != null) {
            notifications.getMenuItemNotifications().remove(item);
            // Only the list is rewritten; the fetch time stays, so this does not delay or force a
            // refresh.
            PrefsUtil.saveString(context, "PREFS_GALDANO", PREF_KEY_NOTIFICATIONS, notifications.toString());
            showNotifications();
        }
    }
}

/*
 * One drawer item's unread count. Its id is matched against the menu item id in
 * markNotificationAsRead.
 */
package com.galdano.sdk.models;

import android.os.Parcel;
import android.os.Parcelable;

/** The unread count of one drawer menu item. */
public class MenuItemNotification extends BaseModel implements Parcelable {

    private int id;
    private int notReadCount;

    public MenuItemNotification() {
    }

    //region Getters & Setters
    public int getId() {
        return id;
    }

    public int getNotReadCount() {
        return notReadCount;
    }

    //endregion

    //region Parcelable methods

    public MenuItemNotification(Parcel in) {
        // Both ints are read in the order writeToParcel writes them: id first, then the count.
        id = in.readInt();
        notReadCount = in.readInt();
    }

    public static final Creator<MenuItemNotification> CREATOR = new Creator<MenuItemNotification>() {
        @Override
        public MenuItemNotification createFromParcel(Parcel in) {
            return new MenuItemNotification(in);
        }

        @Override
        public MenuItemNotification[] newArray(int size) {
            return new MenuItemNotification[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // The id must be written first, because the Parcel constructor reads it first.
        parcel.writeInt(id);
        parcel.writeInt(notReadCount);
    }

    //endregion
}

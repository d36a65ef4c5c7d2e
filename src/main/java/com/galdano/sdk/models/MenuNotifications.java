/*
 * Groups a list of menu item notifications with two ints, linx and gameId, and can be parceled
 * between Android components. findItemById searches such a list by id. The Parcel constructor
 * reads the list and both ints in the same order writeToParcel writes them.
 */
package com.galdano.sdk.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class MenuNotifications extends BaseModel implements Parcelable {

    /**
     * Filled from the JSON key menuItems, not from the field name.
     */
    @SerializedName("menuItems")
    private ArrayList<MenuItemNotification> menuItemNotifications;

    private int linx;

    private int gameId;

    public MenuNotifications() {

    }

    //region Getters & Setters

    public ArrayList<MenuItemNotification> getMenuItemNotifications() {
        return menuItemNotifications;
    }

    public void setMenuItemNotifications(ArrayList<MenuItemNotification> menuItemNotifications) {
        this.menuItemNotifications = menuItemNotifications;
    }

    public int getLinx() {
        return linx;
    }

    public void setLinx(int linx) {
        this.linx = linx;
    }

    public int getGameId() {
        return gameId;
    }

    public void setGameId(int gameId) {
        this.gameId = gameId;
    }

    //endregion

    public static MenuItemNotification findItemById(ArrayList<MenuItemNotification> menuItemNotifications, int id) {

        // A linear scan that returns the first item whose id matches, so any later duplicate is
        // never reached. The list must not be null, because a for-each loop over null throws
        // NullPointerException.
        for(MenuItemNotification temp : menuItemNotifications) {
            if(temp.getId() == id) {
                return temp;
            }
        }

        // Null when no item has the id, which includes an empty list, so callers must check the
        // result before using it.
        return null;
    }

    //region Parcelable methods

    public MenuNotifications(Parcel in) {
        // readTypedList fills a given list, so an empty one is created before reading.
        menuItemNotifications = new ArrayList<>();
        in.readTypedList(menuItemNotifications, MenuItemNotification.CREATOR);
        linx = in.readInt();
        gameId = in.readInt();
    }

    public static final Creator<MenuNotifications> CREATOR = new Creator<MenuNotifications>() {
        @Override
        public MenuNotifications createFromParcel(Parcel in) {
            return new MenuNotifications(in);
        }

        @Override
        public MenuNotifications[] newArray(int size) {
            return new MenuNotifications[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // The order here, the list, then linx, then gameId, is the order the Parcel constructor
        // reads back.
        parcel.writeTypedList(menuItemNotifications);
        parcel.writeInt(linx);
        parcel.writeInt(gameId);
    }

    //endregion

}

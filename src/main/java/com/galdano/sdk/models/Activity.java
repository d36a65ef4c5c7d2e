/*
 * A user's recent activity in a game. As a Parcelable, all four fields travel between screens, and
 * through BaseModel it becomes Gson JSON.
 */
package com.galdano.sdk.models;

import android.os.Parcel;
import android.os.Parcelable;

/** A recent activity of a user in a game. */
public class Activity extends BaseModel implements Parcelable {

    private String imageUrl;
    private String description;
    private int gameId;
    private String gameTitle;

    public Activity() {
    }

    //region Getters & Setters
    public String getImageUrl() {
        return imageUrl;
    }

    public String getDescription() {
        return description;
    }

    public int getGameId() {
        return gameId;
    }

    public String getGameTitle() {
        return gameTitle;
    }

    //endregion

    //region Parcelable methods

    public Activity(Parcel in) {
        // Reads in the exact order that writeToParcel writes: string, string, int, string.
        // Changing one order without the other puts values into the wrong fields.
        imageUrl = in.readString();
        description = in.readString();
        gameId = in.readInt();
        gameTitle = in.readString();
    }

    public static final Creator<Activity> CREATOR = new Creator<Activity>() {
        @Override
        public Activity createFromParcel(Parcel in) {
            return new Activity(in);
        }

        @Override
        public Activity[] newArray(int size) {
            return new Activity[size];
        }
    };

    @Override
    public int describeContents() {
        // Returns 0 because no field holds a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // This order must stay in step with the Parcel constructor above.
        parcel.writeString(imageUrl);
        parcel.writeString(description);
        parcel.writeInt(gameId);
        parcel.writeString(gameTitle);
    }

    //endregion
}

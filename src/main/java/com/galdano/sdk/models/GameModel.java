/*
 * The basic game shown in lists: id, title and thumbnail. The Parcelable methods carry only these
 * three fields.
 */
package com.galdano.sdk.models;

import android.os.Parcel;
import android.os.Parcelable;

/** A game as lists show it. */
public class GameModel extends BaseModel implements Parcelable {

    /**
     * Game id that lists can hand on to open the game's details.
     */
    private int id;
    private String title;
    private String thumb;

    public GameModel() {
    }

    //region Getters & Setters
    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getThumb() {
        return thumb;
    }

    //endregion

    //region Parcelable methods

    public GameModel(Parcel in) {
        // Reads in the same order as writeToParcel (int, string, string); any new field must be
        // added to both.
        id = in.readInt();
        title = in.readString();
        thumb = in.readString();
    }

    public static final Creator<GameModel> CREATOR = new Creator<GameModel>() {
        @Override
        public GameModel createFromParcel(Parcel in) {
            return new GameModel(in);
        }

        @Override
        public GameModel[] newArray(int size) {
            return new GameModel[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Order must match the Parcel constructor.
        parcel.writeInt(id);
        parcel.writeString(title);
        parcel.writeString(thumb);
    }

    //endregion
}

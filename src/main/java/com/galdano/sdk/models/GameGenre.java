/*
 * A game genre with an id and a display name, parcelable for passing between screens.
 */
package com.galdano.sdk.models;

import android.os.Parcel;
import android.os.Parcelable;

public class GameGenre extends BaseModel implements Parcelable {

    /**
     * The id has no getter, but it is parceled, so it survives passing between screens.
     */
    private int id;
    private String name;

    public GameGenre() {
    }

    //region Getters & Setters
    public String getName() {
        return name;
    }

    //endregion

    //region Parcelable methods

    public GameGenre(Parcel in) {
        // Reads the int before the string, in the same order writeToParcel writes them.
        id = in.readInt();
        name = in.readString();
    }

    public static final Creator<GameGenre> CREATOR = new Creator<GameGenre>() {
        @Override
        public GameGenre createFromParcel(Parcel in) {
            return new GameGenre(in);
        }

        @Override
        public GameGenre[] newArray(int size) {
            return new GameGenre[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(id);
        parcel.writeString(name);
    }

    //endregion
}

/*
 * Holds a player's public profile (numeric id, nickname, email, avatar URL, gender, playing flag
 * and a balance) as a Gson-mapped model that can also be passed between Android components as a
 * Parcel. Gson fills the fields by JSON key, and the Parcel constructor and writeToParcel move the
 * same seven fields in one fixed order, so both methods must change together whenever a field is
 * added or moved.
 */
package com.galdano.sdk.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class GaldanoUser extends BaseModel implements Parcelable {

    /**
     * When Gson reads this model, this field is filled from the JSON key userId, not from the
     * field name.
     */
    @SerializedName("userId")
    private int galdanoId;

    /**
     * Read from the JSON key loginId.
     */
    @SerializedName("loginId")
    private String galdanoNickname;

    private String email;

    private String avatarUrl;

    private String gender;

    /**
     * Taken from the JSON key playing; in the Parcel form it travels as a single byte.
     */
    @SerializedName("playing")
    private boolean isPlaying;

    /**
     * A long, so it goes through the Parcel with writeLong and readLong, not as an int.
     */
    private long balance;

    //region Getters & Setters

    public int getGaldanoId() {
        return galdanoId;
    }

    public void setGaldanoId(int galdanoId) {
        this.galdanoId = galdanoId;
    }

    public String getGaldanoNickname() {
        return galdanoNickname;
    }

    public void setGaldanoNickname(String galdanoNickname) {
        this.galdanoNickname = galdanoNickname;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public boolean isPlaying() {
        return isPlaying;
    }

    public void setIsPlaying(boolean isPlaying) {
        this.isPlaying = isPlaying;
    }

    public long getBalance() {
        return balance;
    }

    public void setBalance(long balance) {
        this.balance = balance;
    }

    //endregion

    public GaldanoUser() {

    }

    //region Parcelable methods

    public GaldanoUser(Parcel in) {
        // Reads in exactly the order writeToParcel writes: an int, four strings, a byte, then a
        // long. A mismatch would shift every later value into the wrong field.
        galdanoId = in.readInt();
        galdanoNickname = in.readString();
        email = in.readString();
        avatarUrl = in.readString();
        gender = in.readString();
        // Any byte other than 1 reads back as false, which matches the 1 or 0 written in
        // writeToParcel.
        isPlaying = in.readByte() == 1;
        balance = in.readLong();
    }

    /**
     * Android uses this to rebuild instances from a Parcel and to create arrays of them.
     */
    public static final Creator<GaldanoUser> CREATOR = new Creator<GaldanoUser>() {
        @Override
        public GaldanoUser createFromParcel(Parcel in) {
            return new GaldanoUser(in);
        }

        @Override
        public GaldanoUser[] newArray(int size) {
            return new GaldanoUser[size];
        }
    };

    @Override
    public int describeContents() {
        // Zero, because none of the written values are file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(galdanoId);
        parcel.writeString(galdanoNickname);
        parcel.writeString(email);
        parcel.writeString(avatarUrl);
        parcel.writeString(gender);
        // Booleans are written as one byte, 1 for true and 0 for false.
        parcel.writeByte((byte) (isPlaying ? 1 : 0));
        parcel.writeLong(balance);
    }

    //endregion
}

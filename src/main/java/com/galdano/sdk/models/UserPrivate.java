/*
 * Extends the public user profile with private details: first and last name, a country code, city,
 * backup email, two external account ids, a join date, ranking, a review score, a friend flag, an
 * activity list and the games being played. getCountry turns the stored int code into a localized
 * country name through string resources. The Parcel constructor and writeToParcel move this
 * class's fields in one shared order.
 */
package com.galdano.sdk.models;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.galdano.sdk.R;

import java.util.ArrayList;

public class UserPrivate extends GaldanoUser implements Parcelable {

    private String firstName;

    private String lastName;

    /**
     * Stored as a numeric code. The only getter, getCountry, needs a Context to turn it into text.
     */
    private int country;

    private String city;

    private String backupEmail;

    private String facebookId;

    private String googlePlusId;

    /**
     * Kept as a string; this class does no date parsing.
     */
    private String joinDate;

    /**
     * A long, parceled with writeLong and readLong.
     */
    private long ranking;

    private float review;

    private boolean isFriend;

    /**
     * Activity is not imported, so it refers to the type of that name in this package, whose
     * CREATOR rebuilds each entry when the list is unparceled.
     */
    private ArrayList<Activity> activities;

    /**
     * Unparceled entries are rebuilt through GameModel.CREATOR.
     */
    private ArrayList<GameModel> gamesPlaying;

    //region getters & setters
    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    /**
     * Maps the code to a localized name from string resources. Codes with no case, such as 0 or 2,
     * fall to the default branch and read the same as code 26.
     */
    public String getCountry(Context context) {

        switch (country) {
            case 1: // Argentina
                return context.getString(R.string.country_argentina);
            case 4: // Bolivia
                return context.getString(R.string.country_bolivia);
            case 5: // Chile
                return context.getString(R.string.country_chile);
            case 6: // Colombia
                return context.getString(R.string.country_colombia);
            case 7: // Costa Rica
                return context.getString(R.string.country_costa_rica);
            case 8: // Cuba
                return context.getString(R.string.country_cuba);
            case 10: // Ecuador
                return context.getString(R.string.country_ecuador);
            case 11: // El Salvador
                return context.getString(R.string.country_el_salvador);
            case 13: // Guatemala
                return context.getString(R.string.country_guatemala);
            case 16: // Honduras
                return context.getString(R.string.country_honduras);
            case 18: // Mexico
                return context.getString(R.string.country_mexico);
            case 19: // Nicaragua
                return context.getString(R.string.country_nicaragua);
            case 20: // Panama
                return context.getString(R.string.country_panama);
            case 21: // Paraguay
                return context.getString(R.string.country_paraguay);
            case 22: // Peru
                return context.getString(R.string.country_peru);
            case 23: // Republica Dominicana
                return context.getString(R.string.country_dominican_republic);
            case 24: // Uruguay
                return context.getString(R.string.country_uruguay);
            case 25: // Venezuela
                return context.getString(R.string.country_venezuela);
            case 26: // Others
                return context.getString(R.string.country_others);
            case 27: // Puerto Rico
                return context.getString(R.string.country_puerto_rico);
            case 28: // Brazil
                return context.getString(R.string.country_brazil);
            case 29: // Spain
                return context.getString(R.string.country_spain);
            default:
                return context.getString(R.string.country_others);
        }
    }

    public void setCountry(int country) {
        this.country = country;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getBackupEmail() {
        return backupEmail;
    }

    public void setBackupEmail(String backupEmail) {
        this.backupEmail = backupEmail;
    }

    public String getFacebookId() {
        return facebookId;
    }

    public void setFacebookId(String facebookId) {
        this.facebookId = facebookId;
    }

    public String getGooglePlusId() {
        return googlePlusId;
    }

    public void setGooglePlusId(String googlePlusId) {
        this.googlePlusId = googlePlusId;
    }

    public String getJoinDate() {
        return joinDate;
    }

    public void setJoinDate(String joinDate) {
        this.joinDate = joinDate;
    }

    public long getRanking() {
        return ranking;
    }

    public void setRanking(long ranking) {
        this.ranking = ranking;
    }

    public float getReview() {
        return review;
    }

    public void setReview(float review) {
        this.review = review;
    }

    public boolean isFriend() {
        return isFriend;
    }

    public void setIsFriend(boolean isFriend) {
        this.isFriend = isFriend;
    }

    /**
     * Returns the stored list itself, so a caller that edits it changes this object.
     */
    public ArrayList<Activity> getActivities() {
        return activities;
    }

    public void setActivities(ArrayList<Activity> activities) {
        this.activities = activities;
    }

    /**
     * Like getActivities, this hands out the stored list rather than a copy.
     */
    public ArrayList<GameModel> getGamesPlaying() {
        return gamesPlaying;
    }

    public void setGamesPlaying(ArrayList<GameModel> gamesPlaying) {
        this.gamesPlaying = gamesPlaying;
    }

    //endregion

    public UserPrivate() {

    }

    //region Parcelable methods

    public UserPrivate(Parcel in) {
        // Reads this class's fields in the order writeToParcel writes them, so a change in one
        // method must also be made in the other.
        firstName = in.readString();
        lastName = in.readString();
        country = in.readInt();
        city = in.readString();
        backupEmail = in.readString();
        facebookId = in.readString();
        googlePlusId = in.readString();
        joinDate = in.readString();
        ranking = in.readLong();
        review = in.readFloat();
        // Any byte other than 1 reads as false, matching the 1 or 0 written in writeToParcel.
        isFriend = in.readByte() == 1;
        // readTypedList fills an existing list, so each list is created just before its read.
        activities = new ArrayList<>();
        in.readTypedList(activities, Activity.CREATOR);
        gamesPlaying = new ArrayList<>();
        in.readTypedList(gamesPlaying, GameModel.CREATOR);
    }

    /**
     * Declared here so that unparceling a UserPrivate goes through the constructor above instead
     * of GaldanoUser's.
     */
    public static final Creator<UserPrivate> CREATOR = new Creator<UserPrivate>() {
        @Override
        public UserPrivate createFromParcel(Parcel in) {
            return new UserPrivate(in);
        }

        @Override
        public UserPrivate[] newArray(int size) {
            return new UserPrivate[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(firstName);
        parcel.writeString(lastName);
        parcel.writeInt(country);
        parcel.writeString(city);
        parcel.writeString(backupEmail);
        parcel.writeString(facebookId);
        parcel.writeString(googlePlusId);
        parcel.writeString(joinDate);
        parcel.writeLong(ranking);
        parcel.writeFloat(review);
        // The friend flag is written as one byte, 1 or 0.
        parcel.writeByte((byte) (isFriend ? 1 : 0));
        // Activities come before games, and the constructor reads them in this order, each with
        // its own CREATOR.
        parcel.writeTypedList(activities);
        parcel.writeTypedList(gamesPlaying);
    }

    //endregion
}

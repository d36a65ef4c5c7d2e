/*
 * Describes one game in full, adding genres, developer and publisher details, an average review, a
 * description, store id and URL, screenshots, a video URL, a total player count and events and
 * news URLs on top of the fields of GameModel. Parceling is layered. The constructor first lets
 * GameModel read its part through super(in), then reads this class's fields. writeToParcel writes
 * GameModel's part first through super.writeToParcel, then writes the same fields in the same
 * order. Any field added here must be written and read at the same position in both methods, after
 * the super call.
 */
package com.galdano.sdk.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class GameDetail extends GameModel implements Parcelable {

    /**
     * Parceled as a typed list, so each genre is written and rebuilt through GameGenre's own
     * Parcelable code.
     */
    private ArrayList<GameGenre> gameGenres;

    private String developerName;

    private String developerWebsite;

    private String publisherName;

    private String publisherWebsite;

    /**
     * A float, parceled with writeFloat and readFloat at its fixed position.
     */
    private float averageReview;

    private String description;

    private String googlePlayUrl;

    private String idGooglePlay;

    /**
     * Screenshot entries are plain strings, so the list goes through writeStringList and
     * readStringList instead of a typed list.
     */
    private ArrayList<String> screenshots;

    private String videoUrl;

    /**
     * A long count, parceled with writeLong and readLong.
     */
    private long totalPlayers;

    private String eventsUrl;

    private String newsUrl;

    //region Getters & Setters

    public ArrayList<GameGenre> getGameGenres() {
        // Returns the stored list itself, so any change the caller makes to it shows up in this
        // object.
        return gameGenres;
    }

    public void setGameGenres(ArrayList<GameGenre> gameGenres) {
        this.gameGenres = gameGenres;
    }

    public String getDeveloperName() {
        return developerName;
    }

    public void setDeveloperName(String developerName) {
        this.developerName = developerName;
    }

    public String getDeveloperWebsite() {
        return developerWebsite;
    }

    public void setDeveloperWebsite(String developerWebsite) {
        this.developerWebsite = developerWebsite;
    }

    public String getPublisherName() {
        return publisherName;
    }

    public void setPublisherName(String publisherName) {
        this.publisherName = publisherName;
    }

    public String getPublisherWebsite() {
        return publisherWebsite;
    }

    public void setPublisherWebsite(String publisherWebsite) {
        this.publisherWebsite = publisherWebsite;
    }

    public float getAverageReview() {
        return averageReview;
    }

    public void setAverageReview(float averageReview) {
        this.averageReview = averageReview;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getGooglePlayUrl() {
        return googlePlayUrl;
    }

    public void setGooglePlayUrl(String googlePlayUrl) {
        this.googlePlayUrl = googlePlayUrl;
    }

    public String getIdGooglePlay() {
        return idGooglePlay;
    }

    public void setIdGooglePlay(String idGooglePlay) {
        this.idGooglePlay = idGooglePlay;
    }

    public ArrayList<String> getScreenshots() {
        // As with the genres, the stored list is returned, not a copy.
        return screenshots;
    }

    public void setScreenshots(ArrayList<String> screenshots) {
        this.screenshots = screenshots;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public long getTotalPlayers() {
        return totalPlayers;
    }

    public void setTotalPlayers(long totalPlayers) {
        this.totalPlayers = totalPlayers;
    }

    public String getEventsUrl() {
        return eventsUrl;
    }

    public void setEventsUrl(String eventsUrl) {
        this.eventsUrl = eventsUrl;
    }

    public String getNewsUrl() {
        return newsUrl;
    }

    public void setNewsUrl(String newsUrl) {
        this.newsUrl = newsUrl;
    }

    //endregion

    public GameDetail() {

    }

    //region Parcelable methods

    public GameDetail(Parcel in) {
        // Must come first, because the writer puts GameModel's fields at the start of the Parcel;
        // after they are read, the position sits at this class's first field.
        super(in);
        // readTypedList fills an existing list rather than returning one, so the list is created
        // just before it is read.
        this.gameGenres = new ArrayList<>();
        in.readTypedList(gameGenres, GameGenre.CREATOR);
        developerName = in.readString();
        developerWebsite = in.readString();
        publisherName = in.readString();
        publisherWebsite = in.readString();
        averageReview = in.readFloat();
        description = in.readString();
        googlePlayUrl = in.readString();
        idGooglePlay = in.readString();
        // readStringList also needs a list to fill, so an empty one is made first.
        screenshots = new ArrayList<>();
        in.readStringList(screenshots);
        videoUrl = in.readString();
        totalPlayers = in.readLong();
        eventsUrl = in.readString();
        newsUrl = in.readString();
    }

    /**
     * Declared here so that unparceling a GameDetail goes through the constructor above and reads
     * every field of this class.
     */
    public static final Creator<GameDetail> CREATOR = new Creator<GameDetail>() {
        @Override
        public GameDetail createFromParcel(Parcel in) {
            return new GameDetail(in);
        }

        @Override
        public GameDetail[] newArray(int size) {
            return new GameDetail[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Written before this class's fields to match the super(in) call at the start of the
        // Parcel constructor.
        super.writeToParcel(parcel, i);
        parcel.writeTypedList(gameGenres);
        parcel.writeString(developerName);
        parcel.writeString(developerWebsite);
        parcel.writeString(publisherName);
        parcel.writeString(publisherWebsite);
        parcel.writeFloat(averageReview);
        parcel.writeString(description);
        parcel.writeString(googlePlayUrl);
        parcel.writeString(idGooglePlay);
        parcel.writeStringList(screenshots);
        parcel.writeString(videoUrl);
        parcel.writeLong(totalPlayers);
        parcel.writeString(eventsUrl);
        parcel.writeString(newsUrl);
    }

    //endregion
}

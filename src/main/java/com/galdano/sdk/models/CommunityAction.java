/*
 * One community feed entry, read-only after Gson fills its fields.
 */
package com.galdano.sdk.models;

/** One entry of the community feed: who did what in which game. */
public class CommunityAction extends BaseModel {

    private String userName;
    private String avatarUrl;
    private String description;
    private String imageUrl;
    /**
     * Gson matches JSON keys to field names, so renaming this field, even to fix its spelling,
     * changes the key it reads.
     */
    private String plattformImage;
    private String gameTitle;
    private int gameId;

    public String getUserName() {
        return userName;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public String getDescription() {
        return description;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getPlattformImage() {
        return plattformImage;
    }

    public String getGameTitle() {
        return gameTitle;
    }

    public int getGameId() {
        return gameId;
    }
}

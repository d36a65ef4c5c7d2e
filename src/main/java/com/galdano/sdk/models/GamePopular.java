package com.galdano.sdk.models;

import java.util.ArrayList;

/** A game popular among the user's friends: how many play it, and some of them. */
public class GamePopular extends GameModel {

    private int friendsCount;
    private ArrayList<UserPrivate> friendsPlaying;

    public int getFriendsCount() {
        return friendsCount;
    }

    public ArrayList<UserPrivate> getFriendsPlaying() {
        return friendsPlaying;
    }
}

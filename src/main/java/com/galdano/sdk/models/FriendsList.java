package com.galdano.sdk.models;

import java.util.ArrayList;

/** A page of a friends list: the total count, the previous and next page ids (-1 when none) and the page's friends. */
public class FriendsList extends BaseModel {

    private int friendsNumber;
    private int previous;
    private int next;
    private ArrayList<UserPrivate> friends;

    public int getFriendsNumber() {
        return friendsNumber;
    }

    public int getPrevious() {
        return previous;
    }

    public int getNext() {
        return next;
    }

    public ArrayList<UserPrivate> getFriends() {
        return friends;
    }
}

/*
 * A titled section holding the games listed under it.
 */
package com.galdano.sdk.models;

import java.util.ArrayList;

public class GameSection extends BaseModel {

    private String title;
    private ArrayList<GameModel> gamesList;

    public String getTitle() {
        return title;
    }

    public ArrayList<GameModel> getGamesList() {
        return gamesList;
    }
}

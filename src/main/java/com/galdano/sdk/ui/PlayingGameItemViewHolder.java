/*
 * Binds a cell showing a game's initials on a colored square; tapping it records a profile-page
 * analytics event and opens that game's detail screen. The background color is chosen at random
 * once, when the factory creates the holder, while setInitials and setClickListener run on each
 * bind.
 */
package com.galdano.sdk.ui;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.galdano.sdk.R;
import com.galdano.sdk.helpers.Helpers;
import com.galdano.sdk.interfaces.OnSingleClickListener;
import com.galdano.sdk.managers.AnalyticsManager;
import com.galdano.sdk.managers.ScreenManager;
import com.galdano.sdk.models.GameModel;

import java.util.Random;

public class PlayingGameItemViewHolder extends RecyclerView.ViewHolder {
    private Activity mActivity;
    private final TextView mGame;

    public PlayingGameItemViewHolder(Activity activity, View itemView, TextView game) {
        super(itemView);
        this.mActivity = activity;
        this.mGame = game;
    }

    public static PlayingGameItemViewHolder newInstance(Activity activity, View itemView) {
        TextView avatar = (TextView) itemView.findViewById(R.id.game);
        // Color is applied at creation, not at bind, so a recycled holder keeps its color while
        // its text changes to another game.
        applyRandomColor(avatar);
        return new PlayingGameItemViewHolder(activity, itemView, avatar);
    }

    /**
     * Only the derived initials are shown; the full title is used only by the click handler.
     */
    public void setInitials(String title) {
        mGame.setText(Helpers.getInitials(title));
    }

    public void setClickListener(final GameModel gameModel) {
        mGame.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // Labelled with the game title and value 0, and filed under the profile page
                // rather than the games page.
                AnalyticsManager.trackEvent(mActivity.getApplicationContext(), AnalyticsManager.GA_PAGE_PROFILE, AnalyticsManager.GA_ACTION_CLICK, gameModel.getTitle(), 0);

                Bundle bundle = new Bundle();
                bundle.putBoolean("com.galdano.sdk.ARG_CAN_GO_BACK", true);
                bundle.putBoolean("com.galdano.sdk.ARG_SHOW_BACK_NAVIGATION", true);
                bundle.putInt("com.galdano.sdk.ARG_GAME_ID", gameModel.getId());
                bundle.putString("com.galdano.sdk.ARG_GAME_TITLE", gameModel.getTitle());
                // The activity passed to the factory must be a FragmentActivity or this cast
                // throws on tap.
                ScreenManager.loadFragment((FragmentActivity) mActivity, ScreenManager.ScreenItem.SCREEN_GAME_DETAIL, bundle, true);
            }
        });
    }

    // Picks one of seven background colors; 7 falls through to black.
    private static void applyRandomColor(TextView avatar) {
        // nextInt(7) yields 0 to 6, so random runs from 1 to 7 with each value equally likely; for
        // example, nextInt returning 3 gives 4 and the gold background.
        int random = new Random().nextInt(7) + 1;
        switch (random) {
            case 1:
                avatar.setBackgroundResource(R.color.axeso_playing_game_cyan);
                break;
            case 2:
                avatar.setBackgroundResource(R.color.axeso_playing_game_dark_blue);
                break;
            case 3:
                avatar.setBackgroundResource(R.color.axeso_playing_game_dark_red);
                break;
            case 4:
                avatar.setBackgroundResource(R.color.axeso_playing_game_gold);
                break;
            case 5:
                avatar.setBackgroundResource(R.color.axeso_playing_game_purple);
                break;
            case 6:
                avatar.setBackgroundResource(R.color.axeso_playing_game_light_blue);
                break;
            default:
                avatar.setBackgroundResource(R.color.axeso_playing_game_black);
                break;
        }
    }
}

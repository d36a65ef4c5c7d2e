/*
 * Binds a game cell showing a thumbnail that, when tapped, records an analytics event on the games
 * page and opens the game's detail screen through ScreenManager.
 */
package com.galdano.sdk.ui;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.galdano.sdk.R;
import com.galdano.sdk.interfaces.OnSingleClickListener;
import com.galdano.sdk.managers.AnalyticsManager;
import com.galdano.sdk.managers.ScreenManager;
import com.galdano.sdk.models.GameModel;

public class GameItemViewHolder extends RecyclerView.ViewHolder {
    private Activity mActivity;
    private final ImageView mGameThumb;

    public GameItemViewHolder(Activity activity, View itemView, ImageView gameThumb) {
        super(itemView);
        this.mActivity = activity;
        this.mGameThumb = gameThumb;
    }

    /**
     * The local named avatar holds the gameThumb view; it is looked up once and passed to the
     * constructor.
     */
    public static GameItemViewHolder newInstance(Activity activity, View itemView) {
        ImageView avatar = (ImageView) itemView.findViewById(R.id.gameThumb);
        return new GameItemViewHolder(activity, itemView, avatar);
    }

    /**
     * Unlike the avatar holders, no listener is attached here, so there is no rounding and no
     * placeholder fallback.
     */
    public void setAvatar(String url) {
        ImageLoader.getInstance().displayImage(url, mGameThumb);
    }

    /**
     * Replaces the thumbnail's listener on each bind; the activity must be a FragmentActivity or
     * the cast below fails on tap.
     */
    public void setClickListener(final GameModel gameModel) {
        mGameThumb.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                AnalyticsManager.trackEvent(mActivity.getApplicationContext(), AnalyticsManager.GA_PAGE_GAMES, AnalyticsManager.GA_ACTION_CLICK, gameModel.getTitle(), 0);

                Bundle bundle = new Bundle();
                bundle.putBoolean("com.galdano.sdk.ARG_CAN_GO_BACK", true);
                bundle.putBoolean("com.galdano.sdk.ARG_SHOW_BACK_NAVIGATION", true);
                // Passes the game's id and title under the same argument keys the community feed
                // uses for its game-detail link.
                bundle.putInt("com.galdano.sdk.ARG_GAME_ID", gameModel.getId());
                bundle.putString("com.galdano.sdk.ARG_GAME_TITLE", gameModel.getTitle());
                ScreenManager.loadFragment((FragmentActivity) mActivity, ScreenManager.ScreenItem.SCREEN_GAME_DETAIL, bundle, true);
            }
        });
    }
}

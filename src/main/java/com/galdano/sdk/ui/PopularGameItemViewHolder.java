/*
 * Binds one row of a RecyclerView to a game and the friends playing it. The row shows the game's
 * thumbnail and up to two round avatars, both loaded through Universal Image Loader, plus a
 * subtitle picked from string resources by friend count. Clicking the row opens the game detail
 * screen. setGameThumb hides both avatar slots and setFriendAvatar shows one again, so a caller
 * must set the thumb before the avatars or the avatars stay hidden.
 */
package com.galdano.sdk.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galdano.sdk.R;
import com.galdano.sdk.helpers.Helpers;
import com.galdano.sdk.interfaces.OnSingleClickListener;
import com.galdano.sdk.managers.AnalyticsManager;
import com.galdano.sdk.managers.ScreenManager;
import com.galdano.sdk.models.GamePopular;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/** A game popular among the user's friends: its thumb, who plays it and up to two of their avatars. */
public class PopularGameItemViewHolder extends RecyclerView.ViewHolder {

    /**
     * Used for strings, resources and the application context, and cast to FragmentActivity on
     * click, so it must be a FragmentActivity for the click to work.
     */
    private final Activity mActivity;
    private final View mPopularGame;
    private final ImageView mThumb;
    /**
     * Exactly two slots; setFriendAvatar clamps every index into this range.
     */
    private final ImageView[] mAvatars;
    private final TextView mSubtitle;

    /**
     * Looks each child view up once here, so binding a recycled row does no further view lookups.
     */
    private PopularGameItemViewHolder(Activity activity, View itemView) {
        super(itemView);
        mActivity = activity;
        mPopularGame = itemView.findViewById(R.id.popularGame);
        mThumb = (ImageView) itemView.findViewById(R.id.popularGameThumb);
        mAvatars = new ImageView[]{(ImageView) itemView.findViewById(R.id.friendAvatar0), (ImageView) itemView.findViewById(R.id.friendAvatar1)};
        mSubtitle = (TextView) itemView.findViewById(R.id.popularGameSubtitle);
    }

    public static PopularGameItemViewHolder newInstance(Activity activity, View itemView) {
        return new PopularGameItemViewHolder(activity, itemView);
    }

    /**
     * The image loads asynchronously. Hiding both avatars clears whatever a recycled row showed
     * for its last game; setFriendAvatar makes a slot visible again.
     */
    public void setGameThumb(String url) {
        ImageLoader.getInstance().displayImage(url, mThumb);
        for (ImageView avatar : mAvatars) {
            avatar.setVisibility(View.GONE);
        }
    }

    /** The subtitle by the number of friends playing: one, two, or two and the rest. */
    public void setGameTitle(int friendsCount, String friend0, String friend1, int restOfFriends, String gameTitle) {
        String text;
        // Only counts of 1 and 2 have their own strings. Every other count, including 0, takes the
        // plural branch. For example, friendsCount 5 with restOfFriends 3 selects the quantity
        // form for 3, formatted with friend0, friend1, 3 and the title.
        if (friendsCount == 1) {
            text = mActivity.getString(R.string.games_a_friend_is_playing_this_game, friend0, gameTitle);
        } else if (friendsCount == 2) {
            text = mActivity.getString(R.string.games_two_friends_are_playing_this_game, friend0, friend1, gameTitle);
        } else {
            text = mActivity.getResources().getQuantityString(R.plurals.games_two_friends_and_others_are_playing_this_game,
                    restOfFriends, friend0, friend1, restOfFriends, gameTitle);
        }
        // The resource text goes through Html.fromHtml, so any markup in the string resources is
        // rendered rather than shown.
        mSubtitle.setText(Html.fromHtml(text));
    }

    /** The first friend's avatar in the first slot, every later one's in the second. */
    public void setFriendAvatar(int index, String avatarUrl) {
        // Index 0 goes to slot 0, and index 1 or more to slot 1. Index 3 therefore replaces what
        // index 1 put there. A negative index throws ArrayIndexOutOfBoundsException.
        final ImageView avatar = mAvatars[Math.min(index, 1)];
        // Undoes the hiding done by setGameThumb, but only for this slot.
        avatar.setVisibility(View.VISIBLE);
        // The final local lets both callbacks reach the slot chosen for this call. Either way the
        // bitmap is rounded with radius 360 before display.
        ImageLoader.getInstance().displayImage(avatarUrl, avatar, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                // On failure a placeholder head from resources is shown instead, rounded the same
                // way as a loaded avatar.
                Bitmap bitmap = BitmapFactory.decodeResource(mActivity.getResources(), R.drawable.img_placeholder_head);
                avatar.setImageBitmap(Helpers.getRoundedCornerBitmap(bitmap, 360));
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                avatar.setImageBitmap(Helpers.getRoundedCornerBitmap(loadedImage, 360));
            }
        });
    }

    /**
     * The listener captures this game. A recycled row must call this again, or a click would open
     * the previous game.
     */
    public void setClickListener(final GamePopular game) {
        mPopularGame.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // The click is tracked as a games-page event labelled with the game's title and
                // value 0 before navigating.
                AnalyticsManager.trackEvent(mActivity.getApplicationContext(), AnalyticsManager.GA_PAGE_GAMES, AnalyticsManager.GA_ACTION_CLICK, game.getTitle(), 0L);
                // The argument keys are literal strings, so the detail screen must read exactly
                // these names.
                Bundle args = new Bundle();
                args.putBoolean("com.galdano.sdk.ARG_CAN_GO_BACK", true);
                args.putBoolean("com.galdano.sdk.ARG_SHOW_BACK_NAVIGATION", true);
                args.putInt("com.galdano.sdk.ARG_GAME_ID", game.getId());
                args.putString("com.galdano.sdk.ARG_GAME_TITLE", game.getTitle());
                ScreenManager.loadFragment((FragmentActivity) mActivity, ScreenManager.ScreenItem.SCREEN_GAME_DETAIL, args, true);
            }
        });
    }
}

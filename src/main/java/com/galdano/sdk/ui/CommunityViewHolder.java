/*
 * Binds one community feed row. It loads the game thumbnail, platform icon and poster avatar
 * through the shared ImageLoader, sets the description text, and wires clicks that open the game
 * detail or the poster's profile through ScreenManager. The adapter calls the set methods on each
 * bind, and each one replaces the click listener, so a recycled row acts on the data it was last
 * bound with. The held FragmentActivity supplies resources, the analytics context and the host for
 * the new fragment.
 */
package com.galdano.sdk.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.galdano.sdk.R;
import com.galdano.sdk.helpers.Helpers;
import com.galdano.sdk.interfaces.OnSingleClickListener;
import com.galdano.sdk.managers.AnalyticsManager;
import com.galdano.sdk.managers.ScreenManager;
import com.galdano.sdk.models.CommunityAction;
import com.galdano.sdk.models.UserPrivate;

public class CommunityViewHolder extends RecyclerView.ViewHolder {
    private FragmentActivity mActivity;
    private LinearLayout rootView;
    private ImageView avatar;
    private GaldanoImageView gameThumb;
    private ImageView platform;
    private TextView description;
    private LinearLayout actions;

    /**
     * The row root is cast to LinearLayout, so the inflated layout must use one as its root and
     * hold views with the ids avatar, actions, description, gameThumb and platform, or the casts
     * fail.
     */
    public CommunityViewHolder(FragmentActivity activity, View itemView) {
        super(itemView);
        this.mActivity = activity;
        this.rootView = (LinearLayout) itemView;
        this.avatar = (ImageView) rootView.findViewById(R.id.avatar);
        this.actions = (LinearLayout) rootView.findViewById(R.id.actions);
        this.description = (TextView) rootView.findViewById(R.id.description);
        this.gameThumb = (GaldanoImageView) rootView.findViewById(R.id.gameThumb);
        this.platform = (ImageView) rootView.findViewById(R.id.platform);
    }

    public static CommunityViewHolder newInstance(FragmentActivity activity, View itemView) {
        return new CommunityViewHolder(activity, itemView);
    }

    /**
     * The click handler captures communityAction, so rebinding with another action replaces both
     * the images and the target game.
     */
    public void setGameThumb(final CommunityAction communityAction) {
        ImageLoader.getInstance().displayImage(communityAction.getImageUrl(), gameThumb);
        ImageLoader.getInstance().displayImage(communityAction.getPlattformImage(), platform);
        gameThumb.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // Tracks the click first, labelled with the game title and value 0, then builds
                // the arguments the game-detail screen reads.
                AnalyticsManager.trackEvent(mActivity.getApplicationContext(), AnalyticsManager.GA_PAGE_COMMUNITY, AnalyticsManager.GA_ACTION_CLICK, communityAction.getGameTitle(), 0);
                Bundle bundle = new Bundle();
                bundle.putBoolean("com.galdano.sdk.ARG_CAN_GO_BACK", true);
                bundle.putBoolean("com.galdano.sdk.ARG_SHOW_BACK_NAVIGATION", true);
                // Game id and title are the only data from the action handed to the detail screen.
                bundle.putInt("com.galdano.sdk.ARG_GAME_ID", communityAction.getGameId());
                bundle.putString("com.galdano.sdk.ARG_GAME_TITLE", communityAction.getGameTitle());

                ScreenManager.loadFragment(mActivity, ScreenManager.ScreenItem.SCREEN_GAME_DETAIL, bundle, true);
            }
        });
    }

    /**
     * Loads the avatar with a listener so the image can be rounded before display, and falls back
     * to the bundled head placeholder when the load fails; cancelled loads leave the view as it
     * was.
     */
    public void setAvatar(final String nickname, String url) {
        ImageLoader.getInstance().displayImage(url, avatar, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String uri, View view) {
            }

            @Override
            public void onLoadingFailed(String uri, View view, FailReason failReason) {
                // Loads finish asynchronously, so the activity may be finishing by then; skipping
                // the work avoids decoding resources and touching views of a closing screen.
                if (mActivity != null && !mActivity.isFinishing()) {
                    Bitmap bitmap = BitmapFactory.decodeResource(mActivity.getResources(), R.drawable.img_placeholder_head);
                    avatar.setImageBitmap(Helpers.getRoundedCornerBitmap(bitmap, 360));
                }
            }

            @Override
            public void onLoadingComplete(String uri, View view, Bitmap loadedImage) {
                if (mActivity != null && !mActivity.isFinishing()) {
                    avatar.setImageBitmap(Helpers.getRoundedCornerBitmap(loadedImage, 360));
                }
            }

            @Override
            public void onLoadingCancelled(String uri, View view) {
            }
        });

        avatar.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // Only the nickname is known here, so the profile screen receives a UserPrivate
                // carrying just that field.
                UserPrivate userPrivate = new UserPrivate();
                userPrivate.setGaldanoNickname(nickname);
                Bundle bundle = new Bundle();
                bundle.putBoolean("com.galdano.sdk.ARG_SHOW_TOOLBAR", true);
                bundle.putBoolean("com.galdano.sdk.ARG_CAN_GO_BACK", true);
                bundle.putBoolean("com.galdano.sdk.ARG_SHOW_BACK_NAVIGATION", true);
                bundle.putParcelable("com.galdano.sdk.ARG_USER", userPrivate);
                ScreenManager.loadFragment(mActivity, ScreenManager.ScreenItem.SCREEN_PROFILE, bundle, true);
            }
        });
    }

    public void setDescription(String nickname) {
        description.setText(nickname);
    }

    public void setActions() {
        actions.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {

            }
        });
    }

    /**
     * Returns the same view passed to the constructor, typed as LinearLayout.
     */
    public View getRootView() {
        return rootView;
    }
}

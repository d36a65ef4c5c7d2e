/*
 * Binds one friend row showing an avatar and a nickname, where tapping anywhere on the row opens
 * that friend's profile. setAvatar loads and rounds the image with the head placeholder as
 * fallback, setUsername sets the text, and setLink attaches the navigation. The adapter calls them
 * on each bind, and each replaces what the previous bind set.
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
import com.galdano.sdk.managers.ScreenManager;
import com.galdano.sdk.models.UserPrivate;
import com.galdano.sdk.utils.CLog;

public class FriendDetailViewHolder extends RecyclerView.ViewHolder {
    private FragmentActivity mActivity;
    private LinearLayout rootView;
    private ImageView avatar;
    private TextView username;

    /**
     * itemView must be a LinearLayout containing avatar and username views; the cast and lookups
     * happen once, so binding does no view searches.
     */
    public FriendDetailViewHolder(FragmentActivity activity, View itemView) {
        super(itemView);
        this.mActivity = activity;
        this.rootView = (LinearLayout) itemView;
        this.avatar = (ImageView) rootView.findViewById(R.id.avatar);
        this.username = (TextView) rootView.findViewById(R.id.username);
    }

    public static FriendDetailViewHolder newInstance(FragmentActivity activity, View itemView) {
        return new FriendDetailViewHolder(activity, itemView);
    }

    /**
     * Logs the URL at warning level, then loads it asynchronously; the callbacks round the loaded
     * bitmap or the placeholder before setting it.
     */
    public void setAvatar(String url) {
        CLog.w("Axeso5",url);
        ImageLoader.getInstance().displayImage(url, avatar, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String uri, View view) {
            }

            @Override
            public void onLoadingFailed(String uri, View view, FailReason failReason) {
                // Guards against applying a late result after the activity has started finishing.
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
    }

    public void setUsername(String nickname) {
        username.setText(nickname);
    }

    public void setLink(final UserPrivate userPrivate) {
        // The listener goes on the whole row rather than the avatar, and the full userPrivate is
        // passed to the profile screen as given, not rebuilt from a nickname.
        rootView.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putBoolean("com.galdano.sdk.ARG_SHOW_TOOLBAR", true);
                bundle.putBoolean("com.galdano.sdk.ARG_CAN_GO_BACK", true);
                bundle.putBoolean("com.galdano.sdk.ARG_SHOW_BACK_NAVIGATION", true);
                bundle.putParcelable("com.galdano.sdk.ARG_USER", userPrivate);
                ScreenManager.loadFragment(mActivity, ScreenManager.ScreenItem.SCREEN_PROFILE, bundle, true);
            }
        });
    }

    /**
     * Returns the LinearLayout cast in the constructor, the same view setLink makes clickable.
     */
    public View getRootView() {
        return rootView;
    }
}

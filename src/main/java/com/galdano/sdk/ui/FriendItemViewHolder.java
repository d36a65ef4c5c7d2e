/*
 * Binds a compact friend cell holding only an avatar that opens the friend's profile when tapped.
 * The factory finds the avatar view and hands it to the constructor. setAvatar loads and rounds
 * the image with a placeholder fallback, and setClickListener attaches the navigation for the
 * bound user.
 */
package com.galdano.sdk.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.galdano.sdk.R;
import com.galdano.sdk.helpers.Helpers;
import com.galdano.sdk.interfaces.OnSingleClickListener;
import com.galdano.sdk.managers.ScreenManager;
import com.galdano.sdk.models.UserPrivate;

public class FriendItemViewHolder extends RecyclerView.ViewHolder {
    /**
     * Held as a plain Activity, though navigation casts it to FragmentActivity.
     */
    private Activity mActivity;
    private final ImageView mAvatar;

    public FriendItemViewHolder(Activity activity, View itemView, ImageView avatar) {
        super(itemView);
        this.mActivity = activity;
        this.mAvatar = avatar;
    }

    /**
     * Looks the avatar up once here so the constructor can take it ready-made; calling the
     * constructor directly requires passing that view yourself.
     */
    public static FriendItemViewHolder newInstance(Activity activity, View itemView) {
        ImageView avatar = (ImageView) itemView.findViewById(R.id.avatar);
        return new FriendItemViewHolder(activity, itemView, avatar);
    }

    public void setAvatar(String url) {
        ImageLoader.getInstance().displayImage(url, mAvatar, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String uri, View view) {
            }

            @Override
            public void onLoadingFailed(String uri, View view, FailReason failReason) {
                // The load is asynchronous, so this check stops a late result from being applied
                // once the activity is finishing.
                if (mActivity != null && !mActivity.isFinishing()) {
                    Bitmap bitmap = BitmapFactory.decodeResource(mActivity.getResources(), R.drawable.img_placeholder_head);
                    mAvatar.setImageBitmap(Helpers.getRoundedCornerBitmap(bitmap, 360));
                }
            }

            @Override
            public void onLoadingComplete(String uri, View view, Bitmap loadedImage) {
                if (mActivity != null && !mActivity.isFinishing()) {
                    mAvatar.setImageBitmap(Helpers.getRoundedCornerBitmap(loadedImage, 360));
                }
            }

            @Override
            public void onLoadingCancelled(String uri, View view) {
            }
        });
    }

    /**
     * Each bind replaces the listener, so a recycled cell opens the profile of the user it was
     * last bound to.
     */
    public void setClickListener(final UserPrivate userPrivate) {
        mAvatar.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putBoolean("com.galdano.sdk.ARG_SHOW_TOOLBAR", true);
                bundle.putBoolean("com.galdano.sdk.ARG_CAN_GO_BACK", true);
                bundle.putBoolean("com.galdano.sdk.ARG_SHOW_BACK_NAVIGATION", true);
                bundle.putParcelable("com.galdano.sdk.ARG_USER", userPrivate);
                // The activity given at creation must be a FragmentActivity; otherwise this cast
                // throws ClassCastException on the first tap.
                ScreenManager.loadFragment((FragmentActivity) mActivity, ScreenManager.ScreenItem.SCREEN_PROFILE, bundle, true);
            }
        });
    }
}

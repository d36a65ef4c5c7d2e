/*
 * Shows a game's screenshots in a ViewPager, with the video's thumbnail as an extra first page
 * when a video URL is set. Every page inflates the same screenshot layout and loads its image
 * through ImageLoader. Only that first page also shows a play button, which opens the YouTube
 * screen with the video URL. The inflated FrameLayout is the page key that instantiateItem adds
 * and returns and destroyItem removes.
 */
package com.galdano.sdk.adapters;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.galdano.sdk.R;
import com.galdano.sdk.managers.ScreenManager;

import java.util.ArrayList;

public class GameDetailGalleryPagerAdapter extends PagerAdapter {

    private final FragmentActivity mActivity;
    private ArrayList<String> mImages;
    private String videoUrl;

    public GameDetailGalleryPagerAdapter(FragmentActivity activity, ArrayList<String> images, String videoThumb, String videoUrl) {
        this.mActivity = activity;
        mImages = new ArrayList<>();
        // The video's thumbnail comes first when the game has a video, so 3 screenshots give 4
        // pages with a video and 3 without. images must not be null.
        if (videoUrl != null && !videoUrl.isEmpty()) {
            mImages.add(videoThumb);
        }
        mImages.addAll(images);
        this.videoUrl = videoUrl;
    }

    @Override
    public Object instantiateItem(ViewGroup collection, int position) {
        String url = mImages.get(position);
        LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With a null root, the XML root's layout_ attributes are not applied; the view is
        // attached by addView below.
        FrameLayout rootView = (FrameLayout)inflater.inflate(R.layout.game_data_screenshot, null, false);
        ImageView screenshot = (ImageView)rootView.findViewById(R.id.screenshot);
        ImageView playVideo = (ImageView)rootView.findViewById(R.id.playVideo);

        // Show screenshot
        ImageLoader.getInstance().displayImage(url, screenshot);

        // Show video
        if ((position == 0) && (videoUrl != null) && (!videoUrl.isEmpty())) {
            playVideo.setVisibility(View.VISIBLE);
            playVideo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle arguments = new Bundle();
                    arguments.putBoolean("com.galdano.sdk.ARG_CAN_GO_BACK", true);
                    arguments.putBoolean("com.galdano.sdk.ARG_SHOW_TOOLBAR", false);
                    arguments.putBoolean("com.galdano.sdk.ARG_SHOW_BACK_NAVIGATION", false);
                    // The stored URL goes under the YouTube id key unchanged.
                    arguments.putString("com.galdano.sdk.ARG_YOUTUBE_ID", videoUrl);
                    ScreenManager.loadFragment(mActivity, ScreenManager.ScreenItem.SCREEN_YOUTUBE, arguments, true);
                }
            });
        }

        collection.addView(rootView);

        // Returning the added view makes it the key that isViewFromObject compares by identity.
        return rootView;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup collection, int position, Object view) {
        // The cast matches the FrameLayout root inflated in instantiateItem.
        collection.removeView((FrameLayout) view);
    }

    @Override
    public int getCount() {
        return mImages == null ? 0 : mImages.size();
    }
}

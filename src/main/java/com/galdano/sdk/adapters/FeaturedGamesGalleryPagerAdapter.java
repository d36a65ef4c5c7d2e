/*
 * Pages through featured games in a ViewPager, one image page per game. Each page is a plain
 * ImageView built in code and loaded through ImageLoader. A click logs an analytics event and
 * opens the game's detail screen. The view itself is the page key: instantiateItem adds and
 * returns it, isViewFromObject compares by identity, and destroyItem removes it.
 */
package com.galdano.sdk.adapters;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.galdano.sdk.managers.AnalyticsManager;
import com.galdano.sdk.managers.ScreenManager;
import com.galdano.sdk.models.GameModel;

import java.util.ArrayList;

public class FeaturedGamesGalleryPagerAdapter extends PagerAdapter {

    private final FragmentActivity mActivity;
    private ArrayList<GameModel> mFeaturedGames;

    public FeaturedGamesGalleryPagerAdapter(FragmentActivity activity, ArrayList<GameModel> featuredGames) {
        this.mActivity = activity;
        this.mFeaturedGames = featuredGames;
    }

    @Override
    public Object instantiateItem(ViewGroup collection, int position) {
        final GameModel game = mFeaturedGames.get(position);

        // Uses the application context rather than the activity to build the view.
        ImageView mImageView = new ImageView(mActivity.getApplicationContext());
        ImageLoader.getInstance().displayImage(game.getThumb(), mImageView);
        mImageView.setAdjustViewBounds(true);
        mImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

        // Captures this page's game, so a click opens the game shown on that page, whichever page
        // is current.
        mImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
				
				AnalyticsManager.trackEvent(mActivity.getApplicationContext(), AnalyticsManager.GA_PAGE_GAMES, AnalyticsManager.GA_ACTION_CLICK, game.getTitle(), 0L);
				
                Bundle args = new Bundle();
                args.putBoolean("com.galdano.sdk.ARG_CAN_GO_BACK", true);
                args.putBoolean("com.galdano.sdk.ARG_SHOW_BACK_NAVIGATION", true);
                args.putInt("com.galdano.sdk.ARG_GAME_ID", game.getId());
                args.putString("com.galdano.sdk.ARG_GAME_TITLE", game.getTitle());
                ScreenManager.loadFragment(mActivity, ScreenManager.ScreenItem.SCREEN_GAME_DETAIL, args, true);
            }
        });

        // PagerAdapter leaves adding the page to this method; returning the same view makes it the
        // key that isViewFromObject matches.
        collection.addView(mImageView);
        return mImageView;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup collection, int position, Object view) {
        // The key is the ImageView added in instantiateItem, so removing it drops the whole page.
        collection.removeView((ImageView) view);
    }

    @Override
    public int getCount() {
        // A null list gives no pages.
        return mFeaturedGames == null ? 0 : mFeaturedGames.size();
    }
}

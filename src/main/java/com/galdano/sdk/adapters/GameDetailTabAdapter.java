/*
 * Backs the three-tab game detail pager: an info tab built by GameDataFragment, plus news and
 * events tabs that each show a WebFragment pointed at the game's matching URL. All tabs get the
 * game detail and the inner-fragment flag, and the web tabs also get the game's title. Fragments
 * are cached through weak references and rebuilt once collected. Tab titles come from string
 * resources, upper-cased.
 */
package com.galdano.sdk.adapters;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.galdano.sdk.R;
import com.galdano.sdk.fragments.GameDataFragment;
import com.galdano.sdk.fragments.WebFragment;
import com.galdano.sdk.models.GameDetail;

import java.lang.ref.WeakReference;

public class GameDetailTabAdapter extends FragmentPagerAdapter {

    private int TOTAL_ITEMS = 3;
    private Context context;
    /**
     * One weak slot per tab, indexed by position, so the cache never keeps a fragment alive.
     */
    private WeakReference<Fragment> tabItems[];
    private GameDetail gameDetail;

    public GameDetailTabAdapter(Context context, FragmentManager fm, GameDetail gameDetail) {
        super(fm);
        this.context = context;
        this.gameDetail = gameDetail;
        tabItems = new WeakReference[TOTAL_ITEMS];
    }

    @Override
    public Fragment getItem(int position) {

        Fragment result = null;

        // A fresh Bundle on each call, so the title and URL added in one case never reach another
        // tab's fragment.
        Bundle arguments = new Bundle();
        arguments.putParcelable("com.galdano.sdk.ARG_GAME_DATA", gameDetail);
        arguments.putBoolean("com.galdano.sdk.ARG_IS_INNER_FRAGMENT", true);

        switch (position) {
            case 0: // INFO
                if (tabItems[position] == null || tabItems[position].get() == null) {
                    tabItems[position] = new WeakReference<>(GameDataFragment.newInstance(arguments));
                }
                result = tabItems[position].get();
                break;
            case 1: // NEWS
                if (tabItems[position] == null || tabItems[position].get() == null) {
                    // Added only when a new fragment is built, since a cached one already holds
                    // its arguments.
                    arguments.putString("com.galdano.sdk.ARG_PAGE_TITLE", gameDetail.getTitle());
                    arguments.putString("com.galdano.sdk.ARG_URL", gameDetail.getNewsUrl());
                    tabItems[position] = new WeakReference<>(WebFragment.newInstance(arguments));
                }
                result = tabItems[position].get();
                break;
            case 2: // EVENTS
                if (tabItems[position] == null || tabItems[position].get() == null) {
                    arguments.putString("com.galdano.sdk.ARG_PAGE_TITLE", gameDetail.getTitle());
                    arguments.putString("com.galdano.sdk.ARG_URL", gameDetail.getEventsUrl());
                    tabItems[position] = new WeakReference<>(WebFragment.newInstance(arguments));
                }
                result = tabItems[position].get();
                break;
        }

        // Null for a position outside 0 to 2.
        return result;
    }

    @Override
    public CharSequence getPageTitle(int position) {

        // Returned for any position outside 0 to 2.
        String pageText = "Not found";

        switch (position) {
            case 0:
                pageText = context.getString(R.string.games_detail_tab_info).toUpperCase();
                break;
            case 1:
                pageText = context.getString(R.string.games_detail_tab_news).toUpperCase();
                break;
            case 2:
                pageText = context.getString(R.string.games_detail_tab_events).toUpperCase();
                break;
        }
        return pageText;
    }

    @Override
    public int getCount() {
        // Three tabs, matching the cache array's size and the switch cases 0 to 2.
        return TOTAL_ITEMS;
    }
}

/*
 * Backs the two-tab friends pager, with one tab for the friends list and one for pending friend
 * requests. Both tabs are given the same user and flagged as inner fragments. Fragments are cached
 * through weak references and rebuilt once collected, and titles come from string resources,
 * upper-cased.
 */
package com.galdano.sdk.adapters;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.galdano.sdk.R;
import com.galdano.sdk.fragments.FriendsFragment;
import com.galdano.sdk.fragments.FriendsPendingRequestsFragment;
import com.galdano.sdk.models.UserPrivate;

import java.lang.ref.WeakReference;

public class FriendsTabAdapter extends FragmentPagerAdapter {

    private int TOTAL_ITEMS = 2;
    private Context context;
    /**
     * Weak, so the cache never keeps a fragment alive; one slot per tab, indexed by position.
     */
    private WeakReference<Fragment> tabItems[];
    private UserPrivate user;

    public FriendsTabAdapter(Context context, FragmentManager fm, UserPrivate user) {
        super(fm);
        this.context = context;
        this.user = user;
        tabItems = new WeakReference[TOTAL_ITEMS];
    }

    @Override
    public Fragment getItem(int position) {

        Fragment result = null;

        Bundle arguments = new Bundle();
        arguments.putParcelable("com.galdano.sdk.ARG_USER", user);
        arguments.putBoolean("com.galdano.sdk.ARG_IS_INNER_FRAGMENT", true);

        switch (position) {
            // Positions match the fragments' TAB_POSITION constants; any other position leaves
            // result null.
            case FriendsFragment.TAB_POSITION:
                if (tabItems[position] == null || tabItems[position].get() == null) {
                    tabItems[position] = new WeakReference<>(FriendsFragment.newInstance(arguments));
                }
                result = tabItems[position].get();
                break;
            case FriendsPendingRequestsFragment.TAB_POSITION:
                if (tabItems[position] == null || tabItems[position].get() == null) {
                    tabItems[position] = new WeakReference<>(FriendsPendingRequestsFragment.newInstance(arguments));
                }
                result = tabItems[position].get();
                break;
        }

        return result;
    }

    @Override
    public CharSequence getPageTitle(int position) {

        // Returned for a position that neither tab constant matches.
        String pageText = "Not found";

        switch (position) {
            case FriendsFragment.TAB_POSITION:
                // The string is formatted with the argument 0, then upper-cased in the default
                // locale.
                pageText = context.getString(R.string.friends_tab_friends, 0).toUpperCase();
                break;
            case FriendsPendingRequestsFragment.TAB_POSITION:
                pageText = context.getString(R.string.friends_tab_pending_requests, 0).toUpperCase();
                break;
        }
        return pageText;
    }

    @Override
    public int getCount() {
        // Fixed at two, matching the cache array size set in the constructor.
        return TOTAL_ITEMS;
    }
}

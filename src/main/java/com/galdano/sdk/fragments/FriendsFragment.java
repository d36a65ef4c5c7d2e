package com.galdano.sdk.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galdano.sdk.R;
import com.galdano.sdk.adapters.FriendsDetailAdapter;
import com.galdano.sdk.helpers.Helpers;
import com.galdano.sdk.interfaces.FriendsListPrivateListener;
import com.galdano.sdk.interfaces.ListLoaderListener;
import com.galdano.sdk.managers.AnalyticsManager;
import com.galdano.sdk.managers.CommunityManager;
import com.galdano.sdk.managers.ErrorManager;
import com.galdano.sdk.managers.FrameManager;
import com.galdano.sdk.managers.RequestManager;
import com.galdano.sdk.models.FriendsList;
import com.galdano.sdk.models.UserPrivate;

import de.greenrobot.event.EventBus;

/**
 * Friend list fragment.
 * Contains a RecycleView to show the user friends list.
 */
public class FriendsFragment extends BaseFragment {

    /**
     * Index passed to FriendsTabsFragment.setTabTitle when the first page reports the total friend
     * count.
     */
    public static final int TAB_POSITION = 0;

    private UserPrivate user;

    private FriendsDetailAdapter adapter;
    private TextView emptyListMessage;
    private RecyclerView friendsListView;
    private FrameLayout rootView;

    public static FriendsFragment newInstance(Bundle arguments) {
        FriendsFragment myFragment = new FriendsFragment();
        if (arguments != null) {
            myFragment.setArguments(arguments);
        }
        return myFragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        setHasOptionsMenu(true);
        AnalyticsManager.trackPageView(getActivity().getApplicationContext(), AnalyticsManager.GA_PAGE_FRIENDS_LIST);
        if (getArguments() != null && getArguments().containsKey("com.galdano.sdk.ARG_USER")) {
            user = getArguments().getParcelable("com.galdano.sdk.ARG_USER");
        } else {
            //Navigate back if user is not in context, once this transaction is done.
            getActivity().getSupportFragmentManager().popBackStack();
        }

        //Inflate root view and find views
        rootView = (FrameLayout) inflater.inflate(R.layout.friends, container, false);
        friendsListView = (RecyclerView) rootView.findViewById(R.id.friendsListView);
        emptyListMessage = (TextView) rootView.findViewById(R.id.emptyListMessage);

        //Load content, for a user only
        if (user != null) {
            performFriendListRequest(0);
        }

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        //Unregister from broadcast bus events; a new view requests again
        EventBus.getDefault().unregister(this);
        RequestManager.getInstance(getActivity().getApplicationContext()).cancelRequest(RequestManager.ENDPOINT_GET_FRIENDS_LIST);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Inflate the menu; this adds items to the action bar if it is present.
        inflater.inflate(R.menu.menu_friends, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        if (item.getItemId() == R.id.messenger) {
            // Returning true marks the messenger item as handled. All other ids go to the default
            // handling.
            Helpers.openExternalApp(getActivity(), "com.axeso5.messenger");
            result = true;
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    /**
     * Retrieve the user friend list.
     * Performs a request to {@link CommunityManager#getFriendsPrivate} and, receives a callback on {@link FriendsListPrivateListener}.
     * Paginate the response if needed.
     *
     * @param offset - Page number, starting from 0.
     */
    private void performFriendListRequest(final int offset) {
        showLoader(true);
        // Pages hold 20 items. The offset is 0 for the first page and the previous response's
        // getNext() after that.
        CommunityManager.getInstance().getFriendsPrivate(
                user.getGaldanoNickname(),
                20,
                offset,
                new FriendsListPrivateListener() {
                    @Override
                    public void onSuccess(FriendsList response) {
                        showLoader(false);
                        loadFriendViews(response);

                        //On the first page, set the tab title with the total number of friends
                        if (response.getPrevious() == -1) {
                            //Get displayed friend count for tab title
                            Fragment fragment = FrameManager.getInstance().getCurrentFragment();
                            // The tab title is only updated while FriendsTabsFragment is the
                            // current fragment; otherwise it is left unchanged. instanceof is
                            // already false for null.
                            if (fragment != null && fragment instanceof FriendsTabsFragment) {
                                FriendsTabsFragment friendsTabsFragment = (FriendsTabsFragment) fragment;
                                friendsTabsFragment.setTabTitle(
                                        TAB_POSITION,
                                        getString(R.string.friends_tab_friends, response.getFriendsNumber()));
                            }
                        }
                    }

                    @Override
                    public void onError(String errorMessage) {
                        showLoader(false);
                        //Display no connection view, with try again button
                        ErrorManager.getInstance(getActivity().getApplicationContext()).displayErrorScreen(
                                (RelativeLayout) rootView.findViewById(R.id.errorScreen),
                                new ErrorManager.ErrorListener() {
                            @Override
                            public void proceed() {
                                //Try again request
                                performFriendListRequest(0);
                            }
                        });
                    }
                });
    }

    /**
     * Load the received data list and place the results in the layout.
     *
     * @param friendsList - Object containing the list id, page information and the returned friend list.
     */
    private void loadFriendViews(final FriendsList friendsList) {
        //Check for empty list message.
        if (friendsList != null && friendsList.getFriendsNumber() != 0) {
            //Check if we need to add the new page to existing data
            if (friendsList.getPrevious() != -1 && adapter != null) {
                // A later page is appended to the existing adapter. Each page's listener captures
                // that page, so the next request uses its getNext().
                adapter.addItems(friendsList.getFriends(), new ListLoaderListener() {
                    @Override
                    public void loadNextPage() {
                        requestNextPage(friendsList);
                    }
                });
            } else {
                // The first page, or any page when no adapter exists yet, replaces the layout
                // manager and adapter.
                friendsListView.setLayoutManager(new LinearLayoutManager(getActivity().getApplicationContext(), LinearLayoutManager.VERTICAL, false));
                adapter = new FriendsDetailAdapter(getActivity(), friendsList.getFriends(), new ListLoaderListener() {
                    @Override
                    public void loadNextPage() {
                        requestNextPage(friendsList);
                    }
                });
                friendsListView.setAdapter(adapter);
                friendsListView.setVisibility(View.VISIBLE);
            }
        } else {
            // A null list or a zero total shows the empty message and leaves the list view
            // untouched.
            emptyListMessage.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Gets the next page identifier for the current friend list and performs a new {@link #performFriendListRequest} call with the
     * new identifier.
     */
    private void requestNextPage(FriendsList friendsList) {
        // A next value of -1 means there are no more pages, so nothing is requested.
        if (friendsList.getNext() != -1) {
            performFriendListRequest(friendsList.getNext());
        }
    }
}

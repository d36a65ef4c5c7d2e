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

import com.google.gson.Gson;
import com.galdano.sdk.R;
import com.galdano.sdk.adapters.FriendsPendingAdapter;
import com.galdano.sdk.helpers.Helpers;
import com.galdano.sdk.interfaces.ListLoaderListener;
import com.galdano.sdk.managers.ErrorManager;
import com.galdano.sdk.managers.FrameManager;
import com.galdano.sdk.managers.RequestManager;
import com.galdano.sdk.models.FriendsList;
import com.galdano.sdk.models.responses.BaseResponse;
import com.galdano.sdk.models.responses.PendingFriendRequestsResponse;
import com.galdano.sdk.utils.CLog;

import de.greenrobot.event.EventBus;

/**
 * User pending friend request fragment.
 * Contains a RecycleView to show the pending friendships.
 */
public class FriendsPendingRequestsFragment extends BaseFragment {

    /**
     * Index passed to FriendsTabsFragment.setTabTitle for the pending-requests count.
     */
    public static final int TAB_POSITION = 1;

    private FriendsPendingAdapter adapter;
    private TextView emptyListMessage;
    private RecyclerView pendingFriendsListView;
    private FrameLayout rootView;

    public static FriendsPendingRequestsFragment newInstance(Bundle arguments) {
        FriendsPendingRequestsFragment myFragment = new FriendsPendingRequestsFragment();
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

        //Inflate layout and find views
        rootView = (FrameLayout) inflater.inflate(R.layout.friends_pending_requests, container, false);
        pendingFriendsListView = (RecyclerView) rootView.findViewById(R.id.pendingFriendsListView);
        emptyListMessage = (TextView) rootView.findViewById(R.id.emptyListMessage);

        //Load content
        performPendingFriendRequestsListRequest(0);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        //Unregister from broadcast bus events
        EventBus.getDefault().unregister(this);
        // The same endpoint constant is used as the request tag in
        // performPendingFriendRequestsListRequest, so it cancels that request. Because the bus is
        // unregistered above, a late response is not delivered; a new view requests again.
        RequestManager.getInstance(getActivity().getApplicationContext()).cancelRequest(RequestManager.ENDPOINT_GET_PENDING_FRIEND_REQUESTS);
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
            Helpers.openExternalApp(getActivity(), "com.axeso5.messenger");
            result = true;
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    /**
     * Retrieve the user pending friend requests list.
     * Performs a request to {@link RequestManager#getPendingFriendRequests(int, int, String)} and, receives a callback on {@link PendingFriendRequestsResponse}.
     * Paginate the response if needed.
     *
     * @param offset - Page number, starting from 0.
     */
    private void performPendingFriendRequestsListRequest(int offset) {
        // Registration must come before the request so the response event is not missed. It is
        // guarded because paging calls this method again while already registered, and a second
        // register throws.
        showLoader(true);
        //Register broadcast bus listener.
        if(!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // Pages hold 20 items. The offset is 0 for the first page and getNext() of the last loaded
        // page after that.
        RequestManager.getInstance(getActivity().getApplicationContext()).getPendingFriendRequests(
                20,
                offset,
                RequestManager.ENDPOINT_GET_PENDING_FRIEND_REQUESTS);
    }

    /**
     * Load the received data list and place the results in the layout.
     *
     * @param pendingFriendsList - Object containing the pending friend request list.
     */
    private void loadFriendViews(final FriendsList pendingFriendsList) {
        //Check for empty list message.
        if (pendingFriendsList != null && pendingFriendsList.getFriendsNumber() != 0) {
            //Check if we need to add the new page to existing data
            if (pendingFriendsList.getPrevious() != -1 && adapter != null) {
                // A later page is appended to the existing adapter. Each page's listener captures
                // that page, so the next request uses its getNext().
                adapter.addItems(pendingFriendsList.getFriends(), new ListLoaderListener() {
                    @Override
                    public void loadNextPage() {
                        requestNextPage(pendingFriendsList);
                    }
                });
            } else {
                // The first page, or any page when no adapter exists yet, replaces the layout
                // manager and adapter.
                pendingFriendsListView.setLayoutManager(new LinearLayoutManager(getActivity().getApplicationContext(), LinearLayoutManager.VERTICAL, false));
                adapter = new FriendsPendingAdapter(getActivity(), pendingFriendsList.getFriends(), new ListLoaderListener() {
                    @Override
                    public void loadNextPage() {
                        requestNextPage(pendingFriendsList);
                    }
                });
                pendingFriendsListView.setAdapter(adapter);
                pendingFriendsListView.setVisibility(View.VISIBLE);
            }
        } else {
            // A null list or a zero total shows the empty message.
            emptyListMessage.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Gets the next page identifier for the current pending requests list and performs a new {@link #performPendingFriendRequestsListRequest} call with the
     * new identifier.
     */
    private void requestNextPage(FriendsList pendingFriendsList) {
        // A next value of -1 means there are no more pages.
        if (pendingFriendsList.getNext() != -1) {
            performPendingFriendRequestsListRequest(pendingFriendsList.getNext());
        }
    }


    //Callbacks
    /**
     * Callback bus method.
     * Performs an action when receiving an event from {@link RequestManager#getPendingFriendRequests}.
     *
     * @param pendingFriendsListResponse - Object containing the returned pending requests response.
     */
    public void onEventMainThread(PendingFriendRequestsResponse pendingFriendsListResponse) {
        CLog.i("GaldanoSdk", "onEvent callback received: PendingFriendRequestsResponse");
        // The loader is hidden for every response, whether it succeeds or fails.
        showLoader(false);

        if (BaseResponse.isOkAndWellFormed(pendingFriendsListResponse)) {
            //Parse json response
            String json = pendingFriendsListResponse.getMessage();

            Gson gson = new Gson();
            // The response message carries the list as JSON. Gson returns null for empty input;
            // loadFriendViews turns null into the empty message.
            final FriendsList pendingFriendsList = gson.fromJson(json, FriendsList.class);
            loadFriendViews(pendingFriendsList);

            //On the first page, set the tab title with the total number of pending requests
            if (pendingFriendsList != null && pendingFriendsList.getPrevious() == -1) {
                //Get displayed friend count for tab title
                Fragment fragment = FrameManager.getInstance().getCurrentFragment();
                if (fragment != null && fragment instanceof FriendsTabsFragment) {
                    FriendsTabsFragment friendsTabsFragment = (FriendsTabsFragment) fragment;
                    friendsTabsFragment.setTabTitle(
                            TAB_POSITION,
                            getString(R.string.friends_tab_pending_requests, pendingFriendsList.getFriendsNumber()));
                }
            }
        } else {
            //Display no connection view, with try again button.
            ErrorManager.getInstance(getActivity().getApplicationContext()).displayErrorScreen(
                    (RelativeLayout) rootView.findViewById(R.id.errorScreen),
                    new ErrorManager.ErrorListener() {
                        @Override
                        public void proceed() {
                            //Try again request.
                            performPendingFriendRequestsListRequest(0);
                        }
                    });
        }
    }
}

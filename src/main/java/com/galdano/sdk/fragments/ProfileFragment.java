package com.galdano.sdk.fragments;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.galdano.sdk.R;
import com.galdano.sdk.adapters.ActivitiesAdapter;
import com.galdano.sdk.adapters.FriendsAdapter;
import com.galdano.sdk.adapters.PlayingGamesAdapter;
import com.galdano.sdk.dialogs.AddFriendDialog;
import com.galdano.sdk.dialogs.SearchUserDialog;
import com.galdano.sdk.helpers.DialogHelper;
import com.galdano.sdk.helpers.Helpers;
import com.galdano.sdk.interfaces.ConfirmationDialogListener;
import com.galdano.sdk.interfaces.FriendListener;
import com.galdano.sdk.interfaces.FriendsListPrivateListener;
import com.galdano.sdk.interfaces.GaldanoProfileListener;
import com.galdano.sdk.managers.AnalyticsManager;
import com.galdano.sdk.managers.CommunityManager;
import com.galdano.sdk.managers.ErrorManager;
import com.galdano.sdk.managers.FrameManager;
import com.galdano.sdk.managers.ScreenManager;
import com.galdano.sdk.managers.SessionManager;
import com.galdano.sdk.models.FriendsList;
import com.galdano.sdk.models.UserPrivate;

import in.srain.cube.views.GridViewWithHeaderAndFooter;

/**
 * Fragment that handles the layout for User Profile page
 */
public class ProfileFragment extends BaseFragment {

    private FrameLayout rootView;

    /**
     * General
     */
    private boolean isOwnProfile;
    /**
     * Starts as the ARG_USER parcelable or the session user. It becomes the session user on the
     * own profile and the API result for anyone else.
     */
    private UserPrivate user;
    private String pageTitle;

    /**
     * Header views
     */
    private ImageView backgroundAvatar;
    private ImageView avatar;
    private TextView headerUsername;
    private TextView headerCountry;
    private RatingBar headerRatingBar;

    /**
     * Friends section
     */
    private RecyclerView friendRecyclerView;
    private FriendsAdapter friendsAdapter;
    private TextView friendsTitle;
    private TextView seeAllFriends;
    private TextView noFriends;
    private ProgressBar friendsLoader;

    /**
     * Playing games section
     */
    private RecyclerView playingGamesRecyclerView;
    private PlayingGamesAdapter playingGamesAdapter;
    private TextView playingGamesTitle;
    private TextView noPlayingGames;

    /**
     * Recent Activities
     */
    private GridViewWithHeaderAndFooter gridView;
    private ActivitiesAdapter activitiesAdapter;
    private TextView noActivities;

    public static ProfileFragment newInstance(Bundle args) {
        ProfileFragment myFragment = new ProfileFragment();

        if (args != null) {
            myFragment.setArguments(args);
        }

        return myFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        super.onCreateView(inflater, container, savedInstanceState);

        setHasOptionsMenu(true);

        if (getArguments() != null && getArguments().containsKey("com.galdano.sdk.ARG_USER")) {
            user = getArguments().getParcelable("com.galdano.sdk.ARG_USER");
        } else {
            user = SessionManager.getInstance().getSession().getUser();
        }

        // Ownership is decided by a nickname match, and only with a valid session; without one,
        // every profile is treated as someone else's. The user's nickname must be non-null here
        // since equals is called on it.
        if (SessionManager.getInstance().isSessionValid() &&
                user.getGaldanoNickname().equals(SessionManager.getInstance().getSession().getUser().getGaldanoNickname())) {
            // Same nickname as the current logged user, so it's the logged user's own profile
            user = SessionManager.getInstance().getSession().getUser();
            // isOwnProfile decides which menu items show, whether data is loaded from the API, and
            // which screen See All opens.
            isOwnProfile = true;
            AnalyticsManager.trackPageView(getActivity().getApplicationContext(), AnalyticsManager.GA_PAGE_PROFILE);
            pageTitle = getActivity().getString(R.string.menu_item_profile);
        } else {
            // It's another user's profile (Friend)
            isOwnProfile = false;
            AnalyticsManager.trackPageView(getActivity().getApplicationContext(), AnalyticsManager.GA_PAGE_FRIEND);
            pageTitle = getActivity().getString(R.string.menu_item_friend);
        }

        // The header is inflated without a parent because the grid attaches it as its header view.
        // Every section view below is looked up in the header, while the error screen is looked up
        // in rootView.
        View headerView = View.inflate(getActivity(), R.layout.profile_header, null);
        rootView = (FrameLayout) inflater.inflate(R.layout.profile_grid, container, false);
        gridView = (GridViewWithHeaderAndFooter) rootView.findViewById(R.id.activitiesGridView);
        gridView.addHeaderView(headerView);

        // Initialize header views
        backgroundAvatar = (ImageView) headerView.findViewById(R.id.backgroundAvatar);
        avatar = (ImageView) headerView.findViewById(R.id.avatar);
        headerUsername = (TextView) headerView.findViewById(R.id.headerUsername);
        headerCountry = (TextView) headerView.findViewById(R.id.headerCountry);
        headerRatingBar = (RatingBar) headerView.findViewById(R.id.headerRatingBar);

        // Initialize Friends section views
        friendsTitle = (TextView) headerView.findViewById(R.id.friendsTitle);
        friendRecyclerView = (RecyclerView) headerView.findViewById(R.id.friendRecyclerView);
        seeAllFriends = (TextView) headerView.findViewById(R.id.seeAllFriends);
        noFriends = (TextView) headerView.findViewById(R.id.noFriends);
        friendsLoader = (ProgressBar) headerView.findViewById(R.id.friendsLoader);

        // Initialize Playing Games section views
        playingGamesTitle = (TextView) headerView.findViewById(R.id.playingGamesTitle);
        playingGamesRecyclerView = (RecyclerView) headerView.findViewById(R.id.playingGamesRecyclerView);
        noPlayingGames = (TextView) headerView.findViewById(R.id.noPlayingGames);

        // Initialize Recent Activities views
        noActivities = (TextView) headerView.findViewById(R.id.noActivities);

        /**
         * Own profile is displayed directly, somebody else's profile is loaded from the API first
         */
        if (isOwnProfile) {
            // The session user is displayed as is, with no request.
            loadAllViews();
        } else {
            performUserRequest();
        }

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Set on every resume so the title comes back after returning to this fragment.
        FrameManager.getInstance().setToolbarTitle(pageTitle);
    }

    /**
     * Inflate toolbar menu
     *
     * @param menu
     * @param inflater
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_profile, menu);

        // Items are taken by position, so menu_profile must keep this order: search, messenger,
        // add friend, unfriend. The own profile shows search and add friend. Another user's
        // profile shows messenger, and shows add friend or unfriend depending on isFriend().
        MenuItem mSearchUserButton = menu.getItem(0);
        mSearchUserButton.setVisible(isOwnProfile);

        MenuItem mMessengerButton = menu.getItem(1);
        mMessengerButton.setVisible(!isOwnProfile);

        MenuItem mAddFriendButton = menu.getItem(2);
        mAddFriendButton.setVisible(isOwnProfile || !user.isFriend());

        MenuItem mUnFriendButton = menu.getItem(3);
        mUnFriendButton.setVisible(user.isFriend());
    }

    /**
     * Did press an item from action bar menu
     *
     * @param item Selected menu item
     * @return boolean true if the item was handled
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean result = true;

        if (item.getItemId() == R.id.messenger) {

            Helpers.openExternalApp(getActivity(), "com.axeso5.messenger");

        } else if (item.getItemId() == R.id.remove_friend) {
            // The unfriend request only runs after the user confirms; cancel does nothing.
            DialogHelper.showConfirmationDialog(getActivity(), getString(R.string.friends_unfriend_confirmation, user.getGaldanoNickname()), true, DialogHelper.DIALOG_STYLE_WARNING, new ConfirmationDialogListener() {
                @Override
                public void proceed() {

                    showLoader(true);

                    CommunityManager.getInstance().unfriend(user.getGaldanoNickname(), new FriendListener() {
                        @Override
                        public void onSuccess() {
                            showLoader(false);
                            // After a successful unfriend, the profile is popped off the back
                            // stack at once, unless the user has already left it.
                            if (!isAdded()) {
                                return;
                            }
                            getActivity().getSupportFragmentManager().popBackStackImmediate();
                        }

                        @Override
                        public void onError(String message) {
                            showLoader(false);
                            DialogHelper.showErrorMessage(getActivity(), null, message);
                        }
                    });
                }

                @Override
                public void cancel() {
                }
            });

        } else if (item.getItemId() == R.id.add_friend) {
            Bundle args = new Bundle();

            // The dialog's nickname is prefilled only when viewing someone who is not yet a
            // friend; otherwise it opens with empty arguments.
            if (!isOwnProfile && !user.isFriend()) {
                args.putString("com.galdano.sdk.ARG_USER", user.getGaldanoNickname());
            }

            AddFriendDialog addFriendDialog = AddFriendDialog.newInstance(args);
            addFriendDialog.show(getFragmentManager(), "addFriendDialog");
            Helpers.showKeyboard(getActivity().getApplicationContext());
        } else if (item.getItemId() == R.id.search_user) {
            SearchUserDialog searchUserDialog = SearchUserDialog.newInstance();
            searchUserDialog.show(getFragmentManager(), "searchUserDialog");
            Helpers.showKeyboard(getActivity().getApplicationContext());
        } else {
            // Items not handled here go to the superclass, which decides the return value.
            result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    /**
     * Obtain full details about another user from the API
     */
    private void performUserRequest() {

        showLoader(true);

        // The request goes by nickname only, and the reply replaces the user object entirely
        // before anything is drawn.
        CommunityManager.getInstance().getGaldanoUser(user.getGaldanoNickname(), new GaldanoProfileListener() {
            @Override
            public void onSuccess(UserPrivate userPrivate) {

                showLoader(false);
                // The reply can arrive after the user has left this screen; then nothing is drawn.
                if (!isAdded()) {
                    return;
                }

                user = userPrivate;

                loadAllViews();
            }

            @Override
            public void onError(String message) {

                showLoader(false);
                if (!isAdded()) {
                    return;
                }

                // The error screen's proceed retries the whole request, so each failure shows the
                // screen again until one succeeds.
                ErrorManager.getInstance(getActivity().getApplicationContext())
                        .displayErrorScreen((RelativeLayout) rootView.findViewById(R.id.errorScreen), new ErrorManager.ErrorListener() {
                    @Override
                    public void proceed() {
                        performUserRequest();
                    }
                });
            }
        });
    }

    /**
     * Load all the views that are available for this page
     */
    private void loadAllViews() {
        // The header, playing games and activities come from the user object already held. Only
        // friends need their own request, which finishes later.
        displayHeader();
        requestFriends();
        loadPlayingGames();
        loadRecentActivities();
    }

    /**
     * Display the information inside the profile header
     */
    private void displayHeader() {
        // The background image takes the avatar URL unmodified; only the front avatar gets rounded
        // corners.
        ImageLoader.getInstance().displayImage(user.getAvatarUrl(), backgroundAvatar);
        ImageLoader.getInstance().displayImage(user.getAvatarUrl(), avatar, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {

            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                // Image callbacks can arrive after the activity is gone or finishing, so the
                // avatar is only touched while the activity is still live.
                if (getActivity() != null && !getActivity().isFinishing()) {
                    // On failure the placeholder head is shown with the same 360 corner radius as
                    // a loaded avatar.
                    Bitmap bitmap = BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.img_placeholder_head);
                    avatar.setImageBitmap(Helpers.getRoundedCornerBitmap(bitmap, 360));
                }
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                if (getActivity() != null && !getActivity().isFinishing()) {
                    avatar.setImageBitmap(Helpers.getRoundedCornerBitmap(loadedImage, 360));
                }
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {

            }
        });

        headerUsername.setText(user.getGaldanoNickname());
        headerCountry.setText(user.getCountry(getActivity().getApplicationContext()));
        // A half-star step, so the review value is displayed in 0.5 increments.
        headerRatingBar.setStepSize(0.5f);
        headerRatingBar.setRating(user.getReview());
    }

    /**
     * Request friends for current selected user
     */
    private void requestFriends() {

        // The title shows 0 and the loader stays visible until the friends reply arrives.
        friendsTitle.setText(getString(R.string.profile_friends_title, "0"));
        friendsLoader.setVisibility(View.VISIBLE);

        CommunityManager.getInstance().getFriendsPrivate(user.getGaldanoNickname(), 10, 0, new FriendsListPrivateListener() {
            @Override
            public void onSuccess(FriendsList friendList) {
                // The reply can arrive after the user has left this screen; then nothing is drawn.
                if (!isAdded()) {
                    return;
                }
                loadFriendViews(friendList);
            }

            @Override
            public void onError(String message) {
                if (!isAdded()) {
                    return;
                }
                DialogHelper.showErrorMessage(getActivity(), null, message);
                // Errors still go through loadFriendViews(null), so the loader is hidden and the
                // empty message appears.
                loadFriendViews(null);
            }
        });
    }

    /**
     * Method that handles the initialization of the Friends section of Current Profile Page
     * if there is at least one friend then all the Friends section will be displayed together
     * with a See All button, otherwise a no friends message will be shown
     *
     * @param friendList The response of the current friends response
     */
    private void loadFriendViews(FriendsList friendList) {

        // The count comes from getFriendsNumber(), not from the size of the returned list; a null
        // list shows "0".
        friendsTitle.setText(getString(R.string.profile_friends_title, friendList != null ? friendList.getFriendsNumber() : "0"));
        friendsLoader.setVisibility(View.GONE);

        // If friend list is not null && the number of friends is != 0
        if (friendList != null && friendList.getFriendsNumber() != 0) {
            // Set the layout manager for the friend recycler view to HORIZONTAL
            friendRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity().getApplicationContext(), LinearLayoutManager.HORIZONTAL, false));

            friendsAdapter = new FriendsAdapter(getActivity(), friendList.getFriends());

            friendRecyclerView.setAdapter(friendsAdapter);
            friendRecyclerView.setVisibility(View.VISIBLE);
            seeAllFriends.setVisibility(View.VISIBLE);

            /**
             * Set the see all friends button on click listener -> it opens the Friends Extended List
             * for the own profile, otherwise the Friends List, with current selected user
             */
            seeAllFriends.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Bundle args = new Bundle();
                    args.putBoolean("com.galdano.sdk.ARG_SHOW_TOOLBAR", true);
                    args.putBoolean("com.galdano.sdk.ARG_CAN_GO_BACK", true);
                    args.putBoolean("com.galdano.sdk.ARG_SHOW_BACK_NAVIGATION", true);
                    // The full user object is passed, so the next screen gets the same data shown
                    // here.
                    args.putParcelable("com.galdano.sdk.ARG_USER", user);

                    if (isOwnProfile) {
                        ScreenManager.loadFragment(getActivity(), ScreenManager.ScreenItem.SCREEN_FRIENDS_EXTENDED, args, true);
                    } else {
                        ScreenManager.loadFragment(getActivity(), ScreenManager.ScreenItem.SCREEN_FRIENDS, args, true);
                    }
                }
            });
        } else { // If friend list count is 0
            noFriends.setVisibility(View.VISIBLE);
            seeAllFriends.setVisibility(View.GONE);
        }
    }

    /**
     * Method that handles the initialization of the Playing Games section of Current Profile Page
     * if there is at least one playing game then the Play Games List will be initialized and
     * displayed, otherwise a no playing games message will be shown
     */
    private void loadPlayingGames() {
        // The count is the list size; a null list shows "0".
        playingGamesTitle.setText(getString(R.string.profile_playing_games_title, user.getGamesPlaying() != null ? user.getGamesPlaying().size() : "0"));

        // If the user is playing at least one game then display the recycler view
        if (user.getGamesPlaying() != null && user.getGamesPlaying().size() != 0) {
            playingGamesRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity().getApplicationContext(), LinearLayoutManager.HORIZONTAL, false));

            playingGamesAdapter = new PlayingGamesAdapter(getActivity(), user.getGamesPlaying());

            playingGamesRecyclerView.setAdapter(playingGamesAdapter);
            playingGamesRecyclerView.setVisibility(View.VISIBLE);
        } else { // User is not playing any games
            noPlayingGames.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Method that handles the initialization of the Recent Activities section of Current Profile Page
     * the Grid view is always initialized with the user's activities, and if there are none
     * a no activities message will be shown
     */
    private void loadRecentActivities() {
        // The adapter is set even when activities are null or empty; the message is shown
        // alongside it.
        activitiesAdapter = new ActivitiesAdapter(getActivity(), user.getActivities());
        gridView.setAdapter(activitiesAdapter);

        if (user.getActivities() == null || user.getActivities().size() == 0) {
            noActivities.setVisibility(View.VISIBLE);
        }
    }
}

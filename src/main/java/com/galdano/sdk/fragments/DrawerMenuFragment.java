/*
 * Builds the side navigation drawer. Its header shows either the signed-in user's profile
 * (nickname, avatar, country, rating) or a guest sign-in prompt, and below it sits a list of menu
 * entries. setMenuContent picks the header state from the session and, when asked, calls
 * loadMenuItems. loadMenuItems fills the adapter with fixed entries from getMenuItems, which also
 * registers on the EventBus and requests the server's dynamic entries. The reply arrives in
 * onEventMainThread and is spliced in at a fixed index. Clicks are dispatched by item id, and
 * observer and EventBus registration follow onStart and onStop.
 */
package com.galdano.sdk.fragments;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.galdano.sdk.R;
import com.galdano.sdk.adapters.MenuAdapter;
import com.galdano.sdk.helpers.DialogHelper;
import com.galdano.sdk.helpers.Helpers;
import com.galdano.sdk.interfaces.ConfirmationDialogListener;
import com.galdano.sdk.interfaces.OnPurchaseListener;
import com.galdano.sdk.interfaces.observers.ObserverInternetStatus;
import com.galdano.sdk.interfaces.observers.ObserverNotifications;
import com.galdano.sdk.managers.AnalyticsManager;
import com.galdano.sdk.managers.FrameManager;
import com.galdano.sdk.managers.GameManager;
import com.galdano.sdk.managers.NotificationManager;
import com.galdano.sdk.managers.PrivateManager;
import com.galdano.sdk.managers.RequestManager;
import com.galdano.sdk.managers.ScreenManager;
import com.galdano.sdk.managers.SessionManager;
import com.galdano.sdk.managers.GaldanoApiClient;
import com.galdano.sdk.models.MenuItem;
import com.galdano.sdk.models.UserPrivate;
import com.galdano.sdk.models.GaldanoBundle;
import com.galdano.sdk.models.responses.BaseResponse;
import com.galdano.sdk.models.responses.MenuItemsResponse;
import com.galdano.sdk.utils.CLog;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Fragment used for managing interactions for and presentation of a navigation drawer.
 */
public class DrawerMenuFragment extends Fragment implements ObserverInternetStatus, ObserverNotifications {

    /**
     * Remember the position of the selected item.
     */
    private int mCurrentSelectedPosition = 0;

    /**
     * Bundle key under which onSaveInstanceState stores mCurrentSelectedPosition and onCreate
     * reads it back.
     */
    private static final String STATE_SELECTED_DRAWER_POSITION = "selected_navigation_drawer_position";

    /**
     * Index where server entries are inserted. getMenuItems puts five fixed entries (ids -9 to
     * -13) at indexes 0 to 4, so dynamic entries start at 5, after those and before About and
     * Logout.
     */
    private final int DYNAMIC_MENU_ITEMS_POSITION = 5;

    /**
     * setMenuContent recolors header and body, and shows one of profileLayout and guestLayout
     * while hiding the other.
     */
    private LinearLayout header, body, profileLayout, guestLayout;
    private TextView username, country, noMenuItems;
    private ImageView avatar;
    private RatingBar ratingBar;
    /**
     * Static and public, so one value is shared by every instance and readable from other classes;
     * it starts as CLOSED_LOCKED.
     */
    public static DrawerAction drawerStatus = DrawerAction.CLOSED_LOCKED;
    private ListView menuListView;
    private Button backToGame, signIn;

    /**
     * Created by the first loadMenuItems call made while online, and reused after that. It stays
     * null if every call so far ran offline, which is why showNotifications and loadMenuItems
     * check it.
     */
    private MenuAdapter adapter;

    /**
     * Drawer states handed to GameManager.stopGamePlay; every call in this class passes CLOSED.
     */
    public enum DrawerAction{
        OPEN,
        OPEN_LOCKED,
        CLOSED,
        CLOSED_LOCKED,
        NOTHING
    }

    public DrawerMenuFragment() {
    }

    /**
     * When args is null no arguments are set, so getArguments() returns null in the new fragment.
     */
    public static DrawerMenuFragment newInstance(Bundle args) {
        DrawerMenuFragment myFragment = new DrawerMenuFragment();
        if(args != null){
            myFragment.setArguments(args);
        }
        return myFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the position saved by onSaveInstanceState after recreation; on a fresh start it
        // stays 0.
        if (savedInstanceState != null) {
            mCurrentSelectedPosition = savedInstanceState.getInt(STATE_SELECTED_DRAWER_POSITION);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself.
        View rootView = inflater.inflate(R.layout.side_menu, container, false);

        header = (LinearLayout) rootView.findViewById(R.id.header);
        profileLayout = (LinearLayout) rootView.findViewById(R.id.profileLayout);
        // Tapping the profile opens the profile screen with its toolbar shown, then stops game
        // play with CLOSED as the drawer state.
        profileLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle args = new Bundle();
                args.putBoolean("com.galdano.sdk.ARG_SHOW_TOOLBAR", true);
                ScreenManager.loadFragment(getActivity(), ScreenManager.ScreenItem.SCREEN_PROFILE, args, false);
                GameManager.stopGamePlay(FrameManager.ActiveFrame.GALDANO, DrawerAction.CLOSED);
            }
        });
        username = (TextView) rootView.findViewById(R.id.username);
        avatar = (ImageView) rootView.findViewById(R.id.avatar);
        // Placeholder avatar shown until loadProfileInfo's image load finishes. It is rounded with
        // the same 360 radius used there, so the placeholder and the loaded avatar match.
        Bitmap bitmap = BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.img_placeholder_head);
        avatar.setImageBitmap(Helpers.getRoundedCornerBitmap(bitmap, 360));
        country = (TextView) rootView.findViewById(R.id.country);
        ratingBar = (RatingBar) rootView.findViewById(R.id.ratingBar);
        body = (LinearLayout) rootView.findViewById(R.id.body);

        noMenuItems = (TextView) rootView.findViewById(R.id.noMenuItems);

        menuListView = (ListView) rootView.findViewById(R.id.menuList);
        // When the list has no adapter or an empty one, the ListView shows noMenuItems in its
        // place, for example after loadMenuItems runs offline.
        menuListView.setEmptyView(noMenuItems);

        backToGame = (Button) rootView.findViewById(R.id.backToGame);
        backToGame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logs the click for analytics before handing control to FrameManager to show the
                // game again.
                AnalyticsManager.trackEvent(getActivity().getApplicationContext(), AnalyticsManager.GA_PAGE_MENU,
                        AnalyticsManager.GA_ACTION_CLICK, AnalyticsManager.GA_LABEL_BACK_TO_GAME, 0);
                FrameManager.getInstance().loadGame(false);
            }
        });

        guestLayout = (LinearLayout) rootView.findViewById(R.id.guestLayout);
        signIn = (Button) rootView.findViewById(R.id.signIn);
        signIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The sign-in button calls logout on the current session rather than a separate
                // sign-in call.
                SessionManager.getInstance().logout(getActivity(), false);
            }
        });

        menuListView.setOnItemClickListener(
            new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    CLog.i("Axeso5", "Menu item "+position+" was pressed");
                    Bundle args = new Bundle();
                    // Each row is looked up in the adapter by position, and the switch keys on its
                    // id. Negative ids are the fixed entries built in getMenuItems; any other id
                    // is a server entry handled by default.
                    final MenuItem item = (MenuItem)adapter.getItem(position);
                    switch (item.getId()){
                        case -9:
                            // Fake bundle, to test the buy bundle dialog quicker
                            GaldanoBundle fakeBundle = new GaldanoBundle();
                            fakeBundle.setProductId("android.test.purchased");
                            fakeBundle.setTitle("bundle1");
                            fakeBundle.setDescription("bundle 1 description");
                            fakeBundle.setCredits(1000);
                            fakeBundle.setAxPrice(2000);
                            fakeBundle.setPrice(30.129f);
                            fakeBundle.setCurrency("USD");
                            GaldanoApiClient.getInstance().showBundlePaymentDialog((AppCompatActivity) getActivity(),
                                    fakeBundle, new OnPurchaseListener() {
                                @Override
                                public void onSuccess(GaldanoBundle item) {
                                    Toast.makeText(getActivity(), "Bundle bought: " + item.getTitle(), Toast.LENGTH_LONG).show();
                                }

                                @Override
                                public void onError(String message) {
                                    Toast.makeText(getActivity(), "Bundle payment failed: " + message, Toast.LENGTH_LONG).show();
                                }
                            });
                            break;
                        case -10:
                            //Games
                            NotificationManager.markNotificationAsRead(getActivity().getApplicationContext(), item.getId());
                            args.putBoolean("com.galdano.sdk.ARG_SHOW_TOOLBAR", true);
                            ScreenManager.loadFragment(getActivity(), ScreenManager.ScreenItem.SCREEN_GAMES, args, false);
                            GameManager.stopGamePlay(FrameManager.ActiveFrame.GALDANO, DrawerAction.CLOSED);
                            break;
                        case -11:
                            //Community
                            if(!SessionManager.getInstance().isGuest() ){
                                args.putBoolean("com.galdano.sdk.ARG_SHOW_TOOLBAR", true);
                                ScreenManager.loadFragment(getActivity(), ScreenManager.ScreenItem.SCREEN_COMMUNITY, args, false);
                                GameManager.stopGamePlay(FrameManager.ActiveFrame.GALDANO, DrawerAction.CLOSED);
                            }else {
                                // Show 'Not logged in' error
                                DialogHelper.showErrorMessage(getActivity(), null, getString(R.string.community_not_logged_in));
                            }
                            break;
                        case -12:
                            //Friends
                            if(!SessionManager.getInstance().isGuest() ){
                                NotificationManager.markNotificationAsRead(getActivity().getApplicationContext(), item.getId());
                                args.putBoolean("com.galdano.sdk.ARG_SHOW_TOOLBAR", true);
                                // Friends also passes the session's user under ARG_USER to the
                                // friends screen.
                                args.putParcelable("com.galdano.sdk.ARG_USER", SessionManager.getInstance().getSession().getUser());
                                ScreenManager.loadFragment(getActivity(), ScreenManager.ScreenItem.SCREEN_FRIENDS_EXTENDED, args, false);
                                GameManager.stopGamePlay(FrameManager.ActiveFrame.GALDANO, DrawerAction.CLOSED);
                            } else {
                                // Show 'Not logged in' error
                                DialogHelper.showErrorMessage(getActivity(), null, getString(R.string.friends_not_logged_in));
                            }
                            break;
                        case -13:
                            //Messenger
                            AnalyticsManager.trackEvent(getActivity().getApplicationContext(), AnalyticsManager.GA_PAGE_MENU,
                                    AnalyticsManager.GA_ACTION_LAUNCH_APP, AnalyticsManager.GA_LABEL_OPEN_MESSENGER, 0);
                            // Leaving for another app only pauses game play. Entries that load a
                            // screen inside the drawer's activity call stopGamePlay instead.
                            GameManager.pauseGamePlay();
                            Helpers.openExternalApp(getActivity(), "com.axeso5.messenger");
                            break;
                        case -14:
                            //About ARG_SECTION
                            args.putString("com.galdano.sdk.ARG_PAGE_TITLE", item.getText());
                            args.putBoolean("com.galdano.sdk.ARG_SHOW_TOOLBAR", true);
                            args.putString("com.galdano.sdk.ARG_SECTION", RequestManager.ENDPOINT_ABOUT);
                            ScreenManager.loadFragment(getActivity(), ScreenManager.ScreenItem.SCREEN_WEB_VIEW, args, false);
                            GameManager.stopGamePlay(FrameManager.ActiveFrame.GALDANO, DrawerAction.CLOSED);
                            break;
                        case -15:
                            //Logout
                            DialogHelper.showConfirmationDialog(getActivity(), 0, null, getString(R.string.menu_item_logout_question), true, DialogHelper.DIALOG_STYLE_WARNING,
                                new ConfirmationDialogListener() {
                                    @Override
                                    public void proceed() {
                                        AnalyticsManager.trackEvent(getActivity().getApplicationContext(), AnalyticsManager.GA_PAGE_MENU,
                                                AnalyticsManager.GA_ACTION_CLICK, AnalyticsManager.GA_LABEL_LOGOUT, 0);
                                        //Logout from the server
                                        GaldanoApiClient.getInstance().logout(getActivity());
                                    }

                                    @Override
                                    public void cancel() {

                                    }
                                });
                            break;
                        default: //Dynamic items
                            //Avoid re-pushing the notifications to the lists, in case this is a dynamic notification
                            NotificationManager.markNotificationAsRead(getActivity().getApplicationContext(), item.getId());
                            // menuType picks the action. For 0 the link is an app package name,
                            // opened after pausing the game. For 1 the link is a URL, opened in
                            // the in-app web view after stopping the game.
                            if(item.getMenuType() == 0){
                                // Native app
                                AnalyticsManager.trackEvent(getActivity().getApplicationContext(), AnalyticsManager.GA_PAGE_MENU,
                                        AnalyticsManager.GA_ACTION_LAUNCH_APP, item.getLink(), 0);
                                GameManager.pauseGamePlay();
                                String packageName = item.getLink();
                                Helpers.openExternalApp(getActivity(), packageName);
                            }else if(item.getMenuType() == 1){
                                // In-app web page
                                AnalyticsManager.trackEvent(getActivity().getApplicationContext(), AnalyticsManager.GA_PAGE_MENU,
                                        AnalyticsManager.GA_ACTION_LAUNCH_WEB, item.getLink(), 0);
                                GameManager.stopGamePlay(FrameManager.ActiveFrame.GALDANO, DrawerAction.CLOSED);
                                args.putString("com.galdano.sdk.ARG_URL", item.getLink());
                                args.putString("com.galdano.sdk.ARG_PAGE_TITLE", item.getText());
                                args.putBoolean("com.galdano.sdk.ARG_SHOW_TOOLBAR", true);
                                ScreenManager.loadFragment(getActivity(), ScreenManager.ScreenItem.SCREEN_WEB_VIEW, args, false);
                            }else if(item.getMenuType() == 2){
                                //TODO: implement deeplinking
                                Toast.makeText(getActivity(), "Deeplinking not implemented yet", Toast.LENGTH_SHORT).show();
                            }
                    }
                }
            }
        );

        // Builds the header and list as soon as the views exist, which also sends the first
        // dynamic menu request.
        setMenuContent(true);
        return rootView;
    }

    @Override
    public void onStart(){
        super.onStart();
        // Observers are registered only while the fragment is started, matching the unregister
        // calls in onStop, so status changes do not reach a stopped fragment.
        PrivateManager.internetStatusSubject.register(this);
        PrivateManager.notifierSubject.register(this);

        // Notifications are fetched again only when NotificationManager reports they need a
        // refresh.
        if(NotificationManager.needsRefresh(getActivity().getApplicationContext())){
            NotificationManager.getInstance().getNewNotifications();
        }
    }

    @Override
    public void onStop(){
        super.onStop();
        PrivateManager.internetStatusSubject.unregister(this);
        PrivateManager.notifierSubject.unregister(this);
        // Drops the EventBus subscription made in getMenuItems, so a late MenuItemsResponse is not
        // delivered while stopped. The next getMenuItems call registers again.
        EventBus.getDefault().unregister(this);

        //Cancel the request of menu items: we don't want this request to
        //remain stuck if it took longer than it should
        RequestManager.getInstance(getActivity().getApplicationContext()).cancelRequest(RequestManager.ENDPOINT_GET_MENU_ITEMS);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved so onCreate can restore it when the fragment is recreated.
        outState.putInt(STATE_SELECTED_DRAWER_POSITION, mCurrentSelectedPosition);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Pass any configuration change to the drawer toggles
        FrameManager.getInstance().getDrawerToggle().onConfigurationChanged(newConfig);
    }

    @Override
    public void internetStatusHasChanged() {
        CLog.i("Axeso5", "Internet status has change, so we may need to refresh the menu");
        // Goes through FrameManager rather than calling setMenuContent here. refreshMenu is true,
        // so the list is rebuilt for the new online state.
        FrameManager.getInstance().setMenuContent(true);
    }

    @Override
    public void showNotifications() {
        // Redraws the rows so their notification state is current; does nothing before any adapter
        // exists.
        if(adapter != null){
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Needs the views from onCreateView, since it uses those fields directly. Each call re-applies
     * header visibility and colors, and reloads the list only when refreshMenu is true.
     */
    public void setMenuContent(boolean refreshMenu) {

        // A valid session gets the profile header with translucent dark colors and the user's
        // data; otherwise the guest header is shown with the solid colors.
        if (SessionManager.getInstance().isSessionValid()) {
            profileLayout.setVisibility(View.VISIBLE);
            guestLayout.setVisibility(View.GONE);
            header.setBackgroundColor(getResources().getColor(R.color.axeso_gray_light_transparent_dark));
            body.setBackgroundColor(getResources().getColor(R.color.axeso_orange_transparent_dark));
            loadProfileInfo();
        }else{
            profileLayout.setVisibility(View.GONE);
            guestLayout.setVisibility(View.VISIBLE);
            header.setBackgroundColor(getResources().getColor(R.color.axeso_gray_light));
            body.setBackgroundColor(getResources().getColor(R.color.axeso_orange));
        }

        if (refreshMenu) {
            loadMenuItems();
        }
    }

    private void loadProfileInfo(){
        // Uses the session user without a null check; the only call, from setMenuContent, happens
        // after isSessionValid returned true.
        UserPrivate user = SessionManager.getInstance().getSession().getUser();
        username.setText(user.getGaldanoNickname());
        // The image loads asynchronously, so its callbacks can run after the fragment has left its
        // activity. They check the activity before touching avatar, and a failed load puts the
        // rounded placeholder back.
        ImageLoader.getInstance().displayImage(user.getAvatarUrl(), avatar, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {}

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                if(getActivity() != null && !getActivity().isFinishing()) {
                    Bitmap bitmap = BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.img_placeholder_head);
                    avatar.setImageBitmap(Helpers.getRoundedCornerBitmap(bitmap, 360));
                }
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                if(getActivity() != null && !getActivity().isFinishing()) {
                    avatar.setImageBitmap(Helpers.getRoundedCornerBitmap(loadedImage, 360));
                }
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {}
        });
        country.setText(user.getCountry(getActivity().getApplicationContext()));
        // Half steps let a review such as 3.5 show three and a half stars; the review value is
        // cast to float for the bar.
        ratingBar.setStepSize(0.5f);
        ratingBar.setRating((float) user.getReview());
    }

    public void loadMenuItems(){
        // Online, the list is reset to the fixed entries and dynamic ones are requested again.
        // Offline, an existing list is emptied and redrawn so the empty view shows; with no
        // adapter yet, nothing is created.
        if(PrivateManager.isOnline) {
            if (adapter != null) {
                // Clearing and adding at index 0 keeps the same adapter, so the ListView binding
                // holds. Old dynamic entries are gone until the new response arrives.
                adapter.removeAllViews(); //Clean the list
                adapter.addNewItems(0, getMenuItems()); //Add the fixed items; the dynamic ones arrive later
            } else {
                adapter = new MenuAdapter(getActivity().getApplicationContext(), getMenuItems());
                menuListView.setAdapter(adapter);
            }
        }else if(adapter != null){
            adapter.removeAllViews();
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Method used to create the menu list (first time) or to
     * set the fixed items of the list (when the there is already some content).
     * It also requests the dynamic items from the server.
     * @return A list of the basic menu items
     */
    private ArrayList<MenuItem> getMenuItems(){

        // Order decides positions: -9 to -13 take indexes 0 to 4, which
        // DYNAMIC_MENU_ITEMS_POSITION relies on. About and the optional Logout follow.
        final ArrayList<MenuItem> menuItems = new ArrayList<>();
        //TODO: remove the following item!!!!
        menuItems.add(new MenuItem(-9, R.drawable.ic_game, "bundle dialog"));
        menuItems.add(new MenuItem(-10, R.drawable.ic_game, getString(R.string.menu_item_games)));
        menuItems.add(new MenuItem(-11, R.drawable.ic_community, getString(R.string.menu_item_community)));
        menuItems.add(new MenuItem(-12, R.drawable.ic_community, getString(R.string.menu_item_friends)));
        menuItems.add(new MenuItem(-13, R.drawable.ic_messenger, getString(R.string.menu_item_messenger)));

        //Once the request finishes, 'onEventMainThread' will be called with the result from the server
        if(!EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().register(this);
        }

        // Sent on every call, so each list reload fetches the dynamic entries again.
        RequestManager.getInstance(getActivity().getApplicationContext()).getMenuItems(RequestManager.ENDPOINT_GET_MENU_ITEMS);

        //Bottom items
        menuItems.add(new MenuItem(-14, R.drawable.ic_about, getString(R.string.menu_item_about)));
        // Logout appears only with a valid session, giving 7 fixed entries when signed in and 6
        // otherwise.
        if(SessionManager.getInstance().isSessionValid())
            menuItems.add(new MenuItem(-15, R.drawable.ic_logout, getString(R.string.menu_item_logout)));

        return menuItems;
    }

    /**
     * Method called with remote callback 'getMenuItems' result.
     */
    public void onEventMainThread(MenuItemsResponse menuItemsResponse) {
        CLog.i("Axeso5", "onEvent callback received: MenuItemsResponse");

        // Only a response that passes isOkAndWellFormed is parsed; any other is ignored and the
        // list keeps just its fixed entries.
        if(BaseResponse.isOkAndWellFormed(menuItemsResponse)) {
            try {
                // The TypeToken keeps the generic element type, so Gson builds MenuItem objects
                // from the JSON array in the message.
                Type listType = new TypeToken<List<MenuItem>>(){}.getType();
                ArrayList<MenuItem> response = new Gson().fromJson(menuItemsResponse.getMessage(), listType);
                // Server entries go in starting at index 5. For example, two entries give five
                // fixed rows, the two dynamic rows, then About and Logout.
                adapter.updateDynamicMenuItems(DYNAMIC_MENU_ITEMS_POSITION, response);
            } catch (Exception ex) {
                // Parse or update failures are only logged; the list stays as it was.
                CLog.e("Axeso5", ex.getMessage());
            }
        }
    }
}

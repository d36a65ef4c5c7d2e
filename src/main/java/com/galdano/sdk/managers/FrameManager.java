/*
 * Wraps the host activity's toolbar, navigation drawer and two content frames (one for the SDK's
 * screens, one for the game) behind a static instance. createInstance builds it from the
 * activity's views. Other code then switches frames, swaps the toolbar between drawer-menu mode
 * and back-arrow mode, and locks, opens or closes the drawer. Drawer open and close events are
 * forwarded to each observer in PrivateManager.drawerStatusSubject.
 */
package com.galdano.sdk.managers;

import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;
import android.widget.Spinner;

import com.galdano.sdk.R;
import com.galdano.sdk.fragments.DrawerMenuFragment;
import com.galdano.sdk.interfaces.observers.ObserverDrawerStatus;

/** The host activity's toolbar, drawer and frames: the SDK's screens in one frame, the game in the other. */
public class FrameManager {

    /**
     * Which of the two frames is visible; showFrame shows one and hides the other.
     */
    public enum ActiveFrame {
        GALDANO,
        GAME
    }

    /**
     * Null until createInstance runs; each later createInstance replaces it with an instance bound
     * to the new activity.
     */
    private static FrameManager instance;

    private final AppCompatActivity activity;
    private final Toolbar toolbar;
    private final DrawerLayout drawerLayout;
    private final ActionBarDrawerToggle drawerToggle;
    private final Spinner gamesFilterSpinner;

    /**
     * The activity's layout must already be set and must contain the toolbar, drawerLayout and
     * gamesFilterSpinner ids.
     */
    private FrameManager(AppCompatActivity activity) {
        this.activity = activity;
        toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
        // The toolbar must become the support action bar before the toggle is built and before the
        // toolbar methods below call getSupportActionBar.
        activity.setSupportActionBar(toolbar);
        drawerLayout = (DrawerLayout) activity.findViewById(R.id.drawerLayout);
        gamesFilterSpinner = (Spinner) activity.findViewById(R.id.gamesFilterSpinner);
        drawerToggle = new ActionBarDrawerToggle(activity, drawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close) {
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                // Fans the open state out to each registered observer after the toggle has updated
                // its icon.
                for (ObserverDrawerStatus o : PrivateManager.drawerStatusSubject.getObservers()) {
                    o.drawerIsOpen();
                }
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                for (ObserverDrawerStatus o : PrivateManager.drawerStatusSubject.getObservers()) {
                    o.drawerIsClosed();
                }
            }
        };
        drawerLayout.addDrawerListener(drawerToggle);
        // Matches the drawer icon to the drawer's current state; without this, the indicator can
        // show the wrong state at start.
        drawerToggle.syncState();
    }

    /** Takes the host activity's views; the activity calls it once its layout is set. */
    public static void createInstance(AppCompatActivity activity) {
        instance = new FrameManager(activity);
    }

    public static FrameManager getInstance() {
        return instance;
    }

    public void hideToolbar() {
        toolbar.setVisibility(View.GONE);
    }

    public void setToolbarAsBackNavigation(View.OnClickListener listener) {
        toolbar.setVisibility(View.VISIBLE);
        // With the drawer indicator off, the toggle shows the up arrow and sends toolbar
        // navigation clicks to the listener instead of opening the drawer.
        drawerToggle.setDrawerIndicatorEnabled(false);
        activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        drawerToggle.setToolbarNavigationClickListener(listener);
    }

    public void setToolbarAsMenuNavigation() {
        toolbar.setVisibility(View.VISIBLE);
        activity.getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        drawerToggle.setDrawerIndicatorEnabled(true);
        // Clearing the listener hands navigation clicks back to the toggle, which opens the
        // drawer.
        drawerToggle.setToolbarNavigationClickListener(null);
    }

    public void setToolbarTitle(String title) {
        activity.getSupportActionBar().setTitle(title);
    }

    public Spinner getGamesFilterSpinner() {
        return gamesFilterSpinner;
    }

    public ActionBarDrawerToggle getDrawerToggle() {
        return drawerToggle;
    }

    public boolean isDrawerOpen() {
        return drawerLayout.isDrawerOpen(Gravity.START);
    }

    /** Sets the drawer's lock mode, then opens or closes it as asked. */
    public void changeDrawerLockMode(int lockMode, boolean open, boolean close) {
        // lockMode is a DrawerLayout LOCK_MODE value. When open and close are both true, only the
        // open happens.
        drawerLayout.setDrawerLockMode(lockMode);
        if (open) {
            drawerLayout.openDrawer(Gravity.START);
        } else if (close) {
            drawerLayout.closeDrawer(Gravity.START);
        }
    }

    /** Shows the game's frame, with the drawer closed and free to open; for a guest the drawer shows the guest's menu. */
    public void loadGame(boolean asGuest) {
        if (asGuest) {
            setMenuContent(true);
        }
        showFrame(ActiveFrame.GAME);
        // Unlocks and closes the drawer, so the game starts with the drawer hidden but free to
        // open.
        changeDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, false, true);
    }

    public void showFrame(ActiveFrame frame) {
        // After these two lines exactly one frame is visible.
        activity.findViewById(R.id.galdanoFrame).setVisibility(frame == ActiveFrame.GALDANO ? View.VISIBLE : View.GONE);
        activity.findViewById(R.id.gameFrame).setVisibility(frame == ActiveFrame.GAME ? View.VISIBLE : View.GONE);
        // Only the game frame resets the toolbar to menu mode, sets the game's name as the title
        // and hides the filter spinner. Showing the SDK frame leaves the toolbar as it was.
        if (frame == ActiveFrame.GAME) {
            setToolbarAsMenuNavigation();
            setToolbarTitle(GaldanoApiClient.getGameName());
            gamesFilterSpinner.setVisibility(View.GONE);
        }
    }

    /** The SDK screen on top of the SDK's frame. */
    public Fragment getCurrentFragment() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.galdanoFrame);
    }

    public void setMenuContent(boolean refreshMenu) {
        Fragment menu = activity.getSupportFragmentManager().findFragmentById(R.id.drawerFrame);
        // Nothing happens unless the drawer fragment is a DrawerMenuFragment whose view already
        // exists, so an early call is dropped.
        if (menu instanceof DrawerMenuFragment && menu.getView() != null) {
            ((DrawerMenuFragment) menu).setMenuContent(refreshMenu);
        }
    }
}

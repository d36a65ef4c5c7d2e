package com.galdano.sdk.managers;

import android.support.v4.widget.DrawerLayout;

import com.galdano.sdk.fragments.DrawerMenuFragment;

/** Switches between the game and the SDK's screens, and puts the drawer in the state each asks for. */
public class GameManager {

    /** Stops the game play: the given frame shows, and the drawer takes the given state. */
    public static void stopGamePlay(FrameManager.ActiveFrame frame, DrawerMenuFragment.DrawerAction drawerAction) {
        FrameManager frames = FrameManager.getInstance();
        frames.showFrame(frame);
        DrawerMenuFragment.drawerStatus = drawerAction;
        switch (drawerAction) {
            case OPEN:
                frames.changeDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, true, false);
                break;
            case OPEN_LOCKED:
                frames.changeDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_OPEN, true, false);
                break;
            case CLOSED:
                frames.changeDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, false, true);
                break;
            case CLOSED_LOCKED:
                frames.changeDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, false, true);
                break;
            default:
                break;
        }
    }

    /** Pauses the game play while another app comes to the front: the drawer closes over the game. */
    public static void pauseGamePlay() {
        FrameManager.getInstance().changeDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, false, true);
    }
}

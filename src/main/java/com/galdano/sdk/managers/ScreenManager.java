package com.galdano.sdk.managers;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.galdano.sdk.R;
import com.galdano.sdk.fragments.CommunityFragment;
import com.galdano.sdk.fragments.ForgetPasswordFragment;
import com.galdano.sdk.fragments.FriendsFragment;
import com.galdano.sdk.fragments.FriendsTabsFragment;
import com.galdano.sdk.fragments.GameDetailFragment;
import com.galdano.sdk.fragments.GamesFragment;
import com.galdano.sdk.fragments.LandingFragment;
import com.galdano.sdk.fragments.ProfileFragment;
import com.galdano.sdk.fragments.SignInFragment;
import com.galdano.sdk.fragments.WebFragment;
import com.galdano.sdk.fragments.YoutubeFragment;

/** Opens the SDK's screens in the host's SDK frame. */
public class ScreenManager {

    public enum ScreenItem {
        SCREEN_LANDING,
        SCREEN_SIGNIN,
        SCREEN_FORGET_PASSWORD,
        SCREEN_PROFILE,
        SCREEN_GAMES,
        SCREEN_GAME_DETAIL,
        SCREEN_YOUTUBE,
        SCREEN_COMMUNITY,
        SCREEN_FRIENDS,
        SCREEN_FRIENDS_EXTENDED,
        SCREEN_WEB_VIEW
    }

    private static Fragment newScreen(ScreenItem screen, Bundle args) {
        switch (screen) {
            case SCREEN_LANDING:
                return LandingFragment.newInstance(args);
            case SCREEN_SIGNIN:
                return SignInFragment.newInstance(args);
            case SCREEN_FORGET_PASSWORD:
                return ForgetPasswordFragment.newInstance(args);
            case SCREEN_PROFILE:
                return ProfileFragment.newInstance(args);
            case SCREEN_GAMES:
                return GamesFragment.newInstance(args);
            case SCREEN_GAME_DETAIL:
                return GameDetailFragment.newInstance(args);
            case SCREEN_YOUTUBE:
                return YoutubeFragment.newInstance(args);
            case SCREEN_COMMUNITY:
                return CommunityFragment.newInstance(args);
            case SCREEN_FRIENDS:
                return FriendsFragment.newInstance(args);
            case SCREEN_FRIENDS_EXTENDED:
                return FriendsTabsFragment.newInstance(args);
            default:
                return WebFragment.newInstance(args);
        }
    }

    /**
     * Shows the screen in place of the current one. On the back stack it returns to the current one with
     * back; otherwise it starts a new history (the drawer's screens). The history is popped together with
     * the new screen's transaction, reordered, so the screens it held are not shown again on the way. The
     * screen shown is removed first, on its own, so it cancels its requests before the new screen sends its.
     */
    public static void loadFragment(FragmentActivity activity, ScreenItem screen, Bundle args, boolean addToBackStack) {
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        if (!addToBackStack) {
            Fragment current = fragmentManager.findFragmentById(R.id.galdanoFrame);
            if (current != null) {
                fragmentManager.beginTransaction().remove(current).commitAllowingStateLoss();
            }
            fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
        FragmentTransaction transaction = fragmentManager.beginTransaction().setReorderingAllowed(true)
                .replace(R.id.galdanoFrame, newScreen(screen, args), screen.name());
        if (addToBackStack) {
            transaction.addToBackStack(screen.name());
        }
        transaction.commitAllowingStateLoss();
    }
}

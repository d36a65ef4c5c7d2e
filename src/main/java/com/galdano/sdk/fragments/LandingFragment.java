/*
 * Builds the landing screen from the landing layout and wires its four sign-in choices: the
 * Facebook and Google buttons mark the fragment as loading, show the loader and start the matching
 * social login inherited from SocialLoginFragment. The Galdano button opens the sign-in screen
 * with back navigation enabled. The guest link switches the session to guest mode and loads the
 * game at once, and it is hidden when GaldanoApiClient disallows guests. When the fragment stops,
 * it leaves the EventBus and cancels any pending Facebook or Google sign-in request.
 */
package com.galdano.sdk.fragments;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.galdano.sdk.R;
import com.galdano.sdk.managers.AnalyticsManager;
import com.galdano.sdk.managers.FrameManager;
import com.galdano.sdk.managers.RequestManager;
import com.galdano.sdk.managers.ScreenManager;
import com.galdano.sdk.managers.SessionManager;
import com.galdano.sdk.managers.GaldanoApiClient;

import de.greenrobot.event.EventBus;

/**
 * Entry screen offering Facebook, Google and Galdano account sign-in, plus guest play when the API
 * client allows it.
 */
public class LandingFragment extends SocialLoginFragment {

    private Button facebook;
    private Button google;
    private Button galdano;
    private TextView guest;

    /**
     * Null args leave the fragment without arguments rather than setting an empty Bundle.
     */
    public static LandingFragment newInstance(Bundle args) {
        LandingFragment myFragment = new LandingFragment();
        if (args != null) {
            myFragment.setArguments(args);
        }

        return myFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The view returned by the parent is discarded; only the landing layout inflated below is
        // returned.
        super.onCreateView(inflater, container, savedInstanceState);

        AnalyticsManager.trackPageView(getActivity().getApplicationContext(), AnalyticsManager.GA_PAGE_LANDING);

        View rootView = inflater.inflate(R.layout.landing, container, false);

        facebook = (Button) rootView.findViewById(R.id.facebook);
        facebook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                AnalyticsManager.trackEvent(getActivity().getApplicationContext(), AnalyticsManager.GA_PAGE_LANDING, AnalyticsManager.GA_ACTION_CLICK, AnalyticsManager.GA_LABEL_FACEBOOK, 0L);

                // The inherited loading flag is set before the loader appears and the Facebook
                // flow starts.
                isLoading = true;
                showLoader(true);

                startFacebookLogin();
            }
        });

        google = (Button) rootView.findViewById(R.id.google);
        google.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                AnalyticsManager.trackEvent(getActivity().getApplicationContext(), AnalyticsManager.GA_PAGE_LANDING, AnalyticsManager.GA_ACTION_CLICK, AnalyticsManager.GA_LABEL_GOOGLE, 0L);

                // Nothing happens if the Play Services check fails, or if the Google helper is
                // already connecting, so repeated taps cannot start a second Google login.
                if (checkGooglePlayServices()) {

                    if(!SessionManager.getInstance().googleHelper.isConnecting()) {

                        isLoading = true;
                        showLoader(true);

                        startGoogleLogin();
                    }
                }
            }
        });

        galdano = (Button) rootView.findViewById(R.id.galdano);
        galdano.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Bundle args = new Bundle();
                // Both flags are passed to the sign-in screen so the user can return here.
                args.putBoolean("com.galdano.sdk.ARG_CAN_GO_BACK", true);
                args.putBoolean("com.galdano.sdk.ARG_SHOW_BACK_NAVIGATION", true);
                ScreenManager.loadFragment(getActivity(), ScreenManager.ScreenItem.SCREEN_SIGNIN, args, true);
            }
        });

        guest = (TextView) rootView.findViewById(R.id.guest);
        // The guest label is stored as HTML in resources, so it is rendered through Html.fromHtml
        // instead of being set as plain text.
        guest.setText(Html.fromHtml(getString(R.string.landing_guest_button)));
        guest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                AnalyticsManager.trackEvent(getActivity().getApplicationContext(), AnalyticsManager.GA_PAGE_LANDING, AnalyticsManager.GA_ACTION_CLICK, AnalyticsManager.GA_LABEL_GUEST, 0L);

                // The Google helper is released before the session is flagged as guest and the
                // game is loaded.
                SessionManager.getInstance().googleHelper.release();
                SessionManager.getInstance().setIsGuest(true);
                FrameManager.getInstance().loadGame(true);
            }
        });

        // The guest link is set up first and then hidden, so it stays wired even when guests are
        // disallowed.
        if(!GaldanoApiClient.allowGuestUsers()) {
            guest.setVisibility(View.GONE);
        }

        // Each new view starts with the inherited social-helper flag cleared.
        socialHelpersAreSetup = false;

        return rootView;
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);

        // Stopping the screen cancels both social sign-in endpoints, so no sign-in reply is
        // handled after the user has left.
        RequestManager.getInstance(getActivity().getApplicationContext()).cancelRequest(RequestManager.ENDPOINT_FACEBOOK_SIGN_IN);
        RequestManager.getInstance(getActivity().getApplicationContext()).cancelRequest(RequestManager.ENDPOINT_GOOGLE_SIGN_IN);
    }

    /**
     * Both destroy callbacks only delegate to the parent.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}

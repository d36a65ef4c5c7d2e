/*
 * Screen for signing in with a login id and password. It checks that both fields are filled and
 * sends the request. The reply is handled by SocialLoginFragment, which registers this fragment on
 * the event bus in onStart. The forgot-password link opens the recovery screen with back
 * navigation.
 */
package com.galdano.sdk.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.galdano.sdk.R;
import com.galdano.sdk.helpers.DialogHelper;
import com.galdano.sdk.managers.FrameManager;
import com.galdano.sdk.managers.RequestManager;
import com.galdano.sdk.managers.ScreenManager;

import de.greenrobot.event.EventBus;

/** Sign-in with a Galdano account: login id and password; the way to password recovery. */
public class SignInFragment extends SocialLoginFragment {

    private EditText loginId;
    private EditText password;

    public static SignInFragment newInstance(Bundle args) {
        SignInFragment myFragment = new SignInFragment();
        if (args != null) {
            myFragment.setArguments(args);
        }
        return myFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View rootView = inflater.inflate(R.layout.signin, container, false);
        loginId = (EditText) rootView.findViewById(R.id.loginId);
        password = (EditText) rootView.findViewById(R.id.password);
        rootView.findViewById(R.id.signIn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String id = loginId.getText().toString().trim();
                // The password is taken as typed, spaces included, while the login id is trimmed.
                String pass = password.getText().toString();
                // If either field is empty, a warning shows and nothing is sent.
                if (id.isEmpty() || pass.isEmpty()) {
                    DialogHelper.showWarningMessage(getActivity(), null, getString(R.string.validation_signin_no_empty_field));
                    return;
                }
                // Marks a request in flight; the base class's stopLoading clears the flag and
                // hides the loader when the reply ends the sign-in.
                isLoading = true;
                showLoader(true);
                RequestManager.getInstance(getActivity().getApplicationContext()).signIn(id, pass, RequestManager.ENDPOINT_SIGN_IN);
            }
        });
        rootView.findViewById(R.id.forgotPassword).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle args = new Bundle();
                args.putBoolean("com.galdano.sdk.ARG_CAN_GO_BACK", true);
                args.putBoolean("com.galdano.sdk.ARG_SHOW_BACK_NAVIGATION", true);
                ScreenManager.loadFragment(getActivity(), ScreenManager.ScreenItem.SCREEN_FORGET_PASSWORD, args, true);
            }
        });
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        FrameManager.getInstance().setToolbarTitle(getString(R.string.signin_screen_title));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregisters what the base class registered in onStart and drops the pending sign-in
        // request by its endpoint tag.
        EventBus.getDefault().unregister(this);
        RequestManager.getInstance(getActivity().getApplicationContext()).cancelRequest(RequestManager.ENDPOINT_SIGN_IN);
    }
}

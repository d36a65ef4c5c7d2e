package com.galdano.sdk.fragments;

import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.galdano.sdk.R;
import com.galdano.sdk.helpers.DataHelper;
import com.galdano.sdk.helpers.DialogHelper;
import com.galdano.sdk.helpers.Helpers;
import com.galdano.sdk.managers.AnalyticsManager;
import com.galdano.sdk.managers.FrameManager;
import com.galdano.sdk.managers.RequestManager;
import com.galdano.sdk.managers.ScreenManager;
import com.galdano.sdk.models.responses.BaseResponse;
import com.galdano.sdk.models.responses.RecoverPasswordResponse;
import com.galdano.sdk.utils.CLog;

import de.greenrobot.event.EventBus;

/**
 * Password recovery fragment.
 * Contains inputs and actions to perform a password recovery action.
 */
public class ForgetPasswordFragment extends BaseFragment {

    private EditText emailOrUsername;
    private Button send;
    /**
     * Null until the first send; set on every send and reused by onStop to cancel the request
     * under the endpoint last chosen.
     */
    private String endpoint;


    /**
     * Creates a new instance of {@link ForgetPasswordFragment}, initialized with the provided arguments.
     *
     * @param arguments - Bundle of arguments that must be used in the fragment.
     * @return - New {@link ForgetPasswordFragment} instance.
     */
    public static ForgetPasswordFragment newInstance(Bundle arguments) {
        ForgetPasswordFragment myFragment = new ForgetPasswordFragment();
        if (arguments != null) {
            myFragment.setArguments(arguments);
        }
        return myFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        AnalyticsManager.trackPageView(getActivity().getApplicationContext(),AnalyticsManager.GA_PAGE_FORGOT_PASSWORD);
        View rootView = inflater.inflate(R.layout.recover_password, container, false);

        //Set listeners
        emailOrUsername = (EditText) rootView.findViewById(R.id.emailOrUsername);
        emailOrUsername.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the action bits of actionId are compared, so flag bits set alongside
                // IME_ACTION_DONE do not stop the send. Returning false leaves the event
                // unconsumed, so the editor's default handling still runs.
                if ((actionId & EditorInfo.IME_MASK_ACTION) == EditorInfo.IME_ACTION_DONE) {
                    performPasswordRecovery();
                }
                return false;
            }
        });

        //Set listeners
        send = (Button) rootView.findViewById(R.id.send);
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                performPasswordRecovery();
            }
        });
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        FrameManager.getInstance().setToolbarTitle(getString(R.string.recover_password_screen_title));
    }

    @Override
    public void onStop() {
        super.onStop();
        //Unregister from broadcast bus events
        EventBus.getDefault().unregister(this);
        // The bus is unregistered above and the pending request is cancelled here, so a response
        // arriving after the fragment stops is not handled.
        RequestManager.getInstance(getActivity().getApplicationContext()).cancelRequest(endpoint);
    }

    /**
     * Performs a password recovery service call.
     * Validates fields locally and calls to {@link RequestManager#recoverPassword(String)}.
     */
    private void performPasswordRecovery() {
        // Only an empty field is rejected here. Whitespace-only text counts as filled and is sent.
        if (!emailOrUsername.getText().toString().isEmpty()) {
            //Hide keyboard before performing request
            Helpers.hideKeyboard(getActivity().getApplicationContext(), emailOrUsername);

            //Register fragment to broadcast bus events
            if(!EventBus.getDefault().isRegistered(this)) {
                // Each send goes through here, and registering the same subscriber twice throws in
                // EventBus, so registration is guarded.
                EventBus.getDefault().register(this);
            }

            //Perform service call
            if (DataHelper.validateEmail(emailOrUsername.getText().toString())) {
                // Text that passes validateEmail uses the email endpoint; any other text is
                // treated as a username.
                endpoint = RequestManager.ENDPOINT_RECOVER_PASSWORD_WITH_EMAIL;
                AnalyticsManager.trackEvent(getActivity().getApplicationContext(),AnalyticsManager.GA_PAGE_FORGOT_PASSWORD, AnalyticsManager.GA_ACTION_CLICK,AnalyticsManager.GA_LABEL_FORGOT_PASSWORD,0L);
            } else {
                endpoint = RequestManager.ENDPOINT_RECOVER_PASSWORD_WITH_USERNAME;
                AnalyticsManager.trackEvent(getActivity().getApplicationContext(),AnalyticsManager.GA_PAGE_FORGOT_PASSWORD, AnalyticsManager.GA_ACTION_CLICK,AnalyticsManager.GA_LABEL_FORGOT_USERNAME,0L);
            }
            RequestManager.getInstance(getActivity().getApplicationContext()).recoverPassword(endpoint);
        } else {
            //Show validation error
            DialogHelper.showWarningMessage(getActivity(), null, getString(R.string.validation_recover_password_no_empty_field));
        }
    }


    /**
     * Callback bus method.
     * Performs an action when receiving an event from {@link RequestManager#recoverPassword}.
     *
     * @param recoverPasswordResponse - Object containing the password recovery received data.
     */
    public void onEventMainThread(RecoverPasswordResponse recoverPasswordResponse) {
        CLog.i("GaldanoSdk", "onEvent callback received: RecoverPasswordResponse");
        if (BaseResponse.isOkAndWellFormed(recoverPasswordResponse)) {
            //Create fragment arguments
            Bundle arguments = new Bundle();
            // The message is a URL template. Both placeholders get the field text, encoded for the
            // URL, as it is when the response arrives, not when it was sent. For example,
            // "a?u=[USERNAME]" with "bob" typed becomes "a?u=bob".
            String url = recoverPasswordResponse.getMessage();
            url = url.replace("[USERNAME]", Uri.encode(emailOrUsername.getText().toString()));
            url = url.replace("[USERMAIL]", Uri.encode(emailOrUsername.getText().toString()));

            arguments.putString("com.galdano.sdk.ARG_URL", url);
            arguments.putString("com.galdano.sdk.ARG_PAGE_TITLE", getString(R.string.recover_password_screen_title));
            arguments.putBoolean("com.galdano.sdk.ARG_SHOW_BACK_NAVIGATION", true);
            arguments.putBoolean("com.galdano.sdk.ARG_CAN_GO_BACK", true);

            //Load webview
            ScreenManager.loadFragment(getActivity(), ScreenManager.ScreenItem.SCREEN_WEB_VIEW,
                    arguments, true);
        } else {
            //Hide keyboard and show error
            Helpers.hideKeyboard(getActivity().getApplicationContext(), emailOrUsername);
            // A null response shows the generic failure text. A non-null response that fails the
            // check shows its own message.
            String errorMessage = recoverPasswordResponse != null ? recoverPasswordResponse.getMessage() : getString(R.string.error_request_failed);
            DialogHelper.showErrorMessage(getActivity(), null, errorMessage);
        }
    }
}

/*
 * Shared base of the sign-in screens. Facebook or Google sign-in first remembers the returned
 * token, id and name, then asks the server to sign in with them, and each SignInResponse comes
 * back through onEventMainThread. A success saves the session and loads the game. An
 * account-not-exists reply for a remembered social account sends one sign-up-and-sign-in call with
 * the same data, whose reply returns here too; any other reply shows the error.
 */
package com.galdano.sdk.fragments;

import com.facebook.login.LoginManager;
import com.galdano.sdk.gcm.GcmUtil;
import com.galdano.sdk.helpers.DialogHelper;
import com.galdano.sdk.helpers.GoogleHelper;
import com.galdano.sdk.managers.FrameManager;
import com.galdano.sdk.managers.RequestManager;
import com.galdano.sdk.managers.SessionManager;
import com.galdano.sdk.models.BaseModel;
import com.galdano.sdk.models.Session;
import com.galdano.sdk.models.responses.BaseResponse;
import com.galdano.sdk.models.responses.SignInResponse;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;

import de.greenrobot.event.EventBus;

/**
 * Base of the screens that sign in: Facebook and Google sign-in, and the reply of every sign-in call. A
 * social account the server doesn't know yet gets an account under its name, then is signed in.
 */
public abstract class SocialLoginFragment extends BaseFragment {

    /**
     * True while a sign-in request is running; stopLoading resets it along with the loader.
     */
    protected boolean isLoading;
    /**
     * Set once the GoogleHelper is created, so later onStart calls keep the same helper for this
     * fragment instance.
     */
    protected boolean socialHelpersAreSetup;

    /**
     * The last social account signed in with, kept for a sign-up retry; a null socialId means
     * there is nothing to retry.
     */
    private String socialToken;
    private String socialId;
    private String socialName;
    private boolean socialIsFacebook;

    @Override
    public void onStart() {
        super.onStart();
        // onStart runs on every return to the foreground, so the check keeps the fragment from
        // registering twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        if (!socialHelpersAreSetup) {
            SessionManager.getInstance().googleHelper = new GoogleHelper();
            socialHelpersAreSetup = true;
        }
    }

    protected void startFacebookLogin() {
        LoginManager.getInstance().logIn(getActivity(), new LoginManager.Callback() {
            @Override
            public void onSuccess(String accessToken, String userId, String userName) {
                // Remembered before the request so that a not-exists reply can sign the account up
                // with the same token, id and name.
                rememberSocialAccount(true, accessToken, userId, userName);
                RequestManager.getInstance(getActivity().getApplicationContext())
                        .facebookSignIn(accessToken, userId, RequestManager.ENDPOINT_FACEBOOK_SIGN_IN);
            }

            @Override
            public void onCancel() {
                // A cancelled login sends no request, so the loading state ends here.
                stopLoading();
            }
        });
    }

    protected boolean checkGooglePlayServices() {
        return GcmUtil.getInstance().checkPlayServices(getActivity());
    }

    protected void startGoogleLogin() {
        SessionManager.getInstance().googleHelper.signIn(new GoogleSignInClient.Callback() {
            @Override
            public void onSuccess(String idToken, String userId, String userName) {
                rememberSocialAccount(false, idToken, userId, userName);
                RequestManager.getInstance(getActivity().getApplicationContext())
                        .googleSignIn(idToken, userId, RequestManager.ENDPOINT_GOOGLE_SIGN_IN);
            }

            @Override
            public void onCancel() {
                stopLoading();
            }
        });
    }

    private void rememberSocialAccount(boolean facebook, String token, String id, String name) {
        socialIsFacebook = facebook;
        socialToken = token;
        socialId = id;
        socialName = name;
    }

    private void stopLoading() {
        isLoading = false;
        showLoader(false);
    }

    /** The reply of a sign-in: the session is kept and the game shows; an error is shown. */
    public void onEventMainThread(SignInResponse response) {
        if (BaseResponse.isOkAndWellFormed(response)) {
            stopLoading();
            // The session is parsed from the reply's JSON message and saved before the menu and
            // the game load.
            SessionManager.getInstance().saveSession(BaseModel.gson.fromJson(response.getMessage(), Session.class));
            FrameManager.getInstance().setMenuContent(true);
            FrameManager.getInstance().loadGame(false);
        } else if (response.getStatus() == RequestManager.RESPONSE_ACCOUNT_NOT_EXISTS && socialId != null) {
            RequestManager requests = RequestManager.getInstance(getActivity().getApplicationContext());
            if (socialIsFacebook) {
                requests.facebookSignUpAndSignIn(socialName, socialToken, socialId, RequestManager.ENDPOINT_FACEBOOK_SIGN_UP_AND_SIGN_IN);
            } else {
                requests.googleSignUpAndSignIn(socialName, socialToken, socialId, RequestManager.ENDPOINT_GOOGLE_SIGN_UP_AND_SIGN_IN);
            }
            socialId = null;
        } else {
            stopLoading();
            socialId = null;
            DialogHelper.showErrorMessage(getActivity(), null, response.getMessage());
        }
    }
}

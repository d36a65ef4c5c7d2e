/*
 * Lets the user type a username and send a friend invite for it, prefilled from the dialog
 * arguments when one is given. Accept trims and validates the text, then hands it to
 * CommunityManager.inviteXplayer while loading() disables the input and both buttons. The
 * listener's result is shown through showExtraMessage(). On success exit() re-enables only the
 * accept button and turns it into a close action; on error the form is re-enabled for another try.
 * Any later edit of the input hides a message that is showing.
 */
package com.galdano.sdk.dialogs;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galdano.sdk.R;
import com.galdano.sdk.helpers.DataHelper;
import com.galdano.sdk.helpers.Helpers;
import com.galdano.sdk.helpers.ScreenHelpers;
import com.galdano.sdk.interfaces.InviteXplayerListener;
import com.galdano.sdk.managers.CommunityManager;
import com.galdano.sdk.utils.CLog;

public class AddFriendDialog extends DialogFragment {
    private EditText friendId;
    /**
     * Holds the invite result or error text and is hidden again as soon as the input changes.
     */
    private TextView extraMessage;
    private ProgressBar loader;

    private Button cancelAction;

    private Button acceptAction;

    /**
     * Username taken from the arguments for prefilling, or null when none was given.
     */
    private String userToInvite;

    /**
     * A null args leaves the dialog without arguments, so onCreate stores null and the input
     * starts empty.
     */
    public static AddFriendDialog newInstance(Bundle args) {
        AddFriendDialog myDialog = new AddFriendDialog();
        if (args != null) {
            myDialog.setArguments(args);
        }

        return myDialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null && getArguments().containsKey("com.galdano.sdk.ARG_USER")) {
            userToInvite = getArguments().getString("com.galdano.sdk.ARG_USER");
        } else {
            userToInvite = null;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Window features must be requested before the dialog's content view is set, which happens
        // only after onCreateView returns.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        View view = inflater.inflate(R.layout.dialog_add_friend, container, false);
        friendId = view.findViewById(R.id.friendId);

        if (userToInvite != null) {
            friendId.setText(userToInvite);
            friendId.setSelection(friendId.getText().length()); // Put cursor at the end
        }

        // The watcher is attached after the prefill so that setText above does not fire it;
        // extraMessage is looked up only further down, and onTextChanged reads its visibility.
        friendId.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Nothing to do here
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (extraMessage.getVisibility() == View.VISIBLE) {
                    // Hide extra info message if any
                    showExtraMessage(null);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Nothing to do here
            }
        });

        extraMessage = view.findViewById(R.id.extraMessage);
        loader = view.findViewById(R.id.loader);

        cancelAction = view.findViewById(R.id.cancelAction);
        acceptAction = view.findViewById(R.id.acceptAction);

        cancelAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hide keyboard and close current dialog
                Helpers.hideKeyboard(getActivity().getApplicationContext(), friendId);

                AddFriendDialog.this.dismiss();
            }
        });

        acceptAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The trimmed text is both validated and sent, so an entry of "  bob " is checked
                // and invited as "bob".
                if (DataHelper.validateUsername(friendId.getText().toString().trim())) {
                    friendId.setError(null);
                    showExtraMessage(null);
                    // Disables the input and both buttons until the listener answers, so no second
                    // invite can be sent and the dialog cannot be cancelled mid-request.
                    loading(true);

                    CommunityManager.getInstance().inviteXplayer(friendId.getText().toString().trim(), new InviteXplayerListener() {
                        @Override
                        public void onSuccess() {
                            CLog.i("Axeso5", "Friend invited successfully");

                            // The callback can arrive after the dialog has been closed, when it has
                            // no dialog any more. UI is touched only while it is still showing.
                            if (getDialog() != null && getDialog().isShowing()) {
                                // showExtraMessage also hides the loader; exit() then re-enables
                                // only the accept button, so the input and the cancel button stay
                                // disabled after a success.
                                showExtraMessage(getString(R.string.profile_dialog_add_friend_success));
                                exit();
                            }
                        }

                        @Override
                        public void onError(String message) {
                            CLog.e("Axeso5", message);

                            if (getDialog() != null && getDialog().isShowing()) {
                                // Re-enables the input and both buttons first; showExtraMessage
                                // then hides the loader and shows the returned message.
                                loading(false);
                                showExtraMessage(message);
                            }
                        }
                    });
                } else {
                    // Invalid input sends nothing and keeps the form enabled; the field error is
                    // cleared by setError(null) on the next valid attempt.
                    friendId.setError(getString(R.string.profile_dialog_add_friend_validation_fail));
                }
            }
        });

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Recomputed on every resume, so a return to the dialog follows the current orientation:
        // full width in portrait, content width in landscape, content height always. getAttributes
        // returns a WindowManager.LayoutParams, so the cast back holds.
        ViewGroup.LayoutParams params = getDialog().getWindow().getAttributes();
        params.width = ScreenHelpers.isLandscape(getActivity().getApplicationContext()) ?
                ViewGroup.LayoutParams.WRAP_CONTENT : ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;

        getDialog().getWindow().setAttributes((WindowManager.LayoutParams) params);
    }

    /**
     * The loader's visibility and the enabled state of the input and both buttons are always set
     * opposite to each other.
     */
    private void loading(boolean loading) {
        loader.setVisibility(loading ? View.VISIBLE : View.GONE);

        friendId.setEnabled(!loading);
        cancelAction.setEnabled(!loading);
        acceptAction.setEnabled(!loading);
    }

    /**
     * Always hides the loader; a null message hides the text view, and any other value is shown in
     * it.
     */
    private void showExtraMessage(String message) {
        loader.setVisibility(View.GONE);

        if (message != null) {
            extraMessage.setText(message);
            extraMessage.setVisibility(View.VISIBLE);
        } else {
            extraMessage.setVisibility(View.GONE);
        }
    }

    /**
     * Replaces the accept button's invite action with one that hides the keyboard and dismisses,
     * and relabels it with the accept string.
     */
    private void exit() {
        acceptAction.setEnabled(true);
        acceptAction.setText(getString(R.string.accept));
        acceptAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hide keyboard and close current dialog
                Helpers.hideKeyboard(getActivity().getApplicationContext(), friendId);

                AddFriendDialog.this.dismiss();
            }
        });
    }
}

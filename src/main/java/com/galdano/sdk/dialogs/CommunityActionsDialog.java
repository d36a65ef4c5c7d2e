/*
 * Shows an untitled dialog with download, rate and share buttons, and each button's listener only
 * dismisses the dialog. The rate button is hidden right after its listener is set. onResume sizes
 * the window to full width in portrait and content width in landscape, with the height always
 * wrapping to content.
 */
package com.galdano.sdk.dialogs;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.galdano.sdk.R;
import com.galdano.sdk.helpers.Helpers;
import com.galdano.sdk.helpers.ScreenHelpers;

public class CommunityActionsDialog extends DialogFragment {
    /**
     * A null args leaves the dialog without arguments; none are read here in any case.
     */
    public static CommunityActionsDialog newInstance(Bundle args) {
        CommunityActionsDialog myFragment = new CommunityActionsDialog();
        if (args != null) {
            myFragment.setArguments(args);
        }

        return myFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        View view = inflater.inflate(R.layout.dialog_community_actions, container, false);

        Button downloadAction = view.findViewById(R.id.downloadAction);
        downloadAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommunityActionsDialog.this.dismiss();
            }
        });

        Button rateAction = view.findViewById(R.id.rateAction);
        rateAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommunityActionsDialog.this.dismiss();
            }
        });

        // Hidden after setup, so its listener is reachable only if the button is made visible
        // again.
        rateAction.setVisibility(View.GONE);

        Button shareAction = view.findViewById(R.id.shareAction);
        shareAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommunityActionsDialog.this.dismiss();
            }
        });

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Rechecked on every resume so the width follows the current orientation; getAttributes
        // returns a WindowManager.LayoutParams, so the cast back holds.
        ViewGroup.LayoutParams params = getDialog().getWindow().getAttributes();
        params.width = ScreenHelpers.isLandscape(getActivity().getApplicationContext()) ?
                ViewGroup.LayoutParams.WRAP_CONTENT : ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;

        getDialog().getWindow().setAttributes((WindowManager.LayoutParams) params);
    }
}

/*
 * Shows a simple screen whose title text comes from the "what" argument.
 */
package com.galdano.sdk.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galdano.sdk.R;

public class FakeFragment extends BaseFragment {

    private TextView title;

    public static FakeFragment newInstance(Bundle args) {
        FakeFragment myFragment = new FakeFragment();
        if(args != null){
            myFragment.setArguments(args);
        }
        return myFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // BaseFragment's onCreateView still runs, but its returned view is discarded in favor of
        // the fake layout.
        super.onCreateView(inflater, container, savedInstanceState);

        View rootView = inflater.inflate(R.layout.fake, container, false);

        title = (TextView) rootView.findViewById(R.id.title);

        // Without arguments the title keeps the layout's text; with arguments, "what" replaces it.
        if (getArguments() != null) {
            String what = getArguments().getString("what");
            title.setText(what);
        }

        return rootView;
    }
}

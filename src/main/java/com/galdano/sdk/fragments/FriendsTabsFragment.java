/*
 * Shows a tab strip over a view pager whose pages come from FriendsTabAdapter, which is built with
 * the user read from the fragment arguments. onCreate must read that user before onCreateView
 * hands it to the adapter. The friends and pending-request list fragments call setTabTitle after
 * loading their first page, to put their counts in the tab titles.
 */
package com.galdano.sdk.fragments;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.galdano.sdk.R;
import com.galdano.sdk.adapters.FriendsTabAdapter;
import com.galdano.sdk.managers.FrameManager;
import com.galdano.sdk.models.UserPrivate;

/**
 * User Friend main fragment.
 * Contains a tab host with the user friend list sections.
 */
public class FriendsTabsFragment extends BaseFragment {
    private TabLayout tabLayout;
    private UserPrivate user;

    public static FriendsTabsFragment newInstance(Bundle arguments) {
        FriendsTabsFragment myFragment = new FriendsTabsFragment();
        if (arguments != null) {
            myFragment.setArguments(arguments);
        }
        return myFragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing user argument leaves user null; that null is still passed to the adapter in
        // onCreateView.
        if (getArguments() != null && getArguments().containsKey("com.galdano.sdk.ARG_USER")) {
            user = getArguments().getParcelable("com.galdano.sdk.ARG_USER");
        } else {
            Toast.makeText(getActivity(), getString(R.string.error_user_not_found), Toast.LENGTH_SHORT).show();
            //Navigate back, once this transaction is done
            getFragmentManager().popBackStack();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View rootView = inflater.inflate(R.layout.friends_tabs, container, false);

        //Create the tabs
        ViewPager viewPager = (ViewPager) rootView.findViewById(R.id.viewPager);
        tabLayout = (TabLayout) rootView.findViewById(R.id.tabLayout);

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        tabLayout.setLayoutParams(lp);
        FriendsTabAdapter adapter = new FriendsTabAdapter(getActivity().getApplicationContext(), getChildFragmentManager(), user);
        viewPager.setAdapter(adapter);
        // setupWithViewPager builds tabs from the adapter's pages, so it must come after
        // setAdapter.
        tabLayout.setupWithViewPager(viewPager);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        FrameManager.getInstance().setToolbarTitle(getString(R.string.friends_title));
    }

    /**
     * Sets the title of the tab at the specified position, if it exists.
     */
    public void setTabTitle(int tabPosition, String title) {
        // Before onCreateView, tabLayout is null and the call is ignored. With two tabs, position
        // 1 passes because 2 > 1, while position 2 is skipped rather than reaching a null tab.
        if(tabLayout != null && tabLayout.getTabCount() > tabPosition) {
            tabLayout.getTabAt(tabPosition).setText(title);
        }
    }
}

/*
 * Fetches a game's detail by the id in its arguments and, when the reply comes, fills the tab
 * pager with info, news and events pages. The title from the arguments shows until the reply
 * replaces it. The event-bus registration and the pending request last as long as the view: both
 * are set up in onCreateView and undone in onDestroyView. A failed reply shows an error dialog and
 * leaves the tabs empty.
 */
package com.galdano.sdk.fragments;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galdano.sdk.R;
import com.galdano.sdk.adapters.GameDetailTabAdapter;
import com.galdano.sdk.helpers.DialogHelper;
import com.galdano.sdk.managers.FrameManager;
import com.galdano.sdk.managers.RequestManager;
import com.galdano.sdk.models.BaseModel;
import com.galdano.sdk.models.GameDetail;
import com.galdano.sdk.models.responses.BaseResponse;
import com.galdano.sdk.models.responses.GameDetailResponse;

import de.greenrobot.event.EventBus;

/** A game's detail, loaded by its id: info, news and events tabs. */
public class GameDetailFragment extends BaseFragment {

    private String title;
    private ViewPager viewPager;
    private TabLayout tabLayout;

    public static GameDetailFragment newInstance(Bundle args) {
        GameDetailFragment myFragment = new GameDetailFragment();
        if (args != null) {
            myFragment.setArguments(args);
        }
        return myFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View rootView = inflater.inflate(R.layout.game_detail, container, false);
        viewPager = (ViewPager) rootView.findViewById(R.id.viewPager);
        tabLayout = (TabLayout) rootView.findViewById(R.id.tabLayout);
        // Title from the arguments, shown in the toolbar on resume while the detail loads.
        title = getArguments().getString("com.galdano.sdk.ARG_GAME_TITLE");
        // The check keeps a recreated view from registering the fragment twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        showLoader(true);
        RequestManager.getInstance(getActivity().getApplicationContext())
                .getGameDetail(getArguments().getInt("com.galdano.sdk.ARG_GAME_ID"), RequestManager.ENDPOINT_GET_GAME_DETAIL);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Set on each resume, so returning to this screen shows its title again.
        FrameManager.getInstance().setToolbarTitle(title);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        showLoader(false);
        EventBus.getDefault().unregister(this);
        // Cancels the request by its endpoint tag; the bus is already unregistered, so a late
        // reply is not handled here.
        RequestManager.getInstance(getActivity().getApplicationContext()).cancelRequest(RequestManager.ENDPOINT_GET_GAME_DETAIL);
    }

    public void onEventMainThread(GameDetailResponse response) {
        showLoader(false);
        if (BaseResponse.isOkAndWellFormed(response)) {
            GameDetail gameDetail = BaseModel.gson.fromJson(response.getMessage(), GameDetail.class);
            title = gameDetail.getTitle();
            FrameManager.getInstance().setToolbarTitle(title);
            // Uses the child fragment manager because the tab pages are nested inside this
            // fragment.
            viewPager.setAdapter(new GameDetailTabAdapter(getActivity(), getChildFragmentManager(), gameDetail));
            // The tabs are built from the adapter, so this has to run after setAdapter.
            tabLayout.setupWithViewPager(viewPager);
        } else {
            DialogHelper.showErrorMessage(getActivity(), null, response.getMessage());
        }
    }
}

/*
 * Screen that loads a list of community actions and shows it in a RecyclerView. Creating the view
 * inflates the layout and calls performCommunityRequest, which shows the loader, registers on
 * EventBus and asks RequestManager for the data. The result comes back as a CommunityResponse in
 * onEventMainThread: on success the message is parsed with Gson and passed to loadViews, otherwise
 * an error screen offers a retry that runs the same request again. Destroying the view unregisters
 * the fragment and cancels the pending request.
 */
package com.galdano.sdk.fragments;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.galdano.sdk.R;
import com.galdano.sdk.adapters.CommunityAdapter;
import com.galdano.sdk.helpers.Helpers;
import com.galdano.sdk.managers.AnalyticsManager;
import com.galdano.sdk.managers.ErrorManager;
import com.galdano.sdk.managers.FrameManager;
import com.galdano.sdk.managers.RequestManager;
import com.galdano.sdk.models.CommunityAction;
import com.galdano.sdk.models.responses.BaseResponse;
import com.galdano.sdk.models.responses.CommunityResponse;
import com.galdano.sdk.utils.CLog;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class CommunityFragment extends BaseFragment
{

    private CommunityAdapter adapter;
    private FrameLayout      rootView;
    private RecyclerView communityList;
    private TextView emptyListMessage;

    public CommunityFragment()
    {
    }

    /**
     * With null arguments none are set, so every BaseFragment flag stays false.
     */
    public static CommunityFragment newInstance( Bundle arguments )
    {
        CommunityFragment myFragment = new CommunityFragment();
        if( arguments != null )
        {
            myFragment.setArguments( arguments );
        }
        return myFragment;
    }

    @Override
    public View onCreateView( final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState )
    {
        // Called for its toolbar side effects; its return value is not used.
        super.onCreateView( inflater, container, savedInstanceState );
        // Needed so onCreateOptionsMenu is called for this fragment.
        setHasOptionsMenu( true );
        AnalyticsManager.trackPageView( getActivity().getApplicationContext(), AnalyticsManager.GA_PAGE_COMMUNITY );

        // attachToRoot is false because the fragment manager adds the returned view itself.
        rootView = (FrameLayout) inflater.inflate( R.layout.community, container, false );
        communityList = (RecyclerView)rootView.findViewById( R.id.communityList );
        emptyListMessage = (TextView) rootView.findViewById( R.id.emptyListMessage );

        // Runs on every view creation, so returning from the back stack reloads the list.
        performCommunityRequest();
        return rootView;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Set in onResume so the title comes back each time this fragment returns to the front.
        FrameManager.getInstance().setToolbarTitle( getString( R.string.menu_item_community ) );
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        // Stops event delivery and cancels the pending request with the view they fill; a new view
        // registers and requests again in performCommunityRequest.
        EventBus.getDefault().unregister( this );
        RequestManager.getInstance( getActivity().getApplicationContext() ).cancelRequest( RequestManager.ENDPOINT_GET_COMMUNITY );
    }

    @Override
    public void onCreateOptionsMenu( Menu menu, MenuInflater inflater )
    {
        inflater.inflate( R.menu.menu_community, menu );
    }

    @Override
    public boolean onOptionsItemSelected( MenuItem item )
    {
        boolean result = false;
        // The messenger item opens an external app by its package name; other items go to the
        // default handling.
        if (item.getItemId() == R.id.messenger)
        {
            Helpers.openExternalApp(getActivity(), "com.axeso5.messenger");
            result = true;
        }
        else
        {
            result = super.onOptionsItemSelected( item );
        }
        return result;
    }

    private void performCommunityRequest()
    {
        showLoader( true );
        // The retry path calls this while still registered, and EventBus rejects a second
        // registration of the same subscriber.
        if( !EventBus.getDefault().isRegistered( this ) )
            EventBus.getDefault().register( this );
        RequestManager.getInstance( getActivity().getApplicationContext() ).getCommunityOverview( RequestManager.ENDPOINT_GET_COMMUNITY );
    }

    private void loadViews( ArrayList<CommunityAction> communityList )
    {
        // A null list and an empty list both hide the list and show the empty message.
        if( communityList != null && communityList.size() > 0 )
        {
            this.communityList.setVisibility( View.VISIBLE );
            emptyListMessage.setVisibility( View.GONE );

            // The layout manager and adapter are recreated on each successful load.
            this.communityList.setLayoutManager( new LinearLayoutManager( getActivity().getApplicationContext(), LinearLayoutManager.VERTICAL, false) );

            adapter = new CommunityAdapter( getActivity(), communityList );
            this.communityList.setAdapter( adapter );
        }
        else
        {
            this.communityList.setVisibility( View.GONE );
            emptyListMessage.setVisibility( View.VISIBLE );
        }
    }

    /**
     * EventBus delivers posted CommunityResponse events to this method on the main thread, so
     * views can be changed directly.
     */
    public void onEventMainThread( CommunityResponse callback )
    {
        CLog.i( "Examplesoft", "onEvent callback received: UserResponse" );
        showLoader( false );

        if( BaseResponse.isOkAndWellFormed( callback ) )
        {

            Gson gson = new Gson();

            // The anonymous TypeToken subclass captures List<CommunityAction> for Gson, which
            // would otherwise lose the element type.
            Type listType = new TypeToken<List<CommunityAction>>()
            {}.getType();
            // The message holds the JSON array text; the cast relies on Gson building an ArrayList
            // for List types.
            ArrayList<CommunityAction> communityList = (ArrayList) gson.fromJson( callback.getMessage(), listType );

            loadViews( communityList );
        }
        else
        {
            // The error screen is part of this layout; its retry shows the loader and sends the
            // request again.
            ErrorManager.getInstance( getActivity().getApplicationContext() ).displayErrorScreen( (RelativeLayout) rootView.findViewById( R.id.errorScreen ), new ErrorManager.ErrorListener()
            {
                @Override
                public void proceed()
                {
                    performCommunityRequest();
                }
            } );
        }
    }
}

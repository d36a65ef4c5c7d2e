/*
 * Base fragment that turns four argument flags into toolbar setup and back-button handling.
 * onCreate reads the flags, so they must be set before onCreateView uses them to pick a toolbar
 * mode through FrameManager. While started, the fragment is registered with
 * PrivateManager.backButtonSubject, and managedBackButton then decides whether a back press was
 * consumed. Inner fragments skip both the toolbar setup and the registration. Subclasses also get
 * a shared loading dialog through showLoader and showCancelableLoader.
 */
package com.galdano.sdk.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.galdano.sdk.R;
import com.galdano.sdk.helpers.Helpers;
import com.galdano.sdk.interfaces.observers.ObserverBackButton;
import com.galdano.sdk.managers.FrameManager;
import com.galdano.sdk.managers.PrivateManager;

public class BaseFragment extends Fragment implements ObserverBackButton
{

    /**
     * One dialog per fragment; a new one is only created when none is currently showing.
     */
    protected ProgressDialog mLoadingDialog;
    protected boolean showToolbar = false;
    protected boolean showBackNavigation = false;
    /**
     * Lets a back press pop the back stack even when the toolbar shows no back arrow.
     */
    protected boolean canGoBack = false;
    protected boolean isInnerFragment = false;

    /**
     * when we attach a fragment, we let the orientation follow the sensor
     * in all four directions.
     * @param activity
     */
    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach( activity );
        activity.setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR );
    }

    @Override
    public void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );
        // Without arguments every flag stays false, so the toolbar is hidden and a back press is
        // not consumed unless the drawer is open.
        if( getArguments() != null )
        {
            canGoBack = getArguments().getBoolean( "com.galdano.sdk.ARG_CAN_GO_BACK", false );
            showToolbar = getArguments().getBoolean( "com.galdano.sdk.ARG_SHOW_TOOLBAR", false );
            showBackNavigation = getArguments().getBoolean( "com.galdano.sdk.ARG_SHOW_BACK_NAVIGATION", false );
            isInnerFragment = getArguments().getBoolean( "com.galdano.sdk.ARG_IS_INNER_FRAGMENT", false );
        }
        // Keeps the keyboard closed when the fragment opens, and makes the window pan instead of
        // resizing when it appears.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }

    @Override
    public View onCreateView( final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
    {
        // Back navigation wins over the menu: showToolbar=true with showBackNavigation=false gives
        // the menu toolbar, and both false hides it.
        if( !isInnerFragment )
        {
            if( !showToolbar && !showBackNavigation )
            {
                /**
                 * In case our fragment doesn't have the ToolBar, we take it out from the screen
                 */
                FrameManager.getInstance().hideToolbar();
            }
            else if( showBackNavigation )
            {
                FrameManager.getInstance().setToolbarAsBackNavigation( new View.OnClickListener()
                {
                    @Override
                    public void onClick( View v )
                    {
                        // The click can come after the fragment is detached or the activity is
                        // finishing, so both cases are ignored.
                        if( getActivity() != null && !getActivity().isFinishing() )
                        {
                            // The keyboard is hidden before the pop so it is not left open over
                            // the previous screen.
                            Helpers.hideKeyboard( BaseFragment.this.getActivity(), getView() );
                            getActivity().getSupportFragmentManager().popBackStack();
                        }
                    }
                } );
            }
            else
            {
                FrameManager.getInstance().setToolbarAsMenuNavigation();
            }
        }
        // Subclasses call this for the toolbar side effects and inflate their own view.
        return super.onCreateView( inflater, container, savedInstanceState );
    }

    @Override
    public void onStart()
    {
        super.onStart();
        if( !isInnerFragment )
        {
            // Paired with the unregister in onStop, so only a visible, non-inner fragment receives
            // back presses.
            PrivateManager.backButtonSubject.register( this );
        }
    }

    @Override
    public void onStop()
    {
        super.onStop();
        if( !isInnerFragment )
        {
            PrivateManager.backButtonSubject.unregister( this );
        }
    }

    /**
     * Returns true when the press was handled here and false to let the caller apply its default;
     * e.g. drawer closed, canGoBack true and an empty back stack returns false.
     */
    @Override
    public boolean managedBackButton()
    {
        boolean managed = true;
        if( FrameManager.getInstance().isDrawerOpen() )
        {
            FrameManager.getInstance().changeDrawerLockMode(
                    DrawerLayout.LOCK_MODE_UNLOCKED,
                    false,
                    true
            );
        }
        else if( showBackNavigation || canGoBack )
        {
            // Popping with an empty back stack would do nothing, so that case reports the press as
            // unhandled.
            if( getActivity().getSupportFragmentManager().getBackStackEntryCount() > 0 )
            {
                getActivity().getSupportFragmentManager().popBackStack();
            }
            else
            {
                managed = false;
            }
        }
        else
        {
            managed = false;
        }
        return managed;
    }

    /**
     * Same as showCancelableLoader, but the dialog cannot be dismissed by the user.
     */
    protected void showLoader( boolean show )
    {
        showCancelableLoader( show, false );
    }

    protected void showCancelableLoader( boolean show, boolean cancelable )
    {
        // Showing a dialog on a missing or finishing activity would fail, so both show and hide
        // are skipped then.
        if( getActivity() != null && !getActivity().isFinishing() )
        {
            if( show )
            {
                // Repeated show calls while a dialog is visible keep that dialog instead of
                // stacking new ones.
                if( mLoadingDialog == null || (mLoadingDialog != null && !mLoadingDialog.isShowing()) )
                {
                    // The final true makes the progress indeterminate.
                    mLoadingDialog = ProgressDialog.show(
                            getActivity(),
                            getString( R.string.loading_title ),
                            getString( R.string.loading_message ),
                            true
                    );
                    mLoadingDialog.setCancelable( cancelable );
                    mLoadingDialog.setCanceledOnTouchOutside( cancelable );
                }
            }
            else
            {
                // Hiding when nothing is showing does nothing.
                if( mLoadingDialog != null && mLoadingDialog.isShowing() )
                {
                    mLoadingDialog.dismiss();
                }
            }
        }
    }
}

package com.galdano.sdk.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerSupportFragment;
import com.galdano.sdk.R;
import com.galdano.sdk.interfaces.observers.ObserverBackButton;
import com.galdano.sdk.managers.FrameManager;
import com.galdano.sdk.managers.PrivateManager;
import com.galdano.sdk.managers.GaldanoApiClient;
import com.galdano.sdk.utils.CLog;

import java.net.URL;

/**
 * Fragment to view and play the selected youtube video.
 */
public class YoutubeFragment extends YouTubePlayerSupportFragment implements ObserverBackButton {

    /**
     * Request code for the recoverable error dialog; its result comes back to the activity with
     * this code.
     */
    private static final int RECOVERY_DIALOG_REQUEST = 1;
    private String videoID;


    public static YoutubeFragment newInstance(Bundle args) {
        YoutubeFragment myFragment = new YoutubeFragment();
        if (args != null) {
            myFragment.setArguments(args);
        }

        return myFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            videoID = getArguments().getString("com.galdano.sdk.ARG_YOUTUBE_ID");

            CLog.i("SdkApp", "Youtube ID: "+videoID);

            if(videoID != null && videoID.contains("www.")){
                // If extraction fails, the id becomes null, and onCreateView then shows the
                // not-found error and pops the fragment.
                videoID = extractYoutubeId(videoID);
            }
        } else {
            Toast.makeText(getActivity(), getString(R.string.error_game_detail_video_id_not_found), Toast.LENGTH_SHORT).show();

            //Youtube has no ID so lets close this fragment and return to detail, once this
            //transaction is done.
            getActivity().getSupportFragmentManager().popBackStack();
        }
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {

        FrameManager.getInstance().hideToolbar();

        if(videoID != null){
            initialize(GaldanoApiClient.getGoogleApiKey(), new YouTubePlayer.OnInitializedListener() {

                @Override
                public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer player, boolean wasRestored) {
                    player.setPlayerStyle(YouTubePlayer.PlayerStyle.DEFAULT);
                    // A restored player keeps its own video and position, so loading again would
                    // restart it at 0 seconds.
                    if (!wasRestored) {
                        player.loadVideo(videoID, 0);
                    }
                }

                @Override
                public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult errorReason) {
                    // Recoverable errors get the YouTube dialog and the fragment stays; other
                    // errors show a message and pop it.
                    if (errorReason.isUserRecoverableError()) {
                        errorReason.getErrorDialog(getActivity(), RECOVERY_DIALOG_REQUEST).show();
                    } else {
                        String errorMessage = String.format(getString(R.string.error_game_detail_video_playback), errorReason.toString());
                        Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_LONG).show();

                        //Youtube has a fail so lets close this fragment and return to detail.
                        getActivity().getSupportFragmentManager().popBackStackImmediate();
                    }
                }
            });
        }else if (getArguments() != null){
            // Without arguments onCreate has already told the user and gone back.
            Toast.makeText(getActivity(), getString(R.string.error_game_detail_video_id_not_found), Toast.LENGTH_SHORT).show();

            //Youtube has no ID so lets close this fragment and return to detail, once this
            //transaction is done.
            getActivity().getSupportFragmentManager().popBackStack();
        }

        return super.onCreateView(layoutInflater, viewGroup, bundle);
    }


    @Override
    public void onStart() {
        super.onStart();
        // Registered only between onStart and onStop, so back presses reach this fragment only
        // while it is started.
        PrivateManager.backButtonSubject.register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        PrivateManager.backButtonSubject.unregister(this);
    }

    /**
     * Handles a back button press: deals with an open drawer first, otherwise pops the back stack.
     *
     * @return True if it managed the event, False if not.
     */

    @Override
    public boolean managedBackButton() {
        boolean managed = true;

        // An open drawer takes the press first. Otherwise one back stack entry is popped, and
        // false leaves the press to the caller.
        if (FrameManager.getInstance().isDrawerOpen()) {
            FrameManager.getInstance().changeDrawerLockMode(0, false, true);
        } else if (getActivity().getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getActivity().getSupportFragmentManager().popBackStack();
        } else {
            managed = false;
        }

        return managed;
    }


    private String extractYoutubeId(String url){
        String youtubeID = null;
        try{
            URL myURL = new URL(url);
            String query = myURL.getQuery();

            if(query != null) {
                String[] pairs = query.split("&");
                for (String pair : pairs) {
                    // A "v" pair with no value splits into one field, so fields[1] throws inside
                    // the try and the method returns null.
                    String[] fields = pair.split("=");
                    if (fields[0].equals("v")) {
                        youtubeID = fields[1];
                    }
                }
            }else{
                if(url.contains("embed")){
                    int index = url.lastIndexOf("/");
                    youtubeID = url.substring(index+1);
                }
            }
        }catch (Exception ex){
            CLog.e("extractYoutubeId", ex.toString());
            youtubeID = null;
        }

        return youtubeID;
    }
}

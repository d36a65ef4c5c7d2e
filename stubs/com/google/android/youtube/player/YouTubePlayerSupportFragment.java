// Stand-in for the YouTube Android Player API's player fragment (not served; a player, not rebuilt). It
// reports initialisation to its listener (failure without a developer key) and shows, instead of
// playing, the id of the video it was given.
package com.google.android.youtube.player;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class YouTubePlayerSupportFragment extends Fragment implements YouTubePlayer.Provider, YouTubePlayer {

	private TextView mScreen;
	private String mVideoId;

	public void initialize(String developerKey, final YouTubePlayer.OnInitializedListener listener) {
		final boolean valid = developerKey != null && !developerKey.isEmpty();
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (valid) {
					listener.onInitializationSuccess(YouTubePlayerSupportFragment.this, YouTubePlayerSupportFragment.this, false);
				} else {
					listener.onInitializationFailure(YouTubePlayerSupportFragment.this, YouTubeInitializationResult.DEVELOPER_KEY_INVALID);
				}
			}
		});
	}

	/** The id of the video loaded, or null. */
	public String getLoadedVideoId() {
		return mVideoId;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mScreen = new TextView(getActivity());
		mScreen.setGravity(Gravity.CENTER);
		mScreen.setBackgroundColor(0xFF000000);
		mScreen.setTextColor(0xFFFFFFFF);
		mScreen.setText(mVideoId == null ? "YouTube player" : "YouTube video " + mVideoId);
		return mScreen;
	}

	@Override
	public void setPlayerStyle(PlayerStyle style) {
	}

	@Override
	public void loadVideo(String videoId, int timeMillis) {
		mVideoId = videoId;
		if (mScreen != null) {
			mScreen.setText("YouTube video " + videoId);
		}
	}
}

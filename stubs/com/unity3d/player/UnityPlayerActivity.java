// Stand-in for the Unity engine's UnityPlayerActivity (an engine, not rebuilt): a plain activity
// whose empty view stands where the game renders, and which Unity's scripts call as currentActivity.
package com.unity3d.player;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;

public class UnityPlayerActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		UnityPlayer.currentActivity = this;
		setContentView(new FrameLayout(this));
	}
}

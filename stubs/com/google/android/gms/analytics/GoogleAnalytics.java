// Stand-in for Google Analytics v4 (play-services-analytics, not served): hits are recorded in `hits`
// (and logged) instead of being sent.
package com.google.android.gms.analytics;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class GoogleAnalytics {

	/** Every hit sent through any tracker, as its parameter map. */
	public static final List<Map<String, String>> hits = new ArrayList<Map<String, String>>();

	private static GoogleAnalytics sInstance;
	boolean mOptOut;
	boolean mDryRun;

	public static synchronized GoogleAnalytics getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new GoogleAnalytics();
		}
		return sInstance;
	}

	public void setAppOptOut(boolean optOut) {
		mOptOut = optOut;
	}

	public void setDryRun(boolean dryRun) {
		mDryRun = dryRun;
	}

	public Tracker newTracker(int configResId) {
		return new Tracker(this);
	}

	void record(Map<String, String> hit) {
		if (mOptOut) {
			return;
		}
		synchronized (hits) {
			hits.add(hit);
		}
		Log.i("GAv4", "hit: " + hit);
	}
}

// Stand-in for Google Analytics v4's Tracker (not served): each hit gets the tracker's parameters and is
// recorded by GoogleAnalytics.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class Tracker {

	private final GoogleAnalytics mAnalytics;
	private final Map<String, String> mParams = new HashMap<String, String>();

	Tracker(GoogleAnalytics analytics) {
		mAnalytics = analytics;
	}

	public void set(String key, String value) {
		mParams.put(key, value);
	}

	public void setScreenName(String screenName) {
		mParams.put("&cd", screenName);
	}

	public void send(Map<String, String> params) {
		Map<String, String> hit = new HashMap<String, String>(mParams);
		hit.putAll(params);
		mAnalytics.record(hit);
	}
}

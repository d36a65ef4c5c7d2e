package com.galdano.sdk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The SDK's start under Robolectric: the stand-in API server on 127.0.0.1, RequestManager pointed at it,
 * then the host activity as Android starts it; it prints what the screen shows.
 * Run: mvn -q test -Dtest=SdkLauncher -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class SdkLauncher {

	@Test
	public void start() throws Exception {
		SdkTestHost.start();
		GaldanoActivity activity = SdkTestHost.startHost();
		System.out.println("Screen: " + activity.getSupportFragmentManager().findFragmentById(R.id.galdanoFrame).getClass().getSimpleName());
		System.out.println("Shows: " + SdkTestHost.shownTexts(activity.findViewById(R.id.galdanoFrame)));
	}
}

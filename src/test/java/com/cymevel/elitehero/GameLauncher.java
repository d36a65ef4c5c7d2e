package com.cymevel.elitehero;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The game's start under Robolectric: the device's Play Store stand-in, then MainActivity as Android
 * starts it, and the services it starts. The Unity stand-in prints every UnitySendMessage.
 * Run: mvn -q test -Dtest=GameLauncher -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class GameLauncher {

	@Test
	public void start() throws Exception {
		GameHost.installBilling();
		MainActivity activity = GameHost.start().get();
		GameHost.runStartedServices();
		activity.getPushID();
		System.out.println("MainActivity started: " + activity.getComponentName().flattenToShortString());
	}
}

/*
 * Checks what the SDK host activity shows when it starts under Robolectric. With no session it
 * opens on the landing screen, which offers Facebook sign-in or guest play. Signed in, it shows
 * the game, a drawer filled with the server's menu items and the user's name in the header. Each
 * test runs between SdkTestHost.start and SdkTestHost.stop.
 */
package com.galdano.sdk;

import android.widget.ListView;

import com.galdano.sdk.fragments.LandingFragment;
import com.galdano.sdk.managers.FrameManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SdkHostTest {

	@Before
	public void setUp() throws Exception {
		SdkTestHost.start();
	}

	@After
	public void tearDown() {
		SdkTestHost.stop();
	}

	@Test
	public void startsOnTheLandingScreenWithoutASession() throws Exception {
		GaldanoActivity activity = SdkTestHost.startHost();
		// FrameManager's current fragment is checked, and the texts are read from the galdanoFrame
		// container that holds it.
		assertTrue(FrameManager.getInstance().getCurrentFragment() instanceof LandingFragment);
		List<String> shown = SdkTestHost.shownTexts(activity.findViewById(R.id.galdanoFrame));
		assertTrue(shown.toString(), shown.contains("Sign in with Facebook"));
		assertTrue(shown.toString(), shown.contains("Or play as a guest"));
	}

	@Test
	public void signedInItShowsTheGameAndTheDrawerWithTheServersMenuItems() throws Exception {
		// Unlike startHost, startAs takes a login, and the header is expected to show that same
		// name.
		GaldanoActivity activity = SdkTestHost.startAs("alice");
		ListView menu = (ListView) activity.findViewById(R.id.menuList);

		assertTrue(SdkTestHost.gameShowing());
		List<String> items = SdkTestHost.menuTexts(menu);
		assertTrue(items.toString(), items.contains("Tournaments") && items.contains("Games") && items.contains("Log out"));
		assertTrue(SdkTestHost.shownTexts(activity.findViewById(R.id.header)).contains("alice"));
	}
}

package com.galdano.sdk;

import android.widget.ListView;

import com.galdano.sdk.fragments.LandingFragment;
import com.galdano.sdk.managers.FrameManager;
import com.galdano.sdk.models.MenuItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SdkHostTest {

	@Before
	public void setUp() throws Exception {
		SdkTestHost.start();
	}

	@Test
	public void startsOnTheLandingScreenWithoutASession() throws Exception {
		GaldanoActivity activity = SdkTestHost.startHost();
		assertTrue(FrameManager.getInstance().getCurrentFragment() instanceof LandingFragment);
		List<String> shown = SdkTestHost.shownTexts(activity.findViewById(R.id.galdanoFrame));
		assertTrue(shown.toString(), shown.contains("Sign in with Facebook"));
		assertTrue(shown.toString(), shown.contains("Or play as a guest"));
	}

	@Test
	public void signedInItShowsTheGameAndTheDrawerWithTheServersMenuItems() throws Exception {
		SdkTestHost.signIn(new SdkTestHost.Replies(), "alice", "alice-pass");
		GaldanoActivity activity = SdkTestHost.startHost();
		final ListView menu = (ListView) activity.findViewById(R.id.menuList);
		SdkTestHost.await(() -> menuTexts(menu).contains("Tournaments"));

		assertEquals(FrameManager.ActiveFrame.GAME, FrameManager.getInstance().getActiveFrame());
		List<String> items = menuTexts(menu);
		assertTrue(items.toString(), items.contains("Tournaments") && items.contains("Games") && items.contains("Log out"));
		assertTrue(SdkTestHost.shownTexts(activity.findViewById(R.id.header)).contains("alice"));
	}

	static List<String> menuTexts(ListView menu) {
		List<String> texts = new ArrayList<>();
		for (int i = 0; menu.getAdapter() != null && i < menu.getAdapter().getCount(); i++) {
			texts.add(((MenuItem) menu.getAdapter().getItem(i)).getText());
		}
		return texts;
	}
}

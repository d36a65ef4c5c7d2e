/*
 * Robolectric tests of the SDK's account flows against the SdkTestHost server: Facebook, Google
 * and guest entry, login id and password sign-in, password recovery, logout, and a session the
 * server expires. setUp starts the host, sets the social accounts that LoginManager and
 * GoogleSignInClient will report, and only then starts GaldanoActivity; tearDown stops the host.
 * Tests check the session through SessionManager, the screen through FrameManager and
 * SdkTestHost's views, and the traffic through the server log.
 */
package com.galdano.sdk;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.ListView;

import com.facebook.login.LoginManager;
import com.galdano.sdk.fragments.LandingFragment;
import com.galdano.sdk.fragments.WebFragment;
import com.galdano.sdk.managers.FrameManager;
import com.galdano.sdk.managers.RequestManager;
import com.galdano.sdk.managers.SessionManager;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SdkAccountsTest {

	private GaldanoActivity activity;

	@Before
	public void setUp() throws Exception {
		SdkTestHost.start();
		// Static fields read at social sign-in; individual tests overwrite them before clicking to
		// choose which account the server sees.
		LoginManager.accountId = "fb-device-user";
		LoginManager.accountName = "fbplayer";
		GoogleSignInClient.accountId = "g-device-user";
		GoogleSignInClient.accountName = "gplayer";
		activity = SdkTestHost.startHost();
	}

	@After
	public void tearDown() {
		SdkTestHost.stop();
	}

	private void click(int id) throws Exception {
		activity.findViewById(id).performClick();
		// The click runs synchronously, then SdkTestHost.await is handed a condition that is
		// already true.
		SdkTestHost.await(() -> true);
	}

	private void awaitGame() throws Exception {
		SdkTestHost.await(() -> SdkTestHost.gameShowing());
	}

	@Test
	public void facebookSignInOfAKnownAccountEntersTheGame() throws Exception {
		// An account the server already knows; signing in must show its nickname in the header and
		// leave no loader on screen.
		LoginManager.accountId = "fb-alice";
		click(R.id.facebook);
		awaitGame();
		assertEquals("alice", SessionManager.getInstance().getSession().getUser().getGaldanoNickname());
		assertFalse(SdkTestHost.loaderShowing());
		assertTrue(SdkTestHost.shownTexts(activity.findViewById(R.id.header)).contains("alice"));
	}

	@Test
	public void socialAccountsTheServerDoesNotKnowGetAnAccount() throws Exception {
		click(R.id.google);
		awaitGame();
		assertEquals("gplayer", SessionManager.getInstance().getSession().getUser().getGaldanoNickname());
		// The server log must show the Google sign-up-and-login request, so an unknown social
		// account is created rather than refused.
		assertTrue(SdkTestHost.server.log.toString().contains("user/signupandloginbygoogle -> 1"));
		assertFalse(SdkTestHost.loaderShowing());

		// After logout, a Facebook account whose name matches an existing account must be refused
		// with the server's message, with no session and no loader left.
		LoginManager.accountName = "alice";
		SessionManager.getInstance().logout(activity, true);
		SdkTestHost.await(() -> true);
		click(R.id.facebook);
		SdkTestHost.await(() -> SdkTestHost.dialogBody() != null);
		assertEquals("The account already exists", SdkTestHost.dialogBody());
		assertFalse(SdkTestHost.loaderShowing());
		assertFalse(SessionManager.getInstance().isSessionValid());
	}

	@Test
	public void guestEntersTheGameAsGuest() throws Exception {
		click(R.id.guest);
		assertTrue(SdkTestHost.gameShowing());
		assertTrue(SessionManager.getInstance().isGuest());
		assertTrue(SdkTestHost.shownTexts(activity.findViewById(R.id.header)).contains("You are playing as a guest."));

		// Turns off the allowGuestUsers meta-data in the package's own info. Only a restart makes
		// the SDK read it again, after which the guest button is GONE.
		shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName())
				.applicationInfo.metaData.putBoolean("com.galdano.sdk.allowGuestUsers", false);
		SdkTestHost.restart();
		activity = SdkTestHost.startHost();
		assertEquals(android.view.View.GONE, activity.findViewById(R.id.guest).getVisibility());
	}

	@Test
	public void signInKeepsTheSessionAcrossARestart() throws Exception {
		click(R.id.galdano);
		((EditText) activity.findViewById(R.id.loginId)).setText("bob");
		((EditText) activity.findViewById(R.id.password)).setText("bob-pass");
		// Sign-in is clicked inside leaveAndReturnWhileTheServerWaits. The test then still
		// requires the game and the nickname in the header.
		SdkTestHost.leaveAndReturnWhileTheServerWaits(() -> click(R.id.signIn));
		awaitGame();
		assertTrue(SdkTestHost.shownTexts(activity.findViewById(R.id.header)).contains("bob"));
		// Clearing the hits first means only hits caused by the Community click are counted. There
		// must be exactly one screenview hit, with screen name Community; &t is the hit type and
		// &cd the screen name.
		GoogleAnalytics.hits.clear();
		ListView menu = (ListView) activity.findViewById(R.id.menuList);
		// The position is looked up by the item's text, so the test does not depend on the menu's
		// order.
		menu.performItemClick(null, SdkTestHost.menuTexts(menu).indexOf("Community"), 0);
		SdkTestHost.await(() -> true);
		List<String> pageViews = new ArrayList<>();
		for (Map<String, String> hit : GoogleAnalytics.hits) {
			if ("screenview".equals(hit.get("&t"))) {
				pageViews.add(hit.get("&cd"));
			}
		}
		assertEquals("only the screen that shows", Collections.singletonList("Community"), pageViews);

		// After a restart the session must be restored with no new sign-in and the game shown
		// straight away.
		SdkTestHost.restart();
		activity = SdkTestHost.startHost();
		assertEquals("bob", SessionManager.getInstance().getSession().getUser().getGaldanoNickname());
		assertTrue(SdkTestHost.gameShowing());
	}

	@Test
	public void signInErrorsShowTheServersMessageAndEmptyFieldsSendNothing() throws Exception {
		click(R.id.galdano);
		// A snapshot of the log size. A missing password must be caught before any request, so the
		// size must not change.
		int sent = SdkTestHost.server.log.size();
		((EditText) activity.findViewById(R.id.loginId)).setText("bob");
		click(R.id.signIn);
		assertEquals("Enter your login id and your password.", SdkTestHost.dialogBody());
		assertEquals(sent, SdkTestHost.server.log.size());

		((EditText) activity.findViewById(R.id.password)).setText("wrong");
		click(R.id.signIn);
		// The server's own message is shown unchanged in the dialog.
		SdkTestHost.await(() -> "Wrong password".equals(SdkTestHost.dialogBody()));
		assertEquals("Wrong password", SdkTestHost.dialogBody());

		((EditText) activity.findViewById(R.id.loginId)).setText("nobody");
		click(R.id.signIn);
		SdkTestHost.await(() -> "The account does not exist".equals(SdkTestHost.dialogBody()));
		assertEquals("The account does not exist", SdkTestHost.dialogBody());
		assertFalse(SessionManager.getInstance().isSessionValid());
		assertFalse(SdkTestHost.loaderShowing());
	}

	@Test
	public void forgotPasswordOpensTheRecoveryPageForAMailOrALoginId() throws Exception {
		click(R.id.galdano);
		click(R.id.forgotPassword);
		// With the field empty, a local message is shown and no recovery page opens.
		click(R.id.send);
		assertEquals("Enter your email or your login id.", SdkTestHost.dialogBody());

		((EditText) activity.findViewById(R.id.emailOrUsername)).setText("bob+games@example.com");
		click(R.id.send);
		SdkTestHost.await(() -> FrameManager.getInstance().getCurrentFragment() instanceof WebFragment);
		// Input that looks like a mail address goes in the mail parameter, percent-encoded, so
		// plus and at become %2B and %40. A plain id goes in user, as the second case checks.
		assertTrue(lastLoadedUrl(), lastLoadedUrl().endsWith("/pages/recover?mail=bob%2Bgames%40example.com"));

		// Back returns to the recovery form so the second case can reuse it.
		activity.onBackPressed();
		SdkTestHost.await(() -> true);
		((EditText) activity.findViewById(R.id.emailOrUsername)).setText("bob");
		click(R.id.send);
		SdkTestHost.await(() -> FrameManager.getInstance().getCurrentFragment() instanceof WebFragment);
		assertTrue(lastLoadedUrl(), lastLoadedUrl().endsWith("/pages/recover?user=bob"));
	}

	private String lastLoadedUrl() {
		return shadowOf((android.webkit.WebView) activity.findViewById(R.id.webView)).getLastLoadedUrl();
	}

	@Test
	public void logoutAsksThenEndsTheSessionAndShowsTheLanding() throws Exception {
		// Signs in through the helper and restarts, so the test begins from a restored session.
		SdkTestHost.signIn(new SdkTestHost.Replies(), "alice", "alice-pass");
		SdkTestHost.restart();
		activity = SdkTestHost.startHost();
		final android.widget.ListView menu = (android.widget.ListView) activity.findViewById(R.id.menuList);
		SdkTestHost.await(() -> SdkTestHost.menuTexts(menu).contains("Log out"));
		int logout = SdkTestHost.menuTexts(menu).indexOf("Log out");

		menu.performItemClick(null, logout, 0);
		assertEquals("Do you want to log out?", SdkTestHost.dialogBody());
		// The negative button must keep the session. The positive one must end it, show
		// LandingFragment and hide the game.
		SdkTestHost.pressDialogButton(DialogInterface.BUTTON_NEGATIVE);
		assertTrue(SessionManager.getInstance().isSessionValid());

		menu.performItemClick(null, logout, 0);
		SdkTestHost.pressDialogButton(DialogInterface.BUTTON_POSITIVE);
		assertFalse(SessionManager.getInstance().isSessionValid());
		assertTrue(FrameManager.getInstance().getCurrentFragment() instanceof LandingFragment);
		assertFalse(SdkTestHost.gameShowing());
	}

	@Test
	public void unauthorizedReplyEndsTheSession() throws Exception {
		SdkTestHost.signIn(new SdkTestHost.Replies(), "alice", "alice-pass");
		SdkTestHost.restart();
		activity = SdkTestHost.startHost();
		// After the server expires all sessions, any authenticated request, here the user balance,
		// must end the local session, clear it to null and show the landing screen.
		SdkTestHost.server.expireSessions();
		RequestManager.getInstance(RuntimeEnvironment.getApplication()).getUserBalance(RequestManager.ENDPOINT_USER_BALANCE);
		SdkTestHost.await(() -> !SessionManager.getInstance().isSessionValid());
		assertFalse(SessionManager.getInstance().isSessionValid());
		assertTrue(FrameManager.getInstance().getCurrentFragment() instanceof LandingFragment);
		assertNull(SessionManager.getInstance().getSession());
	}
}

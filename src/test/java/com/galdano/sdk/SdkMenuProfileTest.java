/*
 * Drives the drawer menu and the profile screens of GaldanoActivity under Robolectric, for
 * signed-in and guest users, and asserts on views, toasts, dialogs, started intents and the server
 * log. Each test first calls startAs, which stores the activity and its drawer ListView in fields.
 * The helpers openMenuItem, menuRow, text and loadedUrl read those fields. Menu items are found by
 * their shown text, so the clicked position depends on the server's item wording. Some tests hold
 * the lock on SdkTestHost.server and name the expected reply type through SdkTestHost.Replies, to
 * check screens whose replies arrive after the user left them.
 */
package com.galdano.sdk;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.galdano.sdk.fragments.DrawerMenuFragment;
import com.galdano.sdk.fragments.FriendsTabsFragment;
import com.galdano.sdk.fragments.GamesFragment;
import com.galdano.sdk.fragments.LandingFragment;
import com.galdano.sdk.fragments.ProfileFragment;
import com.galdano.sdk.fragments.WebFragment;
import com.galdano.sdk.managers.FrameManager;
import com.galdano.sdk.managers.GameManager;
import com.galdano.sdk.managers.PrivateManager;
import com.galdano.sdk.managers.ScreenManager;
import com.galdano.sdk.models.UserPrivate;
import com.galdano.sdk.models.responses.FriendsListResponse;
import com.galdano.sdk.models.responses.InviteXplayerResponse;
import com.galdano.sdk.models.responses.UnfriendResponse;
import com.galdano.sdk.models.responses.UserResponse;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SdkMenuProfileTest {

	/**
	 * Set by startAs; every helper below reads it or menu, so none of them may run before startAs.
	 */
	private GaldanoActivity activity;
	private ListView menu;

	@Before
	public void setUp() throws Exception {
		SdkTestHost.start();
	}

	@After
	public void tearDown() {
		SdkTestHost.stop();
	}

	/**
	 * A null login gives a guest session, as the guest test shows.
	 */
	private void startAs(String login) throws Exception {
		activity = SdkTestHost.startAs(login);
		menu = (ListView) activity.findViewById(R.id.menuList);
	}

	private void openMenuItem(String text) throws Exception {
		// indexOf gives -1 when no item shows this text, and that position is passed to
		// performItemClick as is.
		menu.performItemClick(null, SdkTestHost.menuTexts(menu).indexOf(text), 0);
		// The condition holds at once; the call is made so the click's effects are in place before
		// the caller asserts on the new screen.
		SdkTestHost.await(() -> true);
	}

	/** The item's row as the drawer's list shows it on screen, scrolled to it (at the next frame). */
	private View menuRow(String text) {
		// setSelection scrolls only at the next layout pass, so until then the child index below
		// can fall outside the laid-out rows and getChildAt gives null; callers poll with await.
		int position = SdkTestHost.menuTexts(menu).indexOf(text);
		menu.setSelection(position);
		// The child index counts from the first visible row: for position 5 with first visible
		// position 3, the row is child 2.
		return menu.getChildAt(position - menu.getFirstVisiblePosition());
	}


	/**
	 * Gives null before the WebView has loaded any URL, which is why callers check for null before
	 * endsWith.
	 */
	private String loadedUrl() {
		return shadowOf((WebView) activity.findViewById(R.id.webView)).getLastLoadedUrl();
	}

	private String text(int id) {
		TextView view = (TextView) activity.findViewById(id);
		// A missing view gives the empty string rather than null, so conditions such as
		// text(...).equals(...) can be polled before the screen is built.
		return view == null ? "" : view.getText().toString();
	}

	@Test
	public void drawerOpensItsItemsByTypeAndClearsTheirBadges() throws Exception {
		startAs("alice");
		// menuRow is called again inside the condition because it can return null until the list
		// has laid out the Tournaments row.
		SdkTestHost.await(() -> menuRow("Tournaments") != null && menuRow("Tournaments").findViewById(R.id.notification).getVisibility() == View.VISIBLE);
		TextView badge = (TextView) menuRow("Tournaments").findViewById(R.id.notification);
		assertEquals(View.VISIBLE, badge.getVisibility());
		// The badge shows the count sent for this item, expected here to be 3.
		assertEquals("3", badge.getText().toString());

		openMenuItem("Tournaments");
		// A web-type item opens a WebFragment on the item's page path, sets the action bar title
		// to the item's text and hides that item's badge.
		assertTrue(SdkTestHost.screen() instanceof WebFragment);
		assertTrue(loadedUrl(), loadedUrl().endsWith("/pages/tournaments"));
		assertEquals("Tournaments", activity.getSupportActionBar().getTitle());
		assertEquals(View.GONE, menuRow("Tournaments").findViewById(R.id.notification).getVisibility());

		openMenuItem("About");
		// Here the URL is polled before it is checked, because the page can load after
		// openMenuItem returns.
		SdkTestHost.await(() -> loadedUrl() != null && loadedUrl().endsWith("/pages/about"));
		assertTrue(loadedUrl(), loadedUrl().endsWith("/pages/about"));

		openMenuItem("Games");
		assertTrue(SdkTestHost.screen() instanceof GamesFragment);

		openMenuItem("Daily reward");
		// For this item the drawer only shows a toast.
		assertEquals("Deeplinking not implemented yet", ShadowToast.getTextOfLatestToast());

		openMenuItem("Messenger app");
		// An app item starts an intent to the store page of that app's package, read back from the
		// shadow activity.
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals("market://details?id=com.example.messenger", started.getDataString());

		// backToGame leaves the SDK screen and shows the game again.
		activity.findViewById(R.id.backToGame).performClick();
		assertTrue(SdkTestHost.gameShowing());
	}

	@Test
	public void guestDrawerOffersSignInAndRefusesCommunityAndFriends() throws Exception {
		startAs(null);
		activity.findViewById(R.id.guest).performClick();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.guestLayout).getVisibility());
		// A guest's drawer leaves out Log out.
		assertFalse(SdkTestHost.menuTexts(menu).contains("Log out"));

		openMenuItem("Community");
		// A guest gets a sign-in dialog from Community and from Friends, not the screens; each
		// dialog is closed with its positive button before the next item.
		assertEquals("Sign in to see the community.", SdkTestHost.dialogBody());
		SdkTestHost.pressDialogButton(DialogInterface.BUTTON_POSITIVE);
		openMenuItem("Friends");
		assertEquals("Sign in to see your friends.", SdkTestHost.dialogBody());
		SdkTestHost.pressDialogButton(DialogInterface.BUTTON_POSITIVE);

		activity.findViewById(R.id.signIn).performClick();
		SdkTestHost.await(() -> true);
		// Sign in from the guest layout leads to the landing screen.
		assertTrue(SdkTestHost.screen() instanceof LandingFragment);
	}

	@Test
	public void offlineTheMenuEmptiesAndOnlineItFillsAgain() throws Exception {
		startAs("alice");
		PrivateManager.setIsOnline(false);
		// Going offline empties the menu adapter and shows the noMenuItems view at once, with no
		// wait.
		assertEquals(0, menu.getAdapter().getCount());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.noMenuItems).getVisibility());

		PrivateManager.setIsOnline(true);
		// Back online, the items are asked for again, so the test polls until Tournaments is back.
		SdkTestHost.await(() -> SdkTestHost.menuTexts(menu).contains("Tournaments"));
		assertTrue(SdkTestHost.menuTexts(menu).contains("Games"));
	}

	@Test
	public void screensLoadingWhenTheUserLeavesTheAppFinishOnReturn() throws Exception {
		startAs("alice");
		// The step that starts a screen's loading is wrapped, so the reply comes after leaving and
		// returning; the list must still fill and the loader must hide.
		SdkTestHost.leaveAndReturnWhileTheServerWaits(() -> openMenuItem("Community"));
		// itemCount gives -1 until the RecyclerView and its adapter exist, so counts are polled
		// first.
		SdkTestHost.await(() -> itemCount(R.id.communityList) == 3);
		assertEquals(3, itemCount(R.id.communityList));
		assertFalse(SdkTestHost.loaderShowing());

		SdkTestHost.leaveAndReturnWhileTheServerWaits(() -> openMenuItem("Friends"));
		// Friends fills two lists, 20 friends and 2 pending requests, so both counts are awaited.
		SdkTestHost.await(() -> itemCount(R.id.friendsListView) == 20 && itemCount(R.id.pendingFriendsListView) == 2);
		assertEquals(2, itemCount(R.id.pendingFriendsListView));
		assertFalse(SdkTestHost.loaderShowing());

		SdkTestHost.leaveAndReturnWhileTheServerWaits(() -> openMenuItem("Games"));
		SdkTestHost.await(() -> activity.findViewById(R.id.featuredSectionGallery) != null
				&& ((ViewPager) activity.findViewById(R.id.featuredSectionGallery)).getAdapter() != null);
		assertEquals(3, ((ViewPager) activity.findViewById(R.id.featuredSectionGallery)).getAdapter().getCount());

		final Bundle game = new Bundle();
		// The game detail screen is loaded through ScreenManager with game id 2 in its arguments;
		// its title comes from that game's data.
		game.putInt("com.galdano.sdk.ARG_GAME_ID", 2);
		SdkTestHost.leaveAndReturnWhileTheServerWaits(() -> {
			ScreenManager.loadFragment(activity, ScreenManager.ScreenItem.SCREEN_GAME_DETAIL, game, true);
			SdkTestHost.await(() -> true);
		});
		SdkTestHost.await(() -> "Rainbow Pop".equals(activity.getSupportActionBar().getTitle()));
		assertEquals("Rainbow Pop", activity.getSupportActionBar().getTitle());

		SdkTestHost.leaveAndReturnWhileTheServerWaits(() -> openMenuItem("About"));
		SdkTestHost.await(() -> loadedUrl() != null);
		assertTrue(loadedUrl(), loadedUrl().endsWith("/pages/about"));
	}

	private int itemCount(int listId) {
		RecyclerView list = (RecyclerView) activity.findViewById(listId);
		// -1 marks a list that is not on screen or has no adapter yet, so it never equals an
		// expected count of 0 or more.
		return list == null || list.getAdapter() == null ? -1 : list.getAdapter().getItemCount();
	}

	@Test
	public void ownProfileShowsFriendsGamesAndActivities() throws Exception {
		startAs("alice");
		// The header's profile area opens the signed-in user's own profile.
		activity.findViewById(R.id.profileLayout).performClick();
		// The friends count fills in after the screen opens, so the test waits for it before
		// checking the other fields.
		SdkTestHost.await(() -> text(R.id.friendsTitle).equals("Friends (27)"));
		assertTrue(SdkTestHost.screen() instanceof ProfileFragment);
		assertEquals("alice", text(R.id.headerUsername));
		assertEquals("Argentina", text(R.id.headerCountry));
		assertEquals("Playing (2)", text(R.id.playingGamesTitle));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.seeAllFriends).getVisibility());
		// The test takes the grid count minus one as the number of activities: a count of 2 means
		// 1 activity.
		assertEquals(1, ((android.widget.GridView) activity.findViewById(R.id.activitiesGridView)).getAdapter().getCount() - 1);

		// See all friends opens the friends tabs screen.
		activity.findViewById(R.id.seeAllFriends).performClick();
		SdkTestHost.await(() -> true);
		assertTrue(SdkTestHost.screen() instanceof FriendsTabsFragment);
	}

	private void openProfileOf(String login) throws Exception {
		// The user passed in carries only the nickname; the profile screen loads the rest.
		UserPrivate user = new UserPrivate();
		user.setGaldanoNickname(login);
		Bundle args = new Bundle();
		args.putBoolean("com.galdano.sdk.ARG_SHOW_TOOLBAR", true);
		args.putBoolean("com.galdano.sdk.ARG_CAN_GO_BACK", true);
		args.putParcelable("com.galdano.sdk.ARG_USER", user);
		ScreenManager.loadFragment(activity, ScreenManager.ScreenItem.SCREEN_PROFILE, args, true);
		// stopGamePlay is then called with the GALDANO frame and a closed drawer, so the tests see
		// the SDK frame rather than the game.
		GameManager.stopGamePlay(FrameManager.ActiveFrame.GALDANO, DrawerMenuFragment.DrawerAction.CLOSED);
		SdkTestHost.await(() -> true);
	}

	@Test
	public void anotherUsersProfileLoadsAndItsErrorPanelRetries() throws Exception {
		startAs("alice");
		PrivateManager.setIsOnline(false);
		openProfileOf("bob");
		// Offline, the profile shows its error panel with the no-connection message.
		assertEquals(View.VISIBLE, activity.findViewById(R.id.errorScreen).getVisibility());
		assertEquals("No internet connection. Check your signal and try again.", text(R.id.errorMessage));

		PrivateManager.setIsOnline(true);
		// tryAgain reloads once back online, and the test waits for the header to show bob.
		activity.findViewById(R.id.tryAgain).performClick();
		SdkTestHost.await(() -> "bob".equals(text(R.id.headerUsername)));
		assertEquals("bob", text(R.id.headerUsername));
		assertEquals(View.GONE, activity.findViewById(R.id.errorScreen).getVisibility());
		// Another user's profile is titled Friend.
		assertEquals("Friend", activity.getSupportActionBar().getTitle());
		SdkTestHost.await(() -> text(R.id.friendsTitle).equals("Friends (2)"));
		assertEquals("Friends (2)", text(R.id.friendsTitle));
	}

	@Test
	public void profileRepliesArrivingAfterTheUserLeftChangeNothing() throws Exception {
		startAs("alice");
		// Each next call below names the reply type that the step before it is expected to cause.
		SdkTestHost.Replies replies = new SdkTestHost.Replies();
		openMenuItem("Games");
		// The profile is opened and left while this test holds the server's lock, so its user
		// reply arrives only after back was pressed.
		synchronized (SdkTestHost.server) {
			openProfileOf("nobody");
			activity.onBackPressed();
		}
		replies.next(UserResponse.class);
		// The same check for the user's own profile, whose late reply is a friends list.
		synchronized (SdkTestHost.server) {
			openProfileOf("alice");
			activity.onBackPressed();
		}
		replies.next(FriendsListResponse.class);
		openProfileOf("bob");
		SdkTestHost.await(() -> "bob".equals(text(R.id.headerUsername)));
		synchronized (SdkTestHost.server) {
			// The unfriend is confirmed and the screen left before its reply; afterwards the Games
			// screen must still show.
			shadowOf(activity).clickMenuItem(R.id.remove_friend);
			SdkTestHost.pressDialogButton(DialogInterface.BUTTON_POSITIVE);
			activity.onBackPressed();
		}
		replies.next(UnfriendResponse.class);
		SdkTestHost.await(() -> true);
		assertTrue(SdkTestHost.screen() instanceof GamesFragment);
	}

	@Test
	public void profileToolbarSearchesAddsAndUnfriends() throws Exception {
		startAs("alice");
		activity.findViewById(R.id.profileLayout).performClick();
		// The search and add_friend toolbar items belong to the profile screen, so it is opened
		// first.
		SdkTestHost.await(() -> true);

		shadowOf(activity).clickMenuItem(R.id.search_user);
		SdkTestHost.await(() -> true);
		DialogFragment search = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("searchUserDialog");
		((EditText) search.getDialog().findViewById(R.id.searchField)).setText("player01");
		// The search dialog lists matching users; tapping the first result opens that user's
		// profile.
		search.getDialog().findViewById(R.id.searchAction).performClick();
		final ListView results = (ListView) search.getDialog().findViewById(R.id.results);
		SdkTestHost.await(() -> results.getAdapter() != null);
		results.performItemClick(null, 0, 0);
		SdkTestHost.await(() -> "player01".equals(text(R.id.headerUsername)));
		assertEquals("player01", text(R.id.headerUsername));

		// Back returns to the user's own profile, whose toolbar offers add_friend.
		activity.onBackPressed();
		SdkTestHost.await(() -> true);
		shadowOf(activity).clickMenuItem(R.id.add_friend);
		SdkTestHost.await(() -> true);
		DialogFragment add = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("addFriendDialog");
		EditText friendId = (EditText) add.getDialog().findViewById(R.id.friendId);
		friendId.setText("a!");
		add.getDialog().findViewById(R.id.acceptAction).performClick();
		// An id such as a! is refused in the field, with no request sent; dave then gets the sent
		// message.
		assertEquals("Enter a valid login id.", String.valueOf(friendId.getError()));
		friendId.setText("dave");
		add.getDialog().findViewById(R.id.acceptAction).performClick();
		final TextView message = (TextView) add.getDialog().findViewById(R.id.extraMessage);
		SdkTestHost.await(() -> message.getVisibility() == View.VISIBLE);
		assertEquals("Your friend request was sent.", message.getText().toString());
		add.dismiss();

		// A second request, for carol, is sent while the server lock is held and its dialog is
		// dismissed, so its reply comes back to a closed dialog, and the test goes on past that
		// reply.
		SdkTestHost.Replies replies = new SdkTestHost.Replies();
		shadowOf(activity).clickMenuItem(R.id.add_friend);
		SdkTestHost.await(() -> true);
		DialogFragment closed = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("addFriendDialog");
		synchronized (SdkTestHost.server) {
			((EditText) closed.getDialog().findViewById(R.id.friendId)).setText("carol");
			closed.getDialog().findViewById(R.id.acceptAction).performClick();
			closed.dismiss();
			SdkTestHost.await(() -> true);
		}
		replies.next(InviteXplayerResponse.class);
		SdkTestHost.await(() -> true);

		openProfileOf("bob");
		SdkTestHost.await(() -> "bob".equals(text(R.id.headerUsername)));
		shadowOf(activity).clickMenuItem(R.id.remove_friend);
		assertEquals("Remove bob from your friends?", SdkTestHost.dialogBody());
		SdkTestHost.pressDialogButton(DialogInterface.BUTTON_POSITIVE);
		// After removal the test waits until bob's profile is no longer the one shown.
		SdkTestHost.await(() -> !(SdkTestHost.screen() instanceof ProfileFragment) || !"bob".equals(text(R.id.headerUsername)));
		// The server's log must hold entries for the unfriend and the invite endpoints.
		assertTrue(SdkTestHost.server.log.toString().contains("community/deletelinx -> 1"));
		assertTrue(SdkTestHost.server.log.toString().contains("user/invitetogame -> 1"));
	}

	@Test
	public void webPageGoesBackThroughItsHistoryBeforeLeaving() throws Exception {
		startAs("alice");
		openMenuItem("Tournaments");
		WebView web = (WebView) activity.findViewById(R.id.webView);
		// With history, back only goes back inside the WebView and the WebFragment stays.
		shadowOf(web).setCanGoBack(true);
		activity.onBackPressed();
		assertEquals(1, shadowOf(web).getGoBackInvocations());
		assertTrue(SdkTestHost.screen() instanceof WebFragment);

		shadowOf(web).setCanGoBack(false);
		// Without history, back finishes the activity.
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}
}

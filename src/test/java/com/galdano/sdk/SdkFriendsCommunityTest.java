/*
 * Drives the SDK's friends and community screens through a real GaldanoActivity under Robolectric,
 * with the SdkTestHost test server behind it. Each test signs in through startAs, opens a drawer
 * item by its visible text, and then polls with SdkTestHost.await until list adapters reach
 * expected counts or a given fragment is on screen. Rows are read by scrolling their RecyclerView
 * first, so the row's view holder is laid out; scrolling is also how the friends list's second
 * page gets loaded. Dialogs are answered through SdkTestHost's button helpers, and server effects
 * are checked in the server's request log.
 */
package com.galdano.sdk;

import android.content.DialogInterface;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.galdano.sdk.fragments.CommunityFragment;
import com.galdano.sdk.fragments.FriendsFragment;
import com.galdano.sdk.fragments.GameDetailFragment;
import com.galdano.sdk.fragments.ProfileFragment;
import com.galdano.sdk.managers.PrivateManager;
import com.galdano.sdk.managers.ScreenManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.HashSet;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SdkFriendsCommunityTest {

	/**
	 * The activity from the latest startAs. All view lookups in the helpers go through it.
	 */
	private GaldanoActivity activity;
	/**
	 * The drawer's menu list. Items are clicked by the index of their text, not by a fixed
	 * position.
	 */
	private ListView menu;

	@Before
	public void setUp() throws Exception {
		SdkTestHost.start();
	}

	@After
	public void tearDown() {
		SdkTestHost.stop();
	}

	private void startAs(String login) throws Exception {
		// startAs must run before any helper, since the helpers dereference activity and menu.
		activity = SdkTestHost.startAs(login);
		menu = (ListView) activity.findViewById(R.id.menuList);
	}

	private void openMenuItem(String text) throws Exception {
		openMenuItem(text, true);
	}

	/** Opens the drawer item; its screen's first request goes out online or offline. */
	private void openMenuItem(String text, boolean online) throws Exception {
		// The index comes from the menu's current texts. Text missing from the menu gives -1.
		menu.performItemClick(null, SdkTestHost.menuTexts(menu).indexOf(text), 0);
		// The flag is set after the click and before waiting. Per the tests, the screen's first
		// load goes out under this value: false leaves the friends and community screens on their
		// error view.
		PrivateManager.setIsOnline(online);
		// The always-true condition makes this await a single settle pass, used only for the
		// waiting it does.
		SdkTestHost.await(() -> true);
	}


	private RecyclerView list(int id) {
		return (RecyclerView) activity.findViewById(id);
	}

	private int count(int id) {
		RecyclerView list = list(id);
		// Answers -1 when the list or its adapter is missing. Awaits for 0 therefore keep waiting
		// instead of passing before the screen exists.
		return list == null || list.getAdapter() == null ? -1 : list.getAdapter().getItemCount();
	}

	private View row(int listId, int position) throws Exception {
		RecyclerView list = list(listId);
		// The scroll comes first because findViewHolderForAdapterPosition gives null for rows that
		// are not laid out.
		list.scrollToPosition(position);
		SdkTestHost.await(() -> true);
		return list.findViewHolderForAdapterPosition(position).itemView;
	}

	private String tabTitle(int position) {
		return String.valueOf(((TabLayout) activity.findViewById(R.id.tabLayout)).getTabAt(position).getText());
	}

	@Test
	public void friendsListPagesThroughTheServerAndOpensAFriend() throws Exception {
		startAs("alice");
		openMenuItem("Friends");
		// The first page holds 20 of the 27 friends. The tab title shows the full total from the
		// server.
		SdkTestHost.await(() -> count(R.id.friendsListView) == 20);
		assertEquals("Friends (27)", tabTitle(0));

		// Reaching row 19, the last one of the first page, loads the remaining 7 rows.
		row(R.id.friendsListView, 19);
		SdkTestHost.await(() -> count(R.id.friendsListView) == 27);
		// Scrolling to the end of the second page and settling once must not add a third page: the
		// count stays 27.
		row(R.id.friendsListView, 26);
		SdkTestHost.await(() -> true);
		assertEquals(27, count(R.id.friendsListView));
		Set<String> names = new HashSet<>();
		for (int i = 0; i < 27; i++) {
			names.add(((TextView) row(R.id.friendsListView, i).findViewById(R.id.username)).getText().toString());
		}
		// All 27 usernames differ, so no row from the first page was appended again with the
		// second.
		assertEquals("no row twice", 27, names.size());

		row(R.id.friendsListView, 0).performClick();
		SdkTestHost.await(() -> SdkTestHost.screen() instanceof ProfileFragment);
		assertTrue(SdkTestHost.screen() instanceof ProfileFragment);
	}

	@Test
	public void pendingRequestsAreAcceptedAndRejectedAfterConfirmation() throws Exception {
		startAs("alice");
		openMenuItem("Friends");
		SdkTestHost.await(() -> count(R.id.pendingFriendsListView) == 2);
		assertEquals("Requests (2)", tabTitle(1));

		// Cancelling the confirmation dialog leaves both rows, and the dialog names the first
		// request's sender.
		row(R.id.pendingFriendsListView, 0).findViewById(R.id.accept).performClick();
		assertEquals("Accept the friend request of carol?", SdkTestHost.dialogBody());
		SdkTestHost.pressDialogButton(DialogInterface.BUTTON_NEGATIVE);
		assertEquals(2, count(R.id.pendingFriendsListView));

		row(R.id.pendingFriendsListView, 0).findViewById(R.id.accept).performClick();
		// Accepting carol's request removes her row, so dave moves up to position 0.
		SdkTestHost.pressDialogButton(DialogInterface.BUTTON_POSITIVE);
		SdkTestHost.await(() -> count(R.id.pendingFriendsListView) == 1);
		assertEquals("dave", ((TextView) row(R.id.pendingFriendsListView, 0).findViewById(R.id.username)).getText().toString());

		SdkTestHost.await(() -> true);
		row(R.id.pendingFriendsListView, 0).findViewById(R.id.reject).performClick();
		assertEquals("Reject the friend request of dave?", SdkTestHost.dialogBody());
		SdkTestHost.pressDialogButton(DialogInterface.BUTTON_POSITIVE);
		SdkTestHost.await(() -> count(R.id.pendingFriendsListView) == 0);
		String log = SdkTestHost.server.log.toString();
		// The log text must show each of the two endpoints followed by "-> 1".
		assertTrue(log, log.contains("community/confirmlinx -> 1") && log.contains("community/rejectlinx -> 1"));
	}

	@Test
	public void actingOnTwoPendingRequestsBeforeTheirRepliesRemovesBothRows() throws Exception {
		startAs("alice");
		openMenuItem("Friends");
		SdkTestHost.await(() -> count(R.id.pendingFriendsListView) == 2);
		// Both actions are taken inside one block that holds the server object's monitor, with a
		// pause between them. The await after the block passes only once both rows are gone.
		synchronized (SdkTestHost.server) {
			row(R.id.pendingFriendsListView, 0).findViewById(R.id.reject).performClick();
			SdkTestHost.pressDialogButton(DialogInterface.BUTTON_POSITIVE);
			Thread.sleep(200);
			row(R.id.pendingFriendsListView, 1).findViewById(R.id.accept).performClick();
			SdkTestHost.pressDialogButton(DialogInterface.BUTTON_POSITIVE);
		}
		SdkTestHost.await(() -> count(R.id.pendingFriendsListView) == 0);
		assertEquals(0, count(R.id.pendingFriendsListView));
	}

	@Test
	public void friendsScreensOpenedWithoutAUserGoBack() throws Exception {
		startAs("alice");
		openMenuItem("Community");
		SdkTestHost.await(() -> count(R.id.communityList) == 3);
		for (ScreenManager.ScreenItem screen : new ScreenManager.ScreenItem[]{ScreenManager.ScreenItem.SCREEN_FRIENDS,
				ScreenManager.ScreenItem.SCREEN_FRIENDS_EXTENDED}) {
			// Opening either friends screen with no arguments leaves the community screen in place
			// and shows a toast.
			ScreenManager.loadFragment(activity, screen, null, true);
			SdkTestHost.await(() -> true);
			assertTrue(screen.name(), SdkTestHost.screen() instanceof CommunityFragment);
		}
		assertEquals("The user was not found.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void friendsListsShowTheirEmptyAndErrorStates() throws Exception {
		startAs("dave");
		openMenuItem("Friends", false);
		// Loaded offline, the friends list's parent shows its error view.
		assertEquals(View.VISIBLE, ((View) activity.findViewById(R.id.friendsListView).getParent()).findViewById(R.id.errorScreen).getVisibility());

		PrivateManager.setIsOnline(true);
		// Retrying online for dave, whose list is empty, swaps the error view for the empty-list
		// message.
		activity.findViewById(R.id.tryAgain).performClick();
		View friendsRoot = (View) activity.findViewById(R.id.friendsListView).getParent();
		SdkTestHost.await(() -> friendsRoot.findViewById(R.id.emptyListMessage).getVisibility() == View.VISIBLE);
		assertEquals(View.VISIBLE, friendsRoot.findViewById(R.id.emptyListMessage).getVisibility());
		assertEquals(View.GONE, friendsRoot.findViewById(R.id.errorScreen).getVisibility());
	}

	@Test
	public void anotherUsersSeeAllOpensThePlainFriendsList() throws Exception {
		startAs("alice");
		openMenuItem("Friends");
		SdkTestHost.await(() -> count(R.id.friendsListView) == 20);
		// Opens another user's profile from the first friend row. Its see-all button appears once
		// the profile has loaded.
		row(R.id.friendsListView, 0).performClick();
		SdkTestHost.await(() -> activity.findViewById(R.id.seeAllFriends) != null
				&& activity.findViewById(R.id.seeAllFriends).getVisibility() == View.VISIBLE);
		activity.findViewById(R.id.seeAllFriends).performClick();
		SdkTestHost.await(() -> SdkTestHost.screen() instanceof FriendsFragment && count(R.id.friendsListView) > 0);
		assertTrue(SdkTestHost.screen() instanceof FriendsFragment);
		// The plain friends screen lists that user's friends: 2 rows here, not alice's 27.
		assertEquals(2, count(R.id.friendsListView));
	}

	@Test
	public void communityFeedAlternatesRowsAndOpensProfilesAndGames() throws Exception {
		startAs("alice");
		openMenuItem("Community");
		SdkTestHost.await(() -> count(R.id.communityList) == 3);
		RecyclerView feed = list(R.id.communityList);
		// The first two rows of the feed use view types 0 and 1.
		assertEquals(0, feed.getAdapter().getItemViewType(0));
		assertEquals(1, feed.getAdapter().getItemViewType(1));
		assertEquals("bob started playing Rainbow Pop", ((TextView) row(R.id.communityList, 0).findViewById(R.id.description)).getText().toString());

		// The avatar on row 1 opens that user's profile. The wait also checks the header's
		// username, so an older profile cannot pass it.
		row(R.id.communityList, 1).findViewById(R.id.avatar).performClick();
		SdkTestHost.await(() -> SdkTestHost.screen() instanceof ProfileFragment && activity.findViewById(R.id.headerUsername) != null
				&& "erin".equals(((TextView) activity.findViewById(R.id.headerUsername)).getText().toString()));
		assertTrue(SdkTestHost.screen() instanceof ProfileFragment);

		activity.onBackPressed();
		SdkTestHost.await(() -> count(R.id.communityList) == 3);
		// Back on the feed, the game thumbnail on row 0 opens the detail screen of the game the
		// row mentions.
		row(R.id.communityList, 0).findViewById(R.id.gameThumb).performClick();
		SdkTestHost.await(() -> SdkTestHost.screen() instanceof GameDetailFragment);
		assertEquals("Rainbow Pop", activity.getSupportActionBar().getTitle());
	}

	@Test
	public void communityOpenedAgainOverItselfFillsWhenTheServerAnswersLate() throws Exception {
		startAs("alice");
		openMenuItem("Community");
		SdkTestHost.await(() -> count(R.id.communityList) == 3);
		// The first screen is kept so the await below can tell that a new community fragment
		// replaced it.
		final Fragment first = SdkTestHost.screen();
		// Leaving and reopening the screen happens while the server object's monitor is held, with
		// a 500 ms pause inside the block. The new screen must still fill with 3 rows afterwards.
		synchronized (SdkTestHost.server) {
			activity.findViewById(R.id.backToGame).performClick();
			openMenuItem("Community");
			Thread.sleep(500);
		}
		SdkTestHost.await(() -> SdkTestHost.screen() != first && count(R.id.communityList) == 3);
		assertEquals(3, count(R.id.communityList));
		assertTrue(SdkTestHost.screen() != first);
	}

	@Test
	public void communityShowsItsEmptyAndErrorStates() throws Exception {
		startAs("dave");
		// Same check as for the friends screen, using the community screen's own error, retry and
		// empty views.
		openMenuItem("Community", false);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.errorScreen).getVisibility());
		PrivateManager.setIsOnline(true);
		activity.findViewById(R.id.tryAgain).performClick();
		SdkTestHost.await(() -> activity.findViewById(R.id.emptyListMessage).getVisibility() == View.VISIBLE);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.emptyListMessage).getVisibility());
	}
}

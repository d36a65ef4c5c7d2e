/*
 * Tests the SDK's games screens under Robolectric against SdkTestHost's server: the overview with
 * its filter spinner, the filtered grid, the game detail with its gallery and tabs, and the video
 * screen. openGames opens a new games screen from the drawer and waits for its overview; openGame
 * loads a detail screen directly through ScreenManager with argument keys in a Bundle. Both wait
 * on SdkTestHost's loader and dialog state. count reads item totals from RecyclerView, ViewPager
 * and AdapterView lists alike. The overview test also checks the filters cache by counting filter
 * requests in the server log and moving the cache's saved time in preferences.
 */
package com.galdano.sdk;

import android.os.Bundle;
import android.os.Parcel;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.galdano.sdk.adapters.PopularGamesAdapter;
import com.galdano.sdk.adapters.PopularGamesRecyclerListAdapter;
import com.galdano.sdk.fragments.DrawerMenuFragment;
import com.galdano.sdk.fragments.GameDetailFragment;
import com.galdano.sdk.fragments.GamesFragment;
import com.galdano.sdk.fragments.WebFragment;
import com.galdano.sdk.fragments.YoutubeFragment;
import com.galdano.sdk.managers.FrameManager;
import com.galdano.sdk.managers.GameManager;
import com.galdano.sdk.managers.ScreenManager;
import com.galdano.sdk.models.BaseModel;
import com.galdano.sdk.models.GameDetail;
import com.galdano.sdk.models.GameFilter;
import com.galdano.sdk.models.GamePopular;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SdkGamesTest {

	/**
	 * The activity from the latest startAs or startHost. All view lookups go through it.
	 */
	private GaldanoActivity activity;
	/**
	 * The drawer's menu list. Only startAs sets it, so tests that start through startHost must not
	 * open the menu.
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
		activity = SdkTestHost.startAs(login);
		menu = (ListView) activity.findViewById(R.id.menuList);
	}

	/** Opens a new games screen and waits for its overview: a list on a phone, rows on a tablet. */
	private View openGames() throws Exception {
		// The current screen is kept so the wait requires a different GamesFragment, not the one
		// already shown.
		final Fragment before = SdkTestHost.screen();
		menu.performItemClick(null, SdkTestHost.menuTexts(menu).indexOf("Games"), 0);
		// A grid inside the overview means a filtered view is showing. The wait also needs the
		// loader hidden, so lists are filled when this returns.
		SdkTestHost.await(() -> SdkTestHost.screen() != before && overview() != null
				&& overview().findViewById(R.id.gamesGridView) == null && !SdkTestHost.loaderShowing());
		return overview();
	}

	private View overview() {
		// The first child of the games fragment's root view, or null while that fragment or its
		// view is missing.
		return !(SdkTestHost.screen() instanceof GamesFragment) || SdkTestHost.screen().getView() == null ? null
				: ((android.view.ViewGroup) SdkTestHost.screen().getView()).getChildAt(0);
	}

	private Spinner spinner() {
		// The spinner belongs to FrameManager's singleton, not to the fragment's view.
		return FrameManager.getInstance().getGamesFilterSpinner();
	}


	private int count(int id) {
		View view = activity.findViewById(id);
		if (view instanceof RecyclerView) {
			return ((RecyclerView) view).getAdapter() == null ? -1 : ((RecyclerView) view).getAdapter().getItemCount();
		}
		if (view instanceof ViewPager) {
			return ((ViewPager) view).getAdapter() == null ? -1 : ((ViewPager) view).getAdapter().getCount();
		}
		// Any other view here must be an AdapterView. A view of another kind would throw
		// ClassCastException, and a missing view gives -1.
		return view == null || ((android.widget.AdapterView) view).getAdapter() == null ? -1 : ((android.widget.AdapterView) view).getAdapter().getCount();
	}

	private void openGame(int id) throws Exception {
		Bundle args = new Bundle();
		args.putBoolean("com.galdano.sdk.ARG_CAN_GO_BACK", true);
		args.putBoolean("com.galdano.sdk.ARG_SHOW_BACK_NAVIGATION", true);
		args.putInt("com.galdano.sdk.ARG_GAME_ID", id);
		// Loads the detail screen with back navigation enabled and the game id as an argument.
		ScreenManager.loadFragment(activity, ScreenManager.ScreenItem.SCREEN_GAME_DETAIL, args, true);
		GameManager.stopGamePlay(FrameManager.ActiveFrame.GALDANO, DrawerMenuFragment.DrawerAction.CLOSED);
		// The id check makes sure the wait passes for this game's screen. A gallery or an error
		// dialog ends it, so an unknown id also returns.
		SdkTestHost.await(() -> SdkTestHost.screen() instanceof GameDetailFragment
				&& SdkTestHost.screen().getArguments().getInt("com.galdano.sdk.ARG_GAME_ID") == id
				&& !SdkTestHost.loaderShowing() && (count(R.id.gallery) > 0 || SdkTestHost.dialogBody() != null));
	}

	@Test
	public void overviewShowsFeaturedSectionsAndGamesPopularAmongFriends() throws Exception {
		startAs("alice");
		// On a phone the overview is a ListView whose header holds the featured and middle
		// sections, and whose rows hold the popular games.
		final ListView popular = (ListView) openGames();
		assertEquals(View.VISIBLE, spinner().getVisibility());
		assertEquals("Overview", ((GameFilter) spinner().getAdapter().getItem(0)).getTitle());
		// Five filters, with Overview first, fill the spinner.
		assertEquals(5, spinner().getAdapter().getCount());
		SdkTestHost.await(() -> popular.getAdapter() != null && popular.getAdapter().getCount() > popular.getHeaderViewsCount());
		// Position 0 is the header, so getView on it returns the section header.
		View header = popular.getAdapter().getView(0, null, popular);
		assertEquals(3, ((ViewPager) header.findViewById(R.id.featuredSectionGallery)).getAdapter().getCount());
		assertEquals("two sections and their separators", 4, ((android.view.ViewGroup) header.findViewById(R.id.middleSection)).getChildCount());

		Adapter rows = popular.getAdapter();
		// The popular rows are what the adapter counts beyond the header views.
		assertEquals(3, rows.getCount() - popular.getHeaderViewsCount());
		TextView first = (TextView) rows.getView(popular.getHeaderViewsCount(), null, popular).findViewById(R.id.popularGameSubtitle);
		assertEquals("erin, player01 and 8 other friends are playing Elite Hero", first.getText().toString());
		TextView second = (TextView) rows.getView(popular.getHeaderViewsCount() + 1, null, popular).findViewById(R.id.popularGameSubtitle);
		assertEquals("bob and erin are playing Rainbow Pop", second.getText().toString());

		activity.findViewById(R.id.backToGame).performClick();
		openGames();
		// Splitting the log text on the path counts its occurrences: one request yields two
		// pieces. Reopening the screen did not fetch the filters again.
		assertEquals("filters came from the cache", 1, SdkTestHost.server.log.toString().split("games/filters").length - 1);

		// Sets the saved filters time to three hours ago, 3 × 3600 × 1000 = 10,800,000 ms before
		// now. On the next open the filters are fetched again, so the count becomes 2.
		com.galdano.sdk.utils.PrefsUtil.saveLong(activity, "PREFS_GALDANO", "com.galdano.sdk.PREFS_GAMES_FILTERS_TTL", System.currentTimeMillis() - 3 * 3600 * 1000);
		activity.findViewById(R.id.backToGame).performClick();
		openGames();
		assertEquals("expired filters come from the server again", 2, SdkTestHost.server.log.toString().split("games/filters").length - 1);
	}

	@Test
	public void guestsGetTheNotLoggedInMessageInsteadOfPopularGames() throws Exception {
		// Starting with no login and pressing the guest button gives a session-less overview. Its
		// first row shows the not-logged-in view.
		startAs(null);
		activity.findViewById(R.id.guest).performClick();
		final ListView popular = (ListView) openGames();
		SdkTestHost.await(() -> popular.getAdapter() != null && popular.getAdapter().getCount() > 0);
		assertEquals(View.VISIBLE, popular.getAdapter().getView(0, null, popular).findViewById(R.id.notLoggedIn).getVisibility());
	}

	@Test
	public void popularRowsShowOnlyTheAvatarsOfTheFriendsTheyList() throws Exception {
		// Only the host is started, with no sign-in. The adapters are built directly from models
		// parsed out of JSON.
		activity = SdkTestHost.startHost();
		ArrayList<GamePopular> games = new ArrayList<>();
		// friendsCount differs from the number of listed friends on purpose: 2 with two listed, 1
		// with one, and 3 with none. This shows the avatars follow the listed friends.
		for (String json : new String[]{
				"{id:1,title:'Two',friendsCount:2,friendsPlaying:[{galdanoNickname:'bob'},{galdanoNickname:'erin'}]}",
				"{id:2,title:'One',friendsCount:1,friendsPlaying:[{galdanoNickname:'bob'}]}",
				"{id:3,title:'None listed',friendsCount:3,friendsPlaying:[]}"}) {
			games.add(BaseModel.gson.fromJson(json, GamePopular.class));
		}
		android.widget.FrameLayout parent = new android.widget.FrameLayout(activity);
		PopularGamesAdapter rows = new PopularGamesAdapter(activity, games);
		View row = rows.getView(0, null, parent);
		assertEquals(View.VISIBLE, row.findViewById(R.id.friendAvatar1).getVisibility());
		// Passing the previous row as the view to reuse checks that binding hides the second
		// avatar that the earlier game had shown.
		row = rows.getView(1, row, parent);
		assertEquals(View.VISIBLE, row.findViewById(R.id.friendAvatar0).getVisibility());
		assertEquals("the recycled row hides the avatar its game has not", View.GONE, row.findViewById(R.id.friendAvatar1).getVisibility());
		row = rows.getView(2, row, parent);
		// A game with no listed friends hides even the first avatar, although its friendsCount is
		// 3.
		assertEquals(View.GONE, row.findViewById(R.id.friendAvatar0).getVisibility());

		PopularGamesRecyclerListAdapter cards = new PopularGamesRecyclerListAdapter(activity, games);
		// The card adapter used by the tablet rows must apply the same rule to the third game.
		RecyclerView.ViewHolder card = cards.onCreateViewHolder(parent, 0);
		cards.onBindViewHolder(card, 2);
		assertEquals(View.GONE, card.itemView.findViewById(R.id.friendAvatar0).getVisibility());
	}

	@Test
	@Config(qualifiers = "xlarge")
	public void tabletOverviewShowsEachSectionInARow() throws Exception {
		startAs("alice");
		openGames();
		assertEquals(3, count(R.id.featuredSectionRecyclerView));
		assertEquals(4, count(R.id.middleSectionRecyclerView));
		assertEquals("NEW / TOP RATED", ((TextView) activity.findViewById(R.id.middleSectionTitle)).getText().toString());
		assertEquals(3, count(R.id.popularSectionRecyclerView));
	}

	@Test
	public void filterShowsItsGamesInTheGridAndAGameOpensItsDetail() throws Exception {
		startAs("alice");
		openGames();
		// Filter 3 has two games in the grid. Filter 4 has none, which shows the empty message.
		spinner().setSelection(3);
		SdkTestHost.await(() -> count(R.id.gamesGridView) == 2);
		assertEquals(2, count(R.id.gamesGridView));

		spinner().setSelection(4);
		SdkTestHost.await(() -> count(R.id.gamesGridView) == 0);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.emptyListMessage).getVisibility());

		spinner().setSelection(3);
		SdkTestHost.await(() -> count(R.id.gamesGridView) == 2);
		final Fragment shown = SdkTestHost.screen();
		activity.findViewById(R.id.backToGame).performClick();
		menu.performItemClick(null, SdkTestHost.menuTexts(menu).indexOf("Games"), 0);
		// A new games screen is opened after leaving. The assertion below checks that the spinner
		// reopens on the filter chosen last.
		SdkTestHost.await(() -> SdkTestHost.screen() != shown && count(R.id.gamesGridView) == 2);
		assertEquals("a new games screen opens on the filter picked last, and shows it", 3, spinner().getSelectedItemPosition());
		android.widget.GridView grid = (android.widget.GridView) activity.findViewById(R.id.gamesGridView);
		// getView builds a fresh cell for the first game; clicking its thumbnail opens that game's
		// detail.
		grid.getAdapter().getView(0, null, grid).findViewById(R.id.gameThumb).performClick();
		SdkTestHost.await(() -> SdkTestHost.screen() instanceof GameDetailFragment && count(R.id.gallery) > 0);
		assertEquals("Galaxy Racer", activity.getSupportActionBar().getTitle());
	}

	@Test
	public void gameDetailShowsItsDataGalleryAndNewsAndEventsPages() throws Exception {
		startAs("alice");
		openGame(1);
		assertEquals("Elite Hero", activity.getSupportActionBar().getTitle());
		// Game 1 has a video, so the gallery holds its thumbnail plus two screenshots. Game 4,
		// checked at the end, has only its two screenshots.
		assertEquals("video thumb and two screenshots", 3, count(R.id.gallery));
		assertEquals("Elite Hero: a game of the platform.", ((TextView) activity.findViewById(R.id.description)).getText().toString());
		assertEquals("Action, Casual", ((TextView) activity.findViewById(R.id.genres)).getText().toString());

		ViewPager tabs = (ViewPager) activity.findViewById(R.id.viewPager);
		assertEquals("NEWS", tabs.getAdapter().getPageTitle(1));
		// The game data handed to the first tab's fragment is written to a Parcel and read back.
		GameDetail shown = ((Fragment) tabs.getAdapter().instantiateItem(tabs, 0)).getArguments().getParcelable("com.galdano.sdk.ARG_GAME_DATA");
		Parcel parcel = Parcel.obtain();
		shown.writeToParcel(parcel, 0);
		// Rewinds the parcel before reading. Without this, createFromParcel would start after the
		// written data.
		parcel.setDataPosition(0);
		GameDetail kept = GameDetail.CREATOR.createFromParcel(parcel);
		assertEquals("the game is kept through a parcel, as Android keeps the screen's arguments", 1, kept.getId());
		assertEquals("Elite Hero", kept.getTitle());
		assertEquals(shown.getThumb(), kept.getThumb());
		assertEquals(shown.getDescription(), kept.getDescription());
		// Selecting the events tab creates its WebFragment. The loaded address ends with events_
		// and the game id.
		tabs.setCurrentItem(2);
		SdkTestHost.await(() -> true);
		WebFragment events = (WebFragment) tabs.getAdapter().instantiateItem(tabs, 2);
		String url = shadowOf((WebView) events.getView().findViewById(R.id.webView)).getLastLoadedUrl();
		assertTrue(url, url.endsWith("/pages/events_1"));

		activity.onBackPressed();
		SdkTestHost.await(() -> !(SdkTestHost.screen() instanceof GameDetailFragment));
		openGame(4);
		assertEquals("no video: just the screenshots", 2, count(R.id.gallery));
	}

	@Test
	public void unknownGameShowsTheServersError() throws Exception {
		startAs("alice");
		// Id 99 is not a known game. openGame returns on the dialog, which shows the server's
		// message.
		openGame(99);
		assertEquals("The game was not found", SdkTestHost.dialogBody());
	}

	@Test
	public void galleryPlayButtonOpensTheVideoAndAMissingIdGoesBack() throws Exception {
		startAs("alice");
		openGame(1);
		ViewPager gallery = (ViewPager) activity.findViewById(R.id.gallery);
		View page0 = ((View) gallery.getAdapter().instantiateItem(gallery, 0));
		// Page 0 of the gallery is the video thumbnail. Its play button opens the video screen
		// with the game's video id.
		page0.findViewById(R.id.playVideo).performClick();
		SdkTestHost.await(() -> SdkTestHost.screen() instanceof YoutubeFragment && ((YoutubeFragment) SdkTestHost.screen()).getLoadedVideoId() != null);
		assertEquals("vid1", ((YoutubeFragment) SdkTestHost.screen()).getLoadedVideoId());

		activity.onBackPressed();
		SdkTestHost.await(() -> SdkTestHost.screen() instanceof GameDetailFragment);
		Bundle args = new Bundle();
		// A watch address with no video parameter is refused with a toast, and the detail screen
		// stays on top.
		args.putString("com.galdano.sdk.ARG_YOUTUBE_ID", "https://www.youtube.com/watch");
		ScreenManager.loadFragment(activity, ScreenManager.ScreenItem.SCREEN_YOUTUBE, args, true);
		SdkTestHost.await(() -> true);
		assertEquals("The video was not found.", ShadowToast.getTextOfLatestToast());
		assertTrue(SdkTestHost.screen() instanceof GameDetailFragment);

		// Counting toasts shows that loading the video screen with no arguments at all shows
		// exactly one more toast and also stays on the detail screen.
		int toasts = ShadowToast.shownToastCount();
		ScreenManager.loadFragment(activity, ScreenManager.ScreenItem.SCREEN_YOUTUBE, null, true);
		SdkTestHost.await(() -> true);
		assertEquals("no arguments: one toast", toasts + 1, ShadowToast.shownToastCount());
		assertTrue(SdkTestHost.screen() instanceof GameDetailFragment);
	}
}

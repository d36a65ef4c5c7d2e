/*
 * Builds the games screen: a filter spinner in the shared toolbar, plus content in rootView that
 * shows either an overview (featured games, middle sections and games popular among friends) or a
 * grid of games for one filter. Filters come from disk when stored, otherwise from a request, and
 * each spinner selection clears rootView and rebuilds it. Each request goes through
 * RequestManager, and its result returns to one of the onEventMainThread handlers, chosen by the
 * response type. Phone and tablet get different view trees, chosen by ScreenHelpers.isTablet at
 * every step. The drawer observer, registered only while resumed, swaps the toolbar between the
 * game name and the spinner.
 */
package com.galdano.sdk.fragments;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.viewpagerindicator.LinePageIndicator;
import com.galdano.sdk.R;
import com.galdano.sdk.adapters.FeaturedGamesGalleryPagerAdapter;
import com.galdano.sdk.adapters.GamesFiltersAdapter;
import com.galdano.sdk.adapters.GamesListAdapter;
import com.galdano.sdk.adapters.GamesRecyclerListAdapter;
import com.galdano.sdk.adapters.PopularGamesAdapter;
import com.galdano.sdk.adapters.PopularGamesRecyclerListAdapter;
import com.galdano.sdk.helpers.DialogHelper;
import com.galdano.sdk.helpers.Helpers;
import com.galdano.sdk.helpers.ScreenHelpers;
import com.galdano.sdk.interfaces.observers.ObserverDrawerStatus;
import com.galdano.sdk.managers.AnalyticsManager;
import com.galdano.sdk.managers.FrameManager;
import com.galdano.sdk.managers.PrivateManager;
import com.galdano.sdk.managers.RequestManager;
import com.galdano.sdk.managers.ScreenManager;
import com.galdano.sdk.managers.SessionManager;
import com.galdano.sdk.managers.GaldanoApiClient;
import com.galdano.sdk.models.GameFilter;
import com.galdano.sdk.models.GameModel;
import com.galdano.sdk.models.GamePopular;
import com.galdano.sdk.models.GameSection;
import com.galdano.sdk.models.responses.BaseResponse;
import com.galdano.sdk.models.responses.FiltersResponse;
import com.galdano.sdk.models.responses.GamesByFilterResponse;
import com.galdano.sdk.models.responses.GamesPopularAmongFriendsResponse;
import com.galdano.sdk.models.responses.GamesResponse;
import com.galdano.sdk.ui.SmartViewPager;
import com.galdano.sdk.ui.SpacesItemDecoration;
import com.galdano.sdk.ui.GaldanoImageView;
import com.galdano.sdk.utils.CLog;

import de.greenrobot.event.EventBus;

import in.srain.cube.views.GridViewWithHeaderAndFooter;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class GamesFragment extends BaseFragment implements ObserverDrawerStatus
{
	/**
	 * Filter id that means "overview" rather than a filtered grid; performFilterSelection compares
	 * the selected spinner item id against it.
	 */
	private static int GAME_FILTER_OVERVIEW_ID = -1;
	/**
	 * Static, so it is shared by every instance and outlives a recreated view: the spinner is
	 * restored to this filter, and loadGameList sends it as the request parameter. It starts on
	 * the overview.
	 */
	private static long selectedFilter = GAME_FILTER_OVERVIEW_ID;

	/**
	 * Container emptied and refilled on each filter change; the empty-list messages are found
	 * through it because they sit inside whichever content was added last.
	 */
	private FrameLayout rootView;
	private TextView featuredSectionTitle;
	private SmartViewPager featuredSectionGallery;
	private FeaturedGamesGalleryPagerAdapter featuredSectionAdapter;
	private LinePageIndicator featuredSectionIndicator;
	private LinearLayout middleSection;
	private LinearLayout popularSection;
	private TextView popularSectionTitle;
	/**
	 * Phone overview list whose header holds the featured gallery and middle sections, while its
	 * rows are the popular games.
	 */
	private ListView popularSectionListView;
	private PopularGamesAdapter popularSectionAdapter;
	private TextView notLoggedIn;
	private GridViewWithHeaderAndFooter gamesGridView;

	/* Tablet */
	private RecyclerView featuredSectionRecyclerView;
	private GamesRecyclerListAdapter featuredSectionRecyclerListAdapter;
	private TextView middleSectionTitle;
	private RecyclerView middleSectionRecyclerView;
	private GamesRecyclerListAdapter middleSectionRecyclerListAdapter;
	private RecyclerView popularSectionRecyclerView;
	private PopularGamesRecyclerListAdapter popularSectionRecyclerListAdapter;

	/**
	 * The arguments are attached only when given, so a null bundle leaves the fragment without
	 * arguments.
	 */
	public static GamesFragment newInstance(Bundle args)
	{
		GamesFragment myFragment = new GamesFragment();
		if(args != null) {
			myFragment.setArguments(args);
		}
		return myFragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		super.onCreateView(inflater, container, savedInstanceState);

		// Counted each time the view is created, including returns from the back stack.
		AnalyticsManager.trackPageView(getActivity().getApplicationContext(), AnalyticsManager.GA_PAGE_GAMES);

		// Inflated without attaching and assigned before loadGamesFilterData, because cached
		// filters make that call clear and fill rootView at once.
		rootView = (FrameLayout) inflater.inflate(R.layout.games, container, false);

		/* Filters section */
		loadGamesFilterData();

		return rootView;
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Paired with the unregister in onPause, so drawer changes reach this screen only while it
		// is resumed.
		PrivateManager.drawerStatusSubject.register(this);
		drawerIsClosed(); // We are sure that drawer is not open
	}

	@Override
	public void onPause()
	{
		super.onPause();
		PrivateManager.drawerStatusSubject.unregister(this);
	}

	@Override
	public void onDestroyView()
	{
		super.onDestroyView();

		// The spinner is shared through FrameManager, so it is hidden when this screen's view goes.
		showGameFilters(false);

		/* Unregister to the EventBus */
		EventBus.getDefault().unregister(this);
		// All four requests this fragment can start are cancelled, so no response is delivered for
		// a view that is gone; a new view requests again.
		RequestManager.getInstance(getActivity().getApplicationContext()).cancelRequest(RequestManager.ENDPOINT_GET_FILTERS);
		RequestManager.getInstance(getActivity().getApplicationContext()).cancelRequest(RequestManager.ENDPOINT_GET_GAMES_OVERVIEW);
		RequestManager.getInstance(getActivity().getApplicationContext()).cancelRequest(RequestManager.ENDPOINT_GET_GAMES_POPULAR_AMONG_FRIENDS);
		RequestManager.getInstance(getActivity().getApplicationContext()).cancelRequest(RequestManager.ENDPOINT_GET_GAMES_BY_FILTER);
	}

	@Override
	public void drawerIsOpen()
	{
		// While the drawer is open, the toolbar shows the game name and hides the filter spinner;
		// drawerIsClosed reverses both.
		FrameManager.getInstance().setToolbarTitle(GaldanoApiClient.getGameName());
		showGameFilters(false);
	}

	@Override
	public void drawerIsClosed()
	{
		FrameManager.getInstance().setToolbarTitle("");
		showGameFilters(true);
	}

	private void loadGamesFilterData()
	{
		/* Check if we have filters in disk */
		ArrayList<GameFilter> gamesFilters = GameFilter.getGamesFilters(getActivity().getApplicationContext());
		// A null result means no filters are stored, so the request path runs. A stored list skips
		// the network and builds the spinner at once.
		if(gamesFilters != null) {
			populateFilterSpinner(gamesFilters);
		} else {
			/* Load filters from internet */
			showLoader(true);

			/* Register to the EventBus */
			if(!EventBus.getDefault().isRegistered(this)) {
				// Several paths register before a request, so each one checks first, which keeps
				// one registration whatever the order.
				EventBus.getDefault().register(this);
			}

			/* Perform request */
			RequestManager.getInstance(getActivity().getApplicationContext()).getGameFilters(RequestManager.ENDPOINT_GET_FILTERS);
		}
	}

	private void populateFilterSpinner(ArrayList<GameFilter> gamesFilters)
	{
		// The adapter uses the toolbar spinner item layout, since the spinner lives in the shared
		// toolbar owned by FrameManager.
		GamesFiltersAdapter gamesFiltersAdapter = new GamesFiltersAdapter(getActivity().getApplicationContext(), R.layout.galdano_toolbar_spinner_item, gamesFilters);
		FrameManager.getInstance().getGamesFilterSpinner().setAdapter(gamesFiltersAdapter);
		// Selection starts on the first item, then the loop below moves it to the item whose id
		// matches selectedFilter; if none matches, it stays on the first item.
		FrameManager.getInstance().getGamesFilterSpinner().setSelection(0, false);
		// The spinner shows the filter picked last, which performFilterSelection opens on.
		for (int i = 0; i < gamesFiltersAdapter.getCount(); i++) {
			// Matches by adapter item id, not by position. With filters whose ids are -1, 3 and 7
			// and selectedFilter 7, the spinner ends at position 2.
			if (gamesFiltersAdapter.getItemId(i) == selectedFilter) {
				FrameManager.getInstance().getGamesFilterSpinner().setSelection(i, false);
			}
		}
		// The listener is attached after the initial setSelection calls. performFilterSelection is
		// then called directly for the first load.
		FrameManager.getInstance().getGamesFilterSpinner().setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				CLog.i("PlayHub", "Game filter selected: " + position);
				// The item id is stored before the rebuild, since performFilterSelection and
				// loadGameList read the static field rather than a parameter.
				selectedFilter = id;
				performFilterSelection();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent)
			{

			}
		});

		/* Perform filter selection after having populated the spinner */
		performFilterSelection();
	}

	private void performFilterSelection()
	{
		/* Clear all the views in the root layout */
		rootView.removeAllViews();

		// Only the id -1 opens the overview; any other filter id loads the grid for that id.
		if(selectedFilter == GAME_FILTER_OVERVIEW_ID) {
			/* Show the "Games overview" view in the content area */
			loadGameOverView();
		} else {
			/* Show the game list according to the selected filter */
			loadGameList();
		}
	}

	/*****************
	 * Games overview
	 *****************/

	private void loadGameOverView()
	{
		/* Check the screen size */
		if(ScreenHelpers.isTablet(getActivity().getApplicationContext())) {
			loadTabletGameOverView();
		} else {
			// Phone layout: a ListView whose header carries the featured and middle sections. The
			// header is added before any adapter is set, which ListView required on older platform
			// versions.
			LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View headerView = View.inflate(getActivity(), R.layout.games_overview_header, null);
			popularSectionListView = (ListView) inflater.inflate(R.layout.games_overview_list, rootView, false);
			popularSectionListView.addHeaderView(headerView);
			rootView.addView(popularSectionListView);

			/* Header initialization */
			featuredSectionTitle = (TextView) headerView.findViewById(R.id.featuredSectionTitle);
			featuredSectionGallery = (SmartViewPager) headerView.findViewById(R.id.featuredSectionGallery);
			featuredSectionIndicator = (LinePageIndicator) headerView.findViewById(R.id.featuredSectionIndicator);
			middleSection = (LinearLayout) headerView.findViewById(R.id.middleSection);
			popularSection = (LinearLayout) headerView.findViewById(R.id.popularSection);
			popularSectionTitle = (TextView) headerView.findViewById(R.id.popularSectionTitle);
			notLoggedIn = (TextView) headerView.findViewById(R.id.notLoggedIn);

			/* Resize the gallery to a 4:11 height/width ratio once its width is known */
			featuredSectionGallery.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
			{
				@Override
				public void onGlobalLayout()
				{
					// Height is width times 4 over 11 in integer arithmetic; a width of 1100 gives
					// 400, and 1000 gives 363.
					int newHeight = featuredSectionGallery.getWidth() * 4 / 11;
					// Before the first layout, the width and so the height are 0. The listener
					// then stays registered and tries again on the next layout pass.
					if(newHeight != 0) {
						LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
								ViewGroup.LayoutParams.MATCH_PARENT, newHeight);
						featuredSectionGallery.setLayoutParams(lp);
						// The pre-16 API names the removal method differently; removing it once a
						// real height is set stops further resizes.
						if(Build.VERSION.SDK_INT < 16) {
							featuredSectionGallery.getViewTreeObserver().removeGlobalOnLayoutListener(this);
						} else {
							featuredSectionGallery.getViewTreeObserver().removeOnGlobalLayoutListener(this);
						}
					}
				}
			});

			/* Show the loader */
			showLoader(true);

			/* Register to the EventBus */
			if(!EventBus.getDefault().isRegistered(this)) {
				EventBus.getDefault().register(this);
			}

			/* Perform request */
			RequestManager.getInstance(getActivity().getApplicationContext()).getGamesOverview(RequestManager.ENDPOINT_GET_GAMES_OVERVIEW);
		}
	}

	/**
	 * Tablet layout: the same layout name is searched for section titles and horizontal
	 * RecyclerViews directly, with no list header.
	 */
	private void loadTabletGameOverView()
	{
		View view = View.inflate(getActivity(), R.layout.games_overview_list, null);
		rootView.addView(view);

		/* Header initialization */
		featuredSectionTitle = (TextView) view.findViewById(R.id.featuredSectionTitle);
		featuredSectionRecyclerView = (RecyclerView) view.findViewById(R.id.featuredSectionRecyclerView);
		middleSectionTitle = (TextView) view.findViewById(R.id.middleSectionTitle);
		middleSectionRecyclerView = (RecyclerView) view.findViewById(R.id.middleSectionRecyclerView);
		popularSection = (LinearLayout) view.findViewById(R.id.popularSection);
		popularSectionTitle = (TextView) view.findViewById(R.id.popularSectionTitle);
		notLoggedIn = (TextView) view.findViewById(R.id.notLoggedIn);
		popularSectionRecyclerView = (RecyclerView) view.findViewById(R.id.popularSectionRecyclerView);

		/* Show the loader */
		showLoader(true);

		/* Register to the EventBus */
		if(!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}

		/* Perform request */
		RequestManager.getInstance(getActivity().getApplicationContext()).getGamesOverview(RequestManager.ENDPOINT_GET_GAMES_OVERVIEW);
	}

	/**
	 * Receives the first section of the overview response, or null when there is none.
	 */
	private void fillFeaturedSection(GameSection featured)
	{
		if(ScreenHelpers.isTablet(getActivity().getApplicationContext())) {
			fillTabletFeaturedSection(featured);
		} else {
			/* Check if we have featured sections games */
			if((featured == null) || (featured.getGamesList() == null) || (featured.getGamesList().size() == 0)) {
				featuredSectionGallery.setVisibility(View.GONE);
				rootView.findViewById(R.id.emptyFeaturedListMessage).setVisibility(View.VISIBLE);
				return;
			}

			/* Set the featured section title */
			featuredSectionTitle.setText(featured.getTitle().toUpperCase());

			/* Populate gallery */
			featuredSectionAdapter = new FeaturedGamesGalleryPagerAdapter(getActivity(), featured.getGamesList());
			featuredSectionGallery.setAdapter(featuredSectionAdapter);
			// The indicator is bound after the adapter is set, so it sees the pages, and it starts
			// on the first one.
			featuredSectionIndicator.setViewPager(featuredSectionGallery);
			featuredSectionIndicator.setCurrentItem(0);
		}
	}

	/**
	 * Same empty rule as the phone branch; the games otherwise go into a horizontal list with
	 * micro spacing.
	 */
	private void fillTabletFeaturedSection(GameSection featured)
	{
		/* Check if we have featured sections games */
		if((featured == null) || (featured.getGamesList() == null) || (featured.getGamesList().size() == 0)) {
			featuredSectionRecyclerView.setVisibility(View.GONE);
			rootView.findViewById(R.id.emptyFeaturedListMessage).setVisibility(View.VISIBLE);
			return;
		}

		/* Set the featured section title */
		featuredSectionTitle.setText(featured.getTitle().toUpperCase());

		/* Populate gallery */
		featuredSectionRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity().getApplicationContext(), LinearLayoutManager.HORIZONTAL, false));
		featuredSectionRecyclerView.addItemDecoration(new SpacesItemDecoration(getResources().getDimensionPixelSize(R.dimen.space_micro), 0));
		featuredSectionRecyclerListAdapter = new GamesRecyclerListAdapter(getActivity(), featured.getGamesList());
		featuredSectionRecyclerView.setAdapter(featuredSectionRecyclerListAdapter);
	}

	/**
	 * Phone branch: builds one generic section view per section and adds a gray separator after
	 * each, the last included. A null or empty list returns early and leaves middleSection as
	 * inflated.
	 */
	private void fillMiddleSections(ArrayList<GameSection> gameSections)
	{
		if(ScreenHelpers.isTablet(getActivity().getApplicationContext())) {
			fillTabletMiddleSections(gameSections);
		} else {
			/* Check if we have middle sections games */
			if((gameSections == null) || (gameSections.size() == 0)) {
				return;
			}

			// Clears anything built earlier in this container before adding the new sections.
			middleSection.removeAllViews();

			/* Create new sections */
			LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			for(int i = 0; i < gameSections.size(); i++) {
				final GameSection gameSection = gameSections.get(i);
				View sectionView = inflater.inflate(R.layout.games_section_generic, null, false);
				TextView sectionTitle = (TextView) sectionView.findViewById(R.id.sectionTitle);
				sectionTitle.setText(gameSection.getTitle().toUpperCase());
				ArrayList<GameModel> games = gameSection.getGamesList();

				for(int j = 0; j < games.size(); j++) {
					final GameModel game = games.get(j);
					// Game j fills the view whose id is named gameThumb plus j, resolved by name
					// at runtime; the third game (j 2) goes to gameThumb2. Each section therefore
					// must hold no more games than games_section_generic has gameThumb views.
					int resourceId = getResources().getIdentifier("gameThumb" + j, "id",
							getActivity().getPackageName());
					GaldanoImageView gameImage = (GaldanoImageView) sectionView.findViewById(resourceId);
					ImageLoader.getInstance().displayImage(game.getThumb(), gameImage);
					// Only slots that receive a game are made visible; other slots keep the
					// visibility the layout gives them.
					gameImage.setVisibility(View.VISIBLE);
					gameImage.setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							// Logs the click with the game title as label, then opens the game
							// detail screen with back navigation enabled and the game id and title
							// as arguments.
							AnalyticsManager.trackEvent(getActivity().getApplicationContext(), AnalyticsManager.GA_PAGE_GAMES, AnalyticsManager.GA_ACTION_CLICK, game.getTitle(), 0L);
							Bundle args = new Bundle();
							args.putBoolean("com.galdano.sdk.ARG_CAN_GO_BACK", true);
							args.putBoolean("com.galdano.sdk.ARG_SHOW_BACK_NAVIGATION", true);
							args.putInt("com.galdano.sdk.ARG_GAME_ID", game.getId());
							args.putString("com.galdano.sdk.ARG_GAME_TITLE", game.getTitle());
							ScreenManager.loadFragment(getActivity(), ScreenManager.ScreenItem.SCREEN_GAME_DETAIL, args, true);
						}
					});
				}
				middleSection.addView(sectionView);

				/* Add a separator after each section */
				View separator = inflater.inflate(R.layout.separator_gray_line, middleSection, false);
				middleSection.addView(separator);
			}
		}
	}

	/**
	 * Tablet branch: every middle section is merged into one horizontal list under one joined
	 * title. A null or empty list hides it and shows the empty-random message.
	 */
	private void fillTabletMiddleSections(ArrayList<GameSection> gameSections)
	{
		/* Check if we have middle sections games */
		if((gameSections == null) || (gameSections.size() == 0)) {
			middleSectionRecyclerView.setVisibility(View.GONE);
			rootView.findViewById(R.id.emptyRandomListMessage).setVisibility(View.VISIBLE);
			return;
		}

		String title = "";
		ArrayList<GameModel> fullList = new ArrayList<>();
		for(GameSection gameSection : gameSections) {
			// The separator is added only before the second and later titles, so sections titled
			// Action and Puzzle give "ACTION / PUZZLE".
			title += title.isEmpty() ? "" : " / ";
			title += gameSection.getTitle();
			fullList.addAll(gameSection.getGamesList());
		}

		/* Set the middle section title */
		middleSectionTitle.setText(title.toUpperCase());

		/* Populate list */
		middleSectionRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity().getApplicationContext(), LinearLayoutManager.HORIZONTAL, false));
		middleSectionRecyclerView.addItemDecoration(new SpacesItemDecoration(getResources().getDimensionPixelSize(R.dimen.space_micro), 0));
		middleSectionRecyclerListAdapter = new GamesRecyclerListAdapter(getActivity(), fullList);
		middleSectionRecyclerView.setAdapter(middleSectionRecyclerListAdapter);
	}

	/**
	 * Phone branch with three empty cases: a null list shows the empty message and is swapped for
	 * an empty list; signed in with no games shows the same message; signed out with no games
	 * shows the not-logged-in text.
	 */
	private void fillPopularGamesSections(ArrayList<GamePopular> popularGames)
	{
		if(ScreenHelpers.isTablet(getActivity().getApplicationContext())) {
			fillTabletPopularGamesSections(popularGames);
		} else {
			/* Check if the signed-in user has popular games or not */
			if(popularGames == null) {
				/* Show the empty popular list message */
				rootView.findViewById(R.id.emptyPopularListMessage).setVisibility(View.VISIBLE);
				popularGames = new ArrayList<>();
			} else if((SessionManager.getInstance().isSessionValid()) && (popularGames.size() == 0)) {
				/* Show the empty popular list message */
				rootView.findViewById(R.id.emptyPopularListMessage).setVisibility(View.VISIBLE);
			} else if((!SessionManager.getInstance().isSessionValid()) && (popularGames.size() == 0)) {
				/* We are not signed-in, so the user has no popular list */
				notLoggedIn.setVisibility(View.VISIBLE);
			}

			/* Populate list */
			popularSectionAdapter = new PopularGamesAdapter(getActivity(), popularGames);
			popularSectionListView.setAdapter(popularSectionAdapter);
		}
	}

	/**
	 * Tablet branch: a null list and an empty list are handled alike; the message depends on the
	 * session, and the list is hidden.
	 */
	private void fillTabletPopularGamesSections(ArrayList<GamePopular> popularGames)
	{
		/* Check if the signed-in user has popular games or not */
		if((popularGames == null) || (popularGames.size() == 0)) {
			/* Update visibility */
			if(SessionManager.getInstance().isSessionValid()) {
				/* Show the empty popular list message */
				rootView.findViewById(R.id.emptyPopularListMessage).setVisibility(View.VISIBLE);
			} else {
				/* We are not signed-in, so the user has no popular list */
				notLoggedIn.setVisibility(View.VISIBLE);
			}
			popularSectionRecyclerView.setVisibility(View.GONE);
			return;
		}

		/* Populate gallery */
		popularSectionRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity().getApplicationContext(), LinearLayoutManager.HORIZONTAL, false));
		popularSectionRecyclerView.addItemDecoration(new SpacesItemDecoration(getResources().getDimensionPixelSize(R.dimen.space_micro), 0));
		popularSectionRecyclerListAdapter = new PopularGamesRecyclerListAdapter(getActivity(), popularGames);
		popularSectionRecyclerView.setAdapter(popularSectionRecyclerListAdapter);
	}

	/***************
	 * Game listing
	 ***************/

	private void loadGameList()
	{
		// Adds the grid layout to the cleared rootView and finds the grid through rootView, so
		// gamesGridView always points at the latest grid.
		LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		rootView.addView(inflater.inflate(R.layout.games_grid, null, false));
		gamesGridView = (GridViewWithHeaderAndFooter) rootView.findViewById(R.id.gamesGridView);

		/* Show the loader */
		showLoader(true);

		/* Register to the EventBus */
		if(!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}

		/* Perform request */
		RequestManager.getInstance(getActivity().getApplicationContext()).getGamesByFilter(String.valueOf(selectedFilter), RequestManager.ENDPOINT_GET_GAMES_BY_FILTER);
	}

	/**
	 * The spinner belongs to FrameManager and is shared with other screens, so this only toggles
	 * its visibility.
	 */
	public void showGameFilters(boolean show)
	{
		FrameManager.getInstance().getGamesFilterSpinner().setVisibility((show ? View.VISIBLE : View.GONE));
	}

	/**************
	 * EventBus
	 **************/

	public void onEventMainThread(FiltersResponse response)
	{
		CLog.i("PlayHub", "onEvent callback received: FiltersResponse");
		// The loader is hidden first, so it goes away on success and on failure alike.
		showLoader(false);

		if(BaseResponse.isOkAndWellFormed(response)) {
			Type listType = new TypeToken<ArrayList<GameFilter>>() {}.getType();
			// The response message is a JSON array, parsed by Gson into a typed list through the
			// TypeToken.
			ArrayList<GameFilter> gamesFilters = new Gson().fromJson(response.getMessage(), listType);

			// Only a non-empty list is stored; an empty one still fills the spinner but is not
			// written to disk.
			if(gamesFilters.size() > 0) {
				/* Store the filters on disk */
				GameFilter.saveGamesFilters(getActivity().getApplicationContext(), gamesFilters);
			}

			/* Populate the spinner */
			populateFilterSpinner(gamesFilters);
		} else {
			// The server message is shown when a response exists; a null response falls back to
			// the generic request-failed text.
			String s = (response != null ? response.getMessage() : getString(R.string.error_request_failed));
			DialogHelper.showErrorMessage(getActivity(), null, s);
		}
	}

	/**
	 * Overview handler: index 0 is the featured section and the remaining sections are the middle
	 * ones, after which the popular list is filled or requested.
	 */
	public void onEventMainThread(GamesResponse response)
	{
		CLog.i("PlayHub", "onEvent callback received: GamesResponse");
		showLoader(false);

		if(BaseResponse.isOkAndWellFormed(response)) {
			Type listType = new TypeToken<ArrayList<GameSection>>() {}.getType();
			ArrayList<GameSection> gameSections = new Gson().fromJson(response.getMessage(), listType);

			/* Check featured list */
			if((gameSections != null) && (gameSections.size() > 0)) {
				fillFeaturedSection(gameSections.get(0));
			} else {
				fillFeaturedSection(null);
			}

			/* Check middle sections */
			if((gameSections != null) && (gameSections.size() > 1)) {
				gameSections.remove(0);
				fillMiddleSections(gameSections);
			} else {
				fillMiddleSections(null);
			}

			/* Check popular list */
			if(SessionManager.getInstance().isSessionValid()) {
				// Shown again because it was hidden at the top of this handler; the popular
				// handler hides it once that response arrives.
				showLoader(true);

				/* Register to the EventBus */
				if(!EventBus.getDefault().isRegistered(this)) {
					EventBus.getDefault().register(this);
				}

				/* Perform request */
				RequestManager.getInstance(getActivity().getApplicationContext()).getGamesPopularAmongFriends(RequestManager.ENDPOINT_GET_GAMES_POPULAR_AMONG_FRIENDS);
			} else {
				fillPopularGamesSections(new ArrayList<GamePopular>());
			}
		} else {
			String s = (response != null ? response.getMessage() : getString(R.string.error_request_failed));
			DialogHelper.showErrorMessage(getActivity(), null, s);
		}
	}

	public void onEventMainThread(GamesPopularAmongFriendsResponse response)
	{
		CLog.i("PlayHub", "onEvent callback received: GamesPopularAmongFriendsResponse");
		showLoader(false);

		if(BaseResponse.isOkAndWellFormed(response)) {
			Type listType = new TypeToken<ArrayList<GamePopular>>() {}.getType();
			// The parsed list may be null, which the phone branch treats as an empty list with the
			// empty message shown.
			ArrayList<GamePopular> popularGames = new Gson().fromJson(response.getMessage(), listType);
			fillPopularGamesSections(popularGames);
		} else {
			String s = (response != null ? response.getMessage() : getString(R.string.error_request_failed));
			DialogHelper.showErrorMessage(getActivity(), null, s);
		}
	}

	public void onEventMainThread(GamesByFilterResponse response)
	{
		CLog.i("PlayHub", "onEvent callback received: GamesByFilterResponse");
		showLoader(false);

		if(BaseResponse.isOkAndWellFormed(response)) {
			Type listType = new TypeToken<ArrayList<GameModel>>() {}.getType();
			ArrayList<GameModel> filteredGames = new Gson().fromJson(response.getMessage(), listType);
			// Fills the grid found by the latest loadGameList. The empty view makes the empty-list
			// message appear when no games come back.
			GamesListAdapter gamesListAdapter = new GamesListAdapter(getActivity(), filteredGames);
			gamesGridView.setAdapter(gamesListAdapter);
			gamesGridView.setEmptyView(rootView.findViewById(R.id.emptyListMessage));
		} else {
			String s = (response != null ? response.getMessage() : getString(R.string.error_request_failed));
			DialogHelper.showErrorMessage(getActivity(), null, s);
		}
	}
}

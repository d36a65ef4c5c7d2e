/*
 * Feeds a list view with one row per game, each showing a thumbnail loaded through the shared
 * ImageLoader and the game title. Rows are recycled through a ViewHolder kept as the view tag, so
 * child lookups happen once per inflated view. Tapping the thumbnail of a game with a positive id
 * records an analytics click and asks ScreenManager to open the game detail screen with back
 * navigation enabled.
 */
package com.galdano.sdk.adapters;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.galdano.sdk.R;
import com.galdano.sdk.managers.AnalyticsManager;
import com.galdano.sdk.managers.ScreenManager;
import com.galdano.sdk.models.GameModel;
import com.galdano.sdk.ui.GaldanoImageView;

import java.util.ArrayList;

/**
 * GamesListAdapter is used to display list of games
 */
public class GamesListAdapter extends BaseAdapter {

	/**
	 * Kept for the click handler, which takes its application context for analytics and casts it
	 * to FragmentActivity to load the detail screen, so the activity passed in must be a
	 * FragmentActivity or a tap throws ClassCastException.
	 */
	private Activity mActivity;
	private LayoutInflater inflater;
	/**
	 * Held by reference as passed in; a null list is tolerated by getCount, which then reports no
	 * rows.
	 */
	private ArrayList<GameModel> games;

	/**
	 * Create new GamesListAdapter instance
	 *
	 * @param activity App activity
	 * @param games    List of games
	 */
	public GamesListAdapter(Activity activity, ArrayList<GameModel> games) {
		mActivity = activity;
		this.games = games;
		inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final GameModel item = games.get(position);
		final ViewHolder holder;
		// A fresh view is inflated and its children looked up once; later calls that get this view
		// back as convertView reuse them from the tag set here.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.games_vertical_list_item,
					parent, false);
			holder = new ViewHolder();
			holder.gameThumb = (GaldanoImageView) convertView
					.findViewById(R.id.gameThumb);
			holder.gameTitle = (TextView) convertView
					.findViewById(R.id.gameTitle);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		ImageLoader.getInstance().displayImage(item.getThumb(),
				holder.gameThumb);
		holder.gameTitle.setText(item.getTitle());

		// Only ids above zero get a click handler; for 0 or a negative id the listener is cleared,
		// because a recycled row would otherwise still open the game it showed before.
		if (item.getId() > 0) {
			holder.gameThumb.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					AnalyticsManager.trackEvent(mActivity.getApplicationContext(),
							AnalyticsManager.GA_PAGE_GAMES, AnalyticsManager.GA_ACTION_CLICK, item.getTitle(), 0L);

					Bundle args = new Bundle();
					args.putBoolean("com.galdano.sdk.ARG_CAN_GO_BACK", true);
					args.putBoolean("com.galdano.sdk.ARG_SHOW_BACK_NAVIGATION", true);
					// The game id and title reach the detail screen through these argument keys.
					args.putInt("com.galdano.sdk.ARG_GAME_ID", item.getId());
					args.putString("com.galdano.sdk.ARG_GAME_TITLE", item.getTitle());

					ScreenManager.loadFragment((FragmentActivity) mActivity,
							ScreenManager.ScreenItem.SCREEN_GAME_DETAIL,
							args, true);
				}
			});
		} else {
			holder.gameThumb.setOnClickListener(null);
		}
		return convertView;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public int getCount() {
		return games == null ? 0 : games.size();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Object getItem(int position) {
		return games.get(position);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public long getItemId(int position) {
		// Returns the row position, not the game id.
		return position;
	}

	/**
	 * Private class ViewHolder is used by getView() method to hold games list
	 * item views
	 */
	private static class ViewHolder {
		private GaldanoImageView gameThumb;
		private TextView gameTitle;
	}
}

/*
 * Binds popular games into a RecyclerView, using the same row layout as the list-view adapter but
 * leaving view handling to PopularGameItemViewHolder. onBindViewHolder derives the first two
 * friend names and the count of further friends from each game, then passes them, the thumbnail,
 * each avatar URL and the game itself to the holder's setters.
 */
package com.galdano.sdk.adapters;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galdano.sdk.R;
import com.galdano.sdk.models.GamePopular;
import com.galdano.sdk.models.UserPrivate;
import com.galdano.sdk.ui.PopularGameItemViewHolder;

import java.util.List;

/**
 * PopularGamesRecyclerListAdapter is used to display Most popular games list
 * view
 */
public class PopularGamesRecyclerListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	/**
	 * Held by reference as passed in; a null list yields zero items in getItemCount.
	 */
	private List<GamePopular> mItemList;
	private Activity activity;

	/**
	 * Create new PopularGamesRecyclerListAdapter instance
	 *
	 * @param activity  App activity
	 * @param itemsList List of popular games
	 */
	public PopularGamesRecyclerListAdapter(Activity activity, List<GamePopular> itemsList) {
		this.activity = activity;
		this.mItemList = itemsList;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View v = LayoutInflater.from(parent.getContext()).inflate(
				R.layout.games_popular_list_item, parent, false);
		return PopularGameItemViewHolder.newInstance(activity, v);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder viewholder, int position) {
		final GamePopular item = mItemList.get(position);
		// The cast holds because onCreateViewHolder only creates PopularGameItemViewHolder
		// instances.
		PopularGameItemViewHolder holder = (PopularGameItemViewHolder) viewholder;

		holder.setGameThumb(item.getThumb());

		// Names default to empty so the holder always gets two strings, whether zero, one or more
		// friends are listed.
		String friend0 = "";
		String friend1 = "";
		if (item.getFriendsPlaying() != null && !item.getFriendsPlaying().isEmpty()) {
			friend0 = item.getFriendsPlaying().get(0).getGaldanoNickname();
			if (item.getFriendsPlaying().size() > 1) {
				friend1 = item.getFriendsPlaying().get(1).getGaldanoNickname();
			}
		}

		// A friend count of 4 with two listed friends passes 2 as the rest; with no list the full
		// count is passed.
		int restOfFriendsPlaying;
		if (item.getFriendsPlaying() != null) {
			restOfFriendsPlaying = item.getFriendsCount() - item.getFriendsPlaying().size();
		} else {
			restOfFriendsPlaying = item.getFriendsCount();
		}

		holder.setGameTitle(item.getFriendsCount(), friend0, friend1, restOfFriendsPlaying,
				item.getTitle());

		if (item.getFriendsPlaying() != null) {
			for (int i = 0; i < item.getFriendsPlaying().size(); i++) {
				UserPrivate player = item.getFriendsPlaying().get(i);
				// Each listed friend's avatar URL goes to the holder together with its index in
				// the list.
				holder.setFriendAvatar(i, player.getAvatarUrl());
			}
		}

		holder.setClickListener(item);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public int getItemCount() {
		return mItemList == null ? 0 : mItemList.size();
	}

}

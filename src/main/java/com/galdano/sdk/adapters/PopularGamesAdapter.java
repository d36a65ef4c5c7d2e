/*
 * Feeds a list view of popular games; each row shows a thumbnail, up to two round friend avatars
 * and a subtitle naming friends who play the game. getView reuses rows through a ViewHolder tag,
 * chooses the subtitle string by the game's friend count, and loads avatars asynchronously,
 * rounding either the loaded bitmap or a placeholder when loading fails. Tapping a row logs an
 * analytics click and opens the game detail screen through ScreenManager.
 */
package com.galdano.sdk.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.galdano.sdk.R;
import com.galdano.sdk.helpers.Helpers;
import com.galdano.sdk.managers.AnalyticsManager;
import com.galdano.sdk.managers.ScreenManager;
import com.galdano.sdk.models.GamePopular;
import com.galdano.sdk.models.UserPrivate;
import com.galdano.sdk.ui.GaldanoImageView;

import java.util.ArrayList;

/**
 * PopularGamesAdapter is used to display Most popular games list view
 */
public class PopularGamesAdapter extends BaseAdapter {

	/**
	 * Used for resources, for the liveness check in the avatar callbacks and, cast to
	 * FragmentActivity, to open the detail screen, so it must be a FragmentActivity for taps to
	 * work.
	 */
	private Activity activity;
	private LayoutInflater inflater;
	private ArrayList<GamePopular> popularGames;

	/**
	 * Create new PopularGamesAdapter instance
	 *
	 * @param activity     App activity
	 * @param popularGames List of popular games
	 */
	public PopularGamesAdapter(Activity activity,
	                           ArrayList<GamePopular> popularGames) {
		this.activity = activity;
		this.popularGames = popularGames;
		this.inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Final so the click listener below can read this game when the tap happens.
		final GamePopular item = popularGames.get(position);
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.games_popular_list_item,
					parent, false);
			holder = new ViewHolder();
			holder.popularGame = (FrameLayout) convertView
					.findViewById(R.id.popularGame);
			holder.popularGameThumb = (GaldanoImageView) convertView
					.findViewById(R.id.popularGameThumb);
			holder.friendAvatar0 = (ImageView) convertView
					.findViewById(R.id.friendAvatar0);
			holder.friendAvatar1 = (ImageView) convertView
					.findViewById(R.id.friendAvatar1);
			holder.popularGameSubtitle = (TextView) convertView
					.findViewById(R.id.popularGameSubtitle);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		ImageLoader.getInstance().displayImage(item.getThumb(),
				holder.popularGameThumb);

		// Names default to empty so the format strings still get an argument when fewer than two
		// friends are listed, or none.
		String friend0 = "";
		String friend1 = "";
		if(item.getFriendsPlaying() != null && !item.getFriendsPlaying().isEmpty()) {
			friend0 = item.getFriendsPlaying().get(0).getGaldanoNickname();
			if (item.getFriendsPlaying().size() > 1) {
				friend1 = item.getFriendsPlaying().get(1).getGaldanoNickname();
			}
		}
		
		// Friends counted but not listed by name: a friend count of 5 with two listed friends
		// gives 3, which is both the plural quantity and a format argument below. With no list the
		// whole count is used.
		int restOfFriendsPlaying;
		if (item.getFriendsPlaying() != null) {
			restOfFriendsPlaying = item.getFriendsCount()
					- item.getFriendsPlaying().size();
		} else {
			restOfFriendsPlaying = item.getFriendsCount();
		}
		
		// The subtitle form follows getFriendsCount, not the size of the listed friends: a count
		// of 1 names one friend, 2 names two, and above 2 names two plus the rest. For a count of
		// 0 or below no branch runs and setText is not called.
		if (item.getFriendsCount() == 1) {
			holder.popularGameSubtitle.setText(Html.fromHtml(activity
					.getResources().getString(
							R.string.games_a_friend_is_playing_this_game,
							friend0, item.getTitle())));
		} else if (item.getFriendsCount() == 2) {
			holder.popularGameSubtitle.setText(Html.fromHtml(activity
					.getResources()
					.getString(
							R.string.games_two_friends_are_playing_this_game,
							friend0, friend1, item.getTitle())));
		} else if (item.getFriendsCount() > 2) {
			// getQuantityString chooses the plural form from restOfFriendsPlaying and also
			// receives it as a format argument, so a rest of 1 and a rest of 3 can read
			// differently.
			holder.popularGameSubtitle
					.setText(Html
							.fromHtml(activity
									.getResources()
									.getQuantityString(
											R.plurals.games_two_friends_and_others_are_playing_this_game,
											restOfFriendsPlaying, friend0,
											friend1, restOfFriendsPlaying,
											item.getTitle())));
		}

		// A recycled row may show the avatars of the game it showed before.
		holder.friendAvatar0.setVisibility(View.GONE);
		holder.friendAvatar1.setVisibility(View.GONE);
		// Avatar views become visible only for listed friends; index 0 uses the first view and any
		// later index uses the second.
		if(item.getFriendsPlaying() != null) {
			for (int i = 0; i < item.getFriendsPlaying().size(); i++) {
				UserPrivate player = item.getFriendsPlaying().get(i);
				final ImageView avatarImage = i == 0 ? holder.friendAvatar0
						: holder.friendAvatar1;
				avatarImage.setVisibility(View.VISIBLE);
				ImageLoader.getInstance().displayImage(player.getAvatarUrl(),
						avatarImage, new ImageLoadingListener() {

							@Override
							public void onLoadingStarted(String imageUri, View view) {
							}

							@Override
							public void onLoadingFailed(String imageUri, View view,
							                            FailReason failReason) {
								// The callback runs once loading ends, which may be after the
								// activity started closing, so the bitmap is set only while the
								// activity exists and is not finishing.
								if (activity != null && !activity.isFinishing()) {
									// On failure a placeholder head image is decoded from
									// resources and rounded the same way as a loaded avatar.
									Bitmap bmp = BitmapFactory.decodeResource(
											activity.getResources(),
											R.drawable.img_placeholder_head);
									avatarImage.setImageBitmap(Helpers
											.getRoundedCornerBitmap(bmp, 360));
								}
							}

							@Override
							public void onLoadingComplete(String imageUri, View view,
							                              Bitmap loadedImage) {
								if (activity != null && !activity.isFinishing()) {
									avatarImage.setImageBitmap(Helpers
											.getRoundedCornerBitmap(loadedImage, 360));
								}
							}

							@Override
							public void onLoadingCancelled(String imageUri, View view) {
							}
						});
			}
		}

		// The listener is replaced on every call, so a recycled row opens the game it currently
		// shows.
		holder.popularGame.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AnalyticsManager.trackEvent(activity.getApplicationContext(),
						AnalyticsManager.GA_PAGE_GAMES, AnalyticsManager.GA_ACTION_CLICK, item.getTitle(), 0L);

				Bundle args = new Bundle();
				args.putBoolean("com.galdano.sdk.ARG_CAN_GO_BACK", true);
				args.putBoolean("com.galdano.sdk.ARG_SHOW_BACK_NAVIGATION", true);
				args.putInt("com.galdano.sdk.ARG_GAME_ID", item.getId());
				args.putString("com.galdano.sdk.ARG_GAME_TITLE", item.getTitle());

				ScreenManager.loadFragment((FragmentActivity) activity,
						ScreenManager.ScreenItem.SCREEN_GAME_DETAIL, args, true);
			}
		});

		return convertView;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public int getCount() {
		// A null list gives zero rows instead of throwing.
		return popularGames == null ? 0 : popularGames.size();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Object getItem(int position) {
		return popularGames.get(position);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public long getItemId(int position) {

		// Returns the position rather than the game id.
		return position;
	}

	/**
	 * Private class ViewHolder is used by getView() method to hold most popular
	 * games list item views
	 */
	private static class ViewHolder {
		private FrameLayout popularGame;
		private GaldanoImageView popularGameThumb;
		private ImageView friendAvatar0;
		private ImageView friendAvatar1;
		private TextView popularGameSubtitle;
	}
}

/*
 * Shows the games a user plays as tiles: every row is built from the profile_playing_game_item
 * layout, and binding sets initials from the game's title and a click listener that carries the
 * game. The list is kept by reference, so later changes made by the caller show only after a
 * notify call; a null list counts as empty.
 */
package com.galdano.sdk.adapters;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galdano.sdk.R;
import com.galdano.sdk.models.GameModel;
import com.galdano.sdk.ui.PlayingGameItemViewHolder;

import java.util.ArrayList;

/** The games a user plays, as tiles with their initials; each opens its game's detail. */
public class PlayingGamesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final Activity activity;
    private final ArrayList<GameModel> mItemList;

    public PlayingGamesAdapter(Activity activity, ArrayList<GameModel> itemsList) {
        this.activity = activity;
        this.mItemList = itemsList;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.profile_playing_game_item, parent, false);
        return PlayingGameItemViewHolder.newInstance(activity, v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // The cast relies on onCreateViewHolder creating this holder type for every row, since
        // there is only one view type.
        PlayingGameItemViewHolder holder = (PlayingGameItemViewHolder) viewHolder;
        GameModel game = mItemList.get(position);
        holder.setInitials(game.getTitle());
        holder.setClickListener(game);
    }

    @Override
    public int getItemCount() {
        return mItemList == null ? 0 : mItemList.size();
    }
}

/*
 * Shows a list of games as thumbnails: every row is built from the games_list_item layout, and
 * binding sets the game's thumb and a click listener that carries the game. The list is kept by
 * reference, so later changes made by the caller show only after a notify call; a null list counts
 * as empty.
 */
package com.galdano.sdk.adapters;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galdano.sdk.R;
import com.galdano.sdk.models.GameModel;
import com.galdano.sdk.ui.GameItemViewHolder;

import java.util.ArrayList;

/** A row of game thumbnails; each opens its game's detail. */
public class GamesRecyclerListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final Activity activity;
    private final ArrayList<GameModel> mItemList;

    public GamesRecyclerListAdapter(Activity activity, ArrayList<GameModel> itemsList) {
        this.activity = activity;
        this.mItemList = itemsList;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.games_list_item, parent, false);
        return GameItemViewHolder.newInstance(activity, v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // The cast relies on onCreateViewHolder creating this holder type for every row, since
        // there is only one view type.
        GameItemViewHolder holder = (GameItemViewHolder) viewHolder;
        GameModel game = mItemList.get(position);
        holder.setAvatar(game.getThumb());
        holder.setClickListener(game);
    }

    @Override
    public int getItemCount() {
        return mItemList == null ? 0 : mItemList.size();
    }
}

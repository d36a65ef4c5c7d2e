/*
 * Binds community actions to a RecyclerView whose rows alternate between a left-aligned and a
 * right-aligned layout by position. Each row is a CommunityViewHolder built with the host activity
 * and filled with the action's user name, avatar, description and game thumbnail.
 */
package com.galdano.sdk.adapters;

import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galdano.sdk.R;
import com.galdano.sdk.models.CommunityAction;
import com.galdano.sdk.ui.CommunityViewHolder;

import java.util.List;

public class CommunityAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private FragmentActivity mActivity;
    private List<CommunityAction> mItemList;

    public CommunityAdapter(FragmentActivity activity, List<CommunityAction> itemList) {
        this.mActivity = activity;
        this.mItemList = itemList;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        // Type 0 takes the left layout; every other type takes the right one.
        if (viewType == 0)
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.community_list_item_left, parent, false);
        else
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.community_list_item_right, parent, false);

        return CommunityViewHolder.newInstance(mActivity, view);
    }

    @Override
    public int getItemViewType(int position) {
        // Parity picks the layout: position 4 gives 4 % 2 = 0 (left), position 5 gives 1 (right).
        return position % 2;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        CommunityAction item = mItemList.get(position);
        CommunityViewHolder holder = (CommunityViewHolder) viewHolder;
        holder.setAvatar(item.getUserName(), item.getAvatarUrl());
        holder.setDescription(item.getDescription());
        holder.setActions();
        holder.setGameThumb(item);
    }

    @Override
    public int getItemCount() {
        // A null list shows as empty.
        return mItemList == null ? 0 : mItemList.size();
    }
}

/*
 * Shows a user's friends as a RecyclerView of avatars. Each row is wired to a click listener built
 * from its user, and addItems appends further users.
 */
package com.galdano.sdk.adapters;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galdano.sdk.R;
import com.galdano.sdk.models.UserPrivate;
import com.galdano.sdk.ui.FriendItemViewHolder;

import java.util.ArrayList;
import java.util.List;

public class FriendsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Activity mActivity;
    private List<UserPrivate> mItemList;

    public FriendsAdapter(Activity activity, List<UserPrivate> itemList) {
        this.mActivity = activity;
        this.mItemList = itemList;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.profile_friend_item, parent, false);
        return FriendItemViewHolder.newInstance(mActivity, view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        FriendItemViewHolder holder = (FriendItemViewHolder) viewHolder;
        holder.setAvatar(mItemList.get(position).getAvatarUrl());
        // The holder gets the whole user, not just an id, for its click handling.
        holder.setClickListener(mItemList.get(position));
    }

    @Override
    public int getItemCount() {
        return mItemList == null ? 0: mItemList.size();
    }

    /**
     * Appends to the list given to the constructor, which must be non-null and modifiable, then
     * rebinds every row rather than only the new ones.
     */
    public void addItems(ArrayList<UserPrivate> moreItems) {
        mItemList.addAll(moreItems);
        notifyDataSetChanged();
    }
}

/*
 * Lists friends with an avatar, a nickname and a link per user, loading them page by page. Binding
 * the last row asks the listener for the next page, and addItems appends that page and replaces
 * the listener, so passing null there stops further requests.
 */
package com.galdano.sdk.adapters;

import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galdano.sdk.R;
import com.galdano.sdk.interfaces.ListLoaderListener;
import com.galdano.sdk.models.UserPrivate;
import com.galdano.sdk.ui.FriendDetailViewHolder;
import com.galdano.sdk.utils.CLog;

import java.util.ArrayList;
import java.util.List;

public class FriendsDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private FragmentActivity mActivity;
    private List<UserPrivate> mItemList;
    private ListLoaderListener mListener;

    public FriendsDetailAdapter(FragmentActivity activity, List<UserPrivate> itemList, ListLoaderListener listener) {
        this.mActivity = activity;
        this.mItemList = itemList;
        this.mListener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.friends_list_item, parent, false);
        return FriendDetailViewHolder.newInstance(mActivity, view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        UserPrivate item = mItemList.get(position);
        FriendDetailViewHolder holder = (FriendDetailViewHolder) viewHolder;
        holder.setAvatar(item.getAvatarUrl());
        holder.setUsername(item.getGaldanoNickname());
        holder.setLink(item);

        // With 20 items, binding position 19 asks for a page; rebinding that row before new items
        // arrive asks again, so the listener may see repeat calls.
        if (position == mItemList.size() - 1) {
            CLog.i("Axeso5", "Friends list bottom reached. Loading new page...");
            if (mListener != null) {
                mListener.loadNextPage();
            }
        }
    }

    @Override
    public int getItemCount() {
        // A null list shows as empty, and onBindViewHolder is then never called.
        return mItemList == null ? 0 : mItemList.size();
    }

    /**
     * Appends to the constructor's list, which must be non-null and modifiable, then rebinds every
     * row.
     */
    public void addItems(ArrayList<UserPrivate> moreItems, ListLoaderListener listLoaderListener) {
        mItemList.addAll(moreItems);
        mListener = listLoaderListener;
        notifyDataSetChanged();
    }
}

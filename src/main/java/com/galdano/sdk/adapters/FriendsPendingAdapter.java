/*
 * Lists pending friend requests with an avatar, a nickname and accept and reject actions, loading
 * more requests a page at a time. Each bind hands the row's holder an OnActionDone that drops that
 * user from the list once a request is handled. Binding the last row asks the listener for the
 * next page; addItems appends it and replaces the listener.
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
import com.galdano.sdk.ui.FriendPendingViewHolder;
import com.galdano.sdk.utils.CLog;

import java.util.ArrayList;
import java.util.List;

public class FriendsPendingAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private FragmentActivity mActivity;
    private List<UserPrivate> mItemList;
    private ListLoaderListener mListener;

    public FriendsPendingAdapter(FragmentActivity activity, List<UserPrivate> itemList, ListLoaderListener listener) {
        this.mActivity = activity;
        this.mItemList = itemList;
        this.mListener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.friends_pending_list_item, parent, false);
        return FriendPendingViewHolder.newInstance(mActivity, view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {

        // Final so the callback below can capture this row's user.
        final UserPrivate item = mItemList.get(position);
        // Built on every bind. It removes this row's item from the shared list, wherever an earlier
        // removal has moved it, then redraws all rows.
        OnActionDone onActionDone = new OnActionDone() {
            @Override
            public void removeItem(int position) {
                mItemList.remove(item);
                notifyDataSetChanged();
            }
        };

        FriendPendingViewHolder holder = (FriendPendingViewHolder) viewHolder;
        holder.setAvatar(item.getAvatarUrl());
        holder.setUsername(item.getGaldanoNickname());
        // Accept and reject share the nickname, the position at bind time and one callback.
        holder.acceptRequest(item.getGaldanoNickname(), position, onActionDone);
        holder.rejectRequest(item.getGaldanoNickname(), position, onActionDone);

        // Same paging rule as the friends list: with 10 requests, binding position 9 calls
        // loadNextPage, and so does each rebind of that row.
        if (position == mItemList.size() - 1) {
            CLog.i("Axeso5", "Friends list bottom reached. Loading new page...");
            if (mListener != null) {
                mListener.loadNextPage();
            }
        }
    }

    @Override
    public int getItemCount() {
        return mItemList == null ? 0 : mItemList.size();
    }

    public void addItems(ArrayList<UserPrivate> moreItems, ListLoaderListener listLoaderListener) {
        mItemList.addAll(moreItems);
        mListener = listLoaderListener;
        notifyDataSetChanged();
    }

    /**
     * Handed to each row's holder along with accept and reject; this adapter's implementation
     * removes the row's user.
     */
    public interface OnActionDone {
        void removeItem(int position);
    }
}

/*
 * Binds a pending friend-request row with an avatar, a nickname, and accept and reject buttons.
 * Each bound button first shows a confirmation dialog. Only on proceed does it call
 * CommunityManager to confirm or reject the request. On success it asks the adapter's OnActionDone
 * to remove the row; on failure it shows the returned error message and keeps the row. Binding a
 * button replaces any earlier listener, so each bind must pass the current nickname and position.
 */
package com.galdano.sdk.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.galdano.sdk.R;
import com.galdano.sdk.adapters.FriendsPendingAdapter;
import com.galdano.sdk.helpers.DialogHelper;
import com.galdano.sdk.helpers.Helpers;
import com.galdano.sdk.interfaces.ConfirmationDialogListener;
import com.galdano.sdk.interfaces.FriendListener;
import com.galdano.sdk.interfaces.OnSingleClickListener;
import com.galdano.sdk.managers.CommunityManager;
import com.galdano.sdk.utils.CLog;

public class FriendPendingViewHolder extends RecyclerView.ViewHolder {
    private FragmentActivity mActivity;
    private ImageView avatar;
    private TextView username;
    private ImageButton accept;
    private ImageButton reject;

    /**
     * All four child views are found once at construction, so the layout must provide the avatar,
     * username, accept and reject ids.
     */
    public FriendPendingViewHolder(FragmentActivity activity, View itemView) {
        super(itemView);
        this.mActivity = activity;
        this.avatar = (ImageView) itemView.findViewById(R.id.avatar);
        this.username = (TextView) itemView.findViewById(R.id.username);
        this.accept = (ImageButton) itemView.findViewById(R.id.accept);
        this.reject = (ImageButton) itemView.findViewById(R.id.reject);
    }

    public static FriendPendingViewHolder newInstance(FragmentActivity activity, View itemView) {
        return new FriendPendingViewHolder(activity, itemView);
    }

    /**
     * Logs the URL at warning level, then loads it asynchronously, rounding either the result or
     * the head placeholder.
     */
    public void setAvatar(String url) {
        CLog.w("Axeso5",url);
        ImageLoader.getInstance().displayImage(url, avatar, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String uri, View view) {
            }

            @Override
            public void onLoadingFailed(String uri, View view, FailReason failReason) {
                // Skips the update when the activity is gone or finishing, since the callback can
                // arrive after the screen closes.
                if (mActivity != null && !mActivity.isFinishing()) {
                    Bitmap bitmap = BitmapFactory.decodeResource(mActivity.getResources(), R.drawable.img_placeholder_head);
                    avatar.setImageBitmap(Helpers.getRoundedCornerBitmap(bitmap, 360));
                }
            }

            @Override
            public void onLoadingComplete(String uri, View view, Bitmap loadedImage) {
                if (mActivity != null && !mActivity.isFinishing()) {
                    avatar.setImageBitmap(Helpers.getRoundedCornerBitmap(loadedImage, 360));
                }
            }

            @Override
            public void onLoadingCancelled(String uri, View view) {

            }
        });
    }

    public void setUsername(String nickname) {
        username.setText(nickname);
    }

    /**
     * Binds the accept button for this nickname. The position is the one the row was bound at;
     * the adapter's removeItem drops the row's own item, even if the list has shifted since.
     */
    public void acceptRequest(final String nickname, final int position, final FriendsPendingAdapter.OnActionDone listener) {
        accept.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View view) {
                // The dialog text is the accept-confirmation string formatted with the nickname,
                // shown in the info style; nothing is sent until the user proceeds.
                DialogHelper.showConfirmationDialog(mActivity, mActivity.getString(R.string.friends_accept_request_confirmation, nickname), true, DialogHelper.DIALOG_STYLE_INFO, new ConfirmationDialogListener() {
                    @Override
                    public void proceed() {
                        // The request is keyed by nickname only; position plays no part in this
                        // call and is used only for removing the row afterwards.
                        CommunityManager.getInstance().confirmFriendRequest(nickname, new FriendListener() {
                            @Override
                            public void onSuccess() {
                                // A null listener is allowed: the request still succeeds, but the
                                // row then stays in place.
                                if (listener != null) {
                                    listener.removeItem(position);
                                }
                            }

                            @Override
                            public void onError(String errorMessage) {
                                // On error the row is kept and errorMessage is passed to
                                // DialogHelper.showErrorMessage.
                                DialogHelper.showErrorMessage(mActivity, null, errorMessage);
                            }
                        });
                    }

                    // Dismissing the dialog does nothing, leaving the request pending.
                    @Override
                    public void cancel() {

                    }
                });
            }
        });
    }

    /**
     * Same as acceptRequest but for rejecting, with its own confirmation text.
     */
    public void rejectRequest(final String nickname, final int position, final FriendsPendingAdapter.OnActionDone listener) {
        reject.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View view) {
                // Rejecting uses the warning dialog style, which sets it apart from the info-style
                // accept prompt.
                DialogHelper.showConfirmationDialog(mActivity, mActivity.getString(R.string.friends_reject_request_confirmation, nickname), true, DialogHelper.DIALOG_STYLE_WARNING, new ConfirmationDialogListener() {
                    @Override
                    public void proceed() {
                        CommunityManager.getInstance().rejectFriendRequest(nickname, new FriendListener() {
                            @Override
                            public void onSuccess() {

                                // Success is handled exactly as for accepting: the row is removed
                                // at the captured position.
                                if (listener != null) {
                                    listener.removeItem(position);
                                }
                            }

                            @Override
                            public void onError(String errorMessage) {
                                DialogHelper.showErrorMessage(mActivity, null, errorMessage);
                            }
                        });
                    }

                    @Override
                    public void cancel() {

                    }
                });
            }
        });
    }
}

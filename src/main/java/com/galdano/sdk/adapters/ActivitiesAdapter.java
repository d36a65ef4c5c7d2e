/*
 * Fills each ListView row with one activity entry: the entry's game thumbnail and description
 * beside the signed-in user's avatar. Rows are recycled through a ViewHolder kept in the row's
 * tag, so getView inflates and looks up child views only when the list hands it no reusable row.
 * The user comes from SessionManager once, in the constructor, so every row shows the same avatar
 * and later session changes are not seen. A row whose entry has a positive game id logs an
 * analytics click and opens that game's detail screen through ScreenManager.
 */
package com.galdano.sdk.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.galdano.sdk.R;
import com.galdano.sdk.helpers.Helpers;
import com.galdano.sdk.managers.AnalyticsManager;
import com.galdano.sdk.managers.ScreenManager;
import com.galdano.sdk.managers.SessionManager;
import com.galdano.sdk.models.UserPrivate;
import com.galdano.sdk.ui.GaldanoImageView;

import java.util.ArrayList;

public class ActivitiesAdapter extends BaseAdapter {

    private Activity activity;
    private ArrayList<com.galdano.sdk.models.Activity> activities;
    private LayoutInflater inflater;
    private UserPrivate user;

    public ActivitiesAdapter(Activity activity, ArrayList<com.galdano.sdk.models.Activity> activities) {
        this.activity = activity;
        this.activities = activities;

        this.inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Requires a session to exist when the adapter is created; getView then never goes back to
        // SessionManager.
        this.user = SessionManager.getInstance().getSession().getUser();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final com.galdano.sdk.models.Activity item = activities.get(position);

        ViewHolder holder;
        // A null convertView means no recycled row is available; inflating against parent without
        // attaching gives the row the list's layout params, and the ListView adds it itself.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.profile_activity_item, parent, false);

            holder = new ViewHolder();
            holder.root = (RelativeLayout)convertView.findViewById(R.id.root);
            holder.gameThumb = (GaldanoImageView)convertView.findViewById(R.id.gameThumb);
            holder.avatar = (ImageView)convertView.findViewById(R.id.avatar);
            holder.description = (TextView)convertView.findViewById(R.id.description);

            // Stored as the tag so later reuse of this row skips the four findViewById lookups.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder)convertView.getTag();
        }

        ImageLoader.getInstance().displayImage(item.getImageUrl(), holder.gameThumb);

        // The listener swaps in a rounded copy of the loaded bitmap, or of the bundled placeholder
        // head image when loading fails.
        ImageLoader.getInstance().displayImage(user.getAvatarUrl(), holder.avatar, new ImageLoadingListener() {

            @Override
            public void onLoadingStarted(String s, View view) {}

            @Override
            public void onLoadingFailed(String s, View view, FailReason failReason) {
                // Load callbacks can arrive after the screen closes, so nothing is drawn once the
                // activity is finishing.
                if (activity != null && !activity.isFinishing()) {
                    Bitmap avatar = BitmapFactory.decodeResource(activity.getResources(), R.drawable.img_placeholder_head);
                    holder.avatar.setImageBitmap(Helpers.getRoundedCornerBitmap(avatar, 360));
                }
            }

            @Override
            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                if (activity != null && !activity.isFinishing()) {
                    holder.avatar.setImageBitmap(Helpers.getRoundedCornerBitmap(bitmap, 360));
                }
            }

            @Override
            public void onLoadingCancelled(String s, View view) {}
        });


        holder.description.setText(item.getDescription());

        // Only a positive game id makes the row clickable; 0 or a negative id takes the else
        // branch.
        if (item.getGameId() > 0) {
            holder.root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
					
					AnalyticsManager.trackEvent(activity.getApplicationContext(), AnalyticsManager.GA_PAGE_GAMES, AnalyticsManager.GA_ACTION_CLICK, item.getGameTitle(), 0L);
					
                    Bundle arguments = new Bundle();
                    arguments.putBoolean("com.galdano.sdk.ARG_CAN_GO_BACK", true);
                    arguments.putBoolean("com.galdano.sdk.ARG_SHOW_BACK_NAVIGATION", true);
                    arguments.putInt("com.galdano.sdk.ARG_GAME_ID", item.getGameId());
                    arguments.putString("com.galdano.sdk.ARG_GAME_TITLE", item.getGameTitle());
                    // The cast needs the host to be a FragmentActivity; a plain Activity throws
                    // ClassCastException here, on the first click.
                    ScreenManager.loadFragment((FragmentActivity)activity, ScreenManager.ScreenItem.SCREEN_GAME_DETAIL, arguments, true);
                }
            });
        } else {
            // Clears a listener left by the item this recycled row showed before, which would
            // otherwise open that item's game.
            holder.root.setOnClickListener(null);
        }

        return convertView;
    }

    @Override
    public int getCount() {
        // A null list shows as empty.
        return activities == null ? 0 : activities.size();
    }

    @Override
    public Object getItem(int position) {
        return activities.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids follow the row, not the entry.
        return position;
    }

    /**
     * Child views of one row, found once at inflation and reused on every rebind of that row.
     */
    private static class ViewHolder {
        private RelativeLayout root;
        private GaldanoImageView gameThumb;
        private ImageView avatar;
        private TextView description;
    }
}

package com.galdano.sdk.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galdano.sdk.R;
import com.galdano.sdk.managers.NotificationManager;
import com.galdano.sdk.models.MenuItem;
import com.galdano.sdk.models.MenuItemNotification;
import com.galdano.sdk.models.MenuNotifications;

import java.util.ArrayList;

/**
 * MenuAdapter is used to display items in the side menu
 */
public class MenuAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;
	private ArrayList<MenuItem> menuItems;

	/**
	 * Create new MenuAdapter instance
	 *
	 * @param context   App context instance
	 * @param menuItems List of menu items
	 */
	public MenuAdapter(Context context, ArrayList<MenuItem> menuItems) {
		super();
		this.context = context;
		this.menuItems = menuItems;
		this.inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MenuItem item = menuItems.get(position);
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.side_menu_item, parent,
					false);
			holder = new ViewHolder();
			holder.icon = (ImageView) convertView.findViewById(R.id.icon);
			holder.title = (TextView) convertView.findViewById(R.id.title);
			holder.notification = (TextView) convertView
					.findViewById(R.id.notification);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// set icon
		if (item.getIcon() != 0) {
			holder.icon.setImageDrawable(context.getResources().getDrawable(
					item.getIcon()));
		} else {
			if (item.getMenuType() == 0) {
				holder.icon.setImageDrawable(context.getResources()
						.getDrawable(R.drawable.ic_news));
			}
			if (item.getMenuType() == 1) {
				holder.icon.setImageDrawable(context.getResources()
						.getDrawable(R.drawable.ic_news));
			}
			if (item.getMenuType() == 2) {
				holder.icon.setImageDrawable(context.getResources().getDrawable(
						R.drawable.ic_news));
			}
		}

		holder.title.setText(item.getText());

		// The badge is refreshed on every bind, so counts stay current when rows are recycled.
		updateNotifications(holder.notification, item.getId());

		return convertView;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public int getCount() {
		return menuItems.size();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Object getItem(int position) {
		return menuItems.get(position);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Get menu items list
	 *
	 * @return List of menu items
	 */
	public ArrayList<MenuItem> getItems() {
		return menuItems;
	}

	/**
	 * Add new menu item at specific position
	 *
	 * @param position Position where the new item should be added
	 * @param item     MenuItem object to be added
	 */
	public void addNewItem(int position, MenuItem item) {
		// The position must lie between 0 and the current size, or the list throws
		// IndexOutOfBoundsException.
		menuItems.add(position, item);
		notifyDataSetChanged();
	}

	/**
	 * Add new menu items at specific position
	 *
	 * @param position Position where the new items should be added
	 * @param items    List of menu items to be added
	 */
	public void addNewItems(int position, ArrayList<MenuItem> items) {
		// Inserts the items in order starting at the position, with the same bounds as addNewItem.
		menuItems.addAll(position, items);
		notifyDataSetChanged();
	}

	/**
	 * Update only dynamic menu items (items with id >= 0) in the adapter
	 *
	 * @param position Position where the new items should be added
	 * @param items    List of menu items to be added
	 */
	public void updateDynamicMenuItems(int position, ArrayList<MenuItem> items) {
		// Walks backwards so removing index i does not shift the entries still to be visited.
		// Items with negative ids are kept as static entries. The insert position applies to the
		// shortened list.
		for (int i = menuItems.size() - 1; i >= 0; i--) {
			if (menuItems.get(i).getId() >= 0) {
				menuItems.remove(i);
			}
		}
		addNewItems(position, items);
	}

	/**
	 * Update items with notifications count
	 *
	 * @param notification Text view where the notification number should be set
	 * @param id           Menu item id to check for notifications
	 */
	public void updateNotifications(TextView notification, int id) {
		MenuNotifications menuNotifications = NotificationManager
				.getMenuNotifications(context);

		// With no stored notifications, the badge's visibility is left as it was.
		if (menuNotifications != null) {
			MenuItemNotification notif = MenuNotifications.findItemById(
					menuNotifications.getMenuItemNotifications(), id);

			if (notif == null) {
				notification.setVisibility(View.GONE);
			} else {
				// A count of zero or below hides the badge, the same as an item with no
				// notification entry.
				if (notif.getNotReadCount() > 0) {
					notification.setText(String.valueOf(notif.getNotReadCount()));
					notification.setVisibility(View.VISIBLE);
				} else {
					notification.setVisibility(View.GONE);
				}
			}
		}
	}

	/**
	 * Remove all items from side menu
	 */
	public void removeAllViews() {
		// Only clears the list. Callers must call notifyDataSetChanged for the menu to redraw.
		menuItems.clear();
	}

	/**
	 * Private class ViewHolder is used by getView() method to hold side menu
	 * views
	 */
	private static class ViewHolder {
		private ImageView icon;
		private TextView title;
		private TextView notification;
	}
}

package com.galdano.sdk.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.galdano.sdk.R;
import com.galdano.sdk.models.GameFilter;

import java.util.List;

/**
 * GamesFiltersAdapter is used to display spinner for filtering games list.
 * The same item layout is used for the selected view and the drop down views.
 */
public class GamesFiltersAdapter extends ArrayAdapter<GameFilter> {

	/**
	 * Inflater comes from the passed context; both row methods use it to build their own rows.
	 */
	private LayoutInflater inflater;
	private List<GameFilter> filters;

	/**
	 * Create new GamesFiltersAdapter instance
	 *
	 * @param context  Application context
	 * @param resource Resource id of view item which is tied into ArrayAdapter
	 * @param objects  List of filter games
	 */
	public GamesFiltersAdapter(Context context, int resource,
	                           List<GameFilter> objects) {
		super(context, resource, objects);
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Holds the same list handed to super, so rows and ids are read by position from the list
		// the ArrayAdapter shows.
		filters = objects;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Inflates only when no recycled view is offered. The resource given to the constructor is
		// not used here; the fixed spinner item layout is.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.galdano_toolbar_spinner_item, parent,
					false);
		}
		
		TextView tv = (TextView) convertView.findViewById(R.id.title);
		tv.setText(filters.get(position).getTitle());
		return convertView;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.galdano_toolbar_spinner_item, parent,
					false);
		}
		
		TextView tv = (TextView) convertView.findViewById(R.id.title);
		tv.setText(filters.get(position).getTitle());
		return convertView;
	}
	
	/**
	 * Returns the filter's own id rather than its position, so spinner selection callbacks receive
	 * the GameFilter id.
	 */
	@Override
    public long getItemId(int position) {
        return filters.get(position).getId();
    }
}

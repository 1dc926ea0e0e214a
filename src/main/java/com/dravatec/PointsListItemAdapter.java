/*
 * Extends the plain title rows with the points count, drawn in the same font in the row's points
 * view.
 */
package com.dravatec;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Binds each PointsListItem to a list_item row showing the points beside their reason.
 */
public class PointsListItemAdapter extends ListItemAdapter<PointsListItem> {

	public PointsListItemAdapter(Context context, int textViewResourceId, ArrayList<PointsListItem> objects) {
		super(context, textViewResourceId, objects);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The parent inflates or reuses the row and sets its title, so only the points field is
		// filled here.
		View v = super.getView(position, convertView, parent);
		TextView tvPoints = (TextView) v.findViewById(R.id.points);
		tvPoints.setTypeface(font);
		tvPoints.setText(getItem(position).getPoints());
		return v;
	}
}

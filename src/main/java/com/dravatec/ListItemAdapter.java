/*
 * Renders rows for any ListItem subclass by inflating the list_item layout and writing the item's
 * title in the app's bold font. Subclasses such as PointsListItemAdapter call this and then fill
 * more fields of the same row.
 */
package com.dravatec;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nhaarman.listviewanimations.ArrayAdapter;

import java.util.ArrayList;

/**
 * Binds each ListItem to a list_item row showing its title.
 */
public class ListItemAdapter<T extends ListItem> extends ArrayAdapter<T> {

	Context context;
	Typeface font;

	public ListItemAdapter(Context context, int textViewResourceId, ArrayList<T> objects) {
		super(objects);
		font = Typeface.createFromAsset(context.getAssets(), "fonts/aspergit_bold.otf");
		this.context = context;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		// A recycled row is reused as is, so the title below is set on every call to replace the
		// old row's text.
		if (v == null) {
			LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.list_item, null);
		}
		TextView tvTitle = (TextView) v.findViewById(R.id.title);
		tvTitle.setTypeface(font);
		tvTitle.setText(getItem(position).getTitle());
		return v;
	}
}

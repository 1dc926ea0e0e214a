package com.dravatec;

import android.content.Context;

import java.util.ArrayList;

/**
 * Binds each notification to a list_item row showing its text.
 */
public class NotificationListItemAdapter extends ListItemAdapter<NotificationListItem> {

	public NotificationListItemAdapter(Context context, int textViewResourceId, ArrayList<NotificationListItem> objects) {
		super(context, textViewResourceId, objects);
	}
}

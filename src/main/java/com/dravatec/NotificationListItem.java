package com.dravatec;

/**
 * A row of Notifications: the text of one push message.
 */
public class NotificationListItem extends ListItem {

	public NotificationListItem(String notification) {
		super(notification);
	}
}

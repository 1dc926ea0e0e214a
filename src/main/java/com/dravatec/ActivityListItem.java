package com.dravatec;

/**
 * A post on the Postboard: who posted, what they are up to, when (the document's created-at time)
 * and their avatar.
 */
public class ActivityListItem extends ProfileListItem {

	private String activity;
	private String time;

	public ActivityListItem(String name, String activity, String time, String avatar) {
		super(name, avatar);
		this.activity = activity;
		this.time = time;
	}

	public String getName() {
		return getTitle();
	}

	public String getActivity() {
		return activity;
	}

	public String getTime() {
		return time;
	}
}

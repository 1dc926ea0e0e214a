package com.dravatec;

/**
 * A row with a title beside an avatar, loaded from its URL.
 */
public class ProfileListItem extends ListItem {

	private String avatar;

	public ProfileListItem(String title, String avatar) {
		super(title);
		this.avatar = avatar;
	}

	public String getAvatar() {
		return avatar;
	}
}

package com.dravatec;

/**
 * A row of a list that shows one line of text, such as a friend's name.
 */
public class ListItem {

	private String title;

	public ListItem(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}
}

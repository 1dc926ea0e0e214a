package com.dravatec;

/**
 * A row of points sent or received: how many, and the reason given with them.
 */
public class PointsListItem extends ListItem {

	private String points;

	public PointsListItem(String points, String reason) {
		super(reason);
		this.points = points;
	}

	public String getPoints() {
		return points;
	}
}

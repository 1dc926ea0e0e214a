package com.dravatec;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.TextView;

/**
 * A ListView whose first row is a header (so list positions are one ahead of the data). Pulling
 * the list down from its top past the header's height and letting go calls the OnRefreshListener;
 * onRefreshComplete puts the header back.
 */
public class PullToRefreshListView extends ListView {

	public interface OnRefreshListener {
		void onRefresh();
	}

	private OnRefreshListener onRefreshListener;
	private TextView header;
	private int headerPadding;
	private CharSequence lastUpdated = "";
	private boolean refreshing;
	private float startY = -1;
	private int pullNeeded;

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		headerPadding = (int) (12 * getResources().getDisplayMetrics().density);
		header = new TextView(context);
		header.setGravity(Gravity.CENTER);
		addHeaderView(header, null, false);
		showHeader("Pull down to refresh", 0);
	}

	public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
		this.onRefreshListener = onRefreshListener;
	}

	public void onRefreshComplete() {
		refreshing = false;
		showHeader("Pull down to refresh", 0);
	}

	public void setLastUpdated(CharSequence lastUpdated) {
		this.lastUpdated = lastUpdated;
		showHeader(refreshing ? "Refreshing..." : "Pull down to refresh", 0);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// A pull only counts when it starts with the header in view.
			startY = (getFirstVisiblePosition() == 0 && !refreshing) ? event.getY() : -1;
			pullNeeded = header.getHeight();
			break;
		case MotionEvent.ACTION_MOVE:
			if (startY >= 0) {
				float pulled = event.getY() - startY;
				showHeader(pulled > pullNeeded ? "Release to refresh" : "Pull down to refresh", (int) Math.max(0, pulled / 2));
			}
			break;
		case MotionEvent.ACTION_UP:
			if (startY >= 0 && event.getY() - startY > pullNeeded) {
				refreshing = true;
				showHeader("Refreshing...", 0);
				if (onRefreshListener != null) {
					onRefreshListener.onRefresh();
				}
			} else if (!refreshing) {
				showHeader("Pull down to refresh", 0);
			}
			startY = -1;
			break;
		}
		return super.onTouchEvent(event);
	}

	/** The header grows by extraPadding while it is pulled. */
	private void showHeader(String state, int extraPadding) {
		header.setText(lastUpdated.length() == 0 ? state : state + "\n" + lastUpdated);
		header.setPadding(0, headerPadding + extraPadding, 0, headerPadding);
	}
}

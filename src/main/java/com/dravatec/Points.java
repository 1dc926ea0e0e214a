/*
 * Reads every document in the signed-in user's points collection, each with a points count and a
 * reason, sums the counts and lists the entries in reverse of the order returned. Once loaded, the
 * total is saved to preferences under "points" and shown as the action bar subtitle. The menu
 * opens PointsStatistics with the total and the average per entry, or opens SendActivityPoints.
 */
package com.dravatec;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.shephertz.app42.paas.sdk.android.App42API;
import com.shephertz.app42.paas.sdk.android.App42CallBack;
import com.shephertz.app42.paas.sdk.android.storage.Storage;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the points the signed-in user received, from "Users"/<username>_points, newest first,
 * and keeps their total under "points".
 */
public class Points extends ChildActivity {

	ListView listView;
	ArrayList<PointsListItem> pointsList;
	int totalPoints;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setUpScreen(R.layout.points);
		listView = (ListView) findViewById(R.id.lvListItems);
		pointsList = new ArrayList<PointsListItem>();

		App42API.buildStorageService().findAllDocuments("Users", currentUsername + "_points", new App42CallBack() {

			@Override
			public void onSuccess(Object response) {
				for (Storage.JSONDocument document : ((Storage) response).getJsonDocList()) {
					try {
						JSONObject json = new JSONObject(document.getJsonDoc());
						// Points are stored as strings and parsed here; totalPoints is a field so
						// the menu handler can use it later.
						totalPoints += Integer.parseInt(json.getString("points"));
						pointsList.add(new PointsListItem(json.getString("points"), json.getString("reason")));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				Collections.reverse(pointsList);
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						sp.edit().putInt("points", totalPoints).commit();
						getSupportActionBar().setSubtitle(totalPoints + " points");
						listView.setAdapter(new PointsListItemAdapter(getApplicationContext(), R.layout.list_item, pointsList));
					}
				});
			}

			@Override
			public void onException(Exception ex) {
				// Having no points yet is reported as a "No document" error and shown as a
				// friendly note.
				showNoListItem(ex.getMessage().contains("No document") ? "You haven't received any points yet :-(" : ex.getMessage());
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.points_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.mStatistics:
			Intent i = new Intent(getApplicationContext(), PointsStatistics.class);
			i.putExtra("totalPoints", totalPoints);
			// The average divides the total by the number of listed entries; for example, 30
			// points over 4 entries gives 7.5. With no entries, including before loading finishes,
			// it is 0 rather than NaN.
			i.putExtra("averagePoints", pointsList.isEmpty() ? 0f : (float) totalPoints / pointsList.size());
			startActivity(i);
			break;
		case R.id.mSendPoints:
			startActivity(new Intent(getApplicationContext(), SendActivityPoints.class));
			break;
		}
		return super.onOptionsItemSelected(item);
	}
}

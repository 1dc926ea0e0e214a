/*
 * Displays the notification strings saved in the app's private preferences as a list, last stored
 * entry first, and sends a tapped entry to a related screen. onCreate calls setUp to bind views
 * and preferences, then getData reads the serialized list under "notifications" and either shows
 * the empty-state text or passes the list to populateList. A tap opens a screen chosen by phrases
 * in the entry's text, deletes that entry, writes the shorter list back and calls getData again,
 * so storage and display stay in step. The menu can also wipe the whole stored list after a
 * confirmation dialog.
 */
package com.dravatec;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.nhaarman.listviewanimations.swinginadapters.prepared.SwingLeftInAnimationAdapter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;

// Shows a list of notifications from 'notifications' stored in the Shared Preferences file

public class Notifications extends SherlockActivity {

	SharedPreferences sp;
	TextView tvNoListItem;
	String username;
	ListView listView;
	Intent i;
	ArrayList<NotificationListItem> notificationsList;
	ArrayList<String> notifications;
	NotificationListItemAdapter adapter;
	SherlockActivity activity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.notifications);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
		setUp();
		getData();
	}

	private void setUp() {
		activity = this;
		Typeface font = Typeface.createFromAsset(getAssets(), "fonts/aspergit_bold.otf");
		sp = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
		// Falls back to the literal "username" when nothing is stored; this value is later passed
		// to ActivitiesList.
		username = sp.getString("username", "username");
		tvNoListItem = (TextView)findViewById(R.id.tvNoListItem);
		tvNoListItem.setTypeface(font);
		listView = (ListView)findViewById(R.id.lvListItems);
	}

	private void getData() {
		notifications = new ArrayList<String>();
		try {
			// The default is a serialized empty list, so a missing key yields an empty list. If
			// deserializing throws, the assignment is skipped and the empty list from the line
			// above remains.
			notifications = (ArrayList<String>)ObjectSerializer.deserialize(sp.getString("notifications", ObjectSerializer.serialize(new ArrayList<String>())));
		} catch (IOException e) {
			e.printStackTrace();
		} 
		if (notifications == null || notifications.size() == 0) { // notification list is empty
			tvNoListItem.setText("No new notifications, you're up to date!");
			// The last one may just have been tapped: empty the list.
			tvNoListItem.setVisibility(View.VISIBLE);
			listView.setAdapter(null);
		} else {
			populateList(notifications);
			// INVISIBLE hides the text but keeps its space in the layout.
			tvNoListItem.setVisibility(View.INVISIBLE);
		}

	}

	private void populateList(final ArrayList<String> notifications) {

		notificationsList = new ArrayList<NotificationListItem>();

		// Each stored string becomes one list item, in stored order, before the reversal below.
		for (int i = 0; i < notifications.size(); i++) {
			notificationsList.add(new NotificationListItem(notifications.get(i)));
		}

		Collections.reverse(notificationsList);

		adapter = new NotificationListItemAdapter(getApplicationContext(), R.layout.list_item, notificationsList);		
		// The animation adapter wraps the item adapter and is told which ListView it animates; the
		// ListView is given the wrapper, not the inner adapter.
		SwingLeftInAnimationAdapter swing = new SwingLeftInAnimationAdapter(adapter);
		swing.setAbsListView(listView);
		listView.setAdapter(swing);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				if (notifications.size() > 0) {
					// the displayed list is reversed, so map the position back to the stored index
					int index = (notifications.size() - 1) - arg2;
					// Example: with 5 stored entries, tapping the top row (position 0) gives index
					// 4, the last stored entry.
					String notification = notifications.get(index);
					// The phrase checks run in order and the first match wins, so a text
					// containing both "New comment on" and "message" opens ActivitiesList. A text
					// that matches none opens nothing but is still removed below.
					if (notification.contains("New friend request")) {
						i = new Intent(getApplicationContext(), FriendRequests.class);
						startActivity(i);
					} else if (notification.contains("Request accepted by")) {
						i = new Intent(getApplicationContext(), FriendsList.class);
						startActivity(i);
					} else if (notification.contains("New comment on")) {
						i = new Intent(getApplicationContext(), ActivitiesList.class);
						Bundle b = new Bundle();
						b.putString("username", username);
						i.putExtras(b);
						startActivity(i);
					} else if (notification.contains("has commented on")) {
						i = new Intent(getApplicationContext(), FriendsList.class);
						startActivity(i);
					} else if (notification.contains("points from") || notification.contains("One point from")) {
						i = new Intent(getApplicationContext(), Points.class);
						startActivity(i);
					} else if (notification.contains("current activity")) {
						i = new Intent(getApplicationContext(), FriendsList.class);
						startActivity(i);
					} else if (notification.contains("message")) {
						i = new Intent(getApplicationContext(), Messages.class);
						startActivity(i);
					} else if (notification.contains("update")) {
						// Opens the app's store page through ACTION_VIEW, so the system picks
						// which app handles the link.
						String url = "https://play.google.com/store/apps/details?id=com.dravatec";
						Intent i = new Intent(Intent.ACTION_VIEW);
						i.setData(Uri.parse(url));
						startActivity(i);
					}
					// The tapped entry is removed whichever branch ran, then saved before
					// reloading so getData reads the shortened list.
					notifications.remove(index);
					notifications.trimToSize();
					try {
						sp.edit().putString("notifications", ObjectSerializer.serialize(notifications)).commit();
					} catch (IOException e) {
						e.printStackTrace();
					}
					// Rebuilds the adapter and click listener from storage; if the list is now
					// empty, the empty-state text appears instead.
					getData();
				}	
			}

		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.notifications_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId()) {
		case R.id.mFriendRequests:
			i = new Intent(getApplicationContext(), FriendRequests.class);
			startActivity(i);
			break;		
		case R.id.mClearNotifications:
			// Clearing only runs after the user confirms; "Nope" just closes the dialog.
			new AlertDialog.Builder(this).setTitle("Clear your notifications?")
			.setMessage("You'll still be able to view any friends requests you may have by pressing the menu button")
			.setIcon(android.R.drawable.ic_dialog_alert)
			.setPositiveButton("Yeah", new DialogInterface.OnClickListener() {          
				@Override
				public void onClick(DialogInterface arg0, int arg1) {
					// With the key removed, getData takes the empty default and shows the
					// empty-state text.
					sp.edit().remove("notifications").commit();
					getData();
					LayoutInflater inflater = getLayoutInflater();
					// Inflates the app's custom toast layout rather than using a plain text toast.
					View layout = inflater.inflate(R.layout.toast, (ViewGroup) findViewById(R.id.toast_layout_root));
					TextView text = (TextView) layout.findViewById(R.id.text);
					text.setText("Notifications cleared!");
					Toast toast = new Toast(getApplicationContext());
					toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
					toast.setDuration(Toast.LENGTH_SHORT);
					toast.setView(layout);
					toast.show();
					// The screen closes right after clearing, while the toast stays visible.
					finish();
				}
			})
			.setNegativeButton("Nope", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface arg0, int arg1) {
					arg0.dismiss();                
				}
			}).show();  
			break;
		case android.R.id.home: // Activity icon at the top left of action bar (like a back button)
			finish();
			break;
		}
		// Every case ends here, so the return value always comes from the superclass.
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		super.onPause();
		overridePendingTransition(R.anim.fade_in,R.anim.fade_out);
		// Finishing on pause means leaving the screen, even to open a screen from a tap, ends this
		// activity; coming back builds it again and onCreate rereads the stored list.
		finish();
	}

}

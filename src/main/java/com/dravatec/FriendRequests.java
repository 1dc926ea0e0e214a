/*
 * Loads the pending friend requests for the signed-in user from App42's buddy service and lists
 * each requester's name. Tapping a row asks for confirmation; accepting calls the service, pushes
 * a note to the requester and drops that row. Service callbacks run off the UI thread, so each
 * step that touches views is posted back with runOnUiThread. Errors, including having no requests,
 * end up as text in the empty-list view.
 */
package com.dravatec;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.shephertz.app42.paas.sdk.android.App42API;
import com.shephertz.app42.paas.sdk.android.App42CallBack;
import com.shephertz.app42.paas.sdk.android.buddy.Buddy;
import com.shephertz.app42.paas.sdk.android.buddy.BuddyService;

import java.util.ArrayList;

/**
 * Lists the friend requests sent to the signed-in user. Accepting one makes the two friends and
 * tells the one who asked.
 */
public class FriendRequests extends ChildActivity {

	BuddyService buddyService;
	ListView listView;
	ArrayList<ListItem> requests;
	ListItemAdapter<ListItem> adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setUpScreen(R.layout.notifications);
		listView = (ListView) findViewById(R.id.lvListItems);
		buddyService = App42API.buildBuddyService();
		// The callback builds the rows before posting to the UI thread, so requests is filled by
		// the time populateList reads it.
		buddyService.getFriendRequest(currentUsername, new App42CallBack() {

			@Override
			@SuppressWarnings("unchecked")
			public void onSuccess(Object response) {
				requests = new ArrayList<ListItem>();
				for (Buddy buddy : (ArrayList<Buddy>) response) {
					requests.add(new ListItem(buddy.getBuddyName()));
				}
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						populateList();
					}
				});
			}

			@Override
			public void onException(Exception ex) {
				showError(ex);
			}
		});
	}

	private void populateList() {
		adapter = new ListItemAdapter<ListItem>(getApplicationContext(), R.layout.list_item, requests);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
				new AlertDialog.Builder(FriendRequests.this).setTitle("Be friends with " + requests.get(position).getTitle() + "?")
				.setPositiveButton("Yeah", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						accept(position);
					}
				}).setNegativeButton("Nope", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).show();
			}
		});
	}

	/**
	 * position is the row tapped when the dialog opened; the name is read now, before the call, so
	 * the push and the toast name the right person.
	 */
	private void accept(final int position) {
		final String name = requests.get(position).getTitle();
		buddyService.acceptFriendRequest(currentUsername, name, new App42CallBack() {

			@Override
			public void onSuccess(Object response) {
				new PushTask("Request accepted by " + currentUsername).execute(name);
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						ToastMessage.show(FriendRequests.this, "You and " + name + " are friends now!");
						// Removing the row and notifying the adapter makes the accepted request
						// disappear without reloading from the service.
						requests.remove(position);
						adapter.notifyDataSetChanged();
					}
				});
			}

			@Override
			public void onException(Exception ex) {
				showError(ex);
			}
		});
	}

	private void showError(Exception ex) {
		// The service reports an empty request list as an error whose message contains "does not
		// exist"; that case becomes a friendly note, and anything else shows the raw message.
		showNoListItem(ex.getMessage().contains("does not exist") ? "No friend requests right now" : ex.getMessage());
	}
}

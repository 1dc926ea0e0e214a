/*
 * Reads every JSON document in the signed-in user's message collection, each holding a sender name
 * and text. It shows them as "sender: text" rows, in reverse of the order returned. The sender
 * names are kept in a second list beside the rows, so a tap can call write for that sender. The
 * static write method is also used from other screens: it stores the typed text as a document in
 * the recipient's collection and, on success, pushes a notice to the recipient.
 */
package com.dravatec;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockActivity;
import com.shephertz.app42.paas.sdk.android.App42API;
import com.shephertz.app42.paas.sdk.android.App42CallBack;
import com.shephertz.app42.paas.sdk.android.storage.Storage;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the messages sent to the signed-in user, from "Users"/<username>_messages, newest first.
 * Tapping one answers its sender.
 */
public class Messages extends ChildActivity {

	ListView listView;
	ArrayList<ListItem> messages;
	ArrayList<String> senders;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setUpScreen(R.layout.notifications);
		listView = (ListView) findViewById(R.id.lvListItems);
		messages = new ArrayList<ListItem>();
		senders = new ArrayList<String>();

		App42API.buildStorageService().findAllDocuments("Users", currentUsername + "_messages", new App42CallBack() {

			@Override
			public void onSuccess(Object response) {
				for (Storage.JSONDocument document : ((Storage) response).getJsonDocList()) {
					try {
						JSONObject json = new JSONObject(document.getJsonDoc());
						senders.add(json.getString("username"));
						messages.add(new ListItem(json.getString("username") + ": " + json.getString("message")));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				// Both lists are reversed together so a row's position still indexes its sender.
				Collections.reverse(senders);
				Collections.reverse(messages);
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						listView.setAdapter(new ListItemAdapter<ListItem>(getApplicationContext(), R.layout.list_item, messages));
						listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

							@Override
							public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
								write(Messages.this, currentUsername, senders.get(position));
							}
						});
					}
				});
			}

			@Override
			public void onException(Exception ex) {
				// An empty collection comes back as an error mentioning "No document", which is
				// shown as a friendly note instead of the raw message.
				showNoListItem(ex.getMessage().contains("No document") ? "No messages yet :-(" : ex.getMessage());
			}
		});
	}

	/**
	 * Asks for a message to recipient, then keeps it in their messages and tells them with a push.
	 */
	static void write(final SherlockActivity activity, final String sender, final String recipient) {
		final EditDataCustomDialog edcDialog = new EditDataCustomDialog(activity);
		edcDialog.title = "Message " + recipient;
		edcDialog.hint = "Your message...";
		edcDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		// show() must come before positive is used: the dialog finds its views in onCreate, which
		// show() triggers, so positive is null until then. Title and hint are set first for the
		// same reason.
		edcDialog.show();
		edcDialog.positive.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String text = edcDialog.etDataField.getText().toString().trim();
				// The text is trimmed first, so input of only spaces is refused with an error on
				// the field and the dialog stays open.
				if (text.length() == 0) {
					edcDialog.etDataField.setError("Please say something...");
					return;
				}
				JSONObject message = new JSONObject();
				try {
					message.put("username", sender).put("message", text);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				App42API.buildStorageService().insertJSONDocument("Users", recipient + "_messages", message, new App42CallBack() {

					@Override
					public void onSuccess(Object response) {
						new PushTask("New message from " + sender).execute(recipient);
						done("Message sent!");
					}

					@Override
					public void onException(Exception ex) {
						done(ex.getMessage());
					}

					// Posts to the UI thread to show the result and dismiss the dialog, after
					// either success or failure.
					private void done(final String result) {
						activity.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								ToastMessage.show(activity, result);
								edcDialog.dismiss();
							}
						});
					}
				});
			}
		});
	}
}

/*
 * Lets the user give a chosen number of points, with a written reason, to the friend named by the
 * "username" intent extra. Turning the dial updates pointsToSend through modifyNickCount and
 * refreshes the caption; tapping the flipped image opens a reason dialog. Confirming a non-empty
 * reason records the send in local history, starts a push notification to the friend, and inserts
 * a JSON document into the friend's points collection in App42 storage. Only a successful insert
 * adds to the "pointsSent" total and closes the screen; a failed insert just shows a toast.
 */
package com.dravatec;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.shephertz.app42.paas.sdk.android.App42API;
import com.shephertz.app42.paas.sdk.android.App42CallBack;
import com.shephertz.app42.paas.sdk.android.push.PushNotificationService;
import com.shephertz.app42.paas.sdk.android.storage.StorageService;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class SendPoints extends SherlockActivity implements DialModel.Listener {

	SharedPreferences sp;
	SherlockActivity activity;
	FlipImageView ivXo;
	TextView tvPointsText;
	String username;
	String currentUsername;
	String error;
	Intent i;
	DialView dial;
	/**
	 * Points value derived from the dial position by modifyNickCount; read by the caption, dialog
	 * title, push message, stored document and running total. Stays 0 until the dial first moves.
	 */
	int pointsToSend;
	/**
	 * Raw nick index reported by the dial model, before mapping.
	 */
	int selectedPoints;
	StorageService storageService;
	EditDataCustomDialog edcDialog;
	String reason;
	/**
	 * Parallel lists: the entries at one index in points, reasons and names describe the same
	 * send, and savePoints appends to all three together.
	 */
	ArrayList<String> points;
	ArrayList<String> reasons;
	ArrayList<String> reasonsList;
	ArrayList<String> names;
	ArrayList<String> jsonIdList;
	ArrayList<String> jsonDataList;
	ArrayList<String> pointsList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.send_points);

		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		overridePendingTransition(R.anim.fade_in, R.anim.fade_out);

		initializeApp42();
		// getData fills username, which the listeners set up next read when building captions and
		// the dialog title.
		getData();	
		setUp();
	}

	private void initializeApp42() {
		activity = this;
		App42API.initialize(getApplicationContext(), getResources().getString(
				R.string.api_key), getResources().getString(
				R.string.secret_key));
		storageService = App42API.buildStorageService();		
	}

	//Get data from previous screen
	private void getData() {
		// The starting intent must carry a "username" extra holding the recipient's name.
		username = getIntent().getExtras().getString("username");
		getSupportActionBar().setTitle("Send " + username + " points");

	}

	private void setUp() {
		sp = getSharedPreferences(this.getPackageName(), Context.MODE_PRIVATE);
		// Sender's own name, defaulting to the literal "username"; it prefixes the stored reason
		// and appears in the push message.
		currentUsername = sp.getString("username", "username");
		
		dial = (DialView)findViewById(R.id.dial);
		// Registers this activity so onDialPositionChanged runs as the dial turns.
		dial.getModel().addListener(this);
		Typeface font = Typeface.createFromAsset(getAssets(), "fonts/aspergit_bold.otf");
		tvPointsText = (TextView)findViewById(R.id.tvPointsText);
		tvPointsText.setTypeface(font);
		tvPointsText.setText("Turn the dial to select points");
	
		ivXo = (FlipImageView)findViewById(R.id.ivXo);
		ivXo.setFlipped(true);
		ivXo.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				edcDialog = new EditDataCustomDialog(activity);
				String title;
				// Title wording by count: 0 gives "gets no points for:", 1 gives "gets a point
				// for:", 3 gives "gets 3 points for:".
				if (pointsToSend == 0) {
					 title = username + " gets no points for:";
				} else if (pointsToSend == 1) {
					 title = username + " gets a point for:";
				} else {
					 title = username + " gets " + pointsToSend + " points for:";
				}

				edcDialog.title = title;
				edcDialog.hint = "Your reason...";
				edcDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
				edcDialog.show();

				//If the user hits agree
				edcDialog.positive.setOnClickListener(new View.OnClickListener() 
		   		 {	   
					public void onClick(View v) 
					{	                
						//Check for errors
						reason = edcDialog.etDataField.getText().toString().trim();

							if (reason == null || reason.length() == 0) {
								//If no reason is input, show an error
								edcDialog.etDataField.setError("Please say something...");
							} else {
								edcDialog.etDataField.setError(null);	
								// Locks the field so the reason can't change after sending starts,
								// and the agree button so the points go once.
								edcDialog.etDataField.setEnabled(false);
								edcDialog.positive.setEnabled(false);
								// The local history entry is written here, before the server
								// insert, so it is kept even if that insert later fails.
								savePoints(pointsToSend, reason, username);

				            	LayoutInflater inflater = getLayoutInflater();
				                View layout = inflater.inflate(R.layout.toast,(ViewGroup) findViewById(R.id.toast_layout_root));
				                TextView text = (TextView) layout.findViewById(R.id.text);
				                text.setText("Sending points...");

				                Toast toast = new Toast(getApplicationContext());
				                toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
				                toast.setDuration(Toast.LENGTH_SHORT);
				                toast.setView(layout);
				                toast.show();
								
				                // The push is started without waiting for the storage insert, so
				                // the friend is notified whatever the insert's outcome.
				                new SendPushNotification().execute();
								
								String dbName = "Users";
								// Each recipient has their own collection in the "Users" database,
								// named by appending "_points", so recipient X is stored in
								// "X_points".
								String collectionName = username + "_points";
								JSONObject points = new JSONObject();
								
								try {

									// The count is stored as a string, and the reason is stored in
									// the form "sender: reason".
									points.put("points", "" + pointsToSend);
									points.put("reason", currentUsername + ": " + reason);
							
								} catch (JSONException e1) {
									e1.printStackTrace();
								}
								
								storageService.insertJSONDocument(dbName, collectionName, points, new App42CallBack() {
									public void onSuccess(final Object response) {
										activity.runOnUiThread(new Runnable(){
											public void run(){	
												//Add to the total of points sent
												int pointsSent = sp.getInt("pointsSent", 0);
												pointsSent += pointsToSend;
												sp.edit().putInt("pointsSent", pointsSent).commit();
												
								            	LayoutInflater inflater = getLayoutInflater();
								                View layout = inflater.inflate(R.layout.toast,(ViewGroup) findViewById(R.id.toast_layout_root));
								                TextView text = (TextView) layout.findViewById(R.id.text);
								                text.setText("The points have been sent!");

								                Toast toast = new Toast(getApplicationContext());
								                toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
								                toast.setDuration(Toast.LENGTH_LONG);
								                toast.setView(layout);
								                toast.show();
								                edcDialog.dismiss();
												// The dialog is dismissed before the activity
												// finishes so it is not left attached to a closing
												// window.
												finish();

											}
										});
									}

									public void onException(Exception ex) {
										System.out.println("Exception Message"
												+ ex.getMessage());
										// Same substring sorting as on the friend list:
										// network-failure wording becomes a fixed offline message,
										// anything else is shown as is.
										if (ex.getMessage().contains("refused") || ex.getMessage().contains("UnknownHostException") || ex.getMessage().contains("SSL") || ex.getMessage().contains("ConnectTimeoutException") || ex.getMessage().contains("Neither")) {
											error = "No internet connection :-(";
										} else {
											error = ex.getMessage();
										}	

										activity.runOnUiThread(new Runnable(){
											public void run(){	


												//Toast
								            	LayoutInflater inflater = getLayoutInflater();
								                View layout = inflater.inflate(R.layout.toast,(ViewGroup) findViewById(R.id.toast_layout_root));
								                TextView text = (TextView) layout.findViewById(R.id.text);
								                text.setText(error);

								                Toast toast = new Toast(getApplicationContext());
								                toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
								                toast.setDuration(Toast.LENGTH_LONG);
								                toast.setView(layout);
								                toast.show();
												}
										});

									}

								});
								
								
							}
					}                   
			    });
				
			}
		});
	}
	
	private void savePoints (int pointsToSend, String reason, String username) {
		points = new ArrayList<String>();
		reasons = new ArrayList<String>();
		names = new ArrayList<String>();

		try {
			// Each key defaults to a serialised empty list, so the first send starts three new
			// lists; an IOException is only logged and the freshly created lists are used.
			points = (ArrayList<String>)ObjectSerializer.deserialize(sp.getString("pointsStore", ObjectSerializer.serialize(new ArrayList<String>())));
			reasons = (ArrayList<String>)ObjectSerializer.deserialize(sp.getString("reasonsStore", ObjectSerializer.serialize(new ArrayList<String>())));
			names = (ArrayList<String>)ObjectSerializer.deserialize(sp.getString("namesStore", ObjectSerializer.serialize(new ArrayList<String>())));

		} catch (IOException e) {
			e.printStackTrace();
		}
		
		// Appended at the same position in all three lists so later readers can match entries by
		// index.
		points.add("" + pointsToSend);
		reasons.add(reason);
		names.add(username);

		try {
			// Three separate commits, so each key is saved on its own.
			sp.edit().putString("pointsStore", ObjectSerializer.serialize(points)).commit();
			sp.edit().putString("reasonsStore", ObjectSerializer.serialize(reasons)).commit();
			sp.edit().putString("namesStore", ObjectSerializer.serialize(names)).commit();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onDialPositionChanged(DialModel sender, int nicksChanged) {
		// Stores the raw nick and maps it before the caption below reads pointsToSend.
		selectedPoints = sender.getCurrentNick();
		modifyNickCount();
		
		if (pointsToSend == 0) {
			tvPointsText.setText(username + " gets no points");
		} else if (pointsToSend == 1) {
			tvPointsText.setText(username + " gets a point");
		} else {
			tvPointsText.setText(username + " gets " + pointsToSend + " points");
		}
	}

	private void modifyNickCount() {
		// Shifts the dial so that nick 4 means 0 points and nick 6 means 2, while nicks below 4
		// wrap upward by 7, so nick 2 gives 9 and nick 0 gives 7.
		pointsToSend = (selectedPoints - 4);
		if (pointsToSend < 0) {
			pointsToSend = (selectedPoints + 7);		
		}
	}
	
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {

		case android.R.id.home:
			finish();
			break;

			default:
				break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		super.onPause();
		overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
		// Any pause closes the activity, so the dial choice and an open dialog are not kept once
		// the user leaves.
		finish();
	}
	
	/**
	 * Sends the push message off the main thread, reading pointsToSend and currentUsername as they
	 * are when doInBackground runs.
	 */
	class SendPushNotification extends AsyncTask<Void, Void, Void> {

		PushNotificationService pushNotificationService;
		
		@Override
		protected Void doInBackground(Void... arg0) {
			
			pushNotificationService = App42API.buildPushNotificationService();
			try {
				String message;
				// Message wording: 0 gives "Zero points from …", 1 gives "One point from …", 5
				// gives "5 points from …".
				if (pointsToSend == 0) {
					message = "Zero points from " + currentUsername;
				} else if (pointsToSend == 1) {
					message = "One point from " + currentUsername;
				} else {
					message = pointsToSend + " points from " + currentUsername;
				}
				
				pushNotificationService.sendPushMessageToUser(username, message); 	
			} catch (final Exception e) {
				// Failures become a short toast of the exception text, posted to the UI thread
				// because this code runs in the background.
				activity.runOnUiThread(new Runnable(){
	        		public void run(){	
	            	LayoutInflater inflater = getLayoutInflater();
	                View layout = inflater.inflate(R.layout.toast,(ViewGroup) findViewById(R.id.toast_layout_root));
	                TextView text = (TextView) layout.findViewById(R.id.text);
	                text.setText(e.toString());

	                Toast toast = new Toast(getApplicationContext());
	                toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
	                toast.setDuration(Toast.LENGTH_SHORT);
	                toast.setView(layout);
	                toast.show();
	        		}});
		} //End of catch	
		return null;
		}
	}
	
}

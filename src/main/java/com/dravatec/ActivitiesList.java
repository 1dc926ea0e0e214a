/*
 * Shows a user's activity documents, fetched from the App42 storage service, as a pull-to-refresh
 * list. onCreate, each pull-to-refresh and each successful delete run the same chain:
 * initializeApp42 builds the storage client, setUp resets the lists and views, getData picks the
 * title, and getUserActivities fetches the documents. The fetch callback hands the documents to
 * configureThings, which passes them to populateList on the UI thread. Fields hold the state these
 * steps share, including the parsed lists, the document ids and the error text. On the user's own
 * list a long press deletes a document, and populateList also calls garbageCollector, which
 * deletes the oldest documents beyond max.
 */
package com.dravatec;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.Window;
import com.nhaarman.listviewanimations.swinginadapters.prepared.SwingLeftInAnimationAdapter;
import com.shephertz.app42.paas.sdk.android.App42API;
import com.shephertz.app42.paas.sdk.android.App42CallBack;
import com.shephertz.app42.paas.sdk.android.App42Response;
import com.shephertz.app42.paas.sdk.android.storage.Storage;
import com.shephertz.app42.paas.sdk.android.storage.StorageService;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivitiesList extends SherlockActivity {
	
	PullToRefreshListView listView;
	Intent i;
	
	Button bStartSomething;
	
	/**
	 * username is the owner of the shown list, taken from the intent; currentUsername is the name
	 * stored in preferences, read in setUp, with the literal "username" as the fallback when none
	 * is stored.
	 */
	String username, currentUsername;
	
	ArrayList<ProfileListItem> activities;
	ProfileListItemAdapter adapter;
	
	SharedPreferences sp;
	
	/**
	 * Written by the storage callbacks and read by the Runnables they post, which show it in
	 * tvNoListItem or in a toast.
	 */
	String error;
	
	TextView tvNoListItem;
	
	ArrayList<String> activityNames;
	ArrayList<String> activityComments;
	ArrayList<String> userAvatars;
	ShowDataCustomDialog sdcDialog;
	
	/**
	 * Caps both the number of rows populateList shows and the number of documents garbageCollector
	 * keeps.
	 */
	int max = 6;
	
	StorageService storageService;
	SherlockActivity activity;
	/**
	 * Raw JSON and ids of the fetched documents, index for index, rebuilt on each successful
	 * fetch.
	 */
	ArrayList<String> jsonDataList;
	ArrayList<String> jsonIdList;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setContentView(R.layout.activities_list);
		setSupportProgressBarIndeterminateVisibility(false);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
		
		// setUp must run before getData, because it sets currentUsername, which getData compares
		// with username to choose the title; before setUp, currentUsername is null and the
		// other-user title would show even on one's own list.
		initializeApp42();
		setUp();
		getData();
	    getUserActivities();
	}

	private void initializeApp42() {
		activity = this;
		App42API.initialize(getApplicationContext(),getResources().getString(R.string.api_key),getResources().getString(R.string.secret_key)); 
		storageService = App42API.buildStorageService();
	}

	private void getData () {
		// Needs the starting intent to carry a "username" extra; getExtras() is used without a
		// check.
		username = getIntent().getExtras().getString("username");
		if (username.equals(currentUsername)) {
			getSupportActionBar().setTitle("You're up to...");
		} else {
			getSupportActionBar().setTitle(username + " is up to...");
		}
	}
	
	private void setUp () { 
	
		Typeface font = Typeface.createFromAsset(getAssets(), "fonts/aspergit_bold.otf");
		
		// Fresh lists on each call, so a refresh does not append to the rows of the previous
		// fetch; configureThings only ever adds to them.
		activityNames = new ArrayList<String>();
		activityComments = new ArrayList<String>();
		userAvatars = new ArrayList<String>();
		
		// Preferences file named after the package, private to the app.
		sp = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
		currentUsername = sp.getString("username", "username"); 
		
		bStartSomething = (Button) findViewById(R.id.bStartSomething);
		bStartSomething.setTypeface(font);
		bStartSomething.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(getApplicationContext(),SwitchActivities.class);
				startActivity(i);
			}
			
		});
		// Stays hidden until a fetch finds no document on the user's own list.
		bStartSomething.setVisibility(Button.INVISIBLE);
		
		tvNoListItem = (TextView) findViewById(R.id.tvNoListItem);
		tvNoListItem.setTypeface(font);
		
		listView = (PullToRefreshListView) findViewById(R.id.lvListItems);
		// A pull reruns the whole onCreate chain, including setUp itself, which registers these
		// listeners again.
		listView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener(){

			@Override
			public void onRefresh() {
				initializeApp42();
				setUp();
				getData();
				getUserActivities();
			}
			
		});
		
	}
	
	private void getUserActivities() {
		// Each owner's documents live in a collection named after them in the "Users" database,
		// the same names the delete and garbage paths use.
		storageService.findAllDocuments("Users", username, new App42CallBack() {

			@Override
			public void onSuccess(Object response) {
				Storage storage = (Storage) response;

				ArrayList<Storage.JSONDocument> jsonDocList = storage.getJsonDocList();
				
				// New lists on each success; the same objects go on to configureThings and
				// populateList, whose click listeners keep the id list.
				jsonDataList = new ArrayList<String>();
				jsonIdList = new ArrayList<String>();
				for(int i=0; i<jsonDocList.size(); i++) {
					jsonDataList.add(jsonDocList.get(i).getJsonDoc());
					jsonIdList.add(jsonDocList.get(i).getDocId());
				}
				configureThings(jsonDataList, jsonIdList);
			}

			@Override
			public void onException(Exception ex) {
				System.out.println("Exception Message"+ex.getMessage());
				// Whatever the cause, the refresh spinner and the progress indicator are stopped
				// first.
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						listView.onRefreshComplete();
						setSupportProgressBarIndeterminateVisibility(false);
					}
				});
				// Messages containing any of these fragments count as a lost connection, and the
				// empty-list text becomes a tap target that retries only the fetch, with the
				// progress indicator on.
				if (ex.getMessage().contains("refused") || ex.getMessage().contains("UnknownHostException") || ex.getMessage().contains("SSL") || ex.getMessage().contains("ConnectTimeoutException") || ex.getMessage().contains("Neither") || ex.getMessage().contains("Socket")) {
					error = "No internet connection :-(\n\nTap to refresh";
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							tvNoListItem.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View arg0) {
									setSupportProgressBarIndeterminateVisibility(true);
									getUserActivities();
								}
							});
						}
					});
				} else {
					// An empty collection arrives as this exception rather than as an empty
					// success; on one's own list the start button is also shown.
					if (ex.getMessage().contains("No document")) {
						if (!currentUsername.equals(username)) {
							error = username + " hasn't started anything yet :-(";
						} else {
							error = "You haven't started anything yet :-(";
						}
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (currentUsername.equals(username)) {
									bStartSomething.setVisibility(Button.VISIBLE);
								}
								// The last activity may just have been deleted: empty the list.
								tvNoListItem.setVisibility(TextView.VISIBLE);
								listView.setAdapter(null);
							}
						});
					} else {
						// Any other failure is shown with its raw message.
						error = ex.getMessage();
					}
				}
				// Every branch ends here, so the text shown is the error chosen above.
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						tvNoListItem.setText(error);
					}
				});
			}
				
		});
	}
	
	/**
	 * A document that fails to parse adds nothing to any of the three lists and leaves jsonIdList,
	 * so all four stay the same length as each other.
	 */
	private void configureThings(ArrayList<String> jsonDataList,final ArrayList<String> jsonIdList) {
		for(int i=0; i<jsonDataList.size(); i++) {
			try {
				JSONObject json = new JSONObject(jsonDataList.get(i));
				// Both are read before anything is added, so a document missing one adds nothing.
				String thing = json.getString("thing");
				String comment = json.getString("comment");
				activityNames.add(thing);
				activityComments.add(comment);
				if (!json.isNull("avatarUrls")) {
					userAvatars.add(json.getString("avatarUrls"));
				} else {
					userAvatars.add("https://cdn.example/photos/large/placeholder.png");
				}
			} catch (JSONException e) {
				// With four documents where index 1 fails, activityNames holds one name at that
				// point, so index 1, the failing document's id, is removed, and the later ids
				// shift down to line up with the names added after it.
				e.printStackTrace();
				// Its id goes too, so ids stay at the index of the row they belong to.
				jsonIdList.remove(activityNames.size());
			}
		}
		// The rows are built on the UI thread, so the lists are handed over through runOnUiThread.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				populateList(activityNames,activityComments,userAvatars,jsonIdList);
			}
		});
	}

	private void populateList(ArrayList<String> activityNames,ArrayList<String> activityComments, ArrayList<String> userAvatars,final ArrayList<String> jsonIdList) {
		activities = new ArrayList<ProfileListItem>();
		
		// Documents come oldest first: the newest max of them are shown, the newest with "Now: ".
		// With 9 documents and max 6, indexes 3 to 8 are shown and index 8 gets the prefix.
		for(int i=Math.max(0, activityNames.size()-max); i<activityNames.size(); i++) {
			String name = activityNames.get(i);
			String avatar = userAvatars.get(i);
			// Only the last index, the newest document, gets the prefix.
			if (i == (activityNames.size()-1)) {
				name = "Now: " + activityNames.get(i);
			} 
			activities.add(new ProfileListItem(name, avatar));
		}
		
		// Reversed so the newest document, the one marked "Now: ", is the top row.
		Collections.reverse(activities);
		
    	tvNoListItem.setVisibility(TextView.INVISIBLE);
    	
		adapter = new ProfileListItemAdapter(this.getApplicationContext(),R.layout.list_item,activities);
    	// The animation adapter wraps the row adapter and is given the list it animates.
    	SwingLeftInAnimationAdapter swing = new SwingLeftInAnimationAdapter(adapter);
		swing.setAbsListView(listView);		
		listView.setAdapter(swing);
		
		listView.onRefreshComplete();
		setSupportProgressBarIndeterminateVisibility(false);
		
	    Calendar calender = Calendar.getInstance();
	    int ihour = calender.get(Calendar.HOUR_OF_DAY);
	    int iminute = calender.get(Calendar.MINUTE);
	    int isecond = calender.get(Calendar.SECOND);
	    // The "00" pattern pads to two digits, so 9:05:03 reads "09:05:03".
	    DecimalFormat formatter = new DecimalFormat("00");
	    String hour = formatter.format(ihour);
	    String minute = formatter.format(iminute);
	    String second = formatter.format(isecond);
	    listView.setLastUpdated("Last updated at " + hour + ":" + minute + ":" + second);
	    
	    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	 
	         @Override
	         public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
	        	i = new Intent(getApplicationContext(),SelectedActivity.class);
	 		    Bundle b = new Bundle();
	 		    // arg2 is lowered by one, as in the delete mapping below; SelectedActivity gets
	 		    // this row index together with every id, oldest first, while the rows are shown
	 		    // newest first.
	 		    b.putInt("position",arg2-1);
	 		    b.putString("username", username);
	 		    b.putStringArrayList("ids", jsonIdList);
	 		    i.putExtras(b);
	 		    startActivity(i);
	         }
	    });
	    
	    // Deleting is offered only on one's own list.
	    if (currentUsername.equals(username)) {
		    listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
		    	@Override
		    	public boolean onItemLongClick(AdapterView<?> arg0, View arg1, final int arg2, long arg3) {
					new AlertDialog.Builder(ActivitiesList.this).setTitle("Delete this activity?")
			        .setIcon(android.R.drawable.ic_dialog_alert)
			        .setMessage("It'll be permanently removed from your activity list")
					.setPositiveButton("Yeah", new DialogInterface.OnClickListener() {

					    @Override
					    public void onClick(DialogInterface dialog, int which) {
					    	String dbName = "Users";
			 				String collectionName = username;
			 				// The list is shown reversed, so map the row back to its document
			 				String documentId = jsonIdList.get((jsonIdList.size()-1)-(arg2-1));
			 				storageService.deleteDocumentById(dbName, collectionName, documentId, new App42CallBack() { 

			 					@Override
			 					public void onSuccess(Object response) {
			 						App42Response app42response = (App42Response)response; 
			 						System.out.println("response is "+app42response);        
			 						activity.runOnUiThread(new Runnable() {
			 							@Override
			 							public void run() {
			 								LayoutInflater inflater = getLayoutInflater();
			 								View layout = inflater.inflate(R.layout.toast,(ViewGroup) findViewById(R.id.toast_layout_root));
			 								TextView text = (TextView) layout.findViewById(R.id.text);
			 								text.setText("Activity deleted!");
			 								Toast toast = new Toast(getApplicationContext());
			 								toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
			 								toast.setDuration(Toast.LENGTH_SHORT);
			 								toast.setView(layout);
			 								toast.show();
			 								// After the delete the whole chain reruns, so the list
			 								// is reloaded from the service.
			 								initializeApp42();
					 						setUp();
					 						getData();
					 						getUserActivities();	
			 							}
			 						});
			 					} 

			 					@Override
			 					public void onException(Exception ex) { 
			 						System.out.println("Exception Message"+ex.getMessage());
			 						// Same connection test as in the fetch, without the "Socket"
			 						// fragment; here the error appears in a custom toast instead
			 						// of in the list.
			 						if (ex.getMessage().contains("refused") || ex.getMessage().contains("UnknownHostException") || ex.getMessage().contains("SSL") || ex.getMessage().contains("ConnectTimeoutException") || ex.getMessage().contains("Neither")) {
			 							error = "No internet connection :-(";
			 						} else {
			 							if (ex.getMessage().contains("No document")) {
			 								error = "You haven't received any points yet :-(";
			 							} else {
			 								error = ex.getMessage();
			 							}
			 						}
			 						activity.runOnUiThread(new Runnable() {
			 							@Override
			 							public void run() {
			 								LayoutInflater inflater = getLayoutInflater();
			 								View layout = inflater.inflate(R.layout.toast,(ViewGroup) findViewById(R.id.toast_layout_root));
			 								TextView text = (TextView) layout.findViewById(R.id.text);
			 								text.setText(error);
			 								Toast toast = new Toast(getApplicationContext());
			 								toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
			 								toast.setDuration(Toast.LENGTH_SHORT);
			 								toast.setView(layout);
			 								toast.show();
			 							}
			 						});
			 					} 
			 				}); 
					    }
					}).setNegativeButton("Nope", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							arg0.dismiss();
						}
					}).show();
		    		// Consumed, so the press doesn't also open the activity behind the dialog.
		    		return true;
		    	}
		    });
	    }
		
		garbageCollector(jsonIdList);
	}
	
	// Deletes the oldest posts until only max remain
	private void garbageCollector(ArrayList<String> jsonIdList) {
		String dbName = "Users";
 		String collectionName = username;
		int numberOfPosts = jsonIdList.size();
		// With 9 ids and max 6, the passes at i = 0, 1 and 2 delete the three oldest ids while
		// numberOfPosts falls 9, 8, 7, 6; from i = 3 on the check fails. Each delete's outcome
		// only reaches its own callback, which prints it.
		for(int i=0; i<numberOfPosts; i++) {
			if(numberOfPosts > max) {
				storageService.deleteDocumentById(dbName, collectionName, jsonIdList.get(i), new App42CallBack() { 
					
					@Override
					public void onSuccess(Object response) {
						App42Response app42response = (App42Response)response; 
						System.out.println("response is "+app42response);        
					} 
					
					@Override
					public void onException(Exception ex) { 
						System.out.println("Garbage Collector Exception Message "+ex.getMessage());
					} 
				});
				numberOfPosts--;
			}
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.activities_list_menu, menu);
		// On one's own list the second item of the inflated menu is hidden.
		if (username.equals(currentUsername)) {
			menu.getItem(1).setVisible(false);
		}
		return super.onCreateOptionsMenu(menu);
	}
	
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	switch (item.getItemId()) {
    	case android.R.id.home:
    		finish();
    		break;
    	case R.id.mProfile:
    		// Own list opens UserProfile with no extras; another user's opens FriendProfile with
    		// both names.
    		if(username.equals(currentUsername)) {
    			i = new Intent(getApplicationContext(),UserProfile.class);
   				startActivity(i);
    		} else {
    			i = new Intent(getApplicationContext (),FriendProfile.class);
   	    		Bundle b = new Bundle();
   	   		    b.putString("username", currentUsername);
   	   		    b.putString("friendName", username);
   	   		    i.putExtras(b);
   	   		    startActivity(i);
    		}
   		    break;
    	case R.id.mFollow:
    		// Follow gets the name of the list's owner, not the stored user.
    		i = new Intent(getApplicationContext(),Follow.class);
    		Bundle b1 = new Bundle();
    		b1.putString("username", username);
    		i.putExtras(b1);
    		startActivity(i);
    		break;
    	}
    	// Every item, handled or not, still goes on to the superclass.
    	return super.onOptionsItemSelected(item);
    }

	@Override
	protected void onPause() {
		super.onPause();
		// The fade transition is applied on leaving as well as in onCreate.
		overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
	}
	
}

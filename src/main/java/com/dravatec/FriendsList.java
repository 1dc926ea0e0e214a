/*
 * Shows the signed-in user's friends in a pull-to-refresh list built from App42 buddy data, and
 * lets the user open a friend's activities, unfriend them, invite others or share points as text.
 * onCreate sets up App42 and the views, then NetworkTask fetches the User in the background and,
 * when it finishes, calls populateList, which asks BuddyService for the friend names.
 * GetUserFriends turns those names into rows, caches the names and the count in SharedPreferences,
 * sends the count to the App42 profile through saveNumberOfFriends, and wires the row listeners.
 * The callbacks share state through fields such as userFriends, error, user and buddyService, and
 * post their view changes with runOnUiThread.
 */
package com.dravatec;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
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
import com.shephertz.app42.paas.sdk.android.buddy.Buddy;
import com.shephertz.app42.paas.sdk.android.buddy.BuddyService;
import com.shephertz.app42.paas.sdk.android.push.PushNotificationService;
import com.shephertz.app42.paas.sdk.android.user.User;
import com.shephertz.app42.paas.sdk.android.user.UserService;
import com.dravatec.PullToRefreshListView.OnRefreshListener;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;

public class FriendsList extends SherlockActivity implements OnClickListener {
	
	//Views
	SherlockActivity activity;	
	/**
	 * Pulling this list reruns populateList, and each row's position is one more than its index in
	 * userFriends.
	 */
	PullToRefreshListView listView;	
	TextView text;
	Button bInviteFriends, bSearchForFriends;
	TextView tvNoListItem;
	SharedPreferences sp;
	
	//Listeners/Animation
	ListItemAdapter adapter;
	
	//App42
	BuddyService buddyService;
	PushNotificationService pushNotificationService;
	UserService userService;
	/**
	 * Filled by NetworkTask; it stays null when that fetch fails, and saveNumberOfFriends then
	 * skips the profile update.
	 */
	User user;
	
	//Data
	User.Profile profile, profileData;
	/**
	 * error is set inside a callback and read later by the UI runnable that callback posts.
	 */
	String friendName, error;
	/**
	 * Rows currently shown; rebuilt on every load and shrunk in place on unfriend, so list
	 * positions index into it.
	 */
	ArrayList<ListItem> userFriends;
	/**
	 * Friend names from the last getAllFriends response, before they become rows.
	 */
	ArrayList<String> userFriendsList;
	ArrayList<String> friendPoints;
	/**
	 * Read from preferences in initializeApp42, falling back to the literal "username"; used as
	 * the buddy owner and the profile name.
	 */
	String username;
	
	//Context
	Context context;
	
	//Intents
	Intent i;
	
	//Dialogs
	EditDataCustomDialog edcDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The progress feature must be requested before setContentView, or the spinner turned on
		// below cannot appear.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setContentView(R.layout.friends_list);
		setSupportProgressBarIndeterminateVisibility(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
		// initializeApp42 must run before setUp, which copies username into profileData, and
		// before NetworkTask, which needs userService.
		initializeApp42();
		setUp();
		// Starts the load chain; the list is filled only after the user fetch finishes.
		new NetworkTask().execute();
	}
	
	private void initializeApp42(){
		App42API.initialize(getApplicationContext(), getResources().getString(R.string.api_key), getResources().getString(R.string.secret_key));	
		userService = App42API.buildUserService();		
		sp = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);		
		username = sp.getString("username", "username");
	}
	
	private void setUp(){
		context = this;
		activity = this;		
		Typeface font = Typeface.createFromAsset(getAssets(), "fonts/aspergit_bold.otf");		
		//Buttons
		bInviteFriends = (Button) findViewById(R.id.bInviteFriends);
		// Both buttons stay hidden until a load finds that the user has no friends.
		bInviteFriends.setVisibility(View.INVISIBLE);
		bInviteFriends.setTypeface(font);
		bInviteFriends.setOnClickListener(this);	
		bSearchForFriends = (Button) findViewById(R.id.bSearchForFriends);
		bSearchForFriends.setVisibility(View.INVISIBLE);
		bSearchForFriends.setTypeface(font);
		bSearchForFriends.setOnClickListener(this);
		//Views
		tvNoListItem = (TextView) findViewById(R.id.tvNoListItem);
		tvNoListItem.setTypeface(font);
		listView = (PullToRefreshListView) findViewById(R.id.lvListItems);
		// A pull reruns only the buddy query, not the user fetch, so user keeps the value from the
		// first load.
		listView.setOnRefreshListener(new OnRefreshListener() {
			public void onRefresh() {
				populateList();
			}
		});
		profileData = new User().new Profile();
		profileData.setFirstName(username);
		profileData.setLastName(username);
		
	}
	
	private void populateList(){
		//Call to get a list of all a user's friends
		buddyService = App42API.buildBuddyService();		
		buddyService.getAllFriends(username, new App42CallBack() {			
			public void onSuccess(Object response) {	
				final ArrayList<Buddy> buddy = (ArrayList<Buddy>) response;
				userFriendsList = new ArrayList<String>();	
				//Add friends to a string list to be sent to GetUserFriends method
				for(int i = 0; i < buddy.size(); i++){
					userFriendsList.add(buddy.get(i).getBuddyName());
				}
				Collections.reverse(userFriendsList);
				// GetUserFriends posts its own view work to the UI thread, so this call can be
				// made from the callback.
				new GetUserFriends().getUserFriends(userFriendsList);					
				activity.runOnUiThread(new Runnable() {
					public void run() {
						// Clears any earlier error text once data has arrived.
						tvNoListItem.setText(null);
					}							
				});						
			}
			public void onException(Exception ex) {
				System.out.println("Exception Message"+ex.getMessage());
				activity.runOnUiThread(new Runnable() {
					public void run() {
						setSupportProgressBarIndeterminateVisibility(false);										
					}						
				});
				// Messages that look like network failures get a retry prompt; tapping the text
				// reruns the whole chain, including the user fetch.
				if(ex.getMessage().contains("refused") || ex.getMessage().contains("UnknownHostException") || ex.getMessage().contains("SSL") || ex.getMessage().contains("ConnectTimeoutException") || ex.getMessage().contains("Neither") || ex.getMessage().contains("Socket")){
					error = "No internet connection :-(\n\nTap to refresh";
					activity.runOnUiThread(new Runnable() {
						public void run() {
							tvNoListItem.setOnClickListener(new OnClickListener() {						
								public void onClick(View view) {
									setSupportProgressBarIndeterminateVisibility(true);
									new NetworkTask().execute();
								}
							});			
						}						
					});
				}else if(ex.getMessage().contains("does not exist")){
					// A message containing "does not exist" is handled as the no-friends case,
					// which also reveals the invite and search buttons.
					error = "Looks like you have no friends yet!";
					// No friends: cache and count an empty list.
					new GetUserFriends().getUserFriends(new ArrayList<String>());
					activity.runOnUiThread(new Runnable() {
						public void run() {
							bInviteFriends.setVisibility(View.VISIBLE);								
							bSearchForFriends.setVisibility(View.VISIBLE);								
						}						
					});
				}else{
					error = ex.getMessage();	
				}
				// Runs after every failure branch: stops both progress indicators and shows error,
				// looking the text view up again before writing to it.
				activity.runOnUiThread(new Runnable() {
					public void run() {
						setSupportProgressBarIndeterminateVisibility(false);
						listView.onRefreshComplete();
						Typeface font = Typeface.createFromAsset(getAssets(), "fonts/aspergit_bold.otf");
						tvNoListItem = (TextView) findViewById(R.id.tvNoListItem);
						tvNoListItem.setTypeface(font);
						tvNoListItem.setText(error);							
					}						
				});									
			}
		});	
	}
	
	/**
	 * Stores the count locally, then writes the avatar URL, the count and the stored points into
	 * the profile's Country, State and Mobile fields; with 3 friends and 40 points, State becomes
	 * "3" and Mobile "40".
	 */
	private void saveNumberOfFriends(int friends){
		//Save number of friends to phone
		SharedPreferences sp = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
		sp.edit().putInt("friends", friends).commit();
		//Save number of friends to App42
		String url = sp.getString("avatarUrl", getResources().getString(R.string.default_image));
		int points = sp.getInt("points", 0);
		// user is filled in by NetworkTask; the profile is built from it. When that fetch failed
		// there is no user to update, and only the count above is kept.
		if (user == null) {
			return;
		}
		profile = user.new Profile();
		profile.setCountry(url);
		profile.setState(String.valueOf(friends));				
		profile.setMobile(String.valueOf(points));
		profile.setFirstName(username);
		profile.setLastName(username);
		// A failure shows a toast with the error; a success is only logged.
		userService.createOrUpdateProfile(user, new App42CallBack() {
			public void onSuccess(Object response) {
				System.out.println("Profile picture loaded ");
			}
			public void onException(Exception ex) {
				System.out.println("Exception Message"+ex.getMessage());
				if(ex.getMessage().contains("refused") || ex.getMessage().contains("UnknownHostException")){
					error = "You have no internet connection :-(";
				}else{
					error = ex.getMessage();
				}
				activity.runOnUiThread(new Runnable() {
					public void run() {
						setSupportProgressBarIndeterminateVisibility(false);
						LayoutInflater inflater = getLayoutInflater();
				 
						View layout = inflater.inflate(R.layout.toast, (ViewGroup) findViewById(R.id.toast_layout_root));
				 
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
	
	/**
	 * position is already an index into userFriends; the name is read here at once, so the caller
	 * must call this before removing the row.
	 */
	private void deleteFriend(int position){
		//Method to unfriend a user
		buddyService.unFriend(username, userFriends.get(position).getTitle(), new App42CallBack() {			
			public void onSuccess(Object response) {
				App42Response app42response=(App42Response)response;
				System.out.println("Response  is:  "+ app42response);	
				activity.runOnUiThread(new Runnable() {
					public void run() {
						LayoutInflater inflater = getLayoutInflater();
				 
						View layout = inflater.inflate(R.layout.toast, (ViewGroup) findViewById(R.id.toast_layout_root));
				 
						TextView text = (TextView) layout.findViewById(R.id.text);
						text.setText("Friend deleted!");
				 
						Toast toast = new Toast(getApplicationContext());
						toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
						toast.setDuration(Toast.LENGTH_SHORT);
						toast.setView(layout);
						toast.show();							
					}						
				});
			}
			public void onException(Exception ex) {
				System.out.println("Exception Message"+ex.getMessage());	
				if(ex.getMessage().contains("refused") || ex.getMessage().contains("UnknownHostException") || ex.getMessage().contains("SSL") || ex.getMessage().contains("ConnectTimeoutException") || ex.getMessage().contains("Neither")){
					error = "Couldn't delete you have no internet connection :-(";
				}else{
					error = ex.getMessage();
				}
				activity.runOnUiThread(new Runnable() {
					public void run() {
						setSupportProgressBarIndeterminateVisibility(false);
						LayoutInflater inflater = getLayoutInflater();
				 
						View layout = inflater.inflate(R.layout.toast, (ViewGroup) findViewById(R.id.toast_layout_root));
				 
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
	
	/**
	 * getUser returns the User directly rather than through a callback, so it runs in
	 * doInBackground off the UI thread; any exception is swallowed and leaves user unchanged.
	 */
	class NetworkTask extends AsyncTask<Void, Void, Void> {
		protected Void doInBackground(Void... params) {
			try{
			user = userService.getUser(username);
			}catch(Exception e){}
			return null;
		}

		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// onPostExecute runs on the UI thread; populateList then starts the asynchronous buddy
			// query.
			populateList();
		}
	}
	
	class GetUserFriends{
		/**
		 * Builds rows from the names in sorted order, then on the UI thread caches them, updates
		 * the subtitle and stored count, installs a fresh adapter and the row listeners. The list
		 * passed in is sorted in place, so the caller's list is reordered too.
		 */
		public void getUserFriends(final ArrayList<String> userFriendsList){
			userFriends = new ArrayList<ListItem>();
			Collections.sort(userFriendsList);
			for(int i = 0; i < userFriendsList.size(); i++){						
				userFriends.add(new ListItem(userFriendsList.get(i)));
			}					
			activity.runOnUiThread(new Runnable() {
				public void run() {
					if(userFriends != null){
						try {
								// The whole name list is serialized into the "friendsList"
								// preference; a write failure is only logged and the rest of the
								// update still runs.
								sp.edit().putString("friendsList", ObjectSerializer.serialize(userFriendsList)).commit();
						} catch (IOException e) {
								e.printStackTrace();
						}							
						int friends = userFriends.size();
						String subtitle;							
						// Subtitle by count: 0 gives "No friends", 1 gives "One friend", 5 gives
						// "5 friends".
						if(friends == 0){
							subtitle = "No friends";
						}else if(friends == 1){
							subtitle = "One friend";
						}else{
							subtitle = friends + " friends";
						}
						getSupportActionBar().setDisplayShowTitleEnabled(true);						
						getSupportActionBar().setSubtitle(subtitle);
						// Called on the UI thread; its profile write returns through an App42
						// callback, so it does not hold up the list update.
						saveNumberOfFriends(friends);
						adapter = new ListItemAdapter(getApplicationContext(), R.layout.list_item, userFriends);
						// Wraps the adapter so rows slide in from the left; setAbsListView gives
						// the wrapper the list it animates.
						SwingLeftInAnimationAdapter swing = new SwingLeftInAnimationAdapter(adapter);								
						swing.setAbsListView(listView);										
						setSupportProgressBarIndeterminateVisibility(false);
						listView.setAdapter(swing);	
						listView.onRefreshComplete();
						Calendar calender = Calendar.getInstance();						
						int ihour = calender.get(Calendar.HOUR_OF_DAY);
						int iminute = calender.get(Calendar.MINUTE);
						int isecond = calender.get(Calendar.SECOND);
						// The "00" pattern pads each part to two digits, so 9 h 5 min 7 s shows as
						// "09:05:07".
						DecimalFormat formatter = new DecimalFormat("00");
						String hour = formatter.format(ihour);
						String minute = formatter.format(iminute);
						String second = formatter.format(isecond);
						listView.setLastUpdated("Last updated at " + hour + ":" + minute + ":" + second);								
					}else{											
						tvNoListItem.setText("Looks like you don't have any friends yet!");
						activity.runOnUiThread(new Runnable() {
							public void run() {
								bInviteFriends.setVisibility(View.VISIBLE);								
								bSearchForFriends.setVisibility(View.VISIBLE);								
							}						
						});																					
					}
					// Listeners are reinstalled on every load and read userFriends when tapped, so
					// they see the current rows.
					listView.setOnItemClickListener(new OnItemClickListener() {				
						public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
							i = new Intent(getApplicationContext(), ActivitiesList.class);
							Bundle b = new Bundle();
							// One is subtracted from the list position: a tap at position 1 opens
							// the activities of userFriends.get(0).
							b.putString("username", userFriends.get(position-1).getTitle());
							i.putExtras(b);
							startActivity(i);
						}
					});	
					listView.setOnItemLongClickListener(new OnItemLongClickListener() {			
						public boolean onItemLongClick(AdapterView<?> parent, View view,
								final int position, long id) {
							new AlertDialog.Builder(FriendsList.this)
					        .setTitle("Delete friend?")
					        .setIcon(android.R.drawable.ic_dialog_alert)
					        .setMessage("You won't be able to see their activities or send them points anymore")
					        .setPositiveButton("Yeah", new DialogInterface.OnClickListener() {
						        public void onClick(DialogInterface dialog, int which) {	
						        	// The row is removed locally right away without waiting for
						        	// the server's answer; the next refresh reloads the list from
						        	// the server.
						        	deleteFriend(position-1);
						        	userFriends.remove(position-1);
						            userFriends.trimToSize();
						        	adapter.notifyDataSetChanged();
						        }
					        })
					        .setNegativeButton("Nope", new DialogInterface.OnClickListener() {
						        public void onClick(DialogInterface dialog, int which) {	
						        	dialog.dismiss();
						        }
					        })
					        .show();
							// Returning true consumes the long press, so no ordinary click follows
							// it.
							return true;
						}
					});
				}
			});	
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {		
		getSupportMenuInflater().inflate(R.menu.friends_list_menu, menu);		
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId()){
		case android.R.id.home:
			// The up button closes this screen and returns to the one below it.
			finish();
			break;
		case R.id.mSendPoints:			
			edcDialog = new EditDataCustomDialog(activity);
			edcDialog.title= "A friend doesn't have Xoxo? No problemo!\n\nSend them points either way!";	
			edcDialog.hint= "10 points for lunch!";
			edcDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			edcDialog.show();
			edcDialog.positive.setOnClickListener(new OnClickListener() {				
				public void onClick(View view) {
					// Blank input after trimming sets an error on the field and keeps the dialog
					// open.
					String points = edcDialog.etDataField.getText().toString().trim();					
					if(points.length() > 0){
						edcDialog.etDataField.setError(null);
						// The field is disabled before the share chooser opens, so the text cannot
						// change while it is being sent.
						edcDialog.etDataField.setEnabled(false);
						i = new Intent(Intent.ACTION_SEND);
	    				i.setType("text/plain");
	    				// Shares the typed text with a fixed sign-off appended, through whatever
	    				// app the user picks.
	    				i.putExtra(Intent.EXTRA_TEXT, points + "\n\nVia Xoxo");
	    				startActivity(Intent.createChooser(i, "Send points using..."));
	    				edcDialog.dismiss();
					}else{
						edcDialog.etDataField.setError("Please say something...");
					}					
				}
			});
			break;
		case R.id.mSearch:
			i = new Intent(getApplicationContext(), Search.class);
			startActivity(i);
			break;
		}
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Applies the same fade transition when leaving as when entering.
		overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
	}

	/** The chooser that shares the invite; SendActivityPoints' invite button starts it too. */
	static Intent invite() {
		Intent i = new Intent(Intent.ACTION_SEND);
		i.setType("text/plain");
		i.putExtra(Intent.EXTRA_TEXT, "Hey! Lemmie know what you're up to on Xoxo!\n\nhttps://play.google.com/store/apps/details?id=com.dravatec");
		// createChooser makes the system show a picker each time instead of using a default app.
		return Intent.createChooser(i, "Invite friends using...");
	}

	@Override
	public void onClick(View view) {
		// The two buttons are only visible in the no-friends case, so this runs only after such a
		// load.
		switch(view.getId()){
		case R.id.bInviteFriends:
			startActivity(invite());
			break;
		case R.id.bSearchForFriends:
			i = new Intent(getApplicationContext(), Search.class);
			startActivity(i);
			break;
		}			
	}
}

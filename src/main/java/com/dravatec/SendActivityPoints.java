/*
 * Shows the signed-in user's friends, fetched from the App42 buddy service, as an animated
 * pull-to-refresh list, and opens SendPoints for whichever friend is tapped. onCreate initialises
 * App42 and the views, then NetworkTask looks up the user off the main thread and, once done,
 * calls populateList. populateList's callback hands the buddy names to GetUserFriends, which sorts
 * them, caches them in shared preferences under "friendsList" and builds the adapter on the UI
 * thread. Pull-to-refresh reruns populateList. When the service reports that no friends exist, an
 * empty list is cached and the invite and search buttons are revealed.
 */
package com.dravatec;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.Window;
import com.nhaarman.listviewanimations.swinginadapters.prepared.SwingLeftInAnimationAdapter;
import com.shephertz.app42.paas.sdk.android.App42API;
import com.shephertz.app42.paas.sdk.android.App42CallBack;
import com.shephertz.app42.paas.sdk.android.avatar.AvatarService;
import com.shephertz.app42.paas.sdk.android.buddy.Buddy;
import com.shephertz.app42.paas.sdk.android.buddy.BuddyService;
import com.shephertz.app42.paas.sdk.android.push.PushNotificationService;
import com.shephertz.app42.paas.sdk.android.user.User;
import com.shephertz.app42.paas.sdk.android.user.UserService;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;

public class SendActivityPoints extends SherlockActivity implements View.OnClickListener {
	
    UserService userService;
	AvatarService avatarService;
	SharedPreferences sp;
	String username;
	Intent i;
	/**
	 * Message set inside the failure callback and read later by the UI runnable that callback
	 * posts.
	 */
	String error;
	SherlockActivity activity;
	PullToRefreshListView listView;
	ListItemAdapter adapter;
	Context context;
	TextView tvNoListItem;
	Boolean isXoxoPlus;
	/**
	 * Rows currently shown, in adapter order; the item click handler indexes into this list, so it
	 * must be replaced together with the adapter.
	 */
	ArrayList<ListItem> userFriends;
	ArrayList<String> userFriendsList;
	Button bInviteFriends;
	Button bSearchForFriends;
	User user;
	String friendName;
	User.Profile profileData;
	User.Profile profile;
	BuddyService buddyService;
	TextView text;
	ArrayList<String> friendPoints;
	PushNotificationService pushNotificationService;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, so this call has to stay first.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setContentView(R.layout.friends_list);
		setSupportProgressBarIndeterminateVisibility(true);
		
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		overridePendingTransition(R.anim.fade_in, R.anim.fade_out);

	    // initializeApp42 must run before setUp, which copies username into the profile fields,
	    // and before NetworkTask, which uses userService.
	    initializeApp42();
		setUp();
		new NetworkTask().execute();
	}

	private void initializeApp42() {
		App42API.initialize(getApplicationContext(), getResources().getString(
				R.string.api_key), getResources().getString(
				R.string.secret_key));
		userService = App42API.buildUserService();
		avatarService = App42API.buildAvatarService();
		sp = getSharedPreferences(this.getPackageName(), Context.MODE_PRIVATE);
		// Falls back to the literal "username" when nothing is stored, so the friend lookup then
		// runs for that name.
		username = sp.getString("username", "username");
	}

	private void setUp() {
		context = this;
		activity = this;
		Typeface font = Typeface.createFromAsset(getAssets(), "fonts/aspergit_bold.otf");
		

		//Buttons stay hidden until it turns out the user has no friends
		bInviteFriends = (Button)findViewById(R.id.bInviteFriends);
		bInviteFriends.setVisibility(View.INVISIBLE);	
		bInviteFriends.setTypeface(font);
		bInviteFriends.setOnClickListener(this);
		bSearchForFriends = (Button)findViewById(R.id.bSearchForFriends);
		bSearchForFriends.setVisibility(View.INVISIBLE);	
		bSearchForFriends.setTypeface(font);
		bSearchForFriends.setOnClickListener(this);

		tvNoListItem = (TextView)findViewById(R.id.tvNoListItem);
		tvNoListItem.setTypeface(font);
		
		listView = (PullToRefreshListView)findViewById(R.id.lvListItems);
		
		// Each pull reissues the full friend query, and the list is rebuilt from scratch rather
		// than merged.
		listView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
            public void onRefresh() {
            	populateList();
            }
        });

		profileData = new User().new Profile();
		profileData.setFirstName(username);
		profileData.setLastName(username);
	}

	//Get the user's friends from the database
	private void populateList () {

		// The result arrives in the callback rather than as a return value, so the view changes
		// inside it are posted with runOnUiThread.
		buddyService = App42API.buildBuddyService();
		buddyService.getAllFriends(username, new App42CallBack() {
			public void onSuccess(Object response) {

				ArrayList<Buddy> buddy = (ArrayList<Buddy>)response;
			    userFriendsList = new ArrayList<String>();

                //Store the friend's name
                for (int i = 0; i < buddy.size(); ++i) {
            		userFriendsList.add(buddy.get(i).getBuddyName());
            	}	

                Collections.reverse(userFriendsList);
				// getUserFriends sorts this list in place, so the friends are shown in
				// alphabetical order.
				new GetUserFriends().getUserFriends(userFriendsList);
				
				// Clears any earlier error text once a friend list has arrived.
				activity.runOnUiThread(new Runnable(){
	        		public void run(){
	        	    	tvNoListItem.setText(null);
				}});

			}
			@Override
			public void onException(Exception ex) {
						
				System.out.println("Exception Message" + ex.getMessage());				
				error = null;

				// Errors are sorted by substrings of the exception message: network-failure
				// wording becomes a fixed offline message, "does not exist" is treated as an empty
				// friend list, and anything else is shown verbatim.
				if (ex.getMessage().contains("refused") || ex.getMessage().contains("UnknownHostException") || ex.getMessage().contains("SSL") || ex.getMessage().contains("ConnectTimeoutException") || ex.getMessage().contains("Neither")) {
					error = "No internet connection :-(";
				} else if (ex.getMessage().contains("does not exist")) {
					error = "Looks like you have no friends yet!";
					// No friends: cache an empty list.
					new GetUserFriends().getUserFriends(new ArrayList<String>());
					activity.runOnUiThread(new Runnable(){
		        		public void run(){
		        			bInviteFriends.setVisibility(View.VISIBLE);	    
		        			bSearchForFriends.setVisibility(View.VISIBLE);	    
					}});
				} else {
					error = ex.getMessage();
				}
				

				// Runs for every failure kind: stops both spinners and writes error into the
				// empty-list text view.
				activity.runOnUiThread(new Runnable(){
        		public void run(){
				setSupportProgressBarIndeterminateVisibility(false);
				listView.onRefreshComplete();
				Typeface font = Typeface.createFromAsset(getAssets(), "fonts/aspergit_bold.otf");
				tvNoListItem = (TextView)findViewById(R.id.tvNoListItem);
				tvNoListItem.setTypeface(font);
				tvNoListItem.setText(error);
        		}});
			}//End of exception		
		});	
	}
         
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {

		// The action-bar home arrow, enabled in onCreate, simply closes this screen.
		case android.R.id.home:
			finish();
			break;

			default:
				break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Applies the fade animation to the transition away from this activity as well.
		overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
	}

    
	/**
	 * Calls getUser without a callback off the main thread and keeps the result in the user field,
	 * then starts the friend query.
	 */
	class NetworkTask extends AsyncTask<Void, Void, Void> {

	    @Override
	    protected Void doInBackground(Void... params) {
	        try {
				 user = userService.getUser(username);
			} catch (Exception e) {
				 //Lookup failures are ignored
			}
			return null;
	    }

	    @Override
	    protected void onPostExecute(final Void result) {
	        super.onPostExecute(result);
            // onPostExecute runs on the UI thread, and populateList is called whether or not
            // getUser succeeded.
            populateList();

	    }

	}
	
	class GetUserFriends {
		/**
		 * Sorts friendNames in place, so the caller's list is reordered, then rebuilds
		 * userFriends; all view changes are posted to the UI thread. An empty list yields an empty
		 * adapter and caches an empty list.
		 */
		public void getUserFriends(final ArrayList<String> friendNames) {

		    userFriends = new ArrayList<ListItem>();
			Collections.sort(friendNames);
			 	
			// Populate array with just names
			for (int i= 0; i < friendNames.size(); ++i) {
			    userFriends.add(new ListItem(friendNames.get(i)));
			}

			activity.runOnUiThread(new Runnable(){
        		public void run(){
        			if (userFriends != null) {
        				//Cache the friends list
        				try {
							// The sorted names are serialised with ObjectSerializer; a
							// serialisation failure is only logged and the list is still
							// displayed.
							sp.edit().putString("friendsList", ObjectSerializer.serialize(friendNames)).commit();
						} catch (IOException e) {
							e.printStackTrace();
						}
        				
		        	    adapter= new ListItemAdapter(getApplicationContext(), R.layout.list_item, userFriends);
		        	    SwingLeftInAnimationAdapter swing = new SwingLeftInAnimationAdapter(adapter);
		        	    swing.setAbsListView(listView);
						    setSupportProgressBarIndeterminateVisibility(false);
							listView.setAdapter(swing);
							listView.onRefreshComplete();

							Calendar calender = Calendar.getInstance();
							
							int ihour = calender.get(Calendar.HOUR_OF_DAY);
							int iminute = calender.get(Calendar.MINUTE);
							int isecond = calender.get(Calendar.SECOND);
								
							// The "00" pattern pads each field to two digits, so 9:05:07 shows as
							// "09:05:07".
							DecimalFormat formatter = new DecimalFormat("00");
							String hour = formatter.format(ihour);
							String minute = formatter.format(iminute);
							String second = formatter.format(isecond);

							listView.setLastUpdated("Last updated at " + hour + ":" + minute + ":" + second);

        			} else {
						tvNoListItem.setText("Looks like you don't have any friends yet!");
        				activity.runOnUiThread(new Runnable(){
        	        		public void run(){
        	        			bInviteFriends.setVisibility(View.VISIBLE);	    
        	        			bSearchForFriends.setVisibility(View.VISIBLE);	    
        					}});
        			}
						
					// The listener is reattached on every refresh and reads whatever userFriends
					// holds at click time.
					listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override

						public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
							i = new Intent(getApplicationContext(), SendPoints.class);
							Bundle b = new Bundle();
							// The clicked position is shifted down by one before indexing, so
							// position 1 opens the first friend; the friend's name travels to
							// SendPoints as the "username" extra.
							b.putString("username", userFriends.get(arg2 - 1).getTitle());
							i.putExtras(b);
							startActivity(i);
						}
					});

        		}});
		} 
	}
	
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		
			case R.id.bInviteFriends:
				// FriendsList.invite() supplies the intent used for inviting.
				startActivity(FriendsList.invite());
				break;

			case R.id.bSearchForFriends:
				i = new Intent(getApplicationContext(), Search.class);
				startActivity(i);
				break;
				
			default:
				break;
		}		
	}
	
}

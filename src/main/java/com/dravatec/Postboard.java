/*
 * Shows a pull-to-refresh feed of posts by the user's friends, read from the Postboard collection
 * of the Users database in App42 storage. On create and on each refresh, the saved friends list is
 * read from SharedPreferences and every document in the collection is fetched. Each JSON post is
 * parsed into parallel name, activity, avatar and time lists, and only posts whose username is in
 * the friends list are kept. The newest of these, up to max, are bound to the list view, and
 * documents past 200 are then deleted from the front of the id list. App42 callbacks hand view
 * changes to the UI thread through runOnUiThread, and failures or an empty result put a message in
 * tvNoListItem that retries on tap.
 */
package com.dravatec;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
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
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.SubMenu;
import com.actionbarsherlock.view.Window;
import com.nhaarman.listviewanimations.swinginadapters.prepared.SwingLeftInAnimationAdapter;
import com.shephertz.app42.paas.sdk.android.App42API;
import com.shephertz.app42.paas.sdk.android.App42CacheManager;
import com.shephertz.app42.paas.sdk.android.App42CallBack;
import com.shephertz.app42.paas.sdk.android.App42Response;
import com.shephertz.app42.paas.sdk.android.storage.Storage;
import com.shephertz.app42.paas.sdk.android.storage.StorageService;
import com.tjeannin.apprate.AppRate;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class Postboard extends SherlockActivity {

	PullToRefreshListView listView;

	StorageService storageService;

	/**
	 * Same object as this, set in initializeApp42; the storage callbacks use it to post view work
	 * with runOnUiThread.
	 */
	SherlockActivity activity;
	Intent intent;

	/**
	 * Upper bound on listed posts: the latest max posts of friends are shown.
	 */
	int max = 20;

	/**
	 * Raw JSON text, document id and creation time of every fetched document, kept at the same
	 * index per document.
	 */
	ArrayList<String> jsonDataList;
	ArrayList<String> jsonIdList;
	ArrayList<String> jsonTimeList;

	/**
	 * Usernames deserialized from the friendsList preference; a post is shown only if its username
	 * equals one of these.
	 */
	ArrayList<String> userFriends;

	/**
	 * The all-prefixed lists hold every parsed post; the others hold only friends' posts,
	 * index-aligned across name, activity, avatar and time.
	 */
	ArrayList<String> allUserNames;
	ArrayList<String> allCurrentActivities;
	ArrayList<String> allAvatars;
	ArrayList<String> userNames;
	ArrayList<String> currentActivities;
	ArrayList<String> userAvatars;
	ArrayList<String> userTimes;

	ArrayList<ActivityListItem> activities;

	ActivityListItemAdapter adapter;

	/**
	 * Set in the branches of onException and read later by the runnable that puts it in
	 * tvNoListItem.
	 */
	String error;

	ShowDataCustomDialog sdcDialog;

	Button bInviteFriends;
	TextView tvNoListItem;

	SharedPreferences sp;
	SharedPreferences.Editor editor;

	String username;

	/**
	 * Registered in onResume and unregistered in onPause; it only logs the message extra of a
	 * com.dravatec.DISPLAY_MESSAGE broadcast.
	 */
	final BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String message = intent.getStringExtra("message");
			Log.i("MainActivity-BroadcastReceiver", "Message Recieved  : "+ message);
		}
	};

	android.app.AlertDialog.Builder builder;
	AppRate rate;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must come before setContentView or Android throws; it enables the
		// spinner turned on just below and turned off when loading ends.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setContentView(R.layout.postboard);
		setSupportProgressBarIndeterminateVisibility(true);
		this.getSupportActionBar().setHomeButtonEnabled(true);
		overridePendingTransition(R.anim.fade_in, R.anim.fade_out);

		// initializeApp42 sets activity and storageService, and setUp creates the views.
		// getPosts' callbacks use all of these, so both must run first.
		initializeApp42();
		setUp();
		// Friends are loaded before the fetch because configurePosts filters posts against
		// userFriends.
		getUserFriends();
		getPosts();
		rateApp();
	}

	private void initializeApp42() {
		activity = this;
		App42API.initialize(getApplicationContext(), getResources().getString(R.string.api_key), getResources().getString(R.string.secret_key));
		storageService = App42API.buildStorageService();

		sp = getSharedPreferences(getPackageName(), MODE_PRIVATE);
		editor = sp.edit();
		// With no saved name the literal default username is used, both as the title and as the
		// App42 logged-in user.
		username = sp.getString("username", "username");
		getSupportActionBar().setTitle(username);


		App42API.setLoggedInUser(username);
		App42CacheManager.setPolicy(App42CacheManager.Policy.NETWORK_FIRST);
	}

	private void setUp() {
		Typeface font = Typeface.createFromAsset(getAssets(), "fonts/aspergit_bold.otf");

		bInviteFriends = (Button)findViewById(R.id.bInviteFriends);
		bInviteFriends.setTypeface(font);
		bInviteFriends.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				intent = new Intent(android.content.Intent.ACTION_SEND);
				intent.setType("text/plain");
				intent.putExtra(Intent.EXTRA_TEXT, "Hey! Lemmie know what you're up to on Xoxo!\n\nhttps://play.google.com/store/apps/details?id=com.dravatec");
				startActivity(Intent.createChooser(intent, "Invite friends using..."));
			}
		});
		// Stays hidden until a load finds no friends' posts or an empty collection.
		bInviteFriends.setVisibility(View.INVISIBLE);

		tvNoListItem = (TextView) findViewById(R.id.tvNoListItem);
		tvNoListItem.setTypeface(font);

		listView = (PullToRefreshListView) findViewById(R.id.lvListItems);
		// A pull reloads friends and posts; each success and failure path calls onRefreshComplete
		// so the pull header resets.
		listView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				getUserFriends();
				getPosts();
			}
		});
	}

	/**
	 * Falls back to a serialized empty list when the preference is missing; if deserializing
	 * throws IOException, userFriends stays the empty list made first.
	 */
	private void getUserFriends() {
		userFriends = new ArrayList<String>();

		try {
			userFriends = (ArrayList<String>)ObjectSerializer.deserialize(sp.getString("friendsList", ObjectSerializer.serialize(new ArrayList<String>())));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Fetches every document of the collection asynchronously; success goes to configurePosts,
	 * failure to the error handling below.
	 */
	private void getPosts() {
		storageService.findAllDocuments("Users", "Postboard",
				new App42CallBack() {
			public void onSuccess(Object response) {
				Storage storage = (Storage) response;
				ArrayList<Storage.JSONDocument> jsonDocList = storage.getJsonDocList();

				// Fresh lists per response, so a refresh replaces the previous data instead of
				// appending to it.
				jsonDataList = new ArrayList<String>();
				jsonIdList = new ArrayList<String>();
				jsonTimeList = new ArrayList<String>();

				for (int i = 0; i < jsonDocList.size(); i++) {
					jsonDataList.add(jsonDocList.get(i).getJsonDoc());
					jsonIdList.add(jsonDocList.get(i).getDocId());
					jsonTimeList.add(jsonDocList.get(i).getCreatedAt());
				}

				configurePosts(jsonDataList, jsonIdList, jsonTimeList);
			}

			public void onException(Exception ex) {
				System.out.println("Exception Message"+ex.getMessage());

				activity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						setSupportProgressBarIndeterminateVisibility(false);
						listView.onRefreshComplete();
					}
				});

				// Network trouble is recognised only by these substrings in the exception message;
				// in that case a tap-to-retry listener is set on the message and the invite button
				// stays hidden.
				if (ex.getMessage().contains("refused") || ex.getMessage().contains("UnknownHostException") || ex.getMessage().contains("SSL") || ex.getMessage().contains("ConnectTimeoutException") || ex.getMessage().contains("Neither") || ex.getMessage().contains("Socket")) {
					error = "No internet connection :-(\n\nTap to refresh";

					activity.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							tvNoListItem.setOnClickListener(new View.OnClickListener() { //Runs the entire thing again when no internet connection detected

								public void onClick(View arg0) {
									setSupportProgressBarIndeterminateVisibility(true);
									getUserFriends();
									getPosts();
								}
							});
						}
					});
				} else {
					// A message containing No document is treated as an empty collection, and the
					// invite button is shown.
					if (ex.getMessage().contains("No document")) {
						error = "No postboard activity yet :-(";

						activity.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								setSupportProgressBarIndeterminateVisibility(false);
								bInviteFriends.setVisibility(View.VISIBLE);
							}
						});	
					} else {
						// Any other failure shows the exception message as it is.
						error = ex.getMessage();
					}
				}

				// Runs after whichever branch set error; the runnable reads the field when it runs
				// on the UI thread.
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
     * Called from the fetch callback: parses each post, filters to friends, then posts either the
     * list binding or the empty message to the UI thread. Example: posts by ann, bob, ann with
     * friends [ann] keep posts 0 and 2, so userNames, userTimes and userAvatars hold their entries
     * at indexes 0 and 1.
     */
    private void configurePosts(ArrayList<String> jsonDataList, ArrayList<String> jsonIdList, ArrayList<String> jsonTimeList) {        
        // Made anew on every load, so a refresh doesn't add the posts again.
        allUserNames = new ArrayList<String>();
        allCurrentActivities = new ArrayList<String>();
        allAvatars = new ArrayList<String>();
        userNames = new ArrayList<String>();
        currentActivities = new ArrayList<String>();
        userAvatars = new ArrayList<String>();
        userTimes = new ArrayList<String>();

        for (int i = 0; i < jsonDataList.size(); i++) {
        	try {
        		JSONObject json = new JSONObject(jsonDataList.get(i));
        		// org.json getString throws JSONException for a missing key. Both are read before
        		// anything is added, so the catch below leaves the post out of every list.
        		String name = json.getString("username");
        		String thing = json.getString("thing");
        		allUserNames.add(name);
        		allCurrentActivities.add(thing);
        		// A post without an avatar keeps its place in the list with the default image.
        		allAvatars.add(json.optString("avatar", getResources().getString(R.string.default_image)));
        	} catch (JSONException e) {
        		e.printStackTrace();
        		// Its time goes too, so times stay at the index of the post they belong to.
        		jsonTimeList.remove(allUserNames.size());
        	}
        }
                
        // Each post is compared with every friend, so a name listed twice in userFriends adds that
        // post twice.
        for (int i = 0; i < allUserNames.size(); i++) {
	        for (int j = 0; j < userFriends.size(); j++) {
	        	if (allUserNames.get(i).equals(userFriends.get(j))) {
	        		userNames.add(allUserNames.get(i));
	        		currentActivities.add(allCurrentActivities.get(i));
	        		userTimes.add(jsonTimeList.get(i));
	        		
	        		// Every post has its avatar, or the default image, at the post's index.
	        		userAvatars.add(allAvatars.get(i));
	        	}
	        }
        }

        // No friends' posts: show a tap-to-retry message, stop both progress indicators and reveal
        // the invite button.
        if (userNames == null || userNames.size() == 0) {
			activity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					tvNoListItem.setText("No postboard activity yet :-(\n\nTap to refresh");
					tvNoListItem.setOnClickListener(new View.OnClickListener() {
	
						public void onClick(View arg0) {
							setSupportProgressBarIndeterminateVisibility(true);
							getUserFriends();
							getPosts();
						}
					});
					setSupportProgressBarIndeterminateVisibility(false);
					listView.onRefreshComplete();
					bInviteFriends.setVisibility(View.VISIBLE);
				}
			});	
        } else {
        	// populateList touches views, so it is posted to the UI thread.
        	activity.runOnUiThread(new Runnable() {

        		@Override
        		public void run() {
        			populateList(userNames, currentActivities, userAvatars, jsonIdList, userTimes);
        		}
        	});
        }
        
        // Checked apart from the branch above, so with no friends the empty message is shown and
        // FriendsList is also opened after a short toast.
        if (userFriends == null || userFriends.size() == 0) {
			activity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
		            LayoutInflater inflater = getLayoutInflater();
			        View layout = inflater.inflate(R.layout.toast,
		                  (ViewGroup) findViewById(R.id.toast_layout_root));

		            TextView text = (TextView) layout.findViewById(R.id.text);
		            text.setText("Getting your friends list...");

		            Toast toast = new Toast(getApplicationContext());
		            toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
		            toast.setDuration(Toast.LENGTH_SHORT);
		            toast.setView(layout);
		            toast.show();

		            intent = new Intent(getApplicationContext(), FriendsList.class);
		            startActivity(intent);				}
			});			
		}
    }


	/**
	 * Builds at most max list items from the filtered lists, each with its post's own time, then
	 * rebinds the list view and trims old posts.
	 */
	private void populateList(ArrayList<String> userNames, ArrayList<String> currentActivities, ArrayList<String> userAvatars, ArrayList<String> jsonIdList, ArrayList<String> jsonTimeList) {
		// With 25 friends' posts and max 20, i runs from 24 down to 5, so activities holds 20
		// items with post 24 first; with 3 posts it runs from 2 to 0.
		activities = new ArrayList<ActivityListItem>();

		// Posts come oldest first: the latest max are shown, newest on top.
		for (int i = userNames.size() - 1; i >= Math.max(0, userNames.size() - max); i--) {
			String name = userNames.get(i);
			String activity = currentActivities.get(i);
			// jsonTimeList here is the filtered userTimes passed by configurePosts, aligned with
			// userNames, not the full fetched time list.
			String time = jsonTimeList.get(i);
			String avatar = userAvatars.get(i);

			activities.add(new ActivityListItem(name, activity, time, avatar));
		}

		// Hides the empty or error message now that items are shown.
		tvNoListItem.setVisibility(View.INVISIBLE);
		adapter = new ActivityListItemAdapter(getApplicationContext(), R.layout.friend_list_item, activities);

		/**
		 * To allow pull to refresh and show animations at the same time
		 */
		SwingLeftInAnimationAdapter swing = new SwingLeftInAnimationAdapter(adapter);
		swing.setAbsListView(listView);
		listView.setAdapter(swing);

		listView.onRefreshComplete();
		setSupportProgressBarIndeterminateVisibility(false);

		// Time of this refresh in the device's time zone, each part zero-padded: 9:05:03 becomes
		// 09:05:03.
		Calendar calender = Calendar.getInstance();
        int ihour = calender.get(Calendar.HOUR_OF_DAY);
        int iminute = calender.get(Calendar.MINUTE);
        int isecond = calender.get(Calendar.SECOND);
        
        DecimalFormat formatter = new DecimalFormat("00");
		String hour = formatter.format(ihour);
		String minute = formatter.format(iminute);
		String second = formatter.format(isecond);

		listView.setLastUpdated("Last updated at " + hour + ":" + minute + ":" + second);

		// Positions are offset by one, so a click at position 1 opens the profile of activities
		// index 0. The listener is replaced on every populate and reads the activities field,
		// which holds the latest items.
		listView.setOnItemClickListener(
				new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
						intent = new Intent(getApplicationContext(), ActivitiesList.class);
						Bundle b = new Bundle();
						b.putString("username", activities.get(arg2-1).getName());
						intent.putExtras(b);
						startActivity(intent);
					}
				});

		// Receives the id list of every fetched document, not only of the friends' posts shown.
		garbageCollector(jsonIdList);
	}

	/**
	 * Requests deletion of the first numberOfPosts minus 200 ids. With 205 ids, iterations 0 to 4
	 * each see a count above 200 and delete ids 0 to 4; the count reaches 200, and later
	 * iterations delete nothing. Each delete is asynchronous, and its result is only printed.
	 */
	private void garbageCollector(ArrayList<String> jsonIdList) {
		String dbName = "Users";
		String collectionName = "Postboard";
		int numberOfPosts = jsonIdList.size();

		for (int i = 0; i < numberOfPosts; i++) {
			if (numberOfPosts > 200) {
				storageService.deleteDocumentById(dbName , collectionName , jsonIdList.get(i), new App42CallBack() {
					public void onSuccess(Object response) {
						App42Response app42response = (App42Response)response;
						System.out.println("response is "+app42response);
					}
					public void onException(Exception ex) {
						System.out.println("Exception Message"+ex.getMessage());
					}
				});
				numberOfPosts -= 1;
			}
		}		
	}

	/**
	 * Builds the rating dialog and hands it to AppRate, to be shown after at least 10 launches and
	 * not after a crash. Each button calls AppRate.reset and then sets the days before the next
	 * prompt: 120 after Yes, which also opens the store page, 3 after Later and 10 after No.
	 */
	private void rateApp() {
		builder = new AlertDialog.Builder(this);
		rate = new AppRate(this);
		
		builder.setTitle("Hi, rate Xoxo?")
    	.setIcon(android.R.drawable.ic_dialog_info)
		.setMessage("Tell us what you think. Pretty pleeeeeeaaaaaaase!")
		.setPositiveButton("Yes", new DialogInterface.OnClickListener() {

        	@Override
        	public void onClick(DialogInterface dialog, int which) {
        		Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.dravatec"));
        		startActivity(i);
        		AppRate.reset(Postboard.this);
        		rate.setMinDaysUntilPrompt(120);
        	}
        })
        .setNeutralButton("Later", new DialogInterface.OnClickListener() {

        	@Override
        	public void onClick(DialogInterface dialog, int which) {
        		AppRate.reset(Postboard.this);
        		rate.setMinDaysUntilPrompt(3);
        	}
        }).setNegativeButton("No", new DialogInterface.OnClickListener() {
        	
        	@Override
        	public void onClick(DialogInterface dialog, int which) {
        		AppRate.reset(Postboard.this);
        		rate.setMinDaysUntilPrompt(10);
        	}
        });
		
		
		rate.setShowIfAppHasCrashed(false)
		.setMinLaunchesUntilPrompt(10)
		.setCustomDialog(builder)
		.init();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
		// Pairs with the registration in onResume; unregistering a receiver that is not registered
		// throws, so both calls must stay in these two callbacks.
		unregisterReceiver(mBroadcastReceiver);
	}

	@Override
	public void onResume() {
		super.onResume();
		String message = getIntent().getStringExtra("message");
		Log.d("MainActivity-onResume", "Message Recieved :"+message);
		IntentFilter filter = new IntentFilter("com.dravatec.DISPLAY_MESSAGE");
		// Priority ranks this receiver among others only for ordered broadcasts of this action.
		filter.setPriority(2);
		registerReceiver(mBroadcastReceiver, filter);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater menuInflater = getSupportMenuInflater();
		menuInflater.inflate(R.menu.postboard_menu, menu);

        // Item ids 0 to 6 also set their order; onOptionsItemSelected handles ids 1 to 6, so Hey!,
        // with id 0, goes only to the superclass.
        SubMenu subMenu = menu.addSubMenu("Options");

        subMenu.add(0, 0, 0, "Hey!");
        subMenu.add(1, 1, 1, "Me");
        subMenu.add(2, 2, 2, "Friends");
        subMenu.add(3, 3, 3, "Points");
        subMenu.add(4, 4, 4, "Messages");
        subMenu.add(5, 5, 5, "Notifications");
        subMenu.add(6, 6, 6, "Invite");

        MenuItem subMenuItem = subMenu.getItem();
        subMenuItem.setIcon(android.R.drawable.ic_menu_more);
        subMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case 1:
			intent = new Intent(getApplicationContext(), ActivitiesList.class);
			Bundle b = new Bundle();
			b.putString("username", username);
			intent.putExtras(b);
			startActivity(intent);
			break;
		case 2:
			intent = new Intent(getApplicationContext(), FriendsList.class);
			startActivity(intent);
			break;
		case 3:
			intent = new Intent(getApplicationContext(), Points.class);
			startActivity(intent);
			break;
		case 4:
			intent = new Intent(getApplicationContext(), Messages.class);
			startActivity(intent);
			break;
		case 5:
			intent = new Intent(getApplicationContext(), Notifications.class);
			startActivity(intent);
			break;
		case 6:
			intent = new Intent(android.content.Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, "Hey! Lemmie know what you're up to on Xoxo!\n\nhttps://play.google.com/store/apps/details?id=com.dravatec");
            startActivity(Intent.createChooser(intent, "Invite friends using..."));
			break;
		// The home button, enabled in onCreate, opens About.
		case android.R.id.home:
			intent = new Intent(getApplicationContext(), About.class);
        	startActivity(intent);
			break;
		case R.id.mSwitchActivities:
			intent = new Intent(getApplicationContext(), SwitchActivities.class);
			startActivity(intent);
		}
		// The superclass result is returned for every item, handled or not.
		return super.onOptionsItemSelected(item);
	}
}

/*
 * Lists the points the user has sent, lets them open one entry in a dialog and share it as plain
 * text, and lets them clear the stored history. The history lives in the app's private shared
 * preferences as three serialized string lists, read back through ObjectSerializer. The lists are
 * parallel: index i of points, names and reasons describes one sent entry. onCreate must call
 * setUp before getData, because getData uses the preferences and placeholder view that setUp
 * assigns. The screen finishes itself whenever it pauses.
 */
package com.dravatec;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.nhaarman.listviewanimations.swinginadapters.prepared.SwingLeftInAnimationAdapter;

import java.io.IOException;
import java.util.ArrayList;

public class PointsSent extends SherlockActivity {
	
	String username;
	
	SherlockActivity activity;
	ShowDataCustomDialog sdcDialog;
	
	Intent i;
	
	SharedPreferences sp;
	
	TextView tvNoListItem;
	
	Button bPointsSent;
	
	ListView listView;
	
	ArrayList<String> points;
	ArrayList<String> reasons;
	ArrayList<String> names;
	
	ArrayList<PointsListItem> pointsList;
	
	PointsListItemAdapter adapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.points);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
		
		setUp();
		getData();
	}
	
	private void setUp() {
		activity = this;
		
		Typeface font = Typeface.createFromAsset(this.getAssets(), "fonts/aspergit_bold.otf");
		
		sp = getSharedPreferences(getPackageName(), MODE_PRIVATE);
		
		// Falls back to the literal "username" when no name has been stored.
		username = sp.getString("username", "username");
		
		tvNoListItem = (TextView) findViewById(R.id.tvNoListItem);
		tvNoListItem.setTypeface(font);
		
		listView = (ListView) findViewById(R.id.lvListItems);
	}
	
	@SuppressWarnings("unchecked")
	private void getData() {
		points = new ArrayList<String>();
		reasons = new ArrayList<String>();
		names = new ArrayList<String>();
		
		try {
		    // Each key defaults to a serialized empty list, so a missing key gives an empty list
		    // rather than an error. If an IOException occurs, every list not yet read keeps the
		    // empty list created above.
		    points = (ArrayList<String>) ObjectSerializer.deserialize(sp.getString("pointsStore", ObjectSerializer.serialize(new ArrayList<String>())));
		    reasons = (ArrayList<String>) ObjectSerializer.deserialize(sp.getString("reasonsStore", ObjectSerializer.serialize(new ArrayList<String>())));
		    names = (ArrayList<String>) ObjectSerializer.deserialize(sp.getString("namesStore", ObjectSerializer.serialize(new ArrayList<String>())));
		} catch (IOException e) {
		    e.printStackTrace();
		}
		
		// check to see if we have sent any points yet
		if((points != null) && (points.size() != 0)) {
			// Reached only with at least one stored entry. With none, the placeholder stays
			// visible and shows the empty-history text.
			populateList(points, reasons, names);
			tvNoListItem.setVisibility(View.INVISIBLE);
		}
		else
			tvNoListItem.setText("You haven't sent any points yet");
	}
	
	private void populateList(final ArrayList<String> points, final ArrayList<String> reasons, final ArrayList<String> names) {
		// populate the listview
		pointsList = new ArrayList<PointsListItem>();
		
		// The loop length comes from points, and names and reasons are read at the same index, so
		// they must be at least as long. For example, points "5", name "A" and reason "help" give
		// an item showing "5" and "A: help".
		for(int i = 0; i < points.size(); i++) {
			pointsList.add(new PointsListItem(points.get(i), names.get(i) + ": " + reasons.get(i)));
		}
		
		adapter = new PointsListItemAdapter(getApplicationContext(), R.layout.list_item, pointsList);
		
		// Wraps the real adapter so rows slide in from the left. setAbsListView gives the wrapper
		// the list it animates.
		SwingLeftInAnimationAdapter swing = new SwingLeftInAnimationAdapter(adapter);
        swing.setAbsListView(listView);

        listView.setAdapter(swing);
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, final int arg2, long arg3) {
				// arg2 is the clicked row position. It matches the index into the three lists
				// because rows were built in list order.
				sdcDialog = new ShowDataCustomDialog(activity);
				// With the example entry, the title reads "5 points" and the message reads "To A:
				// help".
				sdcDialog.title = points.get(arg2) + " points";
				sdcDialog.message = "To " + names.get(arg2) + ": " + reasons.get(arg2);
				// A transparent window background hides the default one behind the dialog's own
				// layout.
				sdcDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
				sdcDialog.show();
				
				sdcDialog.bSharePoints.setOnClickListener(new View.OnClickListener() {	
					@Override
					public void onClick(View arg0) {
						// Builds a plain-text send intent and wraps it in a chooser, so the user
						// picks which app receives the text.
						i = new Intent(android.content.Intent.ACTION_SEND);
						i.setType("text/plain");
						i.putExtra(android.content.Intent.EXTRA_TEXT, "I sent " + names.get(arg2) + " " + points.get(arg2) + " points for: " + reasons.get(arg2) + "\n\nVia Xoxo");
						startActivity(Intent.createChooser(i, "Share points using..."));
					}
				});
			}
		});
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		com.actionbarsherlock.view.MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.points_sent_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
	        	// back button on ActionBar pressed
	        	finish();
	            break;
	            
			case R.id.mClearPointsSent:
				new AlertDialog.Builder(this)
				.setTitle("Clear sent points?")
				.setMessage("Your friends still get to keep the points")
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setPositiveButton("Yeah", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						// Removes the three history keys. The separate pointsSent count read by
						// PointsStatistics is left in place.
						sp.edit().remove("pointsStore").commit();
						sp.edit().remove("reasonsStore").commit();
						sp.edit().remove("namesStore").commit();
						
						// Reloads the now-missing keys as empty lists, which brings back the
						// placeholder text before the screen closes.
						getData();
						
						LayoutInflater inflater = getLayoutInflater();
			        	// Inflates a custom toast layout instead of the default toast view, so the
			        	// message can use the app's own styling.
			        	View layout = inflater.inflate(R.layout.toast, (ViewGroup) findViewById(R.id.toast_layout_root));
			
			        	TextView text = (TextView) layout.findViewById(R.id.text);
			    		text.setText("Points cleared!");
			
			    		Toast toast = new Toast(getApplicationContext());
			    		toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
			    		toast.setDuration(Toast.LENGTH_SHORT);
			    		toast.setView(layout);
			    		toast.show();
			    		
			    		finish();
					}
				})
				.setNegativeButton("Nope", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						arg0.dismiss();
					}
				})
				.show();
				break;
		}
		
		// Every item, handled or not, is also passed to the superclass.
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
		// Finishing on pause means that opening the share chooser also ends this screen, so
		// returning lands on the screen beneath.
		finish();
	}
	
}

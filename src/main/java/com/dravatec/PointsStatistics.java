/*
 * Shows the user's total points and average points, both taken from the launching intent's extras,
 * along with a sent-points count read from private shared preferences. It also opens the
 * sent-points history and offers a share action. onCreate runs getData before setUp because setUp
 * writes the loaded values into the views. Like the history screen, it finishes itself on pause.
 */
package com.dravatec;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

public class PointsStatistics extends SherlockActivity {
	
	TextView tvNumberOfPointsTitle;
	TextView tvNumberOfPoints;
	TextView tvAveragePointsTitle;
	TextView tvAveragePoints;
	TextView tvPointsSentTitle;
	TextView tvPointsSent;
	
	Button bSentPointsHistory;
	
	Intent i;
	
	SharedPreferences sp;
	
	/**
	 * Filled by getData; the initial zero is replaced before any view shows it.
	 */
	float averagePoints = 0;
	int totalPoints;
	int pointsSent = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.points_statistics);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
		
		getData();
		setUp();
	}
	
	private void getData() {
		// The launching intent must carry extras, or b is null and the next line throws. A key
		// missing from a present bundle reads as 0.
		Bundle b = getIntent().getExtras();
		averagePoints = b.getFloat("averagePoints");
		totalPoints = b.getInt("totalPoints");
		
		sp = getSharedPreferences(getPackageName(), MODE_PRIVATE);
		// Uses the same preference file as PointsSent and reads 0 when no count has been stored.
		pointsSent = sp.getInt("pointsSent", 0);
	}
	
	private void setUp() {
		Typeface font = Typeface.createFromAsset(this.getAssets(), "fonts/aspergit_bold.otf");
		
		tvNumberOfPointsTitle = (TextView) findViewById(R.id.tvNumberOfPointsTitle);
		tvNumberOfPointsTitle.setTypeface(font);
		
		tvNumberOfPoints = (TextView) findViewById(R.id.tvNumberOfPoints);
		tvNumberOfPoints.setTypeface(font);
		tvNumberOfPoints.setText(String.valueOf(totalPoints));
		
		tvAveragePointsTitle = (TextView) findViewById(R.id.tvAveragePointsTitle);
		tvAveragePointsTitle.setTypeface(font);
		
		tvAveragePoints = (TextView) findViewById(R.id.tvAveragePoints);
		tvAveragePoints.setTypeface(font);
		// Rounds to two decimals, so 3.456 shows as "3.46", using the device locale's decimal
		// separator.
		tvAveragePoints.setText(String.format("%.2f", averagePoints));
		
		tvPointsSentTitle = (TextView) findViewById(R.id.tvPointsSentTitle);
		tvPointsSentTitle.setTypeface(font);

		tvPointsSent = (TextView) findViewById(R.id.tvPointsSent);
		tvPointsSent.setTypeface(font);
		tvPointsSent.setText(String.valueOf(pointsSent));
		
		bSentPointsHistory = (Button) findViewById(R.id.bSentPointsHistory);
		bSentPointsHistory.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Starting the history screen pauses this one, and onPause then finishes it, so
				// going back from the history does not return here.
				i = new Intent(getApplicationContext(), PointsSent.class);
				startActivity(i);
			}
		});
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		com.actionbarsherlock.view.MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.points_statistics_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
	        	// back button on ActionBar pressed
	        	finish();
	            break;
	            
			case R.id.mShare:
				i = new Intent(android.content.Intent.ACTION_SEND);
				i.setType("text/plain");
				i.putExtra(android.content.Intent.EXTRA_TEXT, "I have " + totalPoints  + " points on Xoxo!\n\nGet Xoxo: https://play.google.com/store/apps/details?id=com.dravatec");
				startActivity(Intent.createChooser(i, "Share points using..."));
		        break;
		}
		
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
		// Finishing here ends the screen whenever it loses focus, including when the share chooser
		// opens.
		finish();
	}
	
}

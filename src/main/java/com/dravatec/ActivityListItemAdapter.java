/*
 * Binds ActivityListItem objects to rows built from the friend_list_item layout: an avatar loaded
 * with Picasso, a name in a random color and a line with the activity and a time moved forward
 * three hours. getView reuses a recycled row when one is given, and it leaves any of the three
 * views that the layout lacks untouched.
 */
package com.dravatec;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nhaarman.listviewanimations.ArrayAdapter;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Random;

public class ActivityListItemAdapter extends ArrayAdapter<ActivityListItem> {

	private ArrayList<ActivityListItem> objects;
	Typeface font;
	Context context;
	
	public ActivityListItemAdapter(Context context, int textViewResourceId,ArrayList<ActivityListItem> objects) {
		super(objects);
		this.objects = objects;
		// The font is loaded once per adapter, not once per row.
		font = Typeface.createFromAsset(context.getAssets(), "fonts/aspergit_bold.otf");
		this.context = context;
	}
	
	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		View v = convertView;
		if (v == null) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	        v = inflater.inflate(R.layout.friend_list_item, null);
	    }
		
	    ActivityListItem i = objects.get(position);
	    if (i != null) {
	    	ImageView ivThumbnail = (ImageView) v.findViewById(R.id.ivThumbnail);
	        TextView tvUsername = (TextView) v.findViewById(R.id.name);
	        TextView tvCurrentActivity = (TextView) v.findViewById(R.id.currentActivity);
	        if (ivThumbnail != null) {
	        	Picasso.with(context).load(i.getAvatar()).placeholder(R.drawable.profile_picture_placeholder).into(ivThumbnail);
	        }
	        if (tvUsername != null) {
	        	tvUsername.setTypeface(font);
	        	// Each component is between 0 and 199; a new color is picked every time a row is
	        	// bound, so a row's color changes when it scrolls back into view.
	        	tvUsername.setTextColor(Color.rgb(randomColor(),randomColor(),randomColor()));
	        	tvUsername.setText(i.getName());
	        }
	        if (tvCurrentActivity != null) {
	        	tvCurrentActivity.setTypeface(font);
	        	String[] splitTime = i.getTime().split(":");
	        	String rawHour = splitTime[0];
	        	// Only the last two characters before the first colon count as the hour, so "x22"
	        	// and "22" both give 22; getTime must contain a colon with at least two characters
	        	// before it.
	        	String hour = rawHour.substring(rawHour.length()-2,rawHour.length());
	        	String minute = splitTime[1];
	        	// Shift the stored hour forward by three hours, wrapping past midnight
	        	int hourInt = Integer.parseInt(hour);
	        	if (hourInt == 21) {
	        		hourInt = 0;
	        	} else if (hourInt == 22) {
	        		hourInt = 1;
	        	} else if (hourInt == 23) {
	        		hourInt = 2;
	        	} else {
	        		hourInt += 3;
	        	}
	        	hour = hourInt+"";
	        	// Worked through: 22 becomes 1 and is padded to "01", while 7 becomes 10 and is
	        	// kept as is.
	        	if (hour.length()==1) {
	        		hour = "0" + hour;
	        	}
	        	String time = hour + ":" + minute;
	        	tvCurrentActivity.setText(i.getActivity() + " at " + time);
	        }
	    }
	    
	    return v;
	}
	
	private int randomColor() {
		// A new Random is created on every call.
		return new Random().nextInt(200);
	}
	
}

/*
 * Binds ProfileListItem objects to rows of the activity_list_item layout, loading each avatar with
 * Picasso and drawing the title in the bundled font with a random colour. Rows are reused through
 * convertView, so each bind sets the image, typeface, colour and text again.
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

public class ProfileListItemAdapter extends ArrayAdapter<ProfileListItem> {
	
	private ArrayList<ProfileListItem> objects;
	Context context;
	Typeface font;

	public ProfileListItemAdapter(Context context, int textViewResourceId, ArrayList<ProfileListItem> objects) {
		super(objects);
		this.objects = objects;
		font = Typeface.createFromAsset(context.getAssets(), "fonts/aspergit_bold.otf");
		this.context = context;
	}
	
	@SuppressLint("InflateParams")
	@Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        
        // Only a missing row is inflated; a recycled one keeps its old content until it is
        // overwritten below.
        if (v == null) {
            LayoutInflater vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(R.layout.activity_list_item, null);
        }
        
        ProfileListItem i = objects.get(position);
        if (i != null) {
            ImageView ivThumbnail = (ImageView) v.findViewById(R.id.ivThumbnail);
            TextView tvUsername = (TextView) v.findViewById(R.id.username);

            if (ivThumbnail != null) {
                Picasso.with(context).load(i.getAvatar()).placeholder(R.drawable.profile_picture_placeholder).into(ivThumbnail);
            }
            
            if (tvUsername != null) {
            	tvUsername.setTypeface(font);
            	// Each channel is 0 to 199, which keeps names away from white; a new colour is
            	// picked every time the row is bound, for example when scrolling back to it.
            	tvUsername.setTextColor(Color.rgb(randomColor(), randomColor(), randomColor()));
            	tvUsername.setText(i.getTitle());
            }            
        }
        return v;
    }
	
	private int randomColor() {
		return new Random().nextInt(200);
	}
}

package com.dravatec;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView with two faces: flipped, it shows its drawable's activated state (see
 * drawable/xo.xml).
 */
public class FlipImageView extends ImageView {

	public FlipImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setFlipped(boolean flipped) {
		setActivated(flipped);
	}
}

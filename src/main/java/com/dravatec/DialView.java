package com.dravatec;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A round dial of 11 nicks that the user turns with a finger around its centre. Each nick the
 * finger passes turns the model one nick, clockwise or back.
 */
public class DialView extends View {

	private static final int NICKS = 11;
	private static final double DEGREES_PER_NICK = 360.0 / NICKS;

	private DialModel model = new DialModel(NICKS);
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private double lastAngle;
	private double turned;

	public DialView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DialModel getModel() {
		return model;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Screen y grows downwards, so the angle grows clockwise.
		double angle = Math.toDegrees(Math.atan2(event.getY() - getHeight() / 2f, event.getX() - getWidth() / 2f));
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			turned = 0;
		} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
			// The shorter way round from the last angle.
			turned += ((angle - lastAngle) % 360 + 540) % 360 - 180;
			for (; turned >= DEGREES_PER_NICK; turned -= DEGREES_PER_NICK) {
				model.rotate(1);
			}
			for (; turned <= -DEGREES_PER_NICK; turned += DEGREES_PER_NICK) {
				model.rotate(-1);
			}
			invalidate();
		}
		lastAngle = angle;
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float radius = Math.min(getWidth(), getHeight()) / 2f;
		paint.setColor(Color.LTGRAY);
		canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, paint);
		double knob = Math.toRadians(model.getCurrentNick() * DEGREES_PER_NICK);
		paint.setColor(Color.rgb(233, 30, 99));
		canvas.drawCircle(getWidth() / 2f + (float) Math.cos(knob) * radius * 0.75f,
				getHeight() / 2f + (float) Math.sin(knob) * radius * 0.75f, radius * 0.15f, paint);
	}
}

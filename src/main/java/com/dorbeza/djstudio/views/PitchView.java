/*
 * A vertical slider drawn as a thumb bitmap over a background, holding an int between minValue and
 * maxValue, 50 to 150, starting at 100. Touches move the thumb, turn its position into a value and
 * report it with the view id to the ControlChangeListener, while a quick second tap snaps back to
 * 100. setValue sets the value from code without notifying the listener, and onDraw derives the
 * thumb position from the value.
 */
package com.dorbeza.djstudio.views;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageButton;

import com.dorbeza.djstudio.listeners.ControlChangeListener;
import com.dorbeza.djstudiodemo.R;
import com.dorbeza.djstudiodemo.StyleableAttributes;

public class PitchView extends ImageButton {
	Bitmap thumbBitmap;
	private Paint paint = new Paint();
	ControlChangeListener listener;
	/**
	 * Time of the last release that did not itself trigger a reset, compared against the 300 ms
	 * double-tap window.
	 */
	long lastTapTime = 0l;
	int value = 100;
	/**
	 * Recomputed from value on every draw, so -1 lasts only until the first draw or touch.
	 */
	float thumbY = -1;
	int thumbHeight;
	public int minValue = 50;
	public int maxValue = 150;
	/**
	 * True, the default, puts minValue at the top and maxValue at the bottom.
	 */
	boolean inverted = true;

	public PitchView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setAntiAlias(true);

		TypedArray a = getContext().obtainStyledAttributes(attrs, StyleableAttributes.skinAttributes);

		Resources r = getResources();
		// Skin attributes may replace the thumb and background; the bundled pitch_thumb and
		// pitch_bg drawables are the fallbacks.
		thumbBitmap = BitmapFactory.decodeResource(r, a.getResourceId(32, R.drawable.pitch_thumb));

		setBackgroundResource(a.getResourceId(33, R.drawable.pitch_bg));

		a.recycle();

		// The thumb travels over getHeight() - thumbHeight pixels, which both onDraw and
		// onTouchEvent use as the track length.
		thumbHeight = thumbBitmap.getHeight();
	}

	public final void setValue(int value) {

		if (value < minValue) {
			value = minValue;
		}

		if (value > maxValue) {
			value = maxValue;
		}

		this.value = value;

		postInvalidate();
	}

	public final void setListener(ControlChangeListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {

		super.onDraw(canvas);

		// Integer math on the inverted track: height 300 and thumb 40 leave 260 px, so value 100
		// gives 260 * 50 / 100 = 130.
		if (!inverted) {
			thumbY = ((this.getHeight() - thumbHeight) * (maxValue + 1 - value)) / maxValue;
		} else {
			thumbY = ((this.getHeight() - thumbHeight) * (value - minValue)) / (maxValue - minValue);
		}
		// Centred horizontally, then shifted 5 px left.
		canvas.drawBitmap(thumbBitmap, (this.getWidth() / 2) - (thumbBitmap.getWidth() / 2) - 5, thumbY, paint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		if (event.getAction() == MotionEvent.ACTION_UP) {

			// A second tap within 300 ms resets the pitch to its centre
			if ((System.currentTimeMillis() - lastTapTime) < 300) {
				thumbY = (this.getHeight() / 2) - (thumbHeight / 2);
				value = 100;
				if (listener != null) {
					listener.onValueChanged(this.getId(), value);
				}
				invalidate();
				return true;
			}
			lastTapTime = System.currentTimeMillis();
		}
		// Every other event, including the first press and a slow release, centres the thumb on
		// the finger and clamps it to the track.
		thumbY = event.getY() - (thumbHeight / 2);
		if (thumbY < 0) {
			thumbY = 0;
		}
		if (thumbY > this.getHeight() - thumbHeight) {
			thumbY = this.getHeight() - thumbHeight;
		}
		// With the 260 px track, a touch at y 150 gives thumbY 130 and value 50 + 130 * 100 / 260
		// = 100.
		if (!inverted) {
			value = maxValue + 1 - (int) (thumbY * maxValue / (this.getHeight() - thumbHeight));
		} else {
			value = minValue + (int) (thumbY * (maxValue - minValue) / (this.getHeight() - thumbHeight));
		}
		if (listener != null) {
			listener.onValueChanged(this.getId(), value);
		}

		postInvalidate();

		return true;
	}
}

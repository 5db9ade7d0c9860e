/*
 * A rotary knob holding a value from 0 to range, 100, centred at 50, drawn as a knob bitmap
 * rotated over a background bitmap. The finger's horizontal position sets the angle, which is
 * turned into a value and reported with the view id to the ControlChangeListener. setValue only
 * sets the angle for drawing and does not notify the listener.
 */
package com.dorbeza.djstudio.views;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageButton;

import com.dorbeza.djstudio.listeners.ControlChangeListener;
import com.dorbeza.djstudiodemo.R;
import com.dorbeza.djstudiodemo.StyleableAttributes;

public class PotentioView extends ImageButton {

	Bitmap knobBitmap;
	Bitmap backgroundBitmap;
	private Resources resources;
	private Paint paint = new Paint();
	/**
	 * Knob angle in degrees; touch keeps it within -135 to 135.
	 */
	float rotation;
	Matrix rotationMatrix;
	ControlChangeListener listener;
	int knobWidth, knobHeight;
	private int value = 50;
	int range = 100;

	public PotentioView(Context context, AttributeSet attrs) {
		super(context, attrs);

		this.resources = context.getResources();
		paint.setAntiAlias(true);

		TypedArray a = getContext().obtainStyledAttributes(attrs, StyleableAttributes.skinAttributes);

		Resources r = getResources();
		knobBitmap = BitmapFactory.decodeResource(r, a.getResourceId(35, R.drawable.potentio));

		// The type attribute picks the background: 1 uses potentio_bg, and 0 or any other value
		// uses potentio_bg_vol.
		switch (attrs.getAttributeIntValue("http://schemas.android.com/apk/res-auto", "type", 0)) {
		default:
		case 0:
			backgroundBitmap = BitmapFactory.decodeResource(r, a.getResourceId(37, R.drawable.potentio_bg_vol));
			break;
		case 1:
			backgroundBitmap = BitmapFactory.decodeResource(r, a.getResourceId(36, R.drawable.potentio_bg));
			break;
		}

		// Clearing the background leaves the two bitmaps drawn in onDraw as the only visuals.
		this.setBackgroundDrawable(null);
		a.recycle();

		knobWidth = knobBitmap.getWidth();
		knobHeight = knobBitmap.getHeight();

		rotationMatrix = new Matrix();
	}

	/**
	 * Integer math: value 100 gives 270 * 50 / 100 = 135, value 0 gives -135, and value 75 gives
	 * 6750 / 100 = 67.
	 */
	public final void setValue(int value) {
		// Maps the value range onto a 270 degree sweep centred on zero
		this.rotation = (270 * (value - (range / 2))) / range;
		invalidate();
	}

	public final void setListener(ControlChangeListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {

		canvas.drawBitmap(backgroundBitmap, 0, 0, paint);
		canvas.save();
		// The knob turns about its own centre and is drawn at the view's origin.
		rotationMatrix.setRotate(rotation, knobWidth / 2, knobHeight / 2);
		canvas.drawBitmap(knobBitmap, rotationMatrix, paint);
		canvas.restore();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		// The pixel offset from the horizontal centre is used directly as degrees: width 200 and x
		// 154 give 54, so value = 50 + (int) (54 * 100 / 270.0) = 70.
		rotation = event.getX() - (this.getWidth() / 2);
		if (rotation > 135) {
			rotation = 135;
		}
		if (rotation < -135) {
			rotation = -135;
		}
		this.value = (range / 2) + (int) ((rotation * range) / 270.0f);
		if (listener != null) {
			listener.onValueChanged(this.getId(), value);
		}

		this.postInvalidate();
		return true;
	}
}

/*
 * Draws a horizontal fader whose thumb position maps linearly to a value from 0 to maxValue (100).
 * Touches move the thumb and report the new value to the listener under R.id.fader. Two touch
 * releases less than 300 ms apart snap the value back to 50. bind and onSizeChanged seed the value
 * from the service's volume, and setValue clamps it to the range.
 */
package com.dorbeza.djstudio.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.dorbeza.djstudio.listeners.ControlChangeListener;
import com.dorbeza.djstudio.service.TurnTableService;
import com.dorbeza.djstudiodemo.R;
import com.dorbeza.djstudiodemo.StyleableAttributes;

/**
 * 推子View，双击复位到中间
 */
public class FaderView extends View {
    private TurnTableService turnTableService;
    private Paint paint = new Paint();
    /**
     * Time of the previous touch release, compared against the next one to detect a double tap.
     */
    private long lastTapTime;

    int value = 50;
    int maxValue = 100;
    int thumbWidth;
    private int thumbHeight;
    ControlChangeListener listener;
    float thumbX;
    Bitmap thumbBitmap;

    public FaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setAntiAlias(true);
        TypedArray arr = getContext().obtainStyledAttributes(attrs, StyleableAttributes.skinAttributes);
        thumbBitmap = BitmapFactory.decodeResource(getResources(), arr.getResourceId(15, R.drawable.fader_thumb));
        setBackgroundResource(arr.getResourceId(14, R.drawable.fader_bg));
        arr.recycle();
        thumbWidth = thumbBitmap.getWidth();
        thumbHeight = thumbBitmap.getHeight();
    }

    public final int getValue() {
        return value;
    }

    public final void setValue(int value) {
        if (value < 0) value = 0;
        if (value > maxValue) value = maxValue;
        this.value = value;
    }

    public final void setListener(ControlChangeListener listener) {
        this.listener = listener;
    }

    public final void bind(TurnTableService turnTableService) {
        this.turnTableService = turnTableService;
        if (turnTableService != null) {
            setValue(turnTableService.getVolume());
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Integer arithmetic maps the value to the thumb's left edge across the width minus the
        // thumb. With width 300, thumb 40 and value 50, this gives 50*260/100 = 130.
        thumbX = value * (getWidth() - thumbWidth) / maxValue;
        // The thumb is centred vertically, then lifted 5 px.
        canvas.drawBitmap(thumbBitmap, thumbX, getHeight() / 2 - thumbHeight / 2 - 5, paint);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (turnTableService != null) {
            setValue(turnTableService.getVolume());
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (System.currentTimeMillis() - lastTapTime < 300) {
                // The time is refreshed on every quick release too, so a third fast tap in a row
                // also resets the fader.
                lastTapTime = System.currentTimeMillis();
                thumbX = getWidth() / 2 - thumbWidth / 2;
                value = 50;
                if (listener != null) {
                    listener.onValueChanged(R.id.fader, value);
                }
            } else {
                lastTapTime = System.currentTimeMillis();
            }
        } else if (event.getAction() == MotionEvent.ACTION_MOVE || event.getAction() == MotionEvent.ACTION_DOWN) {
            if (turnTableService != null) {
                // The service hears onFadeFinished on every down and move, before the new value is
                // reported.
                turnTableService.onFadeFinished();
            }
            // Centres the thumb under the finger and clamps it to the track. With width 300 and
            // thumb 40, x = 150 gives thumbX 130 and a value of 130*100/260 = 50.
            thumbX = event.getX() - thumbWidth / 2;
            if (thumbX < 0) thumbX = 0;
            if (thumbX > getWidth() - thumbWidth) thumbX = getWidth() - thumbWidth;
            value = (int) (thumbX * maxValue / (getWidth() - thumbWidth));
            if (listener != null) {
                listener.onValueChanged(R.id.fader, value);
            }
            try {
                Thread.sleep(10);
            } catch (Exception ex) {
            }
        }

        return true;
    }
}

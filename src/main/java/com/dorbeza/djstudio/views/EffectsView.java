/*
 * Provides an XY pad that edits the effect settings of a Track. A touch position maps to
 * effectDepth (x) and effectAmount (y) in -1..1, and the raw pixel point is remembered per effect
 * type in hotCueStarts and hotCueEnds. Each setter ends in refresh, which restores that point,
 * tells the listener whether the pad is active (touched or effect enabled) and redraws.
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

import com.dorbeza.djstudio.listeners.CheckChangeListener;
import com.dorbeza.djstudio.player.Track;
import com.dorbeza.djstudiodemo.R;
import com.dorbeza.djstudiodemo.StyleableAttributes;

/**
 * 和效果相关的View
 */
public class EffectsView extends View {
    private Track settings;
    private Paint paint = new Paint();
    private CheckChangeListener listener;

    float touchX = -100;
    float touchY = -100;
    float normX = 0;
    float normY = 0;
    Bitmap pointBitmap;
    boolean touching = false;

    public EffectsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setAntiAlias(true);
        TypedArray arr = getContext().obtainStyledAttributes(attrs, StyleableAttributes.skinAttributes);
        pointBitmap = BitmapFactory.decodeResource(getResources(), arr.getResourceId(38, R.drawable.point));
        setBackgroundResource(arr.getResourceId(39, R.drawable.fx_bg));
        arr.recycle();
    }

    /**
     * Only an enabled effect restores its stored point; if both stored coordinates are negative,
     * the pad centre is used instead. On a 200x100 view, stored (150, 25) gives normX 0.5 and
     * normY 0.5, because y is flipped so that the top edge is +1.
     */
    private void refresh() {
        if (settings != null) {
            if (isEffectEnabled(settings.effectType)) {
                float touchX = settings.hotCueStarts[settings.effectType];
                float touchY = settings.hotCueEnds[settings.effectType];

                if (touchX < 0 && touchY < 0) {
                    touchX = getWidth() / 2;
                    touchY = getHeight() / 2;
                }
                // Skipped while the view has no size, so no division by zero reaches the track;
                // non-finite results are also kept out of effectDepth and effectAmount.
                if (getWidth() > 0 && getHeight() > 0) {
                    normX = (touchX / getWidth()) * 2 - 1;
                    normY = -((touchY / getHeight()) * 2 - 1);

                    if (!Float.isNaN(normX) && !Float.isInfinite(normX)) settings.effectDepth = normX;
                    if (!Float.isNaN(normY) && !Float.isInfinite(normY))
                        settings.effectAmount = normY;
                }

                this.touchX = touchX;
                this.touchY = touchY;
            }

            if (listener != null) {
                listener.onCheckedChanged(touching || isEffectEnabled(settings.effectType));
            }
            invalidate();
        }
    }

    public final int getEffect() {
        // Falls back to 1, the first effect in the cycle, when no Track is attached.
        return settings != null ? settings.effectType : 1;
    }

    public final void setPresetEnabled(int effectType, boolean enabled) {
        if (settings != null && settings.keyStates != null) {
            settings.keyStates.put(effectType, enabled);
        }
        refresh();
    }

    public final void setListener(CheckChangeListener listener) {
        this.listener = listener;
    }

    public final void setSettings(Track settings) {
        this.settings = settings;
        refresh();
    }

    public final boolean isEffectEnabled(int effectId) {
        // False without a Track or a key-state table; otherwise whatever keyStates holds for that
        // id.
        return settings != null && settings.keyStates != null && settings.keyStates.get(effectId);
    }

    public final String getEffectName() {
        String result = "NONE";

        // Ids outside 1..8 keep the name NONE.
        if (settings != null) switch (settings.effectType) {
            case 1:
                result = "FLANGER";
                break;
            case 2:
                result = "PHASER";
                break;
            case 3:
                result = "GATE";
                break;
            case 4:
                result = "REVERB";
                break;
            case 5:
                result = "BIT CRUSHER";
                break;
            case 6:
                result = "3D";
                break;
            case 7:
                result = "BRAKE";
                break;
            case 8:
                result = "FLIPPING DOUBLE";
                break;
        }

        return result;
    }

    public final void setEffect(int effectType) {
        if (settings != null) settings.effectType = effectType;
        refresh();
    }

    public final void previousPreset() {
        if (settings != null) {
            settings.effectType = settings.effectType - 1;
            // Wraps around: stepping back from 1 lands on 8, and so does any value that drops to 0
            // or below.
            if (settings.effectType <= 0)
                settings.effectType = 8;
        }
        refresh();
    }

    public final void nextPreset() {
        if (settings != null) {
            settings.effectType = settings.effectType + 1;
            // Wraps around: stepping forward from 8 lands on 1.
            if (settings.effectType > 8)
                settings.effectType = 1;
        }
        refresh();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (settings != null) {
            if (touching || isEffectEnabled(settings.effectType)) {
                // Clamping keeps the dot's centre on the pad when a finger drags outside, and the
                // clamped value overwrites the stored field.
                if (touchX > getWidth()) touchX = getWidth();
                if (touchX < 0) touchX = 0;
                if (touchY > getHeight()) touchY = getHeight();
                if (touchY < 0) touchY = 0;

                canvas.drawBitmap(pointBitmap, touchX - pointBitmap.getWidth() / 2, touchY - pointBitmap.getHeight() / 2, paint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (settings != null) {
            // Down and move update the point; any other action, such as up or cancel, ends the
            // touch, and the dot then hides unless the effect is enabled.
            if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
                // Reset first so that a view with no size yet gives the track a neutral 0 rather
                // than a stale value.
                settings.effectDepth = 0;
                settings.effectAmount = 0;

                touching = true;
                touchX = event.getX();
                touchY = event.getY();

                if (getWidth() > 0 && getHeight() > 0) {
                    normX = event.getX() / getWidth() * 2 - 1;
                    normY = -(event.getY() / getHeight() * 2 - 1);

                    if (!Float.isNaN(normX) && !Float.isInfinite(normX)) settings.effectDepth = normX;
                    if (!Float.isNaN(normY) && !Float.isInfinite(normY))
                        settings.effectAmount = normY;
                }
                // Raw pixel coordinates, not the normalised ones, are stored per effect type;
                // refresh reads them back when this effect is enabled.
                settings.hotCueStarts[settings.effectType] = touchX;
                settings.hotCueEnds[settings.effectType] = touchY;
            } else touching = false;

            // A drag past the edges yields values beyond ±1; for example, x = -20 on a 200 px view
            // gives -1.2, so both axes are clamped.
            if (settings.effectDepth > 1) settings.effectDepth = 1;
            if (settings.effectDepth < -1) settings.effectDepth = -1;

            if (settings.effectAmount > 1) settings.effectAmount = 1;
            if (settings.effectAmount < -1) settings.effectAmount = -1;

            if (listener != null) {
                listener.onCheckedChanged(touching || isEffectEnabled(settings.effectType));
            }

            postInvalidate();
        }
        // Always consumes the event so that move and up events for the gesture keep arriving.
        return true;
    }
}

/*
 * A PitchView subclass that sets its range to 0..200, not inverted.
 */
package com.dorbeza.djstudio.views;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 均衡滑块
 */
public class EqualizerSlider extends PitchView {
    public EqualizerSlider(Context context, AttributeSet attrs) {
        super(context, attrs);
        minValue = 0;
        maxValue = 200;
        inverted = false;
    }
}

/*
 * Gives a Button the typeface whose asset path is the first entry of fontAttributes. The
 * two-argument constructor loads and applies it at once. onFinishInflate applies it again after
 * inflation, retrying the load through ensureTypeface if no typeface was made. In the layout
 * editor nothing is loaded.
 */
package com.dorbeza.djstudio.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Button;

import com.dorbeza.djstudiodemo.StyleableAttributes;

/**
 * 字体按钮
 */
@SuppressWarnings({"ResourceType", "UnusedDeclaration"})
public class FontButton extends Button {
    private Typeface typeface;

    private String fontPath;

    @SuppressWarnings("UnusedDeclaration")
    public FontButton(Context context) {
        super(context);
    }

    public FontButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray arr = context.obtainStyledAttributes(attrs, StyleableAttributes.fontAttributes);
        String fontPath = arr.getString(0);
        loadFont(fontPath);
        arr.recycle();
    }

    private Typeface ensureTypeface() {
        if (typeface == null) {
            loadFont(fontPath);
        }
        return typeface;
    }

    // The path is recorded before loading so that ensureTypeface can retry it. Any
    // NullPointerException is swallowed, leaving the button's current typeface.
    private void loadFont(String fontPath) {
        try {
            this.fontPath = fontPath;
            if (!isInEditMode()) {
                typeface = Typeface.createFromAsset(getResources().getAssets(), fontPath);
                setTypeface(typeface);
            }
        } catch (NullPointerException e) {
        }
    }

    @Override
    protected void onFinishInflate() {
        if (ensureTypeface() != null) {
            setTypeface(ensureTypeface());
        }
        super.onFinishInflate();
    }
}

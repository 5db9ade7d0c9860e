/*
 * Sets a ToggleButton's typeface from an asset whose path is the first entry of fontAttributes.
 * The XML constructor loads and applies the font, and onFinishInflate applies it again, reloading
 * through ensureTypeface when no typeface was created. Inside the layout editor no font is loaded.
 */
package com.dorbeza.djstudio.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.ToggleButton;

import com.dorbeza.djstudiodemo.StyleableAttributes;

/**
 * 字体控件
 */
public class FontToggleButton extends ToggleButton {
    private Typeface typeface;

    private String fontPath;

    /**
     * Reads no attributes, so fontPath stays null and no font path is ever looked up.
     */
    @SuppressWarnings("UnusedDeclaration")
    public FontToggleButton(Context context) {
        super(context);
    }

    public FontToggleButton(Context context, AttributeSet attrs) {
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

    /**
     * The path is saved before the attempt so that later retries use it; a NullPointerException is
     * caught and the default typeface stays.
     */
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

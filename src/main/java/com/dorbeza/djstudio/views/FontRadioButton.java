/*
 * Applies an asset font to a RadioButton. The path comes from the first entry of fontAttributes
 * when the button is inflated from XML. The font is set in the constructor and set again in
 * onFinishInflate, with ensureTypeface retrying the load if it has not yet produced a typeface.
 * Loading is skipped in edit mode.
 */
package com.dorbeza.djstudio.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.RadioButton;

import com.dorbeza.djstudiodemo.StyleableAttributes;

/**
 * 字体控件
 */
@SuppressWarnings({"ResourceType", "UnusedDeclaration"})
public class FontRadioButton extends RadioButton {
    private Typeface typeface;

    private String fontPath;

    // Reads no attributes, so fontPath stays null and no font path is ever looked up.
    @SuppressWarnings("UnusedDeclaration")
    public FontRadioButton(Context context) {
        super(context);
    }

    public FontRadioButton(Context context, AttributeSet attrs) {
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

    // Stores the path first for later retries; a NullPointerException during loading is ignored
    // and the default typeface remains.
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

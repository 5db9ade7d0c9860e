/*
 * Loads a TextView's typeface from the asset path given by the first entry of fontAttributes. The
 * XML constructor applies it immediately, and onFinishInflate re-applies it, calling loadFont
 * again through ensureTypeface while no typeface exists. In edit mode the path is only remembered.
 */
package com.dorbeza.djstudio.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.dorbeza.djstudiodemo.StyleableAttributes;

/**
 * 字体
 */
@SuppressWarnings({"ResourceType", "UnusedDeclaration"})
public class FontTextView extends TextView {
    private Typeface typeface;

    private String fontPath;

    // With no attribute set to read, fontPath stays null and ensureTypeface has no real path to
    // retry.
    @SuppressWarnings("UnusedDeclaration")
    public FontTextView(Context context) {
        super(context);
    }

    public FontTextView(Context context, AttributeSet attrs) {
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

    // A NullPointerException while creating the typeface is swallowed, so the view keeps its
    // current typeface and onFinishInflate may retry.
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

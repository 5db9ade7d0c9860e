/*
 * A GridView subclass that adds only the constructor used for XML inflation.
 */
package com.dorbeza.djstudio.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 自定义GridView
 */
public class CustomGridView extends GridView {
    public CustomGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

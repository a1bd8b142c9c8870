/*
 * Forces a ProgressBar into indeterminate mode when it is constructed, so it shows continuous
 * activity instead of a fraction.
 */
package com.cylenor.zxing.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * Indeterminate spinning progress indicator shown while a list loads.
 */
public class MaterialProgressBar extends ProgressBar {

    public MaterialProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setIndeterminate(true);
    }
}

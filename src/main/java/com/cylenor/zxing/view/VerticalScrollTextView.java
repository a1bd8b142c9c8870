/*
 * Gives a TextView a ScrollingMovementMethod, so that dragging scrolls text that does not fit in
 * the view's height.
 */
package com.cylenor.zxing.view;

import android.content.Context;
import android.text.method.ScrollingMovementMethod;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView whose text scrolls vertically when it is taller than the view.
 */
public class VerticalScrollTextView extends TextView {

    public VerticalScrollTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setMovementMethod(new ScrollingMovementMethod());
    }
}

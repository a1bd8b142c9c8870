/*
 * A FrameLayout with only the Context constructor, so it is built in code and not inflated from
 * XML.
 */
package com.cylenor.ui.viewpaper;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * Frame that wraps one JazzyViewPager page; the page itself is its child 0.
 */
public class OutlineContainer extends FrameLayout {

    public OutlineContainer(Context context) {
        super(context);
    }
}

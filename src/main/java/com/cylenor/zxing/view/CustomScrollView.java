/*
 * Supplies PullToRefreshBase with a vertical ScrollView as the view it refreshes, and answers when
 * a pull may begin. A pull from the start is allowed only while the ScrollView is scrolled to the
 * very top. A pull from the end is allowed only once the scroll position reaches the bottom of the
 * ScrollView's single child.
 */
package com.cylenor.zxing.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

/**
 * Pull-to-refresh wrapper around a vertical ScrollView; pulls down at the top and up at the bottom.
 */
public class CustomScrollView extends PullToRefreshBase<ScrollView> {

    public CustomScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public final Orientation getPullToRefreshScrollDirection() {
        return Orientation.VERTICAL;
    }

    @Override
    protected ScrollView createRefreshableView(Context context, AttributeSet attrs) {
        ScrollView scrollView = new ScrollView(context, attrs);
        // The inner view must not take over the id given to this view in the layout.
        scrollView.setId(com.handmark.pulltorefresh.library.R.id.scrollview);
        return scrollView;
    }

    @Override
    protected boolean isReadyForPullStart() {
        return getRefreshableView().getScrollY() == 0;
    }

    @Override
    protected boolean isReadyForPullEnd() {
        View child = getRefreshableView().getChildAt(0);
        if (child != null) {
            // The end is reached when scrollY covers the child height less this view's height. For
            // example, a 2000 px child in a 600 px view is at its end from scrollY 1400 on.
            return getRefreshableView().getScrollY() >= child.getHeight() - getHeight();
        }
        // An empty ScrollView never allows a pull from the end.
        return false;
    }
}

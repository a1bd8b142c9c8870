/*
 * Rotates through adapter items with two stacked item views, the one shown and the next one below
 * it, sliding both up by one view height. A runnable that reposts itself starts each slide. When
 * the slide ends, the views swap roles: the one that left moves to the bottom and is bound to the
 * item after the new one. setAdapter resets everything, start must follow it to begin, and start
 * must be called again after the view is detached.
 */
package com.cylenor.view.banner;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Shows one adapter item at a time; after start() the next item slides up into view every few
 * seconds, going round the list. Two item views are stacked: the one shown and the next one,
 * just below the visible area.
 */
public class VerticalBannerView extends LinearLayout {
    private static final long GAP = 4000;
    private static final long ANIM_DURATION = 600;
    private BaseBannerAdapter mAdapter;
    private View mFirstView, mSecondView;
    private int mPosition;

    /**
     * Reposts itself after each switch, so one post from start keeps switching until
     * removeCallbacks; each switch begins GAP after the previous one began.
     */
    private final Runnable mSwitch = new Runnable() {
        @Override
        public void run() {
            performSwitch();
            postDelayed(this, GAP);
        }
    };

    public VerticalBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setAdapter(BaseBannerAdapter adapter) {
        removeCallbacks(mSwitch);
        // Both views are always created together, so mSecondView exists here too; cancelling stops
        // a running slide so its end action can't move views of the old adapter.
        if (mFirstView != null) {
            mFirstView.animate().cancel();
            mSecondView.animate().cancel();
        }
        removeAllViews();
        mAdapter = adapter;
        mPosition = 0;
        mFirstView = adapter.getView(this);
        mSecondView = adapter.getView(this);
        int count = adapter.getCount();
        // With one item only the first view is added; with none, no view is shown, though both are
        // still created.
        if (count > 0) {
            adapter.setItem(mFirstView, adapter.getItem(0));
            addView(mFirstView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        if (count > 1) {
            adapter.setItem(mSecondView, adapter.getItem(1));
            addView(mSecondView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
    }

    /** Starts the automatic switching (only when there is more than one item). */
    public void start() {
        removeCallbacks(mSwitch);
        if (mAdapter != null && mAdapter.getCount() > 1) {
            postDelayed(mSwitch, GAP);
        }
    }

    private void performSwitch() {
        final int count = mAdapter.getCount();
        if (count < 2 || getChildCount() < 2) {
            return;
        }
        // The slide distance is the content height, the same height onLayout gives each child.
        float h = getHeight() - getPaddingTop() - getPaddingBottom();
        mFirstView.animate().translationY(-h).setDuration(ANIM_DURATION);
        mSecondView.animate().translationY(-h).setDuration(ANIM_DURATION).withEndAction(new Runnable() {
            @Override
            public void run() {
                // The item that slid out goes to the bottom and takes the item after the new one.
                View out = mFirstView;
                mFirstView = mSecondView;
                mSecondView = out;
                mFirstView.setTranslationY(0f);
                mSecondView.setTranslationY(0f);
                removeView(out);
                addView(out, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                // Example with three items, showing 0 with 1 below: after the slide mPosition is 1
                // and the view that left is bound to item 2; after the next slide it gets item 0.
                mPosition = (mPosition + 1) % count;
                mAdapter.setItem(out, mAdapter.getItem((mPosition + 1) % count));
            }
        });
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = 0, height = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Children are measured with this view's own specs, and the view takes the largest
            // child size plus padding, kept within the spec.
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            width = Math.max(width, child.getMeasuredWidth());
            height = Math.max(height, child.getMeasuredHeight());
        }
        setMeasuredDimension(resolveSize(width + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Each child fills the whole view; the second one sits right below it, out of sight.
        int left = getPaddingLeft(), right = r - l - getPaddingRight();
        int h = b - t - getPaddingTop() - getPaddingBottom();
        for (int i = 0; i < getChildCount(); i++) {
            int top = getPaddingTop() + i * h;
            getChildAt(i).layout(left, top, right, top + h);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the switching; nothing restarts it when the view is attached again.
        removeCallbacks(mSwitch);
    }
}

/*
 * A ViewPager that keeps a map from page position to the adapter's object, so it can find the
 * child view of a given page. It uses that lookup to rotate the two pages on either side of a
 * scroll when the CubeOut effect is set. The adapter must report each object through
 * setObjectForPosition; otherwise findViewFromObject returns null and no rotation happens.
 */
package com.cylenor.ui.viewpaper;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import java.util.HashMap;

/**
 * ViewPager that remembers which object each position holds and turns pages with a chosen
 * transition. CubeOut turns the pages like the outside of a cube; every other effect slides
 * them flat, like Standard.
 */
public class JazzyViewPager extends ViewPager {

    public enum TransitionEffect {
        Standard, Tablet, CubeIn, CubeOut, FlipVertical, FlipHorizontal, Stack, ZoomIn, ZoomOut,
        RotateUp, RotateDown, Accordion
    }

    private TransitionEffect effect = TransitionEffect.Standard;
    /**
     * Entries are only added or overwritten, never removed; a position whose page is gone finds no
     * matching child.
     */
    private final HashMap<Integer, Object> objects = new HashMap<Integer, Object>();

    public JazzyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTransitionEffect(TransitionEffect effect) {
        this.effect = effect;
    }

    /** Records the object the adapter returned for position (call from instantiateItem). */
    public void setObjectForPosition(Object obj, int position) {
        objects.put(position, obj);
    }

    /** The child view showing the object recorded for position, or null if none is attached. */
    public View findViewFromObject(int position) {
        Object obj = objects.get(position);
        PagerAdapter adapter = getAdapter();
        if (obj == null || adapter == null) {
            return null;
        }
        // Children are matched through the adapter's own isViewFromObject test.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (adapter.isViewFromObject(child, obj)) {
                return child;
            }
        }
        return null;
    }

    @Override
    protected void onPageScrolled(int position, float offset, int offsetPixels) {
        if (effect == TransitionEffect.CubeOut) {
            // Rotation is cleared on every child first, so pages no longer next to the scroll do
            // not stay turned.
            for (int i = 0; i < getChildCount(); i++) {
                getChildAt(i).setRotationY(0f);
            }
            View left = findViewFromObject(position);
            View right = findViewFromObject(position + 1);
            // The left page turns about its right edge and the right page about its left. Example
            // at offset 0.25: the left page goes to -22.5 degrees and the right to 67.5; at offset
            // 0 both stay flat.
            if (offset > 0f && left != null && right != null) {
                left.setPivotX(left.getMeasuredWidth());
                left.setPivotY(left.getMeasuredHeight() * 0.5f);
                left.setRotationY(-90f * offset);
                right.setPivotX(0f);
                right.setPivotY(right.getMeasuredHeight() * 0.5f);
                right.setRotationY(90f * (1 - offset));
            }
        }
        // Called after the rotation so the normal scroll handling and listeners still run for
        // every effect.
        super.onPageScrolled(position, offset, offsetPixels);
    }
}

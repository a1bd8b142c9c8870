/*
 * Clips ImageView drawing to a rounded-rectangle path that is rebuilt on every draw from the
 * view's current size and the radius set through setRectRadius.
 */
package com.cylenor.zxing.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView whose picture is clipped to a rounded rectangle; a radius of half the size or more
 * gives a circle. Radius 0 (the default) draws the plain image.
 */
public class RoundImageView extends ImageView {
    private float radius;
    private final Path path = new Path();
    private final RectF rect = new RectF();

    public RoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRectRadius(float radius) {
        this.radius = radius;
        // Redraws so the new radius shows without waiting for another change.
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (radius <= 0) {
            super.onDraw(canvas);
            return;
        }
        // Caps the corner radius at half the shorter side. For example, radius 100 on a 120 by 80
        // view gives 40, turning the short ends into full semicircles.
        float r = Math.min(radius, Math.min(getWidth(), getHeight()) / 2f);
        rect.set(0, 0, getWidth(), getHeight());
        path.reset();
        path.addRoundRect(rect, r, r, Path.Direction.CW);
        // Saving and restoring around clipPath confines the clip to this view's picture, so later
        // drawing on the same canvas is not cut.
        int save = canvas.save();
        canvas.clipPath(path);
        super.onDraw(canvas);
        canvas.restoreToCount(save);
    }
}

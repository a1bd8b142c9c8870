/*
 * Extends ImageView with pinch zoom driven by a ScaleGestureDetector. On the first pinch step it
 * copies the current image matrix, switches to MATRIX scaling, and then scales that matrix about
 * the fingers' focus, keeping the total zoom within 1..3. The scale type callers chose is kept in
 * baseType, so resetZoom can return to it when a new drawable arrives or animaTo begins. getInfo
 * records screen rects as an Info, and animaTo animates this view's scale and translation onto
 * such a rect and then puts the view back.
 */
package com.cylenor.zxing.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * ImageView that, once enabled, zooms its picture with a two-finger pinch (1x to 3x), and can
 * shrink itself onto the screen rect recorded in an Info.
 */
public class PhotoView extends ImageView {
    private static final float MAX_ZOOM = 3f;
    /**
     * False until enable() is called; until then every touch goes straight to ImageView.
     */
    private boolean enabled;
    /**
     * Total zoom factor. A value of 1 means the base scale type is drawing the picture.
     */
    private float zoom = 1f;
    private ScaleType baseType;
    private final Matrix matrix = new Matrix();
    private final ScaleGestureDetector detector;

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        baseType = getScaleType();
        detector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector d) {
                // For example, at zoom 2.5 a scale factor of 1.4 would give 3.5, so target becomes
                // 3 and the matrix is scaled by 3 / 2.5 = 1.2.
                float target = Math.max(1f, Math.min(MAX_ZOOM, zoom * d.getScaleFactor()));
                if (zoom == 1f) {
                    // Starting from the matrix the base scale type produced keeps the picture
                    // where it was drawn, so switching to MATRIX causes no jump.
                    matrix.set(getImageMatrix());
                    // Calls super so that baseType keeps the caller's scale type instead of
                    // MATRIX.
                    PhotoView.super.setScaleType(ScaleType.MATRIX);
                }
                matrix.postScale(target / zoom, target / zoom, d.getFocusX(), d.getFocusY());
                zoom = target;
                setImageMatrix(matrix);
                return true;
            }
        });
    }

    /** Turns on pinch zoom. */
    public void enable() {
        enabled = true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (enabled) {
            detector.onTouchEvent(event);
            // While a pinch runs or more than one finger is down, the event is consumed here, so
            // ImageView's own handling sees only single-finger touches.
            if (detector.isInProgress() || event.getPointerCount() > 1) {
                return true;
            }
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void setScaleType(ScaleType scaleType) {
        super.setScaleType(scaleType);
        // Remembers the caller's choice so that resetZoom can restore it after a pinch.
        baseType = scaleType;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        // Called by the ImageView constructor too, before this class's fields are set.
        if (baseType != null) {
            // A new picture always starts unzoomed, under the base scale type.
            resetZoom();
        }
        super.setImageDrawable(drawable);
    }

    /** Where this view and its picture are on screen now. */
    public Info getInfo() {
        int[] loc = new int[2];
        getLocationOnScreen(loc);
        RectF rect = new RectF(loc[0], loc[1], loc[0] + getWidth(), loc[1] + getHeight());
        RectF img = new RectF();
        Drawable d = getDrawable();
        if (d != null) {
            img.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            // The image matrix places the intrinsic bounds inside the content area, and the
            // padding plus the screen location move them into screen coordinates.
            getImageMatrix().mapRect(img);
            img.offset(loc[0] + getPaddingLeft(), loc[1] + getPaddingTop());
        } else {
            // Without a drawable, the picture is taken to fill the whole view.
            img.set(rect);
        }
        return new Info(rect, img, getScaleType());
    }

    /**
     * Shrinks this view onto the rect in info over 300 ms, then restores it and runs callback.
     * Without an info or a laid-out view the callback runs at once.
     */
    public void animaTo(Info info, final Runnable callback) {
        // Drops any pinch zoom first, so the shrink starts from the base scale type's layout.
        resetZoom();
        if (info == null || getWidth() == 0 || getHeight() == 0) {
            callback.run();
            return;
        }
        int[] loc = new int[2];
        getLocationOnScreen(loc);
        // A top-left pivot makes scale and translation act on the same corner, so the corner lands
        // on info.rect's top-left. For example, a 1080 by 1920 view shrinking onto a 270 by 480
        // rect scales by 0.25 on both axes.
        setPivotX(0);
        setPivotY(0);
        animate().scaleX(info.rect.width() / getWidth()).scaleY(info.rect.height() / getHeight())
                .translationX(info.rect.left - loc[0]).translationY(info.rect.top - loc[1])
                .setDuration(300).withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        // The view is returned to its untransformed state before the callback
                        // runs, so it carries no leftover scale or offset if shown again.
                        setScaleX(1f);
                        setScaleY(1f);
                        setTranslationX(0f);
                        setTranslationY(0f);
                        callback.run();
                    }
                });
    }

    private void resetZoom() {
        if (zoom != 1f) {
            // The matrix keeps its old values; the next first pinch step overwrites it from the
            // image matrix.
            zoom = 1f;
            super.setScaleType(baseType);
        }
    }
}

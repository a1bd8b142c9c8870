/*
 * Holds three values captured together by PhotoView.getInfo: the view's screen bounds, the drawn
 * picture's screen bounds and the scale type in use. Fields are package-private, so only this
 * package reads them.
 */
package com.cylenor.zxing.view;

import android.graphics.RectF;
import android.widget.ImageView;

/**
 * Snapshot of where a PhotoView sat on screen: its own bounds, the bounds of the drawn picture
 * and its scale type.
 */
public class Info {
    final RectF rect;
    final RectF imgRect;
    final ImageView.ScaleType scaleType;

    Info(RectF rect, RectF imgRect, ImageView.ScaleType scaleType) {
        this.rect = rect;
        this.imgRect = imgRect;
        this.scaleType = scaleType;
    }
}

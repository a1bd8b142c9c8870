/*
 * Converts the 6dp corner radius to pixels with the screen density, e.g. 18px at density 3, and
 * hands it to RoundImageView.
 */
package com.cylenor.roundedimageview;

import android.content.Context;
import android.util.AttributeSet;

import com.cylenor.zxing.view.RoundImageView;

/**
 * ImageView whose picture is clipped to a rectangle with rounded corners (6dp).
 */
public class CustomShapeImageView extends RoundImageView {

    public CustomShapeImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setRectRadius(6 * context.getResources().getDisplayMetrics().density);
    }
}

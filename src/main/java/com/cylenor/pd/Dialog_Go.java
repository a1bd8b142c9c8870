/*
 * Builds, shows and returns a cancelable progress dialog whose content is replaced by a custom
 * layout with an animated image.
 */
package com.cylenor.pd;

import android.app.ProgressDialog;
import android.content.Context;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.velvolix.wangzuwang.R;

public class Dialog_Go {

    public static ProgressDialog getProgressDialog(Context c) {
        ProgressDialog pd = new ProgressDialog(c);
        pd.setCancelable(true);// 点击back键可以取消
        pd.setCanceledOnTouchOutside(false);// 点击dialog外屏幕不取消
        // show() runs before setContentView because ProgressDialog sets up its own content when
        // first shown, which would replace a layout set earlier.
        pd.show();
        pd.setContentView(R.layout.dialog_cell);
        ImageView imageView = (ImageView) pd.findViewById(R.id.img);
        // 加载动画
        Animation hyperspaceJumpAnimation = AnimationUtils.loadAnimation(
                c, R.anim.loading_animation);
        // 使用ImageView显示动画
        imageView.startAnimation(hyperspaceJumpAnimation);
        // Returned while still showing, so the caller must dismiss it.
        return pd;
    }
}

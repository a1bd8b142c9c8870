/*
 * Shows the about page, puts the version name from DensityUtil into a string resource for the
 * version line, and closes when the back view is tapped.
 */
package com.cylenor.xiangjiaoshu;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.velvolix.wangzuwang.R;
import com.cylenor.http.DensityUtil;

/**
 * Static "about us" page with the app name and version, opened from SetActivity.
 */
public class AboutUsActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);
        ((TextView) findViewById(R.id.tv_version)).setText(
                getString(R.string.screens_about_version, DensityUtil.getAppVersionName(this)));
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing returns to the screen that opened this one.
                finish();
            }
        });
    }
}

/*
 * Sign screen whose layout depends on whether a member is logged in, judged by the member ID held
 * in BaseApplication. A guest sees only the login prompt, with the name and points views hidden,
 * and a tap on the sign row opens LoginActivity. For a member the prompt is hidden and that tap
 * does nothing here.
 */
package com.cylenor.suystore;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.velvolix.wangzuwang.R;
import com.cylenor.application.BaseApplication;

public class SignActivity extends Activity {

    @ViewInject(R.id.sign_allpoint)
    private TextView sign_allpoint;
    @ViewInject(R.id.txt_login)
    private TextView txt_login;
    @ViewInject(R.id.txt_ming)
    private TextView txt_ming;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign);
        ViewUtils.inject(this);
        BaseApplication application = (BaseApplication) getApplicationContext();
        if (application.getMemberID().length() == 0) {
            txt_ming.setVisibility(View.GONE);
            sign_allpoint.setVisibility(View.GONE);
            txt_login.setVisibility(View.VISIBLE);
        } else {
            // For a member, the name and points views keep the visibility given in the layout.
            txt_login.setVisibility(View.GONE);
        }


    }


    @OnClick(R.id.back)
    private void OnClickback(View view) {
        finish();
    }

    @OnClick(R.id.layout_sign)
    private void OnClick_sign(View view) {
        BaseApplication application = (BaseApplication) getApplicationContext();
        if (application.getMemberID().length() == 0) {
            Intent intent = new Intent();
            intent.setClass(SignActivity.this, LoginActivity.class);
            startActivity(intent);
        }
    }

}

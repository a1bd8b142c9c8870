/*
 * Shows the empty cart screen, with a button that opens SortActivity and a footer whose tabs
 * CommonActivity wires. ViewUtils.inject fills the annotated go_main field and binds OnClickGo to
 * its click.
 */
package com.cylenor.suystore;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.velvolix.wangzuwang.R;

public class EmptyCarActivity extends CommonActivity {
    @ViewInject(R.id.go_main)
    private TextView go_main;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_empty_car);
        ViewUtils.inject(this);
        // Only the cart and mine footer tabs are assigned here, so these are the only two that
        // CommonActivity's onPostCreate can wire.
        layoutShop = (FrameLayout) findViewById(R.id.menu_foot);
        layoutFarm=(LinearLayout)findViewById(R.id.menu_gps);
        vShopCar=(ImageView) findViewById(R.id.menu_shopcar_img);
        vMyFarm=(ImageView)findViewById(R.id.menu_myfarm_img);
    }
    @OnClick(R.id.go_main)
    private void OnClickGo(View v){
        Intent intent =new Intent();
        // Unlike a footer tab, this button does not finish the current screen, so it stays on the
        // back stack.
        intent.setClass(EmptyCarActivity.this, SortActivity.class);
        this.startActivity(intent);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}

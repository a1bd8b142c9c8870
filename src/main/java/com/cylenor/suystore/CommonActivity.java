/*
 * Base activity that holds the footer tab views, which subclasses assign during onCreate, and
 * wires each tab to open its screen once creation is done. A tab is wired only if the subclass set
 * it, gave it no listener of its own, and is not itself that tab's screen. Tapping a wired tab
 * starts the target screen and finishes the current one, but only when FileUtils.isFastClick
 * allows it.
 */
package com.cylenor.suystore;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.cylenor.application.BaseApplication;
import com.cylenor.bananatree.ShequActivity;
import com.cylenor.utils.FileUtils;

public class CommonActivity extends Activity {
	protected BaseApplication application;
	private static final int COM = 5, MSG = 3, COURSE = 1, TEACHER = 2,
			FOOT = 4, PLAY = 6;
	public static final String MESSAGE_RECEIVED_ACTION = "com.example.jpushdemo.MESSAGE_RECEIVED_ACTION";
	public static final String KEY_TITLE = "title";
	public static final String KEY_MESSAGE = "message";
	public static final String KEY_EXTRAS = "extras";
	public static boolean exit = false;
	public static int CarNum = 0;
	public static int acnum = 1;
	public GestureDetector gestureDetector;// 定义一个手势识别对象
	final int RIGHT = 0;
	final int LEFT = 1;

	public Intent intent = new Intent();
	public LinearLayout layoutMain = null, layoutPlay = null, layoutFarm = null,layoutcom = null;
	public FrameLayout layoutShop = null;
	public ImageView imageBack = null, vMain = null, vPlay = null,
			vShopCar = null, vMyFarm = null, vCom = null;

	/** Footer tabs the screen leaves without a handler (the community tab) open their screen. */
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Runs after the subclass's onCreate, so any footer fields it assigned are already set
		// here.
		tab(layoutMain, MainActivity.class);
		tab(layoutPlay, SortActivity.class);
		tab(layoutShop, ShopCarActivity.class);
		tab(layoutFarm, MineActivity.class);
		tab(layoutcom, ShequActivity.class);
	}

	private void tab(View menu, final Class<?> target) {
		// The own-screen check leaves the current tab without a handler, so tapping it does
		// nothing.
		if (menu == null || menu.hasOnClickListeners() || target.isInstance(this)) {
			return;
		}
		menu.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The screen switches only when isFastClick returns true.
				if (FileUtils.isFastClick()) {
					startActivity(new Intent(CommonActivity.this, target));
					finish();
				}
			}
		});
	}
}

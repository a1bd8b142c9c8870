package com.cylenor.suystore;

import android.app.Activity;
import android.content.Intent;
import android.view.GestureDetector;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.cylenor.application.BaseApplication;

/**
 * Base for the store activities. The static fields are shared by every instance, not held per
 * screen.
 */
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

	/**
	 * Footer menu views start as null. Subclasses assign those their layout contains, as
	 * EmptyCarActivity does.
	 */
	public Intent intent = new Intent();
	public LinearLayout layoutMain = null, layoutPlay = null, layoutFarm = null,layoutcom = null;
	public FrameLayout layoutShop = null;
	public ImageView imageBack = null, vMain = null, vPlay = null,
			vShopCar = null, vMyFarm = null, vCom = null;

}

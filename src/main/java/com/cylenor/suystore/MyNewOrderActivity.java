/*
 * Shows four order lists as ViewPager pages, with a row of four text tabs and a sliding cursor
 * under the selected tab. The page, tab and cursor index always match: 0 is all orders, and 1 to 3
 * are the other lists in the order they are added. Tab clicks and page swipes both move the cursor
 * and call setPosition, which colours the selected tab red. The activity also takes HttpGetBack
 * results and passes them to whichever fragment is stored in asker.
 */
package com.cylenor.suystore;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velvolix.wangzuwang.R;
import com.cylenor.adapter.MyFragmentPagerAdapter;
import com.cylenor.http.DensityUtil;
import com.cylenor.http.TaskProcessor;
import com.symeto.ActivityFragment;
import com.symeto.MyAllOrderFragment;
import com.symeto.Wait2CommentFragment;
import com.symeto.WaitOrderFragment;

import java.util.ArrayList;

public class MyNewOrderActivity extends FragmentActivity implements View.OnClickListener,TaskProcessor{
	private ViewPager mViewPager;// 页卡内容
	private ImageView back;
	private TextView tv_pay;
	private TextView tv_get;
	/**
	 * The starting tab, from the "Position" intent extra (0 if absent); it is expected to be in
	 * the range 0 to 3.
	 */
	int Position = 0;
	private TextView tv_all_order;
	/**
	 * Set only in onPageSelected and starts at 0; onPageScrolled measures cursor movement from it.
	 */
	private int currIndex;// 当前页卡编号
	private TextView txt_comment;
	int Width;// 每个选项的宽度
	private ArrayList<Fragment> fragmentList;
	TextView tab_main;
	FrameLayout lay_cursor;
	/** The fragment whose HttpGetBack request answers here (a fragment is no Context). */
	public TaskProcessor asker;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myneworder);
		Position = getIntent().getIntExtra("Position", 0);
		initView();
	}

	private void initView() {
		back = (ImageView) findViewById(R.id.back);
		back.setOnClickListener(this);
		mViewPager = (ViewPager) findViewById(R.id.viewpager);
		tv_pay = (TextView) findViewById(R.id.tv_guid1);
		tv_get = (TextView) findViewById(R.id.tv_guid2);
		tv_all_order = (TextView) findViewById(R.id.tv_guid3);
		txt_comment = (TextView) findViewById(R.id.tv_guid4);

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenWidth = dm.widthPixels;
		// Each tab gets a quarter of the screen, for example 1080 px gives 270.
		Width = screenWidth / 4;

		lay_cursor = (FrameLayout) findViewById(R.id.lay_cursor);
		// The cursor is a quarter of the screen wide and 1 dip tall. LinearLayout params are set
		// here so that later casts to LinearLayout.LayoutParams succeed.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dm.widthPixels / 4, DensityUtil.dip2px(this, 1.0F));
		lay_cursor.setLayoutParams(params);

		// The first tab in the layout is not tv_guid1: tv_guid3 opens page 0, and tv_guid1,
		// tv_guid2 and tv_guid4 open pages 1 to 3.
		tv_all_order.setOnClickListener(new txListener(0));
		tv_pay.setOnClickListener(new txListener(1));
		tv_get.setOnClickListener(new txListener(2));
		txt_comment.setOnClickListener(new txListener(3));

		// InitTextBar reads the cursor params set just above, so it must run after them.
		InitTextBar();
		InitViewPager();
	}

	/**
	 * 初始化分割条
	 */
	public void InitTextBar() {
		Display currDisplay = getWindow().getWindowManager().getDefaultDisplay();// 获取屏幕当前分辨率
		DisplayMetrics dm = new DisplayMetrics();
		currDisplay.getMetrics(dm);
		int displayWidth = dm.widthPixels;
		int tabLineLength = displayWidth / 4; // 初始化分割条宽度
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) lay_cursor.getLayoutParams();
		lp.width = tabLineLength;
		// Places the cursor under the starting tab: Position 2 at 270 px per tab gives a margin of
		// 540.
		lp.leftMargin = Position * tabLineLength;
		lay_cursor.setLayoutParams(lp);
	}

	/**
	 * 初始化Viewpager
	 */
	public void InitViewPager() {
		mViewPager = (ViewPager) findViewById(R.id.viewpager);
		fragmentList = new ArrayList<Fragment>();
		MyAllOrderFragment allOrderFragment = new MyAllOrderFragment();
		ActivityFragment noPayFragment = new ActivityFragment();
		WaitOrderFragment waitGetFragment = new WaitOrderFragment();
		Wait2CommentFragment waitCommentFragment = new Wait2CommentFragment();

		// The order of adding sets the page index, which must match the tab indexes given to
		// txListener and setPosition.
		fragmentList.add(allOrderFragment);
		fragmentList.add(noPayFragment);
		fragmentList.add(waitGetFragment);
		fragmentList.add(waitCommentFragment);

		mViewPager.setAdapter(new MyFragmentPagerAdapter(getSupportFragmentManager(), fragmentList));
		Log.v("res", "Position == "+Position);
		mViewPager.setCurrentItem(Position);
		mViewPager.setOnPageChangeListener(new MyOnPageChangeListener());
		setPosition(Position);
	}

	// 选项点击事件
	public class txListener implements View.OnClickListener {
		private int index = 0;

		public txListener(int i) {
			index = i;
		}

		@Override
		public void onClick(View v) {
			LinearLayout.LayoutParams ll = (LinearLayout.LayoutParams) lay_cursor.getLayoutParams();
			// Uses the measured cursor width rather than Width; the two are equal once the cursor
			// has been laid out.
			ll.leftMargin = index * (lay_cursor.getWidth());
			lay_cursor.setLayoutParams(ll);
			mViewPager.setCurrentItem(index);
			setPosition(index);
		}
	}

	// 添加在ViewPager上的事件
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			LinearLayout.LayoutParams ll = (LinearLayout.LayoutParams) lay_cursor.getLayoutParams();
			// When dragging toward the next page, the cursor moves by the offset share of one tab:
			// currIndex 1, offset 0.5 and width 270 give 270 + 135 = 405.
			if (currIndex == position) {

				ll.leftMargin = (int) (currIndex * Width + lay_cursor.getWidth() * positionOffset);
			} else if (currIndex > position) {

				// When dragging back, the cursor moves left from its current slot: currIndex 2,
				// offset 0.25 and width 270 give 540 - 0.75 × 270 ≈ 337.
				ll.leftMargin = (int) (currIndex * Width - (1 - positionOffset) * lay_cursor.getWidth());
			}
			lay_cursor.setLayoutParams(ll);
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageSelected(int position) {
			currIndex = position;

			setPosition(currIndex);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;

		default:
			break;
		}
	}

	@Override
	public void getResult(String result, int flag) {
		// asker must be set by the requesting fragment before any result arrives, because it is
		// called here without a check.
		asker.getResult(result, flag);
	}

	private void setPosition(int index) {
		// Turns the selected tab red and the other three black; any index outside 0 to 3 is shown
		// like tab 0.
		switch (index) {
		case 0:
			tv_all_order.setTextColor(getResources().getColor(R.color.red));
			tv_pay.setTextColor(getResources().getColor(R.color.black));
			tv_get.setTextColor(getResources().getColor(R.color.black));
			txt_comment.setTextColor(getResources().getColor(R.color.black));

			break;
		case 1:
			tv_all_order.setTextColor(getResources().getColor(R.color.black));
			tv_pay.setTextColor(getResources().getColor(R.color.red));
			tv_get.setTextColor(getResources().getColor(R.color.black));
			txt_comment.setTextColor(getResources().getColor(R.color.black));

			break;
		case 2:
			tv_all_order.setTextColor(getResources().getColor(R.color.black));
			tv_pay.setTextColor(getResources().getColor(R.color.black));
			tv_get.setTextColor(getResources().getColor(R.color.red));
			txt_comment.setTextColor(getResources().getColor(R.color.black));

			break;
		case 3:
			tv_all_order.setTextColor(getResources().getColor(R.color.black));
			tv_pay.setTextColor(getResources().getColor(R.color.black));
			tv_get.setTextColor(getResources().getColor(R.color.black));
			txt_comment.setTextColor(getResources().getColor(R.color.red));

			break;

		default:
			tv_all_order.setTextColor(getResources().getColor(R.color.red));
			tv_pay.setTextColor(getResources().getColor(R.color.black));
			tv_get.setTextColor(getResources().getColor(R.color.black));
			txt_comment.setTextColor(getResources().getColor(R.color.black));
			break;
		}

	}

}

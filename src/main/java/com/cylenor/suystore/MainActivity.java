/*
 * Runs the store's home screen: an auto-rotating advert slideshow, a vertical advert banner, a
 * group-buy countdown, grids of cake and flower goods, a short list of points goods, a daily
 * sign-in button and the bottom tab bar. onCreate binds the views, installs the adapters and
 * listeners, and fires the network requests. Every reply, whether from HttpGetBack or from the
 * xUtils calls in signIn and getMainGoods, comes back through getResult with an integer flag.
 * getResult fills the shared goods and advert lists and then refreshes the adapters or rebuilds
 * the pager. Cart count, login state, sign-in state and the push-message flag live in
 * BaseApplication, so other screens see the same values.
 */
package com.cylenor.suystore;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.velvolix.wangzuwang.R;
import com.cylenor.application.BaseApplication;
import com.cylenor.data.AdverData;
import com.cylenor.data.CommodityData;
import com.cylenor.data.GoodsCarData;
import com.cylenor.data.GoodsData;
import com.cylenor.data.GroupByData;
import com.cylenor.data.MainGoods;
import com.cylenor.data.StoreData;
import com.cylenor.data.getADdata;
import com.cylenor.db.DBManager;
import com.cylenor.http.DensityUtil;
import com.cylenor.http.HttpGetBack;
import com.cylenor.http.TaskProcessor;
import com.cylenor.roundedimageview.CustomShapeImageView;
import com.cylenor.ui.viewpaper.JazzyViewPager;
import com.cylenor.ui.viewpaper.OutlineContainer;
import com.cylenor.utils.FileUtils;
import com.cylenor.view.banner.AdBannerAdapter;
import com.cylenor.view.banner.VerticalBannerView;
import com.cylenor.zxing.view.CountdownView;
import com.cylenor.zxing.view.CustomScrollView;
import com.cylenor.zxing.view.GridViewForScrollView;
import com.cylenor.zxing.view.ListViewForScrollView;
import com.cylenor.zxing.view.VerticalScrollTextView;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MainActivity extends CommonActivity implements TaskProcessor, CountdownView.OnCountdownEndListener, View.OnClickListener
{
	public  static final String KEY_TITLE = "title";
	public static final String KEY_MESSAGE = "message";
	public static final String KEY_EXTRAS = "extras";

	/**
	 * Stores s as two bytes, low byte first: for s = 0x1234 it writes 0x34 at b[index] and 0x12 at
	 * b[index + 1]. The caller must make sure index + 1 lies inside b.
	 */
	public static void putShort( byte b[], short s, int index )
	{
		b[index + 1] = ( byte ) ( s >> 8 );
		b[index + 0] = ( byte ) ( s >> 0 );
	}


	private SQLiteDatabase db1;

	@ViewInject( R.id.layout_main )
	private LinearLayout layout_main;

	private BaseApplication application;
	@ViewInject( R.id.txt_showcity )
	private TextView txt_showcity;

	private DBManager dbm;
	AdBannerAdapter adBannerAdapter;
	VerticalBannerView adBanner;
	CustomScrollView mPullRefreshScrollView;
	ScrollView mScrollView;
	GridViewForScrollView list_flower;
	GridViewForScrollView list_cake;
	GridViewForScrollView mgoodGV;
	VerticalScrollTextView txt_runmsg;
	private LinearLayout vScan;
	LinearLayout.LayoutParams lp;
	int screenWidth;
	int screenHeigh;
	TextView tv_main;
	TextView tv_go;
	TextView tv_user;
	TextView tv_sort;


	private LinearLayout btn_cake_more;
	private LinearLayout btn_flower_more;
	private LinearLayout btn_jifen_more;
	private TextView tv_nums;

	private List<CommodityData> mListMain = new ArrayList<CommodityData>();

	private Button btn_cookie;
	private Button btn_ball;

	private int displayWidth;
	private DisplayImageOptions options;

	List<getADdata> bannerAds = new ArrayList<getADdata>();
	List lst = new ArrayList();
	private FrameLayout load_layout;
	ListCakeAdapter mAdapter;
	ListFlowerAdapter mFlowerAdapter;
	ListPointAdapter mPointAdapter;
	private ImageView iv_time;
	ListViewForScrollView lv_commodity;
	private EditText index_search_edit;
	private ImageView iv_search;
	private TextView tv_sign;
	private TextView tv_price;

	/**
	 * The order matters here: views are bound first, then adapters and listeners are wired, then
	 * requests are sent, and the slideshow timer is started last so the first rotation message
	 * always finds mHandler assigned.
	 */
	@Override protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

	/*初始化布局*/
		ViewUtils.inject(this);
		// Must run before the wiring below, because it assigns lv_commodity, the countdown view,
		// the category buttons, tv_sign, iv_time and rl_search, which the rest of onCreate
		// dereferences.
		initView();
		// Registered here and unregistered in onDestroy, so push notifications update the badge
		// only while this activity exists.
		registerMessageReceiver();
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;
		screenHeigh = dm.heightPixels;


		// Turns the screen width into the side of one square grid cell: the horizontal padding is
		// removed and the remainder is halved for two columns. If dip2px gives 108 on a 1080-pixel
		// screen, each cell is (1080 - 108) / 2 = 486 pixels, and lp becomes 486 x 486.
		screenWidth = (screenWidth - DensityUtil.dip2px(this, 36.0F)) / 2;
		lp = new LinearLayout.LayoutParams(screenWidth, screenWidth);

		push_msgnum = (TextView) findViewById(R.id.push_msgnum);
		adBanner = (VerticalBannerView) findViewById(R.id.banner);
		list_cake = (GridViewForScrollView) findViewById(R.id.list_cake);
		list_flower = (GridViewForScrollView) findViewById(R.id.list_flower);


		displayWidth = dm.widthPixels;
		application = (BaseApplication) getApplicationContext();

		layoutcom = (LinearLayout) findViewById(R.id.menu_community);

		vCom = (ImageView) findViewById(R.id.menu_community_img);
		layoutMain = (LinearLayout) findViewById(R.id.menu_course);

		layoutPlay = (LinearLayout) findViewById(R.id.menu_teacher);

		layoutShop = (FrameLayout) findViewById(R.id.menu_foot);

		layoutFarm = (LinearLayout) findViewById(R.id.menu_gps);

		vMain = (ImageView) findViewById(R.id.menu_home_img);

		vPlay = (ImageView) findViewById(R.id.menu_play_img);

		vShopCar = (ImageView) findViewById(R.id.menu_shopcar_img);

		vMyFarm = (ImageView) findViewById(R.id.menu_myfarm_img);

		vMain.setImageResource(R.drawable.tab_icon_home_selected);
		endtime = (TextView) findViewById(R.id.tv_endtime);

		tv_main = (TextView) findViewById(R.id.tv_main);
		tv_main.setTextColor( getResources().getColor(R.color.tab_select) );

		tv_sort = (TextView) findViewById(R.id.tv_sort);
		tv_sort.setTextColor(getResources().getColor(R.color.gray));

		tv_go = (TextView) findViewById(R.id.tv_go);
		tv_go.setTextColor(getResources().getColor(R.color.gray));
		tv_user = (TextView) findViewById(R.id.tv_user);
		tv_user.setTextColor( getResources().getColor(R.color.gray) );
		load_layout = (FrameLayout) findViewById(R.id.load_layout);
		// The loading overlay stays until the first reply reaches getResult or one of the xUtils
		// callbacks, each of which hides it.
		load_layout.setVisibility(View.VISIBLE);
		index_search_edit = (EditText) findViewById(R.id.index_search_edit);
		iv_search = (ImageView) findViewById(R.id.iv_search);

		layoutPlay.setOnClickListener(this);
		layoutShop.setOnClickListener(this);
		layoutFarm.setOnClickListener(this);

		mPullRefreshScrollView = (CustomScrollView) findViewById(R.id.pull_refresh_scrollview);
		// BOTH enables pull-down and pull-up. Both gestures reload the same data, and getResult
		// ends the refresh animation when a reply arrives.
		mPullRefreshScrollView.setMode(PullToRefreshBase.Mode.BOTH);

		for (int i = 0; i < 5; i++)
		{
			CommodityData commodityData = new CommodityData();
			commodityData.setGoodsName("积分兑换" + i);
			mListMain.add(commodityData);
		}

		mAdapter = new ListCakeAdapter( this );

		list_cake.setAdapter(mAdapter);

		mFlowerAdapter = new ListFlowerAdapter( this );
		list_flower.setAdapter(mFlowerAdapter);

		mPointAdapter = new ListPointAdapter( this );
		lv_commodity.setAdapter(mPointAdapter);

		// The adapters return the position as the item id, so id indexes straight into the list
		// that backs the grid. isFastClick gates repeat taps so one tap opens one detail screen.
		list_cake.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				if (FileUtils.isFastClick())
				{
					Intent intent = new Intent();
					intent.putExtra("GoodsID", listGoodsCake.get((int) id).getID() + "");
					intent.putExtra("type", "1");
					// Only the cake grid passes IsCake, which sets it apart from the flower grid,
					// since both send type "1".
					intent.putExtra("IsCake", true);
					intent.setClass(MainActivity.this, ThingActivity.class);
					startActivity(intent);
				}
			}
		});

		list_flower.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				if (FileUtils.isFastClick())
				{
					Intent intent = new Intent();
					intent.putExtra("GoodsID",  listGoodsFlower.get((int) id).getID() + "");
					intent.putExtra("type", "1");
					intent.setClass(MainActivity.this, ThingActivity.class);
					startActivity(intent);
				}
			}
		});

		lv_commodity.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override public void onItemClick( AdapterView<?> parent, View view, int position, long id )
			{
				if(FileUtils.isFastClick())
				{
					Intent intent = new Intent();
					intent.putExtra("GoodsID", listGoodsPoint.get((int) id).getID() + "");
					intent.putExtra("type", "3");
					intent.setClass(MainActivity.this, ThingActivity.class);
					startActivity(intent);
				}
			}
		});
		mPullRefreshScrollView
			.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>()
			{
				@Override
				public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView)
				{
					// Pull-down resets page to 1; pull-up leaves it unchanged. Both requests below
					// read nothing from page.
					page = 1;
					getAD("1");
					getAD("2");

					getMainGoods();

				}

				@Override
				public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView)
				{
					getAD("1");
					getAD("2");
					getMainGoods();
				}
			});
		/*---------------幻灯片-----------------------*/
		mViewPager = (JazzyViewPager) findViewById(R.id.index_product_images_container);

		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, displayWidth / 2);

		mViewPager.setLayoutParams(params); //使设置好的布局参数应用到控件
		mIndicator = (LinearLayout) findViewById(R.id.index_product_images_indicator);
		// Drives the slideshow from the main looper. Each MSG_CHANGE_PHOTO moves one page forward
		// and then posts the next message, so one message starts an endless chain that only
		// removeMessages in onDestroy ends.
		mHandler = new Handler(getMainLooper())
		{
			@Override public void handleMessage(Message msg)
			{
				super.handleMessage(msg);

				switch (msg.what)
				{
					case MSG_CHANGE_PHOTO:
						int index = mViewPager.getCurrentItem();
						// Wraps from the last page to the first: with 3 images, index 2 becomes
						// -1, and setCurrentItem(-1 + 1) shows page 0.
						if (index == mImagePlays.size() - 1)
						{
							index = -1;
						}
						mViewPager.setCurrentItem(index + 1);
						mHandler.sendEmptyMessageDelayed(
							MainActivity.MSG_CHANGE_PHOTO, PHOTO_CHANGE_TIME);
						break;
					default:
						break;

				}
			}
		};
		// Type "1" feeds the slideshow and type "2" feeds the vertical banner. getAD maps each to
		// its own flag.
		getAD("1");
		getAD("2");


		/*********************** 加载商品 **************************/
		String sendParams = "cmd=GetGoodsList&GoodsType=&Type=&IsHomepage=0&pagesize=20&page="
			+ page;
		// Uses flag GETGOODS (5) and the page field. The call returns at once and its reply comes
		// back later through getResult.
		new HttpGetBack(MainActivity.this, GETGOODS, false).getCataJson("goods", sendParams); /*** 联网操作 ***/
		// Builds the display options that every goods image in the adapters and the group-buy
		// picture use.
		getImage();

		Log.v("res mem = ", application.getMemberID().length() + "");
		// The cart count held in BaseApplication decides the badge: zero hides it, anything else
		// shows the number.
		if (application.getiShopCarNum() != 0)
		{
			msgnum.setVisibility(View.VISIBLE);
			msgnum.setText("" + application.getiShopCarNum());
		}
		else
		{
			msgnum.setVisibility(View.GONE);
		}
		// The push service is started only for a logged-in member. The intent is made explicit
		// with setPackage so only this app can resolve it.
		if (application.getMemberID() == null || application.getMemberID().length() == 0)
		{
		} else
		{
			Intent service = new Intent();
			service.setAction("com.cylenor.server.MYJPUSH_SERVICE");
			service.setPackage(getPackageName());
			startService(service);
		}


		// Reflects a push that may have arrived while this screen was not listening.
		// MessageReceiver clears the flag in BaseApplication.
		if (application.getIsPushMessageEmpty() == false)
		{
			push_msgnum.setVisibility(View.VISIBLE);
		}
		else
		{
			push_msgnum.setVisibility(View.GONE);
		}

		iv_time.setOnClickListener(new View.OnClickListener()
		{
			@Override public void onClick(View view)
			{
				// The list is empty until the main-goods reply arrives, so a tap before then does
				// nothing. Only the first group-buy entry is ever shown or opened.
				if (listGoodsBuy.size() != 0)
				{
					Intent intent = new Intent();
					int ID = listGoodsBuy.get(0).getID();
					// The group-buy state value is passed on as the detail screen's type.
					int type = listGoodsBuy.get(0).getState();
					intent.putExtra("GoodsID", ID + "");
					intent.putExtra("type", type + "");
					intent.setClass(MainActivity.this, ThingActivity.class);
					startActivity(intent);
				}
			}
		});

		mFlowerBTN.setOnClickListener( new View.OnClickListener()
		{
			@Override public void onClick( View v )
			{
				Intent i = new Intent();
				i.putExtra( "GoodsID", "2" );
				i.setClass( MainActivity.this, CommodityActivity.class );
				startActivity( i );
			}
		} );

		mCakeBTN.setOnClickListener( new View.OnClickListener()
		{
			@Override public void onClick( View v )
			{
				Intent i = new Intent();
				i.putExtra( "GoodsID", "1" );
				i.putExtra( "IsCake1",true );
				i.setClass( MainActivity.this, CommodityActivity.class );
				startActivity( i );
			}
		} );

		btn_cookie.setOnClickListener( new View.OnClickListener()
		{
			@Override public void onClick( View v )
			{
				Intent i = new Intent();
				i.putExtra( "GoodsID", "3" );
				i.setClass( MainActivity.this, CommodityActivity.class );
				startActivity( i );
			}
		} );

		btn_ball.setOnClickListener( new View.OnClickListener()
		{
			@Override public void onClick( View v )
			{
				if (FileUtils.isFastClick())
				{
					Intent i = new Intent();
					i.putExtra("GoodsID", "4");
					i.setClass(MainActivity.this, CommodityActivity.class);
					startActivity(i);
				}

			}
		} );

		// Opening the category screen also finishes this one, just like the bottom tabs, so the
		// home screen does not stay underneath.
		mMoreBTN.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v)
			{
				if (FileUtils.isFastClick())
				{
					Intent i = new Intent();
					i.setClass(MainActivity.this, SortActivity.class);
					startActivity(i);
					finish();
				}

			}
		});

		// A null sign-in state leaves the button as the layout defines it. Otherwise "已签到"
		// disables it and "签到" enables it.
		if(application.getHasSignal()!=null){
			if (application.getHasSignal() == true) {
				tv_sign.setText("已签到");
				tv_sign.setClickable(false);
				tv_sign.setEnabled(false);
			} else {
				tv_sign.setText("签到");
				tv_sign.setClickable(true);
				tv_sign.setEnabled(true);
			}
		}

		tv_sign.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A visitor who is not logged in is sent to login. A member who has not signed in
				// today triggers signIn. A member who already signed in gets a toast only.
				if (application.getMemberID() == null
						|| application.getMemberID().length() == 0) {
					Toast.makeText(MainActivity.this.getApplicationContext(), "您还未登录,请登录", Toast.LENGTH_SHORT).show();
					intent.setClass(MainActivity.this, LoginActivity.class);
					startActivity(intent);
				} else {
					if (application.getHasSignal() == false) {
						signIn();
					} else {
						Toast.makeText(MainActivity.this.getApplicationContext(), "每天只能签到一次",
								Toast.LENGTH_SHORT).show();
					}
				}
			}
		});

		btn_cake_more.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View view) {
				Intent i = new Intent();
				i.putExtra("GoodsID","1");
				i.putExtra("IsCake1",true);
				i.setClass(MainActivity.this, CommodityActivity.class);
				startActivity( i );
			}
		});

		btn_flower_more.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent i = new Intent();
				i.putExtra("GoodsID","2");
				i.setClass(MainActivity.this, CommodityActivity.class);
				startActivity( i );
			}
		});

		btn_jifen_more.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent i = new Intent();
				i.putExtra("jifen",true);
				i.setClass(MainActivity.this, MyCollection.class);
				startActivity( i );
			}
		});

		rl_search.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				Intent i = new Intent();
				i.setClass(MainActivity.this, SearchActivity.class);
				startActivity(i);
			}
		});

		// Loads the group-buy, cake, flower and points goods. The reply arrives as flag 18.
		getMainGoods();
		// Sends the first rotation message. From here the handler keeps rescheduling itself every
		// PHOTO_CHANGE_TIME milliseconds.
		mHandler.sendEmptyMessageDelayed( MainActivity.MSG_CHANGE_PHOTO,
			PHOTO_CHANGE_TIME );
	}



	private void initView()
	{
		mFlowerBTN = ( Button ) findViewById( R.id.btn_flower );
		mCakeBTN = ( Button ) findViewById( R.id.btn_cake );
		mMoreBTN = (Button) findViewById(R.id.btn_more);
		btn_cake_more = (LinearLayout) findViewById(R.id.btn_cake_more);
		btn_flower_more = (LinearLayout) findViewById(R.id.btn_flower_more);
		btn_jifen_more = (LinearLayout) findViewById(R.id.btn_jifen_more);
		btn_cookie = ( Button ) findViewById( R.id.btn_cookie );
		btn_ball = ( Button ) findViewById( R.id.btn_ball );
		iv_time = (ImageView) findViewById(R.id.iv_time);
		tv_sign = (TextView) findViewById(R.id.tv_sign);
		lv_commodity = ( ListViewForScrollView ) findViewById( R.id.lv_commodity );
		mCountdownView = ( CountdownView ) findViewById( R.id.cv_countdownViewTest3 );
		tv_nums = (TextView) findViewById(R.id.tv_nums);
		tv_price = (TextView) findViewById(R.id.tv_price);
		rl_search = (RelativeLayout) findViewById(R.id.rl_search);
	}


	@Override protected void onStart()
	{
		super.onStart();
	}

	/**
	 * Runs when the user comes back from another screen. It re-reads login, cart count and push
	 * state from BaseApplication, because those may have changed elsewhere. A logged-out user
	 * never sees a cart badge, whatever the stored count.
	 */
	@Override protected void onRestart()
	{
		super.onRestart();

		//若没有登录
		if (application.getMemberID() == null || application.getMemberID().length() == 0)
		{
			msgnum.setVisibility(View.GONE);

		}
		else
		{
			//显示购物车中的商品数量
			if (application.getiShopCarNum() != 0)
			{
				msgnum.setVisibility(View.VISIBLE);
				msgnum.setText("" + application.getiShopCarNum());
			}
			else
			{
				msgnum.setVisibility(View.GONE);
			}
		}

		if (application.getIsPushMessageEmpty() == false)
		{
			push_msgnum.setVisibility(View.VISIBLE);
		}
		else
		{
			push_msgnum.setVisibility(View.GONE);
		}

	}

	@Override protected void onDestroy()
	{
		// Pending rotation messages are removed first, so the handler cannot touch the pager after
		// the activity is gone. The shared lists are then emptied.
		mHandler.removeMessages(MSG_CHANGE_PHOTO);
		mListMain.clear();
		mImagePlays.clear();
		mImageUrls.clear();
		listadGoods.clear();
		listAD.clear();
		listGoodsBuy.clear();
		listGoodsCake.clear();
		listGoodsFlower.clear();
		listGoodsPoint.clear();

		super.onDestroy();
		if (mMessageReceiver != null)
		{
			unregisterReceiver(mMessageReceiver);

		}
	}

	@Override public void onBackPressed()
	{
		/*清除缓存*/
		AnimateFirstDisplayListener.displayedImages.clear();
		super.onBackPressed();
	}

	void getImage()
	{
		// A missing URI or a failed load shows no_photo. Images are cached in memory and on disc.
		options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.no_photo).showImageOnFail(R.drawable.no_photo).cacheInMemory(true).cacheOnDisc(true).build();
	}

	/**
	 * Request flags passed to HttpGetBack. getResult branches on these, plus 18 (main goods), 110
	 * (sign-in), 72 (cart count) and 66 (store).
	 */
	private final int GETGOODS = 5;
	private final int GETADGOODS = 20;

	private final int GETAD = 100;


	int pos;

	/*********************************************   轮播计时开始  ****************************************************/
	private List<getADdata> listAD = new ArrayList<getADdata>();

	/**
	 * Sent as the page parameter of the goods request in onCreate. Pull-down resets it to 1.
	 */
	private int page = 1;

	private static final int MSG_CHANGE_PHOTO = 1;

	/**
	 * Delay between automatic slideshow moves, in milliseconds.
	 */
	private static final int PHOTO_CHANGE_TIME = 5000;

	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	private List<String> mImageUrls = new ArrayList<String>();
	private JazzyViewPager mViewPager = null;
	private List<String> mImagePlays = new ArrayList<String>();
	private LinearLayout mIndicator = null;
	/**
	 * Both arrays are sized to the number of slideshow images and rebuilt by init each time the
	 * advert reply arrives.
	 */
	private ImageView[] mIndicators;
	private ImageView[] mImageViews;
	private String mImageUrl = null;

	private Handler mHandler;
	private List<AdverData> listadGoods = new ArrayList<AdverData>();

	private List<GroupByData> listGoodsBuy = new ArrayList<GroupByData>();
	private Button mFlowerBTN;
	private Button mCakeBTN;
	private Button mMoreBTN;
	private CountdownView mCountdownView;
	private TextView endtime;
	private List<GoodsData> listGoodsFlower = new ArrayList<GoodsData>();
	private List<GoodsData> listGoodsCake = new ArrayList<GoodsData>();
	private List<GoodsData> listGoodsPoint = new ArrayList<GoodsData>();
	private RelativeLayout rl_search;


	/**
	 * Serves the slideshow pages from mImageViews. It uses the older View-container overloads of
	 * PagerAdapter and registers every page with the JazzyViewPager, so that destroyItem can find
	 * the page again by position.
	 */
	public class MyAdapter extends PagerAdapter
	{

		@Override
		public int getCount()
		{
			// init must have run before this adapter is attached, because the count comes from
			// mImageViews.
			return mImageViews.length;
		}

		@Override
		public boolean isViewFromObject(View view, Object obj)
		{

			// When the pager wraps a page in an OutlineContainer, the page itself is the
			// container's first child, so that child is what gets compared with the stored object.
			if (view instanceof OutlineContainer)
			{
				return ((OutlineContainer) view).getChildAt(0) == obj;
			}
			else
			{
				return view == obj;
			}

		}

		/**
		 * Looks up the view through findViewFromObject, the registration made in instantiateItem,
		 * rather than casting the object it is given.
		 */
		@Override
		public void destroyItem(View container, int position, Object object)
		{

			((ViewPager) container).removeView(mViewPager.findViewFromObject(position));

		}

		/**
		 * The image loads each time a page is instantiated. The view is registered under its
		 * position before it is returned as the page key.
		 */
		@Override
		public Object instantiateItem(View container, int position)
		{
			ImageLoader.getInstance().displayImage(mImagePlays.get(position), mImageViews[position]);
			((ViewPager) container).addView(mImageViews[position], 0);

			mViewPager.setObjectForPosition(mImageViews[position], position);
			return mImageViews[position];

		}
	}

	/**
	 * Keeps the indicator dots and the tap target in step with the visible slide.
	 */
	private class MyPageChangeListener implements ViewPager.OnPageChangeListener
	{
		@Override
		public void onPageScrollStateChanged(int state)
		{
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
		{
		}

		@Override
		public void onPageSelected(int position)
		{
			setImageBackground(position);
			pos = position;
			// The listener reads pos when the slide is tapped, not when it is set, so it always
			// uses the most recently selected slide. listadGoods and mImageViews share one index
			// because init builds one from the other.
			mImageViews[position].setOnClickListener(new View.OnClickListener() {
				@Override public void onClick(View v) {
					Intent intent = new Intent();
					// Link type 1 opens the linked goods item. Any other type opens the advert's
					// web page in WebViewActivity, titled with the advert title.
					if (listadGoods.get(pos).getLinkType() == 1) {
						intent.putExtra("GoodsID", listadGoods.get(pos).getGoodsID() + "");
						intent.putExtra("type", "1");
						intent.putExtra("IsCake",false);
						intent.setClass(MainActivity.this, ThingActivity.class);
					} else {
						intent.putExtra("Title", listadGoods.get(pos).getADTitle() + "");
						intent.putExtra("WebUrl",
								"http://" + HttpGetBack.farmurl + "/ad.html?id=" + listadGoods.get(pos).getID());
						intent.setClass(MainActivity.this, WebViewActivity.class);
					}
					startActivity(intent);
				}
			});
		}
	}

	/**
	 * 根据广告数据构建轮播图片和指示点
	 */
	private void init()
	{
		// Each advert's image name is appended to the server's ad upload path to give one
		// slideshow URL. An empty or null advert list gives no pages.
		mImagePlays.clear();
		if (listadGoods != null && listadGoods.size() != 0)
		{
			for (int i = 0; i < listadGoods.size(); i++)
			{

				mImageUrl = "http://" + HttpGetBack.farmurl + "/upload/ad/" + listadGoods.get(i).getImage();
				mImagePlays.add(mImageUrl);
			}

		}

		mIndicator.removeAllViews();
		mIndicators = new ImageView[mImagePlays.size()];

		// With zero or one image the dot row is hidden, since there is nothing to page through.
		if (mImagePlays.size() <= 1)
		{
			mIndicator.setVisibility(View.GONE);
		}
		for (int i = 0; i < mIndicators.length; i++)
		{
			ImageView imageView = new ImageView(this);
			// Each dot is 13 x 13 pixels with a 5-pixel gap on its right. The first dot starts out
			// selected.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(13, 13);
			params.rightMargin = 5;
			imageView.setLayoutParams(params);
			mIndicators[i] = imageView;
			if (i == 0)
			{
				mIndicators[i].setImageResource(R.drawable.umeng_socialize_follow_on);
			}
			else
			{
				mIndicators[i].setImageResource(R.drawable.umeng_socialize_follow_off);
			}

			mIndicator.addView(imageView);

		}
		mImageViews = new ImageView[mImagePlays.size()];
		for (int i = 0; i < mImageViews.length; i++)
		{
			ImageView imageView = new ImageView(this);
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

			mImageViews[i] = imageView;
		}

		// The adapter is replaced on every advert reply. onPageSelected(0) is called by hand
		// because the pager reports no selection for the first page, and without it the first
		// slide would have no click handler.
		mViewPager.setTransitionEffect(JazzyViewPager.TransitionEffect.CubeOut);
		mViewPager.setCurrentItem(0);
		mViewPager.setAdapter(new MyAdapter());
		mViewPager.setOnPageChangeListener(new MyPageChangeListener());
		new MyPageChangeListener().onPageSelected(0);

		mViewPager.setOnTouchListener(new View.OnTouchListener()
		{

			@Override
			public boolean onTouch(View v, MotionEvent event)
			{

				// Returning true swallows every touch, so a slideshow of zero or one image cannot
				// be swiped.
				if (mImagePlays.size() == 0 || mImagePlays.size() == 1)
				{
					return true;
				}

				return false;
			}
		});
	}

	/**
	 * Exactly one dot shows the "on" drawable, the one at selectItemsIndex. Every other dot shows
	 * "off".
	 */
	private void setImageBackground(int selectItemsIndex)
	{
		for (int i = 0; i < mIndicators.length; i++)
		{
			if (i == selectItemsIndex)
			{
				mIndicators[i].setImageResource(R.drawable.umeng_socialize_follow_on);

			}
			else
			{
				mIndicators[i].setImageResource(R.drawable.umeng_socialize_follow_off);
			}

		}
	}

	/**
	 * Fades an image in for 500 ms only the first time its URI finishes loading. displayedImages
	 * is static and synchronized, so it is shared by every instance and can be written from loader
	 * threads.
	 */
	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener
	{

		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage)
		{
			if (loadedImage != null)
			{
				ImageView imageView = (ImageView) view;
				// A null bitmap, meaning the load failed, is neither animated nor recorded.
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay)
				{
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);

				}
			}
		}

	}

	/*********************************************   轮播计时结束  ****************************************************/


	@OnClick(R.id.txt_showcity)
	private void onCityClick(View view)
	{
		startActivity(new Intent(this, CityActivity.class));
	}

	@OnClick( R.id.vip_card )
	private void onorderClick(View view)
	{

		Intent intent = new Intent();
		intent.putExtra( "orderstate", "all" );
		intent.setClass( this, MyOrderActivity.class );
		startActivity( intent );
	}

	@OnClick(R.id.ll_freeedit)
	private void onClickFreeEdit(View view)
	{
		Intent intent = new Intent();
		intent.setClass( MainActivity.this, FreeEditActivity.class );
		startActivity( intent );
	}

	@OnClick(R.id.vip_filiter)
	private void onClickGroup(View view)
	{
	}

	@OnClick(R.id.vip_collect)
	private void onClickGet(View view)
	{
		Intent intent = new Intent();
		intent.setClass(MainActivity.this, SignActivity.class);
		startActivity(intent);
	}

	//再点一次推出程序
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{

		boolean result = false;
		// Only the key-down of Back is handled here. Every other key, and the key-up, goes to the
		// superclass.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN))
		{
			// A second Back within 2000 ms exits. With a first press at t, a press at t + 1500
			// exits, while a press at t + 2500 shows the toast again and restarts the window.
			if ((System.currentTimeMillis() - exitTime) > 2000)
			{
				Toast.makeText(getApplicationContext(), "再按一次退出程序",
					Toast.LENGTH_SHORT).show();
				exitTime = System.currentTimeMillis();

			}
			else
			{
				// Finishes the activity, shows the home screen, then kills the process, so nothing
				// of the app keeps running afterwards.
				finish();
				Intent intent = new Intent(Intent.ACTION_MAIN);
				intent.addCategory(Intent.CATEGORY_HOME);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				android.os.Process.killProcess(android.os.Process.myPid());
			}
			result = true;
		}
		else
		{
			result = super.onKeyDown(keyCode, event);
		}

		return result;
	}

	private long exitTime = 0l;

	/**
	 * Single callback for every request on this screen. The flag says which request answered:
	 * empty text means no network, "-1" means the connection failed, and anything else is parsed
	 * as JSON with a "code" of "0" for success. Every exception is caught and dropped, so a
	 * malformed reply changes nothing on screen.
	 */
	@Override
	public void getResult(String result, int flag )  /*** 联网返回值 ***/
	{
		Log.v( "res result === ", result );
		// Whatever the outcome, the overlay is hidden and any refresh animation is stopped first,
		// so the UI never stays stuck waiting.
		if (load_layout.getVisibility() == View.VISIBLE)
		{
			load_layout.setVisibility( View.GONE );
		}
		if (mPullRefreshScrollView.isRefreshing())  /*** 若控件正在刷新  ***/
		{
			mPullRefreshScrollView.onRefreshComplete(); /*** 终止刷新  ***/
		}

		if (result.length() == 0)  /*** 如果返回值为空 ***/
		{
			Toast.makeText( MainActivity.this, "网络不给力，请确认您的网络连接", Toast.LENGTH_SHORT)
				.show();
		}
		else if (result.equals( "-1" ))
		{
			// A failed connection gets its own message, separate from the one for an empty reply.
			Toast.makeText(MainActivity.this, "网络连接失败,请重试", Toast.LENGTH_SHORT)
				.show();
		}
		else
		{
			try
			{
				JSONObject jsonObject = new JSONObject(result);
				// Replies whose code is not "0" are ignored without any message.
				if (jsonObject.getString("code").equals("0"))
				{
					// Main goods: data is one object holding the group-buy, cake, flower and
					// points lists.
					if(flag==18){

						String jsondata2 = jsonObject.getString("data");
						Gson gson = new Gson();
						MainGoods maingoods = gson.fromJson(jsondata2, MainGoods.class);
						listGoodsBuy.clear();
						// The group-buy list reference is replaced with the parsed list, so
						// clearing it beforehand only empties the previous list object.
						listGoodsBuy = maingoods.getGroupBuy();
						// Caps each grid at six items: a list of 9 cakes is copied one by one into
						// the existing list, while a list of 4 replaces the field outright. The
						// adapters read the field on every call, so both paths reach the grid.
						if(maingoods.getMainCake().size()>6){
							listGoodsCake.clear();
							for(int i=0;i<6;i++){
								listGoodsCake.add(maingoods.getMainCake().get(i));
							}
						}else{
							listGoodsCake.clear();
							listGoodsCake = maingoods.getMainCake();
						}

						if(maingoods.getMainFlower().size()>6){
							listGoodsFlower.clear();
							for(int i=0;i<6;i++){
								listGoodsFlower.add(maingoods.getMainFlower().get(i));
							}
						}else{
							listGoodsFlower.clear();
							listGoodsFlower = maingoods.getMainFlower();
						}

						// The points list is capped at three entries in the same way.
						if(maingoods.getMainPoint().size()>3){
							listGoodsPoint.clear();
							for(int i=0;i<3;i++){
								listGoodsPoint.add(maingoods.getMainPoint().get(i));
							}
						}else {
							listGoodsPoint.clear();
							listGoodsPoint = maingoods.getMainPoint();
						}
						// The countdown and group-buy picture are only set when at least one
						// group-buy entry exists, since getGroupBuy reads element 0.
						if (listGoodsBuy.size() != 0)
							getGroupBuy();

						mAdapter.notifyDataSetChanged();
						mFlowerAdapter.notifyDataSetChanged();
						mPointAdapter.notifyDataSetChanged();
					}

					// A successful sign-in locks the button, stores the state in BaseApplication
					// so other screens and later launches see it, and toasts the server's message.
					if(flag==110){
						tv_sign.setText("已签到");
						tv_sign.setClickable(false);
						tv_sign.setEnabled(false);
						application.setHasSignal(true);
						Toast.makeText(MainActivity.this.getApplicationContext(), ""
								+ jsonObject.getString("data"), Toast.LENGTH_SHORT).show();

					}

					JSONObject json = new JSONObject(result);
					// Every branch below needs data to be an array. For flag 18 the data is an
					// object and for flag 110 a string, so this line throws for them, control
					// jumps to the empty catch, and nothing below runs for those flags.
					JSONArray jsonObjs = json.getJSONArray("data");

					// Slideshow adverts: the list is rebuilt and init recreates the pages and dots
					// from it.
					if (flag == GETADGOODS)  //广告轮播返回
					{
						listadGoods.clear();
						for (int i = 0; i < jsonObjs.length(); i++)
						{
							String jsondata = jsonObjs.getString(i);
							Gson gson = new Gson();
							AdverData adgoods = gson.fromJson(jsondata, AdverData.class);
							listadGoods.add(adgoods);
						}
						// Reads element 0 before init. An empty array throws here, lands in the
						// catch, and skips init, so the previous slideshow stays.
						Log.v( "resname", listadGoods.get( 0 ).getLinkType() + "" );
						init();


					} /*-------------******************------------*/
					else if (flag == 72)
					{
						// Adds up GoodsNum across all cart lines: lines of 2 and 3 give 5. The
						// total is stored in BaseApplication before the badge is updated.
						int num = 0;
						for (int i = 0; i < jsonObjs.length(); i++)
						{

							String jsondata = jsonObjs.getString(i);
							Gson gson = new Gson();
							GoodsCarData goods = gson.fromJson(jsondata, GoodsCarData.class);
							num = num + goods.getGoodsNum();
						}
						Log.v("res goodnum = ", num + "");
						application.setiShopCarNum(num);
						if (application.getiShopCarNum() == 0)
						{
							msgnum.setVisibility(View.GONE);
						}
						else
						{
							msgnum.setVisibility(View.VISIBLE);
							msgnum.setText("" + application.getiShopCarNum());

						}

					}
					else if (flag == 66)
					{

						for (int i = 0; i < jsonObjs.length(); i++)
						{

							String jsondata = jsonObjs.getString(i);
							Gson gson = new Gson();
							StoreData goods = gson.fromJson(jsondata, StoreData.class);

							Log.v( "res store name",goods.getStoreName() + "" );
							// Every store entry overwrites the one before, so the last entry in
							// the array is the one kept.
							application.setStoreID( goods.getID() );
							application.setStoreName(goods.getStoreName());
						}
					}
					else if(flag==GETAD){
						// Vertical banner adverts: a new adapter is built over the refilled list
						// each time, and then the banner is started.
						bannerAds.clear();
						for (int i = 0; i < jsonObjs.length(); i++)
						{
							String jsondata = jsonObjs.getString(i);
							Gson gson = new Gson();
							getADdata addata = gson.fromJson(jsondata, getADdata.class);
							bannerAds.add(addata);
						}
						adBannerAdapter =   new AdBannerAdapter(bannerAds,MainActivity.this);
						adBanner.setAdapter(adBannerAdapter);
						adBanner.start();
					}
				}
			}
			catch (Exception e)
			{/*---------------未知异常-----------------------*/
			}
		}
	}

	/**
	 * Type "1" is sent with flag GETADGOODS (slideshow). Any other type is sent with GETAD
	 * (vertical banner). Both go to the "base" endpoint.
	 */
	public void getAD(String ADType)
	{
		String sendParams = "cmd=getAD&ADType=" + ADType;
		if (ADType.equals( "1" ) )
		{
			new HttpGetBack( MainActivity.this, GETADGOODS, false ).getCataJson( "base", sendParams );
		}
		else
		{
			new HttpGetBack( MainActivity.this, GETAD, false ).getCataJson( "base", sendParams );

		}
	}

	/**
	 * Listens for the in-app message broadcast. It only posts to mPushHandler, so the badge is
	 * updated on the main thread.
	 */
	public class MessageReceiver extends BroadcastReceiver
	{
		@Override public void onReceive(Context context, Intent intent)
		{
			if (MESSAGE_RECEIVED_ACTION.equals(intent.getAction()))
			{
				mPushHandler.sendEmptyMessage(10);
				Log.v("res", "application.setIsPushMessageEmpty(false)");
			}
		}
	}

	public  static final String MESSAGE_RECEIVED_ACTION = "com.example.jpushdemo.MESSAGE_RECEIVED_ACTION";
	private MessageReceiver mMessageReceiver;
	public void registerMessageReceiver() {
		mMessageReceiver = new MessageReceiver();
		IntentFilter filter = new IntentFilter();
		// The high priority places this receiver ahead of lower-priority receivers of the same
		// broadcast.
		filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
		filter.addAction(MESSAGE_RECEIVED_ACTION);
		registerReceiver(mMessageReceiver, filter);
	}

	/**
	 * Only logs the countdown's tag. The group-buy countdown gets its own end listener in
	 * getGroupBuy.
	 */
	@Override
	public void onEnd(CountdownView cv) {
		Object tag = cv.getTag();
		if(tag!=null){
			Log.v("resTra", "tag = "+tag.toString());
		}
	}

	private TextView push_msgnum;


	/**
	 * Created on the activity's thread with the default looper. Message 10 marks push messages as
	 * pending in BaseApplication and shows the badge.
	 */
	Handler mPushHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
				case 10:

					application.setIsPushMessageEmpty(false);

					push_msgnum.setVisibility(View.VISIBLE);

					break;

				default:

					break;
			}
		};
	};
	/**
	 * Handles the bottom tab bar. The home tab has no case because this screen is home.
	 * isFastClick stops a double tap from opening a screen twice.
	 */
	@Override
	public void onClick(View v)
	{
		Intent intent = new Intent();
		switch (v.getId())
		{
			case R.id.menu_teacher:
				if(FileUtils.isFastClick())
				{
					intent.setClass(this, SortActivity.class);
					startActivity(intent);
					// Finishing here means tabs replace each other instead of stacking up.
					finish();
				}

				break;
			case R.id.menu_foot:
				if (FileUtils.isFastClick())//防止2次点击
				{
					intent.setClass(this, ShopCarActivity.class);
					startActivity(intent);
					finish();
				}
				break;
			case R.id.menu_gps:
				if (FileUtils.isFastClick())//防止2次点击
				{
					intent.setClass(this, MineActivity.class);
					startActivity(intent);
					finish();
				}
				break;
		}
	}

	/**
	 * Posts the daily sign-in for the current member. The reply goes into getResult as flag 110,
	 * and only the success path there updates the button.
	 */
	public void signIn()
	{

		// Only spaces in the base URL are escaped. The parameters are appended afterwards without
		// encoding.
		String url = ("http://" + HttpGetBack.farmurl + "/Handle/api/member.ashx?").replaceAll(" ", "%20");
		String Params = "cmd=AddSignIn&memberID=" + application.getMemberID() + "&token="
			+ application.getMytoken();
		// The signature is the MD5 of the exact parameter string plus the key, so the parameters
		// must not change after signing or the server sees a different string.
		url = url + Params + "&sign=" + HttpGetBack.MD5Util.MD5(Params + "SIGN_KEY_PLACEHOLDER");
		HttpUtils http = new HttpUtils();
		// Caps how long xUtils may cache the response, at 8000 ms.
		http.configCurrentHttpCacheExpiry(8000);
		http.send(HttpRequest.HttpMethod.POST, url, new RequestCallBack<String>()
		{

			@Override
			public void onStart()
			{
				super.onStart();
			}

			@Override
			public void onLoading(long total, long current, boolean isUploading)
			{

			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo)
			{
				if (load_layout.getVisibility() == View.VISIBLE)
				{
					load_layout.setVisibility(View.GONE);
				}


				// The raw body goes through the same parsing path as every other request.
				getResult(responseInfo.result, 110);
			}

			@Override
			public void onFailure(HttpException error, String msg)
			{
				if (load_layout.getVisibility() == View.VISIBLE)
				{
					load_layout.setVisibility(View.GONE);
				}
				Toast.makeText(MainActivity.this, "网络不给力，请确认您的网络连接",
					Toast.LENGTH_LONG).show();

			}
		});

	}

	/**
	 * Requests the home-page goods bundle, signed the same way as signIn. The reply reaches
	 * getResult as flag 18.
	 */
	public void getMainGoods()
	{

		String url = ("http://" + HttpGetBack.farmurl + "/Handle/api/goods.ashx?").replaceAll(" ", "%20");
		String Params = "cmd=GetMainGoods";
		url = url + Params + "&sign=" + HttpGetBack.MD5Util.MD5(Params + "SIGN_KEY_PLACEHOLDER");
		Log.v("res url = ", url);
		HttpUtils http = new HttpUtils();
		http.configCurrentHttpCacheExpiry(8000);
		http.send(HttpRequest.HttpMethod.POST, url, new RequestCallBack<String>()
		{

			@Override
			public void onStart()
			{
				super.onStart();
			}

			@Override
			public void onLoading(long total, long current, boolean isUploading)
			{

			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo)
			{
				if (load_layout.getVisibility() == View.VISIBLE)
				{
					load_layout.setVisibility(View.GONE);
				}


				getResult(responseInfo.result, 18);
				Log.v("res", "result = " + responseInfo.result);

			}

			@Override
			public void onFailure(HttpException error, String msg)
			{
				if (load_layout.getVisibility() == View.VISIBLE)
				{
					load_layout.setVisibility(View.GONE);
				}
				Toast.makeText(MainActivity.this, "网络不给力，请确认您的网络连接",
					Toast.LENGTH_LONG).show();

			}
		});
	}

	@ViewInject( R.id.msgnum )
	TextView msgnum;

	/**
	 * Sets up the group-buy panel from the first group-buy entry: countdown, price, number sold
	 * and picture. It requires listGoodsBuy to be non-empty.
	 */
	public void getGroupBuy(){
		long now = System.currentTimeMillis();
		String endTime = listGoodsBuy.get(0).getEndTime();
		// 结束时间取 "(" 与 "+" 之间的毫秒数
		int startIndex = endTime.indexOf("(");
		int endIndex = endTime.indexOf("+");
		endTime.substring(startIndex + 1, endIndex);
		// The end time is the digit run between "(" and "+": for "(123456+0800)" this parses
		// 123456 milliseconds. Text without both markers throws.
		long end = Long.parseLong(endTime.substring(startIndex + 1, endIndex));
		// Milliseconds left until the end. Zero or a negative value means the group buy is already
		// over.
		long time = end - now;
		Log.v("restime", "now=" + now);
		Log.v("restime", "time1="+end);

		if(time>0){
			mCountdownView.start(time);
			// When the countdown runs out, the timer is swapped for the end-time text, the same
			// view the already-over branch shows.
			mCountdownView.setOnCountdownEndListener(new CountdownView.OnCountdownEndListener(){
				@Override public void onEnd(CountdownView cv){
					mCountdownView.setVisibility(View.GONE);
					endtime.setVisibility(View.VISIBLE);
				}
			});
		}else{
			mCountdownView.setVisibility(View.GONE);
			endtime.setVisibility(View.VISIBLE);
		}

		tv_price.setText("￥" + listGoodsBuy.get(0).getPrice());
		tv_nums.setText("" + listGoodsBuy.get(0).getGoodsSaleNum());

		// A missing or empty image name shows no_photo. Any other name is URL-encoded and appended
		// to the goods upload path.
		if (listGoodsBuy.get(0).getHomeImage() == null || listGoodsBuy.get(0).getHomeImage().length() == 0)
		{
			iv_time.setImageResource(R.drawable.no_photo);
		}
		else
		{
			String jsonall = "";
			try
			{
				jsonall = URLEncoder.encode(listGoodsBuy.get(0).getHomeImage(), "UTF-8");
			}
			catch (Exception e)
			{
			}
			jsonall = "http://" + HttpGetBack.farmurl + "/upload/goods/" + jsonall;
			ImageLoader.getInstance().displayImage(jsonall, iv_time, options);

		}
	}

	/**
	 * Feeds the flower grid straight from listGoodsFlower, so notifyDataSetChanged is all it needs
	 * after getResult changes that field.
	 */
	public class ListFlowerAdapter extends BaseAdapter
	{

		private Context mContext;
		private LayoutInflater mInflater;

		public ListFlowerAdapter(Context context)
		{
			this.mContext = context;
			mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount()
		{
			return listGoodsFlower.size();
		}

		@Override
		public Object getItem(int position)
		{
			return listGoodsFlower.get(position);
		}

		/**
		 * The position doubles as the id, which the grid's click listener uses as an index into
		 * listGoodsFlower.
		 */
		@Override
		public long getItemId(int position)
		{
			return position;
		}


		@SuppressWarnings("static-access")
		@Override
		public View getView(final int position, View convertView, ViewGroup parent)
		{
			ViewHolder holder;

			// Recycled rows keep their ViewHolder in the tag, so findViewById runs only when a row
			// is first inflated.
			if (convertView == null)
			{
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.item4main, null);
				holder.order_cover = (ImageView) convertView.findViewById(R.id.iv_cover);
				holder.goodsname = (TextView) convertView.findViewById(R.id.tv_describe);
				holder.price = (TextView) convertView.findViewById(R.id.tv_price);

				convertView.setTag(holder);
			}
			else
			{
				holder = (ViewHolder) convertView.getTag();
			}

			// Applies the square cell size worked out in onCreate, so every cover fills half the
			// screen width.
			holder.order_cover.setLayoutParams( lp );

			if (listGoodsFlower.get(position).getHomeImage() == null || listGoodsFlower.get(position).getHomeImage().length() == 0)
			{
				holder.order_cover.setImageResource(R.drawable.no_photo);
			}
			else
			{
				String jsonall = "";
				try
				{
					// Encoding keeps spaces and non-ASCII file names valid in the URL. If encoding
					// fails the name is left empty and the bare upload folder is requested.
					jsonall = URLEncoder.encode(listGoodsFlower.get(position).getHomeImage(), "UTF-8");
				}
				catch (Exception e)
				{
				}
				jsonall = "http://" + HttpGetBack.farmurl + "/upload/goods/" + jsonall;
				ImageLoader.getInstance().displayImage(jsonall, holder.order_cover, options);

			}

			holder.goodsname.setText(listGoodsFlower.get(position).getGoodsName());

			holder.price.setText("￥" + listGoodsFlower.get(position).getPrice() + "");


			return convertView;
		}

		class ViewHolder
		{
			public TextView goodsname;
			public ImageView order_cover;
			public TextView price;
		}
	}

	/**
	 * Same row handling as the flower adapter, reading listGoodsCake for the cake grid.
	 */
	public class ListCakeAdapter extends BaseAdapter
	{

		private Context mContext;
		private LayoutInflater mInflater;

		public ListCakeAdapter(Context context)
		{
			this.mContext = context;
			mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount()
		{
			return listGoodsCake.size();
		}

		@Override
		public Object getItem(int position)
		{
			return listGoodsCake.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}


		@SuppressWarnings("static-access")
		@Override
		public View getView(final int position, View convertView, ViewGroup parent)
		{
			ViewHolder holder;

			if (convertView == null)
			{
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.item4main, null);
				holder.order_cover = (ImageView) convertView.findViewById(R.id.iv_cover);
				holder.goodsname = (TextView) convertView.findViewById(R.id.tv_describe);
				holder.price = (TextView) convertView.findViewById(R.id.tv_price);

				convertView.setTag(holder);
			}
			else
			{
				holder = (ViewHolder) convertView.getTag();
			}

			holder.order_cover.setLayoutParams( lp );

			if (listGoodsCake.get(position).getHomeImage() == null || listGoodsCake.get(position).getHomeImage().length() == 0)
			{
				holder.order_cover.setImageResource(R.drawable.no_photo);
			}
			else
			{
				String jsonall = "";
				try
				{
					jsonall = URLEncoder.encode(listGoodsCake.get(position).getHomeImage(), "UTF-8");
				}
				catch (Exception e)
				{
				}
				jsonall = "http://" + HttpGetBack.farmurl + "/upload/goods/" + jsonall;
				ImageLoader.getInstance().displayImage(jsonall, holder.order_cover, options);

			}

			holder.goodsname.setText(listGoodsCake.get(position).getGoodsName());

			holder.price.setText("￥" + listGoodsCake.get(position).getPrice() + "");


			return convertView;
		}

		class ViewHolder
		{
			public TextView goodsname;
			public ImageView order_cover;
			public TextView price;
		}
	}

	/**
	 * Feeds the points list, at most three rows after getResult's cap. Each row carries a cart
	 * button with its own listener.
	 */
	public class ListPointAdapter extends BaseAdapter
	{

		private Context mContext;
		private LayoutInflater mInflater;

		public ListPointAdapter(Context context)
		{
			this.mContext = context;
			mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount()
		{
			return listGoodsPoint.size();
		}

		@Override
		public Object getItem(int position)
		{
			return listGoodsPoint.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@SuppressWarnings("static-access")
		@Override
		public View getView(final int position, View convertView, ViewGroup parent)
		{
			ViewHolder holder;
			if (convertView == null)
			{
				holder = new ViewHolder();
				convertView = mInflater.inflate( R.layout.item_for_main_jifen, null );
				holder.image_cover = ( CustomShapeImageView ) convertView.findViewById( R.id.iv_cover );
				holder.iv_shopcar = ( ImageView ) convertView.findViewById( R.id.iv_shopcar );
				holder.describe = ( TextView ) convertView.findViewById( R.id.tv_describe );
				holder.price = ( TextView ) convertView.findViewById( R.id.tv_price );
				holder.comment = ( TextView ) convertView.findViewById( R.id.tv_comment );
				convertView.setTag( holder );
			}
			else
			{
				holder = ( ViewHolder ) convertView.getTag();
			}
			if (listGoodsPoint.get(position).getHomeImage() == null || listGoodsPoint.get(position).getHomeImage().length() == 0)
			{
				holder.image_cover.setImageResource(R.drawable.no_photo);
			}
			else
			{
				String jsonall = "";
				try
				{
					jsonall = URLEncoder.encode(listGoodsPoint.get(position).getHomeImage(), "UTF-8");
				}
				catch (Exception e)
				{
				}
				jsonall = "http://" + HttpGetBack.farmurl + "/upload/goods/" + jsonall;
				ImageLoader.getInstance().displayImage(jsonall, holder.image_cover, options);

			}


			if (listGoodsPoint.get(position).getGoodsName() == null || listGoodsPoint.get(position).getGoodsName() == null)
			{
				holder.describe.setText("");
			}
			else
			{

				holder.describe.setText( listGoodsPoint.get( position ).getGoodsName() + "");

			}
			// The cast drops the fraction: a price of 99.9 shows as 99.
			holder.price.setText(((int) listGoodsPoint.get( position ).getPrice()) + "");

			// The market price is shown as a reference next to the points price.
			holder.comment.setText("市场参考价: ￥ " + listGoodsPoint.get( position ).getMarketPrice()+"元");
			// A new listener that captures this row's position is set on every getView, so a
			// recycled row never keeps a stale position.
			holder.iv_shopcar.setOnClickListener(new CartClickListener( position ));
			return convertView;
		}
		class CartClickListener implements View.OnClickListener {
			int position;

			CartClickListener( int position ){
				this.position = position;
			}
			@Override public void onClick(View v) {
				// Only a visitor who is not logged in gets a response: a toast and the login
				// screen. A logged-in member's tap does nothing here.
				if (application.getMemberID().length() == 0) {
					Toast.makeText( MainActivity.this, "您还未登陆,请登录", Toast.LENGTH_LONG).show();
					// Retargets the intent that started this activity to the login screen rather
					// than building a new one.
					Intent intent = getIntent();
					intent.setClass(MainActivity.this, LoginActivity.class);
					startActivity(intent);
				}
			}
		}
		class ViewHolder
		{
			public CustomShapeImageView image_cover;
			public TextView describe;
			public ImageView iv_shopcar;
			public TextView comment;
			public TextView price;
		}
	}

}

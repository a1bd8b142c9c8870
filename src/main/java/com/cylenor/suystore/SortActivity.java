/*
 * Shows a two-pane goods category browser: a left list of top-level categories and a grid of the
 * child categories of the one selected. onCreate binds the views and requests the root categories
 * with flag 100. getResult then fills leftString, marks its first entry selected and at once
 * requests that entry's children with flag 200, whose response refills list_gridview for the grid.
 * A tap on a left item repeats the flag 200 request for that category, and taps on the grid or the
 * banner open CommodityActivity with a GoodsID extra. Besides this, it keeps the cart and push
 * badges and a bottom tab bar that switches to sibling activities.
 */
package com.cylenor.suystore;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.velvolix.wangzuwang.R;
import com.cylenor.application.BaseApplication;
import com.cylenor.data.GoodsCarData;
import com.cylenor.data.GoodsData;
import com.cylenor.data.GoodsTypeListData;
import com.cylenor.data.TypeData;
import com.cylenor.http.HttpGetBack;
import com.cylenor.http.TaskProcessor;
import com.cylenor.roundedimageview.CustomShapeImageView;
import com.cylenor.utils.FileUtils;
import com.cylenor.zxing.view.GridViewForScrollView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * getResult is the callback for the HttpGetBack requests created below with this activity as their
 * processor, and the flag passed to each request tells the callback which list the response
 * belongs to.
 */
public class SortActivity extends CommonActivity implements TaskProcessor, View.OnClickListener{
	@ViewInject(R.id.left_listview)
	private ListView 		left_listview;
	TextView 		txt_sort_name;
	private TextView 		msgnum;
	private ImageView 		search;
	private GridViewForScrollView 	gridview;
	private TextView 		push_msgnum;
	private DisplayImageOptions options;
	BaseApplication 		application;
	LinearLayout.LayoutParams 			lp;
	private TextView 		txt_typeallmoney;
	private ImageView 		iv_time;
	int screenWidth , screenHeigh;
	/**
	 * Backing list of the grid. mListAdapterPlay holds this same list object, so clearing or
	 * refilling it and then calling notifyDataSetChanged is all it takes to update the grid.
	 */
	private List<GoodsTypeListData> list_gridview = new ArrayList<GoodsTypeListData>();
	private ListAdapterPlay mListAdapterPlay;
	@ViewInject(R.id.txt_nogoods)
	private TextView 		txt_nogoods;
	/**
	 * Index in leftString of the highlighted category; the click handler uses it to clear the old
	 * highlight before setting the new one.
	 */
	private int click_pos = 0;
	/**
	 * ID of the category whose banner is shown, sent as the GoodsID string extra; when it is 1 the
	 * extra IsCake1 is added as well.
	 */
	private int classID = 1;
	LinearLayout 			load_layout;
	private boolean isScroll = true;
	private String cityCode = "";
	private List<List<GoodsData>> listGoods = new ArrayList<List<GoodsData>>();
	private List<GoodsData> list = new ArrayList<GoodsData>();
	private List<TypeData> leftStr = new ArrayList<TypeData>();
	/**
	 * Left-hand categories parsed from the flag 100 response; LeftAdapter reads this list directly
	 * and each item's isClick flag decides its highlight.
	 */
	private List<GoodsTypeListData> leftString=new ArrayList<GoodsTypeListData>();
	private ArrayList<GoodsCarData> listCart = new ArrayList<GoodsCarData>();
	private float allmoney = 0;
	private int allcart = 0;
	private int page = 1;
	private static Boolean update = false;
	/**
	 * Time of the last back press that showed the exit toast; it starts at 0, so the first press
	 * always shows the warning.
	 */
	private long exitTime = 0;
	private LeftAdapter adapter;
	TextView tv_sort,tv_main,tv_go,tv_user;
	/**
	 * Broadcast action that MessageReceiver filters on.
	 */
	public static final String MESSAGE_RECEIVED_ACTION = "com.example.jpushdemo.MESSAGE_RECEIVED_ACTION";
	public static final String KEY_TITLE = "title";
	public static final String KEY_MESSAGE = "message";
	public static final String KEY_EXTRAS = "extras";
	private MessageReceiver mMessageReceiver;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sort);
		ViewUtils.inject(this);
		// Has to run before the listeners set below, because search and iv_time are only assigned
		// inside initView.
		initView();
		registerMessageReceiver();
		
		// Used by the badge checks below, by onRestart and by mPushHandler.
		application = (BaseApplication) getApplicationContext();
		// Shared by the banner and the grid images: default_image shows while loading, for an
		// empty URI and on failure, and loaded images are kept in memory and on disk.
		options = new DisplayImageOptions.Builder()
		.showStubImage(R.drawable.default_image)
		.showImageForEmptyUri(R.drawable.default_image)
		.showImageOnFail(R.drawable.default_image).cacheInMemory(true)
		.cacheOnDisc(true)
		.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
		.build();
		
		layoutcom = (LinearLayout) findViewById(R.id.menu_community);
		vCom = (ImageView) findViewById(R.id.menu_community_img);
		layoutPlay = (LinearLayout) findViewById(R.id.menu_teacher);
		layoutMain=(LinearLayout) findViewById(R.id.menu_course);
		layoutShop=(FrameLayout) findViewById(R.id.menu_foot);
		layoutFarm=(LinearLayout) findViewById(R.id.menu_gps);
		
		vMain=(ImageView) findViewById(R.id.menu_home_img);
		vPlay=(ImageView) findViewById(R.id.menu_play_img);
		vShopCar=(ImageView) findViewById(R.id.menu_shopcar_img);
		vMyFarm=(ImageView) findViewById(R.id.menu_myfarm_img);
		
		// Marks the sort tab as the current one and greys the other tab labels.
		vPlay.setImageResource(R.drawable.tab_icon_sort_selected);
		tv_sort=(TextView) findViewById(R.id.tv_sort);
		tv_sort.setTextColor(getResources().getColor(R.color.tab_select));
		tv_main=(TextView) findViewById(R.id.tv_main);
		tv_main.setTextColor(getResources().getColor(R.color.gray));
		tv_go=(TextView) findViewById(R.id.tv_go);
		tv_go.setTextColor(getResources().getColor(R.color.gray));
		tv_user=(TextView) findViewById(R.id.tv_user);
		tv_user.setTextColor(getResources().getColor(R.color.gray));
		// Only these three tabs are routed to onClick below.
		layoutMain.setOnClickListener(this);
		layoutShop.setOnClickListener(this);
		layoutFarm.setOnClickListener(this);
		txt_sort_name = (TextView) findViewById(R.id.txt_sort_name);
		load_layout=(LinearLayout) findViewById(R.id.load_layout);
		
		search.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The search screen opens only when FileUtils.isFastClick() returns true.
				if (FileUtils.isFastClick()) {
					Intent intent = new Intent();
					intent.setClass(SortActivity.this, SearchActivity.class);
					SortActivity.this.startActivity(intent);
				}
			}
		});
		iv_time.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The extras come from the current classID, but the activity is started only when
				// FileUtils.isFastClick() returns true.
				Intent i=new Intent();
				i.putExtra("GoodsID","" + classID);
				if(classID == 1){
					i.putExtra("IsCake1", true);
				}
				if(FileUtils.isFastClick()){
				i.setClass(SortActivity.this, CommodityActivity.class);
				SortActivity.this.startActivity(i);
				}
			}
		});
		// Badge state at creation comes from the application; mPushHandler shows it later when a
		// push arrives.
		if(!application.getIsPushMessageEmpty()){
			push_msgnum.setVisibility(View.VISIBLE);
		}else{
			push_msgnum.setVisibility(View.GONE);
		}
		// The cart badge shows the stored count as text, for example 3 becomes "3", and is hidden
		// when the count is 0.
		if (application.getiShopCarNum() != 0) {
			msgnum.setVisibility(View.VISIBLE);
			msgnum.setText("" + application.getiShopCarNum());
		} else {
			msgnum.setVisibility(View.GONE);
		}
		    //获取商品
		    load_layout.setVisibility(View.VISIBLE);
	        mListAdapterPlay = new ListAdapterPlay(SortActivity.this, list_gridview);
	        gridview.setAdapter(mListAdapterPlay);
	        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	            @Override
	            public void onItemClick(AdapterView<?> parent, View view,
	                                    int position, long id) {
	            	Intent i = new Intent();
	            	// The id equals the position because getItemId returns the position, so it
	            	// indexes list_gridview directly.
	            	Log.v("res", "GoodsID === " + list_gridview.get((int)id).getID());
	            	i.putExtra("GoodsID","" + list_gridview.get((int)id).getID());
	            	if(classID == 1){
						i.putExtra("IsCake1", true);
					}
	            	i.setClass(SortActivity.this, CommodityActivity.class);
	            	SortActivity.this.startActivity(i);
	            }
	        });
	        adapter=new LeftAdapter(this);
	        left_listview.setAdapter(adapter);
	        left_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					//将背景色变为红色
						leftString.get(click_pos).setIsClick(false);
						leftString.get((int)id).setIsClick(true);
						click_pos = (int)id;
						isScroll = false;
						txt_sort_name.setText(""+leftString.get((int)id).getName());
						// Uses position where the lines around it use id; both are the same value
						// since LeftAdapter.getItemId returns the position.
						if(leftString.get(position).getPhoto() == null ||leftString.get(position).getPhoto().length() == 0 ){
							iv_time.setImageResource(R.drawable.no_photo);
						}else{
							//客户端显示图片
							ImageLoader.getInstance().displayImage("http://" + HttpGetBack.farmurl + "/upload/goodstype/" + leftString.get(position).getPhoto(), iv_time, options);	
						}
					// Requests the children of the tapped category with flag 200, then empties the
					// grid and shows the loading layout until getResult handles the response.
					getGoodsTypeList(""+leftString.get((int)id).getID());	
					classID=leftString.get((int)id).getID();
					list_gridview.clear();
					load_layout.setVisibility(View.VISIBLE);
					mListAdapterPlay.notifyDataSetChanged();
					adapter.notifyDataSetChanged();
				}
			});

		// Starts the load chain with the root request (fatherTypeID -1, flag 100).
		getGoodsTypeList();       
	}

	/**
	 * 初始化所有view
	 */
	private void initView() {
		msgnum = (TextView) findViewById(R.id.msgnum);
		search = (ImageView) findViewById(R.id.search);
		push_msgnum = (TextView) findViewById(R.id.push_msgnum);
		gridview = (GridViewForScrollView) findViewById(R.id.gridview);
		iv_time = (ImageView) findViewById(R.id.iv_time);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Refreshes the cart badge on return; it is shown only when the member ID is non-empty and
		// the count is non-zero.
		if (application.getMemberID() != null
				&& application.getMemberID().length() != 0) {
			if (application.getiShopCarNum() != 0) {
				msgnum.setVisibility(View.VISIBLE);
				msgnum.setText("" + application.getiShopCarNum());
			} else {
				msgnum.setVisibility(View.GONE);
			}
		} else {
			msgnum.setVisibility(View.GONE);
		}

	}
	
	/**
	 * 监听返回键退出
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Two back presses within 2000 ms exit. For example, a press at t=5000 shows the toast and
		// stores 5000; a press at t=6500 gives 1500, which is not over 2000, so the app exits; a
		// press at t=7500 would instead warn again.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			if ((System.currentTimeMillis() - exitTime) > 2000) {
				Toast.makeText(getApplicationContext(), "再按一次退出程序",
						Toast.LENGTH_SHORT).show();
				exitTime = System.currentTimeMillis();
			} else {
				// Closes this activity, brings up the home screen and then kills the app's own
				// process.
				finish();
				Intent intent = new Intent(Intent.ACTION_MAIN);
				intent.addCategory(Intent.CATEGORY_HOME);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				int pid = android.os.Process.myPid();
				android.os.Process.killProcess(pid);

			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with registerMessageReceiver in onCreate; the null check covers a receiver that
		// was never created.
		if(mMessageReceiver != null){
			unregisterReceiver(mMessageReceiver);
		}
	};
	
	@Override
	public void getResult(String result, int flag) {
		Log.v("res", result + "");
		// An empty result and the string "-1" both hide the loading layout, show a toast and
		// return, leaving both lists as they were.
		if (result.length() == 0) {
			if(load_layout.getVisibility() == View.VISIBLE){
				load_layout.setVisibility(View.GONE);
			}
			Toast.makeText(this, "网络不给力，请确认您的网络连接", Toast.LENGTH_LONG)
					.show();
			return;
		}
		if (result.equals("-1")) {
			if(load_layout.getVisibility() == View.VISIBLE){
				load_layout.setVisibility(View.GONE);
			}
			Toast.makeText(this, "网络连接失败,请重试", Toast.LENGTH_LONG).show();
			return;
		}
		try {
			// Only a response whose code is "0" changes anything; other codes are ignored, and any
			// exception during parsing ends processing with no message.
			JSONObject respObj = new JSONObject(result);
			String code = respObj.getString("code");
			if (code.equals("0")) {
				JSONArray jsonObjs = null;
				// Flag 100 replaces the category list. The first item is flagged as selected and
				// its children are requested at once, so the grid fills without a tap.
				if (flag==100) {//获取左边类别
					leftString.clear();
					jsonObjs = new JSONObject(result).getJSONArray("data");
					for (int i = 0; i < jsonObjs.length(); i++) {
						String jsondata = jsonObjs.getString(i);
						Gson gson = new Gson();
						GoodsTypeListData Data = gson.fromJson(jsondata,
								GoodsTypeListData.class);
						if(i == 0){
							Data.setIsClick(true);
							getGoodsTypeList(""+Data.getID());
						}else{
							Data.setIsClick(false);
						}
						leftString.add(Data);
						// setIvTime always reads index 0, so after the loop classID and the banner
						// belong to the first category.
						setIvTime();
					}
					if(leftString != null && leftString.size() != 0){
						txt_sort_name.setText(""+leftString.get(0).getName());
					}
					adapter.notifyDataSetChanged();
				}
				// Flag 200 hides the loading layout and replaces the grid contents with the child
				// categories in the response.
				if (flag == 200) {//获取商品列表
					if(load_layout.getVisibility() == View.VISIBLE){
						load_layout.setVisibility(View.GONE);
					}
					list_gridview.clear();
					jsonObjs = new JSONObject(result).getJSONArray("data");
					for (int i = 0; i < jsonObjs.length(); i++) {
						String jsondata = jsonObjs.getString(i);
						Gson gson = new Gson();
						GoodsTypeListData Data = gson.fromJson(jsondata,
								GoodsTypeListData.class);
						list_gridview.add(Data);
					}
					mListAdapterPlay.notifyDataSetChanged();
					adapter.notifyDataSetChanged();
				}
				
			}

		} catch (Exception e) {
		}
	}
	/**
	 * Sets classID to the first category's ID and loads its photo from farmurl plus
	 * "/upload/goodstype/" plus the file name, or shows no_photo when the photo is null or empty.
	 * leftString must not be empty when this is called.
	 */
	public void setIvTime(){
		classID =leftString.get(0).getID();
		if(leftString.get(0).getPhoto() == null||leftString.get(0).getPhoto().length() == 0 ){
			iv_time.setImageResource(R.drawable.no_photo);
		}else{
			//客户端显示图片
			ImageLoader.getInstance().displayImage("http://" + HttpGetBack.farmurl + "/upload/goodstype/" + leftString.get(0).getPhoto(), iv_time, options);	
		}
	}
	/**
	 * 获取初始商品分类
	 */
	private void getGoodsTypeList() {
		 // Root categories use fatherTypeID -1, and their response is tagged with flag 100.
		 String sendParams2 = "cmd=GetGoodsTypeList&fatherTypeID=-1";
	     new HttpGetBack(SortActivity.this, 100, false)
	              .getCataJson("goods", sendParams2);
	}
	/**
	 * 获取商品
	 */
	private void getGoodsTypeList( String fatherTypeID) {
		 // Same command as the root request, but with the given parent ID and flag 200, so
		 // getResult routes the reply to the grid.
		 String sendParams2 = "cmd=GetGoodsTypeList&fatherTypeID=" + fatherTypeID;
	     new HttpGetBack(SortActivity.this, 200, false)
	              .getCataJson("goods", sendParams2);
	}
	
	/**
	 * Caches the two views of a grid cell in the cell's tag so that recycled cells skip
	 * findViewById.
	 */
	class ImagesHolder {
        public CustomShapeImageView image;
        public TextView name;
	}
	private class ListAdapterPlay extends BaseAdapter {
        private List<GoodsTypeListData> mData;
        private Context mContext;
        private LayoutInflater mInflater;

        public ListAdapterPlay(Context mContext,
                               List<GoodsTypeListData> mGrideData) {
            this.mContext = mContext;
            this.mInflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.mData = mGrideData;
        }

        @Override
        public int getCount() {
            return mData.size();
        }

        @Override
        public Object getItem(int position) {
            return mData.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ImagesHolder holder = null;
            if (convertView == null) {
                holder = new ImagesHolder();
                // A layout is inflated only for a new cell; recycled cells get their holder back
                // from the tag.
                convertView = mInflater.inflate(R.layout.list_item_for_gridview, null);
                holder.image = (CustomShapeImageView) convertView
                        .findViewById(R.id.iv_photo);
                holder.name = (TextView) convertView
		                .findViewById(R.id.tv_name);
                convertView.setTag(holder);
            } else {
                holder = (ImagesHolder) convertView.getTag();
            }
            // Cell side is (grid width - 40) / 3 in integer math, for example a width of 1000
            // gives 320, so each image is set to 320 by 320 and three fit a row.
            screenWidth = gridview.getWidth();
    		screenWidth = (screenWidth - 40)/3 ;
    		lp = new LinearLayout.LayoutParams(screenWidth, screenWidth);
        	holder.image.setLayoutParams(lp);
            // A null or empty photo shows no_photo, and a null or empty name shows blank text.
            if(list_gridview.get(position).getPhoto() == null ||list_gridview.get(position).getPhoto().length() == 0 ){
        		holder.image.setImageResource(R.drawable.no_photo);
        	}else{
        		//客户端显示图片
            	ImageLoader.getInstance().displayImage("http://" + HttpGetBack.farmurl + "/upload/goodstype/" + mData.get(position).getPhoto(), holder.image, options);
        	}
    		if(list_gridview.get(position).getName() == null ||list_gridview.get(position).getName().length() == 0 ){
    			holder.name.setText("");
        	}else{
        		holder.name.setText(""+list_gridview.get(position).getName());
        	}

            return convertView;
        }
    }
	private class LeftAdapter extends BaseAdapter{
		private LayoutInflater mInflater; 
		 public LeftAdapter(Context context) {
	            this.mInflater = (LayoutInflater) context
	                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	        }
		@Override
		public int getCount() {
			// Counts leftString directly, so this adapter reflects that list after each
			// notifyDataSetChanged.
			return leftString.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself rather than the category object.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.left_list_item, null);
                holder.type_name = (TextView) convertView
                        .findViewById(R.id.tv_name);
                holder.layout_background =(LinearLayout) convertView
                        .findViewById(R.id.layout_background);
                holder.view_red =  convertView
                        .findViewById(R.id.view_red);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.type_name.setText(leftString.get(position).getName());
            // A selected row shows the red marker with text color b1 on background c1; other rows
            // hide the marker and use c3 on b2.
            if(leftString.get(position).getIsClick()){
            	holder.view_red.setVisibility(View.VISIBLE);
            	holder.type_name.setTextColor(getResources().getColor(R.color.b1));
            	holder.layout_background.setBackgroundColor(getResources().getColor(R.color.c1));
            }else{
            	holder.view_red.setVisibility(View.GONE);
            	holder.type_name.setTextColor(getResources().getColor(R.color.c3));
            	holder.layout_background.setBackgroundColor(getResources().getColor(R.color.b2));
            }
            return convertView;	
		}
		   public final class ViewHolder {
		    	public TextView type_name;
		    	public LinearLayout layout_background;
		    	public View view_red;
		    	
		    }
	}	

	public void registerMessageReceiver() {
        mMessageReceiver = new MessageReceiver();
        IntentFilter filter = new IntentFilter();
		// The receiver only forwards the broadcast to mPushHandler as message 10, so the badge update
		// runs on the main thread.
		filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
        filter.addAction(MESSAGE_RECEIVED_ACTION);
        registerReceiver(mMessageReceiver, filter);
    }
	
	public class MessageReceiver extends BroadcastReceiver {
	    @Override
	    public void onReceive(Context context, Intent intent) {
	        if (MESSAGE_RECEIVED_ACTION.equals(intent.getAction())) {
	        	// Does no work itself beyond forwarding a matching broadcast to mPushHandler.
	        	mPushHandler.sendEmptyMessage(10);
	        }
	    }
	}
	Handler mPushHandler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 10:
				// Also records the new push in the application, so the check in onCreate shows the
				// badge when this screen is created again.
				application.setIsPushMessageEmpty(false);
				push_msgnum.setVisibility(View.VISIBLE);
				break;
			default:
				break;
			}
		}
		
	};

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.menu_course:
			if (FileUtils.isFastClick()) {
				intent.setClass(SortActivity.this, MainActivity.class);
				startActivity(intent);
				finish();
			}
			break;
		case R.id.menu_foot:
			if (FileUtils.isFastClick()) {
				intent.setClass(SortActivity.this, ShopCarActivity.class);
				startActivity(intent);
				finish();
			}
			
			break;
		case R.id.menu_gps:
			if (FileUtils.isFastClick()) {
				intent.setClass(SortActivity.this, MineActivity.class);
				startActivity(intent);
				finish();
			}
			
			break;
		default:
			break;
		}
	}
}

/*
 * Shows a category's goods in either a two-column grid or a list, fetched from the server one page
 * at a time. Both views share the single list mListMain. onCreate sizes the grid cells from the
 * screen width, sets both pull-to-refresh views to request the next page on pull-up, and sends the
 * first request. Replies arrive in getResult, which parses the JSON data array with Gson, appends
 * the items and refreshes both adapters. The sort buttons clear the list, reset Pageindex to 1 and
 * refetch with a new OrderBy. Tapping any item opens ThingActivity with that item's ID.
 */
package com.cylenor.suystore;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.velvolix.wangzuwang.R;
import com.cylenor.application.BaseApplication;
import com.cylenor.data.CommodityData;
import com.cylenor.data.GoodsData;
import com.cylenor.data.GoodsDetailData;
import com.cylenor.http.DensityUtil;
import com.cylenor.http.HttpGetBack;
import com.cylenor.http.TaskProcessor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements TaskProcessor because each request passes this activity to HttpGetBack, and getResult
 * handles the replies.
 */
public class CommodityActivity extends CommonActivity implements
		View.OnClickListener, TaskProcessor {

	private TextView index_search_edit;
	/**
	 * Square layout params whose side is the grid cell width computed in onCreate; ListAdapterPlay
	 * applies them to every grid cover.
	 */
	LinearLayout.LayoutParams lp;
	/**
	 * Category ID from the launching intent, sent as GoodsType on each page request unless jifen
	 * is set.
	 */
	String GoodsID;
	private ImageView iv_back;
	private ToggleButton iv_search;
	private PullToRefreshGridView gv_commodity;
	LinearLayout load_layout, relayout_nospeak;
	/**
	 * Shared data source of both adapters. Pages are appended in arrival order, and the list is
	 * cleared only by the sort buttons. The item click handlers index it by adapter id, which
	 * equals the position.
	 */
	private List<CommodityData> mListMain = new ArrayList<CommodityData>();
	private GoodsDetailData goodsdetail = new GoodsDetailData();
	private LinearLayout ll_sort_nums, ll_sort_price;
	private TextView tv_sort_nums, tv_sort_price;
	private ImageView iv_sort_nums, iv_sort_price;
	private List<GoodsData> listGoods;

	/**
	 * Page last requested, starting at 1. Pull-up raises it before fetching, sorting resets it to
	 * 1, and getResult steps it back when a later page fails.
	 */
	int Pageindex = 1;
	int screenWidth, screenHeigh;
	ListAdapter adapter;
	private ListAdapterPlay Gridview_adapter;
	private PullToRefreshListView lv_commodity;
	/**
	 * False while the grid is shown, true while the list is; flipped by iv_search.
	 */
	private Boolean isListview = false;
	private DisplayImageOptions options;
	private boolean issort_nums = false, issort_price = false;
	/**
	 * Sort key sent with every request. It starts at "1"; the price button alternates it between
	 * "2" and "1", and the count button between "4" and "3".
	 */
	private String OrderBy = "1";
	/**
	 * Passed on unchanged to ThingActivity under the "IsCake" extra.
	 */
	private Boolean IsCake1 = false;
	/**
	 * Scratch array holding the pipe-split image names of the item getResult is currently parsing.
	 */
	private String[] szPhoto;
	BaseApplication application;
	/**
	 * When true, requests send GoodsSaleType 1 and an empty GoodsType, so GoodsID is not used.
	 */
	private boolean jifen = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_commodity);
		application = (BaseApplication) getApplicationContext();
		// Image options shared by both adapters: no_photo shows while loading, for an empty URI
		// and on failure, and images are cached in memory and on disc.
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.no_photo)
				.showImageForEmptyUri(R.drawable.no_photo)
				.showImageOnFail(R.drawable.no_photo).cacheInMemory(true)
				.cacheOnDisc(true)
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED).build();
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		screenWidth = dm.widthPixels;
		screenHeigh = dm.heightPixels;
		// Each cell is half the screen width after taking off 8dp of spacing. For example, if
		// dip2px turns 8dp into 24px, a 1080px-wide screen gives (1080 - 24) / 2 = 528px squares.
		screenWidth = (screenWidth - DensityUtil.dip2px(this, 4 * 2)) / 2;
		lp = new LinearLayout.LayoutParams(screenWidth, screenWidth);
		// initView must run first, because load_layout, both pull-to-refresh views and the sort
		// views it looks up are used right below.
		initView();

		Intent intent = getIntent();
		GoodsID = intent.getStringExtra("GoodsID");
		jifen = intent.getBooleanExtra("jifen", false);
		IsCake1 = intent.getBooleanExtra("IsCake1", false);
		// The loading overlay stays visible until getResult handles a reply.
		load_layout.setVisibility(View.VISIBLE);
		GetGoodsDetail(GoodsID, 1);
		// Only pull-from-end is enabled, so a pull always means loading the next page; the
		// pull-down handlers are left empty.
		lv_commodity.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		gv_commodity.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		gv_commodity
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<GridView> refreshView) {
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<GridView> refreshView) {
						Log.v("res", "上拉加载更多");
						// Raised before the request so the next page is asked for; getResult
						// lowers it again if that page fails.
						Pageindex++;
						GetGoodsDetail(GoodsID, Pageindex);
					}
				});
		lv_commodity
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						Log.v("res", "上拉加载更多");
						Pageindex++;
						GetGoodsDetail(GoodsID, Pageindex);
					}
				});
		// The grid is shown first, matching isListview starting false.
		lv_commodity.setVisibility(View.GONE);
		// Both adapters read the same mListMain, so notifying both after each change keeps the
		// grid and the list in step.
		Gridview_adapter = new ListAdapterPlay(this);
		gv_commodity.setAdapter(Gridview_adapter);
		adapter = new ListAdapter(this);
		lv_commodity.setAdapter(adapter);

		lv_commodity
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						Intent intent = new Intent();
						intent.putExtra("type", "1");
						// The adapters return the position as the item id, so id indexes mListMain
						// directly.
						intent.putExtra("GoodsID", ""
								+ mListMain.get((int) id).getID());
						intent.putExtra("IsCake", IsCake1);
						intent.setClass(CommodityActivity.this,
								ThingActivity.class);
						startActivity(intent);
					}
				});
		gv_commodity
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// Same navigation as the list handler, so either layout opens the same
						// detail screen.
						Intent intent = new Intent();
						intent.putExtra("type", "1");
						intent.putExtra("GoodsID", ""
								+ mListMain.get((int) id).getID());
						intent.putExtra("IsCake", IsCake1);
						intent.setClass(CommodityActivity.this,
								ThingActivity.class);
						startActivity(intent);
					}
				});

	}

	/**
	 * Looks up the views and registers this activity as click listener for back, the search field,
	 * the layout toggle and both sort buttons; onClick then dispatches by view id.
	 */
	private void initView() {
		iv_back = (ImageView) findViewById(R.id.iv_back);
		index_search_edit = (TextView) findViewById(R.id.index_search_edit);
		iv_search = (ToggleButton) findViewById(R.id.iv_search);
		lv_commodity = (PullToRefreshListView) findViewById(R.id.lv_commodity);
		iv_back.setOnClickListener(this);
		iv_search.setOnClickListener(this);
		index_search_edit.setOnClickListener(this);
		gv_commodity = (PullToRefreshGridView) findViewById(R.id.gv_commodity);
		relayout_nospeak = (LinearLayout) findViewById(R.id.relayout_nospeak);
		load_layout = (LinearLayout) findViewById(R.id.load_layout);
		ll_sort_nums = (LinearLayout) findViewById(R.id.ll_sort_nums);
		ll_sort_price = (LinearLayout) findViewById(R.id.ll_sort_price);

		ll_sort_nums.setOnClickListener(this);
		ll_sort_price.setOnClickListener(this);

		tv_sort_nums = (TextView) findViewById(R.id.tv_sort_nums);
		tv_sort_price = (TextView) findViewById(R.id.tv_sort_price);

		iv_sort_nums = (ImageView) findViewById(R.id.iv_sort_nums);
		iv_sort_price = (ImageView) findViewById(R.id.iv_sort_price);

	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.iv_back:
			this.finish();
			break;
		case R.id.index_search_edit:
			intent.setClass(this, SearchActivity.class);
			startActivity(intent);
			break;
		// Swaps the visible view between grid and list and notifies both adapters each time.
		case R.id.iv_search:
			if (isListview == true) {
				isListview = false;
				lv_commodity.setVisibility(View.GONE);
				gv_commodity.setVisibility(View.VISIBLE);
				Gridview_adapter.notifyDataSetChanged();
				adapter.notifyDataSetChanged();
			} else {
				isListview = true;
				lv_commodity.setVisibility(View.VISIBLE);
				gv_commodity.setVisibility(View.GONE);
				adapter.notifyDataSetChanged();
				Gridview_adapter.notifyDataSetChanged();
			}

			break;
		// The first tap sets OrderBy to "4", the next to "3", and so on. The price toggle keeps
		// its own separate state.
		case R.id.ll_sort_nums:
			if (issort_nums) {
				OrderBy = "3";
				issort_nums = false;
			} else {
				OrderBy = "4";
				issort_nums = true;
			}
			// The list is emptied before refetching, so page 1 in the new order replaces the old
			// rows instead of being appended to them.
			mListMain.clear();
			adapter.notifyDataSetChanged();
			Gridview_adapter.notifyDataSetChanged();
			// Color c4 and the selected icon mark the active sort button; c3 and the normal icon
			// mark the other one.
			tv_sort_nums.setTextColor(getResources().getColor(R.color.c4));
			tv_sort_price.setTextColor(getResources().getColor(R.color.c3));
			iv_sort_nums.setImageDrawable(getResources().getDrawable(
					R.drawable.cake_icon_order_selected));
			iv_sort_price.setImageDrawable(getResources().getDrawable(
					R.drawable.cake_icon_order_normal));
			// Paging restarts at 1 so later pull-ups continue in the new order.
			Pageindex = 1;
			GetGoodsDetail(GoodsID, 1);
			break;
		// Price toggle: the first tap sets OrderBy to "2", the next to "1", and so on.
		case R.id.ll_sort_price:
			if (issort_price) {
				OrderBy = "1";
				issort_price = false;
			} else {
				OrderBy = "2";
				issort_price = true;
			}
			mListMain.clear();
			adapter.notifyDataSetChanged();
			Gridview_adapter.notifyDataSetChanged();
			tv_sort_nums.setTextColor(getResources().getColor(R.color.c3));
			tv_sort_price.setTextColor(getResources().getColor(R.color.c4));
			iv_sort_nums.setImageDrawable(getResources().getDrawable(
					R.drawable.cake_icon_order_normal));
			iv_sort_price.setImageDrawable(getResources().getDrawable(
					R.drawable.cake_icon_order_selected));
			Pageindex = 1;
			GetGoodsDetail(GoodsID, 1);
			break;
		default:
			break;
		}
	}

	/**
	 * 获取商品列表
	 */
	public void GetGoodsDetail(String ID, int page) {
		// Builds the goods list query with a page size of 20. In jifen mode GoodsSaleType is 1 and
		// the passed ID is replaced by an empty GoodsType; otherwise GoodsSaleType is 0 and the ID
		// filters the list.
		String String_jifen="0";
		if (jifen) {
			String_jifen= "1";
			ID="";
		}else{
			String_jifen="0";
		}
		// Example: ID "12", page 2, OrderBy "3" and jifen false give
		// cmd=GetGoodsList&GoodsType=12&Type=&pagesize=20&page=2&OrderBy=3&GoodsSaleType=0.
		String sendParams2 = "cmd=GetGoodsList&GoodsType=" + ID
				+ "&Type=&pagesize=20&page=" + page + "&OrderBy=" + OrderBy
				+ "&GoodsSaleType="+String_jifen;
		// Tagged 100, which is the resultType getResult handles as a page of goods.
		new HttpGetBack(CommodityActivity.this, 100, false).getCataJson("goods",
				sendParams2);
	}
	public void GetGoodsDetail(int page) {
		// Same query as the two-argument form, but GoodsType is always empty whatever jifen is.
		String String_jifen="0";
		if (jifen) {
			String_jifen= "1";
		}else{
			String_jifen="0";
		}
		String sendParams2 = "cmd=GetGoodsList&GoodsType=&Type=&pagesize=20&page="
				+ page + "&OrderBy=" + OrderBy + "&GoodsSaleType="+String_jifen;
		new HttpGetBack(CommodityActivity.this, 100, false).getCataJson("goods",
				sendParams2);
	}

	// 适配器
	public class ListAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private Context mContext;

		public ListAdapter(Context context) {
			mContext = context;
			this.mInflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return mListMain.size();
		}

		@Override
		public Object getItem(int position) {
			return mListMain.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position doubles as the item id, which the click handlers in onCreate use to
			// index mListMain.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A row is inflated and its views cached in the tag only when no recycled view is
			// offered; otherwise the cached holder is reused.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(
						R.layout.list_item_for_commodity, null);
				holder.image_cover = (ImageView) convertView
						.findViewById(R.id.iv_cover);
				holder.describe = (TextView) convertView
						.findViewById(R.id.tv_describe);
				holder.price = (TextView) convertView
						.findViewById(R.id.tv_price);
				holder.comment = (TextView) convertView
						.findViewById(R.id.tv_comment);
				convertView.setTag(holder);

			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// A null or empty name clears the text, so a recycled row does not keep the previous
			// item's name.
			if (mListMain.get(position).getGoodsName() == null
					|| mListMain.get(position).getGoodsName().length() == 0) {
				holder.describe.setText("");
			} else {
				holder.describe.setText("" + mListMain.get(position).getGoodsName());
			}
			holder.price
					.setText("￥" + mListMain.get(position).getPrice());
			// For example, a rate of 98 and 120 sales give 好评98%   120人付款.
			holder.comment.setText("好评"
					+ mListMain.get(position).getGoodsReplyRate() + "%   "
					+ mListMain.get(position).getGoodsSaleNum() + "人付款");

			// getResult sets a photo list only when ImageList is non-empty, so this same check
			// guards the first-photo lookup, which is appended to DensityUtil.IMAGEPUBLIC_URL.
			if (mListMain.get(position).getImageList() == null
					|| mListMain.get(position).getImageList().length() == 0) {
				// The placeholder is set explicitly so a recycled row does not show another item's
				// cover.
				holder.image_cover.setImageResource(R.drawable.no_photo);
			} else {
				ImageLoader.getInstance().displayImage(
						DensityUtil.IMAGEPUBLIC_URL
								+ mListMain.get(position).getPhotoList()
										.get(0), holder.image_cover, options);
			}

			return convertView;
		}

		class ViewHolder {
			public ImageView image_cover;
			public TextView describe, price, comment;
		}
	}

	// Gridview适配器
	class ImagesHolder {
		/**
		 * Views that ListAdapterPlay caches for each grid cell.
		 */
		public ImageView image;
		public TextView txt_name;
		public TextView txt_price;
	}

	private class ListAdapterPlay extends BaseAdapter {
		private LayoutInflater mInflater;
		private Context mContext;

		public ListAdapterPlay(Context context) {
			mContext = context;
			this.mInflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return mListMain.size();
		}

		@Override
		public Object getItem(int index) {
			return mListMain.get(index);
		}

		@Override
		public long getItemId(int index) {
			return index;
		}

		@Override
		public View getView(int index, View view, ViewGroup viewGroup) {
			ImagesHolder holder;
			if (view == null) {
				holder = new ImagesHolder();
				view = mInflater.inflate(R.layout.item4main_1, null);
				holder.image = (ImageView) view.findViewById(R.id.iv_cover);
				holder.txt_name = (TextView) view
						.findViewById(R.id.tv_describe);
				holder.txt_price = (TextView) view
						.findViewById(R.id.txt_price);
				holder.txt_price = (TextView) view.findViewById(R.id.tv_price);
				view.setTag(holder);
			} else {
				holder = (ImagesHolder) view.getTag();
			}
			// Every cover gets the square cell size from onCreate, so grid rows line up whatever
			// the image size.
			holder.image.setLayoutParams(lp);

			if (mListMain.get(index).getImageList() == null
					|| mListMain.get(index).getImageList().length() == 0) {
				holder.image.setImageResource(R.drawable.no_photo);
			} else {
				ImageLoader.getInstance()
						.displayImage(
								DensityUtil.IMAGEPUBLIC_URL
										+ mListMain.get(index).getPhotoList()
												.get(0), holder.image, options);
			}
			if (mListMain.get(index).getGoodsName() == null
					|| mListMain.get(index).getGoodsName().length() == 0) {
				holder.txt_name.setText("");
			} else {
				holder.txt_name.setText(""
						+ mListMain.get(index).getGoodsName());
			}
			// Grid cells show only cover, name and price; rating and sales appear only in list
			// rows.
			holder.txt_price.setText("￥"
					+ mListMain.get(index).getPrice());
			return view;

		}

	}

	 @Override
	 public void getResult(String result, int resultType) {
	 	// Before the reply is checked, any pull-to-refresh spinner is ended and the loading
	 	// overlay is hidden, whatever the outcome.
	 	Log.v("res", result + "");
	 	if (lv_commodity.isRefreshing()) {
	 		lv_commodity.onRefreshComplete();
	 	}
	 	if (gv_commodity.isRefreshing()) {
	 		gv_commodity.onRefreshComplete();
	 	}
	 	if (load_layout.getVisibility() == View.VISIBLE) {
	 		load_layout.setVisibility(View.GONE);
	 	}
	 	// A next page that failed is asked for again on the next pull.
	 	if (resultType == 100 && Pageindex > 1 && (result.length() == 0 || result.equals("-1"))) {
	 		Pageindex--;
	 	}
	 	// An empty reply shows the no-data layout and a network warning. A "-1" reply only shows a
	 	// retry message and keeps the current list.
	 	if (result.length() == 0) {
	 		relayout_nospeak.setVisibility(View.VISIBLE);
	 		Toast.makeText(this, "网络不给力，请确认您的网络连接", Toast.LENGTH_LONG).show();
	 		return;
	 	} else if (result.equals("-1")) {
	 		Toast.makeText(this, "网络连接失败,请重试", Toast.LENGTH_LONG).show();
	 		return;
	 	}

	 	try {
	 		JSONObject jsonObjX = new JSONObject(result);
	 		// Any code other than "0" ends handling here, leaving the list and Pageindex
	 		// unchanged.
	 		if (!jsonObjX.getString("code").equals("0")) {
	 			return;
	 		}
	 		switch (resultType) {
	 		case 100:
	 			JSONArray jsonObjs = new JSONObject(result).getJSONArray("data");// 得到data对应的数组
	 			if (jsonObjs.length() > 0) {
	 				// Once data arrives, the no-data layout shown after an earlier empty reply is
	 				// hidden again.
	 				if (relayout_nospeak.getVisibility() == View.VISIBLE) {
	 					relayout_nospeak.setVisibility(View.GONE);
	 				}
	 			} else {
	 				// An empty page shows the end-of-list toast. Pageindex keeps the number of
	 				// that empty page, so the next pull asks for the page after it.
	 				Toast.makeText(CommodityActivity.this, "已无更多商品",Toast.LENGTH_SHORT).show();
	 				return;
	 			}
	 			for (int i = 0; i < jsonObjs.length(); i++) {
	 				String jsondata = jsonObjs.getString(i);// 获取data下的子项(i)
	 				Gson gson = new Gson();
	 				// Each array entry is mapped by Gson onto CommodityData.
	 				CommodityData Data = gson.fromJson(jsondata,
	 						CommodityData.class);
	 				if (Data.getImageList() == null
	 						|| Data.getImageList().length() == 0) {
	 				} else {
	 					// ImageList is a pipe-separated string: "a.jpg|b.jpg" becomes the photo
	 					// list [a.jpg, b.jpg], and the adapters display only the first entry.
	 					szPhoto = convertStrToArray("" + Data.getImageList());
	 					List<String> list = new ArrayList<String>(
	 							Arrays.asList(szPhoto));
	 					Data.setPhotoList(list);
	 				}
	 				mListMain.add(Data);
	 			}
	 			// Items are only ever appended, so a new sort order depends on the clear done in
	 			// onClick.
	 			adapter.notifyDataSetChanged();
	 			Gridview_adapter.notifyDataSetChanged();
	 			break;
	 		// Handled as a cart addition: a toast, and the application's cart count raised by one.
	 		case 200:
	 			Toast.makeText(CommodityActivity.this, "已经加入购物车~",
	 					Toast.LENGTH_SHORT).show();
	 			application.addShopCarNum(1);
	 			break;
	 		}

	 	} catch (Exception e) {
	 	}
	 }

	/**
	 * The pipe is escaped because split takes a regex, where a bare | means alternation. A string
	 * with no | yields a one-element array.
	 */
	private String[] convertStrToArray(String str) {
		return str.split("\\|");
	}
}

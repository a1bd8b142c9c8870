/*
 * Shows a paged list of goods: the member's collected goods, or points-exchange goods when the
 * starting intent carries "jifen" as true. onCreate starts the request for page 1, binds the views
 * and lets a pull from the list's end load the next page. getGoods sends a signed POST, and its
 * success callback hands the body to getResult, which parses it with flag 100 into mListMain and
 * refreshes ListAdapter. The fields page and isRefresh are shared by the pull listener, the
 * callbacks and getResult: loading more sets isRefresh false so results append, and a failed or
 * empty page rolls page back.
 */
package com.cylenor.suystore;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.velvolix.wangzuwang.R;
import com.cylenor.application.BaseApplication;
import com.cylenor.data.CommodityData;
import com.cylenor.http.DensityUtil;
import com.cylenor.http.HttpGetBack;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//商品列表页
public class MyCollection extends Activity implements View.OnClickListener {
	private ImageView iv_back;
	String GoodsID;
	String state;
	private TextView mytitle;
	private ImageView iv_delete;
	private LinearLayout relayout_nospeak;
	private LinearLayout load_layout;
	private PullToRefreshListView lv_commodity;

	ListAdapter adapter;
	BaseApplication application;

	private DisplayImageOptions options; // DisplayImageOptions是用于设置图片显示的类

	/**
	 * Backs the adapter and the item-click handler; a row's position is its index here.
	 */
	private List<CommodityData> mListMain = new ArrayList<CommodityData>();
	/**
	 * Next page to request, starting at 1; raised by pull-up and lowered again when that page
	 * fails or comes back empty.
	 */
	private int page = 1;
	/**
	 * True means the next successful result replaces mListMain; false means it is appended.
	 */
	private Boolean isRefresh = true;
	/**
	 * Read from the intent in onCreate; it chooses the request command, the title and how prices
	 * are shown.
	 */
	private Boolean jifen = false;

	private String szPhoto[];

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_collection);
		jifen = getIntent().getBooleanExtra("jifen", false);
		application = (BaseApplication) getApplicationContext();

		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.no_photo)
				.showImageForEmptyUri(R.drawable.no_photo)
				.showImageOnFail(R.drawable.no_photo).cacheInMemory(true)
				.cacheOnDisc(true).imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
				.build();

		// The request starts before initView and before adapter is created; its callbacks use
		// lv_commodity and adapter, so they must not run before onCreate has assigned both.
		getGoods(page);
		initView();

		if (jifen)
			mytitle.setText("积分兑换");

		// Only pulling from the list's end is enabled, which is the gesture that calls
		// onPullUpToRefresh.
		lv_commodity.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		lv_commodity
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Resets paging so a later result would replace the list, then ends the
						// refresh without sending a request.
						page = 1;
						isRefresh = true;
						lv_commodity.onRefreshComplete();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						page += 1;
						isRefresh = false;
						getGoods(page);
					}
				});
		adapter = new ListAdapter(this);

		lv_commodity.setAdapter(adapter);
		lv_commodity.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
									int position, long id) {
				Intent intent = new Intent();
				// The id is the row position (see getItemId), so it indexes mListMain directly;
				// the goods ID goes to ThingActivity as a string extra.
				intent.putExtra("GoodsID", mListMain.get((int) id).getID()
						+ "");

				intent.setClass(MyCollection.this, ThingActivity.class);
				startActivity(intent);
			}
		});
	}

	@Override
	public void onClick(View view) {
		Intent intent = new Intent();
		switch (view.getId()) {
			case R.id.iv_back:
				finish();
				break;
			default:
				break;
		}
	}

	private void initView() {
		iv_back = (ImageView) findViewById(R.id.iv_back);
		mytitle = (TextView) findViewById(R.id.mytitle);
		lv_commodity = (PullToRefreshListView) findViewById(R.id.lv_commodity);

		iv_back.setOnClickListener(this);

		relayout_nospeak = (LinearLayout) findViewById(R.id.relayout_nospeak);
		load_layout = (LinearLayout) findViewById(R.id.load_layout);

	}

	/**
	 * 获取商品列表
	 */
	public void getGoods(int page) {
		// Spaces in the host string are turned into %20 before the query is appended.
		String url = "http://" + HttpGetBack.farmurl + "/Handle/API/goods.ashx?";
		url = url.replaceAll(" ", "%20");

		String Params;
		// For example, page 2 in collection mode gives
		// "cmd=GetMyCollectGoods&memberID=<id>&pagesize=20&page=2"; pages hold 20 items in both
		// modes.
		if (jifen)
			Params = "cmd=GetGoodsList&GoodsType=&Type=&IsHomepage=&pagesize=20&page=" + page + "&GoodsSaleType=1";
		else
			Params = "cmd=GetMyCollectGoods&memberID=" + application.getMemberID() + "&pagesize=20&page=" + page;
		url += Params;
		// The sign is the MD5 of the parameter string followed by a fixed suffix, so any change to
		// Params changes the sign as well.
		url += "&sign=" + HttpGetBack.MD5Util.MD5(
				Params + "YOUR_SIGN_KEY");
		Log.v("res url = ", url);

		HttpUtils http = new HttpUtils();
		// Sets an 8000 ms cache expiry on this HttpUtils instance; a new instance is made for
		// every request.
		http.configCurrentHttpCacheExpiry(1000 * 8);
		http.send(HttpRequest.HttpMethod.POST, url,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						if (!isRefresh)
							MyCollection.this.page -= 1; // the next pull asks for this page again
						if (lv_commodity.isRefreshing())
							lv_commodity.onRefreshComplete();

					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						// Flag 100 selects the list branch of getResult.
						getResult(arg0.result, 100);
						Log.v("res", "result = " + arg0.result);
						if (lv_commodity.isRefreshing())
							lv_commodity.onRefreshComplete();
					}

					@Override
					public void onStart() {
						super.onStart();
					}

					@Override
					public void onLoading(
							long total,
							long current,
							boolean isUploading) {
					}
				});

	}

	public void getResult(String result, int flag) {

		// An empty body and the body "-1" are both reported as network errors, and nothing is
		// parsed.
		if (result.length() == 0) {
			Toast.makeText(MyCollection.this, "网络不给力，请确认您的网络连接", Toast.LENGTH_LONG).show();
		} else if (result.equals("-1")) {
			Toast.makeText(MyCollection.this, "网络连接失败,请重试", Toast.LENGTH_LONG).show();
		} else {
			JSONObject JSO;
			try {
				JSO = new JSONObject(result);
				// If "code" is missing, optString gives "" here, and the getString call below then
				// throws a JSONException, which is caught, so no message appears.
				if (JSO.optString("code").equals("0")) {
					// Flag 200 adds one to the cart count held by the application; getGoods always
					// passes 100.
					if (flag == 100) {
						// 获取列表
						JSONArray jsons = new JSONObject(result)
								.getJSONArray("data");
						if (jsons.length() > 0) {
							// 加载下一页时保留已有数据
							if (isRefresh)
								mListMain.clear();
							for (int i = 0; i < jsons.length(); i++) {
								// Each element is taken as JSON text and mapped to CommodityData
								// by Gson in a separate step.
								String jsondata = jsons.getString(i);
								Gson gson = new Gson();

								CommodityData goods = gson.fromJson(
										jsondata, CommodityData.class);
								mListMain.add(goods);
							}

							adapter.notifyDataSetChanged();

						} else {
							// Undoes the increment from pull-up: if page 3 comes back empty, page
							// returns to 2 and the next pull asks for 3 again.
							if (!isRefresh)
								page -= 1;
							Toast.makeText(MyCollection.this, "已无更多商品",
									Toast.LENGTH_LONG).show();
						}

					} else if (flag == 200) {
						Toast.makeText(MyCollection.this, "已经加入购物车~",
								Toast.LENGTH_SHORT).show();
						application.addShopCarNum(1);
					}
				} else if (JSO.getString("code").equals("1")) {
					Toast.makeText(MyCollection.this, "登录超时,请重新登录",
							Toast.LENGTH_LONG).show();
					Intent intent = new Intent();
					intent.putExtra("action", "order");
					intent.setClass(MyCollection.this, LoginActivity.class);
					// Opens login with request code 10 when the server answers code "1".
					startActivityForResult(intent, 10);
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

	}

	// 字符串分隔
	private String[] convertStrToArray(String str) {

		// split takes a regex, so the pipe is escaped; "a.jpg|b.jpg" becomes ["a.jpg", "b.jpg"].
		return str.split("\\|");
	}

	/**
	 * Reads mListMain directly, so notifyDataSetChanged must follow every change to that list.
	 */
	public class ListAdapter extends BaseAdapter {

		private LayoutInflater mInflater;
		private Context mContext;

		public ListAdapter(Context c) {
			this.mContext = c;
			mInflater = (LayoutInflater) mContext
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
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// Inflates a row only when there is no recycled view; recycled rows get their cached
			// child views back from the tag.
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

			//**************************************图片显示*****************************************
			if (mListMain.get(position).getImageList() == null
					|| mListMain.get(position).getImageList().length() == 0) {

				holder.image_cover.setImageResource(R.drawable.no_photo);
			} else {

				// The shared field szPhoto is overwritten for each row drawn; the split list is
				// also stored on the item as its photo list.
				szPhoto = convertStrToArray(mListMain.get(position).getImageList()
						+ "");
				List<String> list = new ArrayList<String>(Arrays.asList(szPhoto));
				mListMain.get(position).setPhotoList(list);

				// Only the first image is shown, loaded from the public image base URL plus its
				// name.
				ImageLoader.getInstance().displayImage(
						DensityUtil.IMAGEPUBLIC_URL + list.get(0),
						holder.image_cover,  options);
			}
			//**************************************名称显示*****************************************
			if (mListMain.get(position).getGoodsName() == null
					|| mListMain.get(position).getGoodsName() == null) {

				holder.describe.setText("");
			} else {
				holder.describe.setText(mListMain.get(position).getGoodsName()
						+ "");
			}
			//**************************************价格、购买人数显示*****************************************
			if (jifen) {
				// The cast drops the fraction, so a price of 99.9 shows as "99积分".
				holder.price.setText(((int) mListMain.get(position).getPrice()) + "积分");
				holder.comment.setText("市场参考价：" + mListMain.get(position).getMarketPrice() + "元");
			} else {
				holder.price.setText("￥" + mListMain.get(position).getPrice());
				// Renders, for example, "好评98% 120人" from the reply rate and the sale count.
				holder.comment.setText("好评" + mListMain.get(position).getGoodsReplyRate() + "% "
						+ mListMain.get(position).getGoodsSaleNum() + "人");
			}

			return convertView;
		}

		/**
		 * Holds one row's child views so getView does not look them up again.
		 */
		class ViewHolder {
			public TextView describe;
			public TextView price;
			public TextView comment;
			public ImageView image_cover;
		}
	}
}

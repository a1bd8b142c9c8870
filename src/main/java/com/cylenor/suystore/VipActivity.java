/*
 * Shows a paged, pull-to-refresh list of goods fetched from a signed HTTP API, and opens a detail
 * screen when an item is tapped. onCreate wires the list, its adapter and the refresh listener,
 * then calls getGoods for page 1. getGoods and AddShoppingCart send POST requests whose callbacks
 * pass the response body to getResult with flag 100 or 200. getResult parses the JSON and either
 * fills the shared mListMain, which the inner ListAdapter reads, or raises the application's cart
 * count. page and isRefresh must be set before getGoods runs, because getResult reads isRefresh to
 * choose between replacing and appending.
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
import com.cylenor.roundedimageview.CustomShapeImageView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VipActivity extends Activity implements View.OnClickListener{
	private ImageView iv_back ;
	private PullToRefreshListView lv_commodity ;
	private LinearLayout relayout_nospeak , load_layout ;
	ListAdapter adapter ;
	/**
	 * Backing data for ListAdapter; only getResult adds to it or clears it, and the adapter is
	 * notified afterwards.
	 */
	private List<CommodityData> mListMain = new ArrayList<CommodityData>();
	/**
	 * Scratch array reused by getView for the current row's split image list.
	 */
	private String[] szPhoto ;
	private DisplayImageOptions options ;
	/**
	 * 1-based page number sent to the API; pull-down resets it to 1, pull-up increments it.
	 */
	int page = 1 ;
	/**
	 * True means the next page-1 result replaces mListMain; false means it is appended after the
	 * rows already loaded.
	 */
	private Boolean isRefresh = true ;// 判断刷新状态
	BaseApplication application ;
	String GoodsID ;
	/**
	 * Sent as the goodsName filter; it stays empty, so the query is unfiltered.
	 */
	String state = "" ;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_vip);
		application = (BaseApplication) this.getApplicationContext();
		// Every image state (loading, empty URL, failure) shows the same no_photo drawable, and
		// images are cached in memory and on disk.
		options = new DisplayImageOptions.Builder()
		.showStubImage(R.drawable.no_photo)
		// 正在加载默认图标
		.showImageForEmptyUri(R.drawable.no_photo)
		// 如果url为空，默认图标
		.showImageOnFail(R.drawable.no_photo)
		// 加载失败，默认图标
		.cacheInMemory(true)// 是否缓存到内存
		.cacheOnDisc(true)// 是否缓存到文件
		.imageScaleType(ImageScaleType.EXACTLY_STRETCHED).build();
		initView();
		// BOTH enables pull-down (reload from page 1) and pull-up (load the next page).
		lv_commodity.setMode(PullToRefreshBase.Mode.BOTH);
		lv_commodity.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				page = 1;
				isRefresh = true;
				getGoods();
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				page++;
				isRefresh = false;
				getGoods();
			}
		});
		adapter = new ListAdapter(this);
		lv_commodity.setAdapter(adapter);
		lv_commodity.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent = new Intent() ;
				intent.putExtra("type", "3");
				// id comes from getItemId, which returns the row's data index, so it indexes
				// mListMain directly.
				intent.putExtra("GoodsID", "" + mListMain.get((int) id).getID());
				intent.setClass(VipActivity.this, ThingActivity.class);
				startActivity(intent);
			}
		});
		// First load: page is 1 and isRefresh is true, so the list starts from scratch.
		getGoods();
	}

	private void initView(){
		iv_back = (ImageView) findViewById(R.id.iv_back);
		lv_commodity=(PullToRefreshListView) findViewById(R.id.lv_commodity);
		iv_back.setOnClickListener(this);
		relayout_nospeak=(LinearLayout) findViewById(R.id.relayout_nospeak);
		load_layout = (LinearLayout) findViewById(R.id.load_layout);
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent() ;
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Builds the query, signs it and posts it; the result always reaches getResult with flag 100,
	 * and a network failure is passed as the sentinel "-1".
	 */
	public void getGoods(){
		String url = "http://" + HttpGetBack.farmurl + "/Handle/API/goods.ashx?";
		// Only the base URL is escaped for spaces; the parameters are appended afterwards,
		// unescaped.
		url = url.replaceAll(" ", "%20");
		// 20 goods per page, so page 3 asks the server for items 41 to 60.
		String Params = "cmd=GetGoodsList&GoodsType=&Type=&IsHomepage="
			+ "&pagesize=20&page=" + page + "&goodsName="+ state;
		// The sign is the MD5 of exactly the parameter string plus a fixed suffix, so it must be
		// computed over the same text that is sent.
		url = url + Params + "&sign="
				+ HttpGetBack.MD5Util.MD5(Params + "YOUR_SIGN_SALT");
		Log.v("res url = ", url);
		HttpUtils http = new HttpUtils();
		// Responses to the same URL may be served from the HttpUtils cache for 8 seconds.
		http.configCurrentHttpCacheExpiry(8 * 1000);
		http.send(HttpRequest.HttpMethod.POST, url,
				new RequestCallBack<String>() {
					@Override
					public void onStart() {
						super.onStart();
					}

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {

					}

					@Override
					public void onSuccess(ResponseInfo<String> info) {
						getResult(info.result,100);
						Log.v("res", "result = " + info.result);
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						getResult("-1", 100);
					}
				});
	}
	/**
	 * The GoodsNum argument is not read: the request always carries a quantity of 1, matching the
	 * addShopCarNum(1) in getResult.
	 */
	public void AddShoppingCart(String ID,String GoodsNum) {

		String url = "http://" + HttpGetBack.farmurl
				+ "/Handle/api/shopping.ashx?";
		url = url.replaceAll(" ", "%20");
		// memberID and token come from BaseApplication, so this request depends on a logged-in
		// member.
		String Params = "cmd=AddShoppingCart&memberID=" + application.getMemberID()
				+ "&GoodsID="+ ID+ "&GoodsNum=" +"1"
				 	+"&token=" + application.getMytoken();
		url = url + Params + "&sign="
				+ HttpGetBack.MD5Util.MD5(Params + "YOUR_SIGN_SALT");
		HttpUtils http = new HttpUtils();
		http.configCurrentHttpCacheExpiry(8 * 1000);
		http.send(HttpRequest.HttpMethod.POST, url,
				new RequestCallBack<String>() {
					@Override
					public void onStart() {
						super.onStart();
					}

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {
					}

					@Override
					public void onSuccess(ResponseInfo<String> info) {
						// Stops the pull spinner and hides the loading layout before the result is
						// processed; the failure path does the same before its toast.
						if (lv_commodity.isRefreshing()) {
							lv_commodity.onRefreshComplete();
						}
						if(load_layout.getVisibility() == View.VISIBLE){
							load_layout.setVisibility(View.GONE);
						}
						getResult(info.result,200);
						Log.v("res", "result = " + info.result);
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						if (lv_commodity.isRefreshing()) {
							lv_commodity.onRefreshComplete();
						}
						if(load_layout.getVisibility() == View.VISIBLE){
							load_layout.setVisibility(View.GONE);
						}
						Toast.makeText(VipActivity.this, "\u7f51\u7edc\u4e0d\u7ed9\u529b\uff0c\u8bf7\u786e\u8ba4\u60a8\u7684\u7f51\u7edc\u8fde\u63a5",  Toast.LENGTH_LONG).show();
					}
				});
	}
	/**
	 * Shared handler for both requests: flag 100 means a goods page, 200 means an add-to-cart
	 * reply. It always ends the refresh and hides the loading layout first, so every exit leaves
	 * the UI idle.
	 */
	public void getResult(String result ,int flag){
		lv_commodity.onRefreshComplete();
		load_layout.setVisibility(View.GONE);
		if(result.length()==0){
			Toast.makeText(VipActivity.this, "\u7f51\u7edc\u4e0d\u7ed9\u529b\uff0c\u8bf7\u786e\u8ba4\u60a8\u7684\u7f51\u7edc\u8fde\u63a5",  Toast.LENGTH_LONG).show();	
			return ;
		}
		// "-1" is the sentinel passed by getGoods' onFailure, not a server response.
		if(result.equals("-1")){
			Toast.makeText(VipActivity.this, "\u7f51\u7edc\u8fde\u63a5\u5931\u8d25,\u8bf7\u91cd\u8bd5",  Toast.LENGTH_LONG).show();	
			return ;
		}
		try {
			JSONObject jsonObject = new JSONObject(result);
			// optString returns "" for a missing code, so a body without a code falls past this
			// branch; the getString below would then throw and end in the catch.
			if (jsonObject.optString("code").equals("0")) {
				if(flag == 100){
					JSONArray jsonObjs = new JSONObject(result)
							.getJSONArray("data");
					// An empty data array keeps the current rows even on a pull-down refresh,
					// because the clear only happens when items arrived.
					if (jsonObjs.length()>0) {
						if (isRefresh)
							mListMain.clear();
						for (int i = 0; i < jsonObjs.length(); i++) {
							String jsondata = jsonObjs.getString(i);
							Gson gson = new Gson();
							CommodityData goodsdetail = gson.fromJson(jsondata, CommodityData.class);
							mListMain.add(goodsdetail);
						}
						adapter.notifyDataSetChanged();
					} else {
						Toast.makeText(VipActivity.this, "\u4eb2,\u6682\u65e0\u8be5\u7269\u54c1~",  Toast.LENGTH_LONG).show();
					}
				}else if(flag==200){
					Toast.makeText(VipActivity.this, "\u5df2\u7ecf\u52a0\u5165\u8d2d\u7269\u8f66~",  Toast.LENGTH_SHORT).show();
					application.addShopCarNum(1);
				}
			}else if(jsonObject.getString("code").equals("1")){
				Toast.makeText(this, "\u767b\u5f55\u8d85\u65f6,\u8bf7\u91cd\u65b0\u767b\u5f55", Toast.LENGTH_LONG).show();

				Intent intent = new Intent();
				intent.putExtra("action", "order");
				intent.setClass(VipActivity.this, LoginActivity.class);
				startActivityForResult(intent, 10);	
				return ;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	public class ListAdapter extends BaseAdapter {

		private LayoutInflater mInflater;
		private Context mContext;

		public ListAdapter(Context context) {
			this.mContext = context;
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
			// The position doubles as the id that onItemClick uses to index mListMain.
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Standard view recycling: a new row inflates item_jifen once and keeps its views in a
			// ViewHolder tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.item_jifen, null);
				holder.image_cover=(CustomShapeImageView) convertView.findViewById(R.id.iv_cover);
				holder.describe=(TextView) convertView.findViewById(R.id.tv_describe);
				holder.price=(TextView) convertView.findViewById(R.id.tv_price);
				holder.comment = (TextView) convertView.findViewById(R.id.tv_comment);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			if (mListMain.get(position).getImageList()==null || mListMain.get(position).getImageList().length()==0) {
				holder.image_cover
						.setImageResource(R.drawable.no_photo);
			} else {
				// ImageList holds paths joined by "|"; only the first is shown, prefixed with
				// IMAGEPUBLIC_URL. The split list is also stored on the item as its photo list
				// each time the row is bound.
				szPhoto = convertStrToArray(""
						+ mListMain.get(position).getImageList());
				List<String> list = new ArrayList<String>(
						Arrays.asList(szPhoto));
				mListMain.get(position).setPhotoList(list);
				ImageLoader.getInstance().displayImage(
						DensityUtil.IMAGEPUBLIC_URL + list.get(0),
						holder.image_cover, options);
			}
			if (mListMain.get(position).getGoodsName()==null || mListMain.get(position).getGoodsName()==null) {
				holder.describe.setText("");
			}else{
				holder.describe.setText("" + mListMain.get(position).getGoodsName());
			}
			// Concatenation with "" turns the price into text, so a null price shows as "null".
			holder.price.setText(""+mListMain.get(position).getPrice());
			holder.comment.setText("\u5e02\u573a\u53c2\u8003\u4ef7:\uffe5");
			return convertView;
		}

		class ViewHolder {
			public CustomShapeImageView  image_cover ;
			public TextView price , describe ,comment;
		}
	}

	/**
	 * split takes a regex, so the bar is escaped: "a.jpg|b.jpg" gives ["a.jpg", "b.jpg"], and a
	 * string with no bar gives a one-element array.
	 */
	private String[] convertStrToArray(String str) {
		return str.split("\\|"); // 按"|"拆分，正则中|须转义
	}
}

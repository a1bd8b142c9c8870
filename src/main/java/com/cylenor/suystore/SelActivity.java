/*
 * Searches goods by the name passed in the launching intent and shows the matches in a
 * pull-to-refresh list, 20 per page. initView wires the pull gestures, row clicks and the adapter,
 * then calls getGoods, which sends a signed POST request for the current page. getResult parses
 * the JSON reply into mListMain and notifies ListAdapter, whose getView draws each CommodityData.
 * The fields page and isClear are shared between the gestures and the callbacks: pull-down resets
 * to page 1 and replaces the list, pull-up moves to the next page and appends. Tapping a row opens
 * ThingActivity with that goods ID.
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
import com.velvolix.wangzuwang.R;
import com.cylenor.application.BaseApplication;
import com.cylenor.data.CommodityData;
import com.cylenor.http.DensityUtil;
import com.cylenor.http.HttpGetBack;
import com.cylenor.http.TaskProcessor;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelActivity extends Activity implements TaskProcessor,View.OnClickListener{
	ListAdapter adapter;
	PullToRefreshListView plv_sel;
	private LinearLayout llay_null;
	private ImageView iv_back;
	String encodedName;
	/**
	 * 1-based page number sent to the server; pull-up raises it before the request.
	 */
	int page=1;
	private String[] szPhoto;
	private BaseApplication application;
	private String GoodsName="";
	/**
	 * When true, the next successful reply replaces mListMain; when false, it is appended. It
	 * starts true, so the first load replaces the list.
	 */
	private boolean isClear =true;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sel);
		// Rows with a missing or failing image URI show the no_photo drawable, and loaded images
		// are cached in memory and on disc.
		options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.no_photo).showImageOnFail(R.drawable.no_photo).
				cacheInMemory(true).cacheOnDisc(true).build();
		application = (BaseApplication) getApplicationContext();
		// The extra may be null when the caller did not set it; getGoods then sends nothing and
		// the list stays empty.
		GoodsName = getIntent().getStringExtra("GoodsName");
		Log.v("res", "goodname="+GoodsName);
		initView();
	}
	public void initView(){
		iv_back = (ImageView) findViewById(R.id.iv_back);
		llay_null = (LinearLayout) findViewById(R.id.llay_null);
		plv_sel = (PullToRefreshListView) findViewById(R.id.plv_sel);
		// BOTH turns on both pull-down (reload) and pull-up (next page).
		plv_sel.setMode(PullToRefreshBase.Mode.BOTH);
		plv_sel.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// Going back to page 1 with isClear set makes the reply replace every row shown.
				page=1;
				isClear =true;
				getGoods();
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// Example: after pages 1 and 2 are loaded, pull-up asks for page 3 and appends it;
				// if that request fails, onFailure sets page back to 2.
				page++;
				isClear = false;
				getGoods();
			}
		});
		plv_sel.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				Intent intent = new Intent();
				intent.putExtra("type", "1");
				// The GoodsID extra is sent as a string, built from the item at index id in
				// mListMain, since getItemId returns the position.
				intent.putExtra("GoodsID", mListMain.get((int) id).getID()+"");
				intent.setClass(SelActivity.this, ThingActivity.class);
				startActivity(intent);
			}
		});
		adapter = new ListAdapter(this);
		plv_sel.setAdapter(adapter);
		iv_back.setOnClickListener(this);
		getGoods();
	}
	public void getGoods(){
		// A null or empty name returns before any request is built.
		if(GoodsName!=null){
			if(GoodsName.length()==0){
				return;
			}
		}else{
			return;
		}
		try {
			// Encoding keeps spaces and non-ASCII characters valid in the query; for example, a
			// space becomes "+".
			encodedName= URLEncoder.encode(GoodsName,"UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// Only the base URL has spaces replaced; the parameters are appended afterwards and are
		// already encoded.
		String url = ("http://"+HttpGetBack.farmurl+"/Handle/API/goods.ashx?").replaceAll(" ", "%20");
		// Other filters are sent empty or fixed at GoodsSaleType=0; for page 3 the query ends in
		// "&page=3&goodsName=" plus the encoded name.
		String Params = "cmd=GetGoodsList&GoodsType=&Type=&GoodsSaleType=0&IsHomepage=&pagesize=20&page="+this.page+
				"&goodsName="+encodedName;
		// the request is signed with the MD5 of the parameters plus the shared salt
		url+=Params + "&sign=" +
				HttpGetBack.MD5Util.MD5(Params+"SIGN_SALT_PLACEHOLDER");
		Log.v("res url = ", url);
		HttpUtils http = new HttpUtils();
		// Responses are cached for 8000 ms, so the same URL repeated within 8 seconds may come
		// from the cache.
		http.configCurrentHttpCacheExpiry(1000*8);
		http.send(HttpRequest.HttpMethod.POST, url,
				new RequestCallBack<String>() {
					@Override
					public void onStart() {
						super.onStart();
					}
					@Override
					public void onFailure(HttpException arg0, String arg1) {
						if (!isClear) {
							page--; // the next pull asks for this page again
						}
						if (plv_sel.isRefreshing()) {
							plv_sel.onRefreshComplete();
						}
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						// Flag 100 selects the goods-list branch in getResult.
						getResult(arg0.result, 100);
						Log.v("res", "result = "+arg0.result);

					}
					@Override
					public void onLoading(long total, long current,
										  boolean isUploading) {

					}
				});
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.iv_back:
				finish();
				break;

			default:
				break;
		}
	}
	/**
	 * Backs the adapter; getResult is the only code shown that adds to or clears it.
	 */
	private List<CommodityData> mListMain = new ArrayList<CommodityData>();
	/**
	 * Reads mListMain directly, so notifyDataSetChanged must follow each change to the list.
	 */
	public class ListAdapter extends BaseAdapter {
		private Context mContext;
		private LayoutInflater mInflater;

		public ListAdapter(Context context) {
			mContext = context;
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
			// The id equals the position, and the row click listener uses it as an index into
			// mListMain.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A recycled row already carries its ViewHolder as tag, so the findViewById lookups
			// run only once per inflated row.
			if (convertView != null) {
				holder = (ViewHolder) convertView.getTag();

			} else {
				holder = new ViewHolder();
				convertView = mInflater
						.inflate(R.layout.list_item_for_commodity, null);
				holder.image_cover=(ImageView) convertView.findViewById(R.id.iv_cover);
				holder.describe=(TextView) convertView.findViewById(R.id.tv_describe);
				holder.price=(TextView) convertView.findViewById(R.id.tv_price);
				holder.comment=(TextView) convertView.findViewById(R.id.tv_comment);
				convertView.setTag(holder);
			}
			// ImageList holds image paths joined by "|"; for example "a.jpg|b.jpg" gives ["a.jpg",
			// "b.jpg"], which is stored as the photo list, and only "a.jpg", prefixed with
			// IMAGEPUBLIC_URL, is shown.
			if ((mListMain.get(position).getImageList() != null) && (mListMain.get(position).getImageList().length() != 0)) {
				szPhoto = convertStrToArray("" + mListMain.get(position).getImageList());
				List<String> list = new ArrayList<String>(Arrays.asList(szPhoto));
				mListMain.get(position).setPhotoList(list);
				ImageLoader.getInstance().displayImage(DensityUtil.IMAGEPUBLIC_URL + list.get(0), holder.image_cover, options);
			} else {
				holder.image_cover.setImageResource(R.drawable.no_photo);
			}
			if ((mListMain.get(position).getGoodsName() != null) && (mListMain.get(position).getGoodsName() != null)) {
				holder.describe.setText(""+mListMain.get(position).getGoodsName());
			} else {
				holder.describe.setText("");
			}
			// Price gets the yuan sign; the comment line shows the positive-review percent and the
			// number of buyers.
			holder.price.setText("￥"+mListMain.get(position).getPrice());
			holder.comment.setText("好评"+mListMain.get(position).getGoodsReplyRate()+"%   "+mListMain.get(position).getGoodsSaleNum()+"人付款");
			return convertView;
		}

		class ViewHolder {
			public ImageView image_cover;
			public TextView describe;
			public TextView price;
			public TextView comment;
		}
	}
	private DisplayImageOptions options; // DisplayImageOptions是用于设置图片显示的类
	/**
	 * The pipe is escaped because it means alternation in a regex; trailing empty pieces are
	 * dropped by split.
	 */
	private String[] convertStrToArray(String str) {
		return str.split("\\|");
	}
	@Override
	public void getResult(String result, int flag) {
		// Ends the pull indicator first, so every reply, good or bad, finishes the gesture.
		if (plv_sel.isRefreshing()) {
			plv_sel.onRefreshComplete();
		}
		// An empty body and the string "-1" are both treated as connection failures and shown as
		// toasts without parsing.
		if (result.length() == 0) {
			Toast.makeText(this, "网络不给力，请确认您的网络连接", Toast.LENGTH_LONG).show();
		} else if (result.equals("-1")) {
			Toast.makeText(this, "网络连接失败,请重试", Toast.LENGTH_LONG).show();
		} else {
			JSONObject jsonObject;
			try {
				jsonObject = new JSONObject(result);
				// Code "0" is success and "1" is a login timeout; other codes are ignored. If
				// "code" is absent, optString gives "" and the getString below throws, which the
				// catch prints.
				if (jsonObject.optString("code").equals("0") ) {
					if (flag == 100) {
						JSONObject jsonObj = new JSONObject(result);
						JSONArray jsonObjs = jsonObj.getJSONArray("data");
						if (isClear) {
							// Clearing before the loop means a pull-down reply replaces the old
							// rows instead of adding to them.
							mListMain.clear();
						}
						llay_null.setVisibility(View.GONE);
						if (jsonObjs.length() > 0) {
							for (int i = 0; i < jsonObjs.length(); i++) {
								String jsondata = jsonObjs.getString(i);
								Gson gson = new Gson();
								CommodityData goodsdetail = gson
										.fromJson(jsondata, CommodityData.class);
								mListMain.add(goodsdetail);
							}
						} else {
							// An empty page only shows a toast; rows already loaded stay when
							// appending.
							Toast.makeText(this, "亲,暂无该物品~", Toast.LENGTH_LONG).show();
						}
						// Example: a pull-down for a name with no matches clears the list, the
						// size is 0, so the empty view replaces the list.
						if (mListMain.size() == 0) {
							llay_null.setVisibility(View.VISIBLE);
							plv_sel.setVisibility(View.GONE);
						}
						adapter.notifyDataSetChanged();
					}
				} else if (jsonObject.getString("code").equals("1")) {
					Toast.makeText(this, "登录超时,请重新登录", Toast.LENGTH_LONG).show();
					Intent intent = new Intent();
					intent.putExtra("action", "order");
					intent.setClass(this, LoginActivity.class);
					// LoginActivity is started for a result with request code 10 and the "action"
					// extra "order".
					startActivityForResult(intent, 10);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}

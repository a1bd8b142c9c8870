/*
 * Shows a paged list of greeting texts loaded from the member API, with filtering by greeting type
 * and a way to pick one entry and pass it back to the calling screen. GetBlessType and GetBless
 * build signed query URLs, post them with xUtils, and hand the response text to getResult, which
 * uses a flag to decide whether to rebuild listblesstype, or replace or extend listbless.
 * SpeakAdapter reads listbless directly, so every change to that list is followed by
 * notifyDataSetChanged. Tapping a row opens WishDetailActivity for a result. When that screen
 * confirms, this activity returns the choice to its own caller with result code 200 and closes.
 */
package com.cylenor.suystore;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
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
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.velvolix.wangzuwang.R;
import com.cylenor.application.BaseApplication;
import com.cylenor.data.BlessData;
import com.cylenor.data.BlessTypeData;
import com.cylenor.data.CommodityData;
import com.cylenor.http.HttpGetBack;
import com.cylenor.zxing.view.ActionSheet;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WishActivity extends Activity implements View.OnClickListener,
		ActionSheet.OnSheetItemClickListener {
	BaseApplication application;
	private ImageView iv_back;
	private PullToRefreshListView lv_commodity;
	private LinearLayout relayout_nospeak;
	private List<String> mListMain = new ArrayList<String>();
	/**
	 * Page number sent to GetBless, starting at 1. It is reset to 1 on pull-down and when a type
	 * is picked, and increased by one on pull-up.
	 */
	int page = 1;
	String state;
	private LinearLayout load_layout;
	String GoodsID;
	private String[] szPhoto;
	SpeakAdapter adapter;
	/**
	 * Type filter currently applied. onClick(int) sets it, and both pull directions send it again,
	 * so paging keeps the chosen filter.
	 */
	String type = "";
	/**
	 * Value sent as the type for the first load and for the "全部" sheet entry.
	 */
	String mytype = "";
	private DisplayImageOptions options;
	/**
	 * Tells getResult and GetBless whether the next page replaces listbless (true) or is appended
	 * to it (false).
	 */
	private Boolean isRefresh = true;
	private ActionSheet actionSheet;
	private List<BlessTypeData> listblesstype = new ArrayList<BlessTypeData>();
	private List<BlessData> listbless = new ArrayList<BlessData>();
	private String wishData;
	private ImageView iv_sort;

	public String getWishData() {
		return wishData;
	}

	public void setWishData(String wishData) {
		this.wishData = wishData;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wish);
		application = (BaseApplication) getApplicationContext();
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.no_photo)
				.showImageForEmptyUri(R.drawable.no_photo)
				.showImageOnFail(R.drawable.no_photo).cacheInMemory(true)
				.cacheOnDisc(true)
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED).build();
		initView();

		// 当前模式是下拉和上拉，如果只想有一种模式，就写 Mode.PULL_FROM_START 一个
		lv_commodity.setMode(PullToRefreshBase.Mode.BOTH);
		// 设置当listview滑动到最顶部或者最底部时的监听器。
		lv_commodity.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			// 下拉时触发
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				page = 1;
				isRefresh = true;
				GetBlessType();
				GetBless(page, type);
			}

			// 上拉时触发
			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				page++;
				isRefresh = false;
				// Both pull directions fetch the type list again. That request's callbacks are the
				// only place that ends the pull-to-refresh animation.
				GetBlessType();
				GetBless(page, type);
			}
		});

		adapter = new SpeakAdapter(this);
		lv_commodity.setAdapter(adapter);

		lv_commodity.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The Intent that started this activity is reused, so any extras it arrived with
				// are also sent on to WishDetailActivity along with Wish and ID.
				Intent tent = getIntent();
				Bundle bundle = new Bundle();
				// 把要传递的数据放到Bundle对象上
				bundle.putString("Wish", listbless.get((int) id)
						.getBlessData());
				bundle.putString("ID", listbless.get((int) id).getID() + "");
				// 给intent设置Bundle数据
				tent.putExtras(bundle);
				tent.setClass(WishActivity.this,
						WishDetailActivity.class);
				// 给Act跳转添加请求码
				startActivityForResult(tent, 300);
			}
		});
		// The first load uses mytype, so it starts unfiltered, the same as picking "全部".
		GetBlessType();
		GetBless(page, mytype);
	}

	// 这里是但红出返回的数据,传回的数据是用bundle中的
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		switch (requestCode)// 请求码
		{
		// Request code 300 comes from the row click. Result code 300 is only set when
		// WishDetailActivity's confirm button is pressed, so closing that screen any other way
		// does nothing here.
		case 300:
			if (resultCode == 300) {
				Bundle bd = data.getExtras();
				String wish = bd.getString("Wish");
				bd.putString("Wish", wish);
				// Passes the same extras (Wish and ID) back to this activity's caller under result
				// code 200, then finishes so the caller receives them at once.
				setResult(200, data);
				super.onActivityResult(requestCode, resultCode, data);
				this.finish();
				break;
			}

		}

	}

	private void initView() {

		iv_back = (ImageView) findViewById(R.id.iv_back);
		lv_commodity = (PullToRefreshListView) findViewById(R.id.lv_commodity);
		iv_back.setOnClickListener(this);
		relayout_nospeak = (LinearLayout) findViewById(R.id.relayout_nospeak);
		load_layout = (LinearLayout) findViewById(R.id.load_layout);
		iv_sort = (ImageView) findViewById(R.id.iv_sort);
		iv_sort.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.iv_sort:
			// The sheet is built from whatever listblesstype holds at tap time. Until GetBlessType
			// has succeeded it shows only "全部". The type entries come first in list order and "全部"
			// is always last, which onClick(int) relies on.
			actionSheet = new ActionSheet(WishActivity.this)
					.builder().setCancelable(false)
					.setCanceledOnTouchOutside(false);
			for (int i = 0; i < listblesstype.size(); i++) {
				actionSheet.addSheetItem(listblesstype.get(i).getTypeName(),
						ActionSheet.SheetItemColor.Blue, WishActivity.this);
			}
			actionSheet.addSheetItem("全部", ActionSheet.SheetItemColor.Blue,
					WishActivity.this);

			actionSheet.setTitle("祝福语类型");
			actionSheet.show();

			break;
		case R.id.iv_back:
			this.finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Requests the list of greeting types. Its success path hands the response to getResult with
	 * flag 112. Both the success and the failure path stop the list's refresh animation.
	 */
	public void GetBlessType() {
		String url = "http://" + HttpGetBack.farmurl
				+ "/Handle/api/member.ashx?";
		url = url.replaceAll(" ", "%20");
		String Params = "cmd=GetBlessType" + "&token="
				+ application.getMytoken();
		// 签名为参数串加密钥后的 MD5
		url = url + Params + "&sign="
				+ HttpGetBack.MD5Util.MD5(Params + "YOUR_SIGN_KEY");
		// Only the address up to and including '?' is logged, so the token and sign in the query
		// string are left out.
		Log.v("res", "url == " + url.substring(0, url.indexOf('?') + 1));
		HttpUtils http = new HttpUtils();
		// Sets xUtils' response cache expiry to 8000 ms for this HttpUtils instance.
		http.configCurrentHttpCacheExpiry(8000);
		http.send(HttpRequest.HttpMethod.POST, url,
				new RequestCallBack<String>() {
					@Override
					public void onStart() {// 开始请求的时候调用
						super.onStart();
					}

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {// 上传或下载
					}

					@Override
					public void onSuccess(ResponseInfo<String> info) {
						getResult(info.result, 112);
						Log.v("res", "result = " + info.result);
						if (lv_commodity.isRefreshing()) {
							lv_commodity.onRefreshComplete();
						}
					}

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						if (lv_commodity.isRefreshing()) {
							lv_commodity.onRefreshComplete();
						}
					}
				});
	}

	/**
	 * Requests one page of 20 greetings for typeid and hands the response to getResult with flag
	 * 111. Request failures are ignored here.
	 */
	public void GetBless(int page, String typeid) {
		// On a refresh the list is emptied before the request is sent, so the old rows disappear
		// while the new page loads.
		if (isRefresh) {
			listbless.clear();
			adapter.notifyDataSetChanged();
		}
		String url = "http://" + HttpGetBack.farmurl
				+ "/Handle/api/member.ashx?";
		url = url.replaceAll(" ", "%20");
		String Params = "cmd=GetBless&&pagesize=20&page=" + page + "&type="
				+ typeid + "&token=" + application.getMytoken();
		url = url + Params + "&sign="
				+ HttpGetBack.MD5Util.MD5(Params + "YOUR_SIGN_KEY");
		Log.v("res", "url == " + url.substring(0, url.indexOf('?') + 1));
		HttpUtils http = new HttpUtils();
		http.configCurrentHttpCacheExpiry(8000);
		http.send(HttpRequest.HttpMethod.POST, url,
				new RequestCallBack<String>() {
					@Override
					public void onStart() {// 开始请求的时候调用
						super.onStart();
					}

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {// 上传或下载
					}

					@Override
					public void onSuccess(ResponseInfo<String> info) {
						getResult(info.result, 111);
						Log.v("res", "result = " + info.result);
					}

					@Override
					public void onFailure(HttpException arg0, String arg1) {
					}
				});
	}

	/**
	 * Requests a page of goods using the shared page counter, with state sent as goodsName. The
	 * response goes to getResult with flag 100.
	 */
	public void getGoods() {
		String url = "http://" + HttpGetBack.farmurl
				+ "/Handle/API/goods.ashx?";
		url = url.replaceAll(" ", "%20");
		String Params = "cmd=GetGoodsList&GoodsType=&Type=&IsHomepage="
				+ "&pagesize=" + 20 + "&page=" + page + "&goodsName=" + state;
		url = url + Params + "&sign="
				+ HttpGetBack.MD5Util.MD5(Params + "YOUR_SIGN_KEY");
		Log.v("res url = ", url);
		HttpUtils http = new HttpUtils();
		http.configCurrentHttpCacheExpiry(8000);
		http.send(HttpRequest.HttpMethod.POST, url,
				new RequestCallBack<String>() {
					@Override
					public void onStart() {// 开始请求的时候调用
						super.onStart();
					}

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {// 上传或下载
					}

					@Override
					public void onSuccess(ResponseInfo<String> info) {
						getResult(info.result, 100);
						Log.v("res", "result = " + info.result);

					}

					@Override
					public void onFailure(HttpException arg0, String arg1) {
					}
				});
	}

	/**
	 * Adds goods ID to the member's cart with a quantity of 1. On success, getResult with flag 200
	 * shows a toast and adds one to the application's cart count. A network failure shows a
	 * connection toast.
	 */
	public void AddShoppingCart(String ID, String GoodsNum) {

		String url = "http://" + HttpGetBack.farmurl
				+ "/Handle/api/shopping.ashx?";
		url = url.replaceAll(" ", "%20");
		String Params = "cmd=AddShoppingCart&memberID="
				+ application.getMemberID() + "&GoodsID=" + ID + "&GoodsNum="
				+ 1 + "&token=" + application.getMytoken();
		url = url + Params + "&sign="
				+ HttpGetBack.MD5Util.MD5(Params + "YOUR_SIGN_KEY");
		Log.v("res url = ", url.substring(0, url.indexOf('?') + 1));
		HttpUtils http = new HttpUtils();
		http.configCurrentHttpCacheExpiry(8000);
		http.send(HttpRequest.HttpMethod.POST, url,
				new RequestCallBack<String>() {
					@Override
					public void onStart() {// 开始请求的时候调用
						super.onStart();
					}

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {// 上传或下载
					}

					@Override
					public void onSuccess(ResponseInfo<String> info) {// 请求成功后调用

						getResult(info.result, 200);
						Log.v("res", "result = " + info.result);

					}

					@Override
					public void onFailure(HttpException arg0, String arg1) {// 请求不到数据时调用
						Toast.makeText(WishActivity.this, "网络不给力，请确认您的网络连接",
								Toast.LENGTH_LONG).show();
					}
				});
	}

	/**
	 * Handles every response in this activity. An empty body and the body "-1" each produce a
	 * toast. Otherwise the JSON "code" field decides: "0" runs the branch for flag (100 goods, 200
	 * cart, 112 types, 111 greetings), "1" sends the user to LoginActivity, and any other code
	 * shows "data" as a message.
	 */
	public void getResult(String result, int flag) {
		if (result.length() == 0) {
			Toast.makeText(WishActivity.this, "网络不给力，请确认您的网络连接",
					Toast.LENGTH_LONG).show();
		} else if (result.equals("-1")) {
			Toast.makeText(WishActivity.this, "网络连接失败,请重试",
					Toast.LENGTH_LONG).show();
		} else {
			try {
				JSONObject jsonObject = new JSONObject(result);
				if (jsonObject.optString("code").equals("0")) {
					if (flag == 100) {
						JSONArray jsonObjs = new JSONObject(result)
								.getJSONArray("data");
						if (jsonObjs.length() > 0) {
							mListMain.clear();
							for (int i = 0; i < jsonObjs.length(); i++) {
								String jsondata = jsonObjs.getString(i);
								Gson gson = new Gson();
								CommodityData goods = gson.fromJson(jsondata,
										CommodityData.class);
							}
							adapter.notifyDataSetChanged();
						} else {
							Toast.makeText(WishActivity.this, "亲,暂无该物品~",
									Toast.LENGTH_LONG).show();
						}
					} else if (flag == 200) {
						Toast.makeText(WishActivity.this, "已经加入购物车~",
								Toast.LENGTH_SHORT).show();
						application.addShopCarNum(1);
					} else if (flag == 112) {
						// The type list is always replaced, never appended, so repeated pulls do
						// not duplicate sheet entries.
						listblesstype.clear();
						JSONArray jsonObjs = jsonObject.getJSONArray("data");
						for (int i = 0; i < jsonObjs.length(); i++) {
							String jsondata = jsonObjs.getString(i);
							Gson gson = new Gson();
							BlessTypeData blesstype = gson.fromJson(jsondata,
									BlessTypeData.class);
							listblesstype.add(blesstype);
						}
					} else if (flag == 111) {
						// For example, after a pull-up on page 2, isRefresh is false, so the 20
						// new items are appended after the 20 already shown. Any pull-down or type
						// choice clears the list first.
						if (isRefresh) {
							listbless.clear();
						}
						JSONArray jsonObjs = jsonObject.getJSONArray("data");
						for (int i = 0; i < jsonObjs.length(); i++) {
							String jsondata = jsonObjs.getString(i);
							Gson gson = new Gson();
							BlessData bless = gson.fromJson(jsondata,
									BlessData.class);
							listbless.add(bless);
						}
						adapter.notifyDataSetChanged();
					}
				} else if (jsonObject.getString("code").equals("1")) {
					Toast.makeText(WishActivity.this, "登录超时,请重新登录",
							Toast.LENGTH_LONG).show();
					Intent intent = new Intent();
					intent.putExtra("action", "order");
					intent.setClass(WishActivity.this, LoginActivity.class);
					startActivityForResult(intent, 10);
				} else {
					// For any other code, the server's "data" text is shown directly. A missing
					// field or malformed JSON ends in the catch block below and only prints a
					// stack trace.
					String str = jsonObject.getString("data");
					Toast.makeText(WishActivity.this, str, Toast.LENGTH_LONG)
							.show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 按 "|" 拆分字符串
	 * 
	 * @param str
	 * @return
	 */
	private String[] convertStrToArray(String str) {
		// split takes a regular expression, and a bare "|" there means alternation, so it is
		// escaped. For example, "a|b|c" gives ["a", "b", "c"].
		return str.split("\\|"); // 拆分字符为"|"
	}

	/**
	 * Handles taps on the type sheet. As this code uses which, the entries are numbered from 1.
	 * The tap is ignored while no types have loaded.
	 */
	@Override
	public void onClick(int which) {
		if (listblesstype.size() != 0) {
			page = 1;
			isRefresh = true;
			// 最后一项为"全部"
			int i = listblesstype.size() + 1;
			if (i == which) {
				type= mytype;
				GetBless(page, mytype);
			} else {
				type=listblesstype.get(which - 1).getID()+"";
				GetBless(page, listblesstype.get(which - 1).getID()+"");
			}
		}

	}

	private class SpeakAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public SpeakAdapter(Context context) {
			mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {

			return listbless.size();
		}

		@Override
		public Object getItem(int position) {

			return listbless.get(position);
		}

		@Override
		public long getItemId(int position) {

			// The id is the plain index in listbless, and the row-click handler uses it to look up
			// the chosen greeting.
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder = null;
			// Inflates and tags a ViewHolder only for a new row. Recycled rows reuse the tagged
			// holder to avoid repeated findViewById calls.
			if (convertView == null) {
				holder = new ViewHolder();

				convertView = mInflater.inflate(R.layout.item_for_wish, null);
				holder.txt_content = (TextView) convertView
						.findViewById(R.id.txt_content);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// An empty text is set explicitly so a recycled row does not keep the previous item's
			// text.
			if (TextUtils.isEmpty(listbless.get((position))
					.getBlessData())) {
				holder.txt_content.setText("");
			} else {
				holder.txt_content.setText(listbless.get((position))
						.getBlessData());
			}
			return convertView;
		}

		public final class ViewHolder {
			public TextView txt_content;
		}
	}

	class click implements View.OnClickListener {
		int position;

		click(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
		}

	}
}

/*
 * Lets the user pick a sale area from a paged server list and returns it to the caller. onCreate
 * wires the back button, pull-up paging and row clicks, then loads page 1 through GetArea, which
 * only sends a request when a member ID is stored and opens LoginActivity otherwise. getResult
 * parses area objects into mListProvince, the same list CityAdapter shows. Tapping a row puts the
 * area name and code into the launching intent and finishes with result code 10.
 */
package com.cylenor.suystore;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.velvolix.wangzuwang.R;
import com.cylenor.adapter.CityAdapter;
import com.cylenor.application.BaseApplication;
import com.cylenor.data.CityData;
import com.cylenor.data.GetAreaBean;
import com.cylenor.http.HttpGetBack;
import com.cylenor.zxing.view.MaterialProgressBar;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 *类的概述：选择销售区域的类
 */
public class SelectAreaActivity extends Activity{
	private ImageView iv_back;
	private String citytOne;
	private String citytTwo;
	private String citytthree;
	private PullToRefreshListView cityList;
	private MaterialProgressBar md_pb;
	private List<CityData> list;
	private List<CityData> listbefore;
	private List<CityData> listlast;
	BaseApplication application;
	CityAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_area);
		application = (BaseApplication) getApplicationContext();
		initView();
		iv_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// PULL_FROM_END enables only the pull-up gesture, used here to load the next page.
		cityList.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		cityList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				GetArea("1");
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				Log.v("res", "上拉加载更多");
				// Example: after the first load page is 1, so pull-up raises it to 2 and requests
				// "2".
				page++;
				GetArea("" + page);
			}
		});

		// The adapter holds the mListProvince reference itself, so clearing and adding in
		// getResult plus notifyDataSetChanged updates the rows.
		adapter = new CityAdapter(this, mListProvince);
		cityList.setAdapter(adapter);
		cityList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				// the list has a header row, so positions are shifted by one
				Intent tent = getIntent();
				// The area name and code are put into the intent that started this activity, which
				// is returned with result code 10.
				tent.putExtra("city", mListProvince.get(position-1).getAreaName());
				tent.putExtra("code", mListProvince.get(position-1).getAreaCode());
				Toast.makeText(SelectAreaActivity.this, mListProvince
						.get(position-1).getAreaName(), Toast.LENGTH_SHORT).show();
				setResult(10, tent);
				finish();
			}
		});
		// First load uses the field page, which starts at 1.
		GetArea(page+"");
	}

	private void initView() {
		cityList= (PullToRefreshListView) findViewById(R.id.list_citydetail);
		md_pb = (MaterialProgressBar) findViewById(R.id.md_pb);
		iv_back = (ImageView) findViewById(R.id.iv_back);
	}
	/**
	 * Areas currently shown; cleared only when the field page is 1 and a non-empty reply arrives.
	 */
	private List<GetAreaBean> mListProvince = new ArrayList<GetAreaBean>();
	private  int index=0;
	int page = 1;
	/**
	 * The parameter is the page sent to the server; it hides the field page, which getResult reads
	 * instead.
	 */
	public void GetArea(String page) {
		// A missing or empty member ID skips the request and sends the user to LoginActivity.
		if (application.getMemberID()!=null&&application.getMemberID().length()!=0) {
			String url = ("http://"+HttpGetBack.farmurl+"/Handle/api/goods.ashx?").replaceAll(" ", "%20");
			String Params="cmd=GetSaleAreaList&pagesize=20&page="+page;
			// the request is signed with the MD5 of the parameters plus the shared salt
			url+=Params + "&sign=" +
					HttpGetBack.MD5Util.MD5(Params+"SIGN_SALT_PLACEHOLDER");
			Log.v("res url = ", url);
			HttpUtils http = new HttpUtils();
			// Responses are cached for 8000 ms, so the same page asked again within 8 seconds may
			// come from the cache.
			http.configCurrentHttpCacheExpiry(1000*8);
			http.send(HttpRequest.HttpMethod.POST, url,
					new RequestCallBack<String>() {
						@Override
						public void onStart() {
							super.onStart();
						}
						@Override
						public void onFailure(HttpException arg0, String arg1) {

							// The progress bar is hidden on both failure and success.
							if (md_pb.getVisibility() == View.VISIBLE) {
								md_pb.setVisibility(View.GONE);
							}
							if (cityList.isRefreshing()) {
								cityList.onRefreshComplete();
							}
							Toast.makeText(SelectAreaActivity.this, "网络不给力，请确认您的网络连接", Toast.LENGTH_LONG).show();

						}

						@Override
						public void onSuccess(ResponseInfo<String> info) {
							if (md_pb.getVisibility() == View.VISIBLE) {
								md_pb.setVisibility(View.GONE);
							}
							// Flag 100 selects the area-list branch in getResult.
							getResult(info.result, 100);
							Log.v("res", "result = "+info.result);

						}
						@Override
						public void onLoading(long total, long current,
											  boolean isUploading) {
						}
					});
		} else {
			Intent intent = new Intent();
			Toast.makeText(getApplicationContext(), "您还未登录,请登录", Toast.LENGTH_SHORT).show();
			intent.setClass(this, LoginActivity.class);
			startActivity(intent);
		}
	}
	public void getResult(String result, int flag) {
		// Ends the pull indicator first, so every reply finishes the gesture.
		if (cityList.isRefreshing()) {
			cityList.onRefreshComplete();
		}
		if (result.length() == 0) {
			Toast.makeText(this, "网络不给力，请确认您的网络连接", Toast.LENGTH_LONG).show();
		} else if (result.equals("-1")) {
			Toast.makeText(this, "网络连接失败,请重试", Toast.LENGTH_LONG).show();
		} else {
			JSONObject jsonObject;
			try {
				jsonObject = new JSONObject(result);
				// Code "0" is success and "1" a login timeout; other codes are ignored, and a
				// missing code makes getString throw into the catch.
				if (jsonObject.optString("code").equals("0")) {
					if (flag == 100) {
						// "data" is read as a string and parsed again as a JSONArray, so a data
						// value that is not an array text throws JSONException.
						JSONArray jsonObjs = new JSONArray(jsonObject.getString("data"));
						if (jsonObjs.length() > 0) {
							if (page == 1) mListProvince.clear(); // a next page is added below the ones shown
							for (int i = 0; i < jsonObjs.length(); i++) {
								String jsondata = jsonObjs.getString(i);
								Gson gson = new Gson();
								GetAreaBean mGetAreaBean = gson.fromJson(jsondata, GetAreaBean.class);
								Log.v("resTra", mGetAreaBean.getAreaName());
								mListProvince.add(mGetAreaBean);
							}
						} else {
							// Returning here skips notifyDataSetChanged; rows already loaded stay
							// as they are.
							Toast.makeText(this, "亲,暂无区域可选择~", Toast.LENGTH_LONG).show();
							return;
						}
						adapter.notifyDataSetChanged();
					}
				} else if (jsonObject.getString("code").equals("1")) {
					Toast.makeText(this, "登录超时,请重新登录", Toast.LENGTH_LONG).show();
					Intent intent = new Intent();
					intent.setClass(this, LoginActivity.class);
					startActivityForResult(intent, 10);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}

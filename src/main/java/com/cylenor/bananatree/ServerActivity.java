/*
 * Lists the community services of one type, whose title and id arrive in the launching Intent.
 * onCreate sends a GetServiceList request tagged 18, and getResult parses the reply's "data" array
 * into listShop. It then binds a fresh ShopAdapter that draws one row per entry, with a phone icon
 * that calls that entry's principal mobile number. listShop is the single list shared by the
 * callback, the adapter and the sample-data methods. When the parsed list is empty, the list view
 * is hidden and the no-service panel is shown instead.
 */
package com.cylenor.bananatree;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.velvolix.wangzuwang.R;
import com.cylenor.data.ServerData;
import com.cylenor.http.HttpGetBack;
import com.cylenor.http.TaskProcessor;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 社区服务
 */
public class ServerActivity extends Activity implements TaskProcessor {
	@ViewInject(R.id.txt_showadd)
	TextView txt_showadd;
	@ViewInject(R.id.relayout_noserver)
	RelativeLayout relayout_noserver;
	String serverName = "";
	int Servertype = 0;
	ListView lview;
	ShopAdapter adapter;
	/**
	 * The adapter reads this list by position. Nothing in this class removes entries, so every add
	 * shows up as an extra row.
	 */
	ArrayList<ServerData> listShop = new ArrayList<ServerData>();
	/**
	 * If the "serverid" extra is absent, this stays null and string concatenation puts the text
	 * "null" into the request.
	 */
	String ServerId = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_server);
		ViewUtils.inject(this);
		lview = (ListView) findViewById(R.id.list_comserver);
		Intent intent = getIntent();
		serverName = intent.getStringExtra("name");
		Servertype = intent.getIntExtra("server", 0);
		txt_showadd.setText(serverName);

		Servertype = intent.getIntExtra("server", 0);
			ServerId = intent.getStringExtra("serverid");
			// Only page 1 with a page size of 30 is asked for, so at most the first 30 services
			// can appear. RegionCode is sent empty.
			final String sendParams = "cmd=GetServiceList&pagesize=30&page=1&RegionCode=&ServiceTypeID="+this.ServerId;
			// Tag 18 is what getResult checks before it parses, so the two values must stay equal.
			final HttpGetBack hgb = new HttpGetBack(ServerActivity.this,
					18, false);
			hgb.getCataJson("community", sendParams);	}

	// 测试数据
	private void getListData() {
		ServerData shop = new ServerData();
		shop.setDetailAddress("示例服务区域一");
		shop.setServiceName("示例商家一");
		shop.setPrincipalMobile("13000000001");
		listShop.add(shop);
		ServerData shop2 = new ServerData();
		shop2.setDetailAddress("示例服务区域一");
		shop2.setServiceName("示例商家二");
		shop2.setPrincipalMobile("13000000001");
		listShop.add(shop2);
		ServerData shop4 = new ServerData();
		shop4.setDetailAddress("示例服务区域一");
		shop4.setServiceName("示例商家三");
		shop4.setPrincipalMobile("13000000002");
		listShop.add(shop4);
	}

	private void getListData4() {
		ServerData shop = new ServerData();
		shop.setDetailAddress("示例地址一");
		shop.setServiceName("示例商家四");
		shop.setPrincipalMobile("13000000003");
		listShop.add(shop);
		ServerData shop1 = new ServerData();
		shop1.setDetailAddress("示例地址二");
		shop1.setServiceName("示例商家五");
		shop1.setPrincipalMobile("13000000004");
		listShop.add(shop1);
		ServerData shop2 = new ServerData();
		shop2.setDetailAddress("示例地址三");
		shop2.setServiceName("示例商家六");
		shop2.setPrincipalMobile("13000000005");
		listShop.add(shop2);
	}

	private void getListData5() {
		ServerData shop = new ServerData();
		shop.setDetailAddress("示例地址四");
		shop.setServiceName("示例商家七");
		shop.setPrincipalMobile("13000000006");
		listShop.add(shop);
		ServerData shop1 = new ServerData();
		shop1.setDetailAddress("示例地址五");
		shop1.setServiceName("示例商家八");
		shop1.setPrincipalMobile("13000000007");
		listShop.add(shop);
		ServerData shop2 = new ServerData();
		shop2.setDetailAddress("示例地址六");
		shop2.setServiceName("示例商家九");
		shop2.setPrincipalMobile("13000000008");
		listShop.add(shop2);
	}

	private void getListData6() {
		ServerData shop = new ServerData();
		shop.setDetailAddress("示例地址七");
		shop.setServiceName("示例商家十");
		shop.setPrincipalMobile("13000000009");
		listShop.add(shop);
		ServerData shop2 = new ServerData();
		shop2.setDetailAddress("示例地址八");
		shop2.setServiceName("示例商家十一");
		shop2.setPrincipalMobile("13000000010");
		listShop.add(shop2);
		ServerData shop4 = new ServerData();
		shop4.setDetailAddress("示例地址九");
		shop4.setServiceName("示例商家十二");
		shop4.setPrincipalMobile("13000000008");
		listShop.add(shop4);
	}

	private void getListData2() {
		ServerData shop = new ServerData();
		shop.setDetailAddress("示例地址十");
		shop.setServiceName("示例商家十三");
		shop.setPrincipalMobile("13000000003");
		listShop.add(shop);
		ServerData shop2 = new ServerData();
		shop2.setDetailAddress("示例地址十一");
		shop2.setServiceName("示例商家十四");
		shop2.setPrincipalMobile("13000000011");
		listShop.add(shop2);
		ServerData shop4 = new ServerData();
		shop4.setDetailAddress("示例地址十二");
		shop4.setServiceName("示例商家十五");
		shop4.setPrincipalMobile("13000000012");
		listShop.add(shop4);
		ServerData shop3 = new ServerData();
		shop3.setDetailAddress("示例地址十三");
		shop3.setServiceName("示例商家十六");
		shop3.setPrincipalMobile("13000000013");
		listShop.add(shop3);
		ServerData shop5 = new ServerData();
		shop5.setDetailAddress("示例地址十四");
		shop5.setServiceName("示例商家十七");
		shop5.setPrincipalMobile("13000000014");
		listShop.add(shop5);
	}

	private void getListData3() {
		ServerData shop = new ServerData();
		shop.setDetailAddress("示例地址十五");
		shop.setServiceName("示例商家十八");
		shop.setPrincipalMobile("13000000015");
		listShop.add(shop);
		ServerData shop2 = new ServerData();
		shop2.setDetailAddress("示例地址十五");
		shop2.setServiceName("示例商家十九");
		shop2.setPrincipalMobile("13000000016");
		listShop.add(shop2);
		ServerData shop4 = new ServerData();
		shop4.setDetailAddress("示例地址十六");
		shop4.setServiceName("示例商家二十");
		shop4.setPrincipalMobile("13000000017 ");
		listShop.add(shop4);
	}

	/**
	 * 返回
	 * 
	 * @param v
	 */
	@OnClick(R.id.comback)
	private void OnClickBack(View v) {
		finish();
	}

	/**
	 * 服务列表适配器，点击电话图标拨打电话
	 */
	private class ShopAdapter extends BaseAdapter {
		public LayoutInflater mInflater;
		/**
		 * One holder field is reused across calls. Each row keeps its own holder as its view tag,
		 * and this field only points at the one currently being bound.
		 */
		ViewHolder holder = null;

		public ShopAdapter(Context context) {
			this.mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return listShop.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A row is inflated only when there is no view to recycle. A recycled view gets its
			// holder back from the tag set below, and without that setTag the else branch would
			// get null.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = this.mInflater.inflate(R.layout.serverlayout,
						null);
				holder.img = (ImageView) convertView
						.findViewById(R.id.ser_phone);
				holder.name = (TextView) convertView.findViewById(R.id.ser_name);
				holder.data = (TextView) convertView.findViewById(R.id.ser_add);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.name.setText(listShop.get(position).getServiceName());
			holder.data.setText(listShop.get(position).getDetailAddress());
			// A recycled row can be bound to a different position, so a new listener captures the
			// current position. This makes the icon call the number of the row actually shown.
			holder.img.setOnClickListener(new MyOnClickListener(position));
			return convertView;
		}

		class MyOnClickListener implements View.OnClickListener {
			private int pos;

			MyOnClickListener(int position) {
				pos = position;
			}

			@Override
			public void onClick(View v) {
				// ACTION_CALL starts the call straight away, without a dialer confirmation.
				// Android allows this only when the app holds the CALL_PHONE permission.
				Intent intent = new Intent(Intent.ACTION_CALL, Uri
						.parse("tel:"
								+ listShop.get(pos)
										.getPrincipalMobile()));
				startActivity(intent);
			}
		}

		public class ViewHolder {
			public TextView name;
			public TextView data;
			public ImageView img;
		}
	}

	@Override
	public void getResult(String result, int WhatinfoTag) {
		// Uses the same error split as the other screens: an empty reply means no network, "-1"
		// means the connection failed, and anything else is parsed. Parse failures are swallowed.
		if (result.length() == 0) {
			Toast.makeText(ServerActivity.this, "网络不给力，请确认您的网络连接", Toast.LENGTH_LONG)
					.show();
		} else if (result.equals("-1")) {
			Toast.makeText(ServerActivity.this, "网络连接失败,请重试", Toast.LENGTH_LONG).show();
			} else {
			
			try {
				String code = new JSONObject(result).getString("code");
				if (code.equals("0") && WhatinfoTag==18) {
					JSONArray jsonObjs = new JSONObject(result)
							.getJSONArray("data");
					// New entries are appended after any already in listShop, not swapped in for
					// them.
					for (int i = 0; i < jsonObjs.length(); i++) {
						String jsondata = jsonObjs.getString(i);
						Gson gson = new Gson();
						ServerData service = gson.fromJson(jsondata, ServerData.class);
						listShop.add(service);
					}
					// A new adapter is built and set after each successful reply, rather than the
					// old one being refreshed.
					adapter = new ShopAdapter(this);
					lview.setAdapter(adapter);
					// The empty panel is shown only when nothing at all is in the list. Nothing in
					// this class hides it again.
					if(listShop.size()==0){
						relayout_noserver.setVisibility(View.VISIBLE);
						lview.setVisibility(View.GONE);
					}
				}
			} catch (Exception e) {
			}
		}
	}
}

/*
 * Shows the store name kept by the application and asks the server for the store list of the
 * application's community. The request goes to HttpGetBack with this activity and the tag 66. The
 * reply comes back through getResult, which fills send_add with a store's detail address only when
 * the tag is 66 and the JSON code is "0". Any other reply leaves the address label as laid out.
 */
package com.cylenor.bananatree;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.velvolix.wangzuwang.R;
import com.cylenor.application.BaseApplication;
import com.cylenor.data.StoreData;
import com.cylenor.http.HttpGetBack;
import com.cylenor.http.TaskProcessor;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 销售地点
 */
public class SellActivity extends Activity implements TaskProcessor{
	@ViewInject(R.id.txt_showadd)
	TextView txt_store;
	@ViewInject(R.id.send_add)
	TextView send_add;
	BaseApplication application;
	@ViewInject(R.id.txt_storename)
	TextView txt_storename;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sell);
		ViewUtils.inject(this);
		application=(BaseApplication) getApplicationContext();
		txt_store.setText(String.valueOf(application.getStoreName()));
		txt_storename.setText(String.valueOf(application.getStoreName()));
		// The community id from the application selects which stores the server returns.
		final String sendParams = "cmd=GetStoreList&CommunityID="+application.getCommunityID();
		final HttpGetBack hgb = new HttpGetBack(SellActivity.this,
				66, false);
		hgb.getCataJson("community", sendParams);
	}

	@OnClick(R.id.comback)
	private void onClickBack(View v) {
		finish();
	}

	@Override
	public void getResult(String result, int WhatinfoTag) {
		// An empty reply and the literal "-1" get different messages. Every other reply is treated
		// as JSON.
		if (result.length() == 0) {
			Toast.makeText(SellActivity.this, "网络不给力，请确认您的网络连接", Toast.LENGTH_LONG)
					.show();
		} else if (result.equals("-1")) {
			Toast.makeText(SellActivity.this, "网络连接失败,请重试", Toast.LENGTH_LONG).show();
			} else {
			
			// Malformed JSON, a missing "code" or "data" field, or a Gson failure lands in the
			// empty catch, so the screen stays unchanged.
			try {
				String code = new JSONObject(result).getString("code");
				if (code.equals("0") && WhatinfoTag==66) {
					JSONArray jsonObjs = new JSONObject(result)
							.getJSONArray("data");
					// Each element overwrites the same label, so the last store wins. With three
					// stores, only the third address stays shown, and an empty array changes
					// nothing.
					for (int i = 0; i < jsonObjs.length(); i++) {
						String jsondata = jsonObjs.getString(i);
						Gson gson = new Gson();
						StoreData store = gson.fromJson(jsondata, StoreData.class);
						send_add.setText("商家地址:"+store.getDetailAddress());
					}
				}
			} catch (Exception e) {
			}
		}
	}
	
}

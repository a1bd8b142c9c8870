/*
 * Shows a list of communities fetched from the server and lets the user pick one. onCreate sends a
 * request with flag 15. getResult parses the reply into listdata and binds LeftAdapter, which
 * marks the row whose id equals comid. A tap either stores the choice, writes com.xml, updates the
 * member and opens MainActivity, or returns the name and id to the caller. The "action" extra
 * picks which of these happens.
 */
package com.cylenor.bananatree;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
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
import com.cylenor.application.BaseApplication;
import com.cylenor.data.CommunityData;
import com.cylenor.data.SaveComData;
import com.cylenor.db.XmlFun;
import com.cylenor.http.HttpGetBack;
import com.cylenor.http.TaskProcessor;
import com.cylenor.suystore.MainActivity;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CommunityActivity extends Activity implements TaskProcessor {//切换小区
	@ViewInject(R.id.listView_com)
	private ListView listView_com;

	@ViewInject(R.id.edit_com)
	private EditText edit_com;
	
	@ViewInject(R.id.relayout_loadcom)
	RelativeLayout relayout_loadcom;
	
	BaseApplication application;
	
	/**
	 * Set true only when the launching intent carries the extra "action" equal to "first".
	 * Otherwise a tap returns the chosen community to the caller instead of opening the main page.
	 */
	Boolean action=false;//false需要返回，true，跳转新的页面
	
	/**
	 * Holds the application's community id, read once in onCreate. getView compares each row's id
	 * against it, so changing the selection later does not move the check mark.
	 */
	String comid=new String();
	
	/*
	 * listdata返回数据集合
	 */
	List<CommunityData> listdata = new ArrayList<CommunityData>();

	LeftAdapter adapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_community);
		ViewUtils.inject(this);
		String strAction=getIntent().getStringExtra("action");
		// strAction is tested for null first because a caller that passes no extra gets null from
		// getStringExtra.
		if (strAction!=null&&strAction.equals("first")) {
			action=true;
		}
		application=(BaseApplication)getApplicationContext();
		comid=application.getCommunityID();
	    listView_com.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				if (action) {//跳转到主页
					// The file lives in the app's private files directory as com.xml.
					// FileOutputStream truncates any existing file, so only the latest selection
					// is kept there.
					String path = getFilesDir().getPath();
					path += "/com.xml";
					FileOutputStream f = null;
					try {
						f = new FileOutputStream(path);
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					}
					// The application fields are updated before the UpdateMember request is built,
					// so the request carries the newly chosen CommunityID.
					application.setCommunityID(listdata.get(position).getCommunityID());
					application.setCommunityName(listdata.get(position).getCommunityName());
					SaveComData data = new SaveComData();
					data.setComId(listdata.get(position).getCommunityID());
					String p =listdata.get(position).getCommunityName();
					data.setComName(p);
					data.setId(1); 
					try {
						XmlFun.saveCom(data, f);
					} catch (Exception e) {
						e.printStackTrace();
					}
					// UpdateMember is sent only when a non-empty member id exists. Its reply (flag
					// 56) has no branch of its own in getResult beyond hiding the loading layout.
					if (application.getMemberID()!=null&&application.getMemberID().length()!=0) {
						String sendParams = "cmd=UpdateMember&memberID="
								+ application.getMemberID() + "&CommunityID="+application.getCommunityID()+"&token="+ application.getMytoken();
						new HttpGetBack(CommunityActivity.this, 56, false)
								.getCataJson("member", sendParams);
					}
					
					Intent tent=new Intent(CommunityActivity.this,MainActivity.class);
					startActivity(tent);
					finish();
				}else {
					// The launching intent is reused as the result. The caller receives result
					// code 10 with the extras "community" and "communityid".
					Intent tent=getIntent();
					tent.putExtra("community", listdata.get(position).getCommunityName());
					tent.putExtra("communityid",listdata.get(position).getCommunityID());
					CommunityActivity.this.setResult(10, tent);
					finish();
				}

			} 
			
		});
		// Flag 15 tags this request so getResult knows to fill the list from its reply.
		String sendParams = "cmd=GetCommunityList";
		new HttpGetBack(CommunityActivity.this, 15, false)
				.getCataJson("community", sendParams);
	}
	/**
	 * 返回
	 */
	@OnClick(R.id.top_frag_img_back)
	private void OnClickBack(View v){
		finish();
	}
	
	@Override
	public void getResult(String result, int flag) {
		// An empty result and "-1" are treated as network failures. Any other string is parsed as
		// JSON and acted on only when its "code" is "0".
		if (result.length() == 0) {
			Toast.makeText(this, "网络不给力，请确认您的网络连接", Toast.LENGTH_LONG).show();
			
		} else if (result.equals("-1")) {
			Toast.makeText(this, "网络连接失败,请重试", Toast.LENGTH_LONG).show();
		} else {
			try {
				JSONObject jsonObject=new JSONObject(result);
				if (jsonObject.getString("code").equals("0"))
				{
					if (flag == 15) {
						JSONArray jsonObjs = new JSONObject(result)
								.getJSONArray("data");
						// Each element of "data" is turned into a CommunityData by Gson and
						// appended to listdata. A reply with 3 elements adds 3 rows before the
						// adapter is created and attached.
						for (int i = 0; i < jsonObjs.length(); i++) {
							String jsondata = jsonObjs.getString(i);
							Gson gson = new Gson();
							CommunityData community = gson.fromJson(jsondata,
									CommunityData.class);
							listdata.add(community);
						}
						
						adapter = new LeftAdapter(this);
						listView_com.setAdapter(adapter);
					}
					
				}
			} catch (Exception e) {
				
			}
		}
		// Runs after every branch, including errors and parse failures, so the loading overlay
		// never stays up once a reply arrives.
		relayout_loadcom.setVisibility(View.GONE);
	}
	/*
	 * 小区列表适配器
	 */
	private class LeftAdapter extends BaseAdapter {

		private LayoutInflater mInflater;

		public LeftAdapter(Context context) {
			this.mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		public int getCount() {
			return listdata.size();
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			// The row id is simply the position, matching the position index used by the click
			// listener.
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A recycled row reuses the ViewHolder stored in its tag, avoiding repeated
			// findViewById calls.
			if (convertView == null) {

				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.layout_community, null);
				holder.type_name = (TextView) convertView
						.findViewById(R.id.txt_comname);
				holder.type_address=(TextView) convertView
						.findViewById(R.id.txt_comaddress);
				holder.com_check=(ImageView)convertView
						.findViewById(R.id.imcom_check);
				convertView.setTag(holder);
			} else {

				holder = (ViewHolder) convertView.getTag();
			}
			holder.type_name.setText(listdata.get(position).getCommunityName());
			// The region name and detail address are joined with no separator.
			holder.type_address.setText(listdata.get(position).getRegionName() + listdata.get(position).getDetailAddress());
			if (listdata.get(position).getCommunityID().equals(comid)) {
				holder.com_check.setVisibility(View.VISIBLE);
			}else {
				holder.com_check.setVisibility(View.GONE);
			}
			return convertView;

		}

		public final class ViewHolder {
			public TextView type_name;
			public TextView type_address;
			public ImageView com_check;
		}
	}
}

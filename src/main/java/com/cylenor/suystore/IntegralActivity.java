/*
 * Lists a member's points history, twenty rows per page, loading more when the list is pulled up
 * from its end. GetIntegral builds a signed POST URL from the member ID and token held by
 * BaseApplication. It sends the request with xUtils HttpUtils and passes the reply to getResult
 * with flag 121. getResult parses the JSON with Gson, sets the total and appends the rows to
 * listintegal, which ListAdapter renders. Each row shows an income or payment icon, a type label
 * and a date.
 */
package com.cylenor.suystore;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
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
import com.velvolix.wangzuwang.R;
import com.cylenor.application.BaseApplication;
import com.cylenor.data.IntegralData;
import com.cylenor.data.Total;
import com.cylenor.http.HttpGetBack;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

/**
 * 积分记录
 *
 */
public class IntegralActivity extends Activity implements View.OnClickListener{

	private PullToRefreshListView lv_integral;
	private TextView tv_integral;
	private ImageView iv_back;
	/**
	 * Next page to request. A pull-up raises it before fetching, and a failed fetch lowers it
	 * back.
	 */
	private int page = 1 ;
	private BaseApplication application;
	private String memberID;
	private String token ;
	/**
	 * Every row received so far. Responses are only ever appended here, and ListAdapter reads this
	 * list directly.
	 */
	private List<IntegralData> listintegal = new ArrayList<IntegralData>();
	IntegralData integ = new IntegralData();
	/**
	 * Type labels indexed by integral type minus one, taken from IntegralData.getType() when the
	 * activity is constructed.
	 */
	private String [] Description = integ.getType();
	private String integral = "0";
	private ListAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_integral);
		tv_integral = (TextView) findViewById(R.id.tv_integral);
		application = (BaseApplication)getApplicationContext();
		memberID = application.getMemberID();
		token = application.getMytoken();
		iv_back =(ImageView) findViewById(R.id.iv_back);
		lv_integral = (PullToRefreshListView) findViewById(R.id.lv_integral);
		// Only pull-from-end is enabled, so onPullUpToRefresh is the callback that normally fires,
		// and it loads the next page.
		lv_integral.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		lv_integral.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				GetIntegral(1);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				Log.v("res", "上拉加载更多");
				page++;
				GetIntegral(page);
			}
		});
		adapter = new ListAdapter(
				IntegralActivity.this);
		lv_integral.setAdapter(adapter);
		lv_integral.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
			}
		});
		GetIntegral(page);
		iv_back.setOnClickListener(this);
	}
	/**
	 * 获取结果
	 */
	public void getResult(String result, int flag) {
		Log.v("res ", result);
		if (result.length() == 0) {
			Toast.makeText(this, "网络不给力，请确认您的网络连接", Toast.LENGTH_LONG).show();
		} else if (result.equals("-1")) {
			Toast.makeText(this, "网络连接失败,请重试", Toast.LENGTH_LONG).show();
		} else {
			try {
				JSONObject jsonData = new JSONObject(result);
				// Rows are used only when code is "0" and flag is 121, the value GetIntegral's
				// success callback passes. The total fills the header, and the new rows are
				// appended before the adapter is notified.
				if (jsonData.optString("code").equals("0")) {
					if (flag ==121){
						Gson gson = new Gson();
						String Data = new JSONObject(result).getString("data");
						Total total = gson.fromJson(Data, Total.class);
						tv_integral.setText(total.getTotal());
						listintegal.addAll(total.getRows());
						//更改适配器
						adapter.notifyDataSetChanged();
					}
				} 
			} catch (Exception e) {
				Log.v("res", "Exception ==  "+e.toString());
			}
		}
	}
	/**
	 * 获取积分记录
	 * @param page
	 */
	public void GetIntegral(int page){
		String url = "http://" + HttpGetBack.farmurl + "/Handle/api/member.ashx?";
		String Params = "cmd=GetIntegralList&memberID="+memberID+"&pagesize=20&page="+page+"&token="+token;
		// The sign is the MD5 of the exact Params string followed by a fixed suffix. It must be
		// computed after all parameters are joined, in the same order.
		url += Params + "&sign="+HttpGetBack.MD5Util.MD5(Params+"YOUR_SIGN_SALT");
		Log.v("res url = ", url);
		HttpUtils http = new HttpUtils();
		// Cached responses for the same URL are reused for eight seconds (1000 * 8 ms).
		http.configCurrentHttpCacheExpiry(1000 * 8);
		http.send(HttpRequest.HttpMethod.POST, url, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException error, String msg) {
				// Here page is the method parameter, so the check reads the page that was
				// requested while the decrement applies to the field.
				lv_integral.onRefreshComplete();
				if (page > 1) IntegralActivity.this.page--; // the next pull asks for this page again
				Toast.makeText(IntegralActivity.this, "网络不给力，请确认您的网络连接", Toast.LENGTH_LONG).show();
			}	
			@Override
			public void onSuccess(ResponseInfo<String> info) {
				lv_integral.onRefreshComplete();
				getResult(info.result, 121);	
			}
			@Override
			public void onStart() {
				super.onStart();

			}

			@Override
			public void onLoading(long total, long current, boolean isUploading) {
			}
		});
	}	
	public class ListAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private Context mContext;
		private int num;
		private int type;
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		public ListAdapter(Context c) {
			mContext = c;
			mInflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return listintegal.size();
		}

		@Override
		public Object getItem(int position) {
			return listintegal.get(position);
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(int index, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				/* 引入XML布局实现 */
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.list_item_for_integral, null);			
				holder.image = (ImageView) convertView.findViewById(R.id.im_image);
				holder.num = (TextView) convertView.findViewById(R.id.tv_num);
				holder.text1 = (TextView) convertView.findViewById(R.id.text1);
				holder.description = (TextView) convertView.findViewById(R.id.tv_description);
				holder.time = (TextView) convertView.findViewById(R.id.tv_time);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			/* 填充数据  */
			if (!(listintegal.get(index).getIntegralNum()==null)) {
				num = Integer.parseInt(listintegal.get(index).getIntegralNum());
				type = Integer.parseInt(listintegal.get(index).getIntegralType());
				if (num>0){
					holder.image.setImageResource(R.drawable.integral_icon_income);
					holder.text1.setText("获得");
					holder.num.setTextColor(getResources().getColor(R.color.b1));
				}else if(num < 0){
					holder.image.setImageResource(R.drawable.integral_icon_pay);
					holder.text1.setText("支付");
					holder.num.setTextColor(getResources().getColor(R.color.red));
				}else {
					holder.image.setImageResource(R.drawable.no_photo);
					holder.text1.setText("无");
				}
				
				holder.num.setText(Math.abs(num)+"");
				// Types 11, 12 and 13 share the labels of 8, 9 and 10. For example, type 12
				// becomes 9 and reads Description[8], while type 1 reads the first label.
				if (type==13) {
					type =10;
				}else if (type==12) {
					type=9;
				}else if (type==11) {
					type =8;
				}
				holder.description.setText(Description[type-1]);
				String str =listintegal.get(index).getCreateTime();
				// The digits between "(" and "+" are read as epoch milliseconds. A value
				// containing "(1400000000000+0800)" yields 1400000000000, formatted as yyyy-MM-dd.
				// A missing "(" or "+" makes substring or parseLong throw.
				int po1 = str.indexOf("(");
				int po2 = str.indexOf("+");
				String temp = str.substring(po1+1, po2);
				Date date = new Date(Long.parseLong(temp));
				holder.time.setText(format.format(date));
			}			
			return convertView;
		}
		/**
		 * Stored as the convertView tag, so recycled rows skip the findViewById lookups.
		 */
		class ViewHolder {
			public ImageView image;
			public TextView num;
			public TextView text1;
			public TextView description;
			public TextView time;
		}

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
}

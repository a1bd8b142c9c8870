/*
 * Lists the user's push messages fetched from the server and opens a detail screen for the one
 * tapped. onCreate builds the views and reads a user code from the first record of an XML file in
 * app storage. It passes that code to getMyMessage, which sends a signed request whose callbacks
 * hide the loading UI and hand the body to getResult. getResult parses the JSON data array with
 * Gson into ListMessage, the list that SpeakAdapter renders and the item click handler reads.
 * Every change to that list is followed by notifyDataSetChanged.
 */
package com.cylenor.suystore;

import android.app.Activity;
import android.app.ProgressDialog;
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

import cn.jpush.android.api.JPushInterface;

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
import com.cylenor.data.CodeData;
import com.cylenor.data.MessageBean;
import com.cylenor.db.DateUtils;
import com.cylenor.db.XmlFun;
import com.cylenor.http.HttpGetBack;
import com.cylenor.pd.Dialog_Go;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyPushMessage extends Activity implements View.OnClickListener{
	ImageView car_del;
	PullToRefreshListView list_comment;	// 消息列表
	LinearLayout relayout_nospeak,load_layout;	// 没有消息布局、加载中布局
	SpeakAdapter adapter;
	ProgressDialog pd;
	String[] szPhoto;
	private int PageIndex = 1;						//定义页
	private int Type = 0;							// 类型索引
	/**
	 * Never changed in the shown code, so every successful response replaces the list instead of
	 * appending to it.
	 */
	private Boolean isRefresh = true;				// 是否刷新
	private List<MessageBean> ListMessage = new ArrayList<MessageBean>();	// 消息数组
	BaseApplication application ;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_push_message);
		
		application = (BaseApplication) getApplicationContext();
		
		initView();
		// The same flag is set again in onDestroy, so it is true both while this screen is open
		// and after it closes.
		application.setIsPushMessageEmpty(true);
		
		// Pull gestures are disabled, so the listener below only logs and no page-based loading
		// happens.
		list_comment.setMode(PullToRefreshBase.Mode.DISABLED);
		list_comment.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				Log.v("resTra", "下拉刷新... ");
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				Log.v("resTra", "上拉加载更多... ");
			}
		});
		list_comment.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				Intent intent = new Intent();
				// Type 2 opens the order screen with its OrderID; every other type opens the text
				// viewer with the message.
				if (ListMessage.get((int) id).getMessageType()==2) {
					intent.putExtra("OrderID", ListMessage.get((int) id).getOrderID());

					intent.setClass(MyPushMessage.this, WaitOrderActivity.class);
					startActivity(intent);					
				}else {
					// Concatenating with "" turns a null message into the text "null" instead of
					// passing null.
					intent.putExtra("Message", ListMessage.get((int) id).getMessage()+"");
					
					intent.setClass(MyPushMessage.this, SystemMessageActivity.class);
					startActivity(intent);					
				}

			}
		});
		adapter = new SpeakAdapter(this); 
		list_comment.setAdapter(adapter);
		
		// pd only exists after initView, and either request callback dismisses it.
		pd.show();
		
		String userCode = "";

		String path = getFilesDir().getPath();
		path +="/bananatree.xml";
		// If the file is missing, cannot be opened or fails to parse, list stays empty and the
		// request goes out with an empty user code.
		if(LoadActivity.fileIsExists(path)){

			List<CodeData> list = new ArrayList<CodeData>();
			FileInputStream is=null;
			try {
				is = new FileInputStream(path);
			} catch (FileNotFoundException e1) {
				e1.printStackTrace();
			}
			try {
				list= XmlFun.getPersons(is);
			}catch (Exception e) {
				e.printStackTrace();
			}
			// Only the code from the first parsed record is used.
			if (!list.isEmpty()) userCode = list.get(0).getCode();
		}		
		getMyMessage("" + userCode);

		// Clears all notifications JPush has posted for this app once the list screen opens.
		JPushInterface.clearAllNotifications(getApplicationContext());
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		application.setIsPushMessageEmpty(true);
	}
	/**
	 * Must run before anything touches list_comment, load_layout or pd, which stay null until
	 * here.
	 */
	private void initView() {
		car_del = (ImageView) findViewById(R.id.car_del);
		car_del.setOnClickListener(this);
		list_comment = (PullToRefreshListView) findViewById(R.id.list_comment);
		relayout_nospeak = (LinearLayout) findViewById(R.id.relayout_nospeak);
		load_layout = (LinearLayout) findViewById(R.id.load_layout);
		pd = Dialog_Go.getProgressDialog(this);				
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.car_del:
			finish();
			break;

		default:
			break;
		}
	}
	 /**
     * 获取我的消息
     * @param mobile
     */
    public void getMyMessage(String mobile)
    {
    	// Only the host part gets its spaces encoded; the parameters are appended after replaceAll
    	// and are sent as they are.
    	String ip = "http://" + HttpGetBack.farmurl + "/Handle/api/base.ashx?";
    	String url = ip.replaceAll(" ", "%20");
    	// The sign is the MD5 of exactly this parameter string plus a fixed suffix, so changing
    	// any parameter or its order changes the sign.
    	String Params = "cmd=getmessage&mobile=" + mobile + "&token=" + application.getMytoken()  ;
   	 	url +=Params + "&sign="
				+ HttpGetBack.MD5Util.MD5(Params + "YOUR_SIGN_SALT");
   	 	
   	 	Log.v("res url = ", ip );
		HttpUtils http = new HttpUtils();
		// Sets the cache expiry for this HttpUtils instance to 8000 ms.
		http.configCurrentHttpCacheExpiry(8000L);
     	// The parameters travel in the query string even though the method is POST.
     	http.send(HttpRequest.HttpMethod.POST, url,
			new RequestCallBack<String>() {

				@Override
				public void onFailure(HttpException arg0, String arg1) {
					// Both callbacks end the refresh, hide the loading layout and dismiss the
					// dialog in the same way, so a failed request still clears the loading UI.
					if(list_comment.isRefreshing())
						list_comment.onRefreshComplete();
		   	            if(load_layout.getVisibility() == View.VISIBLE)
		   	            	load_layout.setVisibility(View.GONE);
		   	            if(pd.isShowing()){
							pd.dismiss();
						}
		   	            Toast.makeText(MyPushMessage.this,"网络不给力，请确认您的网络连接", Toast.LENGTH_LONG).show();
				}

				@Override
				public void onLoading(long total, long current,
						boolean isUploading) {

				}

				@Override
				public void onStart() {
					super.onStart();
				}

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					if(list_comment.isRefreshing())
						list_comment.onRefreshComplete();
	   	            if(load_layout.getVisibility() == View.VISIBLE)
	   	            	load_layout.setVisibility(View.GONE);
	   	            if(pd.isShowing()){
						pd.dismiss();
					}		   	            
	   	            // The flag value 100 is not read by getResult.
	   	            getResult(responseInfo.result,100);
					Log.v("res", "result = " + responseInfo.result );
				}
			});
    }
    public void getResult(String response,int flag){
    	Log.v("res ",response);
    	// An empty body and the string "-1" each show a toast; any other text is parsed as JSON.
    	if (response.length() == 0) {
            Toast.makeText(MyPushMessage.this, "网络不给力，请确认您的网络连接",Toast.LENGTH_LONG).show();
        } else if (response.equals("-1")) {
            Toast.makeText(MyPushMessage.this, "网络连接失败,请重试",Toast.LENGTH_LONG).show();
        } else {
        	try {
        		JSONObject jsonObject = new JSONObject(response);
            	// Only code "0" is handled; any other code passes silently, and a missing data
            	// array or bad JSON ends in the catch, which only logs.
            	if (jsonObject.optString("code").equals("0")) {
            		
            		JSONArray jsonObjs = jsonObject.getJSONArray("data");
            		
            		Log.v("res length ===== ", "" + jsonObjs.length());
            		// The old list is cleared first; an empty array shows the no-message layout,
            		// and a non-empty one hides it if it is visible.
            		if (isRefresh) {
            			ListMessage.clear();
                        if (jsonObjs.length() == 0) {
                        	relayout_nospeak.setVisibility(View.VISIBLE);
                        	adapter.notifyDataSetChanged();
                        } else if (relayout_nospeak.getVisibility() == View.VISIBLE)
                        {
                        	relayout_nospeak.setVisibility(View.GONE);
                        }
                    }
            		// An empty array also reaches the else branch, so a load with no messages
            		// shows both the empty layout and the no-more toast.
            		if (jsonObjs.length() > 0) {
                        for (int i = 0; i < jsonObjs.length(); i++) {
                        	String jsondata = jsonObjs.getString(i);
                    		// Each array element is read as a JSON string and mapped onto
                    		// MessageBean by field name.
                    		Gson gson = new Gson();
                    		MessageBean message = gson.fromJson(jsondata, MessageBean.class);
                    		ListMessage.add(message);
                        }
                        // A single notify after the loop redraws the list once for the whole
                        // batch.
                        adapter.notifyDataSetChanged();
                    }
            		else {
            			 Toast.makeText(MyPushMessage.this, "亲,没有更多可加载的了~", Toast.LENGTH_SHORT).show();
                    }
            		
            		
            	}
        		
			} catch (Exception e) {
				Log.v("res", "dasdasdas22 " + e.toString());
			}
        	
        }    	
    }
    private class SpeakAdapter extends BaseAdapter { 
    	
        private LayoutInflater   mInflater; 
       
        public SpeakAdapter(Context context) { 
        	
            this.mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
        } 
       
        public int getCount() {
            return ListMessage.size(); 
        } 
       
        public Object getItem(int position) {
            return ListMessage.get(position); 
        } 
       
        /**
         * The position doubles as the id, which the item click handler uses to index ListMessage.
         */
        public long getItemId(int position) {
            return position; 
        } 
       
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A new row is inflated and its child views are cached in a ViewHolder tag, while a
            // recycled row takes the holder back from its tag. Every field is then set again, so
            // no old content shows.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.item_message, null);
                holder.layout_item = (LinearLayout) convertView .findViewById(R.id.layout_item);
                holder.txt_message_type = (TextView) convertView .findViewById(R.id.txt_message_type);
                holder.txt_message_time = (TextView) convertView .findViewById(R.id.txt_message_time);
                holder.txt_content = (TextView) convertView .findViewById(R.id.txt_content);
                holder.iv_message = (ImageView) convertView .findViewById(R.id.iv_message);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Type 1 gets the system label and icon; every other value, not only 2, gets the order
            // label and icon.
            if (ListMessage.get(position).getMessageType()==1) {
            	holder.txt_message_type.setText("系统消息");
            	holder.iv_message.setImageResource(R.drawable.icon_msg_system);
			}
            else {
            	holder.txt_message_type.setText("订单消息");
            	holder.iv_message.setImageResource(R.drawable.icon_msg_order);
			}
            if (TextUtils.isEmpty(ListMessage.get(position).getSendTime())) {
				holder.txt_message_time.setText("");
			} else {
				// For a SendTime like /Date(123+0800)/, the substring from index 6 up to the first
				// + is 123, which is passed to timestampToDate.
				holder.txt_message_time.setText(""+ DateUtils.timestampToDate(ListMessage.get(position).getSendTime().substring(6, ListMessage.get(position).getSendTime().indexOf("+"))));
			}            
            if (TextUtils.isEmpty(ListMessage.get(position).getMessage())) {
				holder.txt_content.setText("");
			} else {
				holder.txt_content.setText(ListMessage.get(position).getMessage());
			}
            
            return convertView; 
        } 
       
        /**
         * Holds one row's child views, so findViewById runs only when a row is first inflated.
         */
        public final class ViewHolder { 
        	public LinearLayout layout_item;
			public TextView txt_message_type;
        	public TextView txt_message_time;
        	public TextView txt_content;
        	public ImageView iv_message;
        } 
    } 
    class click implements View.OnClickListener{
    	int position;    	
		click(int position) {
			this.position = position;
		}
		@Override
		public void onClick(View v) {
			
		}
    }
    /**
     * -------------------------------------------------------
     * 公共方法
     */
    private String[] convertStrToArray(String str)
    {
    	// The bar is escaped because split takes a regex, in which a bare | matches the empty
    	// string; "a|b" gives [a, b].
    	return str.split("\\|"); //按"|"拆分字符串
    }

}

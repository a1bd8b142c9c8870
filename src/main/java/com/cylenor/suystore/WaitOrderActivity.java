/*
 * Shows one order's details and lets the user act on it according to its state: pay, cancel,
 * confirm receipt, review items, apply for a return, or delete it. onCreate reads the order ID
 * from the launching Intent and posts a getOrderList request; the reply reaches getResult with
 * flag 200, which stores the parsed order and calls setUI to fill the views and pick the action
 * buttons from the numeric order state. Each action posts an EditOrderState request with a new
 * state; getResult branches on the request's flag to update the screen. Alipay results come back
 * through mHandler and WeChat results through a registered broadcast; both mark the order as state
 * 20 locally.
 */
package com.cylenor.suystore;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.velvolix.wangzuwang.R;
import com.cylenor.application.BaseApplication;
import com.cylenor.data.Detail;
import com.cylenor.data.GoodsCarData;
import com.cylenor.data.OrderData;
import com.cylenor.data.OrderDetailData;
import com.cylenor.data.WxPayBean;
import com.cylenor.db.DateUtils;
import com.cylenor.http.HttpGetBack;
import com.cylenor.http.TaskProcessor;
import com.cylenor.pay.PayResult;
import com.cylenor.roundedimageview.CustomShapeImageView;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 *订单详情
 */
public class WaitOrderActivity extends Activity implements TaskProcessor,View.OnClickListener {
    @ViewInject(R.id.txt_ordersend)
    TextView txt_ordersend;
    @ViewInject(R.id.txt_ordercancel)
    TextView txt_ordercancel;
    @ViewInject(R.id.relayout_two)
    private RelativeLayout relayout_two;
    @ViewInject(R.id.relayout_one)
    private RelativeLayout relayout_one;
    @ViewInject(R.id.txt_ordersure)
    TextView txt_ordersure;
    @ViewInject(R.id.del_order)
    TextView del_order;
    @ViewInject(R.id.tv_ok_order)
    TextView ok_order;
    @ViewInject(R.id.txt_two)
    TextView txt_two;
    @ViewInject(R.id.txt_one)
    TextView txt_one;
    @ViewInject(R.id.order_sure)
    private ImageView order_sure;
    @ViewInject(R.id.order_send)
    private ImageView order_send;
    @ViewInject(R.id.order_ok)
    private ImageView order_ok;
    @ViewInject(R.id.list_orderthin)
    private ListView list_orderthin;
    @ViewInject(R.id.order_num)
    private TextView order_num;
    @ViewInject(R.id.order_paytype)
    private TextView order_paytype;
    @ViewInject(R.id.order_allmoney)
    TextView order_allmoney;
    @ViewInject(R.id.order_add)
    private TextView order_add;
    @ViewInject(R.id.order_phone)
    private TextView order_phone;
    @ViewInject(R.id.order_sendpay)
    TextView order_sendpay;
    @ViewInject(R.id.order_time)
    private TextView order_time;
 @ViewInject(R.id.txt_title)
 private TextView txt_title;
 TextView num;

 private TextView sure_order;
 
    /**
     * Whole parsed reply from the order request; setUI reads its first element through myOrder,
     * and the payment success messages read its points value.
     */
    private OrderData order2;
 /**
  * Starts as an empty placeholder so the click handlers have an object before the load finishes;
  * setUI replaces it with the first order of the reply.
  */
 OrderDetailData order = new OrderDetailData();
 /**
  * Line items of the order, appended by setUI; the list adapter, the return screen and the review
  * list all read from it.
  */
 List<Detail> detail=new ArrayList<Detail>();
 BaseApplication application;
 private IWXAPI api;
 private ArrayList<GoodsCarData> listCar = new ArrayList<GoodsCarData>();// 购物车中的东西
    private ArrayList<Detail> sendlistCar = new ArrayList<Detail>();// 待评价的商品
    private ArrayList<OrderData> myOrder = new ArrayList<OrderData>();
    /**
     * Starts as the Intent's order ID; after a cancel, or when a cancelled order is shown, it is
     * reset to order.getID() so DeleteOrders sends that ID.
     */
    private String OrderID;
    /**
     * Set once the order's state changes on this screen (receipt confirmed or order cancelled), so
     * leaving returns result code 10 to the caller.
     */
    private Boolean cancel = false;
    private ActivityReceiver acReceiver;
    private String OrderState;
    private TextView tv_comment_order;// 评价
    private TextView tv_tuihuo;// 退货或删除订单
    
    ShopCarAdapter adapter;
    /**
     * Confirms receipt by moving the order to state 40; getResult handles the reply under flag 14,
     * so the flag passed here must match that branch.
     */
    @OnClick(R.id.de2_order)
    private void OnClickde2_order(View v){
    	
    	String sendParams="cmd=EditOrderState&memberID="+application.getMemberID()+"&OrderID="+order.getID()+"&OrderState=40&token="+application.getMytoken();
		HttpGetBack shopping=  new HttpGetBack(this,14,true);	
		shopping.getCataJson("shopping", sendParams);
    	
    
    }
    /**
     * Cancels the order by moving it to state 11; the reply is handled under flag 18 in getResult.
     */
    @OnClick(R.id.del_order)
    private void OnClickdel_order(View v){
    	String sendParams="cmd=EditOrderState&memberID="+application.getMemberID()+"&OrderID="+order.getID()+"&OrderState=11&token="+application.getMytoken();
		HttpGetBack shopping=  new HttpGetBack(this,18,true);	
		shopping.getCataJson("shopping", sendParams);
    	
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.activity_wait_order);
	// The layout must be set before injection, and initView must run before the sure_order
	// listener below, because initView assigns sure_order and the application that the order
	// request reads.
	ViewUtils.inject(this);
	initView();
	initClickListener();
	
	// 创建微信支付api
		api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
	Intent tent = getIntent();
	OrderID = tent.getStringExtra("OrderID");
	if (OrderID != null && OrderID.length() != 0) {
	    Log.v("res", "OrderID ============ " + OrderID);
	    getOrderListByOrderID(OrderID);
	}
	// May be null when the launcher passes no PayState, which is why setUI checks it for null
	// before comparing it with "0".
	MyPayState = tent.getStringExtra("PayState");

sure_order.setOnClickListener(new View.OnClickListener(){
	@Override
	public void onClick(View arg0) {
		// The payment method depends on the pay type setUI displays (1 Alipay, 3 WeChat); for any
		// other type this click does nothing. In both cases the server's pay info string drives
		// the payment.
		if (order.getPayType() == 1) {
			AlipayPay(order.getPayInfo() );
			return;
		}else if (order.getPayType() == 3) {
			// Payment is attempted only when the installed WeChat app reports a supported API
			// level of at least this threshold.
			boolean isPaySupported = api.getWXAppSupportAPI() >= 570425345;
			if (!isPaySupported) {
				Toast.makeText(WaitOrderActivity.this, "当前微信版本不支持微信支付", Toast.LENGTH_LONG).show();
			} else {
				if (order.getPayInfo() != null
						&& order.getPayInfo().length() != 0) {
					// The pay info is WeChat's prepay JSON; its fields are copied one to one into
					// the PayReq. The result does not come back here but through the WXPAYOK
					// broadcast handled by ActivityReceiver.
					Gson gson=new  Gson();
					WxPayBean wxdata=gson.fromJson(order.getPayInfo(), WxPayBean.class);
					PayReq req = new PayReq();
					req.appId = wxdata.getAppId();
					req.partnerId = wxdata.getPartnerId();
					req.prepayId= wxdata.getPrepayId();
					req.nonceStr =wxdata.getNonceStr();
					req.timeStamp =wxdata.getTimeStamp();
					req.packageValue = wxdata.getPackageValue();
					req.sign = wxdata.getSign();
					api.registerApp(BaseApplication.WX_APP_ID);
					api.sendReq(req);
				} else 
					Toast.makeText(WaitOrderActivity.this, "微信支付失败,请尝试用其它方式付款,谢谢", 1)
					.show(); 
			}
	return;
	}
	}});
	/**
	 * 注册广播
	 */
	acReceiver = new ActivityReceiver();
	// Listens for the payment result broadcast; it is unregistered in onDestroy so the receiver
	// does not outlive the Activity.
	IntentFilter filter2 = new IntentFilter();
	filter2.addAction("com.velvolix.banantree.WXPAYOK");
	registerReceiver(acReceiver, filter2);
    }

    @Override
    protected void onDestroy() {
	super.onDestroy();
	unregisterReceiver(acReceiver);
    }
    private static final int SDK_PAY_FLAG = 1;
	private static final int SDK_CHECK_FLAG = 2;
	/**
	 * Runs the Alipay PayTask on a new thread, because pay() blocks until the user finishes, and
	 * hands the raw result string to mHandler. An empty or null info only shows a failure toast.
	 */
	public void AlipayPay( final String info) {
		Log.v("resTra", "PayInfo ======= " + info);
		if(info != null && info.length() != 0){
		final String  payInfo=info;
	    Runnable payRunnable = new Runnable() {
			@Override
			public void run() {
				// 构造PayTask 对象
				PayTask alipay = new PayTask(WaitOrderActivity.this);
				// 调用支付接口，获取支付结果
				String result = alipay.pay(payInfo, true);
				// The message carries SDK_PAY_FLAG so handleMessage parses the result; posting
				// through mHandler moves the UI updates back to the main thread.
				Message msg = new Message();
				msg.what = SDK_PAY_FLAG;
				msg.obj = result;
				mHandler.sendMessage(msg);
			}
		};
		// 必须异步调用
		Thread payThread = new Thread(payRunnable);
		payThread.start();
		}
		else {
		    Toast.makeText(WaitOrderActivity.this, "支付失败", 1).show(); 
		}
	}
	/**
	 * Created as a field, so it is bound to the main thread's looper; it turns the payment
	 * thread's result into toasts and button changes.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SDK_PAY_FLAG: {
				PayResult payResult = new PayResult((String) msg.obj);
				payResult.getResult();
				String resultStatus = payResult.getResultStatus();
				// resultStatus 为“9000”代表支付成功
				if (TextUtils.equals(resultStatus, "9000")) {
					Toast.makeText(WaitOrderActivity.this, "支付成功，赠送您"+order2.getPoint()+"积分", Toast.LENGTH_SHORT).show();
					// Only the local copy is moved to state 20; the buttons are switched to match
					// what setUI shows for that state, without reloading the order.
					order.setOrderState(20);
					del_order.setVisibility(View.GONE);
					sure_order.setVisibility(View.GONE);
					ok_order.setVisibility(View.VISIBLE);
				} else {
					// “8000”代表支付结果确认中
					if (TextUtils.equals(resultStatus, "8000")) {
						Toast.makeText(WaitOrderActivity.this, "支付结果确认中", Toast.LENGTH_SHORT).show();
					} else {
						// 其他值视为支付失败
						Toast.makeText(WaitOrderActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
					}
				}
				break;
			}
			case SDK_CHECK_FLAG: {
				Toast.makeText(WaitOrderActivity.this, "检查结果为：" + msg.obj, Toast.LENGTH_SHORT).show();
				break;
			}
			default:
				break;
			}
		};
	};
    
    private void initView() {
	application = (BaseApplication) getApplicationContext();
	tv_comment_order = (TextView) findViewById(R.id.tv_comment_order);
	tv_tuihuo = (TextView) findViewById(R.id.tv_tuihuo);
	sure_order = (TextView) findViewById(R.id.sure_order);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	super.onActivityResult(requestCode, resultCode, data);
	// Request and result code 11 mean a review screen finished after the user submitted reviews,
	// so the review button is hidden.
	if (requestCode == 11 && resultCode == 11) {
	    tv_comment_order.setVisibility(View.GONE);
	    
	}
    }

    private void initClickListener() {
	tv_comment_order.setOnClickListener(this);
	tv_tuihuo.setOnClickListener(this);

    }
 //已收货状态的显示
    private void OkOrder(){
    	// Matches the layout that setUI shows for state 40: all three progress icons are lit,
    	// cancelling is removed, and the return button's text is set for after-sales use.
    	del_order.setVisibility(View.GONE);
    	tv_tuihuo.setText("申请售后"); // a received order applies for a return
    	order_sure.setImageResource(R.drawable.takeout_img_order_status_digest_confirmed);
    	order_send.setImageResource(R.drawable.takeout_img_order_status_digest_in_delivery);
    	order_ok.setImageResource(R.drawable.takeout_img_order_status_digest_received);
    }
    private void cancelOrder(){
    	// Clears the first two progress icons and greys their sections, so only the cancelled icon
    	// and text remain.
    	order_sure.setImageDrawable(null);
    	order_send.setImageDrawable(null);
    	order_ok.setImageResource(R.drawable.takeout_img_order_status_digest_cancelled);
    	txt_ordercancel.setText("订单取消");
    	txt_ordersure.setText("");
    	txt_ordersend.setText("");
    	
    	relayout_one.setBackgroundColor(Color.GRAY);
    	relayout_two.setBackgroundColor(Color.GRAY);
    }

    /** 重写返回键操作 **/
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
	// The back key follows the same path as the back image: it reports code 10 only when the order
	// changed here, so the caller can refresh its list.
	if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
	    if (cancel) {
		Intent tent = getIntent();
		setResult(10, tent);
	    }
	    finish();
	    return true;
	}
	return super.onKeyDown(keyCode, event);
    }

    /** 获得listview 的长度 **/
    public void setListViewHeight(ListView listView) {
	// 获取ListView对应的Adapter
	ListAdapter listAdapter = listView.getAdapter();
	// Each row is measured with an unspecified size, and the heights and the dividers between rows
	// are added up so the list shows every row inside its scrolling parent. For example, 3 rows of
	// 100 px with a 2 px divider give 300 + 2 × 2 = 304.
	if (listAdapter != null) {
	    int totalHeight = 0;
	    int len = listAdapter.getCount();
	    for (int i = 0; i < len; i++) { // listAdapter.getCount()返回数据项的数目
		View listItem = listAdapter.getView(i, null, listView);
		listItem.measure(0, 0); // 计算子项View 的宽高
		totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
	    }
	    ViewGroup.LayoutParams params = listView.getLayoutParams();
	    params.height = totalHeight + listView.getDividerHeight() * (listAdapter.getCount() - 1);
	    // listView.getDividerHeight()获取子项间分隔符占用的高度
	    listView.setLayoutParams(params);
	}
    }

    @OnClick(R.id.img_back)
    private void OnClickback(View v) {
	// The result Intent is the one this Activity was started with, so the caller gets back its own
	// extras with code 10.
	if (cancel) {
	    Intent tent = getIntent();
	    setResult(10, tent);
	}
	finish();

    }

    @Override
    public void getResult(String result, int flag) {
	Log.v("res", "flag=" + flag + "result=" + result);
	// Handles every server reply: an empty string or "-1" means the transport failed. Otherwise
	// the JSON "code" is read: "0" means success and is routed by flag, "1" sends the user to log
	// in, and anything else shows the "data" text. JSON errors are caught and ignored.
	if (result.length() == 0) {
	    Toast.makeText(WaitOrderActivity.this, "网络不给力，请确认您的网络连接", Toast.LENGTH_LONG).show();
	} else if (result.equals("-1")) {
	    Toast.makeText(WaitOrderActivity.this, "网络连接失败,请重试", Toast.LENGTH_LONG).show();
	} else {
	    try {
		JSONObject jsonObject = new JSONObject(result);
		if (jsonObject.getString("code").equals("0")) {
		    // Flag 14 (receipt confirmed): the buttons are switched to the received layout, and
		    // every unreviewed item is queued so the review button has something to open.
		    if(flag==14){
		    	 Toast.makeText(WaitOrderActivity.this, "确认收货成功", Toast.LENGTH_LONG).show();
		    	ok_order.setVisibility(View.GONE);
		    	tv_comment_order.setVisibility(View.VISIBLE);
		    	tv_tuihuo.setVisibility(View.VISIBLE);
		    	OkOrder();
		    	
			    cancel = true;
			     
			    for (int i = 0; i < detail.size(); i++) {
				if (detail.get(i).getReplyState() == 0) {
				    sendlistCar.add(detail.get(i));
				}
			    }
		    }
		    // Flag 18 (order cancelled): the pay button is hidden, the cancelled layout is shown,
		    // and tv_tuihuo stays visible so the user can then delete the order.
		    if(flag==18){
		    	 Toast.makeText(WaitOrderActivity.this, "取消订单成功", Toast.LENGTH_LONG).show();
		    	 tv_tuihuo.setVisibility(View.VISIBLE);
		  	    if(sure_order.getVisibility()==View.VISIBLE){
		  	    	sure_order.setVisibility(View.GONE);
		  	    }
		  	  OrderID=order.getID();
		  	  
		  	 del_order.setVisibility(View.GONE);
		  	  cancelOrder();
		  	  cancel=true;
		    }
		    else if (flag == 100) {
			    Toast.makeText(WaitOrderActivity.this,"删除订单成功~",Toast.LENGTH_LONG).show();
			    finish();
			} else if (flag == 200) {
		
			    // Flag 200 (order loaded): the data object is parsed into order2 and appended to
			    // myOrder; a total of "0" is treated as a deleted order and closes the screen.
			    String jsondata = jsonObject.optString("data");
			    Gson gson = new Gson();
			    order2 = gson.fromJson(jsondata, OrderData.class);
			    myOrder.add(order2);
			    if(myOrder.size()==0||order2.getTotal().equals("0")){
			    	Toast.makeText(WaitOrderActivity.this, "订单已被删除", Toast.LENGTH_SHORT).show();
			    	finish();
			    }
			   
			    setUI();
			    
			}
		    
		} else if (jsonObject.getString("code").equals("1")) {
		    // The login screen is opened on top of this one; this screen is not closed.
		    Toast.makeText(WaitOrderActivity.this, "登录超时,请重新登录", Toast.LENGTH_LONG).show();
		     Intent intent = new Intent();

		    intent.setClass(WaitOrderActivity.this, LoginActivity.class);
		    startActivity(intent);
		} else {
		    Toast.makeText(WaitOrderActivity.this, jsonObject.optString("data") + "", Toast.LENGTH_LONG).show();
		}
	    } catch (Exception e) {

	    }
	}

    }

    @Override
    public void onClick(View v) {
	Intent intent = new Intent();
	Bundle bundle = new Bundle();
	
	// With one unreviewed item the single-item review screen opens; with two or more the list
	// screen gets the whole list. Both use request code 11, which onActivityResult checks.
	switch (v.getId()) {
	case R.id.tv_comment_order:
		Log.v("res ","sendlistCar size ==== "+sendlistCar.size());
	    if (sendlistCar.size() == 0) {

	    }	
	    else if (sendlistCar.size() == 1) {
		bundle.putSerializable("orderGoods", sendlistCar.get(0));
		intent.putExtras(bundle);
		intent.setClass(WaitOrderActivity.this, CommentOrderActivity.class);
		startActivityForResult(intent, 11);
		
	    } else if (sendlistCar.size() >= 2) {
		bundle.putSerializable("orderGoods", sendlistCar);

		intent.putExtras(bundle);
		intent.setClass(WaitOrderActivity.this, CommentOrderListActivity.class);
		
		  startActivityForResult(intent, 11);
	    }
	    
	    break;

	case R.id.tv_tuihuo:
		// States 20, 30 and 40 open the return screen with every line item; any other state falls
		// through to the delete confirmation.
		if (order.getOrderState() == 20 || order.getOrderState() == 30 || order.getOrderState() == 40) {
		    // 退货: a received order is returned; a cancelled one is deleted below
		    bundle.putSerializable("orderGoods", (ArrayList<Detail>) detail);
		    intent.putExtras(bundle);
		    intent.setClass(WaitOrderActivity.this, ApplyActivity.class);
		    startActivity(intent);
		    break;
		}
		new AlertDialog.Builder(WaitOrderActivity.this).setTitle("删除订单").setMessage("您确定要删除该订单吗?")
		.setNegativeButton("取消",new DialogInterface.OnClickListener(){

			@Override
			public void onClick(DialogInterface dialog, int which) {
				
				dialog.dismiss();
				
			}
		})
		.setPositiveButton("确定",new DialogInterface.OnClickListener(){

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// Only the positive button deletes; the negative one just closes the dialog.
				DeleteOrders();
				
				
			}
		
		})
		.show();
	   
	    break;
	}

    }

    private void DeleteOrders() {
 
    	
    	
    	String url="";
		// Builds a GET-style query on a POST URL. The sign is the MD5 of the exact parameter
		// string followed by a key, so any change to Params must happen before signing.
		url="http://"+HttpGetBack.farmurl+"/Handle/api/shopping.ashx?";
		url=url.replaceAll(" ", "%20");
		// State 46 is the value this screen sends to delete; it uses the OrderID field, not
		// order.getID().
		String Params="cmd=EditOrderState"+"&memberID="+application.getMemberID()+"&OrderID="+OrderID+"&OrderState=46&token="+application.getMytoken();
		url=url+Params
		+"&sign="+HttpGetBack.MD5Util.MD5(Params+"YOUR_SIGN_KEY");
		HttpUtils http = new HttpUtils();   	
		// Sets an 8 second cache expiry for this request. A success reply goes to getResult as
		// flag 100, which closes the screen.
		http.configCurrentHttpCacheExpiry(8 * 1000);
		http.send(HttpRequest.HttpMethod.POST,
        url, 
		new RequestCallBack<String>() {
		@Override
		public void onFailure(HttpException arg0, String arg1) {
			Toast.makeText(WaitOrderActivity.this, "网络不给力，请确认您的网络连接", Toast.LENGTH_SHORT).show();
			}

		@Override
		public void onSuccess(ResponseInfo<String> arg0) { 
		
		getResult(arg0.result, 100);
		Log.v("res", "result = " + arg0.result);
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

	/** 根据订单号请求订单 **/
    public void getOrderListByOrderID(String OrderID) {
	String url="";
	url="http://"+HttpGetBack.farmurl+"/Handle/api/shopping.ashx?";
	url=url.replaceAll(" ", "%20");
	// Signed the same way as DeleteOrders; the reply goes to getResult as flag 200, and that call
	// is what fills the screen.
	String Params="cmd=getOrderList"+"&memberID="+application.getMemberID()+"&OrderID="+OrderID+"&token="+application.getMytoken();
	url=url+Params
			+"&sign="+HttpGetBack.MD5Util.MD5(Params+"YOUR_SIGN_KEY");
  HttpUtils http = new HttpUtils(); 	
	http.configCurrentHttpCacheExpiry(8 * 1000);
	http.send(HttpRequest.HttpMethod.POST,
			url, 
	    new RequestCallBack<String>() {
	        @Override
	        public void onFailure(HttpException arg0, String arg1) {
	        	Toast.makeText(WaitOrderActivity.this, "网络不给力，请确认您的网络连接", Toast.LENGTH_SHORT).show();
	        }

			@Override
			public void onSuccess(ResponseInfo<String> arg0) { 
                getResult(arg0.result, 200);
                    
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
    /**
     * Holds the PayState extra; "0" combined with state 10 makes setUI treat the order as paid.
     */
    private String MyPayState="";
    private int hasReply=0;
    /**设置订单详情UI **/
    private void setUI(){
	// addAll appends, so each call adds the reply's items to what detail already holds; the list
	// height is fixed right after the adapter is set.
	if (myOrder.get(0).getDetail()!= null) {
	    detail.addAll(myOrder.get(0).getDetail());
	    
	    adapter = new ShopCarAdapter(WaitOrderActivity.this); 
	    list_orderthin.setAdapter(adapter);
	    setListViewHeight(list_orderthin);
	    
	    adapter.notifyDataSetChanged();
	  
	    
	} 
	// Only the first order in the reply is shown; the cast assumes getOrders returns
	// OrderDetailData items.
	order =(OrderDetailData) myOrder.get(0).getOrders().get(0);
	if(order!=null){
	    order_num.setText(order.getOrderNO());
	   
	    order_phone.setText(order.getReceiveMobile());
	    order_add.setText(order.getReceiveRegionName()+order.getReceiveDetailAddress());
	    if (order.getPayType() == 1) {
			order_paytype.setText("支付宝");
		} else if (order.getPayType() == 2) {
			order_paytype.setText("货到付款");
		} else if (order.getPayType() == 3) {
			order_paytype.setText("微信支付");
		} else if (order.getPayType() == 4) {
			order_paytype.setText("积分支付");
		}
	    order_allmoney.setText("总额:￥"+order.getTotalPrice());
	    // A freight of 0 shows the free delivery text instead of a price.
	    if(order.getFreight()!=0){
	    	order_sendpay.setText("￥"+order.getFreight());
	    }
	    else order_sendpay.setText("免配送费");
	    // Takes the digits between index 6 and the first '+', so "/Date(123+0800)/" gives "123"
	    // for DateUtils. The text must hold a '+' after index 6, or substring throws.
	    order_time.setText(DateUtils.timestampToDate(order.getOrderTime().substring(6,order.getOrderTime().indexOf("+"))));
	    Log.v("res getOrderState  === ",""+order.getOrderState());
	    // Lets a payment that the launcher reports as finished show as state 20 before the server
	    // has updated the order.
	    if(MyPayState!=null){
		if(MyPayState.equals("0")&&order.getOrderState()==10){
			order.setOrderState(20);
		}
	}
	    if(order.getOrderState()==20){
	    	ok_order.setVisibility(View.VISIBLE);
	    	
	    }
	    else if(order.getOrderState()==30){
	    	ok_order.setVisibility(View.VISIBLE);
	    	order_sure.setImageResource(R.drawable.takeout_img_order_status_digest_confirmed);
	    	order_send.setImageResource(R.drawable.takeout_img_order_status_digest_in_delivery);
	    	
	    }
	    else if (order.getOrderState() == 40) {
			// Counts reviewed items by starting from the total and subtracting each unreviewed
			// one. For example, 3 items with one unreviewed give 2 ≠ 3, so the review button is
			// shown; 0 unreviewed give 3 = 3, so it is hidden.
			hasReply = detail.size();
			for (int i = 0; i < detail.size(); i++) {
				if (detail.get(i).getReplyState() == 0) {
					hasReply--;
					sendlistCar.add(detail.get(i));
				}
			}
			if (hasReply != detail.size()) {
				tv_comment_order.setVisibility(View.VISIBLE);
				tv_tuihuo.setVisibility(View.VISIBLE);
			} else {
				tv_tuihuo.setVisibility(View.VISIBLE);
				tv_comment_order.setVisibility(View.GONE);

			}
			OkOrder();
	    }
	    else if (order.getOrderState()==11||order.getOrderState()==12||order.getOrderState()==21||order.getOrderState()==22||order.getOrderState()==43) {
	    
	    	// These states are all drawn as cancelled; OrderID is reset so a later delete targets
	    	// this order.
	    	cancelOrder();
	    	tv_tuihuo.setVisibility(View.VISIBLE);
	  	    OrderID=order.getID();
	    }
	    else if (order.getOrderState()==10) {
	    	// State 10 is the only state that shows the pay button, next to the cancel button.
	    	del_order.setVisibility(View.VISIBLE);
	    	sure_order.setVisibility(View.VISIBLE);
	    }
	    else if (order.getOrderState()==41) {
	    	del_order.setVisibility(View.VISIBLE);
	    }
	    else if (order.getOrderState()==9) {
	    	del_order.setVisibility(View.VISIBLE);
	    }

		}
    }

    /** 接收微信支付成功广播 **/
    private class ActivityReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
	    // Only the extra CODE equal to "0" counts as success; other codes are ignored without a
	    // message.
	    String code = intent.getStringExtra("CODE");
	    if (code != null && code.equals("0")) {
		Toast.makeText(WaitOrderActivity.this, "支付成功，赠送您" + order2.getPoint() + "积分", Toast.LENGTH_SHORT).show();
		order.setOrderState(20);
		del_order.setVisibility(View.GONE);
		sure_order.setVisibility(View.GONE);
		ok_order.setVisibility(View.VISIBLE);
	
	    }
	}
    }

    /** 该订单listview里的适配器 **/
    private class ShopCarAdapter extends BaseAdapter {
	public LayoutInflater mInflater;
	ViewHolder holder = null;

	public ShopCarAdapter(Context context) {
	    this.mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
	    // The row count follows detail directly, so rows appear once setUI has appended the items.
	    return detail.size();
	}

	@Override
	public Object getItem(int arg0) {
	    // Rows read detail by position, so no item object is returned.
	    return null;
	}

	@Override
	public long getItemId(int arg0) {
	    return arg0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup arg2) {
	    // Views are inflated only when none is recycled; a recycled view brings its holder back
	    // through its tag.
	    if (convertView == null) {
		holder = new ViewHolder();
		convertView = mInflater.inflate(R.layout.shopcarlistlayout, null);
		holder.img = (CustomShapeImageView) convertView.findViewById(R.id.image_carting);
		holder.name = (TextView) convertView.findViewById(R.id.carthin_name);
		holder.type = (TextView) convertView.findViewById(R.id.catthin_type);
		holder.money = (TextView) convertView.findViewById(R.id.carthin_money);
		holder.more = (ImageView) convertView.findViewById(R.id.shopcar_ThingAdd);
		holder.less = (ImageView) convertView.findViewById(R.id.shopcar_ThingSub);
		holder.num = (TextView) convertView.findViewById(R.id.carthin_num);
		holder.sizename = (TextView) convertView.findViewById(R.id.carthin_starnd);
		num = (TextView) convertView.findViewById(R.id.edit_shopThingNum);
		holder.cb = (CheckBox) convertView.findViewById(R.id.cb);
		holder.iv_delete = (ImageView) convertView.findViewById(R.id.iv_delete);
		convertView.setTag(holder);
	    } else {
		holder = (ViewHolder) convertView.getTag();
	    }
	    String jsonall = "";
	    try {
		// The image name is URL-encoded before being joined to the upload path; if encoding fails
		// the name stays empty and the URL points at the folder.
		jsonall = URLEncoder.encode(detail.get(position).getImage(), "UTF-8");
	    } catch (Exception e) {

	    }
	    jsonall = "http://" + HttpGetBack.farmurl + "/upload/goods/" + jsonall;

	    try {
		ImageLoader.getInstance().displayImage(jsonall, holder.img);

		holder.name.setText(detail.get(position).getGoodsName());
		// The row layout is shared with cart screens, so the price, quantity editors, checkbox and
		// delete icon are hidden to keep these rows read-only.
		holder.money.setVisibility(View.GONE);
		num.setVisibility(View.GONE); 
		if (detail.get(position).getSizeName() != null && detail.get(position).getSizeName().length() != 0)
		    holder.sizename.setText("(" + detail.get(position).getSizeName() + ")");
		holder.num.setText("数量 x" + detail.get(position).getGoodsNum());
		holder.num.setBackgroundDrawable(null);
		num.setVisibility(View.GONE);
		holder.more.setVisibility(View.GONE);
		holder.less.setVisibility(View.GONE);

		holder.cb.setVisibility(View.GONE);
		holder.iv_delete.setVisibility(View.GONE);

	    } catch (Exception e) {

	    }
	    return convertView;
	}

	public class ViewHolder {
	    public TextView carthin_starnd;
	    public TextView money;
	    public ImageView less;
	    public ImageView more;
	    public CheckBox cb;
	    public TextView name;
	    public TextView type;
	    public TextView num;
	    public TextView sizename;
	    public CustomShapeImageView img;
	    public ImageView iv_delete;
	}
    }
   
}

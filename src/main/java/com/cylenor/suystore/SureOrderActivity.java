/*
 * Confirms a checkout: it takes the goods list from the launching intent, loads the member's
 * default delivery address, lists the items, and shows a total that includes freight. Tapping
 * confirm posts an AddOrder request. Every server reply comes back through getResult, keyed by
 * request flag: 123 for the address and 11 for the order. The order reply picks the payment path
 * from PayDataType. Alipay runs on a worker thread and reports through mHandler. WeChat hands a
 * PayReq to the WeChat API and learns the outcome from a broadcast caught by ActivityReceiver.
 * Both payment callbacks read the order stored in data, so it must be set first.
 */
package com.cylenor.suystore;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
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
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.velvolix.wangzuwang.R;
import com.cylenor.application.BaseApplication;
import com.cylenor.data.AddressData;
import com.cylenor.data.GetShoppingCartListData;
import com.cylenor.data.GoodsCarData;
import com.cylenor.data.OrderDetailData;
import com.cylenor.data.Sendorder;
import com.cylenor.data.WxPayBean;
import com.cylenor.http.HttpGetBack;
import com.cylenor.http.TaskProcessor;
import com.cylenor.pay.PayResult;
import com.cylenor.zxing.view.ActionSheet;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SureOrderActivity extends Activity implements TaskProcessor,
		ActionSheet.OnSheetItemClickListener {
	@ViewInject(R.id.address_name)
	private TextView address_name;
	@ViewInject(R.id.address_phone)
	private TextView address_phone;
	@ViewInject(R.id.address_area)
	private TextView address_area;
	@ViewInject(R.id.listView_pay)
	private ListView listView_pay;
	@ViewInject(R.id.order_allmon)
	private TextView order_allmon;
	@ViewInject(R.id.txt_thinmoney)
	private TextView txt_thinmoney;
	@ViewInject(R.id.pay_typetxt)
	private TextView pay_typetxt;
	@ViewInject(R.id.order_point)
	private RelativeLayout order_point;
	@ViewInject(R.id.txt_payother)
	private TextView txt_payother;
	/**
	 * Display options for the row images, built in onCreate; memory and disk caching are both
	 * turned off.
	 */
	private DisplayImageOptions options;
	/**
	 * Message code that the Alipay worker thread posts to mHandler along with the raw pay result
	 * string.
	 */
	private static final int SDK_PAY_FLAG = 1;
	private static final int SDK_CHECK_FLAG = 2;
	private IWXAPI api;
	RelativeLayout no_address;
	RelativeLayout relayout_address;
	private ActionSheet actionSheet;
	/**
	 * Order returned by a successful AddOrder reply; it stays null until then, and
	 * ActivityReceiver uses that to ignore broadcasts.
	 */
	OrderDetailData data;
	BaseApplication application;
	/**
	 * Sent as PayType: "1" is Alipay, "3" is WeChat (set in onClick) and "4" is points; a "2"
	 * reply goes straight to WaitOrderActivity.
	 */
	private String PayDataType = "1";
	/**
	 * Goods from the "orderGoods" extra; several places read element 0, so the list is expected to
	 * be non-empty.
	 */
	private ArrayList<GetShoppingCartListData> listCar = new ArrayList<GetShoppingCartListData>();
	private static Gson gson = new Gson();
	private ArrayList<GoodsCarData> Carlist = new ArrayList<GoodsCarData>();
	/**
	 * Application total plus freight, sent as both TotalPrice and RealPrice.
	 */
	private float allMoney = 0;
	/**
	 * ID of the chosen delivery address; while it is empty, OnClickPay refuses to place the order.
	 */
	private String ReceiveID = "";
	private int payType = 1;
	@ViewInject(R.id.edit_remark)
	TextView edit_remark;
	/**
	 * ID returned by WishActivity and sent as BlessID; it stays null until a wish is picked.
	 */
	private String wishID;
	/**
	 * Trimmed remark text, URL-encoded by OnClickPay before addOrder splices it into the query.
	 */
	private String remarkString;
	/**
	 * When false, a successful order lowers the application's cart count for each item.
	 */
	private Boolean isBuyNow;
	private ActivityReceiver acReceiver;
	@ViewInject(R.id.txt_yunfei)
	TextView txt_yunfei;
	/**
	 * Sum of the items' freight, added to the total and sent as Freight.
	 */
	private int yunfei = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sure_order);
		ViewUtils.inject(this);
		api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
		// Starts on Alipay; the points check below may switch this to "4".
		PayDataType = "1";
		pay_typetxt.setText("支付宝");
		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		// Assumes the intent carries extras; getExtras returning null would throw here.
		listCar = (ArrayList<GetShoppingCartListData>) extras
				.getSerializable("orderGoods");
		isBuyNow = extras.getBoolean("isBuyNow");
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.no_photo)
				.showImageOnFail(R.drawable.no_photo).cacheInMemory(false)
				.cacheOnDisc(false).build();
		no_address = (RelativeLayout) findViewById(R.id.no_address);
		relayout_address = (RelativeLayout) findViewById(R.id.relayout_address);
		no_address.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.putExtra("SureOrder", "back");
				intent.setClass(SureOrderActivity.this, AddressActivity.class);
				startActivityForResult(intent, 2);
			}
		});
		application = (BaseApplication) getApplicationContext();
		String sendParams = "cmd=getAddressList&memberID="
				+ application.getMemberID() + "&getDefault=1&"  + "token=" + application.getMytoken();
		// Flag 123 routes the reply to the address branch of getResult.
		HttpGetBack back = new HttpGetBack(this, 123, true);
		back.getCataJson("member", sendParams);
		// Freight is summed per item, e.g. items with freight 5 and 8 give yunfei 13.
		if (listCar != null && listCar.size() > 0) {
			for (int i = 0; i < listCar.size(); i++) {
				yunfei += listCar
						.get(i)
						.getFreight();
			}
		}
		// Going through decimal strings avoids float rounding in the sum, e.g. 19.9 plus 13 gives
		// exactly 32.9 before floatValue.
		BigDecimal b1 = new BigDecimal(Float.toString(application.getAllmoney()));
		  BigDecimal b2 = new BigDecimal(Integer.toString(yunfei));
		allMoney = b1.add(b2).floatValue();
		Log.v("res", "thisclos="+listCar.get(0).getGoodsSaleType());
		// The first item's sale type decides the whole order. Type "1" is points goods: totals
		// show as truncated integers (32.9 becomes 32积分) and PayDataType becomes "4".
		if (listCar.get(0).getGoodsSaleType() != null &&listCar.get(0).getGoodsSaleType().equals("1")) 
		{
			pay_typetxt.setText("积分支付");
			txt_thinmoney.setText(""+(int)allMoney + "积分");
			PayDataType = "4";
			order_allmon.setText((int)allMoney+"积分");
		}else
		{
			txt_thinmoney.setText("￥" + allMoney + "");
			order_allmon.setText("￥"+allMoney +"");
		}
		
		txt_yunfei.setText("￥"+yunfei+"");
		ShopCarAdapter adapter = new ShopCarAdapter(this);
		// The adapter must be set before setListViewHeight, because that method reads it back from
		// the list.
		listView_pay.setAdapter(adapter);
		setListViewHeight(listView_pay);
		listView_pay.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				return;
			}
		});
		edit_remark.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.setClass(SureOrderActivity.this, WishActivity.class);
				startActivityForResult(intent, 200);

			}
		});
		acReceiver = new ActivityReceiver();
		IntentFilter intentFilter = new IntentFilter();
		// WeChat payment outcomes arrive as this broadcast action and are handled by
		// ActivityReceiver.
		intentFilter.addAction("com.velvolix.banantree.WXPAYOK");
		// Only this app may send the pay result (Android 13 added the flag; older ones have none).
		if (Build.VERSION.SDK_INT >= 33)
			registerReceiver(acReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
		else
			registerReceiver(acReceiver, intentFilter);
		
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate.
		unregisterReceiver(acReceiver);
	}
	/**
	 * Measures every row unconstrained and sums the heights plus the dividers between them, so the
	 * list shows all rows inside its parent, e.g. 3 rows of 120 px with 2 px dividers give 364.
	 */
	public void setListViewHeight(ListView listView) {

		// 获取ListView对应的Adapter

		ListAdapter listAdapter = listView.getAdapter();

		if (listAdapter != null) {

			int totalHeight = 0;

			int len = listAdapter.getCount();

			for (int i = 0; i < len; i++) { // listAdapter.getCount()返回数据项的数目

				View listItem = listAdapter.getView(i, null, listView);

				listItem.measure(0, 0); // 计算子项View 的宽高

				totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度

			}

			ViewGroup.LayoutParams params = listView.getLayoutParams();

			params.height = totalHeight
					+ (listView.getDividerHeight() * (listAdapter.getCount() - 1));

			// listView.getDividerHeight()获取子项间分隔符占用的高度

			// params.height最后得到整个ListView完整显示需要的高度

			listView.setLayoutParams(params);

		}

	}

	@OnClick(R.id.relative_paytype)
	private void OnClickpayType(View v) {
		// Points orders must keep PayDataType "4", so the payment picker is not shown for them.
		if ("1".equals(listCar.get(0).getGoodsSaleType())) {
			return;
		}
		this.showPayType();
	}

	/**
	 * 衔接地址activity
	 * */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request and result code 2 come from AddressActivity with the picked address under
		// "addressback"; the address panel replaces the no-address prompt.
		if (requestCode == 2 && resultCode == 2) {
			AddressData a_data = (AddressData) data.getExtras().getSerializable(
					"addressback");
			address_name.setText(a_data.getReceiveName());
			address_phone.setText(a_data.getReceiveMobile());
			address_area.setText(a_data.getReceiveRegionName()
					+ a_data.getReceiveDetailAddress());
			ReceiveID = a_data.getID();

			if (relayout_address.getVisibility() == View.GONE) {
				relayout_address.setVisibility(View.VISIBLE);
			}
			if (no_address.getVisibility() == View.VISIBLE) {
				no_address.setVisibility(View.GONE);
			}
		} else if (requestCode == 200 && resultCode == 200) {
			Bundle bd = data.getExtras();
			String wish = bd.getString("Wish");
			wishID = bd.getString("ID");
			if (TextUtils.isEmpty(wish)) {
				edit_remark.setText("");
			} else {
				edit_remark.setText(wish);
			}
		}
	}

	/**
	 * 跳转到新增地址
	 * */
	@OnClick(R.id.relayout_address)
	private void OnClickadd(View v) {
		Intent intent = new Intent();
		intent.putExtra("SureOrder", "back");
		intent.setClass(this, AddressActivity.class);
		this.startActivityForResult(intent, 2);
	}

	/**
	 * 确定支付
	 * */
	@OnClick(R.id.btn_sure)
	private void OnClickPay(View v) {

		// An address is mandatory; without one the order is not sent.
		if (ReceiveID == null || ReceiveID.length() == 0) {
			Toast.makeText(this, "请填写收货地址", Toast.LENGTH_SHORT).show();
			return;
		}
		else if(edit_remark.getText().toString()!=null)
		{
			// The 200-character limit is checked on the untrimmed text.
			if(edit_remark.getText().toString().length()>200)
			{
				Toast.makeText(this, "备注内容过长", Toast.LENGTH_SHORT).show();
				return;
			}
			remarkString = edit_remark.getText().toString().trim();
			try {

				// Encoded because the remark is spliced directly into a form-style query string.
				remarkString = URLEncoder.encode(remarkString, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			
		}
		addOrder();
	}
	/**
	 * Builds the OrderProduct array by joining each item's Gson JSON with commas, e.g. two items
	 * give "[{...},{...}]", then URL-encodes it. The request goes out with flag 11 so getResult
	 * treats the reply as a created order. Points are always sent as 0, and the sale type comes
	 * from the first item.
	 */
	private void addOrder() {
		String jsonall = "";
		for (int i = 0; i < listCar.size(); i++) {
			Sendorder offers = new Sendorder();
			offers.setGoodsID(listCar.get(i).getGoodsID());
			offers.setGoodsNum(listCar.get(i).getGoodsNum());
			offers.setGoodsPrice(listCar.get(i).getPrice() + "");
			offers.setStandardID(listCar.get(i).getStandardID());
			String jsondata = gson.toJson(offers);
			if (i == 0) {
				jsonall += jsondata;
			} else {
				jsonall += "," + jsondata;
			}

		}
		jsonall = "[" + jsonall + "]";
		try {
			jsonall = URLEncoder.encode(jsonall, "UTF-8");
		} catch (Exception e) {
		}
		String cmd = "AddOrder";
		String sendParams = "cmd="
				+ cmd
				+ "&memberID="
				+ application.getMemberID()
				+ "&Remark="
				+ remarkString
				+ "&TotalPrice="
				+ allMoney
				+ "&Points=0&RealPrice="
				+ allMoney
				+ "&ReceiveID="
				+ ReceiveID
				+ "&PayType="
				+ PayDataType
				+ "&Freight="+yunfei+""
				+ "&OrderProduct="
				+ jsonall + "&GoodsSaleType=" + listCar.get(0).getGoodsSaleType()+"&BlessID="+wishID+"&token="+application.getMytoken();
		Log.v("res", "result=" + sendParams);
		HttpGetBack back = new HttpGetBack(this, 11, true);
		back.getCataJson("shopping", sendParams);
	}
	@OnClick(R.id.backset)
	private void OnCLickBack(View v) {
		listCar.clear();
		this.finish();
	}

	/**
	 * Read-only rows for the items being ordered; every row reads listCar directly, and getItem
	 * returns null, so callers must index listCar themselves.
	 */
	private class ShopCarAdapter extends BaseAdapter {
		public LayoutInflater mInflater;
		/**
		 * One shared holder reused across getView calls; it is reassigned to the current row's
		 * holder each time.
		 */
		ViewHolder holder = null;

		public ShopCarAdapter(Context context) {
			mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		public class ViewHolder {
			public ImageView img;
			public TextView name;
			public TextView type;
			public TextView money;
			public ImageView more;
			public ImageView less;
			public TextView num;
			public CheckBox cb;
			public ImageView iv_delete;
			public TextView sizename;
		}

		public int getCount() {
			return listCar.size();
		}

		public Object getItem(int arg0) {
			return null;
		}

		public long getItemId(int arg0) {
			return arg0;
		}

		public View getView(final int position, View convertView,
				ViewGroup parent) {
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.shopcarlistlayout,
						null);
				holder.img = (ImageView) convertView
						.findViewById(R.id.image_carting);
				holder.name = (TextView) convertView
						.findViewById(R.id.carthin_name);
				holder.type = (TextView) convertView
						.findViewById(R.id.catthin_type);
				holder.money = (TextView) convertView
						.findViewById(R.id.carthin_money);
				holder.more = (ImageView) convertView
						.findViewById(R.id.shopcar_ThingAdd);
				holder.less = (ImageView) convertView
						.findViewById(R.id.shopcar_ThingSub);

				holder.num = (TextView) convertView
						.findViewById(R.id.edit_shopThingNum);
				holder.cb = (CheckBox) convertView
						.findViewById(R.id.cb);
				holder.iv_delete=(ImageView) convertView
						.findViewById(R.id.iv_delete);
				 holder.sizename=(TextView) convertView
							.findViewById(R.id.carthin_starnd);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			String url = "";
			try {
				url = URLEncoder.encode(listCar.get(position).getImage1(),
						"UTF-8");
			} catch (Exception e) {
			}
			// Image URL is the host from HttpGetBack.farmurl plus the encoded file name; if
			// encoding fails, the URL ends at the folder.
			String pngurl = "http://" + HttpGetBack.farmurl + "/upload/goods/"
					+ url;
			ImageLoader.getInstance().displayImage(pngurl, holder.img, options);
			holder.name.setText(listCar.get(position).getGoodsName());
			
			// As in onCreate, the first item decides points mode, and prices show truncated to
			// whole points.
			if (listCar.get(0).getGoodsSaleType()!=null&& listCar.get(0).getGoodsSaleType().equals("1")) 
			{
			holder.money.setText(((int)listCar.get(position).getPrice()) + "积分");
			}
			else
			{
				holder.money.setText("￥"+listCar.get(position).getPrice());
			}
			if (listCar.size() != 0) 
			{
				// The size label is set only when the item has a size name.
				if(!listCar.get(position).getSizeName().equals(""))
				{
					holder.sizename.setText("("+listCar.get(position).getSizeName()+")");
				}
				
			}
			
			holder.num.setText("x"+listCar.get(position).getGoodsNum());
			holder.num.setBackgroundDrawable(null);
			// Quantity and cart-editing controls from the shared row layout are hidden because
			// nothing can change here.
			holder.more.setVisibility(View.GONE);
			holder.less.setVisibility(View.GONE);
			holder.cb.setVisibility(View.GONE);
			holder.iv_delete.setVisibility(View.GONE);
			return convertView;
		}
	}

	/**
	 * Callback for both requests. An empty result means no connection and "-1" means the request
	 * failed. Otherwise the JSON "code" decides: "0" is success, routed by flag; "1" sends to
	 * login; "11" empties the application cart; anything else shows the "data" message.
	 */
	@Override
	public void getResult(String result, int flag) {
		Log.v("res", "result=" + result + ",flag=" + flag);
		if (result.length() == 0) {
			Toast.makeText(this, "网络不给力，请确认您的网络连接", Toast.LENGTH_LONG).show();
		} else if (result.equals("-1")) {
			Toast.makeText(this, "网络连接失败,请重试", Toast.LENGTH_LONG).show();
		} else {
			try {
				JSONObject jsonObject = new JSONObject(result);
				if (jsonObject.optString("code").equals("0")) {
					if (flag == 123) {
						Log.v("res", "address");
						JSONArray jsonObjs = new JSONObject(result)
								.getJSONArray("data");
						// Every returned address overwrites the previous one, so the last entry in
						// the array is what is shown and sent.
						for (int i = 0; i < jsonObjs.length(); i++) {
							String jsondata = jsonObjs.getString(i);
							Gson gson = new Gson();
							AddressData a_data = gson.fromJson(jsondata,
									AddressData.class);
							address_name.setText(a_data.getReceiveName());
							address_phone.setText(a_data.getReceiveMobile());
							address_area.setText(a_data.getReceiveRegionName()+a_data.getReceiveDetailAddress());
							ReceiveID = a_data.getID();
						}

						// With no address, the add-address prompt replaces the address panel.
						if (jsonObjs.length() == 0) // 没有获取到地址信息
						{
							no_address.setVisibility(View.VISIBLE);
							relayout_address.setVisibility(View.GONE);
						}
					}

					if (flag == 11) {
						String jsondata = jsonObject.optString("data");
						Gson gson = new Gson();
						data = gson.fromJson(jsondata, OrderDetailData.class);
						// For Alipay, cart counts drop before the payment starts; PayInfo is the
						// order string passed to the Alipay SDK.
						if (PayDataType.equals("1")) {
							for (int i = 0; i < listCar.size(); i++) {
								if(!isBuyNow)
								application.SubShopCarNum(listCar.get(i)
										.getGoodsNum());
							}
							AlipayPay(data.getPayInfo());
							return;
						} else if (PayDataType.equals("2")) {
							for (int j = 0; j < listCar.size(); j++) {
								if(!isBuyNow)
								application.SubShopCarNum(listCar.get(j)
										.getGoodsNum());
							}
							Intent intent = new Intent();
							intent.putExtra("OrderID", "" + data.getID());
							intent.setClass(this, WaitOrderActivity.class);
							startActivity(intent);
							finish();
							return;
						} else if (PayDataType.equals("3")) {
							// The loop condition includes !isBuyNow, so a buy-now order skips the
							// decrement entirely.
							for (int k = 0; k < listCar.size() && !isBuyNow; k++)
								application.SubShopCarNum(listCar.get(k).getGoodsNum());
							boolean isPaySupported = api
									.getWXAppSupportAPI() >= 0x22000001;
							if (!isPaySupported) {
								Toast.makeText(this, "当前微信版本不支持微信支付",
										Toast.LENGTH_LONG).show();
								return;
							}
							if (data.getPayInfo() == null
									|| data.getPayInfo().length() == 0) {
								Toast.makeText(this, "微信支付失败,请尝试用其它方式付款,谢谢",
										Toast.LENGTH_LONG).show();
								return;
							}
							Gson gson2 = new Gson();
						
							// PayInfo holds a JSON object whose fields are copied one-to-one into
							// the WeChat PayReq.
							WxPayBean wxdata = gson2.fromJson(data.getPayInfo(),
									WxPayBean.class);
							PayReq req = new PayReq();
							req.appId = wxdata.getAppId();
							req.partnerId = wxdata.getPartnerId();
							req.prepayId = wxdata.getPrepayId();
							req.nonceStr = wxdata.getNonceStr();
							req.timeStamp = wxdata.getTimeStamp();
							req.packageValue = wxdata.getPackageValue();
							req.sign = wxdata.getSign();

							// 在支付之前，如果应用没有注册到微信，应该先调用IWXMsg.registerApp将应用注册到微信
							api.registerApp(BaseApplication.WX_APP_ID);
							// The outcome comes back later as the WXPAYOK broadcast handled by
							// ActivityReceiver.
							api.sendReq(req);
						} else if (PayDataType.equals("4")) {
							Toast.makeText(this, "积分支付成功", Toast.LENGTH_SHORT)
							.show();
							Intent intent = new Intent();
							intent.putExtra("OrderID", "" + data.getID());
							intent.setClass(this, WaitOrderActivity.class);
							startActivity(intent);
							finish();
						}
					}
				} else if (jsonObject.getString("code").equals("1")) {
					Toast.makeText(this, jsonObject.optString("data"),
							Toast.LENGTH_LONG).show();
					Intent intent = new Intent();
					intent.setClass(this, LoginActivity.class);
					startActivity(intent);
				} else if (jsonObject.getString("code").equals("11")) {
					application.getListCart().clear();
					Toast.makeText(this, jsonObject.optString("data"),
							Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(this, jsonObject.optString("data"),
							Toast.LENGTH_LONG).show();
				}
			} catch (Exception e) {
				Log.v("res", "dasdasdas22" + e.toString());
			}
		}

	}

	/**
	 * Launches Alipay with the server-signed order string. PayTask.pay blocks until the user
	 * finishes, so it runs on a new thread, and the result is posted to mHandler to be handled on
	 * the main thread.
	 */
	public void AlipayPay(String info) {
		Log.v("resTra","" + info);
		if(info==null||info.length()==0)
		{
			Toast.makeText(SureOrderActivity.this, "支付失败", Toast.LENGTH_LONG)
			.show();
			return;
		}
		final String payInfo = info;
		Runnable payRunnable = new Runnable() {
			@Override
			public void run() {
				// 构造PayTask 对象
				PayTask alipay = new PayTask(SureOrderActivity.this);
				// 调用支付接口，获取支付结果
				String result = alipay.pay(payInfo, true);
				Message msg = new Message();
				msg.what = SDK_PAY_FLAG;
				msg.obj = result;
				mHandler.sendMessage(msg);
			}
		};
		// 在子线程中调用支付
		Thread payThread = new Thread(payRunnable);
		payThread.start();
	}

	/**
	 * The sheet lists two items; onClick receives 1 for Alipay and 2 for WeChat.
	 */
	public void showPayType() {
		actionSheet = new ActionSheet(this).builder().setCancelable(false)
				.setCanceledOnTouchOutside(false)
				.addSheetItem("支付宝", ActionSheet.SheetItemColor.Blue, this)
				.addSheetItem("微信支付", ActionSheet.SheetItemColor.Blue, this);
		actionSheet.setTitle("选择支付方式");
		actionSheet.show();
	}

	/**
	 * Takes a raw WeChat parameter JSON with lowercase keys; a "retcode" key is read as an error
	 * reply, whose "retmsg" is logged.
	 */
	public void wechatPay(String content) {
		try {
			if (content != null && content.length() > 0) {
				Log.v("res","get server pay params:" + content);
				JSONObject json = new JSONObject(content);
				if (json != null && !json.has("retcode")) {
					// parameters
					PayReq req = new PayReq();
					req.appId = json.getString("appid");
					req.partnerId = json.getString("partnerid");
					req.prepayId = json.getString("prepayid");
					req.nonceStr = json.getString("noncestr");
					req.timeStamp = json.getString("timestamp");
					req.packageValue = json.getString("package");
					req.sign = json.getString("sign");
					req.extData = "app data"; // optional
					Toast.makeText(this, "正常调起支付", Toast.LENGTH_SHORT).show();
					api.sendReq(req);
				} else {
					Log.v("resTra","返回错误" + json.getString("retmsg"));
					Toast.makeText(this, "支付失败", Toast.LENGTH_SHORT).show();
				}
			} else {
				Log.d("resTra", "服务器请求错误");
				Toast.makeText(this, "支付失败", Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			Log.v("resTra", "异常：" + e.getMessage());
			Toast.makeText(this, "支付失败", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onClick(int which) {
		// Sheet item 1 maps to type "1" and item 2 to type "3"; other values leave the choice as
		// it was.
		switch (which) {
		case 1:

			PayDataType = "1";
			pay_typetxt.setText("支付宝");
			break;
		case 2:

			PayDataType = "3";
			pay_typetxt.setText("微信支付");
			break;
		default:
			break;
		}

	}

	/**
	 * Handles the Alipay worker's result on the main thread, which is where this field is created.
	 */
	private Handler mHandler = new Handler() {
		@SuppressWarnings("unused")
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SDK_PAY_FLAG: {
				PayResult payResult = new PayResult((String) msg.obj);
				// 支付宝返回此次支付结果及加签，建议对支付宝签名信息拿签约时支付宝提供的公钥做验签
				String resultInfo = payResult.getResult();
				String resultStatus = payResult.getResultStatus();
				// 判断resultStatus 为“9000”则代表支付成功，具体状态码代表含义可参考接口文档
				if (TextUtils.equals(resultStatus, "9000")) {
					// The order's remark is shown as the number of points awarded.
					Toast.makeText(SureOrderActivity.this,
							"支付成功，赠送您" + data.getRemark() + "积分", Toast.LENGTH_SHORT)
							.show();
					Intent intent = new Intent();
					intent.putExtra("OrderID", "" + data.getID());
					// PayState "0" tells WaitOrderActivity the payment succeeded; the failure
					// branch below sends "1".
					intent.putExtra("PayState", "0");
					intent.setClass(SureOrderActivity.this,
							WaitOrderActivity.class);
					startActivity(intent);
					finish();
				} else {
					// 判断resultStatus 为非“9000”则代表可能支付失败
					// “8000”代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）
					if (TextUtils.equals(resultStatus, "8000")) {
						// Status 8000 only shows a toast and leaves the user on this screen.
						Toast.makeText(SureOrderActivity.this, "支付结果确认中",
								Toast.LENGTH_SHORT).show();

					} else {
						// 其他值就可以判断为支付失败，包括用户主动取消支付，或者系统返回的错误
						Toast.makeText(SureOrderActivity.this, "支付失败",
								Toast.LENGTH_SHORT).show();
						Intent intent = new Intent();
						intent.putExtra("OrderID", "" + data.getID());
						intent.putExtra("PayState", "1");
						intent.setClass(SureOrderActivity.this,
								WaitOrderActivity.class);
						startActivity(intent);
						finish();

					}
				}
				break;
			}
			case SDK_CHECK_FLAG: {
				Toast.makeText(SureOrderActivity.this, "检查结果为：" + msg.obj,
						Toast.LENGTH_SHORT).show();
				break;
			}
			default:
				break;
			}
		};
	};

	/**
	 * Turns the WeChat pay broadcast into navigation. A "CODE" extra of "0" opens
	 * WaitOrderActivity with PayState "0"; any other or missing code opens it with PayState "1".
	 * Either way this screen closes.
	 */
	private class ActivityReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context arg0, Intent arg1) {
			if (data == null) // no order placed here yet: the result is another screen's
				return;
			String payCode = arg1.getStringExtra("CODE");
			if (payCode != null&&payCode.equals("0")) {
				Toast.makeText(SureOrderActivity.this,"支付成功，赠送您" + data.getRemark() + "积分",Toast.LENGTH_SHORT).show();
				Intent intent = new Intent();
				intent.putExtra("OrderID", "" + data.getID());
				intent.putExtra("PayState", "0");
				intent.setClass(SureOrderActivity.this, WaitOrderActivity.class);
				startActivity(intent);
				finish();
			} else {
				Intent intent = new Intent();
				intent.putExtra("OrderID", "" + data.getID());
				intent.putExtra("PayState", "1");
				intent.setClass(SureOrderActivity.this, WaitOrderActivity.class);
				startActivity(intent);
				finish();
			}
		}

	}
}

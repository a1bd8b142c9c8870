/*
 * Shows the signed-in member's orders in a paged list, filtered by a set of order states chosen
 * from the launching intent. onCreate turns the "orderstate" extra into a comma-separated state
 * list. It then either requests the first page directly (flag 18) or first logs in with
 * credentials read from a saved XML file (flag 0), and the login reply then requests that page.
 * Every reply arrives in getResult, which groups detail rows under their orders into mylist and
 * refreshes the adapter. Scrolling to the idle end of the list fetches the next page, and tapping
 * an order opens WaitOrderActivity. A result code of 10 from that screen or from the login screen
 * resets paging and reloads page 1.
 */
package com.cylenor.suystore;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.velvolix.wangzuwang.R;
import com.cylenor.application.BaseApplication;
import com.cylenor.data.CodeData;
import com.cylenor.data.GetOrderData;
import com.cylenor.data.GoodsCarData;
import com.cylenor.data.OrderDetailData;
import com.cylenor.data.OrderGoodsData;
import com.cylenor.data.UserData;
import com.cylenor.db.DateUtils;
import com.cylenor.db.XmlFun;
import com.cylenor.http.HttpGetBack;
import com.cylenor.http.TaskProcessor;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Implementing TaskProcessor lets HttpGetBack hand each response to getResult together with the
 * flag given at construction, which tells a login reply (0) from an order-list reply (18).
 */
public class MyOrderActivity extends Activity implements TaskProcessor {

	@ViewInject(R.id.layout_noorder)
	private LinearLayout layout_noorder;
	@ViewInject(R.id.listView_order)
	private ListView listView_order;
	/**
	 * Holds one entry per order across every page loaded so far; it is the adapter's only data
	 * source and is cleared only in onActivityResult.
	 */
	private ArrayList<myListData> mylist = new ArrayList<myListData>();
	ShopCarAdapter adapter;
	int outNum = 0;
	/**
	 * 1-based page number sent with every getOrderList request; the scroll listener increments it
	 * and onActivityResult resets it to 1.
	 */
	int page = 1;
	/**
	 * Set once a later page comes back with no detail rows, which stops further scroll-triggered
	 * requests.
	 */
	Boolean noOrder = false;
	private DisplayImageOptions options;
	BaseApplication application;
	/**
	 * Comma-separated OrderState filter sent to the server; the empty string, used for "all",
	 * sends no state codes.
	 */
	String state;
	@ViewInject(R.id.txt_no)
	private TextView txt_no;
	@ViewInject(R.id.txt_yes)
	private TextView txt_yes;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_order);
		ViewUtils.inject(this);
		application = (BaseApplication) getApplicationContext();
		// Images are cached neither in memory nor on disk, and a missing URI or failed load falls
		// back to no_photo.
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.no_photo)
				.showImageOnFail(R.drawable.no_photo).cacheInMemory(false)
				.cacheOnDisc(false).build();
		adapter = new ShopCarAdapter(MyOrderActivity.this);
		listView_order.setAdapter(adapter);
		Intent intent = getIntent();
		state = "";
		String mystate = intent.getStringExtra("orderstate");
		// Without an "orderstate" extra no request is sent at all; an unrecognised value keeps the
		// empty filter.
		if (mystate != null) {
			if (mystate.equals("all")) {
				state = "";
			} else if (mystate.equals("nopay")) {
				state = "9,10";
			} else if (mystate.equals("waitget")) {
				state = "9,20,30";
			} else if (mystate.equals("cancel")) {
				state = "11,12,21,41,42,43,22";
			}
			// With no member ID yet, the code logs in from the saved credentials file, and the
			// flag-0 reply in getResult then sends the order request.
			if (application.getMemberID() == null
					|| application.getMemberID().length() == 0) {
				String path;
				path = getFilesDir().getPath();
				path = path + "/bananatree.xml";
				if (LoadActivity.fileIsExists(path)) {
					List<CodeData> list = new ArrayList<CodeData>();
					FileInputStream in = null;
					// If the file cannot be opened, in stays null, the parse exception below is
					// caught and list stays empty, so no login is sent.
					try {
						in = new FileInputStream(path);
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					}
					try {
						list = XmlFun.getPersons(in);
					} catch (Exception e) {
						e.printStackTrace();
					}
					if (!list.isEmpty()) {
						// Only the first stored entry is used for login.
						String u = list.get(0).getCode();
						String p = list.get(0).getPwd();
						String sendParams = "cmd=login&u=" + u + "&p=" + p;
						HttpGetBack temp = new HttpGetBack(MyOrderActivity.this,
								0, true);
						temp.getCataJson("member", sendParams);
					}
				}
			}else{
			// Already signed in, so the first page is requested at once, 50 orders per page.
			String sendParams = "cmd=getOrderList&memberID="
					+ application.getMemberID() + "&pagesize=50&page=" + page
					+ "&OrderState=" + state + "&token="
					+ application.getMytoken();
			HttpGetBack temp = new HttpGetBack(MyOrderActivity.this,
					18, true);

			temp.getCataJson("shopping", sendParams);
			}
		}
		listView_order.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Log.v("res arg2  = ", position + "");
				// Reuses this activity's launching intent, so its existing extras such as
				// "orderstate" travel along to the detail screen.
				Intent intent = getIntent();
				Bundle bundle = new Bundle();
				ArrayList<GoodsCarData> goodcardata = new ArrayList<GoodsCarData>();
				// Copies each goods row of the tapped order into a GoodsCarData with zero freight
				// and an empty short description.
				for (int i = 0; i < mylist.get(position).getOrderList().size(); i++) {
					GoodsCarData cart = new GoodsCarData();
					cart.setGoodsID(mylist.get(position).getOrderList().get(i)
							.getGoodsID());
					cart.setFreight((float) 0.0);
					cart.setGoodsName(mylist.get(position).getOrderList().get(i)
							.getGoodsName());
					cart.setGoodsNum(mylist.get(position).getOrderList().get(i)
							.getGoodsNum());
					cart.setImage1(mylist.get(position).getOrderList().get(i)
							.getImage());
					cart.setPrice(mylist.get(position).getOrderList().get(i)
							.getGoodsPrice());
					cart.setStandard(mylist.get(position).getOrderList().get(i)
							.getGoodsStandard());
					cart.setShortDescribe("");
					goodcardata.add(cart);
				}

				bundle.putSerializable("orderGoods", goodcardata);
				bundle.putSerializable("orderdetail", mylist.get(position)
						.getDetail());
				intent.putExtras(bundle);
				intent.putExtra("OrderID", mylist.get(position).getDetail().getID());
				intent.setClass(MyOrderActivity.this, WaitOrderActivity.class);
				// Request code 10 lets onActivityResult reload the list when the detail screen
				// returns result code 10.
				startActivityForResult(intent, 10);
			}
		});
		listView_order.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// load the next page once the list stops at its last item
				if (noOrder == false) {
					// Paging needs at least one full page (50 rows), the last row visible and
					// scrolling stopped. For example, with 50 rows loaded and the list idle at
					// index 49, page becomes 2 and that page is requested.
					if (view.getCount() >= 50
							&& view.getLastVisiblePosition() == view.getCount() - 1
							&& scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
						Log.v("res3", "get more");
						// page is advanced before the request; the reply is appended to mylist,
						// not swapped in.
						page++;
						String sendParams = "cmd=getOrderList&memberID="
								+ application.getMemberID()
								+ "&pagesize=50&page=" + page + "&OrderState="
								+ state + "&token="
								+ application.getMytoken();
						HttpGetBack temp = new HttpGetBack(MyOrderActivity.this,
								18, true);

						temp.getCataJson("shopping", sendParams);

					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

			}
		});
	}
	@OnClick(R.id.txt_no)
	private void OnClickNo(View v){
		txt_no.setTextColor(Color.RED);
		txt_yes.setTextColor(Color.GRAY);
		txt_no.setBackgroundResource(R.drawable.shape_xiahuax);
		txt_yes.setBackgroundDrawable(null);
	}
	@OnClick(R.id.txt_yes)
	private void OnCLickYes(View v){
		txt_no.setTextColor(Color.GRAY);
		txt_yes.setTextColor(Color.RED);
		txt_no.setBackgroundDrawable(null);
		txt_yes.setBackgroundResource(R.drawable.shape_xiahuax);
	}
	@OnClick(R.id.button_back)
	private void OnCLickBack(View v) {
		finish();
	}

	/**
	 * Maps a numeric order state to its display label, using the same codes as the filters in
	 * onCreate; codes not listed, such as 0, give an empty string.
	 */
	private String getOrderState(int state) {
		String strState = new String();
		switch (state) {
		case 9:
			strState = "货到付款";// 显示-货到付款
			break;
		case 10:
			strState = "未付款";// 显示-未付款
			break;
		case 11:
			strState = "取消";// 显示-已取消
			break;
		case 12:
			strState = "取消";// 显示-已取消
			break;
		case 20:
			strState = "已付款";
			break;
		case 21:
			strState = "已退单";// 显示-已退单
			break;
		case 22:
			strState = "已退款";
			break;
		case 30:
			strState = "已发货";// 显示-已发货
			break;
		case 40:
			strState = "已取货";
			break;
		case 41:
			strState = "申请退货";// 显示-申请退货
			break;
		case 42:
			strState = "处理退货中";// 显示-处理退货
			break;
		case 43:
			strState = "已经退货";// 显示-已退货
			break;
		}
		return strState;
	}

	@Override
	public void getResult(String result, int flag) {
		// An empty result is reported as no network and "-1" as a failed connection. Otherwise the
		// JSON "code" decides: "0" is success and "1" is a session timeout. Any parse or runtime
		// error is only logged.
		if (result.length() == 0) {
			Toast.makeText(MyOrderActivity.this, "网络不给力，请确认您的网络连接",
					Toast.LENGTH_LONG).show();
		} else if (result.equals("-1")) {
			Toast.makeText(MyOrderActivity.this, "网络连接失败,请重试",
					Toast.LENGTH_LONG).show();
		} else {
			try {

				JSONObject jsonObject = new JSONObject(result);
				if (jsonObject.optString("code").equals("0")) {
					// Login reply: stores the member's session data in the application, then
					// requests the current page, still 1 when called from onCreate.
					if (flag == 0) {
						// 登陆成功后保存用户信息，并从新获取数据
						Gson gson = new Gson();
						UserData data = gson
								.fromJson(jsonObject.getString("data"),
										UserData.class);
						application.setMobile(data.getMobile());
						application.setMytoken(data.getToKen());
						application.setMemberID(data.getID());
						application.setIntegral(data.getIntegral());
						application.setMyUser(data);
						String sendParams = "cmd=getOrderList&memberID="
								+ application.getMemberID()
								+ "&pagesize=50&page=" + page + "&OrderState="
								+ state + "&token="
								+ application.getMytoken();
						HttpGetBack temp = new HttpGetBack(MyOrderActivity.this,
								18, true);
						temp.getCataJson("shopping", sendParams);

					} else if (flag == 18) {
						// 显示订单列表
						String jsondata = jsonObject.optString("data");
						Gson gson = new Gson();
						GetOrderData order = gson.fromJson(jsondata,
								GetOrderData.class);
						// Each order collects the detail rows whose OrderID equals its ID, a
						// nested scan of orders by detail rows. For example, orders A and B with
						// details for A, A and B give A two goods and B one.
						for (int j = 0; j < order.getOrders().size(); j++) {
							myListData myData = new myListData();
							myData.setOrderNum(order.getOrders().get(j)
									.getOrderNO());
							myData.setOrderState(order.getOrders().get(j)
									.getOrderState());
							myData.setOrderTime(order.getOrders().get(j)
									.getOrderTime());
							ArrayList<OrderGoodsData> OrderList = new ArrayList<OrderGoodsData>();
							for (int k = 0; k < order.getDetail().size(); k++) {
								if (order
										.getOrders()
										.get(j)
										.getID()
										.equals(order.getDetail().get(k)
												.getOrderID())) {
									OrderList.add(order.getDetail().get(k));
								}
							}
							myData.setDetail(order.getOrders().get(j));
							myData.setOrderList(OrderList);
							mylist.add(myData);
						}
						Log.v("res ", "order2 = " + order.getDetail().size()
								+ "---");
						// Emptiness is judged by detail rows, not orders. An empty first page
						// shows the no-order layout, and an empty later page sets noOrder to stop
						// paging.
						if (order.getDetail().size() != 0) {
							adapter.notifyDataSetChanged();
						} else {
							Log.v("res ", "order = " + page + "---");
							if (page == 1) {
								layout_noorder.setVisibility(View.VISIBLE);
							} else {
								noOrder = true;
							}

						}
					}
				} else if (jsonObject.getString("code").equals("1")) {
					// Sends the user to LoginActivity with action "order" under request code 10,
					// so a result code of 10 from login reloads the list.
					Toast.makeText(MyOrderActivity.this, "登录超时,请重新登录",
							Toast.LENGTH_LONG).show();
					Intent intent = new Intent();
					intent.putExtra("action", "order");
					intent.setClass(MyOrderActivity.this, LoginActivity.class);
					startActivityForResult(intent, 10);
				}

			} catch (Exception e) {
				Log.v("res err = ", e.toString() + "");
			}
		}
	}

	/**
	 * Shows one row per entry in mylist using the cart row layout; getItem returns null, so data
	 * is always read from mylist by position.
	 */
	private class ShopCarAdapter extends BaseAdapter {
		public LayoutInflater mInflater;
		/**
		 * Shared holder, reassigned on every getView call from either a fresh inflation or the
		 * recycled view's tag.
		 */
		ViewHolder holder = null;

		public ShopCarAdapter(Context context) {

			mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return mylist.size();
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
		public View getView(final int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				holder = new ViewHolder();

				convertView = mInflater.inflate(R.layout.shopcarlistlayout, null);
				holder.img = (ImageView) convertView.findViewById(R.id.image_carting);
				holder.name = (TextView) convertView.findViewById(R.id.carthin_name);
				holder.type = (TextView) convertView.findViewById(R.id.catthin_type);
				holder.money = (TextView) convertView.findViewById(R.id.carthin_money);
				holder.more = (ImageView) convertView.findViewById(R.id.shopcar_ThingAdd);
				holder.less = (ImageView) convertView.findViewById(R.id.shopcar_ThingSub);
				holder.num = (TextView) convertView.findViewById(R.id.edit_shopThingNum);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			String jsonall = "";
			// The image URL uses the first goods row's image name, URL-encoded as UTF-8. If the
			// order has no goods row, the exception is swallowed and the URL ends at the upload
			// directory.
			try {
				jsonall = URLEncoder.encode(mylist.get(position).getOrderList()
						.get(0).getImage(), "UTF-8");
			} catch (Exception e) {
			}
			jsonall = "http://" + HttpGetBack.farmurl + "/upload/goods/"
					+ jsonall;
			ImageLoader.getInstance().displayImage(jsonall, holder.img, options);
			holder.name.setText("订单号: " + mylist.get(position).getOrderNum());
			// OrderTime must contain "+" after index 6; the characters between them are passed to
			// DateUtils.timestampToDate. For example, "/Date(123+0800)/" yields "123".
			holder.type.setText("下单时间: "
					+ DateUtils.timestampToDate(mylist.get(position).getOrderTime().substring(6, mylist.get(position).getOrderTime().indexOf("+"))));
			holder.money.setText("金额: ￥"
					+ mylist.get(position).getDetail().getTotalPrice());
			// The quantity field shows the order's state label instead of a count, and the add and
			// remove buttons of the shared layout are hidden below.
			holder.num.setText(getOrderState(mylist.get(position).getOrderState()));
			holder.num.setBackgroundDrawable(null);
			holder.num
					.setTextColor(getResources().getColor(R.color.chen));
			holder.more.setVisibility(View.GONE);
			holder.less.setVisibility(View.GONE);
			return convertView;
		}
		public class ViewHolder {
			public ImageView img;
			public ImageView more;
			public ImageView less;
			public TextView name;
			public TextView type;
			public TextView money;
			public TextView num;
		}
	}

	/**
	 * Row model joining an order's number, time and state with the goods rows that belong to it.
	 */
	private class myListData {
		String OrderNum;
		String OrderTime;
		int OrderState;
		ArrayList<OrderGoodsData> OrderList;
		/**
		 * The order record itself from the server's orders list; it supplies the order ID and
		 * total price.
		 */
		OrderDetailData detail;

		public OrderDetailData getDetail() {
			return detail;
		}

		public void setDetail(OrderDetailData detail) {
			this.detail = detail;
		}

		public String getOrderNum() {
			return OrderNum;
		}

		public void setOrderNum(String orderNum) {
			OrderNum = orderNum;
		}

		public String getOrderTime() {
			return OrderTime;
		}

		public void setOrderTime(String orderTime) {
			OrderTime = orderTime;
		}

		public int getOrderState() {
			return OrderState;
		}

		public void setOrderState(int orderState) {
			OrderState = orderState;
		}

		public ArrayList<OrderGoodsData> getOrderList() {
			return OrderList;
		}

		public void setOrderList(ArrayList<OrderGoodsData> orderList) {
			OrderList = orderList;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Both WaitOrderActivity and LoginActivity are started with request code 10. Result code
		// 10 clears the list, notifies the adapter so old rows vanish at once, and reloads page 1
		// with the current filter.
		if (requestCode == 10 && resultCode == 10) {
			page = 1;
			mylist.clear();
			adapter.notifyDataSetChanged();
			BaseApplication application = (BaseApplication) getApplicationContext();
			String sendParams = "cmd=getOrderList&memberID="
					+ application.getMemberID() + "&pagesize=50&page=" + page
					+ "&OrderState=" + state + "&token="
					+ application.getMytoken();
			HttpGetBack temp = new HttpGetBack(MyOrderActivity.this,
					18, true);

			temp.getCataJson("shopping", sendParams);
		}
	}
}

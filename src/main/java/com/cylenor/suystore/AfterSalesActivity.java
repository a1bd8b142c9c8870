/*
 * Shows the member's return and after-sales orders (states 41 to 44) in a pull-to-refresh list
 * that is fetched page by page from the shopping endpoint. GetAfterSalesOrders signs and posts the
 * request for the current page and state. Its callback hands the body to getResult, which groups
 * each order's goods lines into a myListData entry in mylist. ListAdapter renders mylist, and
 * tapping a row opens AfterSaleDetailAvtivity with that order's detail. Pull-down resets page to 1
 * and replaces mylist, while pull-up increments page and appends; code 1 sends the user to
 * LoginActivity, and a result of 10 from it reloads the first page.
 */
package com.cylenor.suystore;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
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
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.velvolix.wangzuwang.R;
import com.cylenor.application.BaseApplication;
import com.cylenor.data.GetOrderData;
import com.cylenor.data.GoodsCarData;
import com.cylenor.data.OrderDetailData;
import com.cylenor.data.OrderGoodsData;
import com.cylenor.db.DateUtils;
import com.cylenor.http.HttpGetBack;
import com.cylenor.http.TaskProcessor;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 退款列表页面
 */
public class AfterSalesActivity extends Activity implements View.OnClickListener, TaskProcessor {
	private static final int ACTIVITY = 2;
	private ImageView car_del;

	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;
	Context mContext;
	BaseApplication application;

	//刷新列表显示
	PullToRefreshListView list_main;
	/**
	 * Reads mylist directly, so every change to mylist must be followed by notifyDataSetChanged on
	 * the main thread before the list redraws.
	 */
	ListAdapter adapter;
	List<GetOrderData> mListMain = new ArrayList<GetOrderData>();
//	进入详情的传递的参数
	private ArrayList<myListData> mylist = new ArrayList<myListData>();
	ArrayList<OrderGoodsData> OrdList = new ArrayList<OrderGoodsData>();

	int PageIndex = 1;
	private String RequestTime = "";
	/**
	 * Chooses between replacing the list (true, for the first load and pull-down) and appending to
	 * it (false, for pull-up) in getResult; it starts true so the first response replaces the
	 * list.
	 */
	private Boolean isRefresh = true;
	int outNum = 0;

	/**
	 * Comma-separated OrderState filter sent with every request; onCreate sets it before the first
	 * request.
	 */
	String state;
	private LinearLayout load_layout;

	// 上拉刷新页码
	int page = 1;

	//   是否有下一页
	Boolean noOrder = false;
	/**
	 * Empty-state view, shown only when page 1 returns no goods lines and hidden whenever a
	 * response has any.
	 */
	LinearLayout layout_no_order;

//	状态码区分
	private String getOrderState(int state) {
		// Unlisted codes such as 0 or 13 fall through to default and return an empty string, which
		// leaves the row's state text blank.
		String strState = new String();
		switch (state) {
		case 9:
			strState = "货到付款";
			break;
		case 10:
			strState = "未付款";
			break;
		case 11:
		// Codes 11 and 12 share the cancelled label.
		case 12:
			strState = "取消";
			break;
		case 20:
			strState = "已付款";
			break;
		case 21:
			strState = "已退单";
			break;
		case 22:
			strState = "已退款";
			break;
		case 30:
			strState = "已发货";
			break;
		case 40:
			strState = "已取货";
			break;
		case 41:
			strState = "已申请退货";
			break;
		case 42:
			strState = "处理退货中";
			break;
		case 43:
			strState = "已经退货";
			break;
		case 44:
			strState = "申请被拒绝";
			break;
		default:
			break;
		}
		return strState;
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_after_sales);
		// Must run first because it assigns application, which is read when the URL is built, and
		// the views used below.
		initview();
		initClickListener();

		// 请求退货相关状态的订单
		state = "41,42,43,44";
		// Stays visible until one of the request callbacks hides it.
		load_layout.setVisibility(View.VISIBLE);
//		发送请求
		GetAfterSalesOrders();

		list_main.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			// id comes from getItemId, which returns the adapter position, so it indexes mylist
			// directly; the position argument also counts the header row that the pull-to-refresh
			// ListView adds.
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
//判断是哪一个item
				Log.v("res arg3  = ", id + "");
				// Reuses the Intent that started this screen, so any extras it already carries
				// travel along with the order detail.
				Intent intent = AfterSalesActivity.this.getIntent();
				Bundle bundle = new Bundle();
				ArrayList<GoodsCarData> goodcardata = new ArrayList<GoodsCarData>();
				for (int i = 0; i < mylist.get((int) id).getOrderList()
						.size(); i++) {
					GoodsCarData cart = new GoodsCarData();
					cart.setGoodsID(mylist.get((int) id).getOrderList()
							.get(i).getGoodsID());
					cart.setFreight(0);
					cart.setGoodsName(mylist.get((int) id).getOrderList()
							.get(i).getGoodsName());
					cart.setGoodsNum(mylist.get((int) id).getOrderList()
							.get(i).getGoodsNum());
					cart.setImage1(mylist.get((int) id).getOrderList().get(i)
							.getImage());
					cart.setPrice(mylist.get((int) id).getOrderList().get(i)
							.getGoodsPrice());
					cart.setStandard(mylist.get((int) id).getOrderList()
							.get(i).getGoodsStandard());
					cart.setShortDescribe("");
					cart.setOrderID(""
							+ mylist.get((int) id).getOrderList().get(i)
									.getOrderID());
					cart.setOrdersProductID(""
							+ mylist.get((int) id).getOrderList().get(i)
									.getID());
					goodcardata.add(cart);
				}

				// Only the order's OrderDetailData record reaches the detail screen, under the key
				// orderdetail.
				bundle.putSerializable("orderdetail", mylist.get((int) id)
						.getDetail());
				intent.putExtras(bundle);
				intent.setClass(AfterSalesActivity.this,
						AfterSaleDetailAvtivity.class);
				startActivity(intent);
			}
		});

		// The adapter and the context menu go on the inner ListView that PullToRefreshListView
		// wraps.
		ListView actualListView = list_main.getRefreshableView();
		registerForContextMenu(actualListView);
		// getResult calls adapter.notifyDataSetChanged, so adapter must exist before a response is
		// handled; the request sent above is asynchronous, so creating it here is still in time.
		adapter = new ListAdapter(this);
		actualListView.setAdapter(adapter);

		// BOTH enables the pull-down and pull-up gestures, which are routed to the two callbacks
		// below.
		list_main.setMode(PullToRefreshBase.Mode.BOTH);
		list_main
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {//往下拉
						// Restarts at the first page and sets isRefresh so that getResult clears
						// mylist before adding the response.
						page = 1;
						isRefresh = true;
						GetAfterSalesOrders();

					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {//往上拉
						// page is raised before sending, so the first pull-up after onCreate asks
						// for page 2, and isRefresh false makes getResult append; if that request
						// fails, page stays advanced.
						page++;
						isRefresh = false;
						GetAfterSalesOrders();
					}
				});

	}

//	初始化控件内容
	private void initview() {
		// The application object holds the member ID and token that are read whenever a request is
		// built.
		application = (BaseApplication) getApplicationContext();
		mContext = getBaseContext();
		// The no_photo drawable is shown while loading, for an empty URI and on failure; images
		// are cached in memory and on disk and stretched to the view size.
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.no_photo)
				.showImageForEmptyUri(R.drawable.no_photo)
				.showImageOnFail(R.drawable.no_photo).cacheInMemory(true)
				.cacheOnDisc(true)
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED).build();

		layout_no_order = (LinearLayout) findViewById(R.id.layout_no_order);
		list_main = (PullToRefreshListView) findViewById(R.id.list_place);
		car_del = (ImageView) findViewById(R.id.car_del);
		load_layout = (LinearLayout) findViewById(R.id.load_layout);
	}

//	设置点击事件
	private void initClickListener() {
		car_del.setOnClickListener(this);
	}

	/**
	 * 发送请求
	 */
	public void GetAfterSalesOrders() {

		// The parameters travel in the query string even though the method is POST: 20 rows per
		// page, filtered by state, with the member ID and token from application.
		String url = "http://" + HttpGetBack.farmurl + "/Handle/API/shopping.ashx?";
		url = url.replaceAll(" ", "%20");
		String Params = "cmd=getOrderList&memberID=" + application.getMemberID()
				+ "&pagesize=20&page=" + page + "&OrderState=" + state
				+ "&token=" + application.getMytoken();
//		MD5加密
		String sign = HttpGetBack.MD5Util.MD5(Params + "YOUR_SIGN_KEY");
		// sign is the digest of the exact Params string followed by a key, so any change to Params
		// after hashing would no longer match sign.
		url = url + Params + "&sign=" + sign;
		Log.v("res url = ", url);
		HttpUtils http = new HttpUtils();
        // Sets how long this HttpUtils instance keeps cached responses, in milliseconds.
        http.configCurrentHttpCacheExpiry(8000);

		http.send(HttpRequest.HttpMethod.POST,
				url,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {
						Toast.makeText(AfterSalesActivity.this, "网络不给力，请确认您的网络连接", Toast.LENGTH_LONG).show();
//						取消加载显示
						if (list_main.isRefreshing()) {
							list_main.onRefreshComplete();
						}
						if(load_layout.getVisibility() == View.VISIBLE) {
							load_layout.setVisibility(View.GONE);
						}
					}

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						if (list_main.isRefreshing()) {
							list_main.onRefreshComplete();
						}

						if(load_layout.getVisibility() == View.VISIBLE) {
							load_layout.setVisibility(View.GONE);
						}
						// Flag 18 selects the order-list branch in getResult.
						getResult(responseInfo.result, 18);
						Log.v("res", "退款售后  result = " + responseInfo.result);
					}

					@Override
					public void onStart() {
						super.onStart();
					}

				});

	}

	/**
	 * 获取全部的值
	 * @param result
	 */
	public void getResult(String result, int flag) {
//		没有网络
		if (result.length() == 0) {
			// An empty body and the literal -1 are both reported as network failures before any
			// JSON parsing.
			Toast.makeText(this, "网络不给力，请确认您的网络连接",
					Toast.LENGTH_LONG).show();

		} else if (result.equals("-1")) {
//			网络连接失败
			Toast.makeText(this, "网络连接失败,请重试",
					Toast.LENGTH_LONG).show();

		} else {
//			正常连接
			try {
				// Any parse error here, or in the Gson step below, is caught and only logged.
				JSONObject jsonObject = new JSONObject(result);
//				网络连接成功
				if (jsonObject.optString("code").equals("0")) {
					//18 为所有订单列表
					if (flag == 18) {
						// data holds one object with an orders array and a detail array of goods
						// lines, and each line carries the ID of its order.
						String jsondata = jsonObject.optString("data");
						Gson gson = new Gson();
						GetOrderData order;
						// If data is absent, optString yields an empty string, fromJson returns
						// null, and the getOrders call below throws into the catch.
						order = gson.fromJson(jsondata, GetOrderData.class);
//						上拉和下拉的区分
						if (isRefresh) {
//							下拉刷新
							mylist.clear();
						}

//			          组建解析数据显示到界面
						for (int j = 0; j < order.getOrders().size(); j++) {
							// Goods lines are matched to orders by comparing the order ID with
							// each line's OrderID, scanning every line once per order. For
							// example, orders A and B with lines a1, b1 and b2 give A→[a1] and
							// B→[b1,b2]. An order with no matching line gets an empty list.
							myListData myData = new myListData();
							myData.setOrderNum(order.getOrders().get(j).getOrderNO());
							myData.setOrderState(order.getOrders().get(j).getOrderState());
							myData.setOrderTime(order.getOrders().get(j).getOrderTime());
							ArrayList<OrderGoodsData> OrderList = new ArrayList<OrderGoodsData>();
							for (int k = 0; k < order.getDetail().size(); k++) {
								if (order.getOrders().get(j).getID()
										.equals(order.getDetail().get(k).getOrderID())) {
									OrderList.add(order.getDetail().get(k));
								}
							}
							myData.setDetail(order.getOrders().get(j));
							myData.setOrderList(OrderList);
							mylist.add(myData);
						}

						 // Emptiness is judged by goods lines, not orders. An empty page 1 shows
						 // the empty view, and an empty later page sets noOrder and shows the
						 // no-more toast.
						 if (order.getDetail().size() != 0) {
							 adapter.notifyDataSetChanged();
							 layout_no_order.setVisibility(View.GONE);
						 } else {
							 adapter.notifyDataSetChanged();
							 if (page == 1) {
								 layout_no_order.setVisibility(View.VISIBLE);
							 } else {
								 noOrder = true;
								 Toast.makeText(this, "亲,没有更多可加载的了~", Toast.LENGTH_LONG).show();
							 }
						 }
					}
//					判断当前登录是否过期
				} else if (jsonObject.getString("code").equals("1")) {
					// Code 1 means the session has expired; LoginActivity is started with request
					// code 10, which onActivityResult handles. A reply with any other code is
					// ignored, and one with no code throws into the catch.
					Toast.makeText(this, "登录超时,请重新登录", Toast.LENGTH_LONG).show();
					Intent intent = new Intent();
					intent.putExtra("action", "order");
					intent.setClass(this, LoginActivity.class);
					startActivityForResult(intent, 10);
				}
//				返回错误显示
			} catch (Exception e) {
				Log.v("res err = ", "" + e.toString());
			}
		}
	}

//	得到从登录返回的值
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

//		判断返回信息
		if (requestCode == 10 && resultCode ==10) {

			// Request 10 with result 10 is the return from the login that getResult started. The
			// list is emptied and page reset, then page 1 is requested through HttpGetBack with 50
			// rows instead of 20, passing flag 18, the value that getResult's list branch checks.
			page = 1;
			mylist.clear();
			adapter.notifyDataSetChanged();
			BaseApplication application = (BaseApplication) getApplicationContext();
			String sendParams = "cmd=getOrderList&memberID="
					+ application.getMemberID() + "&pagesize=50&page=" + page
					+ "&OrderState=" + state + "&token="
					+ application.getMytoken();
//			接口传送字符串
			new HttpGetBack(AfterSalesActivity.this, 18, true).getCataJson(
					"shopping", sendParams);
		}
	}

	/**
	 * Only car_del is registered with this listener, and it closes the screen.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.car_del:
			finish();
			break;
		default:
			break;
		}

	}

	//显示每一个条目
			public class ListAdapter extends BaseAdapter {
				private Context mContext;
				private LayoutInflater mInflater;

				public ListAdapter(Context mContext) {
					super();
					this.mContext = mContext;
					mInflater = (LayoutInflater) mContext
							.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				}

				@Override
				public int getCount() {
					// The count follows mylist, so the list view sees a change only after
					// notifyDataSetChanged.
					return mylist.size();
				}

				@Override
				public Object getItem(int position) {
					return mylist.get(position);
				}

				@Override
				public long getItemId(int position) {
					// The position doubles as the item ID, and onItemClick relies on this to index
					// mylist.
					return position;
				}

				@Override
				public View getView(final int position, View convertView,
						ViewGroup parent) {
					ViewHolder holder;
					// Rows are recycled: a row is inflated and its views cached in a ViewHolder
					// tag only when convertView is null. Every field below is set on each call so
					// that no text from a previous row remains.
					if (convertView == null) {
						holder = new ViewHolder();
						convertView = mInflater.inflate(R.layout.item_for_fragment,
								null);
						holder.order_cover = (ImageView) convertView
								.findViewById(R.id.image_carting);
						holder.order_number = (TextView) convertView
								.findViewById(R.id.carthin_name);
						holder.order_time = (TextView) convertView
								.findViewById(R.id.catthin_type);
						holder.order_spend = (TextView) convertView
								.findViewById(R.id.carthin_money);
						holder.order_state = (TextView) convertView
								.findViewById(R.id.carthin_starnd);
						
						convertView.setTag(holder);
					} else {
						holder = (ViewHolder) convertView.getTag();
					}

					// The cover is the first goods line's image; a missing line or a null or empty
					// name falls back to no_photo.
					if (!mylist.get(position).getOrderList().isEmpty()
							&& mylist.get(position).getOrderList().get(0).getImage() != null
							&& mylist.get(position).getOrderList().get(0)
									.getImage().length() != 0) {
						String jsonall = "";
						try {

							// The file name is URL-encoded as UTF-8 and appended to the
							// upload/goods path on the farmurl host; if encoding throws, jsonall
							// stays empty and the URL ends at the directory.
							jsonall = URLEncoder.encode(mylist.get(position)
									.getOrderList().get(0).getImage(), "UTF-8");
						} catch (Exception e) {
						}
						jsonall = "http://" + HttpGetBack.farmurl
								+ "/upload/goods/" + jsonall;

						imageLoader.displayImage(jsonall, holder.order_cover,
								options);
					} else {
						holder.order_cover.setImageResource(R.drawable.no_photo);
					}

					if (mylist.get(position).getOrderNum() != null
							&& mylist.get(position).getOrderNum().length() != 0) {
						holder.order_number.setText("订单号: " +mylist.get(position).getOrderNum());
					} else {
						holder.order_number.setText("订单号: ");
					}

					// The text from index 6 up to the first '+' is converted, so
					// /Date(1400000000000+0800)/ yields 1400000000000; the value must contain a
					// '+' after index 6.
					if (mylist.get(position).getOrderTime() != null
							&& mylist.get(position).getOrderTime().length() != 0) {
						// 截取时间戳部分再转换为日期
						holder.order_time.setText("下单时间: "
								+ DateUtils.timestampToDate(mylist
										.get(position)
										.getOrderTime()
										.substring(
												6,
												mylist.get(position)
														.getOrderTime()
														.indexOf("+"))));

					} else {
						holder.order_time.setText("下单时间: ");
					}

					// The amount and the state label both come from the order record in detail.
					holder.order_spend.setText("金额: ￥"
							+ mylist.get(position).getDetail().getTotalPrice());

					String statString = getOrderState(mylist.get(position)
							.getDetail().getOrderState());

					holder.order_state.setText("" + statString);
					return convertView;
				}

				class ViewHolder {
					public ImageView order_cover;
					public TextView order_spend;
					public TextView order_number;
					public TextView order_time;
					public TextView order_state;
				}

			}
			
//			设置订单信息属性
			private class myListData {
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
				
				/**
				 * OrderList holds only the goods lines whose OrderID equals this order's ID;
				 * getResult always assigns a fresh list, so it may be empty but is not null.
				 */
				OrderDetailData detail; 
				String OrderNum;
				String OrderTime;
				int OrderState;
				ArrayList<OrderGoodsData> OrderList;
			}
}

/*
 * Shows a paged, pull-to-refresh list of the member's orders in state 40 that still have goods
 * awaiting a review, and opens an order's detail screen when a row is tapped. GetOrderList sends a
 * signed POST for one page, and its callback passes the reply to getResult. getResult parses it
 * into myListData rows in mylist, which the inner ListAdapter reads directly. The shared fields
 * page and isRefresh decide whether a reply replaces mylist or is appended to it. A login-timeout
 * reply opens LoginActivity, and a successful login triggers a fresh page-1 request from
 * onActivityResult.
 */
package com.symeto;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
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
import com.lidroid.xutils.ViewUtils;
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
import com.cylenor.data.UserData;
import com.cylenor.db.DateUtils;
import com.cylenor.http.HttpGetBack;
import com.cylenor.suystore.LoginActivity;
import com.cylenor.suystore.WaitOrderActivity;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Also serves as a TaskProcessor; onActivityResult hands this fragment to the host activity as its
 * asker for the HttpGetBack request.
 */
public class Wait2CommentFragment extends Fragment implements com.cylenor.http.TaskProcessor {
	PullToRefreshListView list_main;

	ListAdapter adapter;
	BaseApplication application;
	Context mContext;
	private DisplayImageOptions options;
	LinearLayout layout_no_order;
	/**
	 * Scratch counter that getResult reuses for each order while filtering; it holds no state
	 * between orders.
	 */
	private int hasReply =0;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
    
	/**
	 * mylist is the adapter's only data source; getCount, getItem and getView all index into it.
	 */
	List<GetOrderData> mListMain = new ArrayList<GetOrderData>();
	private ArrayList<myListData> mylist = new ArrayList<myListData> ();
		
	private static final int ACTIVITY = 2;
	ArrayList<OrderGoodsData> OrdList = new ArrayList<OrderGoodsData>();
	String state;
	int PageIndex = 1;
	private String RequestTime = "";
	private Boolean  isRefresh = true;

	int outNum = 0;
	int page = 1;
	Boolean noOrder = false;

	/**
	 * Converts a numeric order state into its display label. Codes 11 and 12 share a label, and
	 * any code not listed returns an empty string, so the state cell is left blank.
	 */
	private String getOrderState(int state){
		String strState = new String();
		switch(state){
		case	9:
		strState = "货到付款";
		break;
		case	10:
		strState = "未付款";
		break;
		case	11:
		strState = "取消";
		break;
		case	12:
		strState = "取消";
		break;
		case	20:
		strState = "已付款";
		break;
		case	21:
		strState = "已退单";
		break;
		case	22:
		strState = "已退款";
		break;
		case	30:
		strState = "已发货";
		break;
		case	40:
		strState = "已取货";
		break;
		case	41:
		strState = "申请退货";
		break;
		case	42:
		strState = "处理退货中";
		break;
		case	43:
		strState = "已经退货";
		break;
		}
		return strState;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_place, container, false);
		// Injects annotated views into the host activity rather than into this fragment's
		// rootView.
		ViewUtils.inject(getActivity());
		application = (BaseApplication) getActivity().getApplicationContext();
        mContext = getActivity().getBaseContext();
        
		// Row thumbnails use one shared option set: the no_photo drawable stands in while loading,
		// for an empty URI and on failure, and images are cached in memory and on disk.
		options = new DisplayImageOptions.Builder()
		.showStubImage(R.drawable.no_photo)
		.showImageForEmptyUri(R.drawable.no_photo)
		.showImageOnFail(R.drawable.no_photo).cacheInMemory(true)
		.cacheOnDisc(true).imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
		.build();

		layout_no_order = (LinearLayout)rootView.findViewById(R.id.layout_no_order);

		Intent intent = getActivity().getIntent();
		
		state = "";
		String mystate = intent.getStringExtra("orderstate");
		if(mystate!=null){
			if(mystate.equals("all")){
				state = "";
			}
			else if(mystate.equals("nopay")){
				state = "9,10";
			}
			else if(mystate.equals("waitget")){
				state = "9,20,30";
			}
			else if(mystate.equals("cancel")){
				state = "11,12,21,41,42,43,22";
			}
		}
		// State 40 is the OrderState filter sent with every list request, and onStart sets it
		// again before each load.
		state = "40";
		list_main = (PullToRefreshListView)rootView.findViewById(R.id.list_place);

		// The adapter's getItemId returns the row position, so id is used as the index into
		// mylist.
		list_main.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos,
					long id) {
				Log.v("res arg3  = ", ""+id);

				Bundle bundle = new Bundle();
				ArrayList<GoodsCarData> goodcardata = new ArrayList<GoodsCarData>();
				GoodsCarData cart ; 
				for(int i=0;i<mylist.get((int)id).getOrderList().size();i++){
					cart = new GoodsCarData();
					cart.setGoodsID(mylist.get((int)id).getOrderList().get(i).getGoodsID());
					cart.setFreight((float)0.0);
					cart.setGoodsName(mylist.get((int)id).getOrderList().get(i).getGoodsName());
					cart.setGoodsNum(mylist.get((int)id).getOrderList().get(i).getGoodsNum());
					cart.setImage1(mylist.get((int)id).getOrderList().get(i).getImage());
					cart.setPrice(mylist.get((int)id).getOrderList().get(i).getGoodsPrice());
					cart.setStandard(mylist.get((int)id).getOrderList().get(i).getGoodsStandard());
					cart.setShortDescribe("");
					cart.setOrderID(""+mylist.get((int)id).getOrderList().get(i).getOrderID());
					cart.setOrdersProductID(""+mylist.get((int)id).getOrderList().get(i).getID());
					
					cart.setReplyState(mylist.get((int)id).getOrderList().get(i).getReplyState());
					
					goodcardata.add(cart);
				}

				Intent intent = new Intent();

				// WaitOrderActivity receives only the tapped order's ID as a string extra.
				intent.putExtra("OrderID", ""+mylist.get((int)id).getDetail().getID());
				Log.v("res", " my OrderID ============ "+mylist.get((int)id).getDetail().getID());

				intent.setClass(getActivity(), WaitOrderActivity.class);
				startActivity(intent);
			}
		});

		ListView actualListView = list_main.getRefreshableView();
		registerForContextMenu(actualListView);
		adapter = new ListAdapter(getActivity());
		actualListView.setAdapter(adapter);
		// Mode BOTH enables both gestures. Pulling down resets to page 1 and sets isRefresh so the
		// reply replaces mylist. Pulling up moves to the next page and clears isRefresh so the
		// reply is appended.
		list_main.setMode(PullToRefreshBase.Mode.BOTH);
		list_main.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				page = 1;
				isRefresh = true;
				GetOrderList();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				
					page = page + 1;
					isRefresh = false;
					GetOrderList();
				}
		});

		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onStart() {
		// Every start reloads page 1 from scratch, so the list is rebuilt each time the fragment
		// returns to the foreground.
		super.onStart();
		page = 1;
		state= "40";
		isRefresh = true;
		GetOrderList();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Builds the request for the current page and state, then posts it. The reply reaches
	 * getResult with flag 18 and is handled there.
	 */
	public void GetOrderList() {
        String url = "http://"+ HttpGetBack.farmurl + "/Handle/API/shopping.ashx?";
        url = url.replaceAll(" ","%20");
		String Params = "cmd=getOrderList&memberID=" + application.getMemberID() 
				+"&pagesize=20&page="+page+"&OrderState="+state+
				"&token="+application.getMytoken();
		
		// The sign parameter is the MD5 of the exact parameter string followed by a fixed suffix.
		// Any change to Params, including its order, changes the sign.
		url =url + Params+"&sign="+HttpGetBack.MD5Util.MD5(Params+"YOUR_SIGN_SECRET");
		
		HttpUtils http = new HttpUtils();
		// Sets an eight-second (1000*8 ms) cache expiry on this HttpUtils instance only.
		http.configCurrentHttpCacheExpiry(1000*8);
		
		http.send(HttpRequest.HttpMethod.POST,
			    url,
			    new RequestCallBack<String>(){
		
		        @Override
		        public void onStart() {
		        	super.onStart();
		        }
		
		        @Override
		        public void onLoading(long total, long current, boolean isUploading) {
		        }
		
		        @Override
		        public void onSuccess(ResponseInfo<String> responseInfo) {
		        	// The refresh spinner is stopped before parsing, so it still stops if
		        	// getResult fails.
		        	if(list_main.isRefreshing()){
						list_main.onRefreshComplete();
					}
		        	getResult(responseInfo.result,18);
		        	Log.v("res", "待评价   result = "+responseInfo.result);
		        }
		
		        @Override
		        public void onFailure(HttpException error, String msg) {
		        	// Returns early when the fragment is detached, because getActivity would be
		        	// null for the Toast.
		        	if(!isAdded()) return;
		        	if(list_main.isRefreshing()){
						list_main.onRefreshComplete();
					}
		        	Toast.makeText(getActivity(), "网络不给力，请确认您的网络连接", Toast.LENGTH_LONG).show();
		        }
			});
	}

	/**
	 * Handles a raw reply. An empty string or "-1" only shows a toast. Code "0" with flag 0 stores
	 * login data and requests again. Code "0" with flag 18 fills the list. Code "1" sends the user
	 * to log in. Any parse error is logged and swallowed, leaving the list as it was.
	 */
	public void getResult(String result,int flag){
		

		if (result.length()==0){
			Toast.makeText(getActivity(), "网络不给力，请确认您的网络连接", Toast.LENGTH_LONG).show();
		}
		else if (result.equals("-1")){
			Toast.makeText(getActivity(), "网络连接失败,请重试", Toast.LENGTH_LONG).show();
		}
		else {
			try{
				
				JSONObject jsonObject;
				jsonObject = new JSONObject(result);
				if(jsonObject.optString("code").equals("0")){
					if(flag ==0){
						
						Gson gson = new Gson();
						// The flag-0 path copies the returned user's mobile, token, member ID and
						// integral into the application before building the follow-up request.
						// That request uses pagesize 50 instead of 20.
						UserData data = gson.fromJson(jsonObject.getString("data"), UserData.class);
						application.setMobile(data.getMobile());
						application.setMytoken(data.getToKen());
						application.setMemberID(data.getID());
						application.setIntegral(data.getIntegral());
						application.setMyUser(data);

						String sendParams = "cmd=getOrderList&memberID=" + application.getMemberID() 
								+"&pagesize=50&page="+page+"&OrderState="+state+
								"&token="+application.getMytoken();
						HttpGetBack http = new HttpGetBack(getActivity(),18,true);
						http.getCataJson("shopping",sendParams);
						
					}
					else if (flag==18){
						String jsondata = jsonObject.optString("data");
						
						Gson gson = new Gson();
						GetOrderData data = gson.fromJson(jsondata, GetOrderData.class);
						
						// isRefresh decides between replace and append. A pull-down or onStart
						// clears mylist first, and a pull-up keeps the earlier pages.
						if(isRefresh){
							mylist.clear();
						}
						for(int j=0;j<data.getOrders().size();j++){
							myListData listdata = new myListData();
							listdata.setOrderNum(data.getOrders().get(j).getOrderNO());
							listdata.setOrderState(data.getOrders().get(j).getOrderState());
							listdata.setOrderTime(data.getOrders().get(j).getOrderTime());
							ArrayList<OrderGoodsData > OrderList = new ArrayList<OrderGoodsData>();
							// Goods are grouped by matching each detail record's OrderID against
							// the order's ID with equals. A detail record whose OrderID matches no
							// order is never shown.
							for(int k=0;k<data.getDetail().size();k++){
								if(data.getOrders().get(j).getID().equals(data.getDetail().get(k).getOrderID())){
									OrderList.add(data.getDetail().get(k));
								}
								
							}
							listdata.setDetail(data.getOrders().get(j));

							listdata.setOrderList(OrderList);

							// keep only orders that still have goods with reply state "0"
							hasReply = OrderList.size();
							for(int i=0;i<OrderList.size();i++){
								if(OrderList.get(i).getReplyState().equals("0")){
									hasReply --;
								}
							}
							if(hasReply!=OrderList.size()){
								mylist.add(listdata);
							}
						}
						// Emptiness is judged by the raw detail list, not by the filtered rows. A
						// page whose orders were all filtered out therefore still hides the empty
						// layout.
						if(data.getDetail().size()==0){
							adapter.notifyDataSetChanged();
							// An empty first page shows the no-order layout. An empty later page
							// only shows a "no more" toast and sets noOrder.
							if(page==1){
								layout_no_order.setVisibility(View.VISIBLE);
							}
							else {
								noOrder = true;
								Toast.makeText(getActivity(), "亲,没有更多可加载的了~", Toast.LENGTH_LONG).show();
							}
						}
						else {
							adapter.notifyDataSetChanged();
							layout_no_order.setVisibility(View.GONE);
						}
					}
				}

				else if (jsonObject.getString("code").equals("1")){
					Toast.makeText(getActivity(), "登录超时,请重新登录", Toast.LENGTH_LONG).show();
					Intent intent = new Intent();

					intent.putExtra("action", "order");
					intent.setClass(getActivity(), LoginActivity.class);
					// Request code 10 ties this launch to the check in onActivityResult.
					startActivityForResult(intent, 10);
				}
			}
			catch(Exception e){
				Log.v("res err = ", ""+e.toString());
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a login that returns result code 10 for request 10 triggers a reload. Any other
		// result leaves the list as it is.
		if (requestCode == 10 && resultCode == 10) {
			page = 1;
			isRefresh = true;
			BaseApplication application = (BaseApplication) getActivity().getApplicationContext();
			String sendParams = "cmd=getOrderList&memberID=" + application.getMemberID() 
					+"&pagesize=20&page="+page+"&OrderState="+state+
					"&token="+application.getMytoken();
			((com.cylenor.suystore.MyNewOrderActivity) getActivity()).asker = this;
			// Unlike GetOrderList, this request goes through HttpGetBack with flag 18.
			HttpGetBack http = new HttpGetBack(getActivity(),18,true);
			http.getCataJson("shopping",sendParams);

		}
	}

	/**
	 * Reads the outer mylist live, so notifyDataSetChanged must follow each change to it, as
	 * getResult does.
	 */
	public class ListAdapter extends BaseAdapter {
		private Context mContext;
		private LayoutInflater mInflater;

		public ListAdapter(Context c) {
			mContext = c;
			mInflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return mylist.size();
		}

		@Override
		public Object getItem(int position) {
			return mylist.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder;
			// Recycled rows reuse the ViewHolder stored in the view's tag, so findViewById runs
			// only when a row is first inflated.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.item_for_fragment, null);
				holder.order_cover = (ImageView)convertView.findViewById(R.id.image_carting);
				holder.order_number = (TextView)convertView.findViewById(R.id.carthin_name);
				holder.order_time = (TextView)convertView.findViewById(R.id.catthin_type);
				holder.order_spend = (TextView)convertView.findViewById(R.id.carthin_money);
				holder.order_state = (TextView)convertView.findViewById(R.id.carthin_starnd);

				convertView.setTag(holder);
			} else{
				holder = (ViewHolder) convertView.getTag();
			}

			// The thumbnail comes from the order's first goods only. Its file name is URL-encoded
			// and appended to the goods upload path, and a null or empty name shows the
			// placeholder drawable.
			if(!(mylist.get(position).getOrderList().get(0).getImage() == null) && !(mylist.get(position).getOrderList().get(0).getImage().length() == 0)){
				String jsonall = "";
				try {
					jsonall = URLEncoder.encode(
							mylist.get(position).getOrderList().get(0).getImage(), "UTF-8");

				} catch (Exception e) {

				}
				jsonall = "http://"+ HttpGetBack.farmurl + "/upload/goods/" + jsonall;
				imageLoader.displayImage(jsonall, holder.order_cover,options);
			}
			else {
				holder.order_cover.setImageResource(R.drawable.no_photo);
			}
			/*
			 * 设置数据
			 */
			if(!(mylist.get(position).getOrderNum() == null) && !(mylist.get(position).getOrderNum().length() == 0)){
				holder.order_number.setText("订单号: "+mylist.get(position).getOrderNum());
			}
			else{
				holder.order_number.setText("订单号: ");
			}
			if(!(mylist.get(position).getOrderTime() == null) && !(mylist.get(position).getOrderTime().length() == 0)){
				// Expects a time string such as "/Date(N+0800)/". substring(6, indexOf("+")) skips
				// the six characters "/Date(" and keeps N up to the '+', and N is then passed to
				// timestampToDate.
				holder.order_time.setText("下单时间: "+DateUtils.timestampToDate(mylist.get(position).getOrderTime().substring(6, mylist.get(position).getOrderTime().indexOf("+"))));
			}
			else{
				holder.order_time.setText("下单时间: ");
			}

			// OrderType 1 shows the total as points, cast to int so any fraction is dropped (e.g.
			// 120.7 shows as 120). Other types show it as a currency amount.
			if(mylist.get(position).getDetail().getOrderType()==1){
				holder.order_spend.setText(""+(int)mylist.get(position).getDetail().getTotalPrice()+"积分");
			}
			else{
				holder.order_spend.setText("金额: ￥"+mylist.get(position).getDetail().getTotalPrice());
			}
			String statString = getOrderState(mylist.get(position).getDetail().getOrderState());
			holder.order_state.setText(""+statString);



			return convertView;
		}

		/**
		 * Caches one row's five views so getView can rebind them without looking them up again.
		 */
		class ViewHolder {
			public ImageView order_cover;
			public TextView order_number;
			public TextView order_time;
			public TextView order_spend;
			public TextView order_state;
		}
	}
	
	/**
	 * One list row: the order record, its number, time and state, plus only the goods whose
	 * OrderID matches that order.
	 */
	private class myListData{
		OrderDetailData detail;
		String OrderNum;
		String OrderTime;
		int    OrderState;
		ArrayList<OrderGoodsData > OrderList; 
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
}

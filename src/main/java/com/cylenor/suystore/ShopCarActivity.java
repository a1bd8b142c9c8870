/*
 * Shows the signed-in member's shopping cart from the server. The user can tick rows, change
 * quantities, delete one row, the ticked rows or the whole cart, and pass the ticked rows on to
 * order confirmation. getShoppingCartList, delShoppingCart and editShoppingCart each post a signed
 * query. Each hands the reply to getResult with a flag (100, 200, 300) that chooses how mCarList,
 * the tick count and the badge change. The pending row and the kind of change live in fields that
 * must be set before a request is sent. setShopCarUi recomputes the ticked total after each
 * change, and a receiver plus handler show the push-message dot.
 */
package com.cylenor.suystore;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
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
import com.cylenor.data.OrderGoodsData;
import com.cylenor.http.HttpGetBack;
import com.cylenor.http.TaskProcessor;
import com.cylenor.pd.Dialog_Go;
import com.cylenor.utils.FileUtils;

import java.math.BigDecimal;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 购物车
 */
public class ShopCarActivity extends CommonActivity implements TaskProcessor,
		OnClickListener {
	/**
	 * Shared instance used by onClickPay to serialise each order row.
	 */
	private static Gson gson = new Gson();
	@ViewInject(R.id.listView_carthin)
	private ListView shopcar_list;
	@ViewInject(R.id.btn_pay)
	private Button btn_pay;// 立即支付
	@ViewInject(R.id.msgnum)
	private TextView msgnum;// 顶部右上角的显示数量
	@ViewInject(R.id.carthin_allmon)
	private TextView carthin_allmon;// 商品金额
	@ViewInject(R.id.empty_shopcar)
	private LinearLayout empty_shopcar;// 空白
	@ViewInject(R.id.relayout_pay)
	private RelativeLayout relayout_pay;// 底部支付机栏
	@ViewInject(R.id.txt_sendpay)
	TextView txt_sendpay;

	ShopCarListAdapter mShopCarListAdapter;
	private DisplayImageOptions options;
	BaseApplication application;
	private String memberID;
	/**
	 * Row index of a single-row delete; getResult flag 200 removes this row when isDeleteAll is
	 * false.
	 */
	private int PosIndex = 0;
	/**
	 * Row index of the latest quantity tap, written by MoreListener and LessListener and read by
	 * getResult flag 300.
	 */
	private int AddIndex = 0;// 添加时的Index
	private  int DelIndex=0;
	/**
	 * Chooses +1 (true) or -1 (false) when a flag 300 reply arrives.
	 */
	private Boolean isAddnums = true;
	/**
	 * True makes flag 200 remove every ticked row; false removes only the row at PosIndex.
	 */
	private Boolean isDeleteAll = false;
	public static final String KEY_TITLE = "title";
	public static final String KEY_MESSAGE = "message";
	public static final String KEY_EXTRAS = "extras";
	private MessageReceiver mMessageReceiver;
	public static final String MESSAGE_RECEIVED_ACTION = "com.example.jpushdemo.MESSAGE_RECEIVED_ACTION";
	private TextView push_msgnum;
	
	/**
	 * Stored in the application and sent as "orderGoods" when a flag 11 reply succeeds.
	 */
	private ArrayList<GoodsCarData> listCar;

	ProgressDialog pd;
	
	TextView tv_go;
	TextView tv_main;
	TextView tv_sort;
	TextView tv_user;
	
	CheckBox cb;
	RelativeLayout delete;
	LinearLayout select;
	TextView txt_delete;
	
	
	/**
	 * Number of ticked rows in mCarList, kept in step by select-all, row ticks, loading (flag 100)
	 * and deleting (flag 200). It is compared with mCarList.size() to choose the select-all icon,
	 * and it must be above zero before the delete-ticked dialog appears.
	 */
	int isClickNums;
	/**
	 * Whether the select-all control is in its all-ticked state; each tap on select flips it.
	 */
	Boolean isSelect = true;
	List<Integer> PositionIndex = new ArrayList<Integer>();
	
	/**
	 * Rows the adapter reads directly, each carrying its own tick flag. Flag 100 appends to it, so
	 * it must be cleared before a reload, as onRestart does.
	 */
	private ArrayList<GetShoppingCartListData>mCarList=new ArrayList<GetShoppingCartListData>();
	/**
	 * Constant true, so the hand-off block in onClickPay always runs.
	 */
	private final Boolean FUNFLAG = true;
	/**
	 * Ticked rows gathered by onClickPay and passed to SureOrderActivity; it is emptied after each
	 * hand-off.
	 */
	private ArrayList<GetShoppingCartListData>SendlistCar=new ArrayList<GetShoppingCartListData>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shop_car);
		// Must come before initView, which sets the adapter on the injected shopcar_list.
		ViewUtils.inject(this);
		initView();
		// The receiver registered here is unregistered in onDestroy.
		registerMessageReceiver();
		push_msgnum = (TextView) findViewById(R.id.push_msgnum);
		// Select-all flips every row to the same state and sets isClickNums to 0 or to the row
		// count, then recomputes the total and redraws the rows.
		select.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if(isSelect){
					for(int i=0;i<mCarList.size();i++){
						mCarList.get(i).setIsClick(false);
					}
					isClickNums=0;
					isSelect=false;
					cb.setBackgroundResource(R.drawable.account_icon_normal);
				}else{
					for(int i=0;i<mCarList.size();i++){
						mCarList.get(i).setIsClick(true);
					}
					isClickNums=mCarList.size();
					isSelect=true;
					cb.setBackgroundResource(R.drawable.shoppingcart_icon_right);
				}
				setShopCarUi();
				mShopCarListAdapter.notifyDataSetChanged();
				
			}
		});
		
		// The dialog appears only when at least one row is ticked. delClickedRows cuts a trailing
		// comma from the ID lists it builds, so it needs a non-empty selection.
		txt_delete.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if(isClickNums>0){
					// "确定" sits in the negative-button slot and "取消" in the positive one, the same
					// layout used by every confirm dialog in this activity.
					new AlertDialog.Builder(ShopCarActivity.this)
					.setTitle(null)
					.setMessage("是否删除选中的商品？")
					.setNegativeButton(
							"确定",
							new DialogInterface.OnClickListener() {
								public void onClick(
										DialogInterface dialog,
										int which) {
									delClickedRows();
								}
							})
							
					.setPositiveButton(
							"取消",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(
										DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							}).show();
				}
			}
		});

		// Only a member with a non-empty ID gets the cart loaded. Anyone else sees the empty view,
		// with the pay bar, badge and delete bar hidden.
		if (application.getMemberID() != null
				&& application.getMemberID().length() != 0) {
			// 从服务器中得到关于购物车的数据
			if (application.getiShopCarNum() != 0) {
				msgnum.setVisibility(View.VISIBLE);
				msgnum.setText(application.getiShopCarNum() + "");
			} else {
				msgnum.setVisibility(View.GONE);
			}
			// Dismissed by either the success or the failure callback of getShoppingCartList.
			pd.show();
			getShoppingCartList();
		} else {
			if (pd.isShowing())
				pd.dismiss();
			empty_shopcar.setVisibility(View.VISIBLE);
			relayout_pay.setVisibility(View.GONE);
			msgnum.setVisibility(View.GONE);
			delete.setVisibility(View.GONE);
		}
		// The application flag decides whether the push-message dot shows when the screen opens.
		if (!application.getIsPushMessageEmpty()) {
			push_msgnum.setVisibility(View.VISIBLE);
		} else {
			push_msgnum.setVisibility(View.GONE);
		}

	}

	/**
	 * Looks up the bottom tab bar and highlights the cart tab. It builds the adapter, the image
	 * options, the application reference and the progress dialog. onCreate reads application and
	 * pd right after this call, so both must be set here.
	 */
	private void initView() {

		layoutcom = (LinearLayout) findViewById(R.id.menu_community);
		vCom = (ImageView) findViewById(R.id.menu_community_img);
		layoutMain = (LinearLayout) findViewById(R.id.menu_course);
		layoutPlay = (LinearLayout) findViewById(R.id.menu_teacher);
		layoutShop = (FrameLayout) findViewById(R.id.menu_foot);
		layoutFarm = (LinearLayout) findViewById(R.id.menu_gps);

		vMain = (ImageView) findViewById(R.id.menu_home_img);
		vPlay = (ImageView) findViewById(R.id.menu_play_img);
		vShopCar = (ImageView) findViewById(R.id.menu_shopcar_img);
		vMyFarm = (ImageView) findViewById(R.id.menu_myfarm_img);
		vShopCar.setImageResource(R.drawable.tab_icon_shoppingcart_selected);

		tv_main = (TextView) findViewById(R.id.tv_main);
		tv_main.setTextColor(getResources().getColor(R.color.gray));
		tv_sort = (TextView) findViewById(R.id.tv_sort);
		tv_sort.setTextColor(getResources().getColor(R.color.gray));
		tv_go = (TextView) findViewById(R.id.tv_go);
		tv_go.setTextColor(getResources().getColor(R.color.tab_select));
		tv_user = (TextView) findViewById(R.id.tv_user);
		tv_user.setTextColor(getResources().getColor(R.color.gray));

		// Only the home, sort and mine tabs get a listener; the cart tab has none, since it is the
		// current screen.
		layoutMain.setOnClickListener(this);
		layoutPlay.setOnClickListener(this);
		layoutFarm.setOnClickListener(this);
		
		delete = (RelativeLayout) findViewById(R.id.delete);
		select = (LinearLayout) findViewById(R.id.select);

		cb = (CheckBox) findViewById(R.id.cb);
		txt_delete = (TextView) findViewById(R.id.txt_delete);
		
		mShopCarListAdapter = new ShopCarListAdapter(this);
		shopcar_list.setAdapter(mShopCarListAdapter);

		// Goods images are neither memory- nor disc-cached. A missing or failed image shows
		// no_photo.
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.no_photo)
				.showImageOnFail(R.drawable.no_photo).cacheInMemory(false)
				.cacheOnDisc(false).build();
		application = (BaseApplication) getApplicationContext();
		pd = Dialog_Go.getProgressDialog(this);
	}

	/**
	 * Clearing is offered only when the list has rows, because delClickedRows needs at least one
	 * ticked row.
	 */
	@OnClick(R.id.txt_deloder)
	private void OnClickDel(View v) {
		if (mCarList.size() != 0) {
			showDialog("是否清空购物车?");
		}
	}

	/**
	 * Confirming ticks every row and sends them all through delClickedRows, so the same flag 200
	 * path that removes ticked rows empties the whole cart.
	 */
	private void showDialog(String mess) {
		new AlertDialog.Builder(this)
				.setTitle(null)
				.setMessage(mess)
				.setNegativeButton("确定",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {

								// Deletes every row on the server; flag 200 then empties the list and the badge.
								for (GetShoppingCartListData row : mCarList) {
									row.setIsClick(true);
								}
								delClickedRows();
							}
						})
				.setPositiveButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).show();
	}

	/** Deletes the ticked rows on the server; flag 200 then takes them off the list. */
	private void delClickedRows() {
		// Set before the request, so the flag 200 reply removes all ticked rows instead of the row
		// at PosIndex.
		isDeleteAll = true;
		String orderString = "";
		String orderID = "";
		// Collects goods IDs and row IDs of ticked rows as comma lists. For example, ticked rows
		// with GoodsID 5 and 9 and ID 12 and 30 give "5,9," and "12,30,", and the two substring
		// calls trim them to "5,9" and "12,30".
		for(int j=0;j<mCarList.size();j++){
			if(mCarList.get(j).getIsClick()){
				orderString += mCarList.get(j)
						.getGoodsID()+",";
				orderID += mCarList.get(j)
						.getID()+",";
			}
		}
		orderString = orderString.substring(0, orderString.length()-1);
		orderID = orderID.substring(0, orderID.length()-1);
		Log.v("res", "orderString  ==== "+orderString);
		delShoppingCart(orderString,orderID);
	}

	/**
	 * Back arrow: returns to MainActivity, only when FileUtils.isFastClick() returns true.
	 */
	@OnClick(R.id.com_back)
	private void OnClickGo(View v) {
		if (FileUtils.isFastClick()) {
			Intent intent = new Intent();
			intent.setClass(this, MainActivity.class);
			// If MainActivity is already the base of a running task, the intent clears the stack
			// above it and carries "isExit".
			if (startAndExit(intent)) {
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("isExit", true);
			}
			startActivity(intent);
			finish();
		}
	}

	/* 监听Back键 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				if ((System.currentTimeMillis() - exitTime) > 2000) {
					Toast.makeText(getApplicationContext(), "再按一次退出程序",
							Toast.LENGTH_SHORT).show();
					exitTime = System.currentTimeMillis();
				} else {
					finish();
					Intent intent = new Intent(Intent.ACTION_MAIN);
					intent.addCategory(Intent.CATEGORY_HOME);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					android.os.Process.killProcess(android.os.Process.myPid());
				}
				handled = true;
			} else {
				// Back key events other than ACTION_DOWN fall through to the default handling.
				handled = super.onKeyDown(keyCode, event);
			}
			break;
		default:
			handled = super.onKeyDown(keyCode, event);
			break;
		}
		return handled;
	}

	/**
	 * Time of the last back press that showed the "press again" toast, used by onKeyDown.
	 */
	private long exitTime = 0;
	
	@Override
	protected void onDestroy() {
		mCarList.clear();
		SendlistCar.clear();
		super.onDestroy();
		// Matches registerMessageReceiver in onCreate; the null check covers a receiver that was
		// never created.
		if (mMessageReceiver != null) {
			unregisterReceiver(mMessageReceiver);
		}
	}

	/**
	 * Coming back to this screen resets select-all to ticked and reloads from the server. Loaded
	 * rows arrive ticked, so the two stay consistent.
	 */
	@Override
	protected void onRestart() {
		
		super.onRestart();
		isSelect=true;
		cb.setBackgroundResource(R.drawable.shoppingcart_icon_right);
		
		if (application.getMemberID() != null
				&& application.getMemberID().length() != 0) {
			// 从服务器中得到关于购物车的数据
			if (application.getiShopCarNum() != 0) {
				msgnum.setVisibility(View.VISIBLE);
				msgnum.setText(application.getiShopCarNum() + "");
			} else {
				msgnum.setVisibility(View.GONE);
			}
			pd.show();
			// Flag 100 appends, so the old rows are dropped first to avoid duplicates.
			mCarList.clear();
			getShoppingCartList();
		} else {
			if (pd.isShowing())
				pd.dismiss();
			empty_shopcar.setVisibility(View.VISIBLE);
			relayout_pay.setVisibility(View.GONE);
			msgnum.setVisibility(View.GONE);
			delete.setVisibility(View.GONE);
		}
		if (!application.getIsPushMessageEmpty()) {
			push_msgnum.setVisibility(View.VISIBLE);
		} else {
			push_msgnum.setVisibility(View.GONE);
		}
	}

	/**
	 * Reads mCarList directly, so every change to that list is followed by notifyDataSetChanged.
	 * The holder field keeps the holder of the last bound row. MoreListener and LessListener
	 * compare view IDs against it, which works because every row uses the same layout IDs.
	 */
	class ShopCarListAdapter extends BaseAdapter {

		public LayoutInflater mInflater;
		ViewHolder holder = null;

		public ShopCarListAdapter(Context context) {

			mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		public int getCount() {
			return mCarList.size();
		}

		public Object getItem(int position) {
			return mCarList.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Reuses convertView through its tag. A fresh set of listeners is attached on every bind,
		 * so each listener holds the position the view now shows.
		 */
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.shopcarlistlayout, null);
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
				holder.carthin_starnd = (TextView) convertView
						.findViewById(R.id.carthin_starnd);
				holder.iv_delete=(ImageView) convertView
						.findViewById(R.id.iv_delete);
				holder.cb=(CheckBox) convertView
						.findViewById(R.id.cb);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			String jsonall = "";

			// The image name is URL-encoded as UTF-8. If encoding throws, the name part stays
			// empty and only the folder path is requested.
			try {
				jsonall = URLEncoder.encode(mCarList.get(position)
						.getImage1(), "UTF-8");
			} catch (Exception e) {

			}

			try {// 对可能出现的异常进行try-catch处理
				jsonall = "http://" + HttpGetBack.farmurl
						+ "/upload/goods/" + jsonall;
				ImageLoader.getInstance().displayImage(jsonall, holder.img,
						options);

				holder.name.setText(mCarList.get(position)
						.getGoodsName());
				// Adds the size name in parentheses only when it is non-empty.
				if (mCarList.get(position)
						.getSizeName() != null
						&& mCarList.get(position)
								.getSizeName().length() != 0) {
					holder.carthin_starnd.setText("("
							+ mCarList.get(position).getSizeName() + ")");
				}

				holder.money.setText("￥"
						+ mCarList.get(position).getPrice()
						+ "");
						
				holder.num.setText(mCarList.get(position)
						.getGoodsNum()
						+ "");
			} catch (Exception exception) {

			}
			// A row whose tick flag is null is drawn as ticked, the same default that loading
			// gives each row.
			if(mCarList.get(position).getIsClick()!=null){
				if(mCarList.get(position).getIsClick()){
					holder.cb.setBackgroundResource(R.drawable.shoppingcart_icon_right);
				}else{
					holder.cb.setBackgroundResource(R.drawable.account_icon_normal);
				}
			}else{
				holder.cb.setBackgroundResource(R.drawable.shoppingcart_icon_right);
			}

			// 给TextView设置事件监听器
			holder.more.setOnClickListener(new MoreListener(position,
					holder.num));
			holder.less.setOnClickListener(new LessListener(position,
					holder.num));
			holder.iv_delete.setOnClickListener(new DeleteClickListener(position));
			holder.cb.setOnClickListener(new CheckClickListener(position,holder.cb));
				
			return convertView;
		}

		/**
		 * Asks before deleting one row. On confirm it sets isDeleteAll to false and PosIndex to
		 * this row before the request, because the flag 200 reply reads them to know which row to
		 * drop.
		 */
		class DeleteClickListener implements OnClickListener {
			int position;

			public DeleteClickListener(int position) {
				this.position = position;
			}

			@Override
			public void onClick(View arg0) {
				new AlertDialog.Builder(ShopCarActivity.this)
						.setTitle(null)
						.setMessage("是否从购物车中删除" + mCarList.get(position).getGoodsName() + "?")
						.setNegativeButton(
								"确定",
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog,
											int which) {
										isDeleteAll = false;
										PosIndex = position;
										delShoppingCart(mCarList
												.get(position).getGoodsID()+"", mCarList.get(position).getID()+"");
									}
								})
								
						.setPositiveButton(
								"取消",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog,
											int which) {
										dialog.dismiss();
									}
								}).show();
			}

		}
		
		/**
		 * Toggles one row and keeps isClickNums in step. Here cb is the activity's select-all box,
		 * not the row's. With 3 rows all ticked, unticking one gives 2, which is not 3, so
		 * select-all turns off. Ticking it again gives 3, so select-all turns on.
		 */
		class CheckClickListener implements OnClickListener{
			int position;
			CheckBox mCheckBox;
			public CheckClickListener(int position,CheckBox cb){
				this.position = position;
				this.mCheckBox = cb;
			}
			
			@Override
			public void onClick(View arg0) {
				if(mCarList.get(position).getIsClick()){
					isClickNums--;
					mCarList.get(position).setIsClick(false);
				}else{
					isClickNums++;
					mCarList.get(position).setIsClick(true);
				}
				
				if(isClickNums==mCarList.size()){
					isSelect=true;
					cb.setBackgroundResource(R.drawable.shoppingcart_icon_right);
				}else{
					isSelect=false;
					cb.setBackgroundResource(R.drawable.account_icon_normal);
				}
				setShopCarUi();
				mShopCarListAdapter.notifyDataSetChanged();
			}
			
		}

		// 点击增加数量点击事件
		class MoreListener implements OnClickListener {

			private int position;
			private TextView txt;

			MoreListener(int pos, TextView txt) {

				position = pos;
				this.txt = txt;

			}

			public void onClick(View v) {

				int vid = v.getId();
				if (vid == holder.more.getId()) {
					isAddnums = true;
					int n = Integer.parseInt(txt.getText().toString());
					n++;
					txt.setText(n + "");
					AddIndex = position;
					editShoppingCart(mCarList.get(position)
							.getGoodsID()+"", n + "",mCarList.get(position).getID());
				}
			}
		}
		

		// 点击减小数量点击事件
		class LessListener implements OnClickListener {

			private int position;
			private TextView num;

			LessListener(int pos, TextView v) {

				position = pos;
				num = v;

			}

			public void onClick(View v) {
				int vid = v.getId();
				if (vid == holder.less.getId()) {
					isAddnums = false;
					int n = Integer.parseInt(num.getText().toString());
					if (n != 1) {
						n--;
						num.setText(n + "");
						AddIndex = position;
						editShoppingCart(mCarList.get(position)
								.getGoodsID()+"", n + "",mCarList.get(position).getID());
					} else {

						new AlertDialog.Builder(ShopCarActivity.this)
								.setTitle(null)
								.setMessage(
										"是否从购物车中删除"
												+ mCarList.get(position)
														.getGoodsName() + "?")
								.setNegativeButton(
										"确定",
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												isDeleteAll = false;
												PosIndex = position;
												delShoppingCart(mCarList
														.get(position)
														.getGoodsID()+"",mCarList.get(position).getID()+"");
											}
										})
								.setPositiveButton(
										"取消",
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												dialog.dismiss();
											}
										}).show();
					}

				}
			}

		}

		/**
		 * Caches the row's child views in the convertView tag so a recycled view skips
		 * findViewById.
		 */
		public class ViewHolder {

			public ImageView img;
			public TextView name;
			public TextView type;
			public TextView money;
			public ImageView more;
			public ImageView less;
			public TextView num;
			public TextView carthin_starnd;
			public ImageView iv_delete;
			public CheckBox cb;

		}

	};

	
	
	
	/**
	 * 立即支付
	 * 
	 * @param v
	 */
	@OnClick(R.id.btn_pay)
	private void onClickPay(View v) {
		if (mCarList.size() != 0) {
			if (application.getMemberID().length() !=0) {
				String jsonall = "";
				// Serialises every row, ticked or not, into one JSON array string. The row total
				// is goodsNum times price, e.g. 3 × 2.5 gives 7.5.
				for (int i = 0; i < mCarList.size(); i++) {
					OrderGoodsData data = new OrderGoodsData();
					data.setGoodsID(mCarList.get(i).getGoodsID());
					data.setGoodsName(mCarList.get(i).getGoodsName());
					data.setGoodsNum(mCarList.get(i).getGoodsNum());
					data.setGoodsPrice(mCarList.get(i).getPrice());
					data.setGoodsStandard(mCarList.get(i).getStandard());
					float price=mCarList.get(i).getPrice();
					data.setGoodsTotalPrice(mCarList.get(i).getGoodsNum()*price);
					data.setImage(mCarList.get(i).getImage1());

					String jsondata = gson.toJson(data);
					if (i == 0) {
						jsonall = jsondata;
					} else {
						jsonall += "," + jsondata;
					}
				}

				jsonall = "[" + jsonall + "]";
				try {

					jsonall = URLEncoder.encode(jsonall, "UTF-8");

				} catch (Exception e) {
				}
				if (FUNFLAG) {
					Intent intent = getIntent();
					Bundle bundle = new Bundle();
					SendlistCar.clear(); // a tap the fast-click guard refused left its rows here
					for(int i=0;i<mCarList.size();i++){
						if(mCarList.get(i).getIsClick()){
							SendlistCar.add(mCarList.get(i));
						}
					}
					// Opens SureOrderActivity only when something is ticked. It reuses this
					// activity's intent with "orderGoods" set to the ticked rows and "isBuyNow"
					// false.
					if(SendlistCar.size()!=0){
						if (FileUtils.isFastClick()) {
							bundle.putSerializable("orderGoods", SendlistCar);
							bundle.putBoolean("isBuyNow", false);
							intent.putExtras(bundle);
							intent.setClass(this, SureOrderActivity.class);
							startActivity(intent);
							SendlistCar.clear();
							setShopCarUi();
						}
					}
				}

			} else {
				Toast.makeText(this, "您还未登陆,请登录", Toast.LENGTH_SHORT).show();
				if (FileUtils.isFastClick()) {
					Intent intent = getIntent();
					intent.setClass(this, LoginActivity.class);
					startActivity(intent);
				}
			}
		}

	}

	// 判断intent对应的Activity是否已是运行中任务的根Activity
	private boolean startAndExit(Intent intent) {

		boolean bIsExist = false;

		// 解析intent找到匹配此intent的activity
		ComponentName cmpName = intent.resolveActivity(getPackageManager());

		if (cmpName != null) {

			ActivityManager manager = (ActivityManager) this
					.getSystemService(Context.ACTIVITY_SERVICE);

			// 返回当前运行的任务列表
			List<ActivityManager.RunningTaskInfo> taskInfoList = manager
					.getRunningTasks(10);

			for (ActivityManager.RunningTaskInfo taskInfo : taskInfoList) {

				// 找到解析出，符合intent的activity
				if (taskInfo.baseActivity.equals(cmpName)) {
					bIsExist = true;
					break;
				}
			}
		}

		return bIsExist;

	}
	/**
	 * Sums goodsNum × price over ticked rows. Each step goes through BigDecimal built from the
	 * string forms of the floats. For example, 0.1 plus 2 × "0.2" gives 0.5 exactly before being
	 * turned back into a float. The running sum is stored in the application as it grows.
	 */
	private void setShopCarUi(){
		float all=0;// 总金额
		// 计算选中商品的金额
		for (int i = 0; i < mCarList.size(); i++) {
			if(mCarList.get(i).getIsClick()){
				int temp = mCarList.get(i).getGoodsNum();
				BigDecimal b3 = new BigDecimal(Float.toString(all));
				BigDecimal b1 = new BigDecimal(Integer.toString(temp));
				BigDecimal b2 = new BigDecimal(
						Float.toString(mCarList.get(i).getPrice()));
				all = b3.add(b1.multiply(b2)).floatValue();
				application.setAllmoney(all);
			}
		}
		Log.v("res all =", all+"");
		txt_sendpay.setVisibility(View.GONE);
		carthin_allmon.setText("￥" + all);
	}

	/**
	 * An empty reply and "-1" only raise toasts. Otherwise "code" "0" is handled by flag: 11 order
	 * submit, 100 list load, 200 delete, 300 quantity change. Code 1 means login timeout. Code 3
	 * opens AddressActivity for request 12. Code 4 does nothing. Any other code shows its "data".
	 * Any exception while parsing ends processing silently.
	 */
	@Override
	public void getResult(String result, int flag) {
		Log.v("back res", result);
		if (result.length() == 0) {
			Toast.makeText(this, "网络不给力，请确认您的网络连接", Toast.LENGTH_SHORT).show();
		} else if (result.equals("-1")) {
			Toast.makeText(this, "网络连接失败,请重试", Toast.LENGTH_SHORT).show();
		} else {
			try {

				JSONObject jsonObject = new JSONObject(result);
				if (jsonObject.getString("code").equals("0")) {
					// 提交购物订单的数据
					if (flag == 11) {
						// 提交结算的数据
						String jsondata = jsonObject.optString("data");
						Gson gson = new Gson();
						OrderDetailData data = gson.fromJson(jsondata,
								OrderDetailData.class);
						Log.v("res order no = ", data.getOrderNO());

						// Stores listCar and a zero amount in the application before moving on to
						// WaitOrderActivity.
						application.setListCart(listCar); // 设置清空
						application.setAllmoney(0); // 设置清空

						// 去原始界面跳转
						Intent intent = getIntent();
						Bundle bundle = new Bundle();
						bundle.putSerializable("orderGoods", listCar);
						bundle.putSerializable("orderdetail", data);
						intent.putExtras(bundle);

						if (FileUtils.isFastClick()) {
							intent.setClass(this, WaitOrderActivity.class);
							startActivity(intent);
							empty_shopcar.setVisibility(View.VISIBLE);
							relayout_pay.setVisibility(View.GONE);
							msgnum.setVisibility(View.GONE);
						}

					}

					else if (flag == 100) {
						// Each array element becomes a row, ticked by default and given goods sale
						// type "0", and is appended. isClickNums then equals the row count and the
						// total is recomputed. An empty array shows the empty view and sets the
						// stored cart count to 0.
						JSONArray jsonObjs = new JSONObject(result)
								.getJSONArray("data");
						if (jsonObjs.length() > 0) {
							for (int i = 0; i < jsonObjs.length(); i++) {
								String jsondata = jsonObjs.getString(i);
								Gson gson = new Gson();
								GetShoppingCartListData mShoppingCartListData = gson
										.fromJson(jsondata,
												GetShoppingCartListData.class);
								mShoppingCartListData.setIsClick(true);
								mShoppingCartListData.setGoodsSaleType("0");
								mCarList.add(mShoppingCartListData);
							}
							if (mCarList != null && mCarList.size() != 0) {
								isClickNums = mCarList.size();
								Log.v("res",
										"get isClickNums ======================== "
												+ mCarList.size());
								setShopCarUi();
							}
							empty_shopcar.setVisibility(View.GONE);
							mShopCarListAdapter.notifyDataSetChanged();
							delete.setVisibility(View.VISIBLE);
							relayout_pay.setVisibility(View.VISIBLE);
						} else {
							empty_shopcar.setVisibility(View.VISIBLE);
							relayout_pay.setVisibility(View.GONE);
							msgnum.setVisibility(View.GONE);
							application.setiShopCarNum(0);
							delete.setVisibility(View.GONE);
						}
					}

					// 删除购物车商品
					else if (flag == 200) {
						// Walks from the end so removing index i never shifts rows still to be
						// visited. With [A(2) ticked, B(1), C(3) ticked], i=2 removes C and takes
						// 3 off the badge, i=0 removes A and takes 2, and B stays. Afterwards no
						// ticked row is left, hence isClickNums is 0.
						if (isDeleteAll) {

							for (int i = mCarList.size() - 1; i >= 0; i--) {
								if (mCarList.get(i).getIsClick() != null
										&& mCarList.get(i).getIsClick()) {
									application.SubShopCarNum(mCarList.get(i)
											.getGoodsNum());
									mCarList.remove(i);
								}
							}
							isClickNums = 0; // every ticked row is gone
							msgnum.setText(application.getiShopCarNum() + "");
						} else {
							// Single-row delete: the badge drops by that row's quantity, and
							// isClickNums drops only if the removed row was ticked.
							application.SubShopCarNum(mCarList.get(PosIndex)
									.getGoodsNum());
							msgnum.setText(application.getiShopCarNum() + "");
							if (mCarList.get(PosIndex).getIsClick()) isClickNums--;
							mCarList.remove(PosIndex);
						}
						mShopCarListAdapter.notifyDataSetChanged();
						setShopCarUi();
						// Removing the last row swaps in the empty view and hides the pay bar,
						// badge and delete bar.
						if(mCarList.size()==0){
							empty_shopcar.setVisibility(View.VISIBLE);
							relayout_pay.setVisibility(View.GONE);
							msgnum.setVisibility(View.GONE);
							delete.setVisibility(View.GONE);
						}

						Toast.makeText(this, "删除成功~", Toast.LENGTH_SHORT).show();
					}
					// 添加或增加
					else if (flag == 300) {
						// Applies ±1 to the row at AddIndex using the isAddnums and AddIndex from
						// the latest tap, not values captured with the request.
						if (isAddnums) {
							// 商品数量加1
							application.addShopCarNum(1);
							msgnum.setText(application.getiShopCarNum() + "");
							int nums = mCarList.get(AddIndex).getGoodsNum() + 1;
							mCarList.get(AddIndex).setGoodsNum(nums);
							setShopCarUi();
						} else {

							// 商品数量减1
							application.SubShopCarNum(1);
							msgnum.setText(application.getiShopCarNum() + "");
							int nums = mCarList.get(AddIndex).getGoodsNum() - 1;
							mCarList.get(AddIndex).setGoodsNum(nums);
							setShopCarUi();

						}

					}
				}

				else if (jsonObject.getString("code").equals("1")) {
					Toast.makeText(this, "登录超时,请重新登录", Toast.LENGTH_SHORT)
							.show();
				} else if (jsonObject.getString("code").equals("3")) {
					Toast.makeText(this, "您未设置默认收货地址,请选择收货地址",
							Toast.LENGTH_SHORT).show();
					if (FileUtils.isFastClick()) {
						Intent intent = new Intent();
						intent.putExtra("SureOrder", "back");
						intent.setClass(this, AddressActivity.class);
						startActivityForResult(intent, 12);
					}

				} else if (jsonObject.getString("code").equals("4")) {

				} else {
					Toast.makeText(this,
							jsonObject.optString("data") + "", Toast.LENGTH_SHORT)
							.show();
				}

			} catch (Exception e) {

			}
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Request 12 comes from the code 3 branch. Result code 2 carries the chosen address, whose
		// ID becomes the receive ID. The user must then submit again.
		if (requestCode == 12) {
			// 返回选中的地址

			if (resultCode == 2) {

				AddressData address = (AddressData) data.getExtras()
						.getSerializable("addressback");
				application.setReceiveID(address.getID());

				Toast.makeText(this, "选择收货地址成功,请重新提交订单", Toast.LENGTH_SHORT).show();
			}

		}
	}

	/**
	 * Signs the query by hashing the exact parameter string plus a fixed suffix, so the parameter
	 * order must match what the server hashes. Only the part of the URL before "&token=" is
	 * logged. The reply is handled as flag 100, and the progress dialog closes on success or
	 * failure.
	 */
	public void getShoppingCartList() {
		String url = ("http://" + HttpGetBack.farmurl + "/Handle/API/shopping.ashx?")
				.replaceAll(" ", "%20");

		String Params = "cmd=GetShoppingCartList&memberID="
				+ application.getMemberID() + "&token="
				+ application.getMytoken();
		url += Params + "&sign="
				+ HttpGetBack.MD5Util.MD5(Params + "YOUR_SIGN_SALT");

		Log.v("res url = ", url.substring(0, url.indexOf("&token=")));

		HttpUtils http = new HttpUtils();
		http.configCurrentHttpCacheExpiry(8000);
		http.send(HttpRequest.HttpMethod.POST, url,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						if (pd.isShowing()) {
							pd.dismiss();
						}
						Toast.makeText(ShopCarActivity.this, "网络不给力，请确认您的网络连接",
								Toast.LENGTH_SHORT).show();

					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						if (pd.isShowing()) {
							pd.dismiss();
						}
						getResult(arg0.result, 100);
						Log.v("res", "result = " + arg0.result);
					}

					@Override
					public void onStart() {
						super.onStart();
					}

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {
					}
				});
	}

	// 删除购物车中商品
	public void delShoppingCart(String GoodsID,String id) {
		String url = ("http://" + HttpGetBack.farmurl + "/Handle/API/shopping.ashx?")
				.replaceAll(" ", "%20");
		String Params = "cmd=delShoppingCart&memberID="
				+ application.getMemberID() + "&GoodsID=" + GoodsID  + "&token="
				+ application.getMytoken()+ "&ID=" + id;
		url += Params + "&sign="
				+ HttpGetBack.MD5Util.MD5(Params + "YOUR_SIGN_SALT");

		Log.v("res url = ", url.substring(0, url.indexOf("&token=")));

		HttpUtils http = new HttpUtils();
		http.configCurrentHttpCacheExpiry(8000);
		http.send(HttpRequest.HttpMethod.POST, url,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {

						Toast.makeText(ShopCarActivity.this, "网络不给力，请确认您的网络连接",
								Toast.LENGTH_SHORT).show();

					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						getResult(arg0.result, 200);
						Log.v("res", "result = " + arg0.result);
					}

					@Override
					public void onStart() {
						super.onStart();
					}

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {
					}
				});
	}

	// 修改购物车商品
	public void editShoppingCart(String GoodsID, String num,int id) {
		String url = ("http://" + HttpGetBack.farmurl + "/Handle/API/shopping.ashx?")
				.replaceAll(" ", "%20");

		String Params = "cmd=editShoppingCart&memberID="
				+ application.getMemberID() + "&GoodsID=" + GoodsID
				+ "&GoodsNum=" + num +"&ID="+id +"&token="
				+ application.getMytoken();
		url += Params + "&sign="
				+ HttpGetBack.MD5Util.MD5(Params + "YOUR_SIGN_SALT");

		Log.v("res url = ", url.substring(0, url.indexOf("&token=")));

		HttpUtils http = new HttpUtils();
		http.configCurrentHttpCacheExpiry(8000);
		http.send(HttpRequest.HttpMethod.POST, url,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {

						Toast.makeText(ShopCarActivity.this, "网络不给力，请确认您的网络连接",
								Toast.LENGTH_SHORT).show();

					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						getResult(arg0.result, 300);
						Log.v("res", "result = " + arg0.result);
					}

					@Override
					public void onStart() {
						super.onStart();
					}

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {
					}
				});
	}

	/**
	 * The filter uses high priority and only this action; the receiver stays registered until
	 * onDestroy.
	 */
	public void registerMessageReceiver() {
		mMessageReceiver = new MessageReceiver();
		IntentFilter filter = new IntentFilter();
		filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
		filter.addAction(MESSAGE_RECEIVED_ACTION);
		registerReceiver(mMessageReceiver, filter);
	}

	/**
	 * Hands off to mPushHandler with what 10 and does no work itself.
	 */
	public class MessageReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			if (MESSAGE_RECEIVED_ACTION.equals(intent.getAction())) {
				mPushHandler.sendEmptyMessage(10);
				Log.v("res", "application.setIsPushMessageEmpty(false)");
			}
		}
	}

	/**
	 * Created as a field, so it runs on the thread that builds the activity. Message 10 records
	 * that a push message is waiting and shows the dot.
	 */
	Handler mPushHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {

			case 10:
				application.setIsPushMessageEmpty(false);
				push_msgnum.setVisibility(View.VISIBLE);
				break;
			}
		};
	};

	/**
	 * Tab bar: each tab starts its screen and finishes this one, only when FileUtils.isFastClick()
	 * returns true.
	 */
	@Override
	public void onClick(View v) {
		Intent intent = new Intent();

		switch (v.getId()) {
		case R.id.menu_course:
			if (FileUtils.isFastClick()) {
				intent.setClass(this, MainActivity.class);
				startActivity(intent);
				finish();
			}
			break;
		case R.id.menu_teacher:
			if (FileUtils.isFastClick()) {
				intent.setClass(this, SortActivity.class);
				startActivity(intent);
				finish();
			}
			break;
		case R.id.menu_gps:
			if (FileUtils.isFastClick()) {
				intent.setClass(this, MineActivity.class);
				startActivity(intent);
				finish();
			}
			break;
		default:
			break;
		}

	}
	
}

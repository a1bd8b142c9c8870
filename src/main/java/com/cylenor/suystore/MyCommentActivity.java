/*
 * Shows the signed-in member's own product reviews in a pull-to-refresh list, loads them page by
 * page from the shopping endpoint, and lets the user delete a review, open its product or browse
 * its photos. onCreate sets up the views, image options and thumbnail size, then asks for page 1.
 * getMyComment and deleteMyComment build a signed query and POST it, and both pass the reply body
 * to getResult with a flag: 100 for a page, 200 for a delete. getResult changes the shared
 * listSpeak and tells SpeakAdapter to redraw. isRefresh and PosIndex must be set before the
 * matching request is sent, because getResult reads them only when the reply arrives.
 */
package com.cylenor.suystore;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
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
import com.cylenor.data.ReplybyUserData;
import com.cylenor.db.DateUtils;
import com.cylenor.http.DensityUtil;
import com.cylenor.http.HttpGetBack;
import com.cylenor.pd.Dialog_Go;
import com.cylenor.zxing.view.RoundImageView;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**个人中心_我的评论
 */

public class MyCommentActivity extends Activity implements OnClickListener{

	/**
	 * Shown only for the first load in onCreate; every callback dismisses it only if it is still
	 * showing, so later requests never touch it.
	 */
	ProgressDialog pd ;//进度条声明    
	LinearLayout load_layout;//加载布局（在onSuccess里setVisibility(View.GONE)）
	private DisplayImageOptions options;//ImageLoader
    
	PullToRefreshListView list_comment;
	SpeakAdapter adapter;
	BaseApplication application;
	ImageView car_del;
	/**
	 * Holds the photo array last built by clickPhoto, which is passed to the viewer.
	 */
	String[] szPhoto;
	LinearLayout relayout_nospeak;
	/**
	 * Row position of the review being deleted; clickDelete sets it and getResult removes that row
	 * when a flag-200 reply succeeds.
	 */
	private int PosIndex = 0;
	/** 页数 */
	private int PageIndex = 1;
	private int Type = 0;
	/**
	 * True means the next page reply replaces listSpeak, and false means it is appended to the
	 * end.
	 */
	private Boolean isRefresh = true;//用于判断列表的刷新与加载更多.
	/**
	 * Backing data for SpeakAdapter; getResult is the only place that adds or removes rows.
	 */
	private List<ReplybyUserData> listSpeak = new ArrayList<ReplybyUserData>();
	/**
	 * Reset and incremented in the same places as PageIndex, but only PageIndex is sent to the
	 * server.
	 */
	int page = 1;
	/**
	 * After onCreate this no longer holds the screen width; it holds the side length of one square
	 * review thumbnail.
	 */
	int screenWidth ;
	int screenHeigh ;
	/**
	 * One LayoutParams object shared by all three image slots in every row, so all thumbnails get
	 * the same square size and left margin.
	 */
	LinearLayout.LayoutParams lp;
	String state;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_comment);
		
		application = (BaseApplication) getApplicationContext();//获取唯一的全局变量
		
		initView();
		
	    options = new DisplayImageOptions.Builder()
        .showStubImage(R.drawable.no_photo) // 在ImageView加载过程中显示图片
        .showImageForEmptyUri(R.drawable.no_photo)// image连接地址为空时
        .showImageOnFail(R.drawable.no_photo) // image加载失败
        .cacheInMemory(true) // 加载图片时会在内存中加载缓存
        .cacheOnDisc(true) // 加载图片时会在磁盘中加载缓存
        .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
        .build();
		
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels; //获取屏幕宽度
		screenHeigh = dm.heightPixels;
		// Three thumbnails share the width left after 40 dp is taken off; if dip2px gives 120 for
		// 40 dp, a 1080-pixel screen yields (1080 - 120) / 3 = 320 pixels each.
		screenWidth = (screenWidth - DensityUtil.dip2px(MyCommentActivity.this,40))/3;
		
		lp = new LinearLayout.LayoutParams(screenWidth, screenWidth);
		// The three 10 dp left margins use 30 of the 40 dp taken off above.
		lp.setMargins(DensityUtil.dip2px(MyCommentActivity.this,10), 0, 0, 0);

		state = "40";
		
		// Set a listener to be invoked when the list should be refreshed.
		list_comment.setMode(com.handmark.pulltorefresh.library.PullToRefreshBase.Mode.BOTH);
		// Both pull directions call getMyComment, and isRefresh tells getResult whether to replace
		// the list or append to it.
		list_comment.setOnRefreshListener(new OnRefreshListener2<ListView>() {

					@Override
					public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
						Log.v("resTra", "下拉刷新... ");
						/** 获取数据 */
						PageIndex = 1;//下拉刷新则从第一页开始刷新.
						page = 1;
						isRefresh = true;
						// isRefresh is set before the request so that getResult clears the old
						// rows when the first page arrives.
						getMyComment(PageIndex);
					}

					@Override
					public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
						Log.v("resTra", "上拉加载更多... ");
						/** 获取数据 */
						PageIndex++;
						page++;
						isRefresh = false;
						// Sends the already incremented page number; with isRefresh false, the
						// returned rows are added after the existing ones.
						getMyComment(PageIndex);
					}

				}); 
		
		adapter = new SpeakAdapter(this);
		list_comment.setAdapter(adapter);
		
		// The progress dialog covers only this first load; pull gestures rely on the list's own
		// refresh indicator instead.
		pd.show();
		getMyComment(1);
		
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
	 * Must run before anything else in onCreate touches list_comment, pd or load_layout, because
	 * those fields stay null until it runs.
	 */
	private void initView() {
		car_del = (ImageView) findViewById(R.id.car_del);
		car_del.setOnClickListener(this);
		
		list_comment = (PullToRefreshListView) findViewById(R.id.list_comment);
		relayout_nospeak = (LinearLayout) findViewById(R.id.relayout_nospeak);
		load_layout = (LinearLayout) findViewById(R.id.load_layout);
		pd = Dialog_Go.getProgressDialog(MyCommentActivity.this);//进度条的执行.
	}
	
	/*个人中心_我的评论*/
	public void getMyComment(int pageindex)
	{   
        
		String url = "http://" + HttpGetBack.farmurl + "/Handle/API/shopping.ashx?";
		// Replaces any spaces from farmurl with %20 so the host part stays a valid URL.
		url = url.replaceAll(" ", "%20"); 
		
		
		// Asks for 20 reviews per page, with onlyImage set to 1, for the current member and token.
		String Params  = "cmd=getReplybyUser&memberID=" + application.getMemberID()+"&onlyImage="+"1"
				+"&pagesize="+"20"+"&page="+pageindex+"&token="+application.getMytoken();
		
		// The sign is computed over exactly this Params string, so any change to a parameter or
		// its order has to be made before this line.
		url = url + Params +"&sign="+ HttpGetBack.MD5Util.MD5(Params + "YOUR_SIGN_SALT");

		HttpUtils http = new HttpUtils();
		// Sets this HttpUtils instance's cache expiry to 8000 ms (8 × 1000).
		http.configCurrentHttpCacheExpiry(1000*8);
		http.send(HttpRequest.HttpMethod.POST, url, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException error, String msg) {
					
				// Clears all three loading indicators so the list does not stay in its refreshing
				// state; listSpeak is left unchanged.
				if (list_comment.isRefreshing()){
					list_comment.onRefreshComplete();
				}
				
				if (load_layout.getVisibility() == View.VISIBLE){
					load_layout.setVisibility(View.GONE);
				}
				
				if (pd.isShowing()){
		    		pd.dismiss();
				}
				
				Toast.makeText(MyCommentActivity.this, "网络不给力，请确认您的网络连接",
						Toast.LENGTH_LONG).show();
			}

			@Override
			public void onSuccess(ResponseInfo<String> info) {

				if (list_comment.isRefreshing()){
					list_comment.onRefreshComplete();
				}
				
				if (load_layout.getVisibility() == View.VISIBLE){
					load_layout.setVisibility(View.GONE);
				}
				
				if (pd.isShowing()){
		    		pd.dismiss();
				}
				
				// Flag 100 makes getResult treat the body as a page of reviews.
				getResult(info.result,100);
				Log.v("res", "result = " + info.result);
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
	
	/*删除评论*/
	public void deleteMyComment(String pageindex)
	{   
		String url = "http://" + HttpGetBack.farmurl + "/Handle/API/shopping.ashx?";
		url = url.replaceAll(" ", "%20"); 
		
		
		// The pageindex argument carries the review ID from clickDelete and is sent as ReplyID.
		String Params  = "cmd=DelReply&memberID=" + application.getMemberID()+"&ReplyID="+pageindex+"&token="+application.getMytoken();
		
		url = url + Params +"&sign="+ HttpGetBack.MD5Util.MD5(Params + "YOUR_SIGN_SALT");

		HttpUtils http = new HttpUtils();
		http.configCurrentHttpCacheExpiry(1000*8);
		http.send(HttpRequest.HttpMethod.POST, url, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException error, String msg) {
					
				if (list_comment.isRefreshing()){
					list_comment.onRefreshComplete();
				}
				
				if (load_layout.getVisibility() == View.VISIBLE){
					load_layout.setVisibility(View.GONE);
				}
				
				if (pd.isShowing()){
		    		pd.dismiss();
				}
				
				Toast.makeText(MyCommentActivity.this, "网络不给力，请确认您的网络连接",
						Toast.LENGTH_LONG).show();
			}

			@Override
			public void onSuccess(ResponseInfo<String> info) {

				if (list_comment.isRefreshing()){
					list_comment.onRefreshComplete();
				}
				
				if (load_layout.getVisibility() == View.VISIBLE){
					load_layout.setVisibility(View.GONE);
				}
				
				if (pd.isShowing()){
		    		pd.dismiss();
				}
				
				// Flag 200 makes getResult drop the row at PosIndex instead of parsing rows.
				getResult(info.result,200);
				Log.v("res", "result = " + info.result);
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
	
	/*判断数据*/
	public void getResult(String result,int falg){
		// Checks run in this order: an empty body and "-1" each show a toast; anything else is
		// parsed as JSON, and only code "0" changes the list. Other codes do nothing, and parse
		// errors are logged and swallowed.
		Log.v("res ", result);
		if (result.length() == 0)
		{
			Toast.makeText(MyCommentActivity.this, "网络不给力，请确认您的网络连接",
					Toast.LENGTH_LONG).show();
		}else if (result.equals("-1"))
		{
			Toast.makeText(MyCommentActivity.this, "网络连接失败,请重试",
					Toast.LENGTH_LONG).show();
		}else
		{
			try{
				JSONObject jsonObject = new JSONObject(result);
				if (jsonObject.optString("code").equals("0")){
					if (falg == 100) {
						// Turning data back into text and parsing it again accepts data sent
						// either as a nested object or as a JSON string.
						JSONObject jsondata = new JSONObject(jsonObject.getString("data"));
						
						JSONArray jsonObjs = jsondata.getJSONArray("rows");
						
						Log.v("res length ===== ", "" + jsonObjs.length());
						
						// On a refresh the list is cleared first; an empty first page shows the
						// empty view and notifies the adapter so that old rows disappear.
						if (isRefresh) {
							listSpeak.clear();
							if (jsonObjs.length() == 0) {
								relayout_nospeak.setVisibility(View.VISIBLE);
								adapter.notifyDataSetChanged();
							} else {
								if (relayout_nospeak.getVisibility() == View.VISIBLE) {
									relayout_nospeak.setVisibility(View.GONE);
								}
							}
						}
						// Each row is mapped to ReplybyUserData with Gson and appended, so page 2
						// with 20 rows grows the list from 20 to 40. Zero rows shows the "no more"
						// toast, and that also happens on an empty refresh.
						if (jsonObjs.length() > 0) {
							for (int i = 0; i < jsonObjs.length(); i++) {
								String jsondata1 = jsonObjs.getString(i);
								Gson gson = new Gson();
								ReplybyUserData goods = gson.fromJson(jsondata1,ReplybyUserData.class);
								listSpeak.add(goods);
							}
							adapter.notifyDataSetChanged(); 
						} else {
							Toast.makeText(MyCommentActivity.this, "亲,没有更多可加载的了~", Toast.LENGTH_SHORT).show();
						}
					}
					else if (falg == 200) {
						// The row is removed locally instead of reloading the page; PosIndex was
						// set in clickDelete just before the request went out.
						listSpeak.remove(PosIndex);
						adapter.notifyDataSetChanged(); 
						Toast.makeText(MyCommentActivity.this, "删除评论成功~", Toast.LENGTH_SHORT).show();
					}
				}
				
			}catch(Exception e){Log.v("res", "Exception ==  "+  e.toString());}
		}
		
   }
	
		/**
		 * Reads listSpeak directly; getItem returns null, so the click listeners look rows up by
		 * position instead.
		 */
		private class SpeakAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public SpeakAdapter(Context context) {
			this.mInflater = (LayoutInflater) context.getSystemService(LAYOUT_INFLATER_SERVICE);
		}

		public int getCount() {
			return listSpeak.size();
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Inflates and caches child views only for a new row; recycled rows reuse the holder
			// stored in the tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.item_mycomment, null);
				holder.img = (LinearLayout) convertView.findViewById(R.id.layout_speakimg);
				holder.speak_name = (TextView) convertView.findViewById(R.id.speak_name);
				holder.speak_time = (TextView) convertView.findViewById(R.id.speak_time);
				holder.speak_txt = (TextView) convertView.findViewById(R.id.speak_txt);
				holder.star = (RatingBar) convertView.findViewById(R.id.speak_starnum);
				
				holder.image_head = (RoundImageView) convertView.findViewById(R.id.image_head);
				holder.txt_name = (TextView) convertView.findViewById(R.id.txt_name);
				holder.iv_first = (RoundImageView) convertView.findViewById(R.id.iv_first);
				holder.iv_second = (RoundImageView) convertView.findViewById(R.id.iv_second);
				holder.iv_third = (RoundImageView) convertView.findViewById(R.id.iv_third);
				holder.iv_delete = (ImageView) convertView.findViewById(R.id.iv_delete);
				holder.layout_good = (LinearLayout) convertView.findViewById(R.id.layout_good);
				
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			String jsonall = "";
			holder.image_head.setRectRadius(100);
			// The product image is shown only when a file name exists; otherwise the row falls
			// back to default_image.
			if (TextUtils.isEmpty(listSpeak.get(position).getHomeImage())){
				holder.image_head.setImageResource(R.drawable.default_image);
			}
			else {

				try {
					// The file name is URL-encoded as UTF-8; if encoding throws, jsonall stays
					// empty and the URL ends at the upload folder.
					jsonall = URLEncoder.encode(listSpeak.get(position).getHomeImage(), "UTF-8");
				} catch (Exception e) {
				}
				jsonall = "http://"+HttpGetBack.farmurl+"/upload/goods/" + jsonall;
				ImageLoader.getInstance().displayImage(jsonall, holder.image_head, options);
			}
			
			if (TextUtils.isEmpty(listSpeak.get(position).getGoodsName())){
				holder.txt_name.setText("");
			}
			else {
				holder.txt_name.setText(""+listSpeak.get(position).getGoodsName());
			}
			
			if (TextUtils.isEmpty(listSpeak.get(position).getReplyTime())){
				holder.speak_time.setText("");
			}
			else {
				// ReplyTime has to contain '+' after position 6; for "/Date(1234567890000+0800)/",
				// characters 6 up to the '+' give "1234567890000", which DateUtils then formats.
				holder.speak_time.setText(""+DateUtils.timestampToDate(listSpeak.get(position).getReplyTime().substring(6, listSpeak.get(position).getReplyTime().indexOf("+"))));
			}
			
			// The review score is passed straight to the RatingBar.
			holder.star.setRating(listSpeak.get(position).getScore());
			
			if (TextUtils.isEmpty(listSpeak.get(position).getReplyContent())){
				holder.speak_txt.setText("");
			}
			else {
				holder.speak_txt.setText(listSpeak.get(position).getReplyContent());
			}

			// Each image slot is shown only when its name is non-empty; otherwise it is hidden, so
			// a recycled row does not keep the previous review's picture.
			if (listSpeak.get(position).getImage1() != null && listSpeak.get(position).getImage1().length() != 0){
				holder.iv_first.setVisibility(View.VISIBLE);
				holder.iv_first.setLayoutParams(lp);
				// Review photos are loaded from the farmftp folder, unlike product images, which
				// come from upload/goods.
				jsonall = "http://"+HttpGetBack.farmurl+"/farmftp/" + listSpeak.get(position).getImage1();
				ImageLoader.getInstance().displayImage(jsonall, holder.iv_first, options);
			}
			else {
				holder.iv_first.setVisibility(View.GONE);
			}
			
			if (listSpeak.get(position).getImage2() != null && listSpeak.get(position).getImage2().length() != 0){
				holder.iv_second.setVisibility(View.VISIBLE);
				holder.iv_second.setLayoutParams(lp);
				jsonall = "http://"+HttpGetBack.farmurl+"/farmftp/" + listSpeak.get(position).getImage2();
				ImageLoader.getInstance().displayImage(jsonall, holder.iv_second, options);
			}
			else {
				holder.iv_second.setVisibility(View.GONE);
			}

			if (listSpeak.get(position).getImage3() != null && listSpeak.get(position).getImage3().length() != 0){
				holder.iv_third.setVisibility(View.VISIBLE);
				holder.iv_third.setLayoutParams(lp);
				jsonall = "http://"+HttpGetBack.farmurl+"/farmftp/" + listSpeak.get(position).getImage3();
				ImageLoader.getInstance().displayImage(jsonall, holder.iv_third, options);
			}
			else {
				holder.iv_third.setVisibility(View.GONE);
			}
			
			// New listeners are attached on every bind so that each one holds the row's current
			// position; the second argument is the slot number, 0 to 2.
			holder.iv_first.setOnClickListener(new clickPhoto(position,0));
			holder.iv_second.setOnClickListener(new clickPhoto(position,1));
			holder.iv_third.setOnClickListener(new clickPhoto(position,2));
			holder.iv_delete.setOnClickListener(new clickDelete(position));
			holder.layout_good.setOnClickListener(new clickGoods(position));

			return convertView;
		}

		public final class ViewHolder {
			public LinearLayout img;
			public TextView speak_name;
			public TextView speak_time;
			public TextView speak_txt;
			public RatingBar star;
			
			public RoundImageView image_head;//头像
			public TextView txt_name;//商品名称
			public RoundImageView iv_first;//评论第一张图片
			public RoundImageView iv_second;//评论第二张图片
			public RoundImageView iv_third;//评论第三张图片
			
			public ImageView iv_delete;//删除评论的ImageView

			public LinearLayout layout_good;
		}
		
		/*删除评论*/
		class clickDelete implements OnClickListener{
			/**
			 * Captured when the row is bound and used to look up the review ID once the user
			 * confirms.
			 */
			int position = 0;
			
			clickDelete(int position){
				this.position = position;
			}
			
			@Override
			public void onClick(View v) {
				// Nothing is sent unless the user confirms; the negative button only closes the
				// dialog.
				new AlertDialog.Builder(MyCommentActivity.this)
				.setTitle(null) //设置对话框的标题
				.setMessage("是否删除评论?") //设置对话框的内容
				//设置对话框的按钮
				.setNegativeButton("取消", new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface dialog, int which){
						dialog.dismiss();
					}
				}).setPositiveButton("确定", new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// PosIndex has to be set before the request, because the success reply
						// uses it to choose which row to remove.
						PosIndex = position;
						deleteMyComment(listSpeak.get(position).getID()+"");
						dialog.dismiss();
					}
				}).show();
			}
		}

		class clickGoods implements OnClickListener{
			int position;
			clickGoods(int position){
				this.position = position;
			}
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// Opens ThingActivity with the product's GoodsID converted to a string.
				intent.putExtra("GoodsID", listSpeak.get(position).getGoodsID()+"");
				intent.setClass(MyCommentActivity.this, ThingActivity.class);
				startActivity(intent);
			}
		}
		
		class clickPhoto implements OnClickListener{

			int position;
			int index;

			clickPhoto(int position,int index) {
				this.position = position;
				this.index = index;
			}

			@Override
			public void onClick(View v) {
				// Joins the non-empty image names with '|', so two photos give "a.jpg|b.jpg", and
				// a review with no photos returns without starting the viewer.
				String images = "";
				if (listSpeak.get(position).getImage1() != null && listSpeak.get(position).getImage1().length() != 0) {
					images = listSpeak.get(position).getImage1();
				}

				if (listSpeak.get(position).getImage2() != null && listSpeak.get(position).getImage2().length() != 0) {
					images = images + "|" + listSpeak.get(position).getImage2();
				}

				if (listSpeak.get(position).getImage3() != null && listSpeak.get(position).getImage3().length() != 0) {
					images = images + "|" + listSpeak.get(position).getImage3();
				}

				if (images == null || images.length() == 0) {
					return;
				}
				szPhoto = convertStrToArray(images);
				Intent intent = new Intent();
				intent.setClass(MyCommentActivity.this,ImageViewPaperActivity.class);
				intent.putExtra("filePath", szPhoto);
				// PicIndex is the number of the tapped slot, used with the array built above.
				intent.putExtra("PicIndex", index);
				startActivity(intent);
			}
			
		}
	}

	/**
	 * 将以|分隔的字符串拆分为数组
	 * @param str
	 * @return
	 */
	private String[] convertStrToArray(String str){
		// split takes a regular expression, so the pipe is escaped; "a.jpg|b.jpg" gives two
		// elements, and trailing empty strings are dropped.
		return str.split("\\|");
	}
}

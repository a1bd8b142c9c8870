/*
 * Shows a paged, filterable list of reviews for one goods item, whose id comes from the "goodsid"
 * intent extra. getComment signs and POSTs a request for one page of 20 rows, and getResult parses
 * the JSON reply into listSpeak, which SpeakAdapter renders. PageIndex, Type and isRefresh are
 * shared state: the filter tabs and pull-to-refresh set them before each request, and getResult
 * reads isRefresh to decide whether to replace the list or append to it. Tapping a thumbnail opens
 * a pager over that review's images, and an overlay PhotoView with fade animations can show one
 * image full screen.
 */
package com.cylenor.suystore;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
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
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.velvolix.wangzuwang.R;
import com.cylenor.application.BaseApplication;
import com.cylenor.data.SpeakData;
import com.cylenor.db.DateUtils;
import com.cylenor.http.DensityUtil;
import com.cylenor.http.HttpGetBack;
import com.cylenor.http.TaskProcessor;
import com.cylenor.pd.Dialog_Go;
import com.cylenor.roundedimageview.CustomShapeImageView;
import com.cylenor.zxing.view.Info;
import com.cylenor.zxing.view.PhotoView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SpeakActivity extends Activity implements TaskProcessor,
		View.OnClickListener{
	/**
	 * Rows the adapter renders, in server order. A refresh clears it and a load-more appends the
	 * next page to it.
	 */
	private List<SpeakData> listSpeak = new ArrayList<SpeakData>();
	private PullToRefreshListView list_place;
	private LinearLayout load_layout, layout_all, layout_good, layout_middle,
			layout_bad, layout_image;
	private TextView all, good, middle, bad, image, txt_all, txt_good,
			txt_middle, txt_bad, txt_image;
	private BaseApplication application;
	private String ReplyNum, GoodReplyNum, MiddleReplyNum, BadReplyNum,
			ImageReplyNum;
	ProgressDialog pd;
	@ViewInject(R.id.listView_speak)
	private ListView listView_speak;
	@ViewInject(R.id.relayout_nospeak)
	RelativeLayout relayout_nospeak;
	private String goodId;
	SpeakAdapter adapter;
	List<SpeakData> listDatas = new ArrayList<SpeakData>();
	/**
	 * One-based page number sent as "page". Pull-down and tab clicks reset it to 1, and pull-up
	 * increments it before requesting.
	 */
	private int PageIndex = 1;
	/**
	 * replyType filter that the current tab last chose (0 to 4), so that pull refresh and
	 * load-more keep the same filter.
	 */
	private int Type = 0;
	/**
	 * True when the next reply should replace listSpeak rather than extend it. getResult also uses
	 * it to pick which empty-result toast to show.
	 */
	private Boolean isRefresh = true;
	private DisplayImageOptions options;
	/**
	 * After onCreate, screenWidth holds the side length of a square review thumbnail, not the raw
	 * screen width.
	 */
	int screenWidth, screenHeigh;
	LinearLayout.LayoutParams lp;
	View mParent, mBg;
	PhotoView mPhotoView;
	/**
	 * Position and size of the tapped thumbnail, captured when the overlay opens, so that closing
	 * can animate the photo back into place.
	 */
	Info mInfo;
	String[] szPhoto;
	/**
	 * While the full-screen overlay is visible, Back fades the background and animates the photo
	 * back to mInfo instead of leaving the activity. The overlay is hidden only once that
	 * animation's callback runs.
	 */
	public void onBackPressed() {
		if (mParent.getVisibility() == View.VISIBLE) {
			mBg.startAnimation(out);
			mPhotoView.animaTo(mInfo, new Runnable() {
				@Override
				public void run() {
					mParent.setVisibility(View.GONE);
				}
			});
		} else {
			super.onBackPressed();
		}
	}
	/**
	 * Fade-in and fade-out for the overlay background. Both durations are set to 300 ms in
	 * onCreate.
	 */
	AlphaAnimation in = new AlphaAnimation(0, 1);
	AlphaAnimation out = new AlphaAnimation(1, 0);
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_speak);
		ViewUtils.inject(this);
		application = (BaseApplication) getApplicationContext();
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.default_image)
				.showImageForEmptyUri(R.drawable.default_image)
				.showImageOnFail(R.drawable.default_image).cacheInMemory(true)
				.cacheOnDisc(true)
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED).build();

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;
		screenHeigh = dm.heightPixels;
		// Three thumbnails share the width left after 40dp of margins. For example, if dip2px
		// gives 120 px on a 1080 px wide screen, each thumbnail is (1080 − 120) / 3 = 320 px
		// square.
		screenWidth = (screenWidth - DensityUtil.dip2px(this, 40)) / 3;
		lp = new LinearLayout.LayoutParams(screenWidth, screenWidth);
		// A 10dp left margin per thumbnail. Together with the row's own padding, this presumably
		// makes up the 40dp subtracted above.
		lp.setMargins(DensityUtil.dip2px(this, 10), 0, 0, 0);
		in.setDuration(300);
		out.setDuration(300);
		mParent = findViewById(R.id.parent);
		mBg = findViewById(R.id.bg);
		mPhotoView = (PhotoView) findViewById(R.id.img);
		mPhotoView.enable();
		// Tapping the zoomed photo hides the overlay at once. Only the background fades; the photo
		// is not animated back the way it is on Back.
		mPhotoView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mBg.startAnimation(out);
				mParent.setVisibility(View.GONE);
			}
		});
		initView();
		Intent intent = getIntent();
		goodId = intent.getStringExtra("goodsid");

		// BOTH enables pull-down (reload page 1) and pull-up (fetch the next page), each of which
		// keeps the current Type filter.
		list_place.setMode(PullToRefreshBase.Mode.BOTH);
		list_place.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				Log.v("resTra", "下拉刷新... ");
				PageIndex = 1;
				isRefresh = true;
				getComment(Type);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				Log.v("resTra", "上拉加载更多... ");
				// The page is advanced before the request, so a failed load-more still leaves
				// PageIndex one higher.
				PageIndex++;
				isRefresh = false;
				getComment(Type);
			}

		});
		pd.show();
		getComment(0);
		adapter = new SpeakAdapter(this);
		list_place.setAdapter(adapter);
	}

	@OnClick(R.id.msg_back)
	private void OnCLickBack(View v) {
		finish();
	}

	/**
	 * Binds each listSpeak entry to a speaklayout row: avatar, nickname, time, star rating, text
	 * and up to three image thumbnails.
	 */
	private class SpeakAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public SpeakAdapter(Context context) {
			this.mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		}

		@Override
		public int getCount() {
			return listSpeak.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Opens the image pager for one review. position selects the row and index is the tapped
		 * slot (0 to 2), passed as "PicIndex".
		 */
		class ImageClickListener implements View.OnClickListener{
			int position;
			int index;
			ImageClickListener(int position, int index){
				this.position = position;
				this.index = index;
			}
			@Override
			public void onClick(View v) {
				// Joins the row's non-empty image names with '|' and then splits them back into an
				// array for the "filePath" extra. If no image name is set, nothing opens.
				String images = "";
				if(listSpeak.get(position).getImage1() != null && listSpeak.get(position).getImage1().length() != 0){
					images = listSpeak.get(position).getImage1();
				}
				if(listSpeak.get(position).getImage2() != null && listSpeak.get(position).getImage2().length() != 0){
					images += "|" + listSpeak.get(position).getImage2();
				}
				if(listSpeak.get(position).getImage3() != null && listSpeak.get(position).getImage3().length() != 0){
					images += "|" + listSpeak.get(position).getImage3();
				}
				if(images == null || images.length() == 0) return;
				szPhoto = convertStrToArray(images);
				Intent intent = new Intent();
				intent.setClass(SpeakActivity.this, ImageViewPaperActivity.class);
				intent.putExtra("filePath", szPhoto);
				intent.putExtra("PicIndex", index);
				startActivity(intent);
			}
		}
		/**
		 * Shows the row's first image in the full-screen overlay. It first records the thumbnail's
		 * Info so that closing can animate back to it.
		 */
		class ZoomClickListener implements View.OnClickListener{
			int position;
			PhotoView p;
			ZoomClickListener(int position, PhotoView p){
				this.position = position;
				this.p = p;
			}
			@Override
			public void onClick(View v) {
				mInfo = p.getInfo();
				mBg.startAnimation(in);
				mParent.setVisibility(View.VISIBLE);
				ImageLoader.getInstance().displayImage("http://"  + HttpGetBack.farmurl + "/farmftp/" + listSpeak.get(position).getImage1(), mPhotoView, options);
			}
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Standard holder reuse: child views are looked up once per inflated row and kept in
			// the tag, so recycled rows skip findViewById.
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.speaklayout, null);
				holder.img = (LinearLayout) convertView
						.findViewById(R.id.layout_speakimg);
				holder.speak_name = (TextView) convertView
						.findViewById(R.id.speak_name);
				holder.speak_time = (TextView) convertView
						.findViewById(R.id.speak_time);
				holder.speak_txt = (TextView) convertView
						.findViewById(R.id.speak_txt);
				holder.star = (RatingBar) convertView
						.findViewById(R.id.speak_starnum);
				holder.image_head = (CustomShapeImageView) convertView
						.findViewById(R.id.image_head);
				holder.txt_name = (TextView) convertView
						.findViewById(R.id.txt_name);
				holder.iv_first = (CustomShapeImageView) convertView
						.findViewById(R.id.iv_first);
				holder.iv_second = (CustomShapeImageView) convertView
						.findViewById(R.id.iv_second);
				holder.iv_third = (CustomShapeImageView) convertView
						.findViewById(R.id.iv_third);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			if (TextUtils.isEmpty(listSpeak.get(position).getPhoto())) {
				holder.image_head.setImageResource(R.drawable.default_image);
			} else {
				String imageUrl = "http://" + HttpGetBack.farmurl
						+ "/farmftp/" + listSpeak.get(position).getPhoto();
				ImageLoader.getInstance().displayImage(imageUrl,
						holder.image_head, options);
			}
			if (TextUtils.isEmpty(listSpeak.get(position).getNickName())) {
				holder.txt_name.setText("");
			} else {
				holder.txt_name.setText(""
						+ listSpeak.get(position).getNickName());
			}
			if (TextUtils.isEmpty(listSpeak.get(position).getReplyTime())) {
				holder.speak_time.setText("");
			} else {
				// the timestamp sits between the 6-character prefix and the '+'
				holder.speak_time
						.setText(""
								+ DateUtils.timestampToDate(listSpeak
										.get(position)
										.getReplyTime()
										.substring(
												6,
												listSpeak
														.get(position)
														.getReplyTime()
														.indexOf("+"))));
			}
			// getScore feeds the RatingBar directly, so the star count is whatever number the
			// server sends.
			holder.star.setRating(listSpeak.get(position).getScore());
			if (TextUtils.isEmpty(listSpeak.get(position).getReplyContent())) {
				holder.speak_txt.setText("");
			} else {
				holder.speak_txt.setText(listSpeak.get(position)
						.getReplyContent());
			}
			// Every thumbnail's visibility is set explicitly on each bind. A recycled row may
			// still show an image from a previous review, so leaving it unset would show stale
			// images.
			if (listSpeak.get(position).getImage1() == null
					|| listSpeak.get(position).getImage1().length() == 0) {
				holder.iv_first.setVisibility(View.GONE);
			} else {
				holder.iv_first.setVisibility(View.VISIBLE);
				// Applies the square size computed in onCreate, so all three slots are the same
				// width whatever the image size.
				holder.iv_first.setLayoutParams(lp);
				String im = "http://" + HttpGetBack.farmurl + "/farmftp/"
						+ listSpeak.get(position).getImage1();
				ImageLoader.getInstance().displayImage(im, holder.iv_first,
						options);
			}
			if (listSpeak.get(position).getImage2() == null
					|| listSpeak.get(position).getImage2().length() == 0) {
				holder.iv_second.setVisibility(View.GONE);
			} else {
				holder.iv_second.setVisibility(View.VISIBLE);
				holder.iv_second.setLayoutParams(lp);
				String im = "http://" + HttpGetBack.farmurl + "/farmftp/"
						+ listSpeak.get(position).getImage2();
				ImageLoader.getInstance().displayImage(im, holder.iv_second,
						options);
			}
			if (listSpeak.get(position).getImage3() == null
					|| listSpeak.get(position).getImage3().length() == 0) {
				holder.iv_third.setVisibility(View.GONE);
			} else {
				holder.iv_third.setVisibility(View.VISIBLE);
				holder.iv_third.setLayoutParams(lp);
				String im = "http://" + HttpGetBack.farmurl + "/farmftp/"
						+ listSpeak.get(position).getImage3();
				ImageLoader.getInstance().displayImage(im, holder.iv_third,
						options);
			}
			// Listeners are replaced on every bind because a recycled view must point at its
			// current position, not the one it was first created for.
			holder.iv_first.setOnClickListener(new ImageClickListener(position, 0));
			holder.iv_second.setOnClickListener(new ImageClickListener(position, 1));
			holder.iv_third.setOnClickListener(new ImageClickListener(position, 2));
			return convertView;
		}

		public final class ViewHolder {
			public LinearLayout img;
			public TextView speak_name;
			public TextView speak_time;
			public TextView speak_txt;
			public RatingBar star;
			public CustomShapeImageView image_head;
			public TextView txt_name;
			public CustomShapeImageView iv_first;
			public CustomShapeImageView iv_second;
			public CustomShapeImageView iv_third;
		}
	}

	@Override
	public void getResult(String res, int type) {
		Log.v("back res3", res);
		// Ends the pull indicator here as well, because getResult may be reached from the success
		// callback after it has already ended.
		if (list_place.isRefreshing()) {
			list_place.onRefreshComplete();
		}
		if (res.length() == 0) {
			Toast.makeText(SpeakActivity.this, "网络不给力，请确认您的网络连接", Toast.LENGTH_LONG).show();
		} else if (res.equals("-1")) {
			Toast.makeText(SpeakActivity.this, "网络连接失败,请重试", Toast.LENGTH_LONG).show();
		} else {
			try {
				JSONObject re = new JSONObject(res);
				String result = re.optString("code");
				if (result.equals("0")) {
					JSONObject re2 = new JSONObject(re.getString("data"));
					JSONArray re3 = re2.getJSONArray("rows");
					Log.v("res length ===== ", "" + re3.length());
					// Only a refresh (page 1) clears the list. The "no reviews" layout is shown
					// only when a refresh returns zero rows, and a tab click hides it again.
					if (isRefresh) {
						listSpeak.clear();
						if (re3.length() == 0) {
							relayout_nospeak.setVisibility(View.VISIBLE);
							adapter.notifyDataSetChanged();
						}
					}
					// Each row is converted to a SpeakData object with Gson and appended, so page
					// 2 follows page 1 in the same list. The adapter is notified once per page.
					if (re3.length() > 0) {
						for (int m = 0; m < re3.length(); m++) {
							String row = re3.getString(m);
							Gson gson = new Gson();
							SpeakData info = gson.fromJson(row,
									SpeakData.class);
							listSpeak.add(info);
						}
						adapter.notifyDataSetChanged();
					} else {
						if (isRefresh) {
							Toast.makeText(this, "该商品无评价 ~", Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(this, "亲,没有更多可加载的了~", Toast.LENGTH_SHORT).show();
						}
					}
					// The five counts are rewritten from every reply, including load-more pages,
					// so the tab labels always show the latest server totals. A missing count
					// field throws, but the rows have already been added by then.
					ReplyNum = "" + re2.getInt("ReplyNum");
					GoodReplyNum = "" + re2.getInt("GoodReplyNum");
					MiddleReplyNum = "" + re2.getInt("MiddleReplyNum");
					BadReplyNum = "" + re2.getInt("BadReplyNum");
					ImageReplyNum = "" + re2.getInt("ImageReplyNum");
					txt_all.setText("" + ReplyNum);
					txt_good.setText("" + GoodReplyNum);
					txt_middle.setText("" + MiddleReplyNum);
					txt_bad.setText("" + BadReplyNum);
					txt_image.setText("" + ImageReplyNum);
				}
			} catch (Exception e) {
				Log.v("res", "dasdasdas22 " + e.toString());
			}
		}
	}

	/**
	 * Looks up the filter tabs, their count labels and the pull list, and routes all five tab
	 * clicks to onClick. It also creates the progress dialog that onCreate and the tabs show
	 * before each request.
	 */
	private void initView() {
		layout_all = (LinearLayout) findViewById(R.id.layout_all);
		layout_good = (LinearLayout) findViewById(R.id.layout_good);
		layout_middle = (LinearLayout) findViewById(R.id.layout_middle);
		layout_bad = (LinearLayout) findViewById(R.id.layout_bad);
		layout_image = (LinearLayout) findViewById(R.id.layout_image);
		all = (TextView) findViewById(R.id.all);
		good = (TextView) findViewById(R.id.good);
		middle = (TextView) findViewById(R.id.middle);
		bad = (TextView) findViewById(R.id.bad);
		image = (TextView) findViewById(R.id.image);
		txt_all = (TextView) findViewById(R.id.txt_all);
		txt_good = (TextView) findViewById(R.id.txt_good);
		txt_middle = (TextView) findViewById(R.id.txt_middle);
		txt_bad = (TextView) findViewById(R.id.txt_bad);
		txt_image = (TextView) findViewById(R.id.txt_image);
		layout_all.setOnClickListener(this);
		layout_good.setOnClickListener(this);
		layout_middle.setOnClickListener(this);
		layout_bad.setOnClickListener(this);
		layout_image.setOnClickListener(this);
		load_layout = (LinearLayout) findViewById(R.id.load_layout);
		list_place = (PullToRefreshListView) findViewById(R.id.list_place);
		pd = Dialog_Go.getProgressDialog(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_all:
			all.setTextColor(getResources().getColor(R.color.b1));
			txt_all.setTextColor(getResources().getColor(R.color.b1));
			good.setTextColor(getResources().getColor(R.color.black));
			txt_good.setTextColor(getResources().getColor(R.color.black));
			middle.setTextColor(getResources().getColor(R.color.black));
			txt_middle.setTextColor(getResources().getColor(R.color.black));
			bad.setTextColor(getResources().getColor(R.color.black));
			txt_bad.setTextColor(getResources().getColor(R.color.black));
			image.setTextColor(getResources().getColor(R.color.black));
			txt_image.setTextColor(getResources().getColor(R.color.black));
			pd.show();
			Type = 0;
			PageIndex = 1;
			isRefresh = true;
			relayout_nospeak.setVisibility(View.GONE);
			getComment(0);
			break;
		case R.id.layout_good:
			all.setTextColor(getResources().getColor(R.color.black));
			txt_all.setTextColor(getResources().getColor(R.color.black));
			good.setTextColor(getResources().getColor(R.color.b1));
			txt_good.setTextColor(getResources().getColor(R.color.b1));
			middle.setTextColor(getResources().getColor(R.color.black));
			txt_middle.setTextColor(getResources().getColor(R.color.black));
			bad.setTextColor(getResources().getColor(R.color.black));
			txt_bad.setTextColor(getResources().getColor(R.color.black));
			image.setTextColor(getResources().getColor(R.color.black));
			txt_image.setTextColor(getResources().getColor(R.color.black));
			pd.show();
			Type = 1;
			PageIndex = 1;
			isRefresh = true;
			relayout_nospeak.setVisibility(View.GONE);
			getComment(1);
			break;
		case R.id.layout_middle:
			all.setTextColor(getResources().getColor(R.color.black));
			txt_all.setTextColor(getResources().getColor(R.color.black));
			good.setTextColor(getResources().getColor(R.color.black));
			txt_good.setTextColor(getResources().getColor(R.color.black));
			middle.setTextColor(getResources().getColor(R.color.b1));
			txt_middle.setTextColor(getResources().getColor(R.color.b1));
			bad.setTextColor(getResources().getColor(R.color.black));
			txt_bad.setTextColor(getResources().getColor(R.color.black));
			image.setTextColor(getResources().getColor(R.color.black));
			txt_image.setTextColor(getResources().getColor(R.color.black));
			pd.show();
			Type = 2;
			PageIndex = 1;
			isRefresh = true;
			relayout_nospeak.setVisibility(View.GONE);
			getComment(2);
			break;
		case R.id.layout_bad:
			all.setTextColor(getResources().getColor(R.color.black));
			txt_all.setTextColor(getResources().getColor(R.color.black));
			good.setTextColor(getResources().getColor(R.color.black));
			txt_good.setTextColor(getResources().getColor(R.color.black));
			middle.setTextColor(getResources().getColor(R.color.black));
			txt_middle.setTextColor(getResources().getColor(R.color.black));
			bad.setTextColor(getResources().getColor(R.color.b1));
			txt_bad.setTextColor(getResources().getColor(R.color.b1));
			image.setTextColor(getResources().getColor(R.color.black));
			txt_image.setTextColor(getResources().getColor(R.color.black));
			pd.show();
			Type = 3;
			PageIndex = 1;
			isRefresh = true;
			relayout_nospeak.setVisibility(View.GONE);
			getComment(3);
			break;
		case R.id.layout_image:
			all.setTextColor(getResources().getColor(R.color.black));
			txt_all.setTextColor(getResources().getColor(R.color.black));
			good.setTextColor(getResources().getColor(R.color.black));
			txt_good.setTextColor(getResources().getColor(R.color.black));
			middle.setTextColor(getResources().getColor(R.color.black));
			txt_middle.setTextColor(getResources().getColor(R.color.black));
			bad.setTextColor(getResources().getColor(R.color.black));
			txt_bad.setTextColor(getResources().getColor(R.color.black));
			image.setTextColor(getResources().getColor(R.color.b1));
			txt_image.setTextColor(getResources().getColor(R.color.b1));
			pd.show();
			Type = 4;
			PageIndex = 1;
			isRefresh = true;
			relayout_nospeak.setVisibility(View.GONE);
			getComment(4);
			break;
		}

	}

	/**
	 * Builds a query string with the goods id, filter, page size 20, page number and the user's
	 * token, then appends a signature computed over that exact string. Any change to the
	 * parameters or their order changes the signature.
	 */
	private void getComment(int replyType) {
		String on = "http://" + HttpGetBack.farmurl
				+ "/Handle/api/shopping.ashx?";
		// Spaces are encoded only in the base address. Parameter values in cmd go out unencoded.
		on = on.replaceAll(" ", "%20");
		String cmd = "cmd=getReplyByGoods" + "&GoodsID=" + goodId
				+ "&replyType=" + replyType + "&pagesize=" + 20 + "&page="
				+ PageIndex + "&token=" + application.getMytoken();
		// request signature: MD5 of the query string followed by the shared key
		String sign = HttpGetBack.MD5Util.MD5(cmd + "YOUR_SIGN_KEY");
		String url = on + cmd + "&sign=" + sign;
		Log.v("res url = ", url);
		HttpUtils http = new HttpUtils();
		// Sets the cache expiry for this HttpUtils instance to 8000 ms.
		http.configCurrentHttpCacheExpiry(8000);
		// Sent as a POST with every parameter in the URL. Both callbacks dismiss the dialog and
		// end any pull, so the UI is released on success or failure.
		http.send(HttpRequest.HttpMethod.POST, url, new RequestCallBack<String>() {
			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				if (pd.isShowing()) {
					pd.dismiss();
				}
				if (list_place.isRefreshing()) {
					list_place.onRefreshComplete();
				}
				getResult(arg0.result, 20);
			}

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				if (pd.isShowing()) {
					pd.dismiss();
				}
				if (list_place.isRefreshing()) {
					list_place.onRefreshComplete();
				}
				// A transport failure shows the same message as an empty body in getResult, and
				// leaves the list and the counts as they were.
				Toast.makeText(SpeakActivity.this, "网络不给力，请确认您的网络连接", Toast.LENGTH_LONG).show();
			}

			@Override
			public void onLoading(long total, long current, boolean isUploading) {
			}
		});
	}
	/**
	 * The '|' is escaped because String.split takes a regular expression, in which a bare '|'
	 * would split between every character.
	 */
	private String[] convertStrToArray(String str) {
		return str.split("\\|");
	}
}

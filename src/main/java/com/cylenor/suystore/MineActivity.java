/*
 * Builds the user's profile screen: avatar, nickname, a blurred header background made from the
 * user's photo, and badges for the cart count, order counts and pushed messages. onCreate and
 * onRestart choose between the guest layout and the logged-in layout from the application's member
 * ID. Both load the avatar URL through ImageLoader, then either post message 22 to mHandler when
 * the photo file is already cached under IMAG_PATH, or download it with getPhoto, which posts 22
 * after saving it. Order counts are requested by getNum and arrive in getResult with flag 100. A
 * broadcast receiver registered in onCreate and unregistered in onDestroy marks new push messages
 * through a second handler, and clicks open order, address, login and other screens.
 */
package com.cylenor.suystore;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.loopj.android.http.BinaryHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.velvolix.wangzuwang.R;
import com.cylenor.application.BaseApplication;
import com.cylenor.bananatree.PersonActivity;
import com.cylenor.data.OrderNumData;
import com.cylenor.data.SaveComData;
import com.cylenor.data.UserData;
import com.cylenor.db.XmlFun;
import com.cylenor.http.DensityUtil;
import com.cylenor.http.HttpGetBack;
import com.cylenor.http.HttpUtil;
import com.cylenor.http.TaskProcessor;
import com.cylenor.utils.FastBlur;
import com.cylenor.utils.FileUtils;
import com.cylenor.zxing.view.RoundImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

public class MineActivity extends CommonActivity implements TaskProcessor,
		View.OnClickListener {
	/**
	 * Cast from the application context in onCreate. Every other method reads it, so none may run
	 * before onCreate has assigned it.
	 */
	com.cylenor.application.BaseApplication application;

	/**
	 * Found in initView and given this activity as listener by initClickListener, so their taps
	 * land in the onClick switch.
	 */
	RelativeLayout layout_mine_order, layout_mine_address,
			layout_mine_collection, layout_mine_comment, layout_mine_freeback,
			layout_mine_account, layout_aftermarket,layout_mine_message;

	/**
	 * Bottom-bar labels: initView greys the first three and colours tv_user with tab_select,
	 * marking this screen's tab as the current one.
	 */
	TextView tv_main, tv_sort, tv_go, tv_user;

	/**
	 * Shown for a logged-in user and hidden for a guest by onStart.
	 */
	private LinearLayout layout_head;
	/**
	 * Built in onCreate: shows icon_logo for an empty URI or a failed load and caches in memory
	 * and on disk. Both displayImage calls share it.
	 */
	DisplayImageOptions options;

	/**
	 * Full avatar URL, assigned just before getPhoto is called, because getPhoto downloads from
	 * this field rather than taking a parameter.
	 */
	private String head_imagepath;

	/**
	 * mime_push_msgnum and push_msgnum are always shown or hidden together, following the
	 * application's push-message flag.
	 */
	private TextView txt_name,mime_push_msgnum,push_msgnum;

	/**
	 * Filled by ViewUtils.inject in onCreate, which has to run after setContentView so the views
	 * exist to be found.
	 */
	@ViewInject(R.id.txtmine_login)
	private TextView txtmine_login;

	@ViewInject(R.id.image_face)
	private RoundImageView image_face;

	@ViewInject(R.id.relayout_pp)
	private RelativeLayout relayout_pp;

	// 用户名称
	@ViewInject(R.id.user_name)
	private TextView user_name;

	// 进入订单显示的小红点
	@ViewInject(R.id.msgnum)
	private TextView msgnum;

	// 进入订单 （待付款） 显示的小红点
	@ViewInject(R.id.msgnum1)
	private TextView msgnum1;

	// 进入订单 （待收货） 显示的小红点
	@ViewInject(R.id.msgnum2)
	private TextView msgnum2;

	// 进入订单 （申请记录） 显示的小红点
	@ViewInject(R.id.msgnum3)
	private TextView msgnum3;

	/**
	 * Header container whose background receives the blurred photo or the default head drawable.
	 */
	private RelativeLayout layout;

	/**
	 * Created with the no-argument constructor while the activity is built, so it uses the main
	 * looper. Message 22 therefore decodes, scales and blurs on the UI thread.
	 */
	@SuppressWarnings("deprecation")
	Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 22:
				// Reads the same path getPhoto writes to. decodeFile returns null when the file is
				// missing or unreadable, which sends control to the default-drawable branch.
				Bitmap bt = BitmapFactory.decodeFile(BaseApplication.IMAG_PATH
						+ "/"
						+ application.getMyUser().getPhoto());
				if (bt != null) {
					DisplayMetrics dm = new DisplayMetrics();
					getWindowManager().getDefaultDisplay().getMetrics(dm);
					int blurRadius = 10;

					// Crops a strip starting a quarter of the way down the photo, full width, with
					// its height scaled so that it matches a 170dp header on screen. For example,
					// 170dp is 510 px on a 1080 px wide screen at density 3, so a 540 px wide
					// photo gives 510*540/1080 = 255 rows. A photo shorter than height/4 + 255 rows
					// gives the rows it has below the quarter.
					Bitmap bitmap1 = Bitmap.createBitmap(
							bt, 0, bt.getHeight()/4,
							bt.getWidth(), 
							Math.min(bt.getHeight() - bt.getHeight()/4, DensityUtil.dip2px(getApplicationContext(), 170)*bt.getWidth()/dm.widthPixels));
					// Shrinks the cropped strip to about 15 KB of JPEG before blurring, so
					// FastBlur works on fewer pixels.
					bitmap1 = imageZoom(bitmap1); // 对图片大小进行压缩，防卡顿
					Log.v("resbitmap", "thisok");
					Bitmap resbitmap = FastBlur.doBlur(
							bitmap1, blurRadius,
							true);
					// 背景布局设置高斯模糊
					layout.setBackgroundDrawable(new BitmapDrawable(resbitmap));
				}else{
					// Fallback header: the default drawable cropped from its top, with its height
					// matching 160dp on screen. For example, 160dp is 480 px at density 3 on a
					// 1080 px wide screen, so a 720 px wide drawable gives 480*720/1080 = 320
					// rows. createBitmap throws if the drawable has fewer rows than that.
					Bitmap mBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.icon_background_head);
					if(mBitmap!=null){
						DisplayMetrics dm = new DisplayMetrics();
						getWindowManager().getDefaultDisplay().getMetrics(dm);
						// 背景布局设置高斯模糊
						layout.setBackgroundDrawable(new BitmapDrawable(FastBlur
								.convertToBlur(
										Bitmap.createBitmap(mBitmap,	0, 
												0, 
												mBitmap.getWidth(),	
												DensityUtil.dip2px(getApplicationContext(), 160)*mBitmap.getWidth()/dm.widthPixels), 
												MineActivity.this)));	
					}
				}
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// setContentView must come before ViewUtils.inject, or the injected fields stay null.
		setContentView(R.layout.activity_mine);
		ViewUtils.inject(this);
		// Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
		// this activity.
		registerMessageReceiver(); // 推送
		application = (BaseApplication) getApplicationContext();
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.icon_logo) 
				.showImageOnFail(R.drawable.icon_logo)
				.cacheInMemory(true) 
				.cacheOnDisc(true)
				.build();
		initView();
		// Order counts are only requested when a non-empty token exists, since the request sends
		// it.
		if(application.getMytoken() != null && !application.getMytoken().equals("")){
			getNum();	
		}
		image_face.setRectRadius(200.0f);
		initClickListener();
		// Sets the guest or logged-in visibility before the photo branch below. The system calls
		// onStart again after onCreate returns.
		onStart();
		// 添加头像和背景
		if (application.getMyUser().getPhoto() != null
				&& !(application.getMyUser().getPhoto().length() == 0)) {
			relayout_pp.setBackgroundDrawable(null);
			relayout_pp.setVisibility(View.GONE);
			String jsonall = "";
			try {
				// The photo name becomes a URL path segment, so it is percent-encoded. If encoding
				// throws, jsonall stays empty and the URL ends at "/farmftp/".
				jsonall = URLEncoder.encode(
						application.getMyUser().getPhoto(), "UTF-8");
			} catch (Exception e) {
			}
			jsonall = "http://" + HttpGetBack.farmurl + "/farmftp/" + jsonall;
			head_imagepath = jsonall;
			// A cached file skips the network. The blur is deferred by 50 ms through the header
			// view's queue instead of running inside onCreate.
			if (FileUtils
					.isFileExists(BaseApplication.IMAG_PATH
							+ "/"
							+ application.getMyUser().getPhoto())) {
				layout.postDelayed(new Runnable() {
					public void run() {
						mHandler.sendEmptyMessage(22);
					}
				}, 50);

			} else {
				// No cached copy, so download it. getPhoto saves the file and then posts message
				// 22 itself.
				getPhoto();
			}
			Log.v("res", "" + application.getMyUser().getPhoto());
			Log.v("res", "" + jsonall);
			// The avatar is loaded separately from the header background, from the same URL,
			// through ImageLoader's own caches.
			ImageLoader.getInstance().displayImage(jsonall, image_face, options);
		}else{
			// No photo name: plain default header and logo avatar, with no blur.
			layout.setBackgroundResource(R.drawable.icon_background_head);
			image_face.setImageResource(R.drawable.icon_logo);
		}
		// Cart badge: a count of 0 hides it, and any other value is shown as text.
		if (application.getiShopCarNum() != 0) {
			msgnum.setVisibility(View.VISIBLE);
			msgnum.setText("" + application.getiShopCarNum());
		}else {
			msgnum.setVisibility(View.GONE);
		}
		
		// The push flag lives in the application, so a message received while another screen was
		// open still shows here.
		if(application.getIsPushMessageEmpty()==false){
			mime_push_msgnum.setVisibility(View.VISIBLE);
			push_msgnum.setVisibility(View.VISIBLE);
		}else{
			mime_push_msgnum.setVisibility(View.GONE);
			push_msgnum.setVisibility(View.GONE);
		}
		
	}

	// 获取头像图片
	private void getPhoto() {
		// Only PNG and JPEG responses are accepted. The async HTTP library reports any other
		// content type through onFailure.
		String[] allowedContentTypes = new String[] { "image/png", "image/jpeg" };
		HttpUtil.get(head_imagepath, new BinaryHttpResponseHandler(
				allowedContentTypes) {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] binaryData) {
				Log.v("resTra", "save file");
				// Writes to IMAG_PATH/<photo name>, the exact path checked in onCreate and
				// onRestart. Later visits find the cached file and skip the download.
				File file2 = new File(BaseApplication.IMAG_PATH + "/", ""
						+ application.getMyUser().getPhoto());
				try {
					FileOutputStream oStream = new FileOutputStream(file2);
					oStream.write(binaryData);
					oStream.flush();
					oStream.close();

					// Sent only after a successful write. If the download or the write fails, no
					// message 22 is posted and the header background is left as it was.
					mHandler.sendEmptyMessage(22);
				} catch (Exception e) {
					e.printStackTrace();
					Log.i("resTra", e.toString());
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] binaryData, Throwable error) {
				Log.v("resTra", "" + statusCode);
				// Failures are only logged, so the user sees no error.
				Log.v("resTra", "404  getPhoto  onFailure" + statusCode);
			}
		});
	}
	
	/** 
     * 对图片进行压缩，该方法使用的是缩放的方式来进行压缩 
     * @param bgimage 
     * @return 
     */ 
    private Bitmap imageZoom(Bitmap bgimage) { 
        // 图片允许最大空间   单位：KB 
        double maxSize =15.00; 
        // 将bitmap放至数组中，意在获得bitmap的大小（与实际读取的原文件要大） 
        ByteArrayOutputStream baos = new ByteArrayOutputStream(); 
        // The bitmap is compressed as JPEG at quality 100 only to measure its encoded size, not to
        // change the returned bitmap.
        bgimage.compress(Bitmap.CompressFormat.JPEG, 100, baos); 
        byte[] b = baos.toByteArray(); 
        // 将字节换成KB 
        double mid = b.length / 1024; 
        // mid comes from integer division, so 20,000 bytes gives 19. At mid = 60, i = 4 and each
        // side is divided by sqrt(4) = 2, a quarter of the area, which aims at about 15 KB.
        Log.v("resbitmap", "mid="+mid);
        // 判断bitmap占用空间是否大于允许最大空间  如果大于则压缩 小于则不压缩 
        if (mid > maxSize) { 
            // 获取bitmap大小 是允许最大大小的多少倍 
            double i = mid / maxSize; 
            // 开始压缩  此处用到平方根 将宽带和高度压缩掉对应的平方根倍 （1.保持刻度和高度和原bitmap比率一致，压缩后也达到了最大大小占用空间的大小） 
            bgimage = zoomImage(bgimage, bgimage.getWidth() / Math.sqrt(i), 
                    bgimage.getHeight() / Math.sqrt(i)); 
        }
		// Returns the input unchanged when its encoded size is 15 KB or less.
		return bgimage; 
    } 
   
    // 图像的缩放方法 
    /** 
     *  
     * @param bgimage   ：源图片资源 
     * @param newWidth  ：缩放后宽度 
     * @param newHeight  ：缩放后高度 
     * @return 
     */
    @SuppressWarnings("deprecation")
	public static Bitmap zoomImage(Bitmap bgimage, double newWidth, 
            double newHeight) { 
        // 获取这个图片的宽和高 
        float width = bgimage.getWidth(); 
        float height = bgimage.getHeight(); 
        // 创建操作图片用的matrix对象 
        Matrix matrix = new Matrix(); 
        // 计算宽高缩放率 
        float scaleWidth = ((float) newWidth) / width; 
        // The scale factors are target over source. For example, 1080 to 540 gives 0.5, and the
        // same factor on both axes keeps the aspect ratio.
        float scaleHeight = ((float) newHeight) / height; 
        // 缩放图片动作 
        matrix.postScale(scaleWidth, scaleHeight); 
        // Takes the whole source through the matrix, with filtering on, so the result's size is
        // the source size times the scale factors.
        Bitmap bitmap = Bitmap.createBitmap(bgimage, 0, 0, (int) width, 
                (int) height, matrix, true); 
        return bitmap; 
    } 

	@Override
	protected void onStart() {
		super.onStart();
		// An empty member ID means a guest: show the login prompt and the round frame and hide the
		// head block. Otherwise put the nickname into txt_name.
		if (application.getMemberID().length() == 0) {
			user_name.setText("您还未登录,请登录");
			txtmine_login.setVisibility(View.VISIBLE);
			layout_head.setVisibility(View.GONE);
			relayout_pp.setVisibility(View.VISIBLE);
			user_name.setVisibility(View.VISIBLE);
		} else {
			txtmine_login.setVisibility(View.VISIBLE);
			layout_head.setVisibility(View.VISIBLE);
			relayout_pp.setVisibility(View.GONE);
			user_name.setVisibility(View.GONE);
			txt_name.setText(""+application.getMyUser().getNickName());
		}
	}

	@OnClick({R.id.user_name})
	private void OnClickUserName(View v){
		// Tapping the name only acts for guests, opening login. FileUtils.isFastClick gates each
		// launch, and when it returns false the tap is ignored.
		if(application.getMemberID()==null || application.getMemberID().length()==0){
			if (FileUtils.isFastClick()) {
				Intent intent = new Intent();
				intent.setClass(MineActivity.this, LoginActivity.class);
				startActivity(intent);
			}
		}
	}

	// 进入个人信息的点击事件
	@OnClick(R.id.image_face)
	private void OnClickface(View v) {
		if (application.getMemberID() != null
				&& !(application.getMemberID().length() == 0)) {
			if (FileUtils.isFastClick()) {
				Intent intent = new Intent();
				intent.setClass(MineActivity.this, PersonActivity.class);
				// Request code 12 pairs with the onActivityResult branch that expects result code
				// 12 carrying a "userdata" extra.
				startActivityForResult(intent, 12);
			}
		} else {
			if (FileUtils.isFastClick()) {
				Intent intent = new Intent();
				intent.setClass(MineActivity.this, LoginActivity.class);
				startActivity(intent);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// onStart runs again for every returning screen, so the header reflects any login or
		// logout done there.
		onStart();
		// Both branches read extras from data, so the returning screen must supply an intent for
		// these code pairs.
		if (requestCode == 12 && resultCode == 12) {
			UserData user = (UserData) (data.getExtras()
					.getSerializable("userdata"));
			user_name.setText(user.getNickName() + "");
		} else if (requestCode == 32 && resultCode == 10) {
			// The community picker (request 32) returns result 10 with "community" and
			// "communityid". The application fields are updated first, because the XML record and
			// the server call read them back.
			Bundle extras = data.getExtras();
			application.setCommunityName(extras.getString("community"));
			application.setCommunityID(extras.getString("communityid"));
			// Stores the chosen community as record id 1 in com.xml in the app's private files
			// directory, overwriting any earlier file.
			String path = this.getFilesDir().getPath();
			path += "/com.xml";
			FileOutputStream outputStream = null;
			try {
				outputStream = new FileOutputStream(path);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			SaveComData comData = new SaveComData();
			comData.setComId(application.getCommunityID());
			String communityName = application.getCommunityName();
			comData.setComName(communityName);
			comData.setId(1);
			try {
				XmlFun.saveCom(comData, outputStream);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// 存服务器
			if (application.getMemberID() != null
					&& !(application.getMemberID().length() == 0)) {
				// Sends the change to the server only for a logged-in member. The reply comes back
				// to getResult with flag 56, where only a non-zero code produces a toast.
				String sendParams = "cmd=UpdateMember&memberID="
						+ application.getMemberID() + "&CommunityID="
						+ application.getCommunityID() + "&token="
						+ application.getMytoken();
				HttpGetBack httpgetback = new HttpGetBack(MineActivity.this,
						56, false);
				httpgetback.getCataJson("member", sendParams);
			}
		}
	}

	@OnClick(R.id.layout_mine_community)
	private void OnClickCommunity(View v) {
		// Request code 32 selects the community branch of onActivityResult.
		startActivityForResult(new Intent(this, com.cylenor.bananatree.CommunityActivity.class), 32);
	}

	@OnClick(R.id.relayout_pp)
	private void OnClickrelayout_pp(View v) {
		// The same target as tapping the avatar. A guest gets a toast, and then login if the click
		// gate allows.
		if (application.getMemberID() != null
				&& !(application.getMemberID().length() == 0)) {
			if (FileUtils.isFastClick()) {
				Intent intent = new Intent();
				intent.setClass(MineActivity.this, PersonActivity.class);
				startActivityForResult(intent, 12);
			}
		} else {
			Toast.makeText(getApplicationContext(), "您还未登录,请登录",
					Toast.LENGTH_SHORT).show();
			if (FileUtils.isFastClick()) {
				Intent intent = new Intent();
				intent.setClass(MineActivity.this, LoginActivity.class);
				startActivity(intent);
			}
		}
	}

	@OnClick(R.id.txtmine_login)
	private void OnClickSet(View v) {
		// The settings screen opens with no login check and no click gate.
		Intent intent = new Intent();
		intent.setClass(MineActivity.this, SetActivity.class);
		startActivity(intent);
	}

	// 进入我的订单的点击事件
	@OnClick(R.id.order)
	private void OnClickOrder(View v) {
		if (application.getMemberID() != null
				&& !(application.getMemberID().length() == 0)) {
			if (FileUtils.isFastClick()) {
				Intent intent = new Intent();
				intent.putExtra("orderstate", "all");
				// Position is the tab: 0, 1 or 2, paired with orderstate "all", "nopay" or "waitget".
				intent.putExtra("Position", 0);
				intent.setClass(MineActivity.this, MyNewOrderActivity.class);
				startActivity(intent);
			}
		} else {
			Toast.makeText(getApplicationContext(), "您还未登录,请登录",
					Toast.LENGTH_SHORT).show();
			if (FileUtils.isFastClick()) {
				Intent intent = new Intent();
				intent.setClass(MineActivity.this, LoginActivity.class);
				startActivity(intent);
			}
		}
	}

	// 待收货
	@OnClick(R.id.waitget)
	private void OnClickWaitget(View v) {
		if (application.getMemberID() != null
				&& !(application.getMemberID().length() == 0)) {
			if (FileUtils.isFastClick()) {
				Intent intent = new Intent();
				intent.putExtra("orderstate", "waitget");
				// Position 2 with "waitget": the third tab of the order screen.
				intent.putExtra("Position", 2);
				intent.setClass(MineActivity.this, MyNewOrderActivity.class);
				startActivity(intent);
			}
		} else {
			if (FileUtils.isFastClick()) {
				Toast.makeText(getApplicationContext(), "您还未登录,请登录",
						Toast.LENGTH_SHORT).show();
				Intent intent = new Intent();
				intent.setClass(MineActivity.this, LoginActivity.class);
				startActivity(intent);
			}
		}
	}

	// 待付款
	@OnClick(R.id.waitpay)
	private void OnClickWaitPay(View v) {
		if (application.getMemberID() != null
				&& !(application.getMemberID().length() == 0)) {
			if (FileUtils.isFastClick()) {
				Intent intent = new Intent();
				intent.putExtra("orderstate", "nopay");
				// Position 1 with "nopay": the second tab of the order screen.
				intent.putExtra("Position", 1);
				intent.setClass(MineActivity.this, MyNewOrderActivity.class);
				startActivity(intent);
			}
		} else {
			if (FileUtils.isFastClick()) {
				Toast.makeText(getApplicationContext(), "您还未登录,请登录",
						Toast.LENGTH_SHORT).show();
				Intent intent = new Intent();
				intent.setClass(MineActivity.this, LoginActivity.class);
				startActivity(intent);
			}
		}
	}

	// 进入收货地址的点击事件
	@OnClick(R.id.address)
	private void OnClickAddress(View v) {
		if (FileUtils.isFastClick()) {
			Intent intent = new Intent();
			intent.setClass(MineActivity.this, AddressActivity.class);
			startActivity(intent);
		}
	}

	/**
	 * Returns true only when the intent resolves to a component that is the base activity of one
	 * of the 10 most recent running tasks. It starts nothing.
	 */
	private boolean startAndExit(Intent intent) {
		boolean bIsExist = false;
		ComponentName cmpName = intent.resolveActivity(getPackageManager());

		// 说明系统中存在这个activity
		if (cmpName != null) {
			ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
			List<ActivityManager.RunningTaskInfo> taskInfoList = am.getRunningTasks(10); // 获取最近开启的10个activity的信息
			for (ActivityManager.RunningTaskInfo taskInfo : taskInfoList) {
				if (taskInfo.baseActivity.equals(cmpName)) { // 说明它已经启动了
					bIsExist = true;
					break; // 找到任务就筛选出来
				}
			}
		}

		return bIsExist;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) { // 按下的如果是BACK键
			// exitTime starts at 0, so the first press always shows the toast. A second press
			// within 2000 ms of the recorded time exits.
			if ((System.currentTimeMillis() - exitTime) > 2000) { // 如果两次按键时间间隔大于2.0秒，则不退出
				Toast.makeText(getApplicationContext(), "再按一次退出程序",
						Toast.LENGTH_SHORT).show();
				exitTime = System.currentTimeMillis();
			} else {
				// Finishes, brings up the home screen, then kills the whole process, which also
				// ends the receiver and any pending downloads.
				finish();
				Intent intent = new Intent(Intent.ACTION_MAIN);
				intent.addCategory(Intent.CATEGORY_HOME);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				android.os.Process.killProcess(android.os.Process.myPid());
			}
			// Back is consumed here in both cases, so the default back handling never runs for
			// this key.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Matches the registration in onCreate; unregistering a receiver that was never registered
		// would throw.
		if (mMessageReceiver != null) {
			unregisterReceiver(mMessageReceiver);
		}
	}

	/**
	 * Asks the shopping endpoint for order counts. The reply arrives in getResult tagged with flag
	 * 100.
	 */
	public void getNum() {
		String sendParams = "cmd=GetOrderNum&memberID="
				+ application.getMemberID()
				+ "&token=" + application.getMytoken();
		HttpGetBack httpgetback = new HttpGetBack(MineActivity.this, 100, true);
		httpgetback.getCataJson("shopping", sendParams);
	}

	@Override
	public void getResult(String result, int flag) {
		Log.v("res", "flag = " + flag + "," + "result = " + result);
		if (result.length() == 0) {
			Toast.makeText(this, "网络不给力，请确认您的网络连接", Toast.LENGTH_LONG).show();
		} else if (result.equals("-1")) {
			Toast.makeText(this, "网络连接失败,请重试", Toast.LENGTH_LONG).show();
		} else {
			try {
				JSONObject jsonObject = new JSONObject(result);
				if (jsonObject.getString("code").equals("0")) {
					if (flag == 100) {

						// OrderNumData carries three counts. Each count above 0 is shown on its
						// badge (pay on msgnum1, send on msgnum2, apply on msgnum3), and 0 or less
						// hides that badge.
						String json = jsonObject.getString("data");
						Gson gson = new Gson();
						OrderNumData onum = gson.fromJson(json,
								OrderNumData.class);

						if (onum.getPayNum() > 0) {
							msgnum1.setText(onum.getPayNum() + "");
							msgnum1.setVisibility(View.VISIBLE);
						} else {
							msgnum1.setVisibility(View.GONE);
						}

						if (onum.getSendNum() > 0) {
							msgnum2.setText(onum.getSendNum() + "");
							msgnum2.setVisibility(View.VISIBLE);
						} else {
							msgnum2.setVisibility(View.GONE);
						}

						if (onum.getApplyNum() > 0) {
							msgnum3.setText(onum.getApplyNum() + "");
							msgnum3.setVisibility(View.VISIBLE);
						} else {
							msgnum3.setVisibility(View.GONE);
						}
					}
				} else {
					Toast.makeText(this,
							"" + jsonObject.optString("data"),
							Toast.LENGTH_LONG).show();
				}
			} catch (Exception e) {
			}

		}

	}

	/**
	 * Time of the last back press that showed the exit toast.
	 */
	private long exitTime = 0;

	private void initView() {
		layout = (RelativeLayout) findViewById(R.id.layout);
		// layoutMain, the other menu layouts and the v* icons are not declared in this class, so
		// they are inherited from CommonActivity.
		layoutMain = (LinearLayout) findViewById(R.id.menu_course);
		layoutPlay = (LinearLayout) findViewById(R.id.menu_teacher);
		layoutShop = (FrameLayout) findViewById(R.id.menu_foot);
		layoutFarm = (LinearLayout) findViewById(R.id.menu_gps);
		layoutcom = (LinearLayout) findViewById(R.id.menu_community);

		vCom = (ImageView) findViewById(R.id.menu_community_img);
		vMain = (ImageView) findViewById(R.id.menu_home_img);
		vPlay = (ImageView) findViewById(R.id.menu_play_img);
		vShopCar = (ImageView) findViewById(R.id.menu_shopcar_img);
		vMyFarm = (ImageView) findViewById(R.id.menu_myfarm_img);
		// Marks this screen's tab icon as selected, matching the tv_user colour below.
		vMyFarm.setImageResource(R.drawable.tab_icon_mine_selected);

		tv_main = (TextView) findViewById(R.id.tv_main);
		tv_main.setTextColor(getResources().getColor(R.color.gray));
		tv_sort = (TextView) findViewById(R.id.tv_sort);
		tv_sort.setTextColor(getResources().getColor(R.color.gray));
		tv_go = (TextView) findViewById(R.id.tv_go);
		tv_go.setTextColor(getResources().getColor(R.color.gray));
		tv_user = (TextView) findViewById(R.id.tv_user);
		tv_user.setTextColor(getResources().getColor(R.color.tab_select));

		layout_mine_order = (RelativeLayout) findViewById(R.id.layout_mine_order);
		layout_mine_comment = (RelativeLayout) findViewById(R.id.layout_mine_comment);
		layout_mine_address = (RelativeLayout) findViewById(R.id.layout_mine_address);
		layout_mine_account = (RelativeLayout) findViewById(R.id.layout_mine_account);
		layout_aftermarket = (RelativeLayout) findViewById(R.id.layout_aftermarket);
		layout_mine_collection = (RelativeLayout) findViewById(R.id.layout_mine_collection);
		layout_mine_freeback = (RelativeLayout) findViewById(R.id.layout_mine_freeback);

		layout_head = (LinearLayout) findViewById(R.id.layout_head);

		txt_name = (TextView) findViewById(R.id.txt_name);
		
		layout_mine_message=(RelativeLayout) findViewById(R.id.layout_mine_message);
		mime_push_msgnum=(TextView) findViewById(R.id.mime_push_msgnum);
		push_msgnum=(TextView) findViewById(R.id.push_msgnum);
	}

	private void initClickListener() {
		// The three tab layouts and the list rows all route to onClick below.
		layoutMain.setOnClickListener(this);
		layoutPlay.setOnClickListener(this);
		layoutShop.setOnClickListener(this);
		layout_mine_order.setOnClickListener(this);
		layout_mine_comment.setOnClickListener(this);
		layout_mine_address.setOnClickListener(this);
		layout_mine_account.setOnClickListener(this);
		layout_aftermarket.setOnClickListener(this);
		layout_mine_message.setOnClickListener(this);
		layout_mine_collection.setOnClickListener(this);
		layout_mine_freeback.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		// One intent is built per click and aimed at whichever screen the case picks.
		Intent intent = new Intent();
		switch (view.getId()) {
		case R.id.menu_course:
			/* 首页 */
			if (FileUtils.isFastClick()){
				intent.setClass(MineActivity.this, MainActivity.class);
				startActivity(intent);
				finish();
			}
			break;
		case R.id.menu_teacher:
			/* 分类 */
			if (FileUtils.isFastClick()){
				intent.setClass(MineActivity.this, SortActivity.class);
				startActivity(intent);
				finish();
			}
			break;
		case R.id.menu_foot:
			/* 购物车 */
			if (FileUtils.isFastClick()){
				intent.setClass(MineActivity.this, ShopCarActivity.class);
				startActivity(intent);
				finish();
			}
			break;
		// 个人中心功能列表
		case R.id.layout_mine_order:
			// 我的订单
			if (application.getMemberID() != null
					&& !(application.getMemberID().length() == 0)) {
				if (FileUtils.isFastClick()) {
					intent.putExtra("orderstate", "all");
					intent.setClass(MineActivity.this,
							MyNewOrderActivity.class);
					startActivity(intent);
				}
			} else {
				if (FileUtils.isFastClick()) {
					Toast.makeText(getApplicationContext(), "您还未登录,请登录",
							Toast.LENGTH_SHORT).show();
					intent.setClass(MineActivity.this, LoginActivity.class);
					startActivity(intent);
				}
			}
			break;
		case R.id.layout_mine_comment:
			// 我的评论
			if (application.getMemberID() != null
					&& !(application.getMemberID().length() == 0)) {
				if (FileUtils.isFastClick()) {
					intent.setClass(MineActivity.this, MyCommentActivity.class);
					startActivity(intent);
				}
			} else {
				if (FileUtils.isFastClick()) {
					Toast.makeText(getApplicationContext(), "您还未登录,请登录",
							Toast.LENGTH_SHORT).show();
					intent.setClass(MineActivity.this, LoginActivity.class);
					startActivity(intent);
				}
			}
			break;
		case R.id.layout_mine_address:
			// 收货地址
			if (application.getMemberID() != null
					&& !(application.getMemberID().length() == 0)) {
				if (FileUtils.isFastClick()) {
					intent.setClass(MineActivity.this, AddressActivity.class);
					startActivity(intent);
				}
			} else {
				if (FileUtils.isFastClick()) {
					Toast.makeText(getApplicationContext(), "您还未登录,请登录",
							Toast.LENGTH_SHORT).show();
					intent.setClass(MineActivity.this, LoginActivity.class);
					startActivity(intent);
				}
			}
			break;
		case R.id.layout_mine_account:
			//修改密码
			if (application.getMemberID() != null
					&& !(application.getMemberID().length() == 0)) {
				if (FileUtils.isFastClick()) {
					intent.setClass(MineActivity.this, ChangePwdActivity.class);
					startActivity(intent);
				}
			} else {
				if (FileUtils.isFastClick()) {
					Toast.makeText(getApplicationContext(), "您还未登录,请登录",
							Toast.LENGTH_SHORT).show();
					intent.setClass(MineActivity.this, LoginActivity.class);
					startActivity(intent);
				}
			}
			break;
		case R.id.layout_mine_message:
			// 推送消息
			if (application.getMemberID() != null
					&& !(application.getMemberID().length() == 0)) {
				if (FileUtils.isFastClick()) {
					intent.setClass(MineActivity.this, MyPushMessage.class);
					startActivity(intent);
				}
			} else {
				if (FileUtils.isFastClick()) {
					Toast.makeText(getApplicationContext(), "您还未登录,请登录",
							Toast.LENGTH_SHORT).show();
					intent.setClass(MineActivity.this, LoginActivity.class);
					startActivity(intent);
				}
			}
			break;
		case R.id.layout_aftermarket:
			if (application.getMemberID() != null
					&& !(application.getMemberID().length() == 0)) {
				if (FileUtils.isFastClick()) {
					intent.setClass(MineActivity.this, AfterSalesActivity.class);
					startActivity(intent);
				}
			} else {
				if (FileUtils.isFastClick()) {
					Toast.makeText(getApplicationContext(), "您还未登录,请登录",
							Toast.LENGTH_SHORT).show();
					intent.setClass(MineActivity.this, LoginActivity.class);
					startActivity(intent);
				}
			}
			break;
		case R.id.layout_mine_collection:
			// 收藏
			if (application.getMemberID() != null
					&& !(application.getMemberID().length() == 0)) {
				if (FileUtils.isFastClick()) {
					intent.setClass(MineActivity.this, MyCollection.class);
					startActivity(intent);
				}
			} else {
				if (FileUtils.isFastClick()) {
					Toast.makeText(getApplicationContext(), "您还未登录,请登录",
							Toast.LENGTH_SHORT).show();
					intent.setClass(MineActivity.this, LoginActivity.class);
					startActivity(intent);
				}
			}
			break;
		case R.id.layout_mine_freeback:
			// 意见反馈
			if (FileUtils.isFastClick()) {
				intent.setClass(MineActivity.this, MyFreeBackActivity.class);
				startActivity(intent);
			}

			break;

		default:
			break;
		}
	}

	// android 程序从后台切换到前台所执行的生命周期
	protected void onResume() {
		// Runs on each return to the foreground and refreshes order counts. Without a token the
		// three order badges are hidden instead.
		super.onResume();
		if(application.getMytoken() != null && !application.getMytoken().equals("")){
			getNum();	
		}else{
			msgnum1.setVisibility(View.GONE);
			msgnum2.setVisibility(View.GONE);
			msgnum3.setVisibility(View.GONE);
		}
	};

	/**
	 * Redoes the whole header setup, because login state, photo or cart count may have changed
	 * while the activity was stopped.
	 */
	protected void onRestart() {
		super.onRestart();
		Log.v("res", "onRestart");
		if(application.getIsPushMessageEmpty()==false){
			mime_push_msgnum.setVisibility(View.VISIBLE);
			push_msgnum.setVisibility(View.VISIBLE);
		}else{
			mime_push_msgnum.setVisibility(View.GONE);
			push_msgnum.setVisibility(View.GONE);
		}
		
		// Guest state: hides the avatar and name, restores the round frame and default header, and
		// clears the cart badge.
		if (application.getMemberID().length() == 0) {
			user_name.setText("您还未登录,请登录");
			txtmine_login.setVisibility(View.VISIBLE);
			image_face.setVisibility(View.GONE);
			txt_name.setVisibility(View.GONE);
			relayout_pp.setVisibility(View.VISIBLE);
			user_name.setVisibility(View.VISIBLE);
			
			relayout_pp.setBackgroundResource(R.drawable.shape_yuan);
			layout.setBackgroundResource(R.drawable.icon_background_head);
			msgnum.setVisibility(View.GONE);
		} else {
			// Logged-in state: unlike onStart, this hides txtmine_login and shows image_face and
			// txt_name explicitly.
			txtmine_login.setVisibility(View.GONE);
			image_face.setVisibility(View.VISIBLE);
			txt_name.setVisibility(View.VISIBLE);
			relayout_pp.setVisibility(View.GONE);
			user_name.setVisibility(View.GONE);
			txt_name.setText(""+application.getMyUser().getNickName());
            // 添加头像和背景
    		if (application.getMyUser().getPhoto()!=null&&!(application.getMyUser().getPhoto().length()==0)) {
    			image_face.setRectRadius(200.0f);
    			relayout_pp.setBackgroundDrawable(null);	
    			
    			String jsonall = "";
    			try {
    				jsonall = URLEncoder.encode(application.getMyUser().getPhoto(),"UTF-8");
				} catch (Exception e) {
				}
    			// The same URL scheme as onCreate. head_imagepath is assigned before getPhoto,
    			// which reads it.
    			jsonall="http://" + HttpGetBack.farmurl
    					+ "/farmftp/" +  jsonall;
    			head_imagepath = jsonall;
    			// 判断文件是否已在本地存在
    			if (FileUtils.isFileExists(BaseApplication.IMAG_PATH + "/" + application.getMyUser().getPhoto())) {
					 // Cached file: blur after 50 ms through the header's queue, as in onCreate.
					 layout.postDelayed(new Runnable() {
						    public void run() {
						    	mHandler.sendEmptyMessage(22);
						    }
						}, 50);  

    			} else {
    				getPhoto();
    			}
    			Log.v("res", ""+application.getMyUser().getPhoto());
    			Log.v("res", ""+jsonall);
    			ImageLoader.getInstance().displayImage(jsonall, image_face,options);
    		}else{
    			layout.setBackgroundResource(R.drawable.icon_background_head);
    			image_face.setImageResource(R.drawable.icon_logo);
    		}
    		if (application.getiShopCarNum() != 0) {
    			msgnum.setVisibility(View.VISIBLE);
    			msgnum.setText("" + application.getiShopCarNum());
    		}else {
    			msgnum.setVisibility(View.GONE);
    		}
		}
	};

	private MessageReceiver mMessageReceiver;
	/**
	 * The receiver reacts only to broadcasts whose action equals this string exactly.
	 */
	public static final String MESSAGE_RECEIVED_ACTION = "com.example.jpushdemo.MESSAGE_RECEIVED_ACTION";
	public static final String KEY_TITLE = "title";
	public static final String KEY_MESSAGE = "message";
	public static final String KEY_EXTRAS = "extras";


	/**
	 * Called once from onCreate, and the field keeps the instance so onDestroy can unregister it.
	 * The high priority only affects ordering for ordered broadcasts.
	 */
	public void registerMessageReceiver() {
        mMessageReceiver = new MessageReceiver();
        IntentFilter filter = new IntentFilter();
        filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
        filter.addAction(MESSAGE_RECEIVED_ACTION);
        registerReceiver(mMessageReceiver, filter);
     }

	    /**
	     * 自定义接收器
	     */
   public class MessageReceiver extends BroadcastReceiver {

      @Override
      public void onReceive(Context context, Intent intent) {
    	  // Other actions are ignored. The work is passed to mHander rather than done inside
    	  // onReceive.
    	  if (MESSAGE_RECEIVED_ACTION.equals(intent.getAction())) {
			mHander.sendEmptyMessage(10);
			Log.v("res", "application.setIsPushMessageEmpty(false)");
		}
      }
   }
   
   /**
    * Message 10 sets the application's push flag to false-empty and shows both badges at once.
    * Because the flag persists in the application, onCreate and onRestart keep showing the badges
    * later.
    */
   Handler mHander=new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			//有推送消息
			case 10:
				application.setIsPushMessageEmpty(false);
				mime_push_msgnum.setVisibility(View.VISIBLE);
				push_msgnum.setVisibility(View.VISIBLE);
				break;
			default:
				break;
			}
		};
	};
	
}

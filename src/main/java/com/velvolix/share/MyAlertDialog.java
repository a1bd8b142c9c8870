/*
 * Shows a bottom share sheet that sends a titled link to WeChat friends or timeline, Sina Weibo,
 * QQ or QQ Zone, or copies the link to the clipboard. The constructors store the share text,
 * onCreate fills in defaults and wires each row to a clickListener, and a click sends the share
 * through the matching method and then closes the dialog. The hosting context must be an Activity
 * that is both a ThingActivity and a ShareDialogInterface, because clicks, the back key and the
 * SDK calls cast it to those types. A Weibo success passed in through handleWeiboResponse, or a QQ
 * completion, triggers addIntegral, which posts a signed request to the server.
 */
package com.velvolix.share;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.velvolix.wangzuwang.R;
import com.cylenor.application.BaseApplication;
import com.cylenor.http.CommonUtils;
import com.cylenor.http.DensityUtil;
import com.cylenor.http.HttpGetBack;
import com.cylenor.suystore.ThingActivity;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMessage;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.ArrayList;

public class MyAlertDialog extends Dialog implements IWeiboHandler.Response,IWeiboHandler{
	 

	private Context mContext;
	/**
	 * Static, so one QQ instance is shared by every dialog; onCreate builds it only while it is
	 * still null.
	 */
	private static Tencent mTencent;
	String title;
	IWXAPI wxApi;
	String name;
	String detail;
	String Picture;
	String ShareWebUrl;
	public static final String WXPACKAGENAME = "com.tencent.mm";
	private static String TAG = "resTra";
	private BaseUiListener listener;
	BaseApplication application ;
	private IWeiboShareAPI mWeiboShareAPI = null;
	/**
	 * Sent as req_type for QQ Zone shares; nothing in this class reassigns it, so it stays 1.
	 */
	private int shareType = 1;
 
	private BaseUiListener mlistener;
	String VideoID;// 视频id
	String photo;
	/**
	 * Base image folder on the server; Initview appends "appicon.png" to it each time it runs.
	 */
	String path = "http://" + HttpGetBack.farmurl + "/images/";
	String DownLoadPath = "http://" + HttpGetBack.farmurl + "/images/Casting.apk";
	ClipboardManager clip;
	protected MyAlertDialog(Context context) {
		super(context);
		mContext = context;
	} 

	/**
	 * Leaves name, detail, Picture and ShareWebUrl null, so onCreate replaces name and detail with
	 * fixed defaults and the two links with empty strings.
	 */
	public MyAlertDialog(Context context, int theme,String title,IWXAPI wxApi) {
		super(context, theme);
			mContext = context; 
			this.title = title;
			this.wxApi = wxApi;
			
		
	}



	String WebUrl;
	public MyAlertDialog(Context context, int theme, String title,
			IWXAPI wxApi, String name, String detail, String Picture,
			String ShareWebUrl) {
		super(context, theme);
		mContext = context; 
		this.title = title;
		this.wxApi = wxApi;
		this.name = name;
		this.detail = detail;
		this.Picture = Picture;
		this.ShareWebUrl =  ShareWebUrl;
	}

	/**
	 * Stores content as VideoID, and Picture and ShareWebUrl stay null until onCreate turns them
	 * into empty strings.
	 */
	public MyAlertDialog(Context context, int theme, String title,String content, IWXAPI wxApi, String photo) {
		super(context, theme);
		mContext = context; 
		this.title = title;
		this.wxApi = wxApi;
		this.VideoID = content;
		this.photo = photo;
		
	}


	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sharewx);
		application = (BaseApplication) mContext.getApplicationContext();
		// Registering here lets every share click use mWeiboShareAPI directly, provided the dialog
		// has been shown before any click.
		mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(mContext, "YOUR_WEIBO_APP_KEY");
		mWeiboShareAPI.registerApp();
		if(mTencent == null){
			mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", mContext.getApplicationContext());
		}
		listener = new BaseUiListener();
		mlistener = new BaseUiListener();
		// Stretch the window to the full screen width and pin it to the bottom, so it slides in as
		// a share sheet with the custom animation.
		Window dialogWindow = getWindow();  
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();  
          
        DisplayMetrics d = mContext.getResources().getDisplayMetrics(); // 获取屏幕解析度 
        lp.width = d.widthPixels * 1;
        dialogWindow.setGravity(Gravity.BOTTOM);  
        
        dialogWindow.setWindowAnimations(R.style.mystyle123);
        dialogWindow.setAttributes(lp);  
		Initview();
		// Defaults are set before any click can happen, so the share methods never see a null
		// name, detail, Picture or ShareWebUrl; for example a null Picture becomes an empty
		// string, so the image URL is just the DensityUtil base.
		if(name == null || name.length() == 0 || name.equals("")){
			name = "王族网";
		}
		if(detail == null || detail.length() == 0 || detail.equals("")){
			detail = "来自王族网";
		}
		if(Picture == null || Picture.length() == 0 || Picture.equals("")){
			Picture = "";
		}
		if(ShareWebUrl == null || ShareWebUrl.length() == 0 || ShareWebUrl.equals("")){
			ShareWebUrl = "";
		}
		
	}

	/**
	 * Every row gets its own clickListener instance, but they all share one onClick that switches
	 * on the view id.
	 */
	private void Initview() {
		ImageView close = (ImageView) findViewById(R.id.close);
		close.setOnClickListener(new clickListener());
		//新浪微博
		LinearLayout layout_wb = (LinearLayout) findViewById(R.id.layout_wb);
		layout_wb.setOnClickListener(new clickListener());
		//QQ分享
		LinearLayout layout_qq = (LinearLayout) findViewById(R.id.layout_qq);
		layout_qq.setOnClickListener(new clickListener());
		//QQ空间
		LinearLayout layout_qzone = (LinearLayout) findViewById(R.id.layout_qzone);
		layout_qzone.setOnClickListener(new clickListener());
		
		LinearLayout layout_wxfriend = (LinearLayout) findViewById(R.id.layout_wxfriend);
		layout_wxfriend.setOnClickListener(new clickListener());
		
		LinearLayout layout_wx = (LinearLayout) findViewById(R.id.layout_wx);
		layout_wx.setOnClickListener(new clickListener());
		
		LinearLayout layout_copy = (LinearLayout) findViewById(R.id.layout_copy);
		layout_copy.setOnClickListener(new clickListener());
		
		clip =  (ClipboardManager)mContext.getSystemService(Context.CLIPBOARD_SERVICE);
		
		path =	path + "appicon.png";
		
	}
	 
	/**
	 * Close returns right after closing, a missing WeChat app returns early with a toast so the
	 * dialog stays open, and every other case falls through to the CloseDialog and dismiss at the
	 * end.
	 */
	private class clickListener implements android.view.View.OnClickListener{

		@SuppressLint("NewApi")
		@Override
		public void onClick(View v) {
			// setOpen(false) runs before any branch, so it also runs when the dialog stays open
			// because WeChat is missing.
			int id = v.getId();
			((ThingActivity)mContext).setOpen(false);
			switch (id) {
			case R.id.close:
				((ShareDialogInterface) mContext).CloseDialog();
				MyAlertDialog.this.dismiss();
				return;
			case R.id.layout_wxfriend:// 微信好友
			
				// A WeChat request needs the client installed; returning here skips the dismiss
				// below.
				if(!CommonUtils.isInstallApplication(mContext, WXPACKAGENAME)){
					Toast.makeText(mContext, "请安装微信客户端", Toast.LENGTH_SHORT).show();
					return;
				}
				wechatShare(0);
				
				
				break;
			case R.id.layout_wx:// 朋友圈
				
				if(!CommonUtils.isInstallApplication(mContext, WXPACKAGENAME)){
					Toast.makeText(mContext, "请安装微信客户端", Toast.LENGTH_SHORT).show();
					return;
				}
				wechatShare(1);
				
				break;
			case R.id.layout_wb://新浪微博
				
				boolean isInstalledWeibo = mWeiboShareAPI.isWeiboAppInstalled();// 查询新浪微博是否安装
				int supportApiLevel = mWeiboShareAPI.getWeiboAppSupportAPI();//返回值说明 int 类型，表示新浪微博终端支持的SDK版本
				if(isInstalledWeibo){
					//如果支持不同的消息体发送不同的消息	
					if (supportApiLevel >= 10351) {
						sendMultiMessage(true, false, false, false, false, false);
					}else{
						sendSingleMessage(true, true, false, false, false);
					}
				}else{
					Toast.makeText(mContext, "当前尚未安装微博客户端,请安装。", Toast.LENGTH_SHORT).show();
				} 
				Log.v(TAG, "新浪微博是否安装"+isInstalledWeibo +"  支持 SDK 的版本"+supportApiLevel);
				
				break;
			case R.id.layout_qzone://空间
				shareToQzone();
				break;
			case R.id.layout_qq:// qq
				ShareToQQ();
				
				break;
				
			case  R.id.layout_copy:// 复制
				
				// An empty link shows a failure toast, and break still closes the dialog below.
				if(ShareWebUrl == null || ShareWebUrl.length() == 0){
					Toast.makeText(mContext, "链接复制失败", Toast.LENGTH_SHORT).show();
					break;
				}
				clip.setText(ShareWebUrl);
				Toast.makeText(mContext, "链接已复制到剪贴板", Toast.LENGTH_SHORT).show();
				break;
				  
			default:
				break;
			}
			((ShareDialogInterface) mContext).CloseDialog();
			MyAlertDialog.this.dismiss();
		}
		
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		 // Back closes the same way as the close button, then the default key handling still runs.
		 if(keyCode == KeyEvent.KEYCODE_BACK){
			 ((ThingActivity)mContext).setOpen(false);
			 ((ShareDialogInterface) mContext).CloseDialog();
			 MyAlertDialog.this.dismiss();
		 }
		return super.onKeyDown(keyCode, event);
	}
	/**
	 * A flag of 0 sends to a WeChat chat with separate title and description; any other value
	 * posts to the timeline with name and detail joined in the title, e.g. name "A" and detail "B"
	 * give the title "A B".
	 */
	@SuppressWarnings("deprecation")
	private void wechatShare(int flag) {
		WXWebpageObject webpage = new WXWebpageObject();
		
		// Appending an empty string would turn a null link into the text "null"; the onCreate
		// defaults keep it from being null here.
		webpage.webpageUrl = ShareWebUrl + "";
		
		WXMediaMessage msg = new WXMediaMessage(webpage);
		if(flag == 0){//微信好友
			msg.title = name + "";
		 	msg.description = detail +"";
		}else{//朋友圈
			msg.title = name + " " + detail;
		}
		Bitmap thumb = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.myloge);
		msg.setThumbImage(thumb);
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = String.valueOf(System.currentTimeMillis());
		req.message = msg;
		if(flag == 0){//微信好友
			req.scene = SendMessageToWX.Req.WXSceneSession;
		}else{
			req.scene = SendMessageToWX.Req.WXSceneTimeline;
		}
		boolean sent = wxApi.sendReq(req);
		Log.v("res", "boolean == " + sent);
	}
	@SuppressWarnings("deprecation")
	private void wechatSharefriend() {
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = ShareWebUrl + "";
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = name + "";
	 	msg.description = detail +"";
		Bitmap thumb = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.myloge);
		msg.setThumbImage(thumb);
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = String.valueOf(System.currentTimeMillis());
		req.message = msg;
		req.scene = SendMessageToWX.Req.WXSceneSession;
		boolean sent = wxApi.sendReq(req);
		Log.v("res", "boolean == " + sent);
	}
	
	// 新浪文本信息
	private TextObject getTextObj() {
		TextObject textObject = new TextObject();
		// Joins name, detail in parentheses and the link, e.g. name "Shop", detail "Sale", link
		// "u" give "Shop(Sale)u".
		textObject.text = name+"("+detail+")"+ShareWebUrl;
		return textObject;
	}
	
	// 新浪图片信息
	private ImageObject getImageObj() {
		ImageObject imageObject = new ImageObject();
		Bitmap bitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.icon);
		imageObject.setImageObject(bitmap);
		return imageObject;
	}
	
	/**
	 * 第三方应用发送请求消息到微博，唤起微博分享界面。
	 */
	private void sendMultiMessage(boolean hasText, boolean hasImage, boolean hasWebpage, boolean hasMusic, boolean hasVideo, boolean hasVoice) {
		
		// 1. 初始化微博的分享消息
		WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
		// Only text and image are built; the webpage, music, video and voice flags have no effect
		// here.
		if (hasText) {
			weiboMessage.textObject = getTextObj();
		}
		if (hasImage) {
			weiboMessage.imageObject = getImageObj();
		}
	
		// 2. 初始化从第三方到微博的消息请求
				SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
				// The time-based transaction identifies this request when Weibo replies.
				request.transaction = String.valueOf(System.currentTimeMillis());
				request.multiMessage = weiboMessage;
				
				// 3. 发送请求消息到微博，唤起微博分享界面
				mWeiboShareAPI.sendRequest((Activity) mContext, request);
	}
	
	/**
	 * 第三方应用发送请求消息到微博，唤起微博分享界面。
	 * 注意：当 {@link IWeiboShareAPI#getWeiboAppSupportAPI()} >= 10351 时，支持同时分享多条消息，
	 * 同时可以分享文本、图片以及其它媒体资源（网页、音乐、视频、声音中的一种）。
	 * @see {@link #sendMultiMessage} 
	 */
	private void sendSingleMessage(boolean hasText, boolean hasImage, boolean hasWebpage, boolean hasMusic, boolean hasVideo) {
	
		// 1. 初始化微博的分享消息
		WeiboMessage weiboMessage = new WeiboMessage();
		if (hasText) {
			weiboMessage.mediaObject = getTextObj();
		}
		if (hasImage) {
			// mediaObject holds one object, so when both flags are true the image replaces the
			// text.
			weiboMessage.mediaObject = getImageObj();
		}
	
		// 2. 初始化从第三方到微博的消息请求
		SendMessageToWeiboRequest request = new SendMessageToWeiboRequest();
		// 用transaction唯一标识一个请求
		request.transaction = String.valueOf(System.currentTimeMillis());
		request.message = weiboMessage;
		
		// 3. 发送请求消息到微博，唤起微博分享界面
		mWeiboShareAPI.sendRequest((Activity) mContext, request);
	}
	
	/**
	 * Posts an IntegralType=2 points request for the current member. The sign is the MD5 of the
	 * parameter string with the key appended, so Params must be appended to the URL exactly as it
	 * was signed. Only the base URL has its spaces encoded; the parameters are added after that.
	 */
	public void addIntegral(){
		String url = ("http://"+HttpGetBack.farmurl+"/Handle/api/member.ashx?").replaceAll(" ", "%20");
		
		String Params = "cmd=addIntegral"+"&memberID="+application.getMemberID()+"&IntegralType=2"
				+ "&token="+ application.getMytoken();
		
		url += (Params + "&sign="+HttpGetBack.MD5Util.MD5(Params + "YOUR_API_SIGN_KEY"));
		HttpUtils http = new HttpUtils();
		// Sets the cache expiry for this request to 8000 ms (1000 * 8).
		http.configCurrentHttpCacheExpiry(1000 * 8);
		http.send(HttpRequest.HttpMethod.POST, url, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {
				Toast.makeText(mContext, "发送失败", Toast.LENGTH_SHORT).show();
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
			public void onSuccess(ResponseInfo<String> info) {
				Toast.makeText(mContext, "发送成功", Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	
	
	// 新浪微博的分享结果,由发起分享的界面转交
	public void handleWeiboResponse(Intent intent) {
		// The Activity that started the Weibo share passes its result intent here, and the SDK
		// then calls onResponse on this dialog.
		mWeiboShareAPI.handleWeiboResponse(intent, this);
	}

	// 新浪接口客户端回调
	@Override
	public void onResponse(BaseResponse baseResp) {
		// Codes 0, 1 and 2 mean success, cancel and failure; only success adds points, and any
		// other code is ignored.
		switch (baseResp.errCode) {
		case 0:// 成功
			Log.v(TAG, "新浪微博分享成功");
			addIntegral();//分享成功后添加积分
			break;
		case 1:// 取消
			Log.v(TAG, "新浪微博分享取消");
			break;
		case 2:// 失败
			Log.v(TAG, "新浪微博分享失败"+baseResp.errMsg +
	                  "  errCode:" + baseResp.errCode +
	                   "  reqPackageName:" + baseResp.reqPackageName );
			break;
		}
	}
 
	
	
	private void ShareToQQ(){
		Bundle params = new Bundle();
		// A req_type of 1 is sent for every QQ share from this method.
		params.putInt("req_type", 1);
		
		// A title of "1" uses name as the QQ title and the IMAGEPUBLIC_URL base; any other title
		// uses a fixed title string and the IMAGE_URL base.
		if(title.equals("1")){
			params.putString("title", name+"");
			params.putString("targetUrl", ShareWebUrl);
			params.putString("imageUrl",DensityUtil.IMAGEPUBLIC_URL+Picture);
			params.putString("summary", detail+"");
		}else{
			params.putString("title", "我在Casting飚演技，你们说大导演会选中我么！");
			params.putString("targetUrl", ShareWebUrl);
			params.putString("imageUrl",DensityUtil.IMAGE_URL+Picture);
			params.putString("summary", detail+"");
		}
		
		
		params.putString("appName", "yueke");
		mTencent.shareToQQ((Activity) mContext, params, listener );
	}
	
	
	/**
	 * Used by both the QQ and QQ Zone shares: only onComplete leads to addIntegral, while cancel
	 * and error just log.
	 */
	private class BaseUiListener implements IUiListener {

		@Override
		public void onCancel() {
			Log.i(TAG,"QQ分享取消");
		}

		@Override
		public void onComplete(Object response) {
			Log.i(TAG,"QQ分享onComplete");
			doComplete(response);
			
		}

		@Override
		public void onError(UiError e) {
			Log.i(TAG,"onError:" + ",code:" + e.errorCode + ", msg:"
					+ e.errorMessage + ", detail:" + e.errorDetail);
		}

		protected void doComplete(Object values) {
			Log.i(TAG,"QQ分享 doComplete");
			addIntegral();
		}

	}
	 
	@SuppressWarnings("deprecation")
	private void shareToQzone() {
		Bundle params = new Bundle();
		ArrayList<String> imageUrls = new ArrayList<String>();
		
		// Both branches set the same summary and title and differ only in the image base URL.
		if(title.equals("1")){
			imageUrls.add(DensityUtil.IMAGEPUBLIC_URL+Picture);
			params.putString("summary", detail+"");
			params.putString("title", name+"");
		}else{
			imageUrls.add(DensityUtil.IMAGE_URL+Picture);
			params.putString("summary", detail+"");
			params.putString("title", name+"");
			
		}
		
		params.putInt("req_type", shareType);
		params.putString("targetUrl", ShareWebUrl+"");
		params.putStringArrayList("imageUrl", imageUrls);
		
		// QQ Zone results go to mlistener, which handles them the same way as the QQ listener.
		mTencent.shareToQzone((Activity) mContext, params, mlistener);
	}
	
	
}

/*
 * Receives WeChat SDK callbacks: onCreate and onNewIntent pass the intent to the shared IWXAPI
 * from BaseApplication, which then calls onReq or onResp on this activity. onResp turns login
 * results into messages for LoginActivity.loginHandler. After a successful share, it posts a
 * request that awards points to the logged-in member, and the activity finishes after every
 * callback.
 */
package com.velvolix.wangzuwang.wxapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.cylenor.application.BaseApplication;
import com.cylenor.http.HttpGetBack;
import com.cylenor.suystore.LoginActivity;
import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
	private Context context = this;
	private BaseApplication application;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The cast works only if BaseApplication is the app's application class; that instance
		// supplies memberID and mytoken to addIntegral.
		application = (BaseApplication) getApplicationContext();
		handleIntent(getIntent());

	}

	public void onReq(BaseReq req) {
		finish();
	}

	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent keeps getIntent in step with the newest callback intent before it is handled.
		setIntent(intent);
		handleIntent(intent);
	}

	private void handleIntent(Intent intent) {
		BaseApplication.getWxApi().handleIntent(
		intent, this);
	}

	public void onResp(BaseResp resp) {
		Log.v("resTa", resp.errCode + " resType = " + resp.getType());
		switch (resp.errCode) {
		case BaseResp.ErrCode.ERR_AUTH_DENIED:
			if (ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX == resp.getType()) {
				Log.v("resTra", "COMMAND_SENDMESSAGE_TO_WX1");
			} else {
				System.out.println("微信确认登录返回的  ERR_AUTH_DENIED：");
				Log.v("resTra", "微信确认登录返回的  ERR_AUTH_DENIED");
				// A denied login is reported to the login screen as message 23.
				LoginActivity.loginHandler.sendEmptyMessage(23);
			}
			break;
		case BaseResp.ErrCode.ERR_OK:
			if (resp.getType() == ConstantsAPI.COMMAND_SENDAUTH) {
				// The one-time login code from SendAuth.Resp goes out as msg.obj with
				// WEIXIN_LOGIN_SUCCESS, and the break skips the later cases.
				String code = ((SendAuth.Resp) resp).code;
				System.out.println("微信确认登录返回的code：" + code);
				Message msg = new Message();
				msg.what = LoginActivity.WEIXIN_LOGIN_SUCCESS;
				msg.obj = code;
				LoginActivity.loginHandler.sendMessage(msg);
				break;
			}

			else if (resp.getType() == ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX) {
				addIntegral();

				finish();
			}
			// falls through
		case BaseResp.ErrCode.ERR_USER_CANCEL:
			// Reached both on cancel and by fall-through from ERR_OK: a share result only logs
			// here, while any type other than a share sends message 3 to the login handler.
			if (ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX == resp.getType()) {
				Log.v("resTra", "COMMAND_SENDMESSAGE_TO_WX3");
			} else {

				System.out.println("微信确认登录返回的  cancel：");
				Log.v("resTra", "微信确认登录返回的  cancel：");
				Message msg2 = new Message();
				msg2.what = 3;
				LoginActivity.loginHandler.sendMessage(msg2);
			}
			break;
		default:
			// Any other code is shown as its raw number, using LoginActivity.lg as the context.
			Toast.makeText(LoginActivity.lg, String.valueOf(resp.errCode), Toast.LENGTH_SHORT)
					.show();
			break;
		}
		// Every path ends here with finish, including the share path, which has already called
		// finish above.
		finish();
	}

	/**
	 * 分享成功后为登录会员加积分
	 */
	public void addIntegral() {
		// Spaces in the base URL are encoded as %20, but the query added below is not encoded.
		String url = ("http://" + HttpGetBack.farmurl + "/Handle/api/member.ashx?")
				.replaceAll(" ", "%20");
		String Params = "cmd=addIntegral&memberID="
				+ application.getMemberID()
				+ "&IntegralType=2&token="
				+ application.getMytoken();
		// The sign is the MD5 of the exact Params string with a fixed suffix appended, so any
		// change to the parameters must be made in Params before hashing.
		url += Params + "&sign="
				+ HttpGetBack.MD5Util.MD5(Params + "YOUR_SIGN_KEY");
		Log.v("res url = ", url);
		HttpUtils http = new HttpUtils();
		// Sets how long responses stay in this HttpUtils cache: 8 * 1000 = 8000 milliseconds.
		http.configCurrentHttpCacheExpiry(8 * 1000);
		// All the callbacks are empty, so neither success nor failure changes any state here.
		http.send(HttpRequest.HttpMethod.POST, url, new RequestCallBack<String>() {
			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onLoading(long total, long current, boolean isUploading) {

			}

			@Override
			public void onSuccess(ResponseInfo<String> rsp) {

			}

			@Override
			public void onFailure(HttpException error, String msg) {

			}
		});

	}

}

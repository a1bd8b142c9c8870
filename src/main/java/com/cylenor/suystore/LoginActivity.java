/*
 * Handles sign-in two ways: account and password posted to the member API, or WeChat OAuth, after
 * which the openid serves as the account under a fixed password. Results from both paths meet in
 * getResult, and its flag picks the branch: 0 for password login, 12 for WeChat login, 16 after
 * the profile update. The static lg and the static loginHandler let static code and callbacks
 * reach the live activity. For WeChat, loginHandler steps through token exchange, registration and
 * login. mHandler then uploads the avatar by FTP, sends the profile update, or returns the
 * nickname and avatar to the caller.
 */
package com.cylenor.suystore;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.BinaryHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.velvolix.wangzuwang.R;
import com.cylenor.application.BaseApplication;
import com.cylenor.data.CodeData;
import com.cylenor.data.UserData;
import com.cylenor.db.XmlFun;
import com.cylenor.http.DensityUtil;
import com.cylenor.http.HttpGetBack;
import com.cylenor.http.HttpGetBack.MD5Util;
import com.cylenor.http.HttpUtil;
import com.cylenor.http.TaskProcessor;
import com.cylenor.utils.FTPService;
import com.cylenor.utils.FileUtils;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Set;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户登录
 */
public class LoginActivity extends Activity implements TaskProcessor{
	/**
	 * Filled by ViewUtils.inject in onCreate. Its raw text is the login account and also the base
	 * of the push alias after a password login.
	 */
	@ViewInject(R.id.lgoin_accounts)
	private EditText edit_code;
	@ViewInject(R.id.login_password)
	private EditText edit_pwd;
	/**
	 * Completed in onCreate as the files directory plus "/bananatree.xml". XmlFun.save writes the
	 * signed-in CodeData there.
	 */
	private String path = new String();
	/**
	 * Built by onClickLogin and saved only when the flag 0 response has code "0".
	 */
	private CodeData data;
	private BaseApplication application;
	/**
	 * Set true only in loginHandler case 1. Together with isNeedUpdateMember it decides whether
	 * the WeChat profile is fetched.
	 */
	boolean isWxLogin = false;
	private boolean isNeedUpdateMember = true;// 是否需要更新微信昵称和头像
	public boolean issee = false;
	private ImageView iv_issee;
	/**
	 * Set in onCreate and read by every static callback, so it is null until the activity has been
	 * created once.
	 */
	public static LoginActivity lg;
	private IWXAPI wxApi;
	/**
	 * Filled by getWXResult. It is the account for registration and login, the alias base, and the
	 * avatar file name.
	 */
	static String openid = "";
	static String access_token = null;
	static String wxApiUrl = System.getProperty("wangzuwang.wxapi", "https://api.weixin.qq.com");// 微信登录服务器
	/**
	 * One request object reused by every WeChat click; its scope and state are reset before each
	 * send.
	 */
	final SendAuth.Req req = new SendAuth.Req();
	private FrameLayout load_layout;

	public static LoginActivity getthis() {
		return lg;
	}

	/**
	 * Parses the token response. If "openid" is absent, getString throws JSONException and nothing
	 * is registered. Otherwise it registers the openid as the mobile with a fixed password hash
	 * and Type=1, and then always triggers loginHandler case 1.
	 */
	static void getWXResult(String result) {
		try {
			JSONObject jsonObject = new JSONObject(result);
			openid = jsonObject.getString("openid");
			if (null != openid) {
				access_token = jsonObject.getString("access_token");
			}
			if (null != openid) {
				// 注册
				String url = ("http://" + HttpGetBack.farmurl + "/Handle/api/member.ashx?").replaceAll(" ", "%20");
				// The same fixed hash is used by loginHandler case 1 and saved in the flag 12
				// branch, so the stored credentials match the account registered here.
				String p = MD5Util.MD5("123456");
				String Params = "cmd=regist&mobile=" + openid + "&password=" + p + "&ValidateCode=&Type=1";
				// The sign is the MD5 of the parameter string with the key string appended. Update
				// and loginHandler case 1 use the same scheme.
				url += Params + "&sign=" + MD5Util.MD5(Params + "SIGN_KEY_PLACEHOLDER");
				HttpUtils http = new HttpUtils();
				http.configCurrentHttpCacheExpiry(8 * 1000);
				http.send(HttpRequest.HttpMethod.POST, url, new RequestCallBack<String>() {
					@Override
					public void onStart() {
						super.onStart();
					}

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						Toast.makeText(getthis(), "网络不给力，请确认您的网络连接", Toast.LENGTH_LONG).show();
					}

					@Override
					public void onLoading(long total, long current, boolean isUploading) {
					}

					@Override
					public void onSuccess(ResponseInfo<String> info) {
						try {
							JSONObject json = new JSONObject(info.result);
							// Code "0" means a new account was created, so the WeChat nickname and
							// avatar are pushed later. Any other code skips that step. A parse
							// error leaves the flag unchanged.
							if (json.getString("code").equals("0")) {
								lg.isNeedUpdateMember = true;
							} else {
								// 账号重复
								lg.isNeedUpdateMember = false;
							}
						} catch (Exception e) {
						}
						// Login goes ahead whether registration succeeded or the account already
						// existed.
						loginHandler.sendEmptyMessage(1);
					}

				});
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		ViewUtils.inject(this);
		path = this.getFilesDir().getPath();
		application = (BaseApplication) getApplicationContext();

		iv_issee = (ImageView) findViewById(R.id.iv_issee);
		// Created before any click so that onClickwx and both handlers can show or dismiss it.
		ConnectProgressDialog = new ProgressDialog(this);
		ConnectProgressDialog.setMessage("登录中.....");
		path += "/bananatree.xml";
		lg = this;
		wxApi = BaseApplication.getWxApi();
		// Falls back to creating and registering its own API instance when the application
		// supplies none.
		if (wxApi == null) {
			wxApi = WXAPIFactory.createWXAPI(this, BaseApplication.WX_APP_ID);
			wxApi.registerApp(BaseApplication.WX_APP_ID);
		}
	}

	@OnClick(R.id.head_back)
	private void onClickBack(View v) {
		finish();
	}

	@OnClick(R.id.iv_issee)
	private void onClicksee(View v) {
		if (issee) {
			edit_pwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
			issee = false;
			iv_issee.setImageResource(R.drawable.icon_pwd_unsee);
		} else {
			edit_pwd.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
			issee = true;
			iv_issee.setImageResource(R.drawable.icon_pwd_see);
		}
	}

	ProgressDialog ConnectProgressDialog;

	@OnClick(R.id.login_wx)
	private void onClickwx(View v) {
		if (!wxApi.isWXAppInstalled()) {
			Toast.makeText(this, "您还未安装微信,请安装!", Toast.LENGTH_SHORT).show();
		} else {
			// While the dialog is showing, further taps send no new request. loginHandler 3 or 23,
			// or mHandler 51, dismiss it.
			if (!ConnectProgressDialog.isShowing()) {
				ConnectProgressDialog.show();
				req.scope = "snsapi_userinfo";
				req.state = "bananaball906";
				wxApi.sendReq(req);
			}
		}
	}

	@OnClick(R.id.login_register)
	private void onClickRegister(View v) {
		Intent intent = new Intent();
		intent.setClass(LoginActivity.this, RegisterActivity.class);
		startActivity(intent);
	}

	@OnClick(R.id.login_getpwd)
	private void onClickGetpwd(View v) {
		Intent intent = new Intent();
		intent.setClass(LoginActivity.this, GetCheckActivity.class);
		startActivity(intent);
	}

	@OnClick(R.id.btn_login)
	private void onClickLogin(View v) {
		// Input made only of spaces is rejected, yet the untrimmed text is what gets sent and
		// saved.
		if (edit_code.getText() == null || edit_code.getText().toString().trim().equals("")) {
			Toast.makeText(this, "账号不可为空!", Toast.LENGTH_SHORT).show();
			return;
		} else if (edit_pwd.getText() == null || edit_pwd.getText().toString().trim().equals("")) {
			Toast.makeText(this, "密码不可为空!", Toast.LENGTH_SHORT).show();
			return;
		} else {
			data = new CodeData();
			data.setCode(edit_code.getText().toString());
			// Only the MD5 hash of the password is sent and stored, never the plain text.
			String p = MD5Util.MD5(edit_pwd.getText().toString());
			data.setPwd(p);
			data.setId(1);
			String sendParams = "cmd=login&u=" + edit_code.getText().toString() + "&p=" + p;
			// Flag 0 routes the response to the password-login branch of getResult.
			new HttpGetBack(this, 0, true).getCataJson("member", sendParams);

		}
	}

	@Override
	public void getResult(String result, int flag) {
		Log.v("back res", result);
		if (result.length() == 0) {
			Toast.makeText(this, "网络不给力，请确认您的网络连接", Toast.LENGTH_LONG).show();
			return;
		} else if (result.equals("-1")) {
			Toast.makeText(this, "网络连接失败,请重试", Toast.LENGTH_LONG).show();
			return;
		}

		try {
			JSONObject jsonObject = new JSONObject(result);
			if (jsonObject.getString("code").equals("0")) {
				if (flag == 12) {
					// If the file cannot be opened, f stays null, and the failure of the following
					// save is caught and logged.
					FileOutputStream f = null;
					try {
						f = new FileOutputStream(path);
					} catch (FileNotFoundException e1) {
						e1.printStackTrace();
					}
					CodeData data = new CodeData();
					data.setCode(openid);
					String p = MD5Util.MD5("123456");
					data.setPwd(p);
					data.setId(1);
					try {
						XmlFun.save(data, f);
					} catch (Exception e) {
						e.printStackTrace();
					}

					application.setWxLogin(true);
					Gson gson = new Gson();
					UserData user = gson.fromJson(jsonObject.getString("data"), UserData.class);
					application.setMobile(user.getMobile());
					application.setMytoken(user.getToKen());
					application.setMemberID(user.getID());
					application.setIntegral(user.getIntegral());
					application.setMyUser(user);
					application.setSendMoney(user.getSendMoney());
					application.setInvitationCode(user.getInvitationCode());
					application.setiShopCarNum(user.getCartGoodsCount());
					// Only "1" changes the signed state, and it is never reset to false here.
					if (user.getIsSign().equals("1")) {
						application.setHasSignal(true);
					}

					// 推送
					JPushInterface.setAlias(this, openid + "android", new TagAliasCallback() {

						@Override
						public void gotResult(int code, String alias, Set<String> tags) {
							Log.v("res", "setAlias result = " + code + "---" + alias);
						}

					});

					Intent intent = getIntent();
					String action_data = intent.getStringExtra("action");
					// A caller that passed action "order" gets WEIXIN_LOGIN_SUCCESS (10) back with
					// its own intent.
					if (action_data != null && action_data.equals("order")) {
						LoginActivity.this.setResult(WEIXIN_LOGIN_SUCCESS, intent);
					}

					// Example: registration returned "0", so both flags are true and the profile
					// is fetched while the activity stays open. If the account already existed,
					// isNeedUpdateMember is false and the activity finishes at once.
					if (isWxLogin && isNeedUpdateMember) {
						String url = wxApiUrl + "/sns/userinfo?access_token=" + access_token
								+ "&openid=" + openid;
						HttpUtil.get(url, new AsyncHttpResponseHandler() {

							@Override
							public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
								Log.v("resTra32 getuser", "" + new String(responseBody));
								System.out.println("resTra32 getuser = " + new String(responseBody));
								setWxLogin(new String(responseBody));
							}

							@Override
							public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
							}
						});
					} else {
						finish();
					}
				}
				// Flag 12 also arrives here, but it matches neither 16 nor 0, so nothing more
				// happens.
				if (flag != 56) {

					if (flag == 16) {
						finish();
					}
					if (flag == 0) {
						// Saves the CodeData that onClickLogin built, which holds the typed
						// account and the hashed password.
						XmlFun.save(data, new FileOutputStream(path));
						Gson gson = new Gson();
						UserData user = gson.fromJson(jsonObject.getString("data"), UserData.class);
						application.setMobile(user.getMobile());
						application.setMytoken(user.getToKen());
						application.setMemberID(user.getID());
						application.setIntegral(user.getIntegral());
						application.setMyUser(user);
						application.setSendMoney(user.getSendMoney());
						application.setInvitationCode(user.getInvitationCode());
						application.setiShopCarNum(user.getCartGoodsCount());
						if (user.getIsSign().equals("1")) {
							application.setHasSignal(true);
						}
						JPushInterface.setAlias(this, edit_code.getText().toString() + "android",
								new TagAliasCallback() {
									@Override
									public void gotResult(int code, String alias, Set<String> tags) {
										Log.v("res", "setAlias result = " + code + "---" + alias);
									}
								});

						Intent intent = getIntent();
						String action_data = intent.getStringExtra("action");
						if (action_data != null && action_data.equals("order")) {
							setResult(WEIXIN_LOGIN_SUCCESS, intent);
						}
						finish();
					}
				}
			} else {
				Toast.makeText(LoginActivity.this, jsonObject.getString("data"), Toast.LENGTH_SHORT).show();
			}

		} catch (Exception e) {
		}
	}

	private JSONArray JSONObject(String result) {
		return null;
	}

	/**
	 * Posts the stored user's UTF-8 URL-encoded nickname, sex, photo name and token. On success
	 * the reply goes to getResult with flag 16, which finishes the activity. If encoding fails,
	 * the nickname is sent empty.
	 */
	public void Update() {

		String jsonall = "";
		try {
			jsonall = URLEncoder.encode(application.getMyUser().getNickName(), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		String url = ("http://" + HttpGetBack.farmurl + "/Handle/api/member.ashx?").replaceAll(" ", "%20");
		String Params = "cmd=UpdateMember&memberID=" + application.getMemberID() + "&nickname=" + jsonall + "&sex="
				+ application.getMyUser().getSex() + "&photo=" + application.getMyUser().getPhoto() + "&token="
				+ application.getMytoken();
		url += Params + "&sign=" + MD5Util.MD5(Params + "SIGN_KEY_PLACEHOLDER");
		// 只记录地址，不记录含token的参数
		Log.v("res url = ", url.split("\\?")[0]);
		HttpUtils http = new HttpUtils();
		http.configCurrentHttpCacheExpiry(8 * 1000);
		http.send(HttpRequest.HttpMethod.POST, url, new RequestCallBack<String>() {
			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onFailure(HttpException arg0, String arg1) {
			}

			@Override
			public void onLoading(long total, long current, boolean isUploading) {
			}

			// A failed request does nothing, so the activity stays open.
			@Override
			public void onSuccess(ResponseInfo<String> info) {
				Log.v("res", "onSuccess");
				getResult(info.result, 16);
			}
		});
	}

	/**
	 * Replaces the application's user with a fresh UserData holding the WeChat nickname, sex and
	 * the photo name openid + ".jpeg". Then it makes sure that file exists locally before posting
	 * message 11 to upload it.
	 */
	void setWxLogin(String result) {
		try {
			JSONObject jsonObject = new JSONObject(result);
			UserData user = new UserData();
			user.setNickName("" + jsonObject.getString("nickname"));
			user.setSex(Integer.valueOf(jsonObject.getString("sex")));
			user.setPhoto(openid + ".jpeg");
			application.setMyUser(user);

			if (jsonObject.getString("headimgurl") != null) {
				// If the avatar is already cached, the download is skipped and the upload starts
				// right away. In that case wxPhoto keeps its earlier value.
				if (!FileUtils.isFileExists(BaseApplication.IMAG_PATH + "/" + openid + ".jpeg")) {

					final String photo = jsonObject.getString("headimgurl");
					wxPhoto = photo;
					Log.v("resTra", "photo = " + photo);

					// BinaryHttpResponseHandler accepts only these content types.
					String[] allowedContentTypes = new String[] { "image/png", "image/jpeg" };
					HttpUtil.get(photo, new BinaryHttpResponseHandler(allowedContentTypes) {

						@Override
						public void onSuccess(int statusCode, Header[] headers, byte[] binaryData) {
							Log.v("resTra", "save file");
							// 存图片
							// bytes转换文件
							File file2 = new File(BaseApplication.IMAG_PATH + "/", openid + ".jpeg");
							FileOutputStream oStream = null;
							try {
								oStream = new FileOutputStream(file2);
								oStream.write(binaryData);
								oStream.flush();
								oStream.close();
								// Posted only after the bytes are written. If writing throws, the
								// error is logged and no upload follows.
								mHandler.sendEmptyMessage(11);
							} catch (Exception e) {
								e.printStackTrace();
								Log.i("resTra", e.toString());
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers, byte[] binaryData, Throwable error) {
							Log.v("resTra", "" + statusCode);
						}
					});

				} else {
					mHandler.sendEmptyMessage(11);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	FTPService photoFtp;
	private static final int FTP_UPLOADFILE_SUCCESS = 3;
	private static final int FTP_UPLOADFILE_FAILT = 4;
	public static final int WEIXIN_LOGIN_SUCCESS = 10;
	/**
	 * Runs on the activity side. Message 3 sends the profile update, 11 uploads the avatar file,
	 * and 51 returns result code 68 with "facepath" and "nickname" and closes. Message 51 expects
	 * a UserData in obj.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case FTP_UPLOADFILE_SUCCESS:
					Update();
					break;
				case 11:
					// The FTP session is created anew for each message 11 and connects only when
					// IsConnect reports no connection.
					photoFtp = new FTPService(LoginActivity.this, 3);
					if (!photoFtp.IsConnect()) {
						photoFtp.Connect(DensityUtil.FTP_Host, DensityUtil.FTP_Port, DensityUtil.FTP_IMAGE_User,
								DensityUtil.FTP_IMAGE_Pwd);
					}
					photoFtp.UpLoadFile(BaseApplication.IMAG_PATH + "/" + openid + ".jpeg");
					Log.v("resTra", "Photo FTP=" + BaseApplication.IMAG_PATH + "/" + openid + ".jpeg");
					break;
				case 51:
					Log.v("resTra", "-----dissmiss");
					ConnectProgressDialog.dismiss();
					UserData user = (UserData) msg.obj;
					Intent data = getIntent();
					data.putExtra("facepath", wxPhoto);
					data.putExtra("nickname", user.getNickName());

					LoginActivity.this.setResult(68, data);
					Log.v("resTra", "-----登录c成功..");
					finish();
					break;
				default:
					break;
			}
		}
	};

	/**
	 * Exposes mHandler so other components can post 3, 11 or 51 to this activity.
	 */
	public Handler getHandler() {
		return mHandler;
	}

	/**
	 * Static, so it holds no outer reference and reaches the activity only through lg. Message 10
	 * takes the OAuth code in obj and exchanges it for a token. Message 1 logs in with the openid,
	 * 3 and 23 close the dialog, and 23 also reports failure.
	 */
	private static class LoginHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 3:// 关闭dialog
					if (lg.ConnectProgressDialog.isShowing()) {
						lg.ConnectProgressDialog.dismiss();
					}
					break;
				case 23:
					lg.ConnectProgressDialog.dismiss();
					Toast.makeText(lg, "微信登录失败,请选择其他方式登录", Toast.LENGTH_SHORT).show();
					break;
				case 10:
					// obj must be a String, or the cast throws.
					String code = (String) msg.obj;
					String url = wxApiUrl + "/sns/oauth2/access_token?appid="
							+ BaseApplication.WX_APP_ID + "&secret=" + BaseApplication.WX_SECRECT + "&code=" + code
							+ "&grant_type=authorization_code";
					HttpUtil.get(url, new AsyncHttpResponseHandler() {

						@Override
						public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
							getWXResult(new String(responseBody));
						}

						@Override
						public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
						}
					});
					break;
				case 1:
					RequestParams params = new RequestParams();
					String url1 = ("http://" + HttpGetBack.farmurl + "/Handle/api/member.ashx?").replaceAll(" ", "%20");
					String p = MD5Util.MD5("123456");
					String Params = "cmd=login&u=" + openid + "&p=" + p;
					url1 += Params + "&sign=" + MD5Util.MD5(Params + "SIGN_KEY_PLACEHOLDER");
					HttpUtils http = new HttpUtils();
					http.configCurrentHttpCacheExpiry(8 * 1000);
					http.send(HttpRequest.HttpMethod.POST, url1, new RequestCallBack<String>() {
						@Override
						public void onStart() {
							super.onStart();
						}

						@Override
						public void onFailure(HttpException arg0, String arg1) {
							Toast.makeText(getthis(), "网络不给力，请确认您的网络连接", Toast.LENGTH_LONG).show();
						}

						@Override
						public void onLoading(long total, long current, boolean isUploading) {
						}

						@Override
						public void onSuccess(ResponseInfo<String> info) {
							Log.v("res", "result = " + info.result);
							// Set before getResult runs, so that its flag 12 branch can decide
							// whether the profile is fetched.
							lg.isWxLogin = true;
							lg.getResult(info.result, 12);
						}
					});
					break;
				default:
					break;
			}
		}
	}

	/**
	 * Public and static so that code outside the activity can post WeChat steps without holding a
	 * reference to it.
	 */
	public static Handler loginHandler = new LoginHandler();
	/**
	 * The avatar URL, set only when a download starts, and passed back under "facepath" by
	 * mHandler 51.
	 */
	String wxPhoto = "";
}

/*
 * Drives phone-number registration in two server-backed chains that all report back through
 * getResult, which branches on the request flag. Tapping the get-code button sends a mobile check
 * (flag 11); if the number is free, an SMS code is requested (flag 1) and the button counts down
 * for 60 seconds. Tapping register sends the regist command (flag 13); on success it logs in with
 * the same hashed password (flag 0). That login fills BaseApplication with the user data, saves
 * the phone and hash to a local XML file, opens the address screen and closes both this screen and
 * the login screen.
 */
package com.cylenor.suystore;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.velvolix.wangzuwang.R;
import com.cylenor.application.BaseApplication;
import com.cylenor.data.CodeData;
import com.cylenor.data.UserData;
import com.cylenor.db.XmlFun;
import com.cylenor.http.HttpGetBack;
import com.cylenor.http.TaskProcessor;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;

import org.json.JSONObject;

/**
 * Acts as both the click listener for the get-code button and the TaskProcessor that receives
 * every HttpGetBack reply started here.
 */
public class RegisterActivity extends Activity implements TaskProcessor, View.OnClickListener {
	@ViewInject(R.id.edit_pwd)
	private EditText edit_pwd;

	@ViewInject(R.id.edit_phone)
	private EditText edit_phone;

	@ViewInject(R.id.edit_check)
	private EditText edit_check;

	@ViewInject(R.id.edit_recommend)
	private EditText edit_recommend;

	@ViewInject(R.id.btn_register)
	private Button btn_register;

	@ViewInject(R.id.txt_showre)
	private TextView txt_showre;

	@ViewInject(R.id.iv_issee)
	private ImageView iv_issee;

	/**
	 * Read from the launching intent's "action" extra; only the flag 0 fallback at the end of
	 * getResult uses it.
	 */
	private String action = new String();

	private String Type = "";

	/**
	 * True while the password is shown as plain text; onClicksee flips it together with the input
	 * type and icon.
	 */
	public boolean issee = false;
	public String recommend = "";
	private Button txt_getcode;

	public static final int GetValidateCode = 2;
	/**
	 * On message 1, makes the get-code button enabled and clickable again.
	 */
	Handler handler2 = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:// 开始时间
				Log.v("resTra", "start Time");
				txt_getcode.setEnabled(true);
				txt_getcode.setClickable(true);
				break;
			}

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		ViewUtils.inject(this);
		Intent intent = getIntent();
		edit_pwd.setInputType(InputType.TYPE_CLASS_TEXT
				| InputType.TYPE_TEXT_VARIATION_PASSWORD);
		txt_getcode = (Button) findViewById(R.id.txt_getcode);
		txt_getcode.setOnClickListener(this);
		// May be null if the launching intent has no "action" extra; later checks compare the
		// constant first, so null just matches neither case.
		action = intent.getStringExtra("action");
	}

	/**
	 * Both this button and the hardware back key ask for confirmation before leaving, because
	 * leaving interrupts registration.
	 */
	@OnClick(R.id.btn_back)
	private void onClickBack(View v) {
		showDialog("点击“返回”将中断注册，确定返回?");
	}

	@OnClick(R.id.iv_issee)
	private void onClicksee(View v) {
		if (issee == true) {
			edit_pwd.setInputType(InputType.TYPE_CLASS_TEXT
					| InputType.TYPE_TEXT_VARIATION_PASSWORD);
			issee = false;
			iv_issee.setImageResource(R.drawable.icon_pwd_unsee);
		} else {
			edit_pwd.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
					| InputType.TYPE_TEXT_VARIATION_PASSWORD);
			issee = true;
			iv_issee.setImageResource(R.drawable.icon_pwd_see);
		}
	}

	/**
	 * Consumes only the back key's down event; every other key goes to the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& (event.getAction() == KeyEvent.ACTION_DOWN)) {
			showDialog("点击“返回”将中断注册，确定返回?");
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@OnClick(R.id.btn_register)
	private void OnClickRegister(View v) {
	}

	/**
	 * Checks password, then code, then phone, and stops at the first one that is blank after
	 * trimming, showing one toast for it.
	 */
	@OnClick(R.id.btn_reg)
	private void OnClickReg(View v) {
		if (edit_pwd.getText() != null
				&& !edit_pwd.getText().toString().trim().equals("")) {
			if (edit_check.getText() != null
					&& !edit_check.getText().toString().trim().equals("")) {
				if (edit_phone.getText() != null
						&& !edit_phone.getText().toString().trim().equals("")) {
					// The recommend code is optional, so an empty field still produces an empty
					// RecommendCode parameter.
					if (edit_recommend.getText().toString() != null) {
						recommend = edit_recommend.getText().toString();
					}
					// Only the MD5 hash of the password is sent; flags 13 and 0 recompute the same
					// hash from the field.
					String p = HttpGetBack.MD5Util.MD5(edit_pwd.getText().toString());
					String sendParams = 
							"cmd=regist"
							+ "&mobile=" + edit_phone.getText().toString()
							+ "&password=" + p 
							+ "&sex=0"
							+ "&ValidateCode="+edit_check.getText().toString() 
							+ "&RecommendCode=" + this.recommend
							+ "&NickName="
							+ "&Type=0";
					// Flag 13 makes getResult follow a successful registration with an automatic
					// login.
					new HttpGetBack(this, 13, true).getCataJson("member",sendParams);
				} else {
					Toast.makeText(this, "请输手机号", Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(this, "请输入校验码", Toast.LENGTH_SHORT).show();
			}

		} else {
			Toast.makeText(this, "请输入密码", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	@SuppressLint("ShowToast")
	public void getResult(String result, int flag) {
		Log.v("back res", result);
		// An empty reply and the literal "-1" are both treated as network failures before any JSON
		// is parsed.
		if (result.length() == 0) {
			Toast.makeText(this, "网络不给力，请确认您的网络连接", Toast.LENGTH_LONG).show();
		} else if (result.equals("-1")) {
			Toast.makeText(this, "网络连接失败,请重试", Toast.LENGTH_LONG).show();
		} else {
			try {
				JSONObject jsonObject = new JSONObject(result);
				// A "code" of "0" means success; any other value shows the server's "data" text as
				// the message.
				if (jsonObject.getString("code").equals("0")) {
					BaseApplication application = (BaseApplication) getApplicationContext();
					// In the mobile check, a "data" of "0" means the number is not yet registered,
					// so the SMS code is requested next.
					if(flag == 11){
						if(jsonObject.getString("data").equals("0")){
							String sendParams = "cmd=GetValidateCode"
									+ "&mobile="+ edit_phone.getText().toString();
								HttpGetBack http = new HttpGetBack(this,1,true);
								http.getCataJson("member",sendParams);
						}else{
							Toast.makeText(this,"您的手机已经被注册过了,谢谢", Toast.LENGTH_SHORT).show();
						}
					}
					if(flag == 1){
						// Runs 60 seconds with one-second ticks, disabling the get-code button for
						// that time.
						new TimeCount(60000, 1000).start();
						Toast.makeText(this, "短信验证码已下发至您的手机请注意查收",Toast.LENGTH_SHORT).show();
					}
					if (flag == 0) {
						Gson gson = new Gson();
						UserData data = gson.fromJson(jsonObject.getString("data"), UserData.class);
						application.setMobile(data.getMobile());
						application.setMytoken(data.getToKen());
						application.setMemberID(data.getID());
						application.setMyUser(data);
						application.setSendMoney(data.getSendMoney());
						application.setIntegral(data.getIntegral());
						// The stored file holds the phone number, the password hash and id 1 in
						// the format XmlFun writes.
						String path = getFilesDir().getPath();
						path = path + "/bananatree.xml";
						FileOutputStream fileOutputStream = null;
						try {
							fileOutputStream = new FileOutputStream(path);
						} catch (FileNotFoundException e) {
							e.printStackTrace();
						}
						String p = HttpGetBack.MD5Util.MD5(edit_pwd.getText().toString());
						CodeData codeData = new CodeData();
						codeData.setCode(edit_phone.getText().toString());
						codeData.setPwd(p);
						codeData.setId(1);
						try {
							XmlFun.save(codeData, fileOutputStream);
						} catch (Exception e) {
							e.printStackTrace();
						}
						Toast.makeText(this, "注册成功,请填写默认收货地址", Toast.LENGTH_LONG).show();
						Intent intent = new Intent();
						intent.putExtra("action", "default");
						intent.setClass(this, AddAddressActivity.class);
						startActivity(intent);
						// Closes the login screen as well, so going back from the address screen
						// skips login.
						LoginActivity.getthis().finish();
						finish();
						return;
					} else if (flag == 13) {
						String p = HttpGetBack.MD5Util.MD5(edit_pwd.getText().toString());
						String sendParams = "cmd=login&u="
								+ edit_phone.getText().toString() + "&p=" + p;
						HttpGetBack http = new HttpGetBack(this,0, true);
						http.getCataJson("member",sendParams);
						return;
					}
				} else {
					Toast.makeText(this,	jsonObject.optString("data"), Toast.LENGTH_LONG).show();
				}
			} catch (Exception e) {
			}
		}
		// Reached by flag 0 only when the login reply was not a handled success, because the
		// success path returns first; the message then depends on the launch action.
		if (flag == 0) {
			if ("getusr".equals(action)) {
				Toast.makeText(this, "注册成功,请重新登录", Toast.LENGTH_LONG).show();
			} else if ("getpwd".equals(action)) {
				Toast.makeText(this, "密码设置成功,请重新登录", Toast.LENGTH_LONG).show();
			}
			finish();
		}
	}

	/**
	 * The negative button, labeled confirm, closes this screen; the positive button, labeled
	 * cancel, only closes the dialog.
	 */
	private void showDialog(String mess) {
		new AlertDialog.Builder(this).setTitle(null).setMessage(mess)
				.setNegativeButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								finish();
							}
						})
				.setPositiveButton("取消",new DialogInterface.OnClickListener() {
							@Override
							public void onClick(
									DialogInterface dialog,int which) {
								dialog.dismiss();
							}
						}).show();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.txt_getcode:
			
			if(edit_phone.getText().toString()==null||edit_phone.getText().toString().length()==0){
				Toast.makeText(this, "请输入您的手机号,再获取验证码",Toast.LENGTH_SHORT).show();
				return;
			}
			// Requires exactly 11 characters, so a 10-digit number gets the toast and sends
			// nothing.
			if(edit_phone.getText().toString().length()!=11){
				Toast.makeText(this, "请输入11位手机号",Toast.LENGTH_SHORT).show();
				return;
			}
			String sendParams = "cmd=checkMobile"
				+ "&mobile="+ edit_phone.getText().toString();
			// Flag 11 sends the result to the mobile-check branch of getResult.
			HttpGetBack http = new HttpGetBack(this,11,false);
			http.getCataJson("member",sendParams);
			break;

		default:
			break;
		}

	}

	/**
	 * Shows the seconds left on the get-code button and restores its label when time runs out.
	 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			txt_getcode.setText("获取验证码");
			txt_getcode.setEnabled(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			txt_getcode.setEnabled(false);
			// Integer division drops the remainder, so 59400 ms left shows as "59s".
			txt_getcode.setText(millisUntilFinished / 1000 + "s");
		}
	}
}

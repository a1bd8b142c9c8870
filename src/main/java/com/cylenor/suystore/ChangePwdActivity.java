/*
 * Lets a logged-in member change the password. xUtils injects the three input fields and binds the
 * back and send buttons. The send handler validates the input and posts digests of the old and new
 * password to the member endpoint, and getResult handles the reply. Success closes the screen,
 * code 1 opens LoginActivity, and any other code shows the server's data text.
 */
package com.cylenor.suystore;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.velvolix.wangzuwang.R;
import com.cylenor.application.BaseApplication;
import com.cylenor.http.HttpGetBack;
import com.cylenor.http.TaskProcessor;

import org.json.JSONObject;

public class ChangePwdActivity extends Activity implements TaskProcessor{

	@ViewInject(R.id.old_pwd)
	private EditText old_pwd;
	
	@ViewInject(R.id.set_newpwd)
	private EditText edit_pwd;
	
	@ViewInject(R.id.sure_pwd)
	private EditText sure_edit;
	
	BaseApplication application;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_pwd);
		
		// Must follow setContentView, because inject looks up the @ViewInject fields in the
		// inflated layout and wires the @OnClick methods.
		ViewUtils.inject(this);
		
		application = (BaseApplication)getApplicationContext();
	}

	@OnClick(R.id.btn_back)
	private void OnClickback(View v){
		finish();
	}
	
	@OnClick(R.id.btn_send)
	private void OnClickChangePwd(View v){
		// The checks run in order and stop at the first failure; the empty checks trim, so
		// whitespace-only input counts as empty, but the mismatch and unchanged checks compare
		// untrimmed text.
		if(old_pwd.getText() == null||old_pwd.getText().toString().trim().equals("")){
			Toast.makeText(this, "请输入旧密码", Toast.LENGTH_SHORT).show();
			return ;
		}else if(edit_pwd.getText() == null||edit_pwd.getText().toString().trim().equals("")){
			Toast.makeText(this, "请输入密码", Toast.LENGTH_SHORT).show();
			return ;
		}else if(sure_edit.getText() == null||sure_edit.getText().toString().trim().equals("")){
			Toast.makeText(this, "请再次输入密码", Toast.LENGTH_SHORT).show();
			return ;
		}else if(!sure_edit.getText().toString().equals(edit_pwd.getText().toString())){
			Toast.makeText(this, "两次输入的密码不一致,请重新输入", Toast.LENGTH_SHORT).show();
		}else if(sure_edit.getText().toString().equals(old_pwd.getText().toString())){
			Toast.makeText(this, "新密码和就密码相同", Toast.LENGTH_SHORT).show();
		}else{
			
			// Only digests from HttpGetBack.MD5Util are sent, together with the member ID, mobile
			// number and token.
			String p = HttpGetBack.MD5Util.MD5(old_pwd.getText().toString());
			String p1 = HttpGetBack.MD5Util.MD5(sure_edit.getText().toString());
			
			String sendParams = "cmd=UpdatePassword&memberID="+application.getMemberID()+
					"&mobile="+application.getMobile()+
					"&oldpassword="+p+"&newpassword="+p1+
					"&token="+application.getMytoken();
			new HttpGetBack(this, 2,true).getCataJson("member", sendParams);
		}
	}
	
	@Override
	public void getResult(String result, int flag) {
		Log.v("back res", result);
		if (result.length() == 0) {
			
			Toast.makeText(this, "网络不给力，请确认您的网络连接",
					Toast.LENGTH_LONG).show();

		} else if (result.equals("-1")) {

			Toast.makeText(this, "网络连接失败,请重试", Toast.LENGTH_LONG)
					.show();
		} else {

			try {
				JSONObject jsonObject = new JSONObject(result);
				
				// A body that is not JSON or has no code field lands in the empty catch and shows
				// nothing.
				if (jsonObject.getString("code").equals("0")) {
					
					Toast.makeText(this, "修改密码成功,请重新登录", Toast.LENGTH_SHORT)
					.show();
					finish();
					return;
				} else if (jsonObject.getString("code").equals("1")) {

					Toast.makeText(this, "登录超时,请重新登录", Toast.LENGTH_LONG).show();
					Intent intent = new Intent();
					intent.setClass(this, LoginActivity.class);
					startActivity(intent);
				}else {
//					显示服务端返回的错误信息
					Toast.makeText(this, jsonObject.optString("data"),
							Toast.LENGTH_LONG).show();
				}

			} catch (Exception e) {
			}
			
		}
		
		// Flag 0 also closes the screen, whatever the reply contained.
		if (flag == 0) {
			finish();
			
		}
	}

}

/*
 * Completes a password reset for the phone number passed in the intent extra "phone". Submitting
 * checks that the password is not blank, that the confirmation field matches it exactly and that a
 * check code was entered. It then sends the MD5 of the password and the code through HttpGetBack,
 * with this activity as the TaskProcessor whose getResult handles the reply. Leaving by the close
 * icon or the back key first asks for confirmation.
 */
package com.cylenor.suystore;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.velvolix.wangzuwang.R;
import com.cylenor.http.HttpGetBack;
import com.cylenor.http.TaskProcessor;

import org.json.JSONObject;

public class MypassActivity extends Activity implements TaskProcessor,View.OnClickListener {
	private ImageView car_del1;
	private Button btn_register1;
	private EditText edit_pwd1;
	private EditText edit_check1;
	private EditText edit_recommend1;
	private String phone = new String();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mypass);
		car_del1 = (ImageView) findViewById(R.id.car_del1);
		btn_register1 = (Button) findViewById(R.id.btn_register1);
		edit_pwd1 = (EditText) findViewById(R.id.edit_pwd1);
		edit_check1 = (EditText) findViewById(R.id.edit_check1);
		edit_recommend1 = (EditText) findViewById(R.id.edit_recommend1);
		phone = getIntent().getStringExtra("phone");
		car_del1.setOnClickListener(this);
		btn_register1.setOnClickListener(this);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consumes the back key and leaves the decision to the dialog.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			showDialog("点击“返回”将中断找回密码，确定返回?");
			// 由对话框决定是否返回
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	@Override
	public void getResult(String response, int flag) {
		Log.v("back res", response);
		if (response.length() == 0) {
            Toast.makeText(MypassActivity.this, "网络不给力，请确认您的网络连接",Toast.LENGTH_LONG).show();
        } else if (response.equals("-1")) {
        	Toast.makeText(MypassActivity.this, "网络连接失败,请重试",Toast.LENGTH_LONG).show();
        } else {
        	
        	try {
        		 JSONObject jsonObject = new JSONObject(response);
          		 // Code "0" shows success and closes the screen; any other code shows the server's
          		 // data text. A missing code or bad JSON throws into the empty catch and shows
          		 // nothing.
          		 if (jsonObject.getString("code").equals("0")) {
          			Toast.makeText(MypassActivity.this, "密码修改成功", Toast.LENGTH_LONG).show();
          			finish();
        			
				} else {
					Toast.makeText(MypassActivity.this, jsonObject.optString("data")+"", Toast.LENGTH_LONG).show();					
				}
			} catch (Exception e) {
			}

        	
        }
		
	}
	private void showDialog(final String  mess){
		
		// The confirm label sits on the negative button and is the one that finishes the activity;
		// the cancel label on the positive button only closes the dialog.
		new AlertDialog.Builder(this).setTitle(null).setMessage(mess)
		.setNegativeButton("确定",new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();
				
				finish();
			}
		}  ).setPositiveButton("取消", new  DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();
			}

		} )
		.show();
	}	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.car_del1:
			showDialog("点击“返回”将中断找回密码，确定返回?");
			break;
		case R.id.btn_register1:
			if (edit_pwd1.getText() == null || edit_pwd1.getText().toString().trim().equals("")) {
				Toast.makeText(MypassActivity.this, "请输入密码", Toast.LENGTH_SHORT).show();
			} else if (edit_recommend1.getText() == null || edit_pwd1.getText() == null ||!edit_recommend1.getText().toString().equals(edit_pwd1.getText().toString())) {
				Toast.makeText(MypassActivity.this, "两次输入的密码不一样", Toast.LENGTH_SHORT).show();
			} else if (edit_check1.getText() == null || edit_check1.getText().toString().trim().equals("")) {
				Toast.makeText(MypassActivity.this, "请输入校验码", Toast.LENGTH_SHORT).show();
			} else {
				// The password is sent as its MD5 hash; the confirmation field's text is also
				// sent, as RecommendCode.
				String md5Pwd = HttpGetBack.MD5Util.MD5(edit_pwd1.getText().toString());
				String sendParams = "cmd=ReSetPassword&mobile=" +
						phone + 
						"&newpassword=" + md5Pwd + "&ValidateCode=" + edit_check1.getText().toString() +
						"&RecommendCode=" + edit_recommend1.getText().toString() + "&NickName=&Type=0";
				new HttpGetBack(this, 19, true).getCataJson("member",sendParams);
			}
			
			break;

		default:
			break;
		}
		
	}

}

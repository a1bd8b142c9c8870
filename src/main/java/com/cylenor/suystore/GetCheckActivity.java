/*
 * Requests an SMS validation code for an 11-digit phone number and runs a 60-second countdown on
 * the button before allowing another request. onClick sends the request through HttpGetBack, and
 * the reply comes back to getResult. On success, getResult starts two loops that share the static
 * timeget: runnable lowers it and countdownHandler redraws it. The dialog then passes the number
 * on to MypassActivity.
 */
package com.cylenor.suystore;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.velvolix.wangzuwang.R;
import com.cylenor.http.HttpGetBack;
import com.cylenor.http.TaskProcessor;

import org.json.JSONObject;

public class GetCheckActivity extends Activity implements TaskProcessor,View.OnClickListener{
	private Button btn_getcheck;
	/**
	 * Filled by ViewUtils.inject in onCreate, so it is null until that call returns.
	 */
	@ViewInject(R.id.edit_num)
	private EditText edit_num;
	Thread uiThread;
	/**
	 * Static, so a running countdown outlives this activity instance. Zero means no countdown, and
	 * only then may the button send a request.
	 */
	private static int timeget = 0;							// 获取验证码倒计时
	Handler countdownHandler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				if (null != btn_getcheck){
					Log.v("res", "btnnext");
					btn_getcheck.setText("下一步");
					btn_getcheck.setClickable(true);
				}
				break;
			// Redraws the remaining seconds every 500 ms while runnable lowers timeget once per
			// second, so each number shows about twice. At zero it posts message 1, which restores
			// the label and clickability.
			case 2:
				if ( null != btn_getcheck){
					btn_getcheck.setText(Integer.toString(timeget)+"秒后重新获取");
					if(timeget == 0){
						countdownHandler.sendEmptyMessage(1);
					}else{
						countdownHandler.sendEmptyMessageDelayed(2, 500);		
					}
				}
				break;
			}
		};
	};
	Handler handler = new Handler(){

	};	
	/**
	 * Reschedules itself every second and lowers timeget by one. It stops posting once the count
	 * reaches zero, so a start of 60 takes about sixty ticks.
	 */
	Runnable runnable = new Runnable(){
		public void run(){
			try {
				if(timeget == 0){
					handler.removeCallbacks(this);
				} else{
					handler.postDelayed(runnable, 1000);
					timeget--;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_get_check);
		btn_getcheck = (Button) this.findViewById(R.id.btn_getcheck);
		btn_getcheck.setOnClickListener(this);
		ViewUtils.inject(this);
		if(timeget == 0){
			if (null != btn_getcheck){
				Log.v("res", "btnnext");
				btn_getcheck.setText("下一步");
				btn_getcheck.setClickable(true);
			}
		}else{
			// A countdown left by an earlier instance is shown again by restarting the message-2
			// redraw loop.
			countdownHandler.sendEmptyMessage(2);
		}
	}
	@OnClick({R.id.tv_back})
	private void onClickBack(View v){
		finish();
	}
	@Override
	public void getResult(String result, int flag) {
		if (result.length()==0) {
			Toast.makeText(this, "网络不给力，请确认您的网络连接", Toast.LENGTH_LONG).show();
		} else if (result.equals("-1")) {
			Toast.makeText(this, "网络连接失败,请重试", Toast.LENGTH_LONG).show();
		} else {
			try {
				JSONObject jsonObject = new JSONObject(result);
				if(jsonObject.getString("code").equals("0")){//如果成功发送验证码给手机
					/**
					 * 获取短信验证码
					 */
					timeget = 60;
					// Starts both loops, with the display loop beginning half a second after the
					// countdown. The button stays unclickable until message 1 re-enables it.
					handler.postDelayed(runnable, 1000);				
					countdownHandler.sendEmptyMessageDelayed(2, 500);		
					btn_getcheck.setClickable(false);
					showDialog("我们已发送验证短信到"+edit_num.getText().toString()+"请注意查收");
				}else{
					Toast.makeText(this, jsonObject.getString("data")+"", Toast.LENGTH_LONG).show();
				}

			} catch (Exception e) {
			}
	
		}	
	}

	private void showDialog(String mess) {	
		new AlertDialog.Builder(this)
		.setTitle(null)
		.setMessage(mess)
		.setNegativeButton("知道了", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent();
				intent.putExtra("phone", edit_num.getText().toString());
				Log.v("res", "thisok");
				intent.setClass(GetCheckActivity.this, MypassActivity.class);
				startActivity(intent);
				finish();
			}
		})
		.show();
	}	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_getcheck:
			// Clicks during a countdown do nothing. The entered text must be non-blank and exactly
			// 11 characters long before the request is sent with flag 1.
			if(timeget == 0){
				if(edit_num.getText()==null||edit_num.getText().toString().trim().equals("")||edit_num.getText().toString().length()!=11){
					Toast.makeText(this, "请输入11位 手机号码", Toast.LENGTH_SHORT).show();
				}else{
					String sendParams = "cmd=GetValidateCode&mobile=" + edit_num.getText().toString();
					HttpGetBack back = new HttpGetBack(GetCheckActivity.this, 1, true);
					back.getCataJson("member", sendParams);
				}
			}
			break;

		default:
			break;
		}
	}
}

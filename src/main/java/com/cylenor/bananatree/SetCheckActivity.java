/*
 * Runs a 90-second wait before a code can be requested again. The static timeget is the shared
 * state: 90 means idle, and a click on the button drops it to 89. From there a Handler runnable
 * lowers it once a second until 0, then resets it to 90. A background thread polls every 200 ms
 * and posts message 2 to uiHandler to redraw the remaining seconds, and once timeget is back at 90
 * it posts message 1 to restore the prompt text. Because the field is static, a running countdown
 * outlives this activity, and onCreate resumes the display when it finds a value below 90.
 */
package com.cylenor.bananatree;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.velvolix.wangzuwang.R;

/**
 * 验证验证码
 */
public class SetCheckActivity extends Activity {
	@ViewInject(R.id.edit_num)
	private EditText edit_num;
	@ViewInject(R.id.txt_reget)
	private TextView txt_reget;
	@ViewInject(R.id.btn_getcheck)
	private Button btn_getcheck;
	Thread countdownThread;
	String action = "";
	/**
	 * Static, so every instance shares one countdown. The value 90 is the idle mark that all the
	 * checks compare against.
	 */
	private static int timeget = 90;// 倒计时涉及到的时间

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_check);
		ViewUtils.inject(this);
		if (countdownThread == null) {
			countdownThread = new Thread(countdownDisplay);
			// A value below 90 means a countdown started earlier is still running, so the label
			// and polling thread pick it up again.
			if (timeget != 90) {
				txt_reget.setText(Integer.toString(timeget) + "秒后重新获取");
				countdownThread.start();
			}
		}
	}

	@OnClick(R.id.txt_reget)
	private void onClickReget(View v) {
		if (txt_reget.getText().toString().equals("重新获取验证码")) {

		}
	}

	@OnClick(R.id.comback)
	private void onClickBack(View v) {
		finish();
	}

	/**
	 * 获取验证码
	 * 
	 * @param v
	 */
	@OnClick(R.id.btn_getcheck)
	private void OnClickGetCheck(View v) {
		// Clicks are ignored while a countdown runs.
		if(timeget==90){
			if (edit_num.getText() == null
					|| edit_num.getText().toString().trim().equals("")) {
				Toast.makeText(SetCheckActivity.this, "请输入校验码", Toast.LENGTH_SHORT).show();
			} else {
				// The decrement must come before the thread starts. Otherwise the thread would see
				// 90, skip its loop and post message 1 at once.
				timeget--;
				handler.postDelayed(runnable, 1000);
				countdownThread = new Thread(countdownDisplay);
				countdownThread.start();
			}
		}
	}

	/**
	 * Views may only be touched on the main thread, so the polling thread sends message codes
	 * here. Code 1 restores the prompt and code 2 redraws the seconds left.
	 */
	Handler uiHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				txt_reget.setText("重新获取验证码");
				btn_getcheck.setClickable(true);
				break;
			case 2:
				txt_reget.setText(Integer.toString(timeget) + "秒后重新获取");
				break;
			default:
				break;
			}
		};
	};
	Handler handler = new Handler() {

	};
	Runnable countdownDisplay = new Runnable() {

		public void run() {
			// Polls rather than waits on a signal. The loop exits only when the runnable has reset
			// timeget to 90.
			while (timeget != 90) {
				uiHandler.sendEmptyMessage(2);
				try {
					Thread.sleep(200);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			uiHandler.sendEmptyMessage(1);
		}
	};
	// 点击获取验证码之后的延时线程
	Runnable runnable = new Runnable() {

		public void run() {
			try {
				
				// Trace: the click leaves 89, the first run after 1 s makes it 88, and it reaches
				// 0 on the run at 89 s. The run at 90 s sees 0 and resets it to 90, for 90 seconds
				// in all.
				if (timeget == 0) {
					timeget = 90;
					handler.removeCallbacks(this);// 当时间减为零的时候就停止handler，并且恢复初值。
				} else {
					handler.postDelayed(runnable, 1000);// 每个1s更新handler的倒计时时间
					timeget--;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Interrupting wakes the polling thread from its sleep.
		if (countdownThread.isAlive()) {
			countdownThread.interrupt();
			countdownThread = null;

		}
	}
}

/*
 * Collects a feedback text and a contact entry, checks them, and sends both to the member API as
 * one signed POST. A text watcher caps the feedback at maxLength characters and shows how many are
 * left. submitOpinion does the checks and encoding, sendOpinion builds the signed URL and sends
 * it, and the response body comes back through getResult. getResult shows a toast for each
 * outcome, then either closes the screen or opens LoginActivity.
 */
package com.cylenor.suystore;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.cylenor.http.CommonUtils;
import com.velvolix.wangzuwang.R;
import com.cylenor.application.BaseApplication;
import com.cylenor.http.HttpGetBack;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class MyFreeBackActivity extends Activity implements View.OnClickListener{
	private EditText et_content;
	private EditText et_contact;
	private ImageView back;
	private Button btn_send;
	/**
	 * Caps the feedback text; the counter shows maxLength minus the current length, so 100 typed
	 * characters show 20.
	 */
	private int maxLength = 120;// 最多输入120个字
	private TextView txt_num;// 输入字数的提示

	BaseApplication application;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_freeback);
		
		initView();
		
		application = (BaseApplication) getApplicationContext();
		et_content.addTextChangedListener(new TextWatcher() {
			private CharSequence temp;
			private int selectionStart;
			private int selectionEnd;

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// onTextChanged runs before afterTextChanged for the same edit, so temp holds the
				// text whose length is checked there.
				temp = s;
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				int number = maxLength - s.length();

				txt_num.setText("" + number);

				selectionStart = et_content.getSelectionStart();

				selectionEnd = et_content.getSelectionEnd();

				// Over the cap, only the one character just before the cursor is removed: with 121
				// characters and the cursor at the end, delete(120, 121) brings the text back to
				// 120.
				if (temp.length() > maxLength) {

					s.delete(selectionStart - 1, selectionEnd);

					// The end position is kept before setText, because setText moves the cursor.
					int tempSelection = selectionEnd;

					et_content.setText(s);

					et_content.setSelection(tempSelection);
				}
			}
		});
	}

	private void initView() {
		back=(ImageView)findViewById(R.id.back);
		back.setOnClickListener(this);
		btn_send=(Button)findViewById(R.id.btn_send);
		btn_send.setOnClickListener(this);
		et_content=(EditText)findViewById(R.id.et_content);
		et_contact=(EditText)findViewById(R.id.et_contact);
		txt_num=(TextView)findViewById(R.id.txt_num);
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.btn_send:
			submitOpinion();
			break;
		default:
			break;
		}
	}
	boolean isFirst=false;
	// 窗口获得焦点后稍作延迟弹出软键盘
	@Override
    public void onWindowFocusChanged(boolean hasFocus){
        super.onWindowFocusChanged(hasFocus);
        if(hasFocus&&!isFirst){
        // The request is scheduled rather than made at once, so the keyboard is asked for after
        // the window has gained focus; the 118 passed to schedule is in milliseconds.
        Timer timer = new Timer();    
        timer.schedule(new TimerTask() {    
            public void run() {    
                InputMethodManager inputManager =    
                           (InputMethodManager)et_content.getContext().    
                                   getSystemService(Context.INPUT_METHOD_SERVICE);    
                inputManager.showSoftInput(et_content, 0);    
            }    
        }, 118);    
        }
    }
	/**
	 * 意见反馈
	 */
	public void submitOpinion() {
		// Checks run in order (network, then feedback, then contact), and the first one that fails
		// shows its toast and stops the send.
		if (!CommonUtils.isNetWorkConnected(this)) {
			Toast.makeText(this, getResources().getString(R.string.err_network),
					Toast.LENGTH_SHORT).show();
			return;
		}
		
		if (et_content.getText().toString()==null||et_content.getText().toString().length()==0) {
			Toast.makeText(this, "请输入您的宝贵意见", Toast.LENGTH_SHORT).show();
			return;
		}
		if (et_contact.getText().toString()==null||et_contact.getText().toString().length()==0) {
			Toast.makeText(this, "请输入您的联系方式", Toast.LENGTH_SHORT).show();
			return;
		}
			
		

		// Only the feedback is encoded here, as UTF-8; if encoding throws, the empty default is
		// what gets sent.
		String mycontent = "";
		try {
			mycontent = URLEncoder.encode(et_content.getText().toString(),"UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
			
		sendOpinion(mycontent);
	}

	public void sendOpinion(String mycontent) {

		String url = "http://" + HttpGetBack.farmurl
				+ "/Handle/api/member.ashx?";
		// Spaces are replaced only in the host and path part, before the parameters are appended.
		url = url.replaceAll(" ", "%20");
		String Params = "cmd=BackOpinion" + "&Content=" + mycontent+ "&contact="
				+ URLEncoder.encode(et_contact.getText().toString());
		
		// The sign parameter is the MD5 of the exact parameter string plus a fixed key. Any change
		// to Params must be made before this line, or the signature will not match the string that
		// is sent.
		url = url + Params + "&sign="
				+ HttpGetBack.MD5Util.MD5(Params + "YOUR_SIGN_KEY");
		Log.v("res url = ", url);
		HttpUtils http = new HttpUtils();
		// Sets the cache expiry of this xUtils client to 8000 ms.
		http.configCurrentHttpCacheExpiry(8 * 1000);
		http.send(HttpRequest.HttpMethod.POST, url,
				new RequestCallBack<String>() {

					@Override
					public void onStart() {
						super.onStart();
					}

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {

					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// Only a successful response reaches getResult; onFailure is empty, so a
						// failed request shows no message.
						getResult(responseInfo.result);
						Log.v("res", "result = " + responseInfo.result);
					}

					@Override
					public void onFailure(HttpException error, String msg) {
					}
				});
	}

	// 获取到的返回值
	public void getResult(String result) {
		// An empty body and the literal "-1" are handled as network errors. Anything else is
		// parsed as JSON with a "data" message and a "code".
		if (result.length() == 0) {
			Toast.makeText(this, "网络不给力，请确认您的网络连接", Toast.LENGTH_LONG).show();
		} else if (result.equals("-1")) {
			Toast.makeText(this, "网络连接失败,请重试", Toast.LENGTH_LONG).show();

		} else {
			JSONObject jsonObject;
			try {
				jsonObject = new JSONObject(result);
				// "data" is read before the code is checked, so a reply without it throws a
				// JSONException that is caught, and no toast is shown.
				String msg = jsonObject.getString("data");
				if (jsonObject.optString("code").equals("0")) {
					Toast.makeText(MyFreeBackActivity.this, msg, Toast.LENGTH_SHORT).show();
					finish();
				} else if (jsonObject.getString("code").equals("1")) {
					Toast.makeText(this, "登录超时,请重新登录",Toast.LENGTH_LONG).show();
					Intent intent2 = new Intent();
					intent2.putExtra("action", "order");
					intent2.setClass(MyFreeBackActivity.this,
							LoginActivity.class);
					// Opens LoginActivity with request code 10 and action "order"; this screen
					// stays open underneath.
					startActivityForResult(intent2, 10);
				} else {
					Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}

/*
 * Shows one greeting passed in through the "Wish" and "ID" extras and lets the user confirm it.
 * Confirming sends both values back with result code 300, which WishActivity checks for. The close
 * icon finishes with no result.
 */
package com.cylenor.suystore;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvolix.wangzuwang.R;

public class WishDetailActivity extends Activity implements View.OnClickListener {
	private Button btn_sure;
	private TextView tv_wish_content;
	private String wishContent;
	private ImageView car_del;
	private String wishID;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wish_detail);
		initView();
		Intent intent = getIntent();
		wishContent = intent.getStringExtra("Wish");
		wishID = intent.getStringExtra("ID");
		// The confirm button is only enabled when there is text to return.
		if (wishContent == null || wishContent.length() == 0)
			btn_sure.setEnabled(false);
		else {
			tv_wish_content.setText(wishContent + "");
			btn_sure.setEnabled(true);
		}
	}

	private void initView() {
		car_del = (ImageView) findViewById(R.id.car_del);
		car_del.setOnClickListener(this);
		tv_wish_content = (TextView) findViewById(R.id.tv_wish_content);
		btn_sure = (Button) findViewById(R.id.btn_select_wish);
		btn_sure.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_select_wish:
			// Puts the same two keys back onto the launching Intent and returns that Intent as the
			// result data.
			Intent tent = getIntent();
			Bundle bundle = new Bundle();
			// 把要传递的数据放到Bundle对象上
			bundle.putString("Wish", wishContent);
			bundle.putString("ID", wishID);
			// 给intent设置Bundle数据
			tent.putExtras(bundle);

			setResult(300, tent);
			finish();
			break;
		case R.id.car_del:
			// Closes without calling setResult, so the caller sees no 300 result and stays open.
			Log.v("res", "finish");
			this.finish();
			break;
		default:
			break;
		}
	}
}

/*
 * Shows activity_free_edit, and ViewUtils.inject binds OnClickback to iv_back so that tapping it
 * closes the screen.
 */
package com.cylenor.suystore;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.velvolix.wangzuwang.R;

public class FreeEditActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_free_edit);
		ViewUtils.inject(this);
	}
	@OnClick(R.id.iv_back)
	private void OnClickback(View view){
		this.finish();
	}

}

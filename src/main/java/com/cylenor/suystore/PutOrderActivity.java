/*
 * Shows the activity_put_order screen. ViewUtils.inject binds the header's left view to
 * OnCLickBack, which closes the activity, so the method must keep that annotated id.
 */
package com.cylenor.suystore;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.velvolix.wangzuwang.R;

public class PutOrderActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_put_order);
		ViewUtils.inject(this);
		
	}
	
	@OnClick(R.id.heard_layout_a01_tv_left)
	private void OnCLickBack(View v){
		
		this.finish();
		
	}

}

/*
 * Shows a title-less result screen and, when the "result" extra looks like a web address, opens it
 * through an ACTION_VIEW intent.
 */
package com.cylenor.suystore;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Window;

import com.velvolix.wangzuwang.R;

public class CaptureResultActivity extends Activity{

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		String result=getIntent().getStringExtra("result");
		setContentView(R.layout.activity_capture_result);
		if(result.indexOf("www")!=-1 || result.indexOf("http://")!=-1)
		{
			Intent intent= new Intent();
			intent.setAction(Intent.ACTION_VIEW);
			Uri content_url = Uri.parse(result.indexOf("://") == -1 ? "http://" + result : result);
			intent.setData(content_url);
			startActivity(intent);
		}
		
	}
}

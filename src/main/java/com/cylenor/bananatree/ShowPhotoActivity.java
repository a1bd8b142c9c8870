/*
 * Shows one photo from a list passed in the Intent. "szPhoto" holds the file names and
 * "PhotoIndexNow" picks the one to show, 0 by default. The chosen name is URL-encoded, added after
 * "/upload/" on the host in HttpGetBack.farmurl, and loaded into show_image by Universal Image
 * Loader.
 */
package com.cylenor.bananatree;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.velvolix.wangzuwang.R;
import com.cylenor.http.HttpGetBack;

import java.net.URLEncoder;

public class ShowPhotoActivity extends Activity {
	@ViewInject(R.id.show_image)
	 ImageView show_image;
	private int PhotoAllNum = 0;
	private int PhotoIndexNow = 0;
	private String[] szPhoto;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_show_photo);
		ViewUtils.inject(this);
		Intent intent = getIntent();
		PhotoIndexNow = intent.getIntExtra("PhotoIndexNow", 0);
		szPhoto = intent.getStringArrayExtra("szPhoto");
		PhotoAllNum = szPhoto.length;
		// An index at or past the end of the array shows nothing, so the ImageView stays empty.
		if (PhotoIndexNow < PhotoAllNum) {
			ShowPhoto(PhotoIndexNow);
		}
	}
	private void ShowPhoto(int iIndex) {
		String photopath="";
		// Encoding keeps names with spaces or other reserved characters valid in the URL; "a
		// b.jpg", for example, becomes "a+b.jpg". If encoding fails, photopath stays empty and the
		// URL ends at "/upload/".
		try {
			photopath = URLEncoder.encode(szPhoto[iIndex], "UTF-8");
		} catch (Exception ex) {
		}
		photopath = "http://" + HttpGetBack.farmurl
				+ "/upload/" + photopath;
		ImageLoader.getInstance().displayImage(photopath, show_image);
	}
	@OnClick(R.id.back)
	 private void onClickBack(View v) {
		 this.finish();
	 }
}

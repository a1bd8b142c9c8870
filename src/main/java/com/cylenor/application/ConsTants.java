/*
 * Builds fixed storage paths under the external storage root: a base directory and an image cache
 * inside it.
 */
package com.cylenor.application;

import android.os.Environment;

public class ConsTants {
	
	/**
	 * 常量
	 */
	public static final String SD_PATH = Environment.getExternalStorageDirectory().getAbsolutePath(); // SD卡路径

	public static final String BASE_PATH = SD_PATH + "/iTau/jingdong/"; // 基本目录

	public static final String BASE_IMAGE_CACHE = BASE_PATH + "cache/images/"; // 图片缓存目录

}

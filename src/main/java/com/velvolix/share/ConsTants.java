/*
 * Holds shared constants. The storage paths are appended under the external storage root, computed
 * once at class load, so the image cache resolves to root + /iTau/traffic/cache/images/. The rest
 * are keys and scopes for WeChat, QQ and Sina Weibo sign-in.
 */
package com.velvolix.share;

import android.os.Environment;

public class ConsTants {
	// 存储卡根路径
	public static final String SD_PATH = Environment
			.getExternalStorageDirectory().getAbsolutePath();
	// app运行根目录
	public static final String BASE_PATH = SD_PATH + "/iTau/traffic/";
	// 图片缓存路径
	public static final String BASE_IMAGE_CACHE = BASE_PATH + "cache/images/";
	// 微信AppSecret 与 APP_ID
	public static String WX_SECRECT ="YOUR_WX_APP_SECRET";
	public static final String WX_APP_ID ="YOUR_WX_APP_ID";
	// 腾讯APP_ID
	public static final String APP_ID = "YOUR_QQ_APP_ID";
	//新浪微博秘钥
	public static final String SINA_APP_KEY = "YOUR_SINA_APP_KEY";
	/**
	 * Comma-separated scope names joined into one string with no spaces.
	 */
	public static final String SCOPE =
			"email,direct_messages_read,direct_messages_write,"
					+ "friendships_groups_read,friendships_groups_write,statuses_to_me_read,"
					+ "follow_app_official_microblog,invitation_write";
	//qq登录
	public static final String QQScope = "all";

}

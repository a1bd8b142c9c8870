/*
 * Whatever broadcast it receives, starts the service that answers the action
 * com.cylenor.server.MYJPUSH_SERVICE.
 */
package com.cylenor.application;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * 此广播启动 推送监听 service
 */
public class BootBroadcastReceiver extends BroadcastReceiver  {

	@Override
	public void onReceive(Context context, Intent intent) {
		Intent mIntent = new Intent();
		mIntent.setAction("com.cylenor.server.MYJPUSH_SERVICE");
		// Setting the package keeps the intent inside this app, so no other app's service can
		// match the action.
		mIntent.setPackage(context.getPackageName());
		context.startService(mIntent);
		Log.v("TAG", "开机自动服务自动启动.....");

	}
}

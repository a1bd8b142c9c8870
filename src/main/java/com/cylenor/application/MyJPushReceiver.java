/*
 * Relays custom messages from the push library as an app broadcast: each message-received intent
 * becomes an intent with CommonActivity's action, carrying the message text and the extras under
 * CommonActivity's keys.
 */
package com.cylenor.application;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.JPushInterface;

import com.cylenor.suystore.CommonActivity;

/**
 * Receives the messages the push service delivers and tells the open tab screens, whose
 * MessageReceivers show the red dot (the messages themselves are read from the server).
 */
public class MyJPushReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// Only the custom-message action is relayed; any other push action is ignored.
		if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
			Intent msg = new Intent(CommonActivity.MESSAGE_RECEIVED_ACTION);
			msg.putExtra(CommonActivity.KEY_MESSAGE, intent.getStringExtra(JPushInterface.EXTRA_MESSAGE));
			msg.putExtra(CommonActivity.KEY_EXTRAS, intent.getStringExtra(JPushInterface.EXTRA_EXTRA));
			context.sendBroadcast(msg);
		}
	}
}

/*
 * Declares a service that refuses binding, because onBind always returns null.
 */
package com.cylenor.application;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class MyTimeServer extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}

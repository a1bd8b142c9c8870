/*
 * Wraps one private SharedPreferences file in static typed getters and setters shared by the whole
 * app. initPreferences must run before any write; only its first call opens the file, and destory
 * clears it so the next initPreferences reopens it. Getters fall back to a default when the file
 * isn't open, while delete and the setters use it directly. Every write commits synchronously on
 * the calling thread.
 */
package com.cylenor.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.util.Log;

public class KBSpreferences {
	
	private final static String mPreferencesName = "KBSpreferences";
	private static SharedPreferences mSp		 = null;

	public static void clearAllConfig() {
		// Unlike delete and the setters, this does nothing before initPreferences.
		if ( mSp != null ) {
			Editor e = mSp.edit();
			e.clear();
			e.commit();
		}
		
	}
	
	public static void delete(String key) {
		 Editor e = mSp.edit();
		 e.remove(key);
		 e.commit();
	}
	
	public static void destory() {mSp = null;}
	
	public static boolean getBooleanValue(String key) {
		boolean bool = false;
		if (mSp != null) {
			bool = mSp.getBoolean(key, false);
		}else{
			Log.v("KB", "return false");
		}
		return bool;
	}
	// Unlike getBooleanValue, a missing value defaults to true.
	public static boolean getBooleanVideoValue(String key) {
		boolean bool = true;
		if (mSp != null) {
			bool = mSp.getBoolean(key, true);
		}else{
			Log.v("KB", "return false");
		}
		return bool;
	}
	
	
	public static Integer getIntegerValue(String key) {
		Integer result = 0;
		if (mSp != null) {
			result = mSp.getInt(key, 0);
		}
		return result;
	}
	public static Integer getIntegerValueDefault(String key) {
		// Defaulting to -1 lets callers tell a missing value from a stored 0, which
		// getIntegerValue can't.
		Integer result = -1;
		if (mSp != null) {
			result = mSp.getInt(key, -1);
		}
		return result;
	}
	
	public static long getLongValue (String key) {
		if (mSp != null) {
			return mSp.getLong(key, 0);
		}
		return 0;
	}
	
	public static String getStringValue(String key) {
		String result = null;
		
		if (mSp != null) {
			result = mSp.getString(key, null);
		}
		
		return result;
	}
	
	public static void initPreferences(Context context) {
		// Only the first context is used; later calls keep the existing instance.
		if (mSp == null) {
			mSp = context.getSharedPreferences(
					mPreferencesName, Context.MODE_PRIVATE);
		}
	}
	
	public static void setBooleanValue(String key, boolean value) {
		Editor e = mSp.edit();
		e.putBoolean(key, value);
		e.commit();
	}
	public static void setIntegerValue(String key, Integer value) {
		Editor e = mSp.edit();
		e.putInt(key, value);
		e.commit();
	}
	
	public static void setLongValue (String key, long value) {
		Editor e = mSp.edit();
		e.putLong(key, value);
		e.commit();
	}
	
	public static void setStringValue(String key, String value) {
		Editor e = mSp.edit();
		e.putString(key, value);
		e.commit();
	}
	
	
}

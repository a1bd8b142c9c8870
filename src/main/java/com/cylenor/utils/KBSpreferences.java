package com.cylenor.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.util.Log;

public class KBSpreferences {
	
	private final static String mPreferencesName = "KBSpreferences";
	private static SharedPreferences mSp		 = null;

	public static void clearAllConfig() {
		if ( mSp != null ) {
			Editor e = mSp.edit();
			e.clear();
			e.commit();
		}
		
	}
	
	public static void delete(String paramString) {
		 Editor e = mSp.edit();
		 e.remove(paramString);
		 e.commit();
	}
	
	public static void destory() {mSp = null;}
	
	public static boolean getBooleanValue(String paramString) {
		boolean bool = false;
		if (mSp != null) {
			bool = mSp.getBoolean(paramString, false);
		}else{
			Log.v("KB", "return false");
		}
		return bool;
	}
	// Unlike getBooleanValue, a missing value defaults to true.
	public static boolean getBooleanVideoValue(String paramString) {
		boolean bool = true;
		if (mSp != null) {
			bool = mSp.getBoolean(paramString, true);
		}else{
			Log.v("KB", "return false");
		}
		return bool;
	}
	
	
	public static Integer getIntegerValue(String paramString) {
		Integer result = 0;
		if (mSp != null) {
			result = mSp.getInt(paramString, 0);
		}
		return result;
	}
	public static Integer getIntegerValueDefault(String paramString) {
		Integer result = -1;
		if (mSp != null) {
			result = mSp.getInt(paramString, -1);
		}
		return result;
	}
	
	public static long getLongValue (String paramString) {
		if (mSp != null) {
			return mSp.getLong(paramString, 0);
		}
		return 0;
	}
	
	public static String getStringValue(String paramString) {
		String result = null;
		
		if (mSp != null) {
			result = mSp.getString(paramString, null);
		}
		
		return result;
	}
	
	public static void initPreferences(Context paramContext) {
		if (mSp == null) {
			mSp = paramContext.getSharedPreferences(
					mPreferencesName, Context.MODE_PRIVATE);
		}
	}
	
	public static void setBooleanValue(String paramString, boolean paramBoolean) {
		Editor e = mSp.edit();
		e.putBoolean(paramString, paramBoolean);
		e.commit();
	}
	public static void setIntegerValue(String paramString, Integer paramInt) {
		Editor e = mSp.edit();
		e.putInt(paramString, paramInt);
		e.commit();
	}
	
	public static void setLongValue (String paramString, long paramLong) {
		Editor e = mSp.edit();
		e.putLong(paramString, paramLong);
		e.commit();
	}
	
	public static void setStringValue(String paramString1, String paramString2) {
		Editor e = mSp.edit();
		e.putString(paramString1, paramString2);
		e.commit();
	}
	
	
}

/*
 * String constants: a location broadcast action name and the keys for location, weidu and jingdu
 * values.
 */
package com.cylenor.local;

public class Common {
	/**广播的APP参数*/
	public static final String LOCATION_ACTION="locationAction";//定位广播
	
	//返回页面的参数
	public final static String LOCATION="location";
	public final static String LOCATION_WEIDU="weidu";
	public final static String LOCATION_JINGDU="jingdu";
}

/*
 * Gives each stored app setting a typed getter and setter over KBSpreferences, each bound to a
 * fixed key string. Getters return null for strings never set, or when KBSpreferences hasn't been
 * initialised. The save-video and auto-play getters default to true, the binding getters to false.
 * Setters need KBSpreferences.initPreferences to have run, since its setters use the preferences
 * object without a null check.
 */
package com.cylenor.utils;

public class KBConfig {
	
	/**
	 * These key strings name entries in the stored file; changing one leaves values saved under
	 * the old key unreachable.
	 */
	private final static String MyFind = "MyFind";
	private final static String FIRST_INSTALL = "First_Install";
	private final static String BUINDING_PHONE_CANTACTS = "Bunding_Phone_Cantacts";
	private final static String LOGIN_USER_ID = "UserId";
	private final static String LOGIN_USER_PSW = "UserPsw";
	private final static String LOGIN_USER_TYPE = "UserType";
	private final static String LOGIN_USER_PHONE = "UserPhone";
	private final static String LOGIN_USER_WX = "UserWx";
	private final static String LOGIN_USER_Email_Address = "UserEmailAddress";
	private static final String SAVE_VIDEO = "Save_Video";
	private static final String AUTO_PLAY = "Auto_Play";
	private static final String NEW_FANS = "New_Fans";
	private static final String COMMENT = "Comment";
	private static final String PARISE = "Parise";
	private static final String PHONE_BUNDING = "Phone_Bunding";
	private static final String WB_BUNDING = "WB_Bunding";
	private static final String WX_BUNDING = "WX_Bunding";
	private static final String QQ_BUNDING = "QQ_Bunding";

	public static String getMyFind() {

		return KBSpreferences.getStringValue(MyFind);
	}
	public static String getFirstInstall() {

		return KBSpreferences.getStringValue(FIRST_INSTALL);
	}

	public static String getBundingPhoneCantacts() {

		return KBSpreferences.getStringValue(BUINDING_PHONE_CANTACTS);
	}
	public static String getUserId() {
		return KBSpreferences.getStringValue(LOGIN_USER_ID);
	}

	public static String getUserPsw() {
		return KBSpreferences.getStringValue(LOGIN_USER_PSW);
	}

	public static String getUserType() {
		return KBSpreferences.getStringValue(LOGIN_USER_TYPE);
	}

	public static String getUserPhone() {
		return KBSpreferences.getStringValue(LOGIN_USER_PHONE);
	}
	public static String getUserWx() {
		return KBSpreferences.getStringValue(LOGIN_USER_WX);
	}
		
	public static String getUserEmailAddress() {
		return KBSpreferences.getStringValue(LOGIN_USER_Email_Address);
	}
	/**
	 * Reads through getBooleanVideoValue, so an unset key, or preferences not yet initialised,
	 * yields true.
	 */
	public static Boolean getSaveVideo() {
		return KBSpreferences.getBooleanVideoValue(SAVE_VIDEO);
	}
	public static Boolean getAutoPlay() {
		return KBSpreferences.getBooleanVideoValue(AUTO_PLAY);
	}
	/**
	 * New fans, comment and parise are stored and returned as strings, so an unset one comes back
	 * as null rather than false.
	 */
	public static String getNewFans() {
		return KBSpreferences.getStringValue(NEW_FANS);
	}
	public static String getComment() {
		return KBSpreferences.getStringValue(COMMENT);
	}
	public static String getParise() {
		return KBSpreferences.getStringValue(PARISE);
	}

	/**
	 * Reads through getBooleanValue, so an unset key yields false.
	 */
	public static Boolean getPhoneBunding() {
		return KBSpreferences.getBooleanValue(PHONE_BUNDING);
	}
	public static Boolean getWBBunding() {
		return KBSpreferences.getBooleanValue(WB_BUNDING);
	}
	public static Boolean getWXBunding() {
		return KBSpreferences.getBooleanValue(WX_BUNDING);
	}
	public static Boolean getQQ_Bunding() {
		return KBSpreferences.getBooleanValue(QQ_BUNDING);
	}

	
	/**
	 * Each setter commits on its own, so the value is written to storage before it returns.
	 */
	public static void setFirstInstall(String vaoule) {
		KBSpreferences.setStringValue(FIRST_INSTALL, vaoule);
	}
	public static void setMyFind(String vaoule) {
		KBSpreferences.setStringValue(MyFind, vaoule);
	}
	public static void setBundingPhoneCantacts(String vaoule) {
		KBSpreferences.setStringValue(BUINDING_PHONE_CANTACTS, vaoule);
	}
	public static void setUserId(String vaoule) {
		KBSpreferences.setStringValue(LOGIN_USER_ID, vaoule);
	}

	public static void setUserPsw(String vaoule) {
		KBSpreferences.setStringValue(LOGIN_USER_PSW, vaoule);
	}

	public static void setUserType(String vaoule) {
		KBSpreferences.setStringValue(LOGIN_USER_TYPE, vaoule);
	}

	public static void setUserPhone(String vaoule) {
		KBSpreferences.setStringValue(LOGIN_USER_PHONE, vaoule);
	}
	public static void setUserWx(String vaoule) {
		KBSpreferences.setStringValue(LOGIN_USER_WX, vaoule);
	}
	
	public static void setUserEmailAddress(String vaoule) {
		KBSpreferences.setStringValue(LOGIN_USER_Email_Address, vaoule);
	}
	public static void setSaveVideo(boolean value) {
		KBSpreferences.setBooleanValue(SAVE_VIDEO, value);
	}
	public static void setAutoPlay(boolean value) {
		KBSpreferences.setBooleanValue(AUTO_PLAY, value);
	}
	public static void setNewFans(String value) {
		KBSpreferences.setStringValue(NEW_FANS, value);
	}
	public static void setComment(String value) {
		KBSpreferences.setStringValue(COMMENT, value);
	}
	public static void setParise(String value) {
		KBSpreferences.setStringValue(PARISE, value);
	}
	
	
	/**
	 * Writes empty strings rather than removing the keys, so afterwards the login getters return
	 * "" instead of null; each of the six calls commits separately.
	 */
	public static void clearAllLoginConfig() {
		setUserId("");
		setUserPsw("");
		setUserEmailAddress("");
		setUserPhone("");
		setUserType("");
		setUserWx("");
	}

}

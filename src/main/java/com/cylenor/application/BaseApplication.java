/*
 * Holds process-wide state for the app: login and session values, store and community choices,
 * cart contents and counts, and the WeChat API handle. Other components read and write this state
 * through plain getters and setters on the single Application instance. Startup in onCreate runs
 * in a fixed order: it creates the image folder, starts JPush, configures the image loader and
 * then registers with WeChat. The path fields and wxApi are static, so every caller shares them
 * without going through the instance.
 */
package com.cylenor.application;

import android.app.Application;
import android.content.res.Configuration;

import cn.jpush.android.api.JPushInterface;

import com.cylenor.data.GoodsCarData;
import com.cylenor.data.UserData;
import com.cylenor.image.ImageLoaderConfig;
import com.cylenor.utils.FileUtils;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;

public class BaseApplication extends Application {		
	
	/**
	 * Of these static paths, only SAVE_PATH and IMAG_PATH are assigned in this class, by
	 * createFolder, and they stay null until onCreate has run.
	 */
	public static String BROAD_PATH;
	public static String SAVE_PATH;
	public static String IMAG_PATH;
	public static String VOICE_PATH;
	public static String FILE_PATH; 
	
	/** 
	   * 当前Token
	   */
	private String token;
	
	
	/**
	 * Public and boxed, so callers can bypass the accessors or store null, in which case
	 * getHasSignal returns null.
	 */
	public Boolean hasSignal = false;
	private Boolean isPushMessageEmpty = true;
	
	public static Map<String, Long> map;
	private int SendMoney = 0;         //优惠卷的价值
	private String StoreID = new String();
	private String InvitationCode = new String();
	private String StoreName = new String();
	
	private int CameraState;
	private String CommunityName = new String();
    private String CommunityID = new String();
    public boolean WxLogin;
	public  String AccessToken;
    public String Mypwd = new String();
    /**
     * Starts as an empty UserData rather than null, so it can be read before login; setMyUser
     * replaces the whole object.
     */
    public UserData myUser = new UserData();
    private String ReceiveID = new String();  //收货地址的地址ID
    private float allmoney;  
    private ArrayList<GoodsCarData> listCart = new ArrayList<GoodsCarData>();
    private String Integral = new String();   //积分
    /**
     * Sent as the token parameter by WXEntryActivity.addIntegral and kept apart from the token
     * field returned by getToken.
     */
    private String mytoken = new String();    //token
    private String Mobile = new String();
    private int iShopCarNum = 0;          //购物车中加入到购物车中的商品的种类数目
    private String memberID = new String();  //登陆后的返回的ID号
    public String CartGoodsCount;
    /**
     * Used both to create wxApi and to register it in onCreate, so both calls see the same value.
     */
    public static String WX_APP_ID = "YOUR_WX_APP_ID"; //微信 APP_ID
	public static String WX_SECRECT = "YOUR_WX_APP_SECRET"; //微信 APP_SECRET
	/**
	 * Assigned only in onCreate; getWxApi returns null if it is read before then.
	 */
	public static IWXAPI wxApi;
	
	
	public boolean isWxLogin() {
		return WxLogin;
	}
	public void setWxLogin(boolean wxLogin) {
		WxLogin = wxLogin;
	}
	public String getAccessToken() {
		return AccessToken;
	}
	public void setAccessToken(String accessToken) {
		AccessToken = accessToken;
	}
	public static IWXAPI getWxApi() {
		return wxApi;
	}

	
	public Boolean getHasSignal() {
		return hasSignal;
	}
	public void setHasSignal(Boolean hasSignal) {
		this.hasSignal = hasSignal;
	}

	
	public Boolean getIsPushMessageEmpty() {
		return isPushMessageEmpty;
	}


	public void setIsPushMessageEmpty(Boolean isPushMessageEmpty) {
		this.isPushMessageEmpty = isPushMessageEmpty;
	}


	public int getSendMoney() {
		return SendMoney;
	}


	public void setSendMoney(int sendMoney) {
		SendMoney = sendMoney;
	}


	public String getInvitationCode() {
		return InvitationCode;
	}


	public void setInvitationCode(String invitationCode) {
		InvitationCode = invitationCode;
	}


	public String getStoreID() {
		return StoreID;
	}


	public void setStoreID(String storeID) {
		StoreID = storeID;
	}

	
	public String getStoreName() {
		return StoreName;
	}


	public void setStoreName(String StoreName) {
		this.StoreName = StoreName;
	}


	public String getCommunityName() {
		return CommunityName;
	}


	public void setCommunityName(String communityName) {
		CommunityName = communityName;
	}


	public String getMypwd() {
		return Mypwd;
	}


	public void setMypwd(String mypwd) {
		Mypwd = mypwd;
	}


	public String getCommunityID() {
		return CommunityID;
	}


	public UserData getMyUser() {
		return myUser;
	}


	public void setMyUser(UserData myUser) {
		this.myUser = myUser;
	}


	public void setCommunityID(String communityID) {
		CommunityID = communityID;
	}
	
	

	public String getReceiveID() {
		return ReceiveID;
	}


	public void setReceiveID(String receiveID) {
		ReceiveID = receiveID;
	}
	

	public float getAllmoney() {
		return allmoney;
	}


	public void setAllmoney(float allmoney) {
		this.allmoney = allmoney;
	}
 
  
  
    /**
     * Returns the live list, not a copy, so a change made by one caller is seen by every other
     * holder.
     */
    public ArrayList<GoodsCarData> getListCart() {
		return listCart;
	}


	public void setListCart(ArrayList<GoodsCarData> listCart) {
		this.listCart = listCart;
	}


	public String getIntegral() {
		return Integral;
	}


	public void setIntegral(String integral) {
		Integral = integral;
	}


	
	public String getMytoken() {
		return mytoken;
	}


	public void setMytoken(String mytoken) {
		this.mytoken = mytoken;
	}

	
	public String getMobile() {
		return Mobile;
	}


	public void setMobile(String mobile) {
		Mobile = mobile;
	}

	
	public int getiShopCarNum() {
		return iShopCarNum;
	}

	public void setiShopCarNum(int iShopCarNum) {
		this.iShopCarNum = iShopCarNum;
	}
	
	/**
	 * Adds a signed delta to the count without any bounds check.
	 */
	public void addShopCarNum(int iShopCarNum){
		this.iShopCarNum += iShopCarNum;
	}
	
	/**
	 * Nothing stops the count from dropping below zero: with a count of 2, SubShopCarNum(3) leaves
	 * -1.
	 */
	public void SubShopCarNum(int iShopCarNum){
		this.iShopCarNum -= iShopCarNum;
	}
	public int getCameraState() {
		return CameraState;
	}


	public void setCameraState(int cameraState) {
		CameraState = cameraState;
	}
	
	public String getMemberID() {
		return memberID;
	}


	public void setMemberID(String memberID) {
		this.memberID = memberID;
	}
	
	// 获取当前Token
	public String getToken() {
	    return token;
	}

   // 设置当前Token
	public void setToken(String token){
	    this.token = token;
	}


	
	
	
	/*
	 * 系统方法重写
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
			super.onConfigurationChanged(newConfig);
	}

	
	@Override
	public void onCreate() {
			super.onCreate();
			
			// Runs first so that SAVE_PATH and IMAG_PATH are set before the rest of startup and
			// before any activity starts.
			createFolder();                                       //创建文件夹
			JPushInterface.setDebugMode(false);   				  // 关闭调试日志
	        JPushInterface.init(this);     						  // 初始化 JPush
	        // The cache directory comes from com.velvolix.share.ConsTants, not from the ConsTants
	        // class in this package.
	        ImageLoaderConfig.initImageLoader(this, com.velvolix.share.ConsTants.BASE_IMAGE_CACHE);
	        // Registration has to follow creation on the same handle, because WXEntryActivity
	        // routes its callbacks through this static instance.
	        wxApi = WXAPIFactory.createWXAPI(this, WX_APP_ID);  	//微信
			wxApi.registerApp(WX_APP_ID);
	}

	
	@Override
	public void onLowMemory() {
		super.onLowMemory();
	}

	
	@Override
	public void onTerminate() {
			super.onTerminate();
	}
	
	
	private void createFolder()
	{
	     // Because the paths are static, this null check lets the body run at most once per
	     // process.
	     if ( IMAG_PATH == null )
	     {
	    	 SAVE_PATH = FileUtils.getSDPath();
	    	 // Falls back to the app's internal files directory when FileUtils.getSDPath returns
	    	 // null.
	    	 if( SAVE_PATH == null )
	    	 {
	    		 SAVE_PATH = getFilesDir().toString();
	    	 }
	    	 // For example, a base of /storage/emulated/0 gives SAVE_PATH
	    	 // /storage/emulated/0/bananatree and IMAG_PATH
	    	 // /storage/emulated/0/bananatree/plotimage.
	    	 SAVE_PATH +=  File.separator + "bananatree";   
	    	 IMAG_PATH = SAVE_PATH +  File.separator + "plotimage";
	    	 
	    	 // Creates the directory only when it is missing, so later launches reuse it.
	    	 if( !FileUtils.isFileExists(IMAG_PATH))
	    		 FileUtils.createDirFile(IMAG_PATH);
	    	
	     }
	}

	
	public String getCartGoodsCount() {
		return CartGoodsCount;
	}

	public void setCartGoodsCount(String cartGoodsCount) {
		this.CartGoodsCount = cartGoodsCount;
	}
}

/*
 * Startup screen that decides where the app goes first. With no first-install mark it opens the
 * guide. Otherwise it restores the saved community from com.xml, and if bananatree.xml holds a
 * stored mobile and password it logs in through HttpGetBack with flag 8; if not, it moves to
 * MainActivity after 500 ms. getResult copies the login reply into BaseApplication and opens
 * MainActivity through myHandle, while flag 17 replies store a receive address. Failed replies for
 * flags 8 and 17 still end in MainActivity.
 */
package com.cylenor.suystore;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.google.gson.Gson;
import com.velvolix.wangzuwang.R;
import com.cylenor.application.BaseApplication;
import com.cylenor.data.AddressData;
import com.cylenor.data.CodeData;
import com.cylenor.data.SaveComData;
import com.cylenor.data.UserData;
import com.cylenor.db.XmlFun;
import com.cylenor.http.HttpGetBack;
import com.cylenor.http.TaskProcessor;
import com.cylenor.utils.KBConfig;
import com.cylenor.utils.KBSpreferences;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class LoadActivity extends Activity implements TaskProcessor{

	/**
	 * Created only on the non-first-install path. Messages 1 and 3 both open MainActivity and
	 * finish; message 2 requests the default address list with flag 17.
	 */
	private Handler myHandle;
	private String path;
	private boolean isFile = false;

	private boolean isup = false;
	/**
	 * Filled by getFromFile and read again in getResult, so they must be set before the login
	 * request is sent.
	 */
	private String mobile = "";
	private String pwd = "";
	BaseApplication application;
	private boolean WxLogin;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_load);
		
		application = (BaseApplication) getApplicationContext();
		KBSpreferences.initPreferences(this);
		
		path = this.getFilesDir().getPath();
		path += "/bananatree.xml";
		
		// A null mark and an empty mark both count as a first install.
		if (KBConfig.getFirstInstall() == null || KBConfig.getFirstInstall().length() == 0) {
			Intent intent = new Intent(this, GuideActivity.class);
			startActivity(intent);
		}else {
			// Any failure, a missing file included, just leaves the community unset.
			try { // the community chosen before (com.xml)
				SaveComData com = XmlFun.getCom(new FileInputStream(getFilesDir().getPath() + "/com.xml"));
				application.setCommunityID(com.getComId());
				application.setCommunityName(com.getComName());
			} catch (Exception e) {
				Log.v("res", "no community chosen yet");
			}
			myHandle = new Handler() {
				public void handleMessage(Message msg) {
					Log.v("res"," com = "+application.getCommunityName());
					
					if (msg.what == 2) {
						String Params = "";
							Params = "cmd=getAddressList&memberID="
									+ application.getMemberID() + "&getDefault=1&token="
									+ application.getMytoken();
						
						new HttpGetBack(LoadActivity.this, 17, false).getCataJson("member", Params);
					}
					if (msg.what == 1) {
						Intent tent = new Intent(LoadActivity.this,
								MainActivity.class);
						startActivity(tent);
						finish();
					}
					
					if (msg.what == 3) {
						Intent tent = new Intent(LoadActivity.this,
								MainActivity.class);
						startActivity(tent);
						finish();
					}

					super.handleMessage(msg);
				}
			};
			// Being offline only shows a toast; startup continues regardless.
			boolean net_state = HttpGetBack.isNetworkConnected(this);
			if (!net_state) {

				Toast.makeText(this, "网络不给力，请确认您的网络连接", Toast.LENGTH_LONG).show();
			}
			Log.v("res ", "res---path is null? " + path);

			if (fileIsExists(path)) { // 存在

				isFile = true;

				if (getFromFile()) {

					String Params = "cmd=login&u=" + mobile + "&p=" + pwd;
					new HttpGetBack(LoadActivity.this, 8, false).getCataJson("member", Params);
				} else { // unreadable: as if it did not exist
					myHandle.sendEmptyMessageDelayed(1, 500);
				}
				
			} else { // 不存在
				
				Log.v("res ", "res---path is null ");
				myHandle.sendEmptyMessageDelayed(1, 500);

			}
		}
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Reports the activity's resume and pause to JPush.
		JPushInterface.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(this);
	}

	/**
	 * Reads the stored login from bananatree.xml and uses only the first record. Returns false
	 * when the file cannot be opened or parsed or holds no record, and mobile and pwd then stay
	 * unchanged.
	 */
	private boolean getFromFile() {
		FileInputStream is1;
		List<CodeData> persons = new ArrayList<CodeData>();
		try {
			is1 = new FileInputStream(path);
			// 解析 xml 文件
			persons = XmlFun.getPersons(is1);
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
			return false;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		if (persons.isEmpty()) return false; // an empty file holds no login
		mobile = persons.get(0).getCode();
		pwd = persons.get(0).getPwd();

		return true;

	}

	/**
	 * Returns true for any existing path, a directory included, and false for a missing path or
	 * any exception during the check.
	 */
	public static boolean fileIsExists(String strFile) {
		try {
			File f = new File(strFile);
			if (!f.exists()) {
				return false;
			}

		} catch (Exception e) {
			return false;
		}

		return true;
	}

	@Override
	public void getResult(String result, int flag) {
		Log.v("back res ======== ",result);
		if (result.length() == 0) {
			Toast.makeText(this, getString(R.string.nolianjie), Toast.LENGTH_LONG).show();
		} else {
			if(result.equals("-1")){
				Toast.makeText(this, "网络连接失败,请重试", Toast.LENGTH_LONG).show();
			}else{
				try {
					JSONObject jsonObject = new JSONObject(result);
					if(jsonObject.getString("code").equals("0")){
						if (flag == 17) {
							// The loop overwrites ReceiveID on each pass, so with several
							// addresses the last element's ID is kept.
							JSONArray jsonObjs = new JSONObject(result).getJSONArray("data");
							
							for (int i = 0; i < jsonObjs.length(); i++) {
								String jsondata = jsonObjs.getString(i);
								Gson gson = new Gson();
								AddressData address = gson.fromJson(jsondata,
										AddressData.class);
								application.setReceiveID(address.getID());
							}
							
							// With an empty data array ReceiveID is left as it was, but
							// MainActivity still opens.
							Intent tent = new Intent(this, MainActivity.class);
							startActivity(tent);
							finish();
							return;
						} else {
							String jsondata = jsonObject.getString("data");
							Gson gson = new Gson();
							UserData user = gson.fromJson(jsondata, UserData.class);
		
							Log.v("res = id = ", user.getID());
							
							BaseApplication application = (BaseApplication) getApplicationContext();
							application.setMemberID(user.getID());
							application.setMytoken(user.getToKen());
							// The mobile and pwd read by getFromFile are stored alongside the
							// server's user data.
							application.setMypwd(pwd);
							application.setMobile(mobile);
							application.setIntegral(user.getIntegral());
							application.setMyUser(user);
							application.setSendMoney(user.getSendMoney());
							application.setInvitationCode(user.getInvitationCode());
							//获取当前购物车
							application.setiShopCarNum(user.getCartGoodsCount());
							
							// The alias is the mobile number with "android" appended; the callback
							// only logs the result code.
							JPushInterface.setAlias(this, mobile + "android", new TagAliasCallback() {
								
								@Override
								public void gotResult(int code, String alias, Set<String> tags) {
									Log.v("res", "setAlias result = "+code + "---"+alias);
								}
							});
		
							// The sign flag is set only when IsSign is "1" and is not reset to
							// false here.
							if (user.getIsSign().equals("1")) {
								application.setHasSignal(true);
							}
		
							// Goes through the handler with the same 500 ms delay as the no-login
							// path before message 3 opens MainActivity.
							myHandle.sendEmptyMessageDelayed(3, 500);
							return;
						}
								 
					} else {
						// For a non-zero code the data field is shown as the toast text, then
						// control falls to the MainActivity fallback below.
						Toast.makeText(this, jsonObject.getString("data"), Toast.LENGTH_SHORT).show();
					}
					
				} catch (Exception e) {
					
				}
			}
			
		}

		if (flag == 17 || flag == 8) {
			Intent tent = new Intent(this, MainActivity.class);
			startActivity(tent);
			finish();
		}

	}
	
}

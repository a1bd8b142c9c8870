/*
 * Screen for adding a delivery address, or for editing and deleting one, chosen by the action
 * extra. In edit mode the form is filled from an AddressData extra. The sure button checks the
 * input, builds an encoded parameter string and sends addAddress (key 6) or editAddress (key 61)
 * through HttpGetBack; delete sends delAddress (key 12). getResult handles a reply by its key: on
 * code 0 it returns result code 9, 12 or 11 and finishes, and on code 1 it opens login.
 */
package com.cylenor.suystore;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.velvolix.wangzuwang.R;
import com.cylenor.application.BaseApplication;
import com.cylenor.data.AddressData;
import com.cylenor.http.HttpGetBack;
import com.cylenor.http.TaskProcessor;

import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * 添加地址，传入action选择编辑和添加 ，确认就调用增加地址的接口 ，完成后退出
 */
public class AddAddressActivity extends Activity implements TaskProcessor{

	@ViewInject(R.id.txt_showadd)	TextView txt_showadd;
	@ViewInject(R.id.checkBox_default) private CheckBox checkBox_default;		//默认地址的开关
	@ViewInject(R.id.edit_name) private EditText edit_name;	//收货人姓名
	@ViewInject(R.id.edit_phonenum) private EditText edit_phonenum;	//手机号
	@ViewInject(R.id.edit_area) private TextView edit_area;		//选择地区
	@ViewInject(R.id.edit_detail) private EditText edit_detail;	//详细地址
	@ViewInject(R.id.btn_deladd) private Button btn_deladd;		//删除确认按钮

	private boolean addflag=true;		//false 为编辑，true为增加
	private String addressID="";		//当编辑的时候，保存编辑的地址ID
	private String code="";				//当选择区域返回之后，接收里面的code的用户地址省市区的代码

	private  static Gson gson = new Gson();
	/**
	 * The sure button fills this object; after a successful add or edit it is returned to the
	 * caller with its ID set.
	 */
	AddressData address=new AddressData();
	BaseApplication application;

	/**
	 * When true, a successful add only stores the new ID and does not return the address to the
	 * caller.
	 */
	boolean isClose=false;		//判断页面是否直接关闭页面

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_address);
		ViewUtils.inject(this);

		Intent tent=getIntent();
		String action=new String();
		// The caller must pass the action extra; any value other than "edit" leaves the screen in
		// add mode.
		action =tent.getStringExtra("action");
		
		btn_deladd.setVisibility(View.GONE);  //先把删除地址按钮隐藏

		application=(BaseApplication)getApplicationContext();

		if(action.equals("edit")){
			txt_showadd.setText("编辑地址");
			btn_deladd.setVisibility(View.VISIBLE);		//显示删除地址按钮

			addflag=false;
			// This local hides the address field: the form is filled from the extra, and the field
			// stays empty until the sure button fills it.
			AddressData address =(AddressData)tent.getExtras().getSerializable("address");
			edit_name.setText(address.getReceiveName());
			edit_area.setText(address.getReceiveRegionName());
			edit_detail.setText(address.getReceiveDetailAddress());
			edit_phonenum.setText(address.getReceiveMobile());
			// A default flag of 0 means default here, so 0 checks the box and any other value
			// leaves it unchecked.
			if( address.getIsDefaultAddress()==0){
				checkBox_default.setChecked(true);
			}
			// Kept so the delete and edit requests, and the returned result, carry this address's
			// ID.
			addressID=address.getID();
			// Keeping the old region code means an edit without a new area pick still sends the
			// code.
			code=address.getReceiveRegionCode();
		}

		iv_back = (ImageView)findViewById(R.id.iv_back);
		iv_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	};

	/**
	 * 删除这个地址
	 */
	@OnClick(R.id.btn_deladd)
	private void OnClickDeladd(View v){
		BaseApplication application =(BaseApplication)getApplicationContext();
		String sendParams ="cmd=delAddress"
				+"&memberID="+application.getMemberID()
				+"&AddressID="+addressID
				+"&token="+application.getMytoken();

		// Key 12 tells getResult that the reply belongs to a delete.
		new HttpGetBack(this, 12, true).getCataJson("member",sendParams) ;		//进行删除地址操作
	}

	private ImageView iv_back;
	/**
	 * 确认按钮，点击了就调用接口，添加这个收货地址 ，然后关闭当前页面，返回上一页
	 */
	@OnClick(R.id.btn_sure)
	private void OnClickAddress(View v){
		// Checks run in the order phone, name, area, detail, and the first failure shows its toast
		// and stops. The phone length is checked without trimming, so any 11 characters pass,
		// spaces included, while 10 or 12 fail.
		if(edit_phonenum.getText()==null||edit_phonenum.getText().toString().trim().equals("")||edit_phonenum.getText().toString().length()!=11){
			Toast.makeText(this, "请输入11位 手机号码", Toast.LENGTH_SHORT).show();
			return;
		}
		if(edit_name.getText()==null||edit_name.getText().toString().trim().equals("")){
			Toast.makeText(this, "请输入收货人姓名", Toast.LENGTH_SHORT).show();
			return;
		}
		if(edit_area.getText()==null||edit_area.getText().toString().trim().equals("")){
			Toast.makeText(this, "请选择区域", Toast.LENGTH_SHORT).show();
			return;
		}
		if(edit_detail.getText()==null||edit_detail.getText().toString().trim().equals("")){
			Toast.makeText(this, "请输入详细地址", Toast.LENGTH_SHORT).show();
			return;
		}

		address.setReceiveName(edit_name.getText().toString());
		address.setReceiveMobile(edit_phonenum.getText().toString());

		address.setReceiveRegionName(edit_area.getText().toString());
		address.setReceiveDetailAddress(edit_detail.getText().toString());
		address.setReceiveRegionCode(code);

		// The flag is inverted: checked stores 0 and unchecked stores 1, the same reading onCreate
		// uses.
		if(checkBox_default.isChecked()){
			address.setIsDefaultAddress(0);
		}else {
			address.setIsDefaultAddress(1);
		}
		
		BaseApplication application =(BaseApplication)getApplicationContext();
		// Text fields are URL-encoded as UTF-8 so characters such as & or = don't split the query;
		// code is appended as is. The leading & lets this string follow memberID.
		String addressParams="&ReceiveName="+ urlEncode(edit_name.getText().toString())
				+"&ReceiveMobile="+urlEncode(edit_phonenum.getText().toString())
				+"&ReceiveRegionName="+urlEncode(edit_area.getText().toString())
				+"&ReceiveRegionCode="+code
				+"&ReceiveDetailAddress="+urlEncode(edit_detail.getText().toString())
				+"&IsDefaultAdress="+address.getIsDefaultAddress();
		
		// Key 6 for add and key 61 for edit tell getResult which reply it is handling.
		if(addflag){//为增加
			String sendParams ="cmd=addAddress"
					+"&memberID="+application.getMemberID()
					+addressParams
					+"&token="+application.getMytoken();

			new HttpGetBack(this, 6, true).getCataJson("member",sendParams) ;			//进行增加地址操作
		}else{
			/**
			 * 编辑
			 */
			String sendParams ="cmd=editAddress"
					+"&memberID="+application.getMemberID()
					+"&AddressID="+addressID
					+addressParams
					+"&token="+application.getMytoken();

			new HttpGetBack(this, 61, true).getCataJson("member",sendParams) ;		//进行编辑
		}
	}

	/**
	 * 把字符串按UTF-8进行URL编码
	 * @param str  要转的字段
	 * @return  返回转换后的值，失败时返回空字符串
	 */
	private String urlEncode(String str){
		String encoded = "";
		try {
			// A null str throws inside encode and is caught here, so the field is sent blank.
			encoded = URLEncoder.encode(str,"UTF-8");
		} catch (Exception e) {
		}
		return encoded;
	}


	@OnClick(R.id.btn_back)
	private void OnClickBack(View v){
		finish();

	}

	/**
	 * 点击区域，到选择区域
	 */
	@OnClick(R.id.txt_area)
	private void OnClickArea(View v){
		Intent intent = new Intent();
		intent.setClass(this, SelectAreaActivity.class);
		// getResult is not involved here; onActivityResult matches request code 10.
		startActivityForResult(intent,10);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 10 from the area picker counts; any other result keeps the old area
		// text and code.
		if (requestCode == 10 && resultCode == 10) {
			Bundle extras = data.getExtras();
			edit_area.setText(extras.getString("city"));
			code=extras.getString("code");
		}
	}

	@Override
	public void getResult(String back, int key) {
		Log.v("back res", back);
		// An empty reply and "-1" are both treated as network failures before any JSON is parsed.
		if(back.length() == 0){
			Toast.makeText(this, "网络不给力，请确认您的网络连接",Toast.LENGTH_LONG).show();
		}else if(back.equals("-1")){
			Toast.makeText(this, "网络连接失败,请重试",Toast.LENGTH_LONG).show();
		}else{
			try {
				JSONObject jsonObject = new JSONObject(back);
				// code "0" means success, and the branch taken then depends on the request key.
				if(jsonObject.getString("code").equals("0")){
					if(key==12){
						Toast.makeText(AddAddressActivity.this,"删除地址成功", Toast.LENGTH_LONG).show();
						Intent tent=getIntent();
						Bundle bundle= new Bundle();
						bundle.putString("del", addressID);			//返回被删除的addressID
						tent.putExtras(bundle);
						// Result code 11 tells the caller the address was deleted; 12 below means
						// edited and 9 means added.
						setResult(11,tent);
						finish();
					}else if(key==61){			//编辑完成，返回修改后的地址
						Toast.makeText(AddAddressActivity.this,"修改地址成功", Toast.LENGTH_LONG).show();
						Intent tent=getIntent();
						Bundle bundle= new Bundle();
						// The edited ID is set on the filled address so the caller can match it to
						// the old entry.
						address.setID(addressID);
						bundle.putSerializable("address", address);
						tent.putExtras(bundle);
						setResult(12,tent);
						finish();
					}else{						//添加地址完成，设置默认地址，然后退回
						Toast.makeText(AddAddressActivity.this,"添加地址成功", Toast.LENGTH_LONG).show();
						if(isClose){
							// On a successful add, data holds the new address ID.
							String data= jsonObject.getString("data");
							if(data!=null){
								address.setID(data);
								application.setReceiveID(data);
							}
						}else{
							Intent tent=getIntent();
							Bundle bundle= new Bundle();
							String data= jsonObject.getString("data");
							address.setID(data);
							bundle.putSerializable("address", address);
							tent.putExtras(bundle);
							setResult(9,tent);
							// Only a new default address (flag 0) that has an ID becomes the
							// application's receive ID.
							if(address.getIsDefaultAddress()==0&&data!=null){
								application.setReceiveID(data);//设置默认地址
							}
						}
						finish();
					}
				}else if(jsonObject.getString("code").equals("1")){
					// Shows the server message and opens login, but this screen stays open behind
					// it.
					Toast.makeText(AddAddressActivity.this, jsonObject.optString("data")+"请重新登录", Toast.LENGTH_LONG).show();
					Intent intent =new Intent();
					intent.setClass(AddAddressActivity.this, LoginActivity.class);
					startActivity(intent);
				}else{
					Toast.makeText(AddAddressActivity.this, jsonObject.optString("data"), Toast.LENGTH_LONG).show();
				}
			} catch (Exception e) {
				// Parse errors or a missing code key are only logged, and the user sees no
				// message.
				Log.v("res err = ", e.toString());
			}
		}
	}
}

/*
 * Shows and edits the signed-in member's profile: nickname, mobile, sex, birthday, invitation code
 * and round avatar, all filled from the BaseApplication user on create. A new avatar comes from
 * the camera or the picker and goes through the crop activity. It is then saved as a JPEG under
 * BaseApplication.IMAG_PATH, which sets imageface_path and imageface_name. On confirm, valid input
 * drives mHand: message 33 uploads the saved file over FTP, while 100 or FTP_UPLOADFILE_SUCCESS
 * posts the UpdateMember request. getResult handles the reply, copying the edited values back into
 * the application on code "0" and closing the screen.
 */
package com.cylenor.bananatree;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.velvolix.wangzuwang.R;
import com.cylenor.application.BaseApplication;
import com.cylenor.utils.GetPathFromUri4kitkat;
import com.cylenor.http.DensityUtil;
import com.cylenor.http.HttpGetBack;
import com.cylenor.http.TaskProcessor;
import com.cylenor.suystore.AddressActivity;
import com.cylenor.suystore.ChangePwdActivity;
import com.cylenor.suystore.IntegralActivity;
import com.cylenor.suystore.LoginActivity;
import com.cylenor.utils.FTPService;
import com.cylenor.zxing.view.DatePickerDialog;
import com.cylenor.zxing.view.RoundImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

/**
 * Implements TaskProcessor so HTTP replies arrive in getResult, and View.OnClickListener for the
 * three rows wired in initView; the other handlers are bound by ViewUtils.inject through their
 * xUtils annotations.
 */
public class PersonActivity extends Activity implements TaskProcessor, View.OnClickListener{
	/**
	 * Message codes for the upload outcome, matched in mHand next to the local codes 33, which
	 * starts the upload, and 100, which sends the update without a new photo.
	 */
	@SuppressLint("SdCardPath")
	private final int  FTP_UPLOADFILE_SUCCESS = 3;
	private final int  FTP_UPLOADFILE_FAILT = 4;
	/**
	 * Request code for the camera capture; its result goes on to the crop step with code 5.
	 */
	private static final int CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE = 100;
	 public static final int MEDIA_TYPE_IMAGE = 1;
	 public static final int MEDIA_TYPE_VIDEO = 2;
	/**
	 * Modal progress dialog shown from OnClickOk until getResult or an upload failure dismisses
	 * it; the user cannot cancel it.
	 */
	private ProgressDialog           ConnectProgressDialog; 
	@ViewInject(R.id.radioButton_boy)
	RadioGroup radioButton_boy;
	@ViewInject(R.id.radioFemale)
	RadioButton radioFemale;
	@ViewInject(R.id.radioMale)
	RadioButton radioMale;
	@ViewInject(R.id.image_face)
	RoundImageView image_face;
	/**
	 * imageface_path is the local file of a newly cropped avatar and stays empty until one is
	 * made, which decides whether saving uploads first; imageface_name is the file name sent as
	 * photo, starting as the user's current photo.
	 */
	String imageface_path = "",imageface_name = "";
	@ViewInject(R.id.edit_nickname)
	EditText edit_nickname;
	@ViewInject(R.id.edit_phone)
	EditText edit_phone;
	@ViewInject(R.id.tv_birthday)
	TextView tv_birthday;
	/**
	 * Code stored in the application; when it is non-empty the code field is filled and made
	 * unfocusable.
	 */
	String invitationCode = "";
	/**
	 * Stops a second date dialog from stacking; it is set when a dialog is shown and cleared in
	 * dialogdo.
	 */
	private boolean open = false;
	private String tvcode = "";
	@ViewInject(R.id.relayout_birthday)
	RelativeLayout relayout_birthday;
	private RelativeLayout relayout_addressset;
	private RelativeLayout layout_mine_account;
	private RelativeLayout relayout_vip;
	View view_back;
	String comid = "";
	private EditText tv_code;
	private FTPService        ftp_image;
	/**
	 * sex uses 1 for male and 2 for female, matching the radio mapping set up in onCreate.
	 */
	int sex = 1, lenth = 0;
	BaseApplication   application;
	Handler myHandle;
	byte[] myb;
	// 显示图片的配置
	DisplayImageOptions options;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_person);
		// Injection must run before initView and before any use of the annotated fields, which
		// stay null until then.
		ViewUtils.inject(this);
		initView();
		image_face.setRectRadius(100);
		// Missing or failing avatar URLs fall back to no_photo, and loaded images are cached in
		// memory and on disk.
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.no_photo)
				.showImageOnFail(R.drawable.no_photo)
				.cacheInMemory(true).cacheOnDisc(true)
				.build();
		ftp_image = new FTPService(this, 2);
		ConnectProgressDialog = new ProgressDialog(this);
		ConnectProgressDialog.setCanceledOnTouchOutside(false);
		ConnectProgressDialog.setMessage("资料更新中...");
		ConnectProgressDialog.setCancelable(false);
		// The user, photo name and invitation code come from the application object, which holds
		// the session across activities.
		application  = (BaseApplication)getApplicationContext();
		imageface_name = application.getMyUser().getPhoto();
		invitationCode = application.getInvitationCode();
		if(application.isWxLogin()){
			// The account row is hidden when application.isWxLogin() is true.
			layout_mine_account.setVisibility(View.GONE);
		}
		if (!invitationCode.equals("")) {
			tv_code.setText(invitationCode);
			tv_code.setFocusable(false);
		} else {
			tv_code.setHint("请输入推荐码");
		}
		// Any stored sex other than 1 checks the female button, while sex keeps the stored value
		// until the radio selection changes.
		sex = application.getMyUser().getSex();
		if (application.getMyUser().getSex() == 1) {
			radioMale.setChecked(true);
			radioFemale.setChecked(false);
		} else {
			radioMale.setChecked(false);
			radioFemale.setChecked(true);
		}
		if (application.getMyUser().getPhoto() != null && application.getMyUser().getPhoto().length() != 0){
			String url = "";
			// The photo name is URL-encoded before joining the server folder, so a name such as a
			// b.jpg becomes a+b.jpg; if encoding throws, url stays empty and only the folder path
			// is requested.
			try {
				url = URLEncoder.encode(application.getMyUser().getPhoto(), "UTF-8");
			} catch (Exception e) {
			}
			url = "http://" + HttpGetBack.farmurl + "/farmftp/" + url;
			ImageLoader.getInstance().displayImage(url,image_face,options);
		}
		tv_code.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// The notice appears only while no code is stored and the field is still empty,
				// and it shows again each time the field gains focus.
				if (hasFocus && invitationCode.equals("")
						&& tv_code.getText().toString().equals("")) {
					AlertDialog.Builder builder = new AlertDialog.Builder(
							PersonActivity.this);
					builder.setTitle("提示");
					builder.setMessage("推荐码只能更改一次");
					builder.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							});
					builder.create().show();
				}
			}
		});
		// Joining with an empty string turns a null value into the text null instead of throwing.
		edit_nickname.setText("" + application.getMyUser().getNickName());
		edit_phone.setText("" + application.getMobile());
		tv_birthday.setText("" + application.getMyUser().getBirthday());
		radioButton_boy.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                // Only the two known IDs change sex; any other checked ID leaves it as it is.
                int radioButtonId = radioGroup.getCheckedRadioButtonId();
              if(radioButtonId ==  R.id.radioMale){
            	  sex = 1;
              }else if(radioButtonId ==  R.id.radioFemale){
            	  sex = 2;
              }
            }
        });
	}
	/**
	 * These views are looked up by hand rather than injected, and each row routes its clicks to
	 * onClick below.
	 */
	private void initView(){
		view_back = findViewById(R.id.view_back);
		relayout_addressset = (RelativeLayout)findViewById(R.id.relayout_addressset);
		relayout_vip = (RelativeLayout)findViewById(R.id.relayout_vip);
		tv_code = (EditText)findViewById(R.id.tv_code);
		layout_mine_account = (RelativeLayout)findViewById(R.id.layout_mine_account);
		relayout_addressset.setOnClickListener(this);
		relayout_vip.setOnClickListener(this);
		layout_mine_account.setOnClickListener(this);
	}
	
	@OnClick(R.id.relayout_birthday)
	private void onClickBirthday(View v) {
		DatePickerDialog mDialog = new DatePickerDialog(PersonActivity.this,
				R.style.MyDialog3);
		mDialog.setDialogDatePicker(dialogdatepicker);
		// A new dialog object is built on every tap, but it is shown only while open is false;
		// view_back becomes visible with it.
		if (!open) {
			open = true;
			view_back.setVisibility(View.VISIBLE);
			mDialog.show();
		}
	}

	@OnClick(R.id.button_ok)
	private void OnClickOk(View v) {
		// Checks run in order: empty nickname, empty phone, then a phone whose length is not
		// exactly 11. For example, a 10-digit number fails the third check.
		if (edit_nickname.getText().toString() == null
				|| edit_nickname.getText().toString().length() == 0) {
			Toast.makeText(this, "请填写您的昵称", Toast.LENGTH_LONG).show();
		}else if (edit_phone.getText().toString() == null
				|| edit_phone.getText().toString().length() == 0) {
			Toast.makeText(this, "请正确填写您的手机号", Toast.LENGTH_LONG).show();
		} else if (edit_phone.getText().toString() != null &&
				edit_phone.getText().toString().length() != 11) {
			Toast.makeText(this, "请正确填写您的手机号", Toast.LENGTH_LONG).show();
		} else {
			if (!ConnectProgressDialog.isShowing()){
				ConnectProgressDialog.show();// 显示进度对话框
			}		
			// tvcode is taken from the field only when no code was stored; getResult reads the
			// field again before saving it.
			if (invitationCode.equals("")) {
				if (!tv_code.getText().toString().equals("")) {
					tvcode = tv_code.getText().toString();
				} else {
					tvcode = "";
				}
			}
			// A path set by onActivityResult means a new avatar must be uploaded first (message
			// 33); otherwise the profile is sent at once (message 100).
			if(imageface_path!=null&&imageface_path.length()!=0){
				mHand.sendEmptyMessage(33);
			}else{
				mHand.sendEmptyMessage(100);
			}			
		}
	}
	@OnClick(R.id.button_back)
	private void OnClickBack(View v) {
		PersonActivity.this.finish();
	}
	@OnClick(R.id.image_face)
	private void OnClicFace(View v) {
		// Item 0 starts the camera, item 1 opens the content picker with request 20, and item 2
		// only closes the dialog.
		CharSequence[] items = { "相机","本地", "取消" };
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(null);
		builder.setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int item) {
				if (item == 0) {
					dialog.dismiss();
					 Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					    // create a file to save the image
					    fileUri = WriteActivity.getOutputMediaFileUri(MEDIA_TYPE_IMAGE); 
					      // set the image file name
					    intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri); 
					    // start the image capture Intent
					    startActivityForResult(intent, CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE);  
				} else if(item == 1){
					dialog.dismiss();
					Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
					intent.addCategory(Intent.CATEGORY_OPENABLE);
					intent.setType("image/*");
					startActivityForResult(intent, 20);
				}
				else if(item == 2){
					dialog.dismiss();
				}
			}  
		});
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Asks a crop activity for a square 320 by 320 image returned inline under data; this form
	 * always uses request code 2, while the two-argument form lets the caller choose the code.
	 */
	public void startPhotoZoom(File file) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(Uri.fromFile(file), "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 320);
		intent.putExtra("outputY", 320);
		intent.putExtra("return-data", true);
		intent.putExtra("scale", true);
		intent.putExtra("noFaceDetection", true); 
		startActivityForResult(intent, 2);
	}

	// 送货地址设置
	@OnClick(R.id.addressset)
	void OnCliCKAdd(View v) {
		Intent intent = new Intent();
		intent.setClass(this, AddressActivity.class);
		startActivity(intent);
	}
	@Override
	public void getResult(String res, int WHAT) {
		Log.v("res back = ", "" + res);
		if (res.length() == 0) {
			Toast.makeText(this, "网络不给力，请确认您的网络连接", Toast.LENGTH_LONG)
			.show();
		} else if (res.equals("-1")) {
			Toast.makeText(this, "网络连接失败,请重试", Toast.LENGTH_LONG).show();
		} else {
			// A missing code or data key throws and is swallowed, so no message appears, but the
			// progress dialog below still closes.
			try {
				JSONObject j = new JSONObject(res);
				String ss = j.getString("data");
				if (j.getString("code").equals("0")) {
					// The edited values are copied into the application only on success, so later
					// screens see them; imageface_name is either the new upload name or the
					// unchanged old photo.
					application.getMyUser().setPhoto(
							imageface_name);
					application.getMyUser().setNickName(
							edit_nickname.getText().toString().trim());
					application.setMobile(
							edit_phone.getText().toString().trim());
					application.getMyUser().setBirthday(
							tv_birthday.getText().toString().trim());
					application.getMyUser().setSex(sex);
					if (tv_code.getText() == null) {
						tvcode = "";
					} else {
						tvcode = tv_code.getText().toString();
					}
					application.setInvitationCode(tvcode);
					Toast.makeText(this, "更新资料成功~", Toast.LENGTH_LONG).show();
					finish();
				} else if (j.getString("code").equals("1")) {
					Toast.makeText(this, j.optString("data"), Toast.LENGTH_LONG)
					.show();
					Intent intent =new Intent();
					intent.setClass(this, LoginActivity.class);
					startActivity(intent);
				} else {
					Toast.makeText(this, ss, Toast.LENGTH_LONG).show();
				}
			} catch (Exception e) {
				
			}
		}
		// Runs on every path, including parse failures, so the modal dialog never stays open after
		// a reply.
		if (ConnectProgressDialog.isShowing())
			ConnectProgressDialog.dismiss();
	}
	private void SendToFTP(String filePath) {
		// Connects only when not already connected; an IllegalStateException from connecting is
		// logged and the upload is still attempted.
		try {
			if (!ftp_image.IsConnect()) {
				ftp_image.Connect(DensityUtil.FTP_Host, DensityUtil.FTP_Port, DensityUtil.FTP_IMAGE_User,
						DensityUtil.FTP_IMAGE_Pwd);
			}
		} catch (IllegalStateException e1) {
			e1.printStackTrace();
		}
		ftp_image.UpLoadFile(filePath);
	}
	DatePickerDialog.DialogDatePicker dialogdatepicker = new DatePickerDialog.DialogDatePicker() {

		@Override
		public void dialogdo(String txt, boolean flag) {
			view_back.setVisibility(View.GONE);
			open = false;
			if (flag) {
				if (!txt.equals("") && !txt.equals("")) {
					tv_birthday.setText(txt);
				}
			}
		}
	};

	/**
	 * Formats as yyyy-MM-dd with a new formatter on each call, so no formatter state is shared
	 * between callers.
	 */
	public static String getTime(Date tempDate) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		return sdf.format(tempDate);
	}
	private int  sendIndex = 0;
	/**
	 * Exposes mHand so that code holding this activity can post the message codes it handles.
	 */
	public Handler getHandler(){

		return mHand;
	}
	/**
	 * Target of the camera capture; it is set before the camera intent starts and read back in
	 * onActivityResult to locate the photo.
	 */
	private Uri fileUri;
	/**
	 * Runs the save steps on the main thread. 33 starts the upload, FTP_UPLOADFILE_FAILT only
	 * closes the progress dialog, and 100 and FTP_UPLOADFILE_SUCCESS each build and send an
	 * UpdateMember body of the same shape.
	 */
	private Handler mHand = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String nickname = "";
			switch(msg.what)
			{
			case 33:
				SendToFTP(imageface_path);
				break;
			case  FTP_UPLOADFILE_FAILT:
				if (ConnectProgressDialog.isShowing())
					ConnectProgressDialog.dismiss();
				break;
			case 100:
			
				try{
					// If encoding fails, the nickname is sent empty.
					nickname = URLEncoder.encode(edit_nickname.getText().toString(), "UTF-8");
				}catch (Exception e) {
				}
				// The nickname and the invitation code are URL-encoded. The other values are joined
				// into the body as they are.
				String body = "cmd=UpdateMember&memberID="
						+ application.getMemberID()
						+ "&nickname=" + nickname + "&sex=" + sex
						+ "&photo=" + imageface_name + "&InvitationCode="
						+ URLEncoder.encode(tv_code.getText().toString()) + "&Mobile="
						+ edit_phone.getText().toString() + "&birthday="
						+ tv_birthday.getText().toString() + "&token="
						+ application.getMytoken();
				// This activity is passed in when the request is made, and getResult, its
				// TaskProcessor callback, handles the reply.
				new HttpGetBack(PersonActivity.this,
						16, false)
				.getCataJson("member", body);
				break;
					// The update sent here carries the name of the image just uploaded.
					case FTP_UPLOADFILE_SUCCESS:
			
				try{
					nickname = URLEncoder.encode(edit_nickname.getText().toString(), "UTF-8");
				}catch (Exception e) {
				}
				String body1 = "cmd=UpdateMember&memberID="
						+ application.getMemberID()
						+ "&nickname=" + nickname + "&sex=" + sex
						+ "&photo=" + imageface_name + "&InvitationCode="
						+ URLEncoder.encode(tv_code.getText().toString())
						+ "&Mobile="+edit_phone.getText().toString()
						+ "&birthday="+tv_birthday.getText().toString()
						+ "&token="+application.getMytoken();
				new HttpGetBack(PersonActivity.this,
						16, false)
				.getCataJson("member", body1);
				break;
			}
		
		}
		
	};
	
	
	
    /**
     * Request codes 3 to 6 are crop results that carry the bitmap. Camera and picker results go on
     * to the crop step, each with its own code: 100 to 5, 105 to 6, 20 to 4, and 22 to 3. The pair
     * 11 and 11 is ignored, as is any cancelled result.
     */
    protected void onActivityResult(int requestCode, int resultCode,Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    Log.v("resTra", "requestCode  ："+requestCode+"resultCode  ："+resultCode+"data  ："+data);
    if(requestCode == 11&&resultCode == 11){
    	
    }else if (resultCode != RESULT_CANCELED) {
    	if (requestCode == 6 || requestCode == 3 || requestCode == 4 || requestCode==5) {
    		  Bundle extras = data.getExtras();
    		if (extras != null) {
    			Bitmap photo = extras.getParcelable("data");
    			new BitmapDrawable(photo);
    			ByteArrayOutputStream baos = new ByteArrayOutputStream();
    			// The bitmap is saved as JPEG at quality 80. The name adds a 14-digit
    			// yyyyMMddHHmmss stamp after An_Head, so each crop writes a new file and
    			// imageface_name matches it.
    			photo.compress(Bitmap.CompressFormat.JPEG, 80, baos);
    			byte[] myb = baos.toByteArray();
    			try {
    				SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
    				Date curDate = new Date(System.currentTimeMillis());//获取当前时间       
    				String str = sdf.format(curDate);
    				String path = BaseApplication.IMAG_PATH + "/An_Head"
    						+ str + ".jpg";
    				File file = new File(path);
    				FileOutputStream fileOutput = new FileOutputStream(file);
    				if (!file.exists()) {
    					file.createNewFile();
    				}
    				fileOutput.write(myb);
    				fileOutput.flush();
    				fileOutput.close();
    				// Setting imageface_path here is what makes the next save upload this file
    				// before sending the update.
    				imageface_path = path;
    				Log.v("res", "imageface_path============ " + imageface_path);
    				imageface_name = "An_Head" + str + ".jpg";
    				// The preview loads the local file through the image loader using the file
    				// scheme.
    				ImageLoader.getInstance().displayImage("file://" + imageface_path,image_face);	
    				Log.v("res", "imageface_name============ " + imageface_name);
    				Log.v("res", " file path == "+path);
    				switch (requestCode) {
    				case 6:
    					break;
    				default:
    					break;
    				}

    			} catch (Exception e) {
    			}
    		}
    		
    	}else if (resultCode == RESULT_OK) {
    		if (CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE == requestCode||requestCode==105 ) {  
    			
    				Log.v("res", "CAPTURE_IMAGE");
    				if (RESULT_OK == resultCode) {
    					// fileUri must still hold the value set when the camera started, because
    					// the captured photo is found only through it.
    					Log.v("res url = ", fileUri.getPath());
    					File f = new File(fileUri.getPath());
    					if(requestCode==CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE){
    						startPhotoZoom(f,5);
    					}else if(requestCode==105){
    						startPhotoZoom(f,6);
    					}
    		        }  
			}else  if (requestCode == 20||requestCode==22) {
				 
    			 Uri originalUri = data.getData();        //获得图片的uri 
    			 String[] proj = {MediaStore.Images.Media.DATA};
    			// 好像是android多媒体数据库的封装接口，具体的看Android文档
    			Cursor cursor = managedQuery(originalUri, proj, null, null, null); 
    			String path = "";
    			 //按我个人理解 这个是获得用户选择的图片的索引值
    			 if(null!=cursor){
    				 int column_index = 0;
    				 try {
    					 column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
    				 } catch (Exception e) {
    					 Log.v("resTra", "e = " + e.toString());
    					 Toast.makeText(PersonActivity.this, "请选择图片", Toast.LENGTH_SHORT)
    					 .show();
    					 return;
    				 }
    				 cursor.moveToFirst();
    				 //最后根据索引值获取图片路径
    				 if (Build.VERSION.SDK_INT >= 19) {
    			            path = GetPathFromUri4kitkat.getPath(this, originalUri); //调这个函数来获得正确的路径
    			        } else {
    			        		path = cursor.getString(column_index);
    			        }
    			 }else{
    				 // Without a cursor, the URI's own path is used as the file path.
    				 path = data.getData().getPath();
    			 } 
    			 File f = new File(path);
    			 if(requestCode == 22){
    				 startPhotoZoom(f,3);
    			 }else{
    				 startPhotoZoom(f,4);
    			 }

    		}
    	}
    }
}
    /**
     * Same crop request as the one-argument form, but the result comes back under codetag, which
     * is how onActivityResult tells camera crops from picker crops.
     */
    public void startPhotoZoom(File file,int codetag) {
    	Intent intent = new Intent("com.android.camera.action.CROP");
    	intent.setDataAndType(Uri.fromFile(file), "image/*");
    	intent.putExtra("crop", "true");
    	intent.putExtra("aspectX", 1);
    	intent.putExtra("aspectY", 1);
    	intent.putExtra("outputX", 320);
    	intent.putExtra("outputY", 320);
    	intent.putExtra("return-data", true);
    	intent.putExtra("scale", true);
    	intent.putExtra("noFaceDetection", true);
    	startActivityForResult(intent, codetag);
    }
	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.relayout_addressset://地址
			if(application.getMemberID()==null){
				Toast.makeText(getApplicationContext(), "您还未登录,请登录", Toast.LENGTH_SHORT).show();
				intent.setClass(this, LoginActivity.class);
				startActivity(intent);
			}else{
				intent.setClass(this, AddressActivity.class);
				startActivity(intent);
			}
			
			break;
		case R.id.relayout_vip://积分
			if(application.getMemberID()==null){
				Toast.makeText(getApplicationContext(), "您还未登录,请登录", Toast.LENGTH_SHORT).show();
				intent.setClass(this, LoginActivity.class);
				startActivity(intent);
			}else{
				intent.setClass(this, IntegralActivity.class);
				startActivity(intent);
			}
			
			break;
		case R.id.layout_mine_account://安全
			if(application.getMemberID()==null){
				Toast.makeText(getApplicationContext(), "您还未登录,请登录", Toast.LENGTH_SHORT).show();
				intent.setClass(this, LoginActivity.class);
				startActivity(intent);
			}else{
				intent.setClass(this, ChangePwdActivity.class);
				startActivity(intent);
			}
			
			break;
		default:
			break;
		}
		
	}
}

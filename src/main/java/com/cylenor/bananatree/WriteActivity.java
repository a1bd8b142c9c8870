/*
 * Lets a member write a forum post with text and up to six pictures, taken with the camera or
 * picked from storage, and sends it to the bbs endpoint with the AddPost command. Each chosen path
 * goes into a list that stays aligned with the thumbnails in the flow layout, and tapping a
 * thumbnail can remove both. On send, a post without pictures is submitted at once; otherwise a
 * background thread uploads each picture and the handler gathers the returned names before
 * submitting. Every reply arrives in getResult, which on code 0 hands the post back to the caller
 * with result code 9 and closes.
 */
package com.cylenor.bananatree;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.velvolix.wangzuwang.R;
import com.cylenor.application.BaseApplication;
import com.cylenor.utils.GetPathFromUri4kitkat;
import com.cylenor.data.ComData;
import com.cylenor.http.HttpGetBack;
import com.cylenor.http.SendImage;
import com.cylenor.http.TaskProcessor;
import com.cylenor.pd.Dialog_Go;
import com.cylenor.ui.viewpaper.FlowLayout;

import java.io.File;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONObject;

public class WriteActivity extends Activity implements TaskProcessor{
	/**
	 * Holds the post being written; it is filled on send and returned to the caller once the
	 * server accepts it.
	 */
	ComData data = new ComData();
	@ViewInject(R.id.edit_data)
	EditText edit_data;
	@ViewInject(R.id.get_camera1)
	private ImageView get_camera1;
	FlowLayout mLinearLayout ;
	BaseApplication application;
	Handler myHandle;
	public static final int MEDIA_TYPE_IMAGE = 1;
	public static final int MEDIA_TYPE_VIDEO = 2;
	public static final String IMAGE_PATH = Environment.getExternalStorageDirectory()
			+"/photo_play/";
	private static final int CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE = 100;
	private static final int CAPTURE_VIDEO_ACTIVITY_REQUEST_CODE = 200;
	private int MealType ;
	private String pickedPath="";
	private String pickedName;
	/**
	 * Absolute paths of the chosen pictures, appended in the same order as their thumbnails, so
	 * entry k belongs to layout child k+1; the picker button stops adding at six.
	 */
	private ArrayList<String> szfilename = new ArrayList<String>();
	ArrayList<String> Strpic = new ArrayList<String>();			//图片参数
	String pressPath="";				//压缩后的图片
	ProgressDialog pd = null;
	Boolean isChange =false;
	private Uri fileUri;       // file url to store image/video
	int viewIndex = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_write);
		ViewUtils.inject(this);
		mLinearLayout = (FlowLayout)findViewById(R.id.hscroolview);
		// Directory in app-private storage that is handed to the uploader with each picture.
		pressPath = getFilesDir().getPath()+"/compress/";
		application = (BaseApplication) getApplicationContext();
		if(savedInstanceState != null){
			fileUri = savedInstanceState.getParcelable("fileUri");
		}
		// Message 2 carries one uploaded image name. Message 3 is queued only after every upload
		// call has returned, and it sends the post, or reports a failed request when an image
		// did not upload.
		myHandle = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				if(msg.what==2){
					Log.v("res name = ", msg.obj.toString());
					Strpic.add(msg.obj.toString());
				}
			
				if(msg.what==3){//处理完成,提交给后台
					// Fewer names than files means at least one upload produced no name, so the
					// network-failure path is taken: the retry toast shows and the progress dialog
					// closes.
					if(Strpic.size()<szfilename.size()){
						getResult("-1",16);
						return;
					}
					// Names are joined with commas in arrival order, so a, b and c become "a,b,c".
					// The list has at least one entry here, because message 3 is only sent when
					// files exist and the check above passed.
					String strPic = "";
					strPic+=Strpic.get(0);
					for(int i=1;i<Strpic.size();i++){
						strPic+=","+Strpic.get(i);
					}
					data.setPostPic(strPic);
					String sendParams ="cmd=AddPost&memberID="+application.getMemberID()
							+"&boardID=1"
							+"&posttitle="+toUtf8(data.getPostTitle())
							+"&postcontent="+toUtf8(data.getPostContent())
							+"&PostPic="+strPic
							+"&token="+application.getMytoken();
					// The server's reply comes back through getResult.
					HttpGetBack http = new HttpGetBack(WriteActivity.this,16,false);
					http.getCataJson("bbs", sendParams);
				}
			}
		};
	}
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The camera may outlive this screen; its picture's address is needed when it returns.
		outState.putParcelable("fileUri", fileUri);
	}
	@OnClick(R.id.button_back)
	private void OnClickBack(View view){
		finish();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closing a dialog that is still showing when the activity goes away avoids a leaked
		// window.
		if(pd!=null&&pd.isShowing()){
			pd.dismiss();
		}
	}

	@OnClick(R.id.button_send)
	private void onClickSend(View view){
		// An empty post is refused before any dialog or request starts.
		if(edit_data.getText().toString()==null || edit_data.getText().toString().length()==0){
			Toast.makeText(this, "请输入内容,谢谢~", Toast.LENGTH_SHORT).show();
			return;
		}
		// The post time is formatted to the minute and only stored in the local ComData; it is not
		// part of the request.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		Date curDate = new Date(System.currentTimeMillis());
		//获取当前时间
		String str = formatter.format(curDate);
		
		pd = Dialog_Go.getProgressDialog(WriteActivity.this);
		data.setPostContent(edit_data.getText().toString());
		data.setPostTitle("");
		data.setPostTime(str);
		data.setMemberNickName(application.getMyUser().getNickName());
		// Integer.parseInt throws if the stored member id is not a decimal number.
		data.setMembertID(Integer.parseInt(application.getMemberID()));
		Log.v("res size = ", szfilename.size()+"");
		if(szfilename.size()!=0){
			// Names from an earlier send are cleared, so the count check in the handler compares
			// only this round's uploads.
			Strpic.clear();
			new Thread(new Runnable() {
				@Override
				public void run() {
					for(int i=0;i<szfilename.size();i++){
							// Each upload name joins a timestamp to the second with the loop
							// index, so two pictures sent in the same second still differ, for
							// example mypci<time>0.jpg and mypci<time>1.jpg.
							SimpleDateFormat formatter = new SimpleDateFormat("yyyMMddHHmmss");
							Date curDate = new Date(System.currentTimeMillis());
							String str = formatter.format(curDate);
							SendImage.SendImageHttp(szfilename.get(i), "mypci"+str+i+".jpg", myHandle, pressPath);
					}
					myHandle.sendEmptyMessage(3);
				}
			}).start();
		}else{
			// With no pictures the post goes out directly, with an empty PostPic value.
			String sendParams ="cmd=AddPost&memberID="+application.getMemberID()
					+"&boardID=1"
					+"&posttitle="+toUtf8(data.getPostTitle())
					+"&postcontent="+toUtf8(data.getPostContent())
					+"&PostPic="
					+"&token="+application.getMytoken();
			HttpGetBack http = new HttpGetBack(WriteActivity.this,16,false);
			http.getCataJson("bbs", sendParams);
		}
	}
	//下面进行编码转化
		private String toUtf8(String src){
			   // Null or unencodable input yields the empty string, because the exception is
			   // swallowed; spaces become "+" as in form encoding.
			   String encoded="";
			   try {
				   encoded=URLEncoder.encode(src, "UTF-8");
			   }  catch (Exception e) {
			   } 
			   return encoded;
		   }
	@OnClick(R.id.get_camera1)
	private void OnClickGetCamera(View view){
		Log.v("res", "msg");
		if(szfilename.size()==6){
			Toast.makeText(this, "图片最多只能添加6张哦~", Toast.LENGTH_SHORT).show();
		}
		else{
		final CharSequence[] items = {"相机","本地"};
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(null);
		builder.setItems(items, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				if(item==0){
					dialog.dismiss();
					Log.v("res","Take Picture Button Click");
					Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
	               // The camera writes straight into this file, and its URI is kept in a field
	               // because the path is read from it when the camera returns.
	               fileUri =  getOutputMediaFileUri(MEDIA_TYPE_IMAGE);
	               intent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT,fileUri);
	               startActivityForResult(intent, CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE);
				}else if(item==1){
					dialog.dismiss();
					Intent i = new Intent(Intent.ACTION_GET_CONTENT);  
			        i.addCategory(Intent.CATEGORY_OPENABLE);
			        i.setType("image/*");
			        // Request code 2 is neither capture code, so its result takes the content-pick
			        // branch in onActivityResult.
			        startActivityForResult(i, 2); 
				}
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	  }
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled or failed pick adds nothing and only shows a toast.
		if(resultCode==RESULT_OK){
		// Any request code other than the two capture codes is treated as a content pick.
		if (CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE != requestCode && requestCode != CAPTURE_VIDEO_ACTIVITY_REQUEST_CODE) {
			Uri uri = data.getData();
			String[] proj = { MediaStore.Images.Media.DATA };
			Cursor cursor = managedQuery(uri, proj, null, null, null);
			int column_index = 0;
			// Below API 19, if the returned content has no _data column, the pick is rejected and
			// nothing is added; from API 19 the helper below finds the path of a document URI.
			try {
				column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			} catch (Exception e) {
				if(Build.VERSION.SDK_INT < 19 || cursor == null){
				Toast.makeText(this, "请选择图片", Toast.LENGTH_SHORT).show();
				return;
				}
			}
			cursor.moveToFirst();
			if(Build.VERSION.SDK_INT >= 19){
				   pickedPath = GetPathFromUri4kitkat.getPath(this, uri);
			   }else{//4.4以下下系统调用方法
				   pickedPath = cursor.getString(column_index);
			   }
			if(pickedPath == null){
				Toast.makeText(this, "请选择图片", Toast.LENGTH_SHORT).show();
				return;
			}
			
			// 获取图片绝对路径 
			int start = pickedPath.lastIndexOf("/");
			//获取筛选后的文件名
			String filename = pickedPath.substring(start+1);
			// Only the part after the last slash is kept, so /sdcard/DCIM/a.jpg gives a.jpg; with
			// no slash, lastIndexOf returns -1 and the whole path is kept.
			pickedName = filename;
			szfilename.add(pickedPath);
			mLinearLayout.addView(getImageView("file:///"+pickedPath));
			
		} else {
			Log.v("res","CAPTURE_IMAGE");
			if (RESULT_OK == resultCode) {
				Log.v("res","RESULT_OK");
				Log.v("res url = ",fileUri.getPath());
				// The path comes from the URI chosen before the camera was launched, possibly
				// restored from saved state after the activity was recreated.
				szfilename.add(fileUri.getPath());
				mLinearLayout.addView(getImageView("file:///"+fileUri.getPath()));
			}
		}
	  }else{
		  Toast.makeText(this, "请重新选择图片", Toast.LENGTH_SHORT).show();
		  return;
	  }
	}
	//创建摄像保存路径
	public static Uri getOutputMediaFileUri(int type){
	    return Uri.fromFile(getOutputMediaFile(type));
	}
	
	/** Create a File for saving an image or video */
	public static File getOutputMediaFile(int type){
		    File mediaStorageDir = null;
		    try{
			    mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(
		              Environment.DIRECTORY_PICTURES), "MyCameraApp");
		    }catch (Exception e) {
		    	e.printStackTrace();
			}

	    // Create the storage directory if it does not exist
	    if (! mediaStorageDir.exists()){
	        // If the folder neither exists nor can be created, null is returned.
	        if (! mediaStorageDir.mkdirs()){
	            return null;
	        }
	    }

	    // Create a media file name
	    String timeStamp = new SimpleDateFormat("MMdd_HHmmss").format(new Date());
	    File mediaFile = null;
	    // Only the image type gets a file; any other type returns null. Names carry month, day and
	    // time to the second, so two shots in the same second map to the same file.
	    if (type == MEDIA_TYPE_IMAGE){
	    	mediaFile = new File(mediaStorageDir.getPath() + File.separator +
	            "IMG_"+ timeStamp + ".jpg");
	        
	    }
	    else{
	    	mediaFile = null;
	    }
	    return mediaFile;
	}
	/**
	 * 创建一个图片显示的布局
	 * @param path 图片地址
	 * @return 包含imageView的布局
	 */
	private View getImageView(String path) {
		LinearLayout rL = new LinearLayout(getApplicationContext());
		rL.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT));
		// Each thumbnail takes the current pixel size of the add button, which is already laid out
		// because pictures are only added after that button is tapped.
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(get_camera1.getWidth(), get_camera1.getHeight());
		layoutParams.setMargins(8, 0, 0, 4); //图片两边的距离
		ImageView img = new ImageView(this);
		img.setId(viewIndex);
		viewIndex++;
		img.setLayoutParams(layoutParams);
		//通过缩放，来实现imageView的美观显示
		img.setScaleType(ImageView.ScaleType.CENTER_CROP);
		img.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(final View v) {
				new AlertDialog.Builder(WriteActivity.this).setTitle("选择")//设置对话框标题
				.setMessage(null)
				.setNegativeButton("删除照片?",new DialogInterface.OnClickListener() {//添加确定按钮
					@Override
					public void onClick(DialogInterface dialog, int which) {//确定按钮的响应事件
					viewIndex--;
					// 按图片在布局中的当前位置删除(第一个子视图之后依次为图片)
					int index = mLinearLayout.indexOfChild((View) v.getParent());
					// With three pictures, tapping the second thumbnail gives index 2, which
					// removes path 1 and child 2; index 0 maps to no path and is ignored.
					if(index>0){
						szfilename.remove(index-1);
						mLinearLayout.removeViewAt(index);
					}
					dialog.dismiss();
					}

				}).setPositiveButton("取消", new DialogInterface.OnClickListener() {//添加返回按钮
					@Override
					public void onClick(DialogInterface dialog, int which) {//响应事件
					dialog.dismiss();
					}
				}).show();
			}
		});
		ImageLoader.getInstance().displayImage(path,img);
		rL.addView(img);
		return rL;
	}

	@Override
	public void getResult(String result, int flag) {
		//所有的请求数据都返回到这个函数
		Log.v("res",result+"");
		// An empty reply and the handler's "-1" each show a toast; any other reply is parsed as
		// JSON with a code field.
		if(result.length()==0){
			Toast.makeText(this, "网络不给力，请确认您的网络连接", Toast.LENGTH_LONG).show();
		}else if(result.equals("-1")){
			Toast.makeText(this, "网络连接失败,请重试", Toast.LENGTH_LONG).show();
		}else{
			try {
				JSONObject	jsondata = new JSONObject(result);
				String code = jsondata.getString("code");
				if(code.equals("0")){
					//提交成功,返回结果
					Intent intent = getIntent();
					Bundle bundle = new Bundle();
					bundle.putSerializable("comdata", data);
					intent.putExtras(bundle);
					setResult(9,intent);
					finish();
				}
			} catch (Exception e) {
				 // A reply that cannot be parsed or lacks a code only closes the progress dialog,
				 // with no message.
				 if (pd.isShowing()) {
					pd.dismiss();
				}
			}
		}
		
		// Every path reaches this point, so the dialog closes whatever the reply; pd is set in
		// onClickSend before any request starts.
		if (pd.isShowing()) {
			pd.dismiss();
		}
	}
}

/*
 * Collects a written reason and photos for the first item of an order, then sends them to the shop
 * server as an AddOrderReturn request. Photos picked from the gallery or taken with the camera go
 * through the system crop screen. The returned bitmap is saved as a JPEG in the app's files
 * directory and recorded in mList, which the grid adapter displays. On submit, mHand drives a
 * chain of messages: 100 uploads one photo by FTP and advances sendIndex, 3 moves on to the next
 * photo, and 33 calls submitComment. submitComment builds a signed URL from the photo file names
 * and the encoded text. getResult closes the screen when the server answers with code "0".
 */
package com.cylenor.suystore;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.velvolix.wangzuwang.R;
import com.cylenor.application.BaseApplication;
import com.cylenor.data.Detail;
import com.cylenor.http.CommonUtils;
import com.cylenor.http.DensityUtil;
import com.cylenor.http.HttpGetBack;
import com.cylenor.utils.FTPService;
import com.cylenor.utils.GetPathFromUri4kitkat;
import com.cylenor.zxing.view.GridViewForScrollView;
import com.cylenor.zxing.view.ListViewForScrollView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

public class ApplyActivity extends Activity implements View.OnClickListener{
	private ImageView back;
	private EditText et_content;
	private TextView txt_num,tv_add_picture;
	private Button btn_submit;

	private ListViewForScrollView listview;
	private GridViewForScrollView gridview;
	/**
	 * Declared but never given an instance here; the list view of order goods is not bound in
	 * onCreate.
	 */
	private ListAdapter ActivityAdapter;
	
	private String OrderID;
	private String OrdersProductID;
	private String GoodsID;
	private String Image1;
	private String Image2;
	private String Image3;
	private String Content;
	private String Score;
	private Dialog alertDialog;
	/**
	 * Supplies the member ID and token that submitComment puts into the request.
	 */
	BaseApplication application;
	private ListAdapterPlay adapter;
	private DisplayImageOptions options;

	/**
	 * screenWidth is overwritten in onCreate with the side length of one grid thumbnail, not the
	 * display width.
	 */
	int screenWidth,screenHeigh;
	/**
	 * Square layout params shared by every grid thumbnail and applied in ListAdapterPlay.getView.
	 */
	LinearLayout.LayoutParams lp ;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_apply);
		initView();
		application = (BaseApplication) getApplicationContext();
		// Overrides the field's initial value with the files directory, where the crop result is
		// saved, so upload paths built in the handler point at those saved JPEGs.
		imageaddress = getFilesDir().getPath() + "/";
		options = new DisplayImageOptions.Builder()
				.showImageOnFail( R.drawable.no_photo )
				.showImageForEmptyUri( R.drawable.no_photo )
				.showImageOnFail( R.drawable.no_photo )
				.cacheInMemory( true )
				.cacheOnDisc( true )
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
				.build();
		Intent tent = getIntent();
		Bundle data1 = tent.getExtras();
		// getExtras() must return a bundle here; only the first Detail of the "orderGoods" list is
		// read, and its OrderID is what the request uses.
		if(data1.getSerializable("orderGoods")!=null){
			listCar = (ArrayList<Detail>) data1.getSerializable("orderGoods");
			OrderID =listCar.get(0).getOrderID();
			OrdersProductID=""+listCar.get(0).getID();
			GoodsID=""+listCar.get(0).getGoodsID();
        }
		DisplayMetrics dm = new DisplayMetrics(); 
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        screenHeigh = dm.heightPixels;
        // Splits the width left after the DensityUtil.dip2px(this, 40) margin into three equal
        // columns; for example, a 1080-pixel width with a 120-pixel margin gives (1080 - 120) / 3
        // = 320-pixel squares.
        screenWidth =  (screenWidth - DensityUtil.dip2px(this, 40))/3;
        lp = new LinearLayout.LayoutParams(screenWidth, screenWidth);
        et_content.addTextChangedListener(new TextWatcher() {  
            private CharSequence temp;
            private int selectionStart;  
            private int selectionEnd;  
              
            @Override  
            public void onTextChanged(CharSequence s, int start, int before,  
                    int count) {  
                // Keeps the latest text so afterTextChanged can tell whether the limit was
                // exceeded.
                temp = s;
            }
              
            @Override  
            public void beforeTextChanged(CharSequence s, int start, int count,  
                    int after) {  
            }  
              
            @Override  
            public void afterTextChanged(Editable s) {  
                // maxLength (120) is the limit and the counter shows what is left, e.g. 125 characters
                // show -5 until trimmed.
                int number = maxLength - s.length();  
                txt_num.setText("" + number);  
                selectionStart =  et_content.getSelectionStart();  
                selectionEnd =  et_content.getSelectionEnd(); 
                if(temp.length() > maxLength) {  
                    // Removes the character just typed, or the selected range, before the caret;
                    // setText then fires this watcher again with the shorter text.
                    s.delete(selectionStart - 1, selectionEnd);  
                    int tempSelection = selectionEnd;  
                     et_content.setText(s);  
                     // setText moves the caret, so the saved selection end is restored to keep
                     // typing in place.
                     et_content.setSelection(tempSelection);  
                }  
            }  
        });
		adapter =  new ListAdapterPlay(this);
		gridview.setAdapter(adapter);
	}

	private void initView(){
		back = (ImageView) findViewById(R.id.back);
		back.setOnClickListener(this);
		et_content = (EditText) findViewById(R.id.et_content);
		txt_num = (TextView) findViewById(R.id.txt_num);
		tv_add_picture=(TextView) findViewById(R.id.tv_add_picture);
		tv_add_picture.setOnClickListener(this);
		btn_submit = (Button) findViewById(R.id.btn_submit);
		btn_submit.setOnClickListener(this);
		
		listview = (ListViewForScrollView) findViewById(R.id.listview);
		gridview=(GridViewForScrollView)findViewById(R.id.gridview_images);
		// One FTP helper is kept for the activity's lifetime so SendToFTP can reuse an open
		// connection across several uploads.
		ftp_image = new FTPService(this,1);
		ConnectProgressDialog = new ProgressDialog(this);
		ConnectProgressDialog.setCanceledOnTouchOutside(false);
		ConnectProgressDialog.setMessage("提交评论  ");
		// The dialog stays up during both photo uploads and the final POST; each failure path
		// dismisses it.
		ConnectProgressDialog.setCancelable(true);
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.back:
			finish();
			break;
		case R.id.btn_submit:
			// The text is checked here and again in submitComment, since the handler can reach
			// submitComment without passing through this click.
			if(et_content.getText()==null || et_content.getText().length() ==0){
				Toast.makeText(this, "请输入您对该商品的评价~", Toast.LENGTH_SHORT).show();
				Content="";
				break;
			}
			Content=et_content.getText().toString();
			try {
				// Percent-encodes the text so spaces and Chinese characters survive as a URL query
				// value.
				Content = URLEncoder.encode(Content,"UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			if(!CommonUtils.isNetWorkConnected(this)){
				if(ConnectProgressDialog.isShowing()){
					ConnectProgressDialog.dismiss();
				}
				Toast.makeText(this, "哎呀,网络好像不给力,请重试", Toast.LENGTH_SHORT).show();
			}else{
			// With no photos the chain skips uploads and goes straight to submitComment, which
			// then stops because Image1 is empty.
			if(mList.size() == 0){
				mHand.sendEmptyMessage(33);
			}else{	
				// sendIndex must restart at zero so a second submit after a failed upload resends
				// every photo from the first.
				sendIndex = 0;
				mHand.sendEmptyMessage(100);
			}	
		}
		break;
		case R.id.tv_add_picture:
			// Caps the list at three entries because submitComment only maps three photos to
			// Image1..Image3.
			if(mList != null && mList.size() >= 3){
				alertDialog = new AlertDialog.Builder(this)
				.setTitle("提示")
				.setMessage("亲，最多选择3张图片哦~")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {	
					@Override
					public void onClick(DialogInterface dialog, int which) {
						alertDialog.dismiss();
					}
				})
				.create();
						alertDialog.show();
				break;
			}else{
				// Clears selection state left from an earlier pick before opening the source
				// chooser.
				selectedPicture.clear();
				cameraPath = null;
				isSelect = true;
				OnClicFace();
			}
		// The add-picture case has no break after the else branch and falls into default, which
		// does nothing.
		default:
			break;
		}		
	}
	
	private FTPService  ftp_image;
	private int  posIndex = 0; 
	private int maxLength = 120; 
	@SuppressLint("SdCardPath")
	String  imageaddress="/data/data/com.cylenor.bananatree/files/";
	private final int FTP_UPLOADFILE_SUCCESS = 3;
	private final int FTP_UPLOADFILE_FAILT = 4;
	private ProgressDialog ConnectProgressDialog;
	private Uri fileUri;
	
	private ArrayList<String> selectedPicture  = new ArrayList<String>(); 
	private int  PosIndex;
	private Boolean isSelect=true;
	private static final int REQUEST_PICK = 0; 
	private String cameraPath= null;
	private static final int CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE = 100;
	public static final int MEDIA_TYPE_IMAGE = 1;
	public static final int MEDIA_TYPE_VIDEO = 2;
	List<AddImageClass> mList = new ArrayList<AddImageClass>();
	private ArrayList<Detail> listCar = new ArrayList<Detail>();

	/**
	 * Menu for a thumbnail that already holds a photo. Delete removes it from mList; gallery uses
	 * request 22 and camera uses request 105. Both are routed to crop codes 3 and 6, which replace
	 * the entry at posIndex instead of adding one.
	 */
	private void OnClicImages(final ImageView view,final int position) {
		final CharSequence[] items = { "删除", "相册", "拍照", "取消" };
		AlertDialog.Builder builder = new AlertDialog.Builder(this); 
        builder.setTitle(null); 
        builder.setItems(items, new DialogInterface.OnClickListener() { 
            public void onClick(DialogInterface dialog, int item) {   

            	if(item == 0){
            		//删除
            		Log.v("res","mList.size() ============== " + mList.size());
            		Log.v("res","count ============== " + count );
            		// Special case when the list holds eight entries and count is 0. After removal
            		// it appends an entry with flag 1, which the grid treats as an add tile that
            		// opens the gallery. It then rebuilds the adapter.
            		if(count == 0 && mList.size() == 8){
            			isChange = true;
            			mList.remove(position);
            			adapter.notifyDataSetChanged();
            			count = 1;
            			AddImageClass data_add = new AddImageClass();
    					data_add.setFlag(1);
    					data_add.setIsChange(false);
    					data_add.setPath("drawable://2130837523");
    					mList.add(data_add);
    					adapter =  new ListAdapterPlay(ApplyActivity.this);
						gridview.setAdapter(adapter);
            		}else{
            			 isChange = true;
                		 mList.remove(position);
                		 adapter.notifyDataSetChanged();
            		}
            	}
	            if(item == 1){
	            	dialog.dismiss();
	            	Intent intent = new Intent( Intent.ACTION_GET_CONTENT );
	        		intent.addCategory( Intent.CATEGORY_OPENABLE );
	        		intent.setType( "image/*" );
	        		startActivityForResult( intent, 22 );
	            }else if(item == 2){
	            	dialog.dismiss();
	    			Intent intent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
	    			// The camera writes to this file instead of returning it, so fileUri is kept
	    			// in a field for onActivityResult to read.
	    			fileUri = getOutputMediaFileUri(MEDIA_TYPE_IMAGE); // create a file to save the image
	    			if (fileUri == null) {
	    				Toast.makeText(ApplyActivity.this, "照片无法保存,请检查存储权限", Toast.LENGTH_SHORT).show();
	    				return;
	    			}
	    			intent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT, fileUri);
	    			startActivityForResult(intent, 105);
	            }else if(item == 3){
	            	dialog.dismiss();
	            }
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
	}

	/**
	 * Returns null when the target file cannot be prepared, which the callers turn into a
	 * storage-permission toast.
	 */
	public static Uri getOutputMediaFileUri(int type){
	      File file = getOutputMediaFile(type);
	      return file == null ? null : Uri.fromFile(file);
	}
	public static File getOutputMediaFile(int type){
        File mediaStorageDir = null;
        try {
            // Creates a MyCameraApp folder under the shared Pictures directory.
            mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_PICTURES), "MyCameraApp");
            Log.v("res", "Successfully created mediaStorageDir: " + mediaStorageDir);

        } catch (Exception e) {
            e.printStackTrace();
            Log.v("res", "Error in Creating mediaStorageDir: " + mediaStorageDir);
        }
        // Create the storage directory if it does not exist
        if(!mediaStorageDir.exists()){
        	if(!mediaStorageDir.mkdirs()){ 
        		Log.d("res", "failed to create directory, check if you have the WRITE_EXTERNAL_STORAGE permission");
        		return null;
        	}
        }
        // Names use month, day, hour, minute and second, so two captures within the same second
        // share a file name.
        String format="MMdd_HHmmss";
		SimpleDateFormat sdf  = new SimpleDateFormat(format);
		String str=sdf.format(new Date());
		
        File mediaFile = null;
        if (type == MEDIA_TYPE_IMAGE) {
            mediaFile = new File(mediaStorageDir.getPath() + File.separator + "IMG_"+ str + ".jpg");
        }
        else if(type == MEDIA_TYPE_VIDEO) {
            mediaFile = new File(mediaStorageDir.getPath() + File.separator + "VID_"+ str + ".mp4");
        }
        else{
            return null;
        }
        return mediaFile;
	 }
	 
	/**
	 * Adapter over listCar that shows each ordered item's cover image and a rating bar whose
	 * changes write into the activity's Score field.
	 */
	public class ListAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public ListAdapter(Context mContext) {
			this.mInflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		public int getCount() {
			return listCar.size();
		}

		public Object getItem(int position) {
			return listCar.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.item_for_comment_listview, null);
				holder.iv_cover = (ImageView) convertView.findViewById(R.id.iv_cover);
				holder.tv_score=(TextView)convertView.findViewById(R.id.tv_score);
				holder.ratingBar=(RatingBar) convertView.findViewById(R.id.ratingBar);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// The stored image name is URL-encoded and appended to the server's /upload/goods/
			// path; an empty or null name shows the no_photo drawable instead.
			if(listCar.get(position).getImage() != null && listCar.get(position).getImage().length() != 0 ){
				String jsonall = "";
				try {
					jsonall = URLEncoder.encode(listCar.get(position).getImage(),
							"UTF-8");
				} catch (Exception e) {
				}
				jsonall = "http://"+HttpGetBack.farmurl+"/upload/goods/"+ jsonall;
				try {
					ImageLoader.getInstance().displayImage(jsonall, holder.iv_cover);
				} catch (Exception e) {
				}
			}else{
				holder.iv_cover.setImageResource(R.drawable.no_photo);
			}
			// A new listener is attached on every bind so a recycled row reports its current
			// position and score label.
			holder.ratingBar.setOnRatingBarChangeListener(new onClickRatingbar(position,holder.tv_score));
			return convertView;
		}

		class ViewHolder {
			public ImageView iv_cover;
			public RatingBar ratingBar;
			public TextView tv_score;
		}
	}
	private class ListAdapterPlay extends BaseAdapter {
		private LayoutInflater mInflater;

		public ListAdapterPlay(Context mContext) {
			this.mInflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		public int getCount() {
			return mList.size();
		}

		public Object getItem(int position) {
			return mList.get(position);
		}

		public long getItemId(int position) {
			return position;
		}
		
		public View getView(final int position, View convertView, ViewGroup parent) {
			ImagesHolder holder = null;
			if (convertView == null) {
				holder = new ImagesHolder();
				convertView = mInflater.inflate(R.layout.gridview_images, null);
				holder.image = (ImageView) convertView.findViewById(R.id.image);
				convertView.setTag(holder);
			} else {
				holder = (ImagesHolder) convertView.getTag();
			}
			holder.image.setLayoutParams(lp);
			ImageLoader.getInstance().displayImage(""+mList.get(position).getPath(), holder.image);
			
			// The entry's flag picks the click action: 1 opens the gallery to add a photo, and 0
			// opens the edit menu.
			holder.image.setOnClickListener(new onClickAddImage(holder.image,position,mList.get(position).getFlag()));
			return convertView;
		}	
		/**
		 * Alternative edit menu whose gallery choice goes through SelectPictureActivity with
		 * REQUEST_PICK, whose result is then cropped with code 3 to replace the photo at posIndex.
		 */
		class OnClickImage implements View.OnClickListener{
			int position;
			OnClickImage(int pos){
				position = pos;
			}
			@Override
			public void onClick(View v) {
				CharSequence[] items = { "删除", "相册", "取消" };
				AlertDialog.Builder builder = new AlertDialog.Builder(ApplyActivity.this); 
		        builder.setTitle(null); 
		        builder.setItems(items, new DialogInterface.OnClickListener() { 
		            public void onClick(DialogInterface dialog, int item) {   
		            	if(item == 0){
		            		//删除
		            		mList.remove(position);
		            		adapter.notifyDataSetChanged();
		            	}
			            if(item == 1){
			            	dialog.dismiss();
			        		isChange = true;
			        		posIndex = position;
			        		selectedPicture.clear();
			        		cameraPath = null;
			        		isSelect = true;
			        		startActivityForResult(new Intent(ApplyActivity.this,SelectPictureActivity.class),
			        				REQUEST_PICK); 
			            }else if(item == 2){
			            	dialog.dismiss();
			            }
		            }
		        });
		        AlertDialog alert = builder.create();
		        alert.show();
			}
			
		}
		class ImagesHolder {
			public ImageView image;
		}
		class onClickAddImage implements View.OnClickListener{
			ImageView view;
			int flag;
			int position;
			onClickAddImage(ImageView view,int pos,int flag){
				this.view = view;
				this.flag =flag;
				position = pos;
			}
			@Override
			public void onClick(View v) {
				// posIndex records which cell was tapped so crop results with codes 3 and 6 know
				// which entry to replace.
				posIndex =position;
				Log.v("resTra","falg ="+flag+"    posIndex = "+posIndex);
				if(flag ==1){
					Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
					intent.addCategory( Intent.CATEGORY_OPENABLE );
					intent.setType( "image/*" );
					startActivityForResult(intent, 20 );
				}else if(flag ==0){
					OnClicImages(view,position);
				}
			}
			
		}
	}
	
	private class AddImageClass{
		private String ImageName;
		public String getImageName() {
			return ImageName;
		}
		public void setImageName(String imageName) {
			ImageName = imageName;
		}
		private Boolean isChange;
		public Boolean getIsChange() {
			return isChange;
		}
		public void setIsChange(Boolean isChange) {
			this.isChange = isChange;
		}
		private String path;
		public String getPath() {
			return path;
		}
		public void setPath(String path) {
			this.path = path;
		}
		int flag;
		public int getFlag() {
			return flag;
		}
		public void setFlag(int flag) {
			this.flag = flag;
		}
	}
	
	private void submitComment() {
		if(mList == null || mList.size() == 0){
			Image1="";
			Image2="";
			Image3="";
		}else{
			// Maps list order to the three image parameters; a list longer than three falls to
			// default and clears all three, which then blocks the submit below.
			switch(mList.size()){
			case 0:
				Image1="";
				Image2="";
				Image3="";
				break;
			case 1:
				Image1=""+mList.get(0).getImageName();
				Image2="";
				Image3="";
			break;
			case 2:
				Image1=""+mList.get(0).getImageName();
				Image2=""+mList.get(1).getImageName();
				Image3="";
				break;
			case 3:
				Image1=""+mList.get(0).getImageName();
				Image2=""+mList.get(1).getImageName();
				Image3=""+mList.get(2).getImageName();
				break;
			default:
				  Image1="";
				  Image2="";
				  Image3="";
				break;
			}
		}
		
		if(et_content.getText()==null || et_content.getText().length() ==0){
			Toast.makeText(this, "请输入您对该商品的评价~", Toast.LENGTH_SHORT).show();
			Content="";
			return ;
		}
		Content=et_content.getText().toString();
		try {
			Content = URLEncoder.encode(Content,"UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// Image1 is empty whenever no photo is attached, so at least one photo is required before
		// anything is posted.
		if(Image1 == null || Image1.length() == 0){
			Toast.makeText(this, "请选择至少一张该商品的照片~", Toast.LENGTH_SHORT).show();
			return ;
		}
		if(!CommonUtils.isNetWorkConnected(this)){
			if(ConnectProgressDialog.isShowing()){
				ConnectProgressDialog.dismiss();
			}
			Toast.makeText(this, "哎呀,网络好像不给力,请重试", Toast.LENGTH_SHORT).show();
		}else{
		if(!ConnectProgressDialog.isShowing()){
			ConnectProgressDialog.show();
		}
		String url = "http://" + HttpGetBack.farmurl + "/Handle/api/shopping.ashx?";
		// Replaces spaces in the base URL only; the parameters are concatenated afterwards and are
		// not affected.
		url = url.replaceAll(" ", "%20");
		String Params = "cmd=AddOrderReturn&memberID="+application.getMemberID()+
				"&OrderID="+OrderID+"&ReturnSeason="+Content+
				"&Image1="+Image1+"&Image2="+Image2+"&Image3="+Image3+
				"&token="+application.getMytoken();
		url +=Params;
		// The sign is computed over Params alone, without the base URL, with a fixed string
		// appended before hashing; it must therefore be calculated after Params is complete and
		// before anything else is added to it.
		url = url + "&sign=" + HttpGetBack.MD5Util.MD5(Params+"SIGN_SALT_PLACEHOLDER");
		HttpUtils http = new HttpUtils();
		// Sets xUtils' cache expiry for this request to eight seconds.
		http.configCurrentHttpCacheExpiry(8 * 1000);
		http.send(HttpRequest.HttpMethod.POST,url,
		new RequestCallBack<String>(){
			@Override
			public void onStart() {
				super.onStart();	
			}

			@Override
			public void onLoading(long total, long current, boolean isUploading) {
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				// Parses the reply before the dialog is dismissed; a successful code closes the
				// activity.
				getResult(responseInfo.result);
				Log.v("res", "result = " +responseInfo.result);
				if(ConnectProgressDialog.isShowing()){
					ConnectProgressDialog.dismiss();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				if(ConnectProgressDialog.isShowing()){
					ConnectProgressDialog.dismiss();
				}
				Toast.makeText(ApplyActivity.this, "网络不给力，请确认您的网络连接", Toast.LENGTH_SHORT).show();				
			}
		});
		}
	}

	/**
	 * Separates three cases: an empty body or "-1" is treated as a network problem, and otherwise
	 * the JSON "code" field is read. Only "0" closes the screen; other codes and unparsable bodies
	 * just return, after logging the parse error.
	 */
	public void getResult(String result) {
		Log.v("res ",result);
		if(result.length() == 0){
			Toast.makeText(this, "网络不给力，请确认您的网络连接", Toast.LENGTH_LONG).show();
		}else if(result.equals("-1")){//网络连接问题造成，未能正确获取响应数据
			Toast.makeText(this, "网络连接失败,请重试", Toast.LENGTH_LONG).show();
		}else{
			try {
				JSONObject jsonobject = new JSONObject(result);
				String code = jsonobject.optString("code");
				if (code.equals("0")) {
					finish();
				}
			} catch (Exception e) {
				Log.v("res","dasdasdas22 "+ e.toString());
			}
		}
	}
	
	/**
	 * Connects only when the helper reports no open connection. An IllegalStateException from
	 * connecting is only printed, and the upload is still attempted.
	 */
	private void SendToFTP(final String filePath){
		try {
			if (!ftp_image.IsConnect()) {
				ftp_image.Connect(DensityUtil.FTP_Host,DensityUtil.FTP_Port, DensityUtil.FTP_IMAGE_User,DensityUtil.FTP_IMAGE_Pwd);
			}
		}catch (IllegalStateException e) {
			e.printStackTrace();
		}
		ftp_image.UpLoadFile(filePath);
	}
	
	public static String getTime(Date date){
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		String time = format.format(date);
		return time;
	}
	
	/**
	 * Nothing in this class sends messages 3 or 4 itself; exposing mHand lets them be posted from
	 * elsewhere to continue or stop the upload chain.
	 */
	public Handler getHandler(){
		return mHand;
	}
	/**
	 * count tracks the eight-entry add-tile case in the delete menu; crop codes 4 and 5 at
	 * position 7 reset it to 0.
	 */
	private int count = 0;
	private Boolean isChange = false;
	private int sendIndex = 0;
	private Handler mHand=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what){
			case FTP_UPLOADFILE_SUCCESS:
				// sendIndex was already advanced past the uploaded photo, so equality means the
				// last one is done. For two photos: 100 uploads index 0 and sets it to 1; 3 sees 1
				// != 2 and sends 100; that uploads index 1 and sets 2; the next 3 sees 2 == 2 and
				// sends 33.
				if (sendIndex == mList.size()){
					mHand.sendEmptyMessage(33);
				}else{
					Log.v("res send image suc ","sendIndex === "+sendIndex);
					mHand.sendEmptyMessage(100);
				}
				break;
			// A failed upload sends no further message, so the chain stops here and the comment is
			// not posted; the user is told and may submit again.
			case FTP_UPLOADFILE_FAILT:
				ConnectProgressDialog.dismiss();
				Toast.makeText(ApplyActivity.this, "图片上传失败,请重试", Toast.LENGTH_SHORT).show();
				break;
			case 33:
				submitComment();
				break;
			case 100:
				if(!CommonUtils.isNetWorkConnected(ApplyActivity.this)){
					if(ConnectProgressDialog.isShowing()){
						ConnectProgressDialog.dismiss();
					}
					Toast.makeText(ApplyActivity.this, "哎呀,网络好像不给力,请重试", Toast.LENGTH_SHORT).show();
				}else{
				if(!ConnectProgressDialog.isShowing()){
					ConnectProgressDialog.show();
				}
				if(mList.size() == 0){
					mHand.sendEmptyMessage(33);
				}else{	
					if(sendIndex<mList.size()){
						Log.v("res", ""+mList.get(sendIndex).getPath());
						Log.v("res", ""+imageaddress+ mList.get(sendIndex).getPath().substring(mList.get(sendIndex).getPath().lastIndexOf("/")+1));
						Log.v("res", ""+new File(mList.get(sendIndex).getPath()).getAbsolutePath());
						SendToFTP(imageaddress+ mList.get(sendIndex).getPath().substring(mList.get(sendIndex).getPath().lastIndexOf("/")+1));
						// Incremented right after starting the upload, so the success message that
						// follows checks against the next index.
						sendIndex++;
					}else{
						mHand.sendEmptyMessage(33);
					}
				}	
				}
				break;
			default:
				break;
			}
		}
	};
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.v("resTra","requestCode  ："+requestCode+
				"resultCode  ："+resultCode+
				"data  ："+data);
		// Request and result code 11 are accepted but nothing is done with them.
		if(requestCode == 11 && resultCode == 11){
		}
		else if(resultCode != RESULT_CANCELED && ((requestCode == 6)||(requestCode == 3)||(requestCode == 4)||requestCode == 5)){
			Bundle extras = data.getExtras();
			if (null != extras) {
				Bitmap photo = extras.getParcelable("data");
				ByteArrayOutputStream stream = new ByteArrayOutputStream();
				// Recompresses to JPEG at quality 80 so the saved file is what gets uploaded
				// later.
				photo.compress(Bitmap.CompressFormat.JPEG, 80, stream);
				byte[] myb = stream.toByteArray();
				try {
					SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
					Date curDate = new Date(System.currentTimeMillis());//获取当前时间
					String str = formatter.format(curDate);
					
					// Files go in the app's files directory, the same folder imageaddress points
					// to, named An_Head plus a timestamp down to the second.
					String path = getFilesDir().getPath()+"/An_Head" + str + ".jpg";
					File file = new File(path);
					FileOutputStream fop = new FileOutputStream(file);
					if (!file.exists()) {
						file.createNewFile();
					}
					fop.write(myb);
					fop.flush();
					fop.close();
					imageface_path=path;
					Log.v("res", "imageface_path============ "+imageface_path );
					imageface_name="An_Head" + str + ".jpg";
					Log.v("res", "imageface_name============ "+imageface_name );
					 Log.v("res"," file path == " + path);
					 
					// Codes 3 and 6 come from the edit menu and overwrite the entry at posIndex.
					// Codes 4 and 5 come from the add path and insert a new entry at the front of
					// the list, except when posIndex is 7, where that slot is filled in place.
					switch (requestCode) {
					case 3:
					case 6:
						isChange = true;
						mList.get(posIndex).setFlag(0);
	            		mList.get(posIndex).setIsChange(true);
	            		mList.get(posIndex).setPath("file://" + path);
	            		mList.get(posIndex).setImageName(imageface_name);
	            		adapter.notifyDataSetChanged();
						break;
					case 4:
					case 5:
						isChange = true;
						if(posIndex == 7){
							count = 0;
		            		mList.get(posIndex).setFlag(0);
		            		mList.get(posIndex).setIsChange(true);
		            		mList.get(posIndex).setPath("file://" + path);
		            		mList.get(posIndex).setImageName(imageface_name);
		            		adapter.notifyDataSetChanged();
						}else{
						AddImageClass dataAddImageClass = new AddImageClass();
						dataAddImageClass.setFlag(0);
						dataAddImageClass.setIsChange(true);
						dataAddImageClass.setPath("file://" + path);
						dataAddImageClass.setImageName(imageface_name);
						mList.add(0,dataAddImageClass);
						adapter.notifyDataSetChanged();
						}
						break;
					default:
						break;
					}
				} catch (Exception e) {
				}
			}
		}else if (resultCode == RESULT_OK) {
			// The camera returns no data intent content for EXTRA_OUTPUT captures, so the photo is
			// read from fileUri. Request 100 is a new photo (crop 5) and 105 replaces one (crop
			// 6).
			if (CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE == requestCode|| requestCode == 105) {
				Log.v("res", "CAPTURE_IMAGE");
				if (RESULT_OK == resultCode) {
					Log.v("res url = ", fileUri.getPath());
					File file2 = null;
					file2 = new File(fileUri.getPath());
					if (requestCode == CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE) {
						startPhotoZoom(file2,5);
					}else if (requestCode == 105) {
						startPhotoZoom(file2, 6);
					}
				}
			} else if (requestCode == REQUEST_PICK) {
				// Only the first selected path from SelectPictureActivity is used, and it is
				// cropped as a replacement with code 3.
				startPhotoZoom(new File(data.getStringArrayListExtra(SelectPictureActivity.INTENT_SELECTED_PICTURE).get(0)), 3);
			} else if (requestCode == 20 || requestCode == 22) {
				Uri uri = data.getData();
				String[] proj = { MediaStore.Images.Media.DATA };
				// If the provider lacks the DATA column, the user is told to choose an image and
				// the result is dropped.
				Cursor cursor = managedQuery(uri, proj, null, null, null);
				int column_index;
				try{
					column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				} catch (Exception e) {
					Toast.makeText(this, "请选择图片", Toast.LENGTH_SHORT).show();
					return;
				}
				cursor.moveToFirst();
				String path=null;
				// On API 19 and later, document URIs do not expose a file path through the cursor,
				// so GetPathFromUri4kitkat resolves it instead.
				if(Build.VERSION.SDK_INT >= 19){//4.4及以上系统使用这个方法处理
					path = GetPathFromUri4kitkat.getPath(this, uri);
				} else {
					path = cursor.getString(column_index);
				}
				File file3 = new File(path);
				// Gallery request 22 comes from the edit menu and crops as a replacement (3);
				// request 20 comes from the add paths and crops as a new entry (4).
				if(requestCode == 22){
					startPhotoZoom(file3,3);
				}else{
					startPhotoZoom(file3,4);
				}
			}
		}
	}
		/**
		 * flag becomes the request code of the crop screen, which tells onActivityResult whether
		 * to replace or insert. The crop is square, 320 by 320 pixels, and returned inline as a
		 * bitmap.
		 */
		public void startPhotoZoom(File file,int flag) {
			Intent intent = new Intent("com.android.camera.action.CROP");
			intent.setDataAndType(Uri.fromFile(file), "image/*");
			// 设置裁剪
			intent.putExtra("crop", "true");
			// aspectX aspectY 是宽高的比例
			intent.putExtra("aspectX", 1);
			intent.putExtra("aspectY", 1);
			// outputX outputY 是裁剪图片宽高
			intent.putExtra("outputX", 320);
			intent.putExtra("outputY", 320);
			intent.putExtra("return-data", true);
			intent.putExtra("scale", true);
			intent.putExtra("noFaceDetection", true);
			
			startActivityForResult(intent,flag);
		}
		
	String imageface_path = "",imageface_name = "";
	
	/**
	 * Source chooser for a new photo: gallery uses request 20 and camera uses request 100. Both
	 * end in crop codes 4 or 5, which add an entry to mList.
	 */
	private void OnClicFace() {
		final CharSequence[] items = { "相册", "拍照", "取消" };
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(null);
		builder.setItems(items, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				if (item == 0) {
					dialog.dismiss();
					Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
					intent.addCategory(Intent.CATEGORY_OPENABLE);
					intent.setType("image/*");
					startActivityForResult(intent, 20);
				} else if (item == 1) {
					dialog.dismiss();
					Intent intent = new Intent(
							MediaStore.ACTION_IMAGE_CAPTURE);
					fileUri = getOutputMediaFileUri(MEDIA_TYPE_IMAGE); // create a file to save the image
					if (fileUri == null) {
						Toast.makeText(ApplyActivity.this, "照片无法保存,请检查存储权限", Toast.LENGTH_SHORT).show();
						return;
					}
					intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
					startActivityForResult(intent, CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE);
				} else if (item == 2) {
					dialog.dismiss();
				}
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}
	/**
	 * Shows the chosen rating as a score text.
	 */
	class onClickRatingbar implements RatingBar.OnRatingBarChangeListener {
		int Pos;
		TextView tv_score;
		onClickRatingbar(int pos,TextView mTextView) {
			Pos = pos;
			tv_score = mTextView;
		}
		@Override
		public void onRatingChanged(RatingBar ratingBar, float rating,
				boolean fromUser) {
			// Keeps only the first character of the rating text, so 4.5 becomes "4" and a half
			// star is dropped from the shown score.
			Score = ""+rating;
			if(Score == null || Score.length() == 0){
				
			}else{
				Score =Score.substring(0,1);
			}
			tv_score.setText(Score+"分");
		}
	}
	
}

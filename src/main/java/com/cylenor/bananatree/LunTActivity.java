/*
 * Shows one forum post, handed in as the serializable "comdata" extra, with its author, photos and
 * praise state, then loads its replies and lets a signed-in member add a reply or toggle praise.
 * Requests go through HttpGetBack with a numeric flag, and responses come back to getResult, which
 * branches on that flag: 16 for a page of replies, 12 for a sent reply, 19 for a praise change.
 * Reply pages are fetched as a chain: each nonempty page is merged into listSpeak, sorted and
 * redrawn, then the next page is requested, until an empty page ends the chain. isChange records
 * whether a reply or praise request succeeded, so leaving the screen then sets result code 9 on
 * the starting intent.
 */
package com.cylenor.bananatree;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.velvolix.wangzuwang.R;
import com.cylenor.application.BaseApplication;
import com.cylenor.data.ComData;
import com.cylenor.data.ReplyData;
import com.cylenor.http.HttpGetBack;
import com.cylenor.http.TaskProcessor;
import com.cylenor.suystore.LoginActivity;
import com.cylenor.ui.viewpaper.FlowLayout;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class LunTActivity extends Activity implements TaskProcessor {

	/**
	 * Application context cast to BaseApplication; it supplies the member ID, token and current
	 * user for every request and for locally built replies.
	 */
	BaseApplication application;
	private TextView txt_pinlun;
	@ViewInject(R.id.edit_speak)	EditText edit_speak;
	ComData post;
	/**
	 * Replies from all loaded pages plus any sent here; getSpeakView reads it by index, so its
	 * order is the order rows are drawn in.
	 */
	ArrayList<ReplyData> listSpeak = new ArrayList<ReplyData>();
	@ViewInject(R.id.layout_ppspeak)LinearLayout layout_ppspeak;
	@ViewInject(R.id.progressbar_getspeak)LinearLayout progressbar_getspeak;
	/**
	 * Next reply page to request; starts at 1 and grows by one after each nonempty page.
	 */
	int page = 1;
	PullToRefreshScrollView pullflash_view;
	/**
	 * Set only by successful flag 12 or 19 responses; both back paths read it to decide whether to
	 * set result 9.
	 */
	Boolean isChange = false;
	/**
	 * Running total of replies loaded from server pages and sent from this screen.
	 */
	int replayNum = 0;
	TextView lunt_pinlun;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lun_t);
		ViewUtils.inject(this);
		application = (BaseApplication) getApplicationContext();
		Intent tent = getIntent();
		// The intent must carry extras with a serializable "comdata" entry; everything below reads
		// post.
		post = (ComData) tent.getExtras().getSerializable("comdata");
		
		Log.v("res = ", post.getMemberNickName()+"");
		getView();
		String action = tent.getStringExtra("action");
		// The root layout is made focusable in touch mode only when the action extra is "speak"; a
		// missing or other action skips this.
		if(action != null){
			if(action.equals("speak")){
				RelativeLayout relayout_lun_t = (RelativeLayout) findViewById(R.id.relayout_lun_t);
				relayout_lun_t.setFocusable(true);
				relayout_lun_t.setFocusableInTouchMode(true);
			}
		}
		
		//实例化下拉刷新控件
		pullflash_view=new PullToRefreshScrollView(this);
		//添加刷新监听器
		pullflash_view.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
			}
		});

		// Starts the reply-page chain with page 1 and flag 16; getResult requests each following
		// page.
		String sendParams = "cmd=GetReplyList&pagesize=30&page="+page+"&postID="+post.getID();
		new HttpGetBack(this, 16, false).getCataJson("bbs", sendParams);
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {  
		boolean returnValue = true;
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {  
			if(isChange){
				Intent tent = getIntent();
				setResult(9, tent);
			}
			finish();  
		} else {  
			returnValue = super.onKeyDown(keyCode, event);  
		}  
		return returnValue;  
	}
	
	@OnClick(R.id.back)
	private void OnClickBack(View v) {
		if(isChange){
			Intent tent = getIntent();
			setResult(9, tent);
		}
		finish();
	}
	
	@OnClick(R.id.btn_send)
	private void OnClickSend(View v) {
		// An empty member ID means not signed in: LoginActivity is opened and nothing is sent or
		// added to the list.
		if(this.application.getMemberID().length() == 0){
			Toast.makeText(this, "您还未登录,请登录", Toast.LENGTH_LONG).show();
			Intent intent=new Intent();
			intent.setClass(this, LoginActivity.class);
			startActivity(intent);
		}else{
			String content = "";
			try {
				// The text is URL-encoded so characters such as & or = cannot split the query
				// string, e.g. "a&b" is sent as "a%26b"; if encoding throws, an empty content is
				// sent.
				content = URLEncoder.encode(edit_speak.getText().toString(),"UTF-8");
			} catch (Exception e) {}
			String sendParams = "cmd=AddReply&memberID="+application.getMemberID()+"&postID="+post.getID()+"&replycontent="+content+"&token="+application.getMytoken();
			new HttpGetBack(this, 12, true).getCataJson("bbs", sendParams);
			
			// The reply is appended to listSpeak right away, and the flag 12 handler draws that
			// last entry. Its floor follows the rows already shown, e.g. 5 rows gives floor 6.
			ReplyData myReplyData = new ReplyData();
			myReplyData.setFloor(layout_ppspeak.getChildCount()+1);
			myReplyData.setMemberNickName(application.getMyUser().getNickName());
			myReplyData.setReplyContent(edit_speak.getText().toString());
			myReplyData.setMemberPhoto(application.getMyUser().getPhoto());
			SimpleDateFormat    formatter    =   new    SimpleDateFormat("yyyy-MM-dd HH:mm:ss");       
			Date curDate    =   new    Date(System.currentTimeMillis());//获取当前时间       
			String    replyTime    =    formatter.format(curDate);
			myReplyData.setReplyTime(replyTime);
			this.listSpeak.add(myReplyData);
			edit_speak.setText("");
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
	
	/**
	 * Inflates a new row for listSpeak entry i on each call; the name line shows the nickname with
	 * the floor, e.g. nickname plus "(3楼)" for floor 3.
	 */
	public View getSpeakView(Context context,int i) {
        ViewHolder holder = null;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout layout=(LinearLayout)inflater.inflate(R.layout.repalylayout, null);
        holder = new ViewHolder();
        holder.img=(ImageView)layout.findViewById(R.id.image_face);
        holder.name=(TextView) layout.findViewById(R.id.txt_comtitle);
        holder.time = (TextView) layout.findViewById(R.id.txt_comtime);
        holder.data=(TextView) layout.findViewById(R.id.txt_comdata);
        
        holder.name.setText(listSpeak.get(i).getMemberNickName()+"("+listSpeak.get(i).getFloor()+"楼)");
        holder.data.setText(listSpeak.get(i).getReplyContent());
        holder.time.setText(listSpeak.get(i).getReplyTime());
        
        // A nonempty photo path is URL-encoded and placed under /upload/ on HttpGetBack.farmurl,
        // e.g. "a b.jpg" becomes ".../upload/a+b.jpg"; a null or empty path shows icon_logo.
        if(listSpeak.get(i).getMemberPhoto() != null&&listSpeak.get(i).getMemberPhoto().length() != 0){
			String url = "";
			try {
				url = URLEncoder.encode(listSpeak.get(i).getMemberPhoto(),"UTF-8");
			} catch (Exception e) {}
			
			url = "http://"+HttpGetBack.farmurl+"/upload/"+url;
			ImageLoader.getInstance().displayImage(url, holder.img);
        }else{
        	holder.img.setImageResource(R.drawable.icon_logo);
        }
        
        return layout;
    }   

	/**
	 * Fills the post header from post, builds photo thumbnails and the praise indicator, and
	 * attaches the click handlers; onCreate calls it once before any reply is loaded.
	 */
	public void getView() {
		
		ImageView img = (ImageView) findViewById(R.id.image_face);
		TextView name=(TextView) findViewById(R.id.txt_comtitle);
		TextView time = (TextView) findViewById(R.id.txt_comtime);
		TextView data=(TextView) findViewById(R.id.txt_comdata);
		FlowLayout more = (FlowLayout) findViewById(R.id.layout_hscr);
		RelativeLayout zhuan = (RelativeLayout) findViewById(R.id.layout_zhuanfa);
		RelativeLayout zang = (RelativeLayout) findViewById(R.id.layout_zang);
        RelativeLayout pinglun = (RelativeLayout) findViewById(R.id.layout_pinlun);
        LinearLayout layout_zang = (LinearLayout) findViewById(R.id.zang);
        TextView txt_zang2=(TextView) findViewById(R.id.txt_zang2);
        LinearLayout layout_piunglun = (LinearLayout) findViewById(R.id.layout_pinglun);
        lunt_pinlun = (TextView) findViewById(R.id.lunt_pinlun);
        txt_pinlun = (TextView) findViewById(R.id.txt_pinlun);
        
        name.setText(post.getMemberNickName());
        data.setText(post.getPostContent());
        time.setText(post.getPostTime());
        
        if(post.getMemberPhoto() != null && post.getMemberPhoto().length() != 0){
        	
        	String url = "";
			try {
				url = URLEncoder.encode(post.getMemberPhoto(),"UTF-8");
			} catch (Exception e) {}
			url = "http://"+HttpGetBack.farmurl+"/upload/"+url;
			ImageLoader.getInstance().displayImage(url, img);
        }else{
        	img.setImageResource(R.drawable.icon_logo);
        }
        
		// postPic is a comma-separated list; with none the photo strip is hidden, otherwise each
		// entry becomes its own thumbnail.
		if(post.getPostPic() == null || post.getPostPic().length()==0){
			more.setVisibility(View.GONE);
		}else{
			more.setVisibility(View.VISIBLE);
			// The thumbnail size is read through the static resources field of ShequActivity.
			float w = ShequActivity.resources.getDimension(R.dimen.my100dp);
			float h = ShequActivity.resources.getDimension(R.dimen.my100dp);
			
			if(post.getPostPic() == null && post.getPostPic().length()==0){
			}else{
				String[] szPhoto = convertStrToArray(post.getPostPic());
				for(int j=0; j < szPhoto.length; j++){
					
					LinearLayout.LayoutParams params = new  LinearLayout.LayoutParams((int)(w), (int)(h));
					params.setMargins(8, 0, 0, 4);
					ImageView imageView = new ImageView(this);
					imageView.setLayoutParams(params);
					// The view id is the photo's index in the split list, e.g. "a.jpg,b.jpg" gives
					// ids 0 and 1, so ClickPhoto can open the viewer at the tapped photo.
					imageView.setId(j);
					imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
					imageView.setOnClickListener(new ClickPhoto());
					
					String url = "";
					try {
						url = URLEncoder.encode(szPhoto[j],"UTF-8");
					} catch (Exception e) {}
					
					url = "http://"+HttpGetBack.farmurl+"/upload/"+url;
					ImageLoader.getInstance().displayImage(url, imageView);
					
					more.addView(imageView);
				}
			}
		}
		
		// The praise indicator is visible only while isPraise is nonzero; ClickZang keeps it in
		// step after each tap.
		if(post.getIsPraise() == 0){
			layout_zang.setVisibility(View.GONE);
		}else{
			layout_zang.setVisibility(View.VISIBLE);
		}
		txt_zang2.setText(post.getPraiseCount()+"");
		
		zang.setOnClickListener(new ClickZang(layout_zang,txt_zang2));
		pinglun.setOnClickListener(new Clickpinglun(layout_piunglun));
		zhuan.setOnClickListener(new Clickzhuan());
	}
	
	/**
	 * Toggles focus of the reply box: a focused box loses focusability, otherwise it is made
	 * focusable and takes focus; the soft keyboard is toggled either way.
	 */
	private class Clickpinglun implements View.OnClickListener{

		LinearLayout pinglun;
		
		Clickpinglun(LinearLayout pinglun){
			this.pinglun = pinglun;
		}
		
		@Override
		public void onClick(View v) {
			if(edit_speak.hasFocus()){
				edit_speak.setFocusable(false);
			}else{
				edit_speak.setFocusable(true);
				edit_speak.setFocusableInTouchMode(true);  
				edit_speak.requestFocus();  
				edit_speak.requestFocusFromTouch();  
			}
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);

		}
	}
	private class Clickzhuan implements View.OnClickListener{
		
		@Override
		public void onClick(View v) {

		}
	}
	
	/**
	 * Updates the praise state on screen and in post before sending the request, e.g. an unpraised
	 * post with count 4 shows 5 and sends AddPraise, while a praised one with 4 shows 3 and sends
	 * CanclePraise.
	 */
	private class ClickZang implements View.OnClickListener{
		LinearLayout zang;
		TextView txt;
		
		ClickZang(LinearLayout zang,TextView txt){
			this.zang = zang;
			this.txt = txt;
		}
		@Override
		public void onClick(View v) {
			// A null or empty member ID sends the user to LoginActivity without changing the
			// praise state.
			if(application.getMemberID() == null || application.getMemberID().length() == 0){
				Toast.makeText(LunTActivity.this, "您还未登陆,请登录", Toast.LENGTH_LONG).show();
				Intent intent=new Intent();
				intent.setClass(LunTActivity.this, LoginActivity.class);
				startActivity(intent);
			}else{
				String sendParams;
				int num = 0;
				if(post.getIsPraise() == 1){
					num = post.getPraiseCount() - 1;
					txt.setText(num+"");
					zang.setVisibility(View.GONE);
					post.setIsPraise(0);
					post.setPraiseCount(num);
					sendParams = "cmd=CanclePraise&memberID="+application.getMemberID()+"&PostID="+post.getID()+"&token="+application.getMytoken();
				}else{
					num = post.getPraiseCount() + 1;
					txt.setText(num+"");
					post.setIsPraise(1);
					post.setPraiseCount(num);
					zang.setVisibility(View.VISIBLE);
					sendParams = "cmd=AddPraise&memberID="+application.getMemberID()+"&PostID="+post.getID()+"&token="+application.getMytoken();
				}
				
				new HttpGetBack(LunTActivity.this,19,false).getCataJson("bbs", sendParams);
			}
		}
	}
	
	private class ClickPhoto implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			// The photo list is split again on each tap and sent whole, with the tapped view's id
			// as the starting index.
			String[] szPhoto = convertStrToArray(post.getPostPic());
			Intent intent = new Intent();
			intent.setClass(LunTActivity.this, ShowPhotoActivity.class);
			intent.putExtra("PhotoIndexNow", v.getId());
			intent.putExtra("szPhoto", szPhoto);
			startActivity(intent);
		}
	}
	
	private String[] convertStrToArray(String value){
		// String.split drops trailing empty strings but keeps inner ones, so "a,,b" yields three
		// entries, one of them empty.
		return value.split(",");
	}

	@Override
	public void getResult(String result, int flag) {
		Log.v("res back = ", result+"");
		if (result.length() == 0) {
			Toast.makeText(this, "网络不给力，请确认您的网络连接", Toast.LENGTH_LONG).show();
		} else if (result.equals("-1")) {
			Toast.makeText(this, "网络连接失败,请重试", Toast.LENGTH_LONG).show();
		} else {
			int i = 0;
			try {
				JSONObject jsonObject = new JSONObject(result);
				if(jsonObject.getString("code").equals("0")){
					if (flag == 16){
						JSONObject jsonObjects = new JSONObject(result);  
						JSONArray jsonObjs = jsonObjects.getJSONArray("data"); 
						for(i = 0; i<jsonObjs.length(); i++){
							String jsondata = jsonObjs.getString(i);
							Gson gson=new Gson();
							ReplyData reply=gson.fromJson(jsondata, ReplyData.class);
							listSpeak.add(reply);
						}
						// The count grows by the size of each page merged in.
						replayNum += jsonObjs.length();
						
					    // Sorts by floor descending and then by nickname ascending, so the highest
					    // floor comes first, e.g. floors 3, 7, 5 become 7, 5, 3.
					    Collections.sort(listSpeak, new Comparator<ReplyData>() {  
				                public int compare(ReplyData object1, ReplyData object2) {  
				                	int comp; 
				                	comp = object2.getFloor()-object1.getFloor();
				                    if(comp == 0){
				                    	comp = object1.getMemberNickName().compareTo(object2.getMemberNickName());
				                    }
				                    return comp;
				                }
					    });

						if(jsonObjs.length() > 0){
							
							// Counts above 99 show only the number to keep the label short, e.g.
							// 120 shows "120" while 42 shows "评论(42)".
							if(replayNum > 99){
								lunt_pinlun.setText(replayNum+"");
							}else{
								lunt_pinlun.setText("评论("+replayNum+")");
							}
							
							txt_pinlun.setText("评论"+replayNum+"条");
							// All rows are rebuilt after each page so the merged, re-sorted list
							// is shown in order.
							layout_ppspeak.removeAllViews();
							for(i=0;i<listSpeak.size();i++){
								layout_ppspeak.addView(getSpeakView(this,i),i);
							}
							// Requests the next page with the same flag, so getResult is called
							// again until a page comes back empty.
							page +=1;
							String sendParams = "cmd=GetReplyList&pagesize=30&page="+page+"&postID="+post.getID();
							new HttpGetBack(this, 16, false).getCataJson("bbs", sendParams);
						}else{
							if(pullflash_view.isRefreshing()){
								pullflash_view.onRefreshComplete();
							}
						}
					}else if(flag == 12){
						isChange = true;
						// The reply just sent is counted in replayNum.
						int num = ++replayNum;
						txt_pinlun.setText("评论"+num+"条");
						if(post.getReplayCount()>99){
							lunt_pinlun.setText(num+"");
						}else{
							lunt_pinlun.setText("评论"+"("+num+")");
						}
						// The new row is built from the last listSpeak entry, the one OnClickSend
						// appended, and put on top to match the descending floor order.
						layout_ppspeak.addView(getSpeakView(this,listSpeak.size()-1),0);
					}else if(flag == 19){
						isChange = true;
					}
				}else{
					Toast.makeText(this, jsonObject.getString("data")+"", Toast.LENGTH_LONG).show();
				}

			} catch (Exception e) {
			}
		}
		progressbar_getspeak.setVisibility(View.GONE);
	}
    /**
     * Restarts loading: resets page to 1, clears the list and the rows, fetches page 1 through
     * getPostResult, and hands the result to getResult as flag 16, which then requests the
     * following pages.
     */
    private class GetDataTask extends AsyncTask<Void, Void, String> {
		
    	@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
		}
    	
        @Override
        protected String doInBackground(Void... params) {
        	page = 1;
        	layout_ppspeak.removeAllViews();
        	listSpeak.clear();
        	String sendParams = "cmd=GetReplyList&pagesize=30&page="+page+"&postID="+post.getID();
			return HttpGetBack.getPostResult(LunTActivity.this, sendParams);
		}

        @Override
        protected void onPostExecute(String result) {
        	super.onPostExecute(result);
			getResult(result,16);
        }
    }
	/**
	 * Groups the four views of one reply row while getSpeakView fills them.
	 */
	private class ViewHolder {
        public TextView name;
        public TextView time;
        public ImageView img;
        public TextView data;
        
 
    }
}

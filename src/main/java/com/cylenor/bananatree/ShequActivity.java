/*
 * Shows a community board as one pull-to-refresh list: its first adapter row is a grid of service
 * types, and each later row is a post with the author's photo, text, time, pictures, a like
 * toggle, a reply count and, for the member's own posts, a delete icon. Every network reply comes
 * back through getResult, keyed by a flag: 16 for the service-type list and for like or unlike
 * requests, 17 for a page of posts, and 19 for a delete. Posts load in pages of 15, and each
 * non-empty page requests the next one, so one chain runs until a page comes back empty. The
 * loading and reload fields keep that chain single across pulls, returns from other screens and
 * GetDataTask. listSpeak and NameList are shared by the adapters, the click listeners and
 * getResult, and rows read them by position at click time.
 */
package com.cylenor.bananatree;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.velvolix.wangzuwang.R;
import com.cylenor.application.BaseApplication;
import com.cylenor.data.ComData;
import com.cylenor.data.ReplyData;
import com.cylenor.data.ServerTypeData;
import com.cylenor.http.HttpGetBack;
import com.cylenor.http.TaskProcessor;
import com.cylenor.suystore.CommonActivity;
import com.cylenor.suystore.LoginActivity;
import com.cylenor.ui.viewpaper.FlowLayout;
import com.cylenor.ui.viewpaper.MyGridView;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShequActivity extends CommonActivity implements TaskProcessor{
	/**
	 * Row adapter for the list. Its count is one more than the number of posts, because row 0
	 * holds the service-type grid.
	 */
	LeftAdapter adapter;
	/**
	 * Stays null until the flag 16 service-type reply creates it. Row 0 picks it up at bind time,
	 * so the grid is empty until then.
	 */
	private GAdapter sim_adapter;
	
	/**
	 * Set in onCreate and read by the row builders to size picture thumbnails from the my100dp
	 * dimension.
	 */
	public static Resources resources=null;
	/**
	 * Returns the WeChat API object that onCreate stores statically. It is null until this
	 * activity has been created once.
	 */
	public static IWXAPI getwxApi()
	{
		return wxApi;
	}
	
	@ViewInject(R.id.txt_noshequ)
	private TextView txt_noshequ;
	
	@ViewInject(R.id.msgnum)
	TextView msgnum;
	
	@ViewInject(R.id.progressbar_getspeak)
	LinearLayout progressbar_getspeak;
	
	private static IWXAPI wxApi;
	
	private List<Map<String,Object>> data_list;
	private PullToRefreshListView list_com;
	private String [] iconName={"租房","交友","宠物",
			"二手","约伴","活动","拼车","更多"};
	BaseApplication application;
	/**
	 * Service types from the flag 16 reply, sorted by sort value and then by name. The grid click
	 * reads it by grid position, so its order must match what GAdapter shows.
	 */
	private ArrayList<ServerTypeData> NameList=new ArrayList<ServerTypeData>();
	/**
	 * Posts from every page loaded so far, re-sorted newest first after each page. List adapter
	 * row p shows index p-1, and ListView click position p opens index p-2.
	 */
	private List<ComData> listSpeak=new ArrayList<ComData>();
	private ArrayList<ReplyData> listReply=new ArrayList<ReplyData>();
	/**
	 * The page number of the last page requested. Reloads set it back to 1, and each non-empty
	 * page raises it before the next request. It equals 1 at an empty reply only when the very
	 * first page was empty.
	 */
	private int page=1;
	/**
	 * loading is true while a page of posts is on its way. A reload asked for meanwhile only sets
	 * reload; the page that then arrives is dropped and the posts load again from page 1, so one
	 * chain of pages runs at a time.
	 */
	private boolean loading=false,reload=false;
	/**
	 * Index in listSpeak of the post whose delete request was last sent. The flag 19 reply removes
	 * that index, so only the latest tap's index is kept.
	 */
	private int delpos=0;
	
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shequ);
		// Must follow setContentView so the @ViewInject fields find their views and onClickWrite
		// is bound to its button.
		ViewUtils.inject(this);  
	
		// The application object holds the member ID, community ID, token and cart count that
		// every request and row builder reads.
		application=(BaseApplication) getApplicationContext();

		// These menu fields are not declared in this class, so they come from CommonActivity.
		layoutMain=(LinearLayout)findViewById(R.id.menu_course);
		vMain=(ImageView)findViewById(R.id.menu_home_img);
		layoutPlay=(LinearLayout)findViewById(R.id.menu_teacher);
		layoutShop=(FrameLayout)findViewById(R.id.menu_foot);
		
		layoutFarm=(LinearLayout)findViewById(R.id.menu_gps);
		
		layoutcom=(LinearLayout)findViewById(R.id.menu_community);
		vPlay=(ImageView)findViewById(R.id.menu_play_img);
		vShopCar=(ImageView)findViewById(R.id.menu_shopcar_img);
		vMyFarm=(ImageView)findViewById(R.id.menu_myfarm_img);
		
		vCom=(ImageView)findViewById(R.id.menu_community_img);
		
		list_com=(PullToRefreshListView) findViewById(R.id.list_com);
		// A pull starts a full reload from page 1, after the page on its way if one is. The result
		// goes through getResult with flag 17, which ends the refresh indicator.
		list_com.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				if(loading) reload=true; else new GetDataTask().execute();
			}
		});
		
		// Registered with the app ID from BaseApplication and kept in a static field so other
		// classes can reach it through getwxApi.
		wxApi=WXAPIFactory.createWXAPI(this, BaseApplication.WX_APP_ID);
		wxApi.registerApp(BaseApplication.WX_APP_ID);
		
		resources=getResources();
		data_list=new ArrayList<Map<String,Object>>();

		list_com.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Log.v("res position = ",""+position);
				// Positions 0 and 1 are not posts, so post rows start at 2. For example, position=2
				// opens listSpeak.get(0). Request code 20 brings a result of 9 back as a reload.
				if(position>=2)
				{
					Intent intent=new Intent();
    				intent.setClass(ShequActivity.this, LunTActivity.class);
    				
    				Bundle bun=new Bundle();
    				
    				bun.putSerializable("comdata", listSpeak.get(position-2));
    				intent.putExtras(bun);
    				intent.putExtra("action","speak");
    				
    				startActivityForResult(intent, 20);
    				
				}
				
			}
			
		});
		
		// The adapter is attached before the first page request, so a reply can append to
		// listSpeak and refresh rows at once.
		adapter=new LeftAdapter(this);
		list_com.setAdapter(adapter);
		

		// The badge shows the count the application keeps and is hidden when that count is zero.
		if(application.getiShopCarNum()==0)
		{
			msgnum.setVisibility(View.GONE);
		}
		else
		{
			msgnum.setVisibility(View.VISIBLE);
			msgnum.setText(""+application.getiShopCarNum());
		}
		
		
		
		//获取社区
		String sendParams="cmd=GetPostList&pagesize=15&page="+page+"&boardID=1&CommunityID="+application.getCommunityID()+ "&istop=0";
		// memberID is added only for a logged-in member, meaning a non-null, non-empty ID.
		// Otherwise the request goes without it, for example
		// "cmd=GetPostList&pagesize=15&page=1&boardID=1&CommunityID=7&istop=0".
		if(application.getMemberID()!=null&&application.getMemberID().length()!=0)
		{
			sendParams="cmd=GetPostList&pagesize=15&page="+page+"&boardID=1&CommunityID="+application.getCommunityID()+ "&memberID="+application.getMemberID()+"&istop=0";
		}
		// Set before sending, so a pull or a returning screen during this first request only sets
		// reload instead of starting a second chain of pages.
		loading=true;
		new HttpGetBack(this,17,false).getCataJson("bbs", sendParams);
		
		//获取服务类型
		String sendParams1="cmd=GetServiceTypeList";
				
		// Service types load alongside the posts under flag 16 and do not touch loading, so they
		// never hold up or restart the post chain.
		new HttpGetBack(this,16,false).getCataJson("community", sendParams1);
			
	}
	
	
	@Override
	protected void onDestroy() {
	
		super.onDestroy();
	}
	/**
	 * Time of the last back press that showed the exit hint. Zero makes the first press always
	 * count as a first press.
	 */
	private long exitTime = 0;
	/**
	 * A back press more than 2000 ms after the last hint shows the hint again and records the
	 * time, while a press within 2000 ms exits. For example, presses at 0 ms and 1500 ms exit, but
	 * a second press at 2500 ms only shows the hint again. Exiting finishes the activity, sends a
	 * home intent and ends the process.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getAction() == KeyEvent.ACTION_DOWN) {
            if((System.currentTimeMillis()-exitTime) > 2000){    
                Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();    
                exitTime = System.currentTimeMillis();   
            } else {
                finish();
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_HOME);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                android.os.Process.killProcess(android.os.Process.myPid());    
            }
            // Consuming the event keeps the default handler from finishing the activity on the
            // first press.
            return true;
     } else {
		return super.onKeyDown(keyCode, event);
     }
	}
	/**
	 * A member who is not logged in goes to LoginActivity under request code 14, and
	 * onActivityResult turns a result of 10 into the write screen. A logged-in member opens
	 * WriteActivity under code 10, where a result of 9 reloads the posts.
	 */
	@OnClick(value=R.id.com_write)
	private void onClickWrite(View v)
	{
		if(application.getMemberID()==null||application.getMemberID().length()==0)
   		{
			Toast.makeText(this, "您还未登录,请登录", Toast.LENGTH_LONG).show();
			Intent intent=new Intent();
			intent.setClass(ShequActivity.this, LoginActivity.class);
		
			startActivityForResult(intent, 14);
   		}
   		else
   		{
   			Intent intent=new Intent();
   			intent.setClass(ShequActivity.this, WriteActivity.class);
   			startActivityForResult(intent, 10);
   		}
		
	}
	/**
	 * Codes 10 and 20 with result 9 both reload from page 1. Code 14 with result 10 follows a
	 * login by opening WriteActivity with action "order" under code 10. Other pairs are ignored.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode==10&&resultCode==9)
		{
			//显示数据
			page=1;
			// Clearing first makes the list show only the grid row right away. A page still on its
			// way is then dropped by getResult, so stale posts are not appended to the emptied
			// list.
			listSpeak.clear();
			adapter.notifyDataSetChanged();
			String sendParams="cmd=GetPostList&pagesize=15&page="+page+"&boardID=1&CommunityID="+application.getCommunityID()+ "&memberID="+application.getMemberID()+ "&istop=0";
			// If a page is still on its way, the reload waits for it: getResult sees reload and
			// starts GetDataTask. Otherwise loading is set before the request, so the chain stays
			// single.
			if(loading) reload=true; else { loading=true; new HttpGetBack(ShequActivity.this,17,false).getCataJson("bbs", sendParams); }
		}
		else if(requestCode==20&&resultCode==9)
		{
			page=1;
			listSpeak.clear();
			adapter.notifyDataSetChanged();
			String sendParams="cmd=GetPostList&pagesize=15&page="+page+"&boardID=1&CommunityID="+application.getCommunityID()+ "&memberID="+application.getMemberID()+"&istop=0";
			if(loading) reload=true; else { loading=true; new HttpGetBack(ShequActivity.this,17,false).getCataJson("bbs", sendParams); }
		}
		else if(requestCode==14&&resultCode==10)
   		{
   			Intent intent=new Intent();
   			intent.putExtra("action", "order"); 		
   			intent.setClass(ShequActivity.this, WriteActivity.class);
   			startActivityForResult(intent, 10);
   		}
		
	}
	
	/**
	 * Splits a comma-separated picture list, for example "a.jpg,b.jpg" into two names.
	 * String.split drops trailing empty pieces, so "a.jpg," also gives one name.
	 */
	private String[] convertStrToArray(String str){
	     return str.split(",");
	}
	
	
	@Override
	protected void onStart() {
		super.onStart();
		// acnum is not declared in this class; it is reset to 5 each time the activity starts.
		acnum=5;
	}


	/**
	 * Builds a fresh post row for listSpeak index position, with no offset and no view reuse.
	 * Because the layout is newly inflated, pictures are added without clearing the container
	 * first. LeftAdapter.getView is the builder that takes the grid row into account.
	 */
	public View getView(Context context,final int position) 
	{
	     //layout就是我们要加载的布局
	     LayoutInflater inflator=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	     final LinearLayout layout=(LinearLayout)inflator.inflate(R.layout.comlayout, null);
	     ViewHolder holder=new ViewHolder();
	     
	     holder.img=(ImageView)layout.findViewById(R.id.image_face);
	     holder.name=(TextView)layout.findViewById(R.id.txt_comtitle);
	     holder.time=(TextView)layout.findViewById(R.id.txt_comtime);
	     holder.data=(TextView)layout.findViewById(R.id.txt_comdata);
	     holder.more=(FlowLayout)layout.findViewById(R.id.layout_hscr);
	     
	     holder.zhuan=(RelativeLayout) layout.findViewById(R.id.layout_zhuanfa);
	     holder.zang=(RelativeLayout) layout.findViewById(R.id.layout_zang);
	     holder.pinglun=(RelativeLayout) layout.findViewById(R.id.layout_pinlun);
	     
	     
	     holder.layout_zang=(LinearLayout) layout.findViewById(R.id.zang);
	     holder.txt_zang=(TextView) layout.findViewById(R.id.zang_data);
	     holder.txt_zang2=(TextView) layout.findViewById(R.id.txt_zang2);
	     holder.layout_piunglun=(LinearLayout) layout.findViewById(R.id.layout_pinglun);
	     
	     holder.lunt_pinlun=(TextView) layout.findViewById(R.id.lunt_pinlun);
	     holder.image_del=(ImageView) layout.findViewById(R.id.image_del);
	     // The delete icon is shown only when the post's member ID equals the logged-in member's
	     // ID parsed as a number. A non-numeric ID makes Integer.valueOf throw, and the catch
	     // leaves the icon as the layout sets it.
	     if(application.getMemberID()!=null)
	     {
	    	 try{
	    		 if(listSpeak.get(position).getMembertID()==Integer.valueOf(application.getMemberID()))
			     {
			    	 holder.image_del.setVisibility(View.VISIBLE);
			     }
			     else
			     {
			    	 holder.image_del.setVisibility(View.GONE);
			     }
	    	 }
	    	 catch(Exception e)
	    	 {
	    		 
	    	 }
	     }
	     
	     holder.name.setText(listSpeak.get(position).getMemberNickName());
	     holder.data.setText(listSpeak.get(position).getPostContent());
	     holder.time.setText(listSpeak.get(position).getPostTime());
	     
	     //显示人图像
	     if(listSpeak.get(position).getMemberPhoto()!=null&&listSpeak.get(position).getMemberPhoto().length()!=0)
		 {  	
		   	String url="";
				try {
					url = URLEncoder.encode(listSpeak.get(position).getMemberPhoto(),"UTF-8");
				} catch (Exception e1) {
					
				}
				url="http://"+HttpGetBack.farmurl+"/upload/"+url;
			    ImageLoader.getInstance().displayImage(url, holder.img);
		   }
		   else
		   {
			   holder.img.setImageResource(R.drawable.icon_logo);
		   }
	     
	     //显示图片
	     if(listSpeak.get(position).getPostPic()!=null&&listSpeak.get(position).getPostPic().length()!=0)
	     {
	    	 holder.more.setVisibility(View.VISIBLE);
	    	 float w=resources.getDimension(R.dimen.my100dp);
	    	 float h=resources.getDimension(R.dimen.my100dp);
	    	 if(listSpeak.get(position).getPostPic()==null||listSpeak.get(position).getPostPic().length()==0)
	    	 {
	    		 
	    	 }
	    	 else
	    	 {
	    		 String[] szPhoto=convertStrToArray(listSpeak.get(position).getPostPic());
	    	
	    		 
    			 for(int i=0;i<szPhoto.length;i++)
    			 {
    				 LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) w, (int)h);
    				 params.setMargins(8, 0, 0, 4);
	    			 ImageView imageView=new ImageView(ShequActivity.this);
	    			 imageView.setLayoutParams(params);
	    			 // The ID is the picture's index in the split array. ClickPhoto passes it on
	    			 // as the starting photo, so the third picture opens at index 2.
	    			 imageView.setId(i);
	    			 imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
	    			 
	    			 imageView.setOnClickListener(new ClickPhoto(position));
	    			 //显示图片
	    			 String url="";
	 				 try {
						url = URLEncoder.encode(szPhoto[i],"UTF-8");
	 				 } catch (Exception e1) {
						
	 				 }
	 				 url="http://"+HttpGetBack.farmurl+"/upload/"+url;
	    		     ImageLoader.getInstance().displayImage(url, imageView);
	    		     holder.more.addView(imageView);
	    		 														
    			 }
	    	 }
	     }
	     else
	     {
	    	 holder.more.setVisibility(View.GONE);
	     }
	     
	     
	     Log.v("res ok = ",""+holder.more.getChildCount());
	     //点赞
	     if(listSpeak.get(position).getIsPraise()==0)
	     {
	    	 holder.layout_zang.setVisibility(View.GONE);
	     }
	     else
	     {
	    	 holder.layout_zang.setVisibility(View.VISIBLE);
	     }
	     // A reply count of zero shows the plain label; any other count shows the number.
	     if(listSpeak.get(position).getReplayCount()==0)
	     {
	    	 holder.lunt_pinlun.setText("评论");	    
	     }
	     else
	     {
	    	 holder.lunt_pinlun.setText(""+listSpeak.get(position).getReplayCount());
	     }
	     
    	 
	     // Opens the post without a request code, so coming back does not reload the list, unlike
	     // the list item click under code 20.
	     layout.setOnClickListener(new View.OnClickListener(){

    				@Override
    				public void onClick(View v) {
    					
    					Intent intent=new Intent();
    	    				intent.setClass(ShequActivity.this, LunTActivity.class);
    	    				
    	    				Bundle bun=new Bundle();
    	    				
    	    				bun.putSerializable("comdata", listSpeak.get(position));
    	    				intent.putExtras(bun);
    	    				startActivity(intent);
    				}
	     	
	
	     });
	     
	     // Records the index in delpos, then sends DelPost with flag 19. The row is removed only
	     // when getResult sees code "0". Exceptions such as an out-of-range index are swallowed,
	     // and no request is sent.
	     holder.image_del.setOnClickListener(new View.OnClickListener() {

	    	 public void onClick(View v) {
        		 try{
        			 Log.v("res is = ",""+position);
        			 delpos=position;
        			 String sendParams="cmd=DelPost&memberID="+application.getMemberID()+"&postID="+listSpeak.get(position).getID()+ "&token="+application.getMytoken();
         			 new HttpGetBack(ShequActivity.this,19,false).getCataJson("bbs", sendParams);	
        		 }
        		 catch(Exception e)
        		 {
        			 
        		 }
        	 }
	     
      		 
	     });
	      
	      // Shows the stored like count, which ClickZang changes in place on this same text view.
	      holder.txt_zang2.setText(""+listSpeak.get(position).getPraiseCount());
	      holder.zang.setOnClickListener(new ClickZang(position,holder.layout_zang,holder.txt_zang2));
	      
	      holder.pinglun.setOnClickListener(new Clickpinglun(position, holder.layout_piunglun));
	      holder.zhuan.setOnClickListener(new Clickzhuan(position));
	      return layout;
	} 
	
	
	
	/**
	 * Toggles the like at once in the row and in the post object, then sends the matching request
	 * with flag 16. For example, a liked post with count 5 becomes 4, its marker is hidden,
	 * isPraise becomes 0 and CanclePraise is sent. A member who is not logged in gets a toast and
	 * LoginActivity instead.
	 */
	private class ClickZang implements View.OnClickListener
	{
		/**
		 * The row views captured at bind time. Rows are recycled, but each bind sets a new
		 * listener, so these views always belong to the row now showing this position.
		 */
		LinearLayout zang;
		int position;
		TextView txt;
		ClickZang(int pos,LinearLayout zang,TextView txt)
		{
			this.zang=zang;
			this.position=pos;
			this.txt=txt;
		}
		@Override
		public void onClick(View v) {
			if(application.getMemberID()!=null&&application.getMemberID().length()!=0)
			{
				Log.v("res position = ",""+position);
				if(listSpeak.get(position).getIsPraise()==1)
				{
					int num=listSpeak.get(position).getPraiseCount()-1;
					txt.setText(""+num);
					
					zang.setVisibility(View.GONE);
					listSpeak.get(position).setIsPraise(0);
					listSpeak.get(position).setPraiseCount(num);
					
					//取消赞
					String sendParams="cmd=CanclePraise&memberID="+application.getMemberID()+"&PostID="+listSpeak.get(position).getID()+ "&token="+application.getMytoken();
	      			 
					new HttpGetBack(ShequActivity.this,16,false).getCataJson("bbs", sendParams);
					
				}
				else
				{
					int num=listSpeak.get(position).getPraiseCount()+1;
					txt.setText(""+num);
					listSpeak.get(position).setPraiseCount(num);
					
					listSpeak.get(position).setIsPraise(1);
					zang.setVisibility(View.VISIBLE);
					
					//加赞
					String sendParams="cmd=AddPraise&memberID="+application.getMemberID()+"&PostID="+listSpeak.get(position).getID()+ "&token="+application.getMytoken();
	      			new HttpGetBack(ShequActivity.this,16,false).getCataJson("bbs", sendParams);
				}
				
			}
			else
			{
				Toast.makeText(ShequActivity.this, "您还未登陆,请登录", Toast.LENGTH_LONG).show();
				Intent intent=new Intent();
				intent.setClass(ShequActivity.this, LoginActivity.class);
				startActivity(intent);
			}
			
		}
		
	}
	
	/**
	 * Opens LunTActivity for the post at pos with no request code, so returning does not reload
	 * the posts.
	 */
	private class Clickpinglun implements View.OnClickListener
	{
		LinearLayout pinglun;
		int pos;
		Clickpinglun(int pos,LinearLayout pinglun)
		{
			this.pinglun=pinglun;
			this.pos=pos;
		}
		@Override
		public void onClick(View v) {
			Log.v("res pos = ",""+pos);
			Intent intent=new Intent();
			intent.setClass(ShequActivity.this, LunTActivity.class);
			
			Bundle bun=new Bundle();
			
			bun.putSerializable("comdata", listSpeak.get(pos));
			intent.putExtras(bun);
 		
			startActivity(intent);
			
		}

		
	}
	
	private class Clickzhuan implements View.OnClickListener
	{
		int pos;
		Clickzhuan(int pos)
		{
			this.pos=pos;
		}
		@Override
		public void onClick(View v) {
		}

		
	}
	
	/**
	 * Appends the current time in milliseconds to type, or returns the time alone when type is
	 * null. For example, "text" at 12345 ms gives "text12345".
	 */
	private String buildTransaction(final String type)
	{
		return (type==null)?String.valueOf(System.currentTimeMillis()):type+System.currentTimeMillis();
	}
	
	/**
	 * Splits the post's picture list again at click time and opens ShowPhotoActivity with the
	 * whole array. The tapped view's ID is the starting index, which relies on each thumbnail's ID
	 * being its array index.
	 */
	private class ClickPhoto implements View.OnClickListener
	{
		int position;
		
		ClickPhoto(int pos)
		{
			position=pos;
		}
		@Override
		public void onClick(View v) {
			
			String[] szPhoto=convertStrToArray(listSpeak.get(position).getPostPic());
			
			Intent intent=new Intent();
			intent.setClass(ShequActivity.this, ShowPhotoActivity.class);
			
			intent.putExtra("PhotoIndexNow", v.getId());
			intent.putExtra("szPhoto", szPhoto);
			startActivity(intent);
		}

		
	}
	//加载
	private class GetDataTask extends AsyncTask<Void, Void, String> {
		/**
		 * Runs on a background thread. It resets to page 1 and fetches page 1 synchronously; the
		 * posts are cleared on the main thread when the reply arrives.
		 */
		@Override
		protected String doInBackground(Void... params) {
			page=1;
			String sendParams="cmd=GetPostList&pagesize=15&page="+page+"&boardID=1&CommunityID="+application.getCommunityID()+ "&istop=0";
			if(application.getMemberID()!=null&&application.getMemberID().length()!=0)
			{
				 sendParams="cmd=GetPostList&pagesize=15&page="+page+"&boardID=1&CommunityID="+application.getCommunityID()+ "&memberID="+application.getMemberID()+"&istop=0";
			}
			// Returns the raw reply string, which onPostExecute hands to getResult exactly as a
			// flag 17 reply from HttpGetBack would be.
			return HttpGetBack.getPostResult(ShequActivity.this, sendParams);
		}

		/**
		 * loading is set on the main thread before the background fetch starts, so any pull or
		 * returning screen meanwhile only sets reload.
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			loading=true;
		}

		/**
		 * Clearing only here keeps the old posts visible during the fetch. getResult then appends
		 * page 1 and carries the chain on from page 2.
		 */
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			listSpeak.clear();
			adapter.notifyDataSetChanged();
			getResult(result,17);
		}
	}
	/**
	 * Adapter row 0 is the service-type grid, and row p of 1 or more is listSpeak.get(p-1); for
	 * example, three posts give a count of 4. getItem returns null, so click handlers read
	 * listSpeak directly.
	 */
	private class LeftAdapter extends BaseAdapter{
		 private LayoutInflater mInflater;
	        
	        public LeftAdapter(Context context){
	            mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	        }
	        
	        public int getCount() {
	            return listSpeak.size()+1;
	        }

	        public Object getItem(int position) {
	            return null;
	        }

	        public long getItemId(int position) {
	            return position;
	        }
	        
	       
			/**
			 * One comlayout view serves both kinds of row, because each bind sets either the grid
			 * or the post part visible and hides the other. A recycled view must therefore be
			 * fully reset for its new role.
			 */
			public View getView(final int position, View convertView, ViewGroup parent) {
	            ViewHolder holder = null;            
	            Log.v("res pos = ", ""+position);
	            
	            if (convertView == null) {                  
	                holder = new ViewHolder();  
	               
	                convertView = mInflater.inflate(R.layout.comlayout, null); 
	            
	                holder.img=(ImageView)convertView.findViewById(R.id.image_face);
	   	        	holder.name=(TextView)convertView.findViewById(R.id.txt_comtitle);
	   	        	holder.time=(TextView)convertView.findViewById(R.id.txt_comtime);
	   	        	holder.data=(TextView)convertView.findViewById(R.id.txt_comdata);
	   	       	 	holder.more=(FlowLayout)convertView.findViewById(R.id.layout_hscr);
	                  
	            	 holder.zhuan=(RelativeLayout) convertView.findViewById(R.id.layout_zhuanfa);
	            	 holder.zang=(RelativeLayout) convertView.findViewById(R.id.layout_zang);
	            	 holder.pinglun=(RelativeLayout) convertView.findViewById(R.id.layout_pinlun);
	            	 
	            	 holder.layout_zang=(LinearLayout) convertView.findViewById(R.id.zang);
	            	 holder.txt_zang=(TextView) convertView.findViewById(R.id.zang_data);
	            	 holder.txt_zang2=(TextView) convertView.findViewById(R.id.txt_zang2);
	            	 holder.layout_piunglun=(LinearLayout) convertView.findViewById(R.id.layout_pinglun);
	            	 
	            	 holder.lunt_pinlun=(TextView) convertView.findViewById(R.id.lunt_pinlun);
	   	     		 holder.image_del=(ImageView) convertView.findViewById(R.id.image_del);
	   	     		 holder.relayout_com3=(RelativeLayout) convertView.findViewById(R.id.relayout_com3);
	   	         
	   	     		 holder.grid=(MyGridView)convertView.findViewById(R.id.grid);
	                  
	                  convertView.setTag(holder);  
	              } else {  
	                  holder = (ViewHolder) convertView.getTag();  
	              }
	            if(position==0)
	            {
	            	holder.relayout_com3.setVisibility(View.GONE);
	            	holder.grid.setVisibility(View.VISIBLE);
	            	// Before the service types arrive this sets a null adapter and the grid shows
	            	// nothing. The flag 16 branch calls notifyDataSetChanged, which binds this row
	            	// again with the new adapter.
	            	holder.grid.setAdapter(sim_adapter);
	            	
	            	// The grid position indexes NameList, whose sort order matches GAdapter.
	            	// ServerActivity receives the name, the position and the ID as a string.
	            	holder.grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

	        			public void onItemClick(AdapterView<?> parent, View view,
	        					int position, long id) {
	        				Intent intent = new Intent();
	        				intent.putExtra("name", NameList.get(position).getName());
	        				intent.putExtra("server", position);
	        				intent.putExtra("serverid", ""+NameList.get(position).getID());
	        				intent.setClass(ShequActivity.this, ServerActivity.class);
	        				startActivity(intent);
	        			}
	        		});
	            }
	            else
	            {
	            	// Maps the adapter row to the post index: row 1 is post 0, because row 0 is
	            	// the grid.
	            	int i=position-1;
	            	holder.relayout_com3.setVisibility(View.VISIBLE);
	            	holder.grid.setVisibility(View.GONE);
	            	// As in the fresh-row builder, the icon is shown only for the member's own
	            	// posts. When the member ID is null or the parse throws, the icon's visibility
	            	// is not set here.
	            	if(application.getMemberID()!=null)
	   	     		{
	            		try{
		   	     		 if(listSpeak.get(i).getMembertID()==Integer.valueOf(application.getMemberID()))
		  			     {
		  			    	 holder.image_del.setVisibility(View.VISIBLE);
		  			     }
		  			     else
		  			     {
		  			    	 holder.image_del.setVisibility(View.GONE);
		  			     }
	            		}
	   	     		catch(Exception e)
		   	    	 {
		   	    		 
		   	    	 }
	   	     		}
	   	     		holder.name.setText(listSpeak.get(i).getMemberNickName());
	   	     		holder.data.setText(listSpeak.get(i).getPostContent());
	   	     		holder.time.setText(listSpeak.get(i).getPostTime());
	   	     
	   	     		//显示人图像
	   	     		if(listSpeak.get(i).getMemberPhoto()!=null&&listSpeak.get(i).getMemberPhoto().length()!=0)
	   	     		{	   	     		
	   	     			String url="";
	   	     			try {
	   	     				url = URLEncoder.encode(listSpeak.get(i).getMemberPhoto(),"UTF-8");
	   	     			} catch (Exception e1) {
						
	   	     			}
	   	     			url="http://"+HttpGetBack.farmurl+"/upload/"+url;
	   	     			ImageLoader.getInstance().displayImage(url, holder.img);
	   	     		}
	   	     		else
	   	     		{
	   	     			holder.img.setImageResource(R.drawable.icon_logo);
	   	     		}
	   	     
	   	     		//显示图片
	   	     		if(listSpeak.get(i).getPostPic()!=null&&listSpeak.get(i).getPostPic().length()!=0)
	   	     		{
	   	     			holder.more.setVisibility(View.VISIBLE);
	   	     			float w=resources.getDimension(R.dimen.my100dp);
	   	     			float h=resources.getDimension(R.dimen.my100dp);
	   	     			if(listSpeak.get(i).getPostPic()==null||listSpeak.get(i).getPostPic().length()==0)
	   	     			{
	   	    	 
	   	     			}
	   	     			else
	   	     			{
	   	     				String[] szPhoto=convertStrToArray(listSpeak.get(i).getPostPic());
	   	     				Log.v("res len is = ",""+szPhoto.length);
	   	     				// A recycled view still holds the thumbnails of the post it showed
	   	     				// before. Removing them first keeps pictures from one post from piling
	   	     				// up under another.
	   	     				holder.more.removeAllViewsInLayout();
	    	    			 for(int j=0;j<szPhoto.length;j++)
	    	    			 {
	    	    				 LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) w, (int)h);
	    	    				 params.setMargins(8, 0, 0, 4);
		    	    			 ImageView imageView=new ImageView(ShequActivity.this);
		    	    			 
		    	    			 imageView.setLayoutParams(params);
		    	    			 imageView.setId(j);
		    	    			 imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		    	    			 
		    	    			 // The listener holds the listSpeak index i, not the adapter row,
		    	    			 // because ClickPhoto reads listSpeak directly.
		    	    			 imageView.setOnClickListener(new ClickPhoto(i));
		    	    			 
		    	    			 //显示图片
		    	    			 String url="";
		    	 				 try {
		    						url = URLEncoder.encode(szPhoto[j],"UTF-8");
		    	 				 } catch (Exception e1) {
								
		    	 				 }
		    	 				 url="http://"+HttpGetBack.farmurl+"/upload/"+url;
		    	    		     ImageLoader.getInstance().displayImage(url, imageView);
		    	    		    
		    	    		     holder.more.addView(imageView);
		    	    		 														
	    	    			 }
	    	    		 Log.v("res ok = ",""+holder.more.getChildCount());
	   	     			}
	   	     
	   	     		}
	   	     		else
	   	     		{
	   	     			holder.more.setVisibility(View.GONE);
	   	     		}
	   	     	
	   	     		//点赞
	   	     		if(listSpeak.get(i).getIsPraise()==0)
	   	     		{
	   	     			holder.layout_zang.setVisibility(View.GONE);
	   	     		}
	   	     		else
	   	     		{
	   	     			holder.layout_zang.setVisibility(View.VISIBLE);
	   	     		}
	   	     
	   	     		if(listSpeak.get(i).getReplayCount()==0)
	   	     		{
	   	     			holder.lunt_pinlun.setText("评论");	    
	   	     		}
	   	     		else
	   	     		{
	   	     			holder.lunt_pinlun.setText(""+listSpeak.get(i).getReplayCount());
	   	     		}
	   	     	
	   	     		// A final copy of i for the delete listener. Tapping stores it in delpos for
	   	     		// the flag 19 reply.
	   	     		final int pos=i;
	   	     		holder.image_del.setOnClickListener(new View.OnClickListener() {
	       	    	 public void onClick(View v) {
	               		 try{
	               			 Log.v("res is = ",""+pos);
	               			 delpos=pos;
	               			 String sendParams="cmd=DelPost&memberID="+application.getMemberID()+"&postID="+listSpeak.get(pos).getID()+ "&token="+application.getMytoken();
	                			 new HttpGetBack(ShequActivity.this,19,true).getCataJson("bbs", sendParams);	
	            		 }
	            		 catch(Exception e)
	            		 {
	            			 
	            		 }
	            	 }          		 	     
	   	     		});
	   	     
	   	     		holder.txt_zang2.setText(""+listSpeak.get(i).getPraiseCount());
	   	     		// Each bind gives the like button a new listener with this row's marker and
	   	     		// count views, replacing the one from the post this view showed before.
	   	     		holder.zang.setOnClickListener(new ClickZang(i,holder.layout_zang,holder.txt_zang2));
	   	     		holder.pinglun.setOnClickListener(new Clickpinglun(i, holder.layout_piunglun));
	   	     		holder.zhuan.setOnClickListener(new Clickzhuan(i));
	            }
	            return convertView;
	        }
		
		/**
		 * Caches the lookups for a recycled row. Beyond the outer ViewHolder it also holds the
		 * post container and the grid, which this adapter toggles per row.
		 */
		private class ViewHolder{
	   	     	 public ImageView img;  
	   	     	 public TextView name;  
	   	     	 public TextView time;  
	   	     	 public TextView data;  
	   	        
	   	     	 public FlowLayout more;

	   	     	 public RelativeLayout zhuan;
	   	     	 public RelativeLayout zang;
	   	     	 public RelativeLayout pinglun;

	   	     	 public LinearLayout layout_zang;
	   	     	 public LinearLayout layout_piunglun;

	   	     	 public TextView txt_zang;
	   	     	 public TextView txt_zang2;

	   	     	 public TextView lunt_pinlun;
	   	     	 public ImageView image_del;
	   	     	 public RelativeLayout relayout_com3;
	   	     	 public MyGridView grid;
		}
		
	
	}
	
	/**
	 * Gives one grid cell per service type. Each icon loads from "/upload/goods/" under farmurl,
	 * with its name URL-encoded.
	 */
	private class GAdapter extends BaseAdapter
	{
		public LayoutInflater mInflater;
		  
		  public GAdapter(Context context) {
		   mInflater = (LayoutInflater) context
		     .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		  }

		  public int getCount() {
		   return NameList.size();
		  }

		  public Object getItem(int position) {
		   return null;
		  }

		  public long getItemId(int position) {
		   return position;
		  }
		  
		  public View getView(int position, View convertView, ViewGroup parent) {

		   ViewHolder holder = null;

		   if (convertView == null) {

		    holder = new ViewHolder();

		    convertView = mInflater.inflate(R.layout.item, null);
		    holder.img = (ImageView)convertView.findViewById(R.id.image);
		    holder.name= (TextView)convertView.findViewById(R.id.text);

		    convertView.setTag(holder);

		   } else {

		    holder = (ViewHolder) convertView.getTag();

		   }

		   String url="";
		   try {
			url = URLEncoder.encode(NameList.get(position).getImage(),"UTF-8");
		   } catch (Exception e) {
			
		   }
		   // If encoding throws, url is still empty and the request goes to the bare
		   // "/upload/goods/" path.
		   url="http://"+HttpGetBack.farmurl+"/upload/goods/"+url;
		   ImageLoader.getInstance().displayImage(url, holder.img);
		   holder.name.setText(NameList.get(position).getName());

		   return convertView;
		  }

		  public class ViewHolder {
			  
		   public ImageView img;
		   public TextView name;
		  }
	}
	
	
	
	/**
	 * Handles every network reply. An empty result or "-1" only shows a toast. Any reply whose
	 * code is not "0", or any parse error, changes nothing. The progress bar and the refresh
	 * indicator are ended in every case but a page of posts dropped for a reload.
	 */
	@Override
	public void getResult(String result,int flag) {
		Log.v("res back = ",""+result);
		// For flag 17 this check runs before any parsing, so a page dropped for a reload never
		// reaches listSpeak.
		if(flag==17)
		{
			loading=false;
			if(reload)
			{
				reload=false;
				new GetDataTask().execute();
				return;
			}
		}
		if(result.length()==0)
		{
			Toast.makeText(this, "网络不给力，请确认您的网络连接", Toast.LENGTH_LONG).show();
		}
		else if(result.equals("-1"))
		{
			Toast.makeText(this, "网络连接失败,请重试", Toast.LENGTH_LONG).show();
		}
		else
		{
			try{
				JSONObject json=new JSONObject(result);
				// A reply without "code" throws JSONException, which is caught and changes
				// nothing.
				String res=json.getString("code");
				if(res.equals("0"))
				{
					// Each element of "data" is parsed with Gson into a ServerTypeData and
					// appended. The list is then sorted by sort value and then by name; for
					// example, (2,"B"), (1,"C"), (1,"A") become A, C, B. Finally the grid adapter
					// is made and row 0 is bound again.
					if(flag==16)
					{
						JSONObject jsonObjs = new JSONObject(result);
	                    JSONArray jsonObjs2=jsonObjs.getJSONArray("data");
	                    for(int i=0;i<jsonObjs2.length();i++) {
	              	      String jsondata = jsonObjs2.getString(i);
	                      Gson gson = new Gson();
	                      ServerTypeData type = gson.fromJson(jsondata, ServerTypeData.class);  
	                      NameList.add(type);
	                    }
					    //排序
					    Collections.sort(NameList, new Comparator<ServerTypeData>() {
					   	    public int compare(ServerTypeData object1, ServerTypeData object2) {						   	    	
					    	    int diff = object1.getSort() - object2.getSort();
					            if (diff == 0){
					            	diff = object1.getName().compareTo(object2.getName());  
					            } 
			                    return diff;
					        }
					    });
		                sim_adapter=new GAdapter(this);	                    
	                    adapter.notifyDataSetChanged();
					}
					else if(flag==17)
					{
						
						// Each element becomes a ComData appended to listSpeak. The whole list is
						// then sorted by postTime in descending string order, which puts the
						// newest first only for times written in one fixed-width format; for
						// example, "10:05" comes before "09:30".
						JSONObject jsonObjs = new JSONObject(result);
	                   
						JSONArray jsonObjs2=jsonObjs.getJSONArray("data");
						
						for(int i=0;i<jsonObjs2.length();i++) {
	              	     
							String jsondata = jsonObjs2.getString(i);
	                    	Gson gson = new Gson();
	                     
	                    	ComData post = gson.fromJson(jsondata, ComData.class);  
	                      
	                    	listSpeak.add(post);
	                    }
						 //排序
						Collections.sort(listSpeak, new Comparator<ComData>() {
						   	 public int compare(ComData object1, ComData object2) {
						   		int diff = object1.getPostTime().compareTo(object2.getPostTime());	                     
			                    return diff*(-1);
						     }
						 });
						
						
						
						// Any non-empty page requests the next, not only a full page of 15. For
						// example, 32 posts arrive as pages of 15, 15 and 2, and then an empty
						// page 4 ends the chain with page equal to 4.
						if(jsonObjs2.length()>0)
	             	   {
	             		   txt_noshequ.setVisibility(View.GONE);
	             		   page++;
	             		   String sendParams="cmd=GetPostList&pagesize=15&page="+page+"&boardID=1&CommunityID="+application.getCommunityID()+ "&istop=0";
	             		   if(application.getMemberID()!=null&&application.getMemberID().length()!=0)
	             		   {
	             			   sendParams="cmd=GetPostList&pagesize=15&page="+page+"&boardID=1&CommunityID="+application.getCommunityID()+ "&memberID="+application.getMemberID()+ "&istop=0";
	             		   }
	             		   // This reply cleared loading above, so it is set again for the next
	             		   // page in the chain.
	             		   loading=true;
	             		   new HttpGetBack(ShequActivity.this,17,false).getCataJson("bbs", sendParams);
								
	             		   adapter.notifyDataSetChanged();
	             	   }
	             	   else
	             	   {
	             		   if(list_com.isRefreshing()) 
	                       {
	                          list_com.onRefreshComplete();
	                       }
	             		   // The no-posts text appears only when the first page itself was empty.
	             		   if(page==1)
	             		   {
	             			  txt_noshequ.setVisibility(View.VISIBLE);	
	             		   }	         		   
	             	   }
					}
					else if(flag==19)
					{
						// Removes the index recorded when the delete was tapped, then refreshes
						// the rows so later posts move up one place.
						Log.v("res del pos = ",""+delpos);
						listSpeak.remove(delpos);
	         			 adapter.notifyDataSetChanged();
	         			 Toast.makeText(ShequActivity.this, "删除成功", Toast.LENGTH_LONG).show();
					}
				}
			}
			catch(Exception e)
			{
				
			}
		}
		
		// Runs on every path, including errors, so the spinner and pull-to-refresh never stay
		// visible; a page dropped for a reload returned above, and the reload's page ends them.
		progressbar_getspeak.setVisibility(View.GONE);
		if(list_com.isRefreshing()) 
		{
		    list_com.onRefreshComplete();
		}
	}
	
	/**
	 * Used by the fresh-row builder getView(Context,int). LeftAdapter uses its own ViewHolder,
	 * which shadows this one inside the adapter and adds the post container and grid.
	 */
	public class ViewHolder{
   	     	 public ImageView img;  
   	     	 public TextView name;  
   	     	 public TextView time;  
   	     	 public TextView data;  
   	        
   	     	 public FlowLayout more;

   	     	 public RelativeLayout zhuan;
   	     	 public RelativeLayout zang;
   	     	 public RelativeLayout pinglun;

   	     	 public LinearLayout layout_zang;
   	     	 public LinearLayout layout_piunglun;

   	     	 public TextView txt_zang;
   	     	 public TextView txt_zang2;

   	     	 public TextView lunt_pinlun;
   	     	 public ImageView image_del;
   	     	 
    }

	/**
	 * A dialog showing the myspeakdialog layout. txt_name and data stay null until its onCreate
	 * runs when it is first shown. pos is the value passed to the three-argument constructor, and
	 * is 0 otherwise.
	 */
	public class MySpeakDialog extends Dialog
	{
		Context context;
		public TextView txt_name;
		 
		EditText data;
		int pos=0;
		public MySpeakDialog(Context context)
		{
			super(context);
			this.context=context;
		}
		public MySpeakDialog(Context context,int theme,int pos)
		{
			super(context,theme);
			this.context=context;
			this.pos=pos;
		}
		@Override
		protected void onCreate(Bundle savedInstanceState) {		
			super.onCreate(savedInstanceState);
			setContentView(R.layout.myspeakdialog);
			
			txt_name=(TextView)findViewById(R.id.txt_fabiao);
			
			data=(EditText) findViewById(R.id.edit_speakdata);
		}
	}
	
}

/*
 * Lists the member's delivery addresses, lets the user pick one for the current order, and sends
 * add, edit and delete either to AddAddressActivity or to the server. onCreate asks the "member"
 * service for the list with flag 1, and getResult parses the reply into addressList, which is the
 * only list the adapter reads. Results from AddAddressActivity come back to onActivityResult under
 * request code 9 and change addressList in place. After each change the code shows the bottom bar
 * or the empty-state layout, depending on whether addressList is empty, and then notifies the
 * adapter.
 */
package com.cylenor.suystore;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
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

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AddressActivity extends Activity implements TaskProcessor{

	@ViewInject(R.id.list_address)
	private ListView list_address;
	@ViewInject(R.id.relayout_nolocation)
	RelativeLayout relayout_nolocation;
	private ImageView iv_back;
	List<AddressData> addressList;//请求返回的地址列表
	BaseApplication application;
	AddressAdapter adapter;
	LinearLayout layout_bottom;
	/**
	 * True when the screen was started with the SureOrder extra equal to "back"; a row tap then
	 * returns that address instead of opening the editor.
	 */
	private  Boolean back=false;
	/**
	 * Position of the last row drawn by getView whose IsDefaultAddress is not 1. It stays 0 until
	 * such a row has been drawn.
	 */
	private int DefaultPosition;
	//存储删除的地址的索引值
	int delIndex=0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_address);
		// Fills the @ViewInject fields and binds the @OnClick methods. list_address and
		// relayout_nolocation stay null until this runs, so it must come after setContentView and
		// before either field is used.
		ViewUtils.inject(this);
		String sback=getIntent().getStringExtra("SureOrder");
		// The null check comes first because getStringExtra returns null when the extra is absent.
		if(sback!=null&&sback.equals("back")){
			back=true;
		}
		layout_bottom=(LinearLayout) this.findViewById(R.id.layout_bottom);
		
		layout_bottom.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//进入添加地址的界面
				Intent intent = new Intent();
				intent.putExtra("action", "add");
				intent.setClass(AddressActivity.this, AddAddressActivity.class);
				// Every launch of AddAddressActivity uses request code 9; onActivityResult tells
				// add, edit and delete apart by the result code.
				startActivityForResult(intent, 9);
			}
		});
	
		
		iv_back=(ImageView) this.findViewById(R.id.iv_back);
		
		iv_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		application = (BaseApplication) getApplicationContext();
		//初始化数据
		addressList=new ArrayList<AddressData>();
		// The adapter reads addressList directly, so the list must be created before the adapter
		// is attached.
		adapter=new AddressAdapter(this);
		list_address.setAdapter(adapter);
		// The request runs asynchronously. The list stays empty until getResult receives flag 1.
		String sendParams="cmd=getAddressList&memberID="+application.getMemberID()+"&getDefault=0"
				+"&token="+application.getMytoken();
		new HttpGetBack(this, 1, true).getCataJson("member", sendParams);
		list_address.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				//设置选中地址为当前订单收货地址
				application.setReceiveID(addressList.get(position).getID());
				
				
				// In picker mode the chosen AddressData goes back under "addressback" with result
				// code 2, reusing the launching intent, and the screen closes. Otherwise the tap
				// opens the editor with the row under "address".
				if(back){
				  Intent tent=getIntent();
				  Bundle  data = new Bundle();
				  data.putSerializable("addressback", addressList.get(position));
			      tent.putExtras(data);
				  setResult(2, tent);
				  finish();
				}else {
					//进入编辑地址界面
					Intent  intent = new Intent();
					intent.putExtra("action", "edit");
					Bundle data=new Bundle();
					data.putSerializable("address",addressList.get(position));
					intent.putExtras(data);
					intent.setClass(AddressActivity.this, AddAddressActivity.class);
					startActivityForResult(intent, 9);
				}
				
			}
		});
		
	
	    list_address.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				final CharSequence[] items={"修改","删除"};
				
				// position is copied into a final local so the dialog listener, which runs later,
				// can read it.
				final int index=position;
				AlertDialog.Builder builder  = new AlertDialog.Builder(AddressActivity.this);
				builder.setTitle(null);
				builder.setItems(items, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if(which==0){
							//修改
							//进入编辑地址界面
							Intent  intent = new Intent();
							intent.putExtra("action", "edit");
							Bundle data=new Bundle();
							data.putSerializable("address",addressList.get(index));
							intent.putExtras(data);
							intent.setClass(AddressActivity.this, AddAddressActivity.class);
							startActivityForResult(intent, 9);
							dialog.dismiss();
						}else if (which==1) {
							//删除
							dialog.dismiss();
							// The row is not removed here. Its position is kept in delIndex, and
							// getResult removes it only when the server answers code "0" for flag
							// 13.
							delIndex=index;
							//提交参数删除
							String sendParams="cmd=delAddress&memberID="+application.getMemberID()
									+"&AddressID="+addressList.get(index).getID()+"&token="+
									application.getMytoken();
							new HttpGetBack(AddressActivity.this, 13, true).getCataJson("member", sendParams);
						}
						
					}

					
				}).show();
				
				// Returning true consumes the long press, so the short-click listener does not
				// fire for the same touch.
				return true;
			}
		});
		
	}
	
	/**
	 * Bound by ViewUtils.inject. Tapping the empty-state text opens the add screen, the same as
	 * layout_bottom.
	 */
	@OnClick(R.id.txt_nol)
	private void OnClicktxt_nol(View view){
		Intent intent = new Intent();
		intent.putExtra("action", "add");
		intent.setClass(this, AddAddressActivity.class);
		startActivityForResult(intent, 9);
	}
	@OnClick(R.id.iv_back)
	private void OnClickback(View view){
		finish();
	}
	
	@OnClick(R.id.txt)
	private void  OnClickAdd(View view){
		Intent intent = new Intent();
		intent.putExtra("action", "add");
		intent.setClass(this, AddAddressActivity.class);
		startActivityForResult(intent, 9);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Result 9 is a new address. A value of 0 in IsDefaultAddress marks the default, so adding
		// a default first sets every existing row to 1; the new row is then put at index 0.
		if(requestCode==9&&resultCode==9){
			//执行添加操作
			Bundle bundle=data.getExtras();
			AddressData add=(AddressData) bundle.getSerializable("address");
			//判断到底是否是默认地址
			if(add.getIsDefaultAddress()==0){
				//添加的是默认地址,则设置已有的地址都是非默认模式
				for (int i = 0; i < addressList.size(); i++) {
					AddressData addd=addressList.get(i);
					addd.setIsDefaultAddress(1);
					addressList.set(i, addd);
				}
			}
			
			addressList.add(0, add);
			if(addressList.size()==0){
				layout_bottom.setVisibility(View.GONE);
				relayout_nolocation.setVisibility(View.VISIBLE);
			}else {
				layout_bottom.setVisibility(View.VISIBLE);
				relayout_nolocation.setVisibility(View.GONE);
			}
			adapter.notifyDataSetChanged();
			//如果是要删除
		}else if(requestCode==9&&resultCode==11){
			String del=data.getExtras().getString("del");
			if(del!=null){
				
				for (int i = 0; i < addressList.size(); i++) {
					if(addressList.get(i).getID().equals(del)){
						addressList.remove(i);
						break;
					}
				}
				if(addressList.size()==0){
					layout_bottom.setVisibility(View.GONE);
					relayout_nolocation.setVisibility(View.VISIBLE);
				}else {
					layout_bottom.setVisibility(View.VISIBLE);
					relayout_nolocation.setVisibility(View.GONE);
				}
				adapter.notifyDataSetChanged();
				return;
			}
		}else if(requestCode==9&&resultCode==12){
			//执行编辑操作
			Bundle bundle=data.getExtras();
			AddressData addd=(AddressData) bundle.getSerializable("address");
			//判断是否被编辑为默认地址
			if(addd.getIsDefaultAddress()==0){
				// Every row stops being the default; the loop below marks the edited one again.
				for (AddressData old : addressList) old.setIsDefaultAddress(1);
				
			}
			for (int i = 0; i < addressList.size(); i++) {
				AddressData add=addressList.get(i);
				if(add.getID().equals(addd.getID())){
					add.setReceiveDetailAddress(addd.getReceiveDetailAddress());
					add.setReceiveMobile(addd.getReceiveMobile());
					add.setReceiveName(addd.getReceiveName());
					add.setReceiveRegionCode(addd.getReceiveRegionCode());
					add.setReceiveRegionName(addd.getReceiveRegionName());
					add.setIsDefaultAddress(addd.getIsDefaultAddress());
				}
				addressList.set(i, add);
			}
			
			if(addressList.size()==0){
				layout_bottom.setVisibility(View.GONE);
				relayout_nolocation.setVisibility(View.VISIBLE);
			}else {
				layout_bottom.setVisibility(View.VISIBLE);
				relayout_nolocation.setVisibility(View.GONE);
			}
			adapter.notifyDataSetChanged();
			return;
			
		}
		
	}
	/**
	 * Adapter over addressList. Item ids are positions, so they shift whenever a row is inserted
	 * at 0 or removed.
	 */
	class AddressAdapter extends BaseAdapter{

		private LayoutInflater mInflater;
		public AddressAdapter(Context context){
			this.mInflater= (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		@Override
		public int getCount() {
			return addressList.size();
		}

		@Override
		public Object getItem(int position) {
			return addressList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder=null;
			// Rows are recycled. A row is inflated and its views are cached in a ViewHolder tag
			// only when convertView is null; a reused row has its visibility and texts set again
			// below, so nothing carries over from its previous item.
			if(convertView==null){
				holder=new ViewHolder();
				convertView=mInflater.inflate(R.layout.addresslayout, null);
				holder.img=(ImageView) convertView.findViewById(R.id.address_check);
				holder.name=(TextView) convertView.findViewById(R.id.address_name);
				holder.area=(TextView) convertView.findViewById(R.id.address_area);
				holder.address=(TextView) convertView.findViewById(R.id.address_detail);
				holder.phone=(TextView) convertView.findViewById(R.id.address_phone);
				holder.txt_address=(TextView) convertView.findViewById(R.id.txt_address);
				convertView.setTag(holder);
			}else{
				holder=(ViewHolder) convertView.getTag();
			}
			
			// The check image is hidden in every branch. Only txt_address changes, and it is shown
			// for rows whose IsDefaultAddress is not 1.
			holder.img.setVisibility(View.GONE);
			//判断当前项是否为默认地址来判断来操作界面显示
			if(addressList.get(position).getIsDefaultAddress()==1){
				holder.img.setVisibility(View.GONE);
				holder.txt_address.setVisibility(View.GONE);
			}else {
				holder.img.setVisibility(View.GONE);
				holder.txt_address.setVisibility(View.VISIBLE);
				//设置默认地址下标
				DefaultPosition=position;
			}
			
			holder.name.setText("收货人:  "+ addressList.get(position).getReceiveName());
			// The region name and the detail address are joined with no separator.
			holder.area.setText(addressList.get(position).getReceiveRegionName()+addressList.get(position).getReceiveDetailAddress());
			holder.phone.setText("联系方式: "+ addressList.get(position).getReceiveMobile());
			return convertView;
		}
		
		 public final class ViewHolder{
		    	public TextView name;//收件人姓名
		    	public TextView area;//收件人地址
		    	public TextView address;//收件人详细地址
		    	public TextView phone;//收件人电话
		    	public ImageView img;//默认地址
		    	public TextView txt_address;
		    }
		
	}
	/**
	 * Callback from HttpGetBack: flag 1 is the list load and flag 13 a delete. An empty result
	 * means no network and "-1" a failed connection; both only show a toast.
	 */
	@Override
	public void getResult(String result, int flag) {
		Log.v("back res",result);
		if (result.length() == 0) {
			
				Toast.makeText(AddressActivity.this, "网络不给力，请确认您的网络连接", Toast.LENGTH_LONG).show();
				return ;
			} else if (result.equals("-1")) {
				// 连接错误
				Toast.makeText(AddressActivity.this, "网络连接失败,请重试", Toast.LENGTH_LONG).show();
				return;
			}
		
		try {
			JSONObject resJson = new JSONObject(result);
			// Code "0" is success. Code "1" is an expired token and opens LoginActivity. Any other
			// code shows the server's data text.
			if (resJson.getString("code").equals("0")) {
				// List replies are appended to addressList rather than replacing it, and the
				// empty-state views are then set from the resulting size.
				if(flag!=13){
					JSONArray jsonObjs = new JSONObject(result).getJSONArray("data");
					for (int i = 0; i < jsonObjs.length(); i++) {
						String jsondata = jsonObjs.getString(i);
						Gson mGson = new Gson();
						AddressData data = mGson.fromJson(jsondata, AddressData.class);
						addressList.add(data);;
					}
					
					if(addressList.size()==0){
						relayout_nolocation.setVisibility(View.VISIBLE);
						layout_bottom.setVisibility(View.GONE);
					}else{
						relayout_nolocation.setVisibility(View.GONE);
						layout_bottom.setVisibility(View.VISIBLE);
					}
					adapter.notifyDataSetChanged();
				
			}else{
				// Removes the row at delIndex, the position saved when the delete request was
				// sent.
				addressList.remove(delIndex);
				if(addressList.size()==0){
					layout_bottom.setVisibility(View.GONE);
					relayout_nolocation.setVisibility(View.VISIBLE);
				}else {
					relayout_nolocation.setVisibility(View.GONE);
					layout_bottom.setVisibility(View.VISIBLE);
				}
				adapter.notifyDataSetChanged();
			}
				
			} else if (resJson.getString("code").equals("1")) {
				// token超时
				Toast.makeText(AddressActivity.this, "登录超时,请重新登录", Toast.LENGTH_LONG).show();
				Intent intent = new Intent();
				intent.setClass(AddressActivity.this, LoginActivity.class);
				startActivity(intent);
			}else{
				Toast.makeText(AddressActivity.this, resJson.optString("data"), Toast.LENGTH_LONG).show();
				
			}
		} catch (Exception e) {
			
				// A malformed reply or a missing code key ends here with no message shown.
				return;
			
		}
		
	}


}

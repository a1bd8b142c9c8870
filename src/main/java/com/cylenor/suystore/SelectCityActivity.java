/*
 * Lets the user pick a region in three steps from table aa26 of the local database, then returns
 * the chosen names joined together. onCreate loads the top-level rows into list. A click on a
 * normal row raises index and fills the next list through getCity, while a click on the back row
 * lowers index and shows the earlier list again. On the third pick the three names are joined, put
 * in the launching intent as "city" and returned with result code 10.
 */
package com.cylenor.suystore;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.velvolix.wangzuwang.R;
import com.cylenor.adapter.CityAdapter;
import com.cylenor.data.CityData;
import com.cylenor.data.GetAreaBean;
import com.cylenor.db.DBManager;

import java.util.ArrayList;
import java.util.List;

public class SelectCityActivity extends Activity {	
	@ViewInject(R.id.list_citydetail)
	private ListView cityList;
	
	/**
	 * Current depth of the picker: 0 shows list, 1 shows listbefore, 2 shows listlast, and
	 * reaching 3 ends the activity.
	 */
	private int index=0;
	/**
	 * citytOne, citytTwo and citytthree hold the label chosen at each depth; sCode holds the code
	 * of the last clicked row, used as the prefix of the next query.
	 */
	private String sCode,sBelongCode,cityDetail,citytOne,citytTwo,citytthree;
	private List<GetAreaBean> list,listbefore,listlast;
	private DBManager dbm;
	private SQLiteDatabase db ;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_city);
		ViewUtils.inject(this);
		
		dbm = new DBManager(this);
		dbm.openDatabase();
		db = dbm.getDatabase();
		list = new ArrayList<GetAreaBean>();
		listbefore=new ArrayList<GetAreaBean>();
		listlast=new ArrayList<GetAreaBean>();
		try {
			String sql = "select * from aa26 where aaa148 ='0'";	
			Cursor cursor = db.rawQuery(sql,null);
			cursor.moveToFirst();
			// The loop stops on the last row without reading it, so that row is read after the
			// loop; any exception while reading, such as on an empty result, is caught below and
			// leaves list with whatever was already added.
			while(!cursor.isLast()){
				// Only the first two characters of aac031 are kept, e.g. "120100" gives "12",
				// which getCity later matches as a prefix.
				String code = cursor.getString(cursor.getColumnIndex("aac031")).substring(0, 2);
				String name = cursor.getString(cursor.getColumnIndex("aaa146"));
				CityData myListItem = new CityData();
				myListItem.setCity(name);
				myListItem.setPcode(code);
				myListItem.setsBelongCode("0");
				myListItem.setnextCity(1);
				list.add(myListItem);
				cursor.moveToNext();	
			}
			String code = cursor.getString(cursor.getColumnIndex("aac031"));
			Log.v("res code ", code);
			code = code.substring(0, 2);
			Log.v("res code2 ", code);
			String name = cursor.getString(cursor.getColumnIndex("aaa146"));
			CityData myListItem = new CityData();
			myListItem.setCity(name);
			myListItem.setPcode(code);
			myListItem.setsBelongCode("0");
			myListItem.setnextCity(1);
			list.add(myListItem);
		} catch (Exception e) {
		}
		// The database is closed right after loading; getCity reopens it for each later query.
		dbm.closeDatabase();
		db.close();
		sBelongCode="0";
		
		
		CityAdapter adapter=new CityAdapter(SelectCityActivity.this, list);
		cityList.setAdapter(adapter);
		
		

		cityList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {

				TextView txt=(TextView)view.findViewById(R.id.txt_city);
				// Back rows are recognised only by their shown text, the label getCity puts first
				// in each sub-list.
				if(txt.getText().toString().equals("返回上一级")){
					index--;
					if(index==0){
						CityAdapter adapter=new CityAdapter(SelectCityActivity.this, list);
						cityList.setAdapter(adapter);
					}else if(index==1){
						CityAdapter adapter=new CityAdapter(SelectCityActivity.this, listbefore);
						cityList.setAdapter(adapter);
					}
				}else{
					index++;
					if(index==1){
						// The top-level list has no back row, so the click position indexes it
						// directly.
						sCode=list.get(position).getAreaCode();
						citytOne=txt.getText().toString();
						getCity(sCode,2,listbefore);
						Log.v("res code = ", sCode);
						
						CityAdapter adapter=new CityAdapter(SelectCityActivity.this, listbefore);
						cityList.setAdapter(adapter);
					}else if(index==2){
						// listbefore starts with the back row, so the adapter position matches the
						// list index here too.
						sCode=listbefore.get(position).getAreaCode();
						citytTwo=txt.getText().toString();
						getCity(sCode,3,listlast);
						Log.v("res code = ", sCode);
						// Drops the entry at position 1, the first row the level-3 query returned,
						// and keeps the back row at 0.
						listlast.remove(1);
						
						CityAdapter adapter=new CityAdapter(SelectCityActivity.this, listlast);
						cityList.setAdapter(adapter);
					}else if (index==3) {
						citytthree=txt.getText().toString();
						Intent tent=getIntent();
						
						tent.putExtra("city", citytOne+citytTwo+citytthree);
						setResult(10, tent);
						finish();
					}
						
					
					
				}
			}
		});
	}
	
	
	@OnClick(R.id.back)
	private void onBackClick(View v){
		finish();
	}
	
	/**
	 * Fills mylist with a back row followed by each aa26 row whose aac031 starts with sCode and
	 * whose aaa147 equals level. For level 2 each code is cut to four characters to prefix the
	 * level-3 query, e.g. sCode "12" may match "120100", stored as "1201"; level-3 codes are kept
	 * whole.
	 */
	private void getCity(String sCode,int level,List<GetAreaBean>mylist){
		// Clearing first lets the same list be refilled each time the user drills down again.
		mylist.clear();
		dbm.openDatabase();
		db=dbm.getDatabase();
		try {
			String sql="select * from aa26 where aac031 like ? and aaa147 = ?";
			Cursor cur = db.rawQuery(sql,new String[]{sCode + "%", String.valueOf(level)});
			cur.moveToFirst();
			CityData backItem = new CityData();
			backItem.setCity("返回上一级");
			backItem.setPcode("");
			backItem.setsBelongCode("");
			backItem.setnextCity(0);
			mylist.add(backItem);
			// As in onCreate, the last row is read after the loop; if no row matches, that read
			// throws, the catch swallows it and mylist holds only the back row.
			while(!cur.isLast()){
			
			String code=cur.getString(cur.getColumnIndex("aac031"));
				if (level==2) {
					code = code.substring(0,4);
				}
			String name =cur.getString(cur.getColumnIndex("aaa146"));
				
			CityData myListItem = new CityData();
			myListItem.setCity(name);
			myListItem.setPcode(code);
			myListItem.setnextCity(0);
			mylist.add(myListItem);
			cur.moveToNext();
			
			}
			String code=cur.getString(cur.getColumnIndex("aac031"));
			if (level==2) {
				code = code.substring(0,4);
			}
		String name =cur.getString(cur.getColumnIndex("aaa146"));
			
			CityData myListItem = new CityData();
			myListItem.setCity(name);
			myListItem.setPcode(code);
			myListItem.setnextCity(0);
			mylist.add(myListItem);
			
		} catch (Exception e) {
			
		}
		dbm.closeDatabase();
		db.close();
	}	
}

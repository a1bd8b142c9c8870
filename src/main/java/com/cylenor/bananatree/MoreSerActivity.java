/*
 * Shows a grid of service entries and opens ServerActivity for a tapped position from 0 to 8,
 * passing its label from iconName as "name" and the position as "server". The grid is fed by a
 * SimpleAdapter over data_list, whose maps use the keys "image" and "text", bound to R.id.image
 * and R.id.text in R.layout.item.
 */
package com.cylenor.bananatree;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.SimpleAdapter;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.velvolix.wangzuwang.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MoreSerActivity extends Activity {

	private List<Map<String, Object>> data_list;
	private SimpleAdapter sim_adapter;
	private GridView gview;
	/**
	 * Indexed by grid position, so its order must match the order of the grid items.
	 */
	private String[] iconName = {"装修" ,"干洗", "快递", "维修","搬家", "保洁", "回收","修马桶","送水" };
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_more_ser);
		ViewUtils.inject(this); 
		
		gview = (GridView) findViewById(R.id.grid_more);
		//新建List   
		data_list = new ArrayList<Map<String, Object>>();

		getData();
		
		//新建适配器   
		String [] from ={"image","text"};   
		int [] to = {R.id.image,R.id.text};   
		
		sim_adapter = new SimpleAdapter(this, data_list,   R.layout.item, from, to);  
		
		//配置适配器   
		gview.setAdapter(sim_adapter); 
		
		gview.setOnItemClickListener(new AdapterView.OnItemClickListener()   
		{  
			@Override  
			public void onItemClick(AdapterView<?> parent, View view, int postion,  
					long id)   
			{  
				// Positions 0 to 8 share one branch; any other position does nothing.
				switch (postion) {  
				case 0:  
				case 1:  
				case 2:  
				case 3:  
				case 4:  
				case 5: 
				case 6:
				case 7:
				case 8:{
					Intent intent=new  Intent();
					intent.putExtra("name", iconName[postion]);
					intent.putExtra("server", postion);
					intent.setClass(MoreSerActivity.this, ServerActivity.class);
					startActivity(intent);
    				break;
				}  
				default:  
					break;  
				}  
				
			}  
			
		});  	
	}
	
	@OnClick(R.id.back)   
	private void OnClickBack(View v) {   
		finish();   
	}
	
	/**
	 * Returns the same list the adapter is built on; onCreate calls it before creating the
	 * adapter.
	 */
	public List<Map<String, Object>> getData()   
	{   
		return data_list;   
	}   
}

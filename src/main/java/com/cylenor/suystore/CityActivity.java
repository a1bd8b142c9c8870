/*
 * Shows a city picker that fills in the user's current city from a location broadcast and hands a
 * tapped city back to the caller. onCreate injects views, shows a progress bar, registers a
 * receiver for "locationAction" and opens the database before wiring the list. When the broadcast
 * arrives, the receiver asks GetLocalJW for a city name, shows it, hides the progress bar and
 * unregisters itself. Tapping a row returns that row's text under "city" with result code 10.
 */
package com.cylenor.suystore;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.velvolix.wangzuwang.R;
import com.cylenor.adapter.CityAdapter;
import com.cylenor.db.DBManager;
import com.cylenor.data.GetAreaBean;
import com.cylenor.local.GetLocalJW;

import java.util.ArrayList;
import java.util.List;

public class CityActivity extends Activity {
	private DBManager dbm;
	private SQLiteDatabase db;
	@ViewInject(R.id.local_city)
	private TextView local_city;
	private ListView cityList ;
	private ProgressBar main_model_progressBar1;
	private int click_index = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_city);
		// Must run right after setContentView, because local_city is filled by this injection and
		// is used a few lines below.
		ViewUtils.inject(this);
		cityList = (ListView) findViewById(R.id.listView_city);

		main_model_progressBar1 = (ProgressBar) findViewById(R.id.main_model_progressBar1);
		main_model_progressBar1.setVisibility(View.VISIBLE);

		// Placeholder text that stays until the location broadcast sets the real city name.
		local_city.setText("定位中...");
		// The receiver is anonymous, so the only way to unregister it is from inside its own
		// onReceive.
		registerReceiver(new LocationBroadcastReceiver(), new IntentFilter("locationAction"));

		dbm = new DBManager(CityActivity.this);
		dbm.openDatabase();
		db = dbm.getDatabase();

		List<GetAreaBean> list=new ArrayList<GetAreaBean>();
		CityAdapter adapter=new CityAdapter(CityActivity.this,list);

		cityList.setAdapter(adapter);

		// Return the selected city name to the caller
		cityList.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			public void onItemClick(
					AdapterView<?> parent,View view,int position,long id){
				TextView txt=(TextView)view.findViewById(R.id.txt_city);

				// Reuses the launching intent as the result, so any extras the caller sent are
				// returned along with "city".
				Intent tent = getIntent();
				tent.putExtra("city", txt.getText().toString());
				// Callers must check for result code 10 rather than RESULT_OK to read the chosen
				// city.
				setResult(10, tent);
				finish();
			}
		});
	}

	@OnClick({ R.id.btn_back})
	private void onBackClick(View v) {
		finish();
	}

	private class LocationBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("locationAction")) {

				// The defaults apply only when the broadcast carries no "jingdu" or "weidu" extra.
				double jingdu = intent.getDoubleExtra("jingdu", 119.301644);
				double weidu = intent.getDoubleExtra("weidu", 26.106893);
				// The city name is read afterwards from the static GetLocalJW.cityName field, not
				// from a return value.
				GetLocalJW.getCNBylocation(CityActivity.this);
				Log.v("res city = ", GetLocalJW.cityName);

				local_city.setText(GetLocalJW.cityName);

				main_model_progressBar1.setVisibility(View.GONE);

				// Unregistering here means later "locationAction" broadcasts no longer update the
				// label.
				CityActivity.this.unregisterReceiver(this);
			}
		}
	}

}

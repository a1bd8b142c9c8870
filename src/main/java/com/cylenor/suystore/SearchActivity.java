/*
 * Runs a product search screen where typing a query, tapping a hot term or tapping a past search
 * each opens SelActivity with the term as the "GoodsName" extra. Past searches are stored through
 * KBConfig as one string joined by "|", newest first and capped at five entries. mylist and find
 * hold the parsed and raw forms of that string, and onResume rebuilds both from storage, so an
 * entry saved before opening SelActivity shows up when the user returns. Hot terms are requested
 * once from initView through gethotfind, and getResult appends their names to hotlist for the
 * grid.
 */
package com.cylenor.suystore;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.velvolix.wangzuwang.R;
import com.cylenor.application.BaseApplication;
import com.cylenor.data.HotFindData;
import com.cylenor.http.HttpGetBack;
import com.cylenor.http.TaskProcessor;
import com.cylenor.utils.KBConfig;
import com.cylenor.utils.KBSpreferences;
import com.cylenor.zxing.view.GridViewForScrollView;
import com.cylenor.zxing.view.ListViewForScrollView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchActivity extends CommonActivity implements View.OnClickListener,
		TaskProcessor {

	private ImageView iv_back;
	private TextView tv_search;
	private ImageView iv_delete;
	private TextView tv_clear;
	private EditText index_search_edit;
	private GridViewForScrollView glv_hot;
	private ListViewForScrollView llv_my;
	BaseApplication application;
	private DisplayImageOptions options;
	private LinearLayout load_layout;
	private LinearLayout relayout_nospeak;
	HotFindAdapter adapter;
	HistoryAdapter madapter;
	/**
	 * Hot search names in server order, appended by getResult and shown by HotFindAdapter; the
	 * grid click uses its item id as an index here.
	 */
	private List<String> hotlist = new ArrayList<String>();
	/**
	 * Saved search history, newest first; reloaded from KBConfig in initView and onResume, and
	 * read by HistoryAdapter and the history click handler.
	 */
	private List<String> mylist = new ArrayList<String>();
	private String path = "";
	/**
	 * Raw history string as last loaded or saved, entries separated by "|"; the add-to-history
	 * branches prepend to it, so it has to match what storage holds.
	 */
	private String find = new String();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);
		application = (BaseApplication) getApplicationContext();
		options = new DisplayImageOptions.Builder().showStubImage(R.drawable.no_photo)
				.showImageForEmptyUri(R.drawable.no_photo)
				.showImageOnFail(R.drawable.no_photo).cacheInMemory(true)
				.cacheOnDisc(true).imageScaleType(ImageScaleType.EXACTLY_STRETCHED).build();
		// Runs before initView, which reads the saved history through KBConfig.
		KBSpreferences.initPreferences(this);
		initView();
	}

	private void initView() {
		// A null or empty stored value leaves mylist empty; otherwise "a|b|c" becomes [a, b, c].
		// split takes a regex, so the bar is escaped.
		find = KBConfig.getMyFind();
		if (find != null) {
			if (!find.equals("")) {
				String[] myfind = find.split("\\|");
				for (int i = 0; i < myfind.length; i++) {
					mylist.add(myfind[i]);
				}
			}
		}
		iv_back = (ImageView) findViewById(R.id.iv_back);
		index_search_edit = (EditText) findViewById(R.id.index_search_edit);
		tv_search = (TextView) findViewById(R.id.tv_search);
		tv_clear = (TextView) findViewById(R.id.tv_clear);
		iv_delete = (ImageView) findViewById(R.id.iv_delete);
		tv_clear.setOnClickListener(this);
		iv_delete.setOnClickListener(this);
		iv_back.setOnClickListener(this);
		tv_search.setOnClickListener(this);
		index_search_edit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Handles both the keyboard search action and a hardware Enter key; true is
				// returned, consuming the event, only when a search actually starts.
				if (actionId == EditorInfo.IME_ACTION_SEARCH || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
					if (index_search_edit.getText().toString() == null
							|| index_search_edit.getText().toString().length() == 0) {
						Toast.makeText(SearchActivity.this, "请输入您要搜索的商品~",
								Toast.LENGTH_SHORT).show();
					} else {
						// A term already in the history is removed and put back at the front: with
						// "a|b|c" saved and "b" searched, mylist becomes [a, c] and find becomes
						// "b|a|c". Otherwise the term is prepended, and at five entries only the
						// first four old ones are kept, so searching "f" over [a, b, c, d, e]
						// saves "f|a|b|c|d".
						boolean isadd = false;
						for (int i = 0; i < mylist.size(); i++) {
							if (mylist.get(i).equals(
									index_search_edit.getText().toString())) {
								mylist.remove(i);
								find = index_search_edit.getText().toString();
								for (int j = 0; j < mylist.size(); j++) {
									find += "|" + mylist.get(j);
								}
								isadd = true;
							}
						}
						if (isadd) {
							KBConfig.setMyFind(find);
						} else {
							// With no history the term alone is saved; with one to four entries it
							// is prepended to find, the string loaded from storage.
							if (mylist.size() == 0) {
								KBConfig.setMyFind(index_search_edit.getText()
										.toString());
							} else if (mylist.size() == 5) {
								find = "";
								for (int i = 0; i < 4; i++) {
									if (i == 0) {
										find = index_search_edit.getText()
												.toString();
									}
									find += "|" + mylist.get(i);
								}
								KBConfig.setMyFind(find);
							} else {
								KBConfig.setMyFind(index_search_edit.getText()
										.toString() + "|" + find);
							}
						}
						// The history is only written to storage at this point; mylist on screen
						// is refreshed from it in onResume when the user comes back.
						intent.setClass(SearchActivity.this, SelActivity.class);
						intent.putExtra("GoodsName", index_search_edit.getText()
								.toString());
						startActivity(intent);
						return true;
					}
				}
				return false;
			}
		});
		index_search_edit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// The clear icon is visible only while the field holds text.
				if (index_search_edit.getText() == null
						|| index_search_edit.getText().toString().equals("")) {
					iv_delete.setVisibility(View.GONE);
				} else {
					iv_delete.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}

		});
		glv_hot = (GridViewForScrollView) findViewById(R.id.glv_hot);
		glv_hot.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Same move-to-front and five-entry cap as the typed search, applied to the tapped
				// hot term.
				boolean isadd = false;
				for (int i = 0; i < mylist.size(); i++) {
					// id equals the position because HotFindAdapter.getItemId returns the position.
					if (mylist.get(i).equals(hotlist.get((int) id))) {
						mylist.remove(i);
						find = hotlist.get((int) id);
						for (int j = 0; j < mylist.size(); j++) {
							find += "|" + mylist.get(j);
						}
						isadd = true;
					}
				}
				if (isadd) {
					KBConfig.setMyFind(find);
				} else {
					if (mylist.size() == 0) {
						KBConfig.setMyFind(hotlist.get((int) id));
					} else if (mylist.size() == 5) {
						find = "";
						for (int i = 0; i < 4; i++) {
							if (i == 0) {
								find = hotlist.get((int) id);
							}
							find += "|" + mylist.get(i);
						}
						KBConfig.setMyFind(find);
					} else {
						KBConfig.setMyFind(hotlist.get((int) id) + "|" + find);
					}
				}
				Intent intent = new Intent();
				intent.setClass(SearchActivity.this, SelActivity.class);
				intent.putExtra("GoodsName", hotlist.get((int) id));
				startActivity(intent);
			}
		});
		adapter = new HotFindAdapter(this);
		glv_hot.setAdapter(adapter);
		// Tapping a history row searches that saved term again without changing the history order.
		llv_my = (ListViewForScrollView) findViewById(R.id.llv_my);
		llv_my.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent();
				intent.setClass(SearchActivity.this, SelActivity.class);
				intent.putExtra("GoodsName", mylist.get((int) id));
				startActivity(intent);
			}
		});
		madapter = new HistoryAdapter(this);
		llv_my.setAdapter(madapter);
		// Hot terms reach hotlist later, through getResult, once the request answers.
		gethotfind();
	}

	@Override
	public void onClick(android.view.View v) {
		// A fresh Intent per click, used only by the tv_search case.
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.iv_delete:
			if (index_search_edit.getText() != null
					&& index_search_edit.getText().length() != 0) {
				index_search_edit.setText("");
				iv_delete.setVisibility(View.GONE);
			}
			break;
		case R.id.tv_search:
			// Empty input only shows a prompt; otherwise the history is updated exactly as in the
			// editor-action handler before SelActivity opens.
			if (index_search_edit.getText().toString() == null
					|| index_search_edit.getText().toString().length() == 0) {
				Toast.makeText(SearchActivity.this, "请输入您要搜索的商品~", Toast.LENGTH_SHORT).show();
			} else {
				boolean isadd = false;
				for (int i = 0; i < mylist.size(); i++) {
					if (mylist.get(i).equals(
							index_search_edit.getText().toString())) {
						mylist.remove(i);
						find = index_search_edit.getText().toString();
						for (int j = 0; j < mylist.size(); j++) {
							find += "|" + mylist.get(j);
						}
						isadd = true;
					}
				}
				if (isadd) {
					KBConfig.setMyFind(find);
				} else {
					if (mylist.size() == 0) {
						KBConfig.setMyFind(index_search_edit.getText()
								.toString());
					} else if (mylist.size() == 5) {
						find = "";
						for (int i = 0; i < 4; i++) {
							if (i == 0) {
								find = index_search_edit.getText().toString();
							}
							find += "|" + mylist.get(i);
						}
						KBConfig.setMyFind(find);
					} else {
						KBConfig.setMyFind(index_search_edit.getText()
								.toString() + "|" + find);
					}
				}
				intent.setClass(SearchActivity.this, SelActivity.class);
				intent.putExtra("GoodsName", index_search_edit.getText()
						.toString());
				startActivity(intent);
			}
			break;
		case R.id.tv_clear:
			// Clears the list in memory, refreshes the history view and saves an empty string, so
			// later loads also find no history.
			mylist.clear();
			madapter.notifyDataSetChanged();
			find = "";
			KBConfig.setMyFind(find);
			break;
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		// Runs after onCreate and on every return from SelActivity: clears the input and rebuilds
		// mylist from storage, which picks up the entry the last search saved.
		index_search_edit.setText("");
		mylist.clear();
		find = KBConfig.getMyFind();
		if (find != null) {
			if (!find.equals("")) {
				String[] myfind = find.split("\\|");
				for (int i = 0; i < myfind.length; i++) {
					mylist.add(myfind[i]);
				}
			}
		}
		madapter.notifyDataSetChanged();
	}

	public void gethotfind() {
		String sendParams;
		// Asks for page 1 with a page size of 1000, so the hot terms arrive in one response.
		sendParams = "cmd=getHotFind&pagesize=1000&page=1";
		// 100 is the flag value getResult tests before reading hot-term data.
		HttpGetBack getback = new HttpGetBack(SearchActivity.this, 100, true);
		getback.getCataJson("base", sendParams);
	}

	@Override
	public void getResult(String result, int flag) {
		JSONArray jsonArray;
		JSONObject jsonObject;
		Gson gson;
		HotFindData hotfind;
		Log.v("res", "flag = " + flag + ",result = " + result);
		// An empty result and "-1" each get their own network error toast; any other text is
		// parsed as JSON.
		if (result.length() == 0) {
			Toast.makeText(this, "网络不给力，请确认您的网络连接", Toast.LENGTH_LONG).show();
		} else if (result.equals("-1")) {
			Toast.makeText(this, "网络连接失败,请重试", Toast.LENGTH_LONG).show();
		} else {
			// A parse error stops the loop where it happened, keeping names already added to
			// hotlist, without refreshing the grid or showing a message.
			try {
				jsonObject = new JSONObject(result);
				// Only code "0" counts as success; other codes show the response's "data" field as
				// the message.
				if (jsonObject.getString("code").equals("0")) {
					if (flag == 100) {
						jsonArray = jsonObject.getJSONArray("data");
						// Each array element is mapped by Gson to HotFindData and only its name is
						// kept.
						for (int i = 0; i < jsonArray.length(); i++) {
							gson = new Gson();
							hotfind = gson.fromJson(jsonArray.getString(i), HotFindData.class);
							hotlist.add(hotfind.getName());
						}
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, jsonObject.optString("data") + "", Toast.LENGTH_LONG).show();
				}
			} catch (Exception e) {

			}
		}
	}

	/**
	 * Grid adapter over hotlist; item ids are positions, which the grid click handler relies on.
	 */
	public class HotFindAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public HotFindAdapter(Context mContext) {
			mInflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return hotlist.size();
		}

		@Override
		public Object getItem(int position) {
			return hotlist.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Inflates item_sel only when no row is offered for reuse and caches its TextView in a
			// ViewHolder tag; reused rows take the holder back from that tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.item_sel, null);
				holder.tv_name = (TextView) convertView
						.findViewById(R.id.tv_name);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Null or empty names show as blank text, so a recycled row never keeps an older
			// label.
			if (hotlist.get(position) != null
					&& !hotlist.get(position).equals("")) {
				holder.tv_name.setText(hotlist.get(position));
			} else {
				holder.tv_name.setText("");
			}
			return convertView;
		}

		class ViewHolder {
			TextView tv_name;
		}
	}

	/**
	 * List adapter over mylist with the same row reuse as HotFindAdapter but inflating item_mysel;
	 * ids are positions, used by the history click handler.
	 */
	public class HistoryAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public HistoryAdapter(Context mContext) {
			mInflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return mylist.size();
		}

		@Override
		public Object getItem(int position) {
			return mylist.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.item_mysel, null);
				holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// A blank entry clears the label so a reused row drops its previous text.
			if (mylist.get(position) != null && !mylist.get(position).equals("")) {
				holder.tv_name.setText(mylist.get(position));
			} else {
				holder.tv_name.setText("");
			}
			return convertView;
		}

		class ViewHolder {
			TextView tv_name;
		}
	}
}

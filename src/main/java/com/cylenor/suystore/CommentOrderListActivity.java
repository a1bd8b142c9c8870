/*
 * Lists the goods of one order so each can be commented on, and opens the comment screen for the
 * chosen item. onCreate reads an ArrayList of Detail from the "orderGoods" extra and binds it to
 * ListAdapter. The adapter reads the listCar field directly, so what it shows depends on that
 * field. Tapping a row's makepoint area starts CommentOrderActivity with that single Detail, also
 * under "orderGoods". The car_del image closes the screen.
 */
package com.cylenor.suystore;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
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

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.velvolix.wangzuwang.R;
import com.cylenor.application.BaseApplication;
import com.cylenor.data.Detail;
import com.cylenor.http.HttpGetBack;

import java.net.URLEncoder;
import java.util.ArrayList;

public class CommentOrderListActivity extends Activity implements View.OnClickListener {

	private ArrayList<Detail> listCar = new ArrayList<Detail>();
	private ListAdapter OrderListAdapter;

	private BaseApplication application;
	private ImageView car_del;
	private ListView list_comment;
	private LinearLayout load_layout;
	private LinearLayout relayout_nospeak;
	private DisplayImageOptions options;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_comment_order_list);
		initViews();
		initClickListener();
		// The cast requires the manifest to declare BaseApplication as the application class.
		application = (BaseApplication) getApplicationContext();
		options = new DisplayImageOptions.Builder()
				.showImageOnFail(R.drawable.no_photo)
				.showImageForEmptyUri(R.drawable.no_photo)
				.showImageOnFail(R.drawable.no_photo).cacheInMemory(true)
				.cacheOnDisc(true).imageScaleType(ImageScaleType.EXACTLY_STRETCHED).build();

		Intent tent = getIntent();
		// The caller must pass a Bundle holding an ArrayList of Detail under "orderGoods", or
		// getExtras() or the cast fails.
		listCar = (ArrayList<Detail>) tent.getExtras().getSerializable(
				"orderGoods");

		// Created only after listCar is replaced, so getCount reflects the order's goods from the
		// first layout pass.
		OrderListAdapter = new ListAdapter(CommentOrderListActivity.this);
		list_comment.setAdapter(OrderListAdapter);

		list_comment.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.car_del:
			finish();
			break;
		}
	}

	private void initViews() {
		car_del = (ImageView) findViewById(R.id.car_del);
		list_comment = (ListView) findViewById(R.id.list_comment);
		load_layout = (LinearLayout) findViewById(R.id.load_layout);
		relayout_nospeak = (LinearLayout) findViewById(R.id.relayout_nospeak);
	}

	private void initClickListener() {
		car_del.setOnClickListener(this);
	}

	public class ListAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public ListAdapter(Context mContext) {
			this.mInflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return listCar.size();
		}

		@Override
		public Object getItem(int position) {
			return listCar.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			final ViewHolder holder;
			// Rows are recycled: a new row is inflated and its child views cached in a ViewHolder
			// only when there is no convertView to reuse.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(
						R.layout.item_for_wait2comment_list, null);
				holder.makepoint = (RelativeLayout) convertView
						.findViewById(R.id.makepoint);
				holder.iv_cover = (ImageView) convertView
						.findViewById(R.id.iv_cover);
				holder.tv_name = (TextView) convertView
						.findViewById(R.id.tv_name);
				holder.tv_price = (TextView) convertView
						.findViewById(R.id.tv_price);
				holder.tv_nums = (TextView) convertView
						.findViewById(R.id.tv_nums);
				
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			if (listCar.get(position).getImage() != null
					&& listCar.get(position).getImage().length() != 0) {

				// If encoding throws, jsonall stays empty and the URL below ends at the upload
				// folder.
				String jsonall = "";
				try {
					jsonall = URLEncoder.encode(listCar.get(position)
							.getImage(), "UTF-8");
				} catch (Exception e) {

				}
				jsonall = "http://" + HttpGetBack.farmurl + "/upload/goods/"
						+ jsonall;
				try {
					ImageLoader.getInstance().displayImage(jsonall,
							holder.iv_cover);
				} catch (Exception e) {

				}

			} else {
				// Recycled rows need this reset, or they would keep the previous item's image when
				// this item has none.
				holder.iv_cover.setImageResource(R.drawable.no_photo);
			}

			if (listCar.get(position).getGoodsName() != null
					&& listCar.get(position).getGoodsName().length() != 0) {
				holder.tv_name.setText(""
						+ listCar.get(position).getGoodsName());
			} else {
				// The text is cleared explicitly so a recycled row doesn't show another item's
				// name.
				holder.tv_name.setText("");
			}
			holder.tv_price.setText("￥"
					+ listCar.get(position).getGoodsPrice());
			holder.tv_nums.setText("x" + listCar.get(position).getGoodsNum());
			// The listener is replaced on every call because a recycled row can now stand for a
			// different position.
			holder.makepoint.setOnClickListener(new toCommentOrderActivity(position));

			return convertView;
		}

		class ViewHolder {
			public RelativeLayout makepoint;
			public ImageView iv_cover;
			public TextView tv_name;
			public TextView tv_price;
			public TextView tv_nums;
		}

		// Opens the comment screen for the goods at the given position
		class toCommentOrderActivity implements View.OnClickListener {
			/**
			 * Fixed when the row is bound, so the click opens whatever listCar holds at that index
			 * when it is tapped.
			 */
			int possition;

			toCommentOrderActivity(int pos) {
				possition = pos;
			}

			public void onClick(View v) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				// Sends one Detail under the same "orderGoods" key that this screen reads as a
				// whole list.
				bundle.putSerializable("orderGoods", listCar.get(possition));
				intent.putExtras(bundle);
				intent.setClass(CommentOrderListActivity.this,
						CommentOrderActivity.class);
				CommentOrderListActivity.this.startActivity(intent);
			}

		}

	}
}

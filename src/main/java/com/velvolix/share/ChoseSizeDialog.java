/*
 * Shows a full-width dialog at the bottom of the screen where the user picks one size from a grid,
 * then hands the pick back through a callback. The dialog and its inner adapter share the listsize
 * list and the Position index. A grid tap updates each item's select flag, records price, ID and
 * size name, and then redraws the grid. Every way out (the close icon, the confirm icon or any key
 * press) passes the last recorded values to the callback and dismisses. So setDialogCallback, and
 * setList, must be called before the dialog is shown.
 */
package com.velvolix.share;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvolix.wangzuwang.R;
import com.cylenor.data.SizeDialogData;

import java.util.ArrayList;
import java.util.List;

public class ChoseSizeDialog extends Dialog {
	Context context;
	Dialog dialog;
	private ImageView close,yes;
	private TextView tv_price;
	private GridView gd_size;
	private Context mContext;
	private ListAdapter adapter;
	/**
	 * Index in listsize of the currently selected size, or -1 while nothing has been picked.
	 */
	private int Position=-1;
	private int ID;
	/**
	 * Values of the last picked item, handed to the callback; before any pick they keep these
	 * initial values.
	 */
	private String price="",sizename="";
	Dialogcallback dialogcallback;
	private List<SizeDialogData> listsize=new ArrayList<SizeDialogData>();
	public interface Dialogcallback{
		void dialogdo(String money, int id, String sizename);
	}

	public void setList(List<SizeDialogData> listsize){
		this.listsize=listsize;
		Position=-1; // a pick in the old list marks nothing in this one
	}

	public ChoseSizeDialog(Context context) {
		super(context);
		mContext=context;
	}

	public ChoseSizeDialog(Context context, int theme) {
		super(context,theme);
		mContext = context;
	}
	/**
	 * Any key, not only back, reports the current pick and closes the dialog.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		dialogcallback.dialogdo(price, ID, sizename);
        dismiss();
        return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_select_size);
		close=(ImageView)findViewById(R.id.close);
		yes=(ImageView)findViewById(R.id.yes);
		tv_price=(TextView)findViewById(R.id.tv_price);
		gd_size=(GridView)findViewById(R.id.gd_size);
		adapter=new ListAdapter(mContext);
		gd_size.setAdapter(adapter);
		gd_size.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if(Position!=-1){
					listsize.get(Position).setIsSelect(false);
				}
				// The grid's item id equals its position, because getItemId returns the position,
				// so id indexes listsize directly.
				tv_price.setText("￥:"+listsize.get((int) id).getPrice());
				price=listsize.get((int) id).getPrice();
				ID=listsize.get((int) id).getID();
				sizename=listsize.get((int) id).getSizeName();
				// Sets the flag only on the tapped item. For example, with three sizes and a tap
				// on the second, items 0 and 2 become false, item 1 becomes true, and Position
				// becomes 1.
				for (int i = 0; i < listsize.size(); i++) {
					if(i==(int) id){
						listsize.get(i).setIsSelect(true);
					}else{
						listsize.get(i).setIsSelect(false);
					}
				}
				Position=(int) id;
				adapter.notifyDataSetChanged();
				// After the first pick the close icon is swapped for the confirm icon; both
				// deliver the same values.
				close.setVisibility(View.GONE);
				yes.setVisibility(View.VISIBLE);
			}
		});

		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialogcallback.dialogdo(price, ID, sizename);
				dismiss();
			}
		});
		yes.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialogcallback.dialogdo(price, ID, sizename);
				dismiss();
			}
		});
		// Stretches the window to the screen width and pins it to the bottom, using the mystyle123
		// animations.
		Window dialogWindow = getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		DisplayMetrics d = mContext.getResources().getDisplayMetrics();
		lp.width = d.widthPixels * 1; // 宽度设置为屏幕宽度
		dialogWindow.setGravity(Gravity.BOTTOM);
		dialogWindow.setWindowAnimations(R.style.mystyle123);
		dialogWindow.setAttributes(lp);
	}
	public void setDialogCallback(Dialogcallback dialogcallback){
		this.dialogcallback=dialogcallback;
	}

	/**
	 * Reads the dialog's listsize field directly, so it renders whichever list setList last
	 * installed.
	 */
	public class ListAdapter extends BaseAdapter{
		private Context mContext;
		private LayoutInflater mInflater;

		public ListAdapter(Context mContext) {
			this.mContext = mContext;
			mInflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return listsize.size();
		}

		@Override
		public Object getItem(int position) {
			return listsize.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Reuses recycled cells; the holder stored as the tag saves a findViewById on each
			// bind.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(
						R.layout.item_for_chosedialog, null);
				holder.tv_size=(TextView)convertView.findViewById(R.id.tv_size);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// A null or empty size name shows a blank cell.
			if (listsize.get(position).getSizeName() == null||listsize.get(position).getSizeName().length()==0) {
				holder.tv_size.setText("");
			} else {
				holder.tv_size.setText(""+listsize.get(position).getSizeName());
			}


			// getIsSelect returns an object that may be null, and null is drawn like an unselected
			// cell.
			if(listsize.get(position).getIsSelect()!=null){
				if(listsize.get(position).getIsSelect()){
					holder.tv_size.setBackgroundResource(R.drawable.bg_blue_5);
					holder.tv_size.setTextColor(mContext.getResources().getColor(R.color.c1));
				}else{
					holder.tv_size.setTextColor(mContext.getResources().getColor(R.color.c3));
					holder.tv_size.setBackgroundResource(R.drawable.bg_gray_5);
				}
			}else{
				holder.tv_size.setTextColor(mContext.getResources().getColor(R.color.c3));
				holder.tv_size.setBackgroundResource(R.drawable.bg_gray_5);
			}

			return convertView;
		}

		class ViewHolder{
			public TextView tv_size;
		}

	}
}

/*
 * Adapts a list of area beans to a list view: the count and the items come straight from the list,
 * each row's id is its position, and each row shows the area's name, reusing a recycled row view
 * when the list view offers one.
 */
package com.cylenor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cylenor.data.GetAreaBean;
import com.velvolix.wangzuwang.R;

import java.util.List;

/** One row per area, showing its name in R.id.txt_city. */
public class CityAdapter extends BaseAdapter {
    private final Context context;
    private final List<GetAreaBean> list;

    public CityAdapter(Context context, List<GetAreaBean> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflating with attachToRoot false lets the list view add the row itself; a recycled row
        // skips inflation and only gets new text.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.citylistlayout, parent, false);
        }
        TextView txt = (TextView) convertView.findViewById(R.id.txt_city);
        txt.setText(list.get(position).getAreaName());
        return convertView;
    }
}

/*
 * Binds advert items to the vertical banner. Each item view shows the advert title, and a click
 * opens either the goods page in the app or a web page for the advert, depending on the link type.
 */
package com.cylenor.view.banner;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.velvolix.wangzuwang.R;
import com.cylenor.data.getADdata;
import com.cylenor.http.HttpGetBack;
import com.cylenor.suystore.ThingActivity;
import com.cylenor.suystore.WebViewActivity;

import java.util.List;

public class AdBannerAdapter extends BaseBannerAdapter<getADdata> {
    private List<getADdata> mDatas;
    private Context mContext;
    public AdBannerAdapter(List<getADdata> datas,Context context) {
        super(datas);
        mContext=context;
    }

    @Override
    public View getView(VerticalBannerView parent) {
        // Inflated with no parent, so the banner gives it MATCH_PARENT params when it adds it.
        return LayoutInflater.from(parent.getContext()).inflate(R.layout.item_02, null);
    }
  
    @Override
    public void setItem(View view, final getADdata data) {
        ((TextView)view.findViewById(R.id.tv_02)).setText(data.getADTitle());
        // The banner rebinds the same two views again and again, so the listener is replaced each
        // time and always uses the data last shown.
        view.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent();
				// Link type 1 opens the goods page inside the app; every other value, including
				// unknown ones, falls through to the web page.
				if(data.getLinkType()==1){//app
					// Goods ID travels as a string extra, made by concatenating with an empty
					// string.
					intent.putExtra("GoodsID", data.getGoodsID()+"");
			        intent.putExtra("type", "1");
			        // Extras keep their exact types, the string "1" and the boolean false, so the
			        // reader must fetch them as those types.
			        intent.putExtra("IsCake",false);
			        intent.setClass(mContext,ThingActivity.class);
				}else{//web
					intent.putExtra("Title",data.getADTitle()+"");
			        // Web address is built from HttpGetBack.farmurl and the ad ID, always over
			        // plain http.
			        intent.putExtra("WebUrl","http://"+HttpGetBack.farmurl+"/ad.html?id="+data.getID());
			        intent.setClass(mContext,WebViewActivity.class);
				}
				mContext.startActivity(intent);
			}
		});
    }

}

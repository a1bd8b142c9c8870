/*
 * A ListView subclass that only forwards its context to ListView.
 */
package com.cylenor.ui.viewpaper;

import android.content.Context;
import android.widget.ListView;

public class MyListView extends ListView{

	
	
	public MyListView(Context context) {
		super(context);
	}

	
	

}

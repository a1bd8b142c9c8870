/*
 * A Dialog with no title bar that keeps Dialog's two constructors. It is declared as its own click
 * and touch listener, but the click handler does nothing and onTouch returns false, so touches are
 * never consumed.
 */
package com.cylenor.bananatree;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;

public class ShareAppDialog_T extends Dialog implements View.OnClickListener,
		View.OnTouchListener {
	private static final int WXSceneSession = 0;
	private static final int WXSceneTimeline = 1;

	public ShareAppDialog_T(Context context) {
		super(context);
	}

	public ShareAppDialog_T(Context activity, int theme) {
		super(activity, theme);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before any content is set, so this goes ahead of any
		// setContentView.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {

		return false;
	}

	@Override
	public void onClick(View v) {

	}

}

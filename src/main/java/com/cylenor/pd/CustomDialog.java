/*
 * Dialog subclass that only passes the context to Dialog's constructor and adds nothing else.
 */
package com.cylenor.pd;

import android.app.Dialog;
import android.content.Context;

public class CustomDialog extends Dialog {

	public CustomDialog(Context context) {
		super(context);
	}

}

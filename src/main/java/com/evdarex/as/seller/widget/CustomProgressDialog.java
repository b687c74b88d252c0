/*
 * Builds, shows and returns a loading dialog in the custom_progress_dialog style with one message
 * line.
 */
package com.evdarex.as.seller.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.TextView;

import com.evdarex.as.seller.R;

/**
 * 加载中对话框
 */
public class CustomProgressDialog extends Dialog {

	public CustomProgressDialog(Context context) {
		super(context, R.style.custom_progress_dialog);
	}

	public static CustomProgressDialog show(Context context, CharSequence message, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		CustomProgressDialog dialog = new CustomProgressDialog(context);
		// The content view must be set before findViewById, and the layout must hold a TextView
		// with id message, or setting the text throws.
		dialog.setContentView(R.layout.whcd_base_view_progress_dialog);
		((TextView) dialog.findViewById(R.id.message)).setText(message);
		dialog.setCancelable(cancelable);
		dialog.setOnCancelListener(cancelListener);
		// The returned dialog is already visible; the caller dismisses it.
		dialog.show();
		return dialog;
	}
}

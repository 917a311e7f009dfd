/*
 * A ProgressDialog subclass with a static show() that builds the dialog, sets its title, message,
 * indeterminate state, cancelable state and cancel listener, and shows it.
 */
package com.ralretec.cebu.utill;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * The progress dialog every screen shows while a request runs.
 */
public class MyProgressDialog extends ProgressDialog {

	public MyProgressDialog(Context context) {
		super(context);
	}

	public static MyProgressDialog show(Context context, CharSequence title, CharSequence message,
			boolean indeterminate, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
		MyProgressDialog dialog = new MyProgressDialog(context);
		dialog.setTitle(title);
		dialog.setMessage(message);
		dialog.setIndeterminate(indeterminate);
		dialog.setCancelable(cancelable);
		dialog.setOnCancelListener(cancelListener);
		// The dialog is already visible when it is returned; the caller keeps the reference so it
		// can dismiss the dialog later.
		dialog.show();
		return dialog;
	}
}

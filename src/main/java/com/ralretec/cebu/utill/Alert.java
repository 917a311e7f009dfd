/*
 * Shows a modal dialog with a title, a message and a single close button. The activity argument is
 * not kept.
 */
package com.ralretec.cebu.utill;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;

import com.ralretec.cebupaid.R;

/**
 * A title and message dialog with a close button, as ActivityRealTimeWrite.toAlert shows.
 */
public class Alert {
	private Context context;

	public Alert(Context context, Activity activity) {
		this.context = context;
	}

	public void show(String title, String message) {
		// Because the dialog is not cancelable, back and outside taps do nothing; only the close
		// button dismisses it.
		new AlertDialog.Builder(context).setTitle(title).setMessage(message).setCancelable(false)
				.setNegativeButton(R.string.close, null).show();
	}
}

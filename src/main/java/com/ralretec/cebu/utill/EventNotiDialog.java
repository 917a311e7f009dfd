/*
 * Loads the event-notice layout without the window title and keeps the views it contains. One of
 * three create methods then fills in the text. The buttons are public so that the caller can
 * attach its own click handlers before calling show().
 */
package com.ralretec.cebu.utill;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralretec.cebupaid.R;

/**
 * A dialog with a title, a text and two buttons: the location-based service terms, the privacy
 * policy or a popup notice. The caller sets what positiveBtn and negativeBtn do.
 */
public class EventNotiDialog extends Dialog {

	public Button positiveBtn;
	public Button negativeBtn;
	private TextView title;
	private TextView text;
	private ImageView image;

	public EventNotiDialog(Context context) {
		super(context);
		// Android requires window features to be requested before content is set, so this call
		// must come before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_event_noti);
		title = (TextView) findViewById(R.id.event_noti_title);
		text = (TextView) findViewById(R.id.event_noti_text);
		image = (ImageView) findViewById(R.id.event_noti_image);
		positiveBtn = (Button) findViewById(R.id.event_noti_positive);
		negativeBtn = (Button) findViewById(R.id.event_noti_negative);
	}

	/**
	 * Sets the location-service terms text, with agree and disagree buttons.
	 */
	public void createLBSDialog() {
		title.setText(R.string.lbs_title);
		text.setText(R.string.lbs_terms);
		positiveBtn.setText(R.string.agree);
		negativeBtn.setText(R.string.disagree);
	}

	/**
	 * Sets the privacy policy text, with ok and cancel buttons.
	 */
	public void createPrivacyPoilcyDialog() {
		title.setText(R.string.privacy_title);
		text.setText(R.string.privacy_policy);
		positiveBtn.setText(R.string.ok);
		negativeBtn.setText(R.string.cancel);
	}

	/** A popup notice: its title, text and image (null for none). */
	public void createEventDialog(String noticeTitle, String content, Bitmap bm) {
		title.setText(noticeTitle);
		text.setText(content);
		// When there is no bitmap, the image view is left as the layout defines it.
		if (bm != null) {
			image.setImageBitmap(bm);
			image.setVisibility(View.VISIBLE);
		}
		// Only the positive button is relabelled, to close; the negative button keeps whatever
		// text the layout gives it.
		positiveBtn.setText(R.string.close);
	}
}

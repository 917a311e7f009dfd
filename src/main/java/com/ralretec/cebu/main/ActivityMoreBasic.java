/*
 * Builds a detail screen entirely from intent extras: a title bar chosen by TYPE, one label and
 * value row per non-empty INPUT_ARRAY slot, the CONTENT text, a dial button and an image that
 * loads in the background. The labels come from a resource array chosen by DETAIL_TYPE, so values
 * and labels must share positions. The phone number and image URL are kept in fields because
 * onClick and the GetImage task read them after onCreate returns.
 */
package com.ralretec.cebu.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralretec.cebu.utill.DownloadBitmap;
import com.ralretec.cebu.utill.InitLayout;
import com.ralretec.cebupaid.R;

/**
 * "More info" of a place: the values of INPUT_ARRAY under the labels of their positions (see
 * ActivityDetailView.getContent), CONTENT, a dial button for PHONE and the IMAGE_URL image.
 */
public class ActivityMoreBasic extends Activity implements View.OnClickListener {
	Context context;
	Activity activity;
	int type, detailType;
	String phone, imageUrl;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_more_basic);
		context = this;
		activity = this;

		Intent intent = getIntent();
		type = intent.getIntExtra("TYPE", 0);
		// DETAIL_TYPE defaults to TYPE, so a caller passes it only when the label order differs
		// from the title bar's type.
		detailType = intent.getIntExtra("DETAIL_TYPE", type);
		String content = intent.getStringExtra("CONTENT");
		phone = intent.getStringExtra("PHONE");
		imageUrl = intent.getStringExtra("IMAGE_URL");
		String[] values = intent.getStringArrayExtra("INPUT_ARRAY");

		ImageView imv_title = (ImageView) findViewById(R.id.title);
		ImageView imv_title_icon = (ImageView) findViewById(R.id.title_icon);
		TextView imv_title_text = (TextView) findViewById(R.id.title_text);
		// type indexes the ActivityAreaMap arrays directly, so it must lie within their length.
		imv_title.setBackgroundResource(ActivityAreaMap.map_title[type]);
		imv_title_icon.setBackgroundResource(ActivityAreaMap.map_title_icon[type]);
		// values[0] is also the title here, so INPUT_ARRAY must hold at least one element; it
		// still gets its own row below if non-empty.
		imv_title_text.setText(values[0]);
		new InitLayout(context, activity);

		// getContent gives the food order for type 0, the sights order for 1 and 2, and the lodge
		// order for anything else (hotel 3, other lodging 4).
		int labelsId;
		if (detailType == 0) {
			labelsId = R.array.arr_more_basic_taste;
		} else if (detailType < 3) {
			labelsId = R.array.arr_more_basic_see;
		} else {
			labelsId = R.array.arr_more_basic_lodge;
		}
		String[] labels = getResources().getStringArray(labelsId);

		LinearLayout rows = (LinearLayout) findViewById(R.id.more_basic_rows);
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// labels[i] is read for every non-empty value, so the chosen label array needs at least as
		// many entries as values.
		for (int i = 0; i < values.length; i++) {
			// Empty values, such as the lodge's placeholder slot, get no row.
			if (values[i] == null || values[i].trim().length() == 0) {
				continue;
			}
			View row = inflater.inflate(R.layout.list_more_basic, rows, false);
			((TextView) row.findViewById(R.id.more_basic_label)).setText(labels[i]);
			((TextView) row.findViewById(R.id.more_basic_value)).setText(values[i]);
			rows.addView(row);
		}

		((TextView) findViewById(R.id.more_basic_content)).setText(content);

		View tel = findViewById(R.id.more_basic_tel);
		// A missing or empty number hides the button, so onClick never dials an empty "tel:" URI.
		if (phone != null && !phone.equals("")) {
			tel.setOnClickListener(this);
		} else {
			tel.setVisibility(View.GONE);
		}

		if (imageUrl != null && !imageUrl.equals("")) {
			new GetImage().execute(imageUrl);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.more_basic_tel:
			// ACTION_DIAL only opens the dialer with the number filled in; the user still places
			// the call.
			startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone)));
			break;
		}
	}

	/**
	 * Downloads the path image; on a failure the image stays hidden.
	 */
	class GetImage extends AsyncTask<String, Void, Bitmap> {
		@Override
		protected Bitmap doInBackground(String... params) {
			return new DownloadBitmap().downloadBitmap(params[0]);
		}

		@Override
		protected void onPostExecute(Bitmap bm) {
			// A null bitmap leaves the image view as the layout set it.
			if (bm != null) {
				ImageView image = (ImageView) findViewById(R.id.more_basic_image);
				image.setImageBitmap(bm);
				image.setVisibility(View.VISIBLE);
			}
		}
	}
}

/*
 * Fills the article's views either from the launching intent or from a background request.
 * onCreate calls init first, because both paths write into the views that init looks up. A
 * downloaded article is shown at once; any other article starts GetGuideDetail with detail_code.
 * That task fetches and parses the article and downloads every image off the UI thread.
 * onPostExecute then sets the texts and adds one ImageView per image.
 */
package com.ralretec.cebu.guide;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralretec.cebu.cms.CMSDataManager;
import com.ralretec.cebu.cms.CMSParser;
import com.ralretec.cebu.utill.DownloadBitmap;
import com.ralretec.cebu.utill.InitLayout;
import com.ralretec.cebu.utill.MyProgressDialog;
import com.ralretec.cebupaid.R;

import java.io.InputStream;
import java.util.ArrayList;

/**
 * One guide article (`title`, `detail_code`): its images, sub-title and description from the CMS.
 * A downloaded article (`isMyPocket`) comes with its sub_title, description and image_path.
 */
public class ActivityGuideDetail extends Activity {
	Context context;
	Activity activity;
	TextView subTitle;
	TextView description;
	LinearLayout images;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide_detail);
		context = this;
		activity = this;
		init();
		new InitLayout(context, activity);

		Intent intent = getIntent();
		if (intent.getBooleanExtra("isMyPocket", false)) {
			subTitle.setText(intent.getStringExtra("sub_title"));
			description.setText(intent.getStringExtra("description"));
			addImage(BitmapFactory.decodeFile(intent.getStringExtra("image_path")));
		} else {
			new GetGuideDetail().execute(intent.getStringExtra("detail_code"));
		}
	}

	private void init() {
		ImageView title_image = (ImageView) findViewById(R.id.title);
		ImageView title_icon = (ImageView) findViewById(R.id.title_icon);
		TextView title_text = (TextView) findViewById(R.id.title_text);

		title_image.setBackgroundResource(R.drawable.tt_pk);
		title_icon.setBackgroundResource(R.drawable.ico_menu05_s);
		title_text.setText(getIntent().getStringExtra("title"));

		subTitle = (TextView) findViewById(R.id.guide_sub_title);
		description = (TextView) findViewById(R.id.guide_description);
		images = (LinearLayout) findViewById(R.id.guide_images);
	}

	private void addImage(Bitmap bm) {
		// Skips an image that could not be downloaded or decoded, so no empty view is added.
		if (bm == null) {
			return;
		}
		ImageView iv = new ImageView(context);
		// Keeps the image's aspect ratio when the view is resized.
		iv.setAdjustViewBounds(true);
		iv.setImageBitmap(bm);
		// Images stack in the order they are added.
		images.addView(iv);
	}

	class GetGuideDetail extends AsyncTask<String, Void, DataFormat.guideDetailData> {
		MyProgressDialog progressDialog;
		/**
		 * Filled in doInBackground and read only in onPostExecute, which runs after it.
		 */
		ArrayList<Bitmap> bitmaps = new ArrayList<Bitmap>();

		@Override
		protected void onPreExecute() {
			progressDialog = MyProgressDialog.show(context, "", "", true, true, null);
		}

		@Override
		protected DataFormat.guideDetailData doInBackground(String... params) {
			InputStream in = new CMSDataManager().getGuideDetailData(params[0]);
			// A null stream means the request failed; onPostExecute then shows the network error
			// toast.
			if (in == null) {
				return null;
			}
			DataFormat.guideDetailData data = new CMSParser("").getGuideDetail(in);
			DownloadBitmap dl = new DownloadBitmap();
			// Images are downloaded in image_url order; any null that downloadBitmap returns is
			// later skipped by addImage.
			for (String url : data.image_url) {
				bitmaps.add(dl.downloadBitmap(url));
			}
			return data;
		}

		@Override
		protected void onPostExecute(DataFormat.guideDetailData data) {
			// The dialog is dismissed before either outcome is handled, so it never stays on
			// screen.
			progressDialog.dismiss();
			if (data == null) {
				Toast.makeText(context, R.string.internet_check_error, Toast.LENGTH_SHORT).show();
				return;
			}
			subTitle.setText(data.sub_title);
			description.setText(data.description);
			for (Bitmap bm : bitmaps) {
				addImage(bm);
			}
		}
	}
}

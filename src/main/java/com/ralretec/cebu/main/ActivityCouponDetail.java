/*
 * Shows one coupon with its place's name and picture. The data comes either ready-made from the
 * intent in download mode or from the place's saved XML file. onCreate reads the extras and fills
 * detail, images and coupon, calling initDataSet outside download mode, then writes the texts. The
 * picture is the bitmap passed in when there is one; otherwise GetImage downloads it and writes it
 * into photo, which onCreate sets before starting that task.
 */
package com.ralretec.cebu.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralretec.cebu.cms.CMSParser;
import com.ralretec.cebu.cms.LodgeInfoParser;
import com.ralretec.cebu.cms.XmlData;
import com.ralretec.cebu.utill.DownloadBitmap;
import com.ralretec.cebu.utill.InitLayout;
import com.ralretec.cebupaid.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;

/**
 * One place's coupon: the place's name and image, the coupon's title, end date and content. Opened
 * from ActivityCouponList (after detailInfo_<code>.xml), from ActivityDetailView's coupon row
 * (after detailCoupon_<code>.xml; the newer of the two files is read) and in download mode with the
 * "Coupon", "Detail" and "Images" extras. Type 3 files are read with LodgeInfoParser.
 */
public class ActivityCouponDetail extends Activity {
	Context context;
	int type;
	String detailCode;
	/**
	 * Place rows; only the first row's NAME is shown.
	 */
	ArrayList<XmlData> detail;
	/**
	 * Image rows; only the first row supplies the picture URL.
	 */
	ArrayList<XmlData> images;
	/**
	 * Stays null when no file or list yields a coupon, and the coupon texts then keep their layout
	 * values.
	 */
	XmlData coupon;
	ImageView photo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_coupon_detail);
		context = this;

		Intent intent = getIntent();
		// A type of 3 selects LodgeInfoParser in initDataSet; any other value, including the
		// default 0 for a missing extra, selects CMSParser.
		type = intent.getIntExtra("TYPE", 0);
		detailCode = intent.getStringExtra("DETAIL_CODE");
		// A bitmap handed over by the caller takes precedence over any URL found below, so no
		// download starts when it is present.
		Bitmap image = intent.getParcelableExtra("IMAGE");

		String imageUrl = null;
		if (intent.getBooleanExtra("DownMode", false)) {
			detail = intent.getParcelableArrayListExtra("Detail");
			images = intent.getParcelableArrayListExtra("Images");
			coupon = intent.getParcelableExtra("Coupon");
			// Rows passed in download mode carry the URL under DATA_URL0, while parsed rows carry
			// it under DATA_URL.
			imageUrl = images.get(0).sector.get("DATA_URL0");
		} else {
			// initDataSet needs type and detailCode, so it runs only after both extras are read.
			initDataSet();
			if (images != null && images.size() > 0) {
				imageUrl = images.get(0).sector.get("DATA_URL");
			}
		}

		((ImageView) findViewById(R.id.title)).setBackgroundResource(R.drawable.tt_pk);
		((ImageView) findViewById(R.id.title_icon)).setBackgroundResource(R.drawable.ico_coupon);
		((TextView) findViewById(R.id.title_text)).setText(getString(R.string.coupon));

		if (detail != null && detail.size() > 0) {
			((TextView) findViewById(R.id.coupon_name)).setText(detail.get(0).sector.get("NAME"));
		}
		if (coupon != null) {
			((TextView) findViewById(R.id.coupon_detail_title)).setText(coupon.sector.get("TITLE"));
			String end = coupon.sector.get("END_DAY");
			if (end != null) {
				((TextView) findViewById(R.id.coupon_detail_date)).setText(getString(R.string.coupon_until,
						end.length() >= 10 ? end.substring(0, 10) : end));
			}
			((TextView) findViewById(R.id.coupon_detail_content)).setText(coupon.sector.get("CONTENT"));
		}

		photo = (ImageView) findViewById(R.id.coupon_photo);
		if (image != null) {
			photo.setImageBitmap(image);
		} else if (imageUrl != null && !imageUrl.equals("")) {
			new GetImage().execute(imageUrl);
		}
		new InitLayout(context, this);
	}

	/**
	 * Reads the newer of detailInfo_<code>.xml (coupon list) and detailCoupon_<code>.xml (detail
	 * screen).
	 */
	void initDataSet() {
		File info = getFileStreamPath("detailInfo_" + detailCode + ".xml");
		File cp = getFileStreamPath("detailCoupon_" + detailCode + ".xml");
		// cp is chosen when it exists and is at least as new as info, so equal times pick cp. A
		// missing info reports lastModified 0, so an existing cp always wins over it. When neither
		// file exists, info's name is used and openFileInput throws.
		String fileName = cp.exists() && cp.lastModified() >= info.lastModified() ? cp.getName() : info.getName();
		ArrayList<XmlData> couponList;
		try {
			if (type == 3) {
				LodgeInfoParser lodgeParser = new LodgeInfoParser();
				detail = lodgeParser.loadData(openFileInput(fileName));
				// The coupon and image lists are read from the same parser instance after loadData
				// has parsed the file.
				couponList = lodgeParser.getCop_xmlData();
				images = lodgeParser.getMul_xmlData();
			} else {
				CMSParser cmsParser = new CMSParser("");
				detail = cmsParser.GetXmlData(openFileInput(fileName), 10);
				couponList = cmsParser.getCop_xmlData();
				images = cmsParser.getMul_xmlData();
			}
			if (couponList != null && couponList.size() > 0) {
				coupon = couponList.get(0);
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Downloads the picture off the main thread; a null result leaves photo unchanged.
	 */
	class GetImage extends AsyncTask<String, Void, Bitmap> {

		@Override
		protected Bitmap doInBackground(String... params) {
			return new DownloadBitmap().downloadBitmap(params[0]);
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			if (result != null) {
				photo.setImageBitmap(result);
			}
		}
	}
}

/*
 * Shows one notice that the list screen passes in as the "datas" string list: index 2 is the
 * title, 3 the image file name, 4 the image position, 5 the date and 6 the content. It records the
 * title as read in the local notice table, then loads the image in the background. init must run
 * before setNoticeContent, because init fills datas.
 */
package com.ralretec.cebu.notice;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralretec.cebu.utill.DBDownloaded;
import com.ralretec.cebu.utill.DownloadBitmap;
import com.ralretec.cebu.utill.InitLayout;
import com.ralretec.cebupaid.R;

import java.util.ArrayList;

public class DetailNoticeActivity extends Activity {

	TextView title;
	TextView text;
	TextView date;
	
	ImageView topImage;
	ImageView bottomImage;
	
	Bitmap bm;
	
	ArrayList<String> datas;
	Context context;
	Activity activity;

	String seqID;
	String eventType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        activity = this;
        setContentView(R.layout.activity_notice_detail);
        init();
        new InitLayout(context, activity);
        setNoticeContent();
    }
    
    /**
     * Every close, including the back key, reports RESULT_OK, so the list screen's
     * onActivityResult redraws its rows.
     */
    public void finish(){
    	setResult(RESULT_OK);
    	super.finish();
    }
    
    private void init() {
		ImageView imv_title = (ImageView) findViewById(R.id.title);
		ImageView imv_title_icon = (ImageView) findViewById(R.id.title_icon);
		TextView imv_title_text = (TextView) findViewById(R.id.title_text);
		
		Intent intent = getIntent();
		
		imv_title.setBackgroundResource(R.drawable.tt_pk);
		imv_title_icon.setBackgroundResource(R.drawable.ico_setting);
		imv_title_text.setText(intent.getStringExtra("title"));
		
		datas = intent.getStringArrayListExtra("datas");

		// remember the notice as read
		DBDownloaded dbDn = new DBDownloaded(context);
		dbDn.open();
		// The read record is keyed by title, and a row is inserted only when none exists for it,
		// so opening the same notice again adds nothing.
		Cursor cursor = dbDn.notice(datas.get(2));
		if(cursor.getCount() == 0) {
			ContentValues cvData = new ContentValues();
			cvData.put("NOTI_TITLE", datas.get(2));
			cvData.put("UP_TIME", datas.get(5));
			dbDn.insert("NOTICE_TABLE", cvData);
		}
		dbDn.close();
		
	}
    
    private void setNoticeContent() {

    	title = (TextView) findViewById(R.id.list_notice_detail_title);
    	text = (TextView) findViewById(R.id.list_notice_detail_text);
    	date = (TextView) findViewById(R.id.list_notice_detail_date);
    	topImage = (ImageView) findViewById(R.id.notice_top_image);
    	bottomImage = (ImageView) findViewById(R.id.notice_bottom_image);
    	
    	String url = datas.get(3);
    	// A null or empty file name skips the download, and neither image view is set.
    	if(url != null && !url.equals("")) {
    		new GetDetailInfo().execute(url);
    	}

		title.setText(datas.get(2));
		text.setText(datas.get(6));
		date.setText(datas.get(5));
    }
    
    /**
     * Downloads the image off the UI thread into the shared bm field; onPostExecute then runs on
     * the UI thread and places it.
     */
    class GetDetailInfo extends AsyncTask<String, String, Void> {

		@Override
		protected Void doInBackground(String... params) {
			DownloadBitmap dl = new DownloadBitmap();
			bm = dl.downloadBitmap(params[0]);
			
			return null;
		}
		
		@Override
		protected void onPostExecute(Void arg) {
			if(bm != null) {
				// Position "B" puts the image at the bottom, and any other value puts it at the
				// top.
				if(datas.get(4).equals("B")) {
					bottomImage.setImageBitmap(bm);
				} else {
					topImage.setImageBitmap(bm);
				}
			}
		}
		
	}
}

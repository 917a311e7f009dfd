/*
 * Shows one evaluation entry from values passed in the starting Intent (rating stars, comment,
 * date, attached image) and lets its writer delete it. The delete button appears only when the
 * writer id in the Intent matches the logged-in id saved in preferences. Confirming the dialog
 * runs GetDetailInfo, which calls a delete request chosen by type, then fetches the first list
 * page and caches it in a private file. If the server answers OK, the screen reports RESULT_OK to
 * its caller and closes.
 */
package com.ralretec.cebu.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralretec.cebu.cms.CMSDataManager;
import com.ralretec.cebu.cms.CMSParser;
import com.ralretec.cebu.cms.XmlData;
import com.ralretec.cebu.utill.InitLayout;
import com.ralretec.cebu.utill.MyProgressDialog;
import com.ralretec.cebupaid.R;

import java.io.BufferedInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class ActivityMoreEvalDetail extends Activity implements View.OnClickListener{


	String title, board_num, name, mid, detailCode;


	Context 				context;
	Activity 				activity;
	int						type;	

	TextView 				detailView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState); 
		context = this;
		activity = this;
		setContentView(R.layout.activity_more_eval_detail);

		init();
		new InitLayout(context, activity);

	}

	/**
	 * Reads all display data from Intent extras; type defaults to 0 when absent.
	 */
	private void init() {
		Intent intent = getIntent();
		
		type = intent.getIntExtra("TYPE", 0);
		title = intent.getStringExtra("title");
		board_num = intent.getStringExtra("BOARD_NUM");
		mid = intent.getStringExtra("WRITER_MID");
		detailCode = intent.getStringExtra("lodgeCode");

		ImageView 	titleBGView = (ImageView)findViewById(R.id.title);		
		// type is used as an index into both ActivityAreaMap arrays, so it must lie within their
		// bounds.
		titleBGView.setBackgroundResource(ActivityAreaMap.map_title[type]);

		ImageView 	titleIconView = (ImageView)findViewById(R.id.title_icon);		
		titleIconView.setBackgroundResource(ActivityAreaMap.map_title_icon[type]);

		TextView titleTextView = (TextView)findViewById(R.id.title_text);		
		titleTextView.setText(title);

		String 	name = intent.getStringExtra("NAME");
		// AVG must be a numeric string; a missing or non-numeric extra makes parseFloat throw
		// here.
		float 	avg = Float.parseFloat(intent.getStringExtra("AVG"));
		String 	comment = intent.getStringExtra("COMMENT");
		String 	date = intent.getStringExtra("DATE");
		Bitmap 	image = intent.getParcelableExtra("IMAGE");

		//글 수정 버튼 비활성화
		findViewById(R.id.write_appraisal).setVisibility(View.GONE);

		// COMPLEX_UNIT_PX returns the value unchanged, so the thumbnail is a fixed 52 by 47 pixels
		// regardless of screen density.
		int w = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, 52, context.getResources().getDisplayMetrics());
		int h = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, 47, context.getResources().getDisplayMetrics());

		ImageView thumbImage = (ImageView)findViewById(R.id.image);

		RelativeLayout.LayoutParams imageParam = new RelativeLayout.LayoutParams(w, h);
		thumbImage.setLayoutParams(imageParam);
		thumbImage.setImageResource(R.drawable.profile_01);
		thumbImage.setScaleType(ImageView.ScaleType.FIT_CENTER);


		TextView nameText = (TextView)findViewById(R.id.eval_id);
		nameText.setText(name);

		ImageView rate1 = (ImageView)findViewById(R.id.rating_1);
		ImageView rate2 = (ImageView)findViewById(R.id.rating_2);
		ImageView rate3 = (ImageView)findViewById(R.id.rating_3);
		ImageView rate4 = (ImageView)findViewById(R.id.rating_4);
		ImageView rate5 = (ImageView)findViewById(R.id.rating_5);

		ImageView[] starImages = new ImageView[5];

		starImages[0] = rate1;
		starImages[1] = rate2;
		starImages[2] = rate3;
		starImages[3] = rate4;
		starImages[4] = rate5;			

		// Fills whole stars below the integer part of avg, then one half star if a fraction
		// remains, then stops. For avg 3.5, stars 0 to 2 are full, star 3 is half (3 < 3.5), and
		// the loop breaks at star 4. For avg 4.0, stars 0 to 3 are full and the loop breaks at 4.
		// Unreached stars keep whatever the layout gives them.
		for(int i = 0; i < starImages.length; i++){
			if(i < (int)avg){
				starImages[i].setBackgroundResource(R.drawable.star_s_full);			
			}else {
				if(i >= (int)avg){
					if(i < avg){
						starImages[i].setBackgroundResource(R.drawable.star_s_half);				
					}else 
						break;
				}
			}
		}

		TextView avgText = (TextView)findViewById(R.id.eval_point_total);
		avgText.setText(String.valueOf(avg));

		detailView = (TextView)findViewById(R.id.eval_point_detail);

		detailView.setText(getIntent().getStringExtra("numPoint"));

		TextView commentView = (TextView)findViewById(R.id.eval_comment);
		commentView.setText(comment);
		commentView.setMaxLines(15);

		TextView timeView = (TextView)findViewById(R.id.eval_time);
		timeView.setText(date);

		ImageView updateImageView = (ImageView)findViewById(R.id.update_image);
		updateImageView.setImageBitmap(image);


		// The default "" means no stored login; a null writer id also keeps the button hidden,
		// since the null check comes first.
		SharedPreferences pref = getSharedPreferences("ActivityLogin", MODE_PRIVATE);
		String user_mid = pref.getString("user_mid", "");

		ImageButton btn_del = (ImageButton) findViewById(R.id.btn_del_eval_detail);
		btn_del.setVisibility(View.INVISIBLE);
		if(mid != null && mid.equals(user_mid)){
			btn_del.setVisibility(View.VISIBLE);
			btn_del.setOnClickListener(this);
		}				
	}

	public void moveActivity(final int key){
		Intent intent = new Intent(this, ActivityRecomDetail.class);
		startActivity(intent);
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_del_eval_detail:
			AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
			alertBuilder.setTitle(R.string.delete).setMessage(R.string.delete_eval)
			.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {}
			}).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Runs only after the user confirms; the negative button just closes the
					// dialog.
					new GetDetailInfo().execute("");
				}
			}).setCancelable(false).create().show();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Copies one byte at a time until read returns -1, then flushes; closing both streams is left
	 * to the caller.
	 */
	public void writeFile(InputStream in, OutputStream out) throws IOException {
		while(true) {
			int c = in.read();
			
			if( c == -1)
				break;

			out.write(c);
		}
		out.flush();
	}


	class GetDetailInfo extends AsyncTask<String, String, Void>{

		MyProgressDialog progressDialog;
		CMSDataManager	cmsDM;
		CMSParser		cmsParser;
		
		ArrayList<XmlData> 	xmlData;		

		@Override
		protected void onPreExecute() {
			// Shown on the UI thread before the background work starts and dismissed in
			// onPostExecute.
			progressDialog = MyProgressDialog.show(context, "", "", true, true, null);
		}

		@Override
		protected Void doInBackground(String... params) {

			cmsDM	   		= new CMSDataManager();
			cmsParser  		= new CMSParser("");
			InputStream is;

			// Type 3 goes to the lodge board, which also sends a board code and the writer id;
			// every other type uses the travel board.
			if (type != 3) {
				//TRAVEL
				is				= cmsDM.getBoardTravelInfoDel(detailCode, board_num);

				// The parsed delete response is kept in the field so that onPostExecute can check
				// it after the stream is reused for the list request.
				xmlData 		= cmsParser.GetXmlData(is, 10);

				// 삭제 후 목록을 다시 받아 저장
				is				= cmsDM.getBoardTravelInfoList(detailCode, 1, 20); 
			} else {
				is				= cmsDM.getBoardLodgeDel(detailCode, board_num, cmsDM.HANA_TOUR_DATA_MANAGER_BOARD_CODE, mid);

				xmlData 		= cmsParser.GetXmlData(is, 10);

				// 삭제 후 목록을 다시 받아 저장
				is = cmsDM.getBoardLodgeList(detailCode, 1, 20); 
			}

			try {
				BufferedInputStream 	bis 	= new BufferedInputStream(is);  
				// The cache file name is keyed by detailCode, and MODE_PRIVATE replaces any
				// earlier file of the same name with the refreshed first 20 entries.
				FileOutputStream 	fos 	= openFileOutput("evalInfo_" + detailCode +".xml", Context.MODE_PRIVATE);
                writeFile(bis, fos);
                bis.close();
                fos.close();
			}
			catch(FileNotFoundException e)   {
				e.printStackTrace();
			}
			catch (IOException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(Void result) {
			progressDialog.dismiss();
			// A null or empty response leaves the screen open with no message. A RESULT_MSG of OK,
			// compared ignoring case, sends RESULT_OK back to the caller and finishes; any other
			// value shows the failure toast.
			if(xmlData != null) {
				if(xmlData.size() > 0){
					//  삭제 성공
					if(xmlData.get(0).sector.get("RESULT_MSG").equalsIgnoreCase("OK")){
						Toast.makeText(context, R.string.del_eval, Toast.LENGTH_SHORT).show();
						setResult(RESULT_OK);
						finish();
					}
					else{
						Toast.makeText(context, R.string.eval_fail, Toast.LENGTH_SHORT).show();
					}
				}
			}
		}		
	}
}

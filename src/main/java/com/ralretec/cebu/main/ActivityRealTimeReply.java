/*
 * A form for replying to a post, or to a comment when comment_parent is above zero. It takes
 * memo_id, twt_id and comment_parent from the launching intent and collects name, email and text.
 * The register button checks those fields, packs them into req and starts GetDetailInfo. That task
 * calls sendRealTimeReply off the UI thread, which posts req through CMSDataManager and reads the
 * error_code from the answer. On success the screen returns RESULT_OK and closes; the cancel
 * button closes it without sending.
 */
package com.ralretec.cebu.main;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralretec.cebu.cms.CMSDataManager;
import com.ralretec.cebu.utill.LayoutParamOfTitleText;
import com.ralretec.cebu.utill.MyProgressDialog;
import com.ralretec.cebupaid.R;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.util.ByteArrayBuffer;

public class ActivityRealTimeReply extends Activity implements View.OnClickListener
{	
	Context context;
	Activity activity;
	TextView tx;
	ImageView[] imv;
	EditText name;
	EditText mail;
	EditText input;

	String memo_id, twt_id, comment_parent;
	String comment_content, author_name, author_email; 
	String[] req;
	CMSDataManager cmsDM;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_realtime_reply);
		context = this;
		activity = this;

		init();
		layoutWriteButton();
		// Only sendRealTimeReply uses cmsDM, and only after a click, so creating it after init
		// still precedes any use.
		cmsDM = new CMSDataManager();
	}

	private void init(){
		ImageView imv_title = (ImageView)findViewById(R.id.title);
		ImageView imv_title_icon = (ImageView)findViewById(R.id.title_icon);
		TextView imv_title_text = (TextView)findViewById(R.id.title_text);
		imv_title.setBackgroundResource(R.drawable.tt_pk);
		imv_title_icon.setBackgroundResource(R.drawable.ico_menu06);
		imv_title_text.setText(getString(R.string.realtime));
		imv_title_text.setLayoutParams( new LayoutParamOfTitleText(context).setParam(140f) );

		// comment_parent must be a numeric string: Integer.parseInt below throws on null or
		// non-digits, which would stop onCreate.
		twt_id = getIntent().getStringExtra("twt_id");
		memo_id = getIntent().getStringExtra("memo_id");
		comment_parent = getIntent().getStringExtra("comment_parent");

		name = (EditText)findViewById(R.id.realtime_reply_input_name);
		mail = (EditText)findViewById(R.id.realtime_reply_input_email);
		input = (EditText)findViewById(R.id.realtime_write_input);
		
		// A value above zero means a reply to a comment, so the hint and heading change; "0" or a
		// negative value keeps the plain reply hint.
		if(Integer.parseInt(comment_parent) > 0){
			input.setHint(getString(R.string.realtime_reply_add_hint));
			
			TextView tx = (TextView)findViewById(R.id.realtime_reply_title);
			tx.setText(getString(R.string.reply_add));
		}
		else{
			input.setHint(getString(R.string.realtime_reply_hint));		
		}
	}

	private void layoutWriteButton(){
		//Register button placed in the layout.
		ImageButton registerButton = (ImageButton) findViewById(R.id.btn_refresh);
		registerButton.setBackgroundResource(R.drawable.sel_btn_regiser_pk);
		registerButton.setVisibility(View.VISIBLE);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		// The 9 dip margin scales with density, e.g. 9 dip at density 2.0 gives 18 px.
		params.rightMargin = pixelFromDip(9f);
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		params.addRule(RelativeLayout.ALIGN_TOP,R.id.title_icon);
		registerButton.setLayoutParams(params);
		registerButton.setOnClickListener(this);

		//Cancel button placed in the layout.
		ImageButton cancelButton = (ImageButton) findViewById(R.id.btn_favorite);
		cancelButton.setBackgroundResource(R.drawable.sel_btn_cancel);
		cancelButton.setVisibility(View.VISIBLE);
		cancelButton.setOnClickListener(this);
	}
	//Converts dip to pixels.
	private int pixelFromDip(Float dip){
		Resources res = this.getResources();
		// applyDimension multiplies by the display density and the cast truncates, so 9 dip at
		// density 1.5 gives 13.5, then 13.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, res.getDisplayMetrics());
	}
	
	/**
	 * Each getter re-reads its EditText and also stores the text in the matching field, which
	 * onClick later packs into req.
	 */
	public String getMail(){
		author_email = mail.getText().toString();
		return author_email;
	}
	
	public String getSubject(){
		comment_content = input.getText().toString();
		return comment_content;
	}
	
	public String getName(){
		author_name  = name.getText().toString();
		return author_name;
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())  {
		case R.id.btn_refresh :
			// The getters only run when every earlier check passed, so all three fields hold fresh
			// text when this test succeeds.
			if( getMail().length() > 0 && getSubject().length() > 0 && getName().length() >0 ) {
				if( getMail().indexOf("@") != -1 && getMail().indexOf(".") != -1 ) {
					// The order memo, tweet, name, email, text, parent is the array layout passed
					// on to CMSDataManager.sendRealTimeReply.
					req = new String[] {memo_id, twt_id, author_name, author_email, comment_content, comment_parent};
					
					new GetDetailInfo().execute("reply");
				}
				else Toast.makeText(context, R.string.email_check_error, Toast.LENGTH_LONG).show();

			} else {
				// Only the first empty field is reported, checked in the order email, opinion,
				// name.
				if( getMail().length() == 0 ) Toast.makeText(context, R.string.insert_email, Toast.LENGTH_SHORT).show();
				else if( getSubject().length() == 0 ) Toast.makeText(context, R.string.insert_opinion, Toast.LENGTH_SHORT).show();
				else if( getName().length() ==0 ) Toast.makeText(context, R.string.insert_name, Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.btn_favorite : finish(); break;
		default : break;
		}
	}

	/**
	 * Returns false when reading fails, the answer has no error_code or error_code is exactly
	 * "-1". Any other code counts as success.
	 */
	public Boolean sendRealTimeReply(String[] req){
		try {
			InputStream is = cmsDM.sendRealTimeReply(req);
			BufferedInputStream bis = new BufferedInputStream(is);
			// The buffer starts at 50 bytes and grows as the response is appended one byte at a
			// time.
			ByteArrayBuffer baf = new ByteArrayBuffer(50);
			int current = 0;
			while ((current = bis.read()) != -1) 
			{
				baf.append((byte) current);
			}
			bis.close();
			String response = new String(baf.toByteArray(), "ms949");
			//바이트 스트링 형변환 시 ms949 설정.
			response = response.replaceAll("\\r","");
			//\r 제거함.

			int start=0;
			int end=0;

			// With "<error_code>0</error_code>" at the start, indexOf gives 0, so start is 12, end
			// is 13 and code is "0". Without the tag, indexOf gives -1 and start becomes 11.
			start = response.indexOf("<error_code>") + 12;
			end = response.indexOf("</error_code>");
			// An answer without error_code, e.g. a server's error page, is a failure.
			if (start < 12 || end < start) {
				return false;
			}

			String code = response.substring(start, end);

			if(code.equals("-1")) {
				return false;
			}

		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}
	
	/**
	 * The task ignores its params and reads the outer req, so req must be set before execute, as
	 * onClick does.
	 */
	class GetDetailInfo extends AsyncTask<String, String, Void>{
		MyProgressDialog progressDialog;
		Boolean result;

		@Override
		protected void onPreExecute(){
			progressDialog = MyProgressDialog.show(context, "", "", true, true, null);			
		}

		@Override
		protected Void doInBackground(String... params){
			result =  sendRealTimeReply(req);
			return null;
		}
		@Override
		protected void onCancelled()
		{
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(Void unused){
			// The dialog is shown in onPreExecute, so it is always set by the time this runs.
			progressDialog.dismiss();
			if(result){
				setResult(RESULT_OK);
				finish();

				Toast.makeText(context, R.string.insert_succes, Toast.LENGTH_LONG).show();				
			}
			else{
				Toast.makeText(context, R.string.internet_check_error, Toast.LENGTH_LONG).show();
			}
		}
	}

}

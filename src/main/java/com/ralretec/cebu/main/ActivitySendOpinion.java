/*
 * Collects an email address and an opinion text and sends them as a mail request to the content
 * service. If a login id exists, it fills the email box and loads the stored member id; otherwise
 * a fixed address is used as the id. The title bar's refresh and favorite buttons are restyled as
 * register and cancel, and both go to onClick. Register checks the input and starts SendMail,
 * which sends the request off the UI thread. The screen closes only when the service answers OK.
 */
package com.ralretec.cebu.main;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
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
import com.ralretec.cebu.cms.CMSParser;
import com.ralretec.cebu.cms.XmlData;
import com.ralretec.cebu.utill.LayoutParamOfTitleText;
import com.ralretec.cebu.utill.MyProgressDialog;
import com.ralretec.cebupaid.R;

import java.util.ArrayList;

public class ActivitySendOpinion extends Activity implements View.OnClickListener{
	Context context;
	Activity activity;

	ImageView[] imv;
	TextView tx;
	EditText email;
	EditText input;

	String hanatourID;
	String hanatourMID;
	
	CMSDataManager cmsDM;
	CMSParser cmsParser;
	ArrayList<XmlData> items;
	EditText ed;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_send_opinion);
		
		context = this;
		activity = this;
		init();
		layoutWriteButton();
		
		cmsDM = new CMSDataManager();
		cmsParser = new CMSParser("");
		email = (EditText)findViewById(R.id.opinion_write_email);
		input = (EditText)findViewById(R.id.opinion_write_input);
		
		// An empty login id means a guest. hanatourMID is then never read from preferences and
		// stays null.
		hanatourID = ActivityLogin.hana_id;//ID
		
		if(!hanatourID.equals("")) {
			email.setText(hanatourID);
			// The member id comes from the "ActivityLogin" preference file, stored under
			// "user_mid".
			SharedPreferences sp = getSharedPreferences("ActivityLogin", MODE_PRIVATE);
			hanatourMID = sp.getString("user_mid", null);
		} else {
			hanatourID = "nomember@mail.example";
		}
	}
	
	private void init() {
    	ImageView imv_title =  (ImageView) findViewById(R.id.title);
    	ImageView imv_title_icon =  (ImageView) findViewById(R.id.title_icon);
    	TextView imv_title_text =  (TextView) findViewById(R.id.title_text);
    	
    	imv_title.setBackgroundResource(R.drawable.tt_pk);
    	imv_title_icon.setBackgroundResource(R.drawable.ico_setting);
        imv_title_text.setText(getString(R.string.setting_send_opinion));
        
        // The title text gets layout parameters that LayoutParamOfTitleText builds from a width of
        // 145.
        imv_title_text.setLayoutParams(new LayoutParamOfTitleText(context).setParam(145.0F));
	}
	
	/**
	 * Turns the title bar's refresh button into a register button, right-aligned 9 dp from the
	 * edge and level with the title icon, and its favorite button into a cancel button.
	 */
	private void layoutWriteButton() {
        ImageButton imb = (ImageButton) findViewById(R.id.btn_refresh);
        imb.setBackgroundResource(R.drawable.sel_btn_regiser_pk);
        imb.setVisibility(View.VISIBLE);
        
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.rightMargin = pixelFromDip(9.0F);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params.addRule(RelativeLayout.ALIGN_TOP, R.id.title_icon); 
        
        imb.setLayoutParams(params);
        imb.setOnClickListener(this);
        
        imb = (ImageButton) findViewById(R.id.btn_favorite);
        imb.setBackgroundResource(R.drawable.sel_btn_cancel);
        imb.setVisibility(View.VISIBLE);
        imb.setOnClickListener(this);
	}
	
	/**
	 * Converts dip to pixels using the screen density, cutting off any fraction. 9 dp at density
	 * 2.0 gives 18 px.
	 */
	private int pixelFromDip(Float dip){
        Resources r = getResources();
        return (int) TypedValue.applyDimension(
        		TypedValue.COMPLEX_UNIT_DIP, 
        		dip, 
                r.getDisplayMetrics()
            );
    }
	
	public String getMail() {
		return email.getText().toString();
	}
	
	public String getSubject() {
		return input.getText().toString();
	}
	
	class SendMail extends AsyncTask<String, Void, Void> {
		MyProgressDialog progressDialog;
		
		@Override
		protected void onPreExecute() {
			progressDialog = MyProgressDialog.show(context, "", "", true, true, null);
		}
		
		/**
		 * Blocks on the MailSend call and parses the reply into items for onPostExecute. A
		 * 16-character opinion is sent with its first 10 characters as the title, and a
		 * 7-character one is sent whole.
		 */
		@Override
		protected Void doInBackground(String... params) {
			// the title is the first 10 characters of the opinion text
			items = cmsParser.GetXmlData(cmsDM.MailSend(hanatourMID,hanatourID, "", "opinion@mail.example", 
					getMail(), 
					getSubject().length() > 10 ? getSubject().substring(0,10) : getSubject().substring(0,getSubject().length()), 
					getSubject()), 10);
			return null;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}
		
		@Override
		protected void onPostExecute(Void result) {
			progressDialog.dismiss();
			// Success needs a first entry whose RESULT_MSG equals "OK", ignoring case. Any other
			// reply keeps the screen open so the user can send again.
			if(items.size() > 0) {
				if(items.get(0).sector.get("RESULT_MSG").equalsIgnoreCase("OK")) {
					Toast.makeText(context, R.string.opinion_result, Toast.LENGTH_LONG).show();					
					finish();
				} else {
					Toast.makeText(context, R.string.send_fail, Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(context, R.string.send_fail, Toast.LENGTH_SHORT).show();
			}
		}
	}

	public void onClick(View v) {
		switch(v.getId()) {
			case R.id.btn_refresh:
				if(getMail().length() > 0 && getSubject().length() > 0) {
					// The address check only needs an '@' and a '.' anywhere, so "a.b@c" passes.
					if(getMail().indexOf("@") != -1 && getMail().indexOf(".") != -1) {
						new SendMail().execute("");
					} else {
						Toast.makeText(context, R.string.email_check_error, Toast.LENGTH_LONG).show();
					}
				} else {
					// When both fields are empty, only the missing email is reported.
					if(getMail().length() == 0) {
						Toast.makeText(context, R.string.insert_email, Toast.LENGTH_SHORT).show();
					} else if(getSubject().length() == 0) {
						Toast.makeText(context, R.string.insert_opinion, Toast.LENGTH_SHORT).show();
					}
				}
			break;
			
			case R.id.btn_favorite:
				finish();
			break;
		}
	}
}

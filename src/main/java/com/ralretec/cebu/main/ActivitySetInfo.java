/*
 * Shows an information screen under a settings-style title bar and writes the installed app
 * version after a label. The version comes from the package manager's entry for this app's own
 * package. If that lookup fails, the version text stays as the layout defines it. A click on the
 * favorite button closes the screen.
 */
package com.ralretec.cebu.main;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralretec.cebu.utill.InitLayout;
import com.ralretec.cebupaid.R;

public class ActivitySetInfo extends Activity implements View.OnClickListener{
	Context context;
	Activity activity;

	private TextView tx;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_info);
		
		context = this;
		activity = this;
		init();
		new InitLayout(context, activity);
		
		String curVersion;
		try {
			// versionName belongs to the running app's own package, so NameNotFoundException is
			// only caught, and the view is then left unchanged.
			curVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
			TextView versionView = (TextView)findViewById(R.id.versionName);
			versionView.setText(getString(R.string.app_version) + " " + curVersion);
		} catch (PackageManager.NameNotFoundException e) {
			
			e.printStackTrace();
		}
	}
	private void init() {
    	ImageView imv_title =  (ImageView) findViewById(R.id.title);
    	ImageView imv_title_icon =  (ImageView) findViewById(R.id.title_icon);
    	TextView imv_title_text =  (TextView) findViewById(R.id.title_text);
    	
    	imv_title.setBackgroundResource(R.drawable.tt_pk);
    	imv_title_icon.setBackgroundResource(R.drawable.ico_setting);
        imv_title_text.setText(getString(R.string.setting_info));
        
        // Places the title text right of the icon and aligned with its top, 220 dp wide, 5 dp away
        // from it and raised by 1 dp.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.RIGHT_OF,R.id.title_icon);
        params.addRule(RelativeLayout.ALIGN_TOP, R.id.title_icon); 
        params.width = pixelFromDip(220.0F);
        params.topMargin = pixelFromDip(-1.0F);
        params.leftMargin = pixelFromDip(5.0F);

        imv_title_text.setLayoutParams(params);
	}
	
	/**
	 * Converts dip to whole pixels for this screen. At density 1.5, -1 dp gives -1.5, which the
	 * cast truncates to -1.
	 */
	private int pixelFromDip(Float dip){
        Resources r = getResources();
        return (int) TypedValue.applyDimension(
        		TypedValue.COMPLEX_UNIT_DIP, 
        		dip, 
                r.getDisplayMetrics()
            );
    }

	public void onClick(View v) {
		switch(v.getId()) {
			case R.id.btn_favorite:
				finish();
			break;
		}
	}
}

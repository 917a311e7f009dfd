/*
 * Shows one review page in an in-app WebView under a title bar whose background and icon are
 * picked from ActivityAreaMap's arrays by the TYPE extra. The layout's rating stars and numbers
 * are hidden, and its last content child is swapped for the WebView. A progress dialog is shown
 * while the page loads and is dismissed once it has finished; links then open in the same WebView.
 */
package com.ralretec.cebu.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralretec.cebu.utill.InitLayout;
import com.ralretec.cebu.utill.MyProgressDialog;
import com.ralretec.cebupaid.R;

public class ActivityReviewDetail extends Activity {
   Context mCtx;
   
   int type;
   String title;
   String detailCode;
   String url;
   
   WebView webView;
   MyProgressDialog progressDialog;
   
   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      mCtx = this;
      
      Intent intent = getIntent();
      // Indexes ActivityAreaMap.map_title and map_title_icon in init; 0 when the extra is absent.
      type = intent.getIntExtra("TYPE", 0);
      title = intent.getStringExtra("TITLE");
      detailCode = intent.getStringExtra("DETAIL_CODE");
      url = intent.getStringExtra("URL");
      
      // Window features must be requested before setContentView, otherwise the platform throws.
      getWindow().requestFeature(Window.FEATURE_PROGRESS);
      
      setContentView(R.layout.activity_more_eval);
      
      init();
      new InitLayout(this, this);
   }
   
   void init() {
      ImageView titleBGView = (ImageView) findViewById(R.id.title);
      titleBGView.setBackgroundResource(ActivityAreaMap.map_title[type]);
      
      ImageView titleIconView = (ImageView) findViewById(R.id.title_icon);
      titleIconView.setBackgroundResource(ActivityAreaMap.map_title_icon[type]);
      
      TextView titleTextView = (TextView) findViewById(R.id.title_text);
      titleTextView.setText(title);
      
      TextView top_title = (TextView) findViewById(R.id.more_eval_top_title);
      top_title.setText(R.string.review);
      
      // Only the title and the page are used here, so the star and rating views are hidden but
      // keep their space.
      findViewById(R.id.start1).setVisibility(View.INVISIBLE);
      findViewById(R.id.start2).setVisibility(View.INVISIBLE);
      findViewById(R.id.start3).setVisibility(View.INVISIBLE);
      findViewById(R.id.start4).setVisibility(View.INVISIBLE);
      findViewById(R.id.start5).setVisibility(View.INVISIBLE);
      findViewById(R.id.rating_num).setVisibility(View.INVISIBLE);
      findViewById(R.id.rating_per).setVisibility(View.INVISIBLE);
     
      webView = new WebView(this);
      
      webView.setWebViewClient(new CustomWebViewClient());
      webView.getSettings().setJavaScriptEnabled(true);
      
      LinearLayout bodyRoot = (LinearLayout)findViewById(R.id.content_layout);
      
      // The WebView takes the place of the last child of content_layout and fills the rest of it.
      bodyRoot.removeViewAt(bodyRoot.getChildCount() - 1);
      
      bodyRoot.addView(webView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
      
      webView.loadUrl(url);
      
      // Shown after loadUrl has been called; the client's onPageFinished dismisses it.
      progressDialog = MyProgressDialog.show(mCtx, "", "", true , true ,null);
      
   }
   
   // 웹뷰에서 URL 로딩이 끝나면 진행 대화상자를 닫음
   public class CustomWebViewClient extends WebViewClient{
    @Override
    public void onPageFinished(WebView view, String url) {
        progressDialog.dismiss();
        super.onPageFinished(view, url);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Loads each link inside this WebView; the super call returns false, so the WebView
        // handles the URL itself as well.
        view.loadUrl(url);
        return super.shouldOverrideUrlLoading(view, url);
    }

   }
}

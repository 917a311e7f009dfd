/*
 * Lists reviews for the title passed in. Each request joins one Naver page, fetched from the
 * current startNum, with the Daum results. The search runs in a background task behind a progress
 * dialog, and the list adapter is created from the first non-empty result. Tapping a review opens
 * ActivityReviewDetail with that row's URL. Tapping a position at or past the adapter's item count
 * moves startNum on and fetches again.
 */
package com.ralretec.cebu.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralretec.cebu.cms.adapter.CustomListAdapterReview;
import com.ralretec.cebu.naver.NaverParser;
import com.ralretec.cebu.naver.XmlDataNaver;
import com.ralretec.cebu.network.DaumParser;
import com.ralretec.cebu.utill.InitLayout;
import com.ralretec.cebu.utill.MyProgressDialog;
import com.ralretec.cebupaid.R;

import java.util.ArrayList;

public class ActivityReviewList extends Activity {
   /**
    * Picks the list selector here and the title background and icon in ActivityAreaMap's arrays;
    * also passed to both parsers. It must be 0 to 3 for resourceIDList.
    */
   int type;
   String title;
   String detailCode;
   
   /**
    * One-based start index for the Naver query, shared by the click listener and NaverInfoTask;
    * e.g. after 10 items the next request starts at 11.
    */
   int startNum = 1;
   
   NaverParser naverParser;
   DaumParser daumParser;
   
   CustomListAdapterReview adapter;
   Context mCtx;
   
   ImageView moreView;
   ListView listView;
   
   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      mCtx = this;
      
      Intent intent = getIntent();
      type = intent.getIntExtra("TYPE", 0);
      title = intent.getStringExtra("TITLE");
      detailCode = intent.getStringExtra("DETAIL_CODE");
      
      naverParser = new NaverParser();
      daumParser = new DaumParser();
      
      setContentView(R.layout.activity_more_eval);
      
      init();
      new InitLayout(this, this);
      
      new NaverInfoTask().execute();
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
      
      // Ratings don't apply to this list, so the star and rating views are hidden.
      findViewById(R.id.start1).setVisibility(View.INVISIBLE);
      findViewById(R.id.start2).setVisibility(View.INVISIBLE);
      findViewById(R.id.start3).setVisibility(View.INVISIBLE);
      findViewById(R.id.start4).setVisibility(View.INVISIBLE);
      findViewById(R.id.start5).setVisibility(View.INVISIBLE);
      findViewById(R.id.rating_num).setVisibility(View.INVISIBLE);
      findViewById(R.id.rating_per).setVisibility(View.INVISIBLE);
      
      listView = (ListView)findViewById(R.id.list_listview);
      // Selector per type in order 0 to 3; any other type throws an index exception here.
      int[] resourceIDList = {R.drawable.selector_eat, R.drawable.selector_see, R.drawable.selector_favorite, R.drawable.selector_lodge};
      listView.setSelector(resourceIDList[type]);
      listView.setSmoothScrollbarEnabled(true);
      listView.setDivider(getResources().getDrawable(R.drawable.top_line));
      listView.setFooterDividersEnabled(false);
      
      listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
         @Override
         public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // A position at or beyond the adapter's item count is not a review, so it asks for the
            // next page. For example, with 10 items a tap at position 10 sets startNum to 11.
            if(position >= adapter.getCount()) {
               startNum = adapter.getCount() + 1;
               new NaverInfoTask().execute();
            } else {
               String url = adapter.getURL(position);
               Intent intent = new Intent(mCtx, ActivityReviewDetail.class);
               intent.putExtra("TYPE", type);
               intent.putExtra("DETAIL_CODE", detailCode);
               intent.putExtra("TITLE", title);
               intent.putExtra("URL", url);
               startActivity(intent);
            }
         }
      });
      
   }
   
   /**
    * An empty result changes nothing. Only the first non-empty list creates and sets the adapter;
    * later calls leave the existing adapter untouched.
    */
   void setNewList(ArrayList<XmlDataNaver> dataList) {
      if(dataList.size() > 0) {
         if(adapter == null) {
            adapter = new CustomListAdapterReview(ActivityReviewList.this, dataList);
            listView.setAdapter(adapter);
         }
      }
   }
   
   /**
    * Fetches one page on a worker thread, with the progress dialog shown before and dismissed
    * after, and hands the combined list to setNewList on the main thread.
    */
   class NaverInfoTask extends AsyncTask<String, String, Void> {
      ArrayList<XmlDataNaver> dataList;
      MyProgressDialog progressDialog;
      
      @Override
      protected void onPreExecute() {
         progressDialog = MyProgressDialog.show(mCtx, "", "", true , true ,null);
      }

      @Override
      protected Void doInBackground(String... params) {
         // Up to 10 Naver items starting at startNum, with the Daum results for the same title and
         // type appended after them.
         dataList = naverParser.GetXmlData(title, 10, startNum, type);
         dataList.addAll(daumParser.GetXmlData(title, type));
         
         return null;
      }

      @Override
      protected void onPostExecute(Void result) {
         // Dismissed before the list is updated, including when no items came back.
         progressDialog.dismiss();
         setNewList(dataList);
      }
   }
}

/*
 * Shows the items of one recommended course, read from the list file that ActivityRecom saved, and
 * downloads an item's detail when it is tapped. The course index comes from the "key" extra and
 * selects both the header title and the file listRecomm_<code>.xml via searchKey, so it must lie
 * between 0 and 4. GetTravelInfoList parses that file off the UI thread and pushes the items into
 * the adapter. recomDetailInfo saves the tapped item's detail to detailRecom.xml and then opens
 * ActivityRecomText with the detail code and course index.
 */
package com.ralretec.cebu.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralretec.cebu.cms.CMSDataManager;
import com.ralretec.cebu.cms.CMSParser;
import com.ralretec.cebu.cms.XmlData;
import com.ralretec.cebu.cms.adapter.CustomListAdapterRecomDetail;
import com.ralretec.cebu.utill.GetPackageName;
import com.ralretec.cebu.utill.InitLayout;
import com.ralretec.cebu.utill.MarketLinker;
import com.ralretec.cebu.utill.MyProgressDialog;
import com.ralretec.cebu.utill.ToLog;
import com.ralretec.cebupaid.R;

import java.io.BufferedInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class ActivityRecomDetail extends Activity implements View.OnTouchListener {

	CustomListAdapterRecomDetail adapter;
	Context context;
	Activity activity;
	ListView myListview;
	CMSParser cmsParser ;
	
	CMSDataManager cmsDM;
	
	ArrayList<XmlData> m_xmlData;
	String[] arr_recom_title;
	int searchType;
	String[] searchKey = { "CS24", "CS23", "CS21", "CS20", "CS19", };
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		context = this;
		activity = this;
		
		cmsParser = new CMSParser("");
		cmsDM = new CMSDataManager();
		
		setContentView(R.layout.activity_recom_detail);
		init();
		new InitLayout(context, activity);
		
		// Loading starts after init, so the adapter and searchType it relies on are already set.
		new GetTravelInfoList().execute(new String[0]);
	}

	private void init() {
		ImageView imv_title = (ImageView) findViewById(R.id.title);
		ImageView imv_title_icon = (ImageView) findViewById(R.id.title_icon);
		TextView imv_title_text = (TextView) findViewById(R.id.title_text);

		imv_title.setBackgroundResource(R.drawable.tt_pk);
		imv_title_icon.setBackgroundResource(R.drawable.ico_recom);
		imv_title_text.setText(getString(R.string.recommend_schedule));

		// Defaults to 0 when no extra is given, as when ActivityRecom opens this screen from
		// onTouch.
		searchType = getIntent().getIntExtra("key", 0);
		
		String[] arr_recomget = getResources().getStringArray(R.array.arr_recom);

		TextView titleView = (TextView) findViewById(R.id.recom_detail_title);
		titleView.setText(arr_recomget[searchType]);
		


		myListview = (ListView) findViewById(R.id.list_listview);
		myListview.setSelector(R.drawable.selector_olleh);
		myListview.setSmoothScrollbarEnabled(true);
		myListview.setDivider(getResources().getDrawable(R.drawable.top_line));
		myListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				
				// Lite builds show the market prompt instead of loading details; only other builds
				// ask the adapter for the tapped item's detail code.
				if (new GetPackageName(context).isYourPackageLiteVer()) {
					MarketLinker ml = new MarketLinker(context);
					ml.show();
				}else{
					moveActivity(adapter.getDetailCode(position),position);
				}
			}
		});
		
		/** 최초로 호출할때만 빈 어댑터로 세팅 */
		adapter = new CustomListAdapterRecomDetail(this, R.layout.list_recom_detail, m_xmlData,searchType);
		myListview.setAdapter(adapter);
	}

	/**
	 * Both arguments are ignored; this only asks the list to redraw.
	 */
	public void getNewList(String searchTxt, int NumberOfList) {
		myListview.invalidate();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			v.setBackgroundColor(Color.MAGENTA);

			break;
		case MotionEvent.ACTION_UP:
			v.setBackgroundColor(Color.WHITE);
			break;
		}
		return true;
	}

	/**
	 * Only key reaches the task; pos is not passed on.
	 */
	public void moveActivity(String key,int pos) {
		
		new recomDetailInfo().execute(key);

	}
	
	/**
	 * Same byte-by-byte copy as in ActivityRecom; callers close both streams.
	 */
	public void writeFile(InputStream in, OutputStream out) throws IOException {

		while (true) {
			int c = in.read();
			if (c == -1)
				break;
			out.write(c);
		}
		out.flush();
	}
	
	class GetTravelInfoList extends AsyncTask<String, Void, Void> {

		MyProgressDialog progressDialog;

		@Override
		protected void onPreExecute() {
			progressDialog = MyProgressDialog.show(context, "", "", true,
					true, null);
			
		}

		@Override
		protected Void doInBackground(String... params) {

			
			try {
				// Opens the file under the name ActivityRecom wrote: index 2, for example, reads
				// listRecomm_CS21.xml.
				m_xmlData = cmsParser.GetXmlData(openFileInput("listRecomm_"+searchKey[searchType]+".xml"), 10);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				// Without the saved list, e.g. on a fresh install, the list stays empty.
				m_xmlData = new ArrayList<XmlData>();
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

			progressDialog.dismiss();
			
			ToLog.ToLog("sy", "recomm size::: "+m_xmlData.size());

			// With an empty result, the adapter keeps its initial contents and nothing is redrawn.
			if(m_xmlData.size()>0){
				adapter.addItem(m_xmlData);
				// Points the field at the adapter's own list, so later reads of m_xmlData see what
				// the adapter shows.
				m_xmlData = adapter.getList();
				adapter.notifyDataSetChanged();
				getNewList("", 0);
			}
			
		}

	}
	
	class recomDetailInfo extends AsyncTask<String, String, Void> {

		MyProgressDialog progressDialog;
		String detailCode;
		// Set once the detail is saved; only then does onPostExecute open the course screen.
		boolean saved;
		@Override
		protected void onPreExecute() {
			progressDialog = MyProgressDialog.show(context, "", "", true,
					true, null);
		}

		@Override
		protected Void doInBackground(String... params) {

			detailCode = params[0];
			
			InputStream in = cmsDM.getTravelInfoDetail(detailCode);
			try {
				BufferedInputStream bis = new BufferedInputStream(in);
				// Each tap overwrites this same file, so only the most recently tapped item's
				// detail is kept.
				FileOutputStream fos = openFileOutput("detailRecom.xml", MODE_PRIVATE);
				writeFile(bis, fos);
				bis.close();
				fos.close();
				// Set only after both streams close without error; otherwise the user gets the
				// connection error toast.
				saved = true;
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			progressDialog.dismiss();

			if (saved) {
				Intent intent = new Intent(context, ActivityRecomText.class);
				intent.putExtra("DETAIL_CODE", detailCode);
				intent.putExtra("key", searchType);
				// A negative request code means Android returns no result to this activity, so
				// this acts like startActivity.
				startActivityForResult(intent, -1);
			} else {
				Toast.makeText(context, getString(R.string.internet_check_error), Toast.LENGTH_SHORT).show();
			}
		}
	}

}

/*
 * Shows a list of trails read from the private file listOlleh.xml and, on a row tap, opens that
 * trail's detail screen. onCreate builds the views and an empty adapter first, then
 * GetTravelInfoList parses the file off the main thread and hands the rows to the adapter. A tap
 * runs ollehDetailInfo, which downloads the trail's detail document and first page of evaluations
 * into private files and only then starts ActivityOllehDetail, which reads detailOlleh.xml on
 * creation. m_xmlData is shared by both tasks: after loading it holds the adapter's own list, so a
 * tapped position indexes the row shown.
 */
package com.ralretec.cebu.olleh;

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
import android.widget.Toast;

import com.ralretec.cebu.cms.CMSDataManager;
import com.ralretec.cebu.cms.CMSParser;
import com.ralretec.cebu.cms.XmlData;
import com.ralretec.cebu.cms.adapter.CustomListAdapterOlleh;
import com.ralretec.cebu.utill.GetPackageName;
import com.ralretec.cebu.utill.InitLayout;
import com.ralretec.cebu.utill.MarketLinker;
import com.ralretec.cebu.utill.MyProgressDialog;
import com.ralretec.cebu.utill.ToLog;
import com.ralretec.cebupaid.R;

import giil.xml.Document;
import giil.xml.Element;

import java.io.BufferedInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;

public class ActivityOlleh extends Activity{
	ListView myListview;		
	/**
	 * Passed to the list adapter and sent as the "key" extra, which the detail screen reads into
	 * kind.
	 */
	private final int OLLEH = 4;
	Context context;
	Activity activity;
	CMSParser cmsParser;
	CMSDataManager cmsDM;
	CustomListAdapterOlleh adapter;
	ArrayList<XmlData> m_xmlData;
	String ollehKey = "CS22";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		context = this;
		activity = this;
		this.cmsParser = new CMSParser("");
		this.cmsDM = new CMSDataManager();
		setContentView(R.layout.activity_recom_detail);
		
		init();
		new InitLayout(context, activity);
		new GetTravelInfoList().execute();
	}
	
	private void init() {
		ImageView imv_title = (ImageView)this.findViewById(R.id.title);
		ImageView imv_title_icon = (ImageView)this.findViewById(R.id.title_icon);
		TextView imv_title_text = (TextView)this.findViewById(R.id.title_text);
		imv_title.setBackgroundResource(R.drawable.tt_pk);
		imv_title_icon.setBackgroundResource(R.drawable.ico_menu10);
		imv_title_text.setText(getString(R.string.olleh));
		
		TextView tv =(TextView)findViewById(R.id.recom_detail_title);
		tv.setVisibility(View.GONE);
		
		myListview = (ListView)findViewById(R.id.list_listview);
		myListview.setSelector(R.drawable.selector_olleh);
		myListview.setSmoothScrollbarEnabled(true);
		myListview.setDivider(getResources().getDrawable(R.drawable.top_line));
		myListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// On the lite package no detail is fetched; MarketLinker is shown instead.
				if(new GetPackageName(context).isYourPackageLiteVer()){
					new MarketLinker(context).show();
				} else {
					ActivityOlleh.this.moveActivity(adapter.getDetailCode(position), position);
				}
			}
		});		

		// m_xmlData is still null here; rows reach the adapter through addItem when
		// GetTravelInfoList finishes.
		adapter = new CustomListAdapterOlleh(this, R.layout.list_olleh, m_xmlData, OLLEH);	
		myListview.setAdapter(adapter);
	}
	
	public void moveActivity(String key, int pos){
		// AsyncTask params are all Strings, so the position travels as text and is parsed back in
		// doInBackground.
		new ollehDetailInfo().execute(key, pos+"");
	}
	
	public void getNewList(String searchTxt, int NumberOfList){
		// Only redraws the list; both arguments are ignored.
		myListview.invalidate();
	}
	
	class GetTravelInfoList extends AsyncTask<String, Void, Void>{
		MyProgressDialog progressDialog;
		Document doc;
		Element root;
		
		protected void onPreExecute() {
			progressDialog = MyProgressDialog.show(context, "", "", true, true, null);
		}
		@Override
		protected Void doInBackground(String... params) {			
			
			try {
				// A missing file is logged and leaves m_xmlData null, which onPostExecute reports
				// with the connection-error toast.
				m_xmlData = cmsParser.GetXmlData(ActivityOlleh.this.openFileInput("listOlleh.xml"), 10);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}

			return null;
		}

		protected void onPostExecute(Void unused) {
			progressDialog.dismiss();
			
			if(m_xmlData != null && m_xmlData.size() > 0){				
				
				adapter.addItem(m_xmlData);
				// The field now refers to the adapter's list, so ollehDetailInfo's
				// m_xmlData.get(pos) reads the same row the user tapped.
				m_xmlData = adapter.getList();
		   		adapter.notifyDataSetChanged();	
		   		
		   		getNewList("", 0);
			} else {
		   		Toast.makeText(context,getString(R.string.internet_check_error), Toast.LENGTH_SHORT).show();
			}
		}
	}
	public void writeFile(InputStream input, OutputStream output)
			throws IOException {
		// Copies one byte at a time until read returns -1 at end of stream, then flushes; neither
		// stream is closed here, so callers close both.
		int value = 0;
		while ((value = input.read()) != -1) {
			output.write(value);
		}
		output.flush();
	}
	
	/**
	 * The files must be fully written before the detail screen starts, because its onCreate parses
	 * detailOlleh.xml at once.
	 */
	class ollehDetailInfo extends AsyncTask<String, String, Void> {
		MyProgressDialog progressDialog;
		int pos;
		String key;
		// Set once both files are written; otherwise the detail screen is not opened.
		boolean saved;
		
		protected void onPreExecute() {
			progressDialog = MyProgressDialog.show(context, "", "", true,
					true, null);
		}
		
		protected Void doInBackground(String... params) {
			pos = Integer.parseInt(params[1]);
			key = params[0];
			InputStream inputStream = cmsDM.getOlleCourseDetail(key);
			BufferedInputStream bis;
			FileOutputStream fos;
			try {
				bis = new BufferedInputStream(inputStream);
				// MODE_PRIVATE replaces any earlier detailOlleh.xml, so the file holds the last
				// trail fetched.
				fos = ActivityOlleh.this.openFileOutput(
						"detailOlleh.xml", MODE_PRIVATE);
				writeFile(bis, fos);
				bis.close();
				fos.close();
				// The trail's first page of evaluations, read by its evaluations screen.
				bis = new BufferedInputStream(cmsDM.getBoardTravelInfoList(key, 1, 20));
				fos = openFileOutput("evalInfo_" + key + ".xml", MODE_PRIVATE);
				writeFile(bis, fos);
				bis.close();
				fos.close();
				// Reached only after both copies and closes succeed; an IOException in either step
				// skips it and the detail screen is not opened.
				saved = true;
			} catch (FileNotFoundException e1) {
				e1.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}         
			
			
			return null;
		}

		protected void onPostExecute(Void unused) {

			progressDialog.dismiss();
			if(!saved) {
				Toast.makeText(context,getString(R.string.internet_check_error), Toast.LENGTH_SHORT).show();
				return;
			}
			// pos indexes m_xmlData, the list the adapter shows after loading; tapping the third
			// row gives pos 2 and that row's NAME, INTRO and PATH.
			HashMap<String, String> sector = m_xmlData.get(pos).sector;
			Intent intent = new Intent(context, ActivityOllehDetail.class);
			intent.putExtra("DETAIL_CODE", key);
			intent.putExtra("key", OLLEH);
			intent.putExtra("name", sector.get("NAME"));
			intent.putExtra("intro", sector.get("INTRO"));
			intent.putExtra("path", sector.get("PATH"));
			
			startActivityForResult(intent,RESULT_OK);
			ToLog.ToLog("sy", key);
		}

	}

}

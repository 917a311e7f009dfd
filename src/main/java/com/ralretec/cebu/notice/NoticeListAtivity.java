/*
 * Lists notices from the cached file listNotice.xml and, when a row is tapped, fetches that
 * notice's detail through CMSDataManager and opens DetailNoticeActivity. Both steps run through
 * GetDetailInfo: doInBackground calls getNoticeData with the current listType, and onPostExecute
 * builds the list adapter or starts the detail screen, or shows a connection toast when root is
 * null. listType starts at LIST through its default of 0, and the only assignment switches it to
 * DETAIL on a tap.
 */
package com.ralretec.cebu.notice;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralretec.cebu.cms.CMSDataManager;
import com.ralretec.cebu.cms.XmlData;
import com.ralretec.cebu.cms.adapter.CustomListAdapterNotice;
import com.ralretec.cebu.utill.InitLayout;
import com.ralretec.cebu.utill.MyProgressDialog;
import com.ralretec.cebu.utill.ToLog;
import com.ralretec.cebu.utill.XmlDomParser;
import com.ralretec.cebupaid.R;

import giil.xml.Document;
import giil.xml.Element;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

public class NoticeListAtivity extends Activity {
    CMSDataManager cmsDM;	
    XmlDomParser mXmlDomParser;

	ArrayList<XmlData> m_xmlData;
	ArrayList<XmlData> detailNotice;
	String seqID;
	String eventType;
	ListView myListview;
	CustomListAdapterNotice adapter;
	
	Element root;

	Context context;
	Activity activity;
	
	private final int LIST = 0;
	private final int DETAIL = 1;
	int listType;
	
	/**
	 * Set from a resource in init; it picks which "<eng>"-separated part of a title or content is
	 * shown, so "A<eng>B" gives A for 0 and B for 1.
	 */
	int language = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        activity = this;
        cmsDM = new CMSDataManager();
        mXmlDomParser = new XmlDomParser();
        setContentView(R.layout.activity_recom);
        init();
        new InitLayout(context, activity);
        myListview = (ListView)findViewById(R.id.list_listview);
        myListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				listType = DETAIL;
				new GetDetailInfo().execute(position);
			}
        });
        // The first run loads the list; select is not used while listType is LIST.
        new GetDetailInfo().execute(0);
    }
    
    public void getNewList(String searchTxt, int NumberOfList){
    	adapter = new CustomListAdapterNotice(this, R.layout.list_notice, m_xmlData, language);
		myListview.setAdapter(adapter);
		myListview.setSelector(R.drawable.selector_olleh);
		myListview.setSmoothScrollbarEnabled(true);
		myListview.setDivider(getResources().getDrawable(R.drawable.top_line));
    }

    private void init() {
		ImageView imv_title = (ImageView) findViewById(R.id.title);
		ImageView imv_title_icon = (ImageView) findViewById(R.id.title_icon);
		TextView imv_title_text = (TextView) findViewById(R.id.title_text);

		language = getResources().getInteger(R.integer.notice_seperate);
		ToLog.ToLog("sy", "arrSeperate:::" + language);
		
		imv_title.setBackgroundResource(R.drawable.tt_pk);
		imv_title_icon.setBackgroundResource(R.drawable.ico_setting);
		imv_title_text.setText(getIntent().getStringExtra("title"));
	}
    
    public void moveActivity(int key) {

    	ArrayList<String> datas = new ArrayList<String>();

    	// Builds datas in the index order that DetailNoticeActivity reads. Index 0 is the tapped
    	// row's id, set in getNoticeData, while index 1 is the first list row's notice type. Text
    	// without the "<eng>" separator is used whole, whatever language is.
    	HashMap<String, String> sector = detailNotice.get(0).sector;

    	String[] title = sector.get("TITLE").split("<eng>");
    	String[] content = sector.get("CONTENT").split("<eng>");

    	datas.add(seqID);			//0
    	datas.add(eventType);		//1
    	datas.add(title.length > 1 ? title[language] : title[0]);		//2 title
    	datas.add(sector.get("FILE_NAME").trim());	//3
    	datas.add(sector.get("FILE_POSITION"));		//4
    	datas.add(sector.get("INP_DATE"));			//5 date
    	datas.add(content.length > 1 ? content[language] : content[0]);			//6 content
    	
    	Intent intent = new Intent(this, DetailNoticeActivity.class);
    	intent.putExtra("key", key);
    	intent.putExtra("title", getIntent().getStringExtra("title"));
    	intent.putExtra("datas", datas);
    	// Its result comes back to onActivityResult below.
    	startActivityForResult(intent, 123);
    }

    public void getNoticeData(int key, int select) {
    	switch(key) {
    	case LIST: 
    		InputStream is = null;
    		try {
				is = this.openFileInput("listNotice.xml");
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
    		// A missing file leaves is null and root unchanged, so on the first run root stays
    		// null and onPostExecute shows the toast.
    		if(is != null) {
    			Document doc = mXmlDomParser.parsing(is);
    			root = mXmlDomParser.getRoot(doc); 
    			if(root != null) {
            		m_xmlData = mXmlDomParser.getBasicData(root);
            		// An empty list leaves seqID and eventType unset and shows no rows.
            		if(m_xmlData.size() > 0) {
            			seqID = m_xmlData.get(0).sector.get("DATA_SEQ_ID");
            			eventType = m_xmlData.get(0).sector.get("DATA_NOTICE_TYPE");
            		}
    			}
    		}
			break;
    	case DETAIL:
			// select is the tapped row's position, so it indexes the rows parsed from the cached
			// list.
			seqID = m_xmlData.get(select).sector.get("DATA_SEQ_ID");
			InputStream in = cmsDM.getNoticeDetail(seqID);
			// A null stream clears root, so onPostExecute shows the connection error toast.
			root = null;
			if(in != null) {
    			Document doc = mXmlDomParser.parsing(in);
    			root = mXmlDomParser.getRoot(doc); 
				detailNotice = mXmlDomParser.getBasicData(root);
			}
			break;
    	}
    }
    
    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// DetailNoticeActivity always finishes with RESULT_OK, so returning from it redraws the
		// rows.
		if(resultCode == RESULT_OK) {
			adapter.notifyDataSetChanged();
		}
		Log.i("cebu", "on Activity Result");
	}
    
    class GetDetailInfo extends AsyncTask<Integer, String, Void> {

		MyProgressDialog progressDialog;
		/**
		 * Kept as a field because onPostExecute needs the row position for moveActivity after the
		 * background step ends.
		 */
		int select;
		
		@Override
		protected void onPreExecute() {
    		progressDialog = MyProgressDialog.show(context, "",
					"", true, true, null);
		}
		
		@Override
		protected Void doInBackground(Integer... params) {
			select = params[0];
			// Runs on the background thread and writes root, m_xmlData and detailNotice, which
			// onPostExecute then reads on the UI thread.
			getNoticeData(listType, select);
			return null;
		}
		
		@Override
		protected void onPostExecute(Void arg) {
			progressDialog.dismiss();
			if(root != null) {
				if(listType == LIST) {
					getNewList("", 0);
				} else {
					moveActivity(select);
				}
			} else {
				Toast.makeText(context, R.string.internet_check_error, Toast.LENGTH_SHORT).show();
			}
		}
		
	}
}

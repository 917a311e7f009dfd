/*
 * Runs a keyword search over the content service and shows the results in a paged list. The search
 * button starts GetTravelInfoList with the typed text. Its background step fills items; its
 * UI-thread step then either drops the adapter for a new search or appends a further page. After
 * that, getNewList adds or removes the "more" footer and builds the adapter when none exists.
 * Tapping the footer fetches the next page. Tapping a row opens a guide detail, a market link or a
 * detail lookup, chosen by the row's view type.
 */
package com.ralretec.cebu.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralretec.cebu.cms.CMSDataManager;
import com.ralretec.cebu.cms.CMSParser;
import com.ralretec.cebu.cms.CmsDataSet;
import com.ralretec.cebu.cms.XmlData;
import com.ralretec.cebu.cms.adapter.CustomListAdapterDetail;
import com.ralretec.cebu.guide.ActivityGuideDetail;
import com.ralretec.cebu.guide.InputStreamPrint;
import com.ralretec.cebu.main.data.GetDetailInfo;
import com.ralretec.cebu.utill.DbConnect;
import com.ralretec.cebu.utill.GetPackageName;
import com.ralretec.cebu.utill.InitLayout;
import com.ralretec.cebu.utill.MarketLinker;
import com.ralretec.cebu.utill.MyProgressDialog;
import com.ralretec.cebupaid.R;

import java.util.ArrayList;

public class ActivitySearch extends Activity{ 
	Context context;
	Activity activity;
	DbConnect dbCon;
	// 어댑터 생성
	CustomListAdapterDetail adapter;
	ListView myListview;
	/**
	 * items holds only the most recent page fetched; each fetch replaces it before it is shown or
	 * appended.
	 */
	String[] getItemDatas;
	int count = 6;
	String distance = "";
	
	private ArrayList<XmlData> items;
	private ArrayList<XmlData> detail;
	CMSDataManager cmsDM;
	CMSParser cmsParser;
	/**
	 * True when the last load returned at least one row; cleared on an empty result or a cancel.
	 */
	Boolean state = false;
	ImageView moreView;
	EditText searchInput;
	
	double myLat;
	double myLon;
	
	String Data;
	
	ArrayList<XmlData> m_xmlData;
	
	int type;
	/**
	 * Any message redraws the list's visible rows. The adapter is given this handler when
	 * getNewList builds it, so it can ask for a redraw.
	 */
	Handler handler = new Handler(){
	    @Override
	    public void handleMessage(Message msg) {
	        if(myListview != null) { 
	        	myListview.invalidateViews();
	        }
	        super.handleMessage(msg);
	    }
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		activity = this;
		setContentView(R.layout.activity_search);
		init();
		new InitLayout(context,activity);
		myListview = (ListView)findViewById(R.id.list_listview);
		myListview.setSmoothScrollbarEnabled(true);
		myListview.setDivider(getResources().getDrawable(R.drawable.top_line));
		myListview.setFooterDividersEnabled(false);
		
		myListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The footer sits after the adapter's rows, so its position equals
				// adapter.getCount(). With 20 rows the footer asks for page 20/20+1 = 2, and with
				// 40 rows for page 3.
				if(position >= adapter.getCount()) {
					// the footer "more" view loads the next page of 20 results
					new GetTravelInfoList().execute("MORE",String.valueOf(adapter.getCount()/20+1)) ;
				} else {
					// The view type comes from the row's DATA_CODE. Type 4 opens the guide screen,
					// type 0 on the lite package shows the market link, and every other case looks
					// up details in the background.
					type = cmsDM.getMainViewTypeFromCode(adapter.getXmlData(position).sector.get("DATA_CODE"));
					
					if(type == 4) {
						Intent intent = new Intent(activity,ActivityGuideDetail.class);
						intent.putExtra("title",adapter.getXmlData(position).sector.get("NAME"));
						intent.putExtra("detail_code",adapter.getXmlData(position).sector.get("DATA_CODE"));
						intent.putExtra("position",position);
						activity.startActivity(intent);
					} else {
						if(type == 0 && new GetPackageName(context).isYourPackageLiteVer()) {
							new MarketLinker(context).show();
						} else {
							new GetDetailInfo(context,adapter,type,distance,position).execute();
						}
					}
				}
			}
		});
		// Creating these after the listeners is enough, because no click can arrive before
		// onCreate returns.
		cmsDM 		= new CMSDataManager();
		cmsParser 	= new CMSParser("");
	}
	
	public void onDestroy() {
		super.onDestroy();
		// dbCon is closed only when it has been set.
		if(dbCon != null) dbCon.close();
	}

	public void init(){
		ImageView map_title_image =  (ImageView) findViewById(R.id.title);
    	ImageView map_title_icon_image =  (ImageView) findViewById(R.id.title_icon);
    	TextView map_title_text =  (TextView) findViewById(R.id.title_text);
    	map_title_text.setText(getString(R.string.menu_search));
    	
		map_title_image.setBackgroundResource(R.drawable.tt_pk);
		map_title_icon_image.setBackgroundResource(R.drawable.ico_search);
		map_title_image.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
			}
		});
		
		// Built once here and reused. getNewList attaches it as a footer only while the server
		// reports a further page.
		moreView = new ImageView(this);
		moreView.setLayoutParams( new AbsListView.LayoutParams( AbsListView.LayoutParams.FILL_PARENT , AbsListView.LayoutParams.WRAP_CONTENT ) );
		moreView.setBackgroundResource(R.drawable.sel_btn_more);
		
		searchInput = (EditText)findViewById(R.id.serarch_in);
		findViewById(R.id.search_btn).setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				// Empty input starts no search.
				if(searchInput.getText().toString().length() > 0) new GetTravelInfoList().execute("",searchInput.getText().toString());
			}
		});
	}
	
	
	public void getNewList(String searchTxt, int NumberOfList) {
		Boolean isNext = false;
		// Scans the parser's data list. One entry with DATA_NEXTPAGE equal to "Y" is enough to
		// show the footer.
		ArrayList<XmlData> xmlData_Next = cmsParser.getDatalist_xmlData();
		
		for(int i=0; i < xmlData_Next.size(); i++) {
			String next = xmlData_Next.get(i).sector.get("DATA_NEXTPAGE");
			if(next != null && next.equals("Y")) {
				isNext = true;
				break;
			}
		}
		
		// Removing first keeps the list to at most one "more" footer, and leaves none when there
		// is no next page.
		if(myListview.getFooterViewsCount() > 0) { 
			myListview.removeFooterView(moreView);
		}
		
		if(isNext) {
			myListview.addFooterView(moreView, null, true);
		}
		
		// After a new search, onPostExecute sets adapter to null, so this branch builds a fresh
		// adapter over items, positioned with ActivityMain's coordinates.
		if(adapter == null) {
			adapter = new CustomListAdapterDetail(ActivitySearch.this,R.layout.detail_title, items,10, 0,handler,ActivityMain.lat,ActivityMain.lon);
			myListview.setAdapter( adapter );
		} else {
			adapter.notifyDataSetInvalidated();
			myListview.invalidate();
		}
	}

	public void moveActivity(int key) {
		Intent intent = new Intent(this, ActivityDetailView.class);
		intent.putExtra("key", key);
		startActivity(intent);
	}
	
	class GetTravelInfoList extends AsyncTask<String, Void, Void>{
		MyProgressDialog progressDialog;
		String kind;
		@Override
		protected void onPreExecute() {			
			progressDialog = MyProgressDialog.show(context, "", "", true, true, null);
		}

		@Override
		protected Void doInBackground(String... params) {
			String[] search_cat;
			kind = params[0];
			
    		// When the tour guide is open, the search covers the category set that includes it;
    		// otherwise it uses the set without it.
    		if(CmsDataSet.TOURGUIDE_ISOPEN){
    			search_cat = CmsDataSet.HANA_TOUR_DATA_MANAGER_Search_ALL;
    		}
    		else{
    			search_cat = CmsDataSet.HANA_TOUR_DATA_MANAGER_Search_WithoutGuide;
    		}
    		
			// params[0] "MORE" fetches a further page, which onPostExecute appends to the adapter,
			// with params[1] as the page number. Otherwise params[1] is the search text for a first
			// page.
			if(params[0].equals("MORE")) {
				items = cmsParser.GetXmlData(cmsDM.getTravelLodgeSearchList(CmsDataSet.HANA_TOUR_DATA_MANAGER_CITY_CODE_ALL, search_cat, params[1]),
						10);
			} else {				
				items = cmsParser.GetXmlData(cmsDM.getTravelLodgeSearchList(CmsDataSet.HANA_TOUR_DATA_MANAGER_CITY_CODE_ALL, search_cat, params[1]),
						10);
			}
			
			// Sends the same request a second time and hands that response to InputStreamPrint
			// with two fixed labels.
			new InputStreamPrint(cmsDM.getTravelLodgeSearchList(CmsDataSet.HANA_TOUR_DATA_MANAGER_CITY_CODE_ALL, search_cat, params[1]), "search", "cebu");
			
			return null;
		}
		
		@Override
		protected void onCancelled() {
			state = false;
			super.onCancelled();
		}
		
		/**
		 * Runs on the UI thread after the fetch. The progress dialog is dismissed first, whether
		 * or not anything was found.
		 */
		protected void onPostExecute(Void result) {
			progressDialog.dismiss();
			if(items.size() > 0) {
				state = true;
				// A new first page builds a fresh list rather than refresh the old one; a further
				// page is appended to the shown one here, on the UI thread.
				if(!"MORE".equals(kind)) adapter = null;
				else adapter.addItems(items);
				getNewList(Data, count);
				adapter.notifyDataSetChanged();
			} else {
				state = false;
				Toast.makeText(context, R.string.search_no_result, 3000).show();
			}
		}
	}
}

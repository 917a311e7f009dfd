/*
 * Shows a paged coupon list fetched from the CMS, which the user can filter by area through a
 * spinner and sort by name or distance. onCreate reads the list type, a position and per-sector
 * counts from the launching intent, then wires the list, buttons and spinner. Each new query
 * clears the adapter and runs GetTravelInfoList, which downloads and parses a page off the UI
 * thread and hands it to getNewList to build or extend the adapter. Tapping a row prefetches
 * detail and review XML with GetDetailInfo before opening ActivityCouponDetail. The fields
 * adapter, dataList, couponList, pageNum, sectorPosition and sort_select carry state between the
 * UI thread and these tasks.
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
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.ralretec.cebu.cms.CMSDataManager;
import com.ralretec.cebu.cms.CMSParser;
import com.ralretec.cebu.cms.CmsDataSet;
import com.ralretec.cebu.cms.XmlData;
import com.ralretec.cebu.cms.adapter.CustomListAdapterCoupon;
import com.ralretec.cebu.utill.DbConnect;
import com.ralretec.cebu.utill.GetPackageName;
import com.ralretec.cebu.utill.InitLayout;
import com.ralretec.cebu.utill.LBSUtil;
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
import java.util.HashMap;

public class ActivityCouponList extends Activity implements View.OnClickListener{
	
	  // 리스트 화면
	Context context;
	Activity activity;
	/**
	 * type 3 switches every request and field lookup to the lodge variants. pageNum is 1-based.
	 * sectorPosition 0 means all areas; any other value is one more than an index into
	 * CmsDataSet's sector arrays. sort_select indexes cmsDM's order-by array: the alpha button
	 * sets 0 and the distance button sets 1.
	 */
	int type, count, pageNum, sectorPosition, sort_select;

	/**
	 * These come from the intent, or 33 and 36 when it has none, and are sent with every list
	 * query.
	 */
	double myLat , myLon;
	CMSDataManager cmsDM;
	CMSParser cmsParser;
	DbConnect dbCon;
	Boolean isFirst, state = false;
	ArrayList<XmlData> dataList;
	ArrayList<XmlData> couponList;
	
	CustomListAdapterCoupon adapter;
	/**
	 * Keys are upper-cased sector codes plus "totalCount". onCreate dereferences this map at once,
	 * so the launching intent must supply it.
	 */
	HashMap<String, Integer> sectorData;
	String[] area;
	String Data;
	String title,discribe,price,distance;
	ListView myListview;
	
	private ImageView sort_dis, sort_alpha;
	static Spinner sectorSpinner;
	
	ImageView moreView;
	
	/**
	 * Every message just redraws the visible rows. The handler is given to each adapter so that it
	 * can ask for a redraw from any thread.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(myListview != null)
			{
				myListview.invalidateViews();
			}
			
			super.handleMessage(msg);
		}
	};
	
	/**
	 * The defaults are the first page, distance sort and the "all areas" spinner entry.
	 */
	public ActivityCouponList()
	{
		super();
		isFirst = true;
		pageNum = 1;
		count = 6;
		sectorPosition = 0;
		sort_select = 1;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_coupon_list);

		this.context = this;
		this.activity = this;
		area = getResources().getStringArray(R.array.arr_menu_text);

		Intent intent = getIntent();
		type = intent.getIntExtra("TYPE", 0);
		myLat = intent.getDoubleExtra("myLat",33);
		myLon = intent.getDoubleExtra("myLon",36);
		sectorData = (HashMap<String, Integer>)intent.getSerializableExtra("sectorData");
		// This is the first use of sectorData, so a missing extra fails here.
		ToLog.ToLog("sy", "" + String.valueOf(sectorData.get("totalCount")));
		
		// init runs before spinnerShow because the spinner callback reaches myListview through
		// update and the list task.
		init();
		new InitLayout(context, activity);
		category();
		sort();
		spinnerShow();
		
		// The parser and data manager must exist before any list task runs, because each task
		// reads and writes through them.
		cmsDM = new CMSDataManager();
		cmsParser = new CMSParser("");
	}
	
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		if(dbCon != null)
			dbCon.close();
	}


	
	public void category()
	{
		
		ImageButton imgB=(ImageButton)findViewById(R.id.category_btn);
		imgB.setOnClickListener(this);
		
	}
	
	public void sort()
	{
		sort_dis =(ImageView)findViewById(R.id.btn_dis);
		sort_dis.setOnClickListener(this);
		
		sort_alpha =(ImageView)findViewById(R.id.btn_alpha);
		sort_alpha.setOnClickListener(this);
	}
	
	public void spinnerShow()
	{
		// Entry 0 is copied unchanged. Entry i gets the count of sector i-1 in brackets, or 0 when
		// the map lacks that sector. For example, if sector 0 maps to 12, label 1 becomes its name
		// followed by "(12)". The label array must therefore be one longer than the sector array.
		String[] areaCount = new String[CmsDataSet.HANA_TOUR_DATA_MANAGER_SectorAreaWideCoupon.length ];

		for(int i=0; i< CmsDataSet.HANA_TOUR_DATA_MANAGER_SectorAreaWideCoupon.length; i++)
		{
			if(i==0)
			{
				areaCount[i] = CmsDataSet.HANA_TOUR_DATA_MANAGER_SectorAreaWideCoupon[i];
			}
			else
			{
				areaCount[i] = CmsDataSet.HANA_TOUR_DATA_MANAGER_SectorAreaWideCoupon[i] + "(";
				areaCount[i] += sectorData.get(CmsDataSet.HANA_TOUR_DATA_MANAGER_Sector[i - 1].toUpperCase()) != null ? sectorData.get(CmsDataSet.HANA_TOUR_DATA_MANAGER_Sector[i - 1].toUpperCase()) : 0;
				areaCount[i] += ")";
			}
				
		}

		
		sectorSpinner = (Spinner)findViewById(R.id.category_bg02);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, areaCount);
			
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		sectorSpinner.setAdapter(adapter);
		sectorSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){

			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) 
			{

				// update clears the adapter, so the task restarts at page 1 and the result
				// replaces the old rows instead of being appended.
				sectorPosition = position; 
				update();
				new GetTravelInfoList().execute();
			}

			public void onNothingSelected(AdapterView<?> parent) 
			{
			}
		});

	}

	public void init()
	{
		myListview = (ListView)findViewById(R.id.list_listview);
		myListview.setSelector(R.drawable.selector_olleh);
		
		myListview.setSmoothScrollbarEnabled(true);
		myListview.setFooterDividersEnabled(false);

		myListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
			{
				// A position at or past the adapter count can only be the footer "more" view. The
				// adapter is kept, so the next page is appended.
				if(position>=adapter.getCount())
				{
					pageNum += 1;
					new GetTravelInfoList().execute();
				}
				else
				{
					// The lite build shows a market link instead of the detail screen.
					if(new GetPackageName(context).isYourPackageLiteVer())
					{
						new MarketLinker(context).show();
					}
					else
					{
						new GetDetailInfo().execute(position);
					}
				}
			}
		});

		// The same view is added as a footer and removed again by getNewList and the list task.
		// Their footer-count checks keep it from being added twice.
		moreView = new ImageView(this);
		moreView.setBackgroundResource(R.drawable.sel_btn_more);
		moreView.setLayoutParams(new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT,
				AbsListView.LayoutParams.WRAP_CONTENT
		));
		
		ImageView imv_title = (ImageView)findViewById(R.id.title);
		ImageView imv_title_icon = (ImageView)findViewById(R.id.title_icon);
		TextView imv_title_text = (TextView)findViewById(R.id.title_text);
		
		imv_title.setBackgroundResource(R.drawable.tt_pk);
		imv_title_icon.setBackgroundResource(R.drawable.ico_coupon);
		imv_title_text.setText(getString(R.string.coupon));
		
	}
	
	/**
	 * Flattens one parsed item into a fixed 14-slot row. For type 3 it reads GRADEAVG, ADDRESS and
	 * PHONE in place of GRADE, ADDR and TEL. Slot 11 is "1" when COUPON_CODE is non-empty and ""
	 * otherwise, and slots 12 and 13 are always "0".
	 */
	public String[] StringArrayData(XmlData itemData)
	{
		String[] StringArrayData = new String[14];

		StringArrayData[0] = itemData.sector.get("DATA_CODE");
		StringArrayData[1] = cmsDM.getMainViewTypeFromCode(itemData.sector.get("DATA_CODE")) + "";
		StringArrayData[2] = itemData.sector.get("MULTIMEDIA_URL");
		StringArrayData[3] = itemData.sector.get("NAME");
		if(type != 3)
			StringArrayData[4] = itemData.sector.get("GRADE") != null ? itemData.sector.get("GRADE") :"";
		else
			StringArrayData[4] = itemData.sector.get("GRADEAVG") != null ? itemData.sector.get("GRADEAVG"):"";
		StringArrayData[5] = itemData.sector.get("INTRO");
		if(type != 3)
			StringArrayData[6] = itemData.sector.get("ADDR");
		else 
			StringArrayData[6] = itemData.sector.get("ADDRESS");
		StringArrayData[7] = itemData.sector.get("COORDINATE_LATITUDE");
		StringArrayData[8] = itemData.sector.get("COORDINATE_LONGITUDE");
		StringArrayData[9] = itemData.sector.get("COST");
		if(type != 3)
			StringArrayData[10] = itemData.sector.get("TEL");
		else 
			StringArrayData[10] = itemData.sector.get("PHONE");
		String strCoupon = itemData.sector.get("COUPON_CODE");
		StringArrayData[11] = (strCoupon != null && !strCoupon.equals("")) ? "1":"";	
		StringArrayData[12] = "0";
		StringArrayData[13] = "0";
		
		return StringArrayData;
	}
	  
	  /**
	   * Besides resetting the header text, this nulls the adapter, which marks the next fetch as a
	   * fresh query. For example, position 3 shows wide-area name 2, sector code 2 and that
	   * sector's count, or " (0)" when sectorData has no entry for it.
	   */
	  void update()
	  {
		  adapter = null;
		  TextView areaT = (TextView)findViewById(R.id.list_loc); 
		  if((sectorPosition-1)<0)
		  {
			  areaT.setText(R.string.all);
			  areaT.append(" (" + (sectorData.get("totalCount") != null ? sectorData.get("totalCount"):0) + ")");
		  }
		  else
		  {
		    areaT.setText(CmsDataSet.HANA_TOUR_DATA_MANAGER_SectorAreaWide[sectorPosition-1] + "(" +
				          CmsDataSet.HANA_TOUR_DATA_MANAGER_Sector[sectorPosition-1] + ")");
		    if(sectorData.get(CmsDataSet.HANA_TOUR_DATA_MANAGER_Sector[sectorPosition-1].toUpperCase()) != null)
		    {
		    	 areaT.append(" (" + sectorData.get(CmsDataSet.HANA_TOUR_DATA_MANAGER_Sector[sectorPosition-1].toUpperCase())+")");
		    }
		    else
		    {
		    	areaT.append(" (0)"); 
		    }
		  }
	  }
	  
	 
	
	/**
	 * This opens the detail screen directly, without the prefetched files or the IMAGE extra that
	 * GetDetailInfo supplies.
	 */
	public void moveActivity(String detailCode)
	{
		Intent intent;

		intent = new Intent(this, ActivityCouponDetail.class);
		intent.putExtra("TYPE", type);
		intent.putExtra("DETAIL_CODE", detailCode);
		startActivity(intent);
	}

	/**
	 * The footer state follows DATA_NEXTPAGE on the first parsed record. "N" drops the footer and
	 * "Y" adds it. Any other value, or a null parse result, leaves it as it is because the
	 * NullPointerException is swallowed.
	 */
	public void getNewList(String searchTxt, int NumberOfList)
	{
		String nextPage = null;
		try{
			nextPage = cmsParser.getDatalist_xmlData().get(0).sector.get("DATA_NEXTPAGE");
		}catch(NullPointerException npe){
			
		}
		if(nextPage != null) {
			if(nextPage.equals("N")) {
				if(myListview.getFooterViewsCount() > 0){
					myListview.removeFooterView(moreView);
					myListview.setFooterDividersEnabled(true);
				}
			} else if(nextPage.equals("Y")) {
				if(myListview.getFooterViewsCount() == 0){
					myListview.addFooterView(moreView, null, true);
				}
			}
		}
		// A null adapter means a new area or sort, so the list is rebuilt. Otherwise the fetched
		// page is appended to the existing rows.
		if(adapter == null)
		{
			adapter = new CustomListAdapterCoupon(this, R.layout.coupon_detail_title, dataList, couponList, type, handler);
			myListview.setAdapter(adapter);
		}
		else
		{
			adapter.addItems(dataList,couponList);
			adapter.notifyDataSetInvalidated();
			myListview.invalidate();
		}
	}

	@Override
	public void onClick(View v) 
	{

		switch (v.getId()) {
		case R.id.category_btn :
			// The category button only opens the spinner's dropdown. The actual selection handling
			// stays in the spinner listener.
			sectorSpinner.performClick();
			break;
		
		case R.id.btn_alpha :

		      sort_alpha.setBackgroundResource( R.drawable.btn_alpha_click );
		      sort_dis.setBackgroundResource( R.drawable.btn_dis );
		      
		      // Changing the sort keeps the current area but drops the adapter, so the query
		      // restarts from page 1.
		      sort_select = 0;
		      adapter = null;
		      new GetTravelInfoList().execute();

			break;
			
			
		case R.id.btn_dis :
		      sort_alpha.setBackgroundResource( R.drawable.btn_alpha );
		      sort_dis.setBackgroundResource( R.drawable.btn_dis_click );
		      
		      sort_select = 1;
		      adapter = null;
		      new GetTravelInfoList().execute();

			break;
		default:
			break;
		}
	}
	

	
	/**
	 * Copies byte by byte until end of stream, then flushes. Neither stream is closed here, so the
	 * caller owns both.
	 */
	public void writeFile(InputStream in, OutputStream out) throws IOException{
		while(true){
			int c = in.read();
			if(c == -1){
				break;
			}
			out.write(c);
		}
		out.flush();
	}
	
	
	/**
	 * The Integer parameter is a list position. The detail code is looked up from the adapter on
	 * the background thread, and both downloads are written to app-private files named by that
	 * code. I/O errors are only printed, so onPostExecute still opens the detail screen.
	 */
	class GetDetailInfo extends AsyncTask<Integer, String, Void>{
		
		MyProgressDialog progressDialog;
		String code;
		int position;
		@Override
		protected void onPreExecute() {
			progressDialog = MyProgressDialog.show(context, "", "", true, true, null);
		}

		@Override
		protected Void doInBackground(Integer... params) {
			position = params[0];
			code = adapter.getDetailCode(position);
			InputStream in;
			if(type != 3)
				in = cmsDM.getTravelInfoDetail(code);
			else
				in = cmsDM.getLodgeDetail(code);
			
			try{
				BufferedInputStream bis = new BufferedInputStream(in);
				// MODE_PRIVATE replaces any earlier file with the same name, so each tap refreshes
				// the cache for that code.
				FileOutputStream fos = openFileOutput("detailInfo_" + code + ".xml", MODE_PRIVATE);
				writeFile(bis, fos);
				bis.close();
				fos.close();
					
				// The second file holds the first page of review entries for the same code.
				if(type != 3)
					in = cmsDM.getBoardTravelInfoList(code, 1);
				else
					in = cmsDM.getBoardLodgeList(code, 1, 1);
				bis = new BufferedInputStream(in);
				fos = openFileOutput("evalInfo_" + code + ".xml", MODE_PRIVATE);
				writeFile(bis, fos);
				bis.close();
				fos.close();
			}catch(FileNotFoundException fnfe){
				fnfe.printStackTrace();
			}catch(IOException ie){
				ie.printStackTrace();
			}
			
			return null;
		}
		@Override
		protected void onPostExecute(Void result) {
			progressDialog.dismiss();
			Intent intent = new Intent(context, ActivityCouponDetail.class);
			intent.putExtra("TYPE", type);
			intent.putExtra("DETAIL_CODE", code);
			intent.putExtra("IMAGE", adapter.getItem(position));
			startActivity(intent);
		}		
	}
	
	class GetTravelInfoList extends AsyncTask<String , Void, Void>
	{
		MyProgressDialog progressDialog;

		@Override
		protected void onPreExecute() {
			progressDialog = MyProgressDialog.show(context, "", "", true, true, null);
			// A new query (area or sort, adapter cleared) starts again from the first page.
			if(adapter == null) pageNum = 1;
		}

		@Override
		protected Void doInBackground(String ... strs)
		{
			// the cached first-page file is never used; the list is always fetched
			isFirst = false;
			if(isFirst)
			{
				try {
					dataList = cmsParser.GetXmlData(openFileInput("listCoupon_"+type+".xml"), 10);
				} catch (FileNotFoundException e) {
					e.printStackTrace();			}
				isFirst = false;
			}
			
			else
			{

				String sector;
				// An empty area code is sent for the "all" entry.
				if((sectorPosition-1)<0)
				{
					sector = "";
				}
				else
				{
					sector = CmsDataSet.HANA_TOUR_DATA_MANAGER_Sector[sectorPosition-1];
				}

				if(type != 3)
				{
				dataList = cmsParser.GetXmlData(cmsDM.getTravelInfoList(
						pageNum,
						CmsDataSet.HANA_TOUR_DATA_MANAGER_CITY_CODE_ALL, //cityCode
						CmsDataSet.MainViewType_ALL[type], // typeplaceCode
						null,
						true,		// showOneImage
						cmsDM.HANA_TOUR_DATA_MANAGER_Orderby[sort_select],	// orderByType
						myLat,			// latitude
						myLon,			// longitude
						sector), 10);	// areaCode
				}
				else
				{
				dataList = cmsParser.GetXmlData(cmsDM.getLodgeList(
						pageNum,
						CmsDataSet.HANA_TOUR_DATA_MANAGER_CITY_CODE_ALL, //cityCode
						CmsDataSet.MainViewType_ALL[type], // typeplaceCode
						false,		// showOneImage
						cmsDM.HANA_TOUR_DATA_MANAGER_Orderby[sort_select],	// orderByType
						myLat,			// latitude
						myLon,			// longitude
						sector,				// areaCode
						new LBSUtil(context).LBSEncryptString(myLat,myLon)), 10);	// code
				}
    		}
			// Coupons are read from the same parser right after the parse, so they belong to the
			// page just fetched.
			couponList = cmsParser.getCop_xmlData();

			return null;
		}

		@Override
		protected void onPostExecute(Void result) 
		{
			progressDialog.dismiss();
			// On an empty or null result the footer is removed and the adapter is rebuilt on that
			// result, so the rows from the previous query are cleared.
			if (dataList == null || dataList.size() <= 0) 
			{
				// search result is not exists.
				if(myListview.getFooterViewsCount() > 0){
					myListview.removeFooterView(moreView);
				}

				adapter = new CustomListAdapterCoupon(context, R.layout.coupon_detail_title, dataList, couponList,type,handler);
				myListview.setAdapter(adapter);
			}
			else
			{
				// A non-empty page goes through getNewList, which sets the footer and decides
				// between rebuilding and appending.
				getNewList(Data, count);
			}

		}
	}
}

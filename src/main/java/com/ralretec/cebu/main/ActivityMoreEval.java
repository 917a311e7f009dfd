/*
 * Shows a paged list of evaluations for one lodge code, with a header giving the average grade as
 * five star images and the number of evaluators. onCreate reads the intent extras, init binds the
 * views, and a GetDetailInfo task loads rows off the UI thread; its onPostExecute refreshes the
 * header and calls getNewList, which builds or extends the adapter. In down mode the rows come
 * from a list passed in the intent. Otherwise page 1 is read from a cached XML file and later
 * pages from the server. The fields pageNum, hasNextPage, m_xmlData and dataList carry state
 * between the background task and the UI thread, so a load must finish before the list is rebuilt.
 */
package com.ralretec.cebu.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralretec.cebu.cms.CMSDataManager;
import com.ralretec.cebu.cms.CMSParser;
import com.ralretec.cebu.cms.XmlData;
import com.ralretec.cebu.cms.adapter.CustomListAdapterMoreEval;
import com.ralretec.cebu.utill.InitLayout;
import com.ralretec.cebu.utill.MyProgressDialog;
import com.ralretec.cebu.utill.ToLog;
import com.ralretec.cebupaid.R;

import java.io.FileNotFoundException;
import java.util.ArrayList;

public class ActivityMoreEval extends Activity implements View.OnClickListener{
	
	Context context;
	Activity activity;
	
	ListView myListview;
	CustomListAdapterMoreEval adapter ;
	
	CMSParser cmsParser;
	CMSDataManager cmsDM;
	
	ArrayList<XmlData> m_xmlData;
	String title;
	String lodgeCode;
	/**
	 * Index into map_title, map_title_icon and the five-entry selector array in init, so it must
	 * lie in 0..4; moveActivity treats 3 and OLLEH (4) as special cases.
	 */
	int type;
	float avg; 
	TextView avgPoint;

	TextView personText;
	TextView detailView;

	ImageView[] starImages;

	/**
	 * One-based number of the page to load next; 1 means the cached file is read and a fresh
	 * adapter is built.
	 */
	int pageNum = 1;
	/**
	 * Set in the background task from the first row's DATA_NEXTPAGE flag; getNewList uses it to
	 * show or hide the footer.
	 */
	boolean hasNextPage = false;
	
	ArrayList<XmlData> dataList;
	
	/**
	 * Footer row used as the "more" button; taps on it arrive with a position equal to
	 * adapter.getCount().
	 */
	ImageView moreView;
	
	Boolean isDownMode = false;
	
	ArrayList<XmlData> downModeData; 
	
	private final int OLLEH = 4;
	
	/**
	 * Text of the tapped row's eval_point_detail view, passed on to the detail screen.
	 */
	String numPoint;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		activity = this;
		cmsParser = new CMSParser("");
		cmsDM = new CMSDataManager();
		
		lodgeCode = getIntent().getStringExtra("LODGE_CODE");
		type = getIntent().getIntExtra("TYPE", -1);
		// A missing TYPE extra gives -1, so the type is then derived from the lodge code.
		if(type<0)
			type = cmsDM.getMainViewTypeFromCode(lodgeCode);
		setContentView(R.layout.activity_more_eval);
		// init needs the content view set and type resolved, because it looks up views and indexes
		// arrays by type.
		init();
		new InitLayout(context, activity);
		// The write button is shown only when not in down mode.
		if(!isDownMode)
			layoutWriteButton();
		new GetDetailInfo().execute("");
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	public void getNewList()
	{		
		if(hasNextPage)
		{
			// The count check stops the footer from being added a second time when later pages
			// load.
			if(myListview.getFooterViewsCount() == 0)
				myListview.addFooterView(moreView);
		}
		else
		{
			if(myListview.getFooterViewsCount() > 0)
				myListview.removeFooterView(moreView);
			myListview.setFooterDividersEnabled(true);
		}
		
		// Later pages are appended to the current adapter, here on the UI thread.
		if(pageNum == 1) {
			adapter = new CustomListAdapterMoreEval(this, R.layout.detail_eval_list, m_xmlData,type,handler);
			myListview.setAdapter(adapter);
		} else {
			adapter.addItem(m_xmlData);
			adapter.notifyDataSetChanged();
		}
	}
	
	private void layoutWriteButton(){
		ImageButton writeButton = (ImageButton)findViewById(R.id.btn_refresh);
		writeButton.setBackgroundResource(R.drawable.sel_btn_write);
		
		writeButton.setVisibility(View.VISIBLE);
		
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.rightMargin = pixelFromDip(9.0f);
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		params.addRule(RelativeLayout.ALIGN_TOP, R.id.title_icon);
		writeButton.setLayoutParams(params);
		writeButton.setOnClickListener(this);
	}

	/**
	 * Converts density-independent pixels to pixels with the display metrics and truncates; for
	 * example, 9 dp at density 2.0 gives 18 px.
	 */
	private int pixelFromDip(Float dip) {
		Resources r = getResources();
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				dip, r.getDisplayMetrics());
	}

	private void init()
	{
		Intent intent = getIntent();
		isDownMode = intent.getBooleanExtra("DownMode", false);
		downModeData = intent.getParcelableArrayListExtra("arrlist_eval");
		avg = intent.getFloatExtra("AVG", 0);
		String personCount = intent.getStringExtra("PERSON_COUNT");
		title = intent.getStringExtra("title");
		detailView = (TextView) findViewById(R.id.eval_point_detail);
		
		ImageView titleBGView = (ImageView) findViewById(R.id.title);
		titleBGView.setBackgroundResource(ActivityAreaMap.map_title[type]);

		ImageView titleIconView = (ImageView) findViewById(R.id.title_icon);
		titleIconView.setBackgroundResource(ActivityAreaMap.map_title_icon[type]);

		TextView titleTextView = (TextView) findViewById(R.id.title_text);
		titleTextView.setText(title);
		
		moreView = new ImageView(this);
		moreView.setBackgroundResource(R.drawable.sel_btn_more);
		
		myListview = (ListView) findViewById(R.id.list_listview); 
		
		// Indices 3 and 4 share the lodge selector.
		int itemSel[] = new int[5];
		
		itemSel[0] = R.drawable.selector_eat;
		itemSel[1] = R.drawable.selector_see;
		itemSel[2] = R.drawable.selector_favorite;
		itemSel[3] = R.drawable.selector_lodge;
		itemSel[4] = R.drawable.selector_lodge;
		myListview.setSelector(itemSel[type]);

		myListview.setSmoothScrollbarEnabled(true);
		myListview.setFooterDividersEnabled(false);
		myListview.setOnItemClickListener(listItemClickListener);

		avgPoint = (TextView) findViewById(R.id.rating_num);
		avgPoint.setText(String.valueOf(avg));

		starImages = new ImageView[5];
		starImages[0] = (ImageView) findViewById(R.id.start1);
		starImages[1] = (ImageView) findViewById(R.id.start2);
		starImages[2] = (ImageView) findViewById(R.id.start3);
		starImages[3] = (ImageView) findViewById(R.id.start4);
		starImages[4] = (ImageView) findViewById(R.id.start5);

		// Full stars for indices below the integer part of avg, a half star for the one index that
		// is still below avg, then stop. For avg 3.5: i 0 to 2 are full, i=3 is half (3 < 3.5),
		// and i=4 breaks. Later stars keep their layout background.
		for (int i = 0; i < starImages.length; i++) {
			if(i < (int) avg)
			{
				starImages[i].setBackgroundResource(R.drawable.star_l_full);
			}
			else if (i >= (int) (avg)) 
			{
				if(i < avg){
					starImages[i].setBackgroundResource(R.drawable.star_l_half);
				}
				else
				{
					break;
				}
			}
		}

		personText = (TextView) findViewById(R.id.rating_per);

		// With no count, the text reads "/0" followed by the person label.
		if(personCount!=null && personCount.length()>0)
			personText.setText("/"+personCount+getString(R.string.person));
		else
			personText.setText("/0"+getString(R.string.person));
	}

	/**
	 * Routes taps either to loading the next page or to opening the detail screen for the tapped
	 * row.
	 */
	AdapterView.OnItemClickListener listItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				final int position, long id) {
			
			// the footer "more" item loads the next page
			if(position>=adapter.getCount()){
				// pageNum above 1 makes getNewList append the loaded rows to the current adapter.
				pageNum++;
				
				new GetDetailInfo().execute("");
				
			}else{
				// Captures the displayed grade text of the row before moving, so moveActivity can
				// forward it.
				TextView tx = (TextView) view.findViewById(R.id.eval_point_detail);
				numPoint = tx.getText().toString();
				
				moveActivity(adapter.getItem(position));
			}
		}
	};

	/**
	 * Builds the detail intent from the row's sector map: writer, average, content, date, board
	 * number and an optional image. It adds a DETAIL string of four labelled grades, whose tags
	 * depend on type.
	 */
	public void moveActivity(XmlData xmlData)
	{
		Intent intent = new Intent(this, ActivityMoreEvalDetail.class);
		
		intent.putExtra("NAME", xmlData.sector.get("WRITER_NAME"));
		intent.putExtra("AVG", xmlData.sector.get("DATA_GRADEAVG"));
		
		String arrSep[] = {"TASTY_GRADE", "SERVICE_GRADE", "PRICE_GRADE", "FACILITY_GRADE"};
		String arrSepLodge[] = {"POSITION_GRADE", "BREAKFAST_GRADE", "ROOM_GRADE", "SERVICE_GRADE"};
		String arrSepOlleh[] = {"VIEW_LEVEL", "DIFF_LEVEL", "FACILITY_GRADE", "FACILITY_GRADE"};
		
		String[] tagName;

		if(type == OLLEH){	// Olleh는 tag 다름...
			tagName = arrSepOlleh;
		}else if(type != 3){	// lodge 아닌 경우
			tagName = arrSep;
		}else{	// Lodge인 경우 tag 다름..
			tagName = arrSepLodge;
		}

		ToLog.ToLog("evalLog", "tagName[0]:: " + tagName[0]);
		
		// Each grade stays 0 when its tag is absent (parseFloat(null) throws NullPointerException)
		// or is not a number.
		float fTasty = 0,fService = 0, fPrice = 0, fFacility = 0;
		
		try {
			fTasty = Float.parseFloat(xmlData.sector.get(tagName[0]));
		} catch (NullPointerException e) {
		}catch (NumberFormatException e) {
		}
		
		try {
			fService = Float.parseFloat(xmlData.sector.get(tagName[1]));
		} catch (NullPointerException e) {
		}catch (NumberFormatException e) {
		}
		
		try {
			fPrice = Float.parseFloat(xmlData.sector.get(tagName[2]));
		} catch (NullPointerException e) {
		}catch (NumberFormatException e) {
		}
		
		try {
			fFacility = Float.parseFloat(xmlData.sector.get(tagName[3]));
		} catch (NullPointerException e) {
		}catch (NumberFormatException e) {
		}
		
		// 번역 적용 ..
		String taste 	= getString(R.string.taste);
		String position = getString(R.string.position);
		String service 	= getString(R.string.service);
		String price 	= getString(R.string.price);
		String facilite = getString(R.string.facilite);
		String room 	= getString(R.string.room);
		
		// For a type other than 3 with grades 4, 3, 5 and 2, this gives "(taste 4.0 service 3.0
		// price 5.0 facilite 2.0)", using the localized labels. For type 3 the labels are
		// position, price, room and service.
		intent.putExtra("DETAIL", "(" 
				+ ((type != 3) ? (taste + " "):(position+ " "))
				+ fTasty
				+ ((type != 3)? (" " + service + " "): " " + price)
				+ fService
				+ ((type != 3)? (" " + price + " "):" " + room)
				+ fPrice
				+ ((type != 3)? (" " +  facilite + " "): " " + service)
				+ fFacility
				+ ")");
		intent.putExtra("COMMENT", xmlData.sector.get("CONTENT"));
		intent.putExtra("DATE", xmlData.sector.get("WRITE_DAY"));		

		if (xmlData.image != null) {
			intent.putExtra("IMAGE", xmlData.image);
		}
		intent.putExtra("BOARD_NUM", xmlData.sector.get("DATA_NUM"));
		intent.putExtra("WRITER_MID", xmlData.sector.get("WRITER_MID"));
		intent.putExtra("lodgeCode",lodgeCode);
		// TYPE is forwarded from this screen's own intent with default 0, not from the resolved
		// type field.
		intent.putExtra("TYPE", getIntent().getIntExtra("TYPE", 0));
		intent.putExtra("title", getIntent().getStringExtra("title"));
		
		intent.putExtra("numPoint", numPoint);
		// The request code is not checked on return; onActivityResult acts only on resultCode.
		startActivityForResult(intent,0);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode == RESULT_OK)
		{
			// Resetting to page 1 makes the reload re-read the cached file and rebuild the adapter
			// from scratch.
			pageNum = 1;
			new GetDetailInfo().execute("");
			Intent i = new Intent();
			// dataList is only read online; a downloaded list reports 0.
			i.putExtra("", dataList != null ? dataList.size() : 0);
			setResult(RESULT_OK, i);
		}
	}
	
	
	/**
	 * Passed to the adapter; any message it posts redraws the visible rows.
	 */
	Handler handler = new Handler(){
		
		@Override
		public void handleMessage(Message msg) {
			try {
				myListview.invalidateViews();
			} catch (NullPointerException e) {
			}
			
			super.handleMessage(msg);
		}
		
	};
	
	class GetDetailInfo extends AsyncTask<String, String, Void>
	{
		MyProgressDialog dialog;
		
		@Override
		protected void onPreExecute() {
			dialog = MyProgressDialog.show(context, "", "", true, true, null);
		}

		@Override
		protected Void doInBackground(String... params) {
			// Down mode has no paging: hasNextPage is never set here, so it keeps its last value,
			// which is false unless a load has run online.
			if(isDownMode)
			{
				m_xmlData = downModeData;
			}
			else
			{
				try {
					// The first page is read from a file cached per lodge code, later pages from the
					// server. If that file is missing, the error is only logged and m_xmlData is not
					// updated.
					m_xmlData = cmsParser.GetXmlData(pageNum == 1 ? openFileInput("evalInfo_"+lodgeCode+".xml")
							: type != 3 ? cmsDM.getBoardTravelInfoList(lodgeCode, pageNum, 20) : cmsDM.getBoardLodgeList(lodgeCode, pageNum, 20),20);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
				
				// The parser's list is read even when GetXmlData threw, so it then holds whatever
				// the parser already had.
				dataList = cmsParser.getDatalist_xmlData();
				if(dataList!=null && dataList.size()>0)
				{
					String data_nextPage = dataList.get(0).sector.get("DATA_NEXTPAGE");
					// Only the exact value "Y" enables another page; a missing flag or any other
					// value disables it.
					if(data_nextPage != null && data_nextPage.equals("Y"))
					{
						hasNextPage = true;
					}else{
						hasNextPage = false;
					}
				}
			}

			return null;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(Void result) {
			// Runs on the UI thread, so views and the adapter are changed only here.
			dialog.dismiss();
			if(isDownMode)
			{
				avgPoint.setText(String.valueOf(avg));
				personText.setText("/"+downModeData.size()+getString(R.string.person));

				for (int i = 0; i < starImages.length; i++) {
					if(i < (int) avg)
					{
						starImages[i].setBackgroundResource(R.drawable.star_l_full);
					}
					else if (i >= (int) (avg)) 
					{
						if(i < avg){
							starImages[i].setBackgroundResource(R.drawable.star_l_half);
						}
						else
						{
							break;
						}
					}
				}
				getNewList();
			}
			else
			{
				if(dataList!=null && dataList.size()>0)
				{
					// The header values come from the first row's DATA_AVG and DATA_CNT; this
					// local avg shadows the field.
					float avg = Float.parseFloat(dataList.get(0).sector.get("DATA_AVG"));
					avgPoint.setText(String.valueOf(avg));
					
					personText.setText("/"+dataList.get(0).sector.get("DATA_CNT")+getString(R.string.person));

					// Stars past the average are emptied, as a reload may lower it.
					for (int i = 0; i < starImages.length; i++) {
						if(i < (int) avg)
						{
							starImages[i].setBackgroundResource(R.drawable.star_l_full);
						}
						else if (i >= (int) (avg)) 
						{
							if(i < avg){
								starImages[i].setBackgroundResource(R.drawable.star_l_half);
							}
							else
							{
								starImages[i].setBackgroundResource(R.drawable.star_l_empty);
							}
						}
					}
					getNewList();
				}
				else
				{
					// An empty result clears the list and resets the header to zero with all stars
					// empty.
					adapter = null;
					
					myListview.setAdapter(adapter);
					
					avgPoint.setText("0");
					
					personText.setText("/0"+getString(R.string.person));

					
					for (int i = 0; i < starImages.length; i++) {
							starImages[i].setBackgroundResource(R.drawable.star_l_empty);	
					}
				}
			}
		}
	}
	
	/**
	 * Reports an account as present when the static ActivityLogin.hana_id is non-empty.
	 */
	public Boolean getHanatourAccount()
	{
		String id = ActivityLogin.hana_id;
		if(id.equals("")){
			return false;
		}else{
			return true;
		}
	}
	
	/**
	 * Starts the given activity with this screen's context (type, lodge code, title) as extras,
	 * using request code 123.
	 */
	public void moveActivity(int move_case, Class _class)
	{
		Intent intent = new Intent(this, _class);
		intent.putExtra("key", move_case);
		intent.putExtra("type", type);
		intent.putExtra("detailCode", lodgeCode);
		intent.putExtra("title", title);
		intent.putExtra("from", 2);
		intent.putExtra("self", true);
		startActivityForResult(intent, 123);
	}

	@Override
	public void onClick(View v) {
		
		switch(v.getId())
		{
		case R.id.btn_refresh:	//	글쓰기
			// Both branches set RESULT_OK before leaving, so the caller gets RESULT_OK even if the
			// user only backs out of the next screen.
			if(getHanatourAccount())
			{
				setResult(RESULT_OK);
				moveActivity(0,ActivityMoreEvalWrite.class);
			}
			else
			{
				setResult(RESULT_OK);
				moveActivity(0, ActivityLogin.class);
			}
			break;
		}
	}
	
}

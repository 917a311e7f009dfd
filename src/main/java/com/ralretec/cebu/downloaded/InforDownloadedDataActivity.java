/*
 * Lists downloaded content grouped by sector, or by guide category when type is 4, and lets the
 * user open, delete or update those groups. The launching intent supplies the per-group counts
 * (arrDownloadedSectorCount), the server update times and the list of sectors available for
 * download. After PartDownloadActivity returns with request code 123, the counts are rebuilt from
 * the database. arrDownloadedSectorCount is shared state: it drives the list adapter, row clicks,
 * deletion and the update check, and dAdapter.itemSelecion is indexed in parallel with it. Edit
 * mode swaps in a checkbox adapter and a delete bar, and a successful delete closes the screen.
 */
package com.ralretec.cebu.downloaded;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralretec.cebu.cms.CMSDataManager;
import com.ralretec.cebu.cms.CmsDataSet;
import com.ralretec.cebu.cms.XmlData;
import com.ralretec.cebu.cms.adapter.CustomListAdapterDetail;
import com.ralretec.cebu.guide.ActivityGuideListMore;
import com.ralretec.cebu.main.ActivityDownloadList;
import com.ralretec.cebu.utill.DBDownloaded;
import com.ralretec.cebu.utill.DBDownloadedImage;
import com.ralretec.cebu.utill.InitLayout;
import com.ralretec.cebu.utill.LayoutParamOfTitleText;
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

/**
 * Serves as its own listener for button clicks and radio-group changes; onTouch returns false, so
 * touches are passed on.
 */
public class InforDownloadedDataActivity extends Activity implements View.OnTouchListener, RadioGroup.OnCheckedChangeListener, View.OnClickListener{
	private LinearLayout.LayoutParams params;
	private ArrayList<Class> arrLodgeParser;
	Context context;
	private ArrayList<XmlData> arrSector;
	private ListView myListview;
	private ImageView headerView;
	private DBDownloadedImage dbCon;
	private DBDownloaded dbDn;
	private Boolean isDownloaded;
	private RadioGroup mGroup;
	private ArrayList<XmlData> m_xmlData;
	private int[] arrIcon;
	private String[] arrType;
	private LinearLayout layout, li, noDataLayout;
	/**
	 * type indexes arrType for the title; 4 selects guide categories, and any other value selects
	 * sector data.
	 */
	private int type, sector, checkDownladedDataCount;
	private CMSDataManager cmsDM;
	private ArrayList<String> arrUpdateTime;            //전체 서버업데이트 시간
	private ImageButton editButton ;
	Activity activity;
	private DownloadAdapter dAdapter;
	private boolean editMode;
	private String timeStamp;
	private CustomListAdapterDetail adapter;

	/**
	 * Passed to getNewList, which builds the same adapter for either value, and to the delete
	 * methods, where ALL only picks the "all deleted" toast.
	 */
	private final int SELECT = 0;
	private final int ALL = 1;
	/**
	 * Each map holds "kind", an index into the sector-name array (or the guide-category array for
	 * type 4), and "totalCount"; list order is row order.
	 */
	private ArrayList<HashMap<String, Integer>> arrDownloadedSectorCount;

	// 메시지를 받으면 리스트를 다시 그린다
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (myListview != null) {
				myListview.invalidateViews();
			}
			super.handleMessage(msg);
		}
	};

	@Override 
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_mypocket);

		context = this;
		activity = this; 
		init();

		new InitLayout(context, activity);
	} 
	// 초기화
	private void init(){

		arrType = getResources().getStringArray(R.array.arr_menu_text);

		// arrDownloadedSectorCount must be supplied, because size() is called on it straight away;
		// arrSector may be null, which makes the download and update buttons show the
		// internet-error toast.
		Intent intent = getIntent();
		type = intent.getIntExtra("type", 0);
		arrDownloadedSectorCount = (ArrayList<HashMap<String,Integer>>) intent.getSerializableExtra("arrDownloadedSectorCount");
		arrUpdateTime = intent.getStringArrayListExtra("arrUpdateTime");                  //전체 서버업데이트 시간
		arrSector = intent.getParcelableArrayListExtra("downList");

		Log.i("cebu", "arrDownloadedSectorCount :: " + arrDownloadedSectorCount.size());
		
		for(int i = 0; i< arrDownloadedSectorCount.size(); i++){
			Log.i("cebu", " downloadedSectorCount kind :: " + arrDownloadedSectorCount.get(i).get("kind") + " // count :: " + arrDownloadedSectorCount.get(i).get("totalCount"));
		}

		ImageView imv_title = (ImageView)findViewById(R.id.title);
		ImageView imv_title_icon = (ImageView)findViewById(R.id.title_icon);
		TextView imv_title_text = (TextView)findViewById(R.id.title_text);

		imv_title.setBackgroundResource(R.drawable.tt_pk);
		imv_title_icon.setBackgroundResource(R.drawable.ico_menu09);
		// type must be a valid index into arr_menu_text.
		imv_title_text.setText(getString(R.string.downloaded_title) + " " + arrType[type]);
		imv_title_text.setLayoutParams(new LayoutParamOfTitleText(context).setParam(200f));



		mGroup = (RadioGroup)findViewById(R.id.mypocket_tab_group);
		mGroup.setOnCheckedChangeListener(this);
		// The tab strip stays hidden, so the list always shows this single grouping.
		findViewById(R.id.layout_mypocket_tab).setVisibility(View.GONE);
		layout = (LinearLayout)findViewById(R.id.layout_mypocket_empty);


		LayoutInflater inflater = activity .getLayoutInflater();
		li = (LinearLayout) inflater.inflate(R.layout.list_mypocket_part_update, null);
		params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.CENTER_HORIZONTAL;
		noDataLayout = (LinearLayout) inflater.inflate(R.layout.list_mypocket_nodata, null);
		TextView hintNodata = (TextView)noDataLayout.findViewById(R.id.hint_no_data_dn);
		// The no-data hint replaces the text of one string resource with the configured location
		// name.
		hintNodata.setText(getString(R.string.no_data_dn_txt).replace(getString(R.string.jeju), CmsDataSet.HANA_TOUR_DATA_MANAGER_LOCATION));

		li.findViewById(R.id.list_update_confirm).setOnClickListener(this);
		li.findViewById(R.id.list_part_down).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(arrSector !=null){
					Intent intent = new Intent(context, PartDownloadActivity.class);
					intent.putParcelableArrayListExtra("downList", arrSector);
					intent.putExtra("type", type);
					// Request code 123 routes the result to onActivityResult, which recounts the
					// downloaded groups.
					startActivityForResult(intent, 123);
				}else{
					Toast.makeText(context, getString(R.string.internet_check_error), Toast.LENGTH_SHORT).show();
				}

			}
		});

		// li is always added first, so noDataLayout, the no-data hint, comes after it when shown.
		// onActivityResult uses getChildAt(1) to detect views following li.
		layout.addView(li, params);
		// count only decides between showing the list and showing the no-data hint; the rows
		// themselves come from arrDownloadedSectorCount.
		int count = 0;

		
		dbDn = new DBDownloaded(context);		
		// Guides count rows across every guide category; other types count image rows for this
		// type. The image helper stays open and is closed in onDestroy.
		if (type == 4){
			dbDn.open();
			count = dbDn.selectGuide(CmsDataSet.HANA_TOUR_DATA_MANAGER_GUIDE_ALL).getCount();
			dbDn.close();
		}else{
			dbCon = new DBDownloadedImage(context);
			dbCon.open();
			ToLog.ToLog("sy", dbCon.getCount(type)+"::dbCon.getCount()");
			count = dbCon.getCount(type);
		}
		
		myListview = (ListView)findViewById(R.id.list_listview);
		if(count>0) {
			getNewList(SELECT);
			layoutWriteButton();
		}else{
			layout.addView(noDataLayout, params);
		}

		// Row clicks do nothing in edit mode. A guide row opens the category list, using "kind" as
		// both the position and the index of the title. Any other row loads its sector in the
		// background, but only when it has at least one item.
		myListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				if(!editMode){
					if(type == 4){	
						Intent intent = new Intent(activity, ActivityGuideListMore.class);
						intent.putExtra("position", arrDownloadedSectorCount.get(position).get("kind"));
						intent.putExtra("title", CmsDataSet.GUIDE_CATEGORY_NAME[arrDownloadedSectorCount.get(position).get("kind")]);
						intent.putExtra("isMyPocket", true);
						startActivity(intent);
					}else{
						int count = arrDownloadedSectorCount.get(position).get("totalCount");
						if(count > 0){
							new GetDbData().execute(arrDownloadedSectorCount.get(position).get("kind"), count);
						}

					}
				}
			}
		});
	}


	/**
	 * Rebuilds arrDownloadedSectorCount from the database and keeps each group's array index as
	 * "kind", so rows still map to the right name after empty groups are skipped. Example: counts
	 * 5, 0 and 3 for indexes 0, 1 and 2 give two rows, kind 0 and kind 2, with total 8.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,Intent data) {		
		super.onActivityResult(requestCode, resultCode, data);

		ToLog.ToLog("sy","requestCode:: onactivityResult:: " + requestCode);

		switch (requestCode) {
		case 123:
			if (resultCode == Activity.RESULT_OK) {
				arrDownloadedSectorCount = new ArrayList<HashMap<String,Integer>>();
				int total =0;
				
				// Types below 4 are counted per sector name for this type; otherwise each guide
				// category is counted by its set of MCAT codes.
				if(type < 4){
					dbDn.open();
					
					for(int j=0;j< CmsDataSet.HANA_TOUR_DATA_MANAGER_Sector_CMSName.length;j++){					
						String loc = CmsDataSet.HANA_TOUR_DATA_MANAGER_Sector_CMSName[j];
						int count = dbDn.getCount(String.valueOf(type), loc);
						ToLog.ToLog("sy", "DB images :: " + count + " kind: " + type + " sector:: " + loc);				
	
						if (count > 0 ) {
							HashMap<String, Integer> map = new HashMap<String, Integer>();
							map.put("kind", j);
							map.put("totalCount", count);				
							arrDownloadedSectorCount.add(map);					
						}
						total += count;
					}
					dbDn.close();
				}else{
					dbDn.open();
					for(int j = 0; j< CmsDataSet.GUIDE_MCAT_SELECTER.length; j++){
						String[] mcat = CmsDataSet.GUIDE_MCAT_SELECTER[j];
						int count = dbDn.selectGuide(mcat).getCount();
						if(count > 0){
							HashMap<String, Integer> map = new HashMap<String, Integer>();
							map.put("kind", j);
							map.put("totalCount", count);				
							arrDownloadedSectorCount.add(map);					
						}
						total += count;
					}
					dbDn.close();
				}
				
				Log.i("cebu", "Info Dwonload total::: " + total);
				
				// When the hint is showing (a child exists at index 1), the layout is reset to li
				// alone before the list and edit button are shown.
				if(total > 0){
					getNewList(SELECT);
					if (layout.getChildAt(1) != null){
						layout.removeAllViews();
						layout.addView(li, params);
					}
					layoutWriteButton();
				}else {
					// The layout is rebuilt as li plus the hint only when a second child already
					// exists.
					if (layout.getChildAt(1) != null){
						layout.removeAllViews();
						layout.addView(li, params);
						layout.addView(noDataLayout, params);

					}
				}
			}
		}
	}

	/**
	 * Uses the title bar's refresh button as the edit toggle. It sits 9dp from the right and is
	 * top-aligned with the title icon, and clicks on it reach the btn_refresh case in onClick.
	 */
	private void layoutWriteButton(){
		editButton = (ImageButton) findViewById(R.id.btn_refresh);
		editButton.setBackgroundResource(R.drawable.sel_btn_edit);
		editButton.setVisibility(View.VISIBLE);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

		params.rightMargin = pixelFromDip(9f);
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		params.addRule(RelativeLayout.ALIGN_TOP, R.id.title_icon);
		editButton.setLayoutParams(params);
		editButton.setOnClickListener(this);
	}


	/**
	 * Converts using the display density and truncates toward zero; for example, 9dp at density
	 * 1.5 gives 13.5, stored as 13px.
	 */
	private int pixelFromDip(Float dip){
		Resources r = getResources();
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, r.getDisplayMetrics());
	}

	/**
	 * Closes the image helper before rebuilding the list; both tab ids produce the same non-edit
	 * adapter.
	 */
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		if (dbCon != null){
			dbCon.close();
		}
		switch (checkedId){
		case R.id.mypocket_tab_01:
			getNewList(SELECT);
			break;
		case R.id.mypocket_tab_02:
			getNewList(ALL);
			break;
		}


	}

	/**
	 * Either helper may be null when its branch in init or the update check never ran.
	 */
	@Override
	public void onDestroy(){
		super.onDestroy();
		if (dbCon != null){
			dbCon.close();
		}
		if (dbDn != null){
			dbDn.close();
		}
	}

	/**
	 * Reads "<type>_<sector without slashes>.xml" from app-private storage; for example, type 1
	 * and sector "A/B" give "1_AB.xml". Returns null when the file is missing or no document or
	 * root is parsed, and an empty list when the root holds no records. The parsed list is also
	 * kept in m_xmlData, and count is only logged. Called from GetDbData on a background thread.
	 */
	public ArrayList<XmlData> getDBData(int type, String sector, DBDownloaded dbDownloaded, int count){
		ArrayList<XmlData> tempArr = null;
		XmlDomParser mXmlDomParser = new XmlDomParser();
		Document doc = null;
		try {
			doc = mXmlDomParser.parsing(openFileInput(type + "_" + sector.replace("/", "") + ".xml"));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		if(doc != null){
			Element root = mXmlDomParser.getRoot(doc);
			if(root != null){
				m_xmlData = mXmlDomParser.getBasicData(root);
				tempArr = new ArrayList<XmlData>();
				ToLog.ToLog("sy", "count:::********************* " + count);
				if ( m_xmlData != null && m_xmlData.size() > 0){

					for (int i=0;i<m_xmlData.size();i++){ 
						tempArr.add(m_xmlData.get(i));

						ToLog.ToLog("sy", "index:::********************* " + i);
					}

				}
			}		
		}
		
		return tempArr;
	}
	

	/**
	 * A new adapter also starts with every selection cleared, since itemSelecion is sized and
	 * zeroed in the constructor.
	 */
	public void getNewList(int latestOrFavorite){    
		dAdapter = null;
		myListview.setSmoothScrollbarEnabled(true);
		myListview.setDivider(getResources().getDrawable(R.drawable.top_line));
		myListview.setItemsCanFocus(false);

		dAdapter = new DownloadAdapter(activity, arrDownloadedSectorCount, false);
		myListview.setAdapter(dAdapter); 
	}




	public boolean onTouch(View v, MotionEvent event) {
		return false;
	}

	//  해당 섹터의 서버 업데이트 시간을 받아온다.
	public String timeCheck(int sector){

		XmlDomParser mXmlDomParser = new XmlDomParser();
		InputStream is;

		switch (type){
		case 3:
			is = cmsDM.getLodgeAllDetail(CmsDataSet.DEFAULT_ALL, CmsDataSet.HANA_TOUR_DATA_MANAGER_Sector_CMSName[sector].toUpperCase(),"Y");
			break;
		default:
			is = cmsDM.getTravelInfoAllDetail(CmsDataSet.MainViewType_ALL[type], CmsDataSet.HANA_TOUR_DATA_MANAGER_Sector_CMSName[sector].toUpperCase(),"Y");
			break;
		}

		Document doc=mXmlDomParser.parsing(is);

		Element root = mXmlDomParser.getRoot(doc, 0);



		String updateTime = mXmlDomParser.getBasicData(root).get(0).sector.get("DATA_DATETIME").replace("'", "").trim();
		ToLog.ToLog("sy","updateTime::::/"+updateTime+"/");
		return updateTime;
	}


	@Override
	public void onClick(View view) 
	{
		final int key = view.getId();
		switch (key)
		{

		// Counts the marked rows; with none, only a toast is shown, and otherwise the choice is
		// confirmed before anything is deleted.
		case R.id.list_mypocket_btn_del:
			int check = dAdapter.itemSelecion.length;
			int choice = 0;

			for(int i = 0; i<check; i++){
				if(dAdapter.itemSelecion[i]){
					choice ++;
				}

			}
			if(choice == 0){
				Toast.makeText(this, getString(R.string.delete_DB_Select), Toast.LENGTH_SHORT).show();
			}else{			
				AlertDialog.Builder alert = new AlertDialog.Builder(context); 
				alert.setPositiveButton("Yes", new DialogInterface.OnClickListener() 
				{
					public void onClick(DialogInterface dialog, int which) 
					{
						if(type == 4){
							guideDelete(SELECT);
						}else{
							checkChoice(SELECT);
						}
						
					}
				});
				alert.setNegativeButton("No", new DialogInterface.OnClickListener() 
				{
					public void onClick(DialogInterface dialog, int which) 
					{
					}
				});
				alert.setMessage(getString(R.string.delete_DB_Some));
				alert.show();        	
			}

			break;
			
		case R.id.list_mypocket_btn_delall:
			// Delete-all first marks every row selected. "No" clears them all again. Only visible rows
			// have a child view; the others take their mark from itemSelecion when drawn.
			for(int j = 0; j< dAdapter.itemSelecion.length; j++){
				// Child index is list position minus the first visible position; with first
				// visible 3, row 5 is child 2, and rows off screen give null.
				View row = myListview.getChildAt(j - myListview.getFirstVisiblePosition());
				if(row != null){
					((CheckedTextView)row.findViewById(R.id.chTxView)).setChecked(true);
				}
				dAdapter.itemSelecion[j] = true;
			}

			AlertDialog.Builder alert2 = new AlertDialog.Builder(context); 
			alert2.setPositiveButton("Yes", new DialogInterface.OnClickListener() 
			{
				public void onClick(DialogInterface dialog, int which) 
				{				
					if(type == 4){
						guideDelete(ALL);
					}else{
						checkChoice(ALL);
					}
				}
			});
			alert2.setNegativeButton("No", new DialogInterface.OnClickListener() 
			{
				public void onClick(DialogInterface dialog, int which) 
				{
					for(int j = 0; j< dAdapter.itemSelecion.length; j++){
						View row = myListview.getChildAt(j - myListview.getFirstVisiblePosition());
						if(row != null){
							((CheckedTextView)row.findViewById(R.id.chTxView)).setChecked(false);
						}
						dAdapter.itemSelecion[j] = false;
					}
				}
			});
			alert2.setMessage(getString(R.string.delete_DB_All));
			alert2.show();
			ToLog.ToLog("sy","push btn btn_delAll");
			break;

		// Forwards the downList extra taken straight from the launching intent.
		case R.id.list_part_down:
			Intent intent = new Intent(context, PartDownloadActivity.class);
			intent.putParcelableArrayListExtra("downList",  getIntent().getParcelableArrayListExtra("downList"));
			intent.putExtra("type", type);
			startActivityForResult(intent,123);
			break;


		// The update check needs the sector list and applies only to non-guide types; guides just
		// report that there is nothing to update.
		case R.id.list_update_confirm:
			if(arrSector !=null && type !=4){
				new GetTimeCheck().execute(0);
			}else if(type ==4){
				Toast.makeText(context, getString(R.string.no_down), Toast.LENGTH_SHORT).show();				
			}else{				
				Toast.makeText(context, getString(R.string.internet_check_error), Toast.LENGTH_SHORT).show();
			}
			break;

		// A non-empty bottom delete bar means edit mode is on. Turning it off restores the edit
		// icon, removes the bar, shows the tab footer and rebuilds a plain adapter. Turning it on
		// rebuilds with checkboxes, hides the footer and inflates the delete bar, whose buttons
		// route back to this onClick. Either way, all selections are reset.
		case R.id.btn_refresh:				
			LinearLayout btm = (LinearLayout)findViewById(R.id.layout_mypocket_empty_btm);
			LinearLayout li = (LinearLayout)findViewById(R.id.layout_mypocket_tab_btm);
			if(btm.getChildCount() > 0){
				editButton.setBackgroundResource(R.drawable.sel_btn_edit);
				btm.removeAllViews();
				li.setVisibility(View.VISIBLE);
				editMode = false;
				dAdapter = new DownloadAdapter(activity, arrDownloadedSectorCount, editMode);
				myListview.setAdapter(dAdapter);
			}else{				
				editButton.setBackgroundResource(R.drawable.sel_btn_cancel);
				editMode = true;
				myListview.setChoiceMode(android.widget.AbsListView.CHOICE_MODE_MULTIPLE);					
				dAdapter = new DownloadAdapter(activity, arrDownloadedSectorCount, editMode);
				myListview.setAdapter(dAdapter); 		
				li.setVisibility(View.GONE);
				LayoutInflater inflater = activity .getLayoutInflater();
				View btn_del = inflater.inflate(R.layout.list_mypocket_delete, null);
				btn_del.findViewById(R.id.list_mypocket_btn_del).setOnClickListener(this);
				btn_del.findViewById(R.id.list_mypocket_btn_delall).setOnClickListener(this);
				btm.addView(btn_del);
			}
			break;
		}
	}
	
	/**
	 * For each marked row, builds a where clause with one MCAT placeholder per code in that
	 * category's array plus a fixed language test, and binds the codes as arguments; three codes
	 * give three MCAT comparisons. The database is opened and closed per row. result counts marked
	 * rows, not deleted rows, so any mark leads to the success toast and finish().
	 */
	private void guideDelete(int buttonType){
		int check = dAdapter.itemSelecion.length;
		int result = 0;
		String whereClause;
		for(int i=0; i<check; i++){
			if(dAdapter.itemSelecion[i]){
				String[] mcat = CmsDataSet.GUIDE_MCAT_SELECTER[arrDownloadedSectorCount.get(i).get("kind")];				
				whereClause = "(MCAT = ?";
				if(mcat.length > 1){
					for(int j = 1; j < mcat.length; j++){					
						whereClause += "OR MCAT = ?";						
					}
				}
				
				whereClause += ") AND LANGUAGE = '"+CmsDataSet.HANA_TOUR_DATA_MANAGER_LANG_CODE+"'";
					
				dbDn.open();
				dbDn.delete("GUIDE_TABLE", whereClause, mcat);
				dbDn.close();
				result ++;
			}
		}
		
		if(result > 0){
			if(buttonType == ALL){
				Toast.makeText(this, getString(R.string.delete_DB_OK_All), Toast.LENGTH_SHORT).show();
			}else{
				Toast.makeText(this, getString(R.string.delete_DB_OK), Toast.LENGTH_SHORT).show();
			}
			finish();
		}else{
			Toast.makeText(this, getString(R.string.delete_DB_Fail), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * arg[0] (type) and arg[2] (language) stay fixed, and only arg[1], the sector name, changes
	 * per marked row. Matching rows are deleted from both the downloaded table and the image
	 * table. result counts rows processed, so any mark leads to finish().
	 */
	private void checkChoice(int buttonType){
		int check = dAdapter.itemSelecion.length;
		String whereClause = "MAIN_VIEW_TYPE = ? AND SECTOR_WORD = ? AND language = ?";
		String[] arg = new String[3];
		arg[0] = String.valueOf(type);
		arg[2] = CmsDataSet.HANA_TOUR_DATA_MANAGER_LANG_CODE;
		int result = 0;
		for(int i = 0; i<check; i++){
			if(dAdapter.itemSelecion[i]){
				arg[1] = CmsDataSet.HANA_TOUR_DATA_MANAGER_Sector_CMSName[arrDownloadedSectorCount.get(i).get("kind")];
				dbDn.open();
				dbDn.delete("DOWNLOADED", whereClause, arg);							
				dbDn.close();
				dbCon.open();
				dbCon.delete("jejuImage", whereClause, arg);
				result ++;
			}
		}
		
		if(result > 0){
			if(buttonType == ALL){
				Toast.makeText(this, getString(R.string.delete_DB_OK_All), Toast.LENGTH_SHORT).show();
			}else{
				Toast.makeText(this, getString(R.string.delete_DB_OK), Toast.LENGTH_SHORT).show();
			}
			finish();
		}else{
			Toast.makeText(this, getString(R.string.delete_DB_Fail), Toast.LENGTH_SHORT).show();
		}		
	}

	/**
	 * One row per map in arrDownloadedSectorCount. itemSelecion is sized once at construction, so
	 * a new adapter is needed whenever that list changes.
	 */
	class DownloadAdapter extends ArrayAdapter{ 
		Activity activity;
		boolean editMode;
		public boolean itemSelecion[];
		ArrayList<HashMap<String, Integer>> arrDownloadedSectorCount;
		String[] arrText;

		public DownloadAdapter(Activity hostActivity, ArrayList<HashMap<String,Integer>> arrDownloadedSectorCount, boolean editMode) { 
			super(hostActivity, R.layout.list_mypocket_down, arrDownloadedSectorCount);
			activity = hostActivity;
			itemSelecion = new boolean[arrDownloadedSectorCount.size()];
			this.editMode = editMode;
			this.arrDownloadedSectorCount = arrDownloadedSectorCount;
		}
		public boolean getSelection(int pos){
			return itemSelecion[pos];
		}
		@Override  
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Inflates a new row on every call, so each checkbox listener holds its own position.
			View row = activity.getLayoutInflater().inflate(R.layout.list_mypocket_down, null);
			// kind names the row from the sector array for types below 4, and from the
			// guide-category array otherwise.
			final int kindPosition = arrDownloadedSectorCount.get(position).get("kind");

			final PartDownloadActivity.ViewHolder holder = new PartDownloadActivity.ViewHolder();
			holder.chkItem  = (CheckedTextView)row.findViewById(R.id.chTxView);
			holder.title = (TextView)row.findViewById(R.id.list_mypocket_down_title);
			holder.count = (TextView)row.findViewById(R.id.list_mypocket_down_count);
			holder.icon = (ImageView)row.findViewById(R.id.list_mypocket_down_icon);
			
			row.findViewById(R.id.list_mypocket_down_btn).setVisibility(View.INVISIBLE);
			holder.title.setMaxWidth(pixelFromDip(200f));
			if(type < 4){			
			holder.title.setText(CmsDataSet.HANA_TOUR_DATA_MANAGER_Sector_CMSName[kindPosition]);
			}else{			
			holder.title.setText(CmsDataSet.GUIDE_CATEGORY_NAME[kindPosition]);
			}
			// The count is shown in parentheses; 12 items appear as "(12)".
			holder.count.setText("("+String.valueOf(arrDownloadedSectorCount.get(position).get("totalCount"))+")");

			// In edit mode the checkbox takes the icon's place.
			if(editMode){
				holder.chkItem.setVisibility(View.VISIBLE);
				holder.icon.setVisibility(View.INVISIBLE);
			}else{
				holder.chkItem.setVisibility(View.INVISIBLE);
				holder.icon.setVisibility(View.VISIBLE);
			}

			holder.chkItem.bringToFront();
			// Flips the checkbox and mirrors the new state into itemSelecion, which is what the
			// delete methods read.
			holder.chkItem.setOnClickListener(new View.OnClickListener() {	
				@Override
				public void onClick(View v) {
					Boolean chk = holder.chkItem.isChecked();
					if(chk){
						holder.chkItem.setChecked(false);
					}else{
						holder.chkItem.setChecked(true);
					}
					itemSelecion[position] = chk?false:true;
				}
			});	
			row.setTag(holder);
			// Restores the stored mark, so rows redrawn after scrolling or after select-all show
			// the right state.
			holder.chkItem.setChecked(itemSelecion[position]);    

			ImageView view = (ImageView)row.findViewById(R.id.list_mypocket_down_btn);

			return row; 
		} 		
	} 

	//						DB에서 데이터 추출
	class GetDbData extends AsyncTask<Integer, Void, Void> { 
		/**
		 * params[0] is the group's kind and params[1] its totalCount. The XML file is parsed in
		 * the background, and onPostExecute then dismisses the progress dialog, starts
		 * ActivityDownloadList with the parsed list and closes dbDn.
		 */
		Intent intent;
		MyProgressDialog progressDialog;
		@Override
		protected void onPreExecute() {
			progressDialog = MyProgressDialog.show(context,"","", true,true, null); 
		}
		@Override
		protected Void doInBackground(Integer... params) {
			dbDn.open();
			intent = new Intent(context, ActivityDownloadList.class);
			intent.putExtra("type",type);
			intent.putExtra("sectorName", CmsDataSet.HANA_TOUR_DATA_MANAGER_Sector_CMSName[params[0]]);
			intent.putExtra("sector", params[0]);
			intent.putParcelableArrayListExtra("dbSector", getDBData(type, CmsDataSet.HANA_TOUR_DATA_MANAGER_Sector_CMSName[params[0]], dbDn, params[1]));
			return null;
		}

		@Override
		protected void onPostExecute(Void Void) {
			progressDialog.dismiss();
			context.startActivity(intent);
			dbDn.close();
		}
	}


	// 해당섹터에 대한 업데이트 시간을 받아온다 
	class GetTimeCheck extends AsyncTask<Integer, Void, Void> { 

		/**
		 * Set to true once any sector's server time is newer than its stored time.
		 */
		Boolean check = false;
		Double serverTime;
		Double dbTime;
		MyProgressDialog progressDialog;



		/**
		 * Runs before doInBackground: it creates the CMSDataManager that timeCheck needs and
		 * starts a fresh arrUpdateTime. It also replaces dbDn with a newly opened helper, which
		 * onPostExecute reads stored times from.
		 */
		@Override
		protected void onPreExecute() {
			progressDialog = MyProgressDialog.show(context,"","", true,true, null);
			cmsDM = new CMSDataManager();

			arrUpdateTime = new ArrayList<String>();

			dbDn = new DBDownloaded(context);
			dbDn.open();
		}

		@Override
		protected Void doInBackground(Integer... params) {

			// Adds one entry per row, with "0" for empty rows, so index i in onPostExecute matches
			// row i of arrDownloadedSectorCount.
			for (int j = 0; j<arrDownloadedSectorCount.size(); j++){
				if(!arrDownloadedSectorCount.get(j).get("totalCount").equals(0)){
					arrUpdateTime.add(timeCheck(arrDownloadedSectorCount.get(j).get("kind")));
				}	
				else{
					arrUpdateTime.add("0");
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void Void) {

			// Times are compared as doubles; a server value of 1500 against a stored 1200 sets
			// check, while equal values do not.
			for (int i=0;i<arrUpdateTime.size();i++)
			{												
				if(!arrUpdateTime.get(i).equals("0"))
				{
					serverTime =Double.parseDouble(arrUpdateTime.get(i));
					try {										

						dbTime = Double.parseDouble(dbDn.selectTime(type+"", CmsDataSet.HANA_TOUR_DATA_MANAGER_Sector_CMSName[arrDownloadedSectorCount.get(i).get("kind")]));
					} catch (Exception e) {
						e.printStackTrace();
						// When the stored time can't be read or parsed, a large fixed value is
						// used, and the server time must exceed it to set check.
						dbTime = 100000000000000d;
					}		
					ToLog.ToLog("sy", "serverTime::" + serverTime + " dbTime::" + dbTime);
					if(serverTime > dbTime){	
						check = true;
					}
				}
			}

			// OK opens PartDownloadActivity in update mode with request code 123, so the counts
			// are rebuilt when it returns.
			if(check){ 

				AlertDialog.Builder alert = new AlertDialog.Builder(context); 
				alert.setPositiveButton("OK", new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which) 
					{	
						Intent intent = new Intent(context, PartDownloadActivity.class);
						intent.putParcelableArrayListExtra("downList",  getIntent().getParcelableArrayListExtra("downList"));
						intent.putExtra("type", type);
						intent.putExtra("UpdateMode", true);
						startActivityForResult(intent, 123);
					}
				});

				alert.setNegativeButton("NO", new DialogInterface.OnClickListener() 
				{
					public void onClick(DialogInterface dialog, int which) 
					{
						dialog.dismiss();
					}
				});

				alert.setTitle(getString(R.string.update));
				alert.setMessage(getString(R.string.update_question));
				alert.show();

			}else{
				Toast.makeText(context, getString(R.string.no_down), Toast.LENGTH_SHORT).show();	
			}
			progressDialog.dismiss();
		}
	}

	/**
	 * Builds one row per entry of the sector-name array, taking the label from the parallel sector
	 * array and the icon from arrIcon at the same position.
	 */
	class IconicAdapter extends ArrayAdapter{ // inner class
		Activity activity;
		public IconicAdapter(Activity hostActivity) {
			super(hostActivity,R.layout.list_mypocket,CmsDataSet.HANA_TOUR_DATA_MANAGER_Sector_CMSName);
			activity = hostActivity; 
		}
		public View getView(int position, View convertView, ViewGroup parent) {
			View row = activity.getLayoutInflater().inflate(R.layout.list_mypocket,null);
			TextView text = (TextView)row.findViewById(R.id.list_mypocket_title);
			text.setText(CmsDataSet.HANA_TOUR_DATA_MANAGER_Sector[position]);
			ImageView icon = (ImageView)row.findViewById(R.id.list_mypocket_icon);
			icon.setImageResource(arrIcon[position]);
			return row; 
		} 
	}
}

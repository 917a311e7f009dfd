/*
 * Shows one trail: a header built from intent extras and from detailOlleh.xml, then a list of
 * nearby places grouped by category, with buttons for photos, the map, a phone call and
 * evaluations. onCreate runs in a fixed order: init creates the views and adapter, updateView
 * parses the saved file into root, m_xmlData, courseList, arrImagesList and arrFacList and fills
 * the header, and GetDetailInfoMap then downloads the header image from url and regroups
 * courseList for the adapter. The photo button becomes clickable at the end of updateView and the
 * map button only when GetDetailInfoMap finishes, since both handlers read fields those steps set.
 * The map button runs GetGpsPath, which fetches the track before moveActivity(int) opens the map.
 */
package com.ralretec.cebu.olleh;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralretec.cebu.cms.CMSDataManager;
import com.ralretec.cebu.cms.CMSParser;
import com.ralretec.cebu.cms.XmlData;
import com.ralretec.cebu.cms.adapter.CustomListAdapterRecomText;
import com.ralretec.cebu.image.ImageListActivity;
import com.ralretec.cebu.main.ActivityMoreEval;
import com.ralretec.cebu.main.data.GetDetailInfo;
import com.ralretec.cebu.utill.DbConnect;
import com.ralretec.cebu.utill.DownloadBitmap;
import com.ralretec.cebu.utill.InitLayout;
import com.ralretec.cebu.utill.MyProgressDialog;
import com.ralretec.cebu.utill.ToLog;
import com.ralretec.cebu.utill.XmlDomParser;
import com.ralretec.cebupaid.R;

import giil.xml.Document;
import giil.xml.ElemList;
import giil.xml.Element;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

public class ActivityOllehDetail extends Activity implements View.OnTouchListener , View.OnClickListener  {
	ListView myListview;
	Context context;
	Activity activity;
	CMSParser cmsParser;
	CMSDataManager cmsDM;
	CustomListAdapterRecomText adapter;
	ArrayList<XmlData> m_xmlData;
	ArrayList<XmlData> courseList;
	LinearLayout headerView;
	LayoutInflater inflater;
	String distance, gpsUrl;
	Bitmap map;
	String[] arr_recom_title;
	String title, detailCode;
	String url;
	ArrayList<XmlData> arrImagesList , arrFacList;
	int type, imagesCount, kind;
	Button btnTel, btnShowImage, btnShowMap; 
	Element root;
	Document newDoc;
	DbConnect dbCon ;
	XmlDomParser mXmlDomParser;
	MyProgressDialog progressDialog;

	/**
	 * Handed to the adapter; any message it receives makes the list redraw its visible rows.
	 */
	Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
		    if(myListview != null) {myListview.invalidateViews();}
		 super.handleMessage(msg);
		 };
		};
		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		context = this;
		activity = this;
		// detailCode is later sent to the evaluations screen; kind falls back to 0 if the "key"
		// extra is absent and is passed to the adapter.
		detailCode = getIntent().getStringExtra("DETAIL_CODE");
		kind = getIntent().getIntExtra("key", 0);
		this.cmsParser = new CMSParser("");
		this.cmsDM = new CMSDataManager();
		mXmlDomParser = new XmlDomParser();
		
		setContentView(R.layout.activity_olleh_detail);
		init();
		new InitLayout(context, activity);
		layoutWriteButton();
		updateView();
		new GetDetailInfoMap().execute();
	}
	/**
	 * Reuses the btn_refresh button as the evaluation button, right-aligned, top-aligned with
	 * title_icon and 9 dp from the right edge; a click goes to onClick.
	 */
	private void layoutWriteButton(){
		ImageButton writeButton = (ImageButton)findViewById(R.id.btn_refresh);
		writeButton.setBackgroundResource(R.drawable.sel_btn_evaluation);
		writeButton.setVisibility(View.VISIBLE);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.rightMargin = pixelFromDip(9.0F);
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		params.addRule(RelativeLayout.ALIGN_TOP, R.id.title_icon);
		writeButton.setLayoutParams(params);
		writeButton.setOnClickListener(this);
	}

	TextView imv_title_text ;

	private void init() {
		ImageView imv_title = (ImageView)this.findViewById(R.id.title);
		ImageView imv_title_icon = (ImageView)this.findViewById(R.id.title_icon);
		imv_title_text = (TextView)this.findViewById(R.id.title_text);
		imv_title.setBackgroundResource(R.drawable.tt_pk);
		imv_title_icon.setBackgroundResource(R.drawable.ico_menu10);
		
		
		this.inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated without a parent, then added as a non-selectable header before setAdapter,
		// which older Android versions require.
		headerView = (LinearLayout)inflater.inflate(R.layout.olleh_content, null);
		myListview = (ListView)findViewById(R.id.list_listview);
		myListview.setSelector(R.drawable.selector_olleh);
		myListview.setSmoothScrollbarEnabled(true);
		myListview.setDivider(getResources().getDrawable(R.drawable.recom_line2));	
		myListview.addHeaderView(headerView,null,false);
		myListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// 헤더 뷰가 있으므로 position - 1
				String code = adapter.getOllehDetailCode(position-1);
				// distance and type are kept in fields and passed with the code and row index to
				// GetDetailInfo, which gets the adapter as well.
				distance = adapter.getDistance(position-1);
				type = cmsDM.getMainViewTypeFromCode(code);
				new GetDetailInfo(context, adapter, type, distance,position-1, code, true).execute();
			}

		});		
		// courseList is still null here; items arrive through addItem in GetDetailInfoMap.
		adapter = new CustomListAdapterRecomText(this, R.layout.list_recom_detail, courseList , kind ,handler);	
		myListview.setAdapter(adapter);
		
		btnShowImage = (Button)findViewById(R.id.list_mypocket_btn_del);
		btnShowImage.setBackgroundResource(R.drawable.sel_btn_photo3);
		btnShowImage.setOnClickListener(this);
		// Disabled after the listener is set, because setOnClickListener makes a view clickable
		// again.
		btnShowImage.setClickable(false);
		
		btnShowMap = (Button)findViewById(R.id.list_mypocket_btn_delall);
		btnShowMap.setBackgroundResource(R.drawable.sel_btn_map2);
		btnShowMap.setClickable(false);
		btnShowMap.setOnClickListener(this);
		// Repeated because the listener set just above re-enabled clicking; without it the map
		// could open before GetDetailInfoMap has regrouped courseList.
		btnShowMap.setClickable(false);
		
		btnTel = (Button)findViewById(R.id.olleh_ctn_btn_tel);
		btnTel.setOnClickListener(this);
		
	}
	public void updateView() {
		Intent intent = getIntent();
		// Seven values line up with the rows of arr_olleh_info: the name with its first character
		// dropped ("XTrail" becomes "Trail"), the intro, the path at index 4, and empty slots 2,
		// 3, 5 and 6 that are filled from the XML below; arr_olleh_info must not have more than
		// seven entries.
		String[] getInfo = new String[] { 
				 intent.getStringExtra("name").substring(1)
				, intent.getStringExtra("intro")
				, "", "", intent.getStringExtra("path"),""
				,"" };
		 
		String[] arrInfo = getResources().getStringArray(R.array.arr_olleh_info);
		title = getInfo[0];
		imv_title_text.setText(title);
		LinearLayout info = (LinearLayout) headerView.findViewById(R.id.layout_olleh_content_info);

		for (int i = 0; i < arrInfo.length; i++) {
			RelativeLayout addView = (RelativeLayout) inflater.inflate(R.layout.list_olleh_info, null);

			TextView infoTitle = (TextView) addView.findViewById(R.id.list_olleh_info_title);
			TextView infoText = (TextView) addView.findViewById(R.id.list_olleh_info_text);

			infoTitle.setText(arrInfo[i]);
			infoText.setText(getInfo[i]);
			// The Integer tag lets findViewWithTag find these text views by row index below.
			infoText.setTag(i);
			
			
			info.addView(addView);
		}
		
		Document doc = null;
		
		try {
			// A missing file is logged and leaves doc null.
			doc = mXmlDomParser.parsing(openFileInput("detailOlleh.xml"));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		
		root = mXmlDomParser.getRoot(doc); // 최 상위 데이터
		m_xmlData = mXmlDomParser.getBasicData(root); // 기본 정보
		courseList = mXmlDomParser.getAroundList(root); // 주변 정보
		arrImagesList = mXmlDomParser.getImagesList(root); // 이미지 정보 

		// Facility records, passed on to the map screen.
		arrFacList = mXmlDomParser.getChildImagesListOfData(root, "FACILITY_LIST");
		
		ToLog.ToLog("sy","arrFacList.size():::"+arrFacList.size());

		HashMap<String, String> mapData = arrImagesList.get(0).sector; //썸네일 이미지 갯수

		// The count of entries in the first image record's map; moveActivity(ArrayList) reads
		// DATA_URL0 up to that count minus one.
		imagesCount = mapData.size();

		// The first image URL, which GetDetailInfoMap downloads into the header.
		url = mapData.get("DATA_URL0");

		HashMap<String, String> sector = m_xmlData.get(0).sector;
		
		TextView tx2 = (TextView) headerView.findViewWithTag(2);
		TextView tx3 = (TextView) headerView.findViewWithTag(3);
		TextView tx5 = (TextView) headerView.findViewWithTag(5);
		TextView tx6 = (TextView) headerView.findViewWithTag(6);
		
		String[] arrLevel = getResources().getStringArray(R.array.level);
		// LEVEL is one-based, so a value of " 2 " trims to 2 and shows arrLevel[1].
		int levelPos = Integer.parseInt(sector.get("LEVEL").trim());
		tx2.setText(arrLevel[levelPos -1]);
		tx3.setText(sector.get("TOT_LEN")); tx5.setText(sector.get("START_LOCATION"));
		tx6.setText(sector.get("PRP_ITEM"));
		
		btnTel.setText("000-000-0000");
		// Five image entries, for example, show "(5)".
		btnShowImage.setText("("+imagesCount+")");
		btnShowImage.setClickable(true);
	}
	
	/**
	 * Converts dp to whole pixels for the current density, dropping the fraction; 9 dp at density
	 * 1.5 gives 13.5, returned as 13.
	 */
	private int pixelFromDip(Float dip) {
	    Resources r = getResources();
	    return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, r.getDisplayMetrics());
	}		

	/**
	 * Empty; GetDetailInfoMap calls it after loading.
	 */
	public void getNewList(String searchTxt, int NumberOfList){
		
	}
	/**
	 * Turns the touched view magenta while pressed and white on release; returning true consumes
	 * every event, so a view using this listener gets no click from the same touch.
	 */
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
	 * key is not used. Track points are built from the GPS_URL document that GetGpsPath fetched,
	 * and nearby places from courseList.
	 */
	public void moveActivity(int key) {
		// getRoot is only called when GetGpsPath produced a document; a null newDoc falls through
		// to the connection-error toast.
		Element newRoot = newDoc != null ? mXmlDomParser.getRoot(newDoc , 0) : null;
		
		if(newRoot != null){
			// Each child of trk/trkseg becomes one "lon,lat" string, longitude first; lon="126.5"
			// lat="33.2" gives "126.5,33.2".
			ElemList datas = newRoot.getChild("trk").getChild("trkseg").getChildren();
			String[] path = new String[datas.size()];
			for (int i = 0; i < datas.size(); i++) {
				Element datasChild = datas.get(i);
				path[i] = datasChild.getAttribute("lon").getValue() + "," + datasChild.getAttribute("lat").getValue();
				ToLog.ToLog("sy", "gps count ::;" + i);
			}

			double[] latList = new double[courseList.size()];
			double[] lonList = new double[courseList.size()];
			String[] codeList = new String[courseList.size()];
			for (int i = 0; i < courseList.size(); i++) {
				HashMap<String, String> sector = courseList.get(i).sector;
				String lat = sector.get("COORDINATE_LATITUDE");
				String lon = sector.get("COORDINATE_LONGITUDE");

				// A missing coordinate becomes 0 instead of failing in parseDouble; a missing
				// DATA_DETAIL_CODE leaves null in codeList.
				if (lat == null) {lat = "0";}
				latList[i] = Double.parseDouble(lat);

				if (lon == null) {lon = "0";}
				lonList[i] = Double.parseDouble(lon);

				codeList[i] = sector.get("DATA_DETAIL_CODE");

			}
			
			// The three arrays share indexes with courseList, which by now is in the grouped order
			// from GetDetailInfoMap.
			Intent intent = new Intent(this, ActivityOllehMapView.class);
			intent.putExtra("LAT_LIST", latList);
			intent.putExtra("LON_LIST", lonList);
			intent.putExtra("CODE_LIST", codeList);
			intent.putExtra("title", title);
			intent.putExtra("PATH", path);
			
			intent.putParcelableArrayListExtra("arrFacList", arrFacList);
			intent.putExtra("Olleh", true);
			startActivity(intent);
			
		} else {
			Toast.makeText(context, getString(R.string.internet_check_error), Toast.LENGTH_SHORT).show();
		}

	}
	
	@Override
	public void onClick(View imgVw) {
		// Handles the four buttons by view id; other ids do nothing.
		int key = imgVw.getId();
		switch (key) {
		case R.id.list_mypocket_btn_delall :
			new GetGpsPath().execute();
			break;
		case R.id.list_mypocket_btn_del :
			moveActivity(arrImagesList);
			break;
		case R.id.olleh_ctn_btn_tel :
			// ACTION_DIAL fills the dialer with the button's number without placing the call.
			Uri telUri = Uri.parse("tel:"+btnTel.getText().toString());
			Intent dialIntent = new Intent(Intent.ACTION_DIAL, telUri);
			startActivity(dialIntent);
			break;
		case R.id.btn_refresh :
			// Opens evaluations with TYPE 4 and this trail's detailCode as LODGE_CODE.
			Intent intent = new Intent(context,ActivityMoreEval.class);
			intent.putExtra("TYPE", 4);
			intent.putExtra("title", title);
			intent.putExtra("LODGE_CODE", detailCode);
			startActivity(intent);
			break;
		}
		
	}
	class GetDetailInfoMap extends AsyncTask<String, String, Void>{
		MyProgressDialog progressDialog;
		protected void onPreExecute() {
		}
		
		@Override
		protected Void doInBackground(String... params) {
			// Frees the previous bitmap before replacing it, so only one downloaded image is kept.
			if(map != null && map.isRecycled() == false){
				map.recycle();
				map = null;
			}
			
			map = new DownloadBitmap().downloadBitmap(url);
			
			return null;
		}	
		
		protected void onPostExecute(Void unused) {

			// Sets RESULT_OK with the launching intent, so a caller waiting for a result gets
			// these extras.
			ActivityOllehDetail.this.setResult(ActivityOllehDetail.RESULT_OK, getIntent());
			ImageView path_image_view = (ImageView)headerView.findViewById(R.id.path_image_view);
			Drawable drawable = new BitmapDrawable(map);
			path_image_view.setBackgroundDrawable(drawable);
			
			// Hides the loading indicator once the image step ends.
			ActivityOllehDetail.this.findViewById(R.id.olleh_progress).setVisibility(View.GONE);
			
			ArrayList<XmlData> food = new ArrayList<XmlData>();
			ArrayList<XmlData> see = new ArrayList<XmlData>();
			ArrayList<XmlData> joy = new ArrayList<XmlData>();
			ArrayList<XmlData> inn = new ArrayList<XmlData>();
			
			int courseCount = courseList.size();
			
			if(courseCount >0){
				
				int[] count = new int[4];
				
				// 카테고리 코드별로 분류: 음식, 볼거리, 즐길거리, 숙박
				for (int i = 0; i < courseCount; i++) {
					XmlData xmldata = courseList.get(i);
					String mcat = xmldata.sector.get("DATA_MCAT");
					// DATA_MCAT must have at least two characters; items whose code fits no group,
					// for example "CA", are dropped from the rebuilt list.
					String code = mcat.substring(0,2);
					if(code.equals("CF")){
						food.add(xmldata);
					}else if(code.equals("CC") || code.equals("CG")){
						see.add(xmldata);
					}else if(code.equals("CH") || code.equals("CI")){
						joy.add(xmldata);
					}else if(code.substring(0,1).equals("H")){
						inn.add(xmldata);
					}
				}
				// The field is replaced by the groups joined in order food, sights, activities,
				// lodging, so adapter positions follow that order.
				ActivityOllehDetail.this.courseList = new ArrayList<XmlData>();
				
				int foodSize = food.size();
				int seeSize = see.size();
				int joySize = joy.size();
				int innSize = inn.size();
				
				
				if (food != null) {
					for (int i = 0; i < foodSize; i++) {
						courseList.add(food.get(i));
					}
				}
				if (see != null) {
					for (int i = 0; i < seeSize; i++) {
						courseList.add(see.get(i));
					}
				}
				if (joy != null) {
					for (int i = 0; i < joySize; i++) {
						courseList.add(joy.get(i));
					}
				}
				if (inn != null) {
					for (int i = 0; i < innSize; i++) {
						courseList.add(inn.get(i));
					}
				}
				
				// 어댑터에 전달할 카테고리별 구간 위치
				count[0] = foodSize;
				// count[1] always equals foodSize + seeSize, since its other branch runs only when
				// foodSize is 0; count[2] and count[3] are running totals but 0 when their own
				// group is empty, so sizes 2, 3, 0, 1 give {2, 5, 0, 6}.
				count[1] = foodSize > 0 ? foodSize + seeSize : seeSize;
				count[2] = joySize > 0 ? foodSize + seeSize + joySize : joySize;
				count[3] = innSize > 0 ? foodSize + seeSize + joySize + innSize : innSize;
				
				if(courseList !=null){
					adapter.addItem(courseList,count);
				}
				getNewList("", 0);
				
			}
			// Enabled even when courseList is empty, so the map can still show the track.
			btnShowMap.setClickable(true);
		}
	}
	/**
	 * Fetches the track off the main thread, then opens the map. A failed request leaves newDoc
	 * null, which moveActivity reports with the connection-error toast.
	 */
	class GetGpsPath extends AsyncTask<String, String, Void>{
		@Override
		protected Void doInBackground(String... params) {
			// GPS_URL comes from the first basic-data record parsed in updateView; the request
			// runs on the background thread.
			gpsUrl = m_xmlData.get(0).sector.get("GPS_URL");
			ToLog.ToLog("sy", "gpsUrl::: "+gpsUrl);
			InputStream in = cmsDM.requestUrlService(gpsUrl);
			newDoc = in != null ? mXmlDomParser.parsing(in) : null;
			return null;
		}

		protected void onPostExecute(Void unused) {
			moveActivity(0);
		}
	}
	/**
	 * Builds the image viewer's lists: URLs DATA_URL0 onward from the first image record, and
	 * titles from the text of each MULTIMEDIA_LIST child under RESULT_INFO/DATA_LIST/DATA.
	 */
	public void moveActivity(ArrayList<XmlData> xmlList) {
		ArrayList<String> urlList = new ArrayList<String>();
		ArrayList<String> titleList = new ArrayList<String>();
		
		for (int i = 0; i < xmlList.get(0).sector.size(); i++) {
			urlList.add(xmlList.get(0).sector.get("DATA_URL"+i));
		}
		Element multimediaList = root.getChild("RESULT_INFO").getChild("DATA_LIST").getChild("DATA").getChild("MULTIMEDIA_LIST");
		ElemList childList = multimediaList.getChildren();// MULTIMEDIA_LIST
		for (int i = 0; i < childList.size(); i++) {
			Element item = childList.get(i);
			String text = item.getText();
			ToLog.ToLog("sy", "text::: "+text);
			titleList.add(text);
		}
		
		
		Intent viewerIntent = new Intent(context, ImageListActivity.class);
		viewerIntent.putExtra("detailCode", "200112a1sd2");
		viewerIntent.putExtra("urlList", urlList);
		viewerIntent.putExtra("titleList", titleList);
		viewerIntent.putExtra("type", 4);
		viewerIntent.putExtra("title", title);
		startActivity(viewerIntent);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// On a RESULT_OK return, copies the child's "to" extra onto this screen's launching
		// intent, returns it as this screen's result and closes, passing "to" one level up.
		if(resultCode == RESULT_OK){
			Intent intent = getIntent();
			intent.putExtra("to", data.getStringExtra("to"));
			setResult(RESULT_OK, intent);
			finish();
		}
		
	}
}

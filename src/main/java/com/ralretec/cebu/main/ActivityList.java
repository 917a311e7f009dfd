/*
 * Shows a paged list for one area of one category. Page 1 comes from a file saved earlier, and
 * later pages are fetched on demand. onCreate reads the extras, builds the title, list and footer
 * view in init, parses the saved file into dataList and calls getNewList. getNewList creates the
 * adapter on its first call and appends rows on later calls. A tap on the footer raises pageNum
 * and runs GetList, which replaces dataList with the fetched page and calls getNewList again on
 * success. cmsParser is shared, so getNewList always reads the DATA_NEXTPAGE flag of the page
 * parsed last.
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralretec.cebu.cms.CMSDataManager;
import com.ralretec.cebu.cms.CMSParser;
import com.ralretec.cebu.cms.CmsDataSet;
import com.ralretec.cebu.cms.XmlData;
import com.ralretec.cebu.cms.adapter.CustomListAdapterDetail;
import com.ralretec.cebu.main.data.GetDetailInfo;
import com.ralretec.cebu.utill.GetPackageName;
import com.ralretec.cebu.utill.InitLayout;
import com.ralretec.cebu.utill.LBSUtil;
import com.ralretec.cebu.utill.MarketLinker;
import com.ralretec.cebu.utill.MyProgressDialog;
import com.ralretec.cebupaid.R;

import java.io.FileNotFoundException;
import java.util.ArrayList;

/**
 * List of one area of one category. Page 1 is the file ActivityAreaMap saved
 * (list_<type>_<sector>.xml); the "more" footer fetches the next page with the same query.
 */
public class ActivityList extends Activity {
	Context context;
	Activity activity;
	/**
	 * pageNum is the last page shown; a footer tap raises it before fetching, and GetList lowers
	 * it again on failure.
	 */
	int type, area, pageNum;
	double myLat, myLon;
	String sectorName;
	CMSDataManager cmsDM;
	CMSParser cmsParser;
	ArrayList<XmlData> dataList;
	CustomListAdapterDetail adapter;
	ListView myListview;
	ImageView moreView;

	/**
	 * The adapter signals each finished thumbnail download; the visible rows are redrawn.
	 */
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
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_list);
		context = this;
		activity = this;

		Intent intent = getIntent();
		type = intent.getIntExtra("type", 0);
		area = intent.getIntExtra("area", 0);
		// Without these extras, distances are measured from the city's default position.
		myLat = intent.getDoubleExtra("myLat", CmsDataSet.LOC_LAT);
		myLon = intent.getDoubleExtra("myLon", CmsDataSet.LOC_LON);
		// area indexes the sector name array that ActivityMain.setSettings fills.
		sectorName = CmsDataSet.HANA_TOUR_DATA_MANAGER_Sector[area];
		pageNum = 1;

		cmsDM = new CMSDataManager();
		cmsParser = new CMSParser("");

		init();
		new InitLayout(context, activity);

		try {
			// Slashes are removed from the name, so type 0 with area "A/B" reads list_0_AB.xml. A
			// missing file leaves dataList null.
			dataList = cmsParser.GetXmlData(openFileInput("list_" + type + "_" + sectorName.replace("/", "") + ".xml"), 10);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		getNewList();
	}

	public void init() {
		ImageView imv_title = (ImageView) findViewById(R.id.title);
		ImageView imv_title_icon = (ImageView) findViewById(R.id.title_icon);
		TextView imv_title_text = (TextView) findViewById(R.id.title_text);
		imv_title.setBackgroundResource(ActivityAreaMap.map_title[type]);
		imv_title_icon.setBackgroundResource(ActivityAreaMap.map_title_icon[type]);
		imv_title_text.setText(getResources().getStringArray(R.array.arr_menu_text)[type] + " " + sectorName);

		myListview = (ListView) findViewById(R.id.list_listview);
		myListview.setSmoothScrollbarEnabled(true);
		myListview.setFooterDividersEnabled(false);
		myListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The footer "more" row sits past the adapter's last index.
				if (position >= adapter.getCount()) {
					pageNum += 1;
					new GetList().execute();
				} else if (new GetPackageName(context).isYourPackageLiteVer()) {
					new MarketLinker(context).show();
				} else {
					new GetDetailInfo(context, adapter, type, "", position).execute();
				}
			}
		});

		// The footer view is built once here; getNewList adds or removes it as the paging flag
		// changes.
		moreView = new ImageView(this);
		moreView.setBackgroundResource(R.drawable.sel_btn_more);
		moreView.setLayoutParams(new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT,
				AbsListView.LayoutParams.WRAP_CONTENT));
	}

	/**
	 * Shows or hides the footer after DATA_NEXTPAGE and shows the first page or appends a later one.
	 */
	public void getNewList() {
		String nextPage = null;
		try {
			// The flag is read from the first row of the parser's Datalist list. Any failure, such
			// as no list or an empty list, leaves nextPage null, which hides the footer.
			nextPage = cmsParser.getDatalist_xmlData().get(0).sector.get("DATA_NEXTPAGE");
		} catch (Exception e) {
		}
		if ("Y".equals(nextPage)) {
			// The count check keeps the footer from being added twice.
			if (myListview.getFooterViewsCount() == 0) {
				myListview.addFooterView(moreView, null, true);
			}
		} else if (myListview.getFooterViewsCount() > 0) {
			myListview.removeFooterView(moreView);
		}
		// On the first call the adapter is created with page 1; later calls append the new page
		// below the rows already shown.
		if (adapter == null) {
			adapter = new CustomListAdapterDetail(this, R.layout.detail_title, dataList, type, area, handler, myLat, myLon);
			myListview.setAdapter(adapter);
		} else {
			adapter.addItems(dataList);
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Fetches page pageNum with the query ActivityAreaMap.GetSector used for page 1.
	 */
	class GetList extends AsyncTask<Void, Void, Boolean> {
		MyProgressDialog progressDialog;

		@Override
		protected void onPreExecute() {
			progressDialog = MyProgressDialog.show(context, "", "", true, true, null);
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			// Both queries request page pageNum with the second order-by entry and the area name.
			// The lodging query (type 3) also sends the encrypted position. The result is parsed
			// on the shared cmsParser, so the next DATA_NEXTPAGE read refers to this page.
			if (type != 3)
				dataList = cmsParser.GetXmlData(cmsDM.getTravelInfoList(
						pageNum,
						CmsDataSet.HANA_TOUR_DATA_MANAGER_CITY_CODE_ALL,
						CmsDataSet.MainViewType_ALL[type],
						CmsDataSet.DEFAULT_ALL, false,
						cmsDM.HANA_TOUR_DATA_MANAGER_Orderby[1], myLat, myLon, sectorName), 10);
			else
				dataList = cmsParser.GetXmlData(cmsDM.getLodgeList(
						pageNum,
						CmsDataSet.HANA_TOUR_DATA_MANAGER_CITY_CODE_ALL,
						CmsDataSet.DEFAULT_ALL,
						false,
						cmsDM.HANA_TOUR_DATA_MANAGER_Orderby[1], myLat, myLon, sectorName,
						new LBSUtil(context).LBSEncryptString(myLat, myLon)), 10);
			// A null or empty page counts as failure.
			return dataList != null && dataList.size() > 0;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			progressDialog.dismiss();
			if (result) {
				getNewList();
			} else {
				// Lowering pageNum lets the next tap request the same page again; a failed fetch
				// of page 3 leaves pageNum at 2.
				pageNum -= 1;
				Toast.makeText(context, getString(R.string.internet_check_error), Toast.LENGTH_SHORT).show();
			}
		}
	}
}

/*
 * Lists the saved places of one area from the dbSector extra and, on a tap, opens the detail
 * screen with everything it needs passed as extras. init reads the extras and parses the same
 * area's saved XML once into maps keyed by place code. These maps hold images, coupons and boards,
 * plus intro, path, room and facility lists for lodging (type 3). moveActivity later picks one
 * place's entries out of these maps by its DATA_CODE. The adapter posts to handler as thumbnails
 * become ready, and handler redraws the list.
 */
package com.ralretec.cebu.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralretec.cebu.cms.XmlData;
import com.ralretec.cebu.cms.adapter.CustomListAdapterDetail;
import com.ralretec.cebu.utill.InitLayout;
import com.ralretec.cebu.utill.LayoutParamOfTitleText;
import com.ralretec.cebu.utill.XmlDomParser;
import com.ralretec.cebupaid.R;

import giil.xml.Element;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * The downloaded places of one area (dbSector, read from "<type>_<sectorName>.xml" by
 * InforDownloadedDataActivity). Thumbnails come from the local files; a tap opens
 * ActivityDetailView in download mode with the place's lists taken from the same saved file.
 */
public class ActivityDownloadList extends Activity {
	Context context;
	Activity activity;
	CustomListAdapterDetail adapter;
	ListView myListview;
	int type;
	int sector;
	String sectorName;
	private ArrayList<XmlData> items;
	/**
	 * Keyed by DATA_CODE. All of them stay null when the file is missing or has no root, and the
	 * four lodging maps are filled only for type 3.
	 */
	private HashMap<String, XmlData> imageMap, couponMap, introMap, pathMap, roomMap, facMap;
	private HashMap<String, ArrayList<XmlData>> boardMap;

	/**
	 * Any message from the adapter redraws the visible rows; the message content is ignored.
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
		setContentView(R.layout.activity_download_list);
		// init must run before the list is set up, because the adapter takes type, sector and
		// items from it.
		init();
		new InitLayout(context, activity);

		myListview = (ListView)findViewById(R.id.list_listview);
		myListview.setSmoothScrollbarEnabled(true);
		myListview.setDivider(getResources().getDrawable(R.drawable.top_line));
		// Without a dbSector extra no adapter is set, and the list stays empty.
		if(items != null) {
			// Distances are measured from the position ActivityMain keeps in its static lat and
			// lon.
			adapter = new CustomListAdapterDetail(activity, R.layout.detail_title, items, type, sector, handler, ActivityMain.lat, ActivityMain.lon);
			myListview.setAdapter(adapter);
		}
		myListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				moveActivity(position);
			}
		});
	}

	public void init() {
		Intent intent = getIntent();
		type = intent.getIntExtra("type", 0);
		sector = intent.getIntExtra("sector", 0);
		sectorName = intent.getStringExtra("sectorName");
		items = intent.getParcelableArrayListExtra("dbSector");

		ImageView map_title_image = (ImageView) findViewById(R.id.title);
		ImageView map_title_icon_image = (ImageView) findViewById(R.id.title_icon);
		TextView map_title_text = (TextView) findViewById(R.id.title_text);
		// type indexes ActivityAreaMap's title arrays, so it must lie within their length.
		map_title_image.setBackgroundResource(ActivityAreaMap.map_title[type]);
		map_title_icon_image.setBackgroundResource(ActivityAreaMap.map_title_icon[type]);
		map_title_text.setText(sectorName);
		map_title_text.setLayoutParams(new LayoutParamOfTitleText(context).setParam(200f));

		// The lists of every place, keyed by its code, from the file the list was read from.
		XmlDomParser mXmlDomParser = new XmlDomParser();
		try {
			// Slashes are removed from the area name to build the file name: type 1 with area
			// "A/B" opens "1_AB.xml".
			Element root = mXmlDomParser.getRoot(mXmlDomParser.parsing(openFileInput(type + "_" + sectorName.replace("/", "") + ".xml")));
			if(root != null) {
				imageMap = (type == 3) ? mXmlDomParser.getLodgeImageListMap(root) : mXmlDomParser.getImagesListMap(root);
				couponMap = mXmlDomParser.getCouponListMap(root);
				boardMap = mXmlDomParser.getBoardListMap(root);
				if(type == 3) {
					introMap = mXmlDomParser.getChildListOfDataMap(root, "INTRO_LIST");
					pathMap = mXmlDomParser.getChildListOfDataMap(root, "PATH_LIST");
					roomMap = mXmlDomParser.getChildListOfDataMap(root, "ROOM_INFO_LIST");
					facMap = mXmlDomParser.getChildListOfDataMap(root, "FAC_INFO_LIST");
				}
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Opens the place at position in download mode.
	 */
	public void moveActivity(int position) {
		// List positions match items one to one, because this screen adds no header or footer.
		XmlData xmlData = items.get(position);
		String code = xmlData.sector.get("DATA_CODE");
		Intent intent = new Intent(this, ActivityDetailView.class);
		intent.putExtra("xmldata", xmlData);
		// A code missing from a map puts null into that extra.
		intent.putExtra("imageList", imageMap.get(code));
		intent.putParcelableArrayListExtra("boardList", boardMap.get(code));
		intent.putExtra("couponList", couponMap.get(code));
		if(type == 3) {
			intent.putExtra("introList", introMap.get(code));
			intent.putExtra("pathList", pathMap.get(code));
			intent.putExtra("roomList", roomMap.get(code));
			intent.putExtra("facList", facMap.get(code));
		}
		intent.putExtra("type", type);
		intent.putExtra("sector", sector);
		intent.putExtra("detailCode", code);
		intent.putExtra("searchTxt", xmlData.sector.get("NAME"));
		intent.putExtra("discribe", xmlData.sector.get("INTRO"));
		intent.putExtra("price", xmlData.sector.get("COST"));
		// Lodging rows store the phone and address under PHONE and ADDRESS, other types under TEL
		// and ADDR.
		intent.putExtra("tel", xmlData.sector.get(type == 3 ? "PHONE" : "TEL"));
		intent.putExtra("address", xmlData.sector.get(type == 3 ? "ADDRESS" : "ADDR"));
		// The adapter's item at a position is cast to Bitmap and passed on as the row's thumbnail.
		intent.putExtra("image", (Bitmap) adapter.getItem(position));
		startActivity(intent);
	}
}

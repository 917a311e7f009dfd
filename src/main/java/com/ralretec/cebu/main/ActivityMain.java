/*
 * Home screen and entry point. It fills CmsDataSet's city settings, restores the saved login and
 * the reference position, then offers a menu whose entries start screens either directly or after
 * a background fetch. Order matters in onCreate: setSettings runs before setContentView, and
 * setLocation reads the defaults that setSettings wrote. The background work is done by AsyncTask
 * subclasses. Each one shows a progress dialog, fetches or counts data on a worker thread, then
 * starts the next screen with the results as extras. Other screens read the static lat and lon as
 * the user's position.
 */
package com.ralretec.cebu.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralretec.cebu.cms.CMSDataManager;
import com.ralretec.cebu.cms.CMSParser;
import com.ralretec.cebu.cms.CmsDataSet;
import com.ralretec.cebu.cms.XmlData;
import com.ralretec.cebu.downloaded.InforDownloadedDataActivity;
import com.ralretec.cebu.guide.ActivityGuideListMore;
import com.ralretec.cebu.notice.NoticeListAtivity;
import com.ralretec.cebu.olleh.ActivityOlleh;
import com.ralretec.cebu.utill.CheckUsingMyLocation;
import com.ralretec.cebu.utill.DBDownloaded;
import com.ralretec.cebu.utill.DownloadBitmap;
import com.ralretec.cebu.utill.EventNotiDialog;
import com.ralretec.cebu.utill.InitLayout;
import com.ralretec.cebu.utill.MyProgressDialog;
import com.ralretec.cebu.utill.XmlDomParser;
import com.ralretec.cebupaid.R;

import giil.xml.Element;

import java.io.BufferedInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

/**
 * The launcher and home screen. It fills the city settings of CmsDataSet, restores the saved
 * login and the position the other screens measure from, and opens each top-level screen.
 */
public class ActivityMain extends Activity {
	/**
	 * Written by setLocation. Holds the city's default position unless the setting allows the
	 * device location and a last known network fix exists.
	 */
	public static double lat, lon;

	/**
	 * Row positions of the main menu, in the order of arr_main_menu and MENU_ICON. The first four
	 * also serve as category types 0..3 for the area and list screens.
	 */
	public static final int MENU_FOOD = 0, MENU_SIGHTS = 1, MENU_ENJOY = 2, MENU_LODGE = 3,
			MENU_GUIDE = 4, MENU_COUPON = 5, MENU_RECOM = 6, MENU_OLLEH = 7, MENU_REALTIME = 8,
			MENU_SEARCH = 9, MENU_DOWNLOAD = 10, MENU_SETTING = 11;
	/**
	 * Row positions of arr_setting_menu, as passed to openSetting.
	 */
	public static final int SETTING_NOTICE = 0, SETTING_INFO = 1, SETTING_OPINION = 2,
			SETTING_GUIDE = 3, SETTING_LOGIN = 4;

	/**
	 * MenuAdapter indexes this array by row position, so it needs at least as many entries as
	 * arr_main_menu.
	 */
	private static final int[] MENU_ICON = { R.drawable.ico_menu01_s, R.drawable.ico_menu02_s,
			R.drawable.ico_menu03_s, R.drawable.ico_menu04_s, R.drawable.ico_menu05_s,
			R.drawable.ico_coupon, R.drawable.ico_recom, R.drawable.ico_menu10,
			R.drawable.ico_menu06, R.drawable.ico_search, R.drawable.ico_menu09,
			R.drawable.ico_setting };

	private Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setSettings(); // first: the layout's ad banner reads the area code from the hash tag
		setContentView(R.layout.activity_main);
		context = this;

		restoreLogin();
		setLocation();

		ImageView title = (ImageView) findViewById(R.id.title);
		ImageView titleIcon = (ImageView) findViewById(R.id.title_icon);
		TextView titleText = (TextView) findViewById(R.id.title_text);
		title.setBackgroundResource(R.drawable.tt_pk);
		titleIcon.setBackgroundResource(R.drawable.ico_menu01_l);
		titleText.setText(R.string.app_name);

		ListView menu = (ListView) findViewById(R.id.main_menu);
		menu.setSelector(R.drawable.selector_olleh);
		menu.setAdapter(new MenuAdapter(this, getResources().getStringArray(R.array.arr_main_menu)));
		menu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				openMenu(position);
			}
		});

		new InitLayout(context, this);
		askUseMyLocation();
		new GetEventNotice().execute();
	}

	/** The city settings that no other screen fills, from the settings resource. */
	private void setSettings() {
		Resources res = getResources();
		// The all-city code and the area code are set from fixed constants, and the remaining
		// values come from resources. A resource number that does not parse makes parseDouble or
		// parseFloat throw, and the screen then fails to start.
		CmsDataSet.HANA_TOUR_DATA_MANAGER_CITY_CODE_ALL = CmsDataSet.HANA_TOUR_DATA_MANAGER_CITY_CODE_ALL_CEBU;
		CmsDataSet.HANA_TOUR_DATA_MANAGER_AREA_CODE = CmsDataSet.HANA_TOUR_DATA_MANAGER_AREA_CODE_CEBU;
		CmsDataSet.HANA_TOUR_DATA_MANAGER_LOCATION = res.getString(R.string.setting_location);
		CmsDataSet.LOC_LAT = Double.parseDouble(res.getString(R.string.setting_loc_lat));
		CmsDataSet.LOC_LON = Double.parseDouble(res.getString(R.string.setting_loc_lon));
		CmsDataSet.RANGE_LAT = Float.parseFloat(res.getString(R.string.setting_range_lat));
		CmsDataSet.RANGE_LON = Float.parseFloat(res.getString(R.string.setting_range_lon));
		CmsDataSet.HANA_TOUR_DATA_HASH_TAG = res.getString(R.string.setting_hash_tag);
		// The area arrays are indexed by area position elsewhere; for example, ActivityList takes
		// Sector[area].
		CmsDataSet.HANA_TOUR_DATA_MANAGER_Sector = res.getStringArray(R.array.setting_sector);
		CmsDataSet.HANA_TOUR_DATA_MANAGER_Sector_CMSName = res.getStringArray(R.array.setting_sector_cms);
		CmsDataSet.HANA_TOUR_DATA_MANAGER_SectorAreaWide = res.getStringArray(R.array.setting_sector_area_wide);
		CmsDataSet.HANA_TOUR_DATA_MANAGER_SectorAreaWideCoupon = res.getStringArray(R.array.setting_sector_area_wide_coupon);
		CmsDataSet.GUIDE_CATEGORY_NAME = res.getStringArray(R.array.setting_guide_category);
	}

	/** A login saved by ActivityLogin survives a restart. */
	private void restoreLogin() {
		SharedPreferences pref = getSharedPreferences("ActivityLogin", MODE_PRIVATE);
		// An empty string means no login. openSetting tests the stored id against "" to choose
		// between the login screen and its result screen.
		ActivityLogin.hana_id = pref.getString("hana_id", "");
		ActivityLogin.hana_pw = pref.getString("hana_pw", "");
		ActivityLogin.twit_id = pref.getString("twit_id", "");
		ActivityLogin.twit_pw = pref.getString("twit_pw", "");
	}

	/**
	 * The last known network location when the "use my location" setting is on, else the city's
	 * default position.
	 */
	private void setLocation() {
		// The defaults are written first, so a disabled setting or a missing fix keeps the city
		// position.
		lat = CmsDataSet.LOC_LAT;
		lon = CmsDataSet.LOC_LON;
		// An empty setting value means the user has not agreed, and any other value enables the
		// lookup.
		if (!CheckUsingMyLocation.checkUseMyloc(context).equals("")) {
			LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
			// Only the cached network fix is read and no updates are requested, so a device
			// without one keeps the default position.
			Location last = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			if (last != null) {
				lat = last.getLatitude();
				lon = last.getLongitude();
			}
		}
	}

	public void openMenu(int entry) {
		switch (entry) {
		case MENU_FOOD:
		case MENU_SIGHTS:
		case MENU_ENJOY:
		case MENU_LODGE:
			// The menu position doubles as the category type that GetSectorCount sends to the
			// server.
			new GetSectorCount().execute(entry);
			break;
		case MENU_GUIDE:
			new AlertDialog.Builder(context)
				.setTitle(getResources().getStringArray(R.array.arr_main_menu)[MENU_GUIDE])
				.setItems(CmsDataSet.GUIDE_CATEGORY_NAME, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// which indexes GUIDE_CATEGORY_NAME, and the list screen gets it both as a
						// position and as its title.
						Intent intent = new Intent(context, ActivityGuideListMore.class);
						intent.putExtra("position", which);
						intent.putExtra("title", CmsDataSet.GUIDE_CATEGORY_NAME[which]);
						startActivity(intent);
					}
				})
				.show();
			break;
		case MENU_COUPON:
			// The coupon list handles food, sights and entertainment only.
			new AlertDialog.Builder(context)
				.setTitle(R.string.coupon)
				.setItems(Arrays.copyOf(getResources().getStringArray(R.array.arr_menu_text), 3),
						new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// The picked row, 0 to 2, becomes the category type for the coupon counts.
						new GetCouponSectorCount().execute(which);
					}
				})
				.show();
			break;
		case MENU_RECOM:
			startActivity(new Intent(context, ActivityRecom.class));
			break;
		case MENU_OLLEH:
			// request runs on the worker thread inside doInBackground; it fetches page 1 of the
			// course list, which is saved before the screen opens.
			new SaveListAndOpen("listOlleh.xml", new Intent(context, ActivityOlleh.class)) {
				InputStream request() {
					return new CMSDataManager().getOlleCourseList(1);
				}
			}.execute();
			break;
		case MENU_REALTIME:
			startActivity(new Intent(context, ActivityRealTimeList.class));
			break;
		case MENU_SEARCH:
			startActivity(new Intent(context, ActivitySearch.class));
			break;
		case MENU_DOWNLOAD:
			new AlertDialog.Builder(context)
				.setTitle(getResources().getStringArray(R.array.arr_main_menu)[MENU_DOWNLOAD])
				.setItems(R.array.arr_menu_text, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// which is the category type. Types below 4 count stored rows per area,
						// and any other value counts guide categories.
						new GetDownloadedData().execute(which);
					}
				})
				.show();
			break;
		case MENU_SETTING:
			new AlertDialog.Builder(context)
				.setTitle(R.string.setting)
				.setItems(R.array.arr_setting_menu, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						openSetting(which);
					}
				})
				.show();
			break;
		}
	}

	public void openSetting(int which) {
		switch (which) {
		case SETTING_NOTICE:
			new SaveListAndOpen("listNotice.xml", new Intent(context, NoticeListAtivity.class)
					.putExtra("title", getResources().getStringArray(R.array.arr_setting_menu)[SETTING_NOTICE])) {
				// The notice list answer is saved the same way, and the screen gets the menu label
				// as its title.
				InputStream request() {
					return new CMSDataManager().getNoticeList(1, 20);
				}
			}.execute();
			break;
		case SETTING_INFO:
			startActivity(new Intent(context, ActivitySetInfo.class));
			break;
		case SETTING_OPINION:
			startActivity(new Intent(context, ActivitySendOpinion.class));
			break;
		case SETTING_GUIDE:
			startActivity(new Intent(context, ActivityContentGuide.class)
					.putExtra("title", getResources().getStringArray(R.array.arr_setting_menu)[SETTING_GUIDE]));
			break;
		case SETTING_LOGIN:
			// The member login, or its result screen (with logout) when already logged in.
			Intent login;
			if (ActivityLogin.hana_id.equals("")) {
				login = new Intent(context, ActivityLogin.class);
				login.putExtra("to", 1);
			} else {
				login = new Intent(context, ActivityLoginResult.class);
				login.putExtra("id", ActivityLogin.hana_id);
				login.putExtra("pw", ActivityLogin.hana_pw);
				login.putExtra("kind", 1);
				// checked is true only when the id is also stored in preferences, not just held in
				// the static fields.
				login.putExtra("checked", !getSharedPreferences("ActivityLogin", MODE_PRIVATE).getString("hana_id", "").equals(""));
			}
			login.putExtra("type", 4);
			startActivity(login);
			break;
		}
	}

	/**
	 * On first start, asks with the LBS terms whether the device location may be used; agreeing
	 * stores the setting and takes the device location at once.
	 */
	private void askUseMyLocation() {
		SharedPreferences pref = getSharedPreferences("ActivityMain", MODE_PRIVATE);
		// The flag is written before the dialog appears, so the question is never asked again,
		// even if the app closes while the dialog is open.
		if (pref.getBoolean("lbs_asked", false))
			return;
		pref.edit().putBoolean("lbs_asked", true).commit();
		final EventNotiDialog dialog = new EventNotiDialog(context);
		dialog.createLBSDialog();
		dialog.setCancelable(false);
		dialog.positiveBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// setLocation must run after setUseMyloc, because it reads that setting to decide
				// whether to use the device fix.
				CheckUsingMyLocation.setUseMyloc(context, true);
				setLocation();
				dialog.dismiss();
			}
		});
		dialog.negativeBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * Shows the newest popup notice, when there is one.
	 */
	private class GetEventNotice extends AsyncTask<Void, Void, XmlData> {
		Bitmap bm;

		@Override
		protected XmlData doInBackground(Void... params) {
			// Each failure point (no answer, no root, no rows) returns null, and onPostExecute
			// then shows nothing.
			InputStream in = new CMSDataManager().getEventNoticeList();
			if (in == null)
				return null;
			XmlDomParser parser = new XmlDomParser();
			Element root = parser.getRoot(parser.parsing(in));
			if (root == null)
				return null;
			ArrayList<XmlData> notices = parser.getBasicData(root);
			if (notices.size() == 0)
				return null;
			// The first notice's image is fetched here, off the main thread, and kept in bm for
			// onPostExecute.
			bm = new DownloadBitmap().downloadBitmap(notices.get(0).sector.get("FILE_NAME"));
			return notices.get(0);
		}

		@Override
		protected void onPostExecute(XmlData notice) {
			// isFinishing stops a dialog from being shown on a screen that is already closing.
			if (notice == null || isFinishing())
				return;
			// TITLE and CONTENT may hold two texts separated by "<eng>", and notice_seperate picks
			// one. For example, "A<eng>B" splits into [A, B], and index 1 gives B. Text without
			// the marker is shown whole.
			int language = getResources().getInteger(R.integer.notice_seperate);
			String[] title = notice.sector.get("TITLE").split("<eng>");
			String[] content = notice.sector.get("CONTENT").split("<eng>");
			final EventNotiDialog dialog = new EventNotiDialog(context);
			dialog.createEventDialog(title.length > 1 ? title[language] : title[0],
					content.length > 1 ? content[language] : content[0], bm);
			dialog.positiveBtn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			// Only the confirm button stays visible.
			dialog.negativeBtn.setVisibility(View.GONE);
			dialog.show();
		}
	}

	/**
	 * Saves a list answer to the file its screen reads, then opens that screen.
	 */
	private abstract class SaveListAndOpen extends AsyncTask<Void, Void, Void> {
		MyProgressDialog progressDialog;
		private final String fileName;
		private final Intent intent;

		SaveListAndOpen(String fileName, Intent intent) {
			this.fileName = fileName;
			this.intent = intent;
		}

		/**
		 * Supplies the stream to save; it is called on the worker thread.
		 */
		abstract InputStream request();

		@Override
		protected void onPreExecute() {
			progressDialog = MyProgressDialog.show(context, "", "", true, true, null);
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				// The answer is copied byte by byte through the buffer into the app's private
				// file, and MODE_PRIVATE replaces any earlier copy.
				BufferedInputStream bis = new BufferedInputStream(request());
				FileOutputStream fos = openFileOutput(fileName, MODE_PRIVATE);
				int c;
				while ((c = bis.read()) != -1) {
					fos.write(c);
				}
				bis.close();
				fos.close();
			} catch (IOException e) {
				// An IO failure is only logged, and the screen still opens on whatever the file
				// holds.
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			progressDialog.dismiss();
			// The screen starts only after the copy has finished, because it reads the file
			// written above.
			startActivity(intent);
		}
	}

	/**
	 * Counts per area of one category (type 0..3 = the menu entry), then the area map that shows
	 * them.
	 */
	private class GetSectorCount extends AsyncTask<Integer, Void, ArrayList<XmlData>> {
		MyProgressDialog progressDialog;
		int type;

		@Override
		protected void onPreExecute() {
			progressDialog = MyProgressDialog.show(context, "", "", true, true, null);
		}

		@Override
		protected ArrayList<XmlData> doInBackground(Integer... params) {
			// type is kept in a field so that onPostExecute can pass it to the area map.
			type = params[0];
			CMSDataManager cmsDM = new CMSDataManager();
			InputStream in;
			// Lodging (type 3) uses its own area query; the other three categories pass their view
			// type from MainViewType_ALL.
			if (type != 3)
				in = cmsDM.getTravelInfoSectorList(CmsDataSet.HANA_TOUR_DATA_MANAGER_CITY_CODE_ALL, CmsDataSet.MainViewType_ALL[type], false);
			else
				in = cmsDM.getLodgeSectorList(CmsDataSet.HANA_TOUR_DATA_MANAGER_CITY_CODE_ALL, false);
			// The rows are parsed on the worker thread, and ActivityAreaMap receives them as
			// datas_main.
			return new CMSParser("").GetXmlData(in, 10);
		}

		@Override
		protected void onPostExecute(ArrayList<XmlData> items) {
			progressDialog.dismiss();
			Intent intent = new Intent(context, ActivityAreaMap.class);
			intent.putExtra("type", type);
			intent.putParcelableArrayListExtra("datas_main", items);
			startActivity(intent);
		}
	}

	/**
	 * Coupon counts per area of one type (0..2), then the coupon list. sectorData maps
	 * each upper-case area name to its count, and "totalCount" to the sum.
	 */
	private class GetCouponSectorCount extends AsyncTask<Integer, Void, HashMap<String, Integer>> {
		MyProgressDialog progressDialog;
		int type;

		@Override
		protected void onPreExecute() {
			progressDialog = MyProgressDialog.show(context, "", "", true, true, null);
		}

		@Override
		protected HashMap<String, Integer> doInBackground(Integer... params) {
			type = params[0];
			ArrayList<XmlData> items = new CMSParser("").GetXmlData(new CMSDataManager().getTravelInfoSectorList(
					CmsDataSet.HANA_TOUR_DATA_MANAGER_CITY_CODE_ALL, CmsDataSet.MainViewType_ALL[type], true), 10);
			HashMap<String, Integer> sectorData = new HashMap<String, Integer>();
			int total = 0;
			// Each row's d_title is parsed as its count and stored under d_mallname. For example,
			// rows (X, 3) and (Y, 5) give {X=3, Y=5, totalCount=8}. A d_title that is not a number
			// throws NumberFormatException.
			for (XmlData item : items) {
				int count = Integer.parseInt(item.d_title);
				sectorData.put(item.d_mallname, count);
				total += count;
			}
			sectorData.put("totalCount", total);
			return sectorData;
		}

		@Override
		protected void onPostExecute(HashMap<String, Integer> sectorData) {
			progressDialog.dismiss();
			Intent intent = new Intent(context, ActivityCouponList.class);
			intent.putExtra("TYPE", type);
			// The coupon list also receives the reference position that setLocation set.
			intent.putExtra("myLat", lat);
			intent.putExtra("myLon", lon);
			intent.putExtra("sectorData", sectorData);
			startActivity(intent);
		}
	}

	/**
	 * The rows stored per area (per guide category for type 4) and the server's areas with their
	 * counts, then the downloads screen of that kind.
	 */
	private class GetDownloadedData extends AsyncTask<Integer, Void, ArrayList<XmlData>> {
		MyProgressDialog progressDialog;
		int type;
		ArrayList<HashMap<String, Integer>> arrDownloadedSectorCount = new ArrayList<HashMap<String, Integer>>();

		@Override
		protected void onPreExecute() {
			progressDialog = MyProgressDialog.show(context, "", "", true, true, null);
		}

		@Override
		protected ArrayList<XmlData> doInBackground(Integer... params) {
			type = params[0];
			DBDownloaded dbDn = new DBDownloaded(context);
			dbDn.open();
			// Types below 4 count stored rows for each CMS area name, and other types count stored
			// rows for each guide category.
			int kinds = (type < 4) ? CmsDataSet.HANA_TOUR_DATA_MANAGER_Sector_CMSName.length : CmsDataSet.GUIDE_MCAT_SELECTER.length;
			for (int j = 0; j < kinds; j++) {
				int count;
				if (type < 4) {
					count = dbDn.getCount(String.valueOf(type), CmsDataSet.HANA_TOUR_DATA_MANAGER_Sector_CMSName[j]);
				} else {
					Cursor cursor = dbDn.selectGuide(CmsDataSet.GUIDE_MCAT_SELECTER[j]);
					count = cursor.getCount();
					cursor.close();
				}
				// Only kinds with stored rows are listed, each as its index under kind and its
				// count under totalCount. For example, 4 rows in area 2 add {kind=2,
				// totalCount=4}.
				if (count > 0) {
					HashMap<String, Integer> map = new HashMap<String, Integer>();
					map.put("kind", j);
					map.put("totalCount", count);
					arrDownloadedSectorCount.add(map);
				}
			}
			// The database is closed before the network requests below.
			dbDn.close();

			CMSDataManager cmsDM = new CMSDataManager();
			XmlDomParser parser = new XmlDomParser();
			InputStream in;
			if (type < 4) {
				if (type != 3)
					in = cmsDM.getTravelInfoSectorList(CmsDataSet.HANA_TOUR_DATA_MANAGER_CITY_CODE_ALL, CmsDataSet.MainViewType_ALL[type], false);
				else
					in = cmsDM.getLodgeSectorList(CmsDataSet.HANA_TOUR_DATA_MANAGER_CITY_CODE_ALL, false);
				// A null answer returns a null downList; the downloads screen still opens with the
				// local counts.
				if (in == null)
					return null;
				return parser.getBasicData(parser.getRoot(parser.parsing(in)));
			}
			// The guide: one entry per category, counting what its download brings.
			ArrayList<XmlData> downList = new ArrayList<XmlData>();
			for (int j = 0; j < CmsDataSet.GUIDE_MCAT_SELECTER.length; j++) {
				in = cmsDM.getGuideAllDetail(CmsDataSet.GUIDE_MCAT_SELECTER[j], j == 2);
				if (in == null)
					return null;
				XmlData item = new XmlData();
				item.sector.put("SECTOR_NAME", CmsDataSet.GUIDE_CATEGORY_NAME[j]);
				// CONTENT_CNT is the number of entries parsed from that category's answer, stored
				// as text.
				item.sector.put("CONTENT_CNT", String.valueOf(parser.getBasicData(parser.getRoot(parser.parsing(in), 0)).size()));
				downList.add(item);
			}
			return downList;
		}

		@Override
		protected void onPostExecute(ArrayList<XmlData> downList) {
			progressDialog.dismiss();
			Intent intent = new Intent(context, InforDownloadedDataActivity.class);
			intent.putExtra("type", type);
			intent.putExtra("arrDownloadedSectorCount", arrDownloadedSectorCount);
			intent.putParcelableArrayListExtra("downList", downList);
			startActivity(intent);
		}
	}

	/**
	 * Each row shows MENU_ICON[position] beside the menu text and reuses the recycled row view
	 * when one is offered.
	 */
	private class MenuAdapter extends ArrayAdapter<String> {

		public MenuAdapter(Context context, String[] items) {
			super(context, R.layout.list_main_menu, items);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			if (v == null) {
				v = LayoutInflater.from(getContext()).inflate(R.layout.list_main_menu, null);
			}
			((ImageView) v.findViewById(R.id.main_menu_icon)).setBackgroundResource(MENU_ICON[position]);
			((TextView) v.findViewById(R.id.main_menu_text)).setText(getItem(position));
			return v;
		}
	}
}

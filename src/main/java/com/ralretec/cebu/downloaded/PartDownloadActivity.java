/*
 * Lets the user download, area by area, the content list of one content type for offline use, and
 * shows each area's progress from the local database. onCreate reads the type, the per-area counts
 * and the update flag from the launching intent and builds one row per area. In update mode it
 * first loads the server's data times. A row's button runs checkDownList, which sets the shared
 * downloadMode, then starts GetDetailInfo for types below 4 or GetGuideDetailData for guide types.
 * Both tasks fetch the list XML, save a private copy, store images on external storage and insert
 * database rows, sharing listPos, imagesDB, mValue, cmsDM and progressDialog with the UI thread.
 */
package com.ralretec.cebu.downloaded;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.AsyncTask.Status;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.ralretec.cebu.cms.CMSDataManager;
import com.ralretec.cebu.cms.CmsDataSet;
import com.ralretec.cebu.cms.LodgeInfoParser;
import com.ralretec.cebu.cms.XmlData;
import com.ralretec.cebu.cms.adapter.CustomListAdapterDetail;
import com.ralretec.cebu.utill.Alert;
import com.ralretec.cebu.utill.DBDownloaded;
import com.ralretec.cebu.utill.DBDownloadedImage;
import com.ralretec.cebu.utill.DbConnect;
import com.ralretec.cebu.utill.InitLayout;
import com.ralretec.cebu.utill.ToLog;
import com.ralretec.cebu.utill.XmlDomParser;
import com.ralretec.cebupaid.R;

import giil.xml.AttrList;
import giil.xml.Document;
import giil.xml.ElemList;
import giil.xml.Element;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

public class PartDownloadActivity extends Activity implements OnTouchListener,
		OnCheckedChangeListener, OnClickListener {
	Activity activity;
	Context context;
	private RadioGroup mGroup;
	private DbConnect dbCon;
	private DBDownloaded dbDownloaded;
	private String[] arrType;
	private ArrayList<XmlData> m_xmlData;
	private LodgeInfoParser lodgeParser;
	private ListView myListview;
	private CustomListAdapterDetail adapter;
	private GetDetailInfo mLoader;
	private GetGuideDetailData guideLoader;
	/**
	 * Entries handled by the running task, published as progress; a resumed task starts it at the
	 * stored entry count.
	 */
	private int mValue;
	private CMSDataManager cmsDM;
	/**
	 * Row buffer reused for every insert. GetDetailInfo uses eight slots (type, sector name, code,
	 * mcat, local file, URL, reference count, timestamp); GetGuideDetailData uses six (mcat, code,
	 * name, intro, content, image path).
	 */
	private String[] imagesDB;
	int[] arrIcon;
	/**
	 * Content type index from the intent: 3 and 4 pick their own CMS request in
	 * getDownloadListData, and 4 or above turns on the guide layout and the guide task.
	 */
	private int type;
	private String resultParsing;
	/**
	 * Per-area entries from the intent, each carrying SECTOR_NAME and CONTENT_CNT in its sector
	 * map.
	 */
	private ArrayList<XmlData> sectorCount;
	/**
	 * Upper-case sector name to CONTENT_CNT, filled only by getView; checkDownList and
	 * GetDetailInfo read it, so a row must have been bound before its download can start.
	 */
	private HashMap<String, String> listSectorCount;
	private boolean editMode;
	private DBDownloadedImage dbImage;
	private boolean updateMode;
	private final int FIRSTDOWNLOAD = 0;
	private final int CONTINUEDOWNLOAD = 1;
	private final int UPDATE = 2;
	/**
	 * Written by checkDownList and read by the tasks. getView also calls checkDownList for every
	 * row it binds, so the value belongs to the last row checked; the click handler checks the
	 * tapped row right before starting a task.
	 */
	private int downloadMode = 0;
	private ProgressDialog progressDialog = null;
	private final int PROGRESS_DIALOG = 0;
	private DownloadAdapter dAdapter;
	private Boolean isCompleted;
	private String[] guide_cat_names;
	private int countOfPart;
	/**
	 * Position of the last tapped row; the tasks read it for the dialog title, the resume count
	 * and, for type 4, the request itself.
	 */
	private int listPos;
	/**
	 * Area index to server data time. It stays empty until GetServerTime finishes, so until then
	 * no row is offered as an update.
	 */
	private HashMap<Integer, Double> serverTime = new HashMap<Integer, Double>();

	/**
	 * GetServerTime posts here; invalidateViews rebinds every row through getView, and so through
	 * checkDownList with the new server times.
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
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mypocket);
		context = this;
		activity = this;
		// init must run before getNewList, which reads sectorCount and the list view set up there.
		init();
		new InitLayout(context, activity);

		getNewList(0);
		// Server times are only fetched for non-guide types, because only checkDownList's
		// non-guide branch compares them.
		if (updateMode && type < 4) {
			new GetServerTime().execute();
		}
	}

	/**
	 * Update mode: reads the server's data time of every area, then redraws the rows so that an
	 * area stored with an older time offers its download again.
	 */
	class GetServerTime extends AsyncTask<Void, Void, Void> {
		/**
		 * Filled on the worker thread and swapped into serverTime in onPostExecute on the UI
		 * thread, so checkDownList never reads a half-filled map.
		 */
		HashMap<Integer, Double> times = new HashMap<Integer, Double>();

		@Override
		protected Void doInBackground(Void... params) {
			// getUpdateTime goes through getDownloadListData, which calls the shared cmsDM field,
			// so the manager must exist before the loop.
			cmsDM = new CMSDataManager();
			for (int i = 0; i < CmsDataSet.HANA_TOUR_DATA_MANAGER_Sector_CMSName.length; i++) {
				String time = getUpdateTime(type, i);
				// An area whose time request fails is left out of the map and is never offered as
				// an update.
				if (time != null) {
					times.put(i, Double.parseDouble(time));
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			serverTime = times;
			handler.sendEmptyMessage(0);
		}
	}

	private void init() {
		Intent intent = getIntent();
		// Without a "type" extra the first content type (0) is used; arrType[type] below names the
		// screen.
		type = intent.getIntExtra("type", 0);
		sectorCount = intent.getParcelableArrayListExtra("downList");
		updateMode = intent.getBooleanExtra("UpdateMode", false);
		arrType = getResources().getStringArray(R.array.arr_menu_text);
		guide_cat_names = CmsDataSet.GUIDE_CATEGORY_NAME;

		// Top View
		ImageView imv_title = (ImageView) findViewById(R.id.title);
		ImageView imv_title_icon = (ImageView) findViewById(R.id.title_icon);
		TextView imv_title_text = (TextView) findViewById(R.id.title_text);
		imv_title.setBackgroundResource(R.drawable.tt_pk);
		imv_title_icon.setBackgroundResource(R.drawable.ico_menu09);
		imv_title_text.setText(arrType[type] + " " + getString(R.string.download));

		listSectorCount = new HashMap<String, String>();
		// Tab View
		mGroup = (RadioGroup) findViewById(R.id.mypocket_tab_group);
		mGroup.setOnCheckedChangeListener(this);

		// The tab bar is hidden, so onCheckedChanged does not fire from user taps in this screen.
		findViewById(R.id.layout_mypocket_tab).setVisibility(View.GONE);

		dbCon = new DbConnect(context);
		dbDownloaded = new DBDownloaded(context);
		dbImage = new DBDownloadedImage(context);

		// ListView
		myListview = (ListView) findViewById(R.id.list_listview);

		// Row taps do nothing; downloads start only from each row's button.
		myListview.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos,
					long id) {

			}
		});
	}

	/**
	 * applyDimension scales by display density: 160 dp on a density of 2.0 gives 320 px, cast down
	 * to an int.
	 */
	public int pixelFromDip(Float dip) {
		Resources r = getResources();
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				dip, r.getDisplayMetrics());
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return false;
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		if (dbCon != null) {
			dbCon.close();

		}

		switch (checkedId) {
		case R.id.mypocket_tab_01:
			getNewList(0);
			break;

		case R.id.mypocket_tab_02:
			getNewList(1);
			break;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (dbCon != null) {
			dbCon.close();
		}
		// A detail task still running is cancelled with interruption so it stops writing after the
		// screen is gone.
		if (mLoader != null && mLoader.getStatus() != Status.FINISHED) {
			mLoader.cancel(true);
			mLoader = null;
		}
	}

	/**
	 * For types below 4, rows come from the CMS sector name array and their counts are matched
	 * later in getView. For guide types, rows are named from each downList entry's SECTOR_NAME.
	 */
	public void getNewList(int latestOrFavorite) {
		myListview.setSmoothScrollbarEnabled(true);
		myListview.setDivider(getResources()
				.getDrawable(R.drawable.top_line));
		arrIcon = new int[] { R.drawable.ico_menu01_s,
				R.drawable.ico_menu02_s, R.drawable.ico_menu03_s,
				R.drawable.ico_menu04_s, R.drawable.ico_menu05_s };
		myListview.setItemsCanFocus(false);
		// editMode is never assigned in this class, so it keeps its default false and the row
		// check boxes stay hidden.
		dAdapter = new DownloadAdapter(activity,
				CmsDataSet.HANA_TOUR_DATA_MANAGER_Sector_CMSName, editMode);

		Log.i("cebu", " =================part Download Sector name=============");

		int size = sectorCount.size();
		// Five slots filled in list order; slots past the list size stay null.
		String[] sectorName = new String[5];

		if (type >= 4) {
			for (int i = 0; i < size; i++) {
				String name = sectorCount.get(i).sector.get("SECTOR_NAME");
				Log.i("cebu", name);
				sectorName[i] = name;
			}
			dAdapter = new DownloadAdapter(activity, sectorName, editMode);
		} else {
			Log.i("cebu", "partDownload sectorCount size :: "
					+ sectorCount.size());
		}

		myListview.setAdapter(dAdapter);
	}

	/**
	 * Made fresh for each row in getView and kept as the row's tag.
	 */
	public static class ViewHolder {
		public TextView title;
		public TextView count;
		public TextView finish;
		public ImageView btnDown;
		public CheckedTextView chkItem;
		public ImageView icon;

	}

	/**
	 * One row per name in arrText, with a per-row selection flag kept outside the views.
	 */
	class DownloadAdapter extends ArrayAdapter {
		Activity activity;
		boolean editMode;
		String value;
		String[] arrText;
		/**
		 * One flag per row; rows are inflated anew on every bind, so this array is what keeps a
		 * check mark.
		 */
		public boolean[] itemSelecion;

		public DownloadAdapter(Activity act, String[] arrText,
				boolean editMode) {
			super(act, R.layout.list_mypocket_down, arrText);
			activity = act;
			itemSelecion = new boolean[arrText.length];
			this.editMode = editMode;
			this.arrText = arrText;

		}

		public boolean getSelection(int pos) {
			return itemSelecion[pos];
		}

		/**
		 * convertView is ignored and a new row is inflated on each call, so checkDownList always
		 * gets views that belong to this position.
		 */
		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			final ViewHolder holder = new ViewHolder();
			View row = null;
			row = activity.getLayoutInflater().inflate(
					R.layout.list_mypocket_down, null);
			holder.chkItem = (CheckedTextView) row
					.findViewById(R.id.chTxView);
			holder.title = (TextView) row
					.findViewById(R.id.list_mypocket_down_title);
			holder.count = (TextView) row
					.findViewById(R.id.list_mypocket_down_count);
			holder.finish = (TextView) row
					.findViewById(R.id.list_mypocket_down_finish);
			holder.btnDown = (ImageView) row
					.findViewById(R.id.list_mypocket_down_btn);
			// The shared button listener reads the row position back from this tag.
			holder.btnDown.setTag(position);
			holder.title.setMaxWidth(pixelFromDip(160f));

			if (type < 4) {
				holder.title
						.setText(CmsDataSet.HANA_TOUR_DATA_MANAGER_Sector_CMSName[position]);
				ToLog.ToLog("sy", "sectorCount.size()::: "
						+ sectorCount.size());
				int size = sectorCount.size();
				// Matching is exact against SECTOR_NAME, so the server name must be upper case.
				// Example: row "Abc" becomes "ABC"; an entry with SECTOR_NAME "ABC" and
				// CONTENT_CNT "12" shows "(12)" and puts "ABC" to "12" in listSectorCount.
				String arraName = arrText[position].toUpperCase();
				for (int i = 0; i < size; i++) {
					String strs = sectorCount.get(i).sector.get("SECTOR_NAME");
					if (strs.trim().equalsIgnoreCase("") || strs == null) {
						holder.count.setText("(0)");
					}
					if (strs.equals(arraName)) {
						value = sectorCount.get(i).sector.get("CONTENT_CNT");
						holder.count.setText("("
								+ ((value == null || value.equals("")) ? "0"
										: value) + ")");

						listSectorCount.put(strs, value);
						// Only the first entry with a matching name is used.
						break;
					}
					ToLog.ToLog("sy", "CNT ::: " + value);
				}
			} else {
				// Guide rows use the downList entry at the same position, and CONTENT_CNT must
				// parse as an int here.
				if (sectorCount.size() > position) {
					holder.title.setText(arrText[position]);

					int cnt = 0;
					cnt += Integer.parseInt(sectorCount.get(position).sector
							.get("CONTENT_CNT"));
					holder.count.setText("(" + cnt + ")");
				}
			}
			ToLog.ToLog("sy", "get view position::: " + position);
			// Sets the button, finish label and count from the stored state; the return value is
			// not needed while drawing.
			checkDownList(position, holder.btnDown, holder.finish,
					holder.count);
			if (editMode) {
				holder.chkItem.setVisibility(View.VISIBLE);
			} else {
				holder.chkItem.setVisibility(View.INVISIBLE);
			}
			holder.chkItem.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Boolean chk = holder.chkItem.isChecked();
					if (chk) {
						holder.chkItem.setChecked(false);
					} else {
						holder.chkItem.setChecked(true);
					}
					// The flag is kept in the adapter, so setChecked below restores the check mark when the row
					// is inflated again.
					itemSelecion[position] = (!chk) ? true : false;
				}
			});

			row.setTag(holder);
			holder.chkItem.setChecked(itemSelecion[position]);

			// All rows share one listener and tell themselves apart by the button's tag.
			holder.btnDown.setOnClickListener(myImg2Listener);
			return row;
		}
	}

	final OnClickListener myImg1Listener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			int position = (Integer) v.getTag();
		}
	};

	/**
	 * Cancels any task still running before starting a new one. Type < 4 starts only when
	 * checkDownList reports work left. Guide types always start, from the tapped row's state.
	 */
	final OnClickListener myImg2Listener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			int position = (Integer) v.getTag();
			// Stored before either task starts, because their onPreExecute reads listPos.
			listPos = position;

			if (type < 4) {
				// Called with no views so it finds the on-screen row; it also sets downloadMode
				// for this row before the task reads it.
				if (checkDownList(position, null, null, null)) {
					if (mLoader != null && mLoader.getStatus() != Status.FINISHED) {
						mLoader.cancel();
					}
					// params[0] is the type and params[1] the sector index in doInBackground.
					mLoader = (GetDetailInfo) new GetDetailInfo().execute(type,
							position);
				}
			} else {
				checkDownList(position, null, null, null);
				if (guideLoader != null && guideLoader.getStatus() != Status.FINISHED) {
					guideLoader.cancel();
				}
				// Only the type is passed; the guide task takes the row from listPos.
				guideLoader = (GetGuideDetailData) new GetGuideDetailData()
						.execute(type);
			}
		}
	};

	@Override
	public void onClick(View v) {

	}

	@Override
	public void onBackPressed() {
		// Finishes directly; a RESULT_OK set by a finished task is still returned to the caller.
		finish();
	}

	/**
	 * Updates the row's download button, finish label and count from the
	 * stored download state. Returns true when the sector can still be
	 * downloaded.
	 */
	public Boolean checkDownList(int sector, View down, View finish,
			View cntView) {

		ImageView btnDown;
		TextView tx;
		TextView count;
		// With no views passed in, the row is the visible child at the sector's position; a row
		// scrolled off screen is bound anew and redrawn from the stored state when it shows again.
		if (down == null) {
			// Child index is the position minus the first visible position. Example: sector 7 with
			// row 5 at the top is child 2.
			View row = myListview.getChildAt(sector - myListview.getFirstVisiblePosition());
			if (row == null) {
				row = dAdapter.getView(sector, null, myListview);
			}
			btnDown = (ImageView) row.findViewById(
					R.id.list_mypocket_down_btn);
			tx = (TextView) row.findViewById(
					R.id.list_mypocket_down_finish);
			count = (TextView) row.findViewById(
					R.id.list_mypocket_down_count);
		} else {
			btnDown = (ImageView) down;
			tx = (TextView) finish;
			count = (TextView) cntView;
		}

		if (type < 4) {

			dbDownloaded.open();

			// Rows already stored for this type and sector name; GetDetailInfo inserts one per
			// finished entry, so this counts entries rather than image files.
			int dnImages = dbDownloaded.getCount(type + "",
					CmsDataSet.HANA_TOUR_DATA_MANAGER_Sector_CMSName[sector]);
			// The total comes from listSectorCount, keyed by the upper-cased name as getView
			// stored it.
			String cnt = listSectorCount
					.get(CmsDataSet.HANA_TOUR_DATA_MANAGER_Sector_CMSName[sector]
							.toUpperCase());
			Log.i("cebu", " dnImages  :: " + dnImages + "  /// cnt::::   " + cnt);

			// With no known total the row is treated as having nothing to download.
			if (cnt == null || cnt.equals("")) {
				return false;
			}

			int dbCount = Integer.parseInt(cnt);

			// Update case: something is stored, the server time is known, and it is newer than the
			// stored time. Example: stored 100.0 and server 105.0 gives UPDATE and returns true
			// even when every entry is stored.
			if (dnImages > 0 && serverTime.containsKey(sector)
					&& serverTime.get(sector) > Double.parseDouble(dbDownloaded.selectTime(type + "",
							CmsDataSet.HANA_TOUR_DATA_MANAGER_Sector_CMSName[sector]))) {
				// Newer data on the server: the area is downloaded again from its first entry.
				count.setText("(" + cnt + ")");
				downloadMode = UPDATE;
			} else if (dnImages >= dbCount) {
				btnDown.setVisibility(View.INVISIBLE);
				tx.setVisibility(View.VISIBLE);
				count.setText("(" + cnt + ")");
				downloadMode = FIRSTDOWNLOAD;
				return false;
			} else {
				// None stored starts from the first entry; a partial area such as 5 of 12 shows
				// "(5/12)", gets the continue button, and resumes at entry 5.
				if (dnImages == 0) {
					downloadMode = FIRSTDOWNLOAD;
				} else {
					count.setText("(" + dnImages + "/" + cnt + ")");
					btnDown.setBackgroundResource(R.drawable.btn_ctndown);
					downloadMode = CONTINUEDOWNLOAD;
				}
			}

			dbDownloaded.close();

		} else {

			dbDownloaded.open();

			// Guide progress is the number of guide rows stored for the category at this index,
			// compared with that entry's CONTENT_CNT; guide rows have no update case.
			Cursor cursor = dbDownloaded
					.selectGuide(CmsDataSet.GUIDE_MCAT_SELECTER[sector]);
			int dbCount = cursor.getCount();
			cursor.close();

			int mainCount = Integer.parseInt(sectorCount.get(sector).sector
					.get("CONTENT_CNT"));

			if (dbCount >= mainCount) {
				btnDown.setVisibility(View.INVISIBLE);
				tx.setVisibility(View.VISIBLE);
				count.setText("(" + mainCount + ")");
				downloadMode = FIRSTDOWNLOAD;
				return false;
			} else {
				if (dbCount == 0) {
					downloadMode = FIRSTDOWNLOAD;
				} else {
					count.setText("(" + dbCount + "/" + mainCount + ")");
					btnDown.setBackgroundResource(R.drawable.btn_ctndown);
					downloadMode = CONTINUEDOWNLOAD;
				}
			}

			dbDownloaded.close();
		}

		return true;
	}

	class GetDetailInfo extends AsyncTask<Integer, Integer, Integer> {
		String path;
		File dir;
		ContentValues cvData;
		XmlDomParser mXmlDomParser;
		/**
		 * Each entry gets two map images, one per zoom level listed here.
		 */
		String[] zoom = { "12", "16" };
		int sector;
		String updateTime;
		Document doc = null;
		InputStream is = null;
		int startPosition = 0;
		/**
		 * Running total of map and content images handled in this run, written as IMAGE_COUNT on
		 * each row inserted.
		 */
		int imagesTotalCount = 0;

		@Override
		protected void onPreExecute() {

			mXmlDomParser = new XmlDomParser();
			cmsDM = new CMSDataManager();
			// Eight slots for the image rows built in doInBackground and mapImageDownload.
			imagesDB = new String[8];
			mValue = 0;

			// On resume the start entry is the number of downloaded rows (one per entry) already
			// stored for this type and sector name. Progress starts from there too.
			if (downloadMode == CONTINUEDOWNLOAD) {

				dbDownloaded.open();
				startPosition = dbDownloaded.getCount(type + "",
						CmsDataSet.HANA_TOUR_DATA_MANAGER_Sector_CMSName[listPos]);
				dbDownloaded.close();

				mValue = startPosition;
			}

			// dbImage stays open through doInBackground, whose image inserts use it, and is closed
			// in onPostExecute when a result comes back.
			dbImage.open();

			progressDialog = new ProgressDialog(context);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			progressDialog
					.setTitle(CmsDataSet.HANA_TOUR_DATA_MANAGER_Sector_CMSName[listPos]);

			progressDialog.setMessage((downloadMode != CONTINUEDOWNLOAD) ? getString(R.string.downloading)
					: getString(R.string.downloading_ctn));

			// The bar starts at the resumed entry count rather than at zero.
			progressDialog.setProgress(startPosition);
			progressDialog.setButton(getString(R.string.cancel),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// Cancel stops the task with interruption and redraws the row from
							// what has been stored so far.
							cancel(true);
							Toast.makeText(context,
									getString(R.string.cancel_down),
									Toast.LENGTH_SHORT).show();
							checkDownList(sector, null, null, null);
						}
					});

			progressDialog.show();
		}

		@Override
		protected Integer doInBackground(Integer... params) {
			type = params[0];
			sector = params[1];

			// The first maximum comes from the row's CONTENT_CNT. It is replaced further down by the
			// real list size once the list has been parsed.
			progressDialog
					.setMax(Integer
							.parseInt(listSectorCount
									.get(CmsDataSet.HANA_TOUR_DATA_MANAGER_Sector_CMSName[sector]
											.toUpperCase())));

			if (isCancelled()) {
				return null;
			}

			// The server time is fetched first; if it fails, the task ends before anything is
			// deleted or written.
			updateTime = getUpdateTime(type, sector);
			if (updateTime == null) {
				return null;
			}
			is = getDownloadListData(type, sector, false);

			if (is == null) {
				return null;
			} else {
				cvData = new ContentValues();
			}

			// An update replaces the area's stored rows, their list file and images.
			if (downloadMode == UPDATE) {
				// Values follow the order of the three placeholders in both delete selections
				// below. In UPDATE mode startPosition stays 0, so the whole list is downloaded
				// again.
				String[] area = { type + "", CmsDataSet.HANA_TOUR_DATA_MANAGER_Sector_CMSName[sector],
						CmsDataSet.HANA_TOUR_DATA_MANAGER_LANG_CODE };
				dbDownloaded.open();
				dbDownloaded.delete("downloaded", "MAIN_VIEW_TYPE = ? AND SECTOR_WORD = ? AND LANGUAGE = ?", area);
				dbDownloaded.close();
				dbImage.delete("jejuImage", "MAIN_VIEW_TYPE = ? AND SECTOR_WORD = ? AND language = ?", area);
			}

			// Layout: <external storage>/data/ralretec/jeju/<type>/<sector index>/
			path = Environment.getExternalStorageDirectory().getAbsolutePath();
			path += "/data/ralretec/jeju/";
			path += params[0] + "/";
			path += params[1] + "/";

			dir = new File(path);
			if (!dir.isDirectory()) {
				dir.mkdirs();
			}

			File nomediaFile = new File(path + ".nomedia");
			if (!nomediaFile.exists()) {
				nomediaFile.mkdir();
			}

			doc = mXmlDomParser.parsing(is);
			Element root = doc == null ? null : doc.getRootElement();

			// The list is requested a second time for the private copy, since the first stream
			// went to the parser. The file name drops slashes from the sector name: type 1 and
			// "A/B" give "1_AB.xml". A failed copy is only logged and the download goes on.
			try {
				BufferedInputStream bis = new BufferedInputStream(
						getDownloadListData(type, sector, false));
				FileOutputStream fos = openFileOutput(type + "_"
						+ CmsDataSet.HANA_TOUR_DATA_MANAGER_Sector_CMSName[sector].replace(
								"/", "") + ".xml", Context.MODE_PRIVATE);
				writeFile(bis, fos);
				bis.close();
				fos.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

			// An unreadable list ends the task with no result, which onPostExecute does not report
			// as downloaded.
			if (root == null) {
				showConnectionError();
				return null;
			}
			Element resultInfo = root.getChild("RESULT_INFO");
			ElemList datas = null;
			if (resultInfo != null) {
				datas = resultInfo.getChild("DATA_LIST").getChildren();
			}

			ArrayList<XmlData> m_xmlData = new ArrayList<XmlData>();
			int listCount = datas.size();

			// The bar maximum now matches the entries actually listed.
			progressDialog.setMax(listCount);

			// Type and sector name stay the same for every image row of this task.
			imagesDB[0] = type + "";
			imagesDB[1] = CmsDataSet.HANA_TOUR_DATA_MANAGER_Sector_CMSName[sector];

			// Cancellation is checked before each entry. Example: resume with 5 stored of 12 runs
			// i from 5 to 11 and takes mValue from 5 to 12.
			for (int i = startPosition; i < listCount && !isCancelled(); i++) {

				Element datasChild = datas.get(i);
				String code = datasChild.getAttributeValue("CODE");
				String mcat = datasChild.getAttributeValue("MCAT");

				imagesDB[2] = code;
				imagesDB[3] = mcat;

				ToLog.ToLog("sy", "code:: " + code + "mcat ::: " + mcat);

				// The first two COORDINATE attributes are passed as latitude and longitude, in
				// that order.
				AttrList attrList = datasChild.getChild("COORDINATE")
						.getAttributes();

				dbImage.open();
				// Each map image is recorded and then downloaded if missing; each call adds one to
				// imagesTotalCount.
				mapImageDownload(attrList.get(0).getValue(), attrList.get(1)
						.getValue(), zoom[0],
						datasChild.getAttributeValue("CODE"), path);
				imagesTotalCount++;
				mapImageDownload(attrList.get(0).getValue(), attrList.get(1)
						.getValue(), zoom[1],
						datasChild.getAttributeValue("CODE"), path);
				imagesTotalCount++;

				ElemList images = null;

				ToLog.ToLog("sy", "type::: " + type);

				// Type 3 keeps its images under INTRO_LIST, DATA, MULTIMEDIA_LIST, and any level
				// may be missing; other types read MULTIMEDIA_LIST straight from the entry.
				if (type != 3) {
					images = datasChild.getChild("MULTIMEDIA_LIST")
							.getChildren();
				} else {
					images = null;
					Element intro = datasChild.getChild("INTRO_LIST");
					Element data = intro == null ? null : intro.getChild("DATA");
					if (data != null) {
						Element mList = data.getChild("MULTIMEDIA_LIST");
						if (mList != null) {
							images = mList.getChildren();
						}
					}
				}
				if (images != null && images.size() > 0) {
					for (int j = 0; j < images.size(); j++) {

						if (isCancelled()) {
							return null;
						}
						Element imagesChild = images.get(j);
						ToLog.ToLog("sy", imagesChild.getAttributeValue("URL"));

						String url = imagesChild.getAttributeValue("URL");
						// The local name is the URL text after the last '/', so images with the
						// same file name share one file in the folder. Example: ".../img/a.jpg"
						// becomes path + "a.jpg".
						String localimage = url.substring(url.lastIndexOf('/') + 1);
						String imagePath = path + localimage;
						ToLog.ToLog("sy", "path::::" + imagePath);
						imagesDB[4] = imagePath;
						imagesDB[5] = url;
						// The image's index in its list goes in the reference count slot, and the
						// timestamp slot is "0".
						imagesDB[6] = j + "";
						imagesDB[7] = "0";
						File imgFile = new File(imagePath);
						// An existing file is not fetched again, so a resumed or repeated download
						// skips images already saved. The row is inserted whether or not
						// DownloadImage succeeds.
						if (!imgFile.exists()) {
							ToLog.ToLog("sy", "No !!! images -> Start:::"
									+ imagePath);
							DownloadImage(url, imagePath);
						}
						ToLog.ToLog("sy", "YES !!!  images -> Pass:::"
								+ imagePath);
						insertImageUrlToDB(imagesDB);
						imagesTotalCount++;
					}
				} else {
					// An entry without images clears the file slots and adds no image rows.
					imagesDB[4] = "";
					imagesDB[5] = "";
					imagesDB[6] = "0";
					imagesDB[7] = "0";
				}

				mValue++;
				if (mValue <= listCount) {
					publishProgress(mValue);
				}

				Log.i("cebu", " mValue :: " + mValue + "  //  startCount :: "
						+ startPosition + "  //  listCount :: " + listCount);
				Log.i("cebu", "imagesTotalCount::: " + imagesTotalCount);

				// Inserted after the entry's images, so an entry counts as stored only once its
				// files are handled; a cancel inside the image loop returns first and the entry is
				// redone on resume.
				insertXmlToDB(type + "_"
						+ CmsDataSet.HANA_TOUR_DATA_MANAGER_Sector_CMSName[sector].replace("/", "")
						+ ".xml", type, sector, imagesTotalCount, updateTime);
			}

			// A non-null result is what onPostExecute treats as a finished download.
			return mValue;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			progressDialog.setProgress(values[0]);
		}

		@Override
		protected void onPostExecute(Integer result) {
			progressDialog.dismiss();

			// A null result (failure or early exit) only closes the dialog; the row keeps its
			// previous state.
			if (result != null) {
				dbImage.close();
				checkDownList(sector, null, null, null);
				Intent intent = new Intent();
				setResult(RESULT_OK, intent);

				// 다운로드 완료 메시지를 보여준다
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						new Alert(context, activity).show(arrType[type],
								getString(R.string.downloaded));
					}
				});
				mLoader = null;

			}
		}

		void cancel() {
			// Shorthand used by the button listener, always interrupting the worker.
			super.cancel(true);
		}
	}

	/** Shows the connection error from a download task's background thread. */
	private void showConnectionError() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(context, getString(R.string.internet_check_error), Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Copies one byte at a time until read returns -1, then flushes; neither stream is closed
	 * here, so callers close them. Call sites wrap the input in a BufferedInputStream so
	 * single-byte reads do not each reach the source.
	 */
	public void writeFile(InputStream is, OutputStream os) throws IOException {
		while (true) {
			int c = is.read();
			if (c == -1)
				break;
			os.write(c);
		}
		os.flush();
	}

	/**
	 * Returns false on an I/O failure, and then deletes the partial file so that a later download
	 * fetches it again.
	 */
	boolean DownloadImage(String Url, String FileName) {
		HttpURLConnection conn = null;
		InputStream inputStream = null;
		OutputStream out = null;
		try {
			URL imageurl = new URL(Url);
			conn = (HttpURLConnection) imageurl
					.openConnection();
			// The content length is only logged; the copy runs until end of stream regardless.
			int len = conn.getContentLength();
			ToLog.ToLog("sy", "len:::" + len);
			inputStream = conn.getInputStream();
			out = new FileOutputStream(FileName);
			writeFile(new BufferedInputStream(inputStream), out);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
			new File(FileName).delete();
			return false;
		} finally {
			try {
				if (out != null) {
					out.close();
				}
				if (inputStream != null) {
					inputStream.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (conn != null) {
				conn.disconnect();
			}
		}
		ToLog.ToLog("sy", "Downloaded~~~~~~finish");
		return true;
	}

	/**
	 * Builds a 400x400 road map URL centred on the point with a blue marker there, and a file name
	 * from the entry code and zoom, e.g. code "C1" at zoom 12 gives "map_C1_z12.jpg". imagesDB
	 * slots 0 to 3 must already hold the entry's type, sector, code and mcat, because the whole
	 * buffer is inserted.
	 */
	public void mapImageDownload(String lat, String lon, String zoom,
			String code, String path) {
		String mapUrl = "http://maps.google.com/maps/api/staticmap?"
				+ "center=" + lat + "," + lon + "&zoom=" + zoom + "&"
				+ "size=400x400&" + "maptype=roadmap&" + "mobile=true&"
				+ "sensor=false&" + "markers=color:blue|" + lat + "," + lon;
		String mapImagePath = path + "map_" + code + "_z" + zoom + ".jpg";
		imagesDB[4] = mapImagePath;
		imagesDB[5] = mapUrl;
		// The reference count slot gets a fixed value for map images.
		imagesDB[6] = "306";

		ToLog.ToLog("sy", "mapUrl:: " + mapUrl);
		ToLog.ToLog("sy", "map_path::::" + mapImagePath);

		// The image row is written before the file is fetched, so it exists even if the download
		// fails.
		insertImageUrlToDB(imagesDB);
		File mapImageFile = new File(mapImagePath);
		if (!mapImageFile.exists()) {
			ToLog.ToLog("sy", "No !!! Map images -> map_ start:::");
			DownloadImage(mapUrl, mapImagePath);
		}
		ToLog.ToLog("sy", "YES !!! Map images->  Pass::: :::");
	}

	/**
	 * Stores one row keyed by type, sector name and language; the update delete in GetDetailInfo
	 * selects on the same three columns.
	 */
	public void insertXmlToDB(String xml, int type, int sector, int count,
			String time) {
		dbDownloaded.open();
		ContentValues cvData = new ContentValues();
		cvData.put("MAIN_VIEW_TYPE", type + "");
		cvData.put("SECTOR_WORD", CmsDataSet.HANA_TOUR_DATA_MANAGER_Sector_CMSName[sector]);
		cvData.put("XML", xml);
		cvData.put("IMAGE_COUNT", count);
		cvData.put("TIMESTAMP", time);
		cvData.put("LANGUAGE", CmsDataSet.HANA_TOUR_DATA_MANAGER_LANG_CODE);

		dbDownloaded.insert("downloaded", cvData);
		dbDownloaded.close();
	}

	/**
	 * dbImage must already be open. The lower-case "language" column matches the selection used
	 * when an update deletes image rows.
	 */
	public void insertImageUrlToDB(String[] imagesDB) {

		ContentValues cvData = new ContentValues();
		cvData.put("MAIN_VIEW_TYPE", imagesDB[0]);
		cvData.put("SECTOR_WORD", imagesDB[1]);
		cvData.put("CODE", imagesDB[2]);
		cvData.put("MCAT", imagesDB[3]);
		cvData.put("LOCAL_FILE_NAME", imagesDB[4]);
		cvData.put("URL", imagesDB[5]);
		cvData.put("REFERENCE_COUNT", imagesDB[6]);
		cvData.put("TIMESTAMP", imagesDB[7]);
		cvData.put("language", CmsDataSet.HANA_TOUR_DATA_MANAGER_LANG_CODE);

		ToLog.ToLog("sy", "DB insert type ::" + imagesDB[0] + "sector:::"
				+ imagesDB[1]);

		dbImage.insert("jejuImage", cvData);
	}

	/**
	 * The area's data time on the server: DATA_DATETIME of the time-flag ("Y") request, with single
	 * quotes stripped. Null when the request fails.
	 */
	private String getUpdateTime(int type, int sector) {
		InputStream timeStream = getDownloadListData(type, sector, true);
		if (timeStream == null) {
			return null;
		}
		XmlDomParser mXmlDomParser = new XmlDomParser();
		Element timeRoot = mXmlDomParser.getRoot(mXmlDomParser.parsing(timeStream), 0);
		// Only the first basic-data row is read.
		return mXmlDomParser.getBasicData(timeRoot).get(0).sector.get("DATA_DATETIME").replace("'", "").trim();
	}

	private InputStream getDownloadListData(int type, int sector,
					Boolean time) {

		InputStream is;

		// Type 3 and every type other than 4 send the sector name in upper case and the flag "Y"
		// for a time request or "N" for the list. Type 4 asks by the category at listPos, ignores
		// both the sector argument and the time flag, and passes true only for category 2.
		switch (type) {
		case 3:
			is = cmsDM.getLodgeAllDetail(
					CmsDataSet.DEFAULT_ALL,
					CmsDataSet.HANA_TOUR_DATA_MANAGER_Sector_CMSName[sector].toUpperCase(),
					time == true ? "Y" : "N");
			break;

		case 4:
			is = cmsDM
					.getGuideAllDetail(CmsDataSet.GUIDE_MCAT_SELECTER[listPos],
							listPos == 2 ? true : false);
			break;

		default:
			is = cmsDM.getTravelInfoAllDetail(
					CmsDataSet.MainViewType_ALL[type],
					CmsDataSet.HANA_TOUR_DATA_MANAGER_Sector_CMSName[sector].toUpperCase(),
					time == true ? "Y" : "N");
			break;

		}
		return is;
	}

	class GetGuideDetailData extends AsyncTask<Integer, Integer, Integer> {
		File dir;
		ContentValues cvData;
		XmlDomParser mXmlDomParser;
		String path;
		/**
		 * This task's own type shadows the activity field and is what onPostExecute uses for the
		 * alert title.
		 */
		int type;
		String updateTime;
		Document doc = null;
		InputStream is = null;
		int startPosition = 0;

		@Override
		protected void onPreExecute() {

			mXmlDomParser = new XmlDomParser();
			cmsDM = new CMSDataManager();
			// Six slots, one for each guide column written per entry.
			imagesDB = new String[6];
			mValue = 0;

			if (downloadMode == CONTINUEDOWNLOAD) {

				dbDownloaded.open();
				Cursor cursor = dbDownloaded
						.selectGuide(CmsDataSet.GUIDE_MCAT_SELECTER[listPos]);
				// Resume starts at the number of guide rows already stored for this category.
				startPosition = cursor.getCount();
				cursor.close();

			}

			dbImage.open();

			progressDialog = new ProgressDialog(context);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			progressDialog.setTitle(guide_cat_names[listPos]);

			progressDialog.setMessage((downloadMode != CONTINUEDOWNLOAD) ? getString(R.string.downloading)
					: getString(R.string.downloading_ctn));

			progressDialog.setProgress(startPosition);
			progressDialog.setButton(getString(R.string.cancel),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							cancel(true);
							Toast.makeText(context,
									getString(R.string.cancel_down),
									Toast.LENGTH_SHORT).show();
							// Redraws the tapped row from what has been stored so far.
							checkDownList(listPos, null, null, null);
						}
					});

			progressDialog.show();

		}

		@Override
		protected Integer doInBackground(Integer... params) {

			type = params[0];

			// CONTENT_CNT of the tapped row sets the first maximum until the list is parsed.
			progressDialog
					.setMax(Integer.parseInt(sectorCount.get(listPos).sector
							.get("CONTENT_CNT")));

			if (isCancelled()) {
				return null;
			}

			InputStream timeStream = getDownloadListData(type, listPos, true);

			// A null answer to the first request ends the task as a failure before any folder or
			// file is made.
			if (timeStream == null) {
				return null;

			} else {

				Document timeDoc = mXmlDomParser.parsing(timeStream);
				Element timeRoot = mXmlDomParser.getRoot(timeDoc, 0);

				is = getDownloadListData(type, listPos, false);

				if (is == null) {
					return null;

				} else {

					cvData = new ContentValues();
				}

				// Guide folders are named by the category name, not by its index.
				path = Environment.getExternalStorageDirectory()
						.getAbsolutePath();
				path += "/data/ralretec/jeju/";
				path += params[0] + "/";
				path += (guide_cat_names[listPos]) + "/";

				dir = new File(path);
				if (!dir.isDirectory()) {
					dir.mkdirs();
				}

				File nomediaFile = new File(path + ".nomedia");
				if (!nomediaFile.exists()) {
					nomediaFile.mkdir();
				}

				doc = mXmlDomParser.parsing(is);
				Element root = doc == null ? null : doc.getRootElement();

				try {
					BufferedInputStream bis = new BufferedInputStream(
							getDownloadListData(type, listPos, false));
					// Saved under the type and category name, e.g. type 4 and a category "X" give
					// "4_X.xml"; a failed copy is only logged.
					FileOutputStream fos = openFileOutput(type + "_"
							+ guide_cat_names[listPos] + ".xml",
							Context.MODE_PRIVATE);
					writeFile(bis, fos);
					bis.close();
					fos.close();
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}

				if (root == null) {
					showConnectionError();
					return null;
				}
				Element resultInfo = root.getChild("RESULT_INFO");
				ElemList datas = null;
				if (resultInfo != null) {
					datas = resultInfo.getChild("DATA_LIST").getChildren();
				}

				ArrayList<XmlData> m_xmlData = new ArrayList<XmlData>();
				int listCount = datas.size();
				progressDialog.setMax(listCount);

				// As in GetDetailInfo, cancellation is checked before each entry, and the loop
				// starts at the stored row count.
				for (int i = startPosition; i < listCount && !isCancelled(); i++) {
					Element datasChild = datas.get(i);

					imagesDB[0] = datasChild.getAttributeValue("MCAT");
					imagesDB[1] = datasChild.getAttributeValue("CODE");

					imagesDB[2] = datasChild.getChildText("NAME");
					imagesDB[3] = datasChild.getChildText("INTRO");
					imagesDB[4] = datasChild.getChildText("CONTENT");

					ToLog.ToLog("sy", "code:: " + imagesDB[0] + "mcat ::: "
							+ imagesDB[1]);

					ElemList images = datasChild.getChild("MULTIMEDIA_LIST")
							.getChildren();

					if (images != null && images.size() > 0) {
						// Only the first image of each guide entry is kept
						if (isCancelled()) {
							return null;
						}
						Element imagesChild = images.get(0);
						String url = imagesChild.getAttributeValue("URL");
						String localimage = url.substring(url
								.lastIndexOf('/') + 1);
						String imagePath = path + localimage;

						imagesDB[5] = imagePath;

						File imgFile = new File(imagePath);
						if (!imgFile.exists()) {
							Log.i("cebu", "Image Download" + imagePath);
							DownloadImage(url, imagePath);
						}
						Log.i("cebu", "Image Exist" + imagePath);
					} else {
						imagesDB[5] = "";
					}

					// Each entry is written as its own guide row as soon as it is done, which is
					// the count checkDownList and the resume step read back.
					cvData = new ContentValues();
					cvData.put("MCAT", imagesDB[0]);
					cvData.put("DETAIL_CODE", imagesDB[1]);
					cvData.put("TITLE", imagesDB[2]);
					cvData.put("SUB_TITLE", imagesDB[3]);
					cvData.put("DESCRIPTION", imagesDB[4]);
					cvData.put("IMAGE_PATH", imagesDB[5]);
					cvData.put("LANGUAGE", CmsDataSet.HANA_TOUR_DATA_MANAGER_LANG_CODE);

					dbDownloaded.open();
					dbDownloaded.insert("GUIDE_TABLE", cvData);
					dbDownloaded.close();

					mValue++;

					Log.i("cebu", "startPosition :: " + startPosition
							+ "  for i :: " + i + "  listCount :: "
							+ listCount + "  mValue :: " + mValue);

					// mValue can exceed listCount when more rows were stored than the list now
					// holds; progress is then not published.
					if (mValue <= listCount) {

						publishProgress(mValue);
					}

				}
				return mValue;
			}

		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			progressDialog.setProgress(values[0]);
		}

		@Override
		protected void onPostExecute(Integer result) {
			// The dialog is closed whether or not the task returned a result.
			progressDialog.dismiss();

			if (result != null) {
				dbImage.close();
				checkDownList(listPos, null, null, null);
				Intent intent = new Intent();
				setResult(RESULT_OK, intent);

				// 다운로드 완료 메시지를 보여준다
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						new Alert(context, activity).show(arrType[type],
								getString(R.string.downloaded));
					}
				});
				guideLoader = null;

			}

			dbDownloaded.open();
			Cursor cursor = dbDownloaded
					.selectGuide(CmsDataSet.GUIDE_MCAT_SELECTER[listPos]);
			cursor.close();
			dbDownloaded.close();

		}

		void cancel() {
			// Shorthand used by the button listener, always interrupting the worker.
			super.cancel(true);
		}
	}

}

/*
 * Binds a list of place records to list rows showing a name, a distance from a fixed origin, a
 * description, a cost or phone line, a coupon marker and a thumbnail. getView reads each row's
 * sector map and fills a recycled ViewHolder. While it does so it writes the shared fields
 * xmlData, type, lat and lon, which distanceBetween then reads, so those fields must be set before
 * distanceBetween is called. A thumbnail is decoded from a file on external storage when that file
 * exists. Otherwise the record is queued in DownloadThreadManager, whose threads put the bitmap on
 * the record and message listUpdateHandler so the next bind shows it.
 */
package com.ralretec.cebu.cms.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralretec.cebu.cms.CMSDataManager;
import com.ralretec.cebu.cms.CmsDataSet;
import com.ralretec.cebu.cms.XmlData;
import com.ralretec.cebu.main.ActivitySearch;
import com.ralretec.cebu.utill.MobielStateChecker;
import com.ralretec.cebu.utill.ToLog;
import com.ralretec.cebupaid.R;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.EmptyStackException;
import java.util.Stack;

public class CustomListAdapterDetail extends ArrayAdapter<Object> {
	Context mContext;
	private TextView tv1, tv2, tv3, tv4;
	private ImageView imv1, imv2;
	private CMSDataManager cmsData;
	private XmlData xmlData;
	/**
	 * Indexed by the row's type, as colorDistance is; each array has five entries, so
	 * getMainViewTypeFromCode must return 0 to 4 or getView throws ArrayIndexOutOfBoundsException.
	 */
	private int[] arr = { R.drawable.ico_menu01_s, R.drawable.ico_menu02_s,
			R.drawable.ico_menu03_s, R.drawable.ico_menu04_s,
			R.drawable.ico_menu05_s };
	private LayoutInflater inflater;
	private View view;
	/**
	 * lat and lon are the current row's coordinates, rewritten on every getView; myLat and myLon
	 * are the origin passed to the constructor and never change.
	 */
	private double lat, lon, myLat, myLon;
	private int type = 0;
	private int[] colorDistance = { R.color.hana_orange, R.color.see,
			R.color.favorite, R.color.lodge, R.color.guide };
	/**
	 * One manager per adapter, so the five-thread download limit covers every row of this list.
	 */
	private DownloadThreadManager threadManager;

	private int sector;
	private Handler listUpdateHandler;
	private MobielStateChecker mStateChecker;
	/**
	 * Both names are removed from addresses before display.
	 */
	private String nameJeju;
	private String nameJejuIsland;

	// Constructor
	public CustomListAdapterDetail(Context context, int textViewResourceId,
			ArrayList items, int type, int sector, Handler listUpdateHandler, double lat, double lon) {
		super(context, textViewResourceId, items);
		mContext = context;
		// The caller's list is kept, not copied, so later changes to it show up in the adapter.
		this.items = items;
		this.type = type;
		this.sector = sector;
		this.myLat = lat;
		this.myLon = lon;
		this.listUpdateHandler = listUpdateHandler;
		threadManager = new DownloadThreadManager();
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		cmsData = new CMSDataManager();
		mStateChecker = new MobielStateChecker(mContext);
		nameJeju = mContext.getString(R.string.name_jeju);
		nameJejuIsland = mContext.getString(R.string.name_jeju_island);
	}

	private ArrayList<XmlData> items;

	/**
	 * On a null list the given list is adopted as is; otherwise its records are appended to the
	 * current list.
	 */
	public void addItems(ArrayList<XmlData> items) {
		if (this.items == null) {
			this.items = items;
		} else {
			this.items.addAll(items);
		}
	}

	/**
	 * Returns the record's bitmap, not the record, and null past the end; getXmlData returns the
	 * record itself.
	 */
	public Object getItem(int position) {
		return (position < items.size() ? items.get(position).image : null);
	}

	public int getCount() {
		int ItemsSize = 0;
		if (items == null) {
			ItemsSize = 0;
		} else {
			// At most 150 rows are shown, whatever the list size; a list of 200 still reports 150.
			if (items.size() <= 150) {
				ItemsSize = items.size();
			} else {
				ItemsSize = 150;
			}
		}
		return ItemsSize;
	}

	/**
	 * Uses the lat and lon set by getView, so it is only meaningful while that row is being bound.
	 */
	public String distanceBetween() {
		String result;
		float[] results = new float[3];
		android.location.Location.distanceBetween(myLat, myLon, lat, lon,
				results);
		// Metres go to kilometres rounded to two places, then split at the point; 1234.5 m gives
		// 1.2345, then 1.23, then "1" and "23".
		String[] distances = String.valueOf(getRoundOff(results[0] / 1000))
				.split("\\.");
		if (distances[0].equals("0")) {
			// under one kilometre: show whole metres
			result = " " + Math.round(results[0]) + "m";
		} else {
			// Keeps one decimal digit, so "1" and "23" become " 1.2km"; a result such as 999.6 m
			// rounds to 1.0 and prints " 1.0km" rather than metres.
			distances[1] = distances[1].substring(0, 1);
			result = " " + distances[0] + "." + distances[1] + "km";
		}
		return result;
	}

	/**
	 * new BigDecimal(float) takes the float's exact binary value, then rounds half up to two
	 * places; 0.4567 becomes 0.46.
	 */
	public float getRoundOff(float i) {
		BigDecimal roundOfVal = new BigDecimal(i).setScale(2,
				BigDecimal.ROUND_HALF_UP);
		return Float.parseFloat(roundOfVal.toString());
	}

	static class ViewHolder {
		TextView tv1;
		TextView tv2;
		TextView tv3;
		TextView tv4;
		ImageView imv1;
		ImageView imv2;
		ImageView couponImage;

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		view = convertView;

		if (view == null) {
			view = inflater.inflate(R.layout.detail_title, null);
			holder = new ViewHolder();
			holder.couponImage = (ImageView) view
					.findViewById(R.id.has_coupon);
			holder.imv1 = (ImageView) view.findViewById(R.id.photo_prod);
			holder.imv2 = (ImageView) view.findViewById(R.id.ico_menu01_s);
			holder.tv1 = (TextView) view.findViewById(R.id.detail_title);
			holder.tv2 = (TextView) view.findViewById(R.id.distance);
			holder.tv3 = (TextView) view.findViewById(R.id.discribe);
			holder.tv4 = (TextView) view.findViewById(R.id.price);
			view.setTag(holder);
		} else {
			// A recycled row still holds the last record's image and text, and the fourth text
			// view is only set for some types, so everything is cleared first.
			holder = (ViewHolder) view.getTag();
			holder.imv1.setBackgroundResource(R.drawable.photo_prod_s);
			holder.tv1.setText("");
			holder.tv2.setText("");
			holder.tv3.setText("");
			holder.tv4.setText("");
		}

		xmlData = items.get(position);

		// type
		String dataCode = xmlData.sector.get("DATA_CODE");
		// Drives the colour, the icon and which branch below fills the texts.
		type = cmsData.getMainViewTypeFromCode(dataCode);

		// color and icon
		holder.tv2.setTextColor(mContext.getResources().getColor(
				colorDistance[type]));
		holder.imv2.setBackgroundResource(arr[type]);
		// Coupon image
		lat = 0.0;
		lon = 0.0;
		String strCoupon = xmlData.sector.get("COUPON_CODE");
		if (strCoupon != null && !strCoupon.equals("")) {
			holder.couponImage.setVisibility(View.VISIBLE);
		} else {
			holder.couponImage.setVisibility(View.INVISIBLE);
		}
		// for distanceBetween
		String strLat, strLon;
		// A missing key falls back to the CmsDataSet default location; a present but empty value
		// leaves 0; a non-numeric value makes parseDouble throw.
		if (xmlData.sector.containsKey("COORDINATE_LATITUDE")) {
			strLat = xmlData.sector.get("COORDINATE_LATITUDE");
			if (strLat != null && strLat.length() > 0) {
				lat = Double.parseDouble(strLat);
			}
		} else {
			lat = CmsDataSet.LOC_LAT;
		}
		if (xmlData.sector.containsKey("COORDINATE_LONGITUDE")) {
			strLon = xmlData.sector.get("COORDINATE_LONGITUDE");
			if (strLon != null && strLon.length() > 0) {
				lon = Double.parseDouble(strLon);
			}
		} else {
			lon = CmsDataSet.LOC_LON;
		}

		Log.i("cebu", "Lat::" + lat);
		Log.i("cebu", "Lon ::" + lon);

		if (xmlData.sector.get("NAME") != null) {
			// Title
			if (type != 3) {
				holder.tv1.setText(xmlData.sector.get("NAME"));

				// Distance and INTRO appear only outside ActivitySearch; in search results the
				// description is the trimmed address.
				if (mContext.getClass() != ActivitySearch.class) {

					if (lat == 0 && lon == 0) {
						Log.e("cebu",
								"Distance empty ::"
										+ xmlData.sector
												.get("NAME"));
						holder.tv2.setVisibility(View.INVISIBLE);
					} else {
						Log.i("cebu",
								"Distance exist ::"
										+ xmlData.sector
												.get("NAME"));
						holder.tv2.setVisibility(View.VISIBLE);
						holder.tv2.setText(mContext.getString(R.string.fromto)
								+ " " + distanceBetween());
					}
					holder.tv3.setText(xmlData.sector
							.get("INTRO"));
				} else { // if search
					// Description

					String address = xmlData.sector
							.get("ADDRESS");
					holder.tv3.setText(address != null ? address.replace(
							nameJeju, "").replace(nameJejuIsland, "")
							: address);
				}

				// price(Person cost)
				if (type == 0) {
					// Only type 0 rows show a per-person cost; other non-3 types keep the blank
					// text set for recycled rows.
					String cost = xmlData.sector.get("COST");
					if (cost != null) {
						holder.tv4.setText(cost + " "
								+ mContext.getString(R.string.person_coast));
					}
				}
			} else {
				// Type 3 rows always show the address and a phone line, and show a distance unless
				// bound in ActivitySearch.
				holder.tv1.setText(xmlData.sector.get("NAME"));
				if (mContext.getClass() != ActivitySearch.class) {

					if (lat == 0 && lon == 0) {
						Log.e("cebu",
								"Distance empty ::"
										+ xmlData.sector
												.get("NAME"));
						holder.tv2.setVisibility(View.INVISIBLE);
					} else {
						Log.i("cebu",
								"Distance exist ::"
										+ xmlData.sector
												.get("NAME"));
						holder.tv2.setVisibility(View.VISIBLE);
						holder.tv2.setText(mContext.getString(R.string.fromto)
								+ " " + distanceBetween());
					}
				}
				// Description
				String address = xmlData.sector.get("ADDRESS");
				holder.tv3.setText(address != null ? address.replace(nameJeju,
						"").replace(nameJejuIsland, "") : address);
				// price(Phone number)
				String tel = xmlData.sector.get("PHONE");
				// The phone symbol is prefixed only when a number exists; otherwise the field is
				// blank.
				holder.tv4.setText(tel != null ? "☎ " + tel : "");
			}
		}

		// Image
		if (xmlData.image == null) {
			// The placeholder stays until a cached file is decoded here or a download fills
			// xmlData.image and a later bind shows it.
			holder.imv1.setImageResource(R.drawable.photo_prod_s);
			// Download images
			// Check network state
			String sourceURL = xmlData.sector.get("MULTIMEDIA_URL");
			String sourceURL2 = xmlData.sector.get("DATA_URL0");
			ToLog.ToLog("sy", "url::::: " + sourceURL);
			ToLog.ToLog("sy", "url2::::: " + sourceURL2);
			if (sourceURL != null && !sourceURL.equals("")) {
				// The cache file is named after the URL's last path segment, in a folder per type
				// and sector, so equal file names in different sectors do not clash.
				String fileName = sourceURL.substring(sourceURL.lastIndexOf('/') + 1);
				String sdcard = Environment.getExternalStorageDirectory()
						.getAbsolutePath();
				String localPath = sdcard + "/data/ralretec/jeju/" + type
						+ "/" + sector + "/" + fileName;

				File cachedImage = new File(localPath);

				if (cachedImage.exists() == false) {
					// Without a network, nothing is queued and the placeholder stays; a later bind
					// tries again.
					if (mStateChecker.isAvaiable()) {
						threadManager.requestDownload(xmlData);
					}
				} else {
					Bitmap bitmap = BitmapFactory.decodeFile(localPath);
					// getRowBytes is bytes per pixel row; with 4 bytes per pixel, a width over 150
					// pixels means over 600, and the bitmap is scaled to 250 by 200.
					if (bitmap != null && bitmap.getRowBytes() > 600) {
						xmlData.image = Bitmap.createScaledBitmap(bitmap, 250 , 200, true);
					} else {
						xmlData.image = bitmap;
					}
					// The decoded bitmap is kept on the record, so later binds take the branch at
					// the end and skip the disk.
					holder.imv1.setImageBitmap(xmlData.image);
				}
			
			} else if (sourceURL2 != null && !sourceURL2.equals("")) {

				String fileName = sourceURL2
						.substring(sourceURL2.lastIndexOf('/') + 1);
				String sdcard = Environment.getExternalStorageDirectory()
						.getAbsolutePath();
				String localPath = sdcard + "/data/ralretec/jeju/" + type
						+ "/" + sector + "/" + fileName;

				File cachedImage = new File(localPath);
				if (cachedImage.exists() == false) {
					if (mStateChecker.isAvaiable()) {
						threadManager.requestDownload(xmlData);
					}
				} else {
					Bitmap bitmap = BitmapFactory.decodeFile(localPath);
					if (bitmap != null && bitmap.getRowBytes() > 600) {
						xmlData.image = Bitmap.createScaledBitmap(bitmap, 250 , 200, true);
					} else {
						xmlData.image = bitmap;
					}
					holder.imv1.setImageBitmap(xmlData.image);
				}
			} 
		} else {
			holder.imv1.setImageBitmap(xmlData.image);
		}
		return view;
	}

	/**
	 * An out-of-range position is caught and gives null instead of throwing.
	 */
	public XmlData getXmlData(int position) {
		XmlData data = null;
		try {
			data = items.get(position);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return data;
	}

	/**
	 * Returns null when the position is out of range.
	 */
	public String getDetailCode(int position) {
		String detailCode = null;
		try {
			detailCode = items.get(position).sector.get("DATA_CODE");
		} catch (Exception e) {
			e.printStackTrace();
		}

		return detailCode;
	}

	class GetImage extends AsyncTask<String, Void, Void> {

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected Void doInBackground(String... params) {
			try {
				// The URL comes from the shared xmlData field, so it is whichever record getView
				// bound last, not a parameter.
				URL imageURL = new URL(xmlData.sector
						.get("MULTIMEDIA_URL"));
				HttpURLConnection conn = (HttpURLConnection) imageURL
						.openConnection();
				BufferedInputStream bis = new BufferedInputStream(
						conn.getInputStream(), 1024 * 10);
				Bitmap bm = BitmapFactory.decodeStream(bis);
				bis.close();
				imv1.setImageBitmap(bm);
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(Void result) {

		}

	}

	/**
	 * Runs at most threadCount downloads at once; waiting records sit on a stack, so the most
	 * recently requested row, usually the one just scrolled into view, starts first.
	 */
	class DownloadThreadManager {
		int threadCount = 5;
		int downlodingThreadCount = 0;
		Stack<XmlData> waitDownloadRequest = new Stack<XmlData>();
		/**
		 * The initial capacity of 3 is only a starting size; the list grows to hold all five
		 * running downloads.
		 */
		ArrayList<XmlData> downloadingList = new ArrayList<XmlData>(3);

		public DownloadThreadManager() {

		}

		/**
		 * Starts one waiting download if a slot is free; an empty stack throws
		 * EmptyStackException, which is swallowed to mean nothing is waiting.
		 */
		public synchronized void requestDownload() {
			try {
				if (downlodingThreadCount < threadCount) {
					XmlData info = waitDownloadRequest.pop();
					downloadingList.add(info);
					Thread downloadThread = new DownloadThread(info);
					downlodingThreadCount++;
					downloadThread.start();
				}
			} catch (EmptyStackException e) {
			}
		}

		/**
		 * A record already downloading is ignored. A waiting record is removed and pushed again,
		 * so it moves to the top with no duplicate entry. Both checks use the record's equals.
		 */
		public synchronized void requestDownload(XmlData item) {
			if (!downloadingList.contains(item)) {
				waitDownloadRequest.remove(item);
				waitDownloadRequest.push(item);
				requestDownload();
			}
		}

		class DownloadThread extends Thread {
			XmlData info;

			public DownloadThread(XmlData item) {
				info = item;
			}

			@Override
			public void run() {

				// getView also queues rows that have only DATA_URL0, so that URL is the fallback.
				String sourceKey = info.sector.get("MULTIMEDIA_URL") != null
						&& !info.sector.get("MULTIMEDIA_URL").equals("") ? "MULTIMEDIA_URL" : "DATA_URL0";
				String sourceURL = info.sector.get(sourceKey);
				if (sourceURL != null && !sourceURL.equals("")) {
					BufferedInputStream in = null;
					InputStream input = null;

					try {

						URL imageURL = new URL(sourceURL);
						HttpURLConnection conn = (HttpURLConnection) imageURL
								.openConnection();
						input = conn.getInputStream();
						// The decoded bitmap goes to info.image with the same scaling rule as
						// getView, to be picked up when that row is next bound.
						if (input != null) {
							in = new BufferedInputStream(input, 1024 * 10);
							Bitmap bitmap = BitmapFactory.decodeStream(in);
							if (bitmap != null && bitmap.getRowBytes() > 600) {
								info.image = Bitmap.createScaledBitmap(bitmap, 250 , 200, true);
							} else {
								info.image = bitmap;
							}

							
						} else {
							return;
						}
					} catch (FileNotFoundException e) {
						// Blanking the failed URL stops later binds from queuing it again; if
						// MULTIMEDIA_URL is blanked, getView and this thread fall back to
						// DATA_URL0.
						info.sector.put(sourceKey, "");
						e.printStackTrace();
					} catch (MalformedURLException e) {
						info.sector.put(sourceKey, "");
						e.printStackTrace();
					} catch (IOException e) {
						// Other I/O errors leave the URL in place, so the row is queued again on a
						// later bind.
						e.printStackTrace();
					} finally {
						try {
							if (input != null) {
								input.close();
							}
							if (in != null) {
								in.close();
							}
						} catch (IOException ee) {
							ee.printStackTrace();
						}
					}
					// Sent after success or failure alike, so the list can redraw and pick up any
					// new bitmap.
					if (listUpdateHandler != null)
						listUpdateHandler.sendEmptyMessage(0);
					// Freeing this slot and calling requestDownload lets the next waiting item
					// start. The list and count are shared with the UI thread, so they change only
					// under the manager's lock.
					synchronized (DownloadThreadManager.this) {
						downloadingList.remove(info);
						downlodingThreadCount--;
					}
					requestDownload();
					super.run();
				}
			}
		}
	}
}

/*
 * Binds a list of XmlData records to rows of the coupon_detail_title layout, reading a second,
 * parallel coupon list at the same position for each row's describe text. When a bound record has
 * no image but has a MULTIMEDIA_URL, getView hands it to the inner download manager. Worker
 * threads store the decoded bitmap on the record's image field and send an empty message to the
 * handler. The next getView for that row then shows the bitmap instead of the placeholder. Both
 * lists must stay index-aligned, since getView reads them with the same position.
 */
package com.ralretec.cebu.cms.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralretec.cebu.cms.XmlData;
import com.ralretec.cebupaid.R;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.EmptyStackException;
import java.util.Stack;

public class CustomListAdapterCoupon extends ArrayAdapter<Object> {
	private ArrayList<XmlData> lodgeItems;//업소정보
	private ArrayList<XmlData> couponItems;//업소할인
	
	LayoutInflater vi;
	TextView tv1,tv2,tv3,tv4;
	ImageView imv1,imv2;
	XmlData xmlData;
	View v;
	/**
	 * Row icons chosen by type; type must be 0 to 3 or getView throws when it indexes this array.
	 */
	int[] arr = new int[]{R.drawable.ico_menu01_s,R.drawable.ico_menu02_s,R.drawable.ico_menu03_s,R.drawable.ico_menu04_s};
	int type = 0;
	DownloadThreadManager threadManager;
	Handler listUpdateHandler;

	/**
	 * items becomes lodgeItems, and getCount is overridden to use that list, so the row count
	 * follows lodgeItems even after deleteData or addItems replace or grow it.
	 */
	public CustomListAdapterCoupon(Context context, int textViewResourceId, ArrayList items, ArrayList copXmlData, int type, Handler handler) {
		super(context, textViewResourceId, items);
		this.lodgeItems = items;
		this.couponItems = copXmlData;
		this.type = type;
		this.listUpdateHandler = handler;
		threadManager = new DownloadThreadManager();
		vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	/**
	 * After this, getCount returns 0 and the next addItems adopts the given lists instead of
	 * appending.
	 */
	public void deleteData() {
		lodgeItems = null;
		couponItems = null;
	}

	/**
	 * Appends to both lists together, so callers must pass lists of equal length to keep each
	 * coupon at its record's position.
	 */
	public void addItems(ArrayList<XmlData> items, ArrayList<XmlData> copXmlData) {
		if(lodgeItems == null) {
			lodgeItems = items;
			couponItems = copXmlData;
		}
		else {
			lodgeItems.addAll(items);
			couponItems.addAll(copXmlData);
		}
	}
	
	@Override
	public Bitmap getItem(int position) {
		return lodgeItems.get(position).image;
	}
	@Override
	public int getCount() {
		return lodgeItems == null ? 0 : lodgeItems.size();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		v = convertView;
		ViewHolder holder = null;
		 if (v == null) {
            v = vi.inflate(R.layout.coupon_detail_title, null);
            holder = new ViewHolder();
            holder.imv1 = (ImageView)v.findViewById(R.id.photo_prod);
            holder.imv2 = (ImageView)v.findViewById(R.id.ico_menu01_s);
            holder.tv1 = (TextView)v.findViewById(R.id.title);
            holder.tv3= (TextView)v.findViewById(R.id.discribe);
            holder.tv4= (TextView)v.findViewById(R.id.price);
            v.setTag(holder);
		 } else {
	            holder = (ViewHolder)v.getTag();
		 }
		xmlData = lodgeItems.get(position);
		// The same icon is shown on every row, picked once by the constructor's type.
		holder.imv2.setBackgroundResource(arr[type]);
		holder.tv1.setText(xmlData.sector.get("NAME"));     // place
		holder.tv3.setText(couponItems.get(position).sector.get("TITLE"));    // discribe
		holder.tv4.setText(xmlData.sector.get("ADDR"));    // price
		
		if(xmlData != null) {
			if(xmlData.image == null) {
				holder.imv1.setImageResource(R.drawable.photo_prod_s);	// placeholder while loading
				// image가 없을 때 다운로드 manager를 호출한다.
				String url = xmlData.sector.get("MULTIMEDIA_URL");
				if(url != null && url.length() > 0) {
					// This runs on every bind while the image is still null. The manager ignores
					// records already downloading and moves a waiting record to the top of its
					// stack.
					threadManager.requestDownload(xmlData);
				}
			}
			else
			{
				holder.imv1.setImageBitmap(xmlData.image);
			}
		}
		return v;
	}
	
	/**
	 * Returns null, after printing the stack trace, for a position out of range or after
	 * deleteData.
	 */
	public XmlData getXmlData(int position)
	{
		XmlData data = null;
		try
		{
			data = lodgeItems.get(position);
		}catch(Exception e)
		{
			e.printStackTrace();
		}
		return data;
	}
	
	public String getDetailCode(int position) {
		String detailCode = null;
		try
		{
			detailCode = lodgeItems.get(position).sector.get("DATA_CODE");
		}catch(Exception e)
		{
			e.printStackTrace();
		}
		return detailCode;		
	}
	
	static class ViewHolder {
		ImageView imv1;
		ImageView imv2;
		TextView tv1,tv3,tv4;
	}

	// Thread Manager for downloding Bitmaps
	class DownloadThreadManager {
		/**
		 * No more than this many download threads run at once; extra requests wait on the stack.
		 */
		int threadCount = 5;
		ArrayList<Thread> tArray = new ArrayList<Thread>(2);
		Stack<XmlData> waitDownloadRequest = new Stack<XmlData>();
		ArrayList<XmlData> downloadingList = new ArrayList<XmlData>(3);

		public DownloadThreadManager() {

		}

		/**
		 * Starts at most one thread per call. An empty stack is caught, so the call then does
		 * nothing.
		 */
		public synchronized void requestDownload() {
			try {
				if (tArray.size() < threadCount) {
					XmlData info = waitDownloadRequest.pop();
					downloadingList.add(info);
	
					Thread downloadThread = new DownloadThread(info);
					tArray.add(downloadThread);
					downloadThread.start();
				}
			}catch(EmptyStackException e)
			{}
		}

		/**
		 * Remove-then-push keeps one copy per record and makes the stack last-in first-out. A
		 * record requested twice while waiting is served before records requested between the two
		 * calls.
		 */
		public synchronized void requestDownload(XmlData item) {
			if (!downloadingList.contains(item)) {
				waitDownloadRequest.remove(item);
				waitDownloadRequest.push(item);
				requestDownload(); // start Downloading
			}
		}

		class DownloadThread extends Thread {
			XmlData info;

			public DownloadThread(XmlData xmlData) {
				this.info = xmlData;
			}

			public void run() {
				if(info.sector.get("MULTIMEDIA_URL") != null) {
					try {
						URL imageURL = new URL(info.sector.get("MULTIMEDIA_URL"));
						HttpURLConnection conn = (HttpURLConnection) imageURL.openConnection();
						BufferedInputStream bis = new BufferedInputStream(conn.getInputStream(), 10240);
						Bitmap bitmap = BitmapFactory.decodeStream(bis);
						// bitmap이 크면 축소하고, 그렇지 않으면 그대로 사용한다.
						if (bitmap != null && bitmap.getRowBytes() > 600) {
							info.image = Bitmap.createScaledBitmap(bitmap, 250, 200, true);
						} else {
							info.image = bitmap;
						}
						bis.close();
					} catch (MalformedURLException e) {
						e.printStackTrace();
					} catch (IOException e) {e.printStackTrace();}
					// The message is sent even after a failed download. The image then stays null,
					// so the next bind of that row requests it again.
					if(listUpdateHandler != null)
						listUpdateHandler.sendEmptyMessage(0);
					// The slot must be freed before requestDownload(), or the running-thread limit
					// would keep the next queued item from starting. The lists are shared with the
					// UI thread, so they change only under the manager's lock.
					synchronized (DownloadThreadManager.this) {
						downloadingList.remove(info);
						tArray.remove(this);
					}
					// Starts the next waiting record now that this thread's slot is free.
					requestDownload();
					super.run();
				}
			}
		}
	}
	class GetImage extends AsyncTask<String, Void, Void> {

		protected void onPreExecute() {

		}

		@Override
		protected Void doInBackground(String... params) {
			try {
				// Takes the URL from the adapter's xmlData field, the record last bound in
				// getView, rather than from params.
				URL imageURL = new URL(xmlData.sector.get("MULTIMEDIA_URL"));
				HttpURLConnection conn = (HttpURLConnection)imageURL.openConnection();
				BufferedInputStream bis = new BufferedInputStream(conn.getInputStream(), 10240);
				Bitmap bm = BitmapFactory.decodeStream(bis);
				bis.close();
				imv1.setImageBitmap(bm);
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {e.printStackTrace();}
			return null;
		}
		@Override
		protected void onCancelled() {
			super.onCancelled();
		}
		protected void onPostExecute(Void result) { 
			
		} 
	}
}

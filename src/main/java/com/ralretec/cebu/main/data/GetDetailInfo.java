/*
 * Fetches one place's detail and its first page of reviews, saves both as private files named
 * after the code, and then opens ActivityDetailView. Type 3 is a lodge and uses the lodge
 * requests, parser and field keys; any other type uses the travel-info ones. onPreExecute shows a
 * progress dialog, doInBackground does the network and file work, and onPostExecute dismisses the
 * dialog and starts the screen or shows a toast. The saved files are written before
 * ActivityDetailView starts, so the detail screen can read them by name. A course stop has no
 * title of its own, so the title is parsed back out of the saved detail file.
 */
package com.ralretec.cebu.main.data;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.Toast;

import com.ralretec.cebu.cms.CMSDataManager;
import com.ralretec.cebu.cms.CMSParser;
import com.ralretec.cebu.cms.LodgeInfoParser;
import com.ralretec.cebu.cms.XmlData;
import com.ralretec.cebu.cms.adapter.CustomListAdapterDetail;
import com.ralretec.cebu.cms.adapter.CustomListAdapterRecomText;
import com.ralretec.cebu.main.ActivityDetailView;
import com.ralretec.cebu.utill.MyProgressDialog;
import com.ralretec.cebupaid.R;

import java.io.BufferedInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * Saves detailInfo_<code>.xml and evalInfo_<code>.xml for one place, then opens
 * ActivityDetailView on them. A list row gives the title, texts and thumbnail; a course stop gives
 * only its code, so the title is read back from the saved detail.
 */
public class GetDetailInfo extends AsyncTask<Void, Void, Boolean> {
	Context context;
	CMSDataManager cmsDM;
	MyProgressDialog progressDialog;
	int type;
	/**
	 * Values from a list row, passed on as extras; a course stop leaves all but code and distance
	 * null.
	 */
	String code, distance, title, discribe, price, tel, address;
	Bitmap image;

	public GetDetailInfo(Context context, CustomListAdapterDetail adapter, int type, String distance, int position) {
		this(context, type, distance, adapter.getDetailCode(position));
		XmlData data = adapter.getXmlData(position);
		title = data.sector.get("NAME");
		discribe = data.sector.get("INTRO");
		price = data.sector.get("COST");
		// Lodge rows use the keys PHONE and ADDRESS where other rows use TEL and ADDR.
		tel = data.sector.get(type != 3 ? "TEL" : "PHONE");
		address = data.sector.get(type != 3 ? "ADDR" : "ADDRESS");
		// The adapter's item at this position is the row's thumbnail bitmap.
		image = (Bitmap) adapter.getItem(position);
	}

	/**
	 * olleh is true for a stop of a trail; the detail is fetched the same way.
	 */
	public GetDetailInfo(Context context, CustomListAdapterRecomText adapter, int type, String distance, int position,
			String code, boolean olleh) {
		this(context, type, distance, code);
	}

	/**
	 * Shared by both public constructors; the list-row constructor fills in the remaining fields
	 * after this one returns.
	 */
	private GetDetailInfo(Context context, int type, String distance, String code) {
		this.context = context;
		this.type = type;
		this.distance = distance;
		this.code = code;
		cmsDM = new CMSDataManager();
	}

	@Override
	protected void onPreExecute() {
		progressDialog = MyProgressDialog.show(context, "", "", true, true, null);
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		InputStream in;
		// Type 3 asks for the lodge detail, and every other type asks for the travel-info detail.
		if (type != 3)
			in = cmsDM.getTravelInfoDetail(code);
		else
			in = cmsDM.getLodgeDetail(code);
		// A null stream means the request failed, which makes onPostExecute show the
		// internet-check toast.
		if (in == null) {
			return false;
		}
		try {
			save(in, "detailInfo_" + code + ".xml");

			// Reviews are requested as page 1 with 20 items. They are fetched only after the
			// detail file is saved, so a failure here still leaves detailInfo_<code>.xml behind.
			if (type != 3)
				in = cmsDM.getBoardTravelInfoList(code, 1, 20);
			else
				in = cmsDM.getBoardLodgeList(code, 1, 20);
			if (in == null) {
				return false;
			}
			save(in, "evalInfo_" + code + ".xml");

			// Only a course stop reaches this step, because the list-row constructor has already
			// set title. The detail is read back from the file just saved, so no second request is
			// made.
			if (title == null) {
				ArrayList<XmlData> detail;
				if (type != 3)
					detail = new CMSParser("").GetXmlData(context.openFileInput("detailInfo_" + code + ".xml"), 10);
				else
					detail = new LodgeInfoParser().loadData(context.openFileInput("detailInfo_" + code + ".xml"));
				// An empty parse leaves title null, and the detail screen then gets a null
				// searchTxt.
				if (detail.size() > 0) {
					title = detail.get(0).sector.get("NAME");
				}
			}
		} catch (FileNotFoundException fnfe) {
			fnfe.printStackTrace();
			return false;
		} catch (IOException ie) {
			ie.printStackTrace();
			return false;
		}
		return true;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		// The dialog is dismissed whether the fetch worked or failed.
		progressDialog.dismiss();
		if (result) {
			Intent intent = new Intent(context, ActivityDetailView.class);
			intent.putExtra("type", type);
			intent.putExtra("detailCode", code);
			// The place title is passed under the key searchTxt.
			intent.putExtra("searchTxt", title);
			intent.putExtra("distance", distance);
			intent.putExtra("discribe", discribe);
			intent.putExtra("price", price);
			intent.putExtra("tel", tel);
			intent.putExtra("address", address);
			intent.putExtra("image", image);
			context.startActivity(intent);
		} else {
			Toast.makeText(context, context.getString(R.string.internet_check_error), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Copies the answer one byte at a time into the private file.
	 */
	private void save(InputStream in, String fileName) throws IOException {
		BufferedInputStream bis = new BufferedInputStream(in);
		FileOutputStream fos = context.openFileOutput(fileName, Context.MODE_PRIVATE);
		int c;
		// Reads until the end of the stream; the buffered reader keeps these one-byte reads from
		// going to the network one at a time.
		while ((c = bis.read()) != -1) {
			fos.write(c);
		}
		// The input is closed before the output, and both are closed only after a full copy.
		bis.close();
		fos.close();
	}
}

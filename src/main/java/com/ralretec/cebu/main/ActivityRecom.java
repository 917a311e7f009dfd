/*
 * Shows a fixed list of five recommended courses. When one is tapped, it downloads that course's
 * list in the background and saves it to private storage before opening ActivityRecomDetail. Row
 * position i selects icons[i], arr_recom_title[i] and searchKey[i], so these arrays must stay in
 * the same order. The saved file is named listRecomm_ plus the key. The detail screen rebuilds
 * that name from the position it receives under the "key" extra, so its own key array must match
 * this one.
 */
package com.ralretec.cebu.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralretec.cebu.cms.CMSDataManager;
import com.ralretec.cebu.cms.CMSParser;
import com.ralretec.cebu.cms.XmlData;
import com.ralretec.cebu.cms.adapter.CustomListAdapterRecom;
import com.ralretec.cebu.utill.InitLayout;
import com.ralretec.cebu.utill.MyProgressDialog;
import com.ralretec.cebupaid.R;

import java.io.BufferedInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class ActivityRecom extends Activity implements View.OnTouchListener {

	CustomListAdapterRecom adapter;
	Context context;
	Activity activity;
	ListView myListview;
	CMSParser cmsPaser;
	ArrayList<XmlData> m_xmlData;
	String[] arr_recom_title;
	/**
	 * Row icons, indexed by list position; getNewList reads indices 0 to 4, so five entries are
	 * needed.
	 */
	int[] icons = { 
			R.drawable.recom_ico01
			, R.drawable.recom_ico02
			, R.drawable.recom_ico03
			, R.drawable.recom_ico04
			, R.drawable.recom_ico05 
			};

	/**
	 * Server codes per row; position 2, for example, requests CS21 and saves listRecomm_CS21.xml.
	 */
	String[] searchKey = { 
			"CS24"
			, "CS23"
			, "CS21"
			, "CS20"
			, "CS19" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		context = this;
		activity = this;

		setContentView(R.layout.activity_recom);
		// init must run before getNewList, because it fills arr_recom_title, which getNewList
		// reads.
		init();
		new InitLayout(context, activity);

		myListview = (ListView) findViewById(R.id.list_listview);
		getNewList("", 0);
		myListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				moveActivity(position);
			}
		});
	}

	/**
	 * Builds the five fixed rows from the titles and icons and installs a new adapter; neither
	 * argument is read. Each XmlData carries the title text in d_hprice and the icon resource in
	 * d_int.
	 */
	public void getNewList(String searchTxt, int NumberOfList) {
		ArrayList<XmlData> m_xmlData = new ArrayList<XmlData>();
		XmlData xmlData;
		for (int i = 0; i < 5; i++) {
			xmlData = new XmlData();
			xmlData.d_hprice=arr_recom_title[i];
			xmlData.d_int=icons[i];
			m_xmlData.add(xmlData);
		}

		adapter = new CustomListAdapterRecom(this, R.layout.list_recom, m_xmlData,0);
		myListview.setAdapter(adapter);
		myListview.setSelector(R.drawable.selector_olleh);
		myListview.setSmoothScrollbarEnabled(true);
		myListview.setDivider(getResources().getDrawable(R.drawable.top_line));
	}

	private void init() {
		ImageView imv_title = (ImageView) findViewById(R.id.title);
		ImageView imv_title_icon = (ImageView) findViewById(R.id.title_icon);
		TextView imv_title_text = (TextView) findViewById(R.id.title_text);

		imv_title.setBackgroundResource(R.drawable.tt_pk);
		imv_title_icon.setBackgroundResource(R.drawable.ico_recom);
		imv_title_text.setText(getString(R.string.recommend_schedule));
		arr_recom_title = getResources().getStringArray(R.array.arr_recom);
	}

	/**
	 * Highlights the view while pressed. On release it opens ActivityRecomDetail without a "key"
	 * extra, so that screen falls back to index 0. Returning true consumes every event of the
	 * touch.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			v.setBackgroundColor(Color.MAGENTA);
			break;
		case MotionEvent.ACTION_UP:
			v.setBackgroundColor(Color.WHITE);
			Intent intent = new Intent(this, ActivityRecomDetail.class);
			startActivity(intent);
			break;
		}

		return true;
	}

	/**
	 * The tapped row position is the task's only parameter.
	 */
	public void moveActivity(int key) {
		new GetData().execute(key);

	}

	/**
	 * Copies one byte at a time until read returns -1, then flushes; neither stream is closed
	 * here, so callers must close them.
	 */
	public void writeFile(InputStream in, OutputStream out) throws IOException {

		while (true) {
			int c = in.read();
			if (c == -1)
				break;
			out.write(c);
		}
		out.flush();
	}

	/**
	 * Downloads one course list: onPreExecute and onPostExecute run on the UI thread,
	 * doInBackground on a worker thread.
	 */
	class GetData extends AsyncTask<Integer, Void, Void> {

		MyProgressDialog progressDialog;
		CMSDataManager cmsDM;
		InputStream in;
		int pos;
		// Set once the list is saved; only then does onPostExecute open the detail screen.
		boolean saved;

		@Override
		protected void onPreExecute() {
			progressDialog = MyProgressDialog.show(context, "", "", true,
					true, null);
			cmsDM = new CMSDataManager();
		}

		@Override
		protected Void doInBackground(Integer... params) {

			pos = params[0];

			in = cmsDM.getTravelInfoList(1, "CS", searchKey[pos]);

			try {
				BufferedInputStream bis = new BufferedInputStream(in);
				FileOutputStream fos = openFileOutput("listRecomm_"
						+ searchKey[pos] + ".xml", MODE_PRIVATE);
				writeFile(bis, fos);
				bis.close();
				fos.close();
				// Reached only if the copy and both closes succeed; any IOException leaves saved
				// false, and the user sees the connection error toast instead.
				saved = true;
			} catch (FileNotFoundException e) {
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

			progressDialog.dismiss();
			
			if (saved) {
				Intent intent = new Intent(context, ActivityRecomDetail.class);
				// The detail screen uses this position to pick both its title and the saved file
				// it reads.
				intent.putExtra("key", pos);
				startActivity(intent);
			} else {
				Toast.makeText(context, getString(R.string.internet_check_error), Toast.LENGTH_SHORT).show();
			}
		}

	}

}

/*
 * Loads the feed page by page with GetRealTimeInfo, appending each page to one
 * CustomListAdapterRealTime, and uses a "more" footer view to trigger the next page. tab, count
 * and pageNum are the paging state the task reads; a footer tap advances pageNum, while a posted
 * tweet resets it to 1 and drops the adapter so the next result builds a fresh one. Row images
 * arriving later reach the list through the handler.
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
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralretec.cebu.cms.CMSDataManager;
import com.ralretec.cebu.cms.RealTimeParser;
import com.ralretec.cebu.cms.XmlData;
import com.ralretec.cebu.cms.adapter.CustomListAdapterRealTime;
import com.ralretec.cebu.utill.InitLayout;
import com.ralretec.cebu.utill.MyProgressDialog;
import com.ralretec.cebupaid.R;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Real-time SNS feed: pages of dailyspots memos in CustomListAdapterRealTime. The title-bar button
 * writes a tweet, through the Twitter login when none is saved.
 */
public class ActivityRealTimeList extends Activity implements View.OnClickListener {

	/**
	 * Request code that lets onActivityResult recognise the write screen's result.
	 */
	static final int WRITE = 300;

	Context context;
	Activity activity;
	/**
	 * count is the page size; a page shorter than count is taken as the end of the feed.
	 */
	int tab, count, pageNum;
	CMSDataManager cmsDM;
	RealTimeParser parser;
	ArrayList<XmlData> dataList;
	CustomListAdapterRealTime adapter;
	ListView myListview;
	ImageView moreView;

	/**
	 * The adapter sends a message when a row image arrives; any message redraws the visible rows.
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

	public ActivityRealTimeList() {
		super();
		// Starts on tab 0, page 1, with 5 memos per page.
		tab = 0;
		pageNum = 1;
		count = 5;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_realtime_list);
		this.context = this;
		this.activity = this;

		init();
		new InitLayout(context, activity);

		cmsDM = new CMSDataManager();
		parser = new RealTimeParser();
		new GetRealTimeInfo().execute();
	}

	public void init() {
		ImageView imv_title = (ImageView) findViewById(R.id.title);
		ImageView imv_title_icon = (ImageView) findViewById(R.id.title_icon);
		TextView imv_title_text = (TextView) findViewById(R.id.title_text);
		imv_title.setBackgroundResource(R.drawable.tt_pk);
		imv_title_icon.setBackgroundResource(R.drawable.ico_menu06);
		imv_title_text.setText(getString(R.string.realtime));

		// Write button in the title bar.
		ImageButton writeButton = (ImageButton) findViewById(R.id.btn_refresh);
		writeButton.setBackgroundResource(R.drawable.sel_btn_write);
		writeButton.setVisibility(View.VISIBLE);
		writeButton.setOnClickListener(this);

		myListview = (ListView) findViewById(R.id.realtime_listview);
		myListview.setFooterDividersEnabled(false);
		// Rows handle their own taps (the adapter's listeners); only the "more" footer reaches here.
		myListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The footer follows the data rows, so its position equals the adapter count; with
				// 10 rows the footer sits at position 10.
				if (position >= adapter.getCount()) {
					pageNum += 1;
					new GetRealTimeInfo().execute();
				}
			}
		});

		// A single footer view is built once and reused, so removeFooterView finds the same
		// instance that was added.
		moreView = new ImageView(this);
		moreView.setBackgroundResource(R.drawable.sel_btn_more);
		moreView.setLayoutParams(new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT,
				AbsListView.LayoutParams.WRAP_CONTENT));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_refresh:
			// An empty twit_id means no saved Twitter login; the login screen is started without a
			// result, so the feed does not reload after it.
			if (ActivityLogin.twit_id.equals("")) {
				Intent intent = new Intent(context, ActivityLogin.class);
				intent.putExtra("to", 2);
				intent.putExtra("from", 1);
				startActivity(intent);
			} else {
				startActivityForResult(new Intent(context, ActivityRealTimeWrite.class), WRITE);
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A posted tweet reloads the feed from its first page.
		if (requestCode == WRITE && resultCode == RESULT_OK) {
			pageNum = 1;
			// With the adapter cleared, onPostExecute builds a new one instead of appending, so
			// page 1 replaces the old rows.
			adapter = null;
			new GetRealTimeInfo().execute();
		}
	}

	class GetRealTimeInfo extends AsyncTask<String, Void, Void> {
		MyProgressDialog progressDialog;

		@Override
		protected void onPreExecute() {
			progressDialog = MyProgressDialog.show(context, "", "", true, true, null);
		}

		@Override
		protected Void doInBackground(String... params) {
			try {
				// dataList holds only this page; the adapter keeps the earlier ones.
				dataList = parser.GetXmlData(cmsDM.getRealTimeInfo(tab, count, pageNum));
			} catch (IOException e) {
				e.printStackTrace();
				dataList = null;
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			progressDialog.dismiss();
			if (dataList == null) {
				Toast.makeText(context, R.string.internet_check_error, Toast.LENGTH_LONG).show();
				return;
			}
			// A full page means there may be more: show the footer; a short page removes it.
			if (dataList.size() < count) {
				if (myListview.getFooterViewsCount() > 0) {
					myListview.removeFooterView(moreView);
				}
			} else if (myListview.getFooterViewsCount() == 0) {
				// isSelectable true lets footer taps reach the item click listener.
				myListview.addFooterView(moreView, null, true);
			}
			if (adapter == null) {
				// The adapter gets the handler and the list so image downloads can trigger a
				// redraw.
				adapter = new CustomListAdapterRealTime(context, R.layout.realtime_detail_title, dataList, tab, handler, myListview);
				myListview.setAdapter(adapter);
			} else {
				// addItems appends the new page after the rows already shown.
				adapter.addItems(dataList);
				adapter.notifyDataSetChanged();
			}
		}
	}
}

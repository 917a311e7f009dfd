/*
 * Shows one real-time post from the viewedData extra and loads its replies into a list on a
 * background task. memo_id and twt_id, taken from viewedData, identify the post for the recommend
 * call, the reply fetch and every reply screen started. Replying, either to the post or to a
 * tapped reply, goes through ActivityRealTimeReply with request code REPLY, and a RESULT_OK from
 * it reloads the reply list. The recommend button uses the static
 * CustomListAdapterRealTime.history shared with the feed, so a memo recommended in either place
 * counts as recommended in both.
 */
package com.ralretec.cebu.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.ralretec.cebu.cms.CMSDataManager;
import com.ralretec.cebu.cms.RealTimeParser;
import com.ralretec.cebu.cms.XmlData;
import com.ralretec.cebu.cms.adapter.CustomListAdapterRealTime;
import com.ralretec.cebu.utill.InitLayout;
import com.ralretec.cebu.utill.MyProgressDialog;
import com.ralretec.cebu.utill.SendRealTimeData;
import com.ralretec.cebupaid.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * One real-time post (viewedData, slot order of CustomListAdapterRealTime.StringArrayData) with its
 * replies. The post can be recommended once and replied to; tapping a reply answers that reply.
 */
public class ActivityRealTimeDetail extends Activity implements View.OnClickListener {

	/**
	 * Request code that lets onActivityResult recognise the reply screen's result.
	 */
	static final int REPLY = 400;

	Context context;
	Activity activity;
	int tab;
	String[] viewedData;
	/**
	 * comment_parent comes from the intent and is the parent used when replying to the post
	 * itself; a tapped reply supplies its own comment_id instead.
	 */
	String memo_id, twt_id, comment_parent;
	CMSDataManager cmsDM;
	RealTimeParser parser;
	ArrayList<XmlData> replyList;
	ListView myListview;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_realtime_detail);
		this.context = this;
		this.activity = this;

		// The ids come from viewedData: the adapter's own twt_id/memo_id extras belong to the
		// last row it bound.
		Intent intent = getIntent();
		tab = intent.getIntExtra("tab", 0);
		viewedData = intent.getStringArrayExtra("viewedData");
		// viewedData must hold at least 15 slots, since init reads up to index 14.
		memo_id = viewedData[0];
		twt_id = viewedData[1];
		comment_parent = intent.getStringExtra("comment_parent");

		init();
		new InitLayout(context, activity);

		cmsDM = new CMSDataManager();
		parser = new RealTimeParser();
		new GetRealTimeReply().execute();
	}

	public void init() {
		ImageView imv_title = (ImageView) findViewById(R.id.title);
		ImageView imv_title_icon = (ImageView) findViewById(R.id.title_icon);
		TextView imv_title_text = (TextView) findViewById(R.id.title_text);
		imv_title.setBackgroundResource(R.drawable.tt_pk);
		imv_title_icon.setBackgroundResource(R.drawable.ico_menu06);
		imv_title_text.setText(getString(R.string.realtime));

		((TextView) findViewById(R.id.realtime_id)).setText(viewedData[12]);
		((TextView) findViewById(R.id.discribe)).setText(viewedData[2]);
		((TextView) findViewById(R.id.realtime_ico_reply_num)).setText(viewedData[14]);
		((TextView) findViewById(R.id.realtime_ico_like_num)).setText(viewedData[13]);
		((TextView) findViewById(R.id.realtime_date)).setText(viewedData[6]);

		// Bitmaps missing from the extras fall back to the default drawables, so the views never
		// keep a stale image.
		Bitmap image = getIntent().getParcelableExtra("image");
		Bitmap image2 = getIntent().getParcelableExtra("image2");
		ImageView photo = (ImageView) findViewById(R.id.photo_prod);
		ImageView profile = (ImageView) findViewById(R.id.ico_menu01_s);
		if (image != null) photo.setImageBitmap(image); else photo.setImageResource(R.drawable.photo_prod_s);
		if (image2 != null) profile.setImageBitmap(image2); else profile.setImageResource(R.drawable.menu06_profile);

		// The row layout hides its like and reply buttons; here they are shown.
		ImageView like = (ImageView) findViewById(R.id.realtime_btn_like);
		ImageView reply = (ImageView) findViewById(R.id.realtime_btn_reply);
		like.setImageResource(R.drawable.btn_realtime_like);
		reply.setImageResource(R.drawable.btn_realtime_reply);
		like.setVisibility(View.VISIBLE);
		reply.setVisibility(View.VISIBLE);
		like.setOnClickListener(this);
		reply.setOnClickListener(this);

		myListview = (ListView) findViewById(R.id.realtime_reply_list);
		myListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The row position indexes replyList directly, which holds because the
				// SimpleAdapter is built from replyList in the same order.
				moveReply(replyList.get(position).sector.get("comment_id"));
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.realtime_btn_like:
			// Same rule as the list: each memo is recommended at most once.
			int memoIDInt = Integer.parseInt(memo_id);
			// history is static, so -1 means this memo has not been recommended in the feed or
			// here since the process started.
			if (CustomListAdapterRealTime.history.lastIndexOf(memoIDInt) != -1) {
				Toast.makeText(context, R.string.already_recom, Toast.LENGTH_SHORT).show();
			} else {
				new SendRealTimeData(context, tab).sendRecommend(memo_id, twt_id);
				// The id is recorded right after the send, so a second tap is refused.
				CustomListAdapterRealTime.history.add(memoIDInt);
			}
			break;
		case R.id.realtime_btn_reply:
			moveReply(comment_parent);
			break;
		default:
			break;
		}
	}

	public void moveReply(String parent) {
		Intent goActivity = new Intent(context, ActivityRealTimeReply.class);
		goActivity.putExtra("twt_id", twt_id);
		goActivity.putExtra("memo_id", memo_id);
		goActivity.putExtra("comment_parent", parent);
		// The result comes back to onActivityResult under REPLY.
		startActivityForResult(goActivity, REPLY);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled reply leaves the list as it was; only a posted one triggers a reload.
		if (requestCode == REPLY && resultCode == RESULT_OK) {
			new GetRealTimeReply().execute();
		}
	}

	class GetRealTimeReply extends AsyncTask<String, Void, Void> {
		MyProgressDialog progressDialog;

		@Override
		protected void onPreExecute() {
			progressDialog = MyProgressDialog.show(context, "", "", true, true, null);
		}

		@Override
		protected Void doInBackground(String... params) {
			try {
				// The whole reply list is replaced; null marks a failed load for onPostExecute.
				replyList = parser.GetXmlData(cmsDM.getRealTimeReply(memo_id, twt_id));
			} catch (IOException e) {
				e.printStackTrace();
				replyList = null;
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			progressDialog.dismiss();
			// On failure the previous adapter and its rows stay on screen.
			if (replyList == null) {
				Toast.makeText(context, R.string.internet_check_error, Toast.LENGTH_LONG).show();
				return;
			}
			ArrayList<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();
			for (XmlData data : replyList) {
				// Each reply's sector map becomes one row, and SimpleAdapter binds the three keys
				// below to the three row views by position.
				rows.add(data.sector);
			}
			myListview.setAdapter(new SimpleAdapter(context, rows, R.layout.realtime_reply_row,
					new String[] {"memo_name", "comment_date", "comment_content"},
					new int[] {R.id.realtime_reply_name, R.id.realtime_reply_date, R.id.realtime_reply_content}));
		}
	}
}

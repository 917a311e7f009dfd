/*
 * Collects star grades and a text for one place, then posts them through CMSDataManager on a
 * background task. onCreate reads the extras in init, builds one star row per rating title and
 * turns the title bar's refresh and favorite buttons into register and cancel. The grades array is
 * shared by the star listeners and WriteEval, which packs it into the field order of either the
 * travel board write or the lodge board write. The parsed reply of the write decides between
 * finishing with a result and staying on screen for another try.
 */
package com.ralretec.cebu.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralretec.cebu.cms.CMSDataManager;
import com.ralretec.cebu.cms.CMSParser;
import com.ralretec.cebu.cms.XmlData;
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

/**
 * Writes an evaluation of one place: star ratings by type, the text, then the board write of the
 * logged-in member. On success the refreshed first page is saved to evalInfo_<code>.xml and the
 * screen returns RESULT_OK so the caller reloads.
 */
public class ActivityMoreEvalWrite extends Activity implements View.OnClickListener{

	Context context;
	Activity activity;

	CMSDataManager cmsDM;
	CMSParser cmsParser;
	/**
	 * Holds the parsed reply of the board write; onPostExecute checks RESULT_MSG of its first
	 * entry.
	 */
	ArrayList<XmlData> items;

	int type;
	String title, detailCode;

	EditText input;

	// grades[0] is the overall grade; the rest follow the rating title array of the type
	int[] grades;

	/**
	 * type 3 uses the lodge board and its field order; type 4 sends the view and difficulty grades
	 * in their own slots.
	 */
	private final int LODGE = 3;
	private final int OLLEH = 4;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_more_eval_write);

		context = this;
		activity = this;
		cmsDM = new CMSDataManager();
		cmsParser = new CMSParser("");

		init();
		new InitLayout(context, activity);
		layoutWriteButton();
	}

	private void init() {
		Intent intent = getIntent();
		type = intent.getIntExtra("type", 0);
		title = intent.getStringExtra("title");
		detailCode = intent.getStringExtra("detailCode");

		ImageView imv_title = (ImageView) findViewById(R.id.title);
		ImageView imv_title_icon = (ImageView) findViewById(R.id.title_icon);
		TextView imv_title_text = (TextView) findViewById(R.id.title_text);

		imv_title.setBackgroundResource(ActivityAreaMap.map_title[type]);
		imv_title_icon.setBackgroundResource(ActivityAreaMap.map_title_icon[type]);
		imv_title_text.setText(title);

		input = (EditText) findViewById(R.id.eval_write_input);

		// Food, lodges and Olle trails have sub-grades; sights and entertainment only the overall one.
		String[] ratingTitle;
		if (type == LODGE) {
			ratingTitle = getResources().getStringArray(R.array.arr_rating_title_lodge);
		} else if (type == OLLEH) {
			ratingTitle = getResources().getStringArray(R.array.arr_rating_title_olleh);
		} else if (type == 0) {
			ratingTitle = getResources().getStringArray(R.array.arr_rating_title);
		} else {
			// Only one row is built here, so only grades[0] can change; the other four slots are
			// sent as "0".
			ratingTitle = new String[] { getResources().getStringArray(R.array.arr_rating_title)[0] };
		}

		// Always five slots whatever the row count, so both field orders below can index grades[0]
		// to grades[4]; an untouched row sends 0.
		grades = new int[5];
		LinearLayout ratingLayout = (LinearLayout) findViewById(R.id.eval_write_rating_layout);
		for (int i = 0; i < ratingTitle.length; i++) {
			View row = getLayoutInflater().inflate(R.layout.eval_write_rating_row, ratingLayout, false);
			((TextView) row.findViewById(R.id.eval_write_rating_title)).setText(ratingTitle[i]);

			// Final copies, so each anonymous listener keeps its own row index and star views.
			final int index = i;
			final ImageView[] stars = new ImageView[5];
			stars[0] = (ImageView) row.findViewById(R.id.eval_write_star1);
			stars[1] = (ImageView) row.findViewById(R.id.eval_write_star2);
			stars[2] = (ImageView) row.findViewById(R.id.eval_write_star3);
			stars[3] = (ImageView) row.findViewById(R.id.eval_write_star4);
			stars[4] = (ImageView) row.findViewById(R.id.eval_write_star5);

			for (int j = 0; j < stars.length; j++) {
				// Star position j gives grade j + 1; for example the third star (j = 2) sets 3.
				final int grade = j + 1;
				stars[j].setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Tapping star n gives the grade n and fills stars 1 to n.
						grades[index] = grade;
						// All five stars are redrawn so lowering a grade empties the stars above
						// it; going from 4 to 2 empties stars 3 and 4.
						for (int k = 0; k < stars.length; k++)
							stars[k].setBackgroundResource(k < grade ? R.drawable.star_l_full : R.drawable.star_l_empty);
					}
				});
			}
			ratingLayout.addView(row);
		}
	}

	private void layoutWriteButton() {
		// The title bar's refresh button registers the evaluation and its favorite button cancels.
		ImageButton imb = (ImageButton) findViewById(R.id.btn_refresh);
		imb.setBackgroundResource(R.drawable.sel_btn_regiser_pk);
		imb.setVisibility(View.VISIBLE);

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		// 9 dip becomes pixels for the screen density; on a density of 2.0 the margin is 18 px.
		params.rightMargin = pixelFromDip(9.0F);
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		params.addRule(RelativeLayout.ALIGN_TOP, R.id.title_icon);

		imb.setLayoutParams(params);
		imb.setOnClickListener(this);

		imb = (ImageButton) findViewById(R.id.btn_favorite);
		imb.setBackgroundResource(R.drawable.sel_btn_cancel);
		imb.setVisibility(View.VISIBLE);
		imb.setOnClickListener(this);
	}

	/**
	 * applyDimension multiplies the dip value by the display density; the cast drops any fraction.
	 */
	private int pixelFromDip(Float dip) {
		Resources r = getResources();
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				dip, r.getDisplayMetrics());
	}

	public String getContent() {
		return input.getText().toString();
	}

	/**
	 * Copies one byte per read until read returns -1, then flushes; it closes neither stream,
	 * which the caller does.
	 */
	public void writeFile(InputStream in, OutputStream out) throws IOException {
		while(true) {
			int c = in.read();

			if( c == -1)
				break;

			out.write(c);
		}
		out.flush();
	}

	class WriteEval extends AsyncTask<String, Void, Void> {
		MyProgressDialog progressDialog;

		@Override
		protected void onPreExecute() {
			progressDialog = MyProgressDialog.show(context, "", "", true, true, null);
		}

		@Override
		protected Void doInBackground(String... params) {
			// The member fields come from the "ActivityLogin" preferences; a missing key is sent
			// as an empty string.
			SharedPreferences pref = getSharedPreferences("ActivityLogin", MODE_PRIVATE);
			String mid = pref.getString("user_mid", "");
			String name = pref.getString("user_name", "");
			String email = pref.getString("user_email", "");

			String content = getContent();
			// the subject is the first 10 characters of the text
			String subject = content.length() > 10 ? content.substring(0, 10) : content;

			InputStream is;
			if (type != LODGE) {
				// Travel board order: member id, name, subject, text, an empty slot, the overall
				// grade, four sub-grades and two empty slots.
				String[] evalWrite = { mid, name, subject, content, "",
						"" + grades[0], "" + grades[1], "" + grades[2], "" + grades[3], "" + grades[4], "", "" };
				if (type == OLLEH) {
					// Olle trails grade the view and difficulty levels (arr_rating_title_olleh)
					// instead of the four sub-grades.
					evalWrite = new String[] { mid, name, subject, content, "",
							"" + grades[0], "", "", "", "", "" + grades[1], "" + grades[2] };
				}
				items = cmsParser.GetXmlData(cmsDM.getBoardTravelInfoWrite(detailCode, evalWrite), 10);

				is = cmsDM.getBoardTravelInfoList(detailCode, 1, 20);
			} else {
				// arr_rating_title_lodge: total, position, breakfast, room, service
				String[] evalWrite = { mid, name, "", email, subject, content, "",
						"" + grades[2], "" + grades[1], "" + grades[3], "" + grades[4], "" + grades[0] };
				// The order differs from the rating titles: breakfast grades[2] goes first, then
				// position, room and service, and the total grades[0] goes last.
				items = cmsParser.GetXmlData(cmsDM.getBoardLodgeWrite(detailCode, cmsDM.HANA_TOUR_DATA_MANAGER_BOARD_CODE, evalWrite), 10);

				is = cmsDM.getBoardLodgeList(detailCode, 1, 20);
			}

			try {
				BufferedInputStream bis = new BufferedInputStream(is);
				// One file per detailCode; MODE_PRIVATE replaces the previous content on every
				// write.
				FileOutputStream fos = openFileOutput("evalInfo_" + detailCode + ".xml", Context.MODE_PRIVATE);
				writeFile(bis, fos);
				bis.close();
				fos.close();
			}
			catch(FileNotFoundException e) {
				e.printStackTrace();
			}
			catch (IOException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			progressDialog.dismiss();
			// Only an "OK" result message, in any letter case, counts as success; any other reply
			// keeps the screen open with the text intact for a retry.
			if(items != null && items.size() > 0 && items.get(0).sector.get("RESULT_MSG").equalsIgnoreCase("OK")) {
				Toast.makeText(context, R.string.eval_write_ok, Toast.LENGTH_SHORT).show();
				// RESULT_OK is what lets the caller know it should reload.
				setResult(RESULT_OK);
				finish();
			} else {
				Toast.makeText(context, R.string.eval_write_fail, Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.btn_refresh:
			// Text that is empty or only whitespace is refused before any network request is made.
			if(getContent().trim().length() > 0) {
				new WriteEval().execute("");
			} else {
				Toast.makeText(context, R.string.eval_write_empty, Toast.LENGTH_SHORT).show();
			}
			break;

		case R.id.btn_favorite:
			// Finishing without setResult hands the caller RESULT_CANCELED, so nothing reloads.
			finish();
			break;
		}
	}
}

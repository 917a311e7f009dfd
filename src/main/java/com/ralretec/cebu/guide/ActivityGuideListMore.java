/*
 * Lists the article titles of one category and opens the tapped one. onCreate reads the category
 * and mode, then takes one of two paths. It either fills items from the local database and shows
 * the list at once, or runs GetGuideList, which adds the fetched rows on the UI thread before
 * showing the list. The adapter is built on items, so a tapped row's position indexes items and,
 * for downloaded articles, pocketData. moveActivity passes a downloaded article's texts and image
 * path along, so the detail screen makes no request.
 */
package com.ralretec.cebu.guide;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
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
import android.widget.Toast;

import com.ralretec.cebu.cms.CMSDataManager;
import com.ralretec.cebu.cms.CMSParser;
import com.ralretec.cebu.cms.CmsDataSet;
import com.ralretec.cebu.utill.DBDownloaded;
import com.ralretec.cebu.utill.InitLayout;
import com.ralretec.cebupaid.R;

import java.io.InputStream;
import java.util.ArrayList;

/**
 * The articles of one guide category: `position` indexes GUIDE_MCAT_SELECTER and GUIDE_CATEGORY_NAME,
 * `title` is the category name. Online the list comes from the CMS; with `isMyPocket` it comes from
 * the downloaded articles (GUIDE_TABLE). A row opens ActivityGuideDetail.
 */
public class ActivityGuideListMore extends Activity {
	/**
	 * The list request passes 1 and this value, and only that one request is made, so no further
	 * rows are loaded.
	 */
	private static final int PAGE_SIZE = 50;

	Context context;
	Activity activity;
	/**
	 * Category index into CmsDataSet.GUIDE_MCAT_SELECTER, taken from the position extra; 0 when
	 * the extra is absent.
	 */
	int position;
	boolean isMyPocket;
	ListView listView;
	View progress;

	/**
	 * Shared with GuideAdapter, which is built on this same list.
	 */
	ArrayList<DataFormat.categoryData> items = new ArrayList<DataFormat.categoryData>();
	// downloaded rows only: {SUB_TITLE, DESCRIPTION, IMAGE_PATH}, parallel to items
	ArrayList<String[]> pocketData = new ArrayList<String[]>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide_list);
		context = this;
		activity = this;

		position = getIntent().getIntExtra("position", 0);
		isMyPocket = getIntent().getBooleanExtra("isMyPocket", false);
		init();
		new InitLayout(context, activity);

		listView = (ListView) findViewById(R.id.guide_list);
		listView.setSelector(getResources().getDrawable(R.drawable.selector_olleh));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
				// pos matches an index of items because the adapter shows items in order.
				moveActivity(pos);
			}
		});

		if (isMyPocket) {
			// The database read runs on the UI thread, and setList follows at once.
			getPocketList();
			setList();
		} else {
			new GetGuideList().execute();
		}
	}

	private void init() {
		ImageView title_image = (ImageView) findViewById(R.id.title);
		ImageView title_icon = (ImageView) findViewById(R.id.title_icon);
		TextView title_text = (TextView) findViewById(R.id.title_text);

		title_image.setBackgroundResource(R.drawable.tt_pk);
		title_icon.setBackgroundResource(R.drawable.ico_menu05_s);
		title_text.setText(getIntent().getStringExtra("title"));

		findViewById(R.id.sub_title_area).setVisibility(View.GONE);
		progress = findViewById(R.id.progress);
	}

	/** The downloaded articles of this category. */
	private void getPocketList() {
		DBDownloaded dbDn = new DBDownloaded(context);
		dbDn.open();
		Cursor cursor = dbDn.selectGuide(CmsDataSet.GUIDE_MCAT_SELECTER[position]);
		// Each cursor row appends to items and pocketData together, so both lists keep the same
		// index for an article.
		while (cursor.moveToNext()) {
			DataFormat.categoryData item = new DataFormat.categoryData();
			item.detail_code = cursor.getString(cursor.getColumnIndex("DETAIL_CODE"));
			item.title = cursor.getString(cursor.getColumnIndex("TITLE"));
			items.add(item);
			pocketData.add(new String[] { cursor.getString(cursor.getColumnIndex("SUB_TITLE")),
					cursor.getString(cursor.getColumnIndex("DESCRIPTION")),
					cursor.getString(cursor.getColumnIndex("IMAGE_PATH")) });
		}
		cursor.close();
		dbDn.close();
	}

	private void setList() {
		progress.setVisibility(View.GONE);
		// A new adapter over items on each call, so every row added before this call is shown.
		listView.setAdapter(new GuideAdapter(context, R.layout.list_guide_item, items));
	}

	private void moveActivity(int pos) {
		Intent intent = new Intent(activity, ActivityGuideDetail.class);
		intent.putExtra("title", items.get(pos).title);
		intent.putExtra("detail_code", items.get(pos).detail_code);
		intent.putExtra("position", pos);
		// Only downloaded articles carry their stored texts; an online article is fetched by
		// detail_code instead.
		if (isMyPocket) {
			intent.putExtra("isMyPocket", true);
			intent.putExtra("sub_title", pocketData.get(pos)[0]);
			intent.putExtra("description", pocketData.get(pos)[1]);
			intent.putExtra("image_path", pocketData.get(pos)[2]);
		}
		startActivity(intent);
	}

	class GetGuideList extends AsyncTask<Void, Void, Boolean> {
		ArrayList<DataFormat.categoryData> list;

		@Override
		protected Boolean doInBackground(Void... params) {
			// The category's codes; when there is more than one, the flag passed after them is
			// true.
			String[] mcats = CmsDataSet.GUIDE_MCAT_SELECTER[position];
			InputStream in = new CMSDataManager().getTravelGuideList(CmsDataSet.HANA_TOUR_DATA_MANAGER_CITY_CODE_ALL,
					CmsDataSet.HANA_TOUR_DATA_MANAGER_GUIDE_CATEGORY_LIST, mcats, mcats.length > 1, 1, PAGE_SIZE);
			// A failed request returns false, so onPostExecute hides the spinner and shows the
			// network error without setting an adapter.
			if (in == null) {
				return false;
			}
			// The parsed rows stay in list until onPostExecute, which copies them into items on
			// the UI thread.
			list = new CMSParser("").getCategoryData(in, 10);
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (result) {
				// Added here rather than in doInBackground, so items, which the adapter holds,
				// changes only on the UI thread.
				items.addAll(list);
				setList();
			} else {
				progress.setVisibility(View.GONE);
				Toast.makeText(context, R.string.internet_check_error, Toast.LENGTH_SHORT).show();
			}
		}
	}

	private class GuideAdapter extends ArrayAdapter<DataFormat.categoryData> {

		public GuideAdapter(Context context, int textViewResourceId, ArrayList<DataFormat.categoryData> list) {
			super(context, textViewResourceId, list);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			if (v == null) {
				// Always inflates list_guide_item, whatever resource the constructor was given;
				// recycled views are reused as they are.
				v = LayoutInflater.from(getContext()).inflate(R.layout.list_guide_item, null);
			}
			((TextView) v.findViewById(R.id.list_text)).setText(getItem(position).title);
			return v;
		}
	}
}

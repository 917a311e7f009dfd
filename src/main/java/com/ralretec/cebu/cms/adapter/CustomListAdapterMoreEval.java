/*
 * Builds the list rows for reviews: writer, date, comment, a five-star average and per-category
 * grades chosen by the adapter's type. getView fills a recycled row through its ViewHolder and,
 * when an entry has a FILE_NAME but no bitmap yet, starts that row's ImageDownloader. The
 * downloader fetches and scales the picture into the shared XmlData entry off the UI thread, then
 * posts message 0 to the supplied Handler. Later getView calls find the cached bitmap and show it
 * directly. One more position can be queued on a running downloader and is fetched by a fresh task
 * when it finishes.
 */
package com.ralretec.cebu.cms.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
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
import java.util.HashMap;

public class CustomListAdapterMoreEval extends ArrayAdapter<Object> {
	private ArrayList<XmlData> items;
	/**
	 * Field initializers run after the super constructor, so getContext() already returns the
	 * context passed in here.
	 */
	LayoutInflater inflater = (LayoutInflater) getContext()
			.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	TextView tv1, tv2, tv3, tv4;

	ImageView imv1, imv2;
	View v;
	int type;

	Context context;

	Handler updateHandler;

	public CustomListAdapterMoreEval(Context context, int textViewResourceId,
			ArrayList items, int type, Handler updateHandler) {
		super(context, textViewResourceId, items);
		this.items = items;
		this.type = type;
		this.updateHandler = updateHandler;
		this.context = context;
	}

	@Override
	public XmlData getItem(int position) {
		return items.get(position);
	}

	/**
	 * Appends to the same list getItem, getCount and getView read, so later calls see the new
	 * rows.
	 */
	public void addItem(ArrayList<XmlData> xmlData) {
		items.addAll(xmlData);
	}

	@Override
	public int getCount() {
		return (items == null) ? 0 : items.size();
	}

	/**
	 * Caches one row's child views so a recycled row skips the findViewById lookups.
	 */
	static class ViewHolder {
		ImageView image;
		TextView writerName;
		/**
		 * The five star images in order; index i stands for the (i+1)th star.
		 */
		ImageView[] starts;
		TextView pointAvg;
		TextView pointDetail;
		TextView comment;
		TextView writeTime;
		ImageDownloader downloader;
		// the position the downloader was last asked for
		int downloadPosition = -1;
	}

	@Override
	public View getView(int position, View convertView, final ViewGroup parent) {
		FrameLayout view = (FrameLayout) convertView;
		ViewHolder holder = null;
		if (view == null) {
			view = (FrameLayout) inflater.inflate(R.layout.detail_eval_list,
					parent, false);

			// Review rows in this list never show the write-appraisal control.
			view.findViewById(R.id.write_appraisal).setVisibility(View.GONE);
			holder = new ViewHolder();
			holder.image = (ImageView) view.findViewById(R.id.image);
			holder.writerName = (TextView) view.findViewById(R.id.eval_id);

			holder.starts = new ImageView[5];
			holder.starts[0] = (ImageView) view.findViewById(R.id.rating_1);
			holder.starts[1] = (ImageView) view.findViewById(R.id.rating_2);
			holder.starts[2] = (ImageView) view.findViewById(R.id.rating_3);
			holder.starts[3] = (ImageView) view.findViewById(R.id.rating_4);
			holder.starts[4] = (ImageView) view.findViewById(R.id.rating_5);

			holder.pointAvg = (TextView) view.findViewById(R.id.eval_point_total);
			holder.pointDetail = (TextView) view.findViewById(R.id.eval_point_detail);
			
			holder.comment = (TextView) view.findViewById(R.id.eval_comment);
			holder.comment.setMaxLines(4);
			holder.writeTime = (TextView) view.findViewById(R.id.eval_time);
			// Each row view gets one downloader when the view is inflated. An AsyncTask can run
			// only once, so later rows that reuse this view end up in the catch below.
			holder.downloader = new ImageDownloader();
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		XmlData xmlData = items.get(position);
		HashMap<String, String> sector = xmlData.sector;

		// A non-null bitmap was stored on the entry by an earlier download and is shown without
		// any network access.
		final Bitmap bm = xmlData.image;
		if (bm == null) {
			holder.image.setImageResource(R.drawable.photo_prod_s);

			
			String imgUrl = xmlData.sector.get("FILE_NAME");
			if (imgUrl != null && !imgUrl.equals("")) {

				holder.image.setImageResource(R.drawable.photo_prod_s);
				try {
					holder.downloader.execute(position + "");
				} catch (IllegalStateException e) {
					// the task already ran: once it has finished, a view that now shows another
					// position gets a new task; while it runs, the position is queued for it
					if (holder.downloader.getStatus() == AsyncTask.Status.FINISHED
							&& holder.downloadPosition != position) {
						// Replaces the finished task, because an AsyncTask instance cannot be
						// executed twice.
						holder.downloader = new ImageDownloader();
						holder.downloader.execute(position + "");
					} else {
						// Records the position on the task so onPostExecute starts a new download
						// for it.
						holder.downloader.cancel(position + "");
					}
				}
				holder.downloadPosition = position;

			}

		} else {
			holder.image.setImageBitmap(bm);
		}

		// DATA_GRADEAVG must be present and numeric; unlike the category grades below it gets no
		// fallback to 0.
		float gradeAvg = Float.parseFloat(sector.get("DATA_GRADEAVG"));
		for (int i = 0; i < holder.starts.length; i++) {
			// Each star compares the average with its own range. For 3.5, stars 0 to 2 are full,
			// star 3 (3.5 lies between 3 and 4) is half and star 4 is empty; for exactly 3.0, star
			// 3 is empty because 3.0 is not greater than 3.
			if (gradeAvg > i && gradeAvg < i + 1) {
				holder.starts[i].setBackgroundResource(R.drawable.star_s_half);
			} else if (gradeAvg > i) {
				holder.starts[i].setBackgroundResource(R.drawable.star_s_full);
			} else {
				holder.starts[i].setBackgroundResource(R.drawable.star_s_empty);
			}
		}
		holder.pointAvg.setText(String.valueOf(gradeAvg));
		holder.writerName.setText(sector.get("WRITER_NAME"));
		holder.comment.setText(sector.get("CONTENT"));
		holder.writeTime.setText(sector.get("WRITE_DAY"));

		String strPoint = "";
		float[] points = null;
		String[] pointTitle = null;
		// The type selects which grade keys are read; any other type leaves pointTitle and points
		// null and the detail line empty.
		if (type == 0) { //레스토랑
			pointTitle = new String[] { "TASTY_GRADE", "SERVICE_GRADE",
					"PRICE_GRADE", "FACILITY_GRADE" };

		} else if (type == 3) { //리조트
			pointTitle = new String[] { "POSITION_GRADE", "BREAKFAST_GRADE",
					"ROOM_GRADE", "SERVICE_GRADE" };
		}else if (type == 4) { //올레
			pointTitle = new String[] { "VIEW_LEVEL", "DIFF_LEVEL",
					"ROOM_GRADE", "SERVICE_GRADE" };
		}

		if (pointTitle != null) {
			points = new float[pointTitle.length];
			for (int i = 0; i < pointTitle.length; i++) {
				String v = sector.get(pointTitle[i]);
				// A missing key makes parseFloat throw NullPointerException and bad text throws
				// NumberFormatException; either way that grade shows as 0.0.
				try {
					points[i] = Float.parseFloat(v);
				} catch (NumberFormatException e) {
					e.printStackTrace();
					points[i] = 0f;
				} catch (NullPointerException e) {
					e.printStackTrace();
					points[i] = 0f;
				}
			}
		}

		String[] Title = context.getResources().getStringArray(
				R.array.arr_rating_title);
		String[] TitleL = context.getResources().getStringArray(
				R.array.arr_rating_title_lodge);
		String[] TitleO = context.getResources().getStringArray(
				R.array.arr_rating_title_olleh);

		// These branches match the ones that filled points, so points is non-null in each. Title
		// arrays are read from index 1, so index 0 of each string array is not used here.
		if (type == 0) {
			strPoint = "(" + Title[1] + " " + points[0] + " " + Title[2] + " "
					+ points[1] + " " + Title[3] + " " + points[2] + " "
					+ Title[4] + " " + points[3] + ")";
		} else if (type == 3) {
			strPoint = "(" + TitleL[1] + " " + points[0] + " " + TitleL[2]
					+ " " + points[1] + " " + TitleL[3] + " " + points[2] + " "
					+ TitleL[4] + " " + points[3] + ")";
		} else if (type == 4) {
			// For type 4 only the first two grades appear, e.g. "(A 4.0 B 3.5 )" with the titles
			// from arr_rating_title_olleh.
			strPoint = "(" + TitleO[1] + " " + points[0] + " " + TitleO[2]
					+ " " + points[1] + " )";
		}
		holder.pointDetail.setText(strPoint);

		return view;
	}
	
	/**
	 * Loads one entry's picture in the background. Progress is unused, and the result is the
	 * bitmap stored on the XmlData entry.
	 */
	class ImageDownloader extends AsyncTask<String, String, Void> {

		// position queued for another download after the current one, -1 if none
		int position = -1;

		@Override
		protected void onPreExecute() {

		}

		/**
		 * Only stores the position to fetch next; it does not stop the running download.
		 */
		public void cancel(String pos) {
			this.position = Integer.parseInt(pos);
		}

		@Override
		protected Void doInBackground(String... params) {

			XmlData xmlData = items.get(Integer.parseInt(params[0]));

			if (xmlData.image == null) {

				// The position being loaded now is dropped from the queue so it is not fetched
				// again afterwards.
				if (position == Integer.parseInt(params[0])) {
					position = -1;
				}

				String proImgUrl = xmlData.sector.get("FILE_NAME");

				if (proImgUrl == null) {

				} else {

					try {

						URL imageURL = new URL(proImgUrl);
						HttpURLConnection conn = (HttpURLConnection) imageURL.openConnection();
						BufferedInputStream bis = new BufferedInputStream(conn.getInputStream(), 10240);

						BitmapFactory.Options options = new BitmapFactory.Options();
						// Decodes at a quarter of the width and height, which cuts memory before
						// the resize to 320x480.
						options.inSampleSize = 4;
						Bitmap resized = BitmapFactory.decodeStream(bis,new Rect(0, 0, 0, 0), options);
						// A body that is not an image decodes to null and leaves the entry without one.
						if (resized != null)
							resized = Bitmap.createScaledBitmap(resized, 320, 480, true);
						xmlData.image = resized;
						
						bis.close();

					} catch (MalformedURLException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			return null;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(Void result) {

			// Runs on the UI thread after every run, even when nothing was downloaded.
			updateHandler.sendEmptyMessage(0);

			// The queued position is fetched by a new task, off the UI thread.
			if (position >= 0) {
				// A new task is needed because this one has already run.
				new ImageDownloader().execute(position + "");
			}

		}
	}
}

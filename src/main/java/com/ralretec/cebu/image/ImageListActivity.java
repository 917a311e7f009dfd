/*
 * Builds urlList and titleList from the intent. GetImages then resolves each URL to a local file
 * and a decoded bitmap in the background, and only afterwards is the list adapter set. fileList,
 * bitmapList and titleList stay index-aligned with urlList, because each gets one entry per URL in
 * the same order. The list has rows only after GetImages ends, so a tap always finds fileList
 * complete.
 */
package com.ralretec.cebu.image;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralretec.cebu.main.ActivityAreaMap;
import com.ralretec.cebu.utill.InitLayout;
import com.ralretec.cebu.utill.MyProgressDialog;
import com.ralretec.cebu.utill.ToLog;
import com.ralretec.cebupaid.R;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

/**
 * The photos of a place (ActivityDetailView) or of an Olle course (ActivityOllehDetail, with the
 * captions in "titleList"), one row each. A photo is read from the downloaded copy under
 * <ext>/data/ralretec/jeju/<type>/<sector>/ when the place was downloaded; otherwise it is fetched
 * from its URL and kept in the cache folder. A tap opens ImageGalleryActivity on those local files
 * at the tapped position.
 */
public class ImageListActivity extends Activity {
	Context context;
	int type, sector;
	/**
	 * path is the folder of downloaded copies for this type and sector, set in onCreate.
	 */
	String title, path;
	ArrayList<String> urlList = new ArrayList<String>();
	ArrayList<String> titleList = new ArrayList<String>();
	/** Local file of each photo, parallel to urlList. */
	ArrayList<String> fileList = new ArrayList<String>();
	/**
	 * A null entry stands for a file that could not be decoded; ImageAdapter shows a placeholder
	 * for it.
	 */
	ArrayList<Bitmap> bitmapList = new ArrayList<Bitmap>();
	ListView listView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_list);
		context = this;

		Intent intent = getIntent();
		type = intent.getIntExtra("type", 0);
		sector = intent.getIntExtra("sector", 0);
		title = intent.getStringExtra("title");
		ArrayList<String> urls = intent.getStringArrayListExtra("urlList");
		ArrayList<String> titles = intent.getStringArrayListExtra("titleList");
		// Download mode may pass null entries (DATA_URL0..n of one record); they are left out.
		for (int i = 0; urls != null && i < urls.size(); i++) {
			if (urls.get(i) != null && !urls.get(i).equals("")) {
				urlList.add(urls.get(i));
				// A caption stays with its URL by index, and a missing caption becomes empty. With
				// URLs {a, null, c} and captions {x, y, z}, urlList becomes {a, c} and titleList
				// becomes {x, z}.
				titleList.add(titles != null && i < titles.size() ? titles.get(i) : "");
			}
		}
		// For example, type 2 and sector 7 give <ext>/data/ralretec/jeju/2/7/.
		path = Environment.getExternalStorageDirectory().getAbsolutePath()
				+ "/data/ralretec/jeju/" + type + "/" + sector + "/";

		((ImageView) findViewById(R.id.title)).setBackgroundResource(ActivityAreaMap.map_title[type]);
		((ImageView) findViewById(R.id.title_icon)).setBackgroundResource(ActivityAreaMap.map_title_icon[type]);
		((TextView) findViewById(R.id.title_text)).setText(title);

		listView = (ListView) findViewById(R.id.image_listview);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent gallery = new Intent(context, ImageGalleryActivity.class);
				gallery.putExtra("type", type);
				gallery.putExtra("title", title);
				gallery.putExtra("position", position);
				// Passes local file paths, not URLs, under urlList; ImageGalleryActivity decodes
				// them as files.
				gallery.putExtra("urlList", fileList);
				startActivity(gallery);
			}
		});
		new InitLayout(context, this);

		new GetImages().execute();
	}

	/**
	 * Puts every photo on the device (a downloaded copy is used as it is) and decodes it for its
	 * row.
	 */
	class GetImages extends AsyncTask<Void, Void, Void> {
		MyProgressDialog progressDialog;

		@Override
		protected void onPreExecute() {
			progressDialog = MyProgressDialog.show(context, "", "", true, true, null);
		}

		@Override
		protected Void doInBackground(Void... params) {
			for (String url : urlList) {
				// The file name is the URL's last path segment, so ".../photos/a.jpg" is looked up
				// as a.jpg. Two URLs that end in the same name therefore share one file.
				String name = url.substring(url.lastIndexOf('/') + 1);
				File file = new File(path + name);
				// Looks for the downloaded copy first, then the cache folder, and only then goes
				// to the network.
				if (!file.exists()) {
					file = new File(getCacheDir(), name);
					if (!file.exists()) {
						download(url, file);
					}
				}
				// Added even when the download failed, which keeps the lists aligned; the row then
				// shows the placeholder.
				fileList.add(file.getAbsolutePath());
				bitmapList.add(BitmapFactory.decodeFile(file.getAbsolutePath()));
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			progressDialog.dismiss();
			// The adapter is set only now, after every file is resolved.
			listView.setAdapter(new ImageAdapter());
		}
	}

	/** Saves the URL's content to the file; a failure leaves no file. */
	void download(String url, File file) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			// Reads through a 10 KB buffer and writes chunks of up to 10 KB.
			InputStream in = new BufferedInputStream(conn.getInputStream(), 1024 * 10);
			FileOutputStream fos = new FileOutputStream(file);
			byte[] buf = new byte[1024 * 10];
			int n;
			while ((n = in.read(buf)) != -1) {
				fos.write(buf, 0, n);
			}
			fos.close();
			in.close();
		} catch (IOException e) {
			ToLog.ToLog("cebu", "photo download failed: " + url);
			// A partial file is deleted, so a later visit downloads it again instead of reusing
			// it.
			file.delete();
		}
	}

	class ImageAdapter extends ArrayAdapter<Bitmap> {

		ImageAdapter() {
			super(context, R.layout.list_image_item, bitmapList);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			if (v == null) {
				v = LayoutInflater.from(context).inflate(R.layout.list_image_item, null);
			}
			ImageView photo = (ImageView) v.findViewById(R.id.image_item_photo);
			if (getItem(position) != null) {
				photo.setImageBitmap(getItem(position));
			} else {
				photo.setImageResource(R.drawable.photo_prod_s);
			}
			((TextView) v.findViewById(R.id.image_item_title)).setText(titleList.get(position));
			return v;
		}
	}
}

/*
 * Reads the file list, start index and title from the intent, sets the title bar from the type,
 * and shows one decoded file at a time. The previous and next buttons move position within 0 to
 * size - 1 and redraw through show.
 */
package com.ralretec.cebu.image;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralretec.cebu.main.ActivityAreaMap;
import com.ralretec.cebu.utill.InitLayout;
import com.ralretec.cebupaid.R;

import java.util.ArrayList;

/**
 * Shows local image files one at a time, starting at "position", with previous and next. The
 * entries of "urlList" are file paths (ImageListActivity, the stored maps of ActivityDetailView's
 * download mode).
 */
public class ImageGalleryActivity extends Activity implements View.OnClickListener {
	/**
	 * type indexes ActivityAreaMap's title arrays; position is the index of the file on screen.
	 */
	int type, position;
	String title;
	ArrayList<String> urlList;
	ImageView image;
	TextView count;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_gallery);

		Intent intent = getIntent();
		type = intent.getIntExtra("type", 0);
		position = intent.getIntExtra("position", 0);
		title = intent.getStringExtra("title");
		urlList = intent.getStringArrayListExtra("urlList");

		((ImageView) findViewById(R.id.title)).setBackgroundResource(ActivityAreaMap.map_title[type]);
		((ImageView) findViewById(R.id.title_icon)).setBackgroundResource(ActivityAreaMap.map_title_icon[type]);
		((TextView) findViewById(R.id.title_text)).setText(title);

		image = (ImageView) findViewById(R.id.gallery_image);
		count = (TextView) findViewById(R.id.gallery_count);
		findViewById(R.id.gallery_prev).setOnClickListener(this);
		findViewById(R.id.gallery_next).setOnClickListener(this);
		new InitLayout(this, this);

		show();
	}

	/** Shows the image at position and "position / total". */
	void show() {
		// An empty list shows nothing and leaves the counter as it was laid out.
		if (urlList.size() == 0) {
			return;
		}
		// A file that cannot be decoded gives a null bitmap, which clears the image.
		image.setImageBitmap(BitmapFactory.decodeFile(urlList.get(position)));
		// The counter is one-based, so the third of five files shows "3 / 5".
		count.setText((position + 1) + " / " + urlList.size());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.gallery_prev:
			if (position > 0) {
				position--;
				show();
			}
			break;
		case R.id.gallery_next:
			// At the last file, next does nothing; with 3 files, position stays at 2.
			if (position < urlList.size() - 1) {
				position++;
				show();
			}
			break;
		}
	}
}

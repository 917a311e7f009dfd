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

import java.io.File;
import java.util.ArrayList;

/**
 * Shows local image files one at a time, starting at "position", with previous and next. An entry
 * of "urlList" is a file path (ImageListActivity, the stored maps of ActivityDetailView's download
 * mode) or a file name under "path".
 */
public class ImageGalleryActivity extends Activity implements View.OnClickListener {
	int type, position;
	String title, path;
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
		path = intent.getStringExtra("path");
		urlList = intent.getStringArrayListExtra("urlList");
		if (urlList == null) {
			urlList = new ArrayList<String>();
		}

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
		if (urlList.size() == 0) {
			return;
		}
		String name = urlList.get(position);
		File file = new File(name);
		if (!file.exists() && path != null) {
			file = new File(path + name.substring(name.lastIndexOf('/') + 1));
		}
		image.setImageBitmap(BitmapFactory.decodeFile(file.getAbsolutePath()));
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
			if (position < urlList.size() - 1) {
				position++;
				show();
			}
			break;
		}
	}
}

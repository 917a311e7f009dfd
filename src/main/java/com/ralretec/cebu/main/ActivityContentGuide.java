/*
 * Shows the content guide as a plain list built from the arr_content_guide string array, with its
 * title taken from the "title" extra. Tapping the first row opens the location-services dialog;
 * tapping any other row opens the privacy policy dialog. Either dialog shows only its positive
 * button, which closes it.
 */
package com.ralretec.cebu.main;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ralretec.cebu.utill.EventNotiDialog;
import com.ralretec.cebu.utill.InitLayout;
import com.ralretec.cebupaid.R;

import java.util.ArrayList;

public class ActivityContentGuide extends Activity {
	private EventNotiDialog dialog = null;
	private Context context;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide_list);
		context = this;

		new InitLayout(this, this);

		ImageView title_image = (ImageView) findViewById(R.id.title);
		ImageView title_icon = (ImageView) findViewById(R.id.title_icon);
		TextView title_text = (TextView) findViewById(R.id.title_text);

		title_image.setBackgroundResource(R.drawable.tt_pk);
		title_icon.setBackgroundResource(R.drawable.ico_setting);
		title_text.setText(getIntent().getStringExtra("title"));

		LinearLayout subTitleArea = (LinearLayout) findViewById(R.id.sub_title_area);
		// The sub-title area and the progress view are hidden at once because the list is static
		// and is shown without any loading.
		subTitleArea.setVisibility(View.GONE);

		View progress = findViewById(R.id.progress);
		progress.setVisibility(View.GONE);

		ListView listView = (ListView) findViewById(R.id.guide_list);
		listView.setSelector(getResources().getDrawable(
				R.drawable.selector_olleh));

		String[] itemStr = getResources().getStringArray(
				R.array.arr_content_guide);
		ArrayList<String> list = new ArrayList<String>();
		// Copies the array into an ArrayList, which the adapter's constructor takes.
		for (int i = 0; i < itemStr.length; i++)
			list.add(itemStr[i]);

		listView.setAdapter(new contentGuideAdapter(this,
				R.layout.list_setting, list));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (position == 0) {
					dialog = new EventNotiDialog(context);
					// Each tap creates a new dialog and stores it in the field, so the button
					// listener below always dismisses the dialog that was just shown.
					dialog.createLBSDialog();

				} else {

					dialog = new EventNotiDialog(context);
					dialog.createPrivacyPoilcyDialog();

				}
				dialog.positiveBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				// Hiding the negative button leaves one way to close the dialog: the positive
				// button.
				dialog.negativeBtn.setVisibility(View.GONE);
				dialog.show();

			}
		});

	}

	/**
	 * Inflates list_guide_item for each row rather than the layout id passed to the constructor;
	 * only the text is set, and the arrow is always hidden.
	 */
	private class contentGuideAdapter extends ArrayAdapter<String> {
		ArrayList<String> item;

		public contentGuideAdapter(Context context, int textViewResourceId,
				ArrayList<String> list) {
			super(context, textViewResourceId, list);
			item = list;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			// Inflates only when there is no recycled row, so scrolled-off rows are reused and
			// just get new text.
			if (v == null) {
				LayoutInflater vi;
				vi = (LayoutInflater) getContext().getSystemService(
						Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.list_guide_item, null);
			}

			TextView listText = (TextView) v.findViewById(R.id.list_text);
			listText.setText(item.get(position));

			ImageView arrow = (ImageView) v.findViewById(R.id.arrow);
			arrow.setVisibility(View.GONE);

			return v;
		}

	}
}

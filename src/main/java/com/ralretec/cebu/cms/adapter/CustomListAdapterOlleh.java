/*
 * Lists routes with a name, an intro line and an icon picked by row position from a fixed drawable
 * table. Rows are recycled through a ViewHolder. items can start null; getCount then reports 0,
 * and addItem adopts the first list it receives. getDetailCode and getList let callers read the
 * DATA_CONTENT_ID of a row or the whole list.
 */
package com.ralretec.cebu.cms.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralretec.cebu.cms.XmlData;
import com.ralretec.cebupaid.R;

import java.util.ArrayList;

public class CustomListAdapterOlleh extends ArrayAdapter<Object> {
	private ArrayList<XmlData> items;
	LayoutInflater vi;

	TextView titleView, content;
	int kind = 0;

	/* View Holder */
	static class ViewHolder {

		TextView titleView;
		TextView contentView;
		ImageView icon;

	}

	/**
	 * Icons are indexed by row position, so the table holds 28 entries and a row beyond index 27
	 * has no icon.
	 */
	int[] arr = { R.drawable.olle_route1, R.drawable.olle_route1_1,
			R.drawable.olle_route2, R.drawable.olle_route3,
			R.drawable.olle_route4, R.drawable.olle_route5,
			R.drawable.olle_route6, R.drawable.olle_route7,
			R.drawable.olle_route7_1, R.drawable.olle_route8,
			R.drawable.olle_route9, R.drawable.olle_route10,
			R.drawable.olle_route10_1, R.drawable.olle_route11,
			R.drawable.olle_route12, R.drawable.olle_route13,
			R.drawable.olle_route14, R.drawable.olle_route14_1,
			R.drawable.olle_route15, R.drawable.olle_route16,
			R.drawable.olle_route17, R.drawable.olle_route18,
			R.drawable.olle_route19,
			R.drawable.olle_route20, R.drawable.olle_route21,
			R.drawable.olle_route22,
			R.drawable.olle_route23, R.drawable.olle_route24 };

	public CustomListAdapterOlleh(Context context, int textViewResourceId,
			ArrayList items, int kind) {
		super(context, textViewResourceId, items);
		this.items = items;
		this.kind = kind;
		vi = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * Returns null when the position is out of range or the lookup throws for any other reason,
	 * instead of passing the exception on.
	 */
	public String getDetailCode(int position) {
		String code = null;
		try {
			code = items.get(position).sector.get("DATA_CONTENT_ID");
		} catch (Exception e) {
			e.printStackTrace();
		}

		return code;
	}

	@Override
	public int getCount() {
		return (items == null) ? 0 : items.size();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		ViewHolder holder = null;

		if (v == null) {
			v = vi.inflate(R.layout.list_olleh, parent, false);
			holder = new ViewHolder();
			holder.titleView = (TextView) v.findViewById(R.id.list_olleh_title);
			holder.contentView = (TextView) v
					.findViewById(R.id.list_olleh_subTitle);
			holder.icon = (ImageView) v.findViewById(R.id.list_olleh_icon);

			v.setTag(holder);

		} else {
			holder = (ViewHolder) v.getTag();
		}

		XmlData xmlData = items.get(position);

		String title = xmlData.sector.get("NAME");
		String content = xmlData.sector.get("INTRO");

		// For kind 4 the first character of the name is dropped, e.g. "X12 Route" shows "12
		// Route"; an empty name would throw here.
		if (kind == 4) {
			title = title.substring(1);
		}
		holder.titleView.setText(title);
		holder.contentView.setText(content);
		holder.icon.setBackgroundResource(arr[position]);

		return v;
	}

	/**
	 * With no list yet, the given list itself becomes items; otherwise its entries are appended.
	 */
	public void addItem(ArrayList<XmlData> mXmlData) {

		if (items == null) {
			items = mXmlData;
		} else {
			items.addAll(mXmlData);
		}

	}

	public ArrayList<XmlData> getList() {

		return items;
	}

}

/*
 * Feeds a list of XmlData rows, each showing NAME as its title and INTRO as its content, with an
 * optional category header above the first row of each group. addItem supplies or extends the rows
 * and, in its two-argument form, sets the group ends that getGroup reads. getView asks getGroup
 * about a row and the row before it to decide whether to show a header. The code getters return
 * the key of a tapped row.
 */
package com.ralretec.cebu.cms.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.ralretec.cebu.cms.XmlData;
import com.ralretec.cebupaid.R;

import java.util.ArrayList;

/**
 * Rows of a recommended course's stops, or of the places near an Olle trail. For the trail, the
 * count array of addItem gives where the food, sights, entertainment and lodging groups end, and the
 * first row of each group shows the group's name.
 */
public class CustomListAdapterRecomText extends ArrayAdapter<Object> {

	LayoutInflater vi;
	/**
	 * May be null until the first addItem. It is the same list object given to the constructor or
	 * adopted by addItem, so changes made through either reference show here.
	 */
	private ArrayList<XmlData> items;
	/**
	 * Cumulative group ends, set by the two-argument addItem; null means no headers are shown.
	 */
	private int[] count;
	private String[] groupNames;
	int layoutRes;
	/**
	 * Compared with 5 in getView, where that value removes the first character of each name.
	 */
	int kind = 0;

	public CustomListAdapterRecomText(Context context, int layoutRes, ArrayList items, int kind, Handler handler) {
		super(context, layoutRes, items);
		this.items = items;
		this.layoutRes = layoutRes;
		this.kind = kind;
		groupNames = context.getResources().getStringArray(R.array.arr_menu_text);
		vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * DATA_CODE of a course stop; null when position is out of range.
	 */
	public String getDetailCode(int position) {
		String code = null;
		try {
			code = items.get(position).sector.get("DATA_CODE");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return code;
	}

	/**
	 * DATA_DETAIL_CODE of a place near a trail; null when position is out of range.
	 */
	public String getOllehDetailCode(int position) {
		String code = null;
		try {
			code = items.get(position).sector.get("DATA_DETAIL_CODE");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return code;
	}

	/**
	 * Rows carry no distance, so the detail screen measures it itself.
	 */
	public String getDistance(int position) {
		return "";
	}

	@Override
	public int getCount() {
		return items == null ? 0 : items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position).image;
	}

	static class ViewHolder {
		TextView categoryView;
		TextView titleView;
		TextView contentView;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		View v = convertView;

		if (v == null) {
			v = vi.inflate(layoutRes, parent, false);
			holder = new ViewHolder();
			holder.categoryView = (TextView) v.findViewById(R.id.list_recom_detail_category);
			holder.titleView = (TextView) v.findViewById(R.id.list_recom_detail_title);
			holder.contentView = (TextView) v.findViewById(R.id.list_recom_detail_content);
			v.setTag(holder);
		} else {
			holder = (ViewHolder) v.getTag();
		}

		XmlData xmlData = items.get(position);
		String name = xmlData.sector.get("NAME");
		// Only kind 5 trims the name, dropping its first character.
		if (kind == 5) {
			name = name.substring(1);
		}
		holder.titleView.setText(name);
		holder.contentView.setText(xmlData.sector.get("INTRO"));

		int group = getGroup(position);
		// A header shows where a row's group differs from the previous row's group. With count {3,
		// 5, 5, 8}, rows 0–2 are group 0 and rows 3–4 are group 1. No row falls in group 2,
		// because its end equals the one before it. Rows 5–7 are group 3, so headers appear on
		// rows 0, 3 and 5.
		if (group >= 0 && (position == 0 || group != getGroup(position - 1))) {
			holder.categoryView.setText(groupNames[group]);
			holder.categoryView.setVisibility(View.VISIBLE);
		} else {
			// The header is hidden, not just emptied, because a recycled view may still carry a
			// header from an earlier row.
			holder.categoryView.setVisibility(View.GONE);
		}
		return v;
	}

	/**
	 * Index of the group (0 food, 1 sights, 2 entertainment, 3 lodging) that holds position, or -1
	 * without a count array. An empty group's end is 0, so it holds no position.
	 */
	private int getGroup(int position) {
		if (count == null) {
			return -1;
		}
		// Returns the first group whose end is greater than position; positions at or past the
		// last end get -1 and no header.
		for (int i = 0; i < count.length; i++) {
			if (position < count[i]) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * The first call adopts the caller's list; later calls append to it. The list is told at once,
	 * since the trail screen adds its rows without telling it.
	 */
	public void addItem(ArrayList<XmlData> mXmlData) {
		if (items == null) {
			items = mXmlData;
		} else {
			items.addAll(mXmlData);
		}
		notifyDataSetChanged();
	}

	public void addItem(ArrayList<XmlData> mXmlData, int[] count) {
		// Set before addItem so that its notifyDataSetChanged redraws with the new group ends.
		this.count = count;
		addItem(mXmlData);
	}
}

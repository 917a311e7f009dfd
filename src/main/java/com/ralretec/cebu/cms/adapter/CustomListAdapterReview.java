/*
 * Binds each XmlDataNaver in the adapter's list to one list_review row, and getURL returns the
 * link of a row. A recycled view reuses its ViewHolder, so the three TextViews are looked up only
 * when a view is first inflated.
 */
package com.ralretec.cebu.cms.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.ralretec.cebu.naver.XmlDataNaver;
import com.ralretec.cebupaid.R;

import java.util.ArrayList;

/**
 * Blog reviews of ActivityReviewList: title, description and blogger name per row.
 */
public class CustomListAdapterReview extends ArrayAdapter<XmlDataNaver> {
	LayoutInflater vi;

	public CustomListAdapterReview(Context context, ArrayList<XmlDataNaver> items) {
		super(context, R.layout.list_review, items);
		vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		ViewHolder holder;
		if (v == null) {
			v = vi.inflate(R.layout.list_review, null);
			holder = new ViewHolder();
			holder.titleView = (TextView) v.findViewById(R.id.review_title);
			holder.descriptionView = (TextView) v.findViewById(R.id.review_description);
			holder.bloggerView = (TextView) v.findViewById(R.id.review_blogger);
			v.setTag(holder);
		} else {
			holder = (ViewHolder) v.getTag();
		}
		// The item comes from the list given to the constructor, which ArrayAdapter holds.
		XmlDataNaver data = getItem(position);
		holder.titleView.setText(data.title);
		holder.descriptionView.setText(data.description);
		holder.bloggerView.setText(data.bloggername);
		return v;
	}

	/**
	 * Reads link from the same list entry that getView shows at this position.
	 */
	public String getURL(int position) {
		return getItem(position).link;
	}

	static class ViewHolder {
		TextView titleView, descriptionView, bloggerView;
	}
}

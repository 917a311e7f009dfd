/*
 * Shows rows with a title from the NAME field and body text from INTRO, using a ViewHolder kept in
 * each row's tag. getDetailCode returns a row's DATA_CODE, and addItem appends later pages to the
 * same list.
 */
package com.ralretec.cebu.cms.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.ralretec.cebu.cms.XmlData;
import com.ralretec.cebupaid.R;

import java.util.ArrayList;

public class CustomListAdapterRecomDetail extends ArrayAdapter<Object> {

	LayoutInflater vi;
	TextView titleView, content;
	private ArrayList<XmlData> items;
	int kind = 0;	

	public CustomListAdapterRecomDetail(Context context, int textViewResourceId, ArrayList items, int kind) {
		super(context, textViewResourceId, items);
		this.items = items;
		this.kind = kind;
		vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	 /**
	  * Returns null when position is out of range or the row has no DATA_CODE, because any
	  * exception is caught.
	  */
	 public String getDetailCode(int position) {
		 String code = null;
		 try{
			 code = items.get(position).sector.get("DATA_CODE");	
		 }catch(Exception e){
			 e.printStackTrace();
		 }
		 return code;		 
	 }
	
	@Override
	public int getCount() {
		return items == null ? 0 : items.size();
	}

	static class ViewHolder {
		TextView titleView;
		TextView contentView;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		View v = convertView;

		if (v == null) {
			// Inflating against parent without attaching gives the row its layout params from the
			// list.
			v = vi.inflate(R.layout.list_recom_detail, parent, false);
			holder = new ViewHolder();
			holder.titleView = (TextView) v.findViewById(R.id.list_recom_detail_title);
			holder.contentView = (TextView) v.findViewById(R.id.list_recom_detail_content);
			v.setTag(holder);
		} else {
			holder = (ViewHolder) v.getTag();
		}

		XmlData xmlData = items.get(position);

		String name = xmlData.sector.get("NAME");
		String intro = xmlData.sector.get("INTRO");

		// For kind 5 the first character is dropped, so "#Beach" shows as "Beach"; a missing NAME
		// makes substring throw.
		if (kind == 5) {
			name = name.substring(1);
		}

		holder.titleView.setText(name);
		holder.contentView.setText(intro);

		return v;
	}

	/**
	 * The first call adopts the given list; later calls append to it in place, with no change
	 * notification.
	 */
	public void addItem(ArrayList<XmlData> mXmlData) {
		if (items == null) { // 첫 호출시
			items = mXmlData;
		} else {
			items.addAll(mXmlData);
		}

	}
	
	/**
	 * Returns the live backing list, so changes to it affect the adapter.
	 */
	public ArrayList<XmlData> getList() {
		return items;
	}
}

/*
 * Renders notice rows: a title in the language chosen by kind, plus the input date. Titles can
 * hold several language versions separated by "<eng>", and kind picks the part when there is more
 * than one. Each row opens the local DBDownloaded database and shows the title in bold when the
 * database has no record of that notice.
 */
package com.ralretec.cebu.cms.adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Paint;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.ralretec.cebu.cms.XmlData;
import com.ralretec.cebu.utill.DBDownloaded;
import com.ralretec.cebupaid.R;

import java.util.ArrayList;

public class CustomListAdapterNotice extends ArrayAdapter<Object> {
	private ArrayList<XmlData> items;
	
	TextView titleView, dateView;
	View v;
	int kind=0;
	
	Context context;
	
	LayoutInflater vi;
	
	public CustomListAdapterNotice(Context context, int textViewResourceId, ArrayList items, int kind) {
		super(context, textViewResourceId, items);
		this.items = items;
		this.kind = kind;
		this.context = context;
		vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
	}

	
	@Override 
	public View getView(int position, View convertView, ViewGroup parent) {
		// v and the title and date views are adapter fields and are overwritten on every call.
		v = convertView;
		if (v == null) {
			v = vi.inflate(R.layout.list_notice, null);
		}
		XmlData xmlData = items.get(position);
		 
		// For "A<eng>B", the split gives ["A", "B"]; kind 1 shows "B", and a title without the
		// separator always shows its only part.
		String[] title = xmlData.sector.get("TITLE").split("<eng>");
		
			
		titleView = (TextView) v.findViewById(R.id.list_notice_text);
		
			titleView.setText((title.length >1 ? title[kind] : title[0]));
			titleView.setPaintFlags(Paint.DEV_KERN_TEXT_FLAG|Paint.ANTI_ALIAS_FLAG);
		 
		
		dateView = (TextView) v.findViewById(R.id.list_notice_date);
		dateView.setText(xmlData.sector.get("INP_DATE"));
		
		// The database is opened and closed on every getView call, so each call does its own
		// lookup.
		DBDownloaded dbDn = new DBDownloaded(context);
		dbDn.open();
		
		// notices not yet recorded in the local database are shown bold
		Cursor cursor = dbDn.notice((title.length >1 ? title[kind] : title[0]));
		// A count of zero means no stored row matches this title, and the fake-bold flag is added
		// to the paint flags already set above.
		if(cursor.getCount() == 0)
			titleView.setPaintFlags(titleView.getPaintFlags()|Paint.FAKE_BOLD_TEXT_FLAG);
		
			String s = (title.length >1 ? title[kind] : title[0]);
				Log.e("cebu", " count :: " + cursor.getCount());
				Log.w("cebu", " title :: " + s);
				
		cursor.close();
		dbDn.close();
		
 
		return v;
	}
}

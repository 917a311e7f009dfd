/*
 * Fills each list_recom row with an icon set from the item's d_int as background resource and a
 * title from its d_hprice, looking both views up on every bind.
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

public class CustomListAdapterRecom extends ArrayAdapter<Object> {

	LayoutInflater vi;
	View v;
	private ArrayList<XmlData> items;
	ImageView imv1,imv2;
	TextView tv1,tv2,tv3,tv4;
	int kind = 0; 
	
	public CustomListAdapterRecom(Context context, int textViewResourceId,
			ArrayList items,int kind) {
		super(context, textViewResourceId, items);
		this.items = items;
		this.kind = kind;
		vi = (LayoutInflater)getContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);	
		
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		    v = convertView;
		    if (v == null) {
		        // A fresh row is inflated only when no recycled view is offered; otherwise the
		        // recycled view is rebound.
		        v = vi.inflate(R.layout.list_recom, null);
		        
		    }	    
	        XmlData xmlData = items.get(position);	        
    		imv1 = (ImageView) v.findViewById(R.id.list_recom_icon);			        
    		tv1 = (TextView)v.findViewById(R.id.list_recom_title);         	        		
	         
    		// d_int is used as a drawable resource id for the icon background.
    		imv1.setBackgroundResource(xmlData.d_int);
    		tv1.setText(xmlData.d_hprice);


	        return v;
	    
	} 
    
  
}

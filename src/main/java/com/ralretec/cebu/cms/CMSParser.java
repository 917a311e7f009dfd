/*
 * Parses XML content streams with the XmlPullParser API into lists and objects for the app's
 * screens. GetXmlData walks a stream once and sorts each DATA element into one of several lists by
 * the last list element opened before it. It keeps those lists in fields, so the getters reflect
 * only the most recent GetXmlData call and return null before the first one. getCategoryData and
 * getGuideDetail are separate one-pass readers that build DataFormat objects and log each event.
 * All three stop at the first exception and return what they have built so far.
 */
package com.ralretec.cebu.cms;

import android.util.Log;

import com.ralretec.cebu.guide.DataFormat;

import java.io.InputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class CMSParser {
	String key1;
	
	ArrayList<XmlData> m_xmlData;	
	ArrayList<XmlData> mul_xmlData;	
	ArrayList<XmlData> boa_xmlData;	
	ArrayList<XmlData> cou_xmlData;	
	ArrayList<XmlData> cop_xmlData;

	ArrayList<XmlData> cat_xmlData;
	ArrayList<XmlData> datalist_xmlData;



	/**
	 * Routing code for a closing DATA element: 0 under a DATA_LIST, 1 to 4 after MULTIMEDIA_LIST,
	 * COUPON_LIST or COUPON, BOARD_LIST and COURSE_LIST, and 5 once a DATA_LIST has ended.
	 * GetXmlData does not reset it on entry, so a DATA that comes before the first DATA_LIST is
	 * routed by the value left from the previous call.
	 */
	int partArrayList = 0;
	String data;
	
	public CMSParser(String key1) {
		this.key1 = key1;
	}

	public ArrayList<XmlData> getCatData(){
		return cat_xmlData; 
	}
	
	public ArrayList<XmlData> getDatalist_xmlData() {
		return datalist_xmlData;
	}

	public void setDatalist_xmlData(ArrayList<XmlData> datalist_xmlData) {
		this.datalist_xmlData = datalist_xmlData;
	}

	public ArrayList<XmlData> getMul_xmlData() {
		return mul_xmlData;
	}

	public void setMul_xmlData(ArrayList<XmlData> mul_xmlData) {
		this.mul_xmlData = mul_xmlData;
	}

	public ArrayList<XmlData> getBoa_xmlData() {
		return boa_xmlData;
	}

	public void setBoa_xmlData(ArrayList<XmlData> boa_xmlData) {
		this.boa_xmlData = boa_xmlData;
	}

	public ArrayList<XmlData> getCou_xmlData() {
		return cou_xmlData;
	}

	public void setCou_xmlData(ArrayList<XmlData> cou_xmlData) {
		this.cou_xmlData = cou_xmlData;
	}

	public ArrayList<XmlData> getCop_xmlData() {
		return cop_xmlData;
	}

	public void setCop_xmlData(ArrayList<XmlData> cop_xmlData) {
		this.cop_xmlData = cop_xmlData;
	}

	/**
	 * Each call builds fresh lists and returns the main one. The other lists are read afterwards
	 * through the getters.
	 */
	public ArrayList<XmlData> GetXmlData(InputStream is, int stype) {
		m_xmlData = new ArrayList<XmlData>();
		mul_xmlData = new ArrayList<XmlData>();
		boa_xmlData = new ArrayList<XmlData>();
		cou_xmlData = new ArrayList<XmlData>();
		cop_xmlData = new ArrayList<XmlData>();
		datalist_xmlData = new ArrayList<XmlData>();
		cat_xmlData = new ArrayList<XmlData>();

		XmlData item = null;
		String text = null;
		// name of the most recent start tag; end-tag text is stored under it
		String tag = null;

		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			XmlPullParser xpp = factory.newPullParser();
			xpp.setInput(is, null);

			int eventType = xpp.getEventType();

			// True while the current DATA_LIST has TYPE=CAT. Its DATA items then go to cat_xmlData
			// instead of the main list.
			boolean isCat = false;
			
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_TAG:
					String debug = xpp.getName();
					
					
					String d_str = "<" + debug;
					for (int i = 0; i < xpp.getAttributeCount(); i++) {
						String name = xpp.getAttributeName(i);
						String value = xpp.getAttributeValue(i);
						
						d_str += " " + name + "=" + value;
					}
					tag = xpp.getName();

					// Opening a DATA_LIST resets routing to 0 and clears isCat. The list's own
					// attributes become an item with DATA_<name> keys, which is added to
					// datalist_xmlData straight away.
					if(tag.equals("DATA_LIST")){
						partArrayList = 0;
						if(isCat){
							isCat = false;
						}
						item = new XmlData();
						String name=null, value=null;

						for (int i = 0; i < xpp.getAttributeCount(); i++) {
							name = xpp.getAttributeName(i);
							value = xpp.getAttributeValue(i);
							if(name.equals("TYPE") && value.equals("CAT")){
								isCat = true;
							}
							item.sector.put("DATA_" + name, value);
						}
						
						
						
						if(item != null){
							datalist_xmlData.add(item);
						}
						
						
						
					}else if(tag.equals("DATA")){
						// A null or empty attribute value is stored as an empty string, so each
						// attribute present still gets a DATA_<name> key.
						item = new XmlData();
						String name=null, value=null;

						for (int i = 0; i < xpp.getAttributeCount(); i++) {
							name = xpp.getAttributeName(i);
							value = xpp.getAttributeValue(i);

							if(value != null&&!value.equals("")){
								item.sector.put("DATA_" + name, value);
							}
							else{
								item.sector.put("DATA_" + name, "");
							}
						}
					}else if(tag.equals("MULTIMEDIA_LIST")){
						m_xmlData.add(item);
						partArrayList = 1; 
					}else if(tag.equals("COUPON_LIST")){
						partArrayList = 2; 
					}else if(tag.equals("BOARD_LIST")){
						partArrayList = 3; 
					}else if(tag.equals("COURSE_LIST")){
						partArrayList = 4; 
					}else if(tag.equals("TYPE")){
						// TYPE, MULTIMEDIA, LODGE_TYPE and COORDINATE add their attributes to the
						// open item, prefixed with the tag name. For example, COORDINATE with
						// X="1" becomes COORDINATE_X=1.
						String name=null, value=null;
						for (int i = 0; i < xpp.getAttributeCount(); i++) {
							name = xpp.getAttributeName(i);
							value = xpp.getAttributeValue(i);
							item.sector.put("TYPE_" + name, value);
						}
					}else if(tag.equals("MULTIMEDIA")){
						String name=null, value=null;
						for (int i = 0; i < xpp.getAttributeCount(); i++) {
							name = xpp.getAttributeName(i);
							value = xpp.getAttributeValue(i);
							item.sector.put("MULTIMEDIA_" + name, value);
						}
					}else if(tag.equals("LODGE_TYPE")){
						String name=null, value=null;
						for (int i = 0; i < xpp.getAttributeCount(); i++) {
							name = xpp.getAttributeName(i);
							value = xpp.getAttributeValue(i);
							item.sector.put("LODGE_TYPE_" + name, value);
						}
					}else if(tag.equals("COORDINATE")){
						String name=null, value=null;
						for (int i = 0; i < xpp.getAttributeCount(); i++) {
							name = xpp.getAttributeName(i);
							value = xpp.getAttributeValue(i);
							item.sector.put("COORDINATE_" + name, value);
						}
					}else if(tag.equals("COUPON")){
						String name=null, value=null;
						for (int i = 0; i < xpp.getAttributeCount(); i++) {
							name = xpp.getAttributeName(i);
							value = xpp.getAttributeValue(i);
							item.sector.put("COUPON_" + name, value);
						}

						// A COUPON is also added to the main list and switches routing to 2. Its
						// item reference is dropped at its end tag.
						m_xmlData.add(item);
						partArrayList = 2; 
					}
				
					break;
				case XmlPullParser.TEXT:
					text = xpp.getText().trim();

					break;
				case XmlPullParser.END_TAG:
					// Text is keyed by the last start tag, not by the closing one. Example: in
					// <DATA><TEL>5</TEL></DATA>, TEL=5 is stored at </TEL>. At </DATA> the text is
					// null or trims to empty, so nothing more is stored.
					if (text != null && !text.equals("")) {
						
						// This text is keyed by the item's d_mallname, which SECTOR_NAME sets. So
						// SECTOR_NAME must close before CONTENT_CNT within the same item.
						if(tag.equals("CONTENT_CNT")){
							item.d_title = text;							
							item.sector.put(item.d_mallname, text);
						}else if(tag.equals("SECTOR_NAME")){
							data = text;
							item.d_mallname = text; 
						}else{
							if(item != null){
								item.sector.put(tag, text);
							}
						}
					}
					// Clearing the text stops one value from being stored again at the next end
					// tag when no text event comes between them.
					text = null;

					if(xpp.getName().equals("COUPON")){
						item = null;
					}else if(xpp.getName().equals("DATA_LIST")){
						partArrayList = 5; 
					}else if(xpp.getName().equals("DATA")){
						if(item != null){
							// Example: inside <DATA_LIST TYPE="CAT"> routing is 0 and isCat is
							// true, so each DATA goes to cat_xmlData. After that list closes,
							// routing is 5, so later DATA elements go to datalist_xmlData until
							// another DATA_LIST opens.
							switch(partArrayList){
							case 0:
								if(!isCat){
									m_xmlData.add(item);
								}else{
									cat_xmlData.add(item);
								}
								break;

							case 1: //미디어
								mul_xmlData.add(item);
								break;
	
							case 2://쿠폰 
								cop_xmlData.add(item);
								break;
							case 3: //게시판
								boa_xmlData.add(item);							
								break;
							case 4: //코스 
								cou_xmlData.add(item);																						
								break;
							case 5:
								datalist_xmlData.add(item);		
								break;							
							}
							
							
							item = null;						
						}
					}

					
					break;
				}
				eventType = xpp.next();
			}

		} catch (Exception e) {
		}
		setBoa_xmlData(boa_xmlData);
		setCop_xmlData(cop_xmlData);
		setCou_xmlData(cou_xmlData);
		setMul_xmlData(mul_xmlData);
		setDatalist_xmlData(datalist_xmlData);
		return m_xmlData;
	}
	
	/**
	 * Returns one categoryData for each DATA whose ID attribute is non-empty, with CODE as
	 * detail_code and the text of its NAME child as title. A DATA with no ID attribute makes
	 * equals throw, which returns the list built so far.
	 */
	public ArrayList<DataFormat.categoryData> getCategoryData(InputStream is, int stype) {
		
		String text = null;
		DataFormat.categoryData item = null;
		ArrayList<DataFormat.categoryData> data = new ArrayList<DataFormat.categoryData>();
		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			XmlPullParser xpp = factory.newPullParser();
			xpp.setInput(is, null);
			
			int eventType = xpp.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_TAG:
					try {Log.i("cebu"," === Starttag : " + xpp.getName());
					
					if(!xpp.getName().equals("DATA"))
						break;
					
					if(xpp.getAttributeValue(null, "ID").equals(""))
						break;
					
					if(item == null){
						item = new DataFormat.categoryData();
					}					
					
					item.detail_code = xpp.getAttributeValue(null, "CODE");					
					} catch (Exception e) {
						return data;
					}
					
					break;
				case XmlPullParser.TEXT:
				
					try {
						// Unlike GetXmlData, this text is not trimmed, and every text event
						// overwrites it. NAME therefore takes the last text seen before </NAME>.
						text = xpp.getText();
						
						Log.i("cebu"," text : " + text);
						
					} catch (Exception e) {
						return data;
					}
					
					break;
				case XmlPullParser.END_TAG:
					

					
					try {Log.i("cebu"," === Endtag : " + xpp.getName());
					// A DATA with an empty ID built no item, so its NAME and end tag are skipped.
					if(xpp.getName().equals("NAME") && item != null){
						item.title = text;
					}else if(xpp.getName().equals("DATA") && item != null){
						data.add(item);	
						item = null;
					}				
					} catch (Exception e) {
						return data;
					}
					break;
				}
				eventType = xpp.next();
			}

		} catch (Exception e) {
		}
		
		return data;
	}
	
	/**
	 * Fills one guideDetailData: each DATA start tag with exactly three attributes adds its URL to
	 * image_url. INTRO's text becomes sub_title, and the first CONTENT's text becomes description.
	 * The object is created up front, so a partly filled one is returned on an exception.
	 */
	public DataFormat.guideDetailData getGuideDetail(InputStream is) {
		
		String text = null;
		DataFormat.guideDetailData item = new DataFormat.guideDetailData();
		
		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			XmlPullParser xpp = factory.newPullParser();
			xpp.setInput(is, null);
			
			int eventType = xpp.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_TAG:
					try {Log.i("cebu"," === Starttag : " + xpp.getName());
					if(xpp.getName().equals("DATA")&&xpp.getAttributeCount()==3){
						String img_url = xpp.getAttributeValue(null,"URL");
						Log.i("cebu","URL : =================> "+img_url);
						item.image_url.add(img_url);
					}
					} catch (Exception e) {
						return item;
					}
					
					break;
				case XmlPullParser.TEXT:
					try {
						text = xpp.getText();
						Log.i("cebu"," text : " + text);
					
						
					} catch (Exception e) {
						return item;
					}
					
					break;
				case XmlPullParser.END_TAG:
					

					try {Log.i("cebu"," === Endtag : " + xpp.getName());
					if(xpp.getName().equals("INTRO")){
						item.sub_title = text;
					}else if(xpp.getName().equals("CONTENT")&&item.description==null){
						item.description = text;
					}				
					} catch (Exception e) {
						return item;
					}
					break;
				}
				eventType = xpp.next();
			}

		} catch (Exception e) {
		}
		
		return item;
	}
	
	
}

/*
 * Streams an XML feed of <item> elements into a list of XmlData records, one per item, using an
 * XmlPull parser. Each item's attributes and a fixed set of recognised child tags are copied into
 * the record's sector map; all other tags are ignored. A record is appended to the list when its
 * item's end tag is seen. Parsing stops at the end of the document or at the first exception, and
 * the items completed by then are returned.
 */
package com.ralretec.cebu.cms;

import java.io.InputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

//RealTimeList 파씽

public class RealTimeParser {
	



	/**
	 * Recreated on each GetXmlData call and returned as-is, so a later call does not change a list
	 * already returned.
	 */
	ArrayList<XmlData> m_xmlData;
	
	public ArrayList<XmlData> GetXmlData(InputStream is)
	{
		
		m_xmlData = new ArrayList<XmlData>();
		// The item currently being filled. It stays set after its end tag until the next item
		// starts.
		XmlData xmlData = null;
		try{
	            XmlPullParserFactory parserCreator = XmlPullParserFactory.newInstance();
	            XmlPullParser parser = parserCreator.newPullParser();
	            
	            // The stream is decoded as UTF-8 and is not closed here, so the caller keeps
	            // ownership of it.
	            parser.setInput(is,"utf-8");
	            int parseEvent = parser.getEventType();
	            while (parseEvent != XmlPullParser.END_DOCUMENT){
	                switch(parseEvent){
	                    case XmlPullParser.START_TAG:
	                        String tag = parser.getName();
	                        // Tag names are compared case-sensitively. Attributes are keyed "item"
	                        // plus the attribute name with no separator, so id="5" becomes itemid.
	                        if(tag.compareTo("item")==0)
	                        {
	                        		xmlData = new XmlData();
			                        for (int i = 0; i < parser.getAttributeCount(); i++) {
			                            xmlData.sector.put("item" + parser.getAttributeName(i), parser.getAttributeValue(i));
			                        }
	                        }
	                        else if(tag.compareTo("comment_id")==0)
	                        {
	                            // nextText returns the element's text and leaves the parser on its
	                            // end tag, so the following next() moves past it. It throws if the
	                            // element contains child elements, which ends parsing through the
	                            // catch below. A recognised tag met before any item start finds
	                            // xmlData null and ends parsing the same way.
	                            String name = parser.nextText();
	                            xmlData.sector.put("comment_id",name);
	                        }
	                        else if( tag.compareTo("memo_id")==0)
	                        {
	                            String name = parser.nextText();
	                            xmlData.sector.put("memo_id",name);
	                        }
	                        else if( tag.compareTo("TYPE")==0)
	                        {
	                            // TYPE contributes only its attributes, keyed "TYPE_<attr>"; its
	                            // text is not read.
	                            for (int i = 0; i < parser.getAttributeCount(); i++) {
	                                xmlData.sector.put("TYPE_" + parser.getAttributeName(i), parser.getAttributeValue(i));
	                            }
	                        }
	                        else if( tag.compareTo("twt_id")==0)
	                        {
	                            String name = parser.nextText();
	                            xmlData.sector.put("twt_id",name);
	                        }
	                        else if( tag.compareTo("content")==0)
	                        {
	                            String name = parser.nextText();
	                            xmlData.sector.put("content",name);
	                            
	                        }
	                        else if( tag.compareTo("img_path")==0)
	                        {
	                            String name = parser.nextText();
	                            xmlData.sector.put("img_path",name);
	                        }
	                        else if( tag.compareTo("mini_img_path")==0)
	                        {
	                            String name = parser.nextText();
	                            xmlData.sector.put("mini_img_path",name);
	                        }
	                        else if( tag.compareTo("thumb_img_path")==0)
	                        {
	                            String name = parser.nextText();
	                            xmlData.sector.put("thumb_img_path", name);
	                        }
	                        else if( tag.compareTo("date")==0)
	                        {
	                            String name = parser.nextText();
	                            xmlData.sector.put("date",name);
	                        }
	                        else if( tag.compareTo("usr_img")==0)
	                        {
	                            String name = parser.nextText();
	                            xmlData.sector.put("usr_img",name);
	                        }
	                        else if( tag.compareTo("source")==0)
	                        {
	                            String name = parser.nextText();
	                            xmlData.sector.put("source",name);
	                        }
	                        else if( tag.compareTo("link")==0)
	                        {
	                            String name = parser.nextText();
	                            xmlData.sector.put("link",name);
	                        }
	                        else if( tag.compareTo("twt_link")==0)
	                        {
	                            String name = parser.nextText();
	                            xmlData.sector.put("twt_link",name);
	                        }
	                        else if( tag.compareTo("hp_no")==0)
	                        {
	                            String name = parser.nextText();
	                            xmlData.sector.put("hp_no",name);
	                        }
	                        else if( tag.compareTo("scr_name")==0)
	                        {
	                            String name = parser.nextText();
	                            xmlData.sector.put("scr_name",name);
	                        }
	                        else if( tag.compareTo("recommend")==0)
	                        {
	                            String name = parser.nextText();
	                            xmlData.sector.put("recommend",name);
	                        }
	                        else if( tag.compareTo("reply_count")==0)
	                        {
	                            String name = parser.nextText();
	                            xmlData.sector.put("reply_count",name);
	                        }
	                        else if( tag.compareTo("memo_name")==0)
	                        {
	                            String name = parser.nextText();
	                            xmlData.sector.put("memo_name",name);
	                        }
	                        else if( tag.compareTo("memo_email")==0)
	                        {
	                            String name = parser.nextText();
	                            xmlData.sector.put("memo_email",name);
	                        }
	                        else if( tag.compareTo("comment_date")==0)
	                        {
	                            String name = parser.nextText();
	                            xmlData.sector.put("comment_date",name);
	                        }
	                        else if( tag.compareTo("comment_content")==0)
	                        {
	                            String name = parser.nextText();
	                            xmlData.sector.put("comment_content", name);
	                        }
	                        else if( tag.compareTo("comment_parent")==0)
	                        {
	                            String name = parser.nextText();
	                            xmlData.sector.put("comment_parent", name);
	                        }
	                        else if( tag.compareTo("return")==0)
	                        {
	                            String name = parser.nextText();
	                            xmlData.sector.put("return", name);
	                        }
	
	                        break;
	                    case XmlPullParser.END_TAG:
	                        if(parser.getName().compareTo("item")==0) {
	                        	// Appends the same object the child tags filled. A recognised tag
	                        	// appearing after this point but before the next item still writes
	                        	// into this already-listed record.
	                        	m_xmlData.add(xmlData);
	                        }
	                        break;
	                }
	                parseEvent = parser.next();
	            }
	         
	
	        }catch(Exception e){  }
			return m_xmlData;

		}
}

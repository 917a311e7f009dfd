/*
 * Reads XML from a stream with an XmlPullParser and turns it into value objects. voParser fills
 * one object of a caller-given class, and listParse builds a list of them; both call public
 * one-String setters found by reflection. nearSearchParser and markerInfoParser write MarkerVO
 * fields directly. Every public method first calls parser(is), which replaces the shared parser,
 * and the name field carries a pending property name from a start tag to the next text event.
 * Parse and I/O errors inside the event loop are printed, and the object or list filled so far is
 * returned.
 */
package com.ralretec.cebu.network;

import com.ralretec.cebu.location.MarkerVO;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class Xmlparser3 {

	
	/**
	 * Both are rebuilt by parser() at the start of each public method, so a new parse replaces the
	 * previous one and one instance cannot run two parses at once.
	 */
	private XmlPullParserFactory factory;
	private XmlPullParser xpp;
	/**
	 * Holds a pending setter or property name between a start tag and the following text event; it
	 * is shared by all methods and parser() does not reset it.
	 */
	private String name;
	private String tag = "Xmlparser3";

	/**
	 * Creates one instance of c through its no-argument constructor and fills it through public
	 * setters that take a String; a missing setter or a failing call is printed and skipped.
	 */
	public Object voParser(InputStream is, Class c) throws Exception{
		parser(is);
		Object vo = c.newInstance(); 
		
		try{
			int eventType = xpp.getEventType();

			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:

					// msg and stat store their first attribute's value as the property for the
					// next text, so <msg a="title">Hi</msg> ends in setTitle("Hi").
					if (xpp.getName().equals("msg")) {
						try{
							name = xpp.getAttributeValue(0);
						}catch(Exception e){
							e.printStackTrace();
						}
					}else if(xpp.getName().equals("clauses_list")){
						try {
							name = xpp.getAttributeName(0);
							// This uses the first attribute's name, not its value, and calls the
							// setter at once: an attribute count="3" becomes setCount("3").
							name = "set" + name.substring(0, 1).toUpperCase() + name.substring(1, name.length());
							Method m = c.getMethod(name, String.class);
							m.invoke(vo, xpp.getAttributeValue(0));
						} catch (Exception e) {
							e.printStackTrace();
						}
					}else if(xpp.getName().equals("card_id")){
						try {
							name = xpp.getAttributeName(0);
							name = "set" + name.substring(0, 1).toUpperCase() + name.substring(1, name.length());
							Method m = c.getMethod(name, String.class);
							m.invoke(vo, xpp.getAttributeValue(0));
						} catch (Exception e) {
							e.printStackTrace();
						}
						
					}else if(xpp.getName().equals("stat")){
						try{
							name = xpp.getAttributeValue(0);
						}catch(Exception e){
							e.printStackTrace();
						}
					}
					break;
				case XmlPullParser.TEXT:
					// Applies the name that msg or stat recorded, then clears it, so text with no name
					// pending, such as the indentation before the first msg, is skipped.
					if (name == null || name.equals("")) {
						break;
					}
					name = "set" + name.substring(0, 1).toUpperCase()
							+ name.substring(1, name.length());
					try {
						Method m = c.getMethod(name, String.class);
						m.invoke(vo, xpp.getText());
					} catch (Exception e) {
						
						e.printStackTrace();
					}
					name = "";

					break;
				}
				eventType = xpp.next();
			}

		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return vo;
	}
	
	/**
	 * Each start tag named cut creates a new instance of c, and its end tag appends that instance
	 * to the list. The listed child elements set a property from their next text event, with a
	 * setter name built without capitalizing, so SUBJECT calls setSUBJECT.
	 */
	public List listParse(InputStream is, Class c, String cut) throws Exception{
		List list = new ArrayList();
		parser(is);
		Object vo = null;
		Boolean applyText = false;	

		try {
			int eventType = xpp.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:
					// NUM records a name but does not set applyText, so its text is not applied on its
					// account.
					if (xpp.getName().equals("NUM") ) {
						name = xpp.getAttributeValue(0);
					}else if (xpp.getName().equals("SUBJECT") || xpp.getName().equals("CONTENT") || 
							xpp.getName().equals("CONTENT") || xpp.getName().equals("TASTY_GRADE") ||
							xpp.getName().equals("SERVICE_GRADE") || xpp.getName().equals("PRICE_GRADE") ||
							xpp.getName().equals("FACILITY_GRADE") || xpp.getName().equals("WRITER_MID") || 
							xpp.getName().equals("WRITER_NAME") || xpp.getName().equals("WRITE_DAY") || 
							xpp.getName().equals("SECTOR_NAME") || xpp.getName().equals("CONTENT_CNT") ||
							xpp.getName().equals("NAME") || xpp.getName().equals("ADDRESS") || 
							xpp.getName().equals("RESULT_DATA_TOTAL")) {
						name = xpp.getName();
						// applyText lets only the next text event be applied. It is cleared once the
						// setter is called.
						applyText = true;
					}else if(xpp.getName().equals(cut)){
						applyText = true;
						vo = c.newInstance(); 
						
						try{
							int count = xpp.getAttributeCount();
							for(int i=0; i<count; i++){
								name = xpp.getAttributeName(i);
								// Attribute names are used as written, so an attribute SEQ calls
								// setSEQ.
								name = "set"+name;
								Method m = c.getMethod(name, String.class);
								m.invoke(vo, xpp.getAttributeValue(i));	
								name = "";
							}
						}catch(Exception e){
							e.printStackTrace();
						}
						
					}else if(xpp.getName().equals("MULTIMEDIA")){
						// Only the third attribute (index 2) is applied. This branch sits outside
						// any catch, so a reflection failure here ends the call with an exception.
						name = xpp.getAttributeName(2);
						name = "set"+name;
						Method m = c.getMethod(name, String.class);
						m.invoke(vo, xpp.getAttributeValue(2));	
					}
					break;
				case XmlPullParser.TEXT:
					try {
						if(applyText){
							name = "set"+name;
							Method m = c.getMethod(name, String.class);
							m.invoke(vo, xpp.getText());
							name = "";
							applyText = false;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;

				case XmlPullParser.END_TAG:
					if (xpp.getName().equals(cut)) {
						list.add(vo);
					 }
					break;
				 }
				eventType = xpp.next();
			 }
		 } catch (XmlPullParserException e) {
			 e.printStackTrace();
		}  catch (IOException e) {
			e.printStackTrace();
			 }

		
		return list;
	}
	
	/**
	 * Builds one MarkerVO per DATA element, taking its code from the second attribute (index 1);
	 * the most recent DATA_LIST's first attribute decides its type.
	 */
	public ArrayList<MarkerVO> nearSearchParser(InputStream is) {
		
		parser(is);
		String listtype = "";
		ArrayList<MarkerVO> list = new ArrayList<MarkerVO>();
		MarkerVO vo=null;
		try {
			int eventType = xpp.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:
					if(xpp.getName().equals("DATA")){
						vo = new MarkerVO();
						vo.code=xpp.getAttributeValue(1);
						// With list type T, the type is the code's first two characters (code
						// AB123 gives AB); with H it is H; any other list type leaves type unset.
						if(listtype.equals("T")){
							vo.type=vo.code.substring(0, 2);
						}else if(listtype.equals("H")){
							vo.type="H";
						}
					}else if(xpp.getName().equals("COORDINATE")){
						// A marker joins the list only when its COORDINATE tag is read, with
						// latitude and longitude from the first and second attributes; a DATA
						// without a COORDINATE is left out.
						vo.lat=xpp.getAttributeValue(0);
						vo.lon=xpp.getAttributeValue(1);
						list.add(vo);
					}else if(xpp.getName().equals("DATA_LIST")){
						listtype=xpp.getAttributeValue(0);
					}
					
				break;
				case XmlPullParser.END_TAG:
				
					break;

				case XmlPullParser.TEXT:
					
					
					break;
				}
				eventType = xpp.next();
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return list;
		
	}
	
	/**
	 * Fills one MarkerVO from named tags. Text values are read by stepping one event past the
	 * start tag, so the text must follow the tag directly, and the loop's own next() then reaches
	 * the end tag. ADDR and ADDRESS both write address, and the later one wins.
	 */
	public MarkerVO markerInfoParser(InputStream is) {
		parser(is);
		MarkerVO vo = new MarkerVO();
		
		try {
			int eventType = xpp.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:
					
					if(xpp.getName().equals("NAME")){
						 eventType = xpp.next();
						vo.name= xpp.getText();
					}else if(xpp.getName().equals("ADDR")){
						 eventType = xpp.next();
						vo.address=xpp.getText();
					}else if(xpp.getName().equals("ADDRESS")){
						 eventType = xpp.next();
						vo.address=xpp.getText();
					}else if(xpp.getName().equals("MULTIMEDIA_LIST")){
						 // The two steps skip the whitespace after MULTIMEDIA_LIST to reach its
						 // first child. getName() is null on a text event, which is why it is
						 // checked, and only a DATA child's URL attribute is kept.
						 eventType = xpp.next();
						 eventType = xpp.next();
						if(xpp.getName() != null && xpp.getName().equals("DATA")){
						vo.imgurl=xpp.getAttributeValue(null, "URL");
						}
					}else if(xpp.getName().equals("INTRO")){
						eventType = xpp.next();
						vo.intro=xpp.getText();
					}else if(xpp.getName().equals("COORDINATE")){
						vo.lat=xpp.getAttributeValue(null, "LATITUDE");
						vo.lon=xpp.getAttributeValue(null, "LONGITUDE");
					}else if(xpp.getName().equals("COST")){
						eventType = xpp.next();
						vo.cost=xpp.getText();
					}
				
				
					
				break;
				case XmlPullParser.END_TAG:
					
					break;

				case XmlPullParser.TEXT:
					
					
					
					break;
				}
				eventType = xpp.next();
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return vo;
		
	}
	
	/**
	 * Creates a fresh namespace-aware pull parser over the stream, decoded with the platform
	 * default charset; an XmlPullParserException during setup is dropped, and xpp keeps its
	 * previous value.
	 */
	private void parser(InputStream is){
		
		try {
			factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			xpp = factory.newPullParser();

			xpp.setInput(new InputStreamReader(is));

		} catch (XmlPullParserException e) {
		}
		
	}
	
}

/*
 * Pull-parses an XML string in two ways: pullParser collects the text right after each DATA start
 * tag into messages, and XmlParser2 flattens the document into list as alternating tag-name and
 * text entries. Each call rebuilds the public field it fills.
 */
package com.ralretec.cebu.network;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class XmlParser {
	String tag = "XmlParser";
	/**
	 * Stays set across nested start tags and clears on the next TEXT event, including
	 * whitespace-only text.
	 */
	boolean initem = false;
	
	public String ItemName = "";
	public String ItemTitle ="";
	
	public List<String> messages = null;
	public ArrayList<String> list;
	
	public List<String> pullParser(String xml)
	{

		try { //한줄씩 읽기
				XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
				XmlPullParser xpp = factory.newPullParser();
				xpp.setInput(new StringReader(xml));  // setting the response XML as input
				int eventType = xpp.getEventType();     //이벤트타입을 가져와라
				
				while (eventType != XmlPullParser.END_DOCUMENT) {//문서의끝에 도달하기 전까지 
					switch (eventType) {
						case XmlPullParser.START_DOCUMENT:
							messages = new ArrayList<String>();
							break;
						case XmlPullParser.START_TAG:
							String name = xpp.getName();
							
							if (name.equals("DATA")) {
								initem = true;
							} 

							break;
						case XmlPullParser.TEXT:
							// only the text directly following a DATA tag is collected
							if(initem && xpp.getText() != null)
								messages.add(xpp.getText());
							
							initem = false;
							break;
					}
					eventType = xpp.next();
				}
				
			} catch (XmlPullParserException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		// On a fresh instance, this returns null if setup fails before the first event is handled.
		return messages;
	}
	
	public void XmlParser2(String xml)
	{
		try { //한줄씩 읽기
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			XmlPullParser xpp = factory.newPullParser();
			xpp.setInput(new StringReader(xml));
			int eventType = xpp.getEventType();     //이벤트타입을 가져와라
			list = new ArrayList<String>();

			
			// This moves past the first event after the document start without handling it. For
			// "<r><a>1</a></r>" the list ends as ["a", "1"].
			xpp.next();
			while (eventType != XmlPullParser.END_DOCUMENT) {//문서의끝에 도달하기 전까지 
				switch (eventType) {
					case XmlPullParser.START_TAG:
						tag = xpp.getName();
	
						break;
					case XmlPullParser.TEXT:
						String text = xpp.getText();
						// Text that follows an end tag is paired with the name of the last start
						// tag seen.
						list.add(tag);
						list.add(text);
						break;
				}
				eventType = xpp.next();
			}
			
			
		} catch (Exception e) {
		}
	}

	
}

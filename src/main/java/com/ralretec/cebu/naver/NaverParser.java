/*
 * Builds a blog search request from a search phrase, fetches the XML reply over HTTP and turns it
 * into a list of XmlDataNaver records. GetXmlData encodes the query and walks pull-parser events,
 * opening a record at each title tag and adding it to the list at each bloggerlink tag. removeTag
 * cleans markup out of titles and descriptions. The list lives in a field that every call
 * replaces, and that field is also the return value.
 */
package com.ralretec.cebu.naver;

import android.util.Log;

import com.ralretec.cebu.cms.CmsDataSet;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class NaverParser 
{
	/**
	 * Replaced at the start of each GetXmlData call, so a caller holding an earlier result keeps
	 * the old list.
	 */
	ArrayList<XmlDataNaver> m_xmlData;
	String apikey = "YOUR_NAVER_API_KEY";
	
	public ArrayList<XmlDataNaver> GetXmlData(String searchTxt, int count, int start, int type)// type 0 adds the restaurant keyword to the query
	{
		m_xmlData = new ArrayList<XmlDataNaver>();
		XmlDataNaver xmlData = null;
		String m_searchTxt = "";
		// URLEncoder also turns the '+' joiners into %2B and spaces into '+'. If encoding throws,
		// the query stays empty and the request still goes out.
		try {
			if(type == 0)
				m_searchTxt = URLEncoder.encode(searchTxt+"+"+CmsDataSet.HANA_TOUR_DATA_MANAGER_LOCATION+"+\ub9db\uc9d1","UTF8");
			else
				m_searchTxt = URLEncoder.encode(searchTxt+"+"+CmsDataSet.HANA_TOUR_DATA_MANAGER_LOCATION,"UTF8");
			
			Log.i("cebu"," searchTxt :: "+m_searchTxt+" // type :: "+type);
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		
		InputStream in = null;
		try 
		{
			URL url = new URL("http://openapi.naver.com/search?" +
					"key="+apikey+
					"&query="+m_searchTxt+
					"&display="+count+
					"&start="+start+
					"&target=blog"+
					"&sort=sim");
			
			
			XmlPullParserFactory parserCreator = XmlPullParserFactory.newInstance();
			XmlPullParser parser = parserCreator.newPullParser();
			in = url.openStream();
			// A null encoding lets the pull parser take the charset from the XML declaration or
			// use its default.
			parser.setInput(in, null);
			int parserEvent = parser.getEventType();
			
			while (parserEvent != XmlPullParser.END_DOCUMENT)
			{
				switch (parserEvent)
				{
					case XmlPullParser.START_TAG:
					
						String tag = parser.getName();
						if(tag.equals("title"))
						{
							// Each title opens a new record, so a title that has no bloggerlink
							// before the next title is discarded.
							xmlData = new XmlDataNaver();
							String titleSrc =  parser.nextText();
							titleSrc = removeTag(titleSrc);
							xmlData.title = titleSrc;
						}
						if(tag.equals("description"))
						{
							String name = parser.nextText();
							name = removeTag(name);
							xmlData.description = name;
						}
						if(tag.equals("bloggername"))
						{
							String name = parser.nextText();
							xmlData.bloggername = name;
						}
						if(tag.equals("link"))
						{
							String name = parser.nextText();
							xmlData.link = name;
						}
						if(tag.equals("bloggerlink"))
						{
							String name = parser.nextText();
							xmlData.bloggerlink = name;
							// Only records that reach a bloggerlink tag are returned.
							m_xmlData.add(xmlData);
						}
				}
				parserEvent = parser.next();
			}
			
			
		} catch(Exception e) {
			
		} finally {
			if(in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return m_xmlData;
	}
	
	public ArrayList<XmlDataNaver> GetXmlData(String searchTxt, int count, int type)// starts at the first result
	{
		return GetXmlData(searchTxt,count,1,type);
	}
	
	public String removeTag(String str)
    {
    	// A '<' switches copying off before the character is checked and a '>' switches it back on
    	// after, so both brackets and everything between them are dropped. For example,
    	// "a<b>c</b>" gives "ac", and an unclosed '<' drops the rest of the string.
    	String newStr = "";
    	char[] array = str.toCharArray();
    	boolean inTag = false;
    	
    	for(int i=0;i<array.length;i++)
    	{
    		if(array[i] == '<')
    		{
    			inTag = true;
    		}
    		
    		if (inTag == false)
    		{
    			newStr = newStr + array[i];
    		}
    		
    		if(array[i] == '>')
    		{
    			inTag = false;
    		}
    	}
    	
    	// Decoding runs after stripping, so "&lt;b&gt;" survives as "<b>". &amp; comes last, so
    	// "&amp;lt;" ends as "&lt;", not "<".
    	newStr = newStr.replaceAll("&lt;", "<");
    	newStr = newStr.replaceAll("&gt;", ">");
    	newStr = newStr.replaceAll("&amp;", "&");
    	newStr = newStr.replaceAll("&quot;", "\"");
    	
    	return newStr;
    }
}

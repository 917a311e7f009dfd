/*
 * Sends a search phrase to a blog search endpoint and parses the XML reply into XmlDataNaver
 * records, like the Naver parser but with a different URL and record boundary. GetXmlData encodes
 * the query, streams the response through a pull parser and fills records from title, description
 * and link tags. removeTag strips markup from titles and descriptions. Results live in a field
 * that each call replaces and returns.
 */
package com.ralretec.cebu.network;

import android.util.Log;

import com.ralretec.cebu.cms.CmsDataSet;
import com.ralretec.cebu.naver.XmlDataNaver;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class DaumParser 
{
	ArrayList<XmlDataNaver> m_xmlData;
	private static final String daumKey = "YOUR_DAUM_API_KEY";
	public ArrayList<XmlDataNaver> GetXmlData(String searchTxt, int type)// type 0 adds the restaurant keyword to the query
	{
		m_xmlData = new ArrayList<XmlDataNaver>();
		XmlDataNaver xmlData = null;
		String m_searchTxt = "";
		try {
			// The '+' joiners are encoded to %2B along with the text. If encoding fails, the query
			// is sent empty.
			if(type == 0)
				m_searchTxt = URLEncoder.encode(searchTxt+"+"+CmsDataSet.HANA_TOUR_DATA_MANAGER_LOCATION+"+\ub9db\uc9d1","UTF8");
			else
				m_searchTxt = URLEncoder.encode(searchTxt+"+"+CmsDataSet.HANA_TOUR_DATA_MANAGER_LOCATION,"UTF8");
			
			Log.i("cebu"," searchTxt :: "+m_searchTxt+" // type :: "+type);
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		
		InputStream in = null;
		// Any exception while fetching or parsing ends the loop, and the records added before it
		// are still returned.
		try 
		{
			// Only the key and query are sent, so result count and paging are left to the
			// service's defaults.
			URL url = new URL("http://apis.daum.net/search/blog?" +
					"apikey="+daumKey+
					"&q="+m_searchTxt);
			
			
			XmlPullParserFactory parserCreator = XmlPullParserFactory.newInstance();
			XmlPullParser parser = parserCreator.newPullParser();
			in = url.openStream();
			parser.setInput(in, null);
			int parserEvent = parser.getEventType();
			
			while (parserEvent != XmlPullParser.END_DOCUMENT)
			{
				switch (parserEvent)
				{
					case XmlPullParser.START_TAG:
					
						String tag = parser.getName();
						// Every start tag name is logged, not just the ones read below.
						Log.i("cebu",tag);
						if(tag.equals("title"))
						{
							// A title always starts a fresh record, and bloggername and
							// bloggerlink keep their empty defaults.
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
						if(tag.equals("link"))
						{
							String name = parser.nextText();
							xmlData.link = name;
						}
						// pubDate closes a record, so only title, description and link are kept.
						// The pubDate text itself is never read.
						if(tag.equals("pubDate"))
						{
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
	
	/**
	 * Same behaviour as NaverParser.removeTag. "a<b>c</b> &amp;lt;" becomes "ac &lt;".
	 */
	public String removeTag(String str)
    {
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
    	
    	newStr = newStr.replaceAll("&lt;", "<");
    	newStr = newStr.replaceAll("&gt;", ">");
    	newStr = newStr.replaceAll("&amp;", "&");
    	newStr = newStr.replaceAll("&quot;", "\"");
    	
    	return newStr;
    }
}

/*
 * One search result held as public strings, each starting empty rather than null.
 */
package com.ralretec.cebu.naver;

public class XmlDataNaver {
	public String title = "";
	public String link = "";
	public String bloggerlink = "";
	public String description = "";
	public String bloggername = "";
	public String total = "";
}

/*
 * Plain holders that the guide screens fill from the CMS parser: one list row and one article.
 */
package com.ralretec.cebu.guide;

import java.util.ArrayList;

public class DataFormat {

	public static class categoryData {
		public String detail_code;
		public String title;

		public categoryData() {
		}
	}

	public static class guideDetailData {
		public ArrayList<String> image_url = new ArrayList<String>();
		public String sub_title;
		public String description;

		public guideDetailData() {
		}
	}
}

/*
 * Holds one parsed record, chiefly the sector map from element or attribute names to text, and
 * lets it be passed in an Android Parcel.
 */
package com.ralretec.cebu.cms;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;

//XML 파싱 값 정보
public class XmlData implements Parcelable {
	public String d_title = "";
	public String d_link = "";
	public String d_mallname = "";
	public String d_lprice = "";
	public String d_image = "";
	public String d_hprice = "";
	public int d_int = 0;
	public Bitmap image;
	public Bitmap image2;//이미지 넣어둘 공간

	// 노드/속성 이름별 값
	public HashMap<String, String> sector = new HashMap<String, String>(1);

	protected void finalize() throws Throwable {
		if (image != null) {
			image = null;
		}

		if (image2 != null) {
			image2 = null;
		}

		super.finalize();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Only sector is written, so the d_ fields and the bitmaps come back at their default
		// values from createFromParcel.
		dest.writeMap(sector);
	}

	public static final Parcelable.Creator<XmlData> CREATOR = new Parcelable.Creator<XmlData>() {

		public XmlData createFromParcel(Parcel source) {
			XmlData result = new XmlData();
			// Reads with the system class loader, which is enough for the String keys and values
			// stored in sector.
			result.sector = source.readHashMap(ClassLoader
					.getSystemClassLoader());
			return result;
		}

		public XmlData[] newArray(int size) {
			return new XmlData[size];
		}

	};
}

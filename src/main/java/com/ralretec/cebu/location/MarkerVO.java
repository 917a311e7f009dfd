/*
 * Every field is a string, so callers parse lat and lon themselves, as CurrentLocToSpecLoc does
 * with Double.parseDouble.
 */
package com.ralretec.cebu.location;

/**
 * One place on a map, as Xmlparser3 reads it: nearSearchParser fills code, type, lat and lon,
 * markerInfoParser fills the place's name, address, image, intro, cost and coordinates.
 */
public class MarkerVO {

	public String code;
	public String type;
	public String lat;
	public String lon;
	public String name;
	public String address;
	public String imgurl;
	public String intro;
	public String cost;

	public MarkerVO() {
	}
}

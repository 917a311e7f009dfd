/*
 * Finds the vertex of a route that lies nearest to a given position, then measures the route's
 * length from that vertex to its last vertex. Each path entry is a "longitude,latitude" string.
 * getMinDistance calls calculateMinDistancePosition first and then sums the segment distances from
 * the returned index onward.
 */
package com.ralretec.cebu.olleh;

import com.google.android.maps.GeoPoint;
import com.ralretec.cebu.location.DistanceTwoPoint;
import com.ralretec.cebu.utill.ToLog;

import java.util.ArrayList;

public class GetMinDistanceOfCourse {
	
	// each entry is "longitude,latitude"
	private String[] path;
	
	private double myLat;
	
	private double myLon;
	
	public GetMinDistanceOfCourse(String[] path, double myLat, double myLon){

		this.path = path; 		
		this.myLat = myLat;
		this.myLon = myLon;
	}
	
	public int calculateMinDistancePosition(){
		
		// preDist is null until i == 0 sets it, so the comparison at i > 0 never unboxes null. The
		// strict < keeps the earliest index on ties, and an empty path returns 0.
		Float preDist = null;
		int minPostion = 0;
		ArrayList<GeoPoint> polyline = new ArrayList<GeoPoint>();
		
		for (int i = 0; i < path.length; i++) {
			String[] lngLat = path[i].split(",");
			
			double gp2Lat = Double.parseDouble(lngLat[1]);
			double gp2Lon = Double.parseDouble(lngLat[0]);
			Float postDist = new DistanceTwoPoint(gp2Lat, gp2Lon, myLat, myLon).distanceBetween();
			
			if(i > 0){
				if(postDist < preDist){
					preDist = postDist;
					minPostion = i;
				}
			}
			else
				preDist = postDist;
			
		}
		ToLog.ToLog("sy", "minPostion:::" + minPostion);
		return minPostion;
	}
	
	public Float getMinDistance(){
		
		int minPostion = calculateMinDistancePosition();
		
		Float totalDistance = 0.0f;
		
		String[] lngLat = path[minPostion].split(",");
		// Coordinates are held as integer microdegrees, truncated, so 10.3157 becomes 10315700.
		// Reading them back at the loop's next step loses anything past six decimals. An empty
		// path makes path[0] out of range.
		GeoPoint startGP = new GeoPoint((int)(Double.parseDouble(lngLat[1])*1E6),(int)(Double.parseDouble(lngLat[0])*1E6));
		
		GeoPoint gp1;
		GeoPoint gp2 = startGP;
		// When the nearest vertex is the last one, the loop never runs and the total stays 0.
		for (int i = minPostion+1; i < path.length; i++) {
			lngLat = path[i].split(",");
			gp1 = gp2;
			
			double gp2Lat = Double.parseDouble(lngLat[1]);
			double gp2Lon = Double.parseDouble(lngLat[0]);
			
			gp2 = new GeoPoint((int)(gp2Lat*1E6),(int)(gp2Lon*1E6));
			
			double gp1Lat = gp1.getLatitudeE6()/1E6;
			double gp1Lon = gp1.getLongitudeE6()/1E6;
			Float dis = new DistanceTwoPoint(gp1Lat, gp1Lon, gp2Lat, gp2Lon).distanceBetween();
			totalDistance += dis;
			
			ToLog.ToLog("sy", "totalDistance::: " + totalDistance*100000);
		}	
		
		return totalDistance;
	}
}

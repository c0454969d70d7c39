/*
 * Finds, over a list of map points, the widest gap in latitude or in longitude, in the integer E6
 * units the points report, and prints it.
 */
package com.welratra.portal.utils;

import com.baidu.mapapi.search.MKPoiInfo;

import java.util.ArrayList;

public class GeoPointUtil {
	
	
	/*
	 * 获得纬度的间隔
	 */
	public static int getLatSpan(ArrayList<MKPoiInfo> mkpoiInfos) {
		int maxLatSpan = 0;
		// Each pair is compared once, so the result is max minus min; e.g. 30000000, 30500000 and
		// 29800000 give 700000. An empty or one-point list gives 0.
		for (int i = 0; i < mkpoiInfos.size(); i++) {
			int latitude = mkpoiInfos.get(i).pt.getLatitudeE6(); //纬度
			for (int j = i + 1; j < mkpoiInfos.size(); j++) {
				int latSpan = Math.abs(latitude - mkpoiInfos.get(j).pt.getLatitudeE6());
				if (latSpan > maxLatSpan) {
					maxLatSpan = latSpan;
				}
			}
		}
		System.out.println("maxLatSpan=" + maxLatSpan);
		return maxLatSpan;
	}
	
	public static int getLonSpan(ArrayList<MKPoiInfo> mkpoiInfos) {
		int maxLonSpan = 0;
		for (int i = 0; i < mkpoiInfos.size(); i++) {
			int longitude = mkpoiInfos.get(i).pt.getLongitudeE6(); //经度
			for (int j = i + 1; j < mkpoiInfos.size(); j++) {
				int lonSpan = Math.abs(longitude - mkpoiInfos.get(j).pt.getLongitudeE6());
				if (lonSpan > maxLonSpan) {
					maxLonSpan = lonSpan;
				}
			}
		}
		System.out.println("maxLonSpan=" + maxLonSpan);
		return maxLonSpan;
	}

}

// Stand-in for Baidu's MKPoiInfo: one place (a POI of the data file, or a bus stop of a line).
package com.baidu.mapapi.search;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class MKPoiInfo {
	public String uid;
	public String name;
	public String phoneNum;
	public GeoPoint pt;
	public boolean hasCaterDetails;
}

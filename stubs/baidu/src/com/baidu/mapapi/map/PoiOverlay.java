// Stand-in for Baidu's PoiOverlay: holds a copy of the POIs it shows; onTap(i) is the tap on POI i
// (a subclass reacts to it; nothing calls it but the code or a test, since no map is drawn).
package com.baidu.mapapi.map;

import android.app.Activity;

import com.baidu.mapapi.search.MKPoiInfo;

import java.util.ArrayList;

public class PoiOverlay extends Overlay {
	private ArrayList<MKPoiInfo> pois = new ArrayList<MKPoiInfo>();

	public PoiOverlay(Activity activity, MapView mapView) {
	}

	public void setData(ArrayList<MKPoiInfo> data) {
		pois = new ArrayList<MKPoiInfo>(data);
	}

	public MKPoiInfo getPoi(int index) {
		return pois.get(index);
	}

	public boolean onTap(int index) {
		return false;
	}
}

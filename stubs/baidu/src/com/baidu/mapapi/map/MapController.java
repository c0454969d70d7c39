// Stand-in for Baidu's MapController: accepts zoom, gestures and moves; with no map drawn they change nothing.
package com.baidu.mapapi.map;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class MapController {
	MapController() {
	}

	public void setZoom(float zoom) {
	}

	public void setRotationGesturesEnabled(boolean on) {
	}

	public void setScrollGesturesEnabled(boolean on) {
	}

	public void animateTo(GeoPoint pt) {
	}
}

// Stand-in for Baidu's MKLine: the bus ride of a transit plan, from the boarding to the alighting stop.
package com.baidu.mapapi.search;

public class MKLine {
	private final String title;
	private final MKPoiInfo getOn, getOff;
	private final int numViaStops;

	MKLine(String title, MKPoiInfo getOn, MKPoiInfo getOff, int numViaStops) {
		this.title = title;
		this.getOn = getOn;
		this.getOff = getOff;
		this.numViaStops = numViaStops;
	}

	/** 0: bus (the only kind in the data file) */
	public int getType() {
		return 0;
	}

	public String getTitle() {
		return title;
	}

	public MKPoiInfo getGetOnStop() {
		return getOn;
	}

	public MKPoiInfo getGetOffStop() {
		return getOff;
	}

	public int getNumViaStops() {
		return numViaStops;
	}
}

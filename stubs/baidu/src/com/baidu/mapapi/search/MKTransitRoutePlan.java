// Stand-in for Baidu's MKTransitRoutePlan: walk (route 0) to the stop where line 0 boards, the ride,
// and walk (route 1) from beside the stop where it alights. Content: "boarding stop_line_alighting stop".
package com.baidu.mapapi.search;

public class MKTransitRoutePlan {
	private final MKRoute[] routes;
	private final MKLine[] lines;
	private final int distance, time;

	MKTransitRoutePlan(MKRoute walkToStop, MKLine line, int rideDistance, int rideTime, MKRoute walkFromStop) {
		routes = new MKRoute[] { walkToStop, walkFromStop };
		// Always one line and two walks here; Baidu's plans can hold several lines for trips with
		// transfers.
		lines = new MKLine[] { line };
		distance = walkToStop.getDistance() + rideDistance + walkFromStop.getDistance();
		time = walkToStop.getTime() + rideTime + walkFromStop.getTime();
	}

	public int getDistance() {
		return distance;
	}

	public int getTime() {
		return time;
	}

	public int getNumRoute() {
		return routes.length;
	}

	public MKRoute getRoute(int index) {
		return routes[index];
	}

	public int getNumLines() {
		return lines.length;
	}

	public MKLine getLine(int index) {
		return lines[index];
	}

	public String getContent() {
		return lines[0].getGetOnStop().name + "_" + lines[0].getTitle() + "_" + lines[0].getGetOffStop().name;
	}
}

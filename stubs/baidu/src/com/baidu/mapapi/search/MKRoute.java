// Stand-in for Baidu's MKRoute: a straight leg from start to end with its distance (m), time (s) and steps.
package com.baidu.mapapi.search;

import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.List;

public class MKRoute {
	private final GeoPoint start, end;
	private final int distance, time;
	private final List<MKStep> steps;

	MKRoute(GeoPoint start, GeoPoint end, int distance, int time, List<MKStep> steps) {
		this.start = start;
		this.end = end;
		this.distance = distance;
		this.time = time;
		this.steps = steps;
	}

	public GeoPoint getStart() {
		return start;
	}

	public GeoPoint getEnd() {
		return end;
	}

	public int getDistance() {
		return distance;
	}

	public int getTime() {
		return time;
	}

	public int getNumSteps() {
		return steps.size();
	}

	public MKStep getStep(int index) {
		return steps.get(index);
	}
}

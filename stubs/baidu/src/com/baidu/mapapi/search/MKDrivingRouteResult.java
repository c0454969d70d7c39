// Stand-in for Baidu's MKDrivingRouteResult: one driving plan.
package com.baidu.mapapi.search;

public class MKDrivingRouteResult {
	private final MKRoutePlan[] plans;

	MKDrivingRouteResult(MKRoutePlan plan) {
		plans = new MKRoutePlan[] { plan };
	}

	public MKRoutePlan getPlan(int index) {
		return plans[index];
	}
}

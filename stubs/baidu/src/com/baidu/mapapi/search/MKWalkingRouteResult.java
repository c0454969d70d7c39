// Stand-in for Baidu's MKWalkingRouteResult: one walking plan.
package com.baidu.mapapi.search;

public class MKWalkingRouteResult {
	private final MKRoutePlan[] plans;

	MKWalkingRouteResult(MKRoutePlan plan) {
		plans = new MKRoutePlan[] { plan };
	}

	public MKRoutePlan getPlan(int index) {
		return plans[index];
	}
}

// Stand-in for Baidu's MKRoutePlan: a walking or driving plan made of one route.
package com.baidu.mapapi.search;

public class MKRoutePlan {
	private final MKRoute[] routes;

	MKRoutePlan(MKRoute route) {
		routes = new MKRoute[] { route };
	}

	public MKRoute getRoute(int index) {
		return routes[index];
	}
}

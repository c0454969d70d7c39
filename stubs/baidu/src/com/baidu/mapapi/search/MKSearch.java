// Stand-in for Baidu's MKSearch: answers from the stand-in's data file (StandInData), posted to the
// main thread through the listener given to init. A method returns 0 when the request is taken and
// -1 when it lacks what it needs (then no answer comes).
// - poiSearchNearBy: POIs whose name, category or tags contain the keyword, within the radius, nearest
//   first, 10 a page; goToPoiPage pages through them; a page with nothing is error 100.
// - poiDetailSearch: error 0 for a known uid, else 100. reverseGeocode: type 1 with the data file's city.
// - walkingSearch / drivingSearch: one straight route start->end (great-circle distance), time at
//   1.2 m/s walking or 8 m/s driving, two steps.
// - transitSearch: per bus line, the fastest walk + ride (5 m/s) + walk (which starts a little off
//   the alighting stop, as a real search's walks may); kept when faster than walking all the way;
//   fastest first; none is error 100.
package com.baidu.mapapi.search;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.utils.DistanceUtil;
import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MKSearch {
	private static final int PAGE_SIZE = 10;
	private static final double WALK_SPEED = 1.2, CAR_SPEED = 8.0, BUS_SPEED = 5.0; // m/s
	private static final String[] DIRECTIONS = { "北", "东北", "东", "东南", "南", "西南", "西", "西北" };

	private final Handler handler = new Handler(Looper.getMainLooper());
	private MKSearchListener listener;
	private List<MKPoiInfo> found; // the last nearby search, for goToPoiPage

	private interface Answer {
		void to(MKSearchListener l);
	}

	public boolean init(BMapManager manager, MKSearchListener listener) {
		this.listener = listener;
		return true;
	}

	public void destory() {
		listener = null;
		handler.removeCallbacksAndMessages(null);
	}

	private int answer(final Answer a) {
		handler.post(new Runnable() {
			public void run() {
				if (listener != null) {
					a.to(listener);
				}
			}
		});
		return 0;
	}

	public int poiSearchNearBy(String key, final GeoPoint pt, int radius) {
		if (key == null || key.length() == 0 || pt == null) {
			return -1;
		}
		key = key.toLowerCase();
		found = new ArrayList<MKPoiInfo>();
		for (int i = 0; i < StandInData.POIS.size(); i++) {
			MKPoiInfo p = StandInData.POIS.get(i);
			if ((p.name.toLowerCase().contains(key) || StandInData.POI_WORDS.get(i).toLowerCase().contains(key))
					&& DistanceUtil.getDistance(pt, p.pt) <= radius) {
				found.add(p);
			}
		}
		Collections.sort(found, new Comparator<MKPoiInfo>() {
			public int compare(MKPoiInfo a, MKPoiInfo b) {
				return Double.compare(DistanceUtil.getDistance(pt, a.pt), DistanceUtil.getDistance(pt, b.pt));
			}
		});
		return goToPoiPage(0);
	}

	public int goToPoiPage(int index) {
		if (found == null) {
			return -1;
		}
		int from = index * PAGE_SIZE;
		final MKPoiResult res = index >= 0 && from < found.size()
				? new MKPoiResult(new ArrayList<MKPoiInfo>(found.subList(from, Math.min(from + PAGE_SIZE, found.size())))) : null;
		return answer(new Answer() {
			public void to(MKSearchListener l) {
				l.onGetPoiResult(res, 0, res == null ? 100 : 0);
			}
		});
	}

	public int poiDetailSearch(String uid) {
		if (uid == null) {
			return -1;
		}
		int error = 100;
		for (MKPoiInfo p : StandInData.POIS) {
			if (uid.equals(p.uid)) {
				error = 0;
			}
		}
		final int e = error;
		return answer(new Answer() {
			public void to(MKSearchListener l) {
				l.onGetPoiDetailSearchResult(0, e);
			}
		});
	}

	public int reverseGeocode(GeoPoint pt) {
		if (pt == null) {
			return -1;
		}
		final MKAddrInfo res = new MKAddrInfo();
		res.type = 1;
		res.addressComponents.city = StandInData.CITY;
		return answer(new Answer() {
			public void to(MKSearchListener l) {
				l.onGetAddrResult(res, 0);
			}
		});
	}

	/**
	 * This stub ignores the policy and always sorts plans by time; Baidu's MKSearch uses the
	 * policy to choose the ranking, such as time first or fewer transfers.
	 */
	public void setTransitPolicy(int policy) {
	}

	/**
	 * Ignored here as well; in Baidu's MKSearch the driving policy chooses between time, distance
	 * or fewer fees.
	 */
	public void setDrivingPolicy(int policy) {
	}

	public int walkingSearch(String startCity, MKPlanNode start, String endCity, MKPlanNode end) {
		if (start == null || end == null || start.pt == null || end.pt == null) {
			return -1;
		}
		final MKWalkingRouteResult res = new MKWalkingRouteResult(new MKRoutePlan(straight(start.pt, end.pt, WALK_SPEED, "步行")));
		return answer(new Answer() {
			public void to(MKSearchListener l) {
				l.onGetWalkingRouteResult(res, 0);
			}
		});
	}

	public int drivingSearch(String startCity, MKPlanNode start, String endCity, MKPlanNode end) {
		if (start == null || end == null || start.pt == null || end.pt == null) {
			return -1;
		}
		final MKDrivingRouteResult res = new MKDrivingRouteResult(new MKRoutePlan(straight(start.pt, end.pt, CAR_SPEED, "行驶")));
		return answer(new Answer() {
			public void to(MKSearchListener l) {
				l.onGetDrivingRouteResult(res, 0);
			}
		});
	}

	public int transitSearch(String city, MKPlanNode start, MKPlanNode end) {
		if (start == null || end == null || start.pt == null || end.pt == null) {
			return -1;
		}
		double walkAll = DistanceUtil.getDistance(start.pt, end.pt) / WALK_SPEED;
		List<MKTransitRoutePlan> plans = new ArrayList<MKTransitRoutePlan>();
		for (int n = 0; n < StandInData.LINE_STOPS.size(); n++) {
			List<MKPoiInfo> stops = StandInData.LINE_STOPS.get(n);
			MKTransitRoutePlan best = null;
			for (int i = 0; i < stops.size(); i++) {
				for (int j = 0; j < stops.size(); j++) {
					if (i == j) {
						continue;
					}
					int ride = 0;
					for (int k = Math.min(i, j); k < Math.max(i, j); k++) {
						ride += (int) Math.round(DistanceUtil.getDistance(stops.get(k).pt, stops.get(k + 1).pt));
					}
					MKTransitRoutePlan plan = new MKTransitRoutePlan(straight(start.pt, stops.get(i).pt, WALK_SPEED, "步行"),
							new MKLine(StandInData.LINE_TITLES.get(n), stops.get(i), stops.get(j), Math.abs(j - i)),
							ride, (int) Math.round(ride / BUS_SPEED),
							straight(new GeoPoint(stops.get(j).pt.getLatitudeE6() + 1, stops.get(j).pt.getLongitudeE6()), end.pt, WALK_SPEED, "步行"));
					if (best == null || plan.getTime() < best.getTime()) {
						best = plan;
					}
				}
			}
			if (best != null && best.getTime() < walkAll) {
				plans.add(best);
			}
		}
		Collections.sort(plans, new Comparator<MKTransitRoutePlan>() {
			public int compare(MKTransitRoutePlan a, MKTransitRoutePlan b) {
				return a.getTime() - b.getTime();
			}
		});
		final MKTransitRouteResult res = plans.isEmpty() ? null : new MKTransitRouteResult(plans);
		return answer(new Answer() {
			public void to(MKSearchListener l) {
				l.onGetTransitRouteResult(res, res == null ? 100 : 0);
			}
		});
	}

	// A straight leg: "从起点向东北出发，步行1234米", then "到达终点".
	private static MKRoute straight(GeoPoint a, GeoPoint b, double speed, String verb) {
		// Baidu's service plans routes along roads, whereas this stub measures one straight line
		// and gives a direction that is one of eight compass points.
		int distance = (int) Math.round(DistanceUtil.getDistance(a, b));
		double north = b.getLatitudeE6() - a.getLatitudeE6();
		double east = (b.getLongitudeE6() - a.getLongitudeE6()) * Math.cos(Math.toRadians(a.getLatitudeE6() / 1e6));
		int dir = (int) Math.round((Math.toDegrees(Math.atan2(east, north)) + 360) / 45) % 8;
		List<MKStep> steps = new ArrayList<MKStep>();
		steps.add(new MKStep("从起点向" + DIRECTIONS[dir] + "出发，" + verb + distance + "米"));
		steps.add(new MKStep("到达终点"));
		return new MKRoute(a, b, distance, (int) Math.round(distance / speed), steps);
	}
}

/*
 * Shows one of two things on a Baidu map, depending on the "mode" intent extra: the shared list of
 * search results as markers, or a route from the user's location to a chosen destination. A route
 * can be by transit, by car or on foot. In route modes, onCreate starts one asynchronous search,
 * and a listener inner class later handles the answer. That listener draws the route, fills the
 * bottom bar with time and distance, and builds a TransitPlanInfo or RouteInfo. Tapping the bottom
 * bar passes that model to a detail activity. The map engine, the start point, the destination and
 * the result list all come from static GlobalValues fields.
 */
package com.welratra.portal.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.MKGeneralListener;
import com.baidu.mapapi.map.MapController;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.RouteOverlay;
import com.baidu.mapapi.map.TransitOverlay;
import com.baidu.mapapi.search.MKDrivingRouteResult;
import com.baidu.mapapi.search.MKLine;
import com.baidu.mapapi.search.MKPlanNode;
import com.baidu.mapapi.search.MKPoiInfo;
import com.baidu.mapapi.search.MKRoute;
import com.baidu.mapapi.search.MKSearch;
import com.baidu.mapapi.search.MKTransitRoutePlan;
import com.baidu.mapapi.search.MKTransitRouteResult;
import com.baidu.mapapi.search.MKWalkingRouteResult;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.welratra.portal.adapter.MKSearchListenerAdapter;
import com.welratra.portal.domain.RouteInfo;
import com.welratra.portal.domain.TransitPlanInfo;
import com.welratra.portal.utils.UnitTranferUtil;
import com.welratra.portal.view.MyPoiOverlay;
import com.welratra.sjmeishi.R;
import com.welratra.szyoujiao.GlobalValues;

import java.util.ArrayList;

/**
 * Lifecycle methods pause and resume both the map view and the engine shared through GlobalValues,
 * so they must stay paired.
 */
public class MapActivity extends Activity {
	 private MapView mMapView = null;

	private TextView jtv_planType;
	private TextView jtv_routeTime;
	private TextView jtv_routeDistance;
	private LinearLayout jll_mapPageBottom;
	
 	/**
 	 * Created only in route modes, so it stays null in "search_result" mode; onDestroy checks for
 	 * that.
 	 */
 	private MKSearch mMKSearch = null;
	
	private MapController mMapController;

	// 公交信息Model
	private TransitPlanInfo transitPlanInfo;
	// 驾车、步行信息Model
	private RouteInfo routeInfo;
	// 换乘方案时，方案类型：transit 步行、驾车时，方案类型：route
	private String planType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The engine is built once and kept in a static field, so later instances of this activity
		// reuse it and skip checkKey.
		if (GlobalValues.mBMapMan == null) {
			checkKey();
		}

		setContentView(R.layout.activity_map_page);
		
		// Must run after setContentView, because findViewById only finds views once the layout has
		// been inflated.
		initView();
		mMapView = (MapView) findViewById(R.id.bmapsView);
		mMapView.setBuiltInZoomControls(true);
		mMapController = mMapView.getController();
		mMapController.setZoom(16.0F);
		
		mMapController.setRotationGesturesEnabled(true); 
		mMapController.setScrollGesturesEnabled(true); 

		// A missing or unknown mode takes the route branch; the bottom bar is shown and a search
		// object is created, but no query is started.
		String flag = getIntent().getStringExtra("mode");
		System.out.println("mapFlag=" + flag);
		 
		if ("search_result".equals(flag)) {
			/**
			 * 回调类
			 * 查询结果的底图覆盖物
			 */
			MyPoiOverlay poiOverlay = new MyPoiOverlay(MapActivity.this,mMapView, GlobalValues.mMkSearch);
			poiOverlay.setData(GlobalValues.mMkpoiInfos);
			// Clearing first leaves the result overlay as the only layer on the map.
			mMapView.getOverlays().clear();
			/**
			 * 将指定的回调类加载到图层控制中
			 */
			mMapView.getOverlays().add(poiOverlay);
			/**
			 * 必须调用
			 */
			mMapView.refresh();
			/**
			 * 定位到首条结果的位置
			 */
			for (MKPoiInfo info : GlobalValues.mMkpoiInfos) {
				{
					// Results without a coordinate are skipped; if none has one, the map keeps its
					// initial position.
					if (info.pt != null) {
						mMapController.animateTo(info.pt);
						break;
					}
				}
			}
		} else {
			// The summary bar is made visible only here, so it never appears in result-list mode.
			jll_mapPageBottom.setVisibility(View.VISIBLE);
			// 初始化搜索模块，注册事件监听
			mMKSearch = new MKSearch();
			// Search results come back later through this listener, not as return values, so the
			// views and models below are filled only after the callback runs.
			mMKSearch.init(GlobalValues.mBMapMan, new MySearchListenerAdapter());
			
			if ("transformRoute".equals(flag)) {
				// planType decides which model the detail tap opens; "route" covers both driving
				// and walking.
				planType = "transit";
				transitSearch(GlobalValues.cur_city);
			} else if ("driverRoute".equals(flag)) {
				planType = "route";
				driveSearch();
			} else if ("footRoute".equals(flag)) {
				planType = "route";
				footSearch();
			}
		}

	}
	
	/**
	 * 初始化
	 */
	private void initView(){
		jll_mapPageBottom = (LinearLayout)findViewById(R.id.jll_mapPageBottom);
		jtv_planType = (TextView)findViewById(R.id.jtv_planType);
		
		LinearLayout jll_goDetail = (LinearLayout)findViewById(R.id.jll_goDetail);
		jll_goDetail.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// Until a result callback has built a model, a tap does nothing. A transit plan is
				// used only while planType is "transit"; otherwise the route model is used.
				if("transit".equals(planType) && transitPlanInfo != null){
					intent.putExtra("transitPlanInfo", transitPlanInfo);
					intent.setClass(getApplicationContext(), TransitPlanItemProgressActivity.class);
					startActivity(intent);
				}else if(routeInfo != null){
					intent.putExtra("routeInfo", routeInfo);
					intent.setClass(getApplicationContext(), RouteInfoListActivity.class);
					startActivity(intent);
				}
			}
		});
		
		jtv_routeTime = (TextView)findViewById(R.id.jtv_routeTime);
		jtv_routeDistance = (TextView)findViewById(R.id.jtv_routeDistance);
	}

	/**
	 * 检测KEY
	 */
	private void checkKey() {
		// The listener only shows toasts; errors other than the two checked are ignored silently.
		GlobalValues.mBMapMan = new BMapManager(getApplication());
		GlobalValues.mBMapMan.init("YOUR_BAIDU_MAP_KEY",new MKGeneralListener() {
			@Override
			public void onGetPermissionState(int iError) {
				// 300: 授权失败
				if (iError == 300) {
					Toast.makeText(getApplicationContext(), "对不起，您没有地图访问权限",
							Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onGetNetworkState(int iError) {
				if (iError == 2) {
					Toast.makeText(getApplicationContext(), "请检查您的设备网络",
							Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/**
	 * 交通方案查询
	 * 
	 * @param city 城市
	 */
	private void transitSearch(String city) {
		MKPlanNode start = new MKPlanNode();
		// All three searches use the same start and end: the shared current location and the
		// shared destination's point.
		start.pt = GlobalValues.myLocationPoi;

		MKPlanNode end = new MKPlanNode();
		end.pt = GlobalValues.endPoit.pt;

		/**
		 * 设置换乘策略
		 */
		mMKSearch.setTransitPolicy(4);
		
		/**
		 * 发起检索
		 */
		mMKSearch.transitSearch(city, start, end);
	}
	
	/**
	 * 步行方案查询
	 */
	private void footSearch() {
		MKPlanNode start = new MKPlanNode();
		start.pt = GlobalValues.myLocationPoi;

		MKPlanNode end = new MKPlanNode();
		end.pt = GlobalValues.endPoit.pt;
		
		// Driving and walking pass null for the city and for the waypoint, so only the two points
		// define the query.
		mMKSearch.walkingSearch(null, start, null, end);
	}
	
	/**
	 * 驾车方案查询
	 */
	private void driveSearch() {
		MKPlanNode start = new MKPlanNode();
		start.pt = GlobalValues.myLocationPoi;

		MKPlanNode end = new MKPlanNode();
		end.pt = GlobalValues.endPoit.pt;
		 
		/**
		 * 设置驾乘路线策略
		 */
		mMKSearch.setDrivingPolicy(0);
		
		/**
		 * 发起驾乘检索
		 * (String city,MKPlanNode start, MKPlanNode way,MKPlanNode end)
		 */
		mMKSearch.drivingSearch(null, start, null, end);
	}
	
	/**
	 * 比较两个GeoPoint之间的模糊差值
	 * 
	 * @param old
	 * @param pt
	 * @param bias
	 */
	private boolean compareGeoPointAboutEquals(GeoPoint old, GeoPoint pt,int bias) {
		// Integer division drops the remainder, which snaps each coordinate down to a multiple of
		// bias. With bias 150, 22543099 and 22543149 both become 22543050 and count as equal.
		// 22543150 becomes 22543200 and does not, so two points one unit apart across a multiple
		// still differ.
		int o_latitude = old.getLatitudeE6() / bias * bias;
		int o_longitude = old.getLongitudeE6() / bias * bias;
		GeoPoint old_ = new GeoPoint(o_latitude, o_longitude);

		int r_latitude = pt.getLatitudeE6() / bias * bias;
		int r_longitude = pt.getLongitudeE6() / bias * bias;
		GeoPoint pt_ = new GeoPoint(r_latitude, r_longitude);

		return old_.equals(pt_);
	}

	/**
	 * 地图检索事件监听
	 */
	private class MySearchListenerAdapter extends MKSearchListenerAdapter {
		  
		@Override
		public void onGetTransitRouteResult(MKTransitRouteResult res,int error) {
			// For an ambiguous start or end, only a toast is shown: nothing is drawn and no model
			// is built, so the detail tap stays inert.
			if (error == 4) {
				// 起始点或终点有歧义
				Toast.makeText(getApplicationContext(),"搜索到多个结果", Toast.LENGTH_SHORT).show();
			} else {
				if (error != 0 || res == null) {
					Toast.makeText(getApplicationContext(), "抱歉，未找到结果",Toast.LENGTH_SHORT).show();
					return;
				}
				
				TransitOverlay routeOverlay = new TransitOverlay(MapActivity.this, mMapView);
				// The plan to show comes from the "planIndex" extra and defaults to the first
				// plan.
				int index = getIntent().getIntExtra("planIndex", 0);
				MKTransitRoutePlan plan = res.getPlan(index);
				 
				jtv_planType.setText("换乘方案");
				// The value is divided by 60 and rounded to whole units; for example 1530 becomes
				// 25.5 and then 26.
				int time = (int)Math.round(plan.getTime()/60.0);
				jtv_routeTime.setText(UnitTranferUtil.getTime(time));
				jtv_routeDistance.setText(UnitTranferUtil.getDistance_C(plan
				.getDistance()));
				
				routeOverlay.setData(plan);
				mMapView.getOverlays().clear();
				mMapView.getOverlays().add(routeOverlay);
				mMapView.refresh();
				mMapView.getController().animateTo(GlobalValues.myLocationPoi);
		
				transitPlanInfo = new TransitPlanInfo();
				transitPlanInfo.setDistance(plan.getDistance());
				transitPlanInfo.setTargetLocationName(GlobalValues.endPoit.name);
				
				// 换乘点数
				int lineNum = plan.getNumLines();
				// 路过点数
				int routeNum = plan.getNumRoute();

				ArrayList<String> posPoints = new ArrayList<String>();
				// The first step is built directly from the first walk and the first line's
				// boarding stop, so it assumes the plan has at least one of each.
				posPoints.add("步行" + plan.getRoute(0).getDistance() + "米,"+ "到达" + plan.getLine(0).getGetOnStop().name);
				
				String lineType = "";
				GeoPoint oldPt = plan.getRoute(0).getEnd();
				// Steps are chained through oldPt, the point where the last step ended. Each pass
				// adds every line that boards near oldPt, then every walk that starts near it, and
				// moves oldPt forward after each match. The pass count is lineNum + routeNum - 1;
				// with 2 lines and 3 walks, that is four passes after the first entry.
				for (int i = 1; i < lineNum + routeNum; i++) {
					// 获取换乘点
					for (int j = 0; j < lineNum; j++) {
						MKLine line = plan.getLine(j);
						GeoPoint pt = line.getGetOnStop().pt;
						// A boarding stop counts as matching when it falls in the same 150-unit
						// grid cell as oldPt.
						if (compareGeoPointAboutEquals(pt, oldPt, 150)) {
							switch (line.getType()) {
							case 0:
								lineType = "公交";
								break;
							default:
								lineType = "";
								break;
							}
							posPoints.add("乘坐" + lineType + line.getTitle()+ ",经过" + line.getNumViaStops() + "站到"
									+ line.getGetOffStop().name + "下车");
							oldPt = line.getGetOffStop().pt;
						}
					}
					// 获取路过点
					for (int j = 0; j < routeNum; j++) {
						MKRoute route = plan.getRoute(j);
						// Walks are matched loosely too: a walk need not start exactly at the
						// point where the preceding line alights.
						if (compareGeoPointAboutEquals(route.getStart(), oldPt, 150)) {
							String end = null;
							// The walk's end is named after a line whose boarding stop matches it;
							// if several match, the last one wins.
							for (int k = 0; k < lineNum; k++) {
								MKLine tline = plan.getLine(k);
								if (compareGeoPointAboutEquals(tline.getGetOnStop().pt, route.getEnd(), 150)) {
									end = plan.getLine(k).getGetOnStop().name;
								}
							}
							if (end == null) {
								// A walk that reaches no boarding stop is taken to end at the
								// final destination.
								end = "终点";
							}
							posPoints.add("步行" + route.getDistance() + "米,到达"+ end);
							oldPt = route.getEnd();
						}
					}

				}
				
				// The detail activity receives this ordered list through transitPlanInfo when the
				// bottom bar is tapped.
				transitPlanInfo.setTransitPlanDescriptions(posPoints);
				System.out.println("transitPlanInfo="+transitPlanInfo.toString());
			}
		}
		  
		@Override
		public void onGetDrivingRouteResult(MKDrivingRouteResult res,int error) {
			 // 起始点或终点有歧义(4)时不处理
			 if (error != 4) {
			 if (error != 0 || res == null) {
				 Toast.makeText(getApplicationContext(), "抱歉，未找到结果",Toast.LENGTH_SHORT).show();
					 return;
			 }
			 RouteOverlay routeOverlay = new RouteOverlay(MapActivity.this, mMapView);
			 // 此处仅展示一个方案作为示例
			 MKRoute route = res.getPlan(0).getRoute(0);
			 
			 jtv_planType.setText("驾车方案");
			 int time = (int)Math.round(route.getTime()/60.0);
			 jtv_routeTime.setText(UnitTranferUtil.getTime(time));
			 jtv_routeDistance.setText(UnitTranferUtil.getDistance_C(route.getDistance()));
			 
			 routeOverlay.setData(route);
			 mMapView.getOverlays().clear();
			 mMapView.getOverlays().add(routeOverlay);
			 mMapView.refresh();
			 mMapView.getController().animateTo(GlobalValues.myLocationPoi);
			  
			 routeInfo = new RouteInfo();
			 routeInfo.setDistance(route.getDistance());
			 routeInfo.setTargetLocationName(GlobalValues.endPoit.name);
			 // Each step's text is copied in order; the detail list shows these strings.
			 for(int i=0;i<route.getNumSteps();i++){
				 routeInfo.getKeyPointInfos().add(route.getStep(i).getContent()); 
			 }
			 System.out.println("routeInfo="+routeInfo.toString());
			 }
			}
					
		@Override
		public void onGetWalkingRouteResult(MKWalkingRouteResult res,int error) {
			 // 起始点或终点有歧义(4)时不处理
			 if (error != 4) {
			 if (error != 0 || res == null) {
				 Toast.makeText(getApplicationContext(), "抱歉，未找到结果",Toast.LENGTH_SHORT).show();
			 return;
			 }
			 RouteOverlay routeOverlay = new RouteOverlay(MapActivity.this, mMapView);
			 // 此处仅展示一个方案作为示例
			 MKRoute route = res.getPlan(0).getRoute(0);
			 
			 jtv_planType.setText("步行方案");
			 int time = (int)Math.round(route.getTime()/60.0);
			 jtv_routeTime.setText(UnitTranferUtil.getTime(time));
			 jtv_routeDistance.setText(UnitTranferUtil.getDistance_C(route.getDistance()));
			 
			 routeOverlay.setData(route);
			 mMapView.getOverlays().clear();
			 mMapView.getOverlays().add(routeOverlay);
			 mMapView.refresh();
			 mMapView.getController().animateTo(GlobalValues.myLocationPoi);
			 // Replaces any earlier model, so the detail tap always shows the latest result.
			 routeInfo = new RouteInfo();
			 routeInfo.setDistance(route.getDistance());
			 routeInfo.setTargetLocationName(GlobalValues.endPoit.name);
			 for(int i=0;i<route.getNumSteps();i++){
				 routeInfo.getKeyPointInfos().add(route.getStep(i).getContent()); 
			 }
			 System.out.println("routeInfo="+routeInfo.toString());
			 }
			}
	
	}

	@Override
	protected void onDestroy() {
		// The search object exists only in route modes, hence the null check; the map view always
		// exists once onCreate has run.
		mMapView.destroy();
		if (mMKSearch != null) {
			mMKSearch.destory();
		}
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		// Stopping the shared engine here pairs with start() in onResume; the engine is checked
		// for null because it is a static field.
		mMapView.onPause();
		if (GlobalValues.mBMapMan != null) {
			GlobalValues.mBMapMan.stop();
		}
		super.onPause();
	}

	@Override
	protected void onResume() {
		mMapView.onResume();
		if (GlobalValues.mBMapMan != null) {
			GlobalValues.mBMapMan.start();
		}
		super.onResume();
	}

}

/*
 * Lets the user choose bus, car or walking and search for a route to GlobalValues.endPoit. For
 * bus, a Baidu MKSearch transit search runs, and its callback fills transitPlans and refreshes
 * TransPlanListAdapter; tapping a row opens MapActivity with that row's index and mode
 * transformRoute. Car and walk open MapActivity straight away with driverRoute or footRoute. A
 * BMapManager held in GlobalValues is created by checkKey only when none exists, and it is started
 * in onResume and stopped in onPause. selectMode keeps the icons and searchType in step, using
 * pre_selected to swap only the previous icon and the new one.
 */
package com.welratra.portal.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.MKGeneralListener;
import com.baidu.mapapi.search.MKPlanNode;
import com.baidu.mapapi.search.MKSearch;
import com.baidu.mapapi.search.MKTransitRoutePlan;
import com.baidu.mapapi.search.MKTransitRouteResult;
import com.welratra.portal.adapter.MKSearchListenerAdapter;
import com.welratra.portal.utils.UnitTranferUtil;
import com.welratra.sjmeishi.R;
import com.welratra.szyoujiao.GlobalValues;

import java.util.ArrayList;
import java.util.List;

public class TransPortModeActivity extends Activity implements View.OnClickListener {
	/**
	 * Shares its indexes with selectedModes, normalModes and searchType: 0 bus, 1 car, 2 walk.
	 */
	private ImageView[] transportModes = new ImageView[3]; // 交通工具选择按钮
	private int[] selectedModes = { R.drawable.icon_nav_bus_s,
			R.drawable.icon_nav_car_s, R.drawable.icon_nav_foot_s }; // 选中状态图标
	private int[] normalModes = { R.drawable.icon_nav_bus_n,
			R.drawable.icon_nav_car_n, R.drawable.icon_nav_foot_n }; // 默认状态图标
	/**
	 * Set to 0 in initView, so bus counts as chosen until another icon is tapped.
	 */
	private int pre_selected; // 前一次选择项
	private EditText jet_startAddress; // 起点名称输入框
	private EditText jet_endAddress; // 终点名称输入框
	private int searchType = 0; // 搜索类型：坐(0),驾(1),步(2)
	private MKSearch mMKSearch; // 百度地图搜索引擎
	/**
	 * Filled only by the transit callback and read by the adapter; cleared before each successful
	 * result so plans from an earlier search do not remain.
	 */
	private List<MKTransitRoutePlan> transitPlans = new ArrayList<MKTransitRoutePlan>(); // 交通换乘方案
	private TransPlanListAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The manager is created only when GlobalValues holds none, so later instances reuse it;
		// it must exist before mMKSearch.init receives it.
		if(GlobalValues.mBMapMan == null){
			checkKey();
		}
		setContentView(R.layout.activity_transport_mode);
		mMKSearch = new MKSearch();
		mMKSearch.init(GlobalValues.mBMapMan, new MKSearchListenerAdapter() {
			@Override
			public void onGetTransitRouteResult(MKTransitRouteResult result,
					int iError) {
				// Code 4 only shows a toast and leaves the list unchanged; 0 with a non-null
				// result replaces the plans; any other code, or a null result, reports that no
				// plan was found.
				if (iError == 4) {
					Toast.makeText(getApplicationContext(), "搜索到多个结果", Toast.LENGTH_SHORT)
							.show(); // 搜索到多个结果
				} else if (iError == 0 && result != null) { // 搜索到正确的结果
					transitPlans.clear();
					for (int i = 0; i < result.getNumPlan(); i++) {
						transitPlans.add(result.getPlan(i));
					}

					if (adapter != null) {
						// adapter is assigned in initView, which runs after this listener is
						// registered, so the null check covers a callback arriving before the view
						// exists.
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(getApplicationContext(), "距离太近，未找到换乘方案",
							Toast.LENGTH_SHORT).show();
				}
			}

		});

		initView();
	}

	/**
	 * 验证百度地图key
	 */
	private void checkKey() {
		// Built on the application context, so the shared manager is tied to the application
		// rather than to this activity.
		GlobalValues.mBMapMan = new BMapManager(getApplication());
		GlobalValues.mBMapMan.init("YOUR_BAIDU_MAP_KEY",
				new MKGeneralListener() {

					@Override
					public void onGetPermissionState(int iError) {
						// Only permission code 300 shows a toast; other codes are ignored.
						if (iError == 300) {
							Toast.makeText(getApplicationContext(), "对不起，您没有地图访问权限",Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void onGetNetworkState(int iError) {
						// Only network code 2 shows a toast.
						if(iError == 2){
							Toast.makeText(getApplicationContext(), "请检查您的设备网络",Toast.LENGTH_SHORT).show();
						}
					} 
				});
	}
	
	@Override
	protected void onResume() {
		// start runs before super.onResume and stop before super.onPause, matching the manager's
		// activity to this screen's visible period.
		if(GlobalValues.mBMapMan != null)
			GlobalValues.mBMapMan.start();
		super.onResume();
	}

	@Override
	protected void onPause() {
		if(GlobalValues.mBMapMan != null)
			GlobalValues.mBMapMan.stop();
		super.onPause();
	}

	/**
	 * 加载视图
	 */
	private void initView() {
		Button jib_back = (Button) findViewById(R.id.jib_back);
		jib_back.setOnClickListener(this);

		ImageView jiv_byBus = (ImageView) findViewById(R.id.jiv_byBus);
		jiv_byBus.setOnClickListener(this);
		transportModes[0] = jiv_byBus;
		pre_selected = 0;
		ImageView jiv_byCar = (ImageView) findViewById(R.id.jiv_byCar);
		jiv_byCar.setOnClickListener(this);
		transportModes[1] = jiv_byCar;
		ImageView jiv_byFoot = (ImageView) findViewById(R.id.jiv_byFoot);
		jiv_byFoot.setOnClickListener(this);
		transportModes[2] = jiv_byFoot;

		LinearLayout jll_search = (LinearLayout) findViewById(R.id.jll_search);
		jll_search.setOnClickListener(this);

		ImageView jiv_exchange = (ImageView) findViewById(R.id.jiv_exchange);
		jiv_exchange.setOnClickListener(this);

		jet_startAddress = (EditText) findViewById(R.id.jet_startAddress);
		// The start box shows a fixed label only; transitSearch always starts from
		// GlobalValues.myLocationPoi and ends at endPoit.pt, so typed or swapped text does not
		// change the search.
		jet_startAddress.setText("我的位置");
		jet_endAddress = (EditText) findViewById(R.id.jet_endAddress);
		jet_endAddress.setText(GlobalValues.endPoit.name);

		ListView jlv_transPlanList = (ListView) findViewById(R.id.jlv_transPlanList);
		adapter = new TransPlanListAdapter();
		jlv_transPlanList.setAdapter(adapter);

	}

	/**
	 * 选择出行方式
	 */
	private void selectMode(int index) {
		// Tapping the current mode again does nothing. Example: going from bus (0) to walk (2)
		// resets icon 0 to normal, marks icon 2 selected, then sets both pre_selected and
		// searchType to 2.
		if (pre_selected != index) {
			transportModes[pre_selected].setImageResource(normalModes[pre_selected]);
			transportModes[index].setImageResource(selectedModes[index]);
			pre_selected = index;
			searchType = index;
		}
	}

	/**
	 * 公交查询
	 */
	private void transitSearch(String city) {
		MKPlanNode start = new MKPlanNode();
		start.pt = GlobalValues.myLocationPoi;
		MKPlanNode end = new MKPlanNode();
		end.pt = GlobalValues.endPoit.pt;
		
		mMKSearch.setTransitPolicy(4);
		mMKSearch.transitSearch(city, start, end);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.jib_back:
			onBackPressed();
			break;
		case R.id.jiv_byBus:
			selectMode(0);
			break;
		case R.id.jiv_byCar:
			selectMode(1);
			break;
		case R.id.jiv_byFoot:
			selectMode(2);
			break;
		case R.id.jll_search:
			Intent intent = new Intent();
			intent.setClass(this, MapActivity.class);
			// Bus runs the transit search and stays on this screen for the result list; car and
			// walk hand off to MapActivity with only the mode extra.
			if (searchType == 0)
				transitSearch(GlobalValues.cur_city);
			else if (searchType == 1) {
				intent.putExtra("mode", "driverRoute");
				startActivity(intent);
			} else {
				intent.putExtra("mode", "footRoute");
				startActivity(intent);
			}
			break;
		case R.id.jiv_exchange:
			// Swaps the two boxes' texts by keeping a copy of the start text first.
			String startAddr = jet_startAddress.getText().toString();
			jet_startAddress.setText(jet_endAddress.getText().toString());
			jet_endAddress.setText(startAddr);
			break;

		default:
			break;
		}
	}

	/**
	 * 换乘方案适配器
	 * 
	 */
	private class TransPlanListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return transitPlans.size();
		}

		@Override
		public Object getItem(int position) {
			return transitPlans.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(getApplicationContext(),R.layout.transplan_list_item, null);
				holder.jtv_planDetail = (TextView) convertView.findViewById(R.id.jtv_planDetail);
				holder.jtv_planTime = (TextView) convertView.findViewById(R.id.jtv_planTime);
				holder.jtv_planDistance = (TextView) convertView.findViewById(R.id.jtv_planDistance);
				holder.jtv_walkDistance = (TextView) convertView.findViewById(R.id.jtv_walkDistance);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			MKTransitRoutePlan transitRoutePlan = transitPlans.get(position);

			String detail = "";
			// Content is split on underscores and rejoined with arrows: "A_B" builds "A→B→", and
			// the substring drops the trailing arrow to show "A→B".
			String[] lines = transitRoutePlan.getContent().split("_");
			for (int i = 0; i < lines.length; i++) {
				detail += lines[i] + "→";
			}
			holder.jtv_planDetail.setText(detail.substring(0, detail.length()-1));

			// Example: a getTime of 150 divides to 2.5, which Math.round turns into 3.
			int time = (int) Math.round(transitRoutePlan.getTime()/60.0); // 化成分钟
			holder.jtv_planTime.setText("约" + UnitTranferUtil.getTime(time));
			System.out.println("时间=" + transitRoutePlan.getTime());

			holder.jtv_planDistance.setText(UnitTranferUtil.getDistance_C(transitRoutePlan.getDistance()));
			int walkDistance = 0;
			// Adds getDistance of every route in the plan, so routes of 120 and 300 give a
			// walkDistance of 420.
			for (int i = 0; i < transitRoutePlan.getNumRoute(); i++) {// 计算步行路程
				walkDistance += transitRoutePlan.getRoute(i).getDistance();
				System.out.println("i="+i+"-----walkDistance="+walkDistance);
			}

			holder.jtv_walkDistance.setText("步行" + UnitTranferUtil.getDistance_C(walkDistance));

			// A new listener is attached on each bind and captures the current position, so a
			// recycled row opens the plan it now shows.
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(TransPortModeActivity.this, MapActivity.class);
					intent.putExtra("planIndex", position);
					intent.putExtra("mode", "transformRoute");
					startActivity(intent);
				}
			});
			return convertView;
		}

	}

	/**
	 * Holds the row's four text views in the row's tag, so recycled rows skip findViewById.
	 */
	private class ViewHolder {
		TextView jtv_planDetail;
		TextView jtv_planTime;
		TextView jtv_planDistance;
		TextView jtv_walkDistance;
	}

}

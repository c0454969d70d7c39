/*
 * Shows a route passed in the intent as "routeInfo": a header with the start-to-target text and
 * the distance, and a list whose first row is the user's position, last row the target name and
 * middle rows the key point strings. initData must run before initView because the views and the
 * adapter read routeInfo. Tapping the map button just finishes the activity, going back to the
 * previous screen.
 */
package com.welratra.portal.activity;

import android.app.Activity;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welratra.portal.domain.RouteInfo;
import com.welratra.portal.utils.DensityUtil;
import com.welratra.portal.utils.UnitTranferUtil;
import com.welratra.sjmeishi.R;

public class RouteInfoListActivity extends Activity {

	private TextView jtv_startToEnd;//出发地到目的地
	
	private TextView jtv_distance;//行车距离
	
	private RelativeLayout jrl_goMapView;//跳转按钮
	
	private ListView jlv_routeinfolist;//路线信息列表
	
	private RouteInfo routeInfo;//路线信息类

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_routeinfolist);
		initData();
		initView();
	}

	/**
	 * 顺带初始化数据
	 */
	private void initData() {
		// The extra must be present and hold a RouteInfo, since initView and the adapter read it
		// with no null check.
		routeInfo=(RouteInfo) getIntent().getSerializableExtra("routeInfo");
	}

	/**
	 * 初始化视图
	 */
	private void initView() {
		jtv_startToEnd=(TextView) findViewById(R.id.jtv_startToEnd);
		jtv_startToEnd.setText("我的位置→"+routeInfo.getTargetLocationName());
		
		jtv_distance=(TextView) findViewById(R.id.jtv_distance);
		jtv_distance.setText(UnitTranferUtil.getDistance_C(routeInfo.getDistance()));
		
		jrl_goMapView=(RelativeLayout) findViewById(R.id.jrl_goMapView);
		
		jlv_routeinfolist=(ListView) findViewById(R.id.jlv_routeinfolist);
		
		jlv_routeinfolist.setAdapter(new RouteInfoListAdapter());
		
		setViewOnClick();
	}

	private void setViewOnClick() {
		jrl_goMapView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Finishing returns to whichever screen started this list.
				finish();
			}
		});		
	}
	
	/**
	 * 路线辅助信息listView的adapter
	 */
	private class RouteInfoListAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			// Two extra rows for start and end, so 3 key points give 5 rows, positions 0 to 4.
			return routeInfo.getKeyPointInfos().size()+2;
		}

		@Override
		public Object getItem(int position) {
			// With 3 key points, position 0 is the start, 4 the target, and 1 to 3 map to key
			// points 0 to 2.
			return position == 0 ? "我的位置" : position == getCount() - 1 ? routeInfo.getTargetLocationName()
					: routeInfo.getKeyPointInfos().get(position - 1);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			ViewHolder holder=null;
			
			// Inflates only when no recycled row is offered; the holder caches the two child views
			// on the row's tag.
			if(convertView==null){
				convertView=View.inflate(RouteInfoListActivity.this.getApplicationContext(), R.layout.routeinfo_item, null);
				holder=new ViewHolder();
				holder.icon=(ImageView) convertView.findViewById(R.id.jiv_routeInfoItemIcon);
				holder.message=(TextView) convertView.findViewById(R.id.jtv_routeInfoItemMsg);
				convertView.setTag(holder);
			}else{
				holder=(ViewHolder) convertView.getTag();
			}
			
			// Each branch sets icon, size and text because a recycled row still carries the last
			// row's values; start and end use 11dp, middle rows 9dp, converted to pixels to match
			// COMPLEX_UNIT_PX.
			if(position==0){
				holder.icon.setImageResource(R.drawable.icon_nav_start);
				holder.message.setTextSize(TypedValue.COMPLEX_UNIT_PX, DensityUtil.dip2px(RouteInfoListActivity.this.getApplicationContext(), 11));
				holder.message.setText("我的位置");
			}else if(position==(routeInfo.getKeyPointInfos().size()+1)){
				holder.icon.setImageResource(R.drawable.icon_nav_end);
				holder.message.setTextSize(TypedValue.COMPLEX_UNIT_PX, DensityUtil.dip2px(RouteInfoListActivity.this.getApplicationContext(), 11));
				holder.message.setText(routeInfo.getTargetLocationName());
			}else{
				holder.icon.setImageResource(R.drawable.icon_nav_node);
				holder.message.setTextSize(TypedValue.COMPLEX_UNIT_PX, DensityUtil.dip2px(RouteInfoListActivity.this.getApplicationContext(), 9));
				// Key points are shifted by one because of the start row.
				holder.message.setText(routeInfo.getKeyPointInfos().get(position-1));
			}
			
			return convertView;
		}
		
	}
	
	/**
	 * Static, so it holds no reference to the activity, only the row's two views.
	 */
	private static class ViewHolder{
		public ImageView icon;
		public TextView message;
	}
	
	
}

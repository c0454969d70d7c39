/*
 * Shows one transit plan passed in through the launching intent: a header with "my location →
 * target" and the formatted distance, then a list of the plan's steps framed by a start row and an
 * end row. initData must run before initView, because the header text and the adapter read the
 * fields it fills. RouteInfoListAdapter maps list positions onto those fields, and tapping the map
 * area only closes the screen.
 */
package com.welratra.portal.activity;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welratra.portal.domain.TransitPlanInfo;
import com.welratra.portal.utils.DensityUtil;
import com.welratra.portal.utils.UnitTranferUtil;
import com.welratra.sjmeishi.R;

import java.util.ArrayList;

public class TransitPlanItemProgressActivity extends Activity {

	private String tag = TransitPlanItemProgressActivity.class.getSimpleName();
	private TextView  jtv_startToEnd,jtv_distance;
	private ArrayList<String> planProgressMsgs;
	private String targetName;
	private int distance;
	private ListView jlv_routeinfolist;
	private RelativeLayout jrl_goMapView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_routeinfolist);
		// Order matters: initView reads targetName, distance and planProgressMsgs, which stay null
		// or zero until initData has run.
		initData();
		initView();
	}

	private void initData() {
		// The intent must carry a TransitPlanInfo under this key. The next lines dereference it
		// and its description list directly.
		TransitPlanInfo item = (TransitPlanInfo) getIntent().getSerializableExtra("transitPlanInfo");
		planProgressMsgs = item.getTransitPlanDescriptions();
		targetName = item.getTargetLocationName();
		distance = item.getDistance();
		Log.i(tag, "planProgressMsgs="+planProgressMsgs.toString());
		Log.i(tag, "targetName="+targetName);
		Log.i(tag, "distance:"+distance);
	}

	private void initView() {
		jtv_startToEnd = (TextView) findViewById(R.id.jtv_startToEnd);
		jtv_startToEnd.setText("我的位置→"+targetName);
		jtv_distance = (TextView) findViewById(R.id.jtv_distance);
		jtv_distance.setText(UnitTranferUtil.getDistance_C(distance));
		jrl_goMapView = (RelativeLayout) findViewById(R.id.jrl_goMapView);
		jlv_routeinfolist = (ListView) findViewById(R.id.jlv_routeinfolist);
		jlv_routeinfolist.setAdapter(new RouteInfoListAdapter());
		setViewOnClick();
	}

	private void setViewOnClick() {
		jrl_goMapView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The map area does not open anything. It finishes this activity, so the user goes
				// back to whatever screen started it.
				finish();
			}
		});
		
	}

	/**
	 * Rows are the start marker, one row per plan step, then the target. With 3 steps getCount is
	 * 5: position 0 is the start, 1..3 read planProgressMsgs[0..2], and 4 is targetName.
	 */
	private class RouteInfoListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return planProgressMsgs.size()+2;
		}

		@Override
		public Object getItem(int position) {
			// This uses the same position mapping as getView, so getItem and the drawn row always
			// agree.
			return position == 0 ? "我的位置" : position == getCount() - 1 ? targetName : planProgressMsgs.get(position - 1);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = View.inflate(getApplicationContext(),
						R.layout.routeinfo_item, null);
				holder = new ViewHolder();
				holder.icon = (ImageView) convertView
						.findViewById(R.id.jiv_routeInfoItemIcon);
				holder.message = (TextView) convertView
						.findViewById(R.id.jtv_routeInfoItemMsg);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Every branch sets both the icon and the text size, because a recycled row keeps
			// whatever the previous position left on it. Start and end rows use 13dp converted to
			// pixels, and step rows use 9dp.
			if (position==0) {
				holder.icon.setImageResource(R.drawable.icon_nav_start);
				holder.message.setTextSize(TypedValue.COMPLEX_UNIT_PX, DensityUtil.dip2px(getApplicationContext(),13));
				holder.message.setText("我的位置");
			}else if (position == this.getCount()-1) {
				holder.icon.setImageResource(R.drawable.icon_nav_end);
				holder.message.setTextSize(TypedValue.COMPLEX_UNIT_PX, DensityUtil.dip2px(getApplicationContext(),13));
				holder.message.setText(targetName);
			}else{
				holder.message.setTextSize(TypedValue.COMPLEX_UNIT_PX, DensityUtil.dip2px(getApplicationContext(),9));
				String planProgressMsg = planProgressMsgs.get(position-1);
				// A step whose text contains this substring gets the foot icon. Any other step
				// gets the bus icon.
				if (planProgressMsg.contains("步行")) {
					holder.icon.setImageResource(R.drawable.icon_nav_foot);
				}else{
					holder.icon.setImageResource(R.drawable.icon_nav_bus);
				}
				holder.message.setText(planProgressMsg);
			}
			return convertView;
		}

	}

	/**
	 * Holds a row's two child views so findViewById runs once per inflated row, not on every bind.
	 */
	private static class ViewHolder {
		public ImageView icon;
		public TextView message;
	}
}

/*
 * Publish menu with two buttons. The demand button opens CommitDemandActivity, and the back
 * button, or any other view using this listener, closes the screen.
 */
package com.tordero.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.welratra.sjmeishi.R;

/**
 * 用户中心的发布界面：进入发布求购（CommitDemandActivity）。
 */
public class SupplyActivity extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_supply);
		findViewById(R.id.market_back).setOnClickListener(this);
		findViewById(R.id.supply_demand_btn).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.supply_demand_btn:
			Intent intent = new Intent();
			intent.setClass(this, CommitDemandActivity.class);
			// This screen stays on the back stack, so returning from the form lands here.
			startActivity(intent);
			break;
		default:
			finish();
			break;
		}
	}
}

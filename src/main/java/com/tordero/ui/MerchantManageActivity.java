/*
 * Fills the merchant detail views from the launching Intent's extras, or shows a placeholder name
 * when addOrChange is false. It also lists the serialized supply maps stored under the key
 * "mDatasss". The logo, when present, is fetched through a NewsPicDownloader owned by this
 * activity.
 */
package com.tordero.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.tordero.adapter.ChanPinListAdapter;
import com.tordero.assist.BaseApp;
import com.tordero.download.NewsPicDownloader;
import com.welratra.sjmeishi.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 商家管理：显示用户中心传来的商家信息和该商家的供应列表。
 */
public class MerchantManageActivity extends Activity {

	private final NewsPicDownloader logoDownloader = new NewsPicDownloader();

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_merchant_manage);
		findViewById(R.id.market_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// The Intent must carry extras, because getExtras returns null otherwise.
		Bundle bundle = getIntent().getExtras();

		// addOrChange 为 false 表示还没有商家信息（或信息尚未取到）
		if (bundle.getBoolean("addOrChange")) {
			((TextView) findViewById(R.id.merchant_name)).setText(bundle.getString("name"));
			((TextView) findViewById(R.id.merchant_phone)).setText("电话：" + bundle.getString("phone"));
			((TextView) findViewById(R.id.merchant_url)).setText("网址：" + bundle.getString("url"));
			((TextView) findViewById(R.id.merchant_area)).setText("地区：" + bundle.getString("area"));
			((TextView) findViewById(R.id.merchant_address)).setText("地址：" + bundle.getString("address"));
			((TextView) findViewById(R.id.merchant_introduce)).setText("简介：" + bundle.getString("introduce"));
			((TextView) findViewById(R.id.merchant_aptitude)).setText("资质：" + bundle.getString("aptitude"));
			String logo = bundle.getString("logo");
			// The literal "null" string is skipped as well as a missing value.
			if (logo != null && !"null".equals(logo)) {
				// Slashes become dots to make a flat cache file name, so "upload/logo.png" becomes
				// "upload.logo.png". The URL is APP_SERVICE plus the raw path.
				logoDownloader.download(logo.replace('/', '.'), BaseApp.APP_SERVICE + logo,
						(ImageView) findViewById(R.id.merchant_logo));
			}
		} else {
			((TextView) findViewById(R.id.merchant_name)).setText("暂无商家信息");
		}

		// 用户中心的列表尚未取到时传来的是 null
		List<HashMap<String, Object>> supplies = (List<HashMap<String, Object>>) bundle.getSerializable("mDatasss");
		// Falling back to an empty list keeps null out of the adapter.
		if (supplies == null) {
			supplies = new ArrayList<HashMap<String, Object>>();
		}
		ChanPinListAdapter adapter = new ChanPinListAdapter(this, supplies);
		// Sets the mode on the adapter's image downloader before the list is attached.
		adapter.getImageDownloader().setMode(NewsPicDownloader.Mode.CORRECT);
		((ListView) findViewById(R.id.merchant_supply_list)).setAdapter(adapter);
	}
}

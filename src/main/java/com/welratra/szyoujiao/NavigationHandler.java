/*
 * Wires the side menu. It fills the menu list with the given beans' titles in order, so a row's
 * position is also the index passed to setMenuContent. It sends the user-center entry to the login
 * screen or the account screen depending on a saved username. It keeps no state and attaches
 * everything in the constructor, so the menu views must already be in the activity when the
 * constructor runs.
 */
package com.welratra.szyoujiao;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.tordero.login.LoginActivity;
import com.tordero.ui.AdminCenterActivity;
import com.welratra.portal.activity.PagerActivity;
import com.welratra.portal.domain.TitleBean;
import com.welratra.sjmeishi.R;

import org.apache.commons.lang3.StringUtils;

import java.util.ArrayList;

/**
 * 侧滑菜单（navigation_layout）的处理：列出各分类菜单，点击后切换主界面内容；
 * 用户中心入口在未登录时打开登录界面，已登录时打开用户中心。
 * 菜单须已由SlidingMenu加到activity中，这里用activity.findViewById查找菜单里的控件。
 */
public class NavigationHandler {

	public NavigationHandler(final PagerActivity activity, ArrayList<TitleBean> menus) {
		ArrayList<String> titles = new ArrayList<String>();
		// Titles keep the order of menus, which ties a clicked position back to the bean at the
		// same index.
		for (TitleBean menu : menus) {
			titles.add(menu.getTitle());
		}
		ListView jlv_navigationMenu = (ListView) activity.findViewById(R.id.jlv_navigationMenu);
		jlv_navigationMenu.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, titles));
		jlv_navigationMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// setMenuContent会自己关闭菜单
				activity.setMenuContent(position);
			}
		});

		TextView jtv_userCenter = (TextView) activity.findViewById(R.id.jtv_userCenter);
		jtv_userCenter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The username is read at click time, not at construction, so a login or logout
				// made since then is seen; it is null when the key is absent.
				String username = activity.getSharedPreferences("config", Context.MODE_PRIVATE)
						.getString("username", null);
				Intent intent = new Intent();
				// isEmpty treats both null and an empty name as not logged in.
				if (StringUtils.isEmpty(username)) {
					intent.setClass(activity, LoginActivity.class);
				} else {
					intent.setClass(activity, AdminCenterActivity.class);
				}
				activity.startActivity(intent);
			}
		});
	}
}

/*
 * Serves fragments from a list by position, and setFragmentList swaps the whole list. Swapping
 * removes the old added fragments in one transaction, runs it at once, replaces the list and
 * notifies the pager. Because getItemPosition returns POSITION_NONE, the pager then rebuilds every
 * page.
 */
package com.welratra.portal.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;

import java.util.ArrayList;

/**
 * 主界面ViewPager的适配器，每页一个Fragment；切换分类时用setFragmentList换成新的Fragment
 */
public class MyFragmentPagerAdapter extends FragmentPagerAdapter {

	private FragmentManager fm;

	private ArrayList<Fragment> fragmentsList;

	public MyFragmentPagerAdapter(FragmentManager fm, ArrayList<Fragment> fragmentsList) {
		super(fm);
		this.fm = fm;
		this.fragmentsList = fragmentsList;
	}

	@Override
	public int getCount() {
		return fragmentsList.size();
	}

	@Override
	public Fragment getItem(int position) {
		return fragmentsList.get(position);
	}

	/**
	 * 刷新时所有页面都重新创建，这样换了列表后显示的是新的Fragment
	 */
	@Override
	public int getItemPosition(Object object) {
		return PagerAdapter.POSITION_NONE;
	}

	/**
	 * 换成新的Fragment列表。FragmentPagerAdapter按"容器id+位置"的tag在FragmentManager中
	 * 查找已有的Fragment并重新attach，所以先把旧列表中已加入的Fragment移除，新页面才会用新的Fragment
	 */
	public void setFragmentList(ArrayList<Fragment> fragmentsList) {
		FragmentTransaction ft = fm.beginTransaction();
		for (Fragment fragment : this.fragmentsList) {
			// Only fragments already added to a manager are removed; pages that were never
			// instantiated have no manager.
			if (fragment.getFragmentManager() != null) {
				ft.remove(fragment);
			}
		}
		ft.commitAllowingStateLoss();
		// Runs the removal now, so the pager's rebuild cannot find the old fragments under the
		// same tags.
		fm.executePendingTransactions();
		this.fragmentsList = fragmentsList;
		notifyDataSetChanged();
	}
}

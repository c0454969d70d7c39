/*
 * Parses each map's "id" with Integer.parseInt and returns the largest or smallest.
 */
package com.tordero.assist;

import java.util.HashMap;
import java.util.List;

/**
 * 取列表中 "id" 的最大值和最小值，用于刷新和加载下一页。
 */
public class ListIterator {

	public static int getMax(List<HashMap<String, Object>> list) {
		// Seeded with 0, so an empty list gives 0 and the result never goes below 0.
		int max = 0;
		for (HashMap<String, Object> map : list) {
			int id = Integer.parseInt(map.get("id").toString());
			if (id > max) {
				max = id;
			}
		}
		return max;
	}

	public static int getMin(List<HashMap<String, Object>> list) {
		int min = 0;
		for (int i = 0; i < list.size(); i++) {
			int id = Integer.parseInt(list.get(i).get("id").toString());
			// Index 0 seeds min; an empty list returns 0.
			if (i == 0 || id < min) {
				min = id;
			}
		}
		return min;
	}
}

/*
 * Serializable value holder for one route: a target location name, a list of key-point strings and
 * an integer distance, with getters, setters and a toString that prints all three.
 */
package com.welratra.portal.domain;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 路线信息
 */
public class RouteInfo implements Serializable{

	private String targetLocationName;
	private ArrayList<String> keyPointInfos = new ArrayList<String>();	//目的地关键节点信息
	private int distance;                               	//距离

	public String getTargetLocationName() {
		return targetLocationName;
	}
	public void setTargetLocationName(String targetLocationName) {
		this.targetLocationName = targetLocationName;
	}
	/**
	 * Returns the stored list itself, so adding to it changes this object; it starts empty and is
	 * null only if null is set.
	 */
	public ArrayList<String> getKeyPointInfos() {
		return keyPointInfos;
	}
	public void setKeyPointInfos(ArrayList<String> keyPointInfos) {
		this.keyPointInfos = keyPointInfos;
	}
	public int getDistance() {
		return distance;
	}
	public void setDistance(int distance) {
		this.distance = distance;
	}
	
	@Override
	public String toString() {
		return "RouteInfo [targetLocationName=" + targetLocationName
				+ ", keyPointInfos=" + keyPointInfos + ", distance=" + distance
				+ "]";
	}
	
	
	
}

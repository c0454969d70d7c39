/*
 * Serializable value holder for a recommended transit plan: a destination name, the total distance
 * to it and a list of route description strings, with getters, setters and a toString that prints
 * all three.
 */
package com.welratra.portal.domain;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 线下互动推荐路线
 *
 */
public class TransitPlanInfo implements Serializable{


		private String targetLocationName; 					//目的地名称
		private int distance;                 					//到达目的地总距离
		private ArrayList<String> transitPlanDescriptions = new ArrayList<String>(); //线路描述


		public int getDistance() {
			return distance;
		}
		public void setDistance(int distance) {
			this.distance = distance;
		}
		public String getTargetLocationName() {
			return targetLocationName;
		}
		public void setTargetLocationName(String targetLocationName) {
			this.targetLocationName = targetLocationName;
		}
		/**
		 * Returns the stored list itself, not a copy; it starts empty, so callers can add to it
		 * without setting one first.
		 */
		public ArrayList<String> getTransitPlanDescriptions() {
			return transitPlanDescriptions;
		}
		public void setTransitPlanDescriptions(ArrayList<String> transitPlanDescriptions) {
			this.transitPlanDescriptions = transitPlanDescriptions;
		}
		@Override
		public String toString() {
			return "TransitPlanInfo [distance=" + distance
					+ ", targetLocationName=" + targetLocationName
					+ ", transitPlanDescriptions=" + transitPlanDescriptions
					+ "]";
		}


}

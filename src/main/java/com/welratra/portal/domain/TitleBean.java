/*
 * Serializable description of one title-bar entry: an id, icon URL, title text, category id, two
 * integer display settings and an optional array of child entries of the same type, so entries can
 * form a tree. The static int constants name content types and list display styles; this class
 * declares them but does not use them itself.
 */
package com.welratra.portal.domain;

import java.io.Serializable;
import java.util.Arrays;

/**
 * @描述 标题栏实体类
 */
public class TitleBean implements Serializable {
	public static final int NEWS = 1;
	public static final int GALLERY = 2;
	public static final int VEDIO = 3;
	public static final int SUPPLY_DEMAND = 4; // 供求列表
	public static final int DEMAND_LIST = 50;

	/**
	 * The image list styles sit in the 20s next to GALLERY = 2, as the news styles sit in the 10s
	 * next to NEWS = 1, and VIDEO_LIST and SUPPLY_LIST begin with the digits of VIDEO and
	 * SUPPLY_DEMAND.
	 */
	public static final int IMAGE_DOUBLE_COL_WATERWALL = 21;//双列瀑布流
	public static final int IMAGE_DOUBLE_ALIGN = 22;//双列等高
	public static final int IMAGE_SINGLE_COL = 23;//单图列表

	public static final int NEWS_IMAGE_LEFT = 11;//条目图片在左
	public static final int NEWS_IMAGE_RIGHT = 12;//条目图片在右
	public static final int NEWS_PURE_TEXT = 13;//纯文字
	public static final int NEWS_CARD = 14;//卡片式
	public static final int NEWS_COLOR_FULL = 15;//彩色式填充

	public static final int VIDEO_LIST = 31;//视频列表
	public static final int SUPPLY_LIST = 40;//供货列表

	public static final int LBS_NEAR = 60;//附近列表
	private int ID;
	private String iconUrl;
	private String title;
	private TitleBean[] subTitles;
	private int cateId;
	private int isTimeShow;
	private int listShowStyle;

	public int getID() {
		return ID;
	}

	public void setID(int iD) {
		ID = iD;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public TitleBean[] getSubTitles() {
		return subTitles;
	}

	public void setSubTitles(TitleBean[] subTitles) {
		this.subTitles = subTitles;
	}

	public int getCateId() {
		return cateId;
	}

	public void setCateId(int cateId) {
		this.cateId = cateId;
	}

	public int getIsTimeShow() {
		return isTimeShow;
	}

	public void setIsTimeShow(int isTimeShow) {
		this.isTimeShow = isTimeShow;
	}

	public int getListShowStyle() {
		return listShowStyle;
	}

	public void setListShowStyle(int listShowStyle) {
		this.listShowStyle = listShowStyle;
	}

	@Override
	public String toString() {
		// Arrays.toString prints each child through its own toString, so a nested tree prints in
		// full, and a null subTitles prints as "null".
		return "TitleBean [ID=" + ID + ", iconUrl=" + iconUrl + ", title="
				+ title + ", subTitles=" + Arrays.toString(subTitles)
				+ ", cateId=" + cateId + ", isTimeShow=" + isTimeShow
				+ ", listShowStyle=" + listShowStyle + "]";
	}

}

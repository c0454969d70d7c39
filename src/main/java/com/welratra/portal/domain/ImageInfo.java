/*
 * Plain bean for one picture. Counts left out of the JSON stay 0 and strings stay null.
 */
package com.welratra.portal.domain;

/**
 * 图片信息，由fastjson按服务端返回的字段填充
 */
public class ImageInfo {
	private int ID;
	/**
	 * GridViewAdapter uses imgUrl both as the cell tag and as the memory-cache key.
	 */
	private String imgUrl;
	private String title;
	/**
	 * The three counts are stored as given, with no range checks.
	 */
	private int favoriteNum;
	private int commentNum;
	private int shareNum;

	public int getID() {
		return ID;
	}

	public void setID(int iD) {
		ID = iD;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getFavoriteNum() {
		return favoriteNum;
	}

	public void setFavoriteNum(int favoriteNum) {
		this.favoriteNum = favoriteNum;
	}

	public int getCommentNum() {
		return commentNum;
	}

	public void setCommentNum(int commentNum) {
		this.commentNum = commentNum;
	}

	public int getShareNum() {
		return shareNum;
	}

	public void setShareNum(int shareNum) {
		this.shareNum = shareNum;
	}
}

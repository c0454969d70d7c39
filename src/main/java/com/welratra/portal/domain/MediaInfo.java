/*
 * Plain bean for one video, with separate thumbnail and media URLs. Strings missing from the JSON
 * stay null and counters stay 0.
 */
package com.welratra.portal.domain;

/**
 * 视频信息，由fastjson按服务端返回的字段填充
 */
public class MediaInfo {
	private int ID;
	private String title;
	/**
	 * thumbUrl and mediaUrl are independent; nothing here derives one from the other.
	 */
	private String thumbUrl;
	private String mediaUrl;
	/**
	 * The counter order differs from ImageInfo, but fastjson matches fields by name, so the order
	 * has no effect.
	 */
	private int commentNum;
	private int favoriteNum;
	private int shareNum;

	public int getID() {
		return ID;
	}

	public void setID(int iD) {
		ID = iD;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getThumbUrl() {
		return thumbUrl;
	}

	public void setThumbUrl(String thumbUrl) {
		this.thumbUrl = thumbUrl;
	}

	public String getMediaUrl() {
		return mediaUrl;
	}

	public void setMediaUrl(String mediaUrl) {
		this.mediaUrl = mediaUrl;
	}

	public int getCommentNum() {
		return commentNum;
	}

	public void setCommentNum(int commentNum) {
		this.commentNum = commentNum;
	}

	public int getFavoriteNum() {
		return favoriteNum;
	}

	public void setFavoriteNum(int favoriteNum) {
		this.favoriteNum = favoriteNum;
	}

	public int getShareNum() {
		return shareNum;
	}

	public void setShareNum(int shareNum) {
		this.shareNum = shareNum;
	}
}

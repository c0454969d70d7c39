/*
 * Plain bean for one comment. Fields missing from the JSON keep Java defaults: null for strings
 * and 0 for ID and timeStamp.
 */
package com.welratra.portal.domain;

/**
 * 评论，由fastjson按服务端返回的字段填充
 */
public class Comment {
	private int ID;
	private String iconUrl;
	private String nickname;
	private String content;
	private String username;
	// 发表时间，单位为秒
	private long timeStamp;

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

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public long getTimeStamp() {
		return timeStamp;
	}

	/**
	 * No conversion is done here, so turning the value into milliseconds means multiplying by
	 * 1000.
	 */
	public void setTimeStamp(long timeStamp) {
		this.timeStamp = timeStamp;
	}
}

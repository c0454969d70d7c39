/*
 * Plain holder for four sharing settings, all strings starting as null: the Sina open-platform
 * key, secret and callback page, and the WeChat app id, each with a getter and setter.
 */
package com.welratra.portal.domain;

public class ShareData {
	private String xlkey;//新浪apikey
	private String xlsecret;//新浪apikey密钥
	private String xlurl;//新浪开放平台回调页面
    private String wxkey;//微信的appid

	public String getXlkey() {
		return xlkey;
	}

	public void setXlkey(String xlkey) {
		this.xlkey = xlkey;
	}

	public String getWxkey() {
		return wxkey;
	}

	public void setWxkey(String wxkey) {
		this.wxkey = wxkey;
	}

	public String getXlurl() {
		return xlurl;
	}

	public void setXlurl(String xlurl) {
		this.xlurl = xlurl;
	}

	public String getXlsecret() {
		return xlsecret;
	}

	public void setXlsecret(String xlsecret) {
		this.xlsecret = xlsecret;
	}
}

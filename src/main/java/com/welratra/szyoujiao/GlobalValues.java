/*
 * Static fields that many screens read and write. Apart from the empty result list, every field
 * starts null and holds whatever its last writer stored, so readers depend on the order in which
 * screens run.
 */
package com.welratra.szyoujiao;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.search.MKPoiInfo;
import com.baidu.mapapi.search.MKSearch;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.welratra.portal.domain.ImageInfo;
import com.welratra.portal.domain.MediaInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 全局共享的数据
 */
public class GlobalValues {

	// 分享用的微信appid、新浪微博key、密钥和回调页面，由WelcomeActivty从服务器获取
	public static String WX_APP_ID;
	/**
	 * These stay null until assigned, and any reader before that point gets null.
	 */
	public static String WB_APP_KEY;
	public static String WB_SECRET;
	public static String REDIRECT_URL;

	// 当前所在城市，由反地理编码得到
	public static String cur_city;

	// 百度地图管理类
	public static BMapManager mBMapMan;

	// 我的当前位置
	public static GeoPoint myLocationPoi;

	// 要去的目的地
	public static MKPoiInfo endPoit;

	// 周边搜索用的搜索类
	public static MKSearch mMkSearch;

	// 周边搜索的结果，SearchResultActivity和MapActivity共用
	public static ArrayList<MKPoiInfo> mMkpoiInfos = new ArrayList<MKPoiInfo>();

	// 大图浏览的图片列表
	public static ArrayList<ImageInfo> imageInfos;

	// 视频详情的视频列表
	public static List<MediaInfo> medias;

	// 微信接口
	public static IWXAPI wxApi;

	// 文章、供应、求购详情的列表
	public static List<HashMap<String, Object>> articleInfos;
	public static List<HashMap<String, Object>> supplyInfos;
	public static List<HashMap<String, Object>> demandInfos;
}

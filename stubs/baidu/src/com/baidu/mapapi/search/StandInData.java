// Data of the Baidu stand-in (MKSearch and LocationClient), read once from /baidu_standin.json:
// the city, the device position, the POIs (category and tags are their search words) and the bus
// lines with their stops.
package com.baidu.mapapi.search;

import com.baidu.platform.comapi.basestruct.GeoPoint;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public final class StandInData {
	public static final String CITY;
	public static final double DEVICE_LAT, DEVICE_LON;
	static final List<MKPoiInfo> POIS = new ArrayList<MKPoiInfo>();
	static final List<String> POI_WORDS = new ArrayList<String>(); // category and tags, by POI index
	static final List<String> LINE_TITLES = new ArrayList<String>();
	static final List<List<MKPoiInfo>> LINE_STOPS = new ArrayList<List<MKPoiInfo>>();

	static {
		try (InputStream in = StandInData.class.getResourceAsStream("/baidu_standin.json")) {
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			byte[] b = new byte[8192];
			for (int n; (n = in.read(b)) > 0;) {
				buf.write(b, 0, n);
			}
			JSONObject data = new JSONObject(buf.toString("UTF-8"));
			CITY = data.getString("city");
			DEVICE_LAT = data.getJSONObject("device").getDouble("lat");
			DEVICE_LON = data.getJSONObject("device").getDouble("lon");
			JSONArray pois = data.getJSONArray("pois");
			for (int i = 0; i < pois.length(); i++) {
				JSONObject p = pois.getJSONObject(i);
				MKPoiInfo info = place(p.getString("name"), p.getDouble("lat"), p.getDouble("lon"));
				info.uid = p.getString("uid");
				info.phoneNum = p.getString("phone");
				info.hasCaterDetails = p.getBoolean("cater");
				POIS.add(info);
				POI_WORDS.add(p.getString("category") + " " + p.getString("tags"));
			}
			JSONArray lines = data.getJSONArray("lines");
			for (int i = 0; i < lines.length(); i++) {
				JSONArray stops = lines.getJSONObject(i).getJSONArray("stops");
				List<MKPoiInfo> list = new ArrayList<MKPoiInfo>();
				for (int j = 0; j < stops.length(); j++) {
					list.add(place(stops.getJSONArray(j).getString(0), stops.getJSONArray(j).getDouble(1), stops.getJSONArray(j).getDouble(2)));
				}
				LINE_TITLES.add(lines.getJSONObject(i).getString("title"));
				LINE_STOPS.add(list);
			}
		} catch (Exception e) {
			throw new IllegalStateException("baidu_standin.json unreadable", e);
		}
	}

	private static MKPoiInfo place(String name, double lat, double lon) {
		MKPoiInfo info = new MKPoiInfo();
		info.name = name;
		info.pt = new GeoPoint((int) Math.round(lat * 1e6), (int) Math.round(lon * 1e6));
		return info;
	}
}

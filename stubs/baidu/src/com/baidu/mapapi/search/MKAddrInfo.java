// Stand-in for Baidu's MKAddrInfo: a geocode answer; type 1 is a reverse geocode, carrying the city.
package com.baidu.mapapi.search;

public class MKAddrInfo {
	public int type;
	public MKGeocoderAddressComponent addressComponents = new MKGeocoderAddressComponent();
}

// Stand-in for Baidu's address components of a geocode answer (only the city is known here).
package com.baidu.mapapi.search;

public class MKGeocoderAddressComponent {
	public String city;
}

// Stand-in for the Baidu map SDK 1.x (not available here): the answer to a reverse geocode.
package com.baidu.mapapi;

public class MKAddrInfo {
	public String strAddr;
	public String strBusiness;
	public MKGeocoderAddressComponent addressComponents;
}

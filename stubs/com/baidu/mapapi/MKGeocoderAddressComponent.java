// Stand-in for the Baidu map SDK 1.x (not available here): the parts of a reverse-geocoded address.
package com.baidu.mapapi;

public class MKGeocoderAddressComponent {
	public String province;
	public String city;
	public String district;
	public String street;
	public String streetNumber;
}

/*
 * Parses XML streams with Android's pull parser and collects the text of elements whose tag names
 * match. Each method walks the events from start to END_DOCUMENT and creates its list on
 * START_DOCUMENT. On a match it reads the element's text with nextText. If parsing throws, a
 * method returns whatever it has gathered so far. getListAreas also keeps a flag, set by the most
 * recent region element, so it collects only the area elements that follow a matching province.
 * The three methods returning List<String> close the given stream in a finally block.
 */
package com.welbevio.util;

import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class MyXmlPull {

	// 得到一个所有的省份List
	public static List<HashMap<String, String>> getListProvince(InputStream in) {
		// Stays null if setInput or getEventType throws before START_DOCUMENT is handled.
		List<HashMap<String, String>> listProvince = null;
		try {
			XmlPullParser xpp = Xml.newPullParser();
			xpp.setInput(in, "UTF-8");
			int eventType = xpp.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					// START_DOCUMENT is the first event after setInput, so the list exists before
					// any START_TAG adds to it.
					listProvince = new ArrayList<HashMap<String, String>>();
					break;

				case XmlPullParser.START_TAG:

					if ("name".equals(xpp.getName())) {
						HashMap<String, String> hashmap = new HashMap<String, String>();

						// nextText returns the element's text and leaves the parser on its
						// END_TAG, which the loop's next() then steps past. Each map holds the
						// single key "name".
						hashmap.put("name", xpp.nextText());

						listProvince.add(hashmap);
					}

					break;
				case XmlPullParser.END_TAG:

					break;
				}
				eventType = xpp.next();
			}
			return listProvince;
		} catch (Exception e) {
			// Returns the entries parsed before the failure, or null if parsing failed before the
			// list was created.
			return listProvince;
		}
	}

	// 查询某个省份的所有城市
	public static List<String> getListAreas(InputStream in, String province,
			String region, String areas) {
		List<String> listCitys = null;
		try {
			XmlPullParser xpp = Xml.newPullParser();
			xpp.setInput(in, "UTF-8");
			int eventType = xpp.getEventType();
			// True only while the last region element's text equals province. For example, with
			// region "province" and areas "city", the input
			// <province>A</province><city>x</city><province>B</province><city>y</city> and
			// province "A" yield [x].
			boolean flag = false;
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					listCitys = new ArrayList<String>();
					break;

				case XmlPullParser.START_TAG:

					if (region.equals(xpp.getName())) {

						String xppProvince = xpp.nextText();
						if (xppProvince.equals(province)) {
							flag = true;
						} else {
							flag = false;
						}

					}
					if (areas.equals(xpp.getName()) && flag) {
						String temp = xpp.nextText();

						listCitys.add(temp);
					}
					break;

				case XmlPullParser.END_TAG:

					break;
				}
				eventType = xpp.next();
			}
		} catch (Exception e) {
			// The list returned afterwards still holds the entries added before the exception.
			e.printStackTrace();
		} finally {
          try {
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		}
		// Null only if the parser failed before START_DOCUMENT was processed.
		return listCitys;

	}

	// 查阅全国所有的城市
	public static List<String> getAllAreas(InputStream in, String region) {
		List<String> listCitys = null;
		try {
			XmlPullParser xpp = Xml.newPullParser();
			xpp.setInput(in, "UTF-8");
			int eventType = xpp.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					listCitys = new ArrayList<String>();
					break;

				case XmlPullParser.START_TAG:

					// Every element named region is collected, wherever it sits in the tree.
					if (region.equals(xpp.getName())) {
						String temp = xpp.nextText();
						listCitys.add(temp);
					}
					break;

				case XmlPullParser.END_TAG:

					break;
				}
				eventType = xpp.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
            try {
    			in.close();
    		} catch (IOException e) {
    			e.printStackTrace();
    		}
		}
		return listCitys;

	}
	


	
	public static List<String> getCityByWord(InputStream xml,String word){
		List<String> listCitys = null;
		try {
			XmlPullParser xpp = Xml.newPullParser();
			xpp.setInput(xml, "UTF-8");
			int eventType = xpp.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					listCitys = new ArrayList<String>();
					break;

				case XmlPullParser.START_TAG:

					if ("pingyin_city_name".equals(xpp.getName())) {
						String temp = xpp.nextText();
						// Case-sensitive substring match on the element's whole text.
						boolean flag=temp.contains(word);
						if(flag){
							// Keeps the part before the first "-". For example, "abc-def" gives
							// "abc", and text without "-" is kept whole.
							listCitys.add(temp.split("-")[0]);
						}
						
					}
					break;

				case XmlPullParser.END_TAG:

					break;
				}
				eventType = xpp.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
            try {
            	xml.close();
    		} catch (IOException e) {
    			e.printStackTrace();
    		}
		}
		return listCitys;
}


}

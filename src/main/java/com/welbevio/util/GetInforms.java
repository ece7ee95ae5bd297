/*
 * Static helpers for images, filter options and place names. Bitmaps are converted to and from PNG
 * byte arrays. getDefault returns fixed option lists chosen by an index. The place lookups open a
 * bundled XML asset (area.xml, all_citys.xml or business_district.xml) and hand it to MyXmlPull
 * with the keys to match. Most lookups catch every exception and return an empty list, but
 * getCitysByProvince returns null when its lookup fails.
 */
package com.welbevio.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.welbevio.bean.Goods;
import com.welbevio.bean.MyLocation;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class GetInforms {

	// 临时商家的服务项
	public static void getTempShopsSpecialtyList(Context context,
			List<Goods> list) {
		for (int i = 0; i < 80; i++) {
			Goods goods = new Goods();
			goods.setGoods_name("黑椒柳柳");
			goods.setGoods_abstract("天使食府经营面积达8000多平米，可容纳1000人同时用餐，并配有300多个地上停车位。两个典雅清新的豪华大厅彰显了这家“五钻”国家特级酒楼的奢华风范和雍容气度。68间风格各异的独立贵宾包间，或华丽唯美，或雅致幽静，并配备高科技音响设备。三层是设施齐全的多能厅及儿童娱乐区，充满了人文关怀。");
			goods.setGoods_buy_persons("10");
			List<String> list_bitmap = new ArrayList<String>();
			list_bitmap.add("");
			goods.setGoods_images(list_bitmap);
			list.add(goods);
		}
	}

	/**
	 * 将位图转换成字节数组
	 * 
	 * @param bm
	 */
	public static byte[] bitmapBytes(Bitmap bm) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// PNG is lossless, so the quality of 100 does not change the bytes.
		bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
		return baos.toByteArray();
	}

	/**
	 * 将字节数组转换成位图
	 * 
	 * @param b
	 */
	public static Bitmap bytesBimap(byte[] b) {
		// An empty array returns null without decoding; bytes that are not an image also give null
		// from decodeByteArray.
		if (b.length != 0) {
			return BitmapFactory.decodeByteArray(b, 0, b.length);
		} else {
			return null;
		}
	}

	// 筛选默认数据
	public static List<String> getDefault(int i) {
		// Indexes 0 to 4 each select one fixed list; any other value returns an empty list.
		List<String> list = new ArrayList<String>();
		if (i == 0) {
			list.add("我要吃");
			list.add("我要玩");
			list.add("我住的");
			list.add("要美丽");
			list.add("去购物");
			list.add("小服务");
			list.add("去运动");
			list.add("去游玩");
		}
		if (i == 1) {
			list.add("默认排序");
			list.add("人气从高到低");
			list.add("距离从近到远");
		}
		if (i == 2) {
			list.add("全部");
			list.add("只看女生");
			list.add("只看男生");
		}
		if (i == 3) {
			list.add("附近500米");
			list.add("附近1000米");
			list.add("附近2000米");
			list.add("附近5000米");
		}
		if (i == 4) {
			list.add("不公开");
			list.add("女");
			list.add("男");
		}
		return list;
	}

	/**
	 * 按字母查询城市
	 * 
	 * @param context
	 * @param word
	 */
	public static List<String> getCityByWord(Context context, String word) {
		List<String> list = new ArrayList<String>();
		try {
			InputStream is = context.getResources().getAssets()
					.open("all_citys.xml");
			// A missing asset or a parse failure is swallowed, and the empty list created above is
			// returned.
			list = MyXmlPull.getCityByWord(is, word);
		} catch (Exception e) {
		}
		return list;
	}

	/**
	 * 获取所有城市
	 * 
	 * @param context
	 */
	public static String[] getAllCitys(Context context) {
		List<String> list = new ArrayList<String>();
		try {
			InputStream is = context.getResources().getAssets().open("area.xml");
			list = MyXmlPull.getAllAreas(is, "city_name");
		} catch (Exception e) {
		}
		// The list is copied element by element into an array of the same size, so a failed read
		// yields a zero-length array.
		String[] str = new String[list.size()];
		for (int i = 0; i < list.size(); i++) {
			str[i] = list.get(i);
		}
		return str;
	}

	/**
	 * 获取当前距离
	 * 
	 * @param ml
	 */
	public static String getLenght(MyLocation ml) {

		return "距我31米";
	}

	/**
	 * 获取当前城市地区
	 * @param context
	 */
	public static String getMyLocationArea(Context context) {

		// The located city, written by MyMkSearchListener; 上海 until a fix has been placed.
		return context.getSharedPreferences("city", Context.MODE_PRIVATE).getString("local_city", "上海");
	}

	/**
	 * 获取所有的省名
	 * @param context
	 */
	public static List<String> getProvinces(Context context) {
		List<String> list = new ArrayList<String>();
		try {
			InputStream is = context.getResources().getAssets().open("area.xml");

			List<HashMap<String, String>> listProvince = MyXmlPull
					.getListProvince(is);

			for (int i = 0; i < listProvince.size(); i++) {
				// Each province map is read by its "name" key; one without that key makes toString
				// throw, and the catch then returns the names collected so far.
				list.add(listProvince.get(i).get("name").toString());

			}
		} catch (Exception e) {

		}
		return list;
	}

	/**
	 * 获取省下面的位置
	 * 
	 * @param context
	 * @param provinceName
	 * @return 市或区
	 */
	public static List<String> getCitysByProvince(Context context,
			String provinceName) {
		// The list stays null when opening or parsing the asset throws, so callers receive null
		// rather than an empty list.
		List<String> list = null;
		try {
			list = MyXmlPull.getListAreas(context.getResources().getAssets()
					.open("area.xml"), provinceName, "name", "city_name");
			// When the province has exactly one city, that city's districts are returned instead
			// of the one-entry list.
			if (list.size() == 1) {
				list = getAreas(context, list.get(0));
			}

		} catch (Exception e) {
			Log.e("tt", e.getMessage());
		}
		return list;
	}

	// 获取区
	public static List<String> getAreas(Context context, String city) {
		List<String> list = new ArrayList<String>();
		try {
			// Matches the city on "city_name" in area.xml and returns its "area" entries.
			list = MyXmlPull.getListAreas(context.getResources().getAssets()
					.open("area.xml"), city, "city_name", "area");
		} catch (Exception e) {

		}
		return list;
	}

	// 获取商圈
	public static List<String> getShopAreas(Context context, String area) {
		List<String> list = new ArrayList<String>();
		try {
			// Matches the area on "name" in business_district.xml and returns its "item" entries.
			list = MyXmlPull.getListAreas(context.getResources().getAssets()
					.open("business_district.xml"), area, "name", "item");
		} catch (Exception e) {

		}
		return list;
	}
}

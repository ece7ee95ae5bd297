/*
 * Loads a page of a shop's featured products into a list the caller supplies, reading the first
 * element of the JSON array reply. Payment types come from the shop held by
 * ShopDetailsActivity.context, not from each product.
 */
package com.welbevio.service.impl;

import android.util.Log;

import com.welbevio.activity.serchwobian.ShopDetailsActivity;
import com.welbevio.bean.Goods;
import com.welbevio.dao.impl.GetHttpDaoImpl;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShopsSpecialtyServiceImpl {

	GetHttpDaoImpl ghdi = GetHttpDaoImpl.getGDI();

	/**
	 * 获取商户的特色商品列表
	 * 
	 * @param list
	 * @param id
	 * @param start
	 */
	public void getShopsSpecialtyList(List<Goods> list, int id,
			int start) {
		try {
			String url = "page/wap/queryProductList?shopId=" + id + "&start="
					+ start;
			String json = ghdi.getJson(url, null);
			JSONObject jaobj = (JSONObject) new JSONArray(json).opt(0);
			JSONArray productList = jaobj.optJSONArray("product_list");

			for (int i = 0; i < productList.length(); i++) {
				Goods g = new Goods();
				JSONObject jsonGoods = (JSONObject) productList.opt(i);
				// The shop's payment-type array is copied into a new int[] for each product, so
				// each Goods gets its own array.
				JSONArray ja = ShopDetailsActivity.context.ml.getPayType();
				int paymentTypes[] = new int[ja.length()];
				for (int k = 0; k < ja.length(); k++) {
					paymentTypes[k] = ja.optInt(k);
					Log.d("dddd","----------------"+paymentTypes[k]);
				}
				g.setPaymentTypes(paymentTypes);
				g.setProductId(jsonGoods.optInt("productId"));
				g.setGoods_name(jsonGoods.optString("productName"));
				g.setZoomOut(jsonGoods.optString("productImage1"));
				g.setGoods_price(jsonGoods.optDouble("discountPrice") + "");
				g.setSellcount(jsonGoods.optInt("sellcount"));
				list.add(g);
			}
		} catch (Exception e) {
		}
	}

}

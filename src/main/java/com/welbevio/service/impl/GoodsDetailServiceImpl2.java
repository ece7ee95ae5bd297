/*
 * Loads one product's details and fills the goods-detail screen with them. getInfo asks for
 * page/wap/queryProductInfo with the product id as request type 1. getInfoFromJson turns the reply
 * into a Goods and hands it, with the image URL array, to showViews. showViews fetches every title
 * image into the activity's gallery list, enables one buy button per accepted payment type, and
 * writes the text fields through static views of GoodsDetailActivity. Each enabled button gets its
 * own OnBuyButtonOnclickListener, which opens MyOrderActivity with the chosen type, all types and
 * the goods.
 */
package com.welbevio.service.impl;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.welbevio.activity.R;
import com.welbevio.activity.order.MyOrderActivity;
import com.welbevio.activity.serchwobian.GoodsDetailActivity;
import com.welbevio.bean.Goods;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GoodsDetailServiceImpl2 extends FServiceImpl {
	/**
	 * Must be a GoodsDetailActivity, since showViews casts it to look up the buy buttons.
	 */
	Context context;

	public GoodsDetailServiceImpl2(Context context) {
		super();
		this.context = context;
	}

	public void getInfo(Context context, int id) {
		// The id is appended straight into the query string.
		String action = "page/wap/queryProductInfo?productId=" + id;
		super.startThread(context, action, null, 1, true);
	}

	/**
	 * Expects a JSON array whose first element holds product_info and comment_count. Any
	 * exception, such as a missing product_info or paymentTypes, is swallowed and nothing is
	 * shown.
	 */
	private void getInfoFromJson(String json) {

		try {
			JSONArray json2 = new JSONArray(json);

			JSONObject jsonObject2 = (JSONObject) json2.opt(0);
			JSONObject jsoninfo = jsonObject2.optJSONObject("product_info");
			Goods goods = new Goods();

			JSONArray paymentTypes = jsoninfo.optJSONArray("paymentTypes");
			int[] temp = new int[paymentTypes.length()];
			for (int i = 0; i < paymentTypes.length(); i++) {
				temp[i] = paymentTypes.optInt(i);
			}
			goods.setPaymentTypes(temp);
			goods.setProductId(jsoninfo.optInt("productId"));
			goods.setGoods_name(jsoninfo.optString("productName"));
			JSONArray titleImages = jsoninfo.optJSONArray("productImages");

			goods.setGoods_abstract(jsoninfo.optString("productBrief"));
			goods.setTelephone(jsoninfo.optString("telephone"));
			goods.setIsDiscount(jsoninfo.optInt("isDiscount"));
			// optDouble yields NaN for an absent key, so a missing price becomes the text "NaN".
			goods.setGoods_old_price(jsoninfo.optDouble("sellPrice") + "");
			goods.setGoods_price(jsoninfo.optDouble("discountPrice") + "");
			goods.setSellcount(jsoninfo.optInt("sellcount"));
			goods.setComments_count(jsonObject2.optInt("comment_count"));
			// 评论列表
			jsonObject2.optJSONArray("comment_list");
			showViews(goods, titleImages);
		} catch (Exception e) {
		}
	}

	private void showViews(Goods g, JSONArray titleImages) {
		List<HashMap<String, Object>> listTx = new ArrayList<HashMap<String, Object>>();
		// Bitmaps are fetched one by one on the calling thread and appended to templist in URL
		// order; only then is the gallery adapter told to refresh.
		for (int i = 0; i < titleImages.length(); i++) {
			HashMap<String, Object> hm = new HashMap<String, Object>();
			String url = "" + titleImages.optString(i);
			Bitmap bt = GetImageServiceImpl.getImageBitmap(context, url);
			GoodsDetailActivity.context.templist.add(bt);
			listTx.add(hm);
		}

		GoodsDetailActivity.context.mGalleryAdapter.notifyDataSetChanged();
		GoodsDetailActivity tempContext = (GoodsDetailActivity) context;

		ImageView buyNow = (ImageView) tempContext.findViewById(R.id.buy_now);

		ImageView payment_now = (ImageView) tempContext
				.findViewById(R.id.payment_now);
		ImageView reservations_now = (ImageView) tempContext
				.findViewById(R.id.reservations_now);
		int[] ja = g.getPaymentTypes();

		// Values 1, 2 and 3 map to the buy, reservation and payment buttons. Other values leave
		// all three untouched, and a repeated value just sets the same button again.
		for (int j = 0; j < ja.length; j++) {
			int temp = ja[j];
			Log.d("oooo", "temp:" + temp);
			switch (temp) {
			case 1:
				buyNow.setImageResource(R.drawable.buy_now);
				buyNow.setOnClickListener(new OnBuyButtonOnclickListener(ja, 1,
						g));
				break;
			case 2:
				reservations_now.setImageResource(R.drawable.reservations_now);
				reservations_now
						.setOnClickListener(new OnBuyButtonOnclickListener(ja,
								2, g));
				break;
			case 3:
				payment_now.setImageResource(R.drawable.payment_now);
				payment_now.setOnClickListener(new OnBuyButtonOnclickListener(
						ja, 3, g));
				break;

			default:
				break;
			}
		}

		GoodsDetailActivity.good_note_title.setText(g.getGoods_name());

		GoodsDetailActivity.good_note_text.setText(g.getGoods_abstract());

		// 折扣价
		GoodsDetailActivity.discountPrice.setText("￥" + g.getGoods_price());

		// 原价￥300
		GoodsDetailActivity.sellPrice.setText("原价￥" + g.getGoods_old_price());

		// 电话
		GoodsDetailActivity.phone_num.setText(g.getTelephone() + "");

		// 35人已抢购
		GoodsDetailActivity.sellcount.setText(g.getSellcount() + "人已抢购");

		// 评论:共35条
		GoodsDetailActivity.comment_count.setText("评论【共"
				+ g.getComments_count() + "条】");
	}

	/**
	 * 购买按钮点击事件
	 */
	class OnBuyButtonOnclickListener implements View.OnClickListener {
		Goods goods;
		int[] types;
		int type;

		/**
		 * types is the full list of payment types, and t is the one this button stands for.
		 */
		public OnBuyButtonOnclickListener(int[] types, int t, Goods g) {
			this.types = types;
			goods = g;
			type = t;
		}

		@Override
		public void onClick(View v) {
			// 跳转到支付界面

			Intent i1 = new Intent();
			i1.setClass(context, MyOrderActivity.class);
			i1.putExtra("type", type);

			i1.putExtra("types", types);

			i1.putExtra("goods", goods);

			context.startActivity(i1);
		}
	}

	@Override
	public void requestData(Message msg) {
		// 商品详情获取
		int arg1 = msg.arg1;
	}

}

/*
 * Loads an order's products for rating and submits the finished comment, both through the
 * background request pool inherited from FServiceImpl. getGoods sends type 1 and remembers the
 * target container; when the reply arrives, requestData routes it to getGoodsShowView, which fills
 * the hosting CommentGoods screen and appends one inflated row per product. sendComments sends
 * type 2, and a reply whose first element has status 1 closes the screen via back(), while any
 * other reply shows an error dialog. getGoods must run before a type 1 reply is handled, because
 * rows are added to the stored vg.
 */
package com.welbevio.service.impl;

import android.content.Context;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.welbevio.activity.R;
import com.welbevio.activity.dialog.MyDialog;
import com.welbevio.activity.order.CommentGoods;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商品评论
 */
public class CommentGoodsServiceImpl extends FServiceImpl {

	Context context;
	/**
	 * Container that product rows are appended to; set by getGoods and read when the type 1 reply
	 * is rendered.
	 */
	ViewGroup vg;

	public CommentGoodsServiceImpl(Context context) {
		this.context = context;
	}

	@Override
	public void requestData(Message msg) {
		// arg1 is the type passed to startThread: 1 for the order query, 2 for the comment
		// submission.
		switch (msg.arg1) {
		case 1:
			getGoodsShowView(msg.obj.toString());
			break;
		case 2:
			boolean isFinish = isSendFinish(msg.obj.toString());
			if (isFinish) {
				if (context instanceof CommentGoods) {
					((CommentGoods) context).back();
				}
			} else {
				MyDialog md = new MyDialog();
				md.requestDialog(context, "对不起，访问出错请重试！");
			}
			break;
		}
	}

	/**
	 * 判断评论是否成功
	 * 
	 * @param json
	 * @return
	 */
	private boolean isSendFinish(String json) {
		// Starts false, so unparseable JSON or any status other than 1 counts as failure.
		boolean isFinish = false;
		try {
			JSONArray ja = new JSONArray(json);
			JSONObject jo = ja.optJSONObject(0);
			if (jo.optInt("status") == 1) {
				isFinish = true;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return isFinish;
	}

	public void sendComments(String orderId, String shopId, String msg,
			String tasteId, String attitudeId, String environmentId,
			JSONArray products) {
		// The member id comes from the "person" preferences; if none is stored, an empty string is
		// sent.
		String myId = context.getSharedPreferences("person", Context.MODE_PRIVATE).getString(
				"memberId", "");
		String action = "page/wap/addCommentInfo";
		JSONObject jo = new JSONObject();
		try {
			jo.put("orderId", "" + orderId);
			jo.put("shopId", "" + shopId);
			jo.put("memberId", myId);
			jo.put("context", msg);
			jo.put("tasteId", tasteId);
			jo.put("attitudeId", attitudeId);
			jo.put("environmentId", environmentId);
			jo.put("products", products);

		} catch (JSONException e1) {

		}
		// Type 2 routes the reply back through requestData to isSendFinish.
		super.startThread(context, action, jo, 2, true);
	}

	/**
	 * 获取商品信息,并且显示在界面上
	 */
	public void getGoods(ViewGroup vg, int orderId) {
		this.vg = vg;
		String action = "page/wap/queryOrderComment";
		JSONObject jo = new JSONObject();
		try {
			jo.put("orderId", orderId);
		} catch (JSONException e) {

		}
		// Type 1 routes the reply to getGoodsShowView.
		super.startThread(context, action, jo, 1, true);

	}

	private void getGoodsShowView(String json) {

		CommentGoods tempContext = null;
		if (context instanceof CommentGoods) {
			tempContext = ((CommentGoods) context);
		}
		JSONObject jo;
		// Starts at 1 so addBars still gets a value when parsing fails before payTypeId is read.
		int isHave = 1;
		List<HashMap<String, Object>> listImage = new ArrayList<HashMap<String, Object>>();
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		try {
			jo = new JSONObject(json);
			JSONObject orderInfo = jo.optJSONObject("order_info");
			JSONArray products = jo.optJSONArray("order_product");
			isHave = orderInfo.optInt("payTypeId");
			double voucher = orderInfo.optDouble("voucher");
			// Only a CommentGoods host receives shopId and the voucher amount; other contexts
			// still get the product rows.
			if (tempContext != null) {
				tempContext.shopId = orderInfo.optInt("shopId");
				tempContext.money.setText("" + voucher);
			}
			for (int i = 0; i < products.length(); i++) {
				JSONObject product = products.optJSONObject(i);
				addProductView(inflater, product, listImage);
			}
		} catch (JSONException e) {
			MyDialog md = new MyDialog();
			md.requestDialog(context, "对不起，访问出错请重试！");
		} finally {
			// Runs in finally so image loading and the rating bars are set up even when parsing
			// throws; listImage then holds only the rows added before the failure.
			super.getImageThread(context, listImage);
			if (tempContext != null) {
				tempContext.addBars(isHave);
			}
		}
	}

	private void addProductView(LayoutInflater inflater, JSONObject jo,
			List<HashMap<String, Object>> listImage) {
		View v = inflater.inflate(R.layout.comment_goods_item_list, null);
		TextView name = (TextView) v.findViewById(R.id.name);
		ImageView imageView = (ImageView) v.findViewById(R.id.imageView);
		RatingBar ratingBar = (RatingBar) v.findViewById(R.id.ratingBar);
		EditText editText = (EditText) v.findViewById(R.id.msg);
		int productId = jo.optInt("productId");
		if (context instanceof CommentGoods) {
			// Each row's product id, rating bar and text field are registered on the screen's
			// listProducts so the screen can reach that row's inputs by product id.
			HashMap<String, Object> hmP = new HashMap<String, Object>();
			hmP.put("productId", productId);
			hmP.put("ratingBar", ratingBar);
			hmP.put("editText", editText);
			((CommentGoods) context).listProducts.add(hmP);
		}
		// 获取预览图拼接字符串
		HashMap<String, Object> hm = new HashMap<String, Object>();
		// The image view and its url are queued for getImageThread, which loads them after all
		// rows have been added.
		hm.put("iv", imageView);
		hm.put("url", jo.optString("imagePath"));
		listImage.add(hm);

		name.setText("" + jo.optString("productName"));

		vg.addView(v);
	}

}

/*
 * Fetches a user's shop orders from the server and builds their views: a list of orders for one
 * status type, the detail of one order, and a count for each status. Each public loader starts a
 * worker thread that shows the loading dialog, posts a JSON request through GetHttpDaoImpl, and
 * sends the reply to a Handler created on the calling thread. That handler inflates rows, fills
 * their text and attaches click listeners. Row images are collected as url/ImageView maps and
 * passed to the inherited getImageThread. Messages with arg1 1 set a bitmap on the ImageView at
 * index arg2 of the static list. List rows open MyOrderWobianInfoActivity, and detail rows open
 * GoodsDetailActivity with the product id.
 */
package com.welbevio.service.impl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welbevio.activity.R;
import com.welbevio.activity.dialog.LoadingPublic;
import com.welbevio.activity.order.MyOrderWobianInfoActivity;
import com.welbevio.activity.serchwobian.GoodsDetailActivity;
import com.welbevio.bean.Goods;
import com.welbevio.dao.impl.GetHttpDaoImpl;
import com.welbevio.listeners.OrderSureButtonListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyOrderWobianSeviceImpl extends FServiceImpl {
	GetHttpDaoImpl ghdi = GetHttpDaoImpl.getGDI();
	/**
	 * An Activity is required because the loaders call findViewById, getSharedPreferences and
	 * startActivity on it.
	 */
	Activity context;

	public MyOrderWobianSeviceImpl(Activity context) {
		this.context = context;
	}

	/**
	 * 我的卞网订单
	 * 
	 * @param flayout
	 * @param code
	 */
	public void getOrderWoboanInfo(final LinearLayout flayout,
			final String code, final TextView pay_type_text) {

		// Resets the static list shared with getOrderList, so index lookups for arg1 1 messages
		// resolve against whichever loader ran last.
		list = new ArrayList<HashMap<String, Object>>();

		// The Handler binds to the looper of the thread calling this method, so that thread,
		// normally the UI thread, is where handleMessage changes the views.
		Handler h = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				int tempi = msg.arg1;
				if (tempi == 0) {
					LoadingPublic.closeLoading();
					try {
						// The cast needs context to be a MyOrderWobianInfoActivity; for any other
						// Activity it throws ClassCastException, which the catch below swallows.
						TextView status = (TextView) ((MyOrderWobianInfoActivity) context)
								.findViewById(R.id.status);
						JSONArray ja = new JSONArray(msg.obj.toString());

						// The reply is an array whose first element holds order_info, and
						// orderProduct lists the products of the order.
						JSONObject jo = ja.optJSONObject(0);
						JSONObject order_info = jo.optJSONObject("order_info");
						JSONArray ja_list = order_info
								.optJSONArray("orderProduct");
						LayoutInflater inflater = (LayoutInflater) context
								.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

						// typeId values 1, 2 and 3 select the payment label; any other value
						// leaves the label empty.
						int typeId = order_info.optInt("typeId");
						String typeName = "";
						switch (typeId) {
						case 1:
							typeName = "在线支付";
							break;
						case 2:
							typeName = "预定位置";
							break;
						case 3:
							typeName = "货到付款";
							break;
						default:
							break;
						}
						pay_type_text.setText(typeName + "");

						// 发货状态
						int type = order_info.optInt("giveType");
						String giveType = "";
						// giveType values 0, 1 and 2 select the shipping status text; any other
						// value shows an empty status.
						switch (type) {
						case 0:
							giveType = "未发货";
							break;
						case 1:
							giveType = "已发货";
							break;
						case 2:
							giveType = "等待发货";
							break;
						default:
							break;
						}
						status.setText(giveType + "");

						ProductOnclickListener listener = new ProductOnclickListener();

						List<HashMap<String, Object>> listTx = new ArrayList<HashMap<String, Object>>();

						for (int i = 0; i < ja_list.length(); i++) {
							JSONObject item = ja_list.optJSONObject(i);
							View v = inflater.inflate(
									R.layout.my_order_wobian_info_item, null);
							TextView name = (TextView) v.findViewById(R.id.name);
							TextView price = (TextView) v
									.findViewById(R.id.price);
							ImageView image = (ImageView) v
									.findViewById(R.id.image);
							TextView count = (TextView) v
									.findViewById(R.id.count);
							count.setText(item.optInt("count") + "");
							name.setText(item.optString("productName") + "");
							// optInt truncates a fractional price, so 12.5 is shown as "12".
							price.setText(item.optInt("price") + "");

							HashMap<String, Object> hm = new HashMap<String, Object>();
							hm.put("url", item.optString("imagePath"));
							hm.put("iv", image);
							listTx.add(hm);

							int id = item.optInt("productId");

							Log.d("aaaa", "--------" + id);
							// The product id is stored as the row view's id so the one shared
							// ProductOnclickListener can read it back in onClick.
							v.setId(id);
							v.setOnClickListener(listener);
							flayout.addView(v);
						}

						// 获得图片信息
						MyOrderWobianSeviceImpl.super.getImageThread(context,
								listTx);
					} catch (Exception e) {
						// Any failure, such as unparsable JSON or a missing order_info, stops
						// building further rows; rows already added stay in flayout.
						e.printStackTrace();
					}
				}

				if (tempi == 1) {
					// Messages with arg1 1 carry a bitmap for the entry at index arg2 of the
					// static list.
					ImageView iv = (ImageView) list.get(msg.arg2).get("iv");
					iv.setImageBitmap((Bitmap) msg.obj);
				}
			}

		};

		/**
		 * 开线程拿数据
		 */
		new Thread() {
			public void run() {
				super.run();

				// 开始加载
				LoadingPublic.startLoading(context);

				String action = "page/wap/orderDetails";
				JSONObject jo = new JSONObject();
				try {
					jo.put("orderId", code);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				String json = ghdi.getJson(action, jo);

				System.out.println("订单详情json:" + json);

				Message msg = new Message();
				// arg1 0 tells the handler that obj holds the order detail JSON.
				msg.arg1 = 0;
				msg.obj = json;
				h.sendMessage(msg);
			};
		}.start();

	}

	/**
	 * The list is static, so every instance of this class shares it.
	 */
	private static List<HashMap<String, Object>> list;

	/**
	 * 得到订单列表
	 * 
	 * @param flayout
	 * @param type
	 */
	public void getOrderList(final LinearLayout flayout, final int type) {

		// The inflater is obtained once and captured by the handler for every row.
		final LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		list = new ArrayList<HashMap<String, Object>>();

		Handler h = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				int temp = msg.arg1;
				// Each arg1 0 message carries one order JSONObject, so the list gets one row per
				// message, in server order.
				if (temp == 0) {
					List<HashMap<String, Object>> listTx = new ArrayList<HashMap<String, Object>>();
					final View v = inflater.inflate(
							R.layout.my_order_list_wobian_item, null);
					JSONObject item = (JSONObject) msg.obj;

					TextView amount = (TextView) v.findViewById(R.id.amount);
					TextView productBrief = (TextView) v
							.findViewById(R.id.productBrief);
					TextView productCount = (TextView) v
							.findViewById(R.id.productCount);
					TextView time = (TextView) v.findViewById(R.id.time);
					Button button = (Button) v.findViewById(R.id.button);
					LinearLayout linfo = (LinearLayout) v.findViewById(R.id.info);

					String code = item.optString("code");
					String orderId = item.optString("orderId");
					int payType = item.optInt("typeId");

					// The amount is passed on as text; for example, 30 becomes "30.0" through
					// optDouble.
					linfo.setOnClickListener(new OrderInfoClick(code, orderId,
							item.optDouble("amount") + "", type, payType));

					time.setText(item.optString("createTime") + "");
					amount.setText(item.optDouble("amount") + "");
					productBrief.setText(item.optString("productBrief") + "");
					productCount.setText("共" + item.optInt("productCount") + "件商品");

					// 设置按钮
					getButton(button, type, Integer.parseInt(orderId), payType);

					ImageView image = (ImageView) v.findViewById(R.id.tx);
					HashMap<String, Object> hm = new HashMap<String, Object>();
					hm.put("iv", image);
					hm.put("url", "" + item.optString("imagePath"));
					listTx.add(hm);
					
					System.out.println("list.add" + list);
					flayout.addView(v);

					// 获得图片信息
					MyOrderWobianSeviceImpl.super.getImageThread(context, listTx);

				} else if (temp == 1) {
					try {
						// Sets the bitmap for index arg2 of the static list; any exception, such
						// as an index beyond its size, is ignored.
						ImageView tempiv = (ImageView) list.get(msg.arg2).get(
								"iv");
						tempiv.setImageBitmap((Bitmap) msg.obj);
					} catch (Exception e) {
					}
				}

				// Runs after every message, so the loading dialog closes as soon as the first row
				// is built.
				LoadingPublic.closeLoading();
			}

		};

		/**
		 * 开线程拿数据
		 */
		new Thread() {
			public void run() {
				super.run();

				// 开始加载
				LoadingPublic.startLoading(context);

				// The member id is read from the "person" preferences, falling back to "" when it
				// is absent.
				String userid = context.getSharedPreferences("person",
						Context.MODE_PRIVATE).getString("memberId", "");
				String action = "page/wap/orderListing";
				JSONObject param = new JSONObject();
				try {
					param.put("userId", userid + "");
					// type selects which status of orders the server lists; the same value picks
					// the row button text in getButton.
					param.put("type", type + "");
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				String json = ghdi.getJson(action, param);
				try {
					// order_list is read from the first element of the reply, and each order is
					// posted as its own message.
					JSONArray order_list = new JSONArray(json).optJSONObject(0)
							.optJSONArray("order_list");
					for (int i = 0; i < order_list.length(); i++) {
						JSONObject item = order_list.optJSONObject(i);
						Message msg = new Message();
						msg.arg1 = 0;
						msg.obj = item;
						h.sendMessage(msg);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// An empty or unreadable list posts no row, so the loading dialog is closed here too.
				LoadingPublic.closeLoading();

			};
		}.start();

	}

	/**
	 * Labels the row button by requestType: 2 and 4 become red or green status text without a
	 * background. Type 1 is a payment action only when payType is 1. Types 3 and 5 are plain
	 * action labels. For example, requestType 1 with payType 3 shows the settle-with-merchant text
	 * in red.
	 */
	private void getButton(Button button, int requestType, int orderId,
			int payType) {
		switch (requestType) {
		case 1:
			// 支付类型，到货付款 线上支付，预订位置
			if (payType != 1) {
				button.setText("等待和商家结算付款");
				button.setTextColor(Color.parseColor("#FF0000"));
				button.setBackgroundDrawable(null);
				button.setClickable(false);
			} else {
				button.setText("确认付款");
			}
			break;
		case 2:
			button.setText("等待发货...");
			button.setTextColor(Color.parseColor("#FF0000"));
			button.setBackgroundDrawable(null);
			button.setClickable(false);
			break;
		case 3:
			button.setText("确认收货");
			break;
		case 4:
			button.setText("交易结束");
			button.setTextColor(Color.parseColor("#066601"));
			button.setBackgroundDrawable(null);
			button.setClickable(false);
			break;
		case 5:
			button.setText("点击评论");
			break;
		default:
			break;
		}

		// 把按钮的点击事件和按钮绑定一起
		button.setOnClickListener(new OrderSureButtonListener(context,
				requestType, orderId));

	}

	/**
	 * Holds one row's code, order id, amount, status type and pay type, and hands them as extras
	 * to MyOrderWobianInfoActivity on click.
	 */
	class OrderInfoClick implements View.OnClickListener {

		String code = "";
		String price = "";
		int type = 0;
		String orderId = "";
		int payType = 1;

		public OrderInfoClick(String code, String orderId, String price,
				int type, int payType) {
			super();
			this.code = code;
			this.price = price;
			this.type = type;
			this.orderId = orderId;
			this.payType = payType;
		}

		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setClass(context, MyOrderWobianInfoActivity.class);
			intent.putExtra("code", code);
			intent.putExtra("price", price);
			intent.putExtra("type", type);
			intent.putExtra("payType", payType);
			intent.putExtra("orderId", orderId);
			context.startActivity(intent);
		}
	}

	/**
	 * 开线程请求图片
	 * 
	 */
	class ImageThread extends Thread {
		/**
		 * Receives one message per image with arg1 1 and arg2 set to that entry's index in the
		 * static list.
		 */
		Handler h;

		public ImageThread(Handler h) {
			super();
			this.h = h;
		}

		@Override
		public void run() {
			super.run();
			try {
				// Entries added to the static list during this 2-second pause are included in the
				// loop below.
				Thread.sleep(2000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			System.out.println("--------------" + list);

			// For each entry, the bitmap is fetched from its url and posted with its index, so the
			// handler knows which ImageView receives it.
			if (list != null) {
				for (int i = 0; i < list.size(); i++) {
					HashMap<String, Object> hm = list.get(i);

					System.out.println("================");
					// 拿到图片
					Bitmap bm = ghdi.getImageBitmap(hm.get("url").toString());

					Message msg = new Message();
					msg.arg1 = 1;
					msg.arg2 = i;
					msg.obj = bm;
					h.sendMessage(msg);
				}
			}
		}
	}

	class ProductOnclickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// The id was set from productId when the detail row was built.
			int id = v.getId();

			Intent intent = new Intent(context, GoodsDetailActivity.class);
			Goods g = new Goods();
			g.setProductId(id);
			intent.putExtra("good", g);
			context.startActivity(intent);
		}
	}

	/**
	 * Shows four per-status order counts from the orderCount reply in tv1, tv2, tv3 and tv5.
	 */
	public void getOrderWobianListInfo(final TextView tv1, final TextView tv2,
			final TextView tv3, final TextView tv5) {
		Handler h = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// The dialog is closed before parsing, so a bad reply still closes it.
				LoadingPublic.closeLoading();
				String json = msg.obj.toString();
				try {
					// The counts are read from the first element of the reply array; missing keys
					// show as 0.
					JSONArray ja = new JSONArray(json);
					JSONObject jo = ja.optJSONObject(0);

					int resultPayType = jo.optInt("resultPayType");
					int resultGiveType = jo.optInt("resultGiveType");
					int resultNotarize = jo.optInt("resultNotarize");
					int resultComment = jo.optInt("resultComment");
					tv1.setText(resultPayType + "");
					tv2.setText(resultGiveType + "");
					tv3.setText(resultNotarize + "");
					tv5.setText(resultComment + "");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		new Thread() {
			public void run() {
				super.run();
				LoadingPublic.startLoading(context);
				// arg1 stays 0, and this handler ignores it because it handles only one kind of
				// message.
				Message msg = new Message();
				String userid = context.getSharedPreferences("person",
						Context.MODE_PRIVATE).getString("memberId", "");
				JSONObject jo = new JSONObject();
				try {
					jo.put("userId", userid);
				} catch (JSONException e) {
				}
				String action = "page/wap/orderCount";
				msg.obj = ghdi.getJson(action, jo);
				h.sendMessage(msg);
			};
		}.start();
	}

	private void myStartActivity(Class cls) {
		Intent intent = new Intent();
		intent.setClass(context, cls);
		context.startActivity(intent);
	}

	/**
	 * Nothing is handled here, since each loader in this class uses its own Handler.
	 */
	@Override
	public void requestData(Message msg) {
	}

}

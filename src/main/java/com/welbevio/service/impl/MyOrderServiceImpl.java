/*
 * Loads a user's shop orders from the local cart into SQLite and shows them as order rows.
 * addOrderToSqlite inserts one row per product into my_goods, with quantity 1 and cart order id
 * "1". queryCurrentOrder reads back the rows of that order, and listViews turns each into an item
 * view, sums quantity times unit price into MyOrderActivity's static total, and binds the add,
 * subtract and delete buttons to OrderItemOnClickListener. subimit hands the order to the
 * inherited request thread with request id 1. requestData handles that reply by opening
 * OrderFinishActivity with the returned code and id, then deleting the cart rows of order "1".
 */
package com.welbevio.service.impl;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welbevio.activity.R;
import com.welbevio.activity.order.MyOrderActivity;
import com.welbevio.activity.order.OrderFinishActivity;
import com.welbevio.bean.Goods;
import com.welbevio.dao.impl.GetHttpDaoImpl;
import com.welbevio.dao.impl.SqliteControll;
import com.welbevio.listeners.OrderItemOnClickListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class MyOrderServiceImpl extends FServiceImpl {
	GetHttpDaoImpl gdi = GetHttpDaoImpl.getGDI();
	/**
	 * Used by requestData to start the finish screen and show toasts; the context parameters of
	 * the other methods shadow this field.
	 */
	Context context;

	public MyOrderServiceImpl(Context context) {
		this.context = context;
	}

	/**
	 * 提交订单
	 * 
	 * @param context
	 * @param action
	 * @param jo
	 */
	public void subimit(Context context, String action, JSONObject jo) {
		// The 1 passed here is the request id that requestData later reads from msg.arg1 to
		// recognise the submit reply.
		super.startThread(context, action, jo, 1, true);
	}

	/**
	 * 添加到数据库
	 * 
	 * @param goods
	 */
	public void addOrderToSqlite(Context context, Goods goods) {
		SqliteControll sc = new SqliteControll(context);
		// 判断商品是否存在
		Cursor cq = sc.query("my_goods", "goods_id='"
				+ goods.getProductId() + "'");
		// The count is read before the cursor is closed, because a closed cursor can no longer be
		// queried.
		int count = cq.getCount();

		sc.closeCursor(cq);
		// Only a product with no row yet is inserted; adding a product a second time shows a toast
		// and leaves its existing my_num unchanged, as only updateNum changes quantities.
		if (count == 0) {
			// 取出我的购物车id
			String orderid = "1";

			// Every new row goes into cart order "1" with my_num 1; goods_id is stored as text,
			// and queryCurrentOrder later parses it back with Integer.valueOf.
			ContentValues cv = new ContentValues();
			cv.put("my_price", goods.getGoods_price());
			cv.put("my_name", goods.getGoods_name());
			cv.put("my_note", goods.getGoods_abstract());
			cv.put("order_id", orderid);
			cv.put("Image_file", goods.getZoomOut());// 存大图
			cv.put("goods_id", goods.getProductId() + "");
			cv.put("my_num", 1);
			sc.addData("my_goods", cv);
		} else {
			Toast.makeText(context, "您已经点过此商品了!", 20).show();
		}
	}

	/**
	 * 删除订单
	 */
	public boolean deleteOrder(Context context, String orderid) {
		SqliteControll sc = new SqliteControll(context);
		// Removes every goods row of the given order id and returns the result of sc.update.
		String sql = "delete from my_goods where order_id='" + orderid + "'";
		return sc.update(sql);
	}

	/**
	 * 查询当前订单
	 */
	public List<Goods> queryCurrentOrder(Context context) {
		List<Goods> list = new ArrayList<Goods>();
		SqliteControll sc = new SqliteControll(context);
		// Only rows of order "1" are read, which is the single cart id that addOrderToSqlite
		// writes.
		Cursor c = sc.query("my_goods", "order_id='1'");
		if (c != null) {
			while (c.moveToNext()) {
				Goods g = new Goods();
				// The stored goods_id text is parsed to int; a non-numeric value throws
				// NumberFormatException and ends the whole query.
				g.setProductId(Integer.valueOf(c.getString(c
						.getColumnIndex("goods_id"))));
				g.setGoods_price(c.getString(c.getColumnIndex("my_price")));
				g.setZoomOut(c.getString(c.getColumnIndex("Image_file")));
				g.setGoods_name(c.getString(c.getColumnIndex("my_name")));
				g.setGoods_abstract(c.getString(c.getColumnIndex("my_note")));
				// my_num is the quantity that listViews multiplies by the unit price.
				g.setOrder_num(c.getInt(c.getColumnIndex("my_num")));
				list.add(g);
			}
		}

		sc.closeCursor(c);

		return list;
	}

	public boolean updateNum(Context context, int num, String goods_id) {
		SqliteControll sc = new SqliteControll(context);
		// Sets one product's quantity directly to num, which is stored exactly as passed.
		String sql = "update my_goods set my_num=" + num + " where goods_id='"
				+ goods_id + "'";
		return sc.update(sql);
	}

	public boolean delGoods(Context context, String table, String whereClause) {
		SqliteControll sc = new SqliteControll(context);
		// table and whereClause are joined as given, so the caller supplies a complete condition
		// such as goods_id='5'.
		String sql = "delete from " + table + " where " + whereClause;
		return sc.update(sql);
	}

	/**
	 * Rows are appended to layout, and any children it already has are kept.
	 */
	public void listViews(Context context, LinearLayout layout) {
		List<Goods> list = queryCurrentOrder(context);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		double count_price = 0;
		for (int i = 0; i < list.size(); i++) {
			Goods g = list.get(i);

			View v = inflater.inflate(R.layout.my_order_item, null);

			TextView name = (TextView) v.findViewById(R.id.name);

			ImageView order_add = (ImageView) v.findViewById(R.id.order_add);
			ImageView order_subtract = (ImageView) v
					.findViewById(R.id.order_subtract);

			ImageView order_delete = (ImageView) v
					.findViewById(R.id.order_delete);

			// For example, price "12.5" with quantity 2 shows "25.0" on the row and adds 25.0 to
			// the total; a non-numeric price throws NumberFormatException.
			double danjia = Double.parseDouble(g.getGoods_price());
			count_price = count_price + g.getOrder_num() * danjia;
			TextView tv = (TextView) v.findViewById(R.id.order_price);
			tv.setText("" + (g.getOrder_num() * danjia));

			name.setText(g.getGoods_name());
			OrderItemOnClickListener otocl = new OrderItemOnClickListener(
					context, v, g, layout);
			order_add.setOnClickListener(otocl);
			order_subtract.setOnClickListener(otocl);
			order_delete.setOnClickListener(otocl);
			// A 1-pixel-high grey view is added after each item as a divider.
			View line = new View(context);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, 1);
			line.setLayoutParams(layoutParams);
			line.setBackgroundColor(Color.parseColor("#cbcbcb"));
			layout.addView(v);
			layout.addView(line);
		}
		// The total is written to static fields of MyOrderActivity, so its count_price view must
		// already exist when this runs.
		MyOrderActivity.count = count_price;
		MyOrderActivity.count_price.setText(count_price + "");
	}

	@Override
	public void requestData(Message msg) {
		// arg1 carries the request id given to startThread; only id 1, the submit from subimit, is
		// handled.
		int id = msg.arg1;
		switch (id) {
		case 1:
			String json = msg.obj.toString();
			try {
				JSONObject jsonObject2 = new JSONObject(json);
				// optString and optInt return "" and 0 for missing keys, so a reply without them
				// still opens the finish screen.
				String code = jsonObject2.optString("order_code");
				int order_id = jsonObject2.optInt("order_id");

				Intent intent = new Intent(context, OrderFinishActivity.class);
				intent.putExtra("order_code", code);
				intent.putExtra("order_id", order_id);
				context.startActivity(intent);

				// The cart is cleared only after the finish screen has been started; if parsing
				// fails, the cart is kept and an error toast is shown.
				deleteOrder(context, "1");
			} catch (Exception e) {
				Toast.makeText(context, "访问出错,请重试!", 20).show();
				Log.e("myerror", "----" + e.getMessage());
			}
			break;
		default:
			break;
		}

	}

}

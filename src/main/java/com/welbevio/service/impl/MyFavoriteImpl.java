/*
 * Lists, adds and deletes stored shops in local SQLite tables, and opens a shop's details on tap.
 * getListSqlite builds one numbered row view per record, newest first, and wires the row to
 * MyOnClickListener2. That listener starts ShopDetailsActivity with the shop id read back from the
 * view id. In list type 0 each row also gets a delete button whose view id is the record id;
 * MyOnClickListener looks that id up in hm to remove both the record and the row. addFavorite
 * updates or inserts a record keyed on shops_id with the current time.
 */
package com.welbevio.service.impl;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welbevio.activity.R;
import com.welbevio.activity.dialog.MyDialog;
import com.welbevio.activity.serchwobian.ShopDetailsActivity;
import com.welbevio.bean.MyLocation;
import com.welbevio.dao.impl.SqliteControll;
import com.welbevio.util.Tools;

import java.util.Date;
import java.util.HashMap;

public class MyFavoriteImpl {
	Activity context;
	SqliteControll sct;
	/**
	 * Maps record id to its row view. It is rebuilt on every getListSqlite call, so only rows from
	 * the latest listing can be removed.
	 */
	HashMap<Integer, Object> hm;

	public MyFavoriteImpl(Activity context) {
		super();
		this.context = context;
		sct = new SqliteControll(context);
	}

	public void getListSqlite(LinearLayout flayout, String table, int listType) {

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		MyOnClickListener ml = new MyOnClickListener(flayout);
		MyOnClickListener2 ml2 = new MyOnClickListener2();
		// create_date is stored as fixed-width yyyy-MM-dd text, so sorting it descending as a
		// string puts the newest record first.
		Cursor c = sct.query(table, null, null, "create_date desc");
		hm = new HashMap<Integer, Object>();
		int i = 1;
		while (c.moveToNext()) {
			View v = inflater.inflate(R.layout.my_favorite_item, null);
			TextView name = (TextView) v.findViewById(R.id.name);
			LinearLayout ll = (LinearLayout) v.findViewById(R.id.flayout);
			ImageView delete = (ImageView) v.findViewById(R.id.delete);

			name.setText(new StringBuilder(String.valueOf(i)).append(".")
					.append(c.getString(c.getColumnIndex("shops_name")))
					.toString());
			int id = c.getInt(c.getColumnIndex("id"));

			// 0 shows a delete button and 1 shows the formatted create_date; any other value shows
			// neither.
			if (listType == 0) {
				delete.setId(id);
				delete.setImageResource(R.drawable.order_delete);
				delete.setOnClickListener(ml);
			} else if (listType == 1) {
				TextView createDate = (TextView) v
						.findViewById(R.id.create_date);
				createDate.setText(""
						+ Tools.getTime(
								c.getString(c.getColumnIndex("create_date")), 4));
			}

			// shops_id must parse as an integer, or NumberFormatException ends the listing. The
			// value becomes the row's view id and is read back as the shop id on click.
			int vId = Integer.parseInt(c.getString(c.getColumnIndex("shops_id")));
			ll.setId(vId);

			ll.setOnClickListener(ml2);
			flayout.addView(v);

			hm.put(id, v);
			i++;
		}
		sct.closeCursor(c);
	}

	class MyOnClickListener2 implements View.OnClickListener {

		public MyOnClickListener2() {
			super();
		}

		@Override
		public void onClick(View v) {
			int id = v.getId();
			Intent intent = new Intent();
			intent.setClass(context, ShopDetailsActivity.class);
			MyLocation ml = new MyLocation();
			System.out.println("shop_id:===============" + id);
			ml.setId(id);
			intent.putExtra("shop", ml);
			context.startActivity(intent);

		}

	}

	public int getCountFavorite() {
		Cursor c = sct.query("my_favorite");
		int count = c.getCount();
		sct.closeCursor(c);
		return count;
	}

	class MyOnClickListener implements View.OnClickListener {
		LinearLayout flayout;

		public MyOnClickListener(LinearLayout flayout) {
			super();
			this.flayout = flayout;
		}

		@Override
		public void onClick(View v) {
			// Always deletes from my_favorite, whatever table the list was built from.
			int id = v.getId();

			View fv = (View) hm.get(id);
			sct.delete("my_favorite", "id=" + id);
			flayout.removeView(fv);
			MyDialog md = new MyDialog();
			md.requestDialog(context, "删除成功", false);
		}

	}

	public void addFavorite(Context context, String shops_id,
			String shops_name, String table) {
		ContentValues cv = new ContentValues();
		String date = DateFormat.format("yyyy-MM-dd kk:mm:ss", new 	Date()).toString();
		cv.put("create_date", date);
		cv.put("shops_id", shops_id + "");
		cv.put("shops_name", shops_name + "");
		// Upsert on shops_id: re-adding a shop only refreshes its name and time, so each shop
		// appears once. The cursor is closed before either write.
		Cursor c = sct.query(table, "shops_id='" + shops_id + "'");
		if (c.getCount() != 0) {
			sct.closeCursor(c);
			sct.update(table, cv, "shops_id='" + shops_id + "'");
		} else {
			sct.closeCursor(c);
			sct.addData(table, cv);
		}
	}

	public void deleteLatelyRead() {
		sct.delete("lately_read", null);
		Toast.makeText(context, "清除成功", 10).show();
	}
}

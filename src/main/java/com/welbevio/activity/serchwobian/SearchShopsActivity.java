/*
 * Shows a search box above a list of past searches read from the "history_search" table. onResume
 * reloads that list newest first and adds a clear-history row at the end whenever any history
 * exists. The search button opens ShopsListActivity with the typed text under "keyWord" and stores
 * the text only if it is not already stored. Tapping a history row repeats that search, while
 * tapping the last row deletes every stored search. The list and its adapter are shared by init,
 * onClick and the item listener.
 */
package com.welbevio.activity.serchwobian;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.welbevio.activity.MyActivity;
import com.welbevio.activity.R;
import com.welbevio.activity.dialog.MyDialog;
import com.welbevio.adapter.MySimpleAdapter;
import com.welbevio.dao.impl.SqliteControll;
import com.welbevio.service.impl.SearchShopsServiceImpl;
import com.welbevio.service.impl.ShopsListServiceImpl;
import com.welbevio.util.ControllActivity;
import com.welbevio.util.Tools;
import com.welbevio.widget.MyEditText;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 搜索附近商家----搜索框（显示搜索历史，点击搜索后跳进ShopsListActivity）
 *
 */
public class SearchShopsActivity extends MyActivity implements View.OnClickListener {
	MyEditText editText;
	ListView listView;
	Button button;

	public MySimpleAdapter msa;
	public List<HashMap<String, Object>> list;

	SearchShopsServiceImpl sssi;
	ShopsListServiceImpl ssi;
	SqliteControll sc;

	public static SearchShopsActivity context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.search_shops);
		context = SearchShopsActivity.this;
		super.setMyTitle(true, "搜索附近商家");

		sssi = new SearchShopsServiceImpl(this);
		sc = new SqliteControll(SearchShopsActivity.this);

		prepareView();

		list = new ArrayList<HashMap<String, Object>>();
		msa = new MySimpleAdapter(this, list, R.layout.search_shops_item, new String[] { "text" },
				new int[] { R.id.textView });

		listView.setAdapter(msa);
		listView.setOnItemClickListener(new onItemClick());
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Reloading here, not in onCreate, makes a search saved by onClick appear when the user
		// comes back from the shop list.
		init();

		Tools.popupKey(editText);
	}

	/**
	 * 设置历史记录****************************************
	 */
	private void init() {
		list.clear();
		// Ordering by id descending puts the most recently added search first.
		Cursor c = sc.query("history_search", null, null, "id desc");
		while (c.moveToNext()) {
			HashMap<String, Object> hm = new HashMap<String, Object>();
			hm.put("text", c.getString(c.getColumnIndex("msg")));
			list.add(hm);
		}
		// The clear row is added only when at least one search was read, so an empty history shows
		// an empty list.
		if (c.getCount() != 0) {
			HashMap<String, Object> hm = new HashMap<String, Object>();
			hm.put("text", "清空历史记录");
			list.add(hm);
		}
		sc.closeCursor(c);

		msa.notifyDataSetChanged();
	}

	/**
	 * 预置View****************************************
	 */
	private void prepareView() {
		editText = (MyEditText) findViewById(R.id.editText);
		listView = (ListView) findViewById(R.id.listView);
		button = (Button) findViewById(R.id.button);
		button.setOnClickListener(this);
	}

	/**
	 * 点击搜索按钮********************************
	 */
	public void onClick(View v) {
		String text = editText.getText().toString();
		if ("".equals(text)) {
			new MyDialog().requestDialog(this, "对不起您输入的为空", false);
		} else {
			// The shop list is started before the text is saved, so the saved entry is only shown
			// after init runs again in onResume.
			myStartActivity(text);

			// 单引号转义，避免拼接进SQL时出错
			Cursor c = sc.query("history_search", "msg='" + text.replace("'", "''") + "'");
			// Searching "tea" twice leaves one "tea" row, because the second search finds the
			// existing match and skips the insert.
			if (c.getCount() == 0 ) {//不提重
				sc.closeCursor(c);

				ContentValues cv = new ContentValues();
				cv.put("msg", "" + text);
				sc.addData("history_search", cv);
			} else {
				sc.closeCursor(c);
			}

			editText.setText("");
		}
	}

	/**
	 * 根据搜索条件，进入商家列表页面****************************
	 * 
	 * @param msg
	 *            搜索内容
	 */
	private void myStartActivity(String msg) {
		ControllActivity.startOneParameter(this, ShopsListActivity.class, "keyWord", msg);
	}

	/**
	 * 设置历史记录监听器**************************
	 *
	 */
	class onItemClick implements AdapterView.OnItemClickListener {
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The last position is the clear row that init appends, so this check depends on that
			// row always coming last.
			if (position == list.size() - 1) {
				sc.delete("history_search", null);
				list.clear();
				msa.notifyDataSetChanged();
			} else {
				String text = list.get(position).get("text").toString();
				myStartActivity(text);
			}
		}
	}

}

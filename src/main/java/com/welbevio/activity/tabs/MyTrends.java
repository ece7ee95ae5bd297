/*
 * Shows a paged feed backed by MyTrendsServiceImpl, which fills the public list wrapped by the
 * adapter ma. Page 1 is requested at creation whether or not the user is logged in. A login made
 * later reloads once from onResume. Stopping a scroll on the last row requests the next page and
 * shows a footer spinner, while pull-to-refresh fetches page 1 on a background thread. Tapping
 * title_text2 switches to the AndIRelated tab and stores 1 under myTrends. A result from a child
 * screen prepends the new comment to the matching item.
 */
package com.welbevio.activity.tabs;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welbevio.activity.MainActivity;
import com.welbevio.activity.R;
import com.welbevio.activity.mywobian.ReleasePYOGAActivity;
import com.welbevio.adapter.MYThredsAdapter;
import com.welbevio.bean.Comment;
import com.welbevio.bean.PYOGA;
import com.welbevio.service.impl.MyTrendsServiceImpl;
import com.welbevio.util.Tools;
import com.welbevio.widget.MyListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * 我的动态 or 我关心的
 * 
 */
public class MyTrends extends TabsActivity implements AbsListView.OnScrollListener,
		View.OnClickListener {
	MyListView myListView;
	/**
	 * Shared with the adapter ma, so changes to it need notifyDataSetChanged to appear.
	 */
	public List<PYOGA> list; // 数据集合
	public MYThredsAdapter ma;// 我的动态所用的adapter
	List<HashMap<String, Object>> listTx = new ArrayList<HashMap<String, Object>>();
	// 请求提示信息
	TextView requestInfo;

	// 滑动监听
	int totalItemCount;
	/**
	 * Position just past the last visible row. Example: first visible 20 plus 6 visible gives 26,
	 * which matches a total of 26, so the next page is due.
	 */
	int count;
	/**
	 * Last page requested. Paging increments it, and refresh and the login reload reset it to 1.
	 */
	int page = 1;

	/**
	 * Nothing in this class resets it to false, so further pages load only after something outside
	 * clears it.
	 */
	public boolean isLoadingPage = false;

	// 标题
	ImageView titleText;
	ImageView titleText2;

	// 发送心情按钮
	LinearLayout sendMyPyoga;

	LayoutInflater inflater = null;

	boolean isResume = false;

	LinearLayout refresh_ll;// 刷新动画
	View resumeView;// 刷新动画view
	MyTrendsServiceImpl mtsi;// 我的动态service

	/**
	 * Written on the background thread and read in onPostExecute on the main thread.
	 */
	String resumeRequestData = null;// 刷新获得的请求数据
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_trends);
		mtsi = new MyTrendsServiceImpl(this);
		prepareView();
		// Runs without a login check, unlike AndIRelated. This also inflates resumeView, so the
		// footer is ready for the scroll handler.
		init();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Loads at most once per instance, guarded by isResume. It needs a login and isLogin
		// differing from fristIsLogin. The refresh listener is attached here for a login made
		// after onCreate; rows loaded before the login go.
		if (isLogin && fristIsLogin != isLogin && !isResume) {
			Log.d("aaaa", "------------刷新");
			myListView.setonRefreshListener(MyOnRefreshListener);
			list.clear();
			// Notifying the adapter right after clearing keeps it from showing rows that are no
			// longer in the list.
			ma.notifyDataSetChanged();
			page = 1;
			init();
			requestInfo.setText("");
			isResume = true;
		}
	}

	private void init() {
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The footer view is inflated once per init and reused for every page load.
		resumeView = inflater.inflate(R.layout.down_refresh, null);
		mtsi.getData(1, true);
	}

	// 准备view
	private void prepareView() {
		requestInfo = (TextView) findViewById(R.id.requestInfo);
		titleText = (ImageView) findViewById(R.id.title_text);
		titleText2 = (ImageView) findViewById(R.id.title_text2);
		refresh_ll = (LinearLayout) findViewById(R.id.refresh_ll);
		sendMyPyoga = (LinearLayout) findViewById(R.id.sendMyPyoga);
		myListView = (MyListView) findViewById(R.id.mylist);
		list = new ArrayList<PYOGA>();
		ma = new MYThredsAdapter(this, list);
		myListView.setAdapter(ma);

		// 下拉刷新监听
		if (isLogin){
			// Pull-to-refresh is enabled only for a logged-in user; onResume enables it after a
			// later login.
			myListView.setonRefreshListener(MyOnRefreshListener);
		}
		// 我发布的
		titleText.setImageResource(R.drawable.font_trends2);
		titleText2.setImageResource(R.drawable.font_andirelated1);
		// Only the second title image is clickable here; it leads to the other tab.
		titleText2.setOnClickListener(this);

		sendMyPyoga.setOnClickListener(this);
		myListView.setOnScrollListener(this);

	}

	// 刷新监听
	MyListView.OnRefreshListener MyOnRefreshListener = new MyListView.OnRefreshListener() {
		@Override
		public void onRefresh() {
			// The request runs off the main thread. The list is cleared in onPostExecute only when
			// data came back (a failed request gives ""), so a failed refresh keeps the old items.
			new AsyncTask<Void, Void, Void>() {
				@Override
				protected Void doInBackground(Void... params) {
					page = 1;
					resumeRequestData = mtsi.getData2(1, true);
					return null;
				}

				@Override
				protected void onPostExecute(Void result) {
					myListView.onRefreshComplete();
					if (resumeRequestData != null && !"".equals(resumeRequestData)) {
						list.clear();
						mtsi.requestData(resumeRequestData);
					}
				}
			}.execute();
		}
	};

	@Override
	protected void onDestroy() {
		mtsi.shutDownNow();
		super.onDestroy();
	}

	// //////////////////////////////////////////////////////////////////////////
	// 滑动监听
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		this.totalItemCount = totalItemCount;
		// MyListView receives the first visible index on every scroll.
		myListView.firstItemIndex = firstVisibleItem;
		count = firstVisibleItem + visibleItemCount; // 已经显示了的item数量
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == SCROLL_STATE_IDLE) {
			// Fires once the scroll stops with the last row visible. isLoadingPage blocks a second
			// request while one is pending.
			if (count == totalItemCount && !isLoadingPage) {
				page++;
				isLoadingPage = true;
				requestInfo.setText("");
				mtsi.getData(page, false);
				addRefreshView();
			}
		}
	}

	/**
	 * The catch swallows the exception from adding resumeView while it already has a parent, so
	 * repeated calls do not crash.
	 */
	public void addRefreshView() {
		try {
			refresh_ll.addView(resumeView);
		} catch (Exception e) {
		}
	}

	public void removeRefreshView() {
		try {
			refresh_ll.removeView(resumeView);
		} catch (Exception e) {
		}
	}

	// 点击监听
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.sendMyPyoga:
			Intent intent = new Intent();
			intent.setClass(this, ReleasePYOGAActivity.class);
			startActivity(intent);
			break;
		case R.id.title_text2:
			// Switches tabs and records 1 under myTrends in the system_wobian preferences.
			MainActivity.mTabHost.setCurrentTabByTag(MainActivity.TAB_TAG_ANDIRELATED);
			getSharedPreferences("system_wobian", Context.MODE_PRIVATE).edit()
					.putInt("myTrends", 1).commit();
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (data != null) {
			// The int extra is turned into text to compare with getBaskId. A missing extra gives
			// the string 0.
			String commentId = ""+data.getIntExtra("commentId", 0);
			String msg = data.getStringExtra("msg");
			for (int i = 0; i < list.size(); i++) {
				if (list.get(i).getBaskId().equals(commentId)) {
					// The new comment is built locally from the returned text, the current time,
					// the stored avatar URL and the stored nickname, with no fetch.
					PYOGA p = list.get(i);
					String url = Tools.getMyTxUrl(this);
					Comment c = new Comment();
					c.setContent(msg);
					c.setDate(DateFormat.format("yyyy-MM-dd kk:mm:ss",
							new Date()).toString());
					c.setUrl(url);
					c.setNickname(getSharedPreferences("person", Context.MODE_PRIVATE).getString(
							"myname", ""));
					// The comment count is stored as text. Example: 7 is parsed, incremented and
					// stored back as 8.
					int ccount = Integer.parseInt(p.getCommentCount());
					Log.d("tt", "count1:"+ccount);
					ccount++;
					Log.d("tt", "count2:"+ccount);
					p.setCommentCount(""+ccount);
					// Inserted at index 0, so the new comment shows first in the item.
					p.getListComment().add(0, c);
					break;
				}
			}
			// Runs even when no item matched; in that case the list is only redrawn.
			ma.notifyDataSetChanged();
		}

	}
}

/*
 * Pages more shops into a list as the user scrolls to the bottom. onScroll records the index just
 * past the last visible row and the total row count. Each scroll state change then checks that the
 * end is reached, no load is running and ShopsListServiceImpl.totalPage allows another page, where
 * -1 means the limit is not yet known. If so, the loading view is added and a background thread
 * waits, fetches the next page, merges it into the shared list and posts a message carrying the
 * adapter to the list screen's handler.
 */
package com.welbevio.listeners;

import android.os.Message;
import android.widget.AbsListView;
import android.widget.LinearLayout;

import com.welbevio.activity.serchwobian.ShopsListActivity;
import com.welbevio.adapter.MySimpleAdapter;
import com.welbevio.bean.MyLocation;
import com.welbevio.service.impl.ShopsListServiceImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * listview滑动监听刷新
 */
public class MyOnScrollListener implements AbsListView.OnScrollListener{
	/**
	 * Equals count only when the last row is visible; rows 10 to 14 visible out of 15 gives 10 + 5
	 * = 15.
	 */
	int last;//最后一行
	int count;//总共多少行
	/**
	 * Starts at 0 and is incremented before each fetch, so the first load requests page 1.
	 */
	int page=0;//当前页
	/**
	 * True while a page load runs, so further scroll events start no second thread until the load
	 * clears it.
	 */
	boolean status=false;//加载状态
	
	List<HashMap<String, Object>> list;//加载到list中去
	ShopsListServiceImpl ssi;
	MySimpleAdapter sa;
	String keyWord;
	List<MyLocation> namesList;
	LinearLayout context_view;//主要绘画面板
	LinearLayout loading;//加载控件
	
	
	public MyOnScrollListener(LinearLayout context_view,LinearLayout loading,List<HashMap<String, Object>> list,ShopsListServiceImpl ssi,MySimpleAdapter sa,List<MyLocation> namesList,String keyWord){
		this.list=list;
		this.ssi=ssi;
		this.sa=sa;
		this.keyWord=keyWord;
		this.namesList=namesList;
		this.context_view=context_view;
		this.loading=loading;
	}
	

	/**
	 * 滚动事件
	 */
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		last = firstVisibleItem + visibleItemCount;
		count = totalItemCount;

	}
	
	/**
	 * 滚动状态改变时调用
	 */
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		refresh();
	}



	/**
	 * 刷新请求
	 */
	private void refresh() {
		if (last == count&&!status) {
			status=true;
			//最大页
			if(ShopsListServiceImpl.totalPage==-1||page<ShopsListServiceImpl.totalPage){
				
				try {
					// Adding a view that already has a parent throws; the exception is ignored so
					// the request still goes ahead.
					context_view.addView(loading);//滑动到底部时加载控件显示
				} catch (Exception e) {
				}
				
				new Thread() {
					public void run() {
						super.run();
						try {
							Thread.sleep(2000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						page++;
						List<MyLocation> listml = new ArrayList<MyLocation>();	
						ssi.getData(listml, namesList, keyWord, page);
						ShopsListActivity.getList(listml, list, page);
						System.out.println("刷新" + list.size());
						Message msg = new Message();
						// arg1 1 marks the message, and the adapter travels as obj for
						// ShopsListActivity's handler.
						msg.arg1 = 1;
						msg.obj = sa;
						//获取主界面的handler
						try {
							ShopsListActivity.context.handler.sendMessage(msg);
						} catch (Exception e) {
						}
						// Cleared only after the message is posted, so the next page can be
						// requested from then on.
						status=false;
					}
				}.start();
				
			}
		}

	}


	

}

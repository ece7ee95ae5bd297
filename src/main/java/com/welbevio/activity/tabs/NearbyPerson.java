/*
 * Nearby-people tab. onCreate wires the views, creates the service, hosts a CriteriaQueryView in
 * flayout and makes one request for people. Tapping the title image switches back to the shop tab,
 * restores the bottom tab bar and hides the filter panel. The two filter buttons load an option
 * list into the panel, show it anchored to the button, and detach the tab bar while it is open.
 */
package com.welbevio.activity.tabs;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welbevio.activity.MainActivity;
import com.welbevio.activity.R;
import com.welbevio.service.impl.NearbyPersonServiceImpl;
import com.welbevio.util.GetInforms;
import com.welbevio.widget.CriteriaQueryView;

import java.util.List;

public class NearbyPerson extends TabsActivity implements View.OnClickListener {
	ImageView titleText,titleText2;
	public TextView list_button1, list_button3;
	public LinearLayout list_layout;
	CriteriaQueryView cqv;
	LinearLayout flayout;
	public NearbyPersonServiceImpl npsi;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tabsitem_nearby_person);
	
		prepareView();
		npsi = new NearbyPersonServiceImpl(this);
		// Created after prepareView because it needs flayout to be looked up first.
		cqv = new CriteriaQueryView(this, flayout, 0,0, 3);
		init();
	}

	
	private void init(){
		// Called only from onCreate, not on resume, so returning to the tab does not refetch the
		// list.
		npsi.getNearByPerson("500", "0");
	}
	
	private void prepareView() {
		titleText = (ImageView) findViewById(R.id.title_text);
		titleText2 = (ImageView) findViewById(R.id.title_text2);
		list_button1 = (TextView) findViewById(R.id.list_button1);
		list_button3 = (TextView) findViewById(R.id.list_button3);
		flayout = (LinearLayout) findViewById(R.id.flayout);
		list_layout = (LinearLayout) findViewById(R.id.list_layout);

		titleText.setOnClickListener(this);
		
		list_button1.setOnClickListener(this);
		list_button3.setOnClickListener(this);
		titleText.setImageResource(R.drawable.font_shops1);
		titleText2.setImageResource(R.drawable.font_person2);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		List<String> options;
		// The whole switch is wrapped, so any exception from the panel or the static MainActivity
		// fields leaves the click with no effect.
		try {
		switch (id) {
		case R.id.title_text:
			// Re-adding the tab bar and closing the panel undo what the filter buttons did before
			// leaving this tab.
			MainActivity.mTabHost.setCurrentTabByTag(MainActivity.TAB_TAG_SERCH_WOBIAN);
			overridePendingTransition(R.anim.gallery_in, R.anim.left_out);
			addTabView();
			cqv.disShow();
			break;
			case R.id.list_button1:
				// 区域
				options = GetInforms.getDefault(3);
				cqv.setList_areas(options);
				// The second argument tells the panel which button opened it: 0 for area, 1 for
				// sort.
				cqv.show(list_button1, 0);
				removeTabView();
				break;
			case R.id.list_button3:
				// 排序
				options = GetInforms.getDefault(2);
				cqv.setList_areas(options);
				cqv.show(list_button3, 1);
				removeTabView();
				break;

			default:
				break;
			}
		} catch (Exception e) {
		}
	}
	/**
	 * 隐藏Tab
	 */
	private void removeTabView(){
		try {
			// Both helpers work on static MainActivity fields. addView throws if the bar is
			// already attached, and the catch makes repeated calls harmless.
			MainActivity.ftabs_layout.removeView(MainActivity.tabs_layout);
		} catch (Exception e) {
		}
	}
	/**
	 * 显示Tab
	 */
	private void addTabView(){
		try {
			MainActivity.ftabs_layout.addView(MainActivity.tabs_layout);
		} catch (Exception e) {
		}
	}
	/**
	 * 启动一个新的Activity<br>
	 * 
	 */
	private void myStartActivity(Class myclass) {
		// Unlike the other tabs' helpers, this one adds isfriend=false to every launch.
		Intent intent = new Intent();
		intent.setClass(this, myclass);
		intent.putExtra("isfriend", false);
		startActivity(intent);
	}

}

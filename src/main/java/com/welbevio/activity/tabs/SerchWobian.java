/*
 * Shop search tab. onCreate stores the instance in a static field, wires the views, and sets the
 * title images to the opposite selected state from the nearby-people tab. Each onResume shows the
 * saved city, shortened. A click on the city button, the search box or any of the eight category
 * images builds one intent and starts it with a slide animation. The second title image instead
 * switches the host to the nearby-people tab.
 */
package com.welbevio.activity.tabs;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welbevio.activity.MainActivity;
import com.welbevio.activity.R;
import com.welbevio.activity.serchwobian.CutCityActivity;
import com.welbevio.activity.serchwobian.SearchShopsActivity;
import com.welbevio.activity.serchwobian.ShopsListActivity;

public class SerchWobian extends TabsActivity implements View.OnClickListener {
	ImageView titleText,titleText2;
	FrameLayout titleButton;
	ImageView imv1, imv2, imv3, imv4, imv5, imv6, imv7, imv8;
	TextView edit_text;
	ImageView titleButtonImageview;
	/**
	 * Static, so it refers to the view of the most recently created instance.
	 */
	public static TextView myplace;
	public TextView titleButtontext;
	public static SerchWobian context;
	LinearLayout edit_text_father;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tabsitem_serchwobian);
		
		context = this;
		prepareView();
		titleText.setImageResource(R.drawable.font_shops2);
		titleText2.setImageResource(R.drawable.font_person1);
		titleButton.setBackgroundResource(R.drawable.adress);
	}

	/**
	 * 准备View<br>
	 * 
	 */
	public void prepareView() {
		titleText = (ImageView) findViewById(R.id.title_text);
		titleText2 = (ImageView) findViewById(R.id.title_text2);
		titleButton = (FrameLayout) findViewById(R.id.title_button);
		titleButtonImageview = (ImageView) findViewById(R.id.title_button_imageview);
		titleButtontext = (TextView) findViewById(R.id.title_button_text);
		myplace = (TextView) findViewById(R.id.myplace);
		imv1 = (ImageView) findViewById(R.id.imv1);
		imv2 = (ImageView) findViewById(R.id.imv2);
		imv3 = (ImageView) findViewById(R.id.imv3);
		imv4 = (ImageView) findViewById(R.id.imv4);
		imv5 = (ImageView) findViewById(R.id.imv5);
		imv6 = (ImageView) findViewById(R.id.imv6);
		imv7 = (ImageView) findViewById(R.id.imv7);
		imv8 = (ImageView) findViewById(R.id.imv8);
		edit_text_father = (LinearLayout) findViewById(R.id.edit_text_father);
		edit_text = (TextView) findViewById(R.id.edit_text);
		edit_text.setOnClickListener(this);
		titleButton.setOnClickListener(this);
		imv1.setOnClickListener(this);
		imv2.setOnClickListener(this);
		imv3.setOnClickListener(this);
		imv4.setOnClickListener(this);
		imv5.setOnClickListener(this);
		imv6.setOnClickListener(this);
		imv7.setOnClickListener(this);
		imv8.setOnClickListener(this);
		// Given its own listener because every path through onClick ends in startActivity, which
		// this tab switch must not trigger.
		titleText2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) { 
				MainActivity.mTabHost.setCurrentTabByTag(MainActivity.TAB_TAG_NEARBY_PERSON);
			}
		});
	}

	@Override
	protected void onResume() {
		// The city comes from the "city" preferences and falls back to 上海 when unset. Names longer
		// than two characters are cut to two plus "...", so a three-character name becomes its
		// first two characters followed by "...".
		SharedPreferences sPreferences = getSharedPreferences("city", Context.MODE_PRIVATE);
		String myCity = sPreferences.getString("my_city", "上海");
		if (myCity.length() > 2) {
			myCity = myCity.subSequence(0, 2).toString() + "...";
		}
		titleButtontext.setText(myCity);
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// One intent per click; each case only sets the target and, for the category images, a
		// type extra from 1 to 8 matching imv1 to imv8.
		Intent intent = new Intent();
		switch (id) {
		// 切换城市
		case R.id.title_button:
			intent.setClass(this, CutCityActivity.class);
			break;
		case R.id.edit_text:
			// 搜索
			intent.setClass(this, SearchShopsActivity.class);
			break;
		case R.id.imv1:
			intent.setClass(this, ShopsListActivity.class);
			intent.putExtra("type", 1);
			break;
		case R.id.imv2:
			intent.setClass(this, ShopsListActivity.class);
			intent.putExtra("type", 2);
			break;
		case R.id.imv3:
			intent.setClass(this, ShopsListActivity.class);
			intent.putExtra("type", 3);
			break;
		case R.id.imv4:
			intent.setClass(this, ShopsListActivity.class);
			intent.putExtra("type", 4);
			break;
		case R.id.imv5:
			intent.setClass(this, ShopsListActivity.class);
			intent.putExtra("type", 5);
			break;
		case R.id.imv6:
			intent.setClass(this, ShopsListActivity.class);
			intent.putExtra("type", 6);
			break;
		case R.id.imv7:
			intent.setClass(this, ShopsListActivity.class);
			intent.putExtra("type", 7);
			break;
		case R.id.imv8:
			intent.setClass(this, ShopsListActivity.class);
			intent.putExtra("type", 8);
			break;
		default:
			break;
		}
		startActivity(intent);
		// Must follow startActivity to apply to that transition.
		this.overridePendingTransition(R.anim.gallery_in, R.anim.left_out);
	}

}

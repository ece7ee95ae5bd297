/*
 * Shows an address book screen with two sections: the signed-in user's contacts, loaded by
 * AddressServiceImpl, which is handed both list containers, and the phone's own contacts. The
 * phone contacts are read on a background thread, and each row is posted to the main thread
 * through a Handler. Tapping a phone contact does one of two things. When logged in, it looks the
 * number up on the server and opens a profile if a friend_info object comes back. Otherwise it
 * opens an SMS composer with a fixed invitation text. onResume adds or removes the contacts
 * section according to isLogin from TabsActivity, and the search box forwards every text change to
 * the service.
 */
package com.welbevio.activity.tabs;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.welbevio.activity.R;
import com.welbevio.activity.address.PersonInformActivity;
import com.welbevio.activity.address.SearchFriendsActivity;
import com.welbevio.activity.address.WbwInfoActivity;
import com.welbevio.bean.Person;
import com.welbevio.service.impl.AddressServiceImpl;
import com.welbevio.service.impl.PersonInformServiceImpl;
import com.welbevio.util.GetPhoneAdressList;
import com.welbevio.util.Tools;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通讯录,所有联系人（我的 or 导入）
 */
public class AddressList extends TabsActivity implements View.OnClickListener,
		View.OnLongClickListener, TextWatcher, View.OnTouchListener {
	/**
	 * Holds the live instance from onCreate until onDestroy; it is null at any other time.
	 */
	public static AddressList context;
	/**
	 * Another screen sets this to ask for a reload on the next resume. myResume resets it after
	 * reloading, and onCreate resets it as well.
	 */
	public static boolean isResumeFriendList = false;
	// 我的联系人
	LinearLayout myWoyouLL;
	// 蜗友信息
	View wbwInfo;
	// 整个listview
	LinearLayout fLayout;
	// 添加好友（按钮）
	TextView title_button_text;
	/**
	 * Passed to AddressServiceImpl along with layout_list2, so the service can fill both
	 * containers.
	 */
	LinearLayout layout_list1;
	// 手机联系人列表
	LinearLayout layout_list2;
	// 搜索输入框
	EditText serch_edit;
	// 主线程消息处理
	Handler handler;

	float y = 0;
	float x;
	/**
	 * Number of the last tapped phone contact. The lookup reply arrives later through the handler,
	 * and getPersonInfo uses this number for its SMS fallback.
	 */
	String nowPhone = "";

	ScrollView scrollview;

	/**
	 * Becomes true after the first logged-in resume. After that, resumes reload only when
	 * isResumeFriendList asks.
	 */
	boolean isload = false;

	// 通讯录service
	AddressServiceImpl asi;
	// 蜗友信息service
	PersonInformServiceImpl pisi;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tabsitem_addresslist);
		setMyTitle(false, "通讯录");
		isResumeFriendList = false;
		context = this;
		// Must run before the services are built, because asi receives layout_list1 and
		// layout_list2, which stay null until prepareView finds them.
		prepareView();

		pisi = new PersonInformServiceImpl(this);
		asi = new AddressServiceImpl(this, layout_list1, layout_list2);
		init();
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.d("tt", "isLogin==" + isLogin);
		myResume();
	}

	/**
	 * The first logged-in resume attaches myWoyouLL and fetches contacts. Later ones repeat this
	 * only when isResumeFriendList is set. A logged-out resume detaches the section. myAddView
	 * ignores the exception from adding a view that already has a parent, so a repeated add leaves
	 * the layout unchanged.
	 */
	public void myResume() {
		if (isLogin) {
			if (!isload) {
				myAddView(fLayout, myWoyouLL);
				asi.getWoYouFromWeb();
			} else {
				if (isResumeFriendList) {
					Log.d("oooo", "刷新列表=-====");
					myAddView(fLayout, myWoyouLL);
					asi.getWoYouFromWeb();
					isResumeFriendList = false;
				}
			}
			isload = true;
		} else {
			myRemoveView(fLayout, myWoyouLL);
		}
	}

	/**
	 * Receives the lookup reply from handler case 2. If the reply holds a friend_info object, the
	 * raw JSON goes to PersonInformActivity with isfriend set to false. If the key is missing or
	 * the text is not JSON, an SMS invitation goes to nowPhone instead.
	 */
	public void getPersonInfo(String json) {
		try {
			JSONObject friendInfo = new JSONObject(json).optJSONObject("friend_info");
			if (friendInfo != null) {
				Intent intent = new Intent();
				intent.setClass(this, PersonInformActivity.class);
				intent.putExtra("isfriend", false);
				intent.putExtra("json", json);
				startActivity(intent);
			} else {
				sendSMS(nowPhone);
			}
		} catch (JSONException e) {
			sendSMS(nowPhone);
		}
	}

	// 显示手机里面的所有联系人
	private void init() {
		// Created in onCreate on the main thread, so handleMessage runs there. arg1 1 carries a
		// contact row to append, and arg1 2 carries a lookup reply. Any other value is ignored.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.arg1) {
				case 1:
					// 添加手机联系人
					layout_list2.addView((View) msg.obj);
					break;
				case 2:
					getPersonInfo(msg.obj.toString());
					break;
				default:
					break;
				}
			}
		};
		MyThread mt = new MyThread();
		mt.start();
	}

	/**
	 * Runs off the main thread. It inflates one row per phone contact and hands each row to the
	 * handler, so only the main thread attaches views to layout_list2.
	 */
	class MyThread extends Thread {
		@Override
		public void run() {
			super.run();
			try {
				Thread.sleep(200);
			} catch (InterruptedException e) {

			}

			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			GetPhoneAdressList gal = new GetPhoneAdressList(AddressList.this);
			List<Person> list = gal.getPhoneNums();
			for (int i = 0; i < list.size(); i++) {
				Person p = list.get(i);
				View v = inflater.inflate(R.layout.tabsitem_addresslist_item2,
						null);

				ImageView iv = ((ImageView) v.findViewById(R.id.tx));
				if (p.getTx() != null) {
					iv.setImageBitmap(p.getTx());
				}
				TextView name = ((TextView) v.findViewById(R.id.name));
				// Concatenating with an empty string shows a null name as the text null instead of
				// throwing.
				name.setText(p.getName() + "");

				TextView phone_num = ((TextView) (v
						.findViewById(R.id.phone_num)));
				phone_num.setText(p.getPhone() + "");

				// 添加手机联系人
				Message msg = new Message();
				msg.arg1 = 1;
				msg.obj = v;
				handler.sendMessage(msg);
				// The default branch of onClick handles these row clicks and reads the number back
				// from the row's phone_num text.
				v.setOnClickListener(AddressList.this);
			}
		}
	}

	/**
	 * An smsto URI with ACTION_SENDTO opens a messaging app with the number as recipient and the
	 * sms_body extra as draft text.
	 */
	public void sendSMS(String phone) {
		Log.d("tt", "--sendto:" + phone);
		Uri uri = Uri.parse("smsto:" + phone);
		Intent it = new Intent(Intent.ACTION_SENDTO, uri);
		it.putExtra("sms_body", getString(R.string.sms_msg));
		startActivity(it);
	}

	private void prepareView() {
		scrollview = (ScrollView) findViewById(R.id.scrollview);
		wbwInfo = findViewById(R.id.wbwInfo);
		fLayout = (LinearLayout) findViewById(R.id.fLayout);
		myWoyouLL = (LinearLayout) findViewById(R.id.myWoyouLL);
		title_button_text = (TextView) findViewById(R.id.title_button_text);
		layout_list1 = (LinearLayout) findViewById(R.id.layout_list1);
		layout_list2 = (LinearLayout) findViewById(R.id.layout_list2);
		serch_edit = (EditText) findViewById(R.id.serch_edit);

		// 添加好友
		title_button_text.setText("添加好友");
		title_button_text.setBackgroundResource(R.drawable.adress);
		title_button_text.setOnClickListener(this);
		serch_edit.addTextChangedListener(this);
		wbwInfo.setOnClickListener(this);

		// 触摸listview
		scrollview.setOnTouchListener(this);
	}

	// 点击监听
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_button_text:
			Intent intent = new Intent();
			intent.setClass(this, SearchFriendsActivity.class);
			startActivity(intent);
			break;
		case R.id.wbwInfo:
			intent = new Intent();
			intent.setClass(this, WbwInfoActivity.class);
			startActivity(intent);
			break;
		default:
			TextView phone_num = ((TextView) (v.findViewById(R.id.phone_num)));
			nowPhone = phone_num.getText().toString();
			if (isLogin) {
				// Code 2 matches case 2 in handleMessage, so the reply is routed to getPersonInfo.
				pisi.getFriendInfo(handler, 2, phone_num.getText().toString());
			} else {
				sendSMS(nowPhone);
			}
			break;
		}
	}

	/** 长按 */
	public boolean onLongClick(View v) {
		return true;
	}

	@Override
	public void afterTextChanged(Editable s) {

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Every keystroke triggers a new search with the full current text.
		asi.serchWoyou(s.toString());
	}

	private void myRemoveView(ViewGroup vg, View v) {
		try {
			vg.removeView(v);
		} catch (Exception e) {
		}
	}

	private void myAddView(ViewGroup vg, View v) {
		try {
			vg.addView(v);
		} catch (Exception e) {
		}
	}

	@Override
	protected void onDestroy() {
		// Cleared before super.onDestroy so the static field never points at a destroyed screen.
		context = null;
		super.onDestroy();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Any touch on the scroll view closes the keyboard. Returning false lets the scroll view
		// still handle the touch and scroll.
		Tools.closeKey(this);
		return false;
	}
}

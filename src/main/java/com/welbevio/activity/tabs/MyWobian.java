/*
 * Account tab. onCreate looks up and wires the views once. Each onResume then calls init, which
 * refreshes the order, voucher, favorite and count labels from SharedPreferences and the favorites
 * service. init also switches the avatar, the exit/login image and one row's presence according to
 * the isLogin flag, which TabsActivity.onResume recomputes first because super.onResume runs
 * before init. Every click goes through one switch to another activity, the app-store page, a chat
 * wipe with a dialog, or login/logout.
 */
package com.welbevio.activity.tabs;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welbevio.activity.LoginChooseActivity;
import com.welbevio.activity.R;
import com.welbevio.activity.dialog.MyDialog;
import com.welbevio.activity.mywobian.AboutWobianActivity;
import com.welbevio.activity.mywobian.MyFavoriteActivity;
import com.welbevio.activity.mywobian.MyInformActivity;
import com.welbevio.activity.mywobian.MyLatelyReadActivity;
import com.welbevio.activity.mywobian.MyPYOGAActivity;
import com.welbevio.activity.mywobian.MyVoucherAvtivity;
import com.welbevio.activity.mywobian.SystemSetttingActivity;
import com.welbevio.activity.order.MyOrderWobianActivity;
import com.welbevio.activity.welcome.Welcome;
import com.welbevio.service.impl.ChatMessageServiceimpl;
import com.welbevio.service.impl.MyFavoriteImpl;
import com.welbevio.service.impl.MyInformServiceImpl;

public class MyWobian extends TabsActivity implements View.OnClickListener {

	LinearLayout my_button1, my_button2, my_button3, my_button4, my_button6,
			my_button7, my_button8, my_button10, my_button11,my_button12,
			my_button13;
	LinearLayout mybutton3F;
	LinearLayout mybutton3Ff;
	public TextView my_button2_text, my_button4_text, my_button6_text,my_button3_text;
	ImageView my_button1_iv;
	public TextView my_button3_iv;
	/**
	 * Set in onCreate to the newest instance; init reads preferences through it, so init must not
	 * run before onCreate.
	 */
	public static MyWobian context;
	LinearLayout fLayoutT;
	ImageView exit;
	MyFavoriteImpl mfi;// 收藏
	MyInformServiceImpl misi;
	/**
	 * Read once at creation; init declares its own local copy that rereads the preference on every
	 * resume, so a login or logout in between is picked up.
	 */
	String userid="";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tabsitem_mywobian);
		setMyTitle(false, "我的窝边");
		prepareView();
		context = this;
		mfi = new MyFavoriteImpl(this);
		misi = new MyInformServiceImpl(this);
		userid = context.getSharedPreferences("person", context.MODE_PRIVATE).getString("memberId", "");
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume so the counts reflect changes made in the screens opened from this
		// tab.
		init();
	}

	public void init() {
		// 获取界面上订单的数目
		String userid = context.getSharedPreferences("person",
				context.MODE_PRIVATE).getString("memberId", "");
		// Keyed by member id, so each account keeps its own order count; a missing entry reads as
		// 0.
		int orderCount = context.getSharedPreferences("orderCount",
				context.MODE_PRIVATE).getInt(userid, 0);
	Log.d("qqqq", "我的窝边订单数目："+userid+"---"+orderCount);
		// Zero clears both the text and the badge background so no empty bubble shows; for
		// example, 3 shows "3" on the news_style background.
		if (orderCount==0) {
			my_button3_text.setText("");
			my_button3_text.setBackgroundDrawable(null);
		}else{
			my_button3_text.setText(""+orderCount);
			my_button3_text.setBackgroundResource(R.drawable.news_style);
		}
		// 显示代金券数目
		float amount = getSharedPreferences("amount", MODE_PRIVATE).getFloat(
				userid, 0.0f);
		// -1 marks a voucher amount that is still being fetched; any other stored value, or the
		// 0.0 default, prints as a float with the currency suffix, for example 12.5 becomes
		// "12.5元".
		if(amount==-1){
			my_button4_text.setText("正在获取代金券数目");
		}else{
			my_button4_text.setText(amount + "元");	
		}
		// 显示收藏的数目
		my_button6_text.setText(mfi.getCountFavorite()+"");
		// Shown in my_button2_text below; it is forced to 0 when logged out, whatever is stored.
		int count = context.getSharedPreferences("bask", context.MODE_PRIVATE).getInt("baskCount", 0);
		if (isLogin) {// 如果已经登陆表示能同步
			 // The avatar view is passed to misi only when logged in; the logged-out branch resets
			 // it to the default tx drawable.
			 misi.getSqliteTx(my_button1_iv);
			exit.setImageResource(R.drawable.exit_button);
			// addView throws if mybutton3F already has a parent, so the empty catch makes repeated
			// resumes while logged in harmless; the logged-out branch detaches the same row.
			try {
				mybutton3Ff.addView(mybutton3F);
			} catch (Exception e) {
			}
		} else {
			count=0;
			my_button1_iv.setImageResource(R.drawable.tx);
			exit.setImageResource(R.drawable.login_button2);
			try {
				mybutton3Ff.removeView(mybutton3F);
			} catch (Exception e) {
			}
			
		}
		my_button2_text.setText("共"+count+"张");
	
	}

	private void prepareView() {
		my_button3_text = (TextView) findViewById(R.id.my_button3_text);//订单数目
		fLayoutT = (LinearLayout) findViewById(R.id.fLayoutT);
		mybutton3F = (LinearLayout) findViewById(R.id.mybutton3F);
		mybutton3Ff = (LinearLayout) findViewById(R.id.mybutton3Ff);
		my_button1 = (LinearLayout) findViewById(R.id.my_button1);
		my_button2 = (LinearLayout) findViewById(R.id.my_button2);
		my_button3 = (LinearLayout) findViewById(R.id.my_button3);
		my_button4 = (LinearLayout) findViewById(R.id.my_button4);
		my_button6 = (LinearLayout) findViewById(R.id.my_button6);
		my_button7 = (LinearLayout) findViewById(R.id.my_button7);
		my_button8 = (LinearLayout) findViewById(R.id.my_button8);
		my_button10 = (LinearLayout) findViewById(R.id.my_button10);
		my_button11 = (LinearLayout) findViewById(R.id.my_button11);
		my_button12 = (LinearLayout) findViewById(R.id.my_button12);
		my_button13 = (LinearLayout) findViewById(R.id.my_button13);
		my_button1_iv = (ImageView) findViewById(R.id.my_button1_iv);
		my_button3_iv = (TextView) findViewById(R.id.my_button3_text);
		my_button2_text = (TextView) findViewById(R.id.my_button2_text);
		my_button4_text = (TextView) findViewById(R.id.my_button4_text);
		my_button6_text = (TextView) findViewById(R.id.my_button6_text);
		exit = (ImageView) findViewById(R.id.exit);
		
		my_button1.setOnClickListener(this);
		my_button2.setOnClickListener(this);
		my_button3.setOnClickListener(this);
		my_button4.setOnClickListener(this);
		my_button6.setOnClickListener(this);
		my_button7.setOnClickListener(this);
		my_button8.setOnClickListener(this);
		my_button10.setOnClickListener(this);
		my_button11.setOnClickListener(this);
		my_button12.setOnClickListener(this);
		my_button13.setOnClickListener(this);
		exit.setOnClickListener(this);
	
		
	}

	@Override
	public void onClick(View v) {

		// Each row id maps to one action; any id not listed reaches default and does nothing.
		int id = v.getId();
		switch (id) {
		case R.id.my_button1:
			myStartActivity(MyInformActivity.class);
			break;
		case R.id.my_button2:
			myStartActivity(MyPYOGAActivity.class);
			break;
		case R.id.my_button3:
			myStartActivity(MyOrderWobianActivity.class);
			break;
		case R.id.my_button4:
			myStartActivity(MyVoucherAvtivity.class);
			break;
		case R.id.my_button6:
			myStartActivity(MyFavoriteActivity.class);
			break;
		case R.id.my_button7:
			myStartActivity(MyLatelyReadActivity.class);
			break;
		case R.id.my_button8:
			myStartActivity(SystemSetttingActivity.class);
			break;
		case R.id.my_button10:
			// Built by hand instead of with myStartActivity because Welcome needs the isFinish
			// extra.
			Intent intent = new Intent();
			intent.setClass(this, Welcome.class);
			intent.putExtra("isFinish", true);
			startActivity(intent);
			break;
		case R.id.my_button11:// 给予评分
			// A market URI for this package, opened with ACTION_VIEW.
			Uri uri = Uri
					.parse("market://details?id=com.welbevio.activity");
			Intent it = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(it);
			break;
		case R.id.my_button12://关于窝边
			myStartActivity(AboutWobianActivity.class);
			break;
		case R.id.my_button13:// 清除聊天记录
			// Deletes the chats, then shows the confirmation message right after deleteChats
			// returns.
			ChatMessageServiceimpl c = new ChatMessageServiceimpl(this);
			c.deleteChats();
			MyDialog md1 = new MyDialog();
			md1.requestDialog(this, "删除成功", false);
			break;
		case R.id.exit:// 退出
			// The exit image doubles as a login button: logged out, it opens the login chooser;
			// logged in, it asks for confirmation with dialog type 1. init sets its image to match
			// the state.
			if (!isLogin) {
				this.myStartActivity(LoginChooseActivity.class);
			} else {
				MyDialog md2 = new MyDialog();
				md2.dialog(this, 1, "确定要退出吗?", "提示");
			}
			break;
		default:
			break;
		}

	}

	/**
	 * 启动一个新的Activity<br>
	 * 
	 */
	private void myStartActivity(Class myclass) {
		// Explicit intent with no extras; used by most of the cases in onClick.
		Intent intent = new Intent();
		intent.setClass(this, myclass);
		startActivity(intent);
	}
}

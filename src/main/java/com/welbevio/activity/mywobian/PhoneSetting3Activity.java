/*
 * Screen where the user enters a verification code for the phone number stored in the "register"
 * preferences. On create it requests a code and starts a 120-second countdown thread. That thread
 * posts each remaining second to a main-thread Handler, which shows the count and re-enables the
 * resend button at zero. Typing in the code field enables the submit button, which passes the code
 * and phone to the register service's check. The shared flag, cleared in onDestroy, stops running
 * countdowns from posting. updatePhone hands the same phone to the phone-setting service.
 */
package com.welbevio.activity.mywobian;

import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.welbevio.activity.MyActivity;
import com.welbevio.activity.R;
import com.welbevio.service.impl.PhoneSettingServiceImpl;
import com.welbevio.service.impl.RegisterServiceImpl;

public class PhoneSetting3Activity extends MyActivity implements OnClickListener ,TextWatcher{
	Button button_auth,button;
	TextView time;
	EditText auth_code;
	RegisterServiceImpl rgsi;
	/**
	 * Read by every TimeThread. Once false, the loop still counts down but sends nothing and skips
	 * the sleep, so the thread ends almost at once.
	 */
	boolean flag = true;
	Handler timeHandler;
	String phone = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.register2);
		rgsi = new RegisterServiceImpl(this);
		super.setMyTitle(true, "填写验证码");
		// The handler must exist before the countdown thread starts below, because the thread
		// posts to timeHandler.
		prepareHandler();
		prepareView();
		init();
		new TimeThread().start();
	}
	private void init() {
		SharedPreferences sp = this.getSharedPreferences("register", ContextWrapper.MODE_PRIVATE);
		// A missing key gives "", and that empty value is still passed to getAuthCode.
		phone = sp.getString("phone","");
		rgsi.getAuthCode(phone);
	}
	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.button_auth:
			rgsi.getAuthCode(phone);
			// Resend stays disabled and grey until this countdown's tick for 0 arrives in the
			// handler.
			button_auth.setClickable(false);
			button_auth.setTextColor(Color.parseColor("#b9b9b9"));
			new TimeThread().start();
			break;
		case R.id.button:
				rgsi.checkAuthCode(auth_code.getText().toString(),phone);
			break;
		default:
			break;
		}
	}
	private void prepareHandler() {
		timeHandler = new Handler(){

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// arg1 of 1 marks a countdown tick, and arg2 holds the seconds left. For example,
				// arg2 of 0 re-enables and blackens the resend button, then shows "0".
				switch (msg.arg1) {
				case 1:
					if (msg.arg2 == 0) {
						button_auth.setClickable(true);
						button_auth.setTextColor(Color.parseColor("#000000"));
					}
					time.setText(""+msg.arg2);
					break;
				default:
					break;
				}
			}
			
		};
	}
	private void prepareView() {
		auth_code = (EditText) findViewById(R.id.auth_code);
		button = (Button) findViewById(R.id.button);
		button_auth = (Button) findViewById(R.id.button_auth);
		time = (TextView) findViewById(R.id.time);
		
		auth_code.addTextChangedListener(this);
		button_auth.setOnClickListener(this);
		button.setOnClickListener(this);
		
		// Both buttons start disabled: resend until the first countdown reaches 0, submit until
		// the code field has text.
		button_auth.setClickable(false);
		button.setClickable(false);
	}
	public void updatePhone(){
		PhoneSettingServiceImpl pssi = new PhoneSettingServiceImpl(this);
		pssi.updatePhone(phone);
	}
	@Override
	public void afterTextChanged(Editable s) {
		
	}
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Any non-empty text, even one character, makes submit clickable with the second
		// background. Clearing the field reverts it.
		if (s == null || "".equals(s.toString())) {
			button.setClickable(false);
			button.setBackgroundResource(R.drawable.register_button1);
		}else {
			button.setClickable(true);
			button.setBackgroundResource(R.drawable.register_button2);
		}
	}
	private class TimeThread extends Thread{
		@Override
		public void run() {
			super.run();
			// Sends 121 ticks, from 120 down to 0, about one second apart, so roughly two minutes.
			for(int i = 120;i >= 0;i--){
				if (flag) {
					Message msg = new Message();
					msg.arg1 = 1;
					msg.arg2 = i;
					timeHandler.sendMessage(msg);
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}
	@Override
	protected void onDestroy() {
		flag = false;
		super.onDestroy();
	}
}

/*
 * Second recovery step, where the user enters a verification code for the phone number passed in
 * the "phone" extra. On creation it requests a code and starts a 120-second countdown thread. That
 * thread posts each remaining second to a main-thread handler, which updates the time label and
 * re-enables the resend button at zero. Submit becomes clickable only while the code field is
 * non-empty, and pressing it asks the register service to check the code. Resending requests a new
 * code, greys out the button and starts another countdown. The shared flag, cleared in onDestroy,
 * stops countdown threads from posting.
 */
package com.welbevio.activity.forgotpassword;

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

public class ForgotPassword2 extends MyActivity implements OnClickListener,TextWatcher {
	
	Button button,button_auth;
	EditText auth_code;
	TextView time;
	Handler timeHandler;
	RegisterServiceImpl rgsi;
	/**
	 * Once false, the countdown loop skips both sending and sleeping, so a running thread finishes
	 * almost at once.
	 */
	boolean flag=true;
	String phone="";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.register2);
		rgsi=new RegisterServiceImpl(this);
		super.setMyTitle(true, "填写验证码");
		// The handler must exist before any countdown thread starts, and the views must be bound
		// before the first message arrives, which fixes this order.
		prepareHandler();
		prepareView();
		init();
		new TimeThread().start();
	}

	private void init() {
		phone=this.getIntent().getStringExtra("phone");
		rgsi.getAuthCode(phone);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.button:
				rgsi.checkAuthCode(auth_code.getText().toString(),phone);
				break;
			case R.id.button_auth:
				rgsi.getAuthCode(phone);
				button_auth.setClickable(false);
				button_auth.setTextColor(Color.parseColor("#b9b9b9"));
				// The resend button stays disabled until a countdown message carrying zero
				// re-enables it.
				new TimeThread().start();
				break;
		}
	}
	
	// 每秒发送一次倒计时剩余秒数，直到页面销毁
	private class TimeThread extends Thread{
		@Override
		public void run() {
			super.run();
			// Counts from 120 down to 0 inclusive, sending 121 messages one second apart. arg1 = 1
			// marks a countdown message and arg2 carries the seconds left.
			for(int i=120;i>=0;i--){
				if(flag){
				Message msg=new Message();
				msg.arg1=1;
				msg.arg2=i;
				timeHandler.sendMessage(msg);
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}}
			}
		}
	}
	
	private void prepareHandler(){
		// Created on the UI thread during onCreate, so handleMessage runs on the main thread and
		// may update views even though the messages come from worker threads.
		timeHandler=new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if(msg.arg1==1){
					// Zero ends the countdown: the resend button becomes clickable again and its
					// text returns to black.
					if(msg.arg2==0){
						button_auth.setClickable(true);
						button_auth.setTextColor(Color.parseColor("#000000"));
					}
					time.setText(""+msg.arg2);
				}
			}
		};
	}
	
	private void prepareView() {
		auth_code=(EditText) this.findViewById(R.id.auth_code);
		button=(Button) this.findViewById(R.id.button);
		button_auth=(Button) this.findViewById(R.id.button_auth);
		time=(TextView) this.findViewById(R.id.time);
		auth_code.addTextChangedListener(this);
		button_auth.setOnClickListener(this);
		button.setOnClickListener(this);
		
		// Both buttons start disabled: resend until the first countdown ends, submit until a code
		// is typed.
		button_auth.setClickable(false);
		button.setClickable(false);
	}

	public void updatePhone(){
		PhoneSettingServiceImpl pssi=new PhoneSettingServiceImpl(this);
		pssi.updatePhone(phone);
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
		// Any non-empty text enables submit and switches to the active background, and clearing
		// the field reverts both.
		if(s!=null&&!"".equals(s.toString())){
			button.setClickable(true);
			button.setBackgroundResource(R.drawable.register_button2);
		}else{
			button.setClickable(false);
			button.setBackgroundResource(R.drawable.register_button1);
		}
	}
	
	@Override
	protected void onDestroy() {
		// Stops countdown threads from posting to the handler once the screen is gone.
		flag=false;
		super.onDestroy();
	}
}

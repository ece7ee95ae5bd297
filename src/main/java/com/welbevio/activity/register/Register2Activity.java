/*
 * Second registration step: requests a verification code for the phone saved by Register1Activity,
 * shows a countdown, and sends the entered code with the phone to RegisterServiceImpl for
 * checking. A background TimeThread posts one message per second to timeHandler. The handler
 * updates the time label on the main thread and re-enables the resend button when the count
 * reaches 0. The running flag, cleared in onDestroy, stops the thread from posting further
 * messages after the screen closes.
 */
package com.welbevio.activity.register;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.welbevio.activity.R;
import com.welbevio.service.impl.RegisterServiceImpl;

public class Register2Activity extends RegisterActivity implements View.OnClickListener, TextWatcher{
	EditText auth_code;
	Button button_auth;
	Button button;
	TextView time;
	
	Handler timeHandler;
	
	RegisterServiceImpl rgsi;
	
	/**
	 * Read by every TimeThread; once it is false, the loop runs out its remaining iterations
	 * without sleeping or posting.
	 */
	boolean running = true;
	
	String phone = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.register2);
		this.rgsi = new RegisterServiceImpl(this);
		super.setMyTitle("填写验证码");
		prepareHandler();
		prepareView();
		init();
		new TimeThread().start();
	}

	private void init() {
		// Falls back to empty when step one saved no phone.
		phone = this.getSharedPreferences("register", Context.MODE_PRIVATE).getString("phone", "");
		this.rgsi.getAuthCode(phone);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.button:
			// The button is clickable only while the code field has text; the code itself is
			// checked by RegisterServiceImpl.
			this.rgsi.checkAuthCode(this.auth_code.getText().toString(), phone);
			break;
		case R.id.button_auth:
			this.rgsi.getAuthCode(phone);
			// Resend stays disabled and grey until the new countdown reaches 0.
			this.button_auth.setClickable(false);
			this.button_auth.setTextColor(Color.parseColor("#b9b9b9"));
			new TimeThread().start();
			break;
		default:
			break;
		}
	}
	
	
	private void prepareHandler() {
		this.timeHandler = new Handler(){

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// arg1 of 1 marks a countdown tick and arg2 holds the seconds left; 0 restores the
				// resend button.
				if (msg.arg1 == 1) {
					if (msg.arg2 == 0) {
						Register2Activity.this.button_auth.setClickable(true);
						Register2Activity.this.button_auth.setTextColor(Color.BLACK);
					}
					Register2Activity.this.time.setText(""+msg.arg2);
				}
			}
			
		};
	}

	private void prepareView() {
		this.auth_code = (EditText) this.findViewById(R.id.auth_code);
		this.button = (Button) this.findViewById(R.id.button);
		this.button_auth = (Button) this.findViewById(R.id.button_auth);
		this.time = (TextView) this.findViewById(R.id.time);
		
		this.auth_code.addTextChangedListener(this);
		this.button_auth.setOnClickListener(this);
		this.button.setOnClickListener(this);
		
		// Disabled from the start because onCreate has already requested a code and starts a
		// countdown.
		this.button_auth.setClickable(false);
		
		this.button.setClickable(false);
	}

	@Override
	public void afterTextChanged(Editable s) {
		
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		if (s == null || "".equals(s.toString())) {
			this.button.setClickable(false);
			this.button.setBackgroundResource(R.drawable.register_button1);
		} else {
			this.button.setClickable(true);
			this.button.setBackgroundResource(R.drawable.register_button2);
		}
	}
	
    @Override
    protected void onDestroy() {
    	this.running = false;
    	super.onDestroy();
    }
	
	private class TimeThread extends Thread {
		@Override
		public void run() {
			super.run();
			// Counts from 120 down to 0 and sleeps one second before each post, so the label shows
			// 120 after one second and the resend button returns after about 121 seconds.
			for (int i = 120; i >= 0; i--) {
				if (Register2Activity.this.running) {
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					Message msg = new Message();
					msg.arg1 = 1;
					msg.arg2 = i;
					Register2Activity.this.timeHandler.sendMessage(msg);
				}
			}
		}
	}
	
}

/*
 * Final registration step: the user picks a name, and a click saves the name and password to the
 * register preferences. It then calls RegisterServiceImpl.register with the name, the password and
 * the phone stored by Register1Activity. The password arrives as an intent extra from
 * Register3Activity, and the button is clickable only while the name field has text.
 */
package com.welbevio.activity.register;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import com.welbevio.activity.R;
import com.welbevio.service.impl.RegisterServiceImpl;

public class Register4Activity extends RegisterActivity implements View.OnClickListener, TextWatcher{
	EditText username;
	Button button;
	
	RegisterServiceImpl rgsi;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.register4);
		this.rgsi = new RegisterServiceImpl(this);
		super.setMyTitle("取个名字");
		prepareView();
	}

	@Override
	public void onClick(View v) {
		// Each commit is synchronous, so the stored name and password are in place before register
		// is called.
		this.getSharedPreferences("register", Context.MODE_PRIVATE).edit().putString("username", this.username.getText().toString()).commit();
		// Reads the phone that Register1Activity stored; it is empty if none was saved.
		String phone = this.getSharedPreferences("register", Context.MODE_PRIVATE).getString("phone", "");
		String password = this.getIntent().getStringExtra("password");
		// A missing extra becomes an empty password rather than null, both in the preferences and
		// in the request.
		if (password == null) {
			password = "";
		}
		this.getSharedPreferences("register", Context.MODE_PRIVATE).edit().putString("password", password).commit();
		this.rgsi.register(this.username.getText().toString(), password, phone);
	}

	private void prepareView() {
		this.username = (EditText) this.findViewById(R.id.username);
		this.button = (Button) this.findViewById(R.id.button);
		
		this.username.addTextChangedListener(this);
		this.button.setOnClickListener(this);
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
}

/*
 * Third registration step: collects a password and passes it to Register4Activity as the password
 * extra, then finishes so that going back skips this screen. The button is clickable only while
 * the field has text.
 */
package com.welbevio.activity.register;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import com.welbevio.activity.R;
import com.welbevio.util.ControllActivity;

public class Register3Activity extends RegisterActivity implements View.OnClickListener, TextWatcher{
	
	EditText password;
	Button button;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.register3);
		super.setMyTitle("设置密码");
		prepareView();
	}

	/**
	 * The button is the only view given this listener, so no id check is needed.
	 */
	@Override
	public void onClick(View v) {
		// checkPassword returns true, so every click on the button advances with the field's
		// current text.
		if (checkPassword()) {
			Intent intent = new Intent(this, Register4Activity.class);
			intent.putExtra("password", this.password.getText().toString());
			startActivity(intent);
			this.finish();
		}
	}
	

	private boolean checkPassword() {
		return true;
	}

	private void prepareView() {
		this.password = (EditText) this.findViewById(R.id.password);
		this.button = (Button) this.findViewById(R.id.button);
		
		this.password.addTextChangedListener(this);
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

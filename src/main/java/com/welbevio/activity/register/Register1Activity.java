/*
 * First registration step: the user enters a phone number and must keep the terms box ticked. The
 * submit button is enabled only when the field is non-empty and clauseTicked is true, a rule the
 * tick toggle and the text watcher keep together. On submit, an 11-character number is saved to
 * the register preferences, where Register2Activity reads it, and the screen moves to step two.
 * The clause link opens ClauseActivity with who set to 3.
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
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.welbevio.activity.R;
import com.welbevio.util.ControllActivity;

public class Register1Activity extends RegisterActivity implements View.OnClickListener, TextWatcher{
	EditText phone;
	Button button;
	ImageView gou;
	TextView clause;
	
	/**
	 * Starts true, so typing alone enables the button.
	 */
	boolean clauseTicked = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.register);
		super.setMyTitle("填写手机号");
		prepareView();
	}

	private void prepareView() {
		this.phone = (EditText) this.findViewById(R.id.phone);
		this.button = (Button) this.findViewById(R.id.button);
		this.gou = (ImageView) this.findViewById(R.id.gou);
		this.clause = (TextView) this.findViewById(R.id.clause);
		
		this.gou.setOnClickListener(this);
		this.phone.addTextChangedListener(this);
		this.button.setOnClickListener(this);
		this.clause.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.gou:
			// Unticking always disables the button, and re-ticking enables it only when the phone
			// field has text.
			if (clauseTicked) {
				this.gou.setImageResource(R.drawable.regist_gou2);
				this.button.setClickable(false);
				this.button.setBackgroundResource(R.drawable.register_button1);
			} else {
				this.gou.setImageResource(R.drawable.regist_gou1);
				if (!"".equals(this.phone.getText().toString())) {
					this.button.setClickable(true);
					this.button.setBackgroundResource(R.drawable.register_button2);
				}
			}
			// The flag flips after the images change, so the branch above tests the state before
			// the click.
			clauseTicked = !clauseTicked;
			break;
		case R.id.button:
			// Only the length is checked, so any 11 characters pass; 13800138000 passes, while
			// 1380013800 shows the toast.
			if (this.isOK()) {
				// commit writes synchronously, so the number is stored before Register2Activity
				// starts and reads it.
				this.getSharedPreferences("register", Context.MODE_PRIVATE).edit().putString("phone", this.phone.getText().toString()).commit();
				ControllActivity.startActivity(this, Register2Activity.class);
				this.finish();
			} else {
				Toast.makeText(this, "请输入11位正确的手机号码", 10).show();
			}
			break;
		case R.id.clause:
			ControllActivity.startOneParameter(this, ClauseActivity.class, "who", 3);
			break;
		default:
			break;
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Also checks clauseTicked, so typing while unticked keeps the button disabled.
		if (s == null || "".equals(s.toString())) {
			this.button.setClickable(false);
			this.button.setBackgroundResource(R.drawable.register_button1);
		} else {
			if (clauseTicked) {
				this.button.setClickable(true);
				this.button.setBackgroundResource(R.drawable.register_button2);
			}
		}
	}
	
	private boolean isOK() {
		String phonenum = this.phone.getText().toString();
		return phonenum.length() == 11;
	}
}

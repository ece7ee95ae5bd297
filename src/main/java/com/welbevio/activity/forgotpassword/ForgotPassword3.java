/*
 * Final recovery step, where the user sets a new password. The submit button is enabled while the
 * field holds text. On click, the password is written under "password" in the "register" shared
 * preferences, and then the forgot-password service's updatePassword is called with no arguments.
 */
package com.welbevio.activity.forgotpassword;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import com.welbevio.activity.MyActivity;
import com.welbevio.activity.R;
import com.welbevio.service.impl.ForgotPasswordServiceImpl;

public class ForgotPassword3 extends MyActivity implements OnClickListener,TextWatcher{
	
	Button button;
	EditText password;
	ForgotPasswordServiceImpl fpsi;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.register3);
		super.setMyTitle(true,"设置密码");
		fpsi=new ForgotPasswordServiceImpl(this);
		prepareView();
	}

	@Override
	public void onClick(View v) {
		if(checkPassword()){
			// commit writes synchronously, so the stored password is in place before
			// updatePassword runs; keep the write ahead of that call.
			SharedPreferences shared=this.getSharedPreferences("register", MODE_PRIVATE);
			SharedPreferences.Editor editor = shared.edit();
			editor.putString("password", password.getText().toString()).commit();
			fpsi.updatePassword();
		}
	}
	
	private boolean checkPassword(){
		boolean flag=true;
		
		
		return flag;
	}

	private void prepareView() {
		password=(EditText) this.findViewById(R.id.password);
		button=(Button) this.findViewById(R.id.button);
		// Lets onTextChanged switch the button between enabled and disabled as the user types.
		password.addTextChangedListener(this);
		button.setOnClickListener(this);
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
		// Non-empty text makes the button clickable with the active background, and empty text
		// disables it again.
		if(s!=null&&!"".equals(s.toString())){
			button.setClickable(true);
			button.setBackgroundResource(R.drawable.register_button2);
		}else{
			button.setClickable(false);
			button.setBackgroundResource(R.drawable.register_button1);
		}
	}
}

/*
 * First step of password recovery: the user types a phone number, and pressing the button checks
 * that it has exactly 11 characters before the forgot-password service is asked whether a user
 * with that number exists.
 */
package com.welbevio.activity.forgotpassword;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;

import com.welbevio.activity.MyActivity;
import com.welbevio.activity.R;
import com.welbevio.activity.dialog.MyDialog;
import com.welbevio.service.impl.ForgotPasswordServiceImpl;
import com.welbevio.widget.MyEditText;

public class ForgotPassword1 extends MyActivity implements OnClickListener{

	Button button;
	ForgotPasswordServiceImpl fpsi;
	MyEditText phone;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.forgot_password);
		super.setMyTitle(true,"找回密码");
		prepareView();
	}

	private void prepareView() {
		// The service is bound to this activity and created before the click listener is set, so a
		// click never finds it null.
		fpsi = new ForgotPasswordServiceImpl(ForgotPassword1.this);
		
		button=(Button) this.findViewById(R.id.button);
		phone=(MyEditText) this.findViewById(R.id.phone);
		
		button.setOnClickListener(this);
		
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.button:
			if(isOk()){
				fpsi.isHaveUser(phone.getText().toString());
			}
			break;
		}
	}
	
	/**
	 * Only the length is checked, not whether the characters are digits. A wrong length shows a
	 * dialog and returns false, so no lookup is made.
	 */
	private boolean isOk() {
		boolean flag=true;
		if(phone.getText().toString().length()!=11){
			flag=false;
			MyDialog md=new MyDialog();
			md.requestDialog(this, "对不起，请输入11位的手机号!", false);
		}
		return flag;
	}
}

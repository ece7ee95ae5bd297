/*
 * Password change form. edit_text1 and edit_text2 must be non-empty, and edit_text2 must exactly
 * equal edit_text3. Only then are edit_text1 and edit_text2 passed to the settings service's
 * update. On a mismatch it shows a message and clears the second and third fields.
 */
package com.welbevio.activity.mywobian;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import com.welbevio.activity.MyActivity;
import com.welbevio.activity.R;
import com.welbevio.activity.dialog.MyDialog;
import com.welbevio.service.impl.SystemSettingServiceImpl;

public class UpdatePasswordActivity extends MyActivity implements OnClickListener {

	EditText edit_text1,edit_text2,edit_text3;
	Button button;
	SystemSettingServiceImpl sssi;
	MyDialog md = new MyDialog();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.update_password);
		super.setMyTitle(true, "密码修改");
		sssi = new SystemSettingServiceImpl(this);
		prepareView();
	}
 
	private void prepareView() {
		edit_text1 = (EditText) findViewById(R.id.edit_text1);
		edit_text2 = (EditText) findViewById(R.id.edit_text2);
		edit_text3 = (EditText) findViewById(R.id.edit_text3);
		button = (Button) findViewById(R.id.button);
		button.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// edit_text3 is not checked here. If it is empty while edit_text2 holds "abc", isSame
		// fails and the mismatch path runs.
		if ("".equals(edit_text2.getText().toString()) || "".equals(edit_text1.getText().toString())) {
			md.requestDialog(this, "密码不能为空!",false);
		}else {
			if (isSame()) {
				sssi.update(edit_text1.getText().toString(),edit_text2.getText().toString());
			}else {
				md.requestDialog(this, "密码不一致!请重新输入!",false);
				edit_text2.setText("");
				edit_text3.setText("");
			}
		}
	
	}
	/**
	 * Exact, case-sensitive comparison: "abc" against "abc " or "ABC" returns false.
	 */
	private boolean isSame() {
		boolean flag = false;
		String password = edit_text2.getText().toString();
		String passwordAgain = edit_text3.getText().toString();
		if (password.equals(passwordAgain)) {
			 flag = true;
		}
		return flag;
	}

}

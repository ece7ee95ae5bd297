/*
 * Settings screen with three switches whose starting states come from the "system_wobian"
 * preferences, defaulting to on. It also shows the account name from the "person" preferences, and
 * a phone number refreshed on every resume. Each switch reports changes under the name it was
 * registered with. OnChanged maps that name to a preference key and a second key, and passes them
 * to updateStatus. Two rows open the password screen and the phone setting screen.
 */
package com.welbevio.activity.mywobian;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welbevio.activity.MyActivity;
import com.welbevio.activity.R;
import com.welbevio.service.impl.PhoneSettingServiceImpl;
import com.welbevio.service.impl.SystemSettingServiceImpl;
import com.welbevio.util.ControllActivity;
import com.welbevio.widget.SlipButton;
import com.welbevio.widget.SlipButton.OnChangedListener;

public class SystemSetttingActivity extends MyActivity implements OnChangedListener,OnClickListener {

	SlipButton slip_button1 ,slip_button2 ,slip_button3;
	SystemSettingServiceImpl sssi;
	TextView phone,username;
	LinearLayout update_password,update_userphone;
	PhoneSettingServiceImpl pssi;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.sys_setting);
		super.setMyTitle(true, "系统设置");
		sssi = new SystemSettingServiceImpl(this);
		pssi = new PhoneSettingServiceImpl(this);
		prepareView();
		initView();
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Refreshed on each resume, so a number changed through PhoneSettingActivity shows on
		// return.
		phone.setText(pssi.getMyPhoneNum());
	}
	private void initView() {
		// These name strings must match the ones OnChanged compares, or changes from that switch
		// are ignored.
		slip_button1.SetOnChangedListener("slip_button1", this);
		slip_button2.SetOnChangedListener("slip_button2", this);
		slip_button3.SetOnChangedListener("slip_button3", this);
		
		update_password.setOnClickListener(this);
		update_userphone.setOnClickListener(this);
		
		// Missing keys default to true, so all three switches appear on before any value is saved.
		boolean flag1 = this.getSharedPreferences("system_wobian", MODE_PRIVATE).getBoolean("shops_sms", true);
		boolean flag2 = this.getSharedPreferences("system_wobian", MODE_PRIVATE).getBoolean("shops_chat", true);
		boolean flag3 = this.getSharedPreferences("system_wobian", MODE_PRIVATE).getBoolean("show_myloacl", true);
	
		slip_button1.setChecked(flag1);
		slip_button2.setChecked(flag2);
		slip_button3.setChecked(flag3);
		// A missing account shows as an empty label.
		String name = this.getSharedPreferences("person", MODE_PRIVATE).getString("account", "");
		username.setText(""+name);
	}
	private void prepareView() {
		slip_button1 = (SlipButton) findViewById(R.id.slip_button1);
		slip_button2 = (SlipButton) findViewById(R.id.slip_button2);
		slip_button3 = (SlipButton) findViewById(R.id.slip_button3);
		update_password = (LinearLayout) findViewById(R.id.update_password);
		update_userphone = (LinearLayout) findViewById(R.id.update_userphone);
		phone = (TextView) findViewById(R.id.phone);
		username = (TextView) findViewById(R.id.username);
	}

	@Override
	public void OnChanged(String strName, boolean CheckState) {
		// slip_button1 maps to "shops_sms"/"promotion", slip_button2 to "shops_chat"/"forthwith",
		// and slip_button3 to "show_myloacl"/"visble". The new state goes with each pair.
		if ("slip_button1".equals(strName)) { 
			sssi.updateStatus(slip_button1, "shops_sms", "promotion", CheckState);
		}
		if ("slip_button2".equals(strName)) { 
			sssi.updateStatus(slip_button2, "shops_chat", "forthwith", CheckState);
		}
		if ("slip_button3".equals(strName)) { 
			sssi.updateStatus(slip_button3, "show_myloacl", "visble", CheckState);
		}
	}
	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.update_password:
			ControllActivity.startActivity(this, UpdatePasswordActivity.class);
			break;
		case R.id.update_userphone:
			ControllActivity.startActivity(this, PhoneSettingActivity.class);
			break;
		default:
			break;
		}
	}

}

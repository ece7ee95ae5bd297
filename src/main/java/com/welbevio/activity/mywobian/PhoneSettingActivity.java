/*
 * Shows the user's phone number, or a prompt to change it when none is stored, each time the
 * screen resumes. Its two buttons open the change-number screen or ask the phone-setting service
 * to stop the number.
 */
package com.welbevio.activity.mywobian;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.welbevio.activity.MyActivity;
import com.welbevio.activity.R;
import com.welbevio.service.impl.PhoneSettingServiceImpl;
import com.welbevio.util.ControllActivity;

/*
 * 	手机设置
 * */
public class PhoneSettingActivity extends MyActivity implements OnClickListener{
	TextView  text_view;
	Button update_button ,stop_button;
	PhoneSettingServiceImpl pssi;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.phone_setting);
		super.setMyTitle(true, "手机设置");
		prepareView();
		init();
	}
	private void init() {
		update_button.setOnClickListener(this);
		stop_button.setOnClickListener(this);
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Read in onResume rather than onCreate, so a number changed in the opened screen shows on
		// return. An empty result selects the prompt text.
		String phone = pssi.getMyPhoneNum(); 
		if ("".equals(phone)) {
			text_view.setText("为了您账户安全请更换手机号");
		}else {
			text_view.setText("您的手机号:"+pssi.getMyPhoneNum());
		}
	}
	private void prepareView() {
		// The service is created here because onResume runs after onCreate and needs it.
		pssi = new PhoneSettingServiceImpl(this);
		text_view = (TextView) findViewById(R.id.text_view);
		update_button = (Button) findViewById(R.id.update_button);
		stop_button = (Button) findViewById(R.id.stop_button);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.update_button:
			 //更换手机号
			ControllActivity.startActivity(this, PhoneSetting2Activity.class);
			break;
		case R.id.stop_button:
			//停用手机号
			pssi.stopPhone();
			break;
		default:
			break;
		}
	}

}

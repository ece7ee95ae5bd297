package com.welbevio.activity;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.welbevio.activity.qqsinalogin.QQManage;
import com.welbevio.activity.qqsinalogin.SinaManage;
import com.welbevio.util.ControllActivity;

/**
 * Lets the user choose QQ login, Sina login or the app's own login screen.
 */
public class LoginChooseActivity extends MyActivity implements View.OnClickListener {

	Button sinaLogin;
	Button QQLogin;
	TextView wbwLogin;

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
		setContentView(R.layout.login_choose);
		setMyTitle(true, "登录");
		
		sinaLogin = (Button)findViewById(R.id.sinaLogin);
		QQLogin = (Button)findViewById(R.id.QQLogin);
		wbwLogin = (TextView)findViewById(R.id.wbwLogin);
		
		QQLogin.setOnClickListener(this);
		sinaLogin.setOnClickListener(this);
		wbwLogin.setOnClickListener(this);
		
	}

	public void onClick(View v) {
		switch(v.getId()){
		case R.id.QQLogin:
			QQManage.login(this);
			break;
			
		case R.id.sinaLogin:
			// Each click creates a new SinaManage.
			SinaManage sm = new SinaManage(this);
			sm.login();
			break;
			
		case R.id.wbwLogin:
			ControllActivity.startActivity(this,LoginActivity.class);
			// Finishing here means back from the login screen skips this chooser.
			finish();
			break;
		}
	}

}

package com.welbevio.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.welbevio.activity.dialog.LoadingActivity;
import com.welbevio.activity.forgotpassword.ForgotPassword1;
import com.welbevio.activity.register.Register1Activity;
import com.welbevio.util.ControllActivity;

/**
 * Username and password login. The username field is filled in advance from the "loginname" value
 * in the "person" preferences.
 */
public class LoginActivity extends MyActivity implements View.OnClickListener {

	Button login_button;
	/**
	 * These are static, so each new instance replaces them in prepareView.
	 */
	public static TextView username;
	public static TextView password;
	TextView forgetPwd;
	TextView createAccount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.login);
		super.setMyTitle(true, "登录");
		prepareView();
	}

	private void prepareView() {
		login_button = (Button) findViewById(R.id.login_button);
		username = (TextView) findViewById(R.id.username);
		password = (TextView) findViewById(R.id.password);
		forgetPwd = (TextView) findViewById(R.id.forgetPwd);
		createAccount = (TextView) findViewById(R.id.createAccount);
		/*Bold*/
		forgetPwd.getPaint().setFakeBoldText(true);
		createAccount.getPaint().setFakeBoldText(true);
		login_button.setOnClickListener(this);
		forgetPwd.setOnClickListener(this);
		createAccount.setOnClickListener(this);
		/*getSharedPreferences*/
		String loginName=this.getSharedPreferences("person",Activity.MODE_PRIVATE).getString("loginname","");
		// Falls back to an empty string, so the field starts blank if no name was saved.
		this.username.setText(""+loginName);
	}

	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.forgetPwd:
			// Finishing here means back from the next screen does not return to login.
			myStartActivity(ForgotPassword1.class, false);
			finish();
			break;
		case R.id.createAccount:
			myStartActivity(Register1Activity.class, false);
			finish();
			break;
		case R.id.title_button_back:
			finish();
			break;
		case R.id.login_button:
			// LoadingActivity is given this activity before it is started.
			LoadingActivity.superContext =this;
			myStartActivity(LoadingActivity.class, true);
			break;

		}
	}

	/**
	 * With isLogin true, both fields are trimmed. Blank or whitespace-only input shows a toast and
	 * starts nothing. With isLogin false, the class is started directly.
	 */
	private void myStartActivity(Class cls, boolean isLogin) {
		if (isLogin) {
			String name = username.getText().toString().trim();
			String pwd = password.getText().toString().trim();
			if ("".equals(name)) {
				Toast.makeText(this, "请输入用户名", 10).show();
			} else if ("".equals(pwd)) {
				Toast.makeText(this, "请输密码", 10).show();
			} else {
				ControllActivity.loginActivity(this, cls, name, pwd);
			}
		} else {
			ControllActivity.startActivity(this, cls);
		}
	}
}

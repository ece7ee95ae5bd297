package com.welbevio.activity.register;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.welbevio.activity.LoginChooseActivity;
import com.welbevio.activity.R;
import com.welbevio.activity.appservice.UploadFriendsService;
import com.welbevio.activity.dialog.LoadingPublic;
import com.welbevio.service.impl.LogInOutServiceImpl;
import com.welbevio.util.ControllActivity;
import com.welbevio.util.Tools;

/**
 * 注册成功，跳转界面，登录
 */
public class Register5Activity extends RegisterActivity implements OnClickListener{
	
	TextView phone;
	TextView username;
	String password;
	Button button;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		//去掉标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.register5);
		
		//注册和修改进这个页面，有不同的标题显示
		boolean isRegister=getIntent().getBooleanExtra("isRegister",true);
		if(isRegister){
			super.setMyTitle("注册成功");
		}else{
			super.setMyTitle("修改成功");
		}
		prepareView();
		init();
	}

	private void init(){
		String phone=getSharedPreferences("register", Context.MODE_PRIVATE).getString("phone", "");
		password=getSharedPreferences("register", Context.MODE_PRIVATE).getString("password", "");
		String username=getSharedPreferences("register", Context.MODE_PRIVATE).getString("username", "");
		this.username.setText(""+username);
		this.phone.setText(""+phone);
	}
	
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button:
			MyThread mt=new MyThread();
			mt.start();
			break;

		default:
			break;
		}
	}
	
	class MyThread extends Thread{

		@Override
		public void run() {
			super.run();
			LoadingPublic.startLoading(Register5Activity.this);
			LogInOutServiceImpl ls=new LogInOutServiceImpl();
			String message=ls.login(Register5Activity.this,username.getText().toString(),password);
			LoadingPublic.closeLoading();
			if(message==null){
				
				Intent intent = new Intent(Register5Activity.this, UploadFriendsService.class);
				Register5Activity.this.startService(intent);
				
				//清除注册信息
				Register5Activity.this.getSharedPreferences("register", Context.MODE_PRIVATE).edit().putString("phone", "").commit();
				Register5Activity.this.getSharedPreferences("register", Context.MODE_PRIVATE).edit().putString("password", "").commit();
				Register5Activity.this.getSharedPreferences("register", Context.MODE_PRIVATE).edit().putString("username", "").commit();
				Register5Activity.this.finish();

				//在这个地方开始上传xy的信息
				Tools.uploadXY(Register5Activity.this);
				
			}else{
				runOnUiThread(new Runnable() {
					public void run() {
						Toast.makeText(Register5Activity.this, "登录失败", 10).show();
					}
				});
				ControllActivity.startActivity(Register5Activity.this, LoginChooseActivity.class);
			}
		}
		
	}
	
	private void prepareView(){
		
		phone=(TextView) findViewById(R.id.phone);
		username=(TextView) findViewById(R.id.username);
		button=(Button) findViewById(R.id.button);
		button.setOnClickListener(this);
	}
}

package com.welbevio.activity.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.welbevio.activity.R;

/**
 * 新消息提示窗(主界面未运行时显示)
 */
public class MsgDialogActivity extends Activity implements View.OnClickListener {
	/** 正在显示的提示窗，没有时为null */
	public static MsgDialogActivity context;

	public String name;
	public String message;

	TextView title, message2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.msg_dialog);
		context = this;
		title = (TextView) findViewById(R.id.title);
		message2 = (TextView) findViewById(R.id.message2);
		findViewById(R.id.cancle).setOnClickListener(this);
		name = getIntent().getStringExtra("name");
		message = getIntent().getStringExtra("connent");
		init();
	}

	/**
	 * 显示name和message
	 */
	public void init() {
		title.setText("" + name);
		message2.setText("" + message);
	}

	@Override
	public void onClick(View v) {
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (context == this) {
			context = null;
		}
	}
}

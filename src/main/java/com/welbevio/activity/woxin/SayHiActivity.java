/*
 * Lets the user write a greeting to the person named by the personId extra and send it through
 * SayHiServiceImpl from the title button. An optional msg extra replaces the prompt text. Before
 * sending, isSendOk and Tools.isFriend must both let the request through, and otherwise a dialog
 * explains why.
 */
package com.welbevio.activity.woxin;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.welbevio.activity.MyActivity;
import com.welbevio.activity.R;
import com.welbevio.activity.dialog.MyDialog;
import com.welbevio.service.impl.SayHiServiceImpl;
import com.welbevio.util.Tools;

public class SayHiActivity extends MyActivity implements OnClickListener {

	SayHiServiceImpl shsi;

	FrameLayout title_button;
	TextView title_button_text;
	EditText msg;
	TextView prompt;

	String personId = "";
	String message = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.say_hi);
		super.setMyTitle(true, "打招呼");
		prepareView();
	}

	private void prepareView() {
		shsi = new SayHiServiceImpl(this);
		personId = getIntent().getStringExtra("personId");
		message = getIntent().getStringExtra("msg");
		prompt = (TextView) findViewById(R.id.prompt);
		title_button_text = (TextView) findViewById(R.id.title_button_text);
		title_button = (FrameLayout) findViewById(R.id.title_button);
		msg = (EditText) findViewById(R.id.msg);

		title_button_text.setText("发送");
		title_button.setOnClickListener(this);
		title_button.setBackgroundResource(R.drawable.adress);
		// The prompt is replaced only by a non-empty msg extra; otherwise the layout's default
		// text stays.
		if (message != null && !("".equals(message))) {
			prompt.setText(message);
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.title_button:
			if (isSendOk()) {
				// A result of 1 from Tools.isFriend shows the "cannot greet yourself" dialog and
				// stops before sendHi. personId is already checked as non-empty, but a non-numeric
				// value would throw here.
				if(Tools.isFriend(SayHiActivity.this, Integer.parseInt(personId))==1){
					MyDialog md = new MyDialog();
					md.requestDialog(SayHiActivity.this, "对不起，您不能跟自己打招呼");
					break;
				}
				shsi.sendHi(msg.getText().toString(), personId);
			}
			break;
		case R.id.title_button_back:
			finish();
			break;
		}
	}

	private boolean isSendOk() {
		boolean flag = true;
		MyDialog md = new MyDialog();

		String userid = getSharedPreferences("person", Context.MODE_PRIVATE).getString("memberId", "");

		// Rejects a missing id, including the literal text "null", and also rejects the logged-in
		// member's own id. Each case shows its own dialog and returns false.
		if (personId == null || "".equals(personId) || "null".equals(personId)) {
			flag = false;
			md.requestDialog(SayHiActivity.this, "发送错误,没有选中",false);
		}
		else if (personId.equals(userid)) {
			flag = false;
			md.requestDialog(SayHiActivity.this, "不可以向自己打招呼",false);
		}
		return flag;
	}
}

package com.welbevio.activity.address;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import com.welbevio.activity.MyActivity;
import com.welbevio.activity.R;
import com.welbevio.activity.dialog.MyDialog;
import com.welbevio.service.impl.PersonInformServiceImpl;

/**
 * Collects the report text for one user, whose id comes from the int extra "friendId" (0 if
 * absent), and sends it through PersonInformServiceImpl.reportFriend. Empty input only shows a
 * prompt dialog.
 */
public class ReportFriendActivity extends MyActivity implements OnClickListener {
	
	EditText editText;
	Button button;
	PersonInformServiceImpl pisi;
	
	
	int friendId = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.report_friend);
		setMyTitle(true, "举报");
		prepareView();
	}

	
	private void prepareView(){
		
		pisi = new PersonInformServiceImpl(this);
		
		editText = (EditText)findViewById(R.id.editText);
		
		button = (Button)findViewById(R.id.button);
		
		button.setOnClickListener(this);
		
		friendId = getIntent().getIntExtra("friendId", 0);
	}
	
	@Override
	public void onClick(View v) {
		// Every click lands here; only the submit button registers this listener.
		isok();
	}
	
	
	private void isok(){
		String msg = editText.getText().toString();
		// Only an exactly empty field is rejected, so text made only of spaces is still sent.
		if("".equals(msg)){
			new MyDialog().requestDialog(this, "请输入举报内容");
		}else{
			pisi.reportFriend(""+friendId, editText.getText().toString());
		}
	}

}

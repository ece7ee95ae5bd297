/*
 * Shows the friend-verification messages. FriendsValidateServiceImpl.getData fills the linear
 * layout, and the scroll view is then moved to its bottom.
 */
package com.welbevio.activity.woxin;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.welbevio.activity.MyActivity;
import com.welbevio.activity.R;
import com.welbevio.service.impl.FriendsValidateServiceImpl;

public class FriendsValidateActivity extends MyActivity {
	
	LinearLayout fLayout;
	FriendsValidateServiceImpl fvsi;
	ScrollView sv;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.friends_validate);
		super.setMyTitle(true, "验证信息");
		prepareView();
		init();
	}

	private void prepareView() {
		fLayout=(LinearLayout)findViewById(R.id.fLayout);
		sv=(ScrollView)findViewById(R.id.sv);
		
	}

	private void init() {
		fvsi=new FriendsValidateServiceImpl(this);
		fvsi.getData(fLayout);
		Log.d("tt", "scrollView===="+sv);
		// Posting the scroll defers it until after the pending layout pass, so fullScroll reaches
		// the bottom of the content getData added rather than the empty layout.
		sv.post(new Runnable() { 
            public void run() { 
            	sv.fullScroll(View.FOCUS_DOWN); 
            } 
		});
	}
	
	
}

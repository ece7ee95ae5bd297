package com.welbevio.activity.mywobian;

import android.os.Bundle;
import android.view.Window;

import com.welbevio.activity.MyActivity;
import com.welbevio.activity.R;

/**
 * 关于窝边
 */
public class AboutWobianActivity extends MyActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.about_wobian);
		setMyTitle(true, "关于窝边");
	}
}

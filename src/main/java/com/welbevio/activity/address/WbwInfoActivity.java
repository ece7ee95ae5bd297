/*
 * Shows a fixed info page whose send button opens ChatActivity with the friend_id extra fixed to
 * the string "1", whoever is viewing.
 */
package com.welbevio.activity.address;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;

import com.welbevio.activity.MyActivity;
import com.welbevio.activity.R;
import com.welbevio.activity.woxin.ChatActivity;
import com.welbevio.util.ControllActivity;

public class WbwInfoActivity extends MyActivity {
	
	ImageView send;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.wbw_info);
		setMyTitle(true, "窝边网官方团队");
		
		prepareView();
	}
	
	private void prepareView(){
		send = (ImageView)findViewById(R.id.send);
		send.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The id is passed as a string, the same form PersonInformActivity uses for the
				// friend_id extra.
				ControllActivity.personActivity(WbwInfoActivity.this, ChatActivity.class, "friend_id", "1");
			}
		});
	}
}

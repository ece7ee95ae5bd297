package com.welbevio.activity.address;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.EditText;

import com.welbevio.activity.MyActivity;
import com.welbevio.activity.R;
import com.welbevio.activity.dialog.MyDialog;
import com.welbevio.service.impl.SearchFriendsServiceImpl;
import com.welbevio.util.ControllActivity;

/**
 * 添加好友：按输入内容搜索窝友，或邀请通讯录好友
 */
public class SearchFriendsActivity extends MyActivity implements OnClickListener {

	EditText editText;
	SearchFriendsServiceImpl sfsi;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.search_friends);
		setMyTitle(true, "添加好友");
		sfsi = new SearchFriendsServiceImpl(this);
		prepareView();
	}

	private void prepareView() {
		editText = (EditText) findViewById(R.id.editText);
		findViewById(R.id.button).setOnClickListener(this);
		findViewById(R.id.inviteFriend).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button:
			String text = editText.getText().toString().trim();
			if ("".equals(text)) {
				new MyDialog().requestDialog(this, "对不起您输入的为空", false);
			} else {
				sfsi.searchFriends(text, 1);
			}
			break;
		case R.id.inviteFriend:
			ControllActivity.startActivity(this, InviteFriendsActivity.class);
			break;
		}
	}
}

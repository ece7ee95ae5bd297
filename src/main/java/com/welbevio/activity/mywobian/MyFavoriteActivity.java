/*
 * Favourites screen: it binds a LinearLayout and asks MyFavoriteImpl to fill it using the
 * "my_favorite" key and the argument 0. A click on the title back button closes it.
 */
package com.welbevio.activity.mywobian;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.LinearLayout;

import com.welbevio.activity.MyActivity;
import com.welbevio.activity.R;
import com.welbevio.service.impl.MyFavoriteImpl;

public class MyFavoriteActivity extends MyActivity implements OnClickListener{
	
	MyFavoriteImpl mfi;
	LinearLayout flayout;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.my_favorite);
		super.setMyTitle(true, "收藏夹");
		mfi=new MyFavoriteImpl(this);
		prepareView();
		// prepareView must run first so flayout is bound before the service fills it.
		init();
	}

	private void init() {
		mfi.getListSqlite(flayout,"my_favorite",0);
	}

	private void prepareView() {
		flayout=(LinearLayout)this.findViewById(R.id.flayout);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.title_button_back:
			finish();
			break;
		}
	}
}

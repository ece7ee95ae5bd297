/*
 * Lists recently read items: after flayout is bound, MyFavoriteImpl fills it from local storage
 * under "lately_read" with mode 1.
 */
package com.welbevio.activity.mywobian;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

import com.welbevio.activity.MyActivity;
import com.welbevio.activity.R;
import com.welbevio.service.impl.MyFavoriteImpl;

public class MyLatelyReadActivity extends MyActivity implements View.OnClickListener{
	LinearLayout flayout;
	MyFavoriteImpl mfi;
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.my_favorite);
        super.setMyTitle(true,"历史浏览");
        mfi=new MyFavoriteImpl(this);
        prepareView();
        init();
    }
    private void init(){
    	// Runs after prepareView, since it needs flayout to be bound.
    	mfi.getListSqlite(flayout,"lately_read",1);
    }
    
    private void prepareView(){
    	flayout=(LinearLayout) findViewById(R.id.flayout);
    }
	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch(id){
		// The title back button simply closes the screen.
		case R.id.title_button_back:
			finish();
			break;
		}
	}
}

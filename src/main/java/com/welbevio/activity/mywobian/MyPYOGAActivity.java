/*
 * Shows the signed-in user's own posts page by page. When logged in, onCreate loads page 1 for the
 * memberId in the "person" preferences into flayout. Touching the scroll view at its bottom
 * requests the next page, and isResume blocks further requests once one has been made. Returning
 * with isFromSend set reloads from page 1, and results from started activities are handed to the
 * service.
 */
package com.welbevio.activity.mywobian;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.welbevio.activity.MyActivity;
import com.welbevio.activity.R;
import com.welbevio.service.impl.PersonPYOGServiceImpl;
import com.welbevio.util.ControllActivity;

/** Activity说明：我的晒晒*/
public class MyPYOGAActivity extends MyActivity implements View.OnClickListener,View.OnTouchListener {

	LinearLayout flayout;
	PersonPYOGServiceImpl mpsi;
	ScrollView scrollView;
	LinearLayout svFlayout;
	public LinearLayout conLayout,loading;
	ImageView send_pyoga;
	
	int page=1;

	public boolean isFromSend=false;
	public boolean isResume=false;
	public static MyPYOGAActivity context;
	
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        context=this;
		// When not logged in, no layout is set and mpsi stays null.
		if (isLogin) {
			this.setContentView(R.layout.my_pyoga);
	        mpsi=new PersonPYOGServiceImpl(this);
	        super.setMyTitle(true, "我的晒一晒");
			prepareView();
			SharedPreferences sp = this.getSharedPreferences("person", MODE_PRIVATE);
			// memberId defaults to "0"; a value that fails to parse is ignored and the list stays
			// empty.
			String userid = sp.getString("memberId", "0");
			try {
				mpsi.getData(flayout,Integer.parseInt(userid), page,true);
			} catch (Exception e) {
			}
		}
    }
    private void prepareView(){
    	svFlayout=(LinearLayout) findViewById(R.id.svFlayout);
    	send_pyoga=(ImageView) findViewById(R.id.send_pyoga);
    	flayout=(LinearLayout) findViewById(R.id.flayout);
    	conLayout=(LinearLayout) findViewById(R.id.conLayout);
    	loading=(LinearLayout) findViewById(R.id.loading);
    	
    	scrollView=(ScrollView) findViewById(R.id.scrollView);
    	scrollView.setOnTouchListener(this);
    	
    	send_pyoga.setOnClickListener(this);
    	// The loading row stays detached until a next page is requested.
    	removeView(conLayout,loading);
    }
    
	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch(id){
		case R.id.title_button_back:
			finish();
			break;
		case R.id.send_pyoga:
			ControllActivity.startActivity(this, ReleasePYOGAActivity.class);
			break;
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Reloads only when the public isFromSend flag is true, so an ordinary resume keeps the
		// current list.
		if (isFromSend) {
			myResume();
		}
	}
	public void myResume(){
			page=1;
			isFromSend=false;
			// The page number is reset and old rows are cleared before page 1 loads again, so
			// items are not listed twice.
			flayout.removeAllViews();
			SharedPreferences sp = this.getSharedPreferences("person", MODE_PRIVATE);
			String userid = sp.getString("memberId", "0");
			try {
				mpsi.getData(flayout,Integer.parseInt(userid), page,true);
			} catch (Exception e) {
			}
	}
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		
		int svHeight=scrollView.getMeasuredHeight();
		int svY=scrollView.getScrollY();
		if (!isResume) {
			// The bottom is reached when content height equals visible height plus scroll offset,
			// e.g. 2000 = 800 + 1200.
			if (svFlayout.getMeasuredHeight()==svHeight+svY) {
				page++;
				addView(conLayout,loading);
				SharedPreferences sp = this.getSharedPreferences("person", MODE_PRIVATE);
				String userid = sp.getString("memberId", "");
				mpsi.getData(flayout,Integer.parseInt(userid), page,false);
				// Set so further touches at the bottom do not load again; it is not cleared in
				// this class.
				isResume=true;
			}
		}
		return false;
	}

	/**
	 * Both helpers ignore exceptions, e.g. the IllegalStateException from adding a view that
	 * already has a parent.
	 */
	private void addView(ViewGroup layout, View v) {
		try {
			layout.addView(v);
		} catch (Exception e) {
		}
	}

	private void removeView(ViewGroup layout, View v) {
		try {
			layout.removeView(v);
		} catch (Exception e) {
		}
	}
	@Override
	protected void onDestroy() {
		isFromSend=false;
		// Drops the static reference so it does not point at a destroyed activity.
		context=null;
		super.onDestroy();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every result is forwarded to the service, whatever the request code; data may be null.
		mpsi.onActivityResult(data);
	}
}

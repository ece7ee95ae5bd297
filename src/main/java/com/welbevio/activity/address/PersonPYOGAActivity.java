/*
 * Shows a person's posts as pages appended to a layout by PersonPYOGServiceImpl. It requests the
 * next page when a touch finds the scroll view at its bottom. The loading view, the title data
 * (photo URL, name, distance) and the paging lock isResume are public statics, so code outside an
 * instance can reach them. Page 1 loads on create. Later pages load only while isResume is false,
 * and this class only ever sets it to true.
 */
package com.welbevio.activity.address;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.welbevio.activity.MyActivity;
import com.welbevio.activity.R;
import com.welbevio.activity.dialog.MyDialog;
import com.welbevio.activity.mywobian.ReleasePYOGAActivity;
import com.welbevio.activity.woxin.ChatActivity;
import com.welbevio.service.impl.PersonPYOGServiceImpl;
import com.welbevio.util.ControllActivity;
import com.welbevio.util.MyGetImageThread;
import com.welbevio.util.Tools;

public class PersonPYOGAActivity extends MyActivity implements OnClickListener,OnTouchListener {
	
	LinearLayout flayout,person_msg;
	/**
	 * Static, so these hold the views of the most recently created instance.
	 */
	public static LinearLayout conLayout,loading;
	LinearLayout svFlayout;
	ScrollView scrollview;
	TextView send_mymsg,title_name,title_distance;
	ImageView send_msg;
	public ImageView pyoga_tx;
	
	
	PersonPYOGServiceImpl mpsi;
	
	/**
	 * page starts at 1 and grows by one for each bottom reached. isFriend holds the Tools.isFriend
	 * state read in prepareView.
	 */
	int personId,page=1,isFriend;
	/**
	 * Read once by initTitleInfo during onCreate, so a value set later does not reach the current
	 * title.
	 */
	public static String tx_url="",personNmae="",distence="";
	
	public static boolean isResume = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.person_pyoga);
		personId = getIntent().getIntExtra("personId", 0);
		
		mpsi = new PersonPYOGServiceImpl(this);
		super.setMyTitle(true,"好友的晒一晒");
		
		prepareView();
		
		init();
		initTitleInfo();
	}
	
	private void init(){
		
		removeView(conLayout, loading);
		// The true flag is passed only for this first page; later pages pass false.
		mpsi.getData(flayout, personId, page,true);
		
	}
	
	private void prepareView(){
		send_msg = (ImageView)findViewById(R.id.send_msg);
		person_msg = (LinearLayout)findViewById(R.id.person_msg);
		scrollview = (ScrollView)findViewById(R.id.scrollview);
		send_mymsg = (TextView)findViewById(R.id.send_mymsg);
		flayout = (LinearLayout)findViewById(R.id.flayout);
		svFlayout = (LinearLayout)findViewById(R.id.svFlayout);
		conLayout = (LinearLayout)findViewById(R.id.conLayout);
		loading = (LinearLayout)findViewById(R.id.loading);
		pyoga_tx = (ImageView)findViewById(R.id.pyoga_tx);
		title_name = (TextView)findViewById(R.id.title_name);
		title_distance = (TextView)findViewById(R.id.title_distance);
		
		scrollview.setOnTouchListener(this);
		
		send_msg.setOnClickListener(this);
		send_mymsg.setOnClickListener(this);
		
		isFriend = Tools.isFriend(this, personId);
		// Any state other than 2 swaps the send icon for the say-hi image.
		if(isFriend!=2){
			send_msg.setImageResource(R.drawable.pyoga_sayhi);
		}
		
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.send_msg:
			// 2 and any value other than 1 open the chat; 1 only shows a dialog.
			if(isFriend == 2){
				
				ControllActivity.personActivity(this, ChatActivity.class, "friend_id",""+personId);
			}else if(isFriend==1){
				new MyDialog().requestDialog(this, "对不起，您不能跟自己打招呼");
			}else{
				Intent intent = new Intent(this, ChatActivity.class);
				intent.putExtra("friend_id", ""+personId);
				intent.putExtra("friend_name", personNmae);
				ControllActivity.startActivity(this, intent);
			}
			
			
			break;
		case R.id.send_mymsg:
			ControllActivity.startActivity(this,ReleasePYOGAActivity.class);
			break;
			
		case R.id.title_button_back:
			this.finish();
			break;

		
		default:
			break;
		}
	}
	

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		// h is the visible height and sh the scroll offset. The content is at the bottom when its
		// height equals their sum. For example, content 1500, view 800 and offset 700 match, so
		// page 2 is requested. An offset of 699 does not match.
		int h = scrollview.getMeasuredHeight();
		int sh = scrollview.getScrollY();
		
		// load the next page once the scroll view reaches the bottom
		if(!isResume){
			// The match must be exact, and it is checked only when a touch event arrives.
			if(svFlayout.getMeasuredHeight() == h+sh){
				Log.d("tt", "开始刷新,personPyoga");
				page++;
				addView(conLayout,loading);
				mpsi.getData(flayout, personId, page,false);
				
				// This blocks further page requests until isResume is set back to false.
				isResume = true;
			}
		}
		
		
		
		// Returning false lets the scroll view still handle the touch and scroll.
		return false;
	}
	
	/**
	 * Any exception is swallowed, so a null layout or a view in another parent is silently
	 * ignored. For example, addView throws IllegalStateException when the view already has a
	 * parent.
	 */
	private void removeView(ViewGroup layout,View v){
		try{
		layout.removeView(v);
		}catch(Exception e){
		}
	}
	private void addView(ViewGroup layout ,View v){
		try{
			layout.addView(v);
		}catch(Exception e){
		}
		
	}
	
	private void initTitleInfo(){
		
		title_distance.setText(""+distence);
		title_name.setText(""+personNmae);
		
		try{
			// If the image fetch fails, the exception is swallowed and the default avatar stays.
			Bitmap bt = MyGetImageThread.getImage(this, tx_url );
			pyoga_tx.setImageBitmap(bt);
		}catch(Exception e){
		}
		
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// The data is forwarded whatever the request and result codes, and it may be null when the
		// started screen returned none.
		mpsi.onActivityResult(data);
		
	}

	
}

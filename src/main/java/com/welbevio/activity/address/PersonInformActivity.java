/*
 * Shows one person's profile and routes each tap to a related screen. onCreate first reads the id,
 * then prepareView settles the id and the friend state and wires the views, and then init loads
 * the profile through PersonInformServiceImpl. The isfriend and isFromChat flags set during
 * prepareView decide later what the send button and the address row do. If no usable id arrives,
 * the profile is loaded from the "json" string extra instead.
 */
package com.welbevio.activity.address;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welbevio.activity.MyActivity;
import com.welbevio.activity.R;
import com.welbevio.activity.TrackFriendMapActivity;
import com.welbevio.activity.dialog.MyDialog;
import com.welbevio.activity.woxin.ChatActivity;
import com.welbevio.activity.woxin.SayHiActivity;
import com.welbevio.service.impl.PersonInformServiceImpl;
import com.welbevio.util.ControllActivity;
import com.welbevio.util.Tools;

public class PersonInformActivity extends MyActivity implements OnClickListener{
	
	LinearLayout person_pyoga,pyogaFlayout,pyogaSlayout,adress;
	
	TextView pyoga_count;
	
	Button send_msg_button;
	
	PersonInformServiceImpl pfsi;
	
	ImageView report;
	
	/**
	 * Stays true if Tools.isFriend throws, so a failed lookup treats the person as a friend.
	 */
	boolean isfriend =true;
	boolean isFromChat = false;
	
	public int personId=0;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.person_inform);
		
		pfsi = new PersonInformServiceImpl(this);
		
		super.setMyTitle(true, "个人信息");
		
		// -11 marks that no int "personId" extra was passed
		personId = getIntent().getIntExtra("personId", -11);
		
		prepareView();
		
		init();
	}
	
	private void init(){
		
		// This runs after prepareView, so -11 here means neither the int extra nor the string
		// extra gave an id.
		if(personId == -11){
			pfsi.requestData(getIntent().getStringExtra("json"), 1);
		}else{
			pfsi.getFriendInfo(personId);
		}
	}
	
	private void prepareView(){
		
		// Falls back to a "personId" passed as a string; if it is absent or not a number, the
		// parse throws and the id stays -11.
		if(personId == -11){
			
			try{
				personId = Integer.parseInt(getIntent().getStringExtra("personId"));
			}catch(Exception e){
			}
		}
		
		
		// Stays 2 if the lookup throws. Since 2 is neither 1 nor 3, the button is then labelled
		// and wired as for a friend.
		int friendState=2;
		
		try{
			friendState = Tools.isFriend(this, personId);
			if(friendState == 3){
				isfriend = false;
			}else{
				isfriend = true;
			}
			// This is inside the try, so if isFriend throws, isFromChat stays false.
			isFromChat = getIntent().getBooleanExtra("isFromChat", false);
		}catch(Exception e){
		}
		
		report = (ImageView)findViewById(R.id.report);
		report.setOnClickListener(this);
		
		pyoga_count = (TextView)findViewById(R.id.pyoga_count);
		pyogaFlayout = (LinearLayout)findViewById(R.id.pyogaFlayout);
		pyogaSlayout = (LinearLayout)findViewById(R.id.pyogaSlayout);
		adress = (LinearLayout)findViewById(R.id.adress);
		person_pyoga = (LinearLayout)findViewById(R.id.person_pyoga);
		send_msg_button = (Button)findViewById(R.id.send_msg_button);
		
		person_pyoga.setOnClickListener(this);
		
		// For state 1 the button gets no click listener and loses its background. Its
		// send_msg_button case in onClick is then never reached.
		if(friendState == 1){
			send_msg_button.setBackgroundDrawable(null);
		}else{
			if(isfriend){
				send_msg_button.setText("发信息");
			}else{
				send_msg_button.setText("打招呼");
			}
			
			send_msg_button.setOnClickListener(this);
		}
		adress.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.person_pyoga:
			// While the count still shows its loading text, a dialog is shown instead of opening
			// the posts screen.
			if("加载中...".equals(pyoga_count.getText().toString())){
				new MyDialog("personId", ""+personId).requestDialog(this, "正在加载，请等待...", false);
			}else{
				ControllActivity.personActivity(this, PersonPYOGAActivity.class, "personId",personId);
			}
			
			break;
			
		case R.id.adress:
			// A friend goes through the service check; anyone else is sent to the say-hi screen
			// with the track_error string as the extra message.
			if(isfriend){				
				pfsi.isFriendOk(""+personId);	
			}else{
				ControllActivity.personActivity(this, SayHiActivity.class, "personId", ""+personId, getString(R.string.track_error));
			}
			
			break;
		case R.id.title_button_back:
			this.finish();
			break;
			
		case R.id.report:
			//报表处理代码
			ControllActivity.personActivity(this, ReportFriendActivity.class, "friendId", personId);
			
			break;
			
		case R.id.send_msg_button:
			if(isfriend){
				// When this screen was opened from a chat, finishing returns to that chat rather
				// than stacking a new one.
				if(isFromChat){
					this.finish();
				}else{
					ControllActivity.personActivity(this, ChatActivity.class, "friend_id", 
						""+personId, null);
				}
				
			}else{
				ControllActivity.personActivity(this, SayHiActivity.class, "personId", 
						""+personId, null);
			}
			
			break;

		default:
			break;
		}

		
	}
	

	
	/**
	 * Opens the friend map with the id as a string plus an extra value of 1. Nothing in this class
	 * calls it.
	 */
	public void track(){
		ControllActivity.personActivity(this, TrackFriendMapActivity.class, "friendId", ""+personId, 1);
	}

	
	
}

package com.welbevio.activity.address;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welbevio.activity.MyActivity;
import com.welbevio.activity.R;
import com.welbevio.activity.dialog.MyDialog;
import com.welbevio.bean.Person;
import com.welbevio.util.ControllActivity;
import com.welbevio.util.GetPhoneAdressList;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Lists the phone's contacts as tappable rows, tracks which rows are ticked, and sends one SMS
 * invitation to every ticked number.
 */
public class InviteFriendsActivity extends MyActivity implements OnClickListener{
	
	
	LinearLayout fLayout;
	TextView title_button_text;
	Handler handler;
	List<Person> list;
	int inviteCount = 0;
	/**
	 * Maps a row index to its ticked state. Each row gets a false entry before its view is posted;
	 * the worker thread and the main thread both write it.
	 */
	Map<Integer, Boolean> hm = new ConcurrentHashMap<Integer, Boolean>();
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.invite_friends);
		
		super.setMyTitle(true, "邀请(" + inviteCount + ")好友");
		
		prepareView();
		
		// This must run before getData, because the worker thread posts to handler as soon as the
		// first row is built.
		initHandler();
		
		getData();
		
		
	}
	
	private void prepareView(){
		fLayout = (LinearLayout)findViewById(R.id.fLayout);
		title_button_text = (TextView)findViewById(R.id.title_button_text);
		title_button_text.setText("邀请");
		title_button_text.setBackgroundResource(R.drawable.adress);
		title_button_text.setOnClickListener(this);
		
	}
	
	

	public void getData(){
		// Contacts are read and rows built off the main thread. Each row reaches fLayout only
		// through handler, which was created on the main thread in onCreate.
		new Thread(){
			public void run(){
				GetPhoneAdressList gal = new GetPhoneAdressList(InviteFriendsActivity.this);				
				list = gal.getPhoneNums();
				
				LayoutInflater inflater  = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				for(int i = 0 ; i < list.size() ; i ++){
					Person p = list.get(i);
					View v = inflater.inflate(R.layout.invite_friends_item, null);
					ImageView iv = (ImageView)v.findViewById(R.id.image);
					TextView name = (TextView)v.findViewById(R.id.name);
					TextView phone = (TextView)v.findViewById(R.id.phone);
					
					// The "" prefix turns a null name or phone into the text "null" instead of
					// throwing.
					name.setText(""+p.getName());
					phone.setText(""+p.getPhone());
					
					// the row index doubles as the view id for the selection map
					iv.setId(i);
					v.setId(i);
					
					hm.put(i, false);
					
					v.setOnClickListener(new VOnclickListener(iv));
					
					
					Message msg = new Message();
					msg.obj = v  ;
					handler.sendMessage(msg);
				}
				
			}
		}.start();
	}
	
	private void initHandler(){
		handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				fLayout.addView((View)msg.obj);				
			}
		};
	}
	
	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.title_button_text){
			if(list != null){
				StringBuffer sb = new StringBuffer();
				
				// Joins the phones of ticked rows with commas. For example, if rows 0 and 2 are
				// ticked, the result is "p0,p2". If nothing is ticked, the string stays empty and
				// the dialog is shown. Rows still being built have no entry yet and count as unticked.
				for(int i = 0 ; i < list.size() ; i ++){
					if(Boolean.TRUE.equals(hm.get(i))){
						if("".equals(sb.toString())){
							sb.append(list.get(i).getPhone());
						}else{
							sb.append("," + list.get(i).getPhone());
						}
					}
				}
				
				if("".equals(sb.toString())){
					new MyDialog().requestDialog(this, "对不起,您没有选择好友", false);
				}else{
					ControllActivity.sendMessage(this, sb.toString(), getString(R.string.sms_msg));
				}
			}
			else{
				new MyDialog().requestDialog(this, "对不起,您没有选择好友", false);
			}
			
		}
		
	}
	
	/**
	 * Toggles one row. v is the row view, whose id was set to its index.
	 */
	class VOnclickListener implements OnClickListener{
		ImageView iv;
		
		public VOnclickListener(ImageView iv) {
			this.iv = iv;
		}

		@Override
		public void onClick(View v) {
			int id = v.getId();
			boolean flag = hm.get(id);
			
			// inviteCount rises on tick and falls on untick, so it tracks the number of true
			// entries. The title is rebuilt after each toggle.
			if(flag){
				inviteCount--;
				iv.setImageResource(R.drawable.regist_gou2);
			}else{
				inviteCount++;
				iv.setImageResource(R.drawable.regist_gou1);
				
			}
			hm.put(id, !flag);
			
			InviteFriendsActivity.super.setMyTitle(true, "邀请(" + inviteCount + ")好友");
		}
		
	}
}

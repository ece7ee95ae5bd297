/*
 * Keeps the signed-in member's chat data in a local SQLite store and builds the chat-list rows
 * shown on screen. checkUpMsg polls through the inherited startThread with code 1. The reply
 * arrives in requestData, which passes the JSON to getChat. getChat stores incoming messages and
 * friend requests, raises the unread counter in shared preferences, and refreshes whichever
 * screens are open through their static context fields. Outgoing messages are posted with code 2
 * and also written locally. List rows are inflated on a worker thread and handed to a Handler that
 * attaches them and then starts avatar loading. Every query is scoped by the memberId read from
 * the "person" preferences.
 */
package com.welbevio.service.impl;

import android.app.Service;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welbevio.activity.MainActivity;
import com.welbevio.activity.R;
import com.welbevio.activity.appservice.StartService;
import com.welbevio.activity.dialog.MsgDialogActivity;
import com.welbevio.activity.tabs.AddressList;
import com.welbevio.activity.tabs.MyWobian;
import com.welbevio.activity.tabs.WoXin;
import com.welbevio.activity.woxin.ChatActivity;
import com.welbevio.activity.woxin.FriendsValidateActivity;
import com.welbevio.bean.ChatMsgEntity;
import com.welbevio.dao.impl.SqliteControll;
import com.welbevio.util.FileUtil;
import com.welbevio.util.Tools;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatMessageServiceimpl extends FServiceImpl{
	/**
	 * Used for preferences, inflation and starting activities; when it is a Service, getChat stops
	 * it after each reply.
	 */
	Context context;
	SqliteControll sc;
	public ChatMessageServiceimpl(Context context){
		this.context=context;
		// The no-argument Handler binds to the looper of the constructing thread, so this
		// constructor must run on a thread that has one; row views posted from showChatList are
		// attached on that thread.
		initHandler();
		 sc= new SqliteControll(context);
	}
	Handler handler;
		private void initHandler(){
			handler=new Handler(){
				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					// arg1 selects the work: 3 attaches one inflated row to the container carried
					// in the map, and 6 takes the collected list of avatar targets and starts the
					// inherited getImageThread.
					int who=msg.arg1;
					switch (who) {
					case 3:
						System.out.println("添加聊天信息");
						HashMap<String, Object> hm=(HashMap<String, Object>) msg.obj;
						LinearLayout ll=(LinearLayout) hm.get("woxin_item");
						ll.addView((View)hm.get("v"));
						break;
					case 6:
						List<HashMap<String, Object>> listTx=(List<HashMap<String, Object>>) msg.obj;
						getImageThread(context, listTx);
						break;
					}
				}
			};
		
	}
	/**
	 * Doubles single quotes so the value stays inside a quoted SQL literal, e.g. O'Neil becomes
	 * O''Neil; a null result concatenates into the SQL as the text null.
	 */
	private static String escapeSql(String value){
		return value==null?null:value.replace("'", "''");
	}
	/**
	 * Removes only the current member's chat rows, so history stored for other members on the same
	 * device is kept.
	 */
	public void deleteChats(){
		String userid=context.getSharedPreferences("person", Context.MODE_PRIVATE).getString("memberId", "");
		sc.delete("woxin_msg", "my_id='"+escapeSql(userid)+"'");
	}
	/**
	 * Request code 1 routes the reply to requestData. For memberId 42 and loginverson 0 the action
	 * is page/wap/queryChatList?memberId=42&type=1&loginFlag=0.
	 */
	public void checkUpMsg(){
		Log.d("tt", "查询是否有消息");
		String userid=context.getSharedPreferences("person", Context.MODE_PRIVATE).getString("memberId", "");
		int loginFlag=context.getSharedPreferences("person", Context.MODE_PRIVATE).getInt("loginverson", 0);
		String action="page/wap/queryChatList?memberId="+userid+"&type=1&loginFlag="+loginFlag;
		super.startThread(context, action, null, 1,false);
	}
	/**
	 * fromType is always 1 here. A JSONException is only printed and the request is still sent
	 * with whatever fields were set. requestData has no case for code 2, so the reply triggers no
	 * local work in this class.
	 */
	public void mySendMsg(String msg,String name,int to,int toType){
		JSONObject param=new JSONObject();
		String userid=context.getSharedPreferences("person", Context.MODE_PRIVATE).getString("memberId", "");
		try {
			param.put("toType", toType);
			param.put("fromType", 1);
			param.put("from", userid);
			param.put("to", to);
			param.put("message", msg);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String action="page/wap/saveChatInfo";
		super.startThread(context, action, param, 2,false);
		// The local row is written right after the request is started, without waiting for the
		// server's reply.
		addToSqlite(msg, name, to, toType,1);
	}
	/**
	 * The friend's avatar URL comes from my_friend and stays empty when no row matches. The row is
	 * always saved with status 1 (read). type becomes woxin_type and toType becomes friend_type;
	 * mySendMsg passes type 1, so showAllChats later treats the row as the member's own message.
	 */
	public void addToSqlite(String msg,String name,int FriendId,int toType,int type){
		String userId=context.getSharedPreferences("person", Context.MODE_PRIVATE).getString("memberId", "");
		String date= DateFormat.format("yyyy-MM-dd kk:mm:ss", new Date()).toString();
		Cursor c=sc.query("my_friend", "my_id='"+escapeSql(userId)+"' and friend_id='"+FriendId+"'");
		String photo="";
		if(c.moveToNext()){
			photo=c.getString(c.getColumnIndex("tx_url"));
		}
		sc.closeCursor(c);
		addChatToSqlite(msg, name, FriendId, type, 1,toType,date,photo);
	}
	/**
	 * Fills the caller's list oldest first by woxin_time. It then marks every row of that
	 * friend_id as read, whatever the friend_type, before closing the cursor.
	 */
	public void getAllChats(List<ChatMsgEntity> list,String friend_id,int friend_type){
		String userid=context.getSharedPreferences("person", Context.MODE_PRIVATE).getString("memberId", "");
		Cursor c=sc.query("woxin_msg", "my_id='"+escapeSql(userid)+"' and friend_id='"+escapeSql(friend_id)+"' and friend_type="+friend_type, null, "woxin_time");
		showAllChats(list, c, friend_id);
		updateWoxinStatus(""+friend_id);
		sc.closeCursor(c);
	}
	/**
	 * Each friends_validate row becomes a list row with a fixed icon and title that opens
	 * FriendsValidateActivity when clicked. Views are added directly on the calling thread.
	 */
	private void showStatusList(LinearLayout ll,Cursor c){
		LayoutInflater inflater=(LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		while(c.moveToNext()){
			View v=inflater.inflate(R.layout.tabsitem_woxin_item, null);
			ImageView tx=(ImageView) v.findViewById(R.id.tx);
			TextView nick_name=(TextView) v.findViewById(R.id.nick_name);
			TextView note=(TextView) v.findViewById(R.id.note);
			TextView time=(TextView) v.findViewById(R.id.time);
			tx.setImageResource(R.drawable.friends_validate);
			nick_name.setText("验证消息");
			time.setText(""+Tools.getTime(c.getString(c.getColumnIndex("create_date")), 4));
			note.setText(""+c.getString(c.getColumnIndex("content")));
			v.setOnClickListener(new MyOnClickListener());
			ll.addView(v);
		}
	}
	/**
	 * Validation rows are added first so they sit above the conversations. Grouping by to_id while
	 * filtering on a single to_id yields at most one validation row. The chat query returns one
	 * row per friend_id and friend_type pair, newest first.
	 */
	public void getChatList(LinearLayout woxin_item){
		String userid=context.getSharedPreferences("person", Context.MODE_PRIVATE).getString("memberId", "");
		Cursor c2=sc.query("friends_validate", "to_id='"+escapeSql(userid)+"'","to_id", "create_date desc");
		showStatusList(woxin_item, c2);
		Cursor c=sc.query("woxin_msg", "my_id='"+escapeSql(userid)+"'", "friend_id,friend_type", "woxin_time desc");
		// isChatNull reads c2's count, so it must run before c2 is closed. c is not closed here
		// because showChatList's thread reads it and closes it.
		isChatNull(c, c2);
		sc.closeCursor(c2);
		showChatList(woxin_item, c);
	}
	public void search( LinearLayout woxin_item, String msg){
		String userid=context.getSharedPreferences("person", Context.MODE_PRIVATE).getString("memberId", "");
		// escape quotes so the search text stays inside the SQL literal
		String safeMsg=msg==null?null:msg.replace("'", "''");
		// Quotes are doubled, but % and _ in the search text still act as LIKE wildcards. Matching
		// rows are appended to woxin_item, which is not cleared here.
		Cursor c=sc.query("woxin_msg", "my_id='"+escapeSql(userid)+"' and (friend_name like '%"+safeMsg+"%' or woxin_msg like '%"+safeMsg+"%')", "friend_id,friend_type", "woxin_time desc");
		showChatList( woxin_item, c);
	}
	/**
	 * Needs WoXin.context to be set. Both containers are emptied first. If there are chats, or
	 * only validation rows, the search bar is restored. If there are neither, an empty-state view
	 * with a button to the nearby tab is shown and the search bar background is removed.
	 */
	private void isChatNull(Cursor c,Cursor c2){
		WoXin.context.linearLayout.removeAllViews();
		WoXin.context.edit_text_father_father.removeAllViews();
		if(c==null || c.getCount()==0){
			if(c2!=null && c2.getCount()!=0){
				WoXin.context.edit_text_father_father.setBackgroundResource(R.drawable.serch_bg);
				WoXin.context.edit_text_father_father.addView(WoXin.context.edit_text_father);
			}else{
				LayoutInflater inflater=(LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View v=inflater.inflate(R.layout.woxin_list_null, null);
				Button button=(Button) v.findViewById(R.id.button1);
				button.setOnClickListener(GoNearPersonListener);
				WoXin.context.linearLayout.addView(v);
				WoXin.context.edit_text_father_father.setBackgroundDrawable(null);
			}
		}else{
			WoXin.context.edit_text_father_father.setBackgroundResource(R.drawable.serch_bg);
			WoXin.context.edit_text_father_father.addView(WoXin.context.edit_text_father);
		}
	}
	/**
	 * Switches the main tab host to the nearby-person tab and updates the static button state that
	 * MainActivity keeps for the current tab.
	 */
	OnClickListener GoNearPersonListener=new OnClickListener() {
		@Override
		public void onClick(View v) {
			MainActivity.initView();
			MainActivity.mTabHost.setCurrentTabByTag(MainActivity.TAB_TAG_NEARBY_PERSON);
			MainActivity.mBut1.setBackgroundResource(R.drawable.font2_11);
			MainActivity.mCurTabId=R.id.channel1;
		}
	};
	public void updateWoxinStatus(String friend_id){
		String userid=context.getSharedPreferences("person", Context.MODE_PRIVATE).getString("memberId", "");
		// Status 1 is the value showChatList draws with the msg_readly icon.
		String sql="update woxin_msg set woxin_status="+1+" where friend_id='"+escapeSql(friend_id)+"' and my_id='"+escapeSql(userid)+"'";
		sc.update(sql);
	}
	public String getMyTxUrl(){
		String url="";
		String userid=context.getSharedPreferences("person", Context.MODE_PRIVATE).getString("memberId", "");
		// Looks up the member's avatar by the column serid; returns an empty string when no row
		// exists.
		Cursor c2=sc.query("my_info", "serid='"+escapeSql(userid)+"'");
		if(c2.moveToNext()){
			url=c2.getString(c2.getColumnIndex("tx_url"));
		}
		sc.closeCursor(c2);
		return url;
	}
	public String getFriendTxUrl(String friend_id){
		String url="";
		String userid=context.getSharedPreferences("person", Context.MODE_PRIVATE).getString("memberId", "");
		Cursor c3=sc.query("my_friend", "my_id='"+escapeSql(userid)+"' and friend_id='"+escapeSql(friend_id)+"'");
		if(c3.moveToNext()){
			url=c3.getString(c3.getColumnIndex("tx_url"));
		}
		sc.closeCursor(c3);
		return url;
	}
	/**
	 * woxin_type 0 marks a message received from the friend, matching the 0 that getChat stores.
	 * Any other value is treated as the member's own message and uses the member's name and
	 * avatar. For own messages, getMyTxUrl runs one query per row.
	 */
	private void showAllChats(List<ChatMsgEntity> listChats,Cursor c,String friend_id){
		String myname=context.getSharedPreferences("person", Context.MODE_PRIVATE).getString("myname", "");
		while(c.moveToNext()){
			ChatMsgEntity entity=new ChatMsgEntity();
			entity.setFriendId(friend_id);
			entity.setDate(c.getString(c.getColumnIndex("woxin_time")));
			// Overwritten on every row, so the last row's friend_type wins; an empty cursor leaves
			// the static value unchanged.
			ChatActivity.FRIENDTYPE=c.getInt(c.getColumnIndex("friend_type"));
			int status=c.getInt(c.getColumnIndex("woxin_type"));
			if(status==0){
				entity.setName(c.getString(c.getColumnIndex("friend_name")));
				entity.setMsgType(true);
				entity.setImage_url(c.getString(c.getColumnIndex("photo")));
			}else{
				entity.setName(myname);
				entity.setMsgType(false);
				entity.setImage_url(getMyTxUrl());
			}
			entity.setMessage(c.getString(c.getColumnIndex("woxin_msg")));
			listChats.add(entity);
		}
	}
	private void showChatList(final LinearLayout woxin_item,final Cursor c){
		final LayoutInflater inflater=(LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflating and filling rows happens off the calling thread. Each finished row is posted
		// with code 3 to be attached. Avatar targets are sent once, with code 6, only after every
		// row has been queued. The thread also closes the cursor.
		new Thread(){
			@Override
			public void run() {
				super.run();
				List<HashMap<String, Object>> listTx=new ArrayList<HashMap<String,Object>>();
				while(c.moveToNext()){
					View v=inflater.inflate(R.layout.tabsitem_woxin_item, null);
					ImageView tx=(ImageView) v.findViewById(R.id.tx);
					TextView nick_name=(TextView) v.findViewById(R.id.nick_name);
					TextView note=(TextView) v.findViewById(R.id.note);
					TextView time=(TextView) v.findViewById(R.id.time);
					ImageView status=(ImageView) v.findViewById(R.id.status);
					String image_url="";
					int friend_type=c.getInt(c.getColumnIndex("friend_type"));
					// The conversation whose friend_id is "1" and friend_type 1 shows the app's
					// own string and icon, and no avatar target is queued for it.
					if("1".equals(c.getString(c.getColumnIndex("friend_id"))) && 1==friend_type){
						nick_name.setText(""+context.getString(R.string.wbw_trem));
						tx.setImageResource(R.drawable.icon);
					}else{
						// For type 1 the saved friend's nick_name and tx_url take priority over
						// the name and photo stored with the message.
						if(friend_type==1){
							String friendId=c.getString(c.getColumnIndex("friend_id")).trim();
							String userid=context.getSharedPreferences("person", Context.MODE_PRIVATE).getString("memberId", "");
							Cursor tempc=sc.query("my_friend", "my_id='"+escapeSql(userid)+"' and friend_id='"+escapeSql(friendId)+"' ");
							if(tempc.moveToNext()){
								nick_name.setText(""+tempc.getString(tempc.getColumnIndex("nick_name")));
								image_url=tempc.getString(tempc.getColumnIndex("tx_url"));
								addToListTp(listTx, tx,image_url);
								Tools.showLog("wwww","firned_nickname"+":"+nick_name.getText().toString());
							}else{
								nick_name.setText(""+c.getString(c.getColumnIndex("friend_name")));
								addToListTp(listTx, tx, c.getString(c.getColumnIndex("photo")));
								Tools.showLog("wwww","woxin_nickname"+":"+nick_name.getText().toString());
							}
							sc.closeCursor(tempc);
						}else{
							nick_name.setText(""+c.getString(c.getColumnIndex("friend_name")));
							addToListTp(listTx, tx, c.getString(c.getColumnIndex("photo")));
							Tools.showLog("wwww","woxin_nickname"+":"+nick_name.getText().toString());
						}
						Tools.showLog("wwww","nickname"+":"+nick_name.getText().toString());
					}
					note.setText(""+c.getString(c.getColumnIndex("woxin_msg")));
					time.setText(""+Tools.getTime(c.getString(c.getColumnIndex("woxin_time")), 4));
					 int tempStatus=c.getInt(c.getColumnIndex("woxin_status"));
					 // Status 0 draws msg_send_over and 1 draws msg_readly; any other value keeps
					 // the layout's default image.
					 if(tempStatus==0){
						 status.setImageResource(R.drawable.msg_send_over);
					 }
					 if(tempStatus==1){
						 status.setImageResource(R.drawable.msg_readly);
					 }
					
					 // The numeric friend_id is stored as the view id so OnChatOnclick can recover
					 // it. A non-numeric id throws NumberFormatException, which ends the thread
					 // and leaves the remaining rows unprocessed.
					 v.setId(Integer.parseInt(c.getString(c.getColumnIndex("friend_id"))));
					v.setOnClickListener(new OnChatOnclick(c.getInt(c.getColumnIndex("friend_type"))));
					HashMap<String, Object> hm=new HashMap<String, Object>();
					// A new Message is built for each row because each one is handed over to the
					// Handler's queue.
					Message msg=new Message();
					msg.arg1=3;
					hm.put("v", v);
					hm.put("woxin_item", woxin_item);
					msg.obj=hm;
					handler.sendMessage(msg);
					System.out.println("聊天信息");
				}
				sc.closeCursor(c);
				Message msg=new Message();
				msg.arg1=6;
				msg.obj=listTx;
				handler.sendMessage(msg);
			}
		}.start();
	}
	
	 /**
	  * Pairs each URL with its target ImageView under the keys url and iv, the shape sent to the
	  * Handler with code 6.
	  */
	 private void addToListTp(List<HashMap<String, Object>> listTx,ImageView iv,String url){
		 HashMap<String, Object> hm=new HashMap<String, Object>();
		 hm.put("url", url);
		 hm.put("iv", iv);
		 listTx.add(hm);
	 }
	@Override
	public void requestData(Message msg) {
		int who=msg.arg1;
		switch (who) {
		case 1:
			getChat(msg.obj.toString());
			break;
		}
	}
	/**
	 * The friend id comes from the view id set in showChatList and the name from the row's
	 * nick_name text. The type is captured when the row is built.
	 */
	class OnChatOnclick implements OnClickListener{
		int friendType;
		public OnChatOnclick(int friendType){
			this.friendType=friendType;
		}
		@Override
		public void onClick(View v) {
			int id=v.getId();
			TextView nick_name=(TextView) v.findViewById(R.id.nick_name);
			Intent intent=new Intent();
			intent.setClass(context, ChatActivity.class);
			intent.putExtra("friend_id", ""+id);
			intent.putExtra("friend_type", friendType);
			intent.putExtra("friend_name", nick_name.getText().toString());
			context.startActivity(intent);
		}
	}
	class MyOnClickListener implements OnClickListener{ 
		@Override
		public void onClick(View v) {
			Intent intent=new Intent();
			intent.setClass(context, FriendsValidateActivity.class);
			context.startActivity(intent);
		}
	}
	/**
	 * Fields missing from the JSON become empty strings, or 0 for memberId. For memberId 7 the
	 * photo_file value is FileUtil.imageFilePath followed by temp/addFriend7.png. The dialog is
	 * shown only when MainActivity is not alive.
	 */
	private void addFriendSqlite(JSONObject jo){
		String content=jo.optString("content");
		int memberId=jo.optInt("memberId");
		String memberName=jo.optString("memberName");
		String photo=jo.optString("photo");
		String date=jo.optString("createTime");
		String userid=context.getSharedPreferences("person", Context.MODE_PRIVATE).getString("memberId", "");
		ContentValues cv=new ContentValues();
		cv.put("from_id", memberId);
		cv.put("to_id", userid);
		cv.put("name", memberName);
		cv.put("content", content);
		cv.put("photo", photo);
		cv.put("photo_file", ""+FileUtil.imageFilePath+"temp/addFriend"+memberId+".png");
		cv.put("create_date", date);
		cv.put("status", 1);
		sc.addData("friends_validate", cv);
		if(MainActivity.context==null){
			showMsgDialog(memberName, content);
		}
	}
	/**
	 * Read, increment and synchronous commit of the unread counter that changeUi shows on the
	 * badge.
	 */
	private void addChatCount(){
		int chat_count=context.getSharedPreferences("chat", Context.MODE_PRIVATE).getInt("chat_count", 0);
		chat_count++;
		context.getSharedPreferences("chat", Context.MODE_PRIVATE).edit().putInt("chat_count", chat_count).commit();
	}
	/**
	 * Expects a JSON array whose first element carries loginFlag, orderCount and both lists. Parse
	 * errors are printed and nothing further is stored.
	 */
	private void getChat(String json){
		try {
			System.out.println("json="+json);
			JSONArray jsonArray;
			jsonArray = new JSONArray(json);
			JSONObject jsonObject2=(JSONObject)jsonArray.opt(0);
			int loginFlag=jsonObject2.optInt("loginFlag");
			Log.d("aaaa","loginFlag---"+loginFlag);
			// A non-zero loginFlag calls abancan and skips storing anything from this reply.
			if(loginFlag!=0){
				LogInOutServiceImpl l=new LogInOutServiceImpl();
				l.abancan(context);
			}else{
				JSONArray chat_list=jsonObject2.optJSONArray("chat_list");
				JSONArray add_friend_list=jsonObject2.optJSONArray("add_friend_list");
				int orderCount=jsonObject2.optInt("orderCount",-1);
				if(orderCount!=-1){
					String userid=context.getSharedPreferences("person", Context.MODE_PRIVATE).getString("memberId", "");
					Log.d("qqqq","得到的总数"+userid+"---"+orderCount);
					// The order count is stored under the member's id as the key. Any exception
					// from refreshing MyWobian, such as when its context is not set, is ignored.
					context.getSharedPreferences("orderCount", Context.MODE_PRIVATE).edit().putInt(userid, orderCount).commit();
					try {
						MyWobian.context.init();
					} catch (Exception e) {
					}
				}
				if(add_friend_list!=null && add_friend_list.length()!=0){
					for(int k=0;k<add_friend_list.length();k++){
						addChatCount();
						addFriendSqlite(add_friend_list.optJSONObject(k));
					}
					changeUi(add_friend_list.length());
				}
				if(chat_list!=null && chat_list.length()!=0){
					int controlCount=0;
					for(int m=0;m<chat_list.length();m++){
						JSONObject jo=chat_list.optJSONObject(m);
						String connent=jo.optString("message");
						String name=jo.optString("fromName");
						int friendId=jo.optInt("fromId");
						int fromType=jo.optInt("fromType");
						String date=jo.optString("createTime");
						String photo=jo.optString("photo");
						// Entries with fromType 10 or 11 are not stored as chat. They are counted
						// in controlCount so that they alone do not refresh the badge.
						if(fromType==10){
							controlCount++;
							Intent intent=new Intent();
							intent.setClass(context, StartService.class);
							context.startService(intent);
						}else if(fromType==11){
							controlCount++;
							deleteFriend(friendId);
						}else{
							addChatCount();
							int status=0;
							// While ChatActivity is open the message is pushed straight to it and
							// stored as read (status 1); otherwise it is stored unread (status 0),
							// with woxin_type 0 for received.
							if(ChatActivity.context!=null){
								ChatActivity.context.addChat(""+friendId, name,connent, true);
								status=1;
							}
							addChatToSqlite(connent, name,friendId, 0, status,fromType,date,photo);
							if(MainActivity.context==null){
								showMsgDialog(name, connent);
							}
						}
					}
					// With three entries where one has fromType 11, 3 - 1 = 2 > 0, so the badge is
					// refreshed. With only control entries the result is 0 and the badge is left
					// alone.
					if(ChatActivity.context==null && MainActivity.msg_count!=null && MainActivity.msg_count_f!=null && chat_list!=null && (chat_list.length()-controlCount)>0){
						changeUi(chat_list.length());
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			// Runs even after an exception, so a service started for one poll stops once the reply
			// is handled.
			if(context instanceof Service){
				try {
					((Service) context).stopSelf();
				} catch (Exception e2) {
				}
			}
		}
		
	}
	/**
	 * NEW_TASK is added because context may be a Service rather than an activity. If the dialog
	 * already exists, its fields are replaced and it re-initialises instead of opening a second
	 * one.
	 */
	private void showMsgDialog(String name,String connent){
		if(MsgDialogActivity.context==null){
			Log.d("aaaa", "====启动====dialog");
			Intent intent=new Intent();
			intent.setClass(context, MsgDialogActivity.class);
			intent.putExtra("name", name);
			intent.putExtra("connent", connent);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}else{
			Log.d("aaaa", "----改变----dialog");
			MsgDialogActivity.context.name=name;
			MsgDialogActivity.context.message=connent;
			MsgDialogActivity.context.init();
		}
	}
	/**
	 * If WoXin is open, it reloads itself. Otherwise the badge view is attached when its text
	 * reads 0, detached again if the stored counter is 0, and then set to the counter. Any
	 * exception, for example when MainActivity's badge views are null, is ignored.
	 */
	private void changeUi(int count){
		try {
			if(WoXin.context!=null){
				WoXin.context.myResume();
			}else{
				if("0".equals(MainActivity.msg_count.getText().toString())){
					myAddView(MainActivity.msg_count_f,MainActivity.msg_count );
				}
				int chat_count=context.getSharedPreferences("chat", Context.MODE_PRIVATE).getInt("chat_count", 0);
				if(chat_count==0){
					myRemoveView(MainActivity.msg_count_f, MainActivity.msg_count);
				}
				MainActivity.msg_count.setText(""+chat_count);
			}
		} catch (Exception e) {
		}
	}
	/**
	 * friend_id is stored as text, woxin_type is 0 for received or 1 for own messages, and
	 * woxin_status is the read flag that showChatList and updateWoxinStatus use.
	 */
	private void addChatToSqlite(String connent,String name,int friendId,int type,int status,int fromType,String date,String photo){
		String userid=context.getSharedPreferences("person", Context.MODE_PRIVATE).getString("memberId", "");
		ContentValues cv=new ContentValues();
		cv.put("woxin_msg", connent);
		cv.put("friend_name", name);
		cv.put("friend_id", ""+friendId);
		cv.put("woxin_type", type);
		cv.put("woxin_status", status);
		cv.put("friend_type", fromType);
		cv.put("woxin_time", date);
		cv.put("my_id", userid);
		cv.put("photo", photo);
		sc.addData("woxin_msg", cv);
	}
	private void myStartActivity(Class cls,String msgName,String msg){
		Intent intent=new Intent();
		intent.setClass(context, cls);
		intent.putExtra(msgName, msg);
		context.startActivity(intent);
	}
	/**
	 * Exceptions are ignored, for example the IllegalStateException Android throws when the view
	 * already has a parent.
	 */
	private void myAddView(ViewGroup layout,View v){
		try {
			layout.addView(v);
		} catch (Exception e) {
		}
	}
	private void myRemoveView(ViewGroup layout,View v){
		try {
			layout.removeView(v);
		} catch (Exception e) {
		}
	}
	/**
	 * Only the my_friend row is deleted; that friend's chat rows in woxin_msg remain.
	 */
	private void deleteFriend(int friendId){
		String userid=context.getSharedPreferences("person", Context.MODE_PRIVATE).getString("memberId", "");
		Log.d("oooo", "删除好友：delete my_friend where friend_id='"+friendId+"' and my_id='"+userid+"'");
		sc.delete("my_friend", "friend_id='"+friendId+"' and my_id='"+escapeSql(userid)+"'");
		//-----通知一下刷新页面
		if(AddressList.context!=null){
			Log.d("oooo", "aaaaaaaa2");
			// The flag is set before myResume so the address list reloads its friends when it
			// resumes.
			AddressList.isResumeFriendList=true;
			AddressList.context.myResume();
		}
	}
}

/*
 * Chat screen for one conversation, opened with friend_id, friend_type and optional friend_name
 * and isFinish extras. onCreate needs initTitle to run first, because prepareView and init read
 * the friendId and FRIENDTYPE it sets. friendId "1" with type 1 is the team conversation: it has
 * no title button, the header profile is cleared, and each message gets an automatic reply.
 * Messages are kept in mDataArrays behind mAdapter, and addChat appends to both. The static
 * context and FRIENDTYPE are shared across all instances, and onDestroy clears context.
 */
package com.welbevio.activity.woxin;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.MKPlanNode;
import com.baidu.mapapi.MKSearch;
import com.welbevio.activity.MainActivity;
import com.welbevio.activity.MyActivity;
import com.welbevio.activity.R;
import com.welbevio.activity.TrackFriendMapActivity;
import com.welbevio.activity.address.PersonInformActivity;
import com.welbevio.activity.serchwobian.ShopDetailsActivity;
import com.welbevio.adapter.ChatMsgViewAdapter;
import com.welbevio.bean.ChatMsgEntity;
import com.welbevio.bean.MyLocation;
import com.welbevio.dao.impl.SqliteControll;
import com.welbevio.listeners.MyMkSearchListener;
import com.welbevio.service.impl.ChatMessageServiceimpl;
import com.welbevio.service.impl.PersonInformServiceImpl;
import com.welbevio.util.MyGetImageThread;
import com.welbevio.util.Tools;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ChatActivity extends MyActivity implements OnClickListener,
		OnTouchListener {

	/**
	 * Static handle to the live instance; it is set in onCreate and cleared in onDestroy.
	 */
	public static ChatActivity context;

	/**
	 * Static, so a new ChatActivity overwrites the type for every holder of this field. 1 is a
	 * person and 2 is a shop.
	 */
	public static int FRIENDTYPE = 1;
	Button btn_send;
	LinearLayout person_info;

	EditText et_sendmessage;
	ListView chat_listview;
	ChatMessageServiceimpl cmsi;

	public List<ChatMsgEntity> mDataArrays = new ArrayList<ChatMsgEntity>();
	public ChatMsgViewAdapter mAdapter;
	String friendId = "1";
	public boolean isFinish = false;

	ImageView tx;

	TextView title_button_text;
	FrameLayout title_button;

	String friend_name;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.chat);
		context = this;
		cmsi = new ChatMessageServiceimpl(this);
		initTitle();
		prepareView();
		init();
		initBaidu();
	}

	private void init() {
		// The built-in team account uses the bundled icon. Any other friend's avatar is loaded by
		// URL, and the default image stays if no bitmap comes back.
		if (getString(R.string.wbw_id).equals(friendId)) {
			tx.setImageResource(R.drawable.icon);
		} else {
			String url = cmsi.getFriendTxUrl(friendId);
			Bitmap bt = MyGetImageThread.getImage(ChatActivity.this, url);
			if (bt != null) {
				tx.setImageBitmap(bt);
			}
		}
		PersonInformServiceImpl pisi = new PersonInformServiceImpl(this);
		if ("1".equals(friendId)&&FRIENDTYPE==1) {
			person_info.setBackgroundDrawable(null);
			person_info.removeAllViews();
		} else {
			pisi.chatTitlePersonInfo(friendId,FRIENDTYPE);
		}
		cmsi.getAllChats(mDataArrays, friendId,FRIENDTYPE);
		mAdapter = new ChatMsgViewAdapter(this, mDataArrays);
		
		chat_listview.setAdapter(mAdapter);
		// Selecting the last index scrolls to the newest message; for example, 8 messages select
		// index 7.
		chat_listview.setSelection(chat_listview.getCount() - 1);
	}

	private void prepareView() {
		tx = (ImageView) findViewById(R.id.tx);
		title_button_text = (TextView) findViewById(R.id.title_button_text);
		title_button = (FrameLayout) findViewById(R.id.title_button);
		chat_listview = (ListView) findViewById(R.id.chat_listview);
		et_sendmessage = (EditText) findViewById(R.id.et_sendmessage);
		btn_send = (Button) findViewById(R.id.btn_send);
		person_info = (LinearLayout) findViewById(R.id.person_info);

		// The "去找他" map button is enabled for every conversation except the team one.
		if(!"1".equals(friendId)||FRIENDTYPE!=1){
			title_button.setBackgroundResource(R.drawable.adress);
			title_button_text.setText("去找他");
			title_button.setOnClickListener(this);
		}
		btn_send.setOnClickListener(this);
		person_info.setOnClickListener(this);
		et_sendmessage.setOnClickListener(this);
		et_sendmessage.setOnTouchListener(this);
		chat_listview.setOnTouchListener(this);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.btn_send:
			send();
			break;
		case R.id.person_info:
			// With isFinish set, tapping the header closes this screen instead of opening a new
			// profile.
			if (isFinish) {
				finish();
			} else {
				Intent intent=new Intent();
				if(FRIENDTYPE==2){
					intent.setClass(ChatActivity.this, ShopDetailsActivity.class);
					MyLocation ml=new MyLocation();
					// friendId must be numeric here; Integer.parseInt throws NumberFormatException
					// otherwise.
					ml.setId(Integer.parseInt(friendId));
					intent.putExtra("shop", ml);
					intent.putExtra("isOnlyOne", false);
				}
				else{
					intent.setClass(ChatActivity.this,
							PersonInformActivity.class);
					intent.putExtra("personId", Integer.parseInt(friendId));
					intent.putExtra("isfriend", true);
					intent.putExtra("isFromChat", true);
				}
				startActivity(intent);
			}
			break;
		case R.id.title_button:
			serchBaidu();
			break;
		}
	}

	BMapManager mBMapMan = null;
	MKSearch mMKSearch = null;
	MKPlanNode start;
	MKPlanNode end;

	private void initBaidu() {

		// Relies on MainActivity having created the shared map manager; a null field there throws
		// here.
		mBMapMan = MainActivity.mBMapMan;
		mBMapMan.start();
		mMKSearch = new MKSearch();
		mMKSearch.init(mBMapMan, new MyMkSearchListener(this));
		start = new MKPlanNode();
		end = new MKPlanNode();
	}

	private void serchBaidu() {
		Intent intent = new Intent();
		intent.setClass(this, TrackFriendMapActivity.class);
		intent.putExtra("friendId", friendId);
		startActivity(intent);
	}

	private void send() {
		String contString = et_sendmessage.getText().toString();
		// Empty input is ignored. A sent message is echoed locally as the user's own message, and
		// failures from addChat are swallowed.
		if (contString.length() > 0) {
			cmsi.mySendMsg(contString, friend_name, Integer.parseInt(friendId), FRIENDTYPE);
			String myname = getSharedPreferences("person",
					Context.MODE_PRIVATE).getString("myname", "");
			try {
				addChat(friendId, myname, contString, false);
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Appends a message only when it belongs to the open conversation; fromFriend false marks the
	 * user's own message, true the other side's.
	 */
	public void addChat(String id, String name, String message, boolean fromFriend)
			throws Exception {
		// Messages for other conversations are dropped silently, so a caller may pass any incoming
		// id.
		if (id.equals(friendId)) {
			ChatMsgEntity entity = new ChatMsgEntity();
			entity.setFriendId(friendId);
			entity.setName(name);
			entity.setDate(getDate());
			entity.setMessage(message);
			entity.setMsgType(fromFriend);
			if (!fromFriend) {
				entity.setImage_url(cmsi.getMyTxUrl());
			} else {
				entity.setImage_url(cmsi.getFriendTxUrl(friendId));
			}
			mDataArrays.add(entity);
			// Clears the input box for incoming messages too, not only sent ones.
			et_sendmessage.setText("");
			if ("1".equals(friendId)&&FRIENDTYPE==1) {
				int toId = 1;
				String teamName = "窝边团队";
				String msg = "感谢您的反馈!";
				// The team's thank-you reply is both saved to SQLite and shown at once, so it
				// reappears when getAllChats reloads the conversation.
				cmsi.addToSqlite(msg, teamName, toId, FRIENDTYPE, 0);

				ChatMsgEntity replyEntity = new ChatMsgEntity();
				replyEntity.setFriendId(toId + "");
				replyEntity.setName(teamName);
				replyEntity.setDate(getDate());
				replyEntity.setMessage(msg);
				replyEntity.setMsgType(true);
				replyEntity.setImage_url(cmsi.getFriendTxUrl(friendId));
				mDataArrays.add(replyEntity);
			}

			mAdapter.notifyDataSetChanged();
			chat_listview.setSelection(chat_listview.getCount() - 1);
		}

	}

	private String getDate() {
		// Produces timestamps such as "2000-01-31 14:05:09", using the device's default time zone.
		SimpleDateFormat format = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");
		return format.format(new Date());
	}

	private void initTitle() {
		isFinish = getIntent().getBooleanExtra("isFinish", false);

		FRIENDTYPE=getIntent().getIntExtra("friend_type", 1);
		friendId = getIntent().getStringExtra("friend_id");
		if ("1".equals(friendId)&&FRIENDTYPE==1) {
			super.setMyTitle(true, getString(R.string.wbw_trem));
		} else {
			friend_name = getIntent().getStringExtra("friend_name");
			if(friend_name==null||"".equals(friend_name)){
				SqliteControll sc=new SqliteControll(this);
				// The id is escaped before being put into the WHERE clause. If several rows match,
				// the last one's name wins, and note_name is used when nick_name is empty.
				Cursor c = sc.query("my_friend", "friend_id=" + DatabaseUtils.sqlEscapeString(String.valueOf(friendId)));
				while (c.moveToNext()) {
					String name = c.getString(c.getColumnIndex("nick_name"));
					if (name == null || "".equals(name)) {
						name = c.getString(c.getColumnIndex("note_name"));
					}
					friend_name=name;
				}
				sc.closeCursor(c);
			}
			super.setMyTitle(true, friend_name + "");
		}
	}

	@Override
	protected void onDestroy() {
		context = null;
		super.onDestroy();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		int id = v.getId();
		switch (id) {
		case R.id.et_sendmessage:
			chat_listview.setSelection(chat_listview.getCount() - 1);
			break;
		case R.id.chat_listview:
			try {
				Tools.closeKey(ChatActivity.this);
			} catch (Exception e) {

			}
			break;
		}
		// Returning false lets the default handling continue, so the text box still gets focus and
		// the list still scrolls.
		return false;
	}
}

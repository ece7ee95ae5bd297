/*
 * Chat list tab. Each resume stores the instance in a static field, resets the unread chat count
 * in the "chat" preferences, and rebuilds the list in woxin_item from the chat service. Every text
 * change in the search box rebuilds the same container with the search results. Touching the
 * scroll view hides the keyboard. onPause clears the static context, so it is non-null only
 * between resume and pause.
 */
package com.welbevio.activity.tabs;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.welbevio.activity.R;
import com.welbevio.service.impl.ChatMessageServiceimpl;
import com.welbevio.util.Tools;

public class WoXin extends TabsActivity implements TextWatcher,View.OnTouchListener{
	LinearLayout woxin_item;
	EditText edit_text;
	public LinearLayout linearLayout, edit_text_father,edit_text_father_father;
	public static WoXin context;
	ChatMessageServiceimpl cmsi;
	ScrollView scrollView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tabsitem_woxin);
		setMyTitle(false, "窝信");
		
		cmsi = new ChatMessageServiceimpl(this);
		prepareView();
	}
	
	private void init(){
		myResume();
		
	}

	public void myResume() {
		context = this;
		SharedPreferences chatSP = getSharedPreferences("chat", MODE_PRIVATE);
		// commit writes synchronously, so the reset count is stored before the list is rebuilt.
		chatSP.edit().putInt("chat_count", 0).commit();
		try {
			// Cleared first because getChatList adds rows to the container; without this, each
			// resume would append a second copy.
			woxin_item.removeAllViews();
		} catch (Exception e) {
		}
		cmsi.getChatList(woxin_item);
	}
	@Override
	protected void onResume() {
		super.onResume();
	init();
	}

	private void prepareView() {
		scrollView = (ScrollView) findViewById(R.id.scrollView);
		woxin_item = (LinearLayout) findViewById(R.id.woxin_item);
		edit_text = (EditText) findViewById(R.id.edit_text);
		linearLayout = (LinearLayout)findViewById(R.id.linearLayout);
		edit_text_father = (LinearLayout) findViewById(R.id.edit_text_father);
		edit_text_father_father = (LinearLayout)findViewById(R.id.edit_text_father_father);
		scrollView.setOnTouchListener(this);
		edit_text.addTextChangedListener(this);
	}

	@Override
	protected void onPause() {
		context = null;
		
		super.onPause();
	}

	 @SuppressWarnings("unused")
		private void myRemoveView(ViewGroup ll,View v){
		 try {
				ll.removeView(v);
			} catch (Exception e) {
			}
 	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		Tools.closeKey(this);
		// Returning false lets the scroll view still handle the touch after the keyboard closes.
		return false;
	}

	@Override
	public void afterTextChanged(Editable s) {
		
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before,
			int count) {
		try {
			woxin_item.removeAllViews();
		} catch (Exception e) {
		}
		// Runs on every keystroke, including when the field is emptied, and reads the full text
		// from the field rather than from s.
		cmsi.search(woxin_item,edit_text.getText().toString());
	}
}

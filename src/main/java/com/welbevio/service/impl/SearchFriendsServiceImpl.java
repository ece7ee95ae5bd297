/*
 * Sends a paged friend search and opens the request list screen with the reply.
 */
package com.welbevio.service.impl;

import android.content.Context;
import android.content.Intent;
import android.os.Message;

import com.welbevio.activity.RequestFriendsListActivity;
import com.welbevio.util.Tools;

public class SearchFriendsServiceImpl extends FServiceImpl {
	Context context;
	public SearchFriendsServiceImpl(Context c){
		context = c;
	}
	
	public void searchFriends(String msg,int page){
		String action = "page/wap/searchFriendInfo?searchInfo="+Tools.encode(msg)+
				"&page="+page;
		super.startThread(context, action, null, 1,true);
	}

	@Override
	public void requestData(Message msg) {
		switch (msg.arg1) {
		case 1:
			Intent intent = new Intent();
			intent.setClass(context, RequestFriendsListActivity.class);
			// The reply is not parsed here; the whole string travels as the msg extra for the
			// opened screen to read.
			intent.putExtra("msg", msg.obj.toString());
			context.startActivity(intent);
			break;
		}
	}
}

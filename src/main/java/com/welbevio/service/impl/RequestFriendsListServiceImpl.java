/*
 * Keeps a context, but search and requestData have empty bodies, so neither sends nor handles
 * anything.
 */
package com.welbevio.service.impl;

import android.content.Context;
import android.os.Message;

public class RequestFriendsListServiceImpl extends FServiceImpl {
	Context context;
	public RequestFriendsListServiceImpl(Context context){
		this.context = context;
	}
	public void search(String msg,int page){}
	@Override
	public void requestData(Message msg) {
		
	}

}

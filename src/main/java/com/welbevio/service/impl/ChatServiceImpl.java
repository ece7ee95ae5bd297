/*
 * Sends chat messages and polls for incoming ones through the shared GetHttpDaoImpl instance,
 * calling it directly on the caller's thread and printing the raw responses to standard output;
 * neither method returns anything to its caller.
 */
package com.welbevio.service.impl;

import android.os.Message;

import com.welbevio.dao.impl.GetHttpDaoImpl;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 聊天服务
 */
public class ChatServiceImpl {
	GetHttpDaoImpl ghdi = GetHttpDaoImpl.getGDI();

	public ChatServiceImpl() {

	}

	/**
	 * Packs sender id, receiver id and text into the JSON body for the save action; a
	 * JSONException only prints a trace, and the request still goes out with whatever keys were
	 * already set.
	 */
	public void mySendMsg(String msg, int from, int to) {
		JSONObject param = new JSONObject();
		try {
			param.put("from", from);
			param.put("to", to);
			param.put("message", msg);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String url = "page/wap/saveChatInfo";
		String json = ghdi.getJson(url, param);
		System.out.println("发送返回:" + json);
	}

	/**
	 * 检查是否有新的信息
	 * 
	 * @param id
	 */
	public void checkUpMsg(int id) {
		// The reply is read as an array whose first element holds a chat_list array; a null or
		// empty list ends the method early.
		String url = "page/wap/queryChatList?memberId=" + id;
		String json = ghdi.getJson(url, null);
		try {
			System.out.println("json=" + json);
			JSONArray ja = new JSONArray(json);
			// An empty outer array leaves jo null, so the next call throws and ends in the catch
			// below.
			JSONObject jo = (JSONObject) ja.opt(0);
			JSONArray chat_list = jo.optJSONArray("chat_list");
			if (chat_list == null || chat_list.length() == 0) {
				System.out.println("没有信息");
				return;
			} else {
				System.out.println("有我的信息");
				for (int i = 0; i < chat_list.length(); i++) {
					JSONObject joo = chat_list.optJSONObject(i);
					Message msg = new Message();
					String connent = joo.optString("message");
					msg.obj = connent;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}

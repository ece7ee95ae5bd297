package com.welbevio.bean;

/**
 * 一条聊天消息,msgType true为对方发来的,false为自己发的
 */
public class ChatMsgEntity {

	private String friendId;
	private String name;
	private String date;
	private String message;
	private boolean msgType;
	private String image_url;

	public void setFriendId(String friendId) {
		this.friendId = friendId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public boolean getMsgType() {
		return msgType;
	}

	public void setMsgType(boolean msgType) {
		this.msgType = msgType;
	}

	public String getImage_url() {
		return image_url;
	}

	public void setImage_url(String image_url) {
		this.image_url = image_url;
	}

}

/*
 * Pairs a JSON parameter string with a LoadingDialog so that a sending thread receives both in one
 * object; each stays null until it is set.
 */
package com.welbevio.bean;

import com.welbevio.activity.dialog.LoadingDialog;

/**
 * 此bean是在发送线程向服务器发送信息用到的封装的信息
 *
 */
public class SendMessage {
	private  String json;//传递的参数
	private LoadingDialog l;
	public LoadingDialog getL() {
		return l;
	}
	public void setL(LoadingDialog l) {
		this.l = l;
	}
	public  String getJson() {
		return json;
	}
	public  void setJson(String json) {
		this.json = json;
	}
	
}

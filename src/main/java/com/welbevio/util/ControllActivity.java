/*
 * Static launch helpers that start activities. Most of them build an explicit Intent for a target
 * Activity class and attach extras under fixed or caller-given keys. Every single launch goes
 * through startActivity(Context, Intent). startActivityForResult needs an Activity because the
 * result is delivered back to it. sendMessage builds an implicit intent instead, leaving the
 * system to choose the messaging app.
 */
package com.welbevio.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class ControllActivity {

	public static void startActivity(Context context, Intent intent) {
		context.startActivity(intent);
	}

	public static void startActivityForResult(Activity context, Intent intent,
			int requestCode) {
		context.startActivityForResult(intent, requestCode);
	}

	public static void loginActivity(Context context, Class cls, String name,
			String pasword) {
		// The target receives the credentials as the "username" and "password" string extras.
		Intent intent = new Intent(context, cls);
		intent.putExtra("username", name);
		intent.putExtra("password", pasword);
		startActivity(context, intent);

	}

	public static void startActivity(Context context, Class cls) {
		Intent intent = new Intent(context, cls);
		startActivity(context, intent);
	}

	public static void mpopoView(Context context, Class cls,
			boolean isFromChat, int personId) {
		Intent intent = new Intent(context, cls);
		// The target reads "isFromChat" as a boolean extra and "personId" as an int extra.
		intent.putExtra("isFromChat", isFromChat);
		intent.putExtra("personId", personId);
		startActivity(context, intent);
	}

	public static void sendMessage(Context context, String address,
			String sms_body) {
		// No component is set, so the activity is resolved from ACTION_VIEW and the SMS MIME type
		// set below. "address" and "sms_body" prefill the recipient and text.
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.putExtra("address", address);
		intent.putExtra("sms_body", sms_body);
		intent.setType("vnd.android-dir/mms-sms");
		startActivity(context, intent);
	}

	/**
	 * The int and String overloads must be matched on the receiving side by getIntExtra or
	 * getStringExtra respectively.
	 */
	public static void startOneParameter(Context context, Class cla, String key,
			int value) {
		Intent intent = new Intent(context, cla);
		intent.putExtra(key, value);
		startActivity(context, intent);
	}

	public static void startOneParameter(Context context, Class cla, String key,
			String value) {
		Intent intent = new Intent(context, cla);
		intent.putExtra(key, value);
		startActivity(context, intent);
	}

	public static void personActivity(Context context, Class cls, String extera,
			int extra) {
		// Gives the same result as startOneParameter; the class is set through setClass instead of
		// the constructor.
		Intent intent = new Intent();
		intent.setClass(context, cls);
		intent.putExtra(extera, extra);
		startActivity(context, intent);
	}

	public static void personActivity(Context context, Class cls, String extera,
			String extra) {
		Intent intent = new Intent();
		intent.setClass(context, cls);
		intent.putExtra(extera, extra);
		startActivity(context, intent);
	}

	public static void personActivity(Context context, Class cls, String extera,
			String extra, String msg) {
		Intent intent = new Intent();
		intent.setClass(context, cls);
		intent.putExtra(extera, extra);

		// The "msg" extra is omitted for null or empty msg, so the receiver sees null in both
		// cases.
		if (msg != null && !"".equals(msg)) {
			intent.putExtra("msg", msg);
		}
		startActivity(context, intent);
	}

	public static void personActivity(Context context, Class cls, String extera,
			String extra, int whos) {
		Intent intent = new Intent();
		intent.setClass(context, cls);
		intent.putExtra(extera, extra);
		// Adds a fixed "whos" int extra alongside the caller-named String extra.
		intent.putExtra("whos", whos);
		startActivity(context, intent);
	}
}

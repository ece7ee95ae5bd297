/*
 * Posts a comment on a bask entry and loads paged comment lists, all through FServiceImpl's
 * request pool. Reads use type 1 and are rendered by showComments into a CommentsActivity's list.
 * A post uses type 2, and requestSendComment returns the posted id and text as an activity result
 * before finishing the screen. The commentId and msg fields carry the values from sendComments to
 * that callback, so a second post made before the first reply arrives overwrites them.
 */
package com.welbevio.service.impl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.welbevio.activity.CommentsActivity;
import com.welbevio.activity.R;
import com.welbevio.activity.dialog.LoadingPublic;
import com.welbevio.activity.dialog.MyDialog;
import com.welbevio.util.Tools;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 评论
 */
public class CommentsServiceImpl extends FServiceImpl {

	Context context;

	public CommentsServiceImpl(Context context) {
		this.context = context;
	}

	// 参数
	int commentId = 0;
	String msg = "";

	/**
	 * 发布评论
	 * 
	 * @param baskId
	 * @param msg
	 */
	public void sendComments(int baskId, String msg) {
		// Remembered so requestSendComment can return them in the result Intent.
		this.commentId = baskId;
		this.msg = msg;

		String userid = context.getSharedPreferences("person", Context.MODE_PRIVATE).getString(
				"memberId", "");
		// The text is URL-encoded with Uri.encode; the user id from the "person" preferences is
		// inserted as stored and is empty if absent.
		String action = "page/wap/saveBaskComment?baskId=" + baskId + "&userId="
				+ userid + "&content=" + Uri.encode(msg);
		super.startThread(context, action, null, 2, true);
	}

	/**
	 * 查看晒瑜伽评论
	 * 
	 * @param baskId
	 * @param page
	 */
	public void getPyogaComments(int baskId, int page, boolean flag) {
		String action = "page/wap/baskCommentListing?baskId=" + baskId
				+ "&page=" + (page + 1);
		super.startThread(context, action, null, 1, flag);
	}

	/**
	 * 查看商家评论
	 * 
	 * @param shopId
	 * @param productId
	 * @param page
	 */
	public void getShopComments(int shopId, int productId, int page,
			boolean flag) {
		// Five comments per page: page 2 gives start 10.
		int start = page * 5;
		String action;
		if (productId != 0) {
			action = "page/wap/queryCommentList?shopId=" + shopId
					+ "&productId=" + productId + "&start=" + start;
		} else {
			// With productId 0 the productId parameter is sent with no value rather than as 0.
			action = "page/wap/queryCommentList?shopId=" + shopId
					+ "&productId=" + "&start=" + start;
		}

		super.startThread(context, action, null, 1, flag);
	}

	/**
	 * 请求完评论后的回调
	 */
	private void requestSendComment(String msg) {
		try {
			JSONObject jo = new JSONObject(msg);
			String status = jo.optString("status");
			// Any status other than the string "0", including a missing one (optString gives ""),
			// counts as success.
			if (!"0".equals(status)) {
				// 正确跳转并且将状态回传
				Intent i = new Intent();
				i.putExtra("commentId", commentId);
				i.putExtra("msg", this.msg);
				((Activity) context).setResult(Activity.RESULT_OK, i);
			} else {
				new MyDialog().requestDialog(context, "对不起,评论失败");
				return;
			}
		} catch (Exception e) {
			new MyDialog().requestDialog(context, "对不起,评论失败");
			return;
		}
		// Reached only on success; the failure branches return early so the screen stays open
		// under the error dialog.
		if (context instanceof Activity) {
			((Activity) context).finish();
		}
	}

	/**
	 * 展示评论
	 * 
	 * @param request
	 */
	private void showComments(String request) {
		JSONObject jo;
		try {
			// The reply may be an array wrapping the object or the object itself; the array form
			// is tried first.
			try {
				JSONArray ja = new JSONArray(request);
				jo = ja.optJSONObject(0);
			} catch (Exception e) {
				jo = new JSONObject(request);
			}

			JSONArray comList = jo.optJSONArray("comment_list");
			if (context instanceof CommentsActivity) {
				CommentsActivity ca = ((CommentsActivity) context);
				ca.commentCount.setText("" + jo.optInt("comment_count"));
				// Rows are appended rather than replaced, so successive pages accumulate in
				// ca.list.
				for (int i = 0; i < comList.length(); i++) {
					JSONObject info = comList.optJSONObject(i);
					HashMap<String, Object> hm = new HashMap<String, Object>();
					hm.put("comment_nickname", "" + info.optString("userName"));
					try {
						hm.put("comment_ratingBar", ""
								+ info.optString("score"));
					} catch (Exception e) {
					}
					hm.put("comment_content", "" + info.optString("content"));
					hm.put("comment_date", Tools.getTime(info
							.optString("createTime"), 4));
					hm.put("comment_imv", "" + info.optString("userPhoto"));
					try {
						hm.put("sonComments", "" + info.optString("children"));
					} catch (Exception e) {
					}
					ca.list.add(hm);
				}
				ca.adapter.notifyDataSetChanged();
				LinearLayout flayout = (LinearLayout) ((CommentsActivity) context)
						.findViewById(R.id.flayout);
				LinearLayout loading = (LinearLayout) ((CommentsActivity) context)
						.findViewById(R.id.loading);
				// Removes the loading view after rendering; myRemoveView swallows any exception,
				// such as on a later page when the view is already gone.
				myRemoveView(flayout, loading);
			}
		} catch (Exception e) {
		}

	}

	private void myRemoveView(ViewGroup layout, View v) {
		try {
			layout.removeView(v);
		} catch (Exception e) {
		}
	}

	@Override
	public void requestData(Message msg) {
		int who = msg.arg1;
		switch (who) {
		case 1:
			showComments(msg.obj.toString());
			// Closes the shared loading indicator after rendering, in addition to the close done
			// by MyThread.
			LoadingPublic.closeLoading();
			break;
		case 2:
			requestSendComment(msg.obj.toString());
			break;
		}

	}

}

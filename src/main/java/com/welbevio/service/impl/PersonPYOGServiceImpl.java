/*
 * Loads one user's post list from the server and builds an inflated item view per post, with its
 * comments, image grid and avatars, into a layout supplied by the caller. getData sends request
 * tag 1 through the base class, and requestData passes the reply to addView. addView parses the
 * JSON, fills each item through getPyogaItem, addComments and addPyogaImage, and collects every
 * image still to load into one list for getImageThread. Tapping a comment count opens
 * SendCommentsActivity for a result, and onActivityResult then appends the new comment to the
 * layout recorded in hmComment and raises the count on commentView. Tapping a share count sends
 * tag 5, whose reply requestData reports in a dialog. getData must run before any reply arrives
 * because it sets flayout, and onClick must run before onActivityResult because it sets
 * commentView.
 */
package com.welbevio.service.impl;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Message;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welbevio.activity.CommentsActivity;
import com.welbevio.activity.LoginChooseActivity;
import com.welbevio.activity.R;
import com.welbevio.activity.address.PersonInformActivity;
import com.welbevio.activity.address.PersonPYOGAActivity;
import com.welbevio.activity.dialog.LoadingPublic;
import com.welbevio.activity.dialog.MyDialog;
import com.welbevio.activity.mywobian.MyPYOGAActivity;
import com.welbevio.activity.serchwobian.SendCommentsActivity;
import com.welbevio.activity.showimage.ShowImage;
import com.welbevio.dao.impl.GetHttpDaoImpl;
import com.welbevio.dao.impl.SqliteControll;
import com.welbevio.util.ControllActivity;
import com.welbevio.util.FileUtil;
import com.welbevio.util.Tools;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PersonPYOGServiceImpl extends FServiceImpl implements View.OnClickListener {
	GetHttpDaoImpl ghdi = GetHttpDaoImpl.getGDI();
	Activity context;
	SqliteControll sc;
	/**
	 * Post owner's id, stored as a string by getData.
	 */
	String person_id = ""; // 日志声音人的id
	/**
	 * Container that receives every post item view; set by getData and emptied on the first tag-1
	 * reply.
	 */
	LinearLayout flayout;// 声音日志最大的布局
	/**
	 * Comment-count TextView tapped last; onActivityResult parses its number and increments it.
	 */
	View commentView; // 当前点击的评论按钮

	/**
	 * Maps a post id string to that post's comment layout. getPyogaItem fills it and
	 * onActivityResult reads it; a later item with the same id replaces the earlier entry.
	 */
	HashMap<String, Object> hmComment = new HashMap<String, Object>();// 评论

	/**
	 * Only the first tag-1 reply clears flayout, so later pages are appended below earlier ones.
	 */
	boolean isFrist = true;
	public PersonPYOGServiceImpl(Activity context) {
		this.context = context;
		sc = new SqliteControll(context);
	}

	/**
	 * 
	 * @param flayout
	 * @param id
	 * @param page
	 * @param showLoading
	 */
	public void getData(LinearLayout flayout, int id, int page, boolean showLoading) {
		this.flayout = flayout;
		this.person_id = id + "";
		// For example, id 7 and page 2 give "page/wap/baskInfo?userId=7&page=2"; tag 1 routes the
		// reply to the who == 1 branch of requestData.
		String action = "page/wap/baskInfo?userId=" + id + "&page=" + page;
		super.startThread(context, action, null, 1, showLoading);// 开启线程，加载日志列表信息
	}

	/**
	 * 评论实体
	 * 
	 * @param slayout
	 * @param v
	 * @param memberName
	 * @param commentContent
	 * @param commentCreateTime
	 * @param flag
	 */
	private void addComments(LinearLayout slayout, View v, String memberName,
			String commentContent, String commentCreateTime, int commentId,
			String memberid, String image_url, String filename, boolean flag) {
		// Only the name, text and time are filled; the other parameters are not read here. Any
		// exception is swallowed so one bad comment view cannot stop the list.
		try {
			TextView sname = (TextView) v.findViewById(R.id.name);
			TextView smsg = (TextView) v.findViewById(R.id.msg);
			TextView screateDate = (TextView) v.findViewById(R.id.createDate);

			sname.setText(memberName + "");
			smsg.setText(commentContent + "");
			screateDate.setText(Tools.getTime(commentCreateTime, 4) + "");
			slayout.setBackgroundResource(R.drawable.person_pyoga_item_bg3);
		} catch (Exception e) {
		
		}
	}

	/**
	 * 得到声音日志实体
	 * 
	 * @param v
	 * @param pyoga_id
	 *            声音日志id
	 * @param person_name
	 *            发请人name
	 * @param createTime
	 *            创建时间
	 * @param msg
	 *            消息
	 * @param comment_count
	 * @param share_times
	 * @param baskFlag 
	 * @param beShareName
	 */
	private void getPyogaItem(View v, String adress, String pyoga_id,
			String person_name, String createTime, String msg,
			int comment_count, int share_times, boolean flag, int baskFlag, int beShareId, String beShareName) {
		// 转发相关
		TextView transmit = (TextView) v.findViewById(R.id.transmit);
		TextView transmitMsg = (TextView) v.findViewById(R.id.transmitMsg);
		// baskFlag 1 marks a shared post: the row shows a label and the original poster's name,
		// which opens that user's page. Any other value empties the whole transmit row.
		if (baskFlag == 1) {
			transmit.setText("分享:");
			transmitMsg.setText(beShareName + "");
			transmitMsg.setOnClickListener(new ShareUserOnclicklistener(beShareId));
		} else {
			LinearLayout transmitLayout = (LinearLayout) v.findViewById(R.id.transmitLayout);
			transmitLayout.removeAllViews();
		}
		TextView name = (TextView) v.findViewById(R.id.name);
		TextView create_time = (TextView) v.findViewById(R.id.create_time);
		TextView message = (TextView) v.findViewById(R.id.message);

		TextView commentCount = (TextView) v.findViewById(R.id.commentCount);
		TextView baskSharetimes = (TextView) v.findViewById(R.id.baskSharetimes);

		TextView day = (TextView) v.findViewById(R.id.day);
		TextView month = (TextView) v.findViewById(R.id.month);
		// 地址相关
		LinearLayout adressf = (LinearLayout) v.findViewById(R.id.adressf);
		TextView adressV = (TextView) v.findViewById(R.id.adress);
		// A null or empty address empties the address row instead of showing a blank line.
		if (adress == null || "".equals(adress)) {
			adressf.removeAllViews();
		} else {
			adressV.setText(adress + "");
		}

		name.setText(person_name + "");
		create_time.setText(Tools.getTime(createTime, 4) + "");
		message.setText(msg + "");
		commentCount.setText(comment_count + "");
		baskSharetimes.setText(share_times + "");
		// 设置日期
		String isToday = Tools.getTime(createTime, 5);
		if ("今天".equals(isToday)) {
			day.setText("今天");
		} else if ("去年".equals(isToday)) {
			month.setText(Tools.getTime(createTime, 1) + "");

		} else {
			day.setText(Tools.getTime(createTime, 3) + "");
			month.setText(Tools.getTime(createTime, 2) + "");
		}

		// Both counters take the post id as their view id so their click handlers can recover the
		// post with v.getId(). A non-numeric id throws here, and addView's outer catch then skips
		// the remaining items.
		commentCount.setId(Integer.parseInt(pyoga_id));
		baskSharetimes.setId(Integer.parseInt(pyoga_id));
		LinearLayout slayout = (LinearLayout) v.findViewById(R.id.slayout);
		// Recorded so a comment returned later can be appended under the right post.
		hmComment.put(pyoga_id + "", slayout);
		commentCount.setOnClickListener(this);
		baskSharetimes.setOnClickListener(new onShareClickListener());
	}

	/**
	 * 
	 * @param imageLyaout
	 *            ImageView的布局
	 * @param pyoga_id
	 *            声音日志id
	 * @param image_file
	 *            图片本地文件路径
	 * @param iamge_url
	 *            图片网络路径
	 */
	public void addPyogaImage(List<HashMap<String, Object>> listTx,int pyoga_id,LinearLayout imageLyaout,
			List<String> image_file,
			List<String> iamge_url) {
		// addView always passes null for image_file, so each image takes the download path and is
		// queued in listTx.
		int imageCount = iamge_url.size();// 有多少张图片
		// 如果只有一张
		if (imageCount == 1) {
			ImageView iv = new ImageView(context);
			iv.setLayoutParams(new LinearLayout.LayoutParams(250,
					250));
			imageLyaout.addView(iv);
			// 如果本地没有图片
			if (image_file == null
					|| !Tools.isFileExist(FileUtil.imageFilePath
							+ image_file.get(0))) {
				// The loop runs once here, producing the file name "pyoga_0_<id>". The database
				// record is written only if person_pyoga already has a row for this post.
				for (int i = 0; i < iamge_url.size(); i++) {
					// 查询该日志在person_pyoga中的记录
					Cursor c = sc.query("person_pyoga", "pyoga_id='" + pyoga_id
							+ "'");
					// 图片文件名 imageFilePath+ filename+".png"
					String filename = "pyoga_" + i + "_" + pyoga_id;
					addListTx(listTx,iv,iamge_url.get(i),filename);
					// 插入数据库中持久化
					if (c.moveToNext()) {
						addImageToSql(c.getInt(c.getColumnIndex("id")),
								iamge_url.get(i), filename);
					}
					sc.closeCursor(c);
				}
			} else {
				// 获取到图片
				iv.setImageURI(Uri.fromFile(new File(FileUtil.imageFilePath + image_file.get(0) + ".png")));
			}
			iv.setOnClickListener(new OnImageViewClick(iamge_url, 0));
		} else if (imageCount != 0) {
			// Several images are laid out three to a row. At k = 1 the initial empty ll is added
			// before the first real row is started.
			LinearLayout ll = new LinearLayout(context);
			// k runs from 1 to imageCount, so (k - 1) % 3 == 0 starts a new row at k = 1, 4, 7 and
			// so on.
			for (int k = 1; k < imageCount + 1; k++) {
				// 设置每行摆放三张图片
				if ((k - 1) % 3 == 0) {
					imageLyaout.addView(ll);// 上一行完成后加载布局
					ll = new LinearLayout(context);// 开启新的行
					ll.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
							LinearLayout.LayoutParams.WRAP_CONTENT));
				}
				ImageView iv = new ImageView(context);
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
						80 , 100 , 1);
				lp.setMargins(0, 0, 0, 5);
				iv.setLayoutParams(lp);
				ll.addView(iv);

				String filename;
				// 如果本地没有图片
				if (image_file == null
						|| !Tools.isFileExist(FileUtil.imageFilePath
								+ image_file.get(0))) {
					Cursor c = sc.query("person_pyoga", "pyoga_id='" + pyoga_id
							+ "'");// 查询该日志在person_pyoga中的记录
					filename = "pyoga_" + (k - 1) + "_" + pyoga_id;
					addListTx(listTx,iv,iamge_url.get(k - 1),filename);
					// 插入数据库中持久化
					if (c.moveToNext()) {
						addImageToSql(
								c.getInt(c.getColumnIndex("id")),
								iamge_url.get(k - 1), filename);
					}
					sc.closeCursor(c);
				} else {
					filename = FileUtil.imageFilePath
							+ image_file.get(0) + ".png";
					// 获取到图片
					iv.setImageURI(Uri.fromFile(new File(filename)));
				}
				iv.setOnClickListener(new OnImageViewClick(iamge_url, k - 1));
				// Rows are added only when the next row starts, so the last row is padded and
				// added here. Example: 4 images gives (3 - 4 % 3) % 3 = 2 blank cells, and 6
				// images gives (3 - 0) % 3 = 0.
				if (k == imageCount) {
					// 用空白图片补齐最后一行
					int tempInt = (3 - (k % 3)) % 3;
					for (int o = 0; o < tempInt; o++) {
						ImageView iv2 = new ImageView(context);
						// Blank cells reuse lp, so they take the same width share as real images.
						iv2.setLayoutParams(lp);
						ll.addView(iv2);
					}
					imageLyaout.addView(ll);

				}
			}
		}

	}

	/**
	 * 记录需要加载的图片
	 * @param listTx
	 * @param iv
	 * @param url
	 */
	private void addListTx(List<HashMap<String, Object>> listTx, ImageView iv, String url) {
		// A null list means the caller does not want images queued, so nothing is recorded.
		if(listTx != null) {
			HashMap<String,Object> hm = new HashMap<String, Object>();
			hm.put("iv", iv);
			hm.put("url",url);
			listTx.add(hm);
		}
	}

	/**
	 * 记录需要加载的图片及其缓存文件名
	 * @param listTx
	 * @param iv
	 * @param imageUrl
	 * @param imageFile
	 */
	private void addListTx(List<HashMap<String, Object>> listTx, ImageView iv, String imageUrl, String imageFile) {
		if(listTx != null) {
			HashMap<String,Object> hm = new HashMap<String, Object>();
			hm.put("iv", iv);
			hm.put("url",imageUrl);
			hm.put("filename",imageFile);
			listTx.add(hm);
		}
	}

	private void addView(String requestData) {

		// Collects avatars, comment avatars and post images so that one getImageThread call loads
		// them all after every item is built.
		List<HashMap<String,Object>> listTx = new ArrayList<HashMap<String,Object>>();
		
		try {
			JSONObject jo = new JSONObject(requestData);
			JSONArray ja = jo.optJSONArray("baskList");
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			for (int i = 0; i < ja.length(); i++) {
				JSONObject tempJo = ja.optJSONObject(i);
				View v = inflater.inflate(R.layout.person_pyoga_item, null);
				String createTime = tempJo.optString("baskCreateTime");
				String adress = tempJo.optString("addreess");
				int baskFlag = tempJo.optInt("baskFlag");
				int beShareId = tempJo.optInt("beShareId");
				String beShareName = tempJo.optString("beShareName");
				getPyogaItem(v, adress, tempJo.optString("baskId"),
						tempJo.optString("memberName"), createTime,
						tempJo.optString("baskContent"),
						tempJo.optInt("commentCount"),
						tempJo.optInt("baskSharetimes"),
						true ,baskFlag ,beShareId ,beShareName);// true为个人中心,并获取日志实体
				// 评论列表布局，点击查看全部评论
				LinearLayout slayout = (LinearLayout) v.findViewById(R.id.slayout);
				// 加载头像
				ImageView tx = (ImageView) v.findViewById(R.id.tx);
				addListTx(listTx,tx,tempJo.optString("photo"));
				// The comment layout takes the post id as its view id, and OnCommentLLClick sends
				// it as pyogaId.
				slayout.setId(Integer.parseInt(tempJo.optString("baskId")));
				slayout.setClickable(true);
				slayout.setOnClickListener(new OnCommentLLClick());

				JSONArray tempJa = tempJo.optJSONArray("baskComments");
				
				
				// A bad comment is caught here so only that comment is lost. A missing
				// baskComments array makes tempJa null, and the item shows no comments.
				for (int j = 0; tempJa != null && j < tempJa.length(); j++) {
					try {
						JSONObject jo2 = tempJa.optJSONObject(j);

						View v2 = inflater.inflate(
								R.layout.person_pyoga_item_item, null);
						ImageView stx = (ImageView) v2.findViewById(R.id.tx);
						int tempid = 0;
						// The name joins the index, the post id and a random 0–999 suffix with no
						// separator. Comment 2 of post 15 with random 37 gives
						// "pyoga_comment_2_1537".
						String filename2 = "pyoga_comment_" + j + "_"
								+ tempJo.optString("baskId") + (int)(Math.random() * 1000);
						addComments(slayout, v2,
								jo2.optString("memberName"),
								jo2.optString("commentContent"),
								jo2.optString("commentCreateTime"), tempid,
								jo2.optInt("memberId") + "",
								jo2.optString("photo"), filename2, true);
						
						addListTx(listTx,stx,jo2.optString("photo"),filename2);
						
						slayout.setBackgroundResource(R.drawable.person_pyoga_item_bg3);
						slayout.addView(v2);
						Tools.showLog(
								"dddd",j
										+ "-----" + tempJa.length());
						// Separators go only between comments: with 3 comments, lines follow j = 0
						// and j = 1.
						if(j != (tempJa.length() -1)) {
							Tools.addLine(context, slayout);
						}
						
					} catch (Exception e) {
						e.printStackTrace();
					}

				}

				LinearLayout imageLyaout = (LinearLayout) v.findViewById(R.id.images);
				JSONArray imageJa = tempJo.optJSONArray("imagePathMin");
				// 从网络中获取到所有的图像集。
				List<String> iamge_url = new ArrayList<String>();
				for (int k = 0; imageJa != null && k < imageJa.length(); k++) {
					JSONObject imagJo = imageJa.optJSONObject(k);
					// Each image object contributes its own imagePathMin string.
					iamge_url.add(imagJo.optString("imagePathMin"));
				}
				addPyogaImage(listTx,tempJo.optInt("baskId"), imageLyaout, null, iamge_url);
				flayout.addView(v);
			}

			// Clears the resume flag and closes the loading dialog only when every item parsed
			// without an exception.
			PersonPYOGAActivity.isResume = false;
			LoadingPublic.closeLoading();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Runs even after a parse failure, so the loading placeholder is always removed.
		removeView(PersonPYOGAActivity.conLayout, PersonPYOGAActivity.loading);
		
		// 获取头像图片的缓存
		super.getImageThread(context, listTx);
	}

	private void myStartActivity(Activity context, Class cls) {
		Intent intent = new Intent();
		intent.setClass(context, cls);
		context.startActivity(intent);
	}

	// 移除控件
	private void removeView(ViewGroup layout, View v) {
		try {
			layout.removeView(v);
		} catch (Exception e) {
		}
	}

	// 保存数据pyoga图片到sqlite数据库中
	private void addImageToSql(int id, String img_url, String filename) {
		// The old pictures row for this id is deleted before the insert, so each id keeps one row.
		// In the multi-image loop each image replaces the previous one, leaving the last.
		sc.delete("pyoga_pictures", "pyoga_id='" + id + "'");
		String img_file = "/sdcard/wbw/img/" + filename + ".png";
		ContentValues cv = new ContentValues();
		cv.put("pyoga_id", id);
		cv.put("img_url", img_url);
		cv.put("img_file", img_file);
		sc.addData("pyoga_pictures", cv);
	}

	@Override
	public void onClick(View v) {
		// An empty memberId means nobody is logged in, so the login screen opens instead of the
		// comment screen.
		String userid = context.getSharedPreferences("person", Context.MODE_PRIVATE).getString("memberId", "");
		if ("".equals(userid)) { // 先去登录
			Intent intent = new Intent();
			intent.setClass(context, LoginChooseActivity.class);
			context.startActivity(intent);
		} else {
			commentView = v;
			Intent intent = new Intent();
			intent.setClass(context, SendCommentsActivity.class);
			// The clicked view's id is the post id set in getPyogaItem. Request code 1 brings the
			// result back to the activity, which is expected to pass it to onActivityResult.
			intent.putExtra("commentId", v.getId());
			context.startActivityForResult(intent, 1);
		}
	}

	public void onActivityResult(Intent intent) {
		if (intent != null) {
			// Expects commentId and msg from SendCommentsActivity; commentId selects the comment
			// layout recorded in hmComment.
			int commentId = intent.getIntExtra("commentId", 0);// 评论的那个日志id
			String msg = intent.getStringExtra("msg");// 获得评论内容
			LinearLayout slayout = (LinearLayout) hmComment.get(commentId + "");
			String tx_file = "";

			// 从sqlite中获取头像图片
			String userid = context.getSharedPreferences("person", Context.MODE_PRIVATE).getString("memberId", "");
			// The current user's my_info row supplies the avatar file; tx_file stays empty if
			// there is no row.
			Cursor c = sc.query("my_info", "serid='" + userid + "'");
			if (c.moveToNext()) {
				tx_file = c.getString(c
						.getColumnIndex("tx_file"));
			}
			if (c != null) {
				c.close();
			}

			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// 动态加载评论
			View v = inflater.inflate(R.layout.person_pyoga_item_item, null);
			ImageView iv = (ImageView) v.findViewById(R.id.tx);
			GetImageServiceImpl.getImageFile(context, tx_file, iv);
			String name = context.getSharedPreferences("person", Context.MODE_PRIVATE).getString("myname", "");

			TextView sname = (TextView) v.findViewById(R.id.name);
			TextView smsg = (TextView) v.findViewById(R.id.msg);
			TextView screateDate = (TextView) v.findViewById(R.id.createDate);
			sname.setText(name + "");
			smsg.setText(msg + "");
			// The current time is formatted and passed through getTime mode 4, the same display
			// path used for comments from the server.
			screateDate.setText(Tools.getTime((DateFormat.format("yyyy-MM-dd kk:mm:ss", new Date())).toString(), 4) + "");
			slayout.setBackgroundResource(R.drawable.person_pyoga_item_bg3);
			slayout.addView(v);
			// If the count text is not a number, the count is left unchanged.
			try {
				TextView tv = (TextView) commentView;
				int count = Integer.parseInt(tv.getText().toString());
				count++;
				tv.setText(count + "");
			} catch (Exception e) {
			}

		}
	}

	/**
	 * 点击查看图片
	 * 
	 */
	class OnImageViewClick implements View.OnClickListener {
		List<String> list;
		int item;

		public OnImageViewClick(List<String> list, int item) {
			this.list = list;
			this.item = item;
		}

		@Override
		public void onClick(View v) {
			
			// Passes the whole URL list and the tapped index so the viewer opens at the image that
			// was tapped.
			ShowImage.startImageActivity(context,"",list,item);
		}

	}

	/**
	 * 点击某个声音日志之后，可以看到所有的评论记录
	 * 
	 */
	class OnCommentLLClick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setClass(context, CommentsActivity.class);
			// Type 1 together with the post id taken from the comment layout's view id.
			intent.putExtra("type", 1);
			intent.putExtra("pyogaId", v.getId());
			context.startActivity(intent);
		}
	}

	@Override
	public void requestData(Message msg) {
		int who = msg.arg1;

		if (who == 1) {
			if (isFrist) {
				isFrist = false;
				flayout.removeAllViews();
			}
			addView(msg.obj.toString());
			// Pages shown in MyPYOGAActivity also get their own loading view removed and resume
			// flag cleared.
			if (context instanceof MyPYOGAActivity) {
				MyPYOGAActivity tempContext = (MyPYOGAActivity) context;
				removeView(tempContext.conLayout, tempContext.loading);
				tempContext.isResume = false;
			}

		}
		// 分享结果加载
		if (who == 5) {
			// Only status "1" counts as success; an unparsable reply also gives the failure
			// message.
			boolean tempFlag = false;
			try {
				JSONObject jo = new JSONObject(msg.obj.toString());
				String status = jo.optString("status");
				if ("1".equals(status)) {
					tempFlag = true;
				}
			} catch (JSONException e) {
			}

			String message = "对不起,分享失败";
			if (tempFlag) {
				message = "分享成功";
			}

			MyDialog md = new MyDialog();
			md.requestDialog(context, message, false);
		}
	}

	/**
	 * 点击分享数量
	 * 
	 */
	class onShareClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			String userid = context.getSharedPreferences("person", Context.MODE_PRIVATE).getString("memberId", "");
			if ("".equals(userid)) {
				Intent intent = new Intent();
				intent.setClass(context, LoginChooseActivity.class);
				context.startActivity(intent);
			} else {
				// On the user's own post list, sharing is refused with a dialog.
				if (context instanceof MyPYOGAActivity) {
					MyDialog md = new MyDialog();
					md.requestDialog(context,"不可以分享自己的晒一晒", false);
				}
				else {
					int baskId = v.getId();
					String action = "page/wap/saveBaskShare?baskId="+baskId+"&userId=" + userid;
					// Tag 5 routes the reply to requestData. The shown count is increased at once,
					// before the reply arrives and whatever its result.
					PersonPYOGServiceImpl.super.startThread(context, action, null, 5, true);
					
					TextView tv = (TextView) v;
					int shareTimes = Integer.parseInt(tv.getText().toString());
					shareTimes++;
					tv.setText(shareTimes + "");
				}
			}
		}
	}

	/**
	 * 点击分享的用户名字进入到用户详细页面
	 * 
	 */
	class ShareUserOnclicklistener implements View.OnClickListener {

		int userid;

		public ShareUserOnclicklistener(int userid) {
			this.userid = userid;
		}

		@Override
		public void onClick(View v) {
			// Opens the shared user's detail page with the id passed as "personId".
			ControllActivity.personActivity(context, PersonInformActivity.class, "personId", userid + "");
		}
	}

}

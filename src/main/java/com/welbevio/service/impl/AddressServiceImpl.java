/*
 * Shows the signed-in member's friends as rows in layout_list1, preferring the local my_friend
 * table and asking the server only when that table has no rows for the member. The server reply
 * comes back through requestData with type 1. Each friend becomes an inflated row view, and each
 * friend from the server is also inserted into my_friend. Rows whose avatar file is not on disk
 * are gathered as maps of view, url and filename and passed to getImageThread, with tx_file set
 * ahead to the path under /sdcard/wbw/img/. Tapping a row opens PersonInformActivity, and a long
 * press opens a dialog.
 */
package com.welbevio.service.impl;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welbevio.activity.R;
import com.welbevio.activity.address.PersonInformActivity;
import com.welbevio.activity.dialog.LoadingPublic;
import com.welbevio.activity.dialog.MyDialog;
import com.welbevio.dao.impl.SqliteControll;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AddressServiceImpl extends FServiceImpl implements OnClickListener,OnLongClickListener {
	Activity context;
	SqliteControll sc;
	LinearLayout layout_list1,layout_list2;
	public AddressServiceImpl(Activity a,LinearLayout layout_list1,LinearLayout layout_list2) {
		this.context=a;
		sc=new SqliteControll(a);
		this.layout_list1=layout_list1;
		this.layout_list2=layout_list2;
	}
	/**
	 * The member id comes from the "person" preferences and is empty when unset. getWoxinSqlite
	 * both draws any cached rows and reports whether there were any, so the network call with type
	 * 1 (handled by case 1 of requestData) happens only when the cache is empty.
	 */
	public void getWoYouFromWeb(){
		String userid = context.getSharedPreferences("person",
				Context.MODE_PRIVATE).getString("memberId", "");
		//先判断本地数据库是否已经有数据
		boolean flag = getWoxinSqlite(userid);
		if(!flag){
		String action = "page/wap/friendListing?userId=" + userid;

		super.startThread(context, action, null, 1, false);
		}
	}
	/**
	 * 模糊本地数据库
	 */
	public void serchWoyou(String keyWord){
		// showFriendsListFromSqlite clears the layout again, so the list ends up holding only the
		// matches.
		layout_list1.removeAllViews();
		queryFriendsSqlite(keyWord);
	}
	
	/**
	 * 查询本地数据库我的好友
	 */
	private void queryFriendsSqlite(String keyWord){
		Cursor c = null;
		try{
		String userid = context.getSharedPreferences("person",
				Context.MODE_PRIVATE).getString("memberId", "");
		// 转义单引号，防止拼接进SQL语句时被注入
		String safeKeyWord = keyWord == null ? null : keyWord.replace("'", "''");
		// Matches nicknames that contain the keyword, limited to rows of the current member. A
		// null keyword is concatenated as the text "null".
		c = sc.query("my_friend", "nick_name like '%"+safeKeyWord+"%' and my_id='"+userid+"'");
		// Any exception during the query or the drawing is ignored, so the list keeps whatever
		// rows were added before the failure.
		showFriendsListFromSqlite(c);
		}catch(Exception e){
			
		}finally{
			if(c!=null){
				c.close();
			}
		}
	}
	/**
	 * 得到本地数据库我的好友
	 */
	private boolean getWoxinSqlite(String userid){
		Cursor c = sc.query("my_friend", "my_id='"+userid+"'", "friend_id", null);
		// The count is read before the cursor is walked and closed, because it is needed for the
		// return value.
		int count = c.getCount();
		showFriendsListFromSqlite(c);
		sc.closeCursor(c);
		if(count==0){
			return false;
		}else{
		    return true;
		}
	}
	/**
	 * 将本地数据库数据显示在界面
	 */
	private void showFriendsListFromSqlite(Cursor c) {
		List<HashMap<String, Object>> listTx=new ArrayList<HashMap<String,Object>>();
		layout_list1.removeAllViews();
		if(c.getCount()!=0){
			while(c.moveToNext()){
				// The random suffix (0 to 999) goes into the avatar file name. For example, friend
				// 42 with suffix 7 gives myFriends427.
				int random = (int)(Math.random() * 1000);
				// friend_id must be numeric because it becomes the row view's id. A non-numeric
				// value throws NumberFormatException.
				int friendId = Integer.parseInt(c
						.getString(c.getColumnIndex("friend_id")).trim());
				String filename = "myFriends"+c.getString(c.getColumnIndex("friend_id"))+random;
				HashMap<String, Object> hm =addItem1(null, friendId, c.getString(
						c.getColumnIndex("note_name")), c.getString(c
						.getColumnIndex("person_note")), c.getString(c
						.getColumnIndex("person_address_now")), c.getString(c
						.getColumnIndex("need_to_me")),c.getString(c
								.getColumnIndex("tx_url")), c.getString(c.getColumnIndex("tx_file")),
								filename);
				// A non-null map means the avatar file is missing. The row's tx_file is therefore
				// pointed at /sdcard/wbw/img/<filename>.png, the file the download will write.
				if(hm!=null){
				String sql = "update my_friend set tx_file = '/sdcard/wbw/img/"+filename+".png' where id="+c.getInt(c.getColumnIndex("id"));
				sc.update(sql);
				listTx.add(hm);
				}
			}
		}
		// No image thread is started when every avatar was already on disk.
		if(listTx.size()!=0){
			super.getImageThread(context, listTx);
		}
	}
	@Override
	public boolean onLongClick(View v) {
		// The view id is the friend id set in addItem1, so the dialog receives it as personId.
		int id = v.getId();
		MyDialog md=new MyDialog("personId", id+"");
		md.dialog3(context,6,"删除好友","查看好友信息","提示");	
		return true;
	}
	@Override
	public void onClick(View v) {
		//跳转到个人信息界面
		int id = v.getId();
		Intent intent =new Intent();
		intent.setClass(context, PersonInformActivity.class);
		intent.putExtra("isfriend", true);
		intent.putExtra("personId", id);
		context.startActivity(intent);
	}
	/**
	 * Inflates one friend row, fills its texts and appends it to layout_list1. With a null listTx
	 * (cache path), a download map is returned only when image_file is not an existing file. With
	 * a list (server path), a map is always created, added to listTx and returned.
	 */
	private HashMap<String, Object> addItem1(List<HashMap<String, Object>> listTx,int id,String name,String say
			,String area,String distance,String image,String image_file,String filename){
		HashMap<String, Object> hm=null;
		LayoutInflater factory = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = factory.inflate(R.layout.tabsitem_addresslist_item1, null);
		ImageView iv = (ImageView) v.findViewById(R.id.tx);
		TextView title = (TextView) v.findViewById(R.id.title);
		TextView note = (TextView) v.findViewById(R.id.note);
		TextView city = (TextView) v.findViewById(R.id.city);
		TextView distanceTv = (TextView) v.findViewById(R.id.distance);
		
		if(listTx==null){
			File file=null;
			// new File(null) throws NullPointerException. It is caught, leaving file null, which
			// the next check treats as missing.
			try{
			  file=new File(image_file);
			}catch(Exception e){
				
			}
			if(image_file==null||"".equals(image_file)||file==null||!file.exists()){
				hm=new HashMap<String, Object>();
				hm.put("iv", iv);
				hm.put("url", image);
				hm.put("filename", filename);
			}else{
				//本地获取图片
				System.out.println("获取本地图");
				iv.setImageURI(Uri.fromFile(file));
			}
		}else{
			hm=new HashMap<String, Object>();
			hm.put("iv", iv);
			hm.put("url", image);
			hm.put("filename", filename);
			listTx.add(hm);
		}
		
		title.setText(name);
		note.setText(say);
		city.setText(area);
		distanceTv.setText(distance);
		// The friend id becomes the view id that onClick and onLongClick read back.
		v.setId(id);
		v.setOnClickListener(this);
		v.setOnLongClickListener(this);
		layout_list1.addView(v);
		return hm;
		
	}
	@Override
	public void requestData(Message msg) {
		int type=msg.arg1;
		switch(type){
		case 1:
			try{
				List<HashMap<String,Object>> listTx=new ArrayList<HashMap<String,Object>>();
				JSONObject jo_data = new JSONObject(msg.obj.toString());
				JSONArray ja = jo_data.optJSONArray("friend_list");
				if (ja != null) {
					if (ja.length() != 0) {
						try{
						    // Old rows are removed only when the server sent a non-empty friend
						    // list, so an empty reply leaves the current list in place.
						    layout_list1.removeAllViews();
						}catch(Exception e){
							
						}
						for (int i = 0; i < ja.length(); i++) {
							JSONObject temp = ja.optJSONObject(i);
							int random = (int)(Math.random() * 1000);
							String filename = "myFriends"+temp.optInt("id")+random;
							// Passing listTx queues every server friend's avatar for download.
							// image_file is null because nothing is on disk yet.
							addItem1(listTx,temp.optInt("id"), temp.optString("name"), temp.optString("signature")
									, temp.optString("addreess2"), temp.optString("distance"), temp.optString("photo"),null,filename);
							ContentValues cv = new ContentValues();
							String userid = context.getSharedPreferences("person",
									Context.MODE_PRIVATE).getString("memberId", "");
							cv.put("my_id", userid);
							cv.put("friend_id",temp.optInt("id")+"");
							cv.put("nick_name",temp.optString("name")+"");
							cv.put("note_name", temp.optString("name")+"");
							cv.put("tx_url", temp.optString("photo")+"");
							cv.put("person_address", temp.optString("addreess"));
							cv.put("person_address_now", temp.optString("addreess2"));
							cv.put("person_note", temp.optString("signature")+"");
							cv.put("need_to_me", temp.optString("distance")+"");
							// tx_file is stored as the path the queued download will write, so a
							// later cache load can find the file.
							cv.put("tx_file", "/sdcard/wbw/img/"+filename+".png");
							sc.addData("my_friend", cv);
						}
						super.getImageThread(context, listTx);
					}
				}
			}catch (Exception e) {
				e.printStackTrace();
			}finally{
				// The loading dialog is closed whether parsing succeeded or failed.
				LoadingPublic.closeLoading();
			}
			break;
		}
	}
}

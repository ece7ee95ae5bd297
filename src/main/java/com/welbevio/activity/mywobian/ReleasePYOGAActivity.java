/*
 * Form for composing a post with text, pictures and two option choices. Pictures come from
 * PhotoGraphActivity, started in album or camera mode. Each result is decoded, appended to the
 * static listPhotos and shown as a thumbnail in rows of four, with the add-picture button kept
 * after the last thumbnail. Sending requires non-empty text, passes the text and both option
 * labels to the release service, and adds the picture count to "baskCount" in the "bask"
 * preferences. Touching the scroll view hides the keyboard and the option dropdown.
 */
package com.welbevio.activity.mywobian;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.welbevio.activity.MyActivity;
import com.welbevio.activity.PhotoGraphActivity;
import com.welbevio.activity.R;
import com.welbevio.activity.dialog.MyDialog;
import com.welbevio.service.impl.ReleasePYOGServiceImpl;
import com.welbevio.util.ControllActivity;
import com.welbevio.util.Tools;
import com.welbevio.widget.CriteriaQueryView;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/*
 *  发布拼要购信息
 * */
public class ReleasePYOGAActivity extends MyActivity implements OnClickListener,OnTouchListener{
	TextView title_button_text;
	ImageView title_button_back;
	FrameLayout title_button;
	EditText message;
	LinearLayout pictures_layout;
	/**
	 * Index 0 starts album mode and index 1 camera mode, matching the cases in showDialog.
	 */
	private String[] items = { "选择本地图片", "拍照" };
	ImageView person_pyoga_send_msg;
	/**
	 * Passed as request codes when starting PhotoGraphActivity. onActivityResult compares the
	 * returned result code against these values.
	 */
	public static int REQUEST_CODE = 1;
	public static int REQUEST_CODE2 = 2;
	/**
	 * Thumbnails in the current row, from 0 to 3. It is reset to 0 when a row fills at four.
	 */
	int countphoto = 0;
	/**
	 * One 90x90 params object with margins, shared by every thumbnail and the add button.
	 */
	LinearLayout.LayoutParams lp;
	LinearLayout pictures_layout_son;
	
	ScrollView scrollView;
	LinearLayout flayout;			//控件下拉布局
	TextView isShareT;
	TextView isShowT;
	LinearLayout isShare;
	LinearLayout isShow;
	TextView msg;
	CriteriaQueryView cqv;
	ReleasePYOGServiceImpl rpsi;
	/**
	 * Every picture added in this screen, in order. It is replaced with an empty list on each
	 * onCreate.
	 */
	public static List<Bitmap>listPhotos;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.release_pyoga);
		rpsi = new ReleasePYOGServiceImpl(this);
		listPhotos = new ArrayList<Bitmap>();
		lp = new LinearLayout.LayoutParams(90 , 90);
		lp.setMargins(10, 10, 0, 10);
		prepareView();
		init();
	}
	private void init() {
		// One dropdown over flayout, reused for both option lists, which are loaded on each click.
		cqv = new CriteriaQueryView(this,flayout,0,0,5);
		pictures_layout_son = new LinearLayout(this);
		// Each thumbnail row is 400 wide and as tall as its content.
		pictures_layout_son.setLayoutParams(new LinearLayout.LayoutParams(400, LayoutParams.WRAP_CONTENT));
		person_pyoga_send_msg = new ImageView(this);
		person_pyoga_send_msg.setImageResource(R.drawable.person_pyoga_send_msg);
		pictures_layout_son.addView(person_pyoga_send_msg);
		person_pyoga_send_msg.setLayoutParams(lp);
		pictures_layout.addView(pictures_layout_son);
		person_pyoga_send_msg.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showDialog();
			}
		});
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		System.out.println("requestCode:"+resultCode);
		// A result code of 2 means the image is read through the returned URI. A code of 1 means
		// the bitmap comes from the extras key "data". Any other code, or null data, adds nothing.
		if (REQUEST_CODE2 == resultCode && data!=null) { 
			Uri uri = data.getData();     
            ContentResolver cr = this.getContentResolver();     
            Bitmap photo;
			try {
				// The decoded image is compressed and rotated before it is shown and stored. Any
				// failure to open or decode it drops the photo with a message.
				InputStream in = cr.openInputStream(uri);
				photo = BitmapFactory.decodeStream(in);
				in.close();
				 photo = Tools.rotateImage(Tools.yaSuoBitmap(photo));
				 addView(photo);
			} catch (Exception e) {
				Toast.makeText(this, "图片读取失败", Toast.LENGTH_LONG).show();
			} 
		}else if (REQUEST_CODE == resultCode && data!=null) {
			Bundle bundle = data.getExtras();
			 System.out.println("bundle=="+bundle);
			 if (bundle != null) {
				Bitmap photo = (Bitmap) bundle.get("data");
				addView(photo);
			}else {
				Toast.makeText(this, "没有返回", Toast.LENGTH_LONG).show();
			}
		}
	}
	/**
	 * Inserts the thumbnail just before the add button in the current row. For example, in a row
	 * of three thumbnails plus the button, the fourth fills the row. The button then moves to a
	 * new row.
	 */
	private void addView(Bitmap photo) {
		countphoto ++;
		listPhotos.add(photo);
		ImageView iv = new ImageView(this);
		iv.setLayoutParams(lp);
		iv.setImageBitmap(photo);
		// Fourth picture: it goes at index 3, before the button. The button is removed, a fresh
		// row holding only the button is appended, and the counter restarts.
		if (countphoto%4 == 0) {
			pictures_layout_son.addView(iv, 3);
			pictures_layout_son.removeView(person_pyoga_send_msg);
			pictures_layout_son = new LinearLayout(ReleasePYOGAActivity.this);
			pictures_layout_son.setLayoutParams(new LinearLayout.LayoutParams(400, LayoutParams.WRAP_CONTENT));
			pictures_layout_son.addView(person_pyoga_send_msg);
			pictures_layout.addView(pictures_layout_son);
			countphoto = 0;
		}else {
			// With countphoto of 2, index 1 puts the second thumbnail after the first and before
			// the button.
			pictures_layout_son.addView(iv,countphoto-1);
		}
	}
	private void prepareView() {
		scrollView = (ScrollView) findViewById(R.id.scrollView);
		message = (EditText) findViewById(R.id.message);
		title_button_back = (ImageView) findViewById(R.id.title_button_back);
		title_button_text = (TextView) findViewById(R.id.title_button_text);
		title_button = (FrameLayout) findViewById(R.id.title_button);
		pictures_layout = (LinearLayout) findViewById(R.id.pictures_layout);
		flayout = (LinearLayout) findViewById(R.id.flayout);
		isShareT = (TextView) findViewById(R.id.isShareT);
		isShowT = (TextView) findViewById(R.id.isShowT);
		isShare = (LinearLayout) findViewById(R.id.isShare);
		isShow = (LinearLayout) findViewById(R.id.isShow);
		isShare.setOnClickListener(this);
		isShow.setOnClickListener(this);
		// Same view as message. isCanSend reads message, while sending reads msg.
		msg = (TextView) findViewById(R.id.message);
		title_button_text.setText("发送");
		title_button.setBackgroundResource(R.drawable.adress);
		title_button_back.setImageResource(R.drawable.back);
		title_button_back.setOnClickListener(this);
		title_button.setOnClickListener(this);
		
		scrollView.setOnTouchListener(this);
	}
	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.title_button_back:
			this.finish();
			break;
		case R.id.title_button:
			if (isCanSend()) {
				// Sends the trimmed text plus the labels currently shown in the two option text
				// views.
				rpsi.sendPYOG(""+msg.getText().toString().trim(), isShowT.getText().toString(),isShareT.getText().toString());
				// Adds this post's picture count to the stored total. For example, a stored 5 plus
				// 3 pictures saves 8.
				int count = this.getSharedPreferences("bask", MODE_PRIVATE).getInt("baskCount", 0);
				if (listPhotos!=null) {
					count += listPhotos.size();
				}
				this.getSharedPreferences("bask", MODE_PRIVATE).edit().putInt("baskCount", count).commit();
			}
			break;
		case R.id.isShare:
			// The shared dropdown is reloaded with these two labels and shown against isShareT.
			List<String> list = new ArrayList<String>();
			list.add("公开");
			list.add("仅自己可见");
			cqv.setList_areas(list);
			cqv.show(isShareT, 5);
			break;
		case R.id.isShow:
			List<String> list2 = new ArrayList<String>();
			list2.add("显示");
			list2.add("隐藏");
			cqv.setList_areas(list2);
			cqv.show(isShowT, 5);
			break;
		default:
			break;
		}
	}
	private boolean isCanSend() {
		boolean flag = true;
		// An empty message, or one made only of spaces (trimmed to nothing when sent), is rejected.
		if ("".equals(message.getText().toString().trim())){
			flag = false;
			MyDialog md = new MyDialog();
			md.requestDialog(this, "内容不能为空",false);
		}
		return flag;
	}
	private void showDialog() {
		new AlertDialog.Builder(this)
				.setTitle("添加图片")
				// 设置标题
				.setItems(items, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case 0: // 打开相册
							// The static isCreate is set before the start so PhotoGraphActivity
							// knows the mode: false for album, true for camera.
							PhotoGraphActivity.isCreate = false;
							Intent intent = new Intent();
							intent.setClass(ReleasePYOGAActivity.this, PhotoGraphActivity.class);
							/* 取得相片后返回本画面 */
							ControllActivity.startActivityForResult(ReleasePYOGAActivity.this, intent,REQUEST_CODE);
							break;
						case 1: // 拍照
							PhotoGraphActivity.isCreate = true;
							Intent i2 = new Intent();
							i2.setClass(ReleasePYOGAActivity.this, PhotoGraphActivity.class);
							ControllActivity.startActivityForResult(ReleasePYOGAActivity.this, i2,REQUEST_CODE2);
							break;
						default:
							break;
						}
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).show();
	}
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Any exception here is ignored. Returning false leaves the touch unconsumed, so the
		// scroll view still scrolls.
		try {
			Tools.closeKey(this);
			cqv.disShow();
		} catch (Exception e) {
		}
		return false;
	}

}

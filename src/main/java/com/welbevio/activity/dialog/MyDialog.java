package com.welbevio.activity.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.welbevio.activity.R;
import com.welbevio.activity.address.PersonInformActivity;
import com.welbevio.activity.mywobian.MyInformActivity;
import com.welbevio.listeners.DialogOnclickListener;
import com.welbevio.service.impl.FriendsValidateServiceImpl;
import com.welbevio.util.ControllActivity;

import java.io.File;
import java.util.HashMap;

/**
 * 公共对话框：提示框、确认框、二选一框和上传进度框
 */
public class MyDialog {
	/** 对话框类型 */
	static final int DIALOG = 0;
	static final int REQUEST = 1;
	static final int DIALOG3 = 3;

	/** 等待显示的对话框，按编号交给DialogActivity */
	private static HashMap<Integer, MyDialog> dialogs = new HashMap<Integer, MyDialog>();
	private static int nextId = 0;

	String key, value;
	Context context;
	int type, whos;
	boolean isClose;
	String msg, title, choice1, choice2;

	/** 上传进度框 */
	public Dialog dialog2;

	public MyDialog() {
	}

	public MyDialog(String key, String value) {
		this.key = key;
		this.value = value;
	}

	/**
	 * 确认框，点击结果交给DialogOnclickListener
	 */
	public void dialog(Activity context, int whos, String msg, String title) {
		this.whos = whos;
		this.msg = msg;
		this.title = title;
		show(context, DIALOG);
	}

	/**
	 * 提示框
	 */
	public void requestDialog(Context context, String msg) {
		requestDialog(context, msg, false);
	}

	/**
	 * 提示框
	 * 
	 * @param isClose
	 *            点击确定后关闭调用的Activity
	 */
	public void requestDialog(Context context, String msg, boolean isClose) {
		this.msg = msg;
		this.title = "提示";
		this.isClose = isClose;
		show(context, REQUEST);
	}

	/**
	 * 二选一对话框(whos 1:拍照/相册 6:删除好友/查看好友信息)
	 */
	public void dialog3(Activity context, int whos, String choice1,
			String choice2, String title) {
		this.whos = whos;
		this.choice1 = choice1;
		this.choice2 = choice2;
		this.title = title;
		show(context, DIALOG3);
	}

	/**
	 * 上传进度框
	 * 
	 * @return 含message和progressBar的视图
	 */
	public View progressBarDialog(Context context, int count) {
		View v = LayoutInflater.from(context).inflate(R.layout.my_dialog4, null);
		((TextView) v.findViewById(R.id.title)).setText("上传图片(共" + count + "张)");
		((TextView) v.findViewById(R.id.message)).setText("正在上传第1张图片");
		dialog2 = new Dialog(context, R.style.dialog);
		dialog2.setContentView(v);
		dialog2.setCancelable(false);
		dialog2.show();
		return v;
	}

	private void show(Context context, int type) {
		this.context = context;
		this.type = type;
		Intent intent = new Intent(context, DialogActivity.class);
		intent.putExtra("id", put(this));
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	private static synchronized int put(MyDialog md) {
		nextId++;
		dialogs.put(nextId, md);
		return nextId;
	}

	private static synchronized MyDialog get(int id) {
		return dialogs.get(id);
	}

	private static synchronized void remove(int id) {
		dialogs.remove(id);
	}

	/**
	 * 二选一的处理
	 * 
	 * @param which
	 *            1:第一项 2:第二项
	 */
	private void choose(int which) {
		Activity activity = (Activity) context;
		switch (whos) {
		case 1:
			if (which == 1) {
				// 拍照,照片存到MyInformActivity读取的位置
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				File file = new File(Environment.getExternalStorageDirectory(),
						MyInformActivity.IMAGE_FILE_NAME);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
				ControllActivity.startActivityForResult(activity, intent,
						MyInformActivity.CAMERA_REQUEST_CODE);
			} else {
				// 从相册选取
				Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
				intent.setType("image/*");
				ControllActivity.startActivityForResult(activity, intent,
						MyInformActivity.IMAGE_REQUEST_CODE);
			}
			break;
		case 6:
			if (which == 1) {
				new FriendsValidateServiceImpl(activity).deleteFriend(value);
			} else {
				ControllActivity.personActivity(activity,
						PersonInformActivity.class, key, value);
			}
			break;
		}
	}

	/**
	 * 对话框界面
	 */
	public static class DialogActivity extends Activity implements
			View.OnClickListener {
		int id;
		MyDialog md;

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			id = getIntent().getIntExtra("id", 0);
			md = get(id);
			if (md == null) {
				finish();
				return;
			}
			if (md.type == DIALOG3) {
				setContentView(R.layout.my_dialog3);
				((TextView) findViewById(R.id.buttonT1)).setText(md.choice1);
				((TextView) findViewById(R.id.buttonT2)).setText(md.choice2);
				findViewById(R.id.lButton1).setOnClickListener(this);
				findViewById(R.id.lButton2).setOnClickListener(this);
				findViewById(R.id.cancle).setOnClickListener(this);
			} else {
				setContentView(R.layout.my_dialog);
				((TextView) findViewById(R.id.message)).setText(md.msg);
				Button ok = (Button) findViewById(R.id.ok);
				Button cancle = (Button) findViewById(R.id.cancle);
				if (md.type == DIALOG) {
					// 监听结束的是本对话框
					DialogOnclickListener listener = new DialogOnclickListener(this, md.whos);
					ok.setOnClickListener(listener);
					cancle.setOnClickListener(listener);
				} else {
					cancle.setVisibility(View.GONE);
					ok.setOnClickListener(this);
				}
			}
			((TextView) findViewById(R.id.title)).setText(md.title);
		}

		@Override
		public void onClick(View v) {
			finish();
			switch (v.getId()) {
			case R.id.ok:
				if (md.isClose && md.context instanceof Activity) {
					((Activity) md.context).finish();
				}
				break;
			case R.id.lButton1:
				md.choose(1);
				break;
			case R.id.lButton2:
				md.choose(2);
				break;
			}
		}

		@Override
		protected void onDestroy() {
			super.onDestroy();
			if (isFinishing()) {
				remove(id);
			}
		}
	}
}

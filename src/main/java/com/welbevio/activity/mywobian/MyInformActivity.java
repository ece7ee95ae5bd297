/*
 * Shows and edits the user's profile: name, age, intro, address, sex and avatar. onCreate builds
 * the handler on the UI thread, binds views, then creates the service and a CriteriaQueryView
 * picker in flayout, and init fills the views from stored data. Typing or opening a picker sets
 * isUpdate and turns the title button into a save button. Saving runs MyUpdateInfoThread, which
 * reports back through handler with arg1 2; avatar uploads report with arg1 1. Leaving with
 * unsaved edits opens a save prompt instead of closing.
 */
package com.welbevio.activity.mywobian;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.welbevio.activity.MyActivity;
import com.welbevio.activity.R;
import com.welbevio.activity.dialog.LoadingPublic;
import com.welbevio.activity.dialog.MyDialog;
import com.welbevio.activity.showimage.ShowImage;
import com.welbevio.service.impl.MyInformServiceImpl;
import com.welbevio.util.ControllActivity;
import com.welbevio.util.FileUtil;
import com.welbevio.util.GetInforms;
import com.welbevio.util.Tools;
import com.welbevio.widget.CriteriaQueryView;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * One instance handles view clicks, typing in the name, age and intro fields, and touches on the
 * scroll view.
 */
public class MyInformActivity extends MyActivity implements View.OnClickListener, TextWatcher, View.OnTouchListener{
    /* 头像文件 */
    public static final String IMAGE_FILE_NAME = "faceImage.jpg";
    /* 请求码*/
    public static final int IMAGE_REQUEST_CODE = 0;
    public static final int CAMERA_REQUEST_CODE = 1;
    public static final int RESULT_REQUEST_CODE = 2;
    /**
     * True once anything has changed since loading or the last successful save; it decides whether
     * leaving prompts to save.
     */
    public boolean isUpdate=false;
    EditText my_name,my_intro;
	TextView my_adress,my_sex,my_age;
	CriteriaQueryView cqv;
	LinearLayout my_adressf,my_sexf,flayout,my_agef;
	ScrollView scrollView;
	TextView title_button_text;
	ImageView faceImage;
	LinearLayout set_tx;
	MyInformServiceImpl misi;
	AlertDialog dialog;
	Handler handler;
	/**
	 * Static reference set in onCreate, used by the worker threads and the image viewer.
	 */
	public static MyInformActivity context;
	
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.my_infrom);
		super.setMyTitle(true, "我的个人信息");
		// The no-argument Handler binds to the current thread's looper, so creating it here in
		// onCreate lets handleMessage update views and show toasts.
		initMyHandler();
		prepareView();
		context=this;
        misi=new MyInformServiceImpl(this);
        // Created after prepareView because it needs flayout as its container.
        cqv = new CriteriaQueryView(this, flayout, 0, 0, 2);
		init();
    }

    private void init(){
    	// Text watchers are added only after this call returns, so text it sets before returning
    	// does not mark the form as edited.
    	misi.getSqliteMyInfo(my_name,my_age,my_intro,my_adress,my_sex,faceImage);
    	my_name.addTextChangedListener(this);
    	my_age.addTextChangedListener(this);
    	my_intro.addTextChangedListener(this);
    }
    
    private void prepareView() {
    	scrollView=(ScrollView) findViewById(R.id.scrollView);
		flayout=(LinearLayout) findViewById(R.id.flayout);
		my_adressf=(LinearLayout) findViewById(R.id.my_adressf);
		my_sexf=(LinearLayout) findViewById(R.id.my_sexf);
		my_adress=(TextView) findViewById(R.id.my_adress);
		my_sex=(TextView) findViewById(R.id.my_sex);
		faceImage=(ImageView) findViewById(R.id.faceImage);
		set_tx=(LinearLayout) findViewById(R.id.set_tx);
		title_button_text=(TextView) findViewById(R.id.title_button_text);
		my_name=(EditText) findViewById(R.id.my_name);
		my_age=(TextView) findViewById(R.id.my_age);
		my_intro=(EditText) findViewById(R.id.my_intro);
		my_agef=(LinearLayout) findViewById(R.id.my_agef);
		
		my_adressf.setOnClickListener(this);
		my_sexf.setOnClickListener(this);
		set_tx.setOnClickListener(this);
		my_agef.setOnClickListener(this);
		title_button_text.setOnClickListener(this);
		findViewById(R.id.title_button_back).setOnClickListener(this);
		scrollView.setOnTouchListener(this);
		faceImage.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.set_tx:	//设置头像(dialog类型：1,拍照，从手机相册选取)
			MyDialog mdl=new MyDialog();
			mdl.dialog3(this, 1, "拍照", "从手机相册选取", "提示");
			break;
		case R.id.faceImage:
			// Opens the avatar full size, using the URL the service holds.
			ShowImage.startImageActivity(context, misi.getMyTxUrl());
			break;
		case R.id.my_sexf:
			cqv.setList_areas(GetInforms.getDefault(4));
			cqv.show(my_sex,1);
			setTitleButton();
			// The form counts as edited as soon as a picker opens, even if nothing is chosen.
			isUpdate=true;
			break;
		case R.id.my_agef:
			// Age choices are "0" through "119", i.e. 120 entries.
			List<String> list=new ArrayList<String>();
			for(int i=0;i<120;i++)
				list.add(i+"");
			cqv.setList_areas(list);
			cqv.show(my_age, 5);
			setTitleButton();
			isUpdate=true;
			break;
		case R.id.my_adressf:
			cqv.setList_areas(GetInforms.getProvinces(this));
			cqv.show(my_adress, 0);
			setTitleButton();
			isUpdate=true;
			break;
		
			
		case R.id.title_button_back:
			isGiveUp();
			break;
		case R.id.title_button_text:
			// Saves even when isUpdate is false.
			new MyUpdateInfoThread().start();
			break;
		default:
			break;
		}
	}
	
	/** 启动更新个人信息线程 */
	public void startMyThread(){
		// Runs the same save as the title button, for callers holding the activity.
		new MyUpdateInfoThread().start();
	}
    /** 更新个人信息线程类*/
    class MyUpdateInfoThread extends Thread {
		@Override
		public void run() {
			super.run();
			// The loading indicator is closed by the handler when the arg1 2 reply arrives.
			LoadingPublic.startLoading(context);
			// The service reads the current field values and replies to handler: arg2 1 means
			// success, 2 means failure.
			misi.updateSqliteInfo(my_name,my_age,my_intro,my_adress,my_sex,handler);
		}
	}
	
    /** 更新头像线程类*/
    class UpdateTxThread extends Thread {
    	String myid;Bitmap photo;
    	public UpdateTxThread(String myid,Bitmap photo){
    		this.myid=myid;
    		this.photo=photo;
    	}
		@Override
		public void run() {
			super.run();
			LoadingPublic.startLoading(context);
			// The bitmap is written to a file named after myid; the matching path
			// FileUtil.imageFilePath + myid + ".png" goes to the service.
			File file=FileUtil.saveMyBitmap(myid, photo);
			System.out.println("myid:"+myid);
			try {
				misi.updateSqliteTx(FileUtil.imageFilePath+myid+".png", file,handler,photo);
			} catch (Exception e) {
				// Any failure is reported as arg1 1, arg2 2, so the handler closes the loading
				// indicator and shows the failure toast.
				handler.sendMessage(handler.obtainMessage(0, 1, 2));
			}
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d("aaaa","2====+_+_+_+_+===="+requestCode+"-----0");
		// 结果码不等于取消时候
		if (resultCode != RESULT_CANCELED) {
			switch (requestCode) {
			case IMAGE_REQUEST_CODE:
				startPhotoZoom(data.getData(), requestCode);
				break;
			case CAMERA_REQUEST_CODE:
				if (Tools.hasSdcard()) {
					// The camera result is read from the fixed file at the external storage root,
					// not from data.
					File tempFile = new File(Environment.getExternalStorageDirectory(), IMAGE_FILE_NAME);
					startPhotoZoom(Uri.fromFile(tempFile), requestCode);
				} else {
					Toast.makeText(MyInformActivity.this, "未找到存储卡，无法存储照片！",Toast.LENGTH_LONG).show();
				}

				break;
			case RESULT_REQUEST_CODE:
				if (data != null) {
					Log.d("aaaa","+_+_+_+_data!=null");
				}
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * 裁剪图片方法实现
	 * 
	 * @param uri
	 */
	public void startPhotoZoom(Uri uri, int requestCode) {
		// The chosen image goes to ClipTxActivity for cropping, with extra selected = 2.
		Intent intent = new Intent(this,ClipTxActivity.class);
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("selected", 2);
		ControllActivity.startActivity(this, intent);
	}
	
	/**
	 * 保存裁剪之后的图片数据
	 * 
	 * @param data
	 */
	private void getImageToView(Intent data) {
		Bundle extras = data.getExtras();
		if (extras != null) {
			Bitmap photo = extras.getParcelable("data");
			saveImage(photo);
		}
	}
	/** 保存设置的头像*/
	public void saveImage(Bitmap photo){
		Drawable drawable = new BitmapDrawable(photo);
		faceImage.setImageDrawable(drawable);
		// Builds the file id from "wbw", the formatted current time and an int from 0 to 999, so
		// two saves in the same second rarely share a name.
		String myid = "wbw"+DateFormat.format("yyyyMMddhhmmsssss", new Date()).toString()+(int)(Math.random()*1000);
		new UpdateTxThread(myid, photo).start();
	}
	
	private void setTitleButton(){
		// Marks unsaved changes; cleanTitleButton undoes this after a successful save.
		title_button_text.setBackgroundResource(R.drawable.adress);
		title_button_text.setText("保存");
	}
	private void cleanTitleButton(){
		title_button_text.setBackgroundColor(Color.parseColor("#e0000000"));
		title_button_text.setText("");
	}
    
    private void initMyHandler(){
    	handler = new Handler() {
			@Override
			public void handleMessage(Message msg) { 
				super.handleMessage(msg);
				int arg1 = msg.arg1;
				int arg2 = msg.arg2;
				switch (arg1) {
				case 1: // 头像请求后回复
					LoadingPublic.closeLoading();
					if (arg2 == 2) {
						Toast.makeText(MyInformActivity.this, "更改失败", 10)
								.show();
					} else if (arg2 == 1) {
						Toast.makeText(MyInformActivity.this, "更改成功", 10)
								.show();
					}
					break;
				case 2: //个人信息请求后回复
					LoadingPublic.closeLoading();
					if (arg2 == 1) {
						// Cleared before finish so the closing screen no longer counts as edited.
						isUpdate=false;
						cleanTitleButton();
						Toast.makeText(MyInformActivity.this, "更改成功", 10)
								.show();
						finish();
					} else if (arg2 == 2) {
						Toast.makeText(MyInformActivity.this, "更改失败", 10)
								.show();
					}
					break;
				}
			}
		};
    }
    
    
    public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Repeat count 0 means a held back key opens the save prompt only once. The key is
		// consumed so the screen stays open behind the prompt; without edits MyActivity closes it.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0 && isUpdate) {
			isGiveUp();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * With edits, shows dialog type 3 asking whether to save; otherwise closes at once.
	 */
	private void isGiveUp(){
		if (isUpdate) {
			MyDialog md=new MyDialog();
			md.dialog(this, 3, "是否保存个人信息?", "提示");
		}else{
			finish();
		}
	}
	@Override
	public void afterTextChanged(Editable s) {
		
	}
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		
	}
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Any change in name, age or intro, including a deletion, marks the form as edited.
		isUpdate=true;
		setTitleButton();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		try {
			// Touching the scroll area hides the keyboard and the picker; failures are ignored,
			// and returning false lets the scroll go on.
			Tools.closeKey(this);
			cqv.disShow();
		} catch (Exception e) {
		}
		return false;
	}
	
}

/*
 * Shows a shop's specialty goods as a grid of three tiles per row, each an image above a name, and
 * opens a full-screen browser when a tile is tapped. onCreate sets up the views and a main-thread
 * Handler, then starts MyThread, which fills the static list in the background and posts arg1 0.
 * The handler then removes the spinner and calls init, which builds the rows and asks gisi to
 * fetch images for the url/view pairs in listUrl. Messages with arg1 7766 pass their HashMap to
 * setImageBit. The static list is read directly by ShopsSpecialtyBrowseActivity, so it must be
 * filled before a tile is tapped.
 */
package com.welbevio.activity.serchwobian;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welbevio.activity.MyActivity;
import com.welbevio.activity.R;
import com.welbevio.bean.Goods;
import com.welbevio.service.impl.GetImageServiceImpl;
import com.welbevio.service.impl.ShopsSpecialtyServiceImpl;
import com.welbevio.util.ControllActivity;
import com.welbevio.widget.MyImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 本店特色
 * 
 */
public class ShopsSpecialtyActivity extends MyActivity implements
		OnClickListener {
	/**
	 * Static so ShopsSpecialtyBrowseActivity can index into the same goods by the position it
	 * receives.
	 */
	public static List<Goods> list = null;
	ShopsSpecialtyServiceImpl sssi = new ShopsSpecialtyServiceImpl();
	GetImageServiceImpl gisi = new GetImageServiceImpl();
	Handler handler;
	LinearLayout flayout;
	public static ShopsSpecialtyActivity context;
	public static List<Bitmap> listbt;// 压缩图
	ProgressBar loading;// 转转菊
	/**
	 * Each map pairs a "url" String with the "iv" MyImageView that should show it, in the same
	 * order as list.
	 */
	List<HashMap<String, Object>> listUrl;// 图片地址及对应的图片组件
	RelativeLayout rl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.shops_specialty_list);
		context = this;

		super.setMyTitle(true, "本店特色");
		list = new ArrayList<Goods>();
		listUrl = new ArrayList<HashMap<String, Object>>();
		listbt = new ArrayList<Bitmap>();
		prepareView();
		// The handler is assigned before MyThread starts, because the thread posts to it when
		// loading ends.
		handler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);
				int arg = msg.arg1;
				if (arg == 0) {
					myRemoveView(rl, loading);
					init();
				} else if (arg == 7766) {// 图片获取完成
					gisi.setImageBit(ShopsSpecialtyActivity.this,
							(HashMap<String, Object>) msg.obj);
				}
			};
		};

		MyThread mt = new MyThread();
		mt.start();// 启动线程

	}

	private void init() {
		// ll is the row being filled; it is handed to flayout and replaced after every third tile.
		LinearLayout ll = new LinearLayout(this);
		for (int i = 0; i < list.size(); i++) {

			LinearLayout itemLayout = new LinearLayout(this);
			itemLayout.setOrientation(LinearLayout.VERTICAL);
			// Tiles are 200x200 with weight 1, so the tiles in a row share its width equally.
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(200,
					200, 1);
			LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.FILL_PARENT, 1);
			itemLayout.setLayoutParams(lp);
			itemLayout.setPadding(5, 5, 5, 5);

			MyImageView iv = new MyImageView(this, false);
			iv.setLayoutParams(lp2);
			iv.setBackgroundResource(R.drawable.tx);
			HashMap<String, Object> hm = new HashMap<String, Object>();
			// Concatenating with "" makes the stored url a String whatever getZoomOut returns.
			hm.put("url", list.get(i).getZoomOut() + "");
			hm.put("iv", iv);
			listUrl.add(hm);

			TextView tv = new TextView(this);
			tv.setLayoutParams(new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT, 0));
			tv.setBackgroundColor(Color.parseColor("#472208"));
			tv.setTextColor(Color.WHITE);
			tv.setText(list.get(i).getGoods_name());
			tv.setGravity(Gravity.CENTER);

			itemLayout.addView(iv);
			itemLayout.addView(tv);

			// The view id is the item's index, and onClick passes it on as the "position" extra.
			itemLayout.setId(i);
			itemLayout.setOnClickListener(this);

			ll.addView(itemLayout);

			// 每行三个，最后一行不足三个时用空布局补齐
			if ((i + 1) % 3 == 0) {
				flayout.addView(ll);
				ll = new LinearLayout(this);
			} else if (((i + 1) == list.size()) && (((i + 1) % 3) != 0)) {
				// Number of filler cells for the last row. For example, 7 items end at i=6, so
				// (i+1)%3=1 and fillers=2.
				int fillers = (3 - ((i + 1) % 3));
				for (int j = 0; j < fillers; j++) {
					LinearLayout filler = new LinearLayout(this);
					// Fillers reuse lp, so a short last row keeps the same cell widths as full
					// rows.
					filler.setLayoutParams(lp);
					ll.addView(filler);
				}
				flayout.addView(ll);
			}

		}

		// Runs only after every ImageView exists, so each url in listUrl already has its target
		// view.
		gisi.getImages(this, listUrl, handler);
	}

	/**
	 * 初始化组件
	 */
	private void prepareView() {
		loading = (ProgressBar) findViewById(R.id.progressBar);
		flayout = (LinearLayout) findViewById(R.id.flayout);
		rl = (RelativeLayout) findViewById(R.id.rl);
	}

	// 线程
	class MyThread extends Thread {
		public void run() {
			super.run();
			// Falls back to id 1 when no "id" extra is present, and fills the shared list in
			// place.
			int id = getIntent().getIntExtra("id", 1);
			sssi.getShopsSpecialtyList(list, id, 0);
			Message msg = new Message();
			msg.arg1 = 0;
			handler.sendMessage(msg);
		}
	}

	@Override
	public void onClick(View v) {
		// Any id other than the back button is taken as a tile index.
		int id = v.getId();
		if (id == R.id.title_button_back) {
			finish();
		} else {
			Intent intent = new Intent();
			intent.putExtra("position", id);// 位置
			intent.setClass(ShopsSpecialtyActivity.this,
					ShopsSpecialtyBrowseActivity.class);
			ControllActivity.startActivity(this, intent);

		}
	}

	/**
	 * 移除组件
	 * 
	 * @param descLayout
	 * @param descView
	 */
	private void myRemoveView(ViewGroup descLayout, View descView) {
		// Exceptions from the removal are swallowed, so a failed removal leaves the spinner in
		// place but does not stop init.
		try {
			descLayout.removeView(descView);
		} catch (Exception e) {
		}
	}
}

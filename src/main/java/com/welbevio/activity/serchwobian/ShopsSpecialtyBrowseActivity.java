/*
 * Pages through the goods held in ShopsSpecialtyActivity.list in a full-screen Gallery, starting
 * at the "position" extra. The title shows the name of the selected item. The details button opens
 * GoodsDetailActivity, and a view whose id is BUY_NOW_ID opens MyOrderActivity. Both pass the
 * goods at the current position.
 */
package com.welbevio.activity.serchwobian;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;

import com.welbevio.activity.MyActivity;
import com.welbevio.activity.R;
import com.welbevio.activity.order.MyOrderActivity;
import com.welbevio.adapter.Gallery2Adapter;
import com.welbevio.bean.Goods;

import java.util.List;

/**
 * 本店特色 满屏浏览
 * 
 */
public class ShopsSpecialtyBrowseActivity extends MyActivity implements
		OnClickListener {
	Gallery myGallery;
	/**
	 * Tracks the Gallery's current selection, so both buttons act on the item on screen.
	 */
	int position = 0;
	ImageView title_button_back;
	TextView title_button_text, title_text;
	FrameLayout title_button;
	List<Goods> list;
	/**
	 * onClick treats any view carrying this id as the buy-now button.
	 */
	public static int BUY_NOW_ID = 548231;// 立即抢购id
	public static ShopsSpecialtyBrowseActivity context;// 本类上下文

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.shops_specialty_browse);
		context = this;
		// The reference is shared, not copied, so this screen sees whatever that static list holds
		// at creation.
		list = ShopsSpecialtyActivity.list;
		position = getIntent().getIntExtra("position", 0);

		prepareView();
	}

	private void prepareView() {
		myGallery = (Gallery) findViewById(R.id.myGallery);
		myGallery.setAdapter(new Gallery2Adapter(this, list));
		// The position must be a valid index into list, because it is also used to read the first
		// title below.
		myGallery.setSelection(position);
		myGallery.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int index, long id) {
				// Keeps position in step with swipes, so later clicks pick the visible goods.
				position = index;
				Goods g = list.get(index);
				System.out.println("g===" + g);
				title_text.setText(g.getGoods_name() + "");
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		title_text = (TextView) findViewById(R.id.title_text3);
		// Sets the first title directly from the intent position rather than waiting for a
		// selection callback.
		title_text.setText(list.get(position).getGoods_name() + "");
		title_button_back = (ImageView) findViewById(R.id.title_button_back);
		title_button_back.setImageResource(R.drawable.back);
		title_button_back.setOnClickListener(this);
		title_button_text = (TextView) findViewById(R.id.title_button_text);
		title_button = (FrameLayout) findViewById(R.id.title_button);
		title_button.setBackgroundResource(R.drawable.adress);
		title_button.setOnClickListener(this);
		title_button_text.setText("详情");
	}

	@Override
	public void onClick(View v) {
		System.out.println("点击-----------");
		int id = v.getId();
		if (id == R.id.title_button_back) {
			finish();
		} else if (id == R.id.title_button) {// 商品详情
			Intent intent = new Intent();
			// Passing a Goods as an extra means Goods is Serializable or Parcelable.
			intent.putExtra("good", list.get(position));
			intent.setClass(this, GoodsDetailActivity.class);
			startActivity(intent);
		} else if (id == BUY_NOW_ID) {// 立即抢购
			Intent intent = new Intent();
			intent.setClass(this, MyOrderActivity.class);
			intent.putExtra("goods", list.get(position));
			startActivity(intent);

		}
	}
}

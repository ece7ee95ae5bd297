package com.welbevio.activity.serchwobian;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Gallery;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welbevio.activity.MyActivity;
import com.welbevio.activity.R;
import com.welbevio.activity.dialog.MyDialog;
import com.welbevio.adapter.GalleryAdapter;
import com.welbevio.bean.Goods;
import com.welbevio.service.impl.GoodsDetailServiceImpl;
import com.welbevio.util.ControllActivity;
import com.welbevio.widget.FlowIndicator;

import java.util.ArrayList;
import java.util.List;

/**
 * 商品详细
 *
 */
public class GoodsDetailActivity extends MyActivity implements OnClickListener {

	Gallery goods_gallery;
	public GalleryAdapter mGalleryAdapter=null;	
	public List<Bitmap> templist;
	public static LinearLayout comments;
	public static TextView phone_num;
	public static TextView comment_count;
	FlowIndicator mMyView;
	LinearLayout call_phone;
	LinearLayout sendChat;
	public static TextView sellcount;
	public static Goods goods=null;
	
	public static TextView good_note_text;
	public static TextView good_note_title;
	public static GoodsDetailActivity context = null;
	public static TextView sellPrice;
	public static TextView discountPrice;
	
	GoodsDetailServiceImpl gdsi=null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.goods_detail);

		context = this;
		super.setMyTitle(true,"商品详情");
		gdsi=new GoodsDetailServiceImpl(this);
		prepareView();
		init();
	}
	
	private void init(){
		goods=(Goods) this.getIntent().getSerializableExtra("good");	
		if(null!=goods){
			gdsi.getInfo(this,goods.getProductId());
		}
		
	}
	
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.title_button_back:
			finish();
			break;
		case R.id.call_phone:
			Uri uri = Uri.parse("tel:"+phone_num.getText().toString());
			Intent it = new Intent(Intent.ACTION_DIAL, uri);
			ControllActivity.startActivity(this, it);
			break;
		case R.id.sendChat:
			new MyDialog().requestDialog(GoodsDetailActivity.this, "正在开发中");
			break;
		}
	}
	
	
	private void prepareView(){
		goods_gallery=(Gallery) findViewById(R.id.goods_gallery);
		comments=(LinearLayout) findViewById(R.id.comments);
		call_phone=(LinearLayout) findViewById(R.id.call_phone);
		phone_num=(TextView) findViewById(R.id.phone_num);
		mMyView = (FlowIndicator) findViewById(R.id.myView);
		comment_count=(TextView) findViewById(R.id.comment_count);
		sellcount=(TextView) findViewById(R.id.sellcount);
		sendChat=(LinearLayout) findViewById(R.id.sendChat);
		
		//商品介绍
		good_note_title=(TextView) findViewById(R.id.good_note_title);
		good_note_text=(TextView) findViewById(R.id.good_note_text);
		//价格
		sellPrice=(TextView) findViewById(R.id.sellPrice);
		discountPrice=(TextView) findViewById(R.id.discountPrice);

		//商品图片
		templist = new ArrayList<Bitmap>();
		mGalleryAdapter = new GalleryAdapter(this, templist);
		gdsi.setmGalleryAdapter(mGalleryAdapter);
		gdsi.setTemplist(templist);
		
		goods_gallery.setAdapter(mGalleryAdapter);
		mMyView.setCount(3);
		goods_gallery.setOnItemSelectedListener(new OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				mMyView.setSeletion(position);
			}

			public void onNothingSelected(AdapterView<?> parent) {
			
			}
		});
		
		sendChat.setOnClickListener(this);
		call_phone.setOnClickListener(this);
		//设置中划线
		sellPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
		
	}
	
}

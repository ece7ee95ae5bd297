/*
 * Shows a shop's details screen: a title bar, text fields, and an image gallery with a
 * FlowIndicator that follows the selected image. prepareView creates an empty bitmap list and its
 * GalleryAdapter as public static fields, then ShopsInformServiceImpl loads the shop by the
 * "shopId" extra. Because those fields are static, other code can fill the list and refresh the
 * adapter.
 */
package com.welbevio.activity.serchwobian;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.TextView;

import com.welbevio.activity.MyActivity;
import com.welbevio.activity.R;
import com.welbevio.adapter.GalleryAdapter;
import com.welbevio.service.impl.ShopsInformServiceImpl;
import com.welbevio.widget.FlowIndicator;

import java.util.ArrayList;
import java.util.List;

public class ShopsInformActivity extends MyActivity{

	FlowIndicator mMyView;
	TextView shops_title;
	TextView shops_abstract;  
	TextView shops_information;
	/**
	 * Static and replaced with a new list on each prepareView, so a newer instance of this screen
	 * replaces the list and adapter of an older one.
	 */
	public static List<Bitmap> templist;
	public static GalleryAdapter mGalleryAdapter;
	Gallery goods_gallery;
	ShopsInformServiceImpl sisi;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.shops_inform);
		super.setMyTitle(true, "商家详情");
		sisi=new ShopsInformServiceImpl(this);
		prepareView();
		// A missing "shopId" extra gives 0.
		int shopId=getIntent().getIntExtra("shopId", 0);
		// Runs after prepareView so the static list and adapter already exist when the shop data
		// is loaded.
		sisi.getShopInfo(shopId);
	}
	private void prepareView() {
		mMyView=(FlowIndicator)findViewById(R.id.myView);// 定义FlowIndicator对象。 
		goods_gallery=(Gallery)findViewById(R.id.goods_gallery);
		shops_title=(TextView)findViewById(R.id.name);
		shops_abstract=(TextView)findViewById(R.id.shops_abstract);
		shops_information=(TextView)findViewById(R.id.shops_information);
		templist=new ArrayList<Bitmap>();
		mGalleryAdapter=new GalleryAdapter(this,templist);
        // The indicator is fixed at three positions, whatever the number of images.
        mMyView.setCount(3);
		goods_gallery.setAdapter(mGalleryAdapter);
		goods_gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Keeps the indicator in step with the gallery's selected image.
				mMyView.setSeletion(position);// 设置选中项
			}

			public void onNothingSelected(AdapterView<?> parent) {
			}

			});
	}

}

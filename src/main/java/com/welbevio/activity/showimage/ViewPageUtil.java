package com.welbevio.activity.showimage;

import android.app.Activity;
import android.view.View;

import com.welbevio.widget.MyViewPager;

import java.util.ArrayList;

/**
 * 把图片页放进MyViewPager并显示起始页
 */
public class ViewPageUtil {
	MyViewPager vp;
	ArrayList<View> pages;
	int startIndex;

	public ViewPageUtil(Activity context, MyViewPager vp, ArrayList<View> pages, int startIndex) {
		this.vp = vp;
		this.pages = pages;
		this.startIndex = startIndex;
	}

	public void createVp() {
		vp.setPages(pages);
		vp.setCurrentItem(startIndex);
	}
}

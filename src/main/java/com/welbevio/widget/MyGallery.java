/*
 * Gallery that intercepts every touch event, so its child views never receive touches; the
 * superclass result is only printed.
 */
package com.welbevio.widget;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.Gallery;

public class MyGallery extends Gallery{

	public MyGallery(Context context) {
		super(context);
	}
	@Override
	 public boolean onInterceptTouchEvent(MotionEvent ev){
	  boolean flag=super.onInterceptTouchEvent(ev);
	  System.out.println("flag====="+flag);
	  return true;
	 }
	}

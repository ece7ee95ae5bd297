/*
 * Helpers that show a bitmap in an image view. The static setImage picks a target size from the
 * view, or from the screen size stored in the "location" preferences, and sets one uniform scale
 * matrix. An instance instead hands a MyImageView its size and attaches a touch listener whose
 * mode field turns down, second-finger, move and up events into the view's drag and scale calls.
 */
package com.welbevio.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.welbevio.widget.MyImageView;

public class ImageUtil {
	private static final int NULL=0;	
	private static final int DRAG=10;//拖拽
	private static final int SCALE=11;//缩放
	private int mode;	
	private float mStartX;//起点

	
	

	/**
	 * The size comes from the laid-out size first, then the measured size, then the stored screen
	 * size; a width of 0 moves on to the next source.
	 */
	public static void setImage(Context context,ImageView im,Bitmap bt){
		int w = View.MeasureSpec.makeMeasureSpec(0,   
				   View.MeasureSpec.UNSPECIFIED);   
				   int h = View.MeasureSpec.makeMeasureSpec(0,   
				   View.MeasureSpec.UNSPECIFIED);   
				   im.measure(w, h);   
				   	int  ImageViewW= im.getWidth();
					int  ImageViewH= im.getHeight();
					if(ImageViewW==0){
						ImageViewW=im.getMeasuredWidth();
						ImageViewH=im.getMeasuredHeight();
					}
					if(ImageViewW==0){
						ImageViewW=context.getSharedPreferences("location", Context.MODE_PRIVATE).getInt("widthPixels", 0);
						ImageViewH=context.getSharedPreferences("location", Context.MODE_PRIVATE).getInt("heightPixels", 0);
					}
				   im.setImageBitmap(bt);
				   im.setScaleType(ImageView.ScaleType.MATRIX);
					Log.d("qqqq",im.getWidth()+"----"+im.getHeight()+"==========="+ImageViewW+"---"+ImageViewH);
					float scaleX,scaleY;
					int w1=bt.getWidth();
					int h1=bt.getHeight();
					float temp3=ImageViewW/2;
					float temp4=ImageViewH/2;
					float imageW,imageH;
					 // The bitmap's shorter side is matched to the same view side and the other
					 // side follows the aspect ratio, so the image covers the view and may
					 // overflow it. Example: a 200x400 bitmap in a 480-wide view becomes 480x960,
					 // a scale of 2.4; a square bitmap takes the height branch.
					 if(w1<h1){
						 imageW=ImageViewW;
						 imageH=imageW*((float)h1/w1);
					 }else{
						 imageH=ImageViewH;
						 imageW=imageH*((float)w1/h1);
					 }
					 // scaleX and scaleY differ only by rounding, so the scale stays uniform.
					 scaleX=imageW/w1;
					 scaleY=imageH/h1;
					 Log.d("qqqq",w1+"-"+h1+"="+imageW+"-"+imageH+"====temp3:"+temp3+"-temp4:"+temp4);
					 Matrix matrix = new Matrix();
					 // Scaling about the origin keeps the image pinned to the view's top-left
					 // corner.
					 matrix.postScale(scaleX, scaleY,  0,0);
					 
					 im.setImageMatrix(matrix); 
	}
	/**
	 * Forces the sign non-positive: 3 becomes -3, while -3 and 0 come back unchanged.
	 */
	private static float getFushu(float temp){
		 if(temp>0){
			   temp=-temp;
		   }
		 return temp;
	}
	public void setImageView(Context context,MyImageView iv,Bitmap bmp,int w,int h){
		iv.setScreenSize(context, w, h, bmp);
		   iv.setOnTouchListener(touchListener);
	}
	public void setImageView(Context context,MyImageView iv,Bitmap bmp){
		int w=context.getSharedPreferences("location", Context.MODE_PRIVATE).getInt("widthPixels", 480);
		// Same as the overload above, but the size is the stored screen size, or 480x800 when
		// nothing is stored.
		int h=context.getSharedPreferences("location", Context.MODE_PRIVATE).getInt("heightPixels", 800);
		iv.setScreenSize(context, w, h, bmp);
		   iv.setOnTouchListener(touchListener); 
	}
  
	 /**
	  * The mode field belongs to the ImageUtil instance, so every view set up through one instance
	  * shares a single gesture state.
	  */
	 View.OnTouchListener touchListener=new View.OnTouchListener() {
		public boolean onTouch(View v, MotionEvent event) {			
			boolean f=false;
			MyImageView mv=(MyImageView)v;
			switch(event.getAction()){	
				case MotionEvent.ACTION_DOWN:
					mode=DRAG;
					mStartX=event.getRawX();
					mv.init(event);
					break;
				case MotionEvent.ACTION_UP:
					// Only a scale gesture resets mode to NULL; after a drag, mode stays DRAG
					// until the next down event sets it again.
					if(mode==SCALE){
						mv.backScale();
						mode=NULL;
					}else if(mode==DRAG){
						mv.backDrag();	
					}
					break;
				// This is compared with the unmasked action, so it matches a second pointer going
				// down and switches the gesture to scaling.
				case MotionEvent.ACTION_POINTER_2_DOWN:				
				    mv.getOldDist(event);
					mode=SCALE;
					break;
				case MotionEvent.ACTION_MOVE:
					if(mode==SCALE){
						mv.zoom(event);
					}
					if(mode==DRAG){
						mv.drag(event);
						// Only a drag move reports the event as consumed; every other event
						// returns false.
						f=true;
					}
					break;
			}
			return f;
		}
	};

}

/*
 * Keeps one drawing matrix per instance and applies it to an image view in matrix scale mode.
 * setImage applies a starting scale, and a touch listener then drags the image by the finger
 * offset or pinch-zooms it about the fingers' midpoint. Each move rebuilds the matrix from the
 * copy saved when the gesture began. rotate adds 90 degrees about the bitmap centre and then
 * reapplies the starting scale.
 */
package com.welbevio.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.welbevio.activity.mywobian.ClipTxActivity;

public class ImageViewZoom {
	// 模式
		private static final int NONE = 0;// 操作模式:空操作
		private static final int DRAG = 1;// 操作模式:拖拽图片
		private static final int ZOOM = 2;// 操作模式:放大或缩小
		// 矩阵
		int mode = NONE;
		Matrix matrix = new Matrix();// 图片绘制矩阵
		Matrix savedMatrix = new Matrix();// 拷贝矩阵
		PointF start = new PointF();// 开始点
		PointF mid = new PointF();// 中间点
		float oldDist = 1f; // 记录初始距离
		int degrees=0;
	public void rotate(Context context,ImageView iv,Bitmap bitmap){
		degrees+=90;
				Tools.showLog("wwww", bitmap.getWidth()/2.0F+"-----"+(bitmap.getHeight()/2.0F));
				// setRotate replaces the whole matrix, so earlier drags and zooms are dropped and
				// only the rotation plus the starting scale remain.
				matrix.setRotate(degrees, (float)(bitmap.getWidth()/2), (float)(bitmap.getHeight()/2));
				iv.setImageMatrix(matrix);
				isOk(context,iv);
	}
	public void setImage(final Context context,final ImageView iv){
		iv.setScaleType(ImageView.ScaleType.MATRIX);
		this.isOk(context,iv);
		iv.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {				
				ImageView iv=(ImageView)v;				
				// Masking the action lets the pointer down and up cases match whichever finger
				// index caused them.
				switch (event.getAction() & MotionEvent.ACTION_MASK) {
				case MotionEvent.ACTION_DOWN:// 第一个手指按下
					savedMatrix.set(matrix);
					start.set(event.getX(), event.getY());
					mode = DRAG;
					break;
				// Lifting any finger ends the gesture, and dragging resumes only after a fresh
				// first-finger down.
				case MotionEvent.ACTION_POINTER_UP:// 多点触摸时手指抬起
				case MotionEvent.ACTION_UP://手指抬起
					mode = NONE;
					break;
				case MotionEvent.ACTION_POINTER_DOWN://多点触摸，手指按下
					oldDist = spacing(event);
					// Fingers closer than 10 pixels start no zoom, which keeps the later
					// newDist/oldDist ratio away from a near-zero divisor.
					if (oldDist > 10f) {
						savedMatrix.set(matrix);
						midPoint(mid, event);
						mode = ZOOM;
					}
					break;
				case MotionEvent.ACTION_MOVE:
					if (mode == DRAG) {// 拖拽图片
						// Restarting from savedMatrix on each move makes the shift relative to the
						// gesture start, so offsets never pile up. Example: a down at (100,100)
						// and a move to (130,90) give a shift of (30,-10).
						matrix.set(savedMatrix);
						matrix.postTranslate(event.getX() - start.x, event.getY() - start.y);
					} else if (mode == ZOOM) {// 放大或缩小
						float newDist = spacing(event);
						Log.d("oooo","newDist===="+newDist);
						if (newDist > 10f) {
							matrix.set(savedMatrix);// 拷贝图片矩阵
							// 获取图片放大缩小的值
							float scale = (newDist / oldDist);
							Log.d("oooo","scale----"+scale);
							matrix.postScale(scale, scale, mid.x, mid.y);// 放大缩小图片
						}
					}
					break;
				}
				iv.setImageMatrix(matrix);// 滑动中，设置图片滑动值
				// Returning true keeps the whole gesture coming to this listener.
				return true;
			}
			/**
			 * 计算两个触摸点之间的距离
			 */
			 private float spacing(MotionEvent event) {
		      float x = (event.getX(0) - event.getX(1));
		       float y = (event.getY(0) - event.getY(1));
		       return (float) Math.sqrt(x * x + y * y);
		       }
			/**
			 * 设置图片上传值取中间点
			 * @param point
			 * @param event
			 */
			 private void midPoint(PointF point, MotionEvent event) {
		      float x = (event.getX(0) + event.getX(1));
		       float y = (event.getY(0) + event.getY(1));
		       point.set(x / 2, y / 2);
		       }
		});
		
	}
	
	/**
	 * 设置图片
	 * @param context
	 * @param iv
	 */
	private void isOk(Context context,ImageView iv){
		iv.setImageMatrix(this.getStartMatrix(context, iv));
	}
	/**
	 * 返回（获得）图片初始位置的矩阵
	 * @param iv
	 * @return
	 */
	private Matrix getStartMatrix(Context context,View iv){
		int w = View.MeasureSpec.makeMeasureSpec(0,   
				   View.MeasureSpec.UNSPECIFIED);   
				   int h = View.MeasureSpec.makeMeasureSpec(0,   
				   View.MeasureSpec.UNSPECIFIED);   
				   // Measuring with no size limits gives vw and vh as the view's natural content
				   // size.
				   iv.measure(w, h);
				   float scale;
				   //view的大小
				   float vw=iv.getMeasuredWidth();
				   float vh=iv.getMeasuredHeight();
				   
				   //手机的大小
				   float wp=context.getSharedPreferences("location", Context.MODE_PRIVATE).getInt("widthPixels", 0);
				   float hp=context.getSharedPreferences("location", Context.MODE_PRIVATE).getInt("heightPixels", 0);
				   //手机大小占view大小的 倍数
				   float temp1=wp/vw;
				   float temp2=hp/vh;
				   //手机宽 和高 得一半
				   float temp3=wp/2;
				   float temp4=hp/2;
				
				   //按宽或按高的倍数缩放
				   if(vw>wp/hp*vh || vw>wp){
					   scale=temp1;
				   }else{
					   scale=temp2;
				   }
					
							Log.d("dddd","temp1:"+temp3+"=====temp2:"+temp4);
							
					           //设置缩放
							matrix.postScale(scale, scale, 0, 0);
		return matrix;						
	}
	
	private float getPositiveNumber(Context context,float temp){
		 if(temp>0){
			   temp=-temp;
		   }
		 
		 if(context instanceof ClipTxActivity){
			 
		 }
		 
		 
		 return 0;
	}
}

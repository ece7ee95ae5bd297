/*
 * EditText that draws a fork image at its right edge while it holds text, and clears the text when
 * a click lands right of that image. onTouchEvent stores the last touch x, onDraw stores the
 * image's left edge in imgX, and the click listener compares the two. onTextChanged switches the
 * image on and off.
 */
package com.welbevio.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.welbevio.activity.R;

public class MyEditText extends EditText{
	boolean isAdd = false;
	float x = 0;
	float y = 0;
	float imgX = 0;

	public MyEditText(Context context, AttributeSet set) {
		super(context, set);
		
		this.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Log.d("tt", "点击");
				if(x > imgX){
					setText("");
				}
			}
		});
		
		// Field initializers run after super(), so any isAdd value set while the superclass loaded
		// text is reset to false; this check restores it for initial text.
		if(!"".equals(this.getText().toString())){
			isAdd = true;
		}
	}
	
	

	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if(isAdd){
			
			Bitmap bm_jia = BitmapFactory.decodeResource(getResources(),
					R.drawable.fork);
			Paint paint = new Paint();
			paint.setTextSize(30.00f);
			paint.setTextScaleX(1f);
			paint.setColor(Color.BLACK);
			float edit_hight = this.getHeight();
			float bit_hight = bm_jia.getHeight();
			float top = edit_hight / 2 - bit_hight / 2;
			// Leaves a tenth of the image width as right margin: a width of 400 and an image 40
			// wide give 356.
			imgX = (float) (this.getWidth() - bm_jia.getWidth() * 1.1);
			canvas.drawBitmap(bm_jia, imgX, top, paint);
		}
		
		
	}
	@Override
	public boolean onTouchEvent(MotionEvent event) {

		x = event.getX();
		y = event.getY();
		return super.onTouchEvent(event);
	}
	
	
	protected void onTextChanged(CharSequence text, int start,
			int lengthBefore, int lengthAfter){
		super.onTextChanged(text, start, lengthBefore, lengthAfter);
		String temp = MyEditText.this.getText().toString();
		if("".equals(temp)){
			isAdd = false;
		}else{
			isAdd = true;
		}
	}
		
}

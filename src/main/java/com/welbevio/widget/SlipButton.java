/*
 * A toggle switch drawn as a rounded track with a white knob on the left when off and on the right
 * when on. A click flips the state and reports it together with the name given to
 * SetOnChangedListener. The default size is 60 by 30 dp.
 */
package com.welbevio.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 开关按钮,点一下切换,只有用户切换时才通知监听
 */
public class SlipButton extends View {
	private boolean isChecked = false;
	private String strName;
	private OnChangedListener changedListener;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private RectF rect = new RectF();

	public SlipButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Being clickable lets a tap reach performClick, where the toggle happens.
		setClickable(true);
	}

	public void SetOnChangedListener(String name, OnChangedListener l) {
		strName = name;
		changedListener = l;
	}

	/**
	 * 设置状态,不通知监听
	 */
	public void setChecked(boolean checked) {
		isChecked = checked;
		invalidate();
	}

	@Override
	public boolean performClick() {
		isChecked = !isChecked;
		invalidate();
		if (changedListener != null) {
			changedListener.OnChanged(strName, isChecked);
		}
		// The state is already flipped when super.performClick runs any OnClickListener.
		return super.performClick();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float density = getResources().getDisplayMetrics().density;
		setMeasuredDimension(resolveSize((int) (60 * density), widthMeasureSpec),
				resolveSize((int) (30 * density), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float w = getWidth();
		float h = getHeight();
		// A corner radius of half the height gives round ends, and the knob radius r-2 leaves a
		// 2px ring of track colour around the knob.
		float r = h / 2;
		paint.setColor(isChecked ? 0xFF4CD964 : 0xFFCCCCCC);
		rect.set(0, 0, w, h);
		canvas.drawRoundRect(rect, r, r, paint);
		paint.setColor(0xFFFFFFFF);
		float cx = isChecked ? w - r : r;
		canvas.drawCircle(cx, r, r - 2, paint);
	}

	public interface OnChangedListener {
		public void OnChanged(String strName, boolean CheckState);
	}
}

/*
 * Draws a horizontal row of rounded squares, one per page, centred in the view. The square at the
 * selected index is filled with the selected colour and the rest with the normal colour. Count,
 * size, spacing, corner radius and colours come from the FlowIndicator styled attributes, with
 * defaults scaled by screen density. setCount triggers a new measure and a redraw, while
 * setSeletion only redraws.
 */
package com.welbevio.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.welbevio.activity.R;

/**
 * 页面指示点
 */
public class FlowIndicator extends View {
	private int count;// 点的个数
	private float space;// 点的间距
	private float pointSize;// 点的大小
	private float radius;// 点的圆角
	private int seletedColor, normalColor;
	private int seleted = 0;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private RectF rect = new RectF();

	public FlowIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = context.getResources().getDisplayMetrics().density;
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FlowIndicator);
		count = a.getInteger(R.styleable.FlowIndicator_count, 3);
		space = a.getDimension(R.styleable.FlowIndicator_space, 8 * density);
		pointSize = a.getDimension(R.styleable.FlowIndicator_point_size, 8 * density);
		seletedColor = a.getColor(R.styleable.FlowIndicator_point_seleted_color, 0xFFFF8800);
		normalColor = a.getColor(R.styleable.FlowIndicator_point_normal_color, 0xFFCCCCCC);
		// The radius defaults to half the point size, which turns each point into a circle.
		radius = a.getDimension(R.styleable.FlowIndicator_point_radius, pointSize / 2);
		a.recycle();
	}

	public void setCount(int count) {
		this.count = count;
		requestLayout();
		invalidate();
	}

	public void setSeletion(int index) {
		this.seleted = index;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Width example: 3 points of 8px with 8px gaps gives 3*8 + 2*8 = 40px plus padding.
		// Math.max keeps a count of zero from producing a negative gap.
		int w = (int) (getPaddingLeft() + getPaddingRight() + count * pointSize + Math.max(count - 1, 0) * space);
		int h = (int) (getPaddingTop() + getPaddingBottom() + pointSize);
		setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float width = count * pointSize + Math.max(count - 1, 0) * space;
		// The row is centred in the full view size, so unequal left and right padding does not
		// shift it.
		float left = (getWidth() - width) / 2;
		float top = (getHeight() - pointSize) / 2;
		for (int i = 0; i < count; i++) {
			// A selected index outside 0 to count-1 leaves every point in the normal colour.
			paint.setColor(i == seleted ? seletedColor : normalColor);
			float x = left + i * (pointSize + space);
			rect.set(x, top, x + pointSize, top + pointSize);
			canvas.drawRoundRect(rect, radius, radius, paint);
		}
	}
}

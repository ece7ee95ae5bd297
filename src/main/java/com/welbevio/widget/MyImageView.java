/*
 * An ImageView that shows a bitmap scaled to fit and centred through a matrix, then lets one
 * finger drag it and two fingers pinch-zoom it. A touch runs init on down, getOldDist on the
 * second finger, then drag or zoom on each move, and each move rebuilds matrix from savedMatrix.
 * On lift, backScale or backDrag keeps the scale between fit and fit×4, then centres the image or
 * closes any gap at its edges. The step methods are public, so they can also be called from
 * outside when isTouch is false.
 */
package com.welbevio.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * 可以拖动和两指缩放的ImageView
 */
public class MyImageView extends ImageView {
	private static final int NONE = 0;// 空操作
	private static final int DRAG = 1;// 拖拽
	private static final int ZOOM = 2;// 缩放
	private static final float MAX_SCALE = 4f;// 最大放大倍数(相对于适应屏幕)
	private int mode = NONE;
	private boolean isTouch = true;// 是否处理触摸
	private Matrix matrix = new Matrix();
	/**
	 * This snapshot is taken at the start of a drag or pinch, so each move is computed from the
	 * gesture's start rather than piling onto the previous move.
	 */
	private Matrix savedMatrix = new Matrix();
	private PointF start = new PointF();
	private PointF mid = new PointF();
	private float oldDist = 1f;
	private float minScale = 1f;// 适应屏幕的缩放
	private int screenW, screenH;
	private Bitmap bitmap;

	public MyImageView(Context context) {
		super(context);
	}

	/**
	 * isTouch为false时不处理触摸(点击交给父组件)
	 */
	public MyImageView(Context context, boolean isTouch) {
		super(context);
		this.isTouch = isTouch;
	}

	public MyImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 设置图片并适应屏幕居中显示
	 */
	public void setScreenSize(Context context, int w, int h, Bitmap bitmap) {
		this.screenW = w;
		this.screenH = h;
		this.bitmap = bitmap;
		setImageBitmap(bitmap);
		setScaleType(ScaleType.MATRIX);
		if (bitmap == null) {
			return;
		}
		// Example: a 1000x500 bitmap on a 500x800 view gives min(0.5, 1.6) = 0.5, so it is drawn
		// at 500x250 and shifted down by (800-250)/2 = 275.
		minScale = Math.min((float) w / bitmap.getWidth(), (float) h / bitmap.getHeight());
		matrix.setScale(minScale, minScale);
		matrix.postTranslate((w - bitmap.getWidth() * minScale) / 2, (h - bitmap.getHeight() * minScale) / 2);
		setImageMatrix(matrix);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (bitmap != null) {
			// Fitting again on a resize discards any current zoom or pan.
			setScreenSize(getContext(), w, h, bitmap);
		}
	}

	public void init(MotionEvent event) {
		// Starting from the matrix currently applied lets a new drag continue from where the last
		// gesture left the image.
		matrix.set(getImageMatrix());
		savedMatrix.set(matrix);
		start.set(event.getX(), event.getY());
		mode = DRAG;
	}

	public void getOldDist(MotionEvent event) {
		oldDist = spacing(event);
		// Fingers closer than 10px are ignored, which also keeps zoom from dividing by a near-zero
		// starting distance.
		if (oldDist > 10f) {
			savedMatrix.set(matrix);
			mid.set((event.getX(0) + event.getX(1)) / 2, (event.getY(0) + event.getY(1)) / 2);
			mode = ZOOM;
		}
	}

	public void zoom(MotionEvent event) {
		float newDist = spacing(event);
		if (newDist > 10f) {
			matrix.set(savedMatrix);
			// Example: fingers going from 100px to 200px apart double the scale about the midpoint
			// recorded when the second finger touched.
			float scale = newDist / oldDist;
			matrix.postScale(scale, scale, mid.x, mid.y);
			setImageMatrix(matrix);
		}
	}

	public void drag(MotionEvent event) {
		matrix.set(savedMatrix);
		matrix.postTranslate(event.getX() - start.x, event.getY() - start.y);
		setImageMatrix(matrix);
	}

	/**
	 * 缩放后小于适应屏幕或大于最大倍数时恢复
	 */
	public void backScale() {
		// getScale reads MSCALE_X, which equals the scale here because only uniform scaling and
		// translation are ever applied.
		float scale = getScale();
		if (scale < minScale) {
			// Multiplying by minScale/scale lands exactly on the fit scale; for example, a scale
			// of 0.3 with a fit of 0.5 is multiplied by 5/3.
			matrix.postScale(minScale / scale, minScale / scale, getViewW() / 2, getViewH() / 2);
		} else if (scale > minScale * MAX_SCALE) {
			float s = minScale * MAX_SCALE / scale;
			// Above the cap, the image shrinks about the last pinch midpoint back to fit×4.
			matrix.postScale(s, s, mid.x, mid.y);
		}
		backDrag();
	}

	/**
	 * 拖动后图片比屏幕小时居中,比屏幕大时不留空白
	 */
	public void backDrag() {
		if (bitmap == null) {
			return;
		}
		RectF rect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
		matrix.mapRect(rect);
		float viewW = getViewW();
		float viewH = getViewH();
		float dx = 0, dy = 0;
		// Each axis is handled on its own. Content no wider than the view is centred; wider
		// content has the edge that left a gap pulled in. For example, with a view 500 wide and an
		// image 800 wide whose left edge is at 50, the image moves by -50.
		if (rect.width() <= viewW) {
			dx = (viewW - rect.width()) / 2 - rect.left;
		} else if (rect.left > 0) {
			dx = -rect.left;
		} else if (rect.right < viewW) {
			dx = viewW - rect.right;
		}
		if (rect.height() <= viewH) {
			dy = (viewH - rect.height()) / 2 - rect.top;
		} else if (rect.top > 0) {
			dy = -rect.top;
		} else if (rect.bottom < viewH) {
			dy = viewH - rect.bottom;
		}
		matrix.postTranslate(dx, dy);
		setImageMatrix(matrix);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isTouch) {
			return super.onTouchEvent(event);
		}
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			init(event);
			// 放大后由自己拖动,父组件(翻页)不拦截
			getParent().requestDisallowInterceptTouchEvent(getScale() > minScale * 1.01f);
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			// A second finger always takes the gesture from the parent, so a pinch is not read as
			// a page swipe.
			getParent().requestDisallowInterceptTouchEvent(true);
			getOldDist(event);
			break;
		case MotionEvent.ACTION_MOVE:
			if (mode == ZOOM) {
				zoom(event);
			} else if (mode == DRAG) {
				drag(event);
			}
			break;
		case MotionEvent.ACTION_POINTER_UP:
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// POINTER_UP also ends the gesture, so after one of two fingers lifts, the remaining
			// finger moves nothing until a new down.
			if (mode == ZOOM) {
				backScale();
			} else if (mode == DRAG) {
				backDrag();
			}
			mode = NONE;
			break;
		}
		// Returning true consumes the whole sequence, so later move and up events arrive here.
		return true;
	}

	private float getScale() {
		float[] values = new float[9];
		matrix.getValues(values);
		return values[Matrix.MSCALE_X];
	}

	private float getViewW() {
		// Until layout gives the view a width, the size passed to setScreenSize is used.
		return getWidth() > 0 ? getWidth() : screenW;
	}

	private float getViewH() {
		return getHeight() > 0 ? getHeight() : screenH;
	}

	private float spacing(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}
}

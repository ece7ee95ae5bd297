/*
 * A ViewGroup that lays its children side by side, each the full size of the pager, and shows one
 * at a time by scrolling horizontally. onInterceptTouchEvent takes over a gesture once a single
 * finger moves past the touch slop and more sideways than vertically. onTouchEvent then follows
 * the finger within the page range; on lift it picks a page from fling velocity or position and
 * animates there with a Scroller, whose steps computeScroll applies each frame. mCurItem holds the
 * current page, kept in range by setCurrentItem and snapToPage and reapplied on layout.
 */
package com.welbevio.widget;

import android.content.Context;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

import java.util.List;

/**
 * 左右滑动翻页,每次显示一页
 */
public class MyViewPager extends ViewGroup {
	private Scroller mScroller;
	private VelocityTracker mVelocityTracker;
	private int mTouchSlop;
	private int mMinVelocity;
	private int mCurItem = 0;
	private float mLastX, mDownX, mDownY;
	private boolean isDragging = false;

	public MyViewPager(Context context) {
		super(context);
		mScroller = new Scroller(context);
		ViewConfiguration vc = ViewConfiguration.get(context);
		mTouchSlop = vc.getScaledTouchSlop();
		// The fling threshold is four times the system minimum, so only a firm swipe moves to a
		// neighbouring page.
		mMinVelocity = vc.getScaledMinimumFlingVelocity() * 4;
	}

	public void setPages(List<View> pages) {
		removeAllViews();
		for (View v : pages) {
			addView(v);
		}
		mCurItem = 0;
		// Resets to the first page because the old children are gone.
		scrollTo(0, 0);
	}

	public void setCurrentItem(int index) {
		// The index is clamped to existing pages; with no children it becomes max(0, -1) = 0.
		mCurItem = Math.max(0, Math.min(index, getChildCount() - 1));
		if (!mScroller.isFinished()) {
			mScroller.abortAnimation();
		}
		// Jumps without animation. Before layout getWidth is 0, and onLayout later scrolls to the
		// right page.
		scrollTo(mCurItem * getWidth(), 0);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Every child is measured to exactly the pager's own measured size.
		int w = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY);
		int h = MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(w, h);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int w = r - l;
		for (int i = 0; i < getChildCount(); i++) {
			// Child i spans x from i*w to (i+1)*w, so at 1080px wide page 2 starts at 2160.
			getChildAt(i).layout(i * w, 0, (i + 1) * w, b - t);
		}
		// Skipped while an animation runs, so a relayout does not cut the animation short.
		if (mScroller.isFinished()) {
			scrollTo(mCurItem * w, 0);
		}
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), 0);
			// Keeps frames coming until the Scroller reports it has finished.
			postInvalidate();
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			mDownX = mLastX = ev.getX();
			mDownY = ev.getY();
			// A touch during a running snap is taken at once, so the page can be caught
			// mid-animation.
			isDragging = !mScroller.isFinished();
			break;
		case MotionEvent.ACTION_MOVE:
			float dx = Math.abs(ev.getX() - mDownX);
			// Only single-finger moves count, which leaves multi-finger gestures such as pinches
			// to the children.
			if (ev.getPointerCount() == 1 && dx > mTouchSlop && dx > Math.abs(ev.getY() - mDownY)) {
				isDragging = true;
				mLastX = ev.getX();
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			isDragging = false;
			break;
		}
		// Returning true sends the rest of the gesture to onTouchEvent.
		return isDragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(ev);
		switch (ev.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			if (!mScroller.isFinished()) {
				mScroller.abortAnimation();
			}
			mLastX = ev.getX();
			break;
		case MotionEvent.ACTION_MOVE:
			// Delta is positive when the finger moves left, which scrolls toward later pages.
			int delta = (int) (mLastX - ev.getX());
			mLastX = ev.getX();
			int max = Math.max(0, (getChildCount() - 1) * getWidth());
			// Clamped so the view never scrolls past the first or last page.
			int x = Math.max(0, Math.min(getScrollX() + delta, max));
			scrollTo(x, 0);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// A unit of 1000 gives pixels per second, the same units as mMinVelocity.
			mVelocityTracker.computeCurrentVelocity(1000);
			float velocity = mVelocityTracker.getXVelocity();
			int page;
			// A positive velocity is a rightward fling, which goes back. With width 1000 and
			// scrollX 1400, (2400/1000) - 1 gives page 1. Math.max avoids dividing by zero before
			// layout.
			if (velocity > mMinVelocity) {
				page = (getScrollX() + getWidth()) / Math.max(getWidth(), 1) - 1;
			} else if (velocity < -mMinVelocity) {
				// A leftward fling goes to the page after the one under the left edge: scrollX
				// 1400 gives page 2.
				page = getScrollX() / Math.max(getWidth(), 1) + 1;
			} else {
				// Otherwise the nearest page is chosen: 1400 + 500 gives page 1, while 1600 + 500
				// gives page 2.
				page = (getScrollX() + getWidth() / 2) / Math.max(getWidth(), 1);
			}
			snapToPage(page);
			mVelocityTracker.recycle();
			mVelocityTracker = null;
			isDragging = false;
			break;
		}
		return true;
	}

	private void snapToPage(int page) {
		mCurItem = Math.max(0, Math.min(page, getChildCount() - 1));
		int dx = mCurItem * getWidth() - getScrollX();
		// The duration is 2 ms per pixel, capped at 500 ms; for example, 200px takes 400 ms.
		mScroller.startScroll(getScrollX(), 0, dx, 0, Math.min(Math.abs(dx) * 2, 500));
		invalidate();
	}
}

/*
 * A ListView whose pull-to-refresh header is measured once and hidden by a negative top padding
 * equal to its height. While a listener is set and the list is at its first item, downward finger
 * travel divided by RATIO reveals the header. Past the full header height the state becomes
 * release-to-refresh, and lifting then shows the spinner and calls onRefresh. The caller must then
 * call onRefreshComplete to hide the header and stamp the update time; until it does, further
 * pulls are ignored.
 */
package com.welbevio.widget;

import android.content.Context;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welbevio.activity.R;

import java.util.Date;

/**
 * 下拉刷新的ListView,在顶部下拉超过头部高度松开后调用onRefresh
 */
public class MyListView extends ListView {
	private static final int RELEASE_TO_REFRESH = 0;// 松开刷新
	private static final int PULL_TO_REFRESH = 1;// 下拉刷新
	private static final int REFRESHING = 2;// 正在刷新
	private static final int DONE = 3;
	private static final int RATIO = 3;// 手指移动距离与头部移动距离之比
	/**
	 * 第一个可见项,由设置的OnScrollListener更新
	 */
	public int firstItemIndex;
	private LinearLayout headView;
	private TextView tipsTextview;
	private TextView lastUpdatedTextView;
	private ImageView arrowImageView;
	private ProgressBar progressBar;
	private RotateAnimation animation;
	private RotateAnimation reverseAnimation;
	private int headContentHeight;
	private boolean isRecored;// 是否记录了起点
	private int startY;
	private int state = DONE;
	private OnRefreshListener refreshListener;

	public MyListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		headView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.head, null);
		arrowImageView = (ImageView) headView.findViewById(R.id.head_arrowImageView);
		progressBar = (ProgressBar) headView.findViewById(R.id.head_progressBar);
		tipsTextview = (TextView) headView.findViewById(R.id.head_tipsTextView);
		lastUpdatedTextView = (TextView) headView.findViewById(R.id.head_lastUpdatedTextView);

		// Measuring with UNSPECIFIED before any layout gives the header's natural height, which is
		// used both to hide it and as the release threshold.
		headView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		headContentHeight = headView.getMeasuredHeight();
		headView.setPadding(0, -headContentHeight, 0, 0);
		// The header is added as not selectable; as a header view it takes position 0, so every
		// adapter position is shifted by one.
		addHeaderView(headView, null, false);

		// When the pull passes the threshold, the arrow turns to -180 over 250 ms and fillAfter
		// keeps it there; reverseAnimation turns it back over 200 ms.
		animation = new RotateAnimation(0, -180, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		animation.setInterpolator(new LinearInterpolator());
		animation.setDuration(250);
		animation.setFillAfter(true);
		reverseAnimation = new RotateAnimation(-180, 0, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		reverseAnimation.setInterpolator(new LinearInterpolator());
		reverseAnimation.setDuration(200);
		reverseAnimation.setFillAfter(true);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (refreshListener != null) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// The start point is recorded only when the list is at its top; otherwise the
				// first MOVE at the top records it, so a scroll that reaches the top can turn into
				// a pull.
				if (firstItemIndex == 0) {
					isRecored = true;
					startY = (int) event.getY();
				}
				break;
			case MotionEvent.ACTION_MOVE:
				int tempY = (int) event.getY();
				if (!isRecored && firstItemIndex == 0) {
					isRecored = true;
					startY = tempY;
				}
				if (isRecored && state != REFRESHING) {
					// Example with a 60px header: 240px of finger travel gives dy 80, header
					// padding 20 and release-to-refresh, while 120px gives dy 40, padding -20 and
					// pull-to-refresh.
					int dy = (tempY - startY) / RATIO;
					if (dy > 0) {
						headView.setPadding(0, dy - headContentHeight, 0, 0);
						changeState(dy >= headContentHeight ? RELEASE_TO_REFRESH : PULL_TO_REFRESH);
					} else if (state != DONE) {
						changeState(DONE);
					}
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// Lifting below the threshold only hides the header, without refreshing.
				if (state == RELEASE_TO_REFRESH) {
					changeState(REFRESHING);
					refreshListener.onRefresh();
				} else if (state == PULL_TO_REFRESH) {
					changeState(DONE);
				}
				isRecored = false;
				break;
			}
		}
		// The event is always passed on, so normal list scrolling keeps working during a pull.
		return super.onTouchEvent(event);
	}

	private void changeState(int newState) {
		// Same-state calls return early, so the animations restart only on a real change of state.
		if (newState == state) {
			return;
		}
		int oldState = state;
		state = newState;
		switch (state) {
		case RELEASE_TO_REFRESH:
			arrowImageView.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);
			arrowImageView.clearAnimation();
			arrowImageView.startAnimation(animation);
			tipsTextview.setText("松开刷新");
			break;
		case PULL_TO_REFRESH:
			arrowImageView.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);
			arrowImageView.clearAnimation();
			// The reverse turn runs only when coming back from release-to-refresh; arriving from
			// DONE leaves the arrow unrotated.
			if (oldState == RELEASE_TO_REFRESH) {
				arrowImageView.startAnimation(reverseAnimation);
			}
			tipsTextview.setText("下拉刷新");
			break;
		case REFRESHING:
			// Zero padding keeps the whole header in view while refreshing.
			headView.setPadding(0, 0, 0, 0);
			arrowImageView.clearAnimation();
			arrowImageView.setVisibility(View.GONE);
			progressBar.setVisibility(View.VISIBLE);
			tipsTextview.setText("正在刷新...");
			break;
		case DONE:
			headView.setPadding(0, -headContentHeight, 0, 0);
			arrowImageView.clearAnimation();
			arrowImageView.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);
			tipsTextview.setText("下拉刷新");
			break;
		}
	}

	public void setonRefreshListener(OnRefreshListener refreshListener) {
		this.refreshListener = refreshListener;
	}

	/**
	 * 刷新结束,收起头部
	 */
	public void onRefreshComplete() {
		changeState(DONE);
		// In android.text.format.DateFormat, kk is the hour of day from 1 to 24.
		lastUpdatedTextView.setText("最近更新:" + DateFormat.format("yyyy-MM-dd kk:mm", new Date()));
	}

	public interface OnRefreshListener {
		public void onRefresh();
	}
}

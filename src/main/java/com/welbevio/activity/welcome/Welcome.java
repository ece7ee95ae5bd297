package com.welbevio.activity.welcome;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.welbevio.activity.MainActivity;
import com.welbevio.activity.R;
import com.welbevio.util.ControllActivity;

/**
 * 欢迎页：左右滑动或点击翻页，最后一页点击开始。
 * 首次运行结束后进入主界面；带isFinish时只关闭本界面。
 */
public class Welcome extends Activity implements OnViewChangeListener, View.OnClickListener {

	FrameLayout scrollLayout;
	LinearLayout llayout;
	Button startBtn;
	GestureDetector detector;
	int count;
	int currentItem = 0;
	boolean isFinish;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.welcome);
		isFinish = getIntent().getBooleanExtra("isFinish", false);
		scrollLayout = (FrameLayout) findViewById(R.id.ScrollLayout);
		llayout = (LinearLayout) findViewById(R.id.llayout);
		startBtn = (Button) findViewById(R.id.startBtn);
		startBtn.setOnClickListener(this);
		count = scrollLayout.getChildCount();
		detector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				if (velocityX < 0) {
					snapToScreen(currentItem + 1);
				} else {
					snapToScreen(currentItem - 1);
				}
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				snapToScreen(currentItem + 1);
				return true;
			}
		});
		snapToScreen(0);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return detector.onTouchEvent(event);
	}

	/**
	 * 显示第which页
	 */
	private void snapToScreen(int which) {
		if (which < 0 || which >= count) {
			return;
		}
		for (int i = 0; i < count; i++) {
			scrollLayout.getChildAt(i).setVisibility(i == which ? View.VISIBLE : View.GONE);
		}
		OnViewChange(which);
	}

	@Override
	public void OnViewChange(int position) {
		currentItem = position;
		for (int i = 0; i < llayout.getChildCount(); i++) {
			llayout.getChildAt(i).setBackgroundColor(
					Color.parseColor(i == position ? "#FF8800" : "#CCCCCC"));
		}
		startBtn.setVisibility(position == count - 1 ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onClick(View v) {
		if (!isFinish) {
			ControllActivity.startActivity(this, MainActivity.class);
		}
		finish();
	}
}

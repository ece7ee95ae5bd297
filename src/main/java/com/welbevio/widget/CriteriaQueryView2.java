/*
 * Shows a two-column scroll picker inside a caller-supplied ViewGroup and reads back the row each
 * column is scrolled to. The constructor inflates the layout once. show stores the two lists,
 * rebuilds both columns and attaches the view. disShow turns each ScrollView's offset into a row,
 * picks that entry and detaches the view. The cancel button calls disShow and drops its result,
 * and button1 is left for the caller to wire.
 */
package com.welbevio.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.welbevio.activity.R;
import com.welbevio.util.ControllView;

import java.util.List;

//通用弹出框
public class CriteriaQueryView2 {
	View view;
	public Button button1;
	public Button button2;
	ScrollView sv1;
	ScrollView sv2;
	LinearLayout ll1;
	LinearLayout ll2;
	Context context;
	List<String> list1;
	List<String> list2;

	ViewGroup viewGroup;

	public CriteriaQueryView2(Context context, ViewGroup viewGroup1) {
		this.viewGroup = viewGroup1;
		this.context = context;
		prepareView();
	}

	/**
	 * The lists are kept by reference and read again at dismissal, so changing them before disShow
	 * changes what it returns. addView throws if the view already has a parent, and that is
	 * swallowed, so a second show only refreshes the columns.
	 */
	public void show(List<String> list_1, List<String> list_2) {
		this.list1 = list_1;
		this.list2 = list_2;
		prepareInit();
		try {
			viewGroup.addView(view);
		} catch (Exception e) {
		}

	}

	/**
	 * Reads both selections before the view is removed. Returns {first, second}, with "" for a
	 * list that was null or empty; a row past the end reads as the last one.
	 */
	public String[] disShow() {
		String list1 = getValues(1);
		String list2 = getValues(2);
		String[] array = new String[] { list1, list2 };
		try {
			viewGroup.removeView(view);
		} catch (Exception e) {
		}
		return array;
	}

	/**
	 * flag 1 reads the first column and 2 the second; any other flag returns an empty string.
	 */
	private String getValues(int flag) {
		String value = "";
		if (flag == 1) {
			if (list1 != null && list1.size() != 0) {
				int num = Math.min(getNum(sv1), list1.size() - 1);
				value = list1.get(num);
			}
		} else if (flag == 2) {
			if (list2 != null && list2.size() != 0) {
				int num = Math.min(getNum(sv2), list2.size() - 1);
				value = list2.get(num);
			}
		}
		return value;
	}

	private void prepareView() {
		view = ((LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.criteria_query_view, null);
		button1 = (Button) view.findViewById(R.id.criteria_ok);
		button2 = (Button) view.findViewById(R.id.criteria_cancel);
		sv1 = (ScrollView) view.findViewById(R.id.criteria_scrollview1);
		sv2 = (ScrollView) view.findViewById(R.id.criteria_scrollview2);
		ll1 = (LinearLayout) view.findViewById(R.id.father_list);
		ll2 = (LinearLayout) view.findViewById(R.id.son_list);
		button2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				disShow();
			}
		});
	}

	/**
	 * Clearing first stops rows from piling up when show is called again; a null list leaves its
	 * column empty.
	 */
	private void prepareInit() {
		try {
			ll1.removeAllViews();
		} catch (Exception e) {
		}
		try {
			ll2.removeAllViews();
		} catch (Exception e) {
		}

		if (list1 != null) {
			ControllView.list_view(context, ll1, list1);
		}

		if (list2 != null) {
			ControllView.list_view(context, ll2, list2);
		}

	}

	/**
	 * Rounds the scroll offset to the nearest row of height CriteriaQueryView.tvHight, with ties
	 * going down. With a height of 40, y 100 gives row 2 and remainder 20, which is not above 20,
	 * so row 2 stands; y 105 leaves 25 and gives row 3.
	 */
	private int getNum(ScrollView sv) {
		int y = sv.getScrollY();
		int num = y / CriteriaQueryView.tvHight;
		int yu = y % CriteriaQueryView.tvHight;
		if (yu > CriteriaQueryView.tvHight / 2) {
			num++;
		}
		if (num < 0) {
			num = 0;
		}
		return num;
	}

	class ButtonOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
		}
	}
}

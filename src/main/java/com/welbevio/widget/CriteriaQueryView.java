/*
 * A two-column scroll picker that is inflated once, attached to a host layout by show and removed
 * by disShow. A column-one row is found by dividing the scroll offset by the row height. When
 * whos1 is 0, column two is refilled through a Handler with distances, shop areas or cities. While
 * the picker is shown, a thread posts getThisArea to the UI thread once a second to keep last_area
 * current. On OK, the choice goes to the target TextView. Depending on whos4 and whos1, it also
 * goes into static ShopsListServiceImpl search fields followed by a list refresh, or into a
 * NearbyPerson query. setList_areas has to be called before show, because show and getThisArea
 * read list_areas.
 */
package com.welbevio.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.welbevio.activity.MainActivity;
import com.welbevio.activity.R;
import com.welbevio.activity.serchwobian.ShopsListActivity;
import com.welbevio.activity.tabs.NearbyPerson;
import com.welbevio.service.impl.ShopsListServiceImpl;
import com.welbevio.util.ControllView;
import com.welbevio.util.GetInforms;
import com.welbevio.util.Tools;

import java.util.ArrayList;
import java.util.List;

public class CriteriaQueryView implements View.OnClickListener {
	Context context;
	// 查询背景框
	LinearLayout flayout;
	// 子背景框
	View sonlayout;

	Button criteria_cancel;
	Button criteria_ok;
	ScrollView criteria_scrollview1;
	ScrollView criteria_scrollview2;
	// 父列表框
	LinearLayout father_list;
	// 子列表框
	LinearLayout son_list;
	// 单个TextView的高度 (TV_HIGHT at the measured height 430, scaled by list_view)
	public static final int TV_HIGHT = 60;
	/**
	 * Static, so it is shared by all instances; getNum and the handler's scroll-back both divide
	 * or multiply by it.
	 */
	public static int tvHight = TV_HIGHT;
	// 测量出来的高度
	public static double fHeight = 430;

	TextView textView;

	List<String> list_areas;

	/**
	 * whos1 selects how OK interprets column one (0 area, 1 type, 2 sort, 5 text only) and whether
	 * getThisArea fills column two.
	 */
	int whos1 = 0;
	int whos2 = 0;
	int whos3 = 0; // 0无需的刷新，1提示框，2刷新
	/**
	 * 3 is also handled in onClick, for the nearby-people screen.
	 */
	int whos4 = 0; // 0首页 2免费递地址
	
	String father_text;
	/**
	 * Selected column-two entry; "" means none.
	 */
	String son_text = "";

	/**
	 * Entries behind column two, indexed by getNum(criteria_scrollview2).
	 */
	List<String> list_son = new ArrayList<String>();

	/**
	 * The column-one entry seen last. A different current entry triggers a column-two reload.
	 */
	String last_area = "";

	/**
	 * True from show until disShow.
	 */
	boolean flag = false;
	// The polling thread of the latest show; an older one stops at its next check.
	MyThread mt;

	// 刷新子控图handler
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// A nonzero whos2 ignores refresh messages. Otherwise column one snaps to the top of
			// row arg1 (row 3 gives y 180 with 60-px rows), then column two is rebuilt or cleared
			// according to whos3.
			if (whos2 == 0) {
				// 归位
				criteria_scrollview1.scrollTo(0, tvHight * msg.arg1);

				if (whos3 == 2) {
					String lables = msg.obj.toString();
					ControllView.list_view(context, son_list, list_son);

				} else if (whos3 == 1) {
					ControllView.list_view(context, son_list, list_son);
				} else if (whos3 == 0) {
					son_list.removeAllViews();
				}
			}
		}
	};

	public CriteriaQueryView(Context context, LinearLayout flayout, int whos1,
			int whos2, int whos4) {

		this.context = context;
		this.flayout = flayout;
		this.whos1 = whos1;
		this.whos2 = whos2;
		this.whos4=whos4;
		prepare();
	}

	private void prepare() {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// 查询view
		sonlayout = inflater.inflate(R.layout.criteria_query_view, null);

		criteria_cancel = (Button) sonlayout.findViewById(R.id.criteria_cancel);
		criteria_ok = (Button) sonlayout.findViewById(R.id.criteria_ok);
		father_list = (LinearLayout) sonlayout.findViewById(R.id.father_list);
		son_list = (LinearLayout) sonlayout.findViewById(R.id.son_list);
		criteria_scrollview1 = (ScrollView) sonlayout
				.findViewById(R.id.criteria_scrollview1);
		criteria_scrollview2 = (ScrollView) sonlayout
				.findViewById(R.id.criteria_scrollview2);
		criteria_cancel.setOnClickListener(this);
		criteria_ok.setOnClickListener(this);

		LinearLayout svFlayout = (LinearLayout) sonlayout
				.findViewById(R.id.svFlayout);

		// Measuring with UNSPECIFIED gives the layout's natural height before it is attached.
		// Because fHeight is static, the most recently constructed instance sets it.
		int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		svFlayout.measure(w, h);
		fHeight = svFlayout.getMeasuredHeight();
	}

	@Override
	public void onClick(View v) {
		String this_area = getThisArea();
		// If column one moved since the last poll, son_text defaults to the first shop area of the
		// new area instead of a stale column-two pick.
		if (!this_area.equals(last_area)) {
			last_area = this_area;
			// 在这查询，再选
			List<String> list = GetInforms.getShopAreas(context, last_area);
			if (list != null && list.size() != 0) {
				son_text = list.get(0);
			} else {
				son_text = "";
			}
		}
		int id = v.getId();
		switch (id) {
		case R.id.criteria_cancel:
			disShow();
			break;
		case R.id.criteria_ok:
			// With no column-two pick, the area name is shown instead.
			if (!"".equals(son_text)) {
				textView.setText(son_text);
			} else {
				textView.setText(last_area);
			}
			
			
			
			if (whos4 == 0) {
				switch (whos1) {
				case 0:
					if ("我的当前位置".equals(last_area)) {
						try {
							// Takes the text between "近" and "米", so "附近1000米" gives 1000. Text
							// without these characters, including "", makes the index throw and
							// falls back to 1000.
							String temp = son_text.split("近")[1].split("米")[0];
							ShopsListServiceImpl.radius = Integer.parseInt(temp);
						} catch (Exception e) {
							ShopsListServiceImpl.radius = 1000;
						}
						// A district picked before no longer limits the search.
						ShopsListServiceImpl.areaName = "";
						ShopsListServiceImpl.partName = "";
						// Coordinates are stored as int micro-degrees, so dividing by 1E6 gives
						// degrees (39904200 → 39.9042). A missing key gives 0.0.
						double la = context.getSharedPreferences("location",
								Context.MODE_PRIVATE).getInt("latitude", 0);
						double lo = context.getSharedPreferences("location",
								Context.MODE_PRIVATE).getInt("longitude", 0);
						ShopsListServiceImpl.posX = la / 1E6;
						ShopsListServiceImpl.posY = lo / 1E6;
					} else if ("全部地区".equals(last_area)) {
						ShopsListServiceImpl.areaName = "";
						ShopsListServiceImpl.partName = "";
						ShopsListServiceImpl.posX = 0;
						ShopsListServiceImpl.posY = 0;
						ShopsListServiceImpl.radius = 0;
					} else {
						// A district search by name; radius 0 turns off the distance filter.
						ShopsListServiceImpl.areaName = last_area;
						ShopsListServiceImpl.partName = son_text;
						ShopsListServiceImpl.radius = 0;
					}

					break;
				case 1:
					int num = getNum(criteria_scrollview1);
					// typeId is 1-based (row 0 sends "1"), while sort below uses the 0-based row.
					num=num+1;
System.out.println("num-----------"+num);
					ShopsListServiceImpl.typeId = "" + num;
					break;
				case 2:
					num = getNum(criteria_scrollview1);
					ShopsListServiceImpl.sort = num;
					break;
				case 5:
					textView
							.setText(""
									+ last_area);
					break;
				default:
					break;
				}
				// Any exception from the static activity reference, including a null one, is
				// swallowed.
				try {
					ShopsListActivity.context.myRefresh();
				} catch (Exception e) {

				}

			} else if (whos4 == 2) {
				if (whos1 == 0) {
					// For example, area "A" with sub-item "B" gives "A_B".
					textView.setText(last_area + "_" + son_text);
				}
			} else if (whos4 == 3) {
				NearbyPerson nearbyPerson = null;
				if(context instanceof NearbyPerson){
					nearbyPerson=(NearbyPerson)context;
				}
				
				
				if (whos1 == 0) {
					try {
						nearbyPerson.list_layout.removeAllViews();
					} catch (Exception e) {
					}
					// Maps a distance label to meters; unrecognized labels keep "500". With whos1
					// 0, the distance comes from column one and the category from list_button3.
					String temp="500";
					if ("附近500米".equals(last_area)) {
						temp="500";
					}else if ("附近1000米".equals(last_area)) {
						temp="1000";
					}else if ("附近2000米".equals(last_area)) {
						temp="2000";
					}else if ("附近5000米".equals(last_area)) {
						temp="5000";
					}
					
					nearbyPerson.npsi.getNearByPerson(temp, nearbyPerson.list_button3.getText().toString());
				}else if (whos1 == 1) {
					// With whos1 1, column one gives the category and the distance comes from
					// list_button1's label.
					String dis=nearbyPerson.list_button1.getText().toString();
					String temp="500";
					if ("附近500米".equals(dis)) {
						temp="500";
					}else if ("附近1000米".equals(dis)) {
						temp="1000";
					}else if ("附近2000米".equals(dis)) {
						temp="2000";
					}else if ("附近5000米".equals(dis)) {
						temp="5000";
					}
					
					try {
						nearbyPerson.list_layout.removeAllViews();
					} catch (Exception e) {
					}
					nearbyPerson.npsi.getNearByPerson(temp, last_area);
				}

			}
			// Runs for every OK branch, which ends the polling thread.
			disShow();
			break;
		}
	}

	// 显示该View
	public void show(TextView textView, int whos) {
		Tools.closeKey(context);
		father_list.removeAllViews();
		son_list.removeAllViews();
		this.whos1 = whos;
		father_text = "";
		son_text = "";

		this.textView = textView;

		// Detaching first means the addView below never finds sonlayout already inside flayout; it
		// also stops the previous polling thread.
		disShow();
		ControllView.list_view(context, father_list, this.list_areas);

		flayout.addView(sonlayout);

		// MyThread polls while flag is true and it is the latest show's thread. disShow clears flag,
		// ending the thread within about a second.
		flag = true;

		// 50 * 30 = 1500 px, which is row 25 at 60-px rows. The scroll is posted so it runs after
		// layout, when the content has its height.
		if (whos == 5) {
			criteria_scrollview1.post(new Runnable() {
				@Override
				public void run() {
					criteria_scrollview1.scrollTo(0, 50 * 30);
				}
			});
			
		}else{
			criteria_scrollview1.scrollTo(0, 0);
		}

		// Replacing mt makes any earlier thread's mt == this check fail.
		mt = new MyThread();
		mt.start();

	}

	public String getText() {
		if (son_text != null && !"".equals(son_text)) {
			return son_text;
		} else {
			return getThisArea();
		}
	}

	// 隐藏该View
	public void disShow() {
		System.out.println(last_area + "----" + son_text);
		flayout.removeView(sonlayout);
		flag = false;
		try {
			// If the tabs layout already has a parent, addView throws and the exception is
			// ignored.
			MainActivity.ftabs_layout.addView(MainActivity.tabs_layout);
		} catch (Exception e) {

		}
	}

	private String getThisArea() {
		String this_area = "";

		int i = getNum(criteria_scrollview1);
		// Clamps overscroll past the end to the last row.
		if (i > list_areas.size() - 1) {
			i = list_areas.size() - 1;
		}

		this_area = list_areas.get(i);

		// The polling thread also calls this, through the handler, so it runs on the UI thread;
		// column two is refreshed through the handler, and only when the area changed.
		if (whos1 == 1 && !last_area.equals(this_area)) {
			// For whos1 1 and 2, column two is only cleared and column one snapped.
			whos3 = 0;
			Message msg = new Message();
			msg.arg1 = i;
			handler.sendMessage(msg);
		}

		if (whos1 == 2 && !last_area.equals(this_area)) {
			whos3 = 0;
			Message msg = new Message();
			msg.arg1 = i;
			handler.sendMessage(msg);
		}

		if (whos1 == 0) {
			// Read on every call, so son_text follows column two's scroll even when the area is
			// unchanged.
			int ii = getNum(criteria_scrollview2);
			getSonText(ii);
			if (!last_area.equals(this_area)) {
				System.out.println(this_area + "=========" + i);
				if (context.getString(R.string.reslut_list_text2).equals(
						this_area)) {
					list_son.clear();
					whos3 = 0;
					Message msg = new Message();
					msg.arg1 = i;
					handler.sendMessage(msg);
				} else if (context.getString(R.string.reslut_list_text1)
						.equals(this_area)) {
					list_son.clear();
					whos3 = 1;
					Message msg = new Message();
					msg.arg1 = i;
					list_son.add("附近500米");
					list_son.add("附近1000米");
					list_son.add("附近2000米");
					list_son.add("附近5000米");
					msg.obj = list_son;
					handler.sendMessage(msg);
				} else {

					whos3 = 2;
					if (whos4 == 2) {
						// whos4 2 loads the cities of a province; other modes load shop areas.
						list_son = GetInforms.getCitysByProvince(context,
								this_area);
					} else {
						System.out.println("--------" + last_area);
						list_son = GetInforms.getShopAreas(context,
								this_area);
					}

					Message msg = new Message();
					msg.arg1 = i;
					msg.obj = this_area;
					handler.sendMessage(msg);
				}
			}

		}

		return this_area;
	}

	/**
	 * Rounds to the nearest row: y 100 gives 1 remainder 40, and 40 > 30 gives row 2; y 89 gives
	 * row 1. An exact half rounds down.
	 */
	private int getNum(ScrollView scrollview) {
		int y = scrollview.getScrollY();
		int i = y / tvHight;
		int yu = y % tvHight;
		if (yu > tvHight / 2) {
			i++;
		}
		if (i < 0) {
			i = 0;
		}
		return i;
	}

	private void getSonText(int i) {
		if (list_son.size() != 0 && i < list_son.size()) {
			son_text = list_son.get(i);
		} else if (i == list_son.size()) {
			try {
				son_text = list_son.get(i - 1);
			} catch (Exception e) {
				son_text = "";
			}
		} else {
			son_text = "";
		}
	}

	public void setWhos1(int whos1) {
		this.whos1 = whos1;
	}

	public void setList_areas(List<String> list_areas) {
		this.list_areas = list_areas;
	}

	/**
	 * Keeps last_area in step with column one once a second while shown, reading it on the UI
	 * thread that draws the columns. Each show starts another one and ends the one before.
	 */
	private class MyThread extends Thread {
		public void run() {
			super.run();
			// Stops once disShow clears flag or a newer show replaces mt.
			while (flag && mt == this) {
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// Posted so that getThisArea reads the ScrollViews and changes fields only on the
				// UI thread.
				handler.post(new Runnable() {
					public void run() {
						last_area = getThisArea();
					}
				});
			}
		}
	}
}

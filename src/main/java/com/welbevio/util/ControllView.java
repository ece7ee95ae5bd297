/*
 * Builds views in code and appends them to LinearLayout containers. addDiscountInfo and
 * addComments inflate one row per bean and fill its texts. Both return maps that pair each image
 * URL under "url" with its ImageView under "iv", so the caller can load the images afterwards.
 * list_view fills a scrolling column of fixed-height text rows with blank padding at both ends.
 * addView and addListView append an image row and a numbered location row made without XML.
 */
package com.welbevio.util;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welbevio.activity.R;
import com.welbevio.bean.Comment;
import com.welbevio.bean.Goods;
import com.welbevio.bean.MyLocation;
import com.welbevio.widget.CriteriaQueryView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ControllView {

	// 商圈详情内的 折扣商品列表
	public static List<HashMap<String, Object>> addDiscountInfo(
			Context context, LinearLayout layout, List<Goods> list,
			View.OnClickListener listener) {
		// A null list returns null and adds nothing; an empty list returns an empty list.
		List<HashMap<String, Object>> listtx = null;
		if (list != null) {
			listtx = new ArrayList<HashMap<String, Object>>();
			// 增加list里面的数据到新的page布局
			for (int i = 0; i < list.size(); i++) {
				Goods goods = list.get(i);
				HashMap<String, Object> hm = new HashMap<String, Object>();

				LayoutInflater mInflater = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				// Each row is inflated without a parent and only attached to layout at the end of
				// the iteration.
				View v = mInflater.inflate(R.layout.shop_detail_discount_item,
						null);

				// The view id is the row's index in list, which a single shared listener can use
				// to tell rows apart on click.
				v.setId(i);

				TextView goodsname = (TextView) v.findViewById(R.id.goodsname);
				TextView salesVolume = (TextView) v
						.findViewById(R.id.salesVolume);
				TextView costPrice = (TextView) v.findViewById(R.id.costPrice);
				TextView discountPrice = (TextView) v
						.findViewById(R.id.discountPrice);
				// 商品名称
				goodsname.setText(goods.getGoods_name());
				salesVolume.setText("成交:" + goods.getGoods_buy_persons() + "单");

				costPrice.setText("原价:" + goods.getGoods_old_price());
				// 中间画线
				costPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
				// 抢购价
				discountPrice.setText("抢购价:" + goods.getGoods_price());

				ImageView tp = (ImageView) v.findViewById(R.id.tp);
				// The image is not loaded here; the caller fetches "url" and sets it on the
				// ImageView stored under "iv".
				hm.put("url", goods.getZoomOut());
				hm.put("iv", tp);
				listtx.add(hm);
				v.setOnClickListener(listener);
				layout.addView(v);
			}
			return listtx;
		}
		return listtx;
	}

	// 评论列表
	public static List<HashMap<String, Object>> addComments(Context context,
			LinearLayout comments, List<Comment> list) {
		System.out.println("添加评论");
		// A null list returns null and adds no views.
		List<HashMap<String, Object>> listtx = null;
		if (list != null) {
			listtx = new ArrayList<HashMap<String, Object>>();
			for (int i = 0; i < list.size(); i++) {
				Comment c = list.get(i);
				LayoutInflater mInflater = LayoutInflater.from(context);
				View v = mInflater.inflate(R.layout.comments_item, null);

				ImageView tx = (ImageView) v.findViewById(R.id.comment_imv);
				TextView tv1 = (TextView) v.findViewById(R.id.comment_content);
				TextView tv2 = (TextView) v.findViewById(R.id.comment_nickname);

				RatingBar rb = (RatingBar) v.findViewById(R.id.comment_ratingBar);
				tv1.setText(c.getContent());
				tv2.setText(c.getNickname());
				rb.setRating(c.getGrade());

				HashMap<String, Object> hm = new HashMap<String, Object>();
				hm.put("url", c.getUrl());
				// The same ImageView is stored under both "imageViewTx" and "iv".
				hm.put("imageViewTx", tx);
				hm.put("iv", tx);

				listtx.add(hm);
				// 在第一个中间插入一根线
				if (i == 0) {
					View line = new View(context);
					line.setLayoutParams(new LayoutParams(
							LayoutParams.WRAP_CONTENT, 1));
					line.setBackgroundColor(Color.parseColor("#cbcbcb"));
					comments.addView(line);
				}
				comments.addView(v);
			}
			return listtx;
		}
		return listtx;
	}

	public static void add_citys(Context context, LinearLayout ll, int viewid) {
	}

	// listview---words 列表
	public static void list_view(Context context, LinearLayout ll,
			List<String> list_areas) {
		// Clearing first makes each call replace the column instead of appending to it.
		ll.removeAllViews();
		// tvHight is scaled from the fixed TV_HIGHT on every call, so calls do not compound. With
		// fHeight 860, every call gives 120.
		CriteriaQueryView.tvHight = (int) (CriteriaQueryView.TV_HIGHT
				* CriteriaQueryView.fHeight / 430.0);
		Log.d("oooo", CriteriaQueryView.tvHight + "");
		// There are two blank rows before and two after the entries. With 3 areas, 7 rows are
		// built: rows 0 and 1 are blank, rows 2 to 4 hold the areas, and rows 5 and 6 are blank.
		for (int i = 0; i < (list_areas.size() + 4); i++) {
			TextView tv = new TextView(context);
			tv.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,
					CriteriaQueryView.tvHight));
			// Row 4 exists only when list_areas has at least one entry; with an empty list only
			// rows 0 to 3 are built.
			if (i == 4) {
				tv.setId(7799721);
			}
			if (i < 2) {
				tv.setText(" ");
			} else {
				// Index i-2 past the end of list_areas gives one of the trailing blank rows.
				if (list_areas.size() <= (i - 2)) {
					tv.setText(" ");
				} else {
					tv.setText(list_areas.get(i - 2));
					// Only rows with an entry get black text; blank rows keep the default color.
					tv.setTextColor(Color.argb(0xff, 0x00, 0x00, 0x00));
				}
			}
			tv.setTextSize(20);

			ll.addView(tv);
		}
	}

	// 线性显示视图
	public static void addView(Context context, LinearLayout ll, int image) {
		ImageView iv = new ImageView(context);
		LinearLayout ll2 = new LinearLayout(context);
		// The wrapper fills the width and right-aligns its content, so the image sits at the right
		// edge, 20 px from it.
		ll2.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT));
		iv.setImageResource(image);
		iv.setPadding(0, 0, 20, 0);
		ll2.setGravity(Gravity.RIGHT);
		ll2.addView(iv);
		ll.addView(ll2);
	}

	// listview---words 列表
	public static void addListView(Context context, LinearLayout ll, int image,
			int num, MyLocation ml) {
		LinearLayout ll1 = new LinearLayout(context);
		ll1.setClickable(true);

		RelativeLayout rl1 = new RelativeLayout(context);

		ImageView iv1 = new ImageView(context);
		iv1.setImageResource(image);

		TextView tv1 = new TextView(context);
		// The badge shows num + 1, so num 0 shows "1".
		tv1.setText((num + 1) + "");
		tv1.setGravity(Gravity.CENTER);

		rl1.addView(iv1);
		rl1.addView(tv1);

		// Both children share rl1, so centering tv1 places the number over the middle of iv1.
		android.widget.RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.CENTER_VERTICAL);
		lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
		tv1.setLayoutParams(lp);
		tv1.setTextColor(Color.WHITE);

		rl1.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT));
		ll1.addView(rl1);
		ll1.setBackgroundResource(R.drawable.button_effect);

		LinearLayout ll2 = new LinearLayout(context);
		ll2.setOrientation(LinearLayout.VERTICAL);

		LinearLayout ll3 = new LinearLayout(context);

		TextView tv2 = new TextView(context);
		tv2.setText(ml.getName());
		tv2.setTextColor(Color.BLACK);
		tv2.setTextSize(15);
		TextView tv3 = new TextView(context);
		tv3.setText(GetInforms.getLenght(ml));
		tv3.setGravity(Gravity.RIGHT);
		// The distance text is wrapped in a full-width layout with right gravity so that it sits
		// at the right edge after the name.
		LinearLayout lll = new LinearLayout(context);
		lll.addView(tv3);
								lll.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, android.widget.LinearLayout.LayoutParams.WRAP_CONTENT));
				lll.setGravity(Gravity.RIGHT);
				ll3.addView(tv2);
				ll3.addView(lll);
				ll2.addView(ll3);
				ll1.addView(ll2);

				ll.addView(ll1);
	}
}

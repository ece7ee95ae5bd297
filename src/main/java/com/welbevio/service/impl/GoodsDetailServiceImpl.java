/*
 * Loads one product's details and comments from the server on a background thread and shows them
 * on a GoodsDetailActivity through a Handler built in the constructor. getInfo starts MyThread,
 * which parses the reply into a Goods and the shared comment list and posts arg1 1. That branch
 * fills the activity's static views, wires the buy buttons, starts comment avatar loading and
 * starts GetTitleImage. GetTitleImage appends up to three title bitmaps to templist and posts arg1
 * 10 so the gallery adapter refreshes, while comment avatars arrive as arg1 7766. The adapter and
 * templist must be set through the setters before a product is loaded.
 */
package com.welbevio.service.impl;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.welbevio.activity.R;
import com.welbevio.activity.dialog.LoadingPublic;
import com.welbevio.activity.order.MyOrderActivity;
import com.welbevio.activity.serchwobian.GoodsDetailActivity;
import com.welbevio.activity.serchwobian.ShopDetailsActivity;
import com.welbevio.adapter.GalleryAdapter;
import com.welbevio.bean.Comment;
import com.welbevio.bean.Goods;
import com.welbevio.dao.impl.GetHttpDaoImpl;
import com.welbevio.util.ControllView;
import com.welbevio.util.MyGetImageThread;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GoodsDetailServiceImpl extends FServiceImpl {
	Handler handler;
	Context context;
	JSONArray titleImages;
	GetHttpDaoImpl getdata = GetHttpDaoImpl.getGDI();
	/**
	 * Comments parsed by MyThread are appended here and the list is not cleared in this class, so
	 * each getInfo call adds the fetched comments again.
	 */
	List<Comment> list = new ArrayList<Comment>();
	GetImageServiceImpl gisi = new GetImageServiceImpl();
	private GalleryAdapter mGalleryAdapter;
	/**
	 * Bitmap list read by the gallery; it must be set through setTemplist before GetTitleImage
	 * runs, because that thread appends to it.
	 */
	List<Bitmap> templist;

	public GoodsDetailServiceImpl(final Context context) {
		this.context = context;

		// Handler() binds to the looper of the constructing thread, so the constructor must run on
		// a thread with a Looper, and the cases below then run on that thread.
		handler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.arg1) {
				case 1:// 设置商品值
					final Goods g = (Goods) msg.obj;
					try {
						GoodsDetailActivity.goods = g;
					} catch (Exception e) {

					}
					// The context passed to the constructor must be a GoodsDetailActivity, or this
					// cast throws ClassCastException.
					GoodsDetailActivity tempContext = (GoodsDetailActivity) context;
					ImageView buyNow = (ImageView) tempContext
							.findViewById(R.id.buy_now);
					ImageView payment_now = (ImageView) tempContext
							.findViewById(R.id.payment_now);
					ImageView reservations_now = (ImageView) tempContext
							.findViewById(R.id.reservations_now);
					// Each payment type enables one button: 1 buy, 2 reservation, 3 payment; other
					// values are ignored, and a null array leaves all three untouched. Each
					// listener gets the full array plus its own type.
					int[] ja = g.getPaymentTypes();

					if (ja != null) {
						for (int j = 0; j < ja.length; j++) {
							int temp = ja[j];
							Log.d("oooo", "temp:" + temp);
							switch (temp) {
							case 1:
								buyNow.setImageResource(R.drawable.buy_now);
								buyNow.setOnClickListener(new OnBuyButtonOnclickListener(ja, 1, g));
								break;
							case 2:
								reservations_now
										.setImageResource(R.drawable.reservations_now);
								reservations_now.setOnClickListener(new OnBuyButtonOnclickListener(ja,2,g));
								break;
							case 3:
								payment_now
										.setImageResource(R.drawable.payment_now);
								payment_now.setOnClickListener(new OnBuyButtonOnclickListener(ja,3,g));
								break;
							}
						}
					}

					GoodsDetailActivity.good_note_title.setText(g
							.getGoods_name());
					GoodsDetailActivity.good_note_text.setText(g
							.getGoods_abstract());
					// The prices come back as strings of doubles set in MyThread, such as "120.0"
					// and "99.0", which show as "￥99.0" and "原价￥120.0"; when both are 0, both
					// price fields are blanked.
					double sellPrice = Double.parseDouble(g
							.getGoods_old_price());
					double price = Double.parseDouble(g.getGoods_price());

					if (sellPrice == 0 && price == 0) {
						GoodsDetailActivity.discountPrice.setText("");
						GoodsDetailActivity.sellPrice.setText("");
					} else {
						GoodsDetailActivity.discountPrice.setText("￥"
								+ g.getGoods_price());
						GoodsDetailActivity.sellPrice.setText("原价￥"
								+ g.getGoods_old_price());
					}
					GoodsDetailActivity.phone_num.setText(""
							+ g.getTelephone());
					GoodsDetailActivity.sellcount
							.setText(g.getSellcount() + "人已抢购");
					GoodsDetailActivity.comment_count.setText("评论【共"
							+ g.getComments_count() + "条】");

					// The avatar list built from the comments feeds two loaders: getImages posts
					// each bitmap back here as case 7766, and the list is also passed to the
					// inherited getImageThread.
					List<HashMap<String, Object>> listtx = ControllView.addComments(context, GoodsDetailActivity.comments, list);
					gisi.getImages(context, listtx,handler);
					
					getImageThread(context, listtx);
					GetTitleImage gti = new GetTitleImage();
					
					// Title images load on their own thread only after this message, because
					// MyThread fills titleImages before sending it.
					gti.start();
					break;
				case 7766:
					System.out.println("设置图片");
					
					gisi.setImageBit(context, (HashMap<String, Object>) msg.obj);
					break;
				case 10:
					// Posted by GetTitleImage after each title bitmap is added; mGalleryAdapter
					// must be set beforehand.
					mGalleryAdapter.notifyDataSetChanged();
					break;

				}
			};
		};
	}

	@Override
	public void requestData(Message msg) {

	}

	/**
	 * 获取商品信息
	 * 
	 * @param id
	 */
	public void getInfo(Context context, int id) {
		MyThread mt = new MyThread(id);
		mt.start();
	}

	class MyThread extends Thread {
		int id = 0;

		public MyThread(int id) {
			super();
			this.id = id;
		}

		@Override
		public void run() {
			super.run();
			try {
				// The loading indicator is closed in finally, so it ends whether the fetch
				// succeeds or fails.
				LoadingPublic.startLoading(context);
				String action = "page/wap/queryProductInfo?productId=" + id;
				String json = getdata.getJson(action, null);
				JSONArray jsonArray = new JSONArray(json);
				// The reply is expected to be an array whose first element holds product_info,
				// comment_count and comment_list.
				JSONObject jsonObject2 = (JSONObject) jsonArray.opt(0);
				JSONObject jsoninfo = jsonObject2
						.optJSONObject("product_info");

				Goods goods = new Goods();
				int[] temp = null;
				try{
					 // Payment types come from ShopDetailsActivity's static context; any failure
					 // there, including a null context, leaves temp null, so no buy button is
					 // enabled.
					 JSONArray paymentTypes = ShopDetailsActivity.context.ml.getPayType();
					 temp = new int[paymentTypes.length()];
					 for (int i = 0; i < paymentTypes.length();i++) {
						 temp[i] = paymentTypes.optInt(i);
					 }
				}catch(Exception e) {
					
				}
		
				goods.setPaymentTypes(temp);
				goods.setProductId(jsoninfo.optInt("productId"));
				
				goods.setGoods_name(jsoninfo.optString("productName"));
				
				// Saved on the instance for GetTitleImage to read later, not on the Goods object.
				titleImages = jsoninfo.optJSONArray("productImages");
				
				goods.setGoods_abstract(jsoninfo.optString("productBrief"));

				goods.setTelephone(jsoninfo.optString("telephone"));
				goods.setIsDiscount(jsoninfo.optInt("isDiscount"));
				double sellPrice = jsoninfo.optDouble("sellPrice");
				double discountPrice = jsoninfo.optDouble("discountPrice");
				goods.setGoods_old_price("" + sellPrice);
				goods.setGoods_price("" + discountPrice);
				
				goods.setSellcount(jsoninfo.optInt("sellcount"));
				goods.setComments_count(jsonObject2.optInt("comment_count"));
				JSONArray comment_list = jsonObject2
						.optJSONArray("comment_list");
				// If comment_list is absent, optJSONArray returns null, and the exception ends the
				// run in the outer catch before any message is sent.
				for (int i = 0; i < comment_list.length(); i++) {
					JSONObject jo = comment_list.optJSONObject(i);
					Comment c = new Comment();
					c.setId(jo.optInt("commentId"));
					c.setContent(jo.optString("content"));
					c.setDate(jo.optString("createTime"));
					c.setUrl(jo.optString("userPhoto"));
					c.setNickname(jo.optString("userName"));
					c.setGrade((float) jo.optDouble("score"));
					list.add(c);
				}
				Message msg = new Message();
				msg.obj = goods;
				// arg1 1 selects the handler branch that fills the screen.
				msg.arg1 = 1;
				handler.sendMessage(msg);
			} catch (Exception e) {
			} finally {
				LoadingPublic.closeLoading();
			}
		}
	}

	private void mystartActivity(Class cls) {
		Intent intent = new Intent();
		intent.setClass(context, cls);
		context.startActivity(intent);
	}

	class OnBuyButtonOnclickListener implements View.OnClickListener {
		int[] types;
		int type;
		Goods goods;
		public OnBuyButtonOnclickListener(int[] types,int type,Goods goods) {
			this.types = types;
			this.goods = goods;
			this.type = type;
		}

		@Override
		public void onClick(View v) {
			Intent i = new Intent();
			i.setClass(context, MyOrderActivity.class);
			i.putExtra("type", type);
			// The whole types array is sent along with the chosen type; Goods must be Serializable
			// or Parcelable for this putExtra overload to compile.
			i.putExtra("types", types);
			i.putExtra("goods", goods);
			context.startActivity(i);
		}
	}

	public GalleryAdapter getmGalleryAdapter() {
		return mGalleryAdapter;
	}

	public void setmGalleryAdapter(GalleryAdapter mGalleryAdapter) {
		this.mGalleryAdapter = mGalleryAdapter;
	}

	public List<Bitmap> getTemplist() {
		return templist;
	}

	public void setTemplist(List<Bitmap> templist) {
		this.templist = templist;
	}

	class GetTitleImage extends Thread {

		@Override
		public void run() {
			super.run();
			// Waits once for one second when the adapter's static view list has fewer than three
			// entries, and does not check again afterwards.
			if (GalleryAdapter.listiv.size() < 3) {
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

			// Attempts up to three images; a missing index is skipped. templist must be set
			// beforehand.
			for (int i = 0; i < 3; i++) {
				if (titleImages != null) {
					String url = "";
					try {
						// opt returns null for an index past the end, and calling toString on null
						// throws, which skips that index.
						url = titleImages.opt(i).toString();
					} catch (Exception e) {
						continue;
					}
					Bitmap bt = MyGetImageThread.getImage(context, url);
					// The adapter is refreshed once for each appended bitmap through case 10 of
					// the handler.
					templist.add(bt);
					Message msg = new Message();
					msg.arg1 = 10;
					handler.sendMessage(msg);
				}
			}
		}

	}
}

/*
 * Shows goods as rows with price, sold count, an image and up to three purchase buttons. getView
 * formats the price, fills the buttons through setBuyButtons and loads the image from
 * ShopsSpecialtyActivity.listbt at the same position, so that list must line up index for index
 * with the goods list. Each active button starts MyOrderActivity with the chosen payment type,
 * every allowed type and the Goods itself.
 */
package com.welbevio.adapter;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welbevio.activity.R;
import com.welbevio.activity.order.MyOrderActivity;
import com.welbevio.activity.serchwobian.ShopsSpecialtyActivity;
import com.welbevio.bean.Goods;
import com.welbevio.util.ImageUtil;

import java.util.List;

public class Gallery2Adapter extends BaseAdapter {
	Context mContext;
	List<Goods> res;
	public Gallery2Adapter(Context cnt, List<Goods> goodsList) {
		mContext = cnt;
		res=goodsList;
	}

	public int getCount() {
		return res.size();
	}

	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(mContext);
			convertView = inflater.inflate(R.layout.shops_specialty_browse_item, null);
		}
		ImageView img = (ImageView) convertView.findViewById(R.id.image);
		TextView price=(TextView)convertView.findViewById(R.id.price_browse);
		TextView sellcount=(TextView)convertView.findViewById(R.id.sellcount);
		Goods goods=res.get(position);
		// The price string must parse as a number; this line is outside the try. A zero price
		// shows empty text, and a non-zero value prints as a double, so "12" shows as "￥12.0" and
		// "12.5" as "￥12.5".
		double priceT=Double.parseDouble(goods.getGoods_price());
		if(priceT==0){
			price.setText("");
		}
		else{
			price.setText("￥"+priceT);
		}
		sellcount.setText(goods.getSellcount()+"人已经抢购");
		setBuyButtons(goods,convertView);
		// Any failure here, such as listbt being shorter than the goods list, is swallowed and the
		// image view keeps whatever it showed before.
		try {
			ImageUtil.setImage(mContext, img, ShopsSpecialtyActivity.listbt.get(position));
		} catch (Exception e) {
		}
		return convertView;
	}
	/**
	 * Each listener captures one button's payment type together with the full allowed list and the
	 * goods, so the order screen knows which option was tapped.
	 */
	class OnBuyButtonOnclickListener implements View.OnClickListener {
		int[] types;
		Goods goods;
		int type;
		public OnBuyButtonOnclickListener(int[] types,int type,Goods goods) {
			super();
			this.types = types;
			this.goods = goods;
			this.type = type;
		}

		@Override
		public void onClick(View v) {
			Intent i1 = new Intent();
			i1.setClass(mContext, MyOrderActivity.class);
			i1.putExtra("type", type);
			i1.putExtra("types", types);
			// This putExtra overload compiles only because Goods is Serializable or Parcelable.
			i1.putExtra("goods", goods);
			mContext.startActivity(i1);
		}
	}
	/**
	 * Maps payment codes to buttons: 1 buy now, 2 reservations, 3 payment; other codes are
	 * ignored, and buttons whose code is absent are cleared, as a recycled row may hold them.
	 */
	private void  setBuyButtons(Goods goods,View view){
		// If getPaymentTypes fails or gives null, the exception is printed after the buttons were
		// cleared, so the row shows no buttons.
		try{
			ImageView buyNow = (ImageView) view.findViewById(R.id.buy_now);
			ImageView reservations_now = (ImageView) view.findViewById(R.id.reservations);
			ImageView payment_now = (ImageView) view.findViewById(R.id.payment);
			for (ImageView b : new ImageView[] { buyNow, reservations_now, payment_now }) {
				b.setImageDrawable(null);
				b.setOnClickListener(null);
			}
			//可以买的类型
			int[] ja=goods.getPaymentTypes();
			Log.d("dddd", "ja.lenght:"+ja.length);
			// A code that appears twice just sets the same button again, and the last listener set
			// is the one kept.
			for(int j=0;j<ja.length;j++){
				Log.d("dddd", j+"============"+ja[j]);
				switch(ja[j]){
				case 1:
					buyNow.setImageResource(R.drawable.buy_now);
					buyNow.setOnClickListener(new OnBuyButtonOnclickListener(ja,1,goods));
					break;
				case 2:
					reservations_now.setImageResource(R.drawable.reservations_now);
					reservations_now.setOnClickListener(new OnBuyButtonOnclickListener(ja,2,goods));
					break;
				case 3:
					payment_now.setImageResource(R.drawable.payment_now);
					payment_now.setOnClickListener(new OnBuyButtonOnclickListener(ja,3,goods));
					break;
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
}

/*
 * Handles the plus, minus and delete buttons of one goods row on the order screen. onClick reads
 * the row's shown price and quantity, the displayed order total and MyOrderActivity's static
 * running total. It then asks MyOrderServiceImpl to store the change, and only on success updates
 * the row labels and the total. When a decrease would push the shown total below zero, the
 * shortfall is taken from the pay_wobi label and the total shows 0. MyOrderActivity.count is
 * written back after every click, whichever button it was.
 */
package com.welbevio.listeners;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welbevio.activity.R;
import com.welbevio.activity.order.MyOrderActivity;
import com.welbevio.bean.Goods;
import com.welbevio.service.impl.MyOrderServiceImpl;

/**
 * 订单中每一个商品的点击事件
 */
public class OrderItemOnClickListener implements View.OnClickListener {
	Context context;
	/**
	 * Line price, the unit price times the quantity; it is kept as label text and parsed again on
	 * each click.
	 */
	TextView order_price;//商品现在价值
	TextView order_num;//商品数量
	ImageView order_add;//加
	ImageView order_subtract;//减
	ImageView order_delete;//删除
	View fv;//本身
	LinearLayout fLayout;//父框架
	Goods goods;
	
	public OrderItemOnClickListener(Context context,View v,Goods goods,LinearLayout fLayout) {
		this.context=context;
		this.fLayout=fLayout;
		this.goods=goods;
		order_price=(TextView)v.findViewById(R.id.order_price);//商品现在价值
		order_num=(TextView)v.findViewById(R.id.order_num);//商品数量
		order_add=(ImageView)v.findViewById(R.id.order_add);//加
	    order_subtract=(ImageView)v.findViewById(R.id.order_subtract);//减
		order_delete=(ImageView)v.findViewById(R.id.order_delete);//删除
		fv=v;
		// The quantity label starts from the Goods value, and later clicks read the quantity back
		// from this label.
		order_num.setText(goods.getOrder_num()+"");
	}

	public void onClick(View v) {
		int id=v.getId();
	    MyOrderServiceImpl mysi=new MyOrderServiceImpl(context);
		double danjia=Double.parseDouble(order_price.getText().toString());
		// The displayed total and the static count are separate values and are adjusted
		// independently below.
		double count_price_tv=Double.parseDouble(MyOrderActivity.count_price.getText().toString());
		double count_price=MyOrderActivity.count;
		// Unit price parsed from Goods; each plus or minus step adds or subtracts exactly this
		// amount.
		double price=Double.parseDouble(goods.getGoods_price());
		int quantity=Integer.valueOf(order_num.getText().toString());
		boolean flag=false;
		if(id==order_add.getId()){
			quantity++;
	        // Labels and totals change only once updateNum has stored the new quantity.
	        flag=mysi.updateNum(context, quantity, goods.getProductId()+"");
			if(flag){
				danjia=danjia+price;//单价累加
				count_price=count_price+price;
				MyOrderActivity.count_price.setText(""+(count_price_tv+price));
				order_price.setText(danjia+"");//更改ui
				order_num.setText(quantity+"");
			}else{
				Toast.makeText(context, "修改错误", 20).show();
			}
		}else if(id==order_subtract.getId()){
			// Minus does nothing at quantity 1; only delete removes the row.
			if(quantity>1){
				quantity--;
			    flag=mysi.updateNum(context, quantity, goods.getProductId()+"");
			    if(flag){
					danjia=danjia-price;
					count_price=count_price-price;
					// Example: shown total 3 and price 5 give temp 2, so a pay_wobi of 10 becomes
					// 8 and the total shows 0.
					if((count_price_tv-price)<0){
						double temp=price-count_price_tv;
						double tempd=Double.parseDouble((MyOrderActivity.pay_wobi.getText().toString()));
						MyOrderActivity.pay_wobi.setText(""+(tempd-temp));
						MyOrderActivity.count_price.setText("0");
					}else{
						MyOrderActivity.count_price.setText(""+(count_price_tv-price));
					}
					order_price.setText(danjia+"");
			    	order_num.setText(quantity+"");
			    }else{
			    	Toast.makeText(context, "修改错误", 20).show();
			    }
			}
			
		}else if(id==order_delete.getId()){
			// Deletes from my_goods with a condition on goods_id built from the product id.
			flag=mysi.delGoods(context, "my_goods", "goods_id='"+goods.getProductId()+"'");
			if(flag){
				fLayout.removeView(fv);//删除
				// Deleting a row subtracts its whole amount; price 5 with quantity 3 subtracts 15.
				double tempprice=price*quantity;
				count_price=count_price-tempprice;
				if((count_price_tv-tempprice)<0){
					double temp=tempprice-count_price_tv;
					double tempd=Double.parseDouble((MyOrderActivity.pay_wobi.getText().toString()));
					MyOrderActivity.pay_wobi.setText(""+(tempd-temp));
					MyOrderActivity.count_price.setText("0");
				}else{
					MyOrderActivity.count_price.setText(""+(count_price_tv-tempprice));
				}
			}else{
				Toast.makeText(context, "删除失败", 20).show();
			}
			
		}
		MyOrderActivity.count=count_price;
	}

}

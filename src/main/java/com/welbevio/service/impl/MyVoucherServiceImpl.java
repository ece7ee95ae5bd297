/*
 * Fetches the member's voucher summary on a worker thread and fills the caller's views on the
 * thread that called getMyVouchers. The worker shows the loading dialog, fetches JSON through
 * GetHttpDaoImpl and sends it to a Handler. The handler sets the balance and sorts each voucher
 * entry into the pay or get list. The no-argument Handler binds to the calling thread's Looper, so
 * the method must be called from a thread that has one, such as the UI thread.
 */
package com.welbevio.service.impl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welbevio.activity.R;
import com.welbevio.activity.dialog.LoadingPublic;
import com.welbevio.dao.impl.GetHttpDaoImpl;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyVoucherServiceImpl {

	GetHttpDaoImpl ghdi = GetHttpDaoImpl.getGDI();
	
	public void getMyVouchers(final Activity context,final TextView my_voucher,final LinearLayout get_voucher,final LinearLayout pay_voucher)
	{
		SharedPreferences sp2 = context.getSharedPreferences("person",Context.MODE_PRIVATE);
		String userid = sp2.getString("memberId", "");
		
		final String action = "page/wap/voucherInfo?userId="+userid;
		
		final LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		final Handler h = new Handler()
		{
			public void handleMessage(Message msg)
			{
				super.handleMessage(msg);
				try {
					JSONObject jo = new JSONObject(msg.obj.toString());
					
					// optDouble yields NaN when manay is absent, and that text is then shown after
					// the currency sign.
					my_voucher.setText("￥"+jo.optDouble("manay"));
					
					JSONArray ja1 = jo.optJSONArray("voucherType");
					if(ja1!=null)
					{
						for(int i=0;i<ja1.length();i++)
						{
							View v = inflater.inflate(R.layout.my_voucher_item, null);
							JSONObject jo2 = ja1.optJSONObject(i);
							// Status 2 entries go to the pay list with nestManay negated, e.g. -5
							// displays as 5.0; every other status goes to the get list with the
							// price in orange.
							if(jo2.optInt("voucherStatus")==2)
							{
								TextView name = (TextView)v.findViewById(R.id.name);
								TextView price = (TextView)v.findViewById(R.id.price);
								name.setText(""+jo2.optString("shopName"));
								price.setText("使用"+(-jo2.optDouble("nestManay"))+"元");
								pay_voucher.addView(v);
							}
							else
							{
								TextView name = (TextView)v.findViewById(R.id.name);
								TextView price = (TextView)v.findViewById(R.id.price);
								name.setText(""+jo2.optString("shopName"));
								price.setTextColor(Color.parseColor("#fc4f00"));
								price.setText("获取"+(jo2.optDouble("nestManay"))+"元");
								get_voucher.addView(v);
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Outside the try, so the loading dialog closes even when the body is not valid
				// JSON.
				LoadingPublic.closeLoading();
			}
		};
		
		Thread t = new Thread()
		{
			public void run()
			{
				super.run();
				LoadingPublic.startLoading(context);
				
				String request = ghdi.getJson(action, null);
				Message msg = new Message();
				msg.obj = request;
				h.sendMessage(msg);
			}
		};
		t.start();
	}
	
	private void myStartActivity(Activity context,Class cls)
	{
		Intent intent = new Intent();
		intent.setClass(context, cls);
		context.startActivity(intent);
	}
	
}

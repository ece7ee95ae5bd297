/*
 * Handles clicks on a dialog's buttons. Every click first finishes the hosting dialog activity,
 * then the whos code chosen at construction picks the action, and only a click on the ok view (or,
 * for code 3, the cancle view) does anything more. Actions reach other screens through their
 * static context fields: deleting an order and closing the shop details screen, logging out and
 * exiting, copying the located city into the chosen city and the title button, or telling the
 * information screen to start its thread or close. Codes outside 0 to 3 only finish the dialog.
 */
package com.welbevio.listeners;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.welbevio.activity.R;
import com.welbevio.activity.mywobian.MyInformActivity;
import com.welbevio.activity.serchwobian.ShopDetailsActivity;
import com.welbevio.activity.tabs.SerchWobian;
import com.welbevio.activity.tabs.TabsActivity;
import com.welbevio.service.impl.LogInOutServiceImpl;
import com.welbevio.service.impl.MyOrderServiceImpl;

/**
 * 
 *  普通的对话框监听
 * 
 *
 */
public class DialogOnclickListener implements View.OnClickListener {
	/**
	 * Action selector: 0 deletes the order, 1 exits, 2 changes the city, 3 updates the user's
	 * information.
	 */
	int whos;
	Activity context;
	
	public DialogOnclickListener(Activity context,int whos){
		this.whos=whos;
		this.context=context;
	}
	public void onClick(View v) {
		int id=v.getId();
		// Finishing comes before the switch, so the dialog closes for any button, including ones
		// that none of the cases below checks for.
		context.finish();
		switch (whos) {
		case 0:
			isDelOrder(id);
			break;
		case 1:
			isExit(id);//退出对话框监听
			break;
		case 2:
			changeCity(id);//切换城市
			break;
		case 3:
			updateMyInfo(id);//修改自己的信息
			break;
		}
		
	}
	
	private void updateMyInfo(int which) {
		if(which==R.id.ok){
			MyInformActivity.context.startMyThread();
		}
		if(which==R.id.cancle){
			MyInformActivity.context.finish();
		}
		
	}
	/**
	 * 移动端城市选择
	 * @param which
	 */
	private void changeCity(int which) {
		if(which==R.id.ok){
			// Reads the city that the geocoder listener stored as local_city, or a fixed default
			// if none was saved, and makes it the user's my_city.
			String city=context.getSharedPreferences("city", Context.MODE_PRIVATE).getString("local_city", "上海");
			context.getSharedPreferences("city", Context.MODE_PRIVATE).edit().putString("my_city", city).commit();
			SerchWobian.context.titleButtontext.setText(city+"");
		}
		
	}
	/**
	 * 退出程序
	 * @param which
	 */
	private void isExit(int which){
		if(which==R.id.ok){
			// The stored bask count is reset to 0 before logout and process exit.
			context.getSharedPreferences("bask", Context.MODE_PRIVATE).edit().putInt("baskCount",0).commit();
			LogInOutServiceImpl losi=new LogInOutServiceImpl();
			losi.logout(context);
			TabsActivity.context.finish();
			System.exit(0);
		}
	}
	/**
	 * 删除订单
	 * @param which
	 */
	private void isDelOrder(int which){
		if(which==R.id.ok){
			MyOrderServiceImpl msi=new MyOrderServiceImpl(context);
			msi.deleteOrder(context, "1");//删除订单
			ShopDetailsActivity.context.finish();
		}
	}
	

}

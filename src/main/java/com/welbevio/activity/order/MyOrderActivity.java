/*
 * Runs the checkout screen for the goods stored in the local order table. It lists them, lets the
 * user choose an order type and how much wallet balance to apply, and submits everything as one
 * JSON object. The static fields context, count_price, pay_wobi and count are shared with other
 * code. MyTextWatcher keeps pay_wobi within the order total count and within the balance shown in
 * my_wobi, and it writes the remainder into count_price. onCreate must run prepareView before
 * prepareFeild, because prepareFeild writes into downList and my_wobi.
 */
package com.welbevio.activity.order;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welbevio.activity.MyActivity;
import com.welbevio.activity.R;
import com.welbevio.activity.dialog.MyDialog;
import com.welbevio.activity.serchwobian.ShopDetailsActivity;
import com.welbevio.activity.voucher.VoucherManage;
import com.welbevio.bean.Goods;
import com.welbevio.service.impl.MyOrderServiceImpl;
import com.welbevio.service.impl.PhoneSettingServiceImpl;
import com.welbevio.util.Tools;
import com.welbevio.widget.CriteriaQueryView2;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyOrderActivity extends MyActivity implements OnClickListener{
	public static MyOrderActivity context;
	public static TextView count_price;
	public static EditText pay_wobi;
	/**
	 * The order total. The watcher reads it as the upper limit for the wallet payment and as the
	 * amount it subtracts from.
	 */
	public static double count;
	ImageView buy_con,settle_accounts;
	public TextView my_wobi;
	TextView username,downList;
	LinearLayout my_orders;
	MyOrderServiceImpl mosi=new MyOrderServiceImpl(this);
	FrameLayout frameLayout;
	int type;
	int[] types;
	/**
	 * The order type id (1 to 3) sent as "typeId". It starts from the "type" extra and changes
	 * when a picker choice is confirmed.
	 */
	int selectNum=1;
	List<String> typeLabels=new ArrayList<String>();
	CriteriaQueryView2 cqv=null;
	protected void onCreate(Bundle savedInstanceState) {
		 super.onCreate(savedInstanceState);
		 requestWindowFeature(Window.FEATURE_NO_TITLE);
		 setContentView(R.layout.my_order);
		 context=this;
		 super.setMyTitle(true, "我的订单");
		 prepareView();
		 prepareFeild();
		 init();
		 initValues();
		 prepareCQV();
	}
	private void prepareFeild() {
		Intent intent=getIntent();
		types=intent.getIntArrayExtra("types");
		type=intent.getIntExtra("type", 0);
		selectNum=type;
		downList.setText(getListItem(type));
		VoucherManage vm=new VoucherManage(this);
		// A return of -1 means there is no local value, so the amount is fetched with
		// getVoucherFromUrl2 instead of being shown here.
		double amount=vm.getVoucherFromLocal();
		if(amount==-1){
			vm.getVoucherFromUrl2(true);
		}else{
			my_wobi.setText(""+amount);
		}
	}
	/**
	 * 初始化选购列表
	 */
	private void init() {
		Intent intent=getIntent();
		Serializable s=intent.getSerializableExtra("goods");
		// The "goods" extra is optional. When present, it is stored before listViews, so the new
		// item appears in the list.
		if(s!=null){
			Goods g=(Goods)s;
			mosi.addOrderToSqlite(this,g);
		}
		mosi.listViews(this, my_orders);
	}
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.downList:
			cqv.show(typeLabels, null);
			Tools.closeKey(this);
			break;
		case R.id.buy_con:
			finish();
			break;
		case R.id.settle_accounts:
			List<Goods> list_goods=mosi.queryCurrentOrder(this);
			// memberId falls back to "1" when none is saved.
			String memberid=getSharedPreferences("person", MODE_PRIVATE).getString("memberId", "1");
			String action="page/wap/saveOrder";
			JSONArray products=new JSONArray();
			for(int i=0;i<list_goods.size();i++){
				Goods g=list_goods.get(i);
				// Each product is encoded as "productId@quantity", for example "8@2".
				products.put(g.getProductId()+"@"+g.getOrder_num());
			}
			JSONArray amounts=new JSONArray();
			amounts.put("1"+"@"+pay_wobi.getText().toString());
			amounts.put("2"+"@"+count_price.getText().toString());
			JSONObject jsonObject=new JSONObject();
			try {
				jsonObject.put("memberId", memberid);
				jsonObject.put("shopId", ShopDetailsActivity.shopId);
				jsonObject.put("products", products);
				jsonObject.put("amounts", amounts);
				jsonObject.put("typeId", selectNum);
			} catch (JSONException e) {
			}
			mosi.subimit(this, action,jsonObject);
			break;
		case R.id.title_button_back:
			finish();
			break;
		}
	}
	private void prepareCQV(){
		// typeLabels follows the order of types. A null types array leaves the picker empty.
		if(types!=null){
			for(int i=0;i<types.length;i++){
				typeLabels.add(getListItem(types[i]));
			}
		}
		cqv=new CriteriaQueryView2(this, frameLayout);
		cqv.button1.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// The first selected label is shown and mapped back to its id with getListItemNum.
				String name=""+cqv.disShow()[0];
				downList.setText(name);
				selectNum=getListItemNum(name);
			}
		});
	}
	/**
	 * The inverse of getListItem. Any unknown label maps to 1.
	 */
	public int getListItemNum(String name){
		int temp=1;
		if("立即购买".equals(name)){
			temp=1;
		}else if("预定位置".equals(name)){
			temp=2;
		}else if("货到付款".equals(name)){
			temp=3;
		}
		return temp;
	}
	/**
	 * Unknown ids, including the default 0, give the first label.
	 */
	public String getListItem(int type){
		String temp="立即购买";
		switch(type){
		case 1:
			temp="立即购买";
			break;
		case 2:
			temp="预定位置";
			break;
		case 3:
			temp="货到付款";
			break;
		}
		return temp;
	}
	private void prepareView(){
		my_wobi=(TextView)findViewById(R.id.my_wobi);
		
		username=(TextView)findViewById(R.id.username);
		
		my_orders=(LinearLayout)findViewById(R.id.my_orders);
		
		buy_con=(ImageView)findViewById(R.id.buy_con);
		count_price=(TextView)findViewById(R.id.count_price);
		settle_accounts=(ImageView)findViewById(R.id.settle_accounts);
		pay_wobi=(EditText)findViewById(R.id.pay_wobi);
		frameLayout=(FrameLayout)findViewById(R.id.frameLayout);
		downList=(TextView)findViewById(R.id.downList);
		
		settle_accounts.setOnClickListener(this);
		buy_con.setOnClickListener(this);
		downList.setOnClickListener(this);
		
		pay_wobi.addTextChangedListener(new MyTextWatcher());
	}
	
	private void initValues(){
		PhoneSettingServiceImpl pssi=new PhoneSettingServiceImpl(this);
		String phone=pssi.getMyPhoneNum();
		// A null or empty phone number opens a dialog instead of filling username.
		if(phone==null||"".equals(phone)){
			MyDialog dialog=new MyDialog();
			dialog.requestDialog(this, "对不起，您没有手机号！", true);
		}else{
			username.setText(""+phone);
		}
	}
	class MyTextWatcher implements TextWatcher{
		public void afterTextChanged(Editable s) {
		}

		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
		}

		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			float amount=Float.parseFloat(my_wobi.getText().toString());
			try{
				float value=0;
				// An empty field counts as 0.
				if("".equals(s.toString())){
					value=0;
				}else{
					value=Float.parseFloat(s.toString());
				}
				// The value is clamped first to the range 0 to count, then to the balance. For
				// example, with a total of 30, a balance of 25 and input 40, the value goes to 30
				// and then to 25, and count_price shows 5.0. Each setText re-enters this method
				// with the clamped text, which then passes unchanged.
				if(value>MyOrderActivity.count){
					value=(float)MyOrderActivity.count;
					MyOrderActivity.pay_wobi.setText(""+value);
				}else if(value<0){
					value=0;
					MyOrderActivity.pay_wobi.setText(""+value);
				}
				if(value>amount){
					value=amount;
					MyOrderActivity.pay_wobi.setText(""+value);
				}
				// BigDecimal built from strings subtracts the displayed decimal values directly.
				// For example, "30.0" minus "25.0" gives "5.0".
				MyOrderActivity.count_price.setText(""+(new BigDecimal(""+MyOrderActivity.count).subtract(new BigDecimal(""+value))));
			}catch(Exception e){
				// Input that does not parse, such as a lone ".", leaves count_price unchanged.
				e.printStackTrace();
			}
		}
	}
}

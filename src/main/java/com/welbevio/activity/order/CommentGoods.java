/*
 * Shows a review form for one order and sends the overall text, the shop ratings and the
 * per-product reviews through CommentGoodsServiceImpl. On start the service is asked to fill
 * goodsListLayout for orderId, and addBars adds the rating rows. Product entries must be placed in
 * listProducts before isok reads them. Sending needs a non-empty overall message. Leaving with
 * fromType 3 or 5 also closes the order detail and order list screens through their static context
 * fields, and asks the order hub to reload its counts.
 */
package com.welbevio.activity.order;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RatingBar.OnRatingBarChangeListener;
import android.widget.TextView;

import com.welbevio.activity.MyActivity;
import com.welbevio.activity.R;
import com.welbevio.activity.dialog.MyDialog;
import com.welbevio.service.impl.CommentGoodsServiceImpl;
import com.welbevio.widget.MyEditText;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;

public class CommentGoods extends MyActivity implements OnClickListener{
	ImageView back;
	TextView titleText;
	public TextView money;
	MyEditText msg;
	public LinearLayout ratingBarLayout;
	public LinearLayout goodsListLayout;
	int fromType;
	CommentGoodsServiceImpl cgsi;
	int orderId;
	public int shopId;
	List<HashMap<String, Object>> list=new ArrayList<HashMap<String,Object>>();
	/**
	 * Maps keys 1 to 3 to rating bars. Key 1 exists only when addBars was called with isHave == 1.
	 */
	HashMap<Integer,Object> hmRatingBar=new HashMap<Integer, Object>();
	/**
	 * Each entry must hold an EditText under "editText", a RatingBar under "ratingBar" and an
	 * Integer under "productId". isok reads all three keys.
	 */
	public List<HashMap<String, Object>> listProducts=new ArrayList<HashMap<String,Object>>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.comment_goods);
		setMyTitle(false, "评论");
		prepareField();
		prepareView();
		start();
	}
	private void prepareField() {
		Intent intent=getIntent();
		// With the default 0, back() only finishes this screen.
		fromType=intent.getIntExtra("fromType", 0);
		orderId=intent.getIntExtra("orderId", 0);
		cgsi=new CommentGoodsServiceImpl(this);
	}
	private void prepareView() {
		back=(ImageView)findViewById(R.id.title_button_back);
		money=(TextView)findViewById(R.id.money);
		msg=(MyEditText)findViewById(R.id.msg);
		ratingBarLayout=(LinearLayout)this.findViewById(R.id.ratingBarLayout);
		goodsListLayout=(LinearLayout)this.findViewById(R.id.goodsListLayout);
		titleText=(TextView)findViewById(R.id.title_button_text);
		
		back.setImageResource(R.drawable.back);
		titleText.setText("发送");
		titleText.setBackgroundResource(R.drawable.adress);
		titleText.setOnClickListener(this);
		back.setOnClickListener(this);
	}
	private void start() {
		cgsi.getGoods(goodsListLayout,orderId);
	}

	/**
	 * Rows appear in the order they are added, so the optional key-1 row sits above rows 2 and 3.
	 * A second call adds new rows and replaces the map entries.
	 */
	public void addBars(int isHave){
		LayoutInflater inflater=(LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if(isHave==1){
			hmRatingBar.put(1, addRatingBar(inflater, "口味"));
		}
		hmRatingBar.put(2, addRatingBar(inflater, "服务"));
		hmRatingBar.put(3, addRatingBar(inflater, "环境"));
	}
	private RatingBar addRatingBar(LayoutInflater inflater,String typeName){
		
		View v=inflater.inflate(R.layout.comment_goods_item_rating, null);
		TextView name=(TextView)v.findViewById(R.id.name);
		RatingBar ratingBar=(RatingBar)v.findViewById(R.id.ratingBar);
		TextView grade=(TextView)v.findViewById(R.id.grade);
		TextView gradeName=(TextView)v.findViewById(R.id.gradeName);
		name.setText(""+typeName);
		
		// Each row gets its own listener, bound to that row's grade and gradeName views.
		MyOnRatingBarChangeListener listener=new MyOnRatingBarChangeListener(grade, gradeName);
		ratingBar.setOnRatingBarChangeListener(listener);
		ratingBarLayout.addView(v);
		return ratingBar;
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.title_button_back:
			back();
			break;
		case R.id.title_button_text:
			isok();
			break;
		}
	}
	private void isok() {
		// Only the exact empty string is rejected; text made of spaces is sent.
		if(!"".equals(msg.getText().toString())){
			// This step depends on addBars having run. Keys 2 and 3 are always put there.
			float attitudeId=((RatingBar)hmRatingBar.get(2)).getRating();
			float environmentId=((RatingBar)hmRatingBar.get(3)).getRating();
			// The value -1 stays when the key-1 bar was never added. In that case get(1) is null,
			// getRating throws, and the catch leaves -1, which is sent as "-1.0".
			float tasteId=-1;
			try{
				tasteId=((RatingBar)hmRatingBar.get(1)).getRating();
			}catch(Exception e){}
			//products :product_id@pro_star@product_content
			JSONArray products=new JSONArray();
			for(int i=0;i<listProducts.size();i++){
				HashMap<String, Object> product=listProducts.get(i);
				String message=((EditText)product.get("editText")).getText().toString();
				if(!"".equals(message)){
					String productId=""+(Integer)product.get("productId");
					float productRating=((RatingBar)product.get("ratingBar")).getRating();
					products.put(productId+"@"+productRating+"@"+message);
				}
			}
			// All numbers are sent as strings built by concatenation. A float such as 4 becomes
			// "4.0".
			cgsi.sendComments(""+orderId,""+shopId, msg.getText().toString(), ""+tasteId, ""+attitudeId, ""+environmentId, products);
		}else{
			MyDialog dialog=new MyDialog();
			dialog.requestDialog(this, "请输入评论内容");
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first press, with repeat count 0, calls back(). The default key handling still
		// runs afterwards.
		if (keyCode == KeyEvent.KEYCODE_BACK  
				&& event.getRepeatCount() == 0) 
			back();
		return super.onKeyDown(keyCode, event);
	}
	public void back(){
		// Types 3 and 5 take the same path. Every type ends in finish().
		switch(fromType){
		case 3:
			finishThis();
			break;
		case 5:
			finishThis();
			break;
		}
		finish();
	}
	/**
	 * The static context fields are null once those screens are destroyed. The resulting
	 * exceptions are caught, both here and in myFinishActiviy.
	 */
	private void finishThis(){
		myFinishActiviy(MyOrderWobianInfoActivity.context);
		myFinishActiviy(MyOrderWobianListActivity.context);
		try{
			MyOrderWobianActivity.context.getCounts();
		}catch(Exception e){}
	}
	private void myFinishActiviy(Activity context) {
		try{
			context.finish();
		}catch(Exception e){}
	}
	class MyOnRatingBarChangeListener implements OnRatingBarChangeListener{
		TextView grade;
		TextView gradeName;
		public MyOnRatingBarChangeListener(TextView grade,TextView gradeName){
			this.grade=grade;
			this.gradeName=gradeName;
		}
		@Override
		public void onRatingChanged(RatingBar ratingBar, float rating,
				boolean fromUser) {
			// Bands are closed at the top. For example, 3.5 fails the test rating <= 3 and passes
			// rating <= 4, so it gets the fourth label.
			grade.setText(rating+"分");
			if(rating<=1){
				gradeName.setText("非常差");
			}else if(rating<=2){
				gradeName.setText("较差");
			}else if(rating<=3){
				gradeName.setText("一般");
			}else if(rating<=4){
				gradeName.setText("满意");
			}else{
				gradeName.setText("非常满意");
			}
		}	
	}
}

/*
 * Shows one shop's details. The shop arrives as a MyLocation in the "shop" intent extra and is
 * drawn at once; a background thread then fetches a fresh copy, which a main-thread Handler draws
 * again. Drawing shows or hides four sections by attaching or detaching an inner layout inside its
 * outer frame. It fills in the text and rating, and gathers url/ImageView pairs for a single
 * MyGetImageThread. Clicks open the map, bus, sharing, notice, dialer, diners, specialties,
 * comments and discount screens. prepareView must run before init, because init reads ml and the
 * view fields that prepareView sets.
 */
package com.welbevio.activity.serchwobian;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.welbevio.activity.CommentsActivity;
import com.welbevio.activity.MyActivity;
import com.welbevio.activity.MyMapActivity;
import com.welbevio.activity.R;
import com.welbevio.activity.dialog.LoadingPublic;
import com.welbevio.activity.dialog.MyDialog;
import com.welbevio.bean.Goods;
import com.welbevio.bean.MyLocation;
import com.welbevio.dao.impl.GetHttpDaoImpl;
import com.welbevio.service.impl.MyFavoriteImpl;
import com.welbevio.service.impl.MyOrderServiceImpl;
import com.welbevio.service.impl.ShopDetailsServiceImpl;
import com.welbevio.util.ControllActivity;
import com.welbevio.util.ControllView;
import com.welbevio.util.MyGetImageThread;

import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;

public class ShopDetailsActivity extends MyActivity implements View.OnClickListener {
	/**
	 * Set in onCreate before any drawing and cleared in onDestroy; setInform passes it to
	 * MyGetImageThread as its context.
	 */
	public static ShopDetailsActivity context;
	/**
	 * Each slayoutN is detached from flayoutN in prepareView and attached again by setInform only
	 * when its section has data.
	 */
	LinearLayout context_view,adress,note,phone,comments,
		online_person,//正在吃的人
		shops_food,//本店招牌菜
		comment_more,
		title_button1,//公交导航
		title_button2,//回退
		title_button3,//分享按钮
		title_button4,//商家收藏按钮
		note_button,//公告按钮
		phone_button,//电话按钮
		//各个部分外框控制
		flayout1,flayout2,flayout3,flayout4,
		slayout1,slayout2,slayout3,slayout4;
	//成员资料控制
	TextView adress_text,
		comment_count,//评论条数
		note_text,
		phone_text,
		kouweif,//口味标题
		huanjingf,//环境标题
		fuwuf,//服务标题
		renqif,
		kouwei,//口味数值
		huanjing,//环境数值
		fuwu,//服务数值
		renqi,
		shops_food_text,//招牌菜条目
		online_person_title;//正在吃的人标题
	public TextView shop_name,//商家名称
		shop_inform,//商家描述
		shop_type;//商家类型
	ImageView online_person_im1,//正在吃的人5个头像
		online_person_im2,
		online_person_im3,
		online_person_im4,
		online_person_im5,
		shops_food_im1,//本店招牌菜图片
		shops_food_im2,
		shops_food_im3,
		shops_food_im4,
		shops_food_im5;
	RatingBar ratingBar;//评论等级
	MyFavoriteImpl mfi;
	public JSONArray[] payType;
	/**
	 * Overwritten in prepareView with the id of the shop from the intent, so it holds the id of
	 * the most recently prepared screen.
	 */
	public static int shopId = 1;//店id
	MyOnDiscountClickListener myonclick;
	ShopDetailsServiceImpl ssi = new ShopDetailsServiceImpl();
	/**
	 * Starts as the intent copy and is replaced by the server copy only when that copy is
	 * non-null; every click handler reads this field.
	 */
	public MyLocation ml = null;
	Handler handler;
	/**
	 * Handler case 3 indexes this list with msg.arg2, so that index is zero-based.
	 */
	List<HashMap<String, Object>> listcommenttx;//头像imageview集合
	List<HashMap<String, Object>> listhm;//折扣信息
	/**
	 * MyOnDiscountClickListener indexes this list with the clicked view's id.
	 */
	List<Goods> listDiscount =null;//折扣信息
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.shop_detail);
		setMyTitle(true,"商家详情");
		context=this;
		mfi = new MyFavoriteImpl(this);
		prepareView();
		init();
		
	}
	/**
	 * Shows the loading dialog and draws the intent copy. It creates the handler before starting
	 * the fetch thread, so the thread's sendMessage never sees a null handler.
	 */
	private void init(){
		LoadingPublic.startLoading(this);
		setInform(ml);
		// A Handler built with no arguments binds to the current thread's looper. Here that is the
		// main thread, so handleMessage may touch views.
		handler = new Handler(){
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// arg1 chooses what arrived: 0 is shop data, 1 to 4 are bitmaps. For cases 1 and
				// 2, arg2 is a slot from 1 to 5 and any other slot is ignored. For cases 3 and 4
				// it is a zero-based list index.
				switch(msg.arg1){
					case 0://服務器獲取數據
						// The dialog closes even when the fetch returned null, and the intent copy
						// then stays on screen.
						LoadingPublic.closeLoading();
						MyLocation location = (MyLocation)msg.obj;
						if(location!=null)
						{
							setInform(location);
							// Each server copy that arrives is recorded under "lately_read", the
							// same store the favorite button writes to under "my_favorite".
							mfi.addFavorite(ShopDetailsActivity.this,location.getId()+"",location.getName(),"lately_read");
							ml = location;
						}
						break;
					case 1://正在吃的人头像
						int personIndex = msg.arg2;
						switch(personIndex){
						case 1:online_person_im1.setImageBitmap((Bitmap)msg.obj);break;
						case 2:online_person_im2.setImageBitmap((Bitmap)msg.obj);break;
						case 3:online_person_im3.setImageBitmap((Bitmap)msg.obj);break;
						case 4:online_person_im4.setImageBitmap((Bitmap)msg.obj);break;
						case 5:online_person_im5.setImageBitmap((Bitmap)msg.obj);break;
						}
						break;
					case 2://招牌图
						int foodIndex = msg.arg2;
						switch(foodIndex){
						case 1:shops_food_im1.setImageBitmap((Bitmap)msg.obj);break;
						case 2:shops_food_im2.setImageBitmap((Bitmap)msg.obj);break;
						case 3:shops_food_im3.setImageBitmap((Bitmap)msg.obj);break;
						case 4:shops_food_im4.setImageBitmap((Bitmap)msg.obj);break;
						case 5:shops_food_im5.setImageBitmap((Bitmap)msg.obj);break;
						}
						break;
					case 3://评论图
						int commentIndex = msg.arg2;
						ImageView commentImage = (ImageView)listcommenttx.get(commentIndex).get("imageViewTx");
						commentImage.setImageBitmap((Bitmap)msg.obj);
						break;
					case 4://折扣信息图
						int discountIndex = msg.arg2;
						ImageView discountImage = (ImageView)listhm.get(discountIndex).get("iv");
						discountImage.setImageBitmap((Bitmap)msg.obj);
						break;
				}
				System.out.println("更新结束");
			}
		};
		new Thread(){
			public void run() {
				MyLocation ml;
					// This reads the activity's ml field, not the local variable it shadows. A
					// null result is sent anyway and handled in case 0.
					ml = ssi.getInform(ShopDetailsActivity.this.ml.getId());
				Message msg = new Message();
				msg.obj = ml;
				msg.arg1 = 0;
				handler.sendMessage(msg);
			};
		}.start();
	}
	/**
	 * Maps 1 to 5 to the specialty image slots; any other number gives null, so a sixth url is
	 * paired with no view.
	 */
	private ImageView getImageView(int who){
		ImageView iv = null;
		switch(who){
		case 1:iv = shops_food_im1;break;
		case 2:iv = shops_food_im2;break;
		case 3:iv = shops_food_im3;break;
		case 4:iv = shops_food_im4;break;
		case 5:iv = shops_food_im5;break;
		}
		return iv;
	}
	private ImageView getOnlineImageView(int who){
		ImageView iv = null;
		switch(who){
		case 1:iv = online_person_im1;break;
		case 2:iv = online_person_im2;break;
		case 3:iv = online_person_im3;break;
		case 4:iv = online_person_im4;break;
		case 5:iv = online_person_im5;break;
		}
		return iv;
	}
	/**
	 * An empty or null value clears only the label; the value view keeps its earlier text.
	 * Example: with getTasteName() returning "", kouweif becomes "" while kouwei is unchanged.
	 */
	private void statusSet(TextView tv,TextView tvf,String msg,String name){
		if(msg==null||"".equals(msg)){
			tvf.setText("");
		}else{
			tvf.setText(name);
			tv.setText(msg);
		}
	}
	/**
	 * Runs once with the intent copy and again with the server copy. Layouts may therefore already
	 * be attached or detached, which is why all section changes go through myAddView and
	 * myRemoveView.
	 */
	private void setInform(MyLocation ml){
		if(ml!=null)
		{
			statusSet(renqi, renqif, ml.getHotName(), "人气");
			statusSet(kouwei, kouweif, ml.getTasteName(), "口味");
			statusSet(fuwu, fuwuf, ml.getAttitudeName(), "服务");
			statusSet(huanjing, huanjingf, ml.getEnvironmentName(), "环境");
			shop_name.setText(ml.getName());
			int i, online_person = ml.getOnline_person();
			shop_inform.setText("");
			shop_type.setText(ml.getType());
			
			String adress = ml.getPlace();
			String note = ml.getNote();
			String phone = ml.getPhone();
			
			// The block is hidden only when all three fields equal "". A null field is not equal
			// to "", so it leaves the block shown.
			if("".equals(adress)&&"".equals(note)&&"".equals(phone))
			{
				myRemoveView(flayout1, slayout1);//影藏地址 公告 电话
			}else{
				
				//显示地址 公告 电话
				myAddView(flayout1, slayout1);
				
				//显示adress note phone
				myAddView(slayout1, this.adress);
				// All three rows are attached first and the empty ones detached next, so each call
				// starts from the full set whatever the last call removed.
				myAddView(slayout1, this.note);
				myAddView(slayout1, this.phone);
				
				//如果没有adress 影藏adress 这个就不显示了
				if("".equals(adress)){
					myRemoveView(slayout1, this.adress);
				}
				if("".equals(note)){
					myRemoveView(slayout1, this.note);
				}
				if("".equals(phone)){
					myRemoveView(slayout1, this.phone);
				}
				adress_text.setText(adress);
				// Notes over 20 characters are cut. Example: a 25-character note keeps its first
				// 19 characters plus "...", which is 22 in all.
				if(note!=null&&note.length()>20){
					note = note.substring(0, 19) + "...";
				}
				note_text.setText(note);
				phone_text.setText(phone);
				
			}
			// Collects url/ImageView pairs from every section so one image thread serves the whole
			// screen.
			List<HashMap<String, Object>> listTx = new ArrayList<HashMap<String,Object>>();
			//正在吃的人数
			if(online_person!=0)
			{
				//正在吃点人数中图片部分
				myAddView(flayout2, slayout2);
				online_person_title.setText("正在吃的人【共"+online_person+"人】");//更新人数
				JSONArray jurls = ml.getOnline_person_url();
				if(jurls!=null)
				for(i=0;i<jurls.length();i++){
					HashMap<String, Object> hm = new HashMap<String, Object>();
					hm.put("url", jurls.optString(i));
					hm.put("iv", getOnlineImageView(i+1));
					listTx.add(hm);
				}
			}
			else{
				myRemoveView(flayout2, slayout2);//没人影藏
			}
			//设置本店特色
			int Count_food = ml.getCount_food();
			// Unlike the diners section, a zero count has no else branch: slayout4 stays as it
			// was, which is hidden on the first call.
			if(Count_food!=0)
			{
				//设置本店特色
				myAddView(flayout4, slayout4);//设置成显示
				shops_food_text.setText("本店特色【共"+Count_food+"个】");//更新数目
				JSONArray jurls = ml.getCount_food_url();
				if(jurls!=null)
				for(i=0;i<jurls.length();i++){
					HashMap<String, Object> hm = new HashMap<String, Object>();
					hm.put("url", jurls.optString(i));
					hm.put("iv", getImageView(i+1));
					listTx.add(hm);
				}
			}
			//评论条数
			if(ml.getCount_comment()!=0){
				myAddView(comments, comment_more);//设置可以查询更多评论
				this.comment_count.setText("评论【共"+ml.getCount_comment()+"条】");
				// The returned maps carry the keys "url" and "imageViewTx". They are kept in
				// listcommenttx so that handler case 3 can find each comment's image view.
				listcommenttx = ControllView.addComments(this,comments,ml.getComment());
				if(listcommenttx!=null)
				for(i=0;i<listcommenttx.size();i++){
					HashMap<String, Object> hm = new HashMap<String, Object>();
					hm.put("url", listcommenttx.get(i).get("url"));
					hm.put("iv", listcommenttx.get(i).get("imageViewTx"));
					listTx.add(hm);
				}
			}
			//评论星级
			ratingBar.setRating(ml.getGrade());
			
			//折扣信息
			listDiscount = ml.getList_discount();
			if(listDiscount!=null&&listDiscount.size()!=0)
			{
				myAddView(flayout3, slayout3);
				// The returned maps carry the keys "url" and "iv" and are kept in listhm for
				// handler case 4. myonclick is attached to the discount entries.
				listhm = ControllView.addDiscountInfo(this, slayout3, listDiscount, myonclick);
				if(listhm!=null&&listhm.size()!=0){
					for(i=0;i<listhm.size();i++){
						HashMap<String, Object> hm = new HashMap<String, Object>();
						hm.put("url", listhm.get(i).get("url"));
						hm.put("iv", listhm.get(i).get("iv"));
						listTx.add(hm);
					}
				}
			}
			
			
			// A new image thread starts on each setInform call, and it gets a list that may be
			// empty.
			new MyGetImageThread(context,listTx,null,0,true).start();
		}
	}
	
	/**
	 * Joins GetHttpDaoImpl.http_url with the relative url and decodes the stream on the calling
	 * thread. Any exception, such as a bad url or a network error, gives null.
	 */
	private Bitmap getImageBitmap(String url){
		Bitmap pngBM = null;
        try {  
                    URL picUrl = new URL(GetHttpDaoImpl.http_url+url);  
                    pngBM = BitmapFactory.decodeStream(picUrl.openStream());  
        } catch (Exception e) {  
                
                
        }  
        return pngBM;
	}
	/**
	 * addView throws IllegalStateException when the child already has a parent. Swallowing it
	 * makes a repeated attach do nothing.
	 */
	private void myAddView(LinearLayout parent,View child){
		try{
			parent.addView(child);
		}catch(Exception e){
			
		}
	}
	/**
	 * Any exception is swallowed, so a failed detach leaves the layout unchanged.
	 */
	private void myRemoveView(LinearLayout parent,View child){
		try{
			parent.removeView(child);
		}catch(Exception e){
			
		}
	}
	
	/**
	 * Dispatches on the id of the clicked view. Every branch reads ml, the intent copy or the
	 * newer server copy.
	 */
	public void onClick(View v) {
		int id = v.getId();
		switch(id){
		case R.id.adress:
			Intent intent = new Intent();
			intent.setClass(this, MyMapActivity.class);
			List<MyLocation> locationList = new ArrayList<MyLocation>();
			locationList.add(ml);
			// The map screen gets its shop through the static MyMapActivity.list, set before the
			// start. isOnlyOne marks that single-shop case.
			MyMapActivity.list = locationList;
			intent.putExtra("isOnlyOne", true);
			ControllActivity.startActivity(this, intent);
			break;
		case R.id.title_button1://公交
						Intent busIntent = new Intent();
						busIntent.setClass(this, ShopsBusActivity.class);
						// The bus screen gets coordinates and a name, not the shop object.
						busIntent.putExtra("latitude", ml.getLatitude());
						busIntent.putExtra("longitude", ml.getLongitude());
						busIntent.putExtra("shopname", ml.getName());
						ControllActivity.startActivity(this, busIntent);
						break;
					
		case R.id.title_button2://返回
					finish();
		break;
		case R.id.title_button3://分享
			Intent send = new Intent(Intent.ACTION_SEND);
			send.setType("text/plain");
			send.putExtra(Intent.EXTRA_SUBJECT, "窝边网");
			send.putExtra(Intent.EXTRA_TEXT, ""+ShopDetailsActivity.this.getString(R.string.sms_msg));
			// Starting with FLAG_ACTIVITY_NEW_TASK lets the chosen share target open in its own
			// task.
			send.setFlags(
			Intent.FLAG_ACTIVITY_NEW_TASK); 
			Intent chooser = Intent.createChooser(send, "分享"); 
			ControllActivity.startActivity(this, chooser);
			break;
		case R.id.title_button4:
				// Stored under "my_favorite", apart from the "lately_read" entry written in
				// handler case 0.
				mfi.addFavorite(ShopDetailsActivity.this,ml.getId()+"",ml.getName(),"my_favorite");
				Toast.makeText(ShopDetailsActivity.this, "已收藏", 10).show();
			break;
		case R.id.note_button://note 公告按钮监听器
						Intent informIntent = new Intent();
						informIntent.setClass(ShopDetailsActivity.this, ShopsInformActivity.class);
						informIntent.putExtra("shopId", ml.getId());
						ControllActivity.startActivity(this, informIntent);
			break;
		case R.id.phone_button:
						// The number is taken from the displayed phone_text, not from ml.
						// ACTION_DIAL only opens the dialer with the number filled in; it places
						// no call.
						Uri uri=Uri.parse("tel:"+phone_text.getText().toString());  
						Intent phoneIntent=new Intent(Intent.ACTION_DIAL,uri);   
						ControllActivity.startActivity(this, phoneIntent);   
			break;
		case R.id.online_person://正在吃的人按钮监听器
			Intent personIntent = new Intent();
			personIntent.setClass(ShopDetailsActivity.this, OnPlayPersonActivity.class);
			personIntent.putExtra("shopId", ml.getId());
			ControllActivity.startActivity(this, personIntent);
			break;
		case R.id.shops_food://招牌菜  监听器
			Intent foodIntent = new Intent();
			foodIntent.putExtra("id", ml.getId());
			foodIntent.setClass(ShopDetailsActivity.this, ShopsSpecialtyActivity.class);
			ControllActivity.startActivity(this, foodIntent);
			break;
			case R.id.comment_more:
				Intent commentIntent = new Intent();
				commentIntent.setClass(this, CommentsActivity.class);
				commentIntent.putExtra("shopId", ml.getId());
				commentIntent.putExtra("type", 0);
				ControllActivity.startActivity(this, commentIntent);
				break;
			// With no current order the screen closes. Otherwise the abandon-order dialog appears
			// and the screen stays open.
			case R.id.title_button_back:
				MyOrderServiceImpl mosi = new MyOrderServiceImpl(this);
				List<Goods> list = mosi.queryCurrentOrder(this);
				if(list.size()==0){
					finish();
				}else{
					MyDialog md = new MyDialog();
					md.dialog(this, 0, "是否放弃此订单?", "提示");
				}
				break;
		}
	}
	/**
	 * Binds all views, hides the four optional sections and the "more comments" row, and registers
	 * this activity as the click listener. Last, it loads the shop from the intent.
	 */
	private void prepareView(){
		myonclick = new MyOnDiscountClickListener();
		context_view = (LinearLayout)findViewById(R.id.context_view);
		shop_name = (TextView)findViewById(R.id.shop_name);
		
		shop_inform = (TextView)findViewById(R.id.shop_inform);
		shop_type = (TextView)findViewById(R.id.shop_type);
		adress = (LinearLayout)findViewById(R.id.adress);
		note = (LinearLayout)findViewById(R.id.note);
		phone = (LinearLayout)findViewById(R.id.phone);
		adress_text = (TextView)findViewById(R.id.adress_text);
		note_text = (TextView)findViewById(R.id.note_text);
		phone_text = (TextView)findViewById(R.id.phone_text);
		note_button = (LinearLayout)findViewById(R.id.note_button);
		phone_button = (LinearLayout)findViewById(R.id.phone_button);
		online_person = (LinearLayout)findViewById(R.id.online_person);//正在吃点人
		online_person_im1 = (ImageView)findViewById(R.id.online_person_im1);//头像
		online_person_im2 = (ImageView)findViewById(R.id.online_person_im2);
		online_person_im3 = (ImageView)findViewById(R.id.online_person_im3);
		online_person_im4 = (ImageView)findViewById(R.id.online_person_im4);
		online_person_im5 = (ImageView)findViewById(R.id.online_person_im5);
		online_person_title = (TextView)findViewById(R.id.online_person_title);
		renqif =(TextView)findViewById(R.id.renqif);
		kouweif =(TextView)findViewById(R.id.kouweif);
		fuwuf =(TextView)findViewById(R.id.fuwuf);
		huanjingf =(TextView)findViewById(R.id.huanjingf);
		renqi =(TextView)findViewById(R.id.renqi);
		kouwei =(TextView)findViewById(R.id.kouwei);
		fuwu =(TextView)findViewById(R.id.fuwu);
		huanjing =(TextView)findViewById(R.id.huanjing);
		shops_food = (LinearLayout)findViewById(R.id.shops_food);//本店招牌图
		shops_food_text = (TextView)findViewById(R.id.shops_food_text);//本店特色
		shops_food_im1 = (ImageView)findViewById(R.id.shops_food_im1);
		shops_food_im2 = (ImageView)findViewById(R.id.shops_food_im2);
		shops_food_im3 = (ImageView)findViewById(R.id.shops_food_im3);
		shops_food_im4 = (ImageView)findViewById(R.id.shops_food_im4);
		shops_food_im5 = (ImageView)findViewById(R.id.shops_food_im5);
		comment_more = (LinearLayout)findViewById(R.id.comment_more);//查看更多评论按钮
		comments = (LinearLayout)findViewById(R.id.comments);//评论框
		comment_count = (TextView)findViewById(R.id.comment_count);
		ratingBar = (RatingBar)findViewById(R.id.ratingBar);//评论星级
		title_button1 = (LinearLayout)findViewById(R.id.title_button1);
		title_button2 = (LinearLayout)findViewById(R.id.title_button2);
		title_button3 = (LinearLayout)findViewById(R.id.title_button3);
		title_button4 = (LinearLayout)findViewById(R.id.title_button4);

		flayout1 = (LinearLayout)findViewById(R.id.flayout1);
		flayout2 = (LinearLayout)findViewById(R.id.flayout2);
		flayout3 = (LinearLayout)findViewById(R.id.flayout3);
		flayout4 = (LinearLayout)findViewById(R.id.flayout4);
		slayout1 = (LinearLayout)findViewById(R.id.slayout1);
		slayout2 = (LinearLayout)findViewById(R.id.slayout2);
		slayout3 = (LinearLayout)findViewById(R.id.slayout3);
		slayout4 = (LinearLayout)findViewById(R.id.slayout4);
		
		//影藏地址 公告 电话
		flayout1.removeView(slayout1);
		//影藏正在吃点人
		flayout2.removeView(slayout2);
		//影藏每日折扣
		flayout3.removeView(slayout3);
		//影藏本店特色
		flayout4.removeView(slayout4);
		//不允许评论更多
		myRemoveView(comments, comment_more);
		
		note_button.setOnClickListener(this);
		phone_button.setOnClickListener(this);
		title_button1.setOnClickListener(this);
		title_button2.setOnClickListener(this);
		title_button3.setOnClickListener(this);
		title_button4.setOnClickListener(this);
		comment_more.setOnClickListener(this);
		shops_food.setOnClickListener(this);
		online_person.setOnClickListener(this);
		adress.setOnClickListener(this);
		note.setOnClickListener(this);
		phone.setOnClickListener(this);
		Intent intent = getIntent();
		// The screen needs a serializable MyLocation under "shop", because its id is read right
		// away.
		ml = (MyLocation)intent.getSerializableExtra("shop");
		shopId = ml.getId();
	}
	
	//折扣信息点击监听器
	class MyOnDiscountClickListener implements View.OnClickListener
	{
		public void onClick(View v) {
			try{
				Intent goodIntent = new Intent();
				goodIntent.setClass(ShopDetailsActivity.this, GoodsDetailActivity.class);
				goodIntent.putExtra("good", listDiscount.get(v.getId()));
				ControllActivity.startActivity(ShopDetailsActivity.this, goodIntent);
			}catch(Exception e){}
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back event of a press is checked, not auto-repeats. A pending order
		// brings up the same abandon-order dialog as the back button and consumes the key, so
		// the screen stays open behind the dialog; otherwise MyActivity closes it.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount()==0 ){            
			MyOrderServiceImpl mosi = new MyOrderServiceImpl(this);
			List<Goods> list = mosi.queryCurrentOrder(this);
			if(list!=null&&list.size()!=0)
			{
				MyDialog md = new MyDialog();
				md.dialog(this, 0, "是否放弃此订单?", "提示");
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	@Override
	protected void onDestroy() {
		// Clearing the static field stops it from pointing at a destroyed activity.
		context = null;
		super.onDestroy();
	}
}

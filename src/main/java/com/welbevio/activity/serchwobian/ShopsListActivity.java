/*
 * Lists shops of a type or matching a keyword, near the user's stored location, ten per page, with
 * area, sort and category filters shown through CriteriaQueryView. Query parameters live in static
 * fields of ShopsListServiceImpl that getUrl fills. getData runs the service on a background
 * thread, turns namesList into row maps and posts a MySimpleAdapter to handler. For the first page
 * the handler shows a network error, an empty result, or the list with a MyOnScrollListener for
 * later pages. The title button sends up to ten shops to a map, and tapping a row opens
 * ShopDetailsActivity.
 */
package com.welbevio.activity.serchwobian;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welbevio.activity.MyMapActivity;
import com.welbevio.activity.R;
import com.welbevio.activity.voucher.VoucherManage;
import com.welbevio.adapter.MySimpleAdapter;
import com.welbevio.bean.Comment;
import com.welbevio.bean.MyLocation;
import com.welbevio.listeners.MyOnScrollListener;
import com.welbevio.service.impl.ShopsListServiceImpl;
import com.welbevio.util.ControllActivity;
import com.welbevio.util.GetInforms;
import com.welbevio.widget.CriteriaQueryView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ShopsListActivity extends ListActivity implements View.OnClickListener,View.OnTouchListener{
	
	/**
	 * Created in init on the UI thread, so handleMessage runs there. msg.arg1 selects the case: 0
	 * for the first page, 1 to refresh after more rows were added.
	 */
	public Handler handler;
	/** ListActivit的主布局*/
	LinearLayout context_view;
	/** 中间部分查询的线性布局*/
	LinearLayout criteria_query;
	/** 标题栏按钮*/
	FrameLayout title_button;
	/**	 "地区"意图按钮 */
	TextView list_button1;
	/** 标题栏按钮按纽的图标*/
	ImageView title_button_imageview;
	/** "距离"意图按钮 */
	TextView list_button2;
	/** "等级"意图按钮 */
	TextView list_button3;
	/** 标题栏信息*/
	TextView title_button_text;
	/** 初始化时的加载视图*/
	RelativeLayout load_layout;
	/**
	 * Static reference to the latest instance, set at the end of onCreate.
	 */
	public static ShopsListActivity context;
	/**
	 * 初始化加载的试图布局
	 */
	LinearLayout loading;
	/**
	 * 初始化加载的进度条
	 */
	ProgressBar loading_ProgressBar;
	/**
	 * 初始化加载的提示语
	 */
	TextView loading_text;
	/**
	 * 滚动加载的试图布局
	 */
	LinearLayout loading2;
	/**
	 * 初始化加载的中的 搜索结果
	 */
	TextView serch_result;
	/**等级*/
	LinearLayout grades;
	/**商家布局*/
	LinearLayout list_shops;
	
	/**
	 * 复合查询布局试图
	 */
	CriteriaQueryView cqv;
	
	/** true: 正在执行查询*/
	boolean searching=false;
	/**意图1指示，防止重复点击等级项*/
	String last_area="";
	int whos=0;
	int whos2=0;
	/**
	 * Page index; getList multiplies it by 10 to number the rows, and myRefresh resets it to 0.
	 */
	int page=0;
	/**true：界面已销毁，后台线程不再回传结果*/
	boolean isKill=false;
	/**一级菜单字符串*/
	List<String> list_son=new ArrayList<String>();
	Thread mythread;
	/**地区*/
	List<String> list_areas;
	
	/**
	 * Row maps for the adapter. They are kept in the same order as namesList, so one list position
	 * indexes both.
	 */
	List<HashMap<String , Object>> list=null;
	List<MyLocation> namesList=new ArrayList<MyLocation>();
	String keyWord="";
	
	ShopsListServiceImpl ssi;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.shops_list);
		setMyTitle(true, "结果列表");
		ssi=new ShopsListServiceImpl(this);
		keyWord=getIntent().getStringExtra("keyWord");
		// -1 means "not yet known". If it is still -1 when the first page is handled, the handler
		// shows a network failure.
		ShopsListServiceImpl.total=-1;//表示数据未知
		ShopsListServiceImpl.totalPage=-1;
		// getView must run before init, because init and its handler use the bound views.
		getView();
	   init();
	   cqv=new CriteriaQueryView(this,context_view,0,whos,0);
	   context=this;
	}

	/** 设置标题栏 */
	public void setMyTitle(boolean flag, String str) {
		TextView tv = (TextView) findViewById(R.id.title_text3);
		tv.getPaint().setFakeBoldText(true);// 设置加粗
		tv.setText(str);
		if (flag) {
			ImageView iv = (ImageView) findViewById(R.id.title_button_back);
			iv.setImageResource(R.drawable.back);
			iv.setOnClickListener(this);
		}
	}
	
	/**
	 * 初始化控件
	 */
	private void getView() {
		title_button=(FrameLayout) findViewById(R.id.title_button);
		title_button_imageview=(ImageView)findViewById(R.id.title_button_imageview);
		title_button_text=(TextView)findViewById(R.id.title_button_text);
		list_button1=(TextView) findViewById(R.id.list_button1);
		list_button2=(TextView) findViewById(R.id.list_button2);
		list_button3=(TextView) findViewById(R.id.list_button3);
		grades=(LinearLayout)findViewById(R.id.grades);
		list_shops=(LinearLayout)findViewById(R.id.list_shops);
		criteria_query=(LinearLayout)findViewById(R.id.criteria_query);
		context_view=(LinearLayout)findViewById(R.id.context_view);
		load_layout=(RelativeLayout)findViewById(R.id.load_layout);
		loading=(LinearLayout)findViewById(R.id.loading);
		loading_ProgressBar=(ProgressBar)findViewById(R.id.loading_ProgressBar);
		loading_text=(TextView)findViewById(R.id.loading_text);
		loading2=(LinearLayout)findViewById(R.id.loading2);
		serch_result=(TextView)findViewById(R.id.serch_result);
		// The criteria panel starts detached from the layout; the confirm and cancel clicks detach
		// it again.
		context_view.removeView(criteria_query);
		list_button1.setBackgroundResource(R.drawable.list_button_effect);
		list_button2.setBackgroundResource(R.drawable.list_button_effect);
		list_button3.setBackgroundResource(R.drawable.list_button_effect);
		title_button_text.setText("地图");
		title_button_text.setBackgroundResource(R.drawable.adress);
		list_button1.setOnClickListener(this);
		list_button2.setOnClickListener(this);
		list_button3.setOnClickListener(this);
		title_button.setOnClickListener(this);
	}

	/**
	 * UI 初始化
	 * */
	private void init() {
		/** 设置优惠券 */
		new VoucherManage(this).getVoucherFromUrl(false);
		// The scroll-loading row starts detached and is handed to MyOnScrollListener, which can
		// show it while more pages load.
		context_view.removeView(loading2);
		handler=new Handler(){
			public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);
				int type=msg.arg1;
				if (type == 0) {// 初始化页面
					System.out.println("ShopsListServiceImpl.total:"+ShopsListServiceImpl.total);
					// The total is still -1 after the load, which is shown as a network error. In
					// that case the progress bar is removed but the loading block stays.
					if (ShopsListServiceImpl.total == -1) {
						loading.removeView(loading_ProgressBar);
						loading_text.setText(R.string.loading_net_fail);
						serch_result.setText("网络错误");
					} else if (ShopsListServiceImpl.total == 0) {
						loading.removeView(loading_ProgressBar);
						loading_text.setText(R.string.loading_nodata_fail);
						serch_result.setText("搜到0条结果");
					} else {
						// On success the whole loading block is removed from load_layout;
						// myRefresh adds it back.
						load_layout.removeView(loading);
						MySimpleAdapter sa=(MySimpleAdapter) msg.obj;
						setListAdapter(sa);
						// The scroll listener shares list, namesList, the service and this
						// adapter, so later pages append to the same data the adapter shows.
						getListView().setOnScrollListener(new MyOnScrollListener(context_view,loading2,list,ssi,sa,namesList,keyWord));
						serch_result.setText("搜到共" + ShopsListServiceImpl.total
								+ "个结果");
					}
				} else if (type == 1) {
					MySimpleAdapter sa=(MySimpleAdapter) msg.obj;
					sa.notifyDataSetChanged();
					context_view.removeView(loading2);
				}
			}
		};
		
		// list must exist before getData, because the worker thread appends rows to it.
		list=new ArrayList<HashMap<String , Object>>();
		getUrl();
		getData();
	}
	
	
	/**
	 * 获取城市、区县、类型等数据，并进行页面初始化
	 */
	private void getUrl() {
		// Resets the shared static query state, so whichever list screen called this last defines
		// the next query.
		ssi.clear();
		ShopsListServiceImpl.typeId = ""+getIntent().getIntExtra("type", 1);
		ShopsListServiceImpl.cityName = getSharedPreferences("city", Context.MODE_PRIVATE).getString("my_city", "上海");
		ShopsListServiceImpl.areaName = "";
		ShopsListServiceImpl.partName = "";
		//从本地取位置
		float latitude=this.getSharedPreferences("location", Context.MODE_PRIVATE).getInt("latitude", 0);
		float longitude=this.getSharedPreferences("location", Context.MODE_PRIVATE).getInt("longitude", 0);
		ShopsListServiceImpl.posX=latitude/1E6;
		ShopsListServiceImpl.posY=longitude/1E6;
		// The default search radius is 1000 m; getData sets it to 0 for keyword or other-city
		// searches.
		ShopsListServiceImpl.radius = 1000;//默认搜索范围为1000m
		ShopsListServiceImpl.sort = 0;
		//最近按钮点击
		ssi.setListButton(list_button2);
	}
	
	
	public void myRefresh(){
		list.clear();
		namesList.clear();
		page=0;
		try{
			loading_text.setText(R.string.loading);
			loading.addView(loading_ProgressBar,0);
			load_layout.removeView(loading);
		}catch(Exception e){
		}
		load_layout.addView(loading);
		getData();
	}
	
	/**
	 * Kept as a Runnable so the background thread in getData can post this label change to the UI
	 * thread.
	 */
	private final Runnable setAllAreas = new Runnable() {
		public void run() {
			list_button1.setText("全部地区");
		}
	};

	public void getData(){
		mythread =new Thread(){
			@Override
			public void run() {
				super.run();
				// While true, the three filter buttons show a "searching" toast instead of opening
				// the panel.
				searching=true;
				// A keyword search, or a chosen city that differs from the located city, drops the
				// distance limit (radius 0) and searches all areas. The label is set on the UI thread.
				if(keyWord != null && !"".equals(keyWord)){
					runOnUiThread(setAllAreas);
					ShopsListServiceImpl.radius =0;
				} 
				//防止城市改变后不清空距离项
				String myCity = getSharedPreferences("city", Context.MODE_PRIVATE).getString("my_city", "上海");
				String localCity = getSharedPreferences("city", Context.MODE_PRIVATE).getString("local_city", "上海");
				if(!myCity.equals(localCity)){
					runOnUiThread(setAllAreas);
					ShopsListServiceImpl.radius =0;
				} 
				// The service fills namesList for the given page; getList then turns every entry
				// into a row map in list.
				ssi.getData(null,namesList,keyWord,page);
				ShopsListActivity.getList(namesList, list, page);
				// After onDestroy sets isKill, no adapter is built and no message is sent;
				// searching stays true, but onDestroy already cleared it.
				if(!isKill){
					// The key and id arrays pair by index: "image" goes to comment_icon and "num"
					// goes to list_num.
					MySimpleAdapter sa=new MySimpleAdapter(
							ShopsListActivity.this,
							list,//数据源
							R.layout.shops_list_item,//ListItem的XML实现
							//动态数组项中的映射
							new String[]{ 
									"shops_msg", 
									"num","name","shops_need_me","shops_type","shops_comments","ratingBar","image" 
							},
							//ListItem的XML文件里面对应的控件ID
							new int[]{ 
									R.id.shops_msg,
									R.id.list_num,
									R.id.shops_name, 
									R.id.shops_need_me,
									R.id.shops_type,
									R.id.shops_comments,
									R.id.ratingBar,
									R.id.comment_icon
							}
							);
						// arg1 is left at 0, so the handler always takes the first-page branch for
						// messages sent from here.
						Message msg=new Message();
						msg.obj=sa;
						handler.sendMessage(msg);
						searching=false;
					}
			}
		};
		mythread.start();
	}
	
	public void onClick(View v) {
		int id=v.getId();
		switch (id) {
		/**复合查询确定*/
		case R.id.criteria_ok:
			context_view.removeView(criteria_query);
			searching=false;
			break;
		/**复合查询取消*/
		case R.id.criteria_cancel:
			context_view.removeView(criteria_query);
			searching=false;
			break;
		/**标题栏按后退按钮*/
		case R.id.title_button_back:
			finish();
			break;
		/**标题栏按转到地图*/
		case R.id.title_button:
			List<MyLocation> locationList = new ArrayList<MyLocation>();
			// The map gets at most 10 shops, from the first visible row. The loop stops early when
			// get() runs past the end.
			int start = 0;// 从第几个显示
			// Sends the shops starting at the first visible row; for example, with row 23 on top
			// the map gets shops 23 to 32, or fewer near the end.
			int position = getListView().getFirstVisiblePosition();
			if (position != 0) {
				start = position;
			}
			for (int i = start; i < start + 10; i++)
				try {
					locationList.add(namesList.get(i));
				} catch (Exception e) {
					break;
				}
			if (locationList.size() != 0) {
				Intent intent = new Intent();
				intent.setClass(this, MyMapActivity.class);
				MyMapActivity.list = locationList;
				intent.putExtra("isOnlyOne", false);
				ControllActivity.startActivity(this, intent);
			} else {
				Toast.makeText(this, "没有数据", 10).show();
			}
			break;
		/**"地区"意图按钮 */
		case R.id.list_button1:
			if(searching)Toast.makeText(this, "正在搜索...", 10).show();
			else {
				String locatedArea=GetInforms.getMyLocationArea(this);
				String city=getSharedPreferences("city", Context.MODE_PRIVATE).getString("my_city", "上海");
				list_areas=GetInforms.getAreas(this, city);
				// The "current area" option is added only when the located area equals the chosen
				// city. The text2 option is then inserted at index 0, so the order is text2, then
				// text1 if added, then the city's areas.
				if(locatedArea!=null&&locatedArea.equals(city)){
					list_areas.add(0,getString(R.string.reslut_list_text1));
				}
				list_areas.add(0,getString(R.string.reslut_list_text2));
				cqv.setList_areas(list_areas);
				cqv.show(list_button1,0);
			}
			break;
		/**"智能排列"意图按钮 */
		case R.id.list_button2:
			if(searching)Toast.makeText(this, "正在搜索...", 10).show();
			else{
				// The sort and category buttons show the fixed lists from GetInforms.getDefault
				// with index 0 and 1, as panel modes 1 and 2.
				cqv.setList_areas(GetInforms.getDefault(0));
				cqv.show(list_button2,1);
			}
			break;
		/**"分类显示"意图按钮 */
		case R.id.list_button3:
			if(searching)Toast.makeText(this, "正在搜索...", 10).show();
			else{
				cqv.setList_areas(GetInforms.getDefault(1));
				cqv.show(list_button3,2);
			}
			break;
		}
	}
	
	private void diveActivity(Class gotoclass,Serializable o) {
		Intent intent = new Intent();
		intent.setClass(this,gotoclass);
		intent.putExtra("Serializable", o);
		ControllActivity.startActivity(this, intent);
	}
	
	public boolean onTouch(View v, MotionEvent event) {
		return false;
	}
	
	/*
	 * 数据由线程获取，销毁时置位 isKill，使线程不再回传结果
	 */
	@Override
	protected void onDestroy() {
		// Raises isKill so a running getData thread does not deliver its result to this destroyed
		// screen.
		searching=false;
		isKill=true;
		super.onDestroy();
	}
	
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		System.out.println("position:"+position);
		super.onListItemClick(l, v, position, id);
		Intent intent = new Intent();
		// Uses the list position directly as an index into namesList, which relies on the rows
		// matching namesList order.
		MyLocation ml=namesList.get(position);
		intent.putExtra("shop", ml);
		intent.putExtra("isOnlyOne", false);
		intent.setClass(ShopsListActivity.this, ShopDetailsActivity.class);
		ControllActivity.startActivity(ShopsListActivity.this, intent);
	}
	
	/**
	 * Appends one row map per MyLocation. The displayed number is page*10+i+1; for example, page 2
	 * and i 3 give "24".
	 */
	public static void getList(List<MyLocation> namesList,
			List<HashMap<String, Object>> list, int page) {
			
		for(int i=0;i<namesList.size();i++){
			int num=page*10+i;
			HashMap<String, Object> hm=new HashMap<String, Object>();
			MyLocation ml=namesList.get(i);
			hm.put("name", ml.getName());
			hm.put("num",""+(num+1));
			hm.put("shops_need_me", ml.getDistance());
			hm.put("shops_type", ml.getType());
			List<Comment> listComment=ml.getComment();
			// The shop's first comment is shown with the comment icon; with no comments, the
			// shop's place is shown with the other icon.
			if(listComment!=null&&listComment.size()!=0){
				String comments=listComment.get(0).getContent();
				// Text longer than 20 characters becomes its first 19 plus "...". For example, a
				// 25-character comment becomes 22 characters; exactly 20 stays unchanged.
				if (comments!=null&&comments.length()>20){
					comments = comments.substring(0, 19)+"...";
				}
				hm.put("shops_comments", comments);
				hm.put("image",R.drawable.wu_font_09);
			}else {
				String place=ml.getPlace();
				if (place!=null&&place.length()>20){
					place = place.substring(0, 19)+"...";
				}
				hm.put("shops_comments", place);
				hm.put("image",R.drawable.wu_font_11);
			}
			hm.put("shops_msg", "");
			// The grade is stored as a String for the ratingBar column.
			hm.put("ratingBar", ""+ml.getGrade());
			list.add(hm);
		}
	}

}

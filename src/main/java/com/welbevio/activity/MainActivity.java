package com.welbevio.activity;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.LocationListener;
import com.baidu.mapapi.MKLocationManager;
import com.baidu.mapapi.MKSearch;
import com.welbevio.activity.tabs.AddressList;
import com.welbevio.activity.tabs.AndIRelated;
import com.welbevio.activity.tabs.MyTrends;
import com.welbevio.activity.tabs.MyWobian;
import com.welbevio.activity.tabs.NearbyPerson;
import com.welbevio.activity.tabs.SerchWobian;
import com.welbevio.activity.tabs.WoXin;
import com.welbevio.activity.voucher.VoucherManage;
import com.welbevio.listeners.MyMkSearchListener;
import com.welbevio.service.impl.StartServiceServiceImpl;

/**
 * Hosts seven tabs behind five bottom channels. Channel 2 opens the woxin tab. Channel 5 picks my
 * trends or and_i_related from a stored flag. The nearby person tab is never chosen by onClick.
 */
public class MainActivity extends TabActivity implements View.OnClickListener,TextToSpeech.OnInitListener {	
	/*tabHost声明*/
	public static String TAB_TAG_SERCH_WOBIAN = "serch_wobian";
	public static String TAB_TAG_NEARBY_PERSON = "nearby_person";
	public static String TAB_TAG_WOXIN = "woxin";
	public static String TAB_TAG_ADDRESS_LIST = "address_list";
	public static String TAB_TAG_MY_WOBIAN = "my_wobian";
	public static String TAB_TAG_MY_TRENDS = "my_trends";
	public static String TAB_TAG_ANDIRELATED = "and_i_related";
	/*Intent声明*/
	Intent serch_wobian;
	Intent nearby_person;
	Intent woxin;
	Intent address_list;
	Intent my_wobian;
	Intent my_trends;
	Intent and_i_related;
	/*主页tab各button*/
	public static	ImageView  mBut1;
	public static ImageView  mBut2;
	public static ImageView  mBut3;
	public static ImageView  mBut4;
	public static ImageView  mBut5;
	LinearLayout channel1;
	LinearLayout channel2;
	LinearLayout channel3;
	LinearLayout channel4;
	LinearLayout channel5;
	/*百度地图*/
	public static BMapManager mBMapMan = null;	
	MKSearch mMKSearch = null;
	LocationListener listener;
	boolean ifFrist=true;
	
	public static RelativeLayout msg_count_f;
	public static TextView msg_count;
	public static LinearLayout tabs_layout;
	public static LinearLayout ftabs_layout;
	
	/*tabHost相关*/
	public static TabHost mTabHost;
	private Animation left_in;
	private Animation left_out;
	private Animation right_in;
	private Animation right_out;
	/**
	 * Holds a channel view id, not a tab index. Its start value matches the first tab added, which
	 * is shown first.
	 */
	public static int mCurTabId = R.id.channel1;

	/**
	 * This is set in onCreate and cleared in onDestroy.
	 */
	public static Activity context;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);//不显示程序的标题栏
		setContentView(R.layout.main);
        /*相关变量初始化*/       
		context = this;
        /*获取当前位置信息*/            
		getMyLocation();
        /*tabIntent中各Tab动画初始化*/
		prepareAnim();	
        /*加载tabIntent*/
		prepareIntent();
		/*加载tabHost*/
    	setupIntent();
    	
		// This must run before init, which reads msg_count_f and msg_count.
		prepareView();
		init();
		/*标志程序已经运行过*/
		getSharedPreferences("wbw", Activity.MODE_PRIVATE).edit().putBoolean("isFrist", false).commit();
	/*程序初始化*/
		start();
	}

	private void start() {
		StartServiceServiceImpl sssi = new StartServiceServiceImpl(this);
		/*检查版本更新*/
		sssi.checkIsUpdateApp(false);
		/*获得代金券*/
		VoucherManage vm = new VoucherManage(this);
		vm.getVoucherFromUrl(false);		
	}

	private void init() {
		// With a count of 0 the badge view is removed. Any other value is shown as text.
		int chat_count = context.getSharedPreferences("chat", Activity.MODE_PRIVATE).getInt("chat_count", 0);
		if(chat_count == 0){
			this.msg_count_f.removeView(msg_count);
		}else{
			this.msg_count.setText(""+chat_count);
		}
	}
	private void prepareView() {
		/*获取channel*/
		mBut1 = (ImageView) findViewById(R.id.imageView1);
		mBut2 = (ImageView) findViewById(R.id.imageView2);
		mBut3 = (ImageView) findViewById(R.id.imageView3);
		mBut4 = (ImageView) findViewById(R.id.imageView4);
		mBut5 = (ImageView) findViewById(R.id.imageView5);
		channel1 = (LinearLayout)this.findViewById(R.id.channel1);
		channel2 = (LinearLayout)this.findViewById(R.id.channel2);
		channel3 = (LinearLayout)this.findViewById(R.id.channel3);
		channel4 = (LinearLayout)this.findViewById(R.id.channel4);
		channel5 = (LinearLayout)this.findViewById(R.id.channel5);	
		/*获取用于显示聊天消息个数*/
		msg_count_f=(RelativeLayout)this.findViewById(R.id.msg_count_f);
		msg_count=(TextView)this.findViewById(R.id.msg_count);
		/*tabs_layout_f*/
		ftabs_layout = (LinearLayout)this.findViewById(R.id.ftabs_layout);
		tabs_layout = (LinearLayout)this.findViewById(R.id.tabs_layout);
		
		/*设置onClickListener*/
		channel1.setOnClickListener(this);
		channel2.setOnClickListener(this);
		channel3.setOnClickListener(this);
		channel4.setOnClickListener(this);
		channel5.setOnClickListener(this);
	}
	/**
	 * Relies on prepareIntent having built the intents. The order of addTab sets the tab order.
	 * The nearby person and and_i_related tabs reuse the labels of other tabs.
	 */
	private void setupIntent() {
		mTabHost =  getTabHost();
		mTabHost.addTab(buildTabSpec(TAB_TAG_SERCH_WOBIAN, R.string.serch_wobian,R.drawable.font_11, serch_wobian));
		mTabHost.addTab(buildTabSpec(TAB_TAG_NEARBY_PERSON, R.string.serch_wobian,R.drawable.font_11, nearby_person));
		mTabHost.addTab(buildTabSpec(TAB_TAG_WOXIN, R.string.woxin,R.drawable.font_09, woxin));
		mTabHost.addTab(buildTabSpec(TAB_TAG_ADDRESS_LIST, R.string.address_list,R.drawable.font_13, address_list));
		mTabHost.addTab(buildTabSpec(TAB_TAG_MY_WOBIAN, R.string.my_wobian,R.drawable.font_15, my_wobian));
		mTabHost.addTab(buildTabSpec(TAB_TAG_MY_TRENDS, R.string.my_trends,R.drawable.font_10, my_trends));
		mTabHost.addTab(buildTabSpec(TAB_TAG_ANDIRELATED, R.string.my_trends,R.drawable.font_10, and_i_related));
	}
	/*tabIntent中各Tab动画初始化*/
	private void prepareAnim() {
		left_in = AnimationUtils.loadAnimation(this, R.anim.left_in);
		left_out = AnimationUtils.loadAnimation(this, R.anim.left_out);
	    right_in = AnimationUtils.loadAnimation(this, R.anim.right_in);
	    right_out = AnimationUtils.loadAnimation(this, R.anim.right_out);
	}
	/*设置Tab的Icon和Label*/
	private TabHost.TabSpec buildTabSpec(String tag, int resLabel, int resIcon, Intent content) {
        return mTabHost.newTabSpec(tag)
    		.setIndicator(getString(resLabel),getResources().getDrawable(resIcon))
        	.setContent(content);
	}
	private void prepareIntent() {
		serch_wobian=new Intent(this,SerchWobian.class);
		nearby_person=new Intent(this,NearbyPerson.class);
		woxin=new Intent(this,WoXin.class);
		address_list=new Intent(this,AddressList.class);
		my_wobian=new Intent(this,MyWobian.class);
		my_trends=new Intent(this,MyTrends.class);
		and_i_related=new Intent(this,AndIRelated.class);
	}
	
	/*实现TextToSpeech.OnInitListener接口必须含有的方法*/
	public void onInit(int status) {}
	/**
	 * Resets all five icons to the unselected font_ drawables. The selected look uses the font2_
	 * drawables.
	 */
	public static void initView(){
		mBut1.setBackgroundResource(R.drawable.font_11);
		mBut2.setBackgroundResource(R.drawable.font_09);
		mBut3.setBackgroundResource(R.drawable.font_13);
		mBut4.setBackgroundResource(R.drawable.font_15);
		mBut5.setBackgroundResource(R.drawable.font_10);
	}
	public void onClick(View v){
        // Tapping the channel that is already current does nothing.
        if(mCurTabId != v.getId()){
        	initView();
    		   channel1.setBackgroundDrawable(null);
    		   channel2.setBackgroundDrawable(null);
    		   channel3.setBackgroundDrawable(null);
    		   channel4.setBackgroundDrawable(null);
    		   channel5.setBackgroundDrawable(null);
    		   
            boolean forward;
			int checkedId = v.getId();
			// The resource ids are compared as numbers, so the slide direction follows their
			// numeric order.
			if (mCurTabId < checkedId) {
				forward = true;
			} else {
				forward = false;
			}
			if (forward) {
				// The out animation plays on the old view before the switch. The in animation
				// plays on the new view after it.
				mTabHost.getCurrentView().startAnimation(left_out);
			} else {
				mTabHost.getCurrentView().startAnimation(right_out);
			}

			switch (checkedId) {
			case R.id.channel1:
				mTabHost.setCurrentTabByTag(TAB_TAG_SERCH_WOBIAN);
				mBut1.setBackgroundResource(R.drawable.font2_11);
				break;
			case R.id.channel2:
				mTabHost.setCurrentTabByTag(TAB_TAG_WOXIN);
				mBut2.setBackgroundResource(R.drawable.font2_09);
				/*清空消息数目*/
				MainActivity.context.getSharedPreferences("chat", Activity.MODE_PRIVATE).edit().putInt("chat_count", 0).commit();	
				MainActivity.msg_count_f.removeView(MainActivity.msg_count);
				MainActivity.msg_count.setText("0");
				break;
			case R.id.channel3:
				mTabHost.setCurrentTabByTag(TAB_TAG_ADDRESS_LIST);
				mBut3.setBackgroundResource(R.drawable.font2_13);
				break;
			case R.id.channel4:
				mTabHost.setCurrentTabByTag(TAB_TAG_MY_WOBIAN);
				mBut4.setBackgroundResource(R.drawable.font2_15);
				break;	
			case R.id.channel5:
				// A value of 0, which is also the default when unset, opens my trends. Any other
				// value opens and_i_related.
				int myTrends=MainActivity.this.getSharedPreferences("system_wobian", Activity.MODE_PRIVATE).getInt("myTrends", 0);
				if(myTrends==0){
					mTabHost.setCurrentTabByTag(TAB_TAG_MY_TRENDS);
				}else{
					mTabHost.setCurrentTabByTag(TAB_TAG_ANDIRELATED);
				}
				mBut5.setBackgroundResource(R.drawable.font2_10);
				break;			
			}
			if (forward) {
				mTabHost.getCurrentView().startAnimation(left_in);
			} else {
				mTabHost.getCurrentView().startAnimation(right_in);
			}		
			// This is updated only after the switch, so the comparison above sees the previous
			// channel.
			mCurTabId = checkedId;
        }
	}

	/*获得当前位置信息*/
	private void getMyLocation() {
		// Any exception during map setup is swallowed, and no location is requested.
		try{
		mBMapMan=new BMapManager(getApplication());
		mBMapMan.init("YOUR_BAIDU_MAP_KEY", null);
		mBMapMan.start();
		mMKSearch=new MKSearch();
		mMKSearch.init(mBMapMan, new MyMkSearchListener(this));
		final MKLocationManager mLocationManager = mBMapMan.getLocationManager();
        mLocationManager.enableProvider(1);
        
        listener=new LocationListener(){

			public void onLocationChanged(Location location) {
				try{
					double latitude,longitude;
					latitude = location.getLatitude(); // 维度
					longitude = location.getLongitude(); // 经度		
					
					// Coordinates are stored as integer microdegrees, for example 39.915 becomes
					// 39915000. At most 180000000, the value fits in an int. MapDemoActivity reads
					// these values to center its map.
					MainActivity.this.getSharedPreferences("location", Activity.MODE_PRIVATE).edit().putInt("latitude", (int)(latitude*1E6)).commit();
					MainActivity.this.getSharedPreferences("location", Activity.MODE_PRIVATE).edit().putInt("longitude", (int)(longitude*1E6)).commit();
			
			   		/*获得定位地址信息*/
		  			if(ifFrist){
		  				mMKSearch.reverseGeocode(new GeoPoint((int)(latitude*1E6), (int)(longitude*1E6)));
		  				ifFrist=false;		
		  			}							
				}catch(Exception e){			
					e.printStackTrace();
					// On failure a message is shown in SerchWobian.myplace. If that also fails,
					// the failure is ignored.
					try{SerchWobian.myplace.setText("对不起没有获取到位置信息");}catch(Exception ee){}
				}
                // This is reached after success or a caught failure, so the listener handles one
                // fix and then removes itself.
                mLocationManager.removeUpdates(listener);
			}

        };
        mLocationManager.requestLocationUpdates(listener);
		}catch(Exception e){
			
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returns false for every key without calling super, so default key handling, including
		// back, is skipped here.
		return false;
	}

	@Override
	protected void onDestroy() {
		// Clears the static context, marks the person as offline and releases the map manager that
		// MapDemoActivity borrows.
		context = null;		
		getSharedPreferences("person",Activity.MODE_PRIVATE).edit().putBoolean("isOnline", false).commit();
		if (mBMapMan!=null){
		 	mBMapMan.destroy();
			mBMapMan=null;
		 }
		// After super, System.exit ends the whole process, including any other activities.
		super.onDestroy();
		/*彻底关闭程序*/
		System.exit(0);
	}
}

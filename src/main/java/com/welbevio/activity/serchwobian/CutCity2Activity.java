package com.welbevio.activity.serchwobian;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welbevio.activity.MyActivity;
import com.welbevio.activity.R;
import com.welbevio.util.ControllView;
import com.welbevio.util.MyXmlPull;

import java.util.HashMap;
import java.util.List;

public class CutCity2Activity extends MyActivity implements OnClickListener {
	
	LinearLayout citys;
	HashMap<String,String> hashmap;
	int viewId=20127650;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.cut_city2);
		super.setMyTitle(true, "城市切换");
		hashmap=new HashMap<String, String>();
		prepareView();
		init();
	}
	
	private void init(){
		String city=getSharedPreferences("city", Context.MODE_PRIVATE).getString("my_city", "上海");
		try{
			String provinceName=this.getIntent().getStringExtra("provinceName");
			List<String> list=MyXmlPull.getListAreas(this.getResources().getAssets().open("area.xml"),provinceName, "name", "city_name");
			for(int i=0;i<list.size();i++){
				LinearLayout ll=new LinearLayout(this);
				TextView tv=new TextView(this);
				tv.setTextSize(20);
				tv.setText(""+list.get(i));
				tv.setTextColor(Color.BLACK);
				tv.setPadding(20, 0, 0, 0);
				ll.addView(tv);
				ll.setGravity(Gravity.CENTER_VERTICAL);
				ll.setClickable(true);
				ll.setFocusable(true);

				if(i==0){
					ll.setBackgroundResource(R.drawable.button_effect2_u);
				}else if(i==list.size()-1){
					ll.setBackgroundResource(R.drawable.button_effect2_d);
				}else{
					ll.setBackgroundResource(R.drawable.button_effect_cut_city);
				}
				
				
				ll.setId(viewId);
				viewId++;
				hashmap.put(""+ll.getId(), list.get(i));
				ll.setOnClickListener(this);
				citys.addView(ll);
				if(city.equals(list.get(i))){
					ControllView.addView(this,ll,R.drawable.gou);
				}
			}			
		}catch(Exception e){
			
		}
	}
	private void prepareView(){
		citys=(LinearLayout) findViewById(R.id.citys);
	}
	
	@Override
	public void onClick(View v) {
		System.out.println(v.getId());
		switch(v.getId()){
		case R.id.title_button_back:
			finish();
			break;
		default:
			String city=hashmap.get(""+v.getId());
			getSharedPreferences("city", Context.MODE_PRIVATE).edit().putString("my_city", city).commit();
			CutCityActivity.context.finish();
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		overridePendingTransition(R.anim.right_in, R.anim.right_out);//设置关闭时的切换动画
	}

}

package com.welbevio.activity.serchwobian;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.welbevio.activity.MyActivity;
import com.welbevio.activity.R;
import com.welbevio.util.ControllActivity;
import com.welbevio.util.ControllView;
import com.welbevio.util.GetInforms;
import com.welbevio.util.MyXmlPull;

import java.io.InputStream;
import java.util.HashMap;
import java.util.List;

/**
 * 城市切换
 *
 */
public class CutCityActivity extends MyActivity implements OnClickListener {
	ScrollView scrollview;
	EditText serch_text;
	LinearLayout current_position;
	LinearLayout mycity;
	LinearLayout provinces;
	LinearLayout my_city_father;
	TextView my_location_text;
	HashMap<String,String> hashmap;
	int viewId=20127650;
	int searchViewId=30127650;
	List<String> list_citys;
	public static Activity context;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.cut_city);
		super.setMyTitle(true, "城市切换");
		context=CutCityActivity.this;
		hashmap=new HashMap<String, String>();
		prepareView();
		this.showArea();
	}

	public  void showArea(){
		my_city_father.removeView(mycity);
		my_city_father.addView(mycity);
		
		String city=getSharedPreferences("city", Context.MODE_PRIVATE).getString("my_city", "上海");
		try{
			
			InputStream is=this.getResources().getAssets().open("area.xml");
			List<HashMap<String,String>> list=MyXmlPull.getListProvince(is);
			for(int i=0;i<list.size();i++){
				LinearLayout ll=new LinearLayout(this);
				TextView tv=new TextView(this);
				tv.setTextSize(20);
				tv.setText(""+list.get(i).get("name"));
				tv.setTextColor(Color.BLACK);
				tv.setPadding(20, 0, 0, 0);
				ll.addView(tv);
				ll.setGravity(Gravity.CENTER_VERTICAL);
				ll.setClickable(true);
				ll.setFocusable(true);
								
				setBack(ll,i,list.size());
				ll.setId(viewId);
				viewId++;
				provinces.addView(ll);
				hashmap.put(""+ll.getId(), list.get(i).get("name")+"-"+i);
				ll.setOnClickListener(this);
				if(i>6){
					ControllView.addView(this,ll,R.drawable.right_arrow);
				}else{
					if(city.equals(list.get(i).get("name"))){
						ControllView.addView(this,ll,R.drawable.gou);
					}
				}
			}			
		}catch(Exception e){
			
		}
	}
	
	private void prepareView(){
		provinces=(LinearLayout) findViewById(R.id.provinces);
		my_location_text=(TextView) findViewById(R.id.my_location_text);
		current_position=(LinearLayout) findViewById(R.id.current_position);
		serch_text=(EditText) findViewById(R.id.serch_text);
		scrollview=(ScrollView) findViewById(R.id.scrollview);
		mycity=(LinearLayout) findViewById(R.id.my_city);
		my_city_father=(LinearLayout) findViewById(R.id.my_city_father);

		current_position.setOnClickListener(this);
		my_location_text.setText(getSharedPreferences("city", Context.MODE_PRIVATE).getString("local_city","上海"));
		
		serch_text.addTextChangedListener(new TextWatcher() {

			public void onTextChanged(CharSequence s, int start, int before, int count) {
				//每次输入变化都先清空列表
				my_city_father.removeView(mycity);
				provinces.removeAllViews();
				if("".equals(serch_text.getText().toString())){
					showArea();
				}else{
					String city=getSharedPreferences("city", Context.MODE_PRIVATE).getString("my_city", "上海");
					list_citys=GetInforms.getCityByWord(CutCityActivity.this, serch_text.getText().toString());
					for(int i=0;i<list_citys.size();i++){
						LinearLayout ll=new LinearLayout(CutCityActivity.this);
						TextView tv=new TextView(CutCityActivity.this);
						tv.setTextSize(20);
						tv.setText(""+list_citys.get(i));
						tv.setTextColor(Color.BLACK);
						tv.setPadding(20, 0, 0, 0);
						ll.addView(tv);
						ll.setGravity(Gravity.CENTER_VERTICAL);
						ll.setClickable(true);
						ll.setFocusable(true);
						
						
						setBack(ll,i,list_citys.size());
						ll.setId(searchViewId);
						searchViewId++;
						provinces.addView(ll);
						hashmap.put(""+ll.getId(),list_citys.get(i));
						
						ll.setOnClickListener(CutCityActivity.this);
						if(city.equals(list_citys.get(i))){
							ControllView.addView(CutCityActivity.this,ll,R.drawable.gou);
						}
					}
				}
			}
			
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {}
			
			public void afterTextChanged(Editable s) {}
		});
	}
	
	private void setBack(LinearLayout ll,int i,int size){
		if(i==0){
			ll.setBackgroundResource(R.drawable.button_effect2_u);
		}else if(i==size-1){
			ll.setBackgroundResource(R.drawable.button_effect2_d);
		}else{
			ll.setBackgroundResource(R.drawable.button_effect_cut_city);
		}
	}
	
	public void onClick(View v) {
		int id=v.getId();
		if(id==R.id.title_button_back){
			finish();
		}else if(id==R.id.current_position){
			//定位处理
			getSharedPreferences("city", Context.MODE_PRIVATE).edit().putString("my_city", GetInforms.getMyLocationArea(CutCityActivity.this)).commit();
			finish();
		}else if(id>29127650){
			String city=hashmap.get(""+id);
			getSharedPreferences("city", Context.MODE_PRIVATE).edit().putString("my_city", city).commit();
			finish();
		}else{
			String[] nameAndIndex=hashmap.get(""+id).split("-");
			if(Integer.parseInt(nameAndIndex[1])>6){
				ControllActivity.startOneParameter(CutCityActivity.this,CutCity2Activity.class, "provinceName", nameAndIndex[0]);
			}else{
				getSharedPreferences("city", Context.MODE_PRIVATE).edit().putString("my_city", nameAndIndex[0]).commit();
				finish();
			}
			
		}
	}

}

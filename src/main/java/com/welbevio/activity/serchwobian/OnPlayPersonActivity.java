package com.welbevio.activity.serchwobian;

import android.app.ListActivity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.welbevio.activity.R;
import com.welbevio.activity.address.PersonInformActivity;
import com.welbevio.adapter.MySimpleAdapter;
import com.welbevio.service.impl.PersonInformServiceImpl;
import com.welbevio.util.ControllActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class OnPlayPersonActivity extends ListActivity implements OnClickListener {

	public MySimpleAdapter msa;	
	public List<HashMap<String,Object>> list;
	String shopId;
	PersonInformServiceImpl pisi;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//去掉标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.onplay_person);

		prepareTitle();
		pisi=new PersonInformServiceImpl(this);
		list=new ArrayList<HashMap<String,Object>>();
		msa=new MySimpleAdapter(this, list, R.layout.onplay_person_item, new String[] {"tx","title","msg"}, new int[] { R.id.tx,R.id.title,R.id.note});
		setListAdapter(msa);
		
		shopId=this.getIntent().getIntExtra("shopId", 0)+"";
		pisi.getOnLineServiceImpl(shopId);
	}
	
	@Override
	protected void onListItemClick(ListView l, View v, int position,
			long id) {
		super.onListItemClick(l, v, position, id);
		HashMap<String,Object> hm=list.get(position);
		if(hm!=null){
			String personId=hm.get("memberId").toString();
			ControllActivity.startOneParameter(this,PersonInformActivity.class, "personId", personId);
		}
	}
	
	private void prepareTitle(){
		TextView tv=(TextView) findViewById(R.id.title_text3);
		ImageView title_button_back=(ImageView) findViewById(R.id.title_button_back);
		tv.setText("他们正在吃");
		title_button_back.setImageResource(R.drawable.back);
		title_button_back.setOnClickListener(this);
	}

	public void onClick(View v) {
		switch(v.getId()){
		case R.id.title_button_back:
			finish();
			break;
		}
		
	}
}

package com.welbevio.activity.register;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.welbevio.activity.MyActivity;
import com.welbevio.activity.R;

/**
 * 简单继承，使得Title重用
 *
 */
public class RegisterActivity extends MyActivity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
	}
	
	/**
	 * 设置title文本
	 * @param title
	 */
	public void setMyTitle(String title){
		TextView tv=(TextView) this.findViewById(R.id.title_text3);
		ImageView iv=(ImageView) this.findViewById(R.id.title_button_back);
		iv.setImageResource(R.drawable.back);
		tv.setText(title);
		iv.setOnClickListener(new MyOnclick());
	}
	
	class MyOnclick implements OnClickListener{

		public void onClick(View v) {
			switch(v.getId()){
				case R.id.title_button_back:
					finish();
					break;
				default:break;
			}
		}
		
	}
}

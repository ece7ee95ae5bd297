/*
 * Phone entry step: the user types a number and must keep the terms box ticked. Pressing the
 * button with 11 characters stores the number in the "register" preferences under "phone", opens
 * PhoneSetting3Activity and closes this screen. flag tracks the tick, and together with the text
 * it decides whether the button is active.
 */
package com.welbevio.activity.mywobian;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.welbevio.activity.MyActivity;
import com.welbevio.activity.R;
import com.welbevio.activity.register.ClauseActivity;
import com.welbevio.util.ControllActivity;

public class PhoneSetting2Activity extends MyActivity implements View.OnClickListener,TextWatcher{
	EditText phone;
	Button button;
	ImageView gou;
	TextView clause;
	/**
	 * True means the terms box is ticked; it starts ticked.
	 */
	boolean flag=true;
	
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.register);
		
		super.setMyTitle(true,"填写手机号");
		prepareView();
    }
    
    private void prepareView() {
    	phone=(EditText) findViewById(R.id.phone);
		button=(Button) findViewById(R.id.button);
		gou=(ImageView) findViewById(R.id.gou);
		clause=(TextView) findViewById(R.id.clause);
		// The button stays inactive until text is typed.
		button.setClickable(false);
		
		gou.setOnClickListener(this);
		phone.addTextChangedListener(this);
		button.setOnClickListener(this);
		clause.setOnClickListener(this);
	}
    
    @Override
	public void onClick(View v) {
		int id = v.getId();
		switch(id){
		case R.id.button:
			// isOK checks only that the text has 11 characters; e.g. 12345678901 passes.
			if (isOK()) {
				SharedPreferences sp=this.getSharedPreferences("register", MODE_PRIVATE);
				// commit writes synchronously, so the number is stored before the next screen
				// starts.
				sp.edit().putString("phone", phone.getText().toString()).commit();
				ControllActivity.startActivity(this, PhoneSetting3Activity.class);
				// Finishing removes this step from the back stack.
				finish();
			}else{
				Toast.makeText(this, "请输入11位正确的手机号码", 10).show();
			}
			break;
		case R.id.gou:
			// A ticked box becomes unticked and disables the button; re-ticking enables it only
			// when the field is not empty.
			if (flag) {
				gou.setImageResource(R.drawable.regist_gou2);
				button.setClickable(false);
				button.setBackgroundResource(R.drawable.register_button1);
			}else{
				gou.setImageResource(R.drawable.regist_gou1);
				if (!"".equals(phone.getText().toString())) {
					button.setClickable(true);
					button.setBackgroundResource(R.drawable.register_button2);
				}
			}
			// The toggle comes after the branches so they act on the old state.
			flag=!flag;
			break;
		case R.id.clause:
			ControllActivity.startActivity(this, ClauseActivity.class);
			break;
		}
	}

    /** 判断手机号码是否正确*/
	private boolean isOK() {
		String phonenum=phone.getText().toString();
		if ("".equals(phonenum)||phonenum.length()!=11) {
			return false;
		}
		return true;
	}
	@Override
	public void afterTextChanged(Editable s) {
		
	}
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		
	}
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Empty text always disables the button; non-empty text enables it only while ticked, and
		// otherwise leaves it disabled from the untick.
		if (s==null||"".equals(s.toString())) {
			button.setClickable(false);
			button.setBackgroundResource(R.drawable.register_button1);
		}else if (flag){
			button.setClickable(true);
			button.setBackgroundResource(R.drawable.register_button2);
		}
	}
    
    
}

package com.welbevio.activity.serchwobian;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.EditText;

import com.welbevio.activity.MyActivity;
import com.welbevio.activity.R;
import com.welbevio.activity.dialog.MyDialog;
import com.welbevio.service.impl.CommentsServiceImpl;

/**
 * 发表评论，发送成功后把commentId和msg回传给调用界面
 */
public class SendCommentsActivity extends MyActivity implements OnClickListener {

	EditText editText;
	int commentId;
	CommentsServiceImpl csi;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.send_comments);
		setMyTitle(true, "评论");
		commentId = getIntent().getIntExtra("commentId", 0);
		csi = new CommentsServiceImpl(this);
		editText = (EditText) findViewById(R.id.editText);
		findViewById(R.id.button).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		String text = editText.getText().toString();
		if ("".equals(text.trim())) {
			new MyDialog().requestDialog(this, "请输入评论内容");
		} else {
			// 发送成功后由CommentsServiceImpl设置结果并关闭本界面，失败时提示并留在本界面
			csi.sendComments(commentId, text);
		}
	}
}

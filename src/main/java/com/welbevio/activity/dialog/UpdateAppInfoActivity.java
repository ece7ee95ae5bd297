/*
 * Shows an update prompt built from intent extras: a title with the version number, a numbered
 * list of changes and two buttons. Confirming opens the download address through an implicit view
 * intent, and either button then closes the screen.
 */
package com.welbevio.activity.dialog;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.welbevio.activity.MyActivity;
import com.welbevio.activity.R;
import com.welbevio.util.ControllActivity;

/**
 * 升级提示窗
 */
public class UpdateAppInfoActivity extends MyActivity implements OnClickListener
{
	TextView title, message;

	Button ok, cancle;

	/**
	 * Download address, read from the "downlaod" extra in start and used only when the confirm
	 * button is pressed.
	 */
	String url;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.update_app_dialog);
		prepareView();
		start();
	}

	/**
	 * 获取视图
	 */
	private void prepareView()
	{
		title = (TextView) this.findViewById(R.id.title);
		message = (TextView) this.findViewById(R.id.message);
		ok = (Button) this.findViewById(R.id.ok);
		cancle = (Button) this.findViewById(R.id.cancle);

		ok.setOnClickListener(this);
		cancle.setOnClickListener(this);
	}

	/**
	 * 设置UI内容
	 */
	private void start()
	{
		url = this.getIntent().getStringExtra("downlaod");
		String verson = this.getIntent().getStringExtra("versionNo");
		String msg = this.getIntent().getStringExtra("message");
		title.setText("软件更新(" + verson + ")");

		// The message must be present, because split is called on it directly. Each "--" separates
		// one change item, so "fix login--faster sync" shows as "1、fix login" and "2、faster sync"
		// under the heading.
		String[] lines = msg.split("--");
		String text = "\n更新内容:\n";
		for (int i = 0; i < lines.length; i++)
			text += (i + 1) + "、" + lines[i] + "\n";
		message.setText("" + text);
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.ok:
			/*
			 * 获取网络资源URI
			 */
			Uri uri = Uri.parse("" + url);

			/*
			 * 创建Intent隐式调用手机浏览器
			 */
			Intent it = new Intent(Intent.ACTION_VIEW, uri);

			ControllActivity.startActivity(this, it);
			break;
		case R.id.cancle:
			break;
		}

		// Runs after both branches, so cancel and confirm alike dismiss the dialog.
		finish();
	}
}

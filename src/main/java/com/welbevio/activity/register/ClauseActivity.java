/*
 * Shows one of four agreement texts from the app's assets, chosen by the integer extra who. The
 * file is read line by line as GB2312 text, and the whole content is put into a single text view.
 * A failure to open or read leaves the view with whatever was read so far.
 */
package com.welbevio.activity.register;

import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.widget.TextView;

import com.welbevio.activity.MyActivity;
import com.welbevio.activity.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class ClauseActivity extends MyActivity {
	TextView text;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.clause);
		super.setMyTitle(true, "服务协议");
		prepareView();
		init();
	}

	private void init() {
		String filename = "";
		// The default of 1 selects bq.txt; values outside 1 to 4 leave filename empty.
		int who = getIntent().getIntExtra("who", 1);
		switch (who) {
		case 1:
			filename = "bq.txt";
			break;
		case 2:
			filename = "sb.txt";
			break;
		case 3:
			filename = "sy.txt";
			break;
		case 4:
			filename = "ys.txt";
			break;
		default:
			break;
		}
		Log.d("aaaa", "------" + filename);
		BufferedReader br = null;
		try {
			InputStream is = this.getAssets().open(filename);
			br = new BufferedReader(new InputStreamReader(is, "gb2312"));
		} catch (IOException e) {
			e.printStackTrace();
		}
		StringBuffer sb = new StringBuffer();
		// If opening failed, br is null and the view is set to an empty string.
		if (br != null) {
			try {
				String line = br.readLine();
				while (line != null) {
					// Each line gets a newline back, because readLine strips line terminators.
					sb.append(line + "\n");
					line = br.readLine();
				}
				br.close();
			} catch (Exception e) {
			}
		}
		this.text.setText(sb.toString());
	}

	private void prepareView() {
		this.text = (TextView) this.findViewById(R.id.text);
	}

}

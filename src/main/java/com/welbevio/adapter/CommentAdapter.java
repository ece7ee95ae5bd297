/*
 * Binds each comment map to a row showing nickname, date, text and avatar, reusing a recycled row
 * when one is passed in. Each getView call sets a default avatar, then queues a one-entry list
 * that pairs the avatar ImageView with the "comment_imv" URL on a single-thread pool, so
 * MyGetImageThread loads avatars one at a time in the order rows are drawn.
 */
package com.welbevio.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welbevio.activity.R;
import com.welbevio.util.MyGetImageThread;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class CommentAdapter extends BaseAdapter {
	Context context;
	List<HashMap<String, Object>> list;
	/**
	 * With one thread, image tasks run one after another in the order getView submits them.
	 */
	ExecutorService threadPool=Executors.newFixedThreadPool(1);
	LayoutInflater inflater;
	public CommentAdapter(Context context, List<HashMap<String, Object>> list) {
		super();
		this.context = context;
		this.list = list;
		inflater = (LayoutInflater) context
		.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int p, View v, ViewGroup parent) {
		Log.d("aaaa", "p:"+p);
		if(v==null){
			v = inflater.inflate(R.layout.comments_item2, null);
		}
	
		TextView name = (TextView) v.findViewById(R.id.comment_nickname);
		TextView time = (TextView) v.findViewById(R.id.comment_date);
		ImageView tx = (ImageView) v.findViewById(R.id.comment_imv);
		TextView msg = (TextView) v.findViewById(R.id.comment_content);	
		HashMap<String,Object> hm=list.get(p);
		// Concatenating with "" turns a missing key into the text "null" instead of throwing.
		name.setText(""+hm.get("comment_nickname"));
		time.setText(""+hm.get("comment_date"));
		msg.setText(""+hm.get("comment_content"));
		
		// The placeholder goes in first so a recycled row does not keep showing the previous
		// comment's avatar until the new one loads.
		tx.setImageResource(R.drawable.tx);
		
		// The keys "iv" and "url" are the same ones MYThredsAdapter uses when it hands views and
		// URLs to MyGetImageThread.
		List<HashMap<String,Object>> listTx=new ArrayList<HashMap<String,Object>>();
		HashMap<String,Object> hmTx=new HashMap<String,Object>();
		hmTx.put("iv", tx);
		hmTx.put("url", hm.get("comment_imv"));
		listTx.add(hmTx);
		
		getImageThread(context,listTx);
		return v;
	}
	public void getImageThread(Context context, List<HashMap<String,Object>> list) {
		threadPool.execute(new MyGetImageThread(context,list , null, 0,true));
	}
}

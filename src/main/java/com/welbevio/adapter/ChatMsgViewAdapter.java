package com.welbevio.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welbevio.activity.R;
import com.welbevio.bean.ChatMsgEntity;
import com.welbevio.util.MyGetImageThread;
import com.welbevio.util.Tools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 聊天列表,对方的消息在左边,自己的在右边
 */
public class ChatMsgViewAdapter extends BaseAdapter {
	private static final int IMVT_COM_MSG = 0;// 对方的消息
	private static final int IMVT_TO_MSG = 1;// 自己的消息
	Context context;
	List<ChatMsgEntity> list;
	LayoutInflater inflater;
	ExecutorService threadPool = Executors.newFixedThreadPool(1);

	public ChatMsgViewAdapter(Context context, List<ChatMsgEntity> list) {
		this.context = context;
		this.list = list;
		inflater = LayoutInflater.from(context);
	}

	public int getCount() {
		return list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		return list.get(position).getMsgType() ? IMVT_COM_MSG : IMVT_TO_MSG;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ChatMsgEntity entity = list.get(position);
		ViewHolder viewHolder;
		if (convertView == null) {
			if (entity.getMsgType()) {
				convertView = inflater.inflate(R.layout.chatting_item_msg_text_left, null);
			} else {
				convertView = inflater.inflate(R.layout.chatting_item_msg_text_right, null);
			}
			viewHolder = new ViewHolder();
			viewHolder.sendTime = (TextView) convertView.findViewById(R.id.tv_sendtime);
			viewHolder.name = (TextView) convertView.findViewById(R.id.name);
			viewHolder.content = (TextView) convertView.findViewById(R.id.tv_chatcontent);
			viewHolder.tx = (ImageView) convertView.findViewById(R.id.tx);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.sendTime.setText(Tools.getTime(entity.getDate(), 4));
		viewHolder.name.setText("" + entity.getName());
		viewHolder.content.setText("" + entity.getMessage());
		viewHolder.tx.setImageResource(R.drawable.tx);
		// 头像在线程里获取
		List<HashMap<String, Object>> listTx = new ArrayList<HashMap<String, Object>>();
		HashMap<String, Object> hm = new HashMap<String, Object>();
		hm.put("iv", viewHolder.tx);
		hm.put("url", entity.getImage_url());
		listTx.add(hm);
		threadPool.execute(new MyGetImageThread(context, listTx, null, 0, true));
		return convertView;
	}

	static class ViewHolder {
		TextView sendTime;
		TextView name;
		TextView content;
		ImageView tx;
	}
}

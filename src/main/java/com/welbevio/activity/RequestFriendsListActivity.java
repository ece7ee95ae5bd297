/*
 * Lists friend search results that arrive as the JSON string extra msg, and opens a person's
 * profile on tap. getMSG turns each friendList object into a map with keys tx, name, signature and
 * memberId. MySimpleAdapter binds the first three keys to the row views, and onItemClick reads
 * memberId back from the same map by position. An empty or missing array, or text that is not
 * valid JSON, shows a no-friends dialog and leaves the list empty.
 */
package com.welbevio.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;

import com.welbevio.activity.address.PersonInformActivity;
import com.welbevio.activity.dialog.MyDialog;
import com.welbevio.adapter.MySimpleAdapter;
import com.welbevio.service.impl.RequestFriendsListServiceImpl;
import com.welbevio.util.ControllActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * ***************************************************
 * <br/>ClassName: RequestFriendsListActivity
 * <br/>Description: 按条件请求好友的界面
 * <br/><br/>
 */
public class RequestFriendsListActivity extends MyActivity implements AdapterView.OnItemClickListener {

	ListView listView;
	public List<HashMap<String, Object>> list;
	MySimpleAdapter msa;
	RequestFriendsListServiceImpl rflsi;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// MyActivity's login gate does not redirect here, because instanceofThis does not list
		// this class.
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.request_friends_list);
		super.setMyTitle(true, "搜索结果");

		rflsi = new RequestFriendsListServiceImpl(this);

		// prepareView must come first, because init sets the adapter on listView.
		this.prepareView();
		this.init();
	}

	/**
	 * 
	 * init(解析数据并绑定列表)
	 * 
	 */
	private void init() {
		list = new ArrayList<HashMap<String, Object>>();
		// Fills list before the adapter is built; the adapter keys must match the map keys getMSG
		// writes.
		this.getMSG();

		msa = new MySimpleAdapter(this, list, R.layout.request_friends_list_item, new String[] { "tx",
				"name", "signature" }, new int[] { R.id.tx, R.id.name, R.id.signature });
		listView.setAdapter(msa);
	}

	private void prepareView() {
		listView = (ListView) this.findViewById(R.id.listView);
		listView.setOnItemClickListener(this);
	}

	/**
	 * 
	 * getMSG(解析传入的好友列表)
	 * 
	 */
	private void getMSG() {
		String msg = this.getIntent().getStringExtra("msg");
		MyDialog md = new MyDialog();
		JSONArray ja;
		try {
			// optJSONArray returns null when friendList is missing or not an array; text that is
			// not a JSON object makes the constructor throw JSONException, caught below.
			ja = new JSONObject(msg).optJSONArray("friendList");
			if (ja == null || ja.length() == 0) {
				md.requestDialog(this, "对不起，没搜索到好友!", true);
			}
			if (ja == null || ja.length() == 0)
				return;

			JSONObject tempjo;
			HashMap<String, Object> hm;

			for (int i = 0; i < ja.length(); i++) {
				tempjo = ja.optJSONObject(i);
				hm = new HashMap<String, Object>();

				hm.put("tx", tempjo.optString("photo"));
				hm.put("name", tempjo.optString("memberName"));
				hm.put("signature", tempjo.optString("signature"));
				// optInt gives 0 when memberId is absent, so such a row opens profile 0.
				hm.put("memberId", tempjo.optInt("memberId"));

				list.add(hm);
			}
		} catch (JSONException e) {
			md.requestDialog(this, "对不起，没搜索到好友!", true);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long itemId) {
		// The cast holds because getMSG stores memberId as an Integer.
		int id = (Integer) list.get(position).get("memberId");

		Intent intent = new Intent();
		intent.setClass(this, PersonInformActivity.class);
		intent.putExtra("personId", id);
		intent.putExtra("isfriend", false);
		intent.putExtra("isFromChat", false);
		ControllActivity.startActivity(this, intent);
	}

}

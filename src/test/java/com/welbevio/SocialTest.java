package com.welbevio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welbevio.activity.MainActivity;
import com.welbevio.activity.R;
import com.welbevio.activity.TrackFriendMapActivity;
import com.welbevio.activity.address.PersonInformActivity;
import com.welbevio.activity.appservice.MessageService;
import com.welbevio.activity.appservice.StartService;
import com.welbevio.activity.dialog.MsgDialogActivity;
import com.welbevio.activity.dialog.MyDialog;
import com.welbevio.activity.tabs.AddressList;
import com.welbevio.activity.tabs.MyWobian;
import com.welbevio.activity.tabs.NearbyPerson;
import com.welbevio.activity.tabs.TabsActivity;
import com.welbevio.activity.tabs.WoXin;
import com.welbevio.activity.serchwobian.ShopDetailsActivity;
import com.welbevio.activity.woxin.ChatActivity;
import com.welbevio.bean.MyLocation;
import com.welbevio.dao.impl.GetHttpDaoImpl;
import com.welbevio.service.impl.LogInOutServiceImpl;

/** Social jobs: nearby people, chats, friend requests, friends, contacts, search, report, profile, tracking. */
public class SocialTest extends AppTestCase {

	@After
	public void clearScreens() {
		ChatActivity.context = null;
		WoXin.context = null;
		AddressList.context = null;
		MainActivity.context = null;
		MsgDialogActivity.context = null;
		MyWobian.context = null;
		TabsActivity.context = null;
	}

	@Test
	public void nearbyPeopleFollowTheDistanceAndSexFiltersAndOpenTheProfile() throws Exception {
		int bob = other("bob", "13800000002", 31.2310, 121.4737);
		int cat = other("cat", "13800000003", 31.2374, 121.4737);
		call("page/wap/updateMemberInfo?userId=" + cat + "&sexName=" + URLEncoder.encode("女", "UTF-8"));
		loginAs("amy", "13800000001");
		here(31.2304, 121.4737);
		NearbyPerson np = Robolectric.buildActivity(NearbyPerson.class).setup().get();
		waitFor(() -> np.list_layout.getChildCount() == 1);
		assertEquals("bob", text(np.list_layout.getChildAt(0), R.id.name));
		assertEquals("距我67米", text(np.list_layout.getChildAt(0), R.id.distance));

		pick(np, np.list_button1);
		waitFor(() -> np.list_layout.getChildCount() == 2);
		assertEquals("附近1000米", np.list_button1.getText().toString());
		pick(np, np.list_button3);
		waitFor(() -> np.list_layout.getChildCount() == 1 && "cat".equals(text(np.list_layout.getChildAt(0), R.id.name)));

		np.list_layout.getChildAt(0).performClick();
		Intent profile = started(PersonInformActivity.class);
		assertEquals(cat, profile.getIntExtra("personId", 0));
		PersonInformActivity pi = Robolectric.buildActivity(PersonInformActivity.class, profile).setup().get();
		waitFor(() -> "cat".equals(text(pi, R.id.name)));
	}

	@Test
	public void chatListShowsRequestsAndConversationsWithTheLatestLineAndSearches() throws Exception {
		int bob = other("bob", "13800000002", 0, 0);
		int cat = other("cat", "13800000003", 0, 0);
		int amy = Integer.parseInt(loginAs("amy", "13800000001"));
		say(bob, amy, "第一句");
		say(bob, amy, "第二句");
		say(cat, amy, "喵");
		call("page/wap/addFriendRequest?from=" + cat + "&to=" + amy + "&content=" + URLEncoder.encode("加个好友", "UTF-8"));
		poll();
		main();
		ActivityController<WoXin> tab = Robolectric.buildActivity(WoXin.class).setup();
		LinearLayout items = tab.get().findViewById(R.id.woxin_item);
		waitFor(() -> items.getChildCount() == 3);
		assertEquals("验证消息", text(items.getChildAt(0), R.id.nick_name));
		assertEquals("加个好友", text(items.getChildAt(0), R.id.note));
		assertEquals("第二句", text(row(items, "bob"), R.id.note));
		assertEquals(R.drawable.msg_send_over, resId(row(items, "bob"), R.id.status));

		((EditText) tab.get().findViewById(R.id.edit_text)).setText("喵");
		waitFor(() -> items.getChildCount() == 1 && row(items, "cat") != null);
		row(items, "cat").performClick();
		Intent open = started(ChatActivity.class);
		assertEquals("" + cat, open.getStringExtra("friend_id"));
		ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, open).setup().get();
		assertEquals("喵", chat.mDataArrays.get(0).getMessage());

		tab.pause().resume();
		waitFor(() -> items.getChildCount() == 3 && row(items, "cat") != null);
		assertEquals(R.drawable.msg_readly, resId(row(items, "cat"), R.id.status));
		assertEquals(R.drawable.msg_send_over, resId(row(items, "bob"), R.id.status));
	}

	@Test
	public void emptyChatListOffersTheNearbyTab() throws Exception {
		loginAs("amy", "13800000001");
		main();
		WoXin tab = Robolectric.buildActivity(WoXin.class).setup().get();
		tab.findViewById(R.id.button1).performClick();
		assertEquals(MainActivity.TAB_TAG_NEARBY_PERSON, MainActivity.mTabHost.getCurrentTabTag());
	}

	@Test
	public void chatShowsHistorySendsAtOnceAndShowsTheReply() throws Exception {
		int bob = other("bob", "13800000002", 31.2310, 121.4737);
		int amy = Integer.parseInt(loginAs("amy", "13800000001"));
		befriend(bob, amy);
		say(bob, amy, "早");
		sync();
		poll();
		main();
		PersonInformActivity profile = Robolectric.buildActivity(PersonInformActivity.class,
				new Intent().putExtra("personId", bob)).setup().get();
		assertEquals("发信息", text(profile, R.id.send_msg_button));
		profile.findViewById(R.id.send_msg_button).performClick();
		ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, started(ChatActivity.class)).setup().get();
		assertEquals("bob", text(chat, R.id.title_text3));
		assertEquals("早", chat.mDataArrays.get(0).getMessage());

		((EditText) chat.findViewById(R.id.et_sendmessage)).setText("你好");
		chat.findViewById(R.id.btn_send).performClick();
		assertEquals(2, chat.mDataArrays.size());
		assertEquals("", text(chat, R.id.et_sendmessage));
		waitFor(() -> queued(bob) == 1);

		say(bob, amy, "收到");
		poll();
		assertEquals(3, chat.mDataArrays.size());
		assertEquals("收到", chat.mDataArrays.get(2).getMessage());
		assertTrue(chat.mDataArrays.get(2).getMsgType());

		chat.findViewById(R.id.person_info).performClick();
		Intent back = started(PersonInformActivity.class);
		assertEquals(bob, back.getIntExtra("personId", 0));
		assertTrue(back.getBooleanExtra("isFromChat", false));
		chat.findViewById(R.id.title_button).performClick();
		assertEquals("" + bob, started(TrackFriendMapActivity.class).getStringExtra("friendId"));
	}

	@Test
	public void shopChatHeaderOpensTheShop() throws Exception {
		loginAs("amy", "13800000001");
		main();
		ChatActivity chat = Robolectric.buildActivity(ChatActivity.class,
				new Intent().putExtra("friend_id", "3").putExtra("friend_type", 2).putExtra("friend_name", "店")).setup().get();
		assertEquals("商家", text(chat, R.id.name));
		chat.findViewById(R.id.person_info).performClick();
		assertEquals(3, ((MyLocation) started(ShopDetailsActivity.class).getSerializableExtra("shop")).getId());
	}

	// ---------------------------------------------------------------- helpers

	private final Map<Integer, Integer> loginFlags = new HashMap<Integer, Integer>();

	/** Registers another member standing at lat/lon; returns its id. */
	private int other(String account, String phone, double lat, double lon) throws Exception {
		register(account, phone, "pw" + phone);
		JSONObject o = new JSONObject(GetHttpDaoImpl.getGDI().getJson("page/wap/loginSubmit",
				new JSONObject().put("account", account).put("password", "pw" + phone))).getJSONObject("user_info");
		loginFlags.put(o.getInt("id"), o.getInt("loginFlag"));
		call("page/wap/uploadPosition?userId=" + o.getInt("id") + "&posX=" + lat + "&posY=" + lon);
		return o.getInt("id");
	}

	/** Member from sends a chat line to member to, as that member's app does. */
	private static void say(int from, int to, String message) throws Exception {
		GetHttpDaoImpl.getGDI().getJson("page/wap/saveChatInfo", new JSONObject().put("toType", 1).put("fromType", 1)
				.put("from", "" + from).put("to", to).put("message", message));
	}

	/** Member a asks member b for friendship and b accepts, both through the server. */
	private static void befriend(int a, int b) {
		call("page/wap/addFriendRequest?from=" + a + "&to=" + b + "&content=hi");
		call("page/wap/addFriendResponse?from=" + b + "&to=" + a + "&status=1");
	}

	/** The number of chat lines waiting on the server for another member (taken off the queue). */
	private int queued(int member) {
		try {
			return new JSONArray(call("page/wap/queryChatList?memberId=" + member + "&type=1&loginFlag=" + loginFlags.get(member)))
					.getJSONObject(0).getJSONArray("chat_list").length();
		} catch (Exception e) {
			return -1;
		}
	}

	/** One run of the message poll (MessageService), to its end. */
	private static void poll() {
		Service s = Robolectric.buildService(MessageService.class).create().startCommand(0, 1).get();
		waitFor(() -> shadowOf(s).isStoppedBySelf());
	}

	/** One run of the sync service (StartService), to its end. */
	private static void sync() {
		Service s = Robolectric.buildService(StartService.class).create().startCommand(0, 1).get();
		waitFor(() -> shadowOf(s).isStoppedBySelf());
	}

	/** The main screen, which chats and maps borrow the map manager from. */
	private static MainActivity main() {
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/** The row of a list whose name reads the given text, or null. */
	private static View row(LinearLayout list, String name) {
		for (int i = 0; i < list.getChildCount(); i++)
			if (name.equals(text(list.getChildAt(i), R.id.nick_name)))
				return list.getChildAt(i);
		return null;
	}

	private static int resId(View v, int id) {
		return shadowOf(((ImageView) v.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	private static String call(String action) {
		return GetHttpDaoImpl.getGDI().getJson(action, null);
	}

	private static void here(double lat, double lon) {
		app().getSharedPreferences("location", 0).edit().putInt("latitude", (int) Math.round(lat * 1E6))
				.putInt("longitude", (int) Math.round(lon * 1E6)).commit();
	}

	/** Opens a filter of the nearby tab, moves its first column one row down and confirms. */
	private static void pick(NearbyPerson np, TextView button) {
		button.performClick();
		waitFor(() -> np.findViewById(R.id.criteria_ok) != null);
		np.findViewById(R.id.criteria_scrollview1).scrollTo(0, com.welbevio.widget.CriteriaQueryView.tvHight);
		np.findViewById(R.id.criteria_ok).performClick();
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Waits for the app to start the given activity; other started activities are passed over. */
	private static Intent started(Class<?> cls) {
		Intent[] found = new Intent[1];
		waitFor(() -> {
			Intent i;
			while ((i = shadowOf(app()).getNextStartedActivity()) != null)
				if (i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName()))
					found[0] = i;
			return found[0] != null;
		});
		return found[0];
	}

	/** Opens the next MyDialog the app shows. */
	private static Activity dialog() {
		return Robolectric.buildActivity(MyDialog.DialogActivity.class, started(MyDialog.DialogActivity.class)).setup().get();
	}
}

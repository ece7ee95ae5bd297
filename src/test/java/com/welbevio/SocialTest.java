/*
 * Exercises the social screens end to end under Robolectric, against the server that the app's
 * GetHttpDaoImpl talks to. Each test first registers other members and places them with the server
 * actions, then logs the app in with loginAs. It then builds screens, clicks their views and
 * checks rows, dialog text and the intents those clicks start. The poll and sync helpers run
 * MessageService and StartService once each, until the service stops itself. Static state spans
 * tests: Contacts.rows is reset before each test, the screens' static context fields are cleared
 * after it, and loginFlags lives per test instance.
 */
package com.welbevio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Instant;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import android.app.Activity;
import android.app.Service;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.welbevio.activity.MainActivity;
import com.welbevio.activity.R;
import com.welbevio.activity.RequestFriendsListActivity;
import com.welbevio.activity.TrackFriendMapActivity;
import com.welbevio.activity.address.InviteFriendsActivity;
import com.welbevio.activity.address.PersonInformActivity;
import com.welbevio.activity.address.PersonPYOGAActivity;
import com.welbevio.activity.address.ReportFriendActivity;
import com.welbevio.activity.address.SearchFriendsActivity;
import com.welbevio.activity.address.WbwInfoActivity;
import com.welbevio.activity.appservice.MessageService;
import com.welbevio.activity.appservice.StartService;
import com.welbevio.activity.dialog.MsgDialogActivity;
import com.welbevio.activity.tabs.AddressList;
import com.welbevio.activity.tabs.MyWobian;
import com.welbevio.activity.tabs.NearbyPerson;
import com.welbevio.activity.serchwobian.ShopDetailsActivity;
import com.welbevio.activity.tabs.TabsActivity;
import com.welbevio.activity.tabs.WoXin;
import com.welbevio.activity.woxin.ChatActivity;
import com.welbevio.activity.woxin.FriendsValidateActivity;
import com.welbevio.activity.woxin.SayHiActivity;
import com.welbevio.bean.MyLocation;
import com.welbevio.dao.impl.GetHttpDaoImpl;
import com.welbevio.service.impl.LogInOutServiceImpl;
import com.welbevio.util.Tools;

/** Social jobs: nearby people, chats, friend requests, friends, contacts, search, report, profile, tracking. */
public class SocialTest extends AppTestCase {

	/**
	 * Runs before each test so that any screen reading the phone contacts gets an empty list
	 * unless the test fills Contacts.rows itself.
	 */
	@Before
	public void registerContacts() {
		// rows is static, so without this reset one test's contacts would still be there for the
		// next test.
		Contacts.rows = new String[0][];
		// Registering under ContactsContract.AUTHORITY sends the app's contact queries to the
		// Contacts provider below.
		Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
	}

	/**
	 * The screens keep their activity in static context fields, which outlive a test. Nulling them
	 * after each test keeps the next test from reaching an activity built by an earlier one.
	 */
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

	/**
	 * Distances follow from latitude alone, since every longitude is equal. Amy is at 31.2304, so
	 * bob at 31.2310 is 0.0006° × about 111 km ≈ 67 m away, and cat at 31.2374 is 0.0070° ≈ 778 m
	 * away. The default range shows only bob, and the 1000 m range shows both.
	 */
	@Test
	public void nearbyPeopleFollowTheDistanceAndSexFiltersAndOpenTheProfile() throws Exception {
		other("bob", "13800000002", 31.2310, 121.4737);
		int cat = other("cat", "13800000003", 31.2374, 121.4737);
		// Gives cat a different sex from bob, so that the third filter can leave cat alone in the
		// list.
		call("page/wap/updateMemberInfo?userId=" + cat + "&sexName=" + URLEncoder.encode("女", "UTF-8"));
		loginAs("amy", "13800000001");
		// The nearby screen measures from the location saved in the app's preferences, not from
		// the position on the server.
		here(31.2304, 121.4737);
		NearbyPerson np = Robolectric.buildActivity(NearbyPerson.class).setup().get();
		// The list fills in the background, so the test polls instead of checking at once.
		waitFor(() -> np.list_layout.getChildCount() == 1);
		assertEquals("bob", text(np.list_layout.getChildAt(0), R.id.name));
		assertEquals("距我67米", text(np.list_layout.getChildAt(0), R.id.distance));

		// Moving the first filter one row down widens the range to 1000 m, which brings cat in.
		pick(np, np.list_button1);
		waitFor(() -> np.list_layout.getChildCount() == 2);
		assertEquals("附近1000米", np.list_button1.getText().toString());
		pick(np, np.list_button3);
		// The wait checks both the count and the name, because the list goes through a rebuild in
		// which it may briefly hold one stale row.
		waitFor(() -> np.list_layout.getChildCount() == 1 && "cat".equals(text(np.list_layout.getChildAt(0), R.id.name)));

		// Clicking a row opens the profile with the member id as an int personId extra.
		np.list_layout.getChildAt(0).performClick();
		Intent profile = started(PersonInformActivity.class);
		assertEquals(cat, profile.getIntExtra("personId", 0));
		PersonInformActivity pi = Robolectric.buildActivity(PersonInformActivity.class, profile).setup().get();
		waitFor(() -> "cat".equals(text(pi, R.id.name)));
	}

	/**
	 * Bob and cat each send amy a line, and cat also asks to be her friend. One poll brings all
	 * three into the app, so the chat tab shows a validation row followed by one conversation row
	 * per sender.
	 */
	@Test
	public void chatListShowsRequestsAndConversationsAndSearches() throws Exception {
		int bob = other("bob", "13800000002", 0, 0);
		int cat = other("cat", "13800000003", 0, 0);
		int amy = Integer.parseInt(loginAs("amy", "13800000001"));
		say(bob, amy, "第一句");
		say(cat, amy, "喵");
		call("page/wap/addFriendRequest?from=" + cat + "&to=" + amy + "&content=" + URLEncoder.encode("加个好友", "UTF-8"));
		poll();
		// Builds the main screen first. Per the helper's comment, chats and maps take the map
		// manager from it.
		main();
		ActivityController<WoXin> tab = Robolectric.buildActivity(WoXin.class).setup();
		LinearLayout items = tab.get().findViewById(R.id.woxin_item);
		waitFor(() -> items.getChildCount() == 3);
		assertEquals("验证消息", text(items.getChildAt(0), R.id.nick_name));
		assertEquals("加个好友", text(items.getChildAt(0), R.id.note));
		assertEquals("第一句", text(row(items, "bob"), R.id.note));
		// Bob's conversation has not been opened yet, so his row shows the msg_send_over drawable.
		assertEquals(R.drawable.msg_send_over, resId(row(items, "bob"), R.id.status));

		((EditText) tab.get().findViewById(R.id.edit_text)).setText("喵");
		// "喵" appears only in cat's message and not in any name, so this shows that the search
		// also matches message text.
		waitFor(() -> items.getChildCount() == 1 && row(items, "cat") != null);
		row(items, "cat").performClick();
		Intent open = started(ChatActivity.class);
		// The chat screen gets the friend id as a String extra, unlike the profile screen, which
		// takes an int.
		assertEquals("" + cat, open.getStringExtra("friend_id"));
		ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, open).setup().get();
		assertEquals("喵", chat.mDataArrays.get(0).getMessage());

		// Pausing and resuming reloads the tab. After cat's chat has been opened, cat's row turns
		// to msg_readly, while bob's row keeps its old drawable.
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
		// The empty list's button switches the main screen's tab host, which is why main() is
		// built before the tab.
		tab.findViewById(R.id.button1).performClick();
		assertEquals(MainActivity.TAB_TAG_NEARBY_PERSON, MainActivity.mTabHost.getCurrentTabTag());
	}

	@Test
	public void chatShowsHistorySendsAtOnceAndShowsTheReply() throws Exception {
		int bob = other("bob", "13800000002", 31.2310, 121.4737);
		int amy = Integer.parseInt(loginAs("amy", "13800000001"));
		// Making them friends turns the profile button into "发信息". For a stranger it reads "打招呼",
		// as the say-hi test shows.
		befriend(bob, amy);
		say(bob, amy, "早");
		// The sync stores the friendship in the app, and the poll then delivers bob's "早" into the
		// local history.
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
		TimeZone zone = TimeZone.getDefault();
		// Picks a zone whose offset is 14 minus the current UTC hour, so the local clock reads 14
		// o'clock when the button is clicked. For example, at 09:xx UTC the zone is GMT+5, and at
		// 20:xx UTC it is GMT-6. The check below then shows the line is stamped with local time at
		// the moment of sending.
		TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+d", 14 - Instant.now().atOffset(ZoneOffset.UTC).getHour())));
		try {
			chat.findViewById(R.id.btn_send).performClick();
		} finally {
			// Restores the default zone in finally, so a failed click cannot leave the shifted
			// zone in place for later tests.
			TimeZone.setDefault(zone);
		}
		assertEquals(2, chat.mDataArrays.size());
		assertTrue(chat.mDataArrays.get(1).getDate(), chat.mDataArrays.get(1).getDate().contains(" 14:"));
		assertEquals("", text(chat, R.id.et_sendmessage));
		// The sent line has to reach the server queue for bob. queued takes lines off that queue,
		// so the wait stops on the first read that finds exactly one.
		waitFor(() -> queued(bob) == 1);

		say(bob, amy, "收到");
		poll();
		assertEquals(3, chat.mDataArrays.size());
		assertEquals("收到", chat.mDataArrays.get(2).getMessage());
		// The reply is added to the open chat, and getMsgType is true for it.
		assertTrue(chat.mDataArrays.get(2).getMsgType());

		chat.findViewById(R.id.person_info).performClick();
		Intent back = started(PersonInformActivity.class);
		assertEquals(bob, back.getIntExtra("personId", 0));
		// isFromChat marks that the profile was opened from a chat.
		assertTrue(back.getBooleanExtra("isFromChat", false));
		chat.findViewById(R.id.title_button).performClick();
		assertEquals("" + bob, started(TrackFriendMapActivity.class).getStringExtra("friendId"));
		// Any key other than back leaves the chat open; back finishes it.
		chat.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		assertFalse(chat.isFinishing());
		chat.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(chat.isFinishing());
	}

	@Test
	public void shopChatHeaderOpensTheShop() throws Exception {
		loginAs("amy", "13800000001");
		main();
		ChatActivity chat = Robolectric.buildActivity(ChatActivity.class,
				new Intent().putExtra("friend_id", "3").putExtra("friend_type", 2).putExtra("friend_name", "店")).setup().get();
		assertEquals("商家", text(chat, R.id.name));
		chat.findViewById(R.id.person_info).performClick();
		// The shop's id comes from the friend_id string "3".
		assertEquals(3, ((MyLocation) started(ShopDetailsActivity.class).getSerializableExtra("shop")).getId());
	}

	@Test
	public void sayHiReachesTheOtherMemberWhoAcceptsAndBothFriendListsUpdate() throws Exception {
		int bob = other("bob", "13800000002", 0, 0);
		int amy = Integer.parseInt(loginAs("amy", "13800000001"));
		// Bob is not a friend yet, so his profile offers "打招呼".
		PersonInformActivity profile = profile(bob);
		assertEquals("打招呼", text(profile, R.id.send_msg_button));
		profile.findViewById(R.id.send_msg_button).performClick();
		SayHiActivity hi = Robolectric.buildActivity(SayHiActivity.class, started(SayHiActivity.class)).setup().get();
		((EditText) hi.findViewById(R.id.msg)).setText("我是amy");
		hi.findViewById(R.id.title_button).performClick();
		assertEquals("发送成功", dialogMessage());

		// Switches the app to bob so that the poll fetches amy's request as bob.
		switchTo("bob", "13800000002");
		poll();
		FriendsValidateActivity requests = Robolectric.buildActivity(FriendsValidateActivity.class).setup().get();
		LinearLayout rows = requests.findViewById(R.id.fLayout);
		assertEquals("amy", text(rows.getChildAt(0), R.id.name));
		assertEquals("我是amy", text(rows.getChildAt(0), R.id.content));
		// button finds the row's accept button by its label.
		button(rows.getChildAt(0), "同意").performClick();
		assertEquals("添加成功", dialogMessage());
		// The accepted row is removed from the list at once.
		assertEquals(0, rows.getChildCount());
		// Accepting starts StartService. After that sync, amy reads as a friend, which here is the
		// value 2.
		assertStarted(StartService.class);
		sync();
		assertEquals(2, Tools.isFriend(app(), amy));

		switchTo("amy", "13800000001");
		// Back as amy, bob still reads 3 until a sync has run.
		assertEquals(3, Tools.isFriend(app(), bob));
		int unread = app().getSharedPreferences("chat", 0).getInt("chat_count", 0);
		poll();
		assertStarted(StartService.class);
		// The poll that learns of the acceptance starts StartService but leaves the unread chat
		// count as it was.
		assertEquals(unread, app().getSharedPreferences("chat", 0).getInt("chat_count", 0));
		sync();
		assertEquals(2, Tools.isFriend(app(), bob));
	}

	@Test
	public void refusedRequestMakesNoFriendsAndSayHiToOneselfIsRefused() throws Exception {
		int bob = other("bob", "13800000002", 0, 0);
		int amy = Integer.parseInt(loginAs("amy", "13800000001"));
		call("page/wap/addFriendRequest?from=" + bob + "&to=" + amy + "&content=hi");
		poll();
		FriendsValidateActivity requests = Robolectric.buildActivity(FriendsValidateActivity.class).setup().get();
		LinearLayout rows = requests.findViewById(R.id.fLayout);
		// Refusing shows "已拒绝" and removes the row.
		button(rows.getChildAt(0), "拒绝").performClick();
		assertEquals("已拒绝", dialogMessage());
		assertEquals(0, rows.getChildCount());
		// A newly built request screen is also empty, so the refusal was not kept on the server as
		// a pending request.
		assertEquals(0, Robolectric.buildActivity(FriendsValidateActivity.class).setup().get().<LinearLayout>findViewById(R.id.fLayout).getChildCount());
		assertTrue(call("page/wap/friendListing?userId=" + amy).contains("[]"));

		// personId here is amy's own id as a String. The say-hi screen refuses it, and bob
		// receives no request.
		SayHiActivity hi = Robolectric.buildActivity(SayHiActivity.class, new Intent().putExtra("personId", "" + amy)).setup().get();
		hi.findViewById(R.id.title_button).performClick();
		assertEquals("不可以向自己打招呼", dialogMessage());
		switchTo("bob", "13800000002");
		poll();
		assertEquals(0, Robolectric.buildActivity(FriendsValidateActivity.class).setup().get().<LinearLayout>findViewById(R.id.fLayout).getChildCount());
	}

	@Test
	public void friendsListSearchesOpensAndDeletesByLongPress() throws Exception {
		int bob = other("bob", "13800000002", 0, 0);
		int cat = other("cat", "13800000003", 0, 0);
		int amy = Integer.parseInt(loginAs("amy", "13800000001"));
		befriend(bob, amy);
		befriend(cat, amy);
		AddressList list = Robolectric.buildActivity(AddressList.class).setup().get();
		LinearLayout rows = list.findViewById(R.id.layout_list1);
		// The rows arrive in the background. Bob comes first, and cat already reads as a friend
		// (2) without a sync.
		waitFor(() -> rows.getChildCount() == 2);
		assertEquals("bob", text(rows.getChildAt(0), R.id.title));
		assertEquals(2, Tools.isFriend(app(), cat));
		((EditText) list.findViewById(R.id.serch_edit)).setText("ca");
		// The search filters at once, with no wait, and matches on part of the name: "ca" finds
		// cat.
		assertEquals(1, rows.getChildCount());
		assertEquals("cat", text(rows.getChildAt(0), R.id.title));
		((EditText) list.findViewById(R.id.serch_edit)).setText("");
		assertEquals(2, rows.getChildCount());

		rows.getChildAt(0).performClick();
		assertEquals(bob, started(PersonInformActivity.class).getIntExtra("personId", 0));
		// A long press opens a choice dialog. Its second button opens the profile, and its first
		// button deletes the friend.
		rows.getChildAt(0).performLongClick();
		Activity choice = dialog();
		assertEquals("删除好友", text(choice, R.id.buttonT1));
		choice.findViewById(R.id.lButton2).performClick();
		PersonInformActivity view = Robolectric.buildActivity(PersonInformActivity.class, started(PersonInformActivity.class)).setup().get();
		waitFor(() -> "bob".equals(text(view, R.id.name)));

		rows.getChildAt(0).performLongClick();
		dialog().findViewById(R.id.lButton1).performClick();
		assertEquals("删除成功", dialogMessage());
		assertEquals(1, rows.getChildCount());
		assertEquals("cat", text(rows.getChildAt(0), R.id.title));
		// After the delete, bob reads 3 in the app, and the server drops the pair from both
		// members' friend lists.
		assertEquals(3, Tools.isFriend(app(), bob));
		assertFalse(call("page/wap/friendListing?userId=" + amy).contains("bob"));
		assertFalse(call("page/wap/friendListing?userId=" + bob).contains("amy"));
	}

	@Test
	public void phoneContactsOpenAMembersProfileOrOfferAnSmsInvite() throws Exception {
		other("bob", "13800000002", 0, 0);
		loginAs("amy", "13800000001");
		// Bob's number is given with spaces, yet it still matches member bob, whose number is
		// 13800000002. Dan matches no member.
		Contacts.rows = new String[][] { { "Bob", "138 0000 0002" }, { "Dan", "13900000009" } };
		AddressList list = Robolectric.buildActivity(AddressList.class).setup().get();
		LinearLayout phones = list.findViewById(R.id.layout_list2);
		waitFor(() -> phones.getChildCount() == 2);
		assertEquals("Bob", text(phones.getChildAt(0), R.id.name));
		phones.getChildAt(0).performClick();
		PersonInformActivity profile = Robolectric.buildActivity(PersonInformActivity.class, started(PersonInformActivity.class)).setup().get();
		assertEquals("bob", text(profile, R.id.name));
		phones.getChildAt(1).performClick();
		// A contact who is not a member gets an SMS intent addressed with smsto: and filled with
		// the app's sms_msg text.
		Intent sms = started(i -> Intent.ACTION_SENDTO.equals(i.getAction()));
		assertEquals("smsto:13900000009", sms.getDataString());
		assertEquals(app().getString(R.string.sms_msg), sms.getStringExtra("sms_body"));
	}

	@Test
	public void searchFindsMembersAndOpensTheirProfile() throws Exception {
		// The search for "bob" finds the account "bobby", so part of a name is enough to match.
		int bob = other("bobby", "13800000002", 0, 0);
		loginAs("amy", "13800000001");
		SearchFriendsActivity search = Robolectric.buildActivity(SearchFriendsActivity.class).setup().get();
		((EditText) search.findViewById(R.id.editText)).setText("bob");
		search.findViewById(R.id.button).performClick();
		RequestFriendsListActivity found = Robolectric.buildActivity(RequestFriendsListActivity.class, started(RequestFriendsListActivity.class)).setup().get();
		ListView results = found.findViewById(R.id.listView);
		assertEquals(1, results.getAdapter().getCount());
		// Clicking result 0 opens that member's profile.
		shadowOf(results).performItemClick(0);
		assertEquals(bob, started(PersonInformActivity.class).getIntExtra("personId", 0));

		((EditText) search.findViewById(R.id.editText)).setText("zzz");
		search.findViewById(R.id.button).performClick();
		// When nothing is found, the results screen itself shows the dialog once it is set up.
		Robolectric.buildActivity(RequestFriendsListActivity.class, started(RequestFriendsListActivity.class)).setup();
		assertEquals("对不起，没搜索到好友!", dialogMessage());
		((EditText) search.findViewById(R.id.editText)).setText(" ");
		search.findViewById(R.id.button).performClick();
		// Input that is only blank is turned away on the search screen itself, with a dialog.
		assertEquals("对不起您输入的为空", dialogMessage());
	}

	@Test
	public void inviteFriendsSendsOneSmsToTheTickedContacts() throws Exception {
		loginAs("amy", "13800000001");
		Contacts.rows = new String[][] { { "Bob", "13800000002" }, { "Cat", "13800000003" }, { "Dan", "13900000009" } };
		SearchFriendsActivity search = Robolectric.buildActivity(SearchFriendsActivity.class).setup().get();
		search.findViewById(R.id.inviteFriend).performClick();
		// SlowInvite holds the background row building until the test releases it.
		SlowInvite invite = Robolectric.buildActivity(SlowInvite.class, started(InviteFriendsActivity.class)).setup().get();
		LinearLayout rows = invite.findViewById(R.id.fLayout);
		// Waits until the contacts have been read and the row thread is paused at its first
		// inflation.
		assertTrue(invite.building.await(10, TimeUnit.SECONDS));
		invite.findViewById(R.id.title_button_text).performClick(); // contacts read, rows not built yet
		// Sending before any row exists counts as no contacts ticked.
		assertEquals("对不起,您没有选择好友", dialogMessage());
		invite.build.countDown();
		waitFor(() -> rows.getChildCount() == 3);
		rows.getChildAt(0).performClick();
		rows.getChildAt(1).performClick();
		rows.getChildAt(2).performClick();
		// Clicking a row toggles its tick. Rows 0, 1 and 2 are ticked, then row 1 is unticked,
		// which leaves Bob and Dan, so the title shows 2.
		rows.getChildAt(1).performClick();
		assertEquals("邀请(2)好友", text(invite, R.id.title_text3));
		invite.findViewById(R.id.title_button_text).performClick();
		Intent sms = started(i -> "vnd.android-dir/mms-sms".equals(i.getType()));
		// The ticked numbers go into one SMS intent as a comma-joined address, in row order.
		assertEquals("13800000002,13900000009", sms.getStringExtra("address"));
	}

	/** Holds the row-building thread once the contacts are read, until the test lets it go on. */
	public static class SlowInvite extends InviteFriendsActivity {
		/**
		 * building opens when the background thread first asks for an inflater, which happens
		 * after the contacts have been read. build is released by the test to let that thread
		 * continue.
		 */
		final CountDownLatch building = new CountDownLatch(1), build = new CountDownLatch(1);

		@Override
		public Object getSystemService(String name) {
			// Only inflater requests made off the main looper wait, so the main thread's own
			// inflation runs as usual.
			if (Looper.myLooper() != Looper.getMainLooper() && LAYOUT_INFLATER_SERVICE.equals(name)) {
				// Once the latch is at zero, later countDown calls do nothing.
				building.countDown();
				try {
					// The wait is limited to 10 seconds, so the row thread moves on even if the
					// test never releases it. Once build is open, each later request returns at
					// once.
					build.await(10, TimeUnit.SECONDS);
				} catch (InterruptedException e) {
				}
			}
			return super.getSystemService(name);
		}
	}

	@Test
	public void reportNeedsATextAndIsAcknowledged() throws Exception {
		int bob = other("bob", "13800000002", 0, 0);
		loginAs("amy", "13800000001");
		// The report button passes the reported member as an int friendId extra.
		profile(bob).findViewById(R.id.report).performClick();
		Intent open = started(ReportFriendActivity.class);
		assertEquals(bob, open.getIntExtra("friendId", 0));
		ReportFriendActivity report = Robolectric.buildActivity(ReportFriendActivity.class, open).setup().get();
		report.findViewById(R.id.button).performClick();
		// With no text entered, the screen asks for the report content and sends nothing.
		assertEquals("请输入举报内容", dialogMessage());
		((EditText) report.findViewById(R.id.editText)).setText("发广告");
		report.findViewById(R.id.button).performClick();
		assertEquals("举报成功，感谢您的回馈。如果核实成功，我们将立即封号!", dialogMessage());
	}

	@Test
	public void teamPageOpensTheFeedbackChatWhichThanksAtOnce() throws Exception {
		loginAs("amy", "13800000001");
		main();
		AddressList list = Robolectric.buildActivity(AddressList.class).setup().get();
		list.findViewById(R.id.wbwInfo).performClick();
		WbwInfoActivity team = Robolectric.buildActivity(WbwInfoActivity.class, started(WbwInfoActivity.class)).setup().get();
		team.findViewById(R.id.send).performClick();
		Intent open = started(ChatActivity.class);
		// The team page opens a chat with member "1".
		assertEquals("1", open.getStringExtra("friend_id"));
		ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, open).setup().get();
		assertEquals("窝边团队", text(chat, R.id.title_text3));
		((EditText) chat.findViewById(R.id.et_sendmessage)).setText("建议");
		chat.findViewById(R.id.btn_send).performClick();
		// A thank-you line is added straight after the sent line, as its second entry.
		assertEquals("感谢您的反馈!", chat.mDataArrays.get(1).getMessage());
		// Member 1 was not registered through other, so its loginFlag is set here by hand. Without
		// it, queued would send "loginFlag=null".
		loginFlags.put(1, 0);
		waitFor(() -> queued(1) == 1);
	}

	@Test
	public void profileShowsTheMemberAndTheirPhotos() throws Exception {
		int bob = other("bob", "13800000002", 31.2310, 121.4737);
		// Sex, age and signature are set on the server; the profile shows them as "♂25" and
		// "hello".
		call("page/wap/updateMemberInfo?userId=" + bob + "&sexName=" + URLEncoder.encode("男", "UTF-8") + "&age=25&signature=hello");
		photo(bob);
		int amy = Integer.parseInt(loginAs("amy", "13800000001"));
		// The profile's distance comes from amy's position on the server. Bob is 0.0006° of
		// latitude away, about 67 m.
		call("page/wap/uploadPosition?userId=" + amy + "&posX=31.2304&posY=121.4737");
		PersonInformActivity profile = profile(bob);
		waitFor(() -> "bob".equals(text(profile, R.id.name)));
		assertEquals("♂25", text(profile, R.id.sex));
		assertEquals("67米", text(profile, R.id.distance));
		assertEquals("hello", text(profile, R.id.dasd));
		assertEquals("在线", text(profile, R.id.status));
		assertEquals("晒一晒【1】", text(profile, R.id.pyoga_count));
		// The photo loads in the background, so the test waits until the ImageView has a drawable.
		waitFor(() -> ((ImageView) profile.findViewById(R.id.im1)).getDrawable() != null);

		// On one's own profile, the message button has no click handler at all.
		assertFalse(profile(amy).findViewById(R.id.send_msg_button).hasOnClickListeners());
	}

	@Test
	public void trackingOpensTheFriendsMapUnlessTheFriendHidesIt() throws Exception {
		int bob = other("bob", "13800000002", 31.2310, 121.4737);
		int amy = Integer.parseInt(loginAs("amy", "13800000001"));
		call("page/wap/uploadPosition?userId=" + amy + "&posX=31.2304&posY=121.4737");
		befriend(bob, amy);
		sync();
		main();
		PersonInformActivity profile = profile(bob);
		profile.findViewById(R.id.adress).performClick();
		Intent open = started(TrackFriendMapActivity.class);
		assertEquals("" + bob, open.getStringExtra("friendId"));
		TrackFriendMapActivity map = Robolectric.buildActivity(TrackFriendMapActivity.class, open).setup().get();
		// The map's popup shows the friend's name and distance, about 67 m as in the profile test.
		assertEquals("bob", text(map.mPopView, R.id.name));
		assertEquals("距我67米", text(map.mPopView, R.id.distance));

		// With visble=1 for bob, his position is hidden, and the next click only shows a dialog.
		call("page/wap/systemSetting?visble=1&userId=" + bob);
		profile.findViewById(R.id.adress).performClick();
		assertEquals("对不起，对方已经设置隐藏位置信息您无权查看!", dialogMessage());
	}

	@Test
	public void postsPageOfAStrangerOpensAChatWithThem() throws Exception {
		int bob = other("bob", "13800000002", 0, 0);
		photo(bob);
		loginAs("amy", "13800000001");
		main();
		PersonInformActivity profile = profile(bob);
		waitFor(() -> "bob".equals(text(profile, R.id.name)));
		profile.findViewById(R.id.person_pyoga).performClick();
		PersonPYOGAActivity posts = Robolectric.buildActivity(PersonPYOGAActivity.class, started(PersonPYOGAActivity.class)).setup().get();
		posts.findViewById(R.id.send_msg).performClick();
		Intent open = started(ChatActivity.class);
		assertEquals("" + bob, open.getStringExtra("friend_id"));
		ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, open).setup().get();
		assertEquals("bob", text(chat, R.id.title_text3));
		((EditText) chat.findViewById(R.id.et_sendmessage)).setText("你好");
		chat.findViewById(R.id.btn_send).performClick();
		// A stranger's line still reaches the server queue for that member.
		waitFor(() -> queued(bob) == 1);
	}

	@Test
	public void pollStoresLinesUnreadOrReadPopsUpAndDropsFriendsWhoLeave() throws Exception {
		int bob = other("bob", "13800000002", 0, 0);
		int amy = Integer.parseInt(loginAs("amy", "13800000001"));
		befriend(bob, amy);
		sync();
		say(bob, amy, "一");
		poll();
		// Nothing for bob is open, so the line is stored with woxin_status "0" and pops up a
		// MsgDialogActivity carrying the text.
		assertEquals("0", stored("select woxin_status from woxin_msg where woxin_msg=?", "一"));
		assertEquals("一", started(MsgDialogActivity.class).getStringExtra("connent"));

		main();
		ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, new Intent().putExtra("friend_id", "" + bob)).setup().get();
		say(bob, amy, "二");
		poll();
		// With bob's chat open, the line is stored as "1" and appended to that chat.
		assertEquals("1", stored("select woxin_status from woxin_msg where woxin_msg=?", "二"));
		assertEquals("二", chat.mDataArrays.get(chat.mDataArrays.size() - 1).getMessage());

		call("page/wap/deleteFriend?userId=" + bob + "&friendId=" + amy);
		// The poll after bob deletes the friendship on the server drops him locally, so he reads
		// 3.
		poll();
		assertEquals(3, Tools.isFriend(app(), bob));
	}

	@Test
	public void pollAfterALoginElsewhereLogsOutAndStoresNothing() throws Exception {
		int bob = other("bob", "13800000002", 0, 0);
		int amy = Integer.parseInt(loginAs("amy", "13800000001"));
		say(bob, amy, "在吗");
		// A second server login for amy makes the app's session stale.
		GetHttpDaoImpl.getGDI().getJson("page/wap/loginSubmit", new JSONObject().put("account", "amy").put("password", "pw13800000001"));
		poll();
		// The default "x" tells a removed memberId apart from an emptied one; the poll leaves it
		// empty.
		assertEquals("", app().getSharedPreferences("person", 0).getString("memberId", "x"));
		assertEquals("对不起您已在其他地方登录，您已被迫下线", dialogMessage());
		// stored gives null when no row exists, so no chat line was kept.
		assertEquals(null, stored("select woxin_msg from woxin_msg"));
	}

	// ---------------------------------------------------------------- helpers

	private final Map<Integer, Integer> loginFlags = new HashMap<Integer, Integer>();

	/** Registers another member standing at lat/lon; returns its id. */
	private int other(String account, String phone, double lat, double lon) throws Exception {
		// The password is "pw" plus the phone, which is the same rule switchTo and the logout test
		// use.
		register(account, phone, "pw" + phone);
		// Logs the member in on the server alone, only to read its id and loginFlag.
		JSONObject o = new JSONObject(GetHttpDaoImpl.getGDI().getJson("page/wap/loginSubmit",
				new JSONObject().put("account", account).put("password", "pw" + phone))).getJSONObject("user_info");
		loginFlags.put(o.getInt("id"), o.getInt("loginFlag"));
		// lat and lon are sent as posX and posY.
		call("page/wap/uploadPosition?userId=" + o.getInt("id") + "&posX=" + lat + "&posY=" + lon);
		return o.getInt("id");
	}

	/** Member from sends a chat line to member to, as that member's app does. */
	private static void say(int from, int to, String message) throws Exception {
		// toType and fromType are both 1. from is sent as a String and to as an int.
		GetHttpDaoImpl.getGDI().getJson("page/wap/saveChatInfo", new JSONObject().put("toType", 1).put("fromType", 1)
				.put("from", "" + from).put("to", to).put("message", message));
	}

	/** Member a asks member b for friendship and b accepts, both through the server. */
	private static void befriend(int a, int b) {
		call("page/wap/addFriendRequest?from=" + a + "&to=" + b + "&content=hi");
		// status=1 is b's acceptance, sent to the server in b's name.
		call("page/wap/addFriendResponse?from=" + b + "&to=" + a + "&status=1");
	}

	/** The number of chat lines waiting on the server for another member (taken off the queue). */
	private int queued(int member) {
		try {
			// Reads the chat_list of the first array entry. Any failure gives -1, so a waitFor
			// simply keeps polling instead of throwing.
			return new JSONArray(call("page/wap/queryChatList?memberId=" + member + "&type=1&loginFlag=" + loginFlags.get(member)))
					.getJSONObject(0).getJSONArray("chat_list").length();
		} catch (Exception e) {
			return -1;
		}
	}

	/** Logs the app in as another registered member. */
	private static void switchTo(String account, String phone) {
		// login returns null on success, so any other result fails the test here.
		assertEquals(null, new LogInOutServiceImpl().login(app(), account, "pw" + phone));
	}

	private static PersonInformActivity profile(int id) {
		// Opens a profile screen, passing the member id as an int personId extra.
		return Robolectric.buildActivity(PersonInformActivity.class, new Intent().putExtra("personId", id)).setup().get();
	}

	/** A public post of the member with one photo (the server's own member picture). */
	private void photo(int member) throws Exception {
		// Creates a post with visble=1 and reads its baskId.
		int post = new JSONObject(call("page/wap/releaseBask?content=x&userId=" + member + "&visble=1&addreessVisble=2")).getInt("baskId");
		// Downloads the server's member.png and posts the raw bytes to ajaxUpload as the post's
		// photo.
		byte[] png = new URL(server.url() + "img/member.png").openStream().readAllBytes();
		HttpURLConnection c = (HttpURLConnection) new URL(server.url() + "page/wap/ajaxUpload?baskId=" + post).openConnection();
		c.setDoOutput(true);
		c.getOutputStream().write(png);
		// A reply without image_path means the upload failed.
		assertTrue(new String(c.getInputStream().readAllBytes(), "UTF-8").contains("image_path"));
	}

	private static View button(View row, String label) {
		// findViewsWithText matches text that contains the label, ignoring case. The first match
		// is used, and an IndexOutOfBoundsException is thrown when nothing matches.
		ArrayList<View> found = new ArrayList<View>();
		row.findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
		return found.get(0);
	}

	/** The phone's contacts: a name and a number per row. */
	public static class Contacts extends ContentProvider {
		/**
		 * Each row holds a name at index 0 and a number at index 1. Tests set the rows before
		 * building a screen that reads contacts.
		 */
		static String[][] rows = {};

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// Only phone queries get an answer; any other URI gets null.
			if (!uri.toString().startsWith(Phone.CONTENT_URI.toString()))
				return null;
			// The projection, selection and order arguments are ignored: every row is returned in
			// array order.
			MatrixCursor c = new MatrixCursor(new String[] { Phone.DISPLAY_NAME, Phone.NUMBER, Phone.CONTACT_ID });
			for (int i = 0; i < rows.length; i++)
				c.addRow(new Object[] { rows[i][0], rows[i][1], i + 1 });
			return c;
		}

		@Override
		public boolean onCreate() {
			// Returning true marks the provider as loaded, so queries can reach it.
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	private static void assertStarted(Class<?> service) {
		Intent i;
		// Removes started-service intents from the queue until one names the class. The matched
		// intent and any before it are used up, so a later call sees only newer starts.
		while ((i = shadowOf(app()).getNextStartedService()) != null)
			if (i.getComponent().getClassName().equals(service.getName()))
				return;
		// Fails when the queue runs out without a match.
		throw new AssertionError(service.getName() + " not started");
	}

	/** One run of the message poll (MessageService), to its end. */
	private static void poll() {
		// Runs onCreate and one onStartCommand with flags 0 and startId 1, then waits for the
		// service to stop itself, which marks the run as finished.
		Service s = Robolectric.buildService(MessageService.class).create().startCommand(0, 1).get();
		waitFor(() -> shadowOf(s).isStoppedBySelf());
	}

	/** One run of the sync service (StartService), to its end. */
	private static void sync() {
		// Same pattern as poll, for StartService.
		Service s = Robolectric.buildService(StartService.class).create().startCommand(0, 1).get();
		waitFor(() -> shadowOf(s).isStoppedBySelf());
	}

	/** The main screen, which chats and maps borrow the map manager from. */
	private static MainActivity main() {
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/** The row of a list whose name reads the given text, or null. */
	private static View row(LinearLayout list, String name) {
		// Compares each row's nick_name text and returns the first match.
		for (int i = 0; i < list.getChildCount(); i++)
			if (name.equals(text(list.getChildAt(i), R.id.nick_name)))
				return list.getChildAt(i);
		return null;
	}

	private static int resId(View v, int id) {
		// Gives the resource id the ImageView's drawable was made from, so tests can compare it
		// with an R.drawable id.
		return shadowOf(((ImageView) v.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	private static String call(String action) {
		// Sends the action to the server with no JSON body and returns the reply text.
		return GetHttpDaoImpl.getGDI().getJson(action, null);
	}

	private static void here(double lat, double lon) {
		// Saves the position as integer microdegrees, for example 31.2304 → 31230400. commit
		// writes it before the screen reads it.
		app().getSharedPreferences("location", 0).edit().putInt("latitude", (int) Math.round(lat * 1E6))
				.putInt("longitude", (int) Math.round(lon * 1E6)).commit();
	}

	/** Opens a filter of the nearby tab, moves its first column one row down and confirms. */
	private static void pick(NearbyPerson np, TextView button) {
		// The filter panel appears after the click, so the test waits for its OK button.
		button.performClick();
		waitFor(() -> np.findViewById(R.id.criteria_ok) != null);
		// Scrolling by tvHight moves the first column down one row.
		np.findViewById(R.id.criteria_scrollview1).scrollTo(0, com.welbevio.widget.CriteriaQueryView.tvHight);
		np.findViewById(R.id.criteria_ok).performClick();
	}

}

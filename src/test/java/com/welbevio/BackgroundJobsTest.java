/*
 * Drives the app's background work under Robolectric against the test server: location updates
 * that store coordinates, look up the address and may offer a city switch, the version check that
 * starts with MainActivity, the member sync service, and the alarm broadcast that starts message
 * polling. Each test first clears the static tab id and screen contexts that MainActivity, the tab
 * screens and the chat screens keep, so every test starts with no screen registered. Tests then
 * build MainActivity or a service and let waitFor run the main looper until the results land.
 * Helpers seed shared preferences, push a location through the shadowed LocationManager, and start
 * services until they stop themselves.
 */
package com.welbevio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.widget.TextView;

import com.welbevio.activity.MainActivity;
import com.welbevio.activity.R;
import com.welbevio.activity.appservice.MessageService;
import com.welbevio.activity.appservice.StartService;
import com.welbevio.activity.dialog.MsgDialogActivity;
import com.welbevio.activity.dialog.UpdateAppInfoActivity;
import com.welbevio.activity.tabs.AddressList;
import com.welbevio.activity.tabs.MyWobian;
import com.welbevio.activity.tabs.SerchWobian;
import com.welbevio.activity.tabs.WoXin;
import com.welbevio.activity.woxin.ChatActivity;
import com.welbevio.dao.impl.GetHttpDaoImpl;

/**
 * Borrows the tab-related shadows declared in StartupTest, so MainActivity and its tab activities
 * can be set up here the same way that test sets them up.
 */
@Config(shadows = { StartupTest.RealTabHost.class, StartupTest.RealTabSpec.class, StartupTest.RealTabActivity.class,
		StartupTest.RealActivityGroup.class, StartupTest.TabActivities.class })
public class BackgroundJobsTest extends AppTestCase {

	@Before
	public void noScreenOpen() {
		// These static fields keep their values across tests in the same JVM, so each test resets
		// them to the first tab and to no open screen.
		MainActivity.mCurTabId = R.id.channel1;
		MainActivity.context = null;
		MyWobian.context = null;
		WoXin.context = null;
		AddressList.context = null;
		ChatActivity.context = null;
		MsgDialogActivity.context = null;
	}

	@After
	public void mainGone() {
		// Tests that build MainActivity can leave its static context set, so it is cleared again
		// once each test ends.
		MainActivity.context = null;
	}

	// ---------------------------------------------------------------- location

	@Test
	public void fixIsStoredGeocodedShownAndSwitchesTheCity() {
		// The chosen city differs from the one the coordinates fall in, which is the case where
		// the app offers a switch; the next test shows that a matching city asks nothing.
		prefs("city").edit().putString("my_city", "北京").commit();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		fix(31.2336, 121.4754);
		// Coordinates are stored as integers in millionths of a degree: 31.2336 × 1,000,000 =
		// 31233600, and 121.4754 gives 121475400.
		assertEquals(31233600, prefs("location").getInt("latitude", 0));
		assertEquals(121475400, prefs("location").getInt("longitude", 0));
		assertEquals("上海", prefs("city").getString("local_city", ""));
		assertEquals("人民广场", prefs("city").getString("my_adreess", ""));
		assertEquals("我正在人民广场附近", SerchWobian.myplace.getText().toString());
		// The place line first shows the nearby place name and is later replaced by the street
		// address, so the test waits for the second text instead of asserting it at once.
		waitFor(() -> "黄浦区福州路612号".equals(SerchWobian.myplace.getText().toString()));

		// The switch prompt is started from MainActivity, so it is taken from main's queue of
		// started activities and opened by its class name.
		Activity dialog = open(nextStarted(main));
		assertEquals("是否切换到当前城市?", text(dialog, R.id.message));
		// Confirming copies the current city into my_city and updates the search tab's title
		// button.
		dialog.findViewById(R.id.ok).performClick();
		assertEquals("上海", prefs("city").getString("my_city", ""));
		assertEquals("上海", SerchWobian.context.titleButtontext.getText().toString());
	}

	@Test
	public void fixInTheChosenCityAsksNothingAndLaterFixesAreIgnored() {
		prefs("city").edit().putString("my_city", "上海").commit();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		fix(31.2336, 121.4754);
		// No prompt appears because my_city already matches the city the coordinates resolve to.
		assertNull(nextStarted(main));
		// A second location in another city leaves both the stored coordinates and local_city
		// unchanged, so only the first location is acted on.
		fix(39.9042, 116.4074);
		assertEquals(31233600, prefs("location").getInt("latitude", 0));
		assertEquals("上海", prefs("city").getString("local_city", ""));
	}

	@Test
	public void cancellingTheSwitchKeepsTheChosenCity() {
		prefs("city").edit().putString("my_city", "北京").commit();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		fix(31.2336, 121.4754);
		Activity dialog = open(nextStarted(main));
		// Cancelling only finishes the prompt; my_city keeps the city chosen before.
		dialog.findViewById(R.id.cancle).performClick();
		assertTrue(dialog.isFinishing());
		assertEquals("北京", prefs("city").getString("my_city", ""));
	}

	// ---------------------------------------------------------------- update check

	@Test
	public void newerVersionOpensTheNumberedNotes() {
		// The server's version fields are set before MainActivity is built, because the version
		// check starts as part of its setup.
		server.versionCode = 2;
		server.versionNo = "1.1";
		server.explan = "更快--更稳";
		server.downlaod = "http://example.com/wbw.apk";
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		UpdateAppInfoActivity update = (UpdateAppInfoActivity) open(started(main));
		assertEquals("软件更新(1.1)", text(update, R.id.title));
		assertEquals("\n更新内容:\n1、更快\n2、更稳\n", text(update, R.id.message));
		update.findViewById(R.id.ok).performClick();
		// OK hands the download address to a browser through ACTION_VIEW and closes the update
		// screen.
		Intent browser = nextStarted(update);
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://example.com/wbw.apk", browser.getDataString());
		assertTrue(update.isFinishing());
	}

	@Test
	public void sameVersionOpensNothing() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// An absence cannot be waited for, so the test gives the check 1.5 s to answer, runs the
		// looper once, and then asserts that nothing was started.
		Thread.sleep(1500);
		waitFor(() -> true);
		assertNull(nextStarted(main));
	}

	// ---------------------------------------------------------------- sync

	@Test
	public void syncUpdatesMyInfoFriendsAndPhotoCountThenStops() throws Exception {
		// loginAs logs the app in as this member, while other only registers the friend on the
		// server.
		String me = loginAs("syncme", "13900000101");
		int friend = other("syncfriend", "13900000102");
		get("page/wap/addFriendRequest?from=" + friend + "&to=" + me + "&content=hi");
		get("page/wap/addFriendResponse?from=" + me + "&to=" + friend + "&status=1");
		get("page/wap/updateMemberInfo?userId=" + me + "&name=newname&signature=sig");
		// A nonzero baskCount is seeded so that the sync resetting it to 0 can be observed.
		prefs("bask").edit().putInt("baskCount", 7).commit();

		// run returns only after the service has stopped itself, so all of the sync's database
		// writes are finished before the asserts.
		Service service = run(StartService.class);
		assertEquals(0, prefs("bask").getInt("baskCount", -1));
		assertEquals("newname", stored("select name from my_info where serid=?", me));
		assertEquals("sig", stored("select signature from my_info where serid=?", me));
		assertEquals("syncfriend", stored("select nick_name from my_friend where my_id=? and friend_id=?", me, "" + friend));
		// The friend's avatar file name is built as my_<me>FirendtTx_<friend>; members 5 and 6,
		// for example, give my_5FirendtTx_6.
		assertEquals("my_" + me + "FirendtTx_" + friend, stored("select tx_file from my_friend where my_id=? and friend_id=?", me, "" + friend));
		// Only the yyyy-MM-dd HH:mm:ss format of the stamp is checked, because its value depends
		// on the clock.
		assertTrue(stored("select timestamp from my_info where serid=?", me).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
		assertTrue(shadowOf(service).isStoppedBySelf());
	}

	@Test
	public void syncWithNobodyLoggedInStopsAtOnce() {
		// Without loginAs no member is stored, and the service stops itself during the start
		// command, so no waiting is needed.
		ServiceController<StartService> c = Robolectric.buildService(StartService.class).create().startCommand(0, 1);
		assertTrue(shadowOf(c.get()).isStoppedBySelf());
	}

	// ---------------------------------------------------------------- message polling

	@Test
	public void alarmPollsAndStoresMessagesAndRequestsWithTheBadge() throws Exception {
		String me = loginAs("pollme", "13900000201");
		int friend = other("pollfriend", "13900000202");
		get("page/wap/addFriendRequest?from=" + friend + "&to=" + me + "&content=" + "hello");
		GetHttpDaoImpl.getGDI().getJson("page/wap/saveChatInfo",
				new JSONObject().put("from", "" + friend).put("to", Integer.parseInt(me)).put("toType", 1).put("message", "你好"));
		// MainActivity is set up so that its static badge views exist for the poll to update.
		Robolectric.buildActivity(MainActivity.class).setup();

		// The alarm broadcast only starts MessageService; Robolectric records a started service
		// without running it, so the test runs the service itself next.
		app().sendBroadcast(new Intent("wobianwangnaozhongjizhi"));
		waitFor(() -> true);
		Intent started = shadowOf(app()).getNextStartedService();
		assertEquals(MessageService.class.getName(), started.getComponent().getClassName());
		Service service = run(MessageService.class);
		assertTrue(shadowOf(service).isStoppedBySelf());
		assertEquals("你好", stored("select woxin_msg from woxin_msg where my_id=? and friend_id=?", me, "" + friend));
		assertEquals("pollfriend", stored("select friend_name from woxin_msg where my_id=? and friend_id=?", me, "" + friend));
		assertEquals("hello", stored("select content from friends_validate where to_id=? and from_id=?", me, "" + friend));
		// The count of 2 is one chat message plus one friend request.
		assertEquals(2, prefs("chat").getInt("chat_count", 0));
		assertEquals("2", MainActivity.msg_count.getText().toString());
		assertEquals(MainActivity.msg_count_f, MainActivity.msg_count.getParent());
		// While MainActivity runs, polling updates the badge and opens no activity.
		assertNull(shadowOf(app()).getNextStartedActivity());
	}

	@Test
	public void alarmStartsPollingOnEvenTicksWhileMainRunsAndEvery120thAnyway() throws Exception {
		loginAs("tickme", "13900000301");
		// times is the tick counter that tick stores before each alarm. With MainActivity not
		// running, tick 0 starts nothing and the counter advances to 1.
		tick(0);
		assertNull(shadowOf(app()).getNextStartedService());
		assertEquals(1, prefs("chat").getInt("times", 0));
		// At 120, polling starts even without MainActivity, and the counter goes back to 0.
		tick(120);
		assertEquals(MessageService.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());
		assertEquals(0, prefs("chat").getInt("times", -1));
		Robolectric.buildActivity(MainActivity.class).setup();
		// Once MainActivity is up, an odd count (1) still starts nothing, while an even count (2)
		// starts polling.
		tick(1);
		assertNull(shadowOf(app()).getNextStartedService());
		tick(2);
		assertEquals(MessageService.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());
	}

	// ---------------------------------------------------------------- helpers

	private static android.content.SharedPreferences prefs(String name) {
		return app().getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	/** Hands a fix to the device's location service, as the GPS would, and runs what it sets off. */
	private static void fix(double lat, double lon) {
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lon);
		l.setTime(System.currentTimeMillis());
		// Gives the location both the wall-clock and the elapsed-realtime stamps that a real GPS
		// reading carries.
		l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		// simulateLocation delivers the location to the listeners registered with the shadowed
		// LocationManager.
		shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l);
		// waitFor with a condition that is already true idles the main looper once, which runs
		// whatever the location delivery posted.
		waitFor(() -> true);
	}



	/** Starts the service as the system would and waits until it stops itself. */
	private static Service run(Class<? extends Service> cls) {
		// startCommand(0, 1) passes no flags and start id 1, as a first start from the system
		// would.
		Service s = Robolectric.buildService(cls).create().startCommand(0, 1).get();
		waitFor(() -> shadowOf(s).isStoppedBySelf());
		return s;
	}

	private static void tick(int times) {
		// The counter is written before the broadcast so that the receiver reads the value given
		// here.
		prefs("chat").edit().putInt("times", times).commit();
		app().sendBroadcast(new Intent("wobianwangnaozhongjizhi"));
		waitFor(() -> true);
	}

	private String get(String action) {
		// Passes a null body; callers put the parameters in the action's query string instead.
		return GetHttpDaoImpl.getGDI().getJson(action, null);
	}

	private String get(String action, JSONObject json) {
		return GetHttpDaoImpl.getGDI().getJson(action, json);
	}

	/** Registers another member on the server (not in the app) and returns the id. */
	private int other(String account, String phone) throws Exception {
		// The member is registered and logged in only over HTTP, never through
		// LogInOutServiceImpl, so the memberId the app stored for loginAs stays in place; the id
		// is read from user_info in the login reply.
		register(account, phone, "pw");
		JSONObject login = new JSONObject(get("page/wap/loginSubmit", new JSONObject().put("account", account).put("password", "pw")));
		return login.getJSONObject("user_info").getInt("id");
	}
}

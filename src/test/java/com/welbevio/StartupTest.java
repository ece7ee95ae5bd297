/*
 * Robolectric tests that walk the app from its splash screen to the main tab screen. On a first
 * run the path goes through Welcome; on a later run it goes straight to main. The tests then check
 * the main screen's channel buttons, its unread badge and the double back press that leaves the
 * app. The @Config shadows make the tab host's LocalActivityManager really create each tab's
 * activity, keep it in a map by tab id and pause or resume it on switches. MainActivity keeps its
 * state in static fields, so each test first resets the current channel.
 */
package com.welbevio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.ReflectionHelpers;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.app.TabActivity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.TabHost;

import com.welbevio.activity.MainActivity;
import com.welbevio.activity.R;
import com.welbevio.activity.Startloadactivity;
import com.welbevio.activity.appservice.StartService;
import com.welbevio.activity.tabs.AddressList;
import com.welbevio.activity.tabs.AndIRelated;
import com.welbevio.activity.tabs.MyTrends;
import com.welbevio.activity.tabs.MyWobian;
import com.welbevio.activity.tabs.SerchWobian;
import com.welbevio.activity.tabs.WoXin;
import com.welbevio.activity.welcome.Welcome;

/**
 * These five classes replace Robolectric's own shadows for every test in this class.
 */
@Config(shadows = { StartupTest.RealTabHost.class, StartupTest.RealTabSpec.class, StartupTest.RealTabActivity.class,
		StartupTest.RealActivityGroup.class, StartupTest.TabActivities.class })
public class StartupTest extends AppTestCase {

	// Robolectric's TabHost, TabSpec, TabActivity and ActivityGroup shadows keep a TabActivity's tabs from starting.
	// These let the framework's own code run, and TabActivities starts each tab's activity the way Robolectric
	// starts any activity (a phone's LocalActivityManager starts it through the ActivityThread).
	@Implements(TabHost.class)
	public static class RealTabHost extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}

	@Implements(TabActivity.class)
	public static class RealTabActivity extends ShadowActivity {
	}

	@Implements(ActivityGroup.class)
	public static class RealActivityGroup extends ShadowActivity {
	}

	@Implements(LocalActivityManager.class)
	public static class TabActivities {
		/**
		 * The manager being shadowed; its private mParent field gives the hosting activity, which
		 * becomes each tab's parent.
		 */
		@RealObject
		LocalActivityManager real;
		/**
		 * One controller per tab id. A tab is created once and reused on every later switch, so
		 * its activity keeps its state; nothing ever removes an entry.
		 */
		final Map<String, ActivityController<? extends Activity>> started = new HashMap<String, ActivityController<? extends Activity>>();
		/**
		 * Id of the tab now shown, null until the first startActivity.
		 */
		String current;

		/** Like the group's single-activity mode: the tab left is paused, the one shown is resumed. */
		@Implementation
		protected Window startActivity(String id, Intent intent) throws Exception {
			// On the first call old is null; c is null for an id not started yet.
			ActivityController<? extends Activity> old = started.get(current), c = started.get(id);
			if (c == null) {
				@SuppressWarnings("unchecked")
				Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
				c = Robolectric.buildActivity(cls, intent).create();
				// Setting the parent before start means the tab's getParent() returns the hosting
				// activity from onStart on, as it would on a device.
				shadowOf(c.get()).setParent((Activity) ReflectionHelpers.getField(real, "mParent"));
				// A null bundle means no saved state; resume is left to the switch below.
				c.start().postCreate(null);
				started.put(id, c);
			}
			// Showing the tab already shown changes nothing. Going from channel 5 to channel 1,
			// tab 5 is paused and tab 1 resumed.
			if (old != c) {
				if (old != null)
					old.pause();
				c.resume();
			}
			current = id;
			// TabHost takes this window's decor view as the tab's content.
			return c.get().getWindow();
		}

		@Implementation
		protected Activity getCurrentActivity() {
			// Null before any tab has been started.
			return current == null ? null : started.get(current).get();
		}

		@Implementation
		protected String getCurrentId() {
			return current;
		}

		@Implementation
		protected Activity getActivity(String id) {
			// An id never started gives null and does not start it.
			return started.containsKey(id) ? started.get(id).get() : null;
		}
	}

	@Before
	public void firstChannelIsCurrent() {
		// Static, so an earlier test's choice would otherwise carry over; every test starts on the
		// first channel.
		MainActivity.mCurTabId = R.id.channel1;
	}

	@Test
	public void firstRunGoesFromSplashThroughWelcomeToMain() {
		// setup() runs create, start, postCreate, resume and makes the splash visible.
		Startloadactivity splash = Robolectric.buildActivity(Startloadactivity.class).setup().get();
		// The default is 0, so a positive value shows the splash stored the screen width.
		assertTrue(app().getSharedPreferences("location", 0).getInt("widthPixels", 0) > 0);
		assertEquals(StartService.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());
		assertTrue(shadowOf(app().getSystemService(android.app.AlarmManager.class)).peekNextScheduledAlarm() != null);
		// Runs the main looper's posts that fall within the next second, including the splash's
		// move on.
		shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
		Intent intent = nextStarted(splash);
		assertEquals(Welcome.class.getName(), intent.getComponent().getClassName());
		assertTrue(splash.isFinishing());
		Welcome welcome = Robolectric.buildActivity(Welcome.class, intent).setup().get();
		View start = welcome.findViewById(R.id.startBtn);
		// Taps until the start button shows, at most 10 times so a button that never appears
		// cannot hang the test.
		for (int i = 0; i < 10 && !start.isShown(); i++) {
			tap(welcome);
		}
		start.performClick();
		assertEquals(MainActivity.class.getName(), nextStarted(welcome).getComponent().getClassName());
		assertTrue(welcome.isFinishing());
	}

	@Test
	public void laterRunGoesFromSplashStraightToMain() {
		// Running MainActivity once before the splash is what makes this a later run; without it
		// the splash goes to Welcome as in the test above.
		Robolectric.buildActivity(MainActivity.class).setup();
		Startloadactivity splash = Robolectric.buildActivity(Startloadactivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
		assertEquals(MainActivity.class.getName(), nextStarted(splash).getComponent().getClassName());
	}

	@Test
	public void channelsSwitchTabsAndIcons() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The first channel, set before each test, opens SerchWobian.
		assertTrue(main.getLocalActivityManager().getCurrentActivity() instanceof SerchWobian);
		main.findViewById(R.id.channel2).performClick();
		assertTrue(main.getLocalActivityManager().getCurrentActivity() instanceof WoXin);
		// The chosen channel's button takes its selected icon and channel 1's button takes its
		// plain one.
		assertEquals(R.drawable.font2_09, shadowOf(MainActivity.mBut2.getBackground()).getCreatedFromResId());
		assertEquals(R.drawable.font_11, shadowOf(MainActivity.mBut1.getBackground()).getCreatedFromResId());
		main.findViewById(R.id.channel3).performClick();
		assertTrue(main.getLocalActivityManager().getCurrentActivity() instanceof AddressList);
		main.findViewById(R.id.channel4).performClick();
		assertTrue(main.getLocalActivityManager().getCurrentActivity() instanceof MyWobian);
		main.findViewById(R.id.channel5).performClick();
		assertTrue(main.getLocalActivityManager().getCurrentActivity() instanceof MyTrends);
		// With myTrends set to 1, channel 5 opens AndIRelated instead of MyTrends.
		app().getSharedPreferences("system_wobian", 0).edit().putInt("myTrends", 1).commit();
		// Channel 1 is clicked first so that channel 5 is selected anew and reads the preference
		// again.
		main.findViewById(R.id.channel1).performClick();
		main.findViewById(R.id.channel5).performClick();
		assertTrue(main.getLocalActivityManager().getCurrentActivity() instanceof AndIRelated);
	}

	@Test
	public void badgeShowsUnreadCountUntilWoxinIsOpened() {
		// Stored before MainActivity is built, so the count is there when the badge is set up.
		app().getSharedPreferences("chat", 0).edit().putInt("chat_count", 3).commit();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The badge is shown by being attached to msg_count_f.
		assertSame(MainActivity.msg_count_f, MainActivity.msg_count.getParent());
		assertEquals("3", MainActivity.msg_count.getText().toString());
		main.findViewById(R.id.channel2).performClick();
		assertNull(MainActivity.msg_count.getParent());
		// The default of -1 tells a missing key apart from a count reset to 0.
		assertEquals(0, app().getSharedPreferences("chat", 0).getInt("chat_count", -1));
	}

	@Test
	public void badgeHiddenWithNoUnread() {
		Robolectric.buildActivity(MainActivity.class).setup();
		assertNull(MainActivity.msg_count.getParent());
	}

	@Test
	public void backTwiceInATabLeavesTheApp() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Activity tab = main.getLocalActivityManager().getCurrentActivity();
		// One ACTION_DOWN event is reused for both presses; no ACTION_UP is sent.
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		tab.dispatchKeyEvent(back);
		// The first press only shows a toast asking the user to press again.
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(tab.isFinishing());
		tab.dispatchKeyEvent(back);
		assertTrue(tab.isFinishing());
	}

	@Test
	public void backAfterTheWindowCountsAsAFirstPressAgain() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Activity tab = main.getLocalActivityManager().getCurrentActivity();
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		tab.dispatchKeyEvent(back);
		// A real sleep rather than idling the looper, so wall-clock time passes the double-press
		// window; the second press then counts as a first one and the tab stays open.
		Thread.sleep(3500);
		tab.dispatchKeyEvent(back);
		assertFalse(tab.isFinishing());
	}

	// A tap at pixel 100,100: down, then up 50 ms later, both sharing down time t; idle() then
	// runs whatever the tap posted to the main looper.
	private static void tap(Activity a) {
		long t = SystemClock.uptimeMillis();
		a.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
		a.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 100, 100, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}
}

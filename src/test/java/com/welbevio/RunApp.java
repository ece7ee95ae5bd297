package com.welbevio;

import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welbevio.activity.MainActivity;
import com.welbevio.activity.R;
import com.welbevio.activity.qqsinalogin.QQManage;
import com.welbevio.dao.impl.GetHttpDaoImpl;
import com.welbevio.server.StandInServer;

/**
 * Starts the app the way a phone does (not a test: run it with
 * mvn -o -q test -Dtest=RunApp -Dsurefire.failIfNoSpecifiedTests=false). It starts the stand-in server, launches the
 * manifest's launcher, follows each screen it opens (tapping where a screen waits for the user) and prints each
 * screen's class and visible texts, ending at the main screen. StartupTest's shadows let the main screen's tabs start
 * as on a phone.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { StartupTest.RealTabHost.class, StartupTest.RealTabSpec.class, StartupTest.RealTabActivity.class,
		StartupTest.RealActivityGroup.class, StartupTest.TabActivities.class })
public class RunApp {

	@Test
	public void run() throws Exception {
		StandInServer server = StandInServer.start(0);
		try {
			GetHttpDaoImpl.http_url = server.url();
			QQManage.qq_url = server.url();
			System.out.println("stand-in server: " + server.url());
			Application app = RuntimeEnvironment.getApplication();
			Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
			Activity screen = open(intent);
			while (!(screen instanceof MainActivity)) {
				actLikeUser(screen);
				Intent next = waitForScreen();
				screen = open(next);
			}
			// A phone gets a location fix soon after start: hand one (Shanghai, 人民广场) to the location service.
			Location fix = new Location(LocationManager.GPS_PROVIDER);
			fix.setLatitude(31.2336);
			fix.setLongitude(121.4754);
			fix.setTime(System.currentTimeMillis());
			fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
			System.out.println("-- location fix " + fix.getLatitude() + "," + fix.getLongitude());
			shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
			settle();
			Intent next;
			while ((next = shadowOf(app).getNextStartedActivity()) != null) {
				Activity dialog = open(next);
				View ok = dialog == null ? null : dialog.findViewById(R.id.ok);
				if (ok != null) {
					System.out.println("-- tap " + ((TextView) ok).getText());
					ok.performClick();
					settle();
				}
			}
			print(screen);
		} finally {
			server.stop();
		}
	}

	/** Opens a screen of the app from its intent and prints it; null for an intent to another app. */
	private Activity open(Intent intent) throws Exception {
		if (intent.getComponent() == null) {
			System.out.println("== (another app) " + intent);
			return null;
		}
		@SuppressWarnings("unchecked")
		Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		Activity a = Robolectric.buildActivity(cls, intent).setup().get();
		settle();
		print(a);
		return a;
	}

	/** Waits for the current screen to open the next one, running what it started meanwhile. */
	private Intent waitForScreen() throws Exception {
		for (int i = 0; i < 100; i++) {
			Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if (next != null)
				return next;
			shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
			runServices();
		}
		throw new IllegalStateException("no next screen");
	}

	/** Runs the main looper until the background requests have answered, and any services started. */
	private void settle() throws Exception {
		for (int i = 0; i < 15; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			runServices();
			Thread.sleep(100);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void runServices() throws Exception {
		Intent s;
		while ((s = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
			@SuppressWarnings("unchecked")
			Class<? extends Service> cls = (Class<? extends Service>) Class.forName(s.getComponent().getClassName());
			System.out.println("-- service " + cls.getSimpleName());
			Robolectric.buildService(cls, s).create().startCommand(0, 1);
		}
	}

	/** Where a screen waits for the user: Welcome's pages are tapped through until its start button shows, then it is tapped. */
	private void actLikeUser(Activity screen) {
		View start = screen.findViewById(R.id.startBtn);
		if (start == null)
			return;
		while (!start.isShown()) {
			System.out.println("-- tap the page");
			long t = SystemClock.uptimeMillis();
			screen.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
			screen.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 100, 100, 0));
			shadowOf(Looper.getMainLooper()).idle();
		}
		System.out.println("-- tap " + ((TextView) start).getText());
		start.performClick();
	}

	private static void print(Activity a) {
		System.out.println("== " + a.getClass().getName());
		texts(a.getWindow().getDecorView());
		if (a instanceof ActivityGroup) {
			Activity tab = ((ActivityGroup) a).getLocalActivityManager().getCurrentActivity();
			if (tab != null) {
				System.out.println("== current tab: " + tab.getClass().getName());
				texts(tab.getWindow().getDecorView());
			}
		}
	}

	/** Prints the text of each shown TextView (buttons included) under the view, skipping a tab host's content. */
	private static void texts(View v) {
		if (v.getVisibility() != View.VISIBLE || v.getId() == android.R.id.tabcontent)
			return;
		if (v instanceof TextView) {
			CharSequence t = ((TextView) v).getText();
			if (t != null && t.toString().trim().length() > 0)
				System.out.println("   " + t.toString().trim().replace("\n", " / "));
		}
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				texts(((ViewGroup) v).getChildAt(i));
	}
}

package com.welbevio;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.welbevio.activity.qqsinalogin.QQManage;
import com.welbevio.dao.impl.GetHttpDaoImpl;
import com.welbevio.server.StandInServer;
import com.welbevio.service.impl.LogInOutServiceImpl;

/** Starts the stand-in server for each test and points the app at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
	protected StandInServer server;

	@Before
	public void startServer() {
		server = StandInServer.start(0);
		GetHttpDaoImpl.http_url = server.url();
		QQManage.qq_url = server.url();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	protected static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Runs the main looper and waits for worker threads until the condition holds. */
	protected static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			assertTrue("timed out", System.currentTimeMillis() < end);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Registers a member on the stand-in server the way the app does (code, check, register). */
	protected void register(String account, String phone, String password) throws Exception {
		GetHttpDaoImpl dao = GetHttpDaoImpl.getGDI();
		dao.getJson("page/wap/registerCode", new JSONObject().put("mobilePhone", phone));
		dao.getJson("page/wap/checkCode", new JSONObject().put("mobilePhone", phone).put("code", server.lastCode(phone)));
		dao.getJson("page/wap/register", new JSONObject().put("account", account).put("mobilePhone", phone).put("password", password));
	}

	/** Registers a member and logs the app in as that member; returns the member id. */
	protected String loginAs(String account, String phone) throws Exception {
		register(account, phone, "pw" + phone);
		assertNull(new LogInOutServiceImpl().login(app(), account, "pw" + phone));
		return app().getSharedPreferences("person", 0).getString("memberId", "");
	}

	protected static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The text of the child view with the id, or of the view itself for id 0. */
	protected static String text(View v, int id) {
		return ((TextView) (id == 0 ? v : v.findViewById(id))).getText().toString();
	}

	/** Opens the activity an intent names, as the system would. */
	protected static Activity open(Intent intent) {
		try {
			@SuppressWarnings("unchecked")
			Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			return Robolectric.buildActivity(cls, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new RuntimeException(e);
		}
	}

	/** The next activity the given one started, or null. */
	protected static Intent nextStarted(Activity from) {
		return shadowOf(from).getNextStartedActivity();
	}
}

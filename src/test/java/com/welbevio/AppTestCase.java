package com.welbevio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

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
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.welbevio.activity.R;
import com.welbevio.activity.dialog.MyDialog;
import com.welbevio.activity.qqsinalogin.QQManage;
import com.welbevio.dao.impl.GetHttpDaoImpl;
import com.welbevio.dao.impl.SqliteControll;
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

	protected static <T extends Activity> T open(Class<T> cls, Intent intent) {
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** Waits for the next activity the given one starts, checks its class and opens it. */
	protected static <T extends Activity> T follow(Activity from, Class<T> cls) {
		Intent next = started(from);
		assertEquals(cls.getName(), next.getComponent().getClassName());
		return open(cls, next);
	}

	/** Waits for the next activity the given one starts. */
	protected static Intent started(Activity from) {
		Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = nextStarted(from)) != null);
		return next[0];
	}

	/** The next activity the given one started, or null. */
	protected static Intent nextStarted(Activity from) {
		return shadowOf(from).getNextStartedActivity();
	}

	/** Waits for the app to start the given activity; other started activities are passed over. */
	protected static Intent started(Class<?> cls) {
		return started(i -> i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName()));
	}

	protected static Intent started(Predicate<Intent> wanted) {
		Intent[] found = new Intent[1];
		waitFor(() -> {
			Intent i;
			while (found[0] == null && (i = shadowOf(app()).getNextStartedActivity()) != null)
				if (wanted.test(i))
					found[0] = i;
			return found[0] != null;
		});
		return found[0];
	}

	/** Opens the next MyDialog the app shows. */
	protected static Activity dialog() {
		return open(MyDialog.DialogActivity.class, started(MyDialog.DialogActivity.class));
	}

	/** The message of the next MyDialog the app shows. */
	protected static String dialogMessage() {
		return text(dialog(), R.id.message);
	}

	/** The first value the query finds in the app's database, or null. */
	protected static String stored(String sql, String... args) {
		SQLiteDatabase db = new SqliteControll(app()).getSQLiteDatabase(0);
		Cursor c = db.rawQuery(sql, args);
		String value = c.moveToNext() ? c.getString(0) : null;
		c.close();
		db.close();
		return value;
	}
}

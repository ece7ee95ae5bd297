/*
 * Robolectric tests for signing in and out: own-account and third-party login, registration with
 * an SMS code, terms text, forgotten password, screens that require a member, and the exit dialog.
 * Each flow is driven through the same steps: click and type work on views, follow takes the next
 * started screen, and waitFor covers background requests to the fake server. Results are read back
 * from the "person" preferences, the fake server's member records, toasts and the started
 * services. thirdPartyLogin sets the static MainActivity.context, and clearMain resets it after
 * every test.
 */
package com.welbevio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.TextView;

import com.welbevio.activity.LoginActivity;
import com.welbevio.activity.LoginChooseActivity;
import com.welbevio.activity.MainActivity;
import com.welbevio.activity.R;
import com.welbevio.activity.appservice.StartService;
import com.welbevio.activity.appservice.UploadFriendsService;
import com.welbevio.activity.dialog.LoadingActivity;
import com.welbevio.activity.dialog.MyDialog;
import com.welbevio.activity.forgotpassword.ForgotPassword1;
import com.welbevio.activity.forgotpassword.ForgotPassword2;
import com.welbevio.activity.forgotpassword.ForgotPassword3;
import com.welbevio.activity.mywobian.MyInformActivity;
import com.welbevio.activity.mywobian.MyPYOGAActivity;
import com.welbevio.activity.mywobian.MyVoucherAvtivity;
import com.welbevio.activity.mywobian.ReleasePYOGAActivity;
import com.welbevio.activity.mywobian.SystemSetttingActivity;
import com.welbevio.activity.order.MyOrderActivity;
import com.welbevio.activity.order.MyOrderWobianActivity;
import com.welbevio.activity.qqsinalogin.QQManage;
import com.welbevio.activity.qqsinalogin.SinaManage;
import com.welbevio.activity.register.ClauseActivity;
import com.welbevio.activity.register.Register1Activity;
import com.welbevio.activity.register.Register2Activity;
import com.welbevio.activity.register.Register3Activity;
import com.welbevio.activity.register.Register4Activity;
import com.welbevio.activity.register.Register5Activity;
import com.welbevio.activity.tabs.MyWobian;
import com.welbevio.activity.woxin.SayHiActivity;
import com.welbevio.dao.impl.GetHttpDaoImpl;
import com.welbevio.listeners.DialogOnclickListener;
import com.welbevio.service.impl.LogInOutServiceImpl;

public class AccountTest extends AppTestCase {

	@After
	public void clearMain() {
		// Clears the static screen reference that thirdPartyLogin sets, so it never reaches
		// another test.
		MainActivity.context = null;
	}

	// ------------------------------------------------------------ jobs

	@Test
	public void ownAccountLoginStoresMemberAndClosesLoginScreens() throws Exception {
		register("lily", "13800000001", "secret");
		// A stored login name prefills the username on the login screen.
		prefs("person").edit().putString("loginname", "lily").commit();
		LoginChooseActivity choose = open(LoginChooseActivity.class, null);
		click(choose, R.id.wbwLogin);
		assertTrue(choose.isFinishing());
		LoginActivity login = follow(choose, LoginActivity.class);
		assertEquals("lily", text(login, R.id.username));
		// The password is typed with surrounding spaces; the login must still succeed against
		// "secret".
		type(login, R.id.password, " secret ");
		click(login, R.id.login_button);
		LoadingActivity loading = follow(login, LoadingActivity.class);
		// Login runs behind a loading screen; once it closes, the member id is stored and the
		// login screen is finishing.
		waitFor(loading::isFinishing);
		String id = memberId();
		assertEquals(server.member(Integer.parseInt(id)).getString("account"), "lily");
		assertTrue(login.isFinishing());
		assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
		// A successful login starts StartService, and the member's voucher amount is fetched and
		// stored afterwards.
		assertEquals(StartService.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());
		waitFor(() -> prefs("amount").contains(id));
	}

	@Test
	public void qqLoginCreatesAndStoresTheMember() {
		LoginChooseActivity choose = thirdPartyLogin(R.id.QQLogin);
		// QQ login creates a server member carrying QQManage.openid and stores a display name
		// starting "QQ用户".
		assertEquals(QQManage.openid, server.member(Integer.parseInt(memberId())).optString("openId"));
		assertTrue(prefs("person").getString("myname", "").startsWith("QQ用户"));
		assertTrue(choose.isFinishing());
	}

	@Test
	public void sinaLoginCreatesAndStoresTheMember() {
		thirdPartyLogin(R.id.sinaLogin);
		// Sina login stores the name as "微博用户" followed by SinaManage.uid.
		assertEquals("微博用户" + SinaManage.uid, prefs("person").getString("myname", ""));
	}

	@Test
	public void postJsonSendsTheJsonAndReturnsTheReply() throws Exception {
		// A JSON POST to the register-code endpoint must come back with status 1.
		String reply = GetHttpDaoImpl.getGDI().getPostJson(GetHttpDaoImpl.http_url + "page/wap/registerCode", new JSONObject().put("mobilePhone", "13800000009"));
		assertEquals(1, new JSONObject(reply).getInt("status"));
	}

	@Test
	public void registerFlowCreatesTheMemberAndLogsIn() throws Exception {
		LoginActivity login = open(LoginActivity.class, null);
		click(login, R.id.createAccount);
		assertTrue(login.isFinishing());
		Register1Activity r1 = follow(login, Register1Activity.class);
		type(r1, R.id.phone, "13800000002");
		click(r1, R.id.button);
		Register2Activity r2 = follow(r1, Register2Activity.class);
		// Right after the code is sent, the resend button is disabled and the countdown shows 120.
		assertFalse(r2.findViewById(R.id.button_auth).isClickable());
		waitFor(() -> "已发送".equals(ShadowToast.getTextOfLatestToast()));
		waitFor(() -> "120".equals(text(r2, R.id.time)));
		type(r2, R.id.auth_code, server.lastCode("13800000002"));
		click(r2, R.id.button);
		waitFor(r2::isFinishing);
		Register3Activity r3 = follow(r2, Register3Activity.class);
		// The password and username steps keep their buttons disabled until text is entered.
		assertFalse(r3.findViewById(R.id.button).isClickable());
		type(r3, R.id.password, "pw2");
		click(r3, R.id.button);
		Register4Activity r4 = follow(r3, Register4Activity.class);
		assertFalse(r4.findViewById(R.id.button).isClickable());
		type(r4, R.id.username, "mia");
		click(r4, R.id.button);
		waitFor(r4::isFinishing);
		Register5Activity r5 = follow(r4, Register5Activity.class);
		assertEquals("注册成功", text(r5, R.id.title_text3));
		assertEquals("13800000002", text(r5, R.id.phone));
		assertEquals("mia", text(r5, R.id.username));
		click(r5, R.id.button);
		waitFor(r5::isFinishing);
		assertEquals("mia", server.member(Integer.parseInt(memberId())).getString("account"));
		// Finishing registration logs in, starts UploadFriendsService and blanks the stored
		// registration password; the default "x" tells a blank value from a missing key.
		assertEquals(UploadFriendsService.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());
		assertEquals("", prefs("register").getString("password", "x"));
	}

	@Test
	public void termsLinkShowsTheAssetChosenByWho() throws Exception {
		Register1Activity r1 = open(Register1Activity.class, null);
		click(r1, R.id.clause);
		ClauseActivity clause = follow(r1, ClauseActivity.class);
		// Opened from the terms link the screen shows sy.txt; opened with no intent it shows
		// bq.txt.
		assertEquals(asset("sy.txt"), text(clause, R.id.text));
		ClauseActivity byDefault = open(ClauseActivity.class, null);
		assertEquals(asset("bq.txt"), text(byDefault, R.id.text));
	}

	@Test
	public void forgotPasswordSetsANewPasswordAndLogsIn() throws Exception {
		register("noah", "13800000003", "old");
		LoginActivity login = open(LoginActivity.class, null);
		click(login, R.id.forgetPwd);
		ForgotPassword1 f1 = follow(login, ForgotPassword1.class);
		type(f1, R.id.phone, "13800000003");
		click(f1, R.id.button);
		waitFor(f1::isFinishing);
		ForgotPassword2 f2 = follow(f1, ForgotPassword2.class);
		waitFor(() -> "已发送".equals(ShadowToast.getTextOfLatestToast()));
		type(f2, R.id.auth_code, server.lastCode("13800000003"));
		click(f2, R.id.button);
		waitFor(f2::isFinishing);
		ForgotPassword3 f3 = follow(f2, ForgotPassword3.class);
		// The new password contains "+" and "&", and the server must store it exactly.
		type(f3, R.id.password, "Mei+Hua&9");
		click(f3, R.id.button);
		waitFor(f3::isFinishing);
		Register5Activity r5 = follow(f3, Register5Activity.class);
		assertEquals("修改成功", text(r5, R.id.title_text3));
		assertEquals("noah", text(r5, R.id.username));
		click(r5, R.id.button);
		waitFor(r5::isFinishing);
		assertEquals("noah", prefs("person").getString("account", ""));
		assertEquals("Mei+Hua&9", server.member(Integer.parseInt(memberId())).getString("password"));
	}

	@Test
	public void screensThatNeedAMemberGoToLoginChoose() {
		// Each screen is created with no member stored; it must finish and, among all intents it
		// started, one must open LoginChooseActivity.
		for (Class<? extends Activity> cls : new Class[] { SayHiActivity.class, MyOrderActivity.class, MyInformActivity.class,
				MyPYOGAActivity.class, MyOrderWobianActivity.class, SystemSetttingActivity.class, ReleasePYOGAActivity.class,
				MyVoucherAvtivity.class }) {
			Activity a = Robolectric.buildActivity(cls).create().get();
			assertTrue(cls.getSimpleName(), a.isFinishing());
			boolean toLogin = false;
			// Every started intent is drained, since a screen may start others besides the login
			// chooser.
			for (Intent i = nextStarted(a); i != null; i = nextStarted(a))
				toLogin |= LoginChooseActivity.class.getName().equals(i.getComponent().getClassName());
			assertTrue(cls.getSimpleName(), toLogin);
		}
	}

	@Test
	public void exitButtonConfirmsThenLogsOutAndQuits() throws Exception {
		loginAs("zoe", "13800000004");
		ActivityController<MyWobian> c = Robolectric.buildActivity(MyWobian.class).setup();
		click(c.get(), R.id.exit);
		MyDialog.DialogActivity dialog = follow(c.get(), MyDialog.DialogActivity.class);
		assertEquals("确定要退出吗?", text(dialog, R.id.message));
		assertTrue(shadowOf((android.view.View) dialog.findViewById(R.id.ok)).getOnClickListener() instanceof DialogOnclickListener);
		// Cancel closes the dialog and keeps the member logged in.
		click(dialog, R.id.cancle);
		assertTrue(dialog.isFinishing());
		assertFalse(memberId().isEmpty());
		// A share count is stored so the logout can be seen resetting it.
		prefs("bask").edit().putInt("baskCount", 3).commit();
		click(c.get(), R.id.exit);
		MyDialog.DialogActivity again = follow(c.get(), MyDialog.DialogActivity.class);
		// OK logs out and quits with System.exit(0): a security manager stops the exit itself.
		SecurityManager old = System.getSecurityManager();
		System.setSecurityManager(new SecurityManager() {
			// Allowing every other permission check lets the test run on, and lets the old manager
			// be restored below.
			@Override
			public void checkPermission(java.security.Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			// OK must reach System.exit(0); the thrown exception proves that, and fail catches a
			// path that never exits.
			click(again, R.id.ok);
			fail("no exit");
		} catch (SecurityException e) {
			assertEquals("exit 0", e.getMessage());
		} finally {
			System.setSecurityManager(old);
		}
		// Before exiting, logout cleared the member id and set the share count to 0; the default
		// -1 tells 0 from a missing key.
		assertEquals("", memberId());
		assertEquals(0, prefs("bask").getInt("baskCount", -1));
		assertTrue(c.get().isFinishing());
	}

	// ------------------------------------------------------------ rules and error paths

	@Test
	public void loginFinishStoresOnlyOnStatusOne() {
		// Status 0 returns the server's message; status 1 without user_info, or an empty reply,
		// returns "登录错误".
		assertEquals("用户名或密码错误", LogInOutServiceImpl.loginFinish(app(), "{\"status\":0,\"message\":\"用户名或密码错误\"}"));
		assertEquals("登录错误", LogInOutServiceImpl.loginFinish(app(), "{\"status\":1}"));
		assertEquals("登录错误", LogInOutServiceImpl.loginFinish(app(), ""));
		// Status 2 returns null but stores no member.
		assertNull(LogInOutServiceImpl.loginFinish(app(), "{\"status\":2,\"user_info\":{\"id\":5}}"));
		assertEquals("", memberId());
		// Status "1" as a string is accepted: id 5 becomes the member id, loginFlag 3 is kept as
		// "loginverson" and the name as "loginname".
		assertNull(LogInOutServiceImpl.loginFinish(app(), "{\"status\":\"1\",\"user_info\":{\"id\":5,\"name\":\"n\",\"loginFlag\":3}}"));
		assertEquals("5", memberId());
		assertEquals(3, prefs("person").getInt("loginverson", 0));
		assertEquals("n", prefs("person").getString("loginname", ""));
	}

	@Test
	public void wrongPasswordShowsTheServerMessageAndKeepsTheLoginScreen() throws Exception {
		register("ella", "13800000005", "right");
		LoginActivity login = open(LoginActivity.class, null);
		type(login, R.id.username, "ella");
		type(login, R.id.password, "wrong");
		click(login, R.id.login_button);
		LoadingActivity loading = follow(login, LoadingActivity.class);
		waitFor(loading::isFinishing);
		// A refused login closes the loading screen, which shows the server's message in a dialog,
		// while the login screen stays.
		assertEquals("用户名或密码错误", text(follow(loading, MyDialog.DialogActivity.class), R.id.message));
		assertFalse(login.isFinishing());
		assertEquals("", memberId());
	}

	@Test
	public void emptyLoginFieldsShowAToastAndStartNothing() {
		LoginActivity login = open(LoginActivity.class, null);
		click(login, R.id.login_button);
		assertEquals("请输入用户名", ShadowToast.getTextOfLatestToast());
		type(login, R.id.username, "ella");
		// A password of spaces counts as empty, and neither check starts a screen.
		type(login, R.id.password, "  ");
		click(login, R.id.login_button);
		assertEquals("请输密码", ShadowToast.getTextOfLatestToast());
		assertNull(nextStarted(login));
	}

	@Test
	public void wrongCodeStaysOnTheCodeScreen() {
		prefs("register").edit().putString("phone", "13800000006").commit();
		Register2Activity r2 = open(Register2Activity.class, null);
		// Opening the code screen requests a code, so the test waits until the fake server has
		// issued one.
		waitFor(() -> server.lastCode("13800000006") != null);
		// Prefixing "x" to the real code makes it wrong; the screen shows the error toast and
		// stays.
		type(r2, R.id.auth_code, "x" + server.lastCode("13800000006"));
		click(r2, R.id.button);
		waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(r2.isFinishing());
		assertNull(nextStarted(r2));
	}

	@Test
	public void registerChecksPhoneLengthTermsTickAndTakenNames() throws Exception {
		Register1Activity r1 = open(Register1Activity.class, null);
		// A 10-digit number leaves the button clickable; unticking the terms box disables it and
		// ticking again restores it.
		type(r1, R.id.phone, "1380000000");
		assertTrue(r1.findViewById(R.id.button).isClickable());
		click(r1, R.id.gou);
		assertFalse(r1.findViewById(R.id.button).isClickable());
		click(r1, R.id.gou);
		click(r1, R.id.button);
		assertEquals("请输入11位正确的手机号码", ShadowToast.getTextOfLatestToast());
		assertNull(nextStarted(r1));
		register("liam", "13800000007", "pw");
		prefs("register").edit().putString("phone", "13800000008").commit();
		// With "liam" already registered, choosing that name again shows the taken-name toast and
		// keeps the screen.
		Register4Activity r4 = open(Register4Activity.class, new Intent(app(), Register4Activity.class).putExtra("password", "pw"));
		type(r4, R.id.username, "liam");
		click(r4, R.id.button);
		waitFor(() -> "用户名已存在".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(r4.isFinishing());
	}

	@Test
	public void failedLoginAfterRegisterGoesToLoginChoose() {
		// Registration prefs naming an unknown member make the automatic login fail, sending the
		// user to the login chooser with no member stored.
		prefs("register").edit().putString("username", "nobody").putString("password", "pw").commit();
		Register5Activity r5 = open(Register5Activity.class, null);
		click(r5, R.id.button);
		waitFor(() -> "登录失败".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(LoginChooseActivity.class.getName(), nextStarted(r5).getComponent().getClassName());
		assertEquals("", memberId());
	}

	@Test
	public void forgotPasswordForAnUnknownNumberShowsTheServerMessage() {
		ForgotPassword1 f1 = open(ForgotPassword1.class, null);
		type(f1, R.id.phone, "13800000009");
		click(f1, R.id.button);
		// The check runs in the background, so the test waits for the first started screen, the
		// dialog with the server's message.
		waitFor(() -> shadowOf(app()).peekNextStartedActivity() != null);
		assertEquals("该手机号未注册", text(follow(f1, MyDialog.DialogActivity.class), R.id.message));
	}

	// ------------------------------------------------------------ helpers

	private LoginChooseActivity thirdPartyLogin(int button) {
		LoginChooseActivity choose = open(LoginChooseActivity.class, null);
		// The third-party flows use this static screen reference, so it is set before the button
		// is pressed.
		MainActivity.context = choose;
		click(choose, button);
		// Every third-party login must finish the chooser, store a member id, show "登录成功" and
		// start StartService.
		waitFor(choose::isFinishing);
		assertFalse(memberId().isEmpty());
		assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
		assertEquals(StartService.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());
		return choose;
	}

	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	private static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}


	private static SharedPreferences prefs(String name) {
		return app().getSharedPreferences(name, 0);
	}

	private static String memberId() {
		return prefs("person").getString("memberId", "");
	}

	private static String asset(String name) throws Exception {
		StringBuilder sb = new StringBuilder();
		// Assets are read as GB2312, and every line, the last one too, gets a trailing newline, so
		// the result matches the screen text only if the screen builds its text the same way.
		BufferedReader br = new BufferedReader(new InputStreamReader(app().getAssets().open(name), "gb2312"));
		for (String line = br.readLine(); line != null; line = br.readLine())
			sb.append(line).append("\n");
		return sb.toString();
	}
}

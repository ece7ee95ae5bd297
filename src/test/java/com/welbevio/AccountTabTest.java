/*
 * Robolectric tests for the account tab and the screens its rows open: profile editing and avatar
 * upload, favourites and history lists, setting switches, password and phone changes, rating,
 * clearing chats and replaying the intro. Each test logs in with loginAs when it needs a member,
 * builds the screen, drives its views by id, then checks three things: the intents started, the
 * toasts and dialog texts, and the state left on the fake server, in shared preferences or in the
 * local tables read through stored. The avatar test points FileUtil.imageFilePath at a temporary
 * folder, and restoreImagePath puts the saved value back after every test.
 */
package com.welbevio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.welbevio.activity.LoginChooseActivity;
import com.welbevio.activity.MainActivity;
import com.welbevio.activity.R;
import com.welbevio.activity.mywobian.AboutWobianActivity;
import com.welbevio.activity.mywobian.ClipTxActivity;
import com.welbevio.activity.mywobian.MyFavoriteActivity;
import com.welbevio.activity.mywobian.MyInformActivity;
import com.welbevio.activity.mywobian.MyLatelyReadActivity;
import com.welbevio.activity.mywobian.MyPYOGAActivity;
import com.welbevio.activity.mywobian.MyVoucherAvtivity;
import com.welbevio.activity.mywobian.PhoneSetting2Activity;
import com.welbevio.activity.mywobian.PhoneSetting3Activity;
import com.welbevio.activity.mywobian.PhoneSettingActivity;
import com.welbevio.activity.mywobian.SystemSetttingActivity;
import com.welbevio.activity.mywobian.UpdatePasswordActivity;
import com.welbevio.activity.order.MyOrderWobianActivity;
import com.welbevio.activity.serchwobian.ShopDetailsActivity;
import com.welbevio.activity.showimage.ImageViewActivity;
import com.welbevio.activity.tabs.MyWobian;
import com.welbevio.activity.voucher.VoucherManage;
import com.welbevio.activity.welcome.Welcome;
import com.welbevio.bean.MyLocation;
import com.welbevio.service.impl.ChatMessageServiceimpl;
import com.welbevio.service.impl.MyFavoriteImpl;
import com.welbevio.util.FileUtil;
import com.welbevio.widget.SlipButton;

/** The account tab (我的窝边) and the screens it opens. */
public class AccountTabTest extends AppTestCase {
	/**
	 * Gives each test a fresh temporary folder, removed when the test ends, for the avatar photo
	 * and the image path.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	/**
	 * JUnit 4 creates a new instance for each test method, so this field holds the path as it was
	 * before that test changed it.
	 */
	private final String imageFilePath = FileUtil.imageFilePath;

	@After
	public void restoreImagePath() {
		// Restores the static path even when a test fails, so a later test never writes images
		// into a removed temporary folder.
		FileUtil.imageFilePath = imageFilePath;
	}

	// ------------------------------------------------------------ account tab

	@Test
	public void accountTabShowsCountsAndOpensEachRow() throws Exception {
		// The voucher fetch runs in the background, so the test waits until the member's amount is
		// stored before the tab reads it.
		String id = loginAs("tom", "13800000001");
		new VoucherManage(app()).getVoucherFromUrl(false);
		waitFor(() -> app().getSharedPreferences("amount", 0).contains(id));
		// Order count is stored per member id and the shared-item count under one fixed key; the
		// tab should show 2 and "共3张" from these.
		app().getSharedPreferences("orderCount", 0).edit().putInt(id, 2).commit();
		app().getSharedPreferences("bask", 0).edit().putInt("baskCount", 3).commit();
		ActivityController<MyWobian> c = Robolectric.buildActivity(MyWobian.class).setup();
		MyWobian tab = c.get();
		new MyFavoriteImpl(tab).addFavorite(tab, "5", "小店", "my_favorite");
		// Pausing and resuming makes the tab read its counts again, which picks up the favourite
		// added after setup (1 expected).
		c.pause().resume();
		assertEquals("2", text(tab, R.id.my_button3_text));
		assertEquals("20.0元", text(tab, R.id.my_button4_text));
		assertEquals("1", text(tab, R.id.my_button6_text));
		assertEquals("共3张", text(tab, R.id.my_button2_text));
		// When logged in, the corner button shows the exit image; the logged-out test expects the
		// login image instead.
		assertEquals(R.drawable.exit_button, shadowOf(((ImageView) tab.findViewById(R.id.exit)).getDrawable()).getCreatedFromResId());
		// rows and screens are parallel arrays: clicking rows[i] must start screens[i], e.g.
		// my_button4 opens MyVoucherAvtivity.
		int[] rows = { R.id.my_button1, R.id.my_button2, R.id.my_button3, R.id.my_button4, R.id.my_button6, R.id.my_button7,
				R.id.my_button8, R.id.my_button12 };
		Class<?>[] screens = { MyInformActivity.class, MyPYOGAActivity.class, MyOrderWobianActivity.class, MyVoucherAvtivity.class,
				MyFavoriteActivity.class, MyLatelyReadActivity.class, SystemSetttingActivity.class, AboutWobianActivity.class };
		for (int i = 0; i < rows.length; i++) {
			tab.findViewById(rows[i]).performClick();
			assertEquals(screens[i].getName(), nextStarted(tab).getComponent().getClassName());
		}
	}

	@Test
	public void accountTabLoggedOutOffersLogin() {
		// A share count is stored before the tab opens, yet without a member the tab is expected
		// to show "共0张".
		app().getSharedPreferences("bask", 0).edit().putInt("baskCount", 3).commit();
		MyWobian tab = Robolectric.buildActivity(MyWobian.class).setup().get();
		// The logged-out layout has no order row at all, so the lookup returns null.
		assertNull(tab.findViewById(R.id.my_button3));
		assertEquals("共0张", text(tab, R.id.my_button2_text));
		ImageView exit = (ImageView) tab.findViewById(R.id.exit);
		assertEquals(R.drawable.login_button2, shadowOf(exit.getDrawable()).getCreatedFromResId());
		exit.performClick();
		assertEquals(LoginChooseActivity.class.getName(), nextStarted(tab).getComponent().getClassName());
	}

	// ------------------------------------------------------------ profile and avatar

	@Test
	public void profileEditsAreSavedToServerAndMyInfo() throws Exception {
		String id = loginAs("tom", "13800000001");
		MyInformActivity inf = Robolectric.buildActivity(MyInformActivity.class).setup().get();
		assertEquals("tom", text(inf, R.id.my_name));
		assertEquals("不公开", text(inf, R.id.my_sex));
		// The save title stays empty until a field changes, then shows "保存".
		assertEquals("", text(inf, R.id.title_button_text));
		((TextView) inf.findViewById(R.id.my_name)).setText("tommy");
		assertEquals("保存", text(inf, R.id.title_button_text));
		((TextView) inf.findViewById(R.id.my_intro)).setText("吃 货 & 美食");
		// Opening the address picker and confirming its default fills my_adress with a value
		// joined by "_".
		inf.findViewById(R.id.my_adressf).performClick();
		inf.findViewById(R.id.criteria_ok).performClick();
		String address = text(inf, R.id.my_adress);
		assertTrue(address, address.contains("_"));
		// Saving must finish the screen and write name, address (under the key "addreess") and
		// signature to the server, plus the name into the local my_info row.
		inf.findViewById(R.id.title_button_text).performClick();
		waitFor(() -> "更改成功".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(inf.isFinishing());
		assertEquals("tommy", server.member(Integer.parseInt(id)).getString("name"));
		assertEquals(address, server.member(Integer.parseInt(id)).getString("addreess"));
		assertEquals("tommy", myInfo(id, "name"));
		assertEquals("吃 货 & 美食", server.member(Integer.parseInt(id)).getString("signature"));
		// A newly built profile screen shows the saved signature, with its spaces and "&"
		// unchanged.
		assertEquals("吃 货 & 美食", text(Robolectric.buildActivity(MyInformActivity.class).setup().get(), R.id.my_intro));
	}

	@Test
	public void refusedProfileKeepsTheEdits() throws Exception {
		String id = loginAs("tom", "13800000001");
		MyInformActivity inf = Robolectric.buildActivity(MyInformActivity.class).setup().get();
		((TextView) inf.findViewById(R.id.my_name)).setText("tommy");
		// Switching the stored member id to 999 makes the server refuse the save, so the screen
		// stays open, keeps "保存" and the local name stays "tom".
		app().getSharedPreferences("person", 0).edit().putString("memberId", "999").commit();
		inf.findViewById(R.id.title_button_text).performClick();
		waitFor(() -> "更改失败".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(inf.isFinishing());
		assertEquals("保存", text(inf, R.id.title_button_text));
		assertEquals("tom", myInfo(id, "name"));
	}

	@Test
	public void leavingProfileWithChangesAsksToSave() throws Exception {
		String id = loginAs("tom", "13800000001");
		MyInformActivity inf = Robolectric.buildActivity(MyInformActivity.class).setup().get();
		// Confirming the sex picker alone already marks the profile as changed.
		inf.findViewById(R.id.my_sexf).performClick();
		inf.findViewById(R.id.criteria_ok).performClick();
		assertEquals("保存", text(inf, R.id.title_button_text));
		((TextView) inf.findViewById(R.id.my_name)).setText("tommy");
		// A full back key press (down then up) with unsaved changes opens the save dialog instead
		// of finishing.
		inf.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		inf.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertFalse(inf.isFinishing());
		assertEquals("是否保存个人信息?", text(open(nextStarted(inf)), R.id.message));
		// The title back button behaves like the back key: the dialog again, no finish; choosing
		// OK then saves and closes.
		inf.findViewById(R.id.title_button_back).performClick();
		assertFalse(inf.isFinishing());
		Activity d = open(nextStarted(inf));
		assertEquals("是否保存个人信息?", text(d, R.id.message));
		d.findViewById(R.id.ok).performClick();
		waitFor(() -> "更改成功".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(inf.isFinishing());
		assertEquals("tommy", server.member(Integer.parseInt(id)).getString("name"));
	}

	@Test
	public void leavingUnchangedProfileJustCloses() throws Exception {
		loginAs("tom", "13800000001");
		MyInformActivity inf = Robolectric.buildActivity(MyInformActivity.class).setup().get();
		// With nothing edited, back finishes at once and starts no dialog.
		inf.findViewById(R.id.title_button_back).performClick();
		assertTrue(inf.isFinishing());
		assertNull(nextStarted(inf));
	}

	@Test
	public void avatarFromAlbumIsClippedUploadedStoredAndShownFullSize() throws Exception {
		// newFolder creates img/temp inside the temporary folder; its parent plus "/" becomes the
		// image root, so the clipped avatar is written under it.
		FileUtil.imageFilePath = tmp.newFolder("img", "temp").getParent() + "/";
		String id = loginAs("tom", "13800000001");
		MyInformActivity inf = Robolectric.buildActivity(MyInformActivity.class).setup().get();
		inf.findViewById(R.id.set_tx).performClick();
		Activity choose = open(nextStarted(inf));
		assertEquals("从手机相册选取", text(choose, R.id.buttonT2));
		choose.findViewById(R.id.lButton2).performClick();
		// The album choice must start a GET_CONTENT pick for IMAGE_REQUEST_CODE; the test answers
		// it with a file Uri for a generated photo.
		IntentForResult pick = shadowOf(inf).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
		assertEquals(MyInformActivity.IMAGE_REQUEST_CODE, pick.requestCode);
		shadowOf(inf).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo())));
		ClipTxActivity clip = (ClipTxActivity) open(nextStarted(inf));
		// Rotating and then confirming clips the photo, finishes the clip screen and uploads the
		// result.
		clip.findViewById(R.id.rotate).performClick();
		clip.findViewById(R.id.button).performClick();
		assertTrue(clip.isFinishing());
		waitFor(() -> "更改成功".equals(ShadowToast.getTextOfLatestToast()));
		// The server stores the avatar under a path starting "upload/", and the same path is kept
		// locally as tx_url.
		String path = server.member(Integer.parseInt(id)).getString("photo");
		assertTrue(path, path.startsWith("upload/"));
		assertEquals(path, myInfo(id, "tx_url"));
		// Tapping the face image opens the full-size viewer with that stored path as its
		// "filename" extra.
		inf.findViewById(R.id.faceImage).performClick();
		Intent full = nextStarted(inf);
		assertEquals(ImageViewActivity.class.getName(), full.getComponent().getClassName());
		assertEquals(path, full.getStringExtra("filename"));
	}

	@Test
	public void avatarCameraChoiceHandsThePhotoToClipping() throws Exception {
		loginAs("tom", "13800000001");
		// The camera branch needs mounted external storage and a media provider under the
		// MediaStore authority; MediaScanner answers that provider's calls.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ProviderInfo media = new ProviderInfo();
		media.authority = MediaStore.AUTHORITY;
		Robolectric.buildContentProvider(MediaScanner.class).create(media);
		MyInformActivity inf = Robolectric.buildActivity(MyInformActivity.class).setup().get();
		inf.findViewById(R.id.set_tx).performClick();
		Activity choose = open(nextStarted(inf));
		assertEquals("拍照", text(choose, R.id.buttonT1));
		choose.findViewById(R.id.lButton1).performClick();
		IntentForResult shot = shadowOf(inf).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.intent.getAction());
		assertEquals(MyInformActivity.CAMERA_REQUEST_CODE, shot.requestCode);
		// The camera result comes back with no data intent; the screen must then hand the file it
		// asked the camera to write to the clip screen.
		shadowOf(inf).receiveResult(shot.intent, Activity.RESULT_OK, null);
		Intent clip = nextStarted(inf);
		assertEquals(ClipTxActivity.class.getName(), clip.getComponent().getClassName());
		// The expected Uri is a plain file Uri for IMAGE_FILE_NAME in external storage, not the
		// content Uri that MediaScanner returns.
		File taken = new File(Environment.getExternalStorageDirectory(), MyInformActivity.IMAGE_FILE_NAME);
		assertEquals(Uri.fromFile(taken), clip.getData());
	}

	/** The device's media store, which turns the camera's file target into a content Uri (target SDK 22). */
	public static class MediaScanner extends ContentProvider {
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			// Every call returns the same fixed media Uri under EXTRA_STREAM, whatever method or
			// argument is asked for.
			Bundle b = new Bundle();
			b.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/1"));
			return b;
		}

		/**
		 * The remaining provider methods only satisfy the abstract class; onCreate returns true so
		 * the provider counts as started.
		 */
		public boolean onCreate() { return true; }
		public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
		public String getType(Uri u) { return null; }
		public Uri insert(Uri u, ContentValues v) { return null; }
		public int delete(Uri u, String s, String[] a) { return 0; }
		public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
	}

	// ------------------------------------------------------------ favourites and history

	@Test
	public void favouritesListDeleteAndOpenTheShop() {
		// A bare Activity serves as the context for writing favourites before the list screen is
		// built.
		Activity host = Robolectric.buildActivity(Activity.class).create().get();
		MyFavoriteImpl mfi = new MyFavoriteImpl(host);
		mfi.addFavorite(host, "3", "甲店", "my_favorite");
		mfi.addFavorite(host, "5", "乙店", "my_favorite");
		MyFavoriteActivity fav = Robolectric.buildActivity(MyFavoriteActivity.class).setup().get();
		ViewGroup list = (ViewGroup) fav.findViewById(R.id.flayout);
		assertEquals(2, list.getChildCount());
		// Each row's child 2 is its delete control and child 0 opens the shop; deleting "甲店" shows
		// "删除成功" and leaves one row both on screen and in storage.
		ViewGroup first = row(list, "甲店");
		first.getChildAt(2).performClick();
		assertEquals("删除成功", text(open(nextStarted(fav)), R.id.message));
		assertEquals(1, list.getChildCount());
		assertEquals(1, mfi.getCountFavorite());
		row(list, "乙店").getChildAt(0).performClick();
		Intent shop = nextStarted(fav);
		assertEquals(ShopDetailsActivity.class.getName(), shop.getComponent().getClassName());
		// The shop screen receives a MyLocation whose id is the stored shop id, 5 here.
		assertEquals(5, ((MyLocation) shop.getSerializableExtra("shop")).getId());
	}

	@Test
	public void historyListsViewedShopsWithTheirTime() {
		Activity host = Robolectric.buildActivity(Activity.class).create().get();
		// The same storage call with "lately_read" records a viewed shop instead of a favourite.
		new MyFavoriteImpl(host).addFavorite(host, "5", "乙店", "lately_read");
		MyLatelyReadActivity read = Robolectric.buildActivity(MyLatelyReadActivity.class).setup().get();
		ViewGroup item = row((ViewGroup) read.findViewById(R.id.flayout), "乙店");
		// History rows are numbered from 1 and show a creation time starting "今天 " for an entry
		// made today.
		assertEquals("1.乙店", ((TextView) item.findViewById(R.id.name)).getText().toString());
		assertTrue(((TextView) item.findViewById(R.id.create_date)).getText().toString().startsWith("今天 "));
		item.getChildAt(0).performClick();
		assertEquals(5, ((MyLocation) nextStarted(read).getSerializableExtra("shop")).getId());
	}

	// ------------------------------------------------------------ system settings

	@Test
	public void settingSwitchesSendZeroForOnAndOneForOff() throws Exception {
		String id = loginAs("tom", "13800000001");
		SystemSetttingActivity s = Robolectric.buildActivity(SystemSetttingActivity.class).setup().get();
		assertEquals("tom", text(s, R.id.username));
		assertEquals("13800000001", text(s, R.id.phone));
		String[] prefs = { "shops_sms", "shops_chat", "show_myloacl" };
		String[] flags = { "promotion", "forthwith", "visble" };
		int[] switches = { R.id.slip_button1, R.id.slip_button2, R.id.slip_button3 };
		// Each switch starts on; turning it off must store false in system_wobian and send 1 for
		// its server flag, e.g. shops_chat goes with forthwith.
		for (int i = 0; i < 3; i++) {
			// The lambda below needs an effectively final copy, since the loop counter changes.
			String pref = prefs[i];
			assertTrue(checked(s, switches[i]));
			s.findViewById(switches[i]).performClick();
			waitFor(() -> !app().getSharedPreferences("system_wobian", 0).getBoolean(pref, true));
			assertEquals(1, server.member(Integer.parseInt(id)).getInt(flags[i]));
		}
		// Turning the chat switch back on stores true and sends 0.
		s.findViewById(R.id.slip_button2).performClick();
		waitFor(() -> app().getSharedPreferences("system_wobian", 0).getBoolean("shops_chat", false));
		assertEquals(0, server.member(Integer.parseInt(id)).getInt("forthwith"));
		assertTrue(checked(s, R.id.slip_button2));
	}

	@Test
	public void refusedSwitchAnswerPutsThatSwitchBack() throws Exception {
		loginAs("tom", "13800000001");
		SystemSetttingActivity s = Robolectric.buildActivity(SystemSetttingActivity.class).setup().get();
		s.findViewById(R.id.slip_button1).performClick();
		waitFor(() -> !app().getSharedPreferences("system_wobian", 0).getBoolean("shops_sms", true));
		// After a first switch succeeds, member id 999 makes the server refuse every later change.
		app().getSharedPreferences("person", 0).edit().putString("memberId", "999").commit();
		for (int id : new int[] { R.id.slip_button2, R.id.slip_button3 }) {
			// A refused switch flips off at once, then comes back on when the refusal arrives,
			// while the first switch stays off.
			s.findViewById(id).performClick();
			assertFalse(checked(s, id));
			// id is the enhanced-for variable, a fresh final value each pass, so the lambda can
			// use it.
			waitFor(() -> checked(s, id));
			assertFalse(checked(s, R.id.slip_button1));
		}
		// The refused change never writes its preference.
		assertFalse(app().getSharedPreferences("system_wobian", 0).contains("shops_chat"));
	}

	// ------------------------------------------------------------ password

	@Test
	public void changePassword() throws Exception {
		String id = loginAs("tom", "13800000001");
		UpdatePasswordActivity p = Robolectric.buildActivity(UpdatePasswordActivity.class).setup().get();
		// The old password must match the one loginAs set up ("pw" plus the phone), and the new
		// one must be typed twice.
		typePasswords(p, "pw13800000001", "neu", "neu");
		assertEquals("密码修改成功", dialogMessage());
		assertEquals("neu", server.member(Integer.parseInt(id)).getString("password"));
	}

	@Test
	public void wrongOldPasswordShowsTheServersMessage() throws Exception {
		String id = loginAs("tom", "13800000001");
		UpdatePasswordActivity p = Robolectric.buildActivity(UpdatePasswordActivity.class).setup().get();
		typePasswords(p, "wrong", "neu", "neu");
		assertEquals("原密码错误", dialogMessage());
		// A wrong old password shows the server's message and leaves the stored password
		// unchanged.
		assertEquals("pw13800000001", server.member(Integer.parseInt(id)).getString("password"));
	}

	@Test
	public void passwordChecksRefuseEmptyAndMismatchedFields() throws Exception {
		String id = loginAs("tom", "13800000001");
		UpdatePasswordActivity p = Robolectric.buildActivity(UpdatePasswordActivity.class).setup().get();
		// Empty old or empty new fields and mismatched copies are each refused locally with a
		// dialog, before any request.
		typePasswords(p, "", "neu", "neu");
		assertEquals("密码不能为空!", text(open(nextStarted(p)), R.id.message));
		typePasswords(p, "pw13800000001", "", "");
		assertEquals("密码不能为空!", text(open(nextStarted(p)), R.id.message));
		typePasswords(p, "pw13800000001", "neu", "Neu");
		assertEquals("密码不一致!请重新输入!", text(open(nextStarted(p)), R.id.message));
		// After a mismatch the old password stays and both new fields are cleared, so their joined
		// text is "".
		assertEquals("pw13800000001", text(p, R.id.edit_text1));
		assertEquals("", text(p, R.id.edit_text2) + text(p, R.id.edit_text3));
		// The pause gives any delayed follow-up time to run before checking that no further screen
		// was started.
		Thread.sleep(800);
		waitFor(() -> true);
		assertNull(nextStarted(p));
		assertEquals("pw13800000001", server.member(Integer.parseInt(id)).getString("password"));
	}

	// ------------------------------------------------------------ phone

	@Test
	public void stopThePhoneNumber() throws Exception {
		String id = loginAs("tom", "13800000001");
		ActivityController<PhoneSettingActivity> c = Robolectric.buildActivity(PhoneSettingActivity.class).setup();
		PhoneSettingActivity p = c.get();
		// While the number is active the screen shows it.
		assertEquals("您的手机号:13800000001", text(p, R.id.text_view));
		p.findViewById(R.id.stop_button).performClick();
		assertEquals("手机号已停止使用", dialogMessage());
		// Stopping stores an empty phone on the server; after a pause and resume the screen asks
		// for a new number instead.
		assertEquals("", server.member(Integer.parseInt(id)).getString("mobilePhone"));
		c.pause().resume();
		assertEquals("为了您账户安全请更换手机号", text(p, R.id.text_view));
	}

	@Test
	public void changeThePhoneNumberWithAnSmsCode() throws Exception {
		String id = loginAs("tom", "13800000001");
		PhoneSettingActivity p = Robolectric.buildActivity(PhoneSettingActivity.class).setup().get();
		p.findViewById(R.id.update_button).performClick();
		// Entering an 11-digit number and confirming finishes this step and starts the code step.
		PhoneSetting2Activity p2 = (PhoneSetting2Activity) open(nextStarted(p));
		((TextView) p2.findViewById(R.id.phone)).setText("13900000002");
		p2.findViewById(R.id.button).performClick();
		assertTrue(p2.isFinishing());
		Intent next = nextStarted(p2);
		assertEquals(PhoneSetting3Activity.class.getName(), next.getComponent().getClassName());
		// The code step is built from the intent the previous step started, so its extras reach
		// it.
		ActivityController<PhoneSetting3Activity> c3 = Robolectric.buildActivity(PhoneSetting3Activity.class, next).setup();
		PhoneSetting3Activity p3 = c3.get();
		waitFor(() -> "已发送".equals(ShadowToast.getTextOfLatestToast()));
		((TextView) p3.findViewById(R.id.auth_code)).setText(server.lastCode("13900000002"));
		p3.findViewById(R.id.button).performClick();
		assertEquals("已修改为:13900000002", dialogMessage());
		assertEquals("13900000002", server.member(Integer.parseInt(id)).getString("mobilePhone"));
		assertEquals("13900000002", myInfo(id, "phone"));
		c3.destroy();
	}

	@Test
	public void newPhoneNeedsElevenDigitsAndTheTerms() throws Exception {
		loginAs("tom", "13800000001");
		PhoneSetting2Activity p2 = Robolectric.buildActivity(PhoneSetting2Activity.class).setup().get();
		TextView phone = (TextView) p2.findViewById(R.id.phone);
		View button = p2.findViewById(R.id.button);
		// With 10 digits the button stays clickable; pressing it shows the 11-digit toast and
		// starts nothing.
		phone.setText("1390000000");
		assertTrue(button.isClickable());
		button.performClick();
		assertEquals("请输入11位正确的手机号码", ShadowToast.getTextOfLatestToast());
		assertNull(nextStarted(p2));
		// Unticking the terms box disables the button, and a valid number alone does not enable it
		// again.
		p2.findViewById(R.id.gou).performClick();
		assertFalse(button.isClickable());
		phone.setText("13900000002");
		assertFalse(button.isClickable());
	}

	// ------------------------------------------------------------ about, rate, clear chats, intro

	@Test
	public void rateOpensTheMarketFromTheAccountTab() {
		// Rating needs no login: the row opens a market link for the app's package.
		MyWobian tab = Robolectric.buildActivity(MyWobian.class).setup().get();
		tab.findViewById(R.id.my_button11).performClick();
		Intent rate = nextStarted(tab);
		assertEquals(Intent.ACTION_VIEW, rate.getAction());
		assertEquals("market://details?id=com.welbevio.activity", rate.getDataString());
	}

	@Test
	public void clearChatHistoryEmptiesMyChats() throws Exception {
		String id = loginAs("tom", "13800000001");
		MyWobian tab = Robolectric.buildActivity(MyWobian.class).setup().get();
		// One chat row is stored for the logged-in member and one for member 77, by changing the
		// stored member id between the writes.
		new ChatMessageServiceimpl(tab).addToSqlite("你好", "窝边团队", 1, 1, 1);
		app().getSharedPreferences("person", 0).edit().putString("memberId", "77").commit();
		new ChatMessageServiceimpl(tab).addToSqlite("旧的", "窝边团队", 1, 1, 1);
		app().getSharedPreferences("person", 0).edit().putString("memberId", id).commit();
		assertEquals("1", chats(id));
		// Clearing deletes only the current member's rows: count 1 becomes 0 while member 77 keeps
		// 1.
		tab.findViewById(R.id.my_button13).performClick();
		assertEquals("删除成功", text(open(nextStarted(tab)), R.id.message));
		assertEquals("0", chats(id));
		assertEquals("1", chats("77"));
	}

	@Test
	public void introAgainClosesAtItsEnd() {
		MyWobian tab = Robolectric.buildActivity(MyWobian.class).setup().get();
		tab.findViewById(R.id.my_button10).performClick();
		// On the last intro page the start button shows; pressing it closes the intro and starts
		// no other screen.
		Welcome w = (Welcome) open(nextStarted(tab));
		assertEquals(View.VISIBLE, tapToLastPage(w).getVisibility());
		w.findViewById(R.id.startBtn).performClick();
		assertTrue(w.isFinishing());
		assertNull(nextStarted(w));
	}

	// ------------------------------------------------------------ helpers



	private static boolean checked(Activity a, int id) {
		try {
			// isChecked is private in SlipButton, so reflection reads it; a missing field turns
			// into a RuntimeException.
			Field f = SlipButton.class.getDeclaredField("isChecked");
			f.setAccessible(true);
			return f.getBoolean(a.findViewById(id));
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}

	private static void typePasswords(Activity p, String old, String neu, String again) {
		((TextView) p.findViewById(R.id.edit_text1)).setText(old);
		((TextView) p.findViewById(R.id.edit_text2)).setText(neu);
		((TextView) p.findViewById(R.id.edit_text3)).setText(again);
		// Fills old, new and repeated password, then presses the one submit button.
		p.findViewById(R.id.button).performClick();
	}

	private static String myInfo(String id, String column) {
		// Returns the first matching column of the member's my_info row, as text.
		return stored("select " + column + " from my_info where serid=?", id);
	}

	private static String chats(String id) {
		// Returns the member's chat row count as text, e.g. "0" after clearing.
		return stored("select count(*) from woxin_msg where my_id=?", id);
	}

	/** The favourites/history row whose name contains the given text. */
	private static ViewGroup row(ViewGroup list, String name) {
		for (int i = 0; i < list.getChildCount(); i++) {
			ViewGroup item = (ViewGroup) list.getChildAt(i);
			if (((TextView) item.findViewById(R.id.name)).getText().toString().contains(name))
				return item;
		}
		// Only the first row whose name contains the text is returned; no match fails the test.
		throw new AssertionError("no row " + name);
	}

	/** A square PNG photo in the temporary folder. */
	private File photo() throws Exception {
		File png = tmp.newFile("photo.png");
		// The photo is 300 by 400 pixels in one colour, written as PNG at quality 100.
		Bitmap b = Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888);
		b.eraseColor(0xFF336699);
		try (FileOutputStream o = new FileOutputStream(png)) {
			b.compress(Bitmap.CompressFormat.PNG, 100, o);
		}
		return png;
	}

	/** Taps through the intro pages and returns the start button shown on the last one. */
	private static View tapToLastPage(Welcome w) {
		View start = w.findViewById(R.id.startBtn);
		// Each pass sends one tap at (100, 100); at most 10 taps are tried, so a start button that
		// never appears ends in the caller's visibility assertion rather than a hang.
		for (int i = 0; i < 10 && start.getVisibility() != View.VISIBLE; i++) {
			long t = SystemClock.uptimeMillis();
			w.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
			w.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 100, 100, 0));
		}
		return start;
	}
}

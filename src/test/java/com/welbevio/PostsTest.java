/*
 * Drives the app's post screens under Robolectric against a live test server, seeding members,
 * friendships, posts, photos and comments through the server's page/wap actions, then checking
 * what each activity shows and what the server stored afterwards. Most tests follow the same
 * order: log in with loginAs, add a second member with other, link them with befriend, post, then
 * build an activity and read its rows. The static FileUtil.imageFilePath is pointed at a per-test
 * temporary folder before each test and put back after it. The row and count helpers find views by
 * layout position, because some ids are rewritten at run time.
 */
package com.welbevio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.welbevio.activity.CommentsActivity;
import com.welbevio.activity.MainActivity;
import com.welbevio.activity.PhotoGraphActivity;
import com.welbevio.activity.R;
import com.welbevio.activity.address.PersonInformActivity;
import com.welbevio.activity.address.PersonPYOGAActivity;
import com.welbevio.activity.mywobian.MyPYOGAActivity;
import com.welbevio.activity.mywobian.ReleasePYOGAActivity;
import com.welbevio.activity.serchwobian.SendCommentsActivity;
import com.welbevio.activity.showimage.ImageViewActivity;
import com.welbevio.activity.showimage.ViewPagerActivity;
import com.welbevio.activity.tabs.AndIRelated;
import com.welbevio.activity.tabs.MyTrends;
import com.welbevio.activity.tabs.MyWobian;
import com.welbevio.dao.impl.GetHttpDaoImpl;
import com.welbevio.service.impl.CommentsServiceImpl;
import com.welbevio.service.impl.MyPYOGAServiceImpl;
import com.welbevio.service.impl.PersonPYOGServiceImpl;
import com.welbevio.util.FileUtil;
import com.welbevio.util.MyGetImageThread;
import com.welbevio.util.UploadUtil;
import com.welbevio.widget.CriteriaQueryView;
import com.welbevio.widget.MyImageView;
import com.welbevio.widget.MyViewPager;

/** Post jobs (晒一晒): feeds, share, comment, a person's and my posts, publishing with photos, the picture viewers. */
public class PostsTest extends AppTestCase {
	/**
	 * JUnit makes a fresh folder before each test and deletes it afterwards; the redirected
	 * picture folder and the photo files uploaded by post() both live in it.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Keeps the static FileUtil.imageFilePath value from before the test, so that later tests do
	 * not inherit a path into a deleted folder.
	 */
	private String imageFilePath;

	/** The app caches and saves pictures under FileUtil.imageFilePath (the phone's SD card). */
	@Before
	public void imageFolder() {
		// Save first, then redirect; reversing these two lines would save the temporary path and
		// restore it later.
		imageFilePath = FileUtil.imageFilePath;
		// The trailing slash matters because file names are appended straight onto this path, as
		// in the "temp/shopname.wbw" check further down.
		FileUtil.imageFilePath = tmp.getRoot() + "/";
	}

	/**
	 * Runs even when a test fails, so the static path is always put back.
	 */
	@After
	public void restoreImageFolder() {
		FileUtil.imageFilePath = imageFilePath;
	}

	// ------------------------------------------------------------ helpers

	/** Registers a second member (not logged in on the app); returns its id. */
	private String other(String account, String phone) throws Exception {
		// The password is derived from the phone number so that the next line can log in with it;
		// for example, phone 13800000002 gives "pw13800000002".
		register(account, phone, "pw" + phone);
		// This logs in only to read the new member's numeric id from user_info; appending "" turns
		// it into the string that callers put into query strings and extras.
		return new JSONObject(get("page/wap/loginSubmit", new JSONObject().put("account", account).put("password", "pw" + phone)))
				.getJSONObject("user_info").getInt("id") + "";
	}

	/**
	 * json is null whenever the action already carries its parameters in the query string, as
	 * every caller except other() does.
	 */
	private static String get(String action, JSONObject json) {
		return GetHttpDaoImpl.getGDI().getJson(action, json);
	}

	/**
	 * Chinese text and addresses must be percent-encoded as UTF-8 before they go into a query
	 * string.
	 */
	private static String enc(String s) throws Exception {
		return URLEncoder.encode(s, "UTF-8");
	}

	/**
	 * Friendship takes two actions in order: a's request to b, then b's reply with status=1; the
	 * feed tests rely on it before they expect the other member's posts.
	 */
	private static void befriend(String a, String b) {
		get("page/wap/addFriendRequest?from=" + a + "&to=" + b + "&content=hi", null);
		get("page/wap/addFriendResponse?from=" + b + "&to=" + a + "&status=1", null);
	}

	/**
	 * A real 20x20 PNG, used both as uploaded photo content and as the album stream; the quality
	 * argument is ignored for PNG.
	 */
	private static byte[] png() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 50, out);
		return out.toByteArray();
	}

	/** A public post with its address shown, made through the server's actions, with some photos; returns its id. */
	private int post(String member, String text, int photos) throws Exception {
		// visble=1 and addreessVisble=1 make the post public with its address shown; the new id
		// comes back as baskId and links the uploads below to this post.
		int id = new JSONObject(get("page/wap/releaseBask?content=" + enc(text) + "&userId=" + member
				+ "&visble=1&addreessVisble=1&pos_x=31.2&pos_y=121.4&addreess=" + enc("我正在人民广场附近"), null)).getInt("baskId");
		for (int i = 0; i < photos; i++) {
			// Each photo gets its own temporary file, so several uploads never share a path.
			File f = tmp.newFile();
			// try-with-resources closes the stream before the upload reads the file, so the whole
			// PNG is on disk.
			try (FileOutputStream out = new FileOutputStream(f)) {
				out.write(png());
			}
			// baskId in the upload URL attaches the file to the post made above.
			UploadUtil.uploadFile(f, GetHttpDaoImpl.http_url + "page/wap/ajaxUpload?baskId=" + id);
		}
		return id;
	}

	private static void comment(int baskId, String member, String text) throws Exception {
		get("page/wap/saveBaskComment?baskId=" + baskId + "&userId=" + member + "&content=" + enc(text), null);
	}

	/** A member's own posts as the server lists them (page 1). */
	private static JSONArray postsOf(String member) throws Exception {
		// Only page 1; index 0 is the newest post, as the publishing tests show by reading their
		// latest post there.
		return new JSONObject(get("page/wap/baskInfo?userId=" + member + "&page=1", null)).getJSONArray("baskList");
	}



	/** The list row (after MyListView's header) showing the given feed position. */
	private static View row(ListView lv, int position) {
		// populateItems makes the shadow lay out rows from the adapter, so that getChildAt returns
		// real row views.
		shadowOf(lv).populateItems();
		// The +1 skips the header at child 0, and subtracting the first visible position maps a
		// feed position to a child index; for example, position 1 with first visible 0 gives child
		// 2.
		return lv.getChildAt(position + 1 - lv.getFirstVisiblePosition());
	}

	/** A row's comment count (which 0) or share count (which 1): the views whose ids are replaced by the post's id. */
	private static TextView count(View row, int which) {
		// Row layouts differ: post pages carry create_time and feed rows carry createDate, and
		// both helpers accept either.
		View date = row.findViewById(R.id.create_time); // a post page's row; a feed row has createDate
		// The counters are reached through the date view's parent because their ids change; which
		// 0 gives child 2 (comments) and which 1 gives child 4 (shares).
		return (TextView) ((ViewGroup) (date != null ? date : row.findViewById(R.id.createDate)).getParent()).getChildAt(2 + 2 * which);
	}

	/** The view shows a fetched picture, not the placeholder the app shows when the fetch fails. */
	private static void showsPicture(ImageView v) {
		// The tx drawable is what a failed fetch leaves in place, so a different width proves that
		// a fetched bitmap is shown; the drawable must be a BitmapDrawable or the cast throws.
		Bitmap placeholder = BitmapFactory.decodeResource(app().getResources(), R.drawable.tx);
		assertTrue(((BitmapDrawable) v.getDrawable()).getBitmap().getWidth() != placeholder.getWidth());
	}

	private static MyTrends myTrends(int rows) {
		// setup() runs the whole create, start and resume cycle, which starts the feed request.
		MyTrends t = Robolectric.buildActivity(MyTrends.class).setup().get();
		// rows must match the number of posts the feed will really hold, or this wait is never
		// satisfied.
		waitFor(() -> t.list.size() == rows);
		return t;
	}

	private static void scrollToEnd(AbsListView.OnScrollListener l, AbsListView lv) {
		// The count includes the list's header, as the listener sees it in a real list.
		int total = lv.getAdapter().getCount();
		// Reports the last item as the only visible one, the state reached when the user scrolls
		// to the bottom.
		l.onScroll(lv, total - 1, 1, total);
		// The idle state is sent after the position, which is the order a real scroll produces.
		l.onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	private static void touch(View v, int action, int y) {
		long t = SystemClock.uptimeMillis();
		// x is fixed at 100 and meta state is 0; only y varies between the steps of a gesture.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 100, y, 0));
	}

	/** Pulls MyListView down past its header and lets go. */
	private static void pullDown(ListView lv) {
		touch(lv, MotionEvent.ACTION_DOWN, 10);
		// A move of 1990 pixels, far beyond any header height, so the release counts as a full
		// pull.
		touch(lv, MotionEvent.ACTION_MOVE, 2000);
		touch(lv, MotionEvent.ACTION_UP, 2000);
	}

	/** Scrolls a post page's ScrollView to its bottom and touches it, as the user does to load the next page. */
	private static void touchBottom(ScrollView sv) {
		// Running the pending main-thread work first gives the ScrollView and its content measured
		// heights; otherwise the scroll distance below would be 0.
		shadowOf(Looper.getMainLooper()).idle();
		// Scrolls by content height minus viewport height; for example, 3000 and 800 give a scroll
		// of 2200, the bottom.
		sv.scrollTo(0, sv.getChildAt(0).getMeasuredHeight() - sv.getMeasuredHeight());
		// Only a DOWN event is sent, which is the touch these pages react to.
		touch(sv, MotionEvent.ACTION_DOWN, 10);
	}

	// ------------------------------------------------------------ jobs

	@Test
	public void myTrendsFeedShowsRowsPagesAndRefreshes() throws Exception {
		String me = loginAs("alice", "13800000001");
		String bob = other("bob", "13800000002");
		befriend(me, bob);
		for (int i = 0; i < 11; i++)
			post(bob, "帖子" + i, 0);
		// Made last, this post is the newest and becomes the top row, carrying one comment and two
		// photos.
		comment(post(bob, "有图", 2), me, "好看");
		MyTrends t = myTrends(10);
		ListView lv = t.findViewById(R.id.mylist);
		View top = row(lv, 0);
		assertEquals("bob", text(top, R.id.name));
		assertTrue(text(top, R.id.createDate).startsWith("今天 "));
		assertEquals("有图", text(top, R.id.info));
		assertEquals("我正在人民广场附近", text(top, R.id.adress));
		assertEquals("1", count(top, 0).getText().toString());
		assertEquals("0", count(top, 1).getText().toString());
		assertEquals("好看", text(top.findViewById(R.id.comments), R.id.msg));
		assertEquals("alice", text(top.findViewById(R.id.comments), R.id.name));
		ViewGroup pictures = (ViewGroup) ((ViewGroup) top.findViewById(R.id.images)).getChildAt(0);
		// Photo rows are three slots wide, so two photos leave one filler.
		assertEquals(3, ((ViewGroup) pictures.getChildAt(1)).getChildCount()); // two pictures and a filler

		scrollToEnd(t, lv);
		waitFor(() -> t.list.size() == 12);
		// Index 11 holds the oldest post, because pages arrive newest first.
		assertEquals("帖子0", t.list.get(11).getMessage());

		// A 13th post now exists, so a pull to refresh must drop back to one page of 10, headed by
		// this post.
		post(bob, "新的", 0);
		pullDown(lv);
		waitFor(() -> t.list.size() == 10 && "新的".equals(t.list.get(0).getMessage()));
	}

	@Test
	public void relatedFeedNeedsLoginAndTheHeaderRemembersTheChoice() throws Exception {
		AndIRelated out = Robolectric.buildActivity(AndIRelated.class).setup().get();
		// Logged out, the related feed shows the not-logged-in notice instead of rows.
		assertEquals("对不起您没有登录", text(out, R.id.requestInfo));
		scrollToEnd(out, out.findViewById(R.id.mylist));
		// Paging while logged out still shows the same notice.
		assertEquals("对不起您没有登录", text(out, R.id.requestInfo));

		String me = loginAs("alice", "13800000001");
		String bob = other("bob", "13800000002");
		befriend(me, bob);
		post(bob, "无关", 0);
		// Three kinds of posts: one unrelated, one alice commented on, and alice's own post shared
		// by bob.
		comment(post(bob, "我评论过", 0), me, "沙发");
		get("page/wap/saveBaskShare?baskId=" + post(me, "我的", 0) + "&userId=" + bob, null);
		// Builds MainActivity so that its static tab host exists before the header clicks.
		Robolectric.buildActivity(MainActivity.class).setup();
		// Alice's own feed holds four rows: bob's two posts, her own post, and bob's share of it.
		MyTrends trends = myTrends(4);
		trends.findViewById(R.id.title_text2).performClick();
		assertEquals(MainActivity.TAB_TAG_ANDIRELATED, MainActivity.mTabHost.getCurrentTabTag());
		// The header choice is stored as 1 under "myTrends"; the default of 0 makes a missing key
		// fail the check.
		assertEquals(1, app().getSharedPreferences("system_wobian", 0).getInt("myTrends", 0));
		AndIRelated related = Robolectric.buildActivity(AndIRelated.class).setup().get();
		// Only the share and the commented post count as related, so the unrelated post is left
		// out.
		waitFor(() -> related.list.size() == 2);
		assertEquals("我评论过", related.list.get(1).getMessage());
		View share = row(related.findViewById(R.id.mylist), 0);
		assertEquals("分享:", text(share, R.id.transmit));
		assertEquals("alice", text(share, R.id.transmitMsg));
		related.findViewById(R.id.title_text).performClick();
		assertEquals(MainActivity.TAB_TAG_MY_TRENDS, MainActivity.mTabHost.getCurrentTabTag());
		// Here the default is 1, the opposite of the expected value, for the same reason.
		assertEquals(0, app().getSharedPreferences("system_wobian", 0).getInt("myTrends", 1));
	}

	@Test
	public void sharingRaisesTheSharedRowAndOwnPostsAreRefused() throws Exception {
		String me = loginAs("alice", "13800000001");
		String bob = other("bob", "13800000002");
		befriend(me, bob);
		post(bob, "第一", 0);
		post(bob, "第二", 0);
		MyTrends t = myTrends(2);
		ListView lv = t.findViewById(R.id.mylist);
		// Sharing updates the row's counter in place without a reload; rows are fetched again
		// before each check.
		count(row(lv, 0), 1).performClick();
		assertEquals("分享成功", dialogMessage());
		assertEquals("1", count(row(lv, 0), 1).getText().toString());
		count(row(lv, 1), 1).performClick();
		assertEquals("分享成功", dialogMessage());
		assertEquals("1", count(row(lv, 1), 1).getText().toString());
		// Sharing the second row leaves the first row's count unchanged.
		assertEquals("1", count(row(lv, 0), 1).getText().toString());
		JSONArray bobs = postsOf(bob);
		assertEquals(1, bobs.getJSONObject(0).getInt("baskSharetimes"));
		assertEquals(1, bobs.getJSONObject(1).getInt("baskSharetimes"));

		// My own posts (the two shares) cannot be shared again.
		MyPYOGAActivity mine = Robolectric.buildActivity(MyPYOGAActivity.class).setup().get();
		LinearLayout flayout = mine.findViewById(R.id.flayout);
		waitFor(() -> flayout.getChildCount() == 2);
		count(flayout.getChildAt(0), 1).performClick();
		// Sharing her own post is refused, and neither the screen counter nor the server's
		// baskSharetimes changes.
		assertEquals("不可以分享自己的晒一晒", dialogMessage());
		assertEquals("0", count(flayout.getChildAt(0), 1).getText().toString());
		assertEquals(0, postsOf(me).getJSONObject(0).getInt("baskSharetimes"));
	}

	@Test
	public void commentHeadsTheRowAndAllCommentsPage() throws Exception {
		String me = loginAs("alice", "13800000001");
		String bob = other("bob", "13800000002");
		befriend(me, bob);
		int id = post(bob, "求评论", 0);
		// Eleven earlier comments plus the one sent below make 12, so the comments page loads 10
		// and then 2.
		for (int i = 0; i < 11; i++)
			comment(id, bob, "旧评论" + i);
		MyTrends t = myTrends(1);
		ListView lv = t.findViewById(R.id.mylist);
		count(row(lv, 0), 0).performClick();
		Intent ask = started(t);
		// The comment button starts the send screen with the post id as "commentId".
		assertEquals(id, ask.getIntExtra("commentId", 0));
		SendCommentsActivity send = open(SendCommentsActivity.class, ask);
		((TextView) send.findViewById(R.id.editText)).setText("说得好 赞");
		send.findViewById(R.id.button).performClick();
		waitFor(send::isFinishing);
		// Robolectric does not pass results between separately built activities, so the send
		// screen's result is handed back by hand; that result is what updates the row.
		shadowOf(t).receiveResult(ask, shadowOf(send).getResultCode(), shadowOf(send).getResultIntent());
		View top = row(lv, 0);
		assertEquals("12", count(top, 0).getText().toString());
		// The newest comment heads the row's comment preview.
		assertEquals("说得好 赞", text(top.findViewById(R.id.comments), R.id.msg));

		((ViewGroup) top.findViewById(R.id.comments)).getChildAt(0).performClick();
		Intent all = started(t);
		// Tapping a comment opens the full list with type 1.
		assertEquals(1, all.getIntExtra("type", 0));
		CommentsActivity list = open(CommentsActivity.class, all);
		waitFor(() -> list.list.size() == 10);
		assertEquals("12", text(list, R.id.commentCount));
		scrollToEnd(list, list.findViewById(R.id.listView));
		waitFor(() -> list.list.size() == 12);
		// Index 11, the last entry, is the comment just sent, so this list runs oldest first.
		assertEquals("说得好 赞", list.list.get(11).get("comment_content"));

		// With the server down, sending shows the failure message, and the screen stays open with
		// the text kept.
		server.stop(); // a failed send says so and keeps the text on screen
		SendCommentsActivity again = open(SendCommentsActivity.class, ask);
		((TextView) again.findViewById(R.id.editText)).setText("再说一句");
		again.findViewById(R.id.button).performClick();
		assertEquals("对不起,评论失败", dialogMessage());
		assertFalse(again.isFinishing());
	}

	@Test
	public void personsPostsOpenFromTheProfileAndPage() throws Exception {
		String me = loginAs("alice", "13800000001");
		String bob = other("bob", "13800000002");
		befriend(me, bob);
		for (int i = 0; i < 12; i++)
			post(bob, "帖子" + i, 0);
		Intent i = new Intent(app(), PersonInformActivity.class).putExtra("personId", Integer.parseInt(bob));
		PersonInformActivity profile = Robolectric.buildActivity(PersonInformActivity.class, i).setup().get();
		// The profile shows the loading text until its data arrives, and only then can its post
		// link be used.
		waitFor(() -> !"加载中...".equals(text(profile, R.id.pyoga_count)));
		profile.findViewById(R.id.person_pyoga).performClick();
		PersonPYOGAActivity person = follow(profile, PersonPYOGAActivity.class);
		LinearLayout flayout = person.findViewById(R.id.flayout);
		// Twelve posts come as a first page of 10, newest first; touching the bottom brings the
		// other 2.
		waitFor(() -> flayout.getChildCount() == 10);
		assertEquals("帖子11", text(flayout.getChildAt(0), R.id.message));
		touchBottom(person.findViewById(R.id.scrollview));
		waitFor(() -> flayout.getChildCount() == 12);
		assertEquals("帖子0", text(flayout.getChildAt(11), R.id.message));

		count(flayout.getChildAt(0), 1).performClick();
		// The share counter updates on the post page before the confirmation is read.
		assertEquals("1", count(flayout.getChildAt(0), 1).getText().toString());
		assertEquals("分享成功", dialogMessage());
		assertEquals(1, postsOf(bob).getJSONObject(0).getInt("baskSharetimes"));

		count(flayout.getChildAt(0), 0).performClick();
		Intent ask = started(person);
		SendCommentsActivity send = open(SendCommentsActivity.class, ask);
		((TextView) send.findViewById(R.id.editText)).setText("不错");
		send.findViewById(R.id.button).performClick();
		waitFor(send::isFinishing);
		shadowOf(person).receiveResult(ask, shadowOf(send).getResultCode(), shadowOf(send).getResultIntent());
		// After the result is handed back, the post page's comment counter and preview show the
		// new comment.
		assertEquals("1", count(flayout.getChildAt(0), 0).getText().toString());
		assertEquals("不错", text(flayout.getChildAt(0), R.id.msg));
	}

	@Test
	public void myPostsReloadAfterPublishing() throws Exception {
		String me = loginAs("alice", "13800000001");
		post(me, "旧的", 0);
		MyWobian wobian = Robolectric.buildActivity(MyWobian.class).setup().get();
		wobian.findViewById(R.id.my_button2).performClick();
		// Builds the page from the intent MyWobian started, so it gets the same extras a real tap
		// would give.
		ActivityController<MyPYOGAActivity> c = Robolectric.buildActivity(MyPYOGAActivity.class, started(wobian)).setup();
		MyPYOGAActivity mine = c.get();
		LinearLayout flayout = mine.findViewById(R.id.flayout);
		waitFor(() -> flayout.getChildCount() == 1);
		mine.findViewById(R.id.send_pyoga).performClick();
		ReleasePYOGAActivity release = follow(mine, ReleasePYOGAActivity.class);
		((TextView) release.findViewById(R.id.message)).setText("新的");
		release.findViewById(R.id.title_button).performClick();
		assertEquals("发送成功", dialogMessage());
		// Pausing and resuming the page after publishing reloads it; the new post comes first.
		c.pause().resume();
		waitFor(() -> flayout.getChildCount() == 2);
		assertEquals("新的", text(flayout.getChildAt(0), R.id.message));
	}

	@Test
	public void publishUploadsAlbumAndCameraPhotosAndTheFeedShowsThem() throws Exception {
		String me = loginAs("alice", "13800000001");
		ReleasePYOGAActivity release = Robolectric.buildActivity(ReleasePYOGAActivity.class).setup().get();
		release.findViewById(R.id.title_button).performClick();
		// An empty message is refused before anything is uploaded.
		assertEquals("内容不能为空", dialogMessage());

		Uri uri = Uri.parse("content://media/external/images/media/7");
		// Gives the content resolver a PNG stream for the album uri, so the album branch can read
		// a real image.
		shadowOf(app().getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(png()));
		// The add button is the first child of the first row of pictures_layout.
		View add = ((ViewGroup) ((ViewGroup) release.findViewById(R.id.pictures_layout)).getChildAt(0)).getChildAt(0);
		for (int which = 0; which < 2; which++) {
			add.performClick();
			// Dialog item 0 chooses the album and item 1 the camera; the loop runs both.
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(which);
			Intent ask = started(release);
			PhotoGraphActivity photo = open(PhotoGraphActivity.class, ask);
			Intent pick = started(photo);
			// The album returns a uri as data, and the camera returns a bitmap in the "data"
			// extra.
			Intent data = which == 0 ? new Intent().setData(uri) : new Intent().putExtra("data", Bitmap.createBitmap(6, 6, Bitmap.Config.ARGB_8888));
			shadowOf(photo).receiveResult(pick, Activity.RESULT_OK, data);
			// PhotoGraphActivity finishes as soon as it has a picture, and its result is passed
			// back to the release screen on the next line.
			assertTrue(photo.isFinishing());
			shadowOf(release).receiveResult(ask, shadowOf(photo).getResultCode(), shadowOf(photo).getResultIntent());
		}
		// listPhotos is static, so it carries the two picked photos between the screens.
		assertEquals(2, ReleasePYOGAActivity.listPhotos.size());

		((TextView) release.findViewById(R.id.message)).setText("晒图");
		release.findViewById(R.id.title_button).performClick();
		// Waits until the progress dialog is shown before reading the result message.
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.progressBar) != null);
		assertEquals("上传成功", dialogMessage());
		// The "bask" preferences record 2 under baskCount after the upload.
		assertEquals(2, app().getSharedPreferences("bask", 0).getInt("baskCount", 0));
		JSONObject mine = postsOf(me).getJSONObject(0);
		assertEquals("晒图", mine.getString("baskContent"));
		// The server holds two small image paths for the post.
		assertEquals(2, mine.getJSONArray("imagePathMin").length());

		MyTrends t = myTrends(1);
		assertEquals(2, t.list.get(0).getListImages().size());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void aPictureOpensThePagerAtItAndAnAvatarOpensTheViewer() throws Exception {
		String me = loginAs("alice", "13800000001");
		String bob = other("bob", "13800000002");
		befriend(me, bob);
		// Three photos fill a whole row, so it has no filler.
		post(bob, "三张", 3);
		MyTrends t = myTrends(1);
		ViewGroup pictures = (ViewGroup) ((ViewGroup) row(t.findViewById(R.id.mylist), 0).findViewById(R.id.images)).getChildAt(0);
		((ViewGroup) pictures.getChildAt(1)).getChildAt(1).performClick();
		ViewPagerActivity pager = follow(t, ViewPagerActivity.class);
		MyViewPager vp = (MyViewPager) ((ViewGroup) pager.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(3, ((ViewGroup) pictures.getChildAt(1)).getChildCount()); // a full row, no filler
		assertEquals(3, vp.getChildCount());
		waitFor(() -> vp.getWidth() > 0);
		// A scroll of exactly one page width means the pager opened at the second of the three
		// pages.
		assertEquals(vp.getWidth(), vp.getScrollX()); // at the second picture
		assertSame(vp.getChildAt(1), ViewPagerActivity.image);
		showsPicture(ViewPagerActivity.image);
		// the ring of 20 pooled views takes back an earlier row's first picture, not its neighbours
		ViewGroup earlier = (ViewGroup) ((ViewGroup) ((ViewGroup) t.ma.getView(0, null, null).findViewById(R.id.images)).getChildAt(0)).getChildAt(1);
		// The first call took 3 pooled views, and six more calls take 18, making 21, one past the
		// 20-view ring, so the earlier row's first picture is taken back.
		for (int k = 0; k < 6; k++)
			t.ma.getView(0, null, null);
		assertEquals(2, earlier.getChildCount());
		// a picture is cached under its own name; one that cannot be written is not returned as saved
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		MyGetImageThread.getImage(app(), "seed/shopname.png");
		// The cache file keeps the picture's name from its last path segment and stores it under
		// temp/ with the .wbw extension.
		assertTrue(new File(FileUtil.imageFilePath + "temp/shopname.wbw").exists());
		FileUtil.imageFilePath = tmp.getRoot() + "/none/";
		// The folder "none" does not exist, so saving fails and the call returns null.
		assertNull(FileUtil.saveMyBitmap("1", Bitmap.createBitmap(6, 6, Bitmap.Config.ARGB_8888)));
		// Restores the test folder for the rest of the test.
		FileUtil.imageFilePath = tmp.getRoot() + "/";

		Intent i = new Intent(app(), PersonInformActivity.class).putExtra("personId", Integer.parseInt(bob));
		PersonInformActivity profile = Robolectric.buildActivity(PersonInformActivity.class, i).setup().get();
		waitFor(() -> !"加载中...".equals(text(profile, R.id.pyoga_count)));
		profile.findViewById(R.id.tx).performClick();
		ImageViewActivity viewer = follow(profile, ImageViewActivity.class);
		View shown = ((ViewGroup) viewer.findViewById(android.R.id.content)).getChildAt(0);
		// The avatar viewer's content view is a MyImageView showing the fetched picture rather
		// than the placeholder.
		assertTrue(shown instanceof MyImageView);
		showsPicture((ImageView) shown);
	}

	// ------------------------------------------------------------ rules

	@Test
	public void feedPagingAsksOncePerPendingPageFromTheFirstAfterALoginAndAFailedRefreshKeepsTheRows() throws Exception {
		ActivityController<MyTrends> c = Robolectric.buildActivity(MyTrends.class).setup();
		MyTrends t = c.get();
		ListView lv = t.findViewById(R.id.mylist);
		// Paging while logged out must let isLoadingPage become false again; otherwise later
		// paging is blocked.
		scrollToEnd(t, lv);
		waitFor(() -> !t.isLoadingPage);
		String me = loginAs("alice", "13800000001");
		for (int i = 0; i < 25; i++)
			post(me, "帖子" + i, 0);
		// Resuming after login loads the first page from scratch.
		c.pause().resume();
		waitFor(() -> t.list.size() == 10);
		scrollToEnd(t, lv);
		// Two paging requests in a row, with one page pending, end at 20 rows.
		scrollToEnd(t, lv);
		waitFor(() -> t.list.size() == 20);
		// Page 1 holds posts 24 to 15, so page 2 starts at index 10 with post 14.
		assertEquals("帖子14", t.list.get(10).getMessage());
		scrollToEnd(t, lv);
		// The third page holds the last five posts, posts 4 to 0.
		waitFor(() -> t.list.size() == 25);
		assertEquals("帖子0", t.list.get(24).getMessage());

		server.stop();
		pullDown(lv);
		// A failed refresh still resets the header to show its last-update text.
		waitFor(() -> text(lv, R.id.head_lastUpdatedTextView).startsWith("最近更新"));
		assertEquals(25, t.list.size());
		// The 25 rows stay on screen, with post 24 still on top.
		assertEquals("帖子24", text(row(lv, 0), R.id.info));
	}

	@Test
	public void sharePostsNameTheAuthorAndOtherRowsDropTheLabel() throws Exception {
		String me = loginAs("alice", "13800000001");
		String bob = other("bob", "13800000002");
		befriend(me, bob);
		int id = post(bob, "原帖", 0);
		get("page/wap/saveBaskShare?baskId=" + id + "&userId=" + me, null);
		MyTrends t = myTrends(2);
		ListView lv = t.findViewById(R.id.mylist);
		View share = row(lv, 0);
		assertEquals("分享:", text(share, R.id.transmit));
		// A share row names the original author, bob, not the member who shared it.
		assertEquals("bob", text(share, R.id.transmitMsg));
		share.findViewById(R.id.transmitMsg).performClick();
		// Tapping the author's name starts a screen with personId as a string extra.
		assertEquals(bob, started(t).getStringExtra("personId"));
		// Reuses the share row's view for the original post at position 1.
		View recycled = t.ma.getView(1, share, lv);
		assertEquals("原帖", text(recycled, R.id.info));
		assertEquals("", text(recycled, R.id.transmit));
		// Both share labels are cleared to empty, so no label is left over from the reused view.
		assertEquals("", text(recycled, R.id.transmitMsg));
	}

	@Test
	public void postPagesFillTheLastPhotoRowAndKeepEntriesWithoutCommentsOrPhotos() throws Exception {
		String me = loginAs("alice", "13800000001");
		post(me, "两张", 2);
		// A plain Activity is enough, because the services fill any LinearLayout they are given.
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		LinearLayout mine = new LinearLayout(a), person = new LinearLayout(a);
		MyPYOGAServiceImpl my = new MyPYOGAServiceImpl(a);
		PersonPYOGServiceImpl ps = new PersonPYOGServiceImpl(a);
		// Arguments: container, member id, page 1, false; both services fetch the same member's
		// posts.
		my.getData(mine, Integer.parseInt(me), 1, false);
		ps.getData(person, Integer.parseInt(me), 1, false);
		waitFor(() -> mine.getChildCount() == 1 && person.getChildCount() == 1);
		ViewGroup pictures = mine.getChildAt(0).findViewById(R.id.images);
		// Two photos in a three-slot row leave one filler, just as in the feed.
		assertEquals(3, ((ViewGroup) pictures.getChildAt(1)).getChildCount()); // two pictures and a filler

		Message m = new Message();
		m.arg1 = 1;
		// A hand-made reply whose post has only baskId and baskContent, with no photo or comment
		// arrays.
		m.obj = new JSONObject().put("baskList", new JSONArray().put(new JSONObject().put("baskId", 9).put("baskContent", "没有数组"))).toString();
		my.requestData(m);
		ps.requestData(m);
		// The bare post is still added as a second entry on both pages.
		assertEquals("没有数组", text(mine.getChildAt(1), R.id.message));
		assertEquals("没有数组", text(person.getChildAt(1), R.id.message));
	}

	@Test
	public void commentListsReadAnObjectReplyAsWellAsAnArray() throws Exception {
		// Type 1 with no post id; the page settles on a count of "0".
		CommentsActivity list = Robolectric.buildActivity(CommentsActivity.class, new Intent().putExtra("type", 1)).setup().get();
		waitFor(() -> "0".equals(text(list, R.id.commentCount)));
		Message m = new Message();
		m.arg1 = 1;
		m.obj = new JSONObject().put("comment_count", 3).put("comment_list", new JSONArray()
				.put(new JSONObject().put("userName", "bob").put("content", "对象").put("createTime", "2001-02-03 04:05:06"))).toString();
		new CommentsServiceImpl(list).requestData(m);
		// The count comes from comment_count (3), not from the length of the list (1).
		assertEquals("3", text(list, R.id.commentCount));
		assertEquals("对象", list.list.get(0).get("comment_content"));
		// Seconds are dropped from the time: "2001-02-03 04:05:06" becomes "2001-02-03 04:05".
		assertEquals("2001-02-03 04:05", list.list.get(0).get("comment_date"));
	}

	@Test
	public void releasePickersHideTheAddressAndKeepThePostFromFriends() throws Exception {
		String me = loginAs("alice", "13800000001");
		String bob = other("bob", "13800000002");
		befriend(me, bob);
		// Stores the current address that the release screen publishes.
		app().getSharedPreferences("city", 0).edit().putString("my_adreess", "人民广场").commit();
		// Pass 0 keeps the defaults (public, address shown); pass 1 switches both pickers to their
		// second option.
		for (int hidden = 0; hidden < 2; hidden++) {
			ReleasePYOGAActivity release = Robolectric.buildActivity(ReleasePYOGAActivity.class).setup().get();
			if (hidden == 1)
				for (int picker : new int[] { R.id.isShare, R.id.isShow }) {
					release.findViewById(picker).performClick();
					shadowOf(Looper.getMainLooper()).idle();
					// Scrolling each picker by one entry height (tvHight) moves it to the second
					// option before confirming.
					release.findViewById(R.id.criteria_scrollview1).scrollTo(0, CriteriaQueryView.tvHight);
					release.findViewById(R.id.criteria_ok).performClick();
				}
			assertEquals(hidden == 1 ? "仅自己可见" : "公开", text(release, R.id.isShareT));
			assertEquals(hidden == 1 ? "隐藏" : "显示", text(release, R.id.isShowT));
			((TextView) release.findViewById(R.id.message)).setText("第" + hidden);
			release.findViewById(R.id.title_button).performClick();
			assertEquals("发送成功", dialogMessage());
		}
		JSONArray mine = postsOf(me);
		// The newest post, the hidden one, was stored with an empty address.
		assertEquals("", mine.getJSONObject(0).getString("addreess"));
		// The public post's address reads "我正在人民广场附近", though the stored preference was "人民广场".
		assertEquals("我正在人民广场附近", mine.getJSONObject(1).getString("addreess"));
		JSONArray bobsFeed = new JSONObject(get("page/wap/dynamicInfo?userId=" + bob + "&page=1", null)).getJSONArray("baskList");
		// Bob's feed contains only the public post; the one only alice may see is left out.
		assertEquals(1, bobsFeed.length());
		assertEquals("第0", bobsFeed.getJSONObject(0).getString("baskContent"));
	}
}

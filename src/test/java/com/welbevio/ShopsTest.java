/*
 * Drives the shop-finding screens end to end under Robolectric: each test builds an activity,
 * clicks its views, takes the intent it starts and builds the next activity from that intent, then
 * checks texts against what the server returns for shops, comments and orders. Tests share a
 * static map manager, set before each test and cleared after, plus the "city" and "location"
 * preference files that locateInShanghai fills and SQLite tables read through count. Many screens
 * load in the background, so a test first waits on a visible sign of the answer, such as a
 * non-empty result line or a list size, and only then asserts. The helpers at the end open
 * categories, maps and shops, and work the criteria picker by scrolling its columns to a row and
 * confirming.
 */
package com.welbevio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Point;
import android.location.LocationManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.MapView;
import com.baidu.mapapi.TransitOverlay;
import com.welbevio.activity.CommentsActivity;
import com.welbevio.activity.MainActivity;
import com.welbevio.activity.MapDemoActivity;
import com.welbevio.activity.MyMapActivity;
import com.welbevio.activity.R;
import com.welbevio.activity.address.PersonInformActivity;
import com.welbevio.activity.order.MyOrderActivity;
import com.welbevio.activity.serchwobian.CutCity2Activity;
import com.welbevio.activity.serchwobian.CutCityActivity;
import com.welbevio.activity.serchwobian.GoodsDetailActivity;
import com.welbevio.activity.serchwobian.OnPlayPersonActivity;
import com.welbevio.activity.serchwobian.SearchShopsActivity;
import com.welbevio.activity.serchwobian.ShopDetailsActivity;
import com.welbevio.activity.serchwobian.ShopsBusActivity;
import com.welbevio.activity.serchwobian.ShopsInformActivity;
import com.welbevio.activity.serchwobian.ShopsListActivity;
import com.welbevio.activity.serchwobian.ShopsSpecialtyActivity;
import com.welbevio.activity.serchwobian.ShopsSpecialtyBrowseActivity;
import com.welbevio.activity.tabs.SerchWobian;
import com.welbevio.bean.Goods;
import com.welbevio.bean.MyLocation;
import com.welbevio.dao.impl.GetHttpDaoImpl;
import com.welbevio.dao.impl.SqliteControll;
import com.welbevio.service.impl.MyOrderServiceImpl;
import com.welbevio.service.impl.ShopsListServiceImpl;
import com.welbevio.util.MyItemizedOverlay;
import com.welbevio.widget.CriteriaQueryView;

/** Shop jobs: city, category list, paging, filters and sort, keyword search, map, details, notice, who is here, route, specialities, comments. */
public class ShopsTest extends AppTestCase {

	/** The map screens share the manager that MainActivity makes at start. */
	@Before
	public void mapManager() {
		// These tests open the map screens without starting MainActivity, so the static field it
		// would fill is set here.
		MainActivity.mBMapMan = new BMapManager(app());
	}

	@After
	public void noMapManager() {
		// Cleared so the static field keeps no manager built on this test's application once the
		// test is over.
		MainActivity.mBMapMan = null;
	}

	@Test
	public void cityPickedInProvinceShowsOnTab() {
		// The controller is kept so the tab can later be paused and resumed, which is when it
		// shows the newly chosen city.
		ActivityController<SerchWobian> tabc = Robolectric.buildActivity(SerchWobian.class).setup();
		SerchWobian tab = tabc.get();
		tab.findViewById(R.id.title_button).performClick();
		Intent i = nextStarted(tab);
		assertEquals(CutCityActivity.class.getName(), i.getComponent().getClassName());
		CutCityActivity cut = Robolectric.buildActivity(CutCityActivity.class, i).setup().get();
		// clickText matches a row by its first TextView, so the province is found by the name it
		// shows.
		clickText(cut.findViewById(R.id.provinces), "广东");
		i = nextStarted(cut);
		assertEquals("广东", i.getStringExtra("provinceName"));
		CutCity2Activity cut2 = Robolectric.buildActivity(CutCity2Activity.class, i).setup().get();
		clickText(cut2.findViewById(R.id.citys), "深圳");
		// Picking a city finishes both picker screens, taking the user straight back to the tab.
		assertTrue(cut.isFinishing() && cut2.isFinishing());
		// The choice lands in preference file "city" under "my_city", which the tab reads back on
		// resume.
		assertEquals("深圳", prefs("city", "my_city"));
		tabc.pause().resume();
		assertEquals("深圳", text(tab, R.id.title_button_text));
	}

	@Test
	public void citySearchByPinyinPicksCity() {
		CutCityActivity cut = Robolectric.buildActivity(CutCityActivity.class).setup().get();
		((TextView) cut.findViewById(R.id.serch_text)).setText("hangzhou");
		ViewGroup rows = cut.findViewById(R.id.provinces);
		assertEquals(1, rows.getChildCount());
		clickText(rows, "杭州");
		assertEquals("杭州", prefs("city", "my_city"));
		assertTrue(cut.isFinishing());
	}

	@Test
	public void currentPositionStoresTheLocatedCity() {
		// my_city and local_city are set to different cities so the test can tell which one
		// "current position" copies.
		app().getSharedPreferences("city", 0).edit().putString("my_city", "上海").putString("local_city", "北京").commit();
		CutCityActivity cut = Robolectric.buildActivity(CutCityActivity.class).setup().get();
		assertEquals("北京", text(cut, R.id.my_location_text));
		cut.findViewById(R.id.current_position).performClick();
		assertEquals("北京", prefs("city", "my_city"));
	}

	@Test
	public void categoryTileListsNearbyShops() {
		locateInShanghai();
		// Tile imv1 opens its category; the second list button then shows that category's name.
		ShopsListActivity list = openCategory(R.id.imv1);
		// The server has two shops of this category for the located city.
		assertEquals("搜到共2个结果", text(list, R.id.serch_result));
		assertEquals("我要吃", text(list, R.id.list_button2));
		View row = row(list, 0);
		assertEquals("1", text(row, R.id.list_num));
		assertEquals("沪味小馆(人民广场店)", text(row, R.id.shops_name));
		assertEquals("本帮菜", text(row, R.id.shops_type));
		// The distance is worked out from the stored location, so only its form is checked, for
		// example "距我120米".
		assertTrue(text(row, R.id.shops_need_me).matches("距我\\d+米"));
		row = row(list, 1);
		assertEquals("2", text(row, R.id.list_num));
		assertEquals("黄河路生煎铺", text(row, R.id.shops_name));
		// With comments present, the second row's comment line shows a comment's text.
		assertEquals("生煎底很脆，汤汁多，小心烫嘴。", text(row, R.id.shops_comments));
	}

	@Test
	public void categoryWithoutShopsSaysNoResults() {
		locateInShanghai();
		// A category with no shops uses a different wording for zero than the "搜到共N个结果" form.
		ShopsListActivity list = openCategory(R.id.imv7);
		assertEquals("搜到0条结果", text(list, R.id.serch_result));
	}

	@Test
	public void rowOfAShopWithoutCommentsShowsItsAddress() {
		locateInShanghai();
		ShopsListActivity list = openCategory(R.id.imv8);
		// A shop with no comments shows its address in the comment line instead.
		assertEquals("城市观光巴士(人民广场站)", text(row(list, 0), R.id.shops_name));
		assertEquals("黄浦区人民大道200号", text(row(list, 0), R.id.shops_comments));
	}

	@Test
	public void listWithoutServerSaysNetworkError() {
		locateInShanghai();
		// With the server stopped before the list opens, its request fails and the result line
		// reports a network error rather than a count.
		server.stop();
		ShopsListActivity list = openCategory(R.id.imv1);
		assertEquals("网络错误", text(list, R.id.serch_result));
	}

	@Test
	public void keywordSearchListsMatchesInAllAreas() {
		locateInShanghai();
		SearchShopsActivity search = Robolectric.buildActivity(SearchShopsActivity.class).setup().get();
		// Searching with empty input shows a dialog instead of starting the list.
		search.findViewById(R.id.button).performClick();
		assertEquals("对不起您输入的为空", dialogMessage());
		((TextView) search.findViewById(R.id.editText)).setText("江南 人家");
		search.findViewById(R.id.button).performClick();
		Intent i = nextStarted(search);
		// The keyword is passed on as typed, inner space included.
		assertEquals("江南 人家", i.getStringExtra("keyWord"));
		ShopsListActivity list = Robolectric.buildActivity(ShopsListActivity.class, i).setup().get();
		waitFor(() -> text(list, R.id.serch_result).length() > 0);
		assertEquals("搜到共1个结果", text(list, R.id.serch_result));
		// A keyword search is not bound to an area, so the area button reads "全部地区".
		assertEquals("全部地区", text(list, R.id.list_button1));
		assertEquals("江南人家(陆家嘴店)", text(row(list, 0), R.id.shops_name));
	}

	@Test
	public void searchHistoryKeepsEachTextOnceSearchesAgainAndClears() {
		ActivityController<SearchShopsActivity> c = Robolectric.buildActivity(SearchShopsActivity.class).setup();
		SearchShopsActivity search = c.get();
		// The third text repeats the first, so history must keep "生煎" once: two keywords plus the
		// clear row make 3 items.
		for (String t : new String[] { "生煎", "老'店", "生煎" }) {
			((TextView) search.findViewById(R.id.editText)).setText(t);
			search.findViewById(R.id.button).performClick();
		}
		// Drops the intents the three searches started, so the next one read comes from the
		// history click.
		shadowOf(search).clearNextStartedActivities();
		// The history list is reloaded when the screen resumes.
		c.pause().resume();
		ListView history = search.findViewById(R.id.listView);
		assertEquals(3, history.getAdapter().getCount());
		// The apostrophe must survive the round trip through the history table.
		assertEquals("老'店", text(history.getAdapter().getView(0, null, history), R.id.textView));
		// The last row is the clear action, not a keyword.
		assertEquals("清空历史记录", text(history.getAdapter().getView(2, null, history), R.id.textView));
		// Position 1 is a keyword row; clicking it searches that keyword again.
		history.performItemClick(null, 1, 1);
		assertEquals("生煎", nextStarted(search).getStringExtra("keyWord"));
		// Position 2 is the clear row; it empties both the adapter and the table.
		history.performItemClick(null, 2, 2);
		assertEquals(0, history.getAdapter().getCount());
		assertEquals(0, count("history_search"));
	}

	@Test
	public void scrollingToTheEndLoadsTheNextPage() throws Exception {
		locateInShanghai();
		// Ten copies of shop 1 plus the category's two shops make 12 results, more than the first
		// page of 10 rows.
		addCopiesOfShop(1, 10);
		ShopsListActivity list = openCategory(R.id.imv1);
		assertEquals("搜到共12个结果", text(list, R.id.serch_result));
		assertEquals(10, list.getListAdapter().getCount());
		ListView lv = list.getListView();
		// The list's scroll listener is a private field of AbsListView, read by reflection so an
		// end-of-list scroll can be fed to it directly.
		AbsListView.OnScrollListener scroll = ReflectionHelpers.getField(lv, "mOnScrollListener");
		// First visible 0, 10 visible, 10 in total: the last row is on screen, which together with
		// the idle state asks for the next page.
		scroll.onScroll(lv, 0, 10, 10);
		scroll.onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		// Waits until both extra rows are in and the loading footer has been taken away.
		waitFor(() -> list.getListAdapter().getCount() == 12 && list.findViewById(R.id.loading2) == null);
		assertEquals("12", text(row(list, 11), R.id.list_num));
		// Row 3 is made the first visible one so the map can be checked to focus on that shop.
		lv.setSelection(3);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(3, lv.getFirstVisiblePosition());
		openMap(list);
		assertEquals(text(row(list, 3), R.id.shops_name), text(MyMapActivity.mPopView, R.id.title));
	}

	@Test
	public void areaPickerNarrowsToADistrictThenToMyPositionRadius() {
		locateInShanghai();
		ShopsListActivity list = openCategory(R.id.imv1);
		list.findViewById(R.id.list_button1).performClick();
		// pickerRow skips the column's leading children, so row 1 here is the current-position
		// entry.
		assertEquals("我的当前位置", pickerRow(list, 1));
		// Row 4 of the area column is the 徐家汇 district, which narrows the list to one shop.
		pick(list, R.id.criteria_scrollview1, 4);
		assertEquals("徐家汇", text(list, R.id.list_button1));
		// pick blanked the result line, so a non-empty text means the new results have arrived.
		waitForRefresh(list);
		assertEquals("搜到共1个结果", text(list, R.id.serch_result));
		assertEquals("粤味轩(徐家汇店)", text(row(list, 0), R.id.shops_name));
		list.findViewById(R.id.list_button1).performClick();
		// Scrolling to row 1 fills the second column with radius choices, which arrive later,
		// hence the wait.
		scrollTo(list, R.id.criteria_scrollview1, 1);
		ViewGroup son = list.findViewById(R.id.son_list);
		waitFor(() -> son.getChildCount() > 0);
		// Row 3 of the radius column is 5000 m; the chosen radius is kept in a static field of the
		// list service.
		pick(list, R.id.criteria_scrollview2, 3);
		assertEquals("附近5000米", text(list, R.id.list_button1));
		waitForRefresh(list);
		assertEquals(5000, ShopsListServiceImpl.radius);
		// A 5000 m circle around the stored position takes in three shops.
		assertEquals("搜到共3个结果", text(list, R.id.serch_result));
	}

	@Test
	public void categoryPickerRefreshesInAnotherCity() {
		locateInShanghai();
		// With the chosen city not the located one, the list covers the whole city and the area
		// picker offers its districts instead of the current position.
		app().getSharedPreferences("city", 0).edit().putString("my_city", "北京").commit();
		ShopsListActivity list = openCategory(R.id.imv1);
		assertEquals("全部地区", text(list, R.id.list_button1));
		assertEquals("京味烤鸭(三里屯店)", text(row(list, 0), R.id.shops_name));
		list.findViewById(R.id.list_button1).performClick();
		assertEquals("朝阳区", pickerRow(list, 1));
		// Cancel closes the picker without a refresh, so the category picker can be opened next.
		list.findViewById(R.id.criteria_cancel).performClick();
		list.findViewById(R.id.list_button2).performClick();
		// Row 1 of the category column is another category, 我要玩.
		pick(list, R.id.criteria_scrollview1, 1);
		assertEquals("我要玩", text(list, R.id.list_button2));
		waitForRefresh(list);
		assertEquals("搜到共1个结果", text(list, R.id.serch_result));
		assertEquals("光影影城(中关村店)", text(row(list, 0), R.id.shops_name));
	}

	@Test
	public void sortPickerRefreshesAKeywordSearch() {
		locateInShanghai();
		// A keyword intent opened directly; "店" matches three shops.
		Intent i = new Intent(app(), ShopsListActivity.class).putExtra("keyWord", "店");
		ShopsListActivity list = Robolectric.buildActivity(ShopsListActivity.class, i).setup().get();
		waitFor(() -> text(list, R.id.serch_result).length() > 0);
		assertEquals("搜到共3个结果", text(list, R.id.serch_result));
		assertEquals("沪味小馆(人民广场店)", text(row(list, 0), R.id.shops_name));
		list.findViewById(R.id.list_button3).performClick();
		// Row 1 of the sort column reorders the same three shops, changing the first and last
		// rows.
		pick(list, R.id.criteria_scrollview1, 1);
		waitForRefresh(list);
		assertEquals("江南人家(陆家嘴店)", text(row(list, 0), R.id.shops_name));
		assertEquals("粤味轩(徐家汇店)", text(row(list, 2), R.id.shops_name));
	}

	@Test
	public void listMapShowsPinsWhosePopupOpensTheShop() {
		locateInShanghai();
		ShopsListActivity list = openCategory(R.id.imv1);
		MyMapActivity map = openMap(list);
		MapView mv = map.findViewById(R.id.bmapsView);
		// The first overlay holds one pin per listed shop, so 2 here.
		assertEquals(2, ((MyItemizedOverlay) mv.getOverlays().get(0)).size());
		// The popup starts on the first listed shop.
		assertEquals("沪味小馆(人民广场店)", text(MyMapActivity.mPopView, R.id.title));
		// GeoPoint takes degrees times one million; this point is the pin of the shop the next tap
		// selects.
		Point pin = mv.getProjection().toPixels(new GeoPoint(31235200, 121470000), null);
		mv.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, pin.x, pin.y - 5, 0));
		mv.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, pin.x, pin.y - 5, 0));
		assertEquals("黄河路生煎铺", text(MyMapActivity.mPopView, R.id.title));
		// The popup also carries the selected shop's rating from the server.
		assertEquals(4.5f, ((RatingBar) MyMapActivity.mPopView.findViewById(R.id.ratingBar)).getRating(), 0.01);
		// From the second and last shop, nextFocus wraps round to the first; lastFocus then goes
		// back to the second.
		map.findViewById(R.id.nextFocus).performClick();
		assertEquals("沪味小馆(人民广场店)", text(MyMapActivity.mPopView, R.id.title));
		map.findViewById(R.id.lastFocus).performClick();
		map.findViewById(R.id.myLocation).performClick();
		// myLocation centres the map on the same integer coordinates that locateInShanghai stored.
		assertEquals(new Point(mv.getWidth() / 2, mv.getHeight() / 2), mv.getProjection().toPixels(new GeoPoint(31230400, 121473700), null));
		// Clicking the popup opens the shop it shows and finishes the map.
		MyMapActivity.mPopView.performClick();
		assertEquals("黄河路生煎铺", shopOf(nextStarted(map)).getName());
		assertTrue(map.isFinishing());
		// a second map starts again at the first shop
		MyMapActivity map2 = openMap(list);
		MyMapActivity.mPopView.performClick();
		assertEquals("沪味小馆(人民广场店)", shopOf(nextStarted(map2)).getName());
		// a closed map no longer asks for location fixes
		ShadowLocationManager lm = shadowOf(app().getSystemService(LocationManager.class));
		// A baseline, since each map asks for GPS fixes on setup and should drop the request on
		// destroy.
		int asked = lm.getLocationRequests(LocationManager.GPS_PROVIDER).size();
		ActivityController<MyMapActivity> map3 = Robolectric.buildActivity(MyMapActivity.class).setup();
		assertEquals(asked + 1, lm.getLocationRequests(LocationManager.GPS_PROVIDER).size());
		map3.destroy();
		assertEquals(asked, lm.getLocationRequests(LocationManager.GPS_PROVIDER).size());
	}

	@Test
	public void shopRowOpensDetailsFromTheServer() {
		locateInShanghai();
		ShopsListActivity list = openCategory(R.id.imv1);
		// Clicking a row starts the details screen for that row's shop.
		list.getListView().performItemClick(row(list, 0), 0, 0);
		ShopDetailsActivity d = Robolectric.buildActivity(ShopDetailsActivity.class, nextStarted(list)).setup().get();
		// Waits for the speciality heading, which the server's answer fills.
		waitFor(() -> d.findViewById(R.id.shops_food_text) != null);
		assertEquals("沪味小馆(人民广场店)", text(d, R.id.shop_name));
		assertEquals("黄浦区福州路612号", text(d, R.id.adress_text));
		assertEquals("021-63221001", text(d, R.id.phone_text));
		assertEquals("很旺", text(d, R.id.renqi));
		assertEquals("很好", text(d, R.id.kouwei));
		assertEquals("本店特色【共3个】", text(d, R.id.shops_food_text));
		assertEquals("评论【共2条】", text(d, R.id.comment_count));
		// With no open orders, the who-is-here title is not added at all.
		assertEquals(null, d.findViewById(R.id.online_person_title));
		ViewGroup discounts = d.findViewById(R.id.slayout3);
		assertEquals(3, discounts.getChildCount());
		assertEquals("抢购价:45.0", text(discounts.getChildAt(1), R.id.discountPrice));
		// Opening a shop records one row in the recently read table.
		assertEquals(1, count("lately_read"));
	}

	@Test
	public void detailsFavouriteShareDialAndBackWithCart() {
		ShopDetailsActivity d = openShop(1);
		d.findViewById(R.id.title_button4).performClick();
		assertEquals("已收藏", ShadowToast.getTextOfLatestToast());
		assertEquals(1, count("my_favorite"));
		d.findViewById(R.id.title_button3).performClick();
		Intent share = nextStarted(d);
		assertEquals(Intent.ACTION_CHOOSER, share.getAction());
		// Sharing wraps a SEND intent in a chooser.
		assertEquals(Intent.ACTION_SEND, ((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
		d.findViewById(R.id.phone_button).performClick();
		Intent dial = nextStarted(d);
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:021-63221001", dial.getDataString());
		Goods g = new Goods();
		g.setProductId(101);
		// An unfinished order for this shop in SQLite makes leaving ask for confirmation.
		new MyOrderServiceImpl(d).addOrderToSqlite(d, g);
		d.findViewById(R.id.title_button_back).performClick();
		assertEquals("是否放弃此订单?", dialogMessage());
		assertTrue(!d.isFinishing());
		// The back key shows the same dialog, and the screen stays open.
		d.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		d.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertEquals("是否放弃此订单?", dialogMessage());
		assertTrue(!d.isFinishing());
	}

	@Test
	public void noticePageShowsHoursBusAndGallery() {
		ShopDetailsActivity d = openShop(1);
		d.findViewById(R.id.note_button).performClick();
		ShopsInformActivity inform = Robolectric.buildActivity(ShopsInformActivity.class, nextStarted(d)).setup().get();
		// The notice screen fills a static list with the shop's goods in the background; three
		// feed the gallery.
		waitFor(() -> ShopsInformActivity.templist.size() == 3);
		assertEquals("沪味小馆(人民广场店)", text(inform, R.id.name));
		// Checked with startsWith because more notice text follows.
		assertTrue(text(inform, R.id.shops_information).startsWith("营业时间：10:30-22:00\n附近公交：地铁1/2/8号线"));
		assertEquals(3, ((Gallery) inform.findViewById(R.id.goods_gallery)).getAdapter().getCount());
	}

	@Test
	public void whoIsHereListsMembersWithOpenOrders() throws Exception {
		// loginAs gives the member id, which the order below is saved under.
		String member = loginAs("diner", "13900000001");
		// The order is saved straight through the HTTP DAO, so shop 1 has an open order before its
		// details open.
		GetHttpDaoImpl.getGDI().getJson("page/wap/saveOrder", new JSONObject().put("memberId", member).put("shopId", 1)
				.put("products", new JSONArray().put("101@2")).put("amounts", new JSONArray()).put("typeId", 2));
		ShopDetailsActivity d = openShop(1);
		// One member with an open order at this shop.
		assertEquals("正在吃的人【共1人】", text(d, R.id.online_person_title));
		d.findViewById(R.id.online_person).performClick();
		OnPlayPersonActivity who = Robolectric.buildActivity(OnPlayPersonActivity.class, nextStarted(d)).setup().get();
		waitFor(() -> who.list.size() == 1);
		View row = who.getListAdapter().getView(0, null, who.getListView());
		// The row's note shows the ordered product's name.
		assertEquals("红烧肉", text(row, R.id.note));
		who.getListView().performItemClick(row, 0, 0);
		Intent person = nextStarted(who);
		assertEquals(PersonInformActivity.class.getName(), person.getComponent().getClassName());
		// The profile screen is opened for the member who placed the order.
		assertEquals(member, person.getStringExtra("personId"));
	}

	@Test
	public void routeToTheShopIsDrawnOnTheMap() {
		locateInShanghai();
		// Shop 3 is the route's destination, shown as the end address.
		ShopDetailsActivity d = openShop(3);
		d.findViewById(R.id.title_button1).performClick();
		ShopsBusActivity bus = Robolectric.buildActivity(ShopsBusActivity.class, nextStarted(d)).setup().get();
		assertEquals("江南人家(陆家嘴店)", text(bus, R.id.end_adress));
		bus.findViewById(R.id.title_iv3).performClick();
		bus.findViewById(R.id.title_button).performClick();
		// The route answer is posted to the main looper; idling delivers it before the intent is
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		Intent i = nextStarted(bus);
		assertEquals(MapDemoActivity.class.getName(), i.getComponent().getClassName());
		MapDemoActivity map = Robolectric.buildActivity(MapDemoActivity.class, i).setup().get();
		MapView mv = map.findViewById(R.id.bmapsView);
		assertTrue(mv.getOverlays().get(0) instanceof TransitOverlay);
		// The map is centred horizontally on the stored start position.
		assertEquals(mv.getWidth() / 2, mv.getProjection().toPixels(new GeoPoint(31230400, 121473700), null).x);
	}

	@Test
	public void routeWithoutALocationIsNotFound() {
		// Without locateInShanghai there is no start point, so the route is not found and no map
		// opens.
		ShopDetailsActivity d = openShop(3);
		d.findViewById(R.id.title_button1).performClick();
		ShopsBusActivity bus = Robolectric.buildActivity(ShopsBusActivity.class, nextStarted(d)).setup().get();
		bus.findViewById(R.id.title_button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("抱歉，未找到结果", ShadowToast.getTextOfLatestToast());
		assertEquals(null, nextStarted(bus));
	}

	@Test
	public void specialityBrowsesToProductDetailWithBuyButtons() {
		ShopDetailsActivity d = openShop(1);
		d.findViewById(R.id.shops_food).performClick();
		ShopsSpecialtyActivity grid = Robolectric.buildActivity(ShopsSpecialtyActivity.class, nextStarted(d)).setup().get();
		// The grid's views take their position as id, so view 0 exists once the specialities have
		// loaded.
		waitFor(() -> grid.findViewById(0) != null);
		assertEquals(3, ShopsSpecialtyActivity.list.size());
		grid.findViewById(0).performClick();
		Intent i = nextStarted(grid);
		// The browse screen is told which speciality was tapped by its position.
		assertEquals(0, i.getIntExtra("position", -1));
		ShopsSpecialtyBrowseActivity browse = Robolectric.buildActivity(ShopsSpecialtyBrowseActivity.class, i).setup().get();
		assertEquals("红烧肉", text(browse, R.id.title_text3));
		browse.findViewById(R.id.title_button).performClick();
		GoodsDetailActivity goods = Robolectric.buildActivity(GoodsDetailActivity.class, nextStarted(browse)).setup().get();
		waitFor(() -> text(goods, R.id.sellcount).length() > 0);
		assertEquals("红烧肉", text(goods, R.id.good_note_title));
		assertEquals("￥45.0", text(goods, R.id.discountPrice));
		assertEquals("原价￥58.0", text(goods, R.id.sellPrice));
		assertEquals("320人已抢购", text(goods, R.id.sellcount));
		assertEquals("评论【共1条】", text(goods, R.id.comment_count));
		ImageView avatar = GoodsDetailActivity.comments.findViewById(R.id.comment_imv);
		waitFor(() -> avatar.getScaleType() == ImageView.ScaleType.MATRIX); // fitted by GetImageServiceImpl.setImageBit
		// The goods gallery fills in the background with three images.
		waitFor(() -> goods.mGalleryAdapter.getCount() == 3);
		// Paying now has no click listener; reserving is the path that starts an order.
		assertEquals(false, goods.findViewById(R.id.payment_now).hasOnClickListeners());
		goods.findViewById(R.id.reservations_now).performClick();
		Intent buy = nextStarted(goods);
		assertEquals(MyOrderActivity.class.getName(), buy.getComponent().getClassName());
		// Reserving opens the order screen with type 2.
		assertEquals(2, buy.getIntExtra("type", 0));
	}

	@Test
	public void shopCommentsLoadTheNextPageAtTheEnd() throws Exception {
		// Five added comments plus shop 1's two give the 7 counted below.
		for (int k = 1; k <= 5; k++) {
			GetHttpDaoImpl.getGDI().getJson("page/wap/addCommentInfo", new JSONObject().put("shopId", "1").put("context", "好" + k));
		}
		ShopDetailsActivity d = openShop(1);
		assertEquals("评论【共7条】", text(d, R.id.comment_count));
		d.findViewById(R.id.comment_more).performClick();
		CommentsActivity comments = Robolectric.buildActivity(CommentsActivity.class, nextStarted(d)).setup().get();
		// The first page holds 5 of the 7 comments.
		waitFor(() -> comments.list.size() == 5);
		assertEquals("7", text(comments, R.id.commentCount));
		// The activity is its own scroll listener; the end check needs only the three counts, so
		// the list view can be null.
		comments.onScroll(null, 0, 5, 5);
		comments.onScrollStateChanged(null, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		waitFor(() -> comments.list.size() == 7);
		// Index 6 holds one of the shop's earlier comments, not one of the five just added.
		assertEquals("红烧肉太下饭了，服务员也很热情。", comments.list.get(6).get("comment_content"));
	}

	// ---- helpers

	private void locateInShanghai() {
		// Stores the position as the same integers the map tests centre on, and sets both chosen
		// and located city to 上海.
		app().getSharedPreferences("location", 0).edit().putInt("latitude", 31230400).putInt("longitude", 121473700).commit();
		app().getSharedPreferences("city", 0).edit().putString("my_city", "上海").putString("local_city", "上海").commit();
	}

	private ShopsListActivity openCategory(int tile) {
		SerchWobian tab = Robolectric.buildActivity(SerchWobian.class).setup().get();
		// Tapping a tile starts the list screen, which is then built from that intent.
		tab.findViewById(tile).performClick();
		ShopsListActivity list = Robolectric.buildActivity(ShopsListActivity.class, nextStarted(tab)).setup().get();
		// The result line is filled once the results or an error arrive.
		waitFor(() -> text(list, R.id.serch_result).length() > 0);
		return list;
	}

	private MyMapActivity openMap(ShopsListActivity list) {
		list.findViewById(R.id.title_button).performClick();
		MyMapActivity map = Robolectric.buildActivity(MyMapActivity.class, nextStarted(list)).setup().get();
		// Idling 100 ms lets work the map posts at setup run before the popup is checked.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		return map;
	}

	private static MyLocation shopOf(Intent i) {
		assertEquals(ShopDetailsActivity.class.getName(), i.getComponent().getClassName());
		// The details screen receives the shop as the serializable extra "shop".
		return (MyLocation) i.getSerializableExtra("shop");
	}

	/** Opens a shop's details as the favourites list does (only the id is known) and waits for the server's copy. */
	private static ShopDetailsActivity openShop(int id) {
		// Only the id is set, so every shown field must come from the server.
		MyLocation ml = new MyLocation();
		ml.setId(id);
		Intent i = new Intent(app(), ShopDetailsActivity.class).putExtra("shop", ml);
		ShopDetailsActivity d = Robolectric.buildActivity(ShopDetailsActivity.class, i).setup().get();
		waitFor(() -> text(d, R.id.shop_name).length() > 0);
		return d;
	}

	private static int count(String table) {
		// The cursor is closed before returning so no database handle is left open.
		Cursor c = new SqliteControll(app()).query(table);
		int n = c.getCount();
		c.close();
		return n;
	}

	/** Adds n copies of a seed shop to the stand-in server's shops, with new ids. */
	@SuppressWarnings("unchecked")
	private void addCopiesOfShop(int id, int n) throws Exception {
		// The server's shop list is private and read by reflection; adding to it changes what
		// later requests return.
		List<JSONObject> shops = ReflectionHelpers.getField(server.shops, "shops");
		// Shop ids start at 1, so shop id sits at list index id - 1.
		JSONObject seed = shops.get(id - 1);
		for (int k = 1; k <= n; k++) {
			// Copied through its JSON text so the seed stays unchanged; for n = 10 the ids run 101
			// to 110 and each name gets its number appended.
			shops.add(new JSONObject(seed.toString()).put("id", 100 + k).put("name", seed.getString("name") + k));
		}
	}

	/** The text of row i of the open picker's first column. */
	private static String pickerRow(ShopsListActivity list, int i) {
		// The offset 2 skips the column's leading children before its first row.
		return text(((ViewGroup) list.findViewById(R.id.father_list)).getChildAt(i + 2), 0);
	}

	/** Scrolls the picker column to row i, as the user does. */
	private static void scrollTo(ShopsListActivity list, int column, int i) {
		// Idling first lets the picker lay out its rows before it is scrolled.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		ScrollView sv = list.findViewById(column);
		// Each row is tvHight tall, so row 4 sits at 4 × tvHight.
		sv.scrollTo(0, i * CriteriaQueryView.tvHight);
		// Fails if the column is too short to scroll that far.
		assertEquals(i * CriteriaQueryView.tvHight, sv.getScrollY());
	}

	/** Scrolls to row i and confirms; the list refreshes. */
	private static void pick(ShopsListActivity list, int column, int i) {
		scrollTo(list, column, i);
		((TextView) list.findViewById(R.id.serch_result)).setText("");
		// Confirming applies whatever row each column was scrolled to.
		list.findViewById(R.id.criteria_ok).performClick();
	}

	private static void waitForRefresh(ShopsListActivity list) {
		waitFor(() -> text(list, R.id.serch_result).length() > 0);
	}

	private static View row(ShopsListActivity list, int i) {
		// Builds a fresh view of row i from the adapter, whether or not it is on screen.
		return list.getListAdapter().getView(i, null, list.getListView());
	}

	private static String prefs(String file, String key) {
		// Returns null when the key is not stored.
		return app().getSharedPreferences(file, 0).getString(key, null);
	}



	/** Clicks the child row of the group whose first TextView shows the text. */
	private static void clickText(ViewGroup rows, String s) {
		for (int i = 0; i < rows.getChildCount(); i++) {
			View row = rows.getChildAt(i);
			// A row is either a TextView or a group whose first child is one; any other layout
			// fails the cast.
			TextView tv = (TextView) (row instanceof TextView ? row : ((ViewGroup) row).getChildAt(0));
			if (s.equals(tv.getText().toString())) {
				row.performClick();
				return;
			}
		}
		// No row matched, so the test fails here.
		throw new AssertionError("no row " + s);
	}
}

package com.welbevio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.List;

import org.json.JSONObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.MKSearch;
import com.welbevio.activity.R;
import com.welbevio.activity.dialog.MyDialog;
import com.welbevio.activity.serchwobian.CutCity2Activity;
import com.welbevio.activity.serchwobian.CutCityActivity;
import com.welbevio.activity.serchwobian.SearchShopsActivity;
import com.welbevio.activity.serchwobian.ShopsListActivity;
import com.welbevio.activity.tabs.SerchWobian;
import com.welbevio.dao.impl.GetHttpDaoImpl;
import com.welbevio.listeners.MyMkSearchListener;
import com.welbevio.service.impl.ShopsListServiceImpl;
import com.welbevio.widget.CriteriaQueryView;

/** Shop jobs of the search tab: city, category list, paging, filters, keyword search. */
public class ShopsTest extends AppTestCase {

	@Test
	public void cityPickedInProvinceShowsOnTab() {
		ActivityController<SerchWobian> tabc = Robolectric.buildActivity(SerchWobian.class).setup();
		SerchWobian tab = tabc.get();
		tab.findViewById(R.id.title_button).performClick();
		Intent i = nextStarted(tab);
		assertEquals(CutCityActivity.class.getName(), i.getComponent().getClassName());
		CutCityActivity cut = Robolectric.buildActivity(CutCityActivity.class, i).setup().get();
		clickText(cut.findViewById(R.id.provinces), "广东");
		i = nextStarted(cut);
		assertEquals("广东", i.getStringExtra("provinceName"));
		CutCity2Activity cut2 = Robolectric.buildActivity(CutCity2Activity.class, i).setup().get();
		clickText(cut2.findViewById(R.id.citys), "深圳");
		assertTrue(cut.isFinishing() && cut2.isFinishing());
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
		SerchWobian tab = Robolectric.buildActivity(SerchWobian.class).setup().get();
		app().getSharedPreferences("city", 0).edit().putString("my_city", "上海").commit();
		MKSearch search = new MKSearch();
		search.init(null, new MyMkSearchListener(tab));
		search.reverseGeocode(new GeoPoint(39904200, 116407400));
		waitFor(() -> "北京".equals(prefs("city", "local_city")));
		CutCityActivity cut = Robolectric.buildActivity(CutCityActivity.class).setup().get();
		assertEquals("北京", text(cut, R.id.my_location_text));
		cut.findViewById(R.id.current_position).performClick();
		assertEquals("北京", prefs("city", "my_city"));
	}

	@Test
	public void categoryTileListsNearbyShops() {
		locateInShanghai();
		ShopsListActivity list = openCategory(R.id.imv1);
		assertEquals("搜到共2个结果", text(list, R.id.serch_result));
		assertEquals("我要吃", text(list, R.id.list_button2));
		View row = row(list, 0);
		assertEquals("1", text(row, R.id.list_num));
		assertEquals("沪味小馆(人民广场店)", text(row, R.id.shops_name));
		assertEquals("本帮菜", text(row, R.id.shops_type));
		assertTrue(text(row, R.id.shops_need_me).matches("距我\\d+米"));
		row = row(list, 1);
		assertEquals("2", text(row, R.id.list_num));
		assertEquals("黄河路生煎铺", text(row, R.id.shops_name));
	}

	@Test
	public void categoryWithoutShopsSaysNoResults() {
		locateInShanghai();
		ShopsListActivity list = openCategory(R.id.imv7);
		assertEquals("搜到0条结果", text(list, R.id.serch_result));
	}

	@Test
	public void listWithoutServerSaysNetworkError() {
		locateInShanghai();
		GetHttpDaoImpl.http_url = "http://127.0.0.1:1/";
		ShopsListActivity list = openCategory(R.id.imv1);
		assertEquals("网络错误", text(list, R.id.serch_result));
	}

	@Test
	public void keywordSearchIsSavedAndListsMatches() {
		locateInShanghai();
		SearchShopsActivity search = Robolectric.buildActivity(SearchShopsActivity.class).setup().get();
		search.findViewById(R.id.button).performClick();
		assertEquals("对不起您输入的为空", dialogMessage(search));
		((TextView) search.findViewById(R.id.editText)).setText("生煎");
		search.findViewById(R.id.button).performClick();
		Intent i = nextStarted(search);
		assertEquals("生煎", i.getStringExtra("keyWord"));
		ShopsListActivity list = Robolectric.buildActivity(ShopsListActivity.class, i).setup().get();
		waitFor(() -> text(list, R.id.serch_result).length() > 0);
		assertEquals("搜到共1个结果", text(list, R.id.serch_result));
		assertEquals("全部地区", text(list, R.id.list_button1));
		assertEquals("黄河路生煎铺", text(row(list, 0), R.id.shops_name));
	}


	@Test
	public void scrollingToTheEndLoadsTheNextPage() throws Exception {
		locateInShanghai();
		addCopiesOfShop(1, 10);
		ShopsListActivity list = openCategory(R.id.imv1);
		assertEquals("搜到共12个结果", text(list, R.id.serch_result));
		assertEquals(10, list.getListAdapter().getCount());
		ListView lv = list.getListView();
		AbsListView.OnScrollListener scroll = ReflectionHelpers.getField(lv, "mOnScrollListener");
		scroll.onScroll(lv, 0, 10, 10);
		scroll.onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		waitFor(() -> list.getListAdapter().getCount() == 12 && list.findViewById(R.id.loading2) == null);
		assertEquals("12", text(row(list, 11), R.id.list_num));
	}

	@Test
	public void areaPickerNarrowsToADistrict() {
		locateInShanghai();
		ShopsListActivity list = openCategory(R.id.imv1);
		list.findViewById(R.id.list_button1).performClick();
		assertEquals("我的当前位置", pickerRow(list, 1));
		pick(list, R.id.criteria_scrollview1, 4);
		assertEquals("徐家汇", text(list, R.id.list_button1));
		waitForRefresh(list);
		assertEquals("搜到共1个结果", text(list, R.id.serch_result));
		assertEquals("粤味轩(徐家汇店)", text(row(list, 0), R.id.shops_name));
	}

	@Test
	public void areaPickerTurnsFromDistrictToMyPositionRadius() {
		locateInShanghai();
		ShopsListActivity list = openCategory(R.id.imv1);
		list.findViewById(R.id.list_button1).performClick();
		pick(list, R.id.criteria_scrollview1, 4);
		waitForRefresh(list);
		list.findViewById(R.id.list_button1).performClick();
		scrollTo(list, R.id.criteria_scrollview1, 1);
		ViewGroup son = list.findViewById(R.id.son_list);
		waitFor(() -> son.getChildCount() > 0);
		pick(list, R.id.criteria_scrollview2, 3);
		assertEquals("附近5000米", text(list, R.id.list_button1));
		waitForRefresh(list);
		assertEquals(5000, ShopsListServiceImpl.radius);
		assertEquals("搜到共3个结果", text(list, R.id.serch_result));
	}

	@Test
	public void categoryPickerRefreshesInAnotherCity() {
		locateInShanghai();
		app().getSharedPreferences("city", 0).edit().putString("my_city", "北京").commit();
		ShopsListActivity list = openCategory(R.id.imv1);
		assertEquals("全部地区", text(list, R.id.list_button1));
		assertEquals("京味烤鸭(三里屯店)", text(row(list, 0), R.id.shops_name));
		list.findViewById(R.id.list_button1).performClick();
		assertEquals("朝阳区", pickerRow(list, 1));
		list.findViewById(R.id.criteria_cancel).performClick();
		list.findViewById(R.id.list_button2).performClick();
		pick(list, R.id.criteria_scrollview1, 1);
		assertEquals("我要玩", text(list, R.id.list_button2));
		waitForRefresh(list);
		assertEquals("搜到共1个结果", text(list, R.id.serch_result));
		assertEquals("光影影城(中关村店)", text(row(list, 0), R.id.shops_name));
	}

	@Test
	public void sortPickerRefreshesAKeywordSearch() {
		locateInShanghai();
		Intent i = new Intent(app(), ShopsListActivity.class).putExtra("keyWord", "店");
		ShopsListActivity list = Robolectric.buildActivity(ShopsListActivity.class, i).setup().get();
		waitFor(() -> text(list, R.id.serch_result).length() > 0);
		assertEquals("搜到共3个结果", text(list, R.id.serch_result));
		assertEquals("沪味小馆(人民广场店)", text(row(list, 0), R.id.shops_name));
		list.findViewById(R.id.list_button3).performClick();
		pick(list, R.id.criteria_scrollview1, 1);
		waitForRefresh(list);
		assertEquals("江南人家(陆家嘴店)", text(row(list, 0), R.id.shops_name));
		assertEquals("粤味轩(徐家汇店)", text(row(list, 2), R.id.shops_name));
	}

	// ---- helpers

	private void locateInShanghai() {
		app().getSharedPreferences("location", 0).edit().putInt("latitude", 31230400).putInt("longitude", 121473700).commit();
		app().getSharedPreferences("city", 0).edit().putString("my_city", "上海").putString("local_city", "上海").commit();
	}

	private ShopsListActivity openCategory(int tile) {
		SerchWobian tab = Robolectric.buildActivity(SerchWobian.class).setup().get();
		tab.findViewById(tile).performClick();
		ShopsListActivity list = Robolectric.buildActivity(ShopsListActivity.class, nextStarted(tab)).setup().get();
		waitFor(() -> text(list, R.id.serch_result).length() > 0);
		return list;
	}

	/** Adds n copies of a seed shop to the stand-in server's shops, with new ids. */
	@SuppressWarnings("unchecked")
	private void addCopiesOfShop(int id, int n) throws Exception {
		List<JSONObject> shops = ReflectionHelpers.getField(server.shops, "shops");
		JSONObject seed = shops.get(id - 1);
		for (int k = 1; k <= n; k++) {
			shops.add(new JSONObject(seed.toString()).put("id", 100 + k).put("name", seed.getString("name") + k));
		}
	}

	/** The text of row i of the open picker's first column. */
	private static String pickerRow(ShopsListActivity list, int i) {
		return text(((ViewGroup) list.findViewById(R.id.father_list)).getChildAt(i + 2), 0);
	}

	/** Scrolls the picker column to row i, as the user does. */
	private static void scrollTo(ShopsListActivity list, int column, int i) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		ScrollView sv = list.findViewById(column);
		sv.scrollTo(0, i * CriteriaQueryView.tvHight);
		assertEquals(i * CriteriaQueryView.tvHight, sv.getScrollY());
	}

	/** Scrolls to row i and confirms; the list refreshes. */
	private static void pick(ShopsListActivity list, int column, int i) {
		scrollTo(list, column, i);
		((TextView) list.findViewById(R.id.serch_result)).setText("");
		list.findViewById(R.id.criteria_ok).performClick();
	}

	private static void waitForRefresh(ShopsListActivity list) {
		waitFor(() -> text(list, R.id.serch_result).length() > 0);
	}

	private static View row(ShopsListActivity list, int i) {
		return list.getListAdapter().getView(i, null, list.getListView());
	}

	private static String prefs(String file, String key) {
		return app().getSharedPreferences(file, 0).getString(key, null);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static String text(View v, int id) {
		return ((TextView) (id == 0 ? v : v.findViewById(id))).getText().toString();
	}

	/** Clicks the child row of the group whose first TextView shows the text. */
	private static void clickText(ViewGroup rows, String s) {
		for (int i = 0; i < rows.getChildCount(); i++) {
			View row = rows.getChildAt(i);
			TextView tv = (TextView) (row instanceof TextView ? row : ((ViewGroup) row).getChildAt(0));
			if (s.equals(tv.getText().toString())) {
				row.performClick();
				return;
			}
		}
		throw new AssertionError("no row " + s);
	}

	private static String dialogMessage(Activity from) {
		Intent i = nextStarted(from);
		assertEquals(MyDialog.DialogActivity.class.getName(), i.getComponent().getClassName());
		return text(Robolectric.buildActivity(MyDialog.DialogActivity.class, i).setup().get(), R.id.message);
	}
}

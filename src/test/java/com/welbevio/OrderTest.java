/*
 * Exercises ordering end to end against the test server: filling the cart from shop and product
 * screens, the checkout's total and voucher-credit rules, submitting, the order hub's counters,
 * the lists for each order state, detail screens, confirming receipt, rating and commenting, and
 * the voucher history. Orders are either made through the screens or written straight to the
 * server with saveOrder, and the server's merchantDelay set to 0 lets new orders move on to later
 * states. Screens are reached by clicking and then following the intents that were started.
 * Results are checked both on screen and by reading orders back from the server.
 */
package com.welbevio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.welbevio.activity.MainActivity;
import com.welbevio.activity.R;
import com.welbevio.activity.dialog.MyDialog;
import com.welbevio.activity.dialog.OrderDialog;
import com.welbevio.activity.mywobian.MyVoucherAvtivity;
import com.welbevio.activity.order.CommentGoods;
import com.welbevio.activity.order.MyOrderActivity;
import com.welbevio.activity.order.MyOrderWobianActivity;
import com.welbevio.activity.order.MyOrderWobianInfoActivity;
import com.welbevio.activity.order.MyOrderWobianListActivity;
import com.welbevio.activity.order.OrderFinishActivity;
import com.welbevio.activity.serchwobian.GoodsDetailActivity;
import com.welbevio.activity.serchwobian.ShopDetailsActivity;
import com.welbevio.activity.tabs.MyWobian;
import com.welbevio.bean.Goods;
import com.welbevio.bean.MyLocation;
import com.welbevio.dao.impl.GetHttpDaoImpl;
import com.welbevio.service.impl.MyOrderServiceImpl;
import com.welbevio.widget.CriteriaQueryView;

/** Cart and checkout, the order hub, lists and details, order actions, rating and vouchers. */
public class OrderTest extends AppTestCase {

	@Test
	public void buyButtonFillsTheCartAndSubmitEndsOnTheOrderHub() throws Exception {
		loginAs("buyer", "13900000001");
		// MainActivity is set up first so that the finish screen's button has tabs to switch.
		Robolectric.buildActivity(MainActivity.class).setup();
		MyLocation shop = new MyLocation();
		shop.setId(3);
		ShopDetailsActivity sd = open(ShopDetailsActivity.class, new Intent().putExtra("shop", shop));
		// The product screen is opened only after shop 3's pay type has loaded from the server.
		waitFor(() -> sd.ml.getPayType() != null);
		Goods g = new Goods();
		g.setProductId(106);
		GoodsDetailActivity gd = open(GoodsDetailActivity.class, new Intent().putExtra("good", g));
		View cod = gd.findViewById(R.id.payment_now);
		// The buy button gets its click listener only after the product has loaded, so the click
		// waits for it.
		waitFor(cod::hasOnClickListeners);
		cod.performClick();
		MyOrderActivity order = follow(gd, MyOrderActivity.class);
		assertEquals("货到付款", text(order, R.id.downList));
		View row = ((LinearLayout) order.findViewById(R.id.my_orders)).getChildAt(0);
		assertEquals("茶香鸡", text(row, R.id.name));
		// The total follows the count: one dish at 62.0, then +1 +1 −1 leaves 2 × 62.0 = 124.0.
		assertEquals("62.0", MyOrderActivity.count_price.getText().toString());
		row.findViewById(R.id.order_add).performClick();
		row.findViewById(R.id.order_add).performClick();
		row.findViewById(R.id.order_subtract).performClick();
		assertEquals("2", text(row, R.id.order_num));
		assertEquals("124.0", MyOrderActivity.count_price.getText().toString());
		// 20.0 is the voucher balance the server gives a newly registered member.
		waitFor(() -> "20.0".equals(order.my_wobi.getText().toString()));
		MyOrderActivity.pay_wobi.setText("30");
		// Typed credit is capped at the balance, so 30 becomes 20.0, and the total drops to 124.0
		// − 20.0 = 104.0.
		assertEquals("20.0", MyOrderActivity.pay_wobi.getText().toString());
		assertEquals("104.0", MyOrderActivity.count_price.getText().toString());
		order.findViewById(R.id.settle_accounts).performClick();
		// The order is submitted to the server off the main thread, so the test waits until the
		// next activity has been started.
		waitFor(() -> shadowOf(order).peekNextStartedActivity() != null);
		OrderFinishActivity fin = follow(order, OrderFinishActivity.class);
		// A successful submit empties the locally stored current order.
		assertTrue(new MyOrderServiceImpl(app()).queryCurrentOrder(app()).isEmpty());
		JSONObject stored = details(fin.getIntent().getIntExtra("order_id", 0));
		// The server's copy holds typeId 3 (the 货到付款 choice shown), amount 104 after credit, and a
		// count of 2.
		assertEquals(3, stored.getInt("typeId"));
		assertEquals(104, stored.getInt("amount"));
		assertEquals(2, stored.getJSONArray("orderProduct").getJSONObject(0).getInt("count"));
		fin.findViewById(R.id.button).performClick();
		// The finish button opens the order hub, switches MainActivity to the My Wobian tab with
		// its highlighted icon, and closes every screen of the purchase chain.
		assertEquals(MyOrderWobianActivity.class.getName(), nextStarted(fin).getComponent().getClassName());
		assertEquals(MainActivity.TAB_TAG_MY_WOBIAN, MainActivity.mTabHost.getCurrentTabTag());
		assertEquals(R.drawable.font2_15, shadowOf(MainActivity.mBut4.getBackground()).getCreatedFromResId());
		assertTrue(order.isFinishing() && gd.isFinishing() && sd.isFinishing() && fin.isFinishing());
	}

	@Test
	public void checkoutRulesPickerDeleteClampAndFailedSubmit() throws Exception {
		loginAs("picker", "13900000003");
		// ShopDetailsActivity.shopId is a static field that the checkout submits as the shop; it
		// is set directly here instead of opening a shop screen.
		ShopDetailsActivity.shopId = 2;
		// Each call opens a new checkout screen for one product. All of them share the stored
		// cart, and the first screen is kept for the end of the test.
		MyOrderActivity first = checkout(104, "生煎包(4只)", "10", 1, 1, 2);
		checkout(105, "牛肉粉丝汤", "15", 1, 1, 2);
		MyOrderActivity order = checkout(105, "牛肉粉丝汤", "15", 1, 1, 2);
		// Product 105 is refused a second time with a toast, so the total stays at 10 + 15 = 25.0.
		assertEquals("您已经点过此商品了!", ShadowToast.getTextOfLatestToast());
		LinearLayout cart = order.findViewById(R.id.my_orders);
		assertEquals("25.0", MyOrderActivity.count_price.getText().toString());
		// Deleting the row at index 2 removes the 15 dish and leaves 10.0.
		cart.getChildAt(2).findViewById(R.id.order_delete).performClick();
		assertEquals("10.0", MyOrderActivity.count_price.getText().toString());
		// nothing cached yet: the checkout fetches the balance
		waitFor(() -> "20.0".equals(order.my_wobi.getText().toString()));
		// typed voucher credit is kept between 0 and the total (10 here), then the balance (20)
		MyOrderActivity.pay_wobi.setText("-3");
		assertEquals("0.0", MyOrderActivity.pay_wobi.getText().toString());
		MyOrderActivity.pay_wobi.setText("15");
		assertEquals("10.0", MyOrderActivity.pay_wobi.getText().toString());
		// With the credit equal to the total, 10.0 − 10.0 leaves 0.0 to pay.
		assertEquals("0.0", MyOrderActivity.count_price.getText().toString());
		// the picker offers the product's types; its second row is 预定位置
		order.findViewById(R.id.downList).performClick();
		// The picker appears only after queued looper work, so 100 ms of looper time is run before
		// scrolling.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		// Scrolling down by one row height, CriteriaQueryView.tvHight, makes OK take the second
		// row.
		order.findViewById(R.id.criteria_scrollview1).scrollTo(0, CriteriaQueryView.tvHight);
		order.findViewById(R.id.criteria_ok).performClick();
		assertEquals("预定位置", text(order, R.id.downList));
		// an unknown shop is refused: the cart stays for another try
		ShopDetailsActivity.shopId = 999;
		order.findViewById(R.id.settle_accounts).performClick();
		// A failed submit is reported only by a toast, so the test waits for that text.
		waitFor(() -> "访问出错,请重试!".equals(ShadowToast.getTextOfLatestToast()));
		// The cart still holds its one line, because the failed submit cleared nothing.
		assertEquals(1, new MyOrderServiceImpl(app()).queryCurrentOrder(app()).size());
		ShopDetailsActivity.shopId = 2;
		order.findViewById(R.id.settle_accounts).performClick();
		waitFor(() -> shadowOf(order).peekNextStartedActivity() != null);
		JSONObject stored = details(follow(order, OrderFinishActivity.class).getIntent().getIntExtra("order_id", 0));
		assertEquals(2, stored.getInt("typeId"));
		// The retry stores typeId 2 from the picker, amount 0 after the full credit, and one
		// product.
		assertEquals(0, stored.getInt("amount"));
		assertEquals(1, stored.getJSONArray("orderProduct").length());
		// buy_con on the first checkout screen closes it.
		first.findViewById(R.id.buy_con).performClick();
		assertTrue(first.isFinishing());
	}

	@Test
	public void hubCountsOrdersAndListsShowEachStatesButton() throws Exception {
		String me = placeOrders("hub", "13900000004");
		// A stale count of 3 is seeded under the member id; opening the hub resets it to 0.
		app().getSharedPreferences("orderCount", 0).edit().putInt(me, 3).commit();
		MyOrderWobianActivity hub = open(MyOrderWobianActivity.class, new Intent());
		waitFor(() -> "2".equals(text(hub, R.id.tv1)));
		// tv1, tv2 and tv3 count the orders to pay, to ship and to confirm (2, 1, 2), matching
		// placeOrders, and tv5, the orders awaiting a comment, is 0.
		assertEquals("2 1 2 0", text(hub, R.id.tv1) + " " + text(hub, R.id.tv2) + " " + text(hub, R.id.tv3) + " " + text(hub, R.id.tv5));
		assertEquals(0, app().getSharedPreferences("orderCount", 0).getInt(me, -1));
		LinearLayout toConfirm = list(hub, R.id.layout_button3, 2);
		View row = toConfirm.getChildAt(1);
		assertEquals("177.0", text(row, R.id.amount));
		assertEquals("江南人家(陆家嘴店)：茶香鸡、西湖醋鱼", text(row, R.id.productBrief));
		// The brief joins the shop name with the product names, and the count sums quantities: 2
		// of 106 plus 1 of 107 gives 3.
		assertEquals("共3件商品", text(row, R.id.productCount));
		assertEquals("确认收货", text(row, R.id.button));
		// to pay: online payment can be confirmed, a reservation waits for the shop
		LinearLayout toPay = list(hub, R.id.layout_button1, 2);
		assertEquals("等待和商家结算付款", text(toPay.getChildAt(0), R.id.button));
		assertEquals("确认付款", text(toPay.getChildAt(1), R.id.button));
		assertEquals("等待发货...", text(list(hub, R.id.layout_button2, 1).getChildAt(0), R.id.button));
	}

	@Test
	public void detailShowsThePayTypeTheCheckoutSent() throws Exception {
		placeOrders("detail", "13900000005");
		MyOrderWobianActivity hub = open(MyOrderWobianActivity.class, new Intent());
		LinearLayout rows = list(hub, R.id.layout_button3, 2);
		// Row 0 is the typeId 2 order and row 1 is the typeId 3 order, in the order the
		// placeOrders note gives.
		MyOrderWobianInfoActivity reserved = detail(rows.getChildAt(0));
		assertEquals("预定位置", text(reserved, R.id.pay_type));
		MyOrderWobianInfoActivity cod = detail(rows.getChildAt(1));
		assertEquals("货到付款", text(cod, R.id.pay_type));
		assertEquals("已发货", text(cod, R.id.status));
		assertEquals("177.0", text(cod, R.id.all_price));
		assertEquals("确认收货", text(cod, R.id.button));
		LinearLayout products = cod.findViewById(R.id.flayout);
		assertEquals("西湖醋鱼", text(products.getChildAt(1), R.id.name));
		products.getChildAt(0).performClick();
		Intent goods = nextStarted(cod);
		assertEquals(GoodsDetailActivity.class.getName(), goods.getComponent().getClassName());
		assertEquals(106, ((Goods) goods.getSerializableExtra("good")).getProductId());
	}

	@Test
	public void emptyListClosesItsLoadingIndicator() throws Exception {
		loginAs("empty", "13900000006");
		MyOrderWobianActivity hub = open(MyOrderWobianActivity.class, new Intent());
		// The hub shows a loading dialog and dismisses it once loaded; that dialog is kept so the
		// list's own dialog can be told apart from it.
		waitFor(() -> ShadowDialog.getLatestDialog() != null && !ShadowDialog.getLatestDialog().isShowing());
		Dialog hubLoading = ShadowDialog.getLatestDialog();
		hub.findViewById(R.id.layout_button4).performClick();
		MyOrderWobianListActivity list = follow(hub, MyOrderWobianListActivity.class);
		// Passes only when the list has put up a new dialog and dismissed it, even though there
		// are no rows to show.
		waitFor(() -> ShadowDialog.getLatestDialog() != hubLoading && !ShadowDialog.getLatestDialog().isShowing());
		assertEquals(0, ((LinearLayout) list.findViewById(R.id.flayout)).getChildCount());
	}

	@Test
	public void confirmReceiptThenRateAndComment() throws Exception {
		String me = loginAs("rater", "13900000007");
		// With merchantDelay at 0, the saved order moves straight to awaiting receipt.
		server.shops.merchantDelay = 0;
		// The order is for shop 3 with typeId 3, a credit of 5, and one of product 106.
		int id = saveOrder(me, 3, 3, "5", "106@1");
		MyOrderWobianActivity hub = open(MyOrderWobianActivity.class, new Intent());
		LinearLayout rows = list(hub, R.id.layout_button3, 1);
		// The list screen keeps itself in a static context, and the row buttons start their
		// dialogs from it.
		MyOrderWobianListActivity list = MyOrderWobianListActivity.context;
		rows.getChildAt(0).findViewById(R.id.button).performClick();
		OrderDialog cancelled = follow(list, OrderDialog.class);
		assertEquals("是否确认收货?", text(cancelled, R.id.message));
		cancelled.findViewById(R.id.cancle).performClick();
		// The first prompt is cancelled to check that cancel only closes it.
		assertTrue(cancelled.isFinishing());
		rows.getChildAt(0).findViewById(R.id.button).performClick();
		OrderDialog dialog = follow(list, OrderDialog.class);
		dialog.findViewById(R.id.ok).performClick();
		// Confirming goes through the server before the rating screen starts, so the test waits
		// for it.
		waitFor(() -> shadowOf(dialog).peekNextStartedActivity() != null);
		Intent next = nextStarted(dialog);
		// fromType equals the order's shop id: 3 here and 5 in the next test, where the criteria
		// rows differ.
		assertEquals(3, next.getIntExtra("fromType", 0));
		assertEquals(id, next.getIntExtra("orderId", 0));
		CommentGoods cg = open(CommentGoods.class, next);
		waitFor(() -> cg.ratingBarLayout.getChildCount() > 0);
		// 5.0 is the voucher credit the order used.
		assertEquals("5.0", cg.money.getText().toString());
		assertEquals(3, cg.ratingBarLayout.getChildCount());
		assertEquals("口味", text(cg.ratingBarLayout.getChildAt(0), R.id.name));
		assertEquals("茶香鸡", text(cg.goodsListLayout.getChildAt(0), R.id.name));
		cg.findViewById(R.id.title_button_text).performClick();
		Intent prompt = nextStarted(cg);
		assertEquals(MyDialog.DialogActivity.class.getName(), prompt.getComponent().getClassName());
		// Submitting without comment text opens a MyDialog asking for one, and the screen stays
		// open.
		assertEquals("请输入评论内容", text(open(MyDialog.DialogActivity.class, prompt), R.id.message));
		((RatingBar) cg.ratingBarLayout.getChildAt(0).findViewById(R.id.ratingBar)).setRating(4);
		// A rating of 4 is labelled 满意.
		assertEquals("满意", text(cg.ratingBarLayout.getChildAt(0), R.id.gradeName));
		((TextView) cg.goodsListLayout.getChildAt(0).findViewById(R.id.msg)).setText("鸡很香");
		((TextView) cg.findViewById(R.id.msg)).setText("下次再来");
		cg.findViewById(R.id.title_button_text).performClick();
		waitFor(cg::isFinishing);
		// A complete submit closes both the rating screen and the list behind it.
		assertTrue(list.isFinishing());
		// Back on the hub, the to-confirm and to-comment counters both fall to 0 once the comment
		// is stored.
		waitFor(() -> "0".equals(text(hub, R.id.tv3)) && "0".equals(text(hub, R.id.tv5)));
		JSONArray shopComments = new JSONArray(GetHttpDaoImpl.getGDI().getJson("page/wap/queryCommentList?shopId=3&productId=&start=0", null))
				.getJSONObject(0).getJSONArray("comment_list");
		// The shop comment and the product comment are read back from the server's shop and
		// product queries.
		assertEquals("下次再来", shopComments.getJSONObject(0).getString("content"));
		assertEquals("鸡很香", new JSONArray(GetHttpDaoImpl.getGDI().getJson("page/wap/queryProductInfo?productId=106", null))
				.getJSONObject(0).getJSONArray("comment_list").getJSONObject(0).getString("content"));
	}

	@Test
	public void commentButtonOpensCommentGoodsWithoutTasteForNonFoodShops() throws Exception {
		String me = loginAs("singer", "13900000008");
		server.shops.merchantDelay = 0;
		int id = saveOrder(me, 5, 2, "", "110@1");
		GetHttpDaoImpl.getGDI().getJson("page/wap/orderCount", new JSONObject().put("userId", me));
		// The order is confirmed directly on the server, which answers with status 1, so it
		// appears under layout_button5.
		assertEquals(1, new JSONObject(GetHttpDaoImpl.getGDI().getJson("page/wap/notarizeOrder", new JSONObject().put("orderId", id))).getInt("status"));
		MyOrderWobianActivity hub = open(MyOrderWobianActivity.class, new Intent());
		LinearLayout rows = list(hub, R.id.layout_button5, 1);
		assertEquals("点击评论", text(rows.getChildAt(0), R.id.button));
		rows.getChildAt(0).findViewById(R.id.button).performClick();
		OrderDialog dialog = follow(MyOrderWobianListActivity.context, OrderDialog.class);
		// For an order awaiting a comment, OrderDialog finishes at once and starts the rating
		// screen without asking.
		assertTrue(dialog.isFinishing());
		Intent next = nextStarted(dialog);
		assertEquals(5, next.getIntExtra("fromType", 0));
		CommentGoods cg = open(CommentGoods.class, next);
		waitFor(() -> cg.ratingBarLayout.getChildCount() > 0);
		assertEquals("服务", text(cg.ratingBarLayout.getChildAt(0), R.id.name));
		// Shop 5 gets only two criteria rows, starting with 服务.
		assertEquals(2, cg.ratingBarLayout.getChildCount());
		((TextView) cg.findViewById(R.id.msg)).setText("音响不错");
		cg.findViewById(R.id.title_button_text).performClick();
		waitFor(cg::isFinishing);
		// Once commented, the order is listed under layout_button4.
		assertEquals(1, list(hub, R.id.layout_button4, 1).getChildCount());
	}

	@Test
	public void voucherBalanceReachesTheAccountTabAndHistoryListsGainedAndUsed() throws Exception {
		String me = loginAs("saver", "13900000009");
		MyWobian tab = open(MyWobian.class, new Intent());
		Robolectric.buildActivity(MainActivity.class).setup();
		// The account tab shows the balance followed by 元 once MainActivity is up, and a new
		// member starts with 20.0.
		waitFor(() -> "20.0元".equals(text(tab, R.id.my_button4_text)));
		// Spending 5.5 of credit leaves 20.0 − 5.5 = 14.5.
		saveOrder(me, 1, 1, "5.5", "101@1");
		MyVoucherAvtivity va = open(MyVoucherAvtivity.class, new Intent());
		// The balance and the used list load separately, so the test waits for both.
		waitFor(() -> !"".equals(text(va, R.id.my_voucher)) && ((LinearLayout) va.findViewById(R.id.pay_voucher)).getChildCount() > 0);
		assertEquals("￥14.5", text(va, R.id.my_voucher));
		View got = ((LinearLayout) va.findViewById(R.id.get_voucher)).getChildAt(0);
		assertEquals("新会员礼券 获取20.0元", text(got, R.id.name) + " " + text(got, R.id.price));
		View used = ((LinearLayout) va.findViewById(R.id.pay_voucher)).getChildAt(0);
		assertEquals("沪味小馆(人民广场店) 使用5.5元", text(used, R.id.name) + " " + text(used, R.id.price));
	}

	/** Orders in every open state: two to confirm (2 预定位置, then 3 货到付款), two to pay, one to ship. */
	private String placeOrders(String account, String phone) throws Exception {
		String me = loginAs(account, phone);
		// With delay 0, the first two orders reach the to-confirm state; the delay of 600000 then
		// holds the remaining three at earlier states.
		server.shops.merchantDelay = 0;
		saveOrder(me, 3, 3, "5", "106@2", "107@1");
		saveOrder(me, 1, 2, "", "101@1");
		GetHttpDaoImpl.getGDI().getJson("page/wap/orderCount", new JSONObject().put("userId", me));
		server.shops.merchantDelay = 600000;
		saveOrder(me, 1, 1, "", "102@1");
		saveOrder(me, 1, 2, "", "103@1");
		saveOrder(me, 2, 1, "10", "104@1");
		return me;
	}

	private int saveOrder(String memberId, int shopId, int typeId, String voucher, String... products) throws Exception {
		// Each products entry is productId@count, and amounts holds one entry, 1@ followed by the
		// credit, left empty for no credit; the server's order_id is returned.
		return new JSONObject(GetHttpDaoImpl.getGDI().getJson("page/wap/saveOrder", new JSONObject().put("memberId", memberId)
				.put("shopId", shopId).put("products", new JSONArray(products)).put("typeId", typeId)
				.put("amounts", new JSONArray().put("1@" + voucher)))).getInt("order_id");
	}

	private static JSONObject details(int orderId) throws Exception {
		// orderDetails answers with an array, and order_info in its first element holds typeId,
		// amount and orderProduct.
		return new JSONArray(GetHttpDaoImpl.getGDI().getJson("page/wap/orderDetails", new JSONObject().put("orderId", "" + orderId)))
				.getJSONObject(0).getJSONObject("order_info");
	}

	/** The checkout as a product's buy button opens it. */
	private MyOrderActivity checkout(int productId, String name, String price, int type, int... types) {
		Goods g = new Goods();
		g.setProductId(productId);
		g.setGoods_name(name);
		g.setGoods_price(price);
		// type is the pay type first selected and types are the ids the picker offers; with 1, 2
		// the picker's second row is typeId 2.
		return open(MyOrderActivity.class, new Intent().putExtra("type", type).putExtra("types", types).putExtra("goods", g));
	}

	/** Opens the hub's list behind the given button and waits for its rows. */
	private LinearLayout list(MyOrderWobianActivity hub, int button, int rows) {
		hub.findViewById(button).performClick();
		LinearLayout list = follow(hub, MyOrderWobianListActivity.class).findViewById(R.id.flayout);
		// Rows arrive from the server after the list opens, so the expected row count is awaited.
		waitFor(() -> list.getChildCount() == rows);
		return list;
	}

	private MyOrderWobianInfoActivity detail(View row) {
		// The row's info view opens the detail screen, whose product lines are awaited because
		// they load from the server.
		row.findViewById(R.id.info).performClick();
		MyOrderWobianInfoActivity info = follow(MyOrderWobianListActivity.context, MyOrderWobianInfoActivity.class);
		LinearLayout products = info.findViewById(R.id.flayout);
		waitFor(() -> products.getChildCount() > 0);
		return info;
	}
}

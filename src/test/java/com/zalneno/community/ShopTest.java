/*
 * Exercises the shop tab and shop pages under Robolectric against recorded server requests. It
 * covers getShops by location, sort and page, the offline fallback to cached shops, a shop's goods
 * and their sorting, goods detail and reviews, sharing a shop into a chosen community, and posting
 * a car share. The fixtures shop, shops, GOODS, GOODS_DETAIL and review build JSON bodies wrapped
 * by ok. nth waits for and parses the n-th body of a named call, which is how each test checks
 * what was sent. Before each test the ShopOperation instance is cleared by reflection, and pause
 * lets the next tap past the double-tap guard.
 */
package com.zalneno.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zalneno.community.common.Utils;
import com.zalneno.community.db.CacheDBAdapter;
import com.zalneno.community.db.ShopOperation;
import com.zalneno.community.entity.Shop;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The shop tab lists shops near the user's location by each sort, pages on and opens a shop and its
 * goods; a shop is shared to a community the user picks, and a car share is published from the neighbour tab.
 */
public class ShopTest extends ServerTest {

	/** One shop row as getShops lists it. */
	static String shop(String no, String name, String distance) {
		// The distance goes into gpsAddress, which the list shows in metres; for example, "150"
		// appears as 距离150米.
		return "{\"shopNo\":\"" + no + "\",\"shopName\":\"" + name + "\",\"typeName\":\"超市\",\"gpsAddress\":\"" + distance
				+ "\",\"shopLevel\":\"4\",\"isDelivery\":\"1\",\"delieryAmount\":\"20\",\"status\":\"1\",\"phone\":\"0571-1\"}";
	}

	/** A page of getShops with the cursor for the next one. */
	static String shops(int from, int count) {
		// Row i gets number S+i, name 店+i and distance 100*i+50. So shops(1, 10) gives S1 to S10
		// at 150 to 1050, with gpsStart from+count = 11 and perGpsNo 10.
		StringBuilder rows = new StringBuilder();
		for (int i = from; i < from + count; i++) {
			// A comma goes only before rows after the first, keeping the array valid; a count of 0
			// yields an empty dataList.
			rows.append(i > from ? "," : "").append(shop("S" + i, "店" + i, String.valueOf(100 * i + 50)));
		}
		return ok("\"dataList\":[" + rows + "],\"page\":{\"queryTime\":\"2026-12-16 10:00:00\",\"gpsStart\":\"" + (from + count)
				+ "\",\"perGpsNo\":\"" + count + "\"}");
	}

	/**
	 * What the app keeps in statics outlives the app Robolectric makes for each test: the shop cache
	 * (bound to the first test's files) and the time of the last accepted click (a guard against double taps).
	 */
	@Before
	public void freshApp() throws Exception {
		// Nulls the private static shopOperation so that the next use builds a fresh instance for
		// this test's app.
		Field instance = ShopOperation.class.getDeclaredField("shopOperation");
		instance.setAccessible(true);
		instance.set(null, null);
		// This also lets each test's first tap through the double-tap guard.
		pause();
	}

	/** The user waits a moment before the next tap, so the app's guard against double taps lets it through. */
	static void pause() throws Exception {
		allowClick();
	}

	@Test
	public void listsShopsNearTheUserByEachSortAndPagesOn() throws Exception {
		login("U1", "C1");
		// The stored fix is lon;lat, and the expected values below are whatever Utils.getLat and
		// getLon return for 30.3 and 120.2, not fixed numbers.
		Utils.setCfg(context(), "gpsAddress", "gpsAddress", "120.2;30.3");
		reply("getShops", shops(1, 10));
		final MainFragmentActivity main = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
		main.findViewById(R.id.main_fragment_linearlayout_shop).performClick();
		final ListView list = (ListView) main.findViewById(R.id.shop_xlv_shoplist);
		// The newline keeps "店1" from matching the start of "店10", which is on the same page.
		waitForText(list, "店1\n");
		JSONObject sent = nth("getShops", 1);
		// nearby shops of the user's community by the default sort, from the Baidu fix turned into GCJ
		assertEquals("1", sent.getString("source"));
		assertEquals("0", sent.getString("sortType"));
		assertEquals("new", sent.getString("type"));
		assertEquals(Double.parseDouble(Utils.getLat("30.3", "120.2")), sent.getDouble("lat"), 1e-9);
		assertEquals(Double.parseDouble(Utils.getLon("30.3", "120.2")), sent.getDouble("lon"), 1e-9);
		// Row S1's distance, 100*1+50 = 150, is shown as 距离150米.
		assertTrue(texts(list), texts(list).contains("距离150米"));

		// each sort column asks again for the first page; a second tap turns its order
		int[] taps = { R.id.shop_list_ll_left, R.id.shop_list_ll_left, R.id.shop_list_ll_mid, R.id.shop_list_ll_right,
				R.id.shop_list_ll_right };
		// Each entry is sortType, distanceSort and levelSort joined by spaces, so an empty value
		// leaves a trailing space, as in "1 ASC ". The right column keeps distance ASC and flips
		// levelSort from DESC to ASC.
		String[] expected = { "1 ASC ", "1 DESC ", "2 ASC ", "3 ASC DESC", "3 ASC ASC" };
		for (int i = 0; i < taps.length; i++) {
			main.findViewById(taps[i]).performClick();
			// The index is i+2 because request 1 was the tab's initial load.
			sent = nth("getShops", i + 2);
			assertEquals(expected[i], sent.getString("sortType") + " " + sent.getString("distanceSort") + " "
					+ sent.getString("levelSort"));
			// The next tap goes ahead only once the left column is enabled again.
			waitUntil(new Callable<Boolean>() {
				@Override
				public Boolean call() {
					return main.findViewById(R.id.shop_list_ll_left).isEnabled();
				}
			});
		}

		// a full page lets the user load the next one from where the last page ended
		reply("getShops", shops(11, 3));
		// Adapter item i is shop 店i, with an extra row at index 0 and one after the last shop.
		// With 10 shops the last index is 11, and clicking that last row asks for more.
		list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).performClick();
		// Seventh request: the initial load plus five sort taps. It carries gpsStart 11, perGpsNo
		// 10 and queryTime from the cursor of the page last returned.
		sent = nth("getShops", 7);
		assertEquals("more 11 10 2026-12-16 10:00:00", sent.getString("type") + " " + sent.getString("gpsStart") + " "
				+ sent.getString("perGpsNo") + " " + sent.getString("queryTime"));
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Thirteen shops plus the two extra rows give 15, so index 13 holds 店13.
				return list.getAdapter().getCount() == 15;
			}
		});
		assertEquals("店13", ((Shop) list.getAdapter().getItem(13)).getShopName());
		// a short page ends the paging
		assertEquals(View.GONE, list.getAdapter().getView(14, null, list).getVisibility());
	}

	@Test
	public void showsTheShopsCachedForTheSortWhenOffline() throws Exception {
		login("U1", "C1");
		// The default sort has fetched S1 and S2, and the left sort then fetches S5.
		reply("getShops", shops(1, 2));
		final MainFragmentActivity main = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
		main.findViewById(R.id.main_fragment_linearlayout_shop).performClick();
		final ListView list = (ListView) main.findViewById(R.id.shop_xlv_shoplist);
		waitForText(list, "店2");
		reply("getShops", shops(5, 1));
		main.findViewById(R.id.shop_list_ll_left).performClick();
		waitForText(list, "店5");

		ConnectivityManager net = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, the default sort shows the cached S1 and S2 rows, with S2 at
		// 100*2+50 = 250 metres and no S5, and no third getShops request is made.
		shadowOf(net).setActiveNetworkInfo(null);
		main.findViewById(R.id.shop_list_ll_moren).performClick();
		waitForText(list, "店1");
		String shown = texts(list);
		assertTrue(shown, shown.contains("店1") && shown.contains("距离250米") && !shown.contains("店5"));
		assertEquals(2, count("getShops"));
	}

	@Test
	public void aGuestSeesThePublicShopsFromTheMallLink() throws Exception {
		// Without login the sent source is 0, against 1 in the logged-in test, and this screen
		// starts with sortType 1 and distance ascending.
		reply("getShops", shops(1, 2));
		ShopActivity mall = Robolectric.buildActivity(ShopActivity.class).setup().get();
		waitForText((ListView) mall.findViewById(R.id.shop_xlv_shoplist), "店2");
		JSONObject sent = nth("getShops", 1);
		assertEquals("0 1 ASC", sent.getString("source") + " " + sent.getString("sortType") + " " + sent.getString("distanceSort"));
	}

	@Test
	public void opensAShopAndSortsItsGoodsByPriceAndSales() throws Exception {
		reply("getShops", shops(1, 2));
		reply("getShopGoods", GOODS);
		final MainFragmentActivity main = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
		main.findViewById(R.id.main_fragment_linearlayout_shop).performClick();
		final ListView list = (ListView) main.findViewById(R.id.shop_xlv_shoplist);
		waitForText(list, "店2");
		// Position 2 is S2, because position 0 is the extra row.
		list.performItemClick(null, 2, 0);
		// peek leaves the intent in place for next(main) to build the shop screen from.
		Intent opened = shadowOf(main).peekNextStartedActivity();
		assertEquals("S2", ((Shop) opened.getSerializableExtra("shop")).getShopNo());
		final ShopDetailActivity shop = next(main);
		final ListView goods = (ListView) shop.findViewById(R.id.shop_detail_xlv_orders);
		waitForText(goods, "有机苹果");
		assertTrue(texts(goods), texts(goods).contains("¥12.50") && texts(goods).contains("已售7件"));
		// page 1 by price first, then by sales, and a second tap turns the order
		String[] expected = { "1 1 1", "2 1 1", "2 2 1" };
		int[] taps = { 0, R.id.shop_detail_ll_sortBySalesNum, R.id.shop_detail_ll_sortBySalesNum };
		for (int i = 0; i < taps.length; i++) {
			if (taps[i] != 0) {
				shop.findViewById(taps[i]).performClick();
			}
			JSONObject sent = nth("getShopGoods", i + 1);
			assertEquals("S2", sent.getString("shopNo"));
			assertEquals(expected[i], sent.getString("sortType") + " " + sent.getString("sortOrder") + " " + sent.getString("page"));
		}
	}

	/** Waits for the info dialog to show the text. */
	static void dialog(final String text) throws Exception {
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// isShowing is checked so that a dismissed dialog with the same text, still
				// counted as latest, cannot satisfy the wait.
				Dialog shown = ShadowDialog.getLatestDialog();
				View info = shown == null || !shown.isShowing() ? null : shown.findViewById(R.id.dialog_info_text);
				return info != null && text.equals(((TextView) info).getText().toString());
			}
		});
	}

	/** Lets the screen run what its tap left to do. */
	static void idle() throws Exception {
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return true;
			}
		});
	}
	@Test
	public void tellsWhenShopsOrGoodsCannotBeHad() throws Exception {
		reply("getShops", refused("系统维护中"));
		MainFragmentActivity main = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
		main.findViewById(R.id.main_fragment_linearlayout_shop).performClick();
		waitForToast("系统维护中");
		// an empty cart is not opened
		main.findViewById(R.id.shop_ll_shopCar).performClick();
		dialog("你还没有商品呢,先去逛逛吧!");
		// null means the cart screen was not started.
		assertEquals(null, shadowOf(main).getNextStartedActivity());

		// a shop whose goods do not come
		ShopDetailActivity shop = openShop();
		awaitRequest("getShopGoods");
		waitForToast("获取店铺商品列表失败");

		// a goods taken off the shelf closes its page
		reply("queryGoodsDetail", GOODS_DETAIL.replace("\"isGrounding\":\"0\"", "\"isGrounding\":\"1\""));
		GoodsDetailActivity goods = Robolectric.buildActivity(GoodsDetailActivity.class,
				new Intent(context(), GoodsDetailActivity.class).putExtra("goodsNo", "G1").putExtra("shop", shop.getIntent()
						.getSerializableExtra("shop"))).setup().get();
		dialog("商品已经下架");
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_info_btn_ok).performClick();
		idle();
		assertTrue(goods.isFinishing());
	}

	/**
	 * A goods detail with no images and no discounts; the off-shelf case replaces the isGrounding
	 * value here.
	 */
	static final String GOODS_DETAIL = ok("\"goods\":{\"goodsNo\":\"G1\",\"goodsName\":\"有机苹果\",\"goodsPrice\":\"12.5\",\"sellNum\":\"7\","
			+ "\"goodsSum\":\"5\",\"goodsType\":\"0\",\"goodsDesc\":\"新鲜\",\"goodsEvaluateTimes\":\"2\",\"goodsLevel\":\"4.5\",\"image1\":\"\","
			+ "\"image2\":\"\",\"image3\":\"\",\"image4\":\"\",\"image5\":\"\",\"image6\":\"\",\"image7\":\"\",\"image8\":\"\",\"isGrounding\":\"0\"},"
			+ "\"discountVOs\":[]");

	/**
	 * The reply text and the given content are both shown in the review list, so the list test can
	 * look for either.
	 */
	static String review(String no, String nick, String content) {
		return "{\"no\":\"" + no + "\",\"isHide\":\"1\",\"nickName\":\"" + nick + "\",\"starLevel\":\"5\",\"createTime\":\"2026-12-01\","
				+ "\"content\":\"" + content + "\",\"image1\":\"\",\"image2\":\"\",\"image3\":\"\",\"image4\":\"\",\"image5\":\"\","
				+ "\"image6\":\"\",\"image7\":\"\",\"image8\":\"\",\"replyTime\":\"2026-12-02\",\"replyContent\":\"谢谢\"}";
	}

	static ShopDetailActivity openShop() {
		// A Shop built from an empty map, holding only the fields set here and passed as the same
		// "shop" extra the shop list sets.
		Shop shop = new Shop(new java.util.HashMap<String, String>());
		shop.setShopNo("S1");
		shop.setShopName("阳光超市");
		shop.setStatus("1");
		shop.setDelieryAmount("20");
		shop.setIsSupportSend("1");
		return Robolectric.buildActivity(ShopDetailActivity.class, new Intent(context(), ShopDetailActivity.class).putExtra("shop", shop))
				.setup().get();
	}

	@Test
	public void opensAGoodsAndItsReviews() throws Exception {
		reply("getShopGoods", GOODS);
		reply("queryGoodsDetail", GOODS_DETAIL);
		reply("queryGoodsEvaluateList", ok("\"dataList\":[" + review("E1", "小王", "很甜") + "," + review("E2", "老李", "不错") + "]"));
		ShopDetailActivity shop = openShop();
		ListView goods = (ListView) shop.findViewById(R.id.shop_detail_xlv_orders);
		waitForText(goods, "有机苹果");
		// The goods detail request confirms that the tapped row is G1.
		goods.performItemClick(null, 2, 0);
		final GoodsDetailActivity detail = next(shop);
		assertTrue(body(awaitRequest("queryGoodsDetail")).contains("\"goodsNo\":\"G1\""));
		// "2条评价" comes from goodsEvaluateTimes, so it marks the detail reply as applied before the
		// screen is read.
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return texts(detail.getWindow().getDecorView()).contains("2条评价");
			}
		});
		String shown = texts(detail.getWindow().getDecorView());
		// Price 12.5 is shown as 12.50, and goodsSum 5 as the remaining count.
		assertTrue(shown, shown.contains("有机苹果") && shown.contains("12.50") && shown.contains("/剩余5"));
		detail.findViewById(R.id.commentNumText).performClick();
		GoodsDetailCommentListActivity reviews = next(detail);
		ListView list = (ListView) reviews.findViewById(R.id.goods_detail_comment_list_xlv_list);
		waitForText(list, "很甜");
		assertTrue(texts(list), texts(list).contains("不错") && texts(list).contains("谢谢"));
		// The review list request names G1 as well.
		assertTrue(body(awaitRequest("queryGoodsEvaluateList")).contains("\"goodsNo\":\"G1\""));
	}

	static final String GOODS = ok("\"dataList\":[{\"goodsNo\":\"G1\",\"goodsName\":\"有机苹果\",\"goodsPrice\":\"12.5\",\"sellNum\":\"7\","
			+ "\"goodsSum\":\"5\",\"goodsType\":\"0\"},{\"goodsNo\":\"G2\",\"goodsName\":\"牛奶\",\"goodsPrice\":\"8\",\"sellNum\":\"3\","
			+ "\"goodsType\":\"0\"}],\"act\":{\"no\":\"0\"}");

	/** The n-th request of a call, as JSON, once it has come. */
	static JSONObject nth(final String call, final int n) throws Exception {
		// Waits until at least n requests of the call exist, then walks the requests in arrival
		// order, counting those for the call. For example, n = 7 returns the seventh getShops
		// body.
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return count(call) >= n;
			}
		});
		int seen = 0;
		for (RecordedRequest r : requests) {
			// Matching on "/" + call keeps a longer name that merely ends in the call's name from
			// being counted.
			if (r.getPath().endsWith("/" + call) && ++seen == n) {
				return new JSONObject(body(r));
			}
		}
		// Reached only when the walk finds fewer matches than count reported.
		throw new AssertionError();
	}

	@Test
	public void sharesAShopToTheCommunityTheUserPicks() throws Exception {
		login("U1", "C1");
		ShopDetailActivity shop = openShop();
		shop.findViewById(R.id.shop_detail_tv_share).performClick();
		final ShareShopOrGoodsActivity share = next(shop);
		assertEquals("新增店铺分享", ((TextView) share.findViewById(R.id.share_shop_goods_tv_title)).getText().toString());
		((EditText) share.findViewById(R.id.share_shop_goods_et_content)).setText("推荐这家店");
		// without a certified house here the user picks the community to post in
		reply("checkHouseAuth", refused("房屋未认证"));
		reply("getUserRoomList", ok("\"dataList\":[{\"commNo\":\"C1\",\"commName\":\"阳光小区\",\"isDefault\":\"0\"},"
				+ "{\"commNo\":\"C2\",\"commName\":\"幸福小区\",\"isDefault\":\"0\"}]"));
		share.findViewById(R.id.share_shop_goods_btn_share).performClick();
		// The community picker is started for a result; the test waits for that intent and builds
		// the picker from it.
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return shadowOf(share).peekNextStartedActivityForResult() != null;
			}
		});
		ShareShopOrGoodsSelectCommActivity pick = Robolectric.buildActivity(ShareShopOrGoodsSelectCommActivity.class,
				shadowOf(share).peekNextStartedActivityForResult().intent).setup().get();
		ListView rooms = (ListView) pick.findViewById(R.id.share_shop_goods_select_lv_list);
		waitForText(rooms, "幸福小区");
		// pause comes before each ok tap, so the second tap is not dropped by the double-tap guard
		// after the first one's refusal.
		pause();
		pick.findViewById(R.id.share_shop_goods_select_btn_ok).performClick();
		dialog("请选择社区/社群");
		ShadowDialog.getLatestDialog().dismiss();
		((CheckBox) CartTest.row(rooms, R.id.item_room_tv_comm_name, "幸福小区").findViewById(R.id.item_room_cb_left))
				.setChecked(true);
		pause();
		pick.findViewById(R.id.share_shop_goods_select_btn_ok).performClick();

		reply("addShareShopOrGoodsPost", ok(""));
		// OrderTest.giveBack returns the picker's result to the share screen, which then posts.
		OrderTest.giveBack(share, pick);
		JSONObject sent = nth("addShareShopOrGoodsPost", 1);
		// Type 12, the shop number as both no and shopNo, C2 from the pick and the typed content.
		assertEquals("12 S1 S1 C2 推荐这家店", sent.getString("type") + " " + sent.getString("no") + " " + sent.getString("shopNo")
				+ " " + sent.getString("commNo") + " " + sent.getString("content"));
		dialog("分享成功");
	}

	@Test
	public void publishesACarShareFromTheNeighbourTab() throws Exception {
		login("U1", "C1");
		// POSTS with commNo C1 added to post B1, so the refetched posts can be found under C1.
		reply("getNeighborPosts", StartAppTest.POSTS.replace("\"no\":\"B1\"", "\"no\":\"B1\",\"commNo\":\"C1\""));
		MainFragmentActivity main = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
		main.findViewById(R.id.main_fragment_linearlayout_neighbor).performClick();
		main.findViewById(R.id.main_fragment_iv_add).performClick();
		main.findViewById(R.id.main_fragment_iv_add_car).performClick();
		final AddShareCarDetailActivity car = next(main);
		TextView time = (TextView) car.findViewById(R.id.sharecar_tv_time);
		EditText start = (EditText) car.findViewById(R.id.sharecar_et_start);
		EditText end = (EditText) car.findViewById(R.id.sharecar_et_end);
		// each missing field is refused in turn
		String[] refusals = { "拼车时间不能早于当前时间", "请填写起点", "请填写终点", "您找车主还是找乘客" };
		// Each round fills one more field before tapping send: first the time, refused while empty
		// as earlier than now, then start, end and finally the missing role.
		for (int i = 0; i < refusals.length; i++) {
			if (i == 1) {
				time.setText("2099-01-01 08:00");
			} else if (i == 2) {
				start.setText("阳光小区东门");
			} else if (i == 3) {
				end.setText("火车站");
			}
			car.findViewById(R.id.sharecar_btn_send).performClick();
			assertEquals(refusals[i], ShadowToast.getTextOfLatestToast());
		}
		// The find-passenger choice is sent as type 2.
		car.findViewById(R.id.sharecar_radio_find_passenger).performClick();
		reply("addShareCar", ok(""));
		car.findViewById(R.id.sharecar_btn_send).performClick();
		JSONObject sent = nth("addShareCar", 1);
		assertEquals("C1 U1 2099-01-01 08:00 阳光小区东门 火车站 2", sent.getString("commNo") + " " + sent.getString("userNo") + " "
				+ sent.getString("startTime") + " " + sent.getString("startPoint") + " " + sent.getString("endPoint") + " "
				+ sent.getString("type"));
		// the neighbour posts are fetched again and kept for the neighbour tab
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return car.isFinishing();
			}
		});
		// The cache read for C1 returns B1's title in its first row.
		assertTrue(new CacheDBAdapter(context()).findAllNeighbor("C1").get(0).containsValue("周末跳蚤市场"));
	}
}

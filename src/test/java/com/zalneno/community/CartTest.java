package com.zalneno.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.zalneno.community.db.CartDBAdapter;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The cart: goods go in from a shop, their counts change, one is removed, and the shop's total follows.
 */
public class CartTest extends ServerTest {

	@Before
	public void freshApp() throws Exception {
		new ShopTest().freshApp();
	}

	/** The row of the list that shows the given text in the view with nameId. */
	static View row(final ViewGroup list, final int nameId, final String name) throws Exception {
		final View[] found = new View[1];
		final int[] next = new int[1];
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				for (int i = 0; i < list.getChildCount(); i++) {
					View name0 = list.getChildAt(i).findViewById(nameId);
					if (name0 instanceof TextView && ((TextView) name0).getText().toString().equals(name)) {
						found[0] = list.getChildAt(i);
						return true;
					}
				}
				// rows below the screen are reached by scrolling the list to them in turn
				ListView scroll = (ListView) list;
				scroll.setSelection(next[0]++ % Math.max(1, scroll.getCount()));
				return false;
			}
		});
		return found[0];
	}

	/** Clicks a view of a row, then lets the screen settle. */
	static void tap(ViewGroup list, int nameId, String name, int buttonId) throws Exception {
		row(list, nameId, name).findViewById(buttonId).performClick();
		ShopTest.idle();
	}

	/** Logs U1 in with 7 apples at 12.5 and 1 milk at 8 from 阳光超市 in the cart. */
	static CartDBAdapter applesAndMilk() throws Exception {
		login("U1", "C1");
		CartDBAdapter cart = new CartDBAdapter(context(), null, "U1");
		cart.addGoodsToCart("S1", "阳光超市", 20, "G1", "有机苹果", 7, 12.5, "", "", "0", "", "", "", "", "", "0", "0");
		cart.addGoodsToCart("S1", "阳光超市", 20, "G2", "牛奶", 1, 8, "", "", "0", "", "", "", "", "", "0", "0");
		return cart;
	}

	/** Opens the cart and waits until the stock reply has set its counts (6 items in all). */
	static ViewGroup stockedCart(final CartDBAdapter cart) throws Exception {
		CartActivity screen = Robolectric.buildActivity(CartActivity.class).setup().get();
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return cart.getItemCount() == 6;
			}
		});
		return (ViewGroup) screen.findViewById(R.id.cart_group_expandablelistview);
	}

	static String text(View screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	@Test
	public void addsGoodsFromAShopThenChangesCountsAndRemovesOne() throws Exception {
		reply("getShopGoods", ShopTest.GOODS);
		ShopDetailActivity shop = ShopTest.openShop();
		ViewGroup goods = (ViewGroup) shop.findViewById(R.id.shop_detail_xlv_orders);
		int name = R.id.shop_detail_item_tv_dishes_name;
		tap(goods, name, "有机苹果", R.id.shop_detail_item_btn_car);
		tap(goods, name, "有机苹果", R.id.shop_detail_item_btn_addone);
		tap(goods, name, "牛奶", R.id.shop_detail_item_btn_car);
		assertEquals("2", text(row(goods, name, "有机苹果"), R.id.shop_detail_item_tv_perGoodsNum));
		assertEquals("3", text(shop.getWindow().getDecorView(), R.id.shop_detail_tv_shoppingCar_sum));

		reply("getCartGoodsRemainingNum", ok("\"dataList\":\"5,9\""));
		shop.findViewById(R.id.shop_detail_ll_shoppingCar).performClick();
		final CartActivity cart = next(shop);
		assertTrue(body(awaitRequest("getCartGoodsRemainingNum")).contains("\"goodsNos\":\"G1,G2\""));
		final ViewGroup list = (ViewGroup) cart.findViewById(R.id.cart_group_expandablelistview);
		int item = R.id.cart_group_item_name_tv;
		row(list, item, "牛奶");
		assertEquals("33.00", text(row(list, R.id.cart_shop_name_tv, "阳光超市"), R.id.cart_shop_total_price));
		tap(list, item, "牛奶", R.id.cart_group_itemcount_btn_add);
		assertEquals("41.00", text(row(list, R.id.cart_shop_name_tv, "阳光超市"), R.id.cart_shop_total_price));
		tap(list, item, "有机苹果", R.id.cart_group_itemcount_btn_sub);
		assertEquals("28.50", text(row(list, R.id.cart_shop_name_tv, "阳光超市"), R.id.cart_shop_total_price));
		tap(list, item, "牛奶", R.id.cart_group_item_delete_btn);
		View group = row(list, R.id.cart_shop_name_tv, "阳光超市");
		assertEquals("12.50", text(group, R.id.cart_shop_total_price));
		// below the shop's delivery minimum of 20 the order cannot be settled
		assertEquals("还差7.5元起送", text(group, R.id.cart_group_tv_less_than_send));
		assertEquals(View.GONE, group.findViewById(R.id.cart_shop_btn_commit).getVisibility());
	}

	@Test
	public void keepsCountsWithinTheStockAndLeavesSoldOutGoodsOut() throws Exception {
		CartDBAdapter cart = applesAndMilk();
		reply("getCartGoodsRemainingNum", refused("库存查询失败"));
		Robolectric.buildActivity(CartActivity.class).setup();
		waitForToast("库存查询失败");

		reply("getCartGoodsRemainingNum", ok("\"dataList\":\"5,0\""));
		ViewGroup list = stockedCart(cart);
		int item = R.id.cart_group_item_name_tv;
		// 7 apples come down to the 5 left, and their plus button stops
		View apple = row(list, item, "有机苹果");
		assertEquals("5", text(apple, R.id.cart_group_itemcount_tv));
		assertFalse(apple.findViewById(R.id.cart_group_itemcount_btn_add).isEnabled());
		// the milk is sold out: shown so, unchecked and out of the total
		View milk = row(list, item, "牛奶");
		assertTrue(milk.findViewById(R.id.cart_group_itemcount_rl_shouqin).isShown());
		assertFalse(((CheckBox) milk.findViewById(R.id.cart_group_item_checked_btn)).isChecked());
		assertEquals("62.50", text(row(list, R.id.cart_shop_name_tv, "阳光超市"), R.id.cart_shop_total_price));
	}

	@Test
	public void aStockReplyShortOfTheLastGoodsStillBringsTheOthersDownToTheirStock() throws Exception {
		CartDBAdapter cart = applesAndMilk();
		// the milk's stock is left empty: one value for two goods
		reply("getCartGoodsRemainingNum", ok("\"dataList\":\"5,\""));
		ViewGroup list = stockedCart(cart);
		assertEquals("5", text(row(list, R.id.cart_group_item_name_tv, "有机苹果"), R.id.cart_group_itemcount_tv));
		// the milk, with no stock said, stays in the cart and in the total
		assertFalse(row(list, R.id.cart_group_item_name_tv, "牛奶").findViewById(R.id.cart_group_itemcount_rl_shouqin).isShown());
		assertEquals("70.50", text(row(list, R.id.cart_shop_name_tv, "阳光超市"), R.id.cart_shop_total_price));
	}
}

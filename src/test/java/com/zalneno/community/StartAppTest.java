/*
 * Starts the app through StartActivity under Robolectric and follows it to the main screen. The
 * version check, the shipped home page shown before any download, the shop list and the neighbour
 * posts all come from replies queued beforehand. POSTS is also used by ShopTest. The second test
 * passes a linkserver URL to the start page's WebViewClient and checks that the shop is looked up
 * and its detail screen opened.
 */
package com.zalneno.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;

import com.zalneno.community.entity.Shop;

import java.util.Scanner;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The app starts as Android starts it and its main screen shows what the server gives.
 * Running this class prints the main screen (the README's start command).
 */
public class StartAppTest extends ServerTest {

	/**
	 * Two shops at 350 and 1200 metres, with a cursor of gpsStart 0 and perGpsNo 2.
	 */
	static final String SHOPS = ok("\"dataList\":[{\"shopNo\":\"S1\",\"shopName\":\"阳光超市\",\"typeName\":\"超市\",\"gpsAddress\":\"350\",\"shopLevel\":\"4.5\",\"isDelivery\":\"1\","
			+ "\"delieryAmount\":\"20\",\"status\":\"1\"},{\"shopNo\":\"S2\",\"shopName\":\"街角面包房\",\"typeName\":\"面包\",\"gpsAddress\":\"1200\",\"shopLevel\":\"4\",\"isDelivery\":\"0\","
			+ "\"status\":\"1\"}],\"page\":{\"queryTime\":\"2026-12-16 10:00:00\",\"gpsStart\":\"0\",\"perGpsNo\":\"2\"}");
	static final String POSTS = ok("\"dataList\":[{\"no\":\"B1\",\"type\":\"0\",\"title\":\"周末跳蚤市场\",\"content\":\"欢迎大家来摆摊\","
			+ "\"time\":\"2026-12-16 09:00:00\",\"nickName\":\"王阿姨\",\"userNo\":\"U2\",\"viewCount\":\"12\",\"replyCount\":\"3\"}]");

	@Test
	public void startsAndShowsShopsAndPostsFromTheServer() throws Exception {
		login("U1", "C1");
		reply("indexVersion", "{\"fileAddress\":\"http:\\/\\/127.0.0.1:8686\\/home.zip\",\"version\":\"0\"}");
		reply("getShops", SHOPS);
		reply("getNeighborPosts", POSTS);
		final StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
		// The exact path, including its merchant and app type segments, must be the one the app
		// requests.
		awaitRequest("/public/v1/sqjrVersion/merId/049053160121003/appType/android/indexVersion");
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// StartActivity moves on by starting the main screen and then finishing itself.
				return shadowOf(start).peekNextStartedActivity() != null;
			}
		});
		final MainFragmentActivity main = next(start);
		assertTrue(start.isFinishing());

		// Before any download the home tab shows the page the app ships.
		final WebView home = (WebView) main.findViewById(R.id.baseWebView);
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return "file:///android_asset/home/index.html".equals(shadowOf(home).getLastLoadedUrl());
			}
		});
		// Reads the asset itself to confirm that it carries the shipped heading.
		assertTrue(new Scanner(main.getAssets().open("home/index.html"), "UTF-8").useDelimiter("\\A").next().contains("<h1>社区</h1>"));

		main.findViewById(R.id.main_fragment_linearlayout_shop).performClick();
		final ListView shops = (ListView) main.findViewById(R.id.shop_xlv_shoplist);
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// A count above 2 means shop rows are present beyond the list's two extra rows.
				return shops.getAdapter() != null && shops.getAdapter().getCount() > 2;
			}
		});
		String shown = texts(main.getWindow().getDecorView());
		assertTrue(shown, shown.contains("阳光超市") && shown.contains("街角面包房"));

		main.findViewById(R.id.main_fragment_linearlayout_neighbor).performClick();
		final ListView posts = (ListView) main.findViewById(R.id.neighbor_listview);
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return texts(posts).contains("周末跳蚤市场");
			}
		});
		System.out.println("== main screen ==\n" + texts(main.getWindow().getDecorView()));
	}

	@Test
	public void aLinkOnTheStartPageOpensItsScreen() throws Exception {
		reply("getOneShopInfo", ok("\"shop\":{\"shopNo\":\"S1\",\"shopName\":\"阳光超市\",\"shopType\":\"0\",\"shopStatus\":\"1\"}"));
		final StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
		WebView page = (WebView) start.findViewById(R.id.start_wv_start);
		// The URL goes straight to shouldOverrideUrlLoading. With channelType 2 and url S1, the
		// app requests getOneShopInfo for S1 and starts ShopDetailActivity with the returned shop.
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "linkserver://channelType=2&url=S1");
		assertTrue(body(awaitRequest("getOneShopInfo")).contains("\"shopNo\":\"S1\""));
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return shadowOf(start).peekNextStartedActivity() != null;
			}
		});
		Intent opened = shadowOf(start).getNextStartedActivity();
		assertEquals(ShopDetailActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals("阳光超市", ((Shop) opened.getSerializableExtra("shop")).getShopName());
	}
}

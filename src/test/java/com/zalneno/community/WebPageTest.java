/*
 * Checks how web pages inside the app route their links. Special linkserver, hot-area and register
 * URLs are intercepted by the app's WebViewClient and turned into screens, while ordinary URLs
 * load in place. No real page is loaded: follow and the direct WebChromeClient calls hand the app
 * the callbacks a WebView would make for titles, progress and links.
 */
package com.zalneno.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.zalneno.community.common.Consts;
import com.zalneno.community.entity.Shop;
import com.zalneno.community.widget.MyWebView;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/**
 * Web links of the home page and the start page open in WebUrlShowActivity; the VIP page's MyWebView.
 */
public class WebPageTest extends ServerTest {

	/**
	 * The url parameter of the linkserver links below, after percent-decoding.
	 */
	static final String PAGE = "http://127.0.0.1:8686/news/1.html";

	/** What a page link asks the app: the WebView hands it to its client. */
	static void follow(WebView view, String url) {
		// The boolean result is ignored; the tests check what the app loaded or started instead.
		shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, url);
	}

	@Test
	public void aHomePageLinkOpensTheWebPageWithItsTitle() {
		MainFragmentActivity main = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
		follow((WebView) main.findViewById(R.id.baseWebView),
				"linkserver://channelType=http&url=http%3A%2F%2F127.0.0.1%3A8686%2Fnews%2F1.html");
		WebUrlShowActivity page = next(main);
		WebView web = (WebView) page.findViewById(R.id.note_wv_agreement);
		assertEquals(PAGE, shadowOf(web).getLastLoadedUrl());
		// The title the page reports becomes the screen's title.
		shadowOf(web).getWebChromeClient().onReceivedTitle(web, "社区新闻");
		assertEquals("社区新闻", ((TextView) page.findViewById(R.id.titleText)).getText().toString());
		// an ordinary link stays in the page
		follow(web, "http://127.0.0.1:8686/news/2.html");
		assertEquals("http://127.0.0.1:8686/news/2.html", shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void aGoodsLinkInTheWebPageOpensTheGoodsOrSaysWhyNot() throws Exception {
		WebUrlShowActivity page = Robolectric
				.buildActivity(WebUrlShowActivity.class, new Intent(context(), WebUrlShowActivity.class).putExtra("url", PAGE))
				.setup().get();
		WebView web = (WebView) page.findViewById(R.id.note_wv_agreement);
		// A refused shop lookup blocks the goods screen, and the reason is toasted.
		reply("getOneShopInfo", refused("店铺已关闭"));
		follow(web, "linkserver://sourceType=1&shopNo=S1&goodsNo=G1");
		awaitRequest("getOneShopInfo");
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return "店铺已关闭".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		requests.clear();
		reply("getOneShopInfo", ok("\"shop\":{\"shopNo\":\"S1\",\"shopName\":\"阳光超市\",\"shopStatus\":\"1\"}"));
		follow(web, "linkserver://sourceType=1&shopNo=S1&goodsNo=G1");
		// The shop is looked up by the link's shopNo before the goods screen opens.
		assertTrue(body(awaitRequest("getOneShopInfo")).contains("\"shopNo\":\"S1\""));
		started(page);
		Intent goods = shadowOf(page).getNextStartedActivity();
		assertEquals(GoodsDetailActivity.class.getName(), goods.getComponent().getClassName());
		assertEquals("G1", goods.getStringExtra("goodsNo"));
		// The goods screen receives goodsNo and the looked-up Shop as a serializable extra.
		assertEquals("阳光超市", ((Shop) goods.getSerializableExtra("shop")).getShopName());
	}

	@Test
	public void aStartPageLinkOpensTheWebPageAndBackGoesToTheMainScreen() {
		StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
		follow((WebView) start.findViewById(R.id.start_wv_start),
				"linkserver://channelType=http&url=http%3A%2F%2F127.0.0.1%3A8686%2Fnews%2F1.html");
		WebUrlShowActivity page = next(start);
		assertEquals(PAGE, shadowOf((WebView) page.findViewById(R.id.note_wv_agreement)).getLastLoadedUrl());
		// Back from a page opened by the start screen starts the main screen and finishes the
		// page.
		page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(MainFragmentActivity.class.getName(),
				shadowOf(page).getNextStartedActivity().getComponent().getClassName());
		assertTrue(page.isFinishing());
	}

	@Test
	public void theVipPageLoadsInMyWebViewWithItsProgress() {
		login("U1", "C1");
		MainFragmentActivity main = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
		main.findViewById(R.id.main_fragment_linearlayout_self).performClick();
		main.findViewById(R.id.my_frg_iv_ivp).performClick();
		IntroduceVIPActivity vip = next(main);
		MyWebView view = (MyWebView) vip.findViewById(R.id.webView);
		WebView web = view.getBaseWebView();
		// MyWebView wraps the real WebView, which getBaseWebView returns.
		assertEquals(Consts.RESOURCES_URL + "/userDeal/userDeal.jsp", shadowOf(web).getLastLoadedUrl());
		View bar = view.findViewById(R.id.progressBar);
		// The progress bar shows while progress is 40 and hides at 100.
		shadowOf(web).getWebChromeClient().onProgressChanged(web, 40);
		assertEquals(View.VISIBLE, bar.getVisibility());
		shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
		assertEquals(View.GONE, bar.getVisibility());
	}
}

package com.zalneno.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zalneno.community.common.Utils;
import com.zalneno.community.widget.PayCodeInputView;

import java.util.concurrent.Callable;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Before;

/**
 * The finance screens' server: as ServerTest, with a user logged in as the login screens leave one
 * (userId, refToken, refkey), the token exchange that the loan calls need first, and the image
 * code's tmpuuid header (ServerTest's replies carry no headers).
 */
public abstract class FinanceTestBase extends ServerTest {

	/** refreshToken's answer: the user's "loan" access token. */
	static final String TOKEN = ok("\"refreshToken\":\"LT1\",\"refTokenOutTime\":\"7200\",\"cliNonce\":\"c1\","
			+ "\"cliTimestamp\":\"1700000000\",\"srvNonce\":\"s1\",\"srvTimestamp\":\"1700000001\"");

	@Before
	public void serveImageCode() {
		reply("downloadCodeImgFile", "PNG", "tmpuuid: T-1");
	}

	/** A logged-in user of the credit subsystem; its server hands out the loan token. */
	static void loanUser() {
		login("U1", "C1");
		Utils.setCfg(context(), "user_info", "userId", "ID1");
		Utils.setCfg(context(), "user_info", "refToken", "RT1");
		Utils.setCfg(context(), "user_info", "refkey", "RK1");
		Utils.setCfg(context(), "user_info", "userAccount", "13800000000");
		Utils.setCfg(context(), "user_info", "accountNo", "");
		reply("refreshToken", TOKEN);
	}

	/** Waits until the screen has the user's account (getAccountNo's answer keeps its number). */
	static void accountKnown() throws Exception {
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return "AC1".equals(Utils.getCfg(context(), "user_info", "accountNo"));
			}
		});
	}

	/** Clicks as a user does, on a view that is enabled. */
	static void click(View view) throws Exception {
		assertTrue("disabled", view.isEnabled());
		ServerTest.click(view);
	}

	static void click(Activity screen, int id) throws Exception {
		click(screen.findViewById(id));
	}

	/** Opens a drop-down list by its text, once the list has rows, and picks a row. */
	static void pick(Activity screen, int text, int list, int position) throws Exception {
		final ListView view = (ListView) screen.findViewById(list);
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return view.getAdapter().getCount() > 0;
			}
		});
		click(screen, text);
		assertTrue(view.isShown());
		pick(screen, list, position);
	}

	static void pick(Activity screen, int list, int position) {
		ListView view = (ListView) screen.findViewById(list);
		view.performItemClick(null, position, position);
	}

	static void type(Activity screen, int id, String text) {
		View view = screen.findViewById(id);
		if (view instanceof PayCodeInputView) {
			((PayCodeInputView) view).getEditText().setText(text);
		} else {
			((TextView) view).setText(text);
		}
	}

	/** Waits until the screen shows the text. */
	static void shows(Activity screen, String text) throws Exception {
		try {
			waitForText(screen.getWindow().getDecorView(), text);
		} catch (AssertionError e) {
			fail(text + " not in " + texts(screen.getWindow().getDecorView()));
		}
	}

	/** Waits until the view shows the text. */
	static void shows(final Activity screen, final int id, final String text) throws Exception {
		try {
			waitUntil(new Callable<Boolean>() {
				@Override
				public Boolean call() {
					return text.equals(text(screen, id));
				}
			});
		} catch (AssertionError e) {
			fail(text + " is not " + text(screen, id));
		}
	}

	/** Waits until each of the list's rows lies inside the height that the screen gives the list. */
	static void everyRowShows(final ListView list, final int rows) throws Exception {
		try {
			waitUntil(new Callable<Boolean>() {
				@Override
				public Boolean call() {
					return list.getChildCount() == rows && list.getChildAt(rows - 1).getBottom() <= list.getHeight();
				}
			});
		} catch (AssertionError e) {
			fail(list.getChildCount() + " rows shown, the last ending at "
					+ list.getChildAt(list.getChildCount() - 1).getBottom() + " in " + list.getHeight());
		}
	}

	/** Waits until from starts a screen, and checks which one (without building it). */
	static Intent starts(Activity from, Class<?> screen) throws Exception {
		started(from);
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/** The user comes back to the screen from the one it opened. */
	static void backTo(Activity screen) {
		Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
		instrumentation.callActivityOnPause(screen);
		instrumentation.callActivityOnResume(screen);
	}

}

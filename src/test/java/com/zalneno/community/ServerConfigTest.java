/*
 * Checks the server address screen. An empty entry is refused with a toast and nothing saved,
 * while a valid one is saved and steers the next request to a second mock server. Saving ends the
 * process, so the second test blocks System.exit with a security manager for the tap only.
 */
package com.zalneno.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.widget.EditText;

import com.zalneno.community.common.Consts;
import com.zalneno.community.common.Utils;

import java.net.InetAddress;
import java.security.Permission;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/**
 * The server address is set on ServerConfigActivity and used by the requests after it.
 */
public class ServerConfigTest extends ServerTest {

	/** The screen ends the process after saving; the test keeps it alive. */
	static class ExitRefused extends SecurityException {
	}

	@Test
	public void refusesAnEmptyAddress() {
		ServerConfigActivity screen = Robolectric.buildActivity(ServerConfigActivity.class).setup().get();
		EditText address = (EditText) screen.findViewById(R.id.updateEdit);
		// The field opens filled with the default address, the one ServerTest's loopback server
		// answers on.
		assertEquals(Consts.URL_HTTP_SERVER_DEFAULT, address.getText().toString());
		address.setText("");
		screen.findViewById(R.id.ensureBtn).performClick();
		assertEquals("请输入地址", ShadowToast.getTextOfLatestToast());
		// Null: the refused entry stored nothing.
		assertEquals(null, Utils.getCfg(screen, "user_info", "server_address"));
	}

	@Test
	public void savesAnAddressThatTheNextRequestUses() throws Exception {
		MockWebServer other = new MockWebServer();
		other.setDispatcher(new Dispatcher() {
			@Override
			public MockResponse dispatch(RecordedRequest request) {
				// Every path gets 404; the test checks only where the request went, not what the
				// app does with the answer.
				return new MockResponse().setResponseCode(404).setBody("{}");
			}
		});
		// Port 0 lets the system pick a free port, so this server cannot clash with the fixed one
		// of ServerTest.
		other.start(InetAddress.getByName("127.0.0.1"), 0);
		String address = "http://127.0.0.1:" + other.getPort();
		ServerConfigActivity screen = Robolectric.buildActivity(ServerConfigActivity.class).setup().get();
		((EditText) screen.findViewById(R.id.updateEdit)).setText(address);
		// checkExit throws, so the exit is stopped and surfaces as ExitRefused; checkPermission is
		// empty, so every other check passes.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkExit(int status) {
				throw new ExitRefused();
			}

			@Override
			public void checkPermission(Permission perm) {
			}
		});
		try {
			screen.findViewById(R.id.ensureBtn).performClick();
			fail("the screen should end the app");
		} catch (ExitRefused expected) {
			// the address is saved before the app ends
		} finally {
			// Removed in finally, so later code runs without the manager even if the tap throws
			// something else.
			System.setSecurityManager(null);
		}
		assertEquals(address, Utils.getCfg(screen, "user_info", "server_address"));

		MainFragmentActivity main = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
		main.findViewById(R.id.main_fragment_linearlayout_shop).performClick();
		// Waits up to 10 seconds for the request that the shop tab sends to the saved address.
		RecordedRequest request = other.takeRequest(10, java.util.concurrent.TimeUnit.SECONDS);
		assertTrue(request.getPath(), request.getPath().startsWith("/community/"));
		other.shutdown();
	}
}

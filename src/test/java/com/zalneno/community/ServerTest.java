package com.zalneno.community;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import com.baidu.location.LocationClient;
import com.zalneno.community.common.Utils;
import com.zalneno.httprequesttools.OkHttpCommon;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Plays the app's server on loopback, at the address the app uses when no other is set
 * (Consts.URL_HTTP_SERVER_DEFAULT). A test says what each call answers; every request that
 * arrives is kept.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTest {

	private static MockWebServer server;
	/** path or call name -> body */
	private static final Map<String, String> replies = new ConcurrentHashMap<String, String>();
	/** path or call name -> a header of its answer, "name: value" */
	private static final Map<String, String> headers = new ConcurrentHashMap<String, String>();
	/** path or call name -> the status of its answer, where that is not 200 */
	private static final Map<String, Integer> codes = new ConcurrentHashMap<String, Integer>();
	protected static final List<RecordedRequest> requests = new CopyOnWriteArrayList<RecordedRequest>();

	@Before
	public void startServer() throws Exception {
		replies.clear();
		headers.clear();
		codes.clear();
		requests.clear();
		if (server == null) {
			server = new MockWebServer();
			server.setDispatcher(new Dispatcher() {
				@Override
				public MockResponse dispatch(RecordedRequest request) {
					requests.add(request);
					String path = request.getPath().split("\\?")[0];
					String name = path.substring(path.lastIndexOf('/') + 1);
					String key = replies.containsKey(path) ? path : name;
					String body = replies.get(key);
					if (body == null) {
						return new MockResponse().setResponseCode(404).setBody("{}");
					}
					MockResponse response = new MockResponse().setResponseCode(codes.containsKey(key) ? codes.get(key) : 200).setBody(body);
					return headers.containsKey(key) ? response.addHeader(headers.get(key)) : response;
				}
			});
			server.start(InetAddress.getByName("127.0.0.1"), 8686);
		}
		newOkHttpClient();
	}

	/**
	 * Each test is a new start of the app. The OkHttp client is kept once per process
	 * (OkHttpCommon), and its interceptor reads the settings of the application that made it: it
	 * is made again by this test's application, as a new process would.
	 */
	private static void newOkHttpClient() throws Exception {
		Field instance = OkHttpCommon.class.getDeclaredField("mInstance");
		instance.setAccessible(true);
		instance.set(null, null);
		Method init = MyApplication.class.getDeclaredMethod("initOkHttp");
		init.setAccessible(true);
		init.invoke(context());
	}

	/** Lets the answers still under way reach this test's screens, not the next test's. */
	@After
	public void settle() throws Exception {
		final okhttp3.Dispatcher calls = OkHttpCommon.getInstance().getOkHttpClient().dispatcher();
		final int[] seen = { -1, 0 };
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				boolean still = requests.size() == seen[0] && calls.runningCallsCount() == 0;
				seen[1] = still ? seen[1] + 1 : 0;
				seen[0] = requests.size();
				return seen[1] >= 6;
			}
		});
		LocationClient.testLocation = null;
		// The screens and dialogs of this test leave with it, so none of them draws in the next one.
		WindowManagerGlobal.getInstance().closeAll(null, null, null);
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static Context context() {
		return RuntimeEnvironment.getApplication();
	}

	/** What the call (a Business method name, or a whole path) answers. */
	protected static void reply(String callOrPath, String body) {
		replies.put(callOrPath, body);
	}

	/** What the call answers, with a header, e.g. reply("downloadCodeImgFile", "PNG", "tmpuuid: T-1"). */
	protected static void reply(String callOrPath, String body, String header) {
		replies.put(callOrPath, body);
		headers.put(callOrPath, header);
	}

	/** A success answer whose responseData holds the given members, e.g. "\"user\":{\"a\":\"1\"}". */
	protected static void reply(String callOrPath, int code, String body) {
		codes.put(callOrPath, code);
		reply(callOrPath, body);
	}

	protected static String ok(String members) {
		return "{\"responseData\":{\"rtnCode\":\"000000\",\"rtnMsg\":\"\"" + (members.isEmpty() ? "" : "," + members)
				+ "}}";
	}

	/** A refusal with its message. */
	protected static String refused(String msg) {
		return "{\"responseData\":{\"rtnCode\":\"999999\",\"rtnMsg\":\"" + msg + "\"}}";
	}

	/** Runs the main looper until the condition holds (10 s at most). */
	protected static void waitUntil(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			// Lets the app's clock run too, so its delayed work and screen frames happen.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			if (condition.call()) {
				return;
			}
			Thread.sleep(20);
		}
		fail("timed out");
	}

	/**
	 * The app's guard against double taps keeps the real time of the last tap for the whole app: a
	 * test's taps come a while after any earlier one, as a user's do.
	 */
	static void allowClick() throws Exception {
		Field last = Utils.class.getDeclaredField("lastClickTime");
		last.setAccessible(true);
		last.setLong(null, 0);
	}

	/** Clicks as a user does. */
	static void click(View view) throws Exception {
		allowClick();
		view.performClick();
	}

	static void click(Activity screen, int id) throws Exception {
		click(screen.findViewById(id));
	}

	/** Waits until a toast says the text (later ones may have come after it). */
	static void waitForToast(final String text) throws Exception {
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return ShadowToast.showedToast(text);
			}
		});
	}

	/** Waits for the request of a call (or path) and returns it. */
	protected static RecordedRequest awaitRequest(final String callOrPath) throws Exception {
		final RecordedRequest[] found = new RecordedRequest[1];
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				for (RecordedRequest r : requests) {
					String path = r.getPath().split("\\?")[0];
					if (path.equals(callOrPath) || path.endsWith("/" + callOrPath)) {
						found[0] = r;
						return true;
					}
				}
				return false;
			}
		});
		return found[0];
	}

	/** The request body as text (it can be read again). */
	protected static String body(RecordedRequest request) {
		return request.getBody().clone().readUtf8();
	}

	/** A user as the login screens leave it. */
	protected static void login(String userNo, String commNo) {
		context().getSharedPreferences("user_info", Context.MODE_PRIVATE).edit().putString("logged", "true")
				.putString("userNo", userNo).putString("commNo", commNo).putString("commNos", commNo)
				.putString("userType", "3").putString("realType", "3").putString("commName", "阳光小区").commit();
	}

	/** What from starts next, once it has started something. */
	static Intent started(final Activity from) throws Exception {
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return shadowOf(from).peekNextStartedActivity() != null;
			}
		});
		return shadowOf(from).peekNextStartedActivity();
	}

	/** The screen that from starts next, once it has started one, created and shown. */
	static <T extends Activity> T opened(Activity from) throws Exception {
		started(from);
		return next(from);
	}

	/** Waits until the view shows the text somewhere. */
	static void waitForText(final View view, final String text) throws Exception {
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return texts(view).contains(text);
			}
		});
	}

	/** Waits for a dialog showing the text, and returns it. */
	static Dialog dialogWith(final String text) throws Exception {
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				Dialog shown = ShadowDialog.getLatestDialog();
				return shown != null && shown.isShowing() && texts(shown.getWindow().getDecorView()).contains(text);
			}
		});
		return ShadowDialog.getLatestDialog();
	}

	/** Waits until no dialog (a loading one, say) is up any more. */
	static void loaded() throws Exception {
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				Dialog shown = ShadowDialog.getLatestDialog();
				return shown == null || !shown.isShowing();
			}
		});
	}

	/** Waits until the screens close. */
	static void closes(final Activity... screens) throws Exception {
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				for (Activity screen : screens) {
					if (!screen.isFinishing()) {
						return false;
					}
				}
				return true;
			}
		});
	}

	/** Waits until the screen has its image code (its loading view, with that id, gone). */
	static void imageCode(final Activity screen, final int loading) throws Exception {
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return screen.findViewById(loading).getVisibility() == View.GONE;
			}
		});
	}

	/** How many requests of the call arrived. */
	static int count(String call) {
		int n = 0;
		for (RecordedRequest r : requests) {
			n += r.getPath().endsWith("/" + call) ? 1 : 0;
		}
		return n;
	}

	static void type(Activity screen, int id, String text) {
		((TextView) screen.findViewById(id)).setText(text);
	}

	static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** Clicks a button of the dialog shown last, once it shows. */
	static void clickDialog(final int id) throws Exception {
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				Dialog dialog = ShadowDialog.getLatestDialog();
				return dialog != null && dialog.isShowing() && dialog.findViewById(id) != null;
			}
		});
		ShadowDialog.getLatestDialog().findViewById(id).performClick();
	}

	/** Checks that the request's body holds each field. */
	static void assertSent(RecordedRequest request, String... fields) {
		String sent = body(request);
		for (String field : fields) {
			if (!sent.contains(field)) {
				fail(field + " not in " + sent);
			}
		}
	}

	/** The activity that the given one started last, created and shown. */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T next(Activity from) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (intent == null) {
			fail("nothing started from " + from.getClass().getSimpleName());
		}
		try {
			Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
			return Robolectric.buildActivity(cls, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Every text shown under the view, one per line. */
	protected static String texts(View view) {
		StringBuilder out = new StringBuilder();
		collect(view, out);
		return out.toString();
	}

	private static void collect(View view, StringBuilder out) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), out);
			}
		}
	}
}

/*
 * Drives the delivery-address screens through Robolectric against queued server replies. Each test
 * logs in, queues answers by call name, opens an activity and clicks through it, then checks the
 * request bodies the app sent and what the screens show or return. located puts a fixed BDLocation
 * into LocationClient's static testLocation, so the address field is filled with no real fix.
 * Requests collect in the shared requests list, which tests clear or count by path to tell one
 * call from the next. The order-picking test also listens on the default EventBus through
 * OrderScreen, and must unregister it afterwards.
 */
package com.zalneno.community;

import static com.zalneno.community.CommunityRoomTest.open;
import static com.zalneno.community.CommunityRoomTest.returnResult;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.zalneno.community.actpost.AddActPostActivity;
import com.zalneno.community.common.Utils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The user's delivery addresses: listed, added (with the address located), changed, deleted,
 * and picked for an order.
 */
public class AddressTest extends ServerTest {

	/**
	 * A1 comes first, so row 0 of a list built from this is 张三's, and the tests that act on row 0
	 * expect A1 in what is sent.
	 */
	static final String TWO = ok("\"dataList\":[{\"addressNo\":\"A1\",\"name\":\"张三\",\"mobile\":\"13800000001\",\"address\":\"经十路1号3-2-501\"},"
			+ "{\"addressNo\":\"A2\",\"name\":\"李四\",\"mobile\":\"13800000002\",\"address\":\"历山路8号\"}]");
	/**
	 * The list after A1 is deleted: only A2 is left, which is why later checks wait for 张三 or 经十路
	 * to disappear from the rows.
	 */
	static final String ONE = ok("\"dataList\":[{\"addressNo\":\"A2\",\"name\":\"李四\",\"mobile\":\"13800000002\",\"address\":\"历山路8号\"}]");

	/** What the order screen hears about its address. */
	public static class OrderScreen {
		/**
		 * Events in the order they arrive; the tests read index 0 for the edit and index 1 for the
		 * delete.
		 */
		final List<Map<?, ?>> heard = new ArrayList<Map<?, ?>>();

		/**
		 * EventBus picks this handler by its parameter type, so any Map posted on the default bus
		 * while the object is registered is added to heard.
		 */
		public void onEvent(Map<?, ?> event) {
			heard.add(event);
		}
	}

	/**
	 * The location is static, so it holds for every later locate until set again; the validation
	 * test passes "" and then dismisses the location-failed dialog.
	 */
	static void located(String address) {
		BDLocation fix = new BDLocation();
		fix.setAddrStr(address);
		LocationClient.testLocation = fix;
	}

	/**
	 * Both fields are always set, so passing "" as phone clears it; the validation test relies on
	 * this to reach the phone-empty check.
	 */
	static void fill(Activity screen, String name, String phone) {
		((EditText) screen.findViewById(R.id.add_adres_et_name)).setText(name);
		((EditText) screen.findViewById(R.id.addaddress_et_phonenum)).setText(phone);
	}

	/**
	 * Waits until exactly count requests for call are recorded, not at least count, so one extra
	 * request keeps it waiting.
	 */
	static void waitForRequests(final String call, final int count) throws Exception {
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				int n = 0;
				for (okhttp3.mockwebserver.RecordedRequest r : requests) {
					// The leading slash keeps a longer call name that merely ends in call, such as
					// "xgetUserAddresses", from being counted.
					n += r.getPath().endsWith("/" + call) ? 1 : 0;
				}
				return n == count;
			}
		});
	}

	/**
	 * Adding starts from an empty list, lets the locate fill the address, and then expects the new
	 * address back both as the activity result and saved as act_address_1 under user_info.
	 */
	@Test
	public void addsAnAddressAtTheLocatedPlace() throws Exception {
		login("U1", "C1");
		located("山东省济南市经十路1号");
		reply("getUserAddresses", ok("\"dataList\":[]"));
		MyAddressActivity mine = open(MyAddressActivity.class);
		awaitRequest("getUserAddresses");
		mine.findViewById(R.id.my_address_btn_add).performClick();
		AddAddressActivity add = next(mine);
		final EditText where = (EditText) add.findViewById(R.id.address_view_et_address);
		// The field has to be enabled and already hold the located text, so the name and phone are
		// typed only after the locate has finished.
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return where.isEnabled() && "山东省济南市经十路1号".equals(where.getText().toString());
			}
		});
		fill(add, "张三", "13800000001");
		// Both replies are queued before the save, so the list reload that follows the result
		// already includes A9.
		reply("addAddress", ok("\"address\":{\"addressNo\":\"A9\"}"));
		reply("getUserAddresses", ok("\"dataList\":[{\"addressNo\":\"A9\",\"name\":\"张三\",\"mobile\":\"13800000001\",\"address\":\"山东省济南市经十路1号\"}]"));
		add.findViewById(R.id.addaddress_btn_save).performClick();
		String sent = body(awaitRequest("addAddress"));
		assertTrue(sent, sent.contains("\"userNo\":\"U1\"") && sent.contains("\"name\":\"张三\"") && sent.contains("\"mobile\":\"13800000001\"")
				&& sent.contains("\"address\":\"山东省济南市经十路1号\""));
		waitUntil(add::isFinishing);
		assertEquals("A9", ((Map<?, ?>) shadowOf(add).getResultIntent().getSerializableExtra("address")).get("addressNo"));
		assertEquals("山东省济南市经十路1号", Utils.getCfg(context(), "user_info", "act_address_1"));
		// Hands the add screen's result to the list screen, which reloads and then shows the new
		// address.
		returnResult(add, mine);
		waitForText(mine.findViewById(R.id.my_address_listview_address), "山东省济南市经十路1号");
	}

	@Test
	public void changesAndDeletesAnAddressOfTheList() throws Exception {
		login("U1", "C1");
		reply("getUserAddresses", TWO);
		MyAddressActivity mine = open(MyAddressActivity.class);
		ListView list = (ListView) mine.findViewById(R.id.my_address_listview_address);
		waitForText(list, "历山路8号");
		shadowOf(list).populateItems();
		list.getChildAt(0).findViewById(R.id.my_address_tv_bianji).performClick();
		started(mine);
		UpdateAddressActivity edit = next(mine);
		assertEquals("张三", ((EditText) edit.findViewById(R.id.add_adres_et_name)).getText().toString());
		assertEquals("经十路1号3-2-501", ((EditText) edit.findViewById(R.id.address_view_et_address)).getText().toString());
		fill(edit, "张三丰", "053188886666");
		// The first save is refused: the test expects the server's message as a toast and the
		// loading dialog closed, with the edit screen left open for a retry.
		reply("modifyAddress", refused("地址不存在"));
		allowClick();
		edit.findViewById(R.id.addaddress_btn_save).performClick();
		waitForToast("地址不存在");
		assertFalse(CommunityTest.latestDialog().isShowing());
		// Clearing drops the refused modifyAddress, so awaitRequest below finds the second one.
		requests.clear();
		reply("modifyAddress", ok(""));
		allowClick();
		edit.findViewById(R.id.addaddress_btn_save).performClick();
		String sent = body(awaitRequest("modifyAddress"));
		assertTrue(sent, sent.contains("\"addressNo\":\"A1\"") && sent.contains("\"name\":\"张三丰\"") && sent.contains("\"mobile\":\"053188886666\""));
		waitUntil(edit::isFinishing);
		returnResult(edit, mine);
		// Only one reload is counted because the list was cleared at the retry; this is the reload
		// after the edit returns.
		waitForRequests("getUserAddresses", 1);

		reply("deleteAddressInfoByNo", ok(""));
		reply("getUserAddresses", ONE);
		list.getChildAt(0).findViewById(R.id.my_address_tv_delete).performClick();
		assertTrue(body(awaitRequest("deleteAddressInfoByNo")).contains("\"addressNo\":\"A1\""));
		// Two reloads since the clear: one after the edit, one after the delete.
		waitForRequests("getUserAddresses", 2);
		final ListView shown = list;
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return !texts(shown).contains("张三");
			}
		});
	}

	/** Slides a row of the swipe list open and taps its menu button. */
	static void swipeAndTap(ListView list, int position, String button) {
		// Without populating, getChildAt would have no row to return.
		shadowOf(list).populateItems();
		View row = list.getChildAt(position);
		long t = SystemClock.uptimeMillis();
		float y = row.getTop() + row.getHeight() / 2f;
		float x = list.getWidth() - 10;
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x - 200, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, x - 600, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, x - 600, y, 0));
		CommunityTest.findText(row, button).performClick();
	}

	/**
	 * The picker is opened with A1 as the order's current address. Editing A1 must post a Map with
	 * status "0" and the new mobile, and deleting it must post one with status "1" and flag "1".
	 * Tapping the remaining row returns A2 with RESULT_OK.
	 */
	@Test
	public void anOrderPicksAnAddressAndHearsWhenItsOwnChanges() throws Exception {
		login("U1", "C1");
		reply("getUserAddresses", TWO);
		final OrderScreen order = new OrderScreen();
		EventBus.getDefault().register(order);
		try {
			AddressActivity pick = open(AddressActivity.class, "addressNo", "A1");
			final ListView list = (ListView) pick.findViewById(R.id.address_listview_address);
			waitForText(list, "经十路1号3-2-501");
			swipeAndTap(list, 0, "编辑");
			UpdateAddressActivity edit = next(pick);
			fill(edit, "张三", "13800000009");
			reply("modifyAddress", ok(""));
			allowClick();
			edit.findViewById(R.id.addaddress_btn_save).performClick();
			waitUntil(edit::isFinishing);
			returnResult(edit, pick);
			assertEquals("0", order.heard.get(0).get("status"));
			assertEquals("13800000009", order.heard.get(0).get("mobile"));
			// Two loads: one when the picker opened and one after the edit result.
			waitForRequests("getUserAddresses", 2);

			reply("deleteAddressInfoByNo", ok(""));
			reply("getUserAddresses", ONE);
			swipeAndTap(list, 0, "删除");
			assertTrue(body(awaitRequest("deleteAddressInfoByNo")).contains("\"addressNo\":\"A1\""));
			waitUntil(new Callable<Boolean>() {
				@Override
				public Boolean call() {
					return order.heard.size() == 2 && !texts(list).contains("经十路");
				}
			});
			assertEquals("1", order.heard.get(1).get("status"));
			assertEquals("1", order.heard.get(1).get("flag"));
			shadowOf(list).performItemClick(0);
			assertTrue(pick.isFinishing());
			assertEquals(Activity.RESULT_OK, shadowOf(pick).getResultCode());
			assertEquals("A2", ((Map<?, ?>) shadowOf(pick).getResultIntent().getSerializableExtra("address")).get("addressNo"));
		} finally {
			// Unregistering in finally keeps this object off the shared bus even when an assertion
			// fails, so later tests' events don't reach it.
			EventBus.getDefault().unregister(order);
		}
	}

	/**
	 * Saved addresses appear when the field gains focus, latest first; picking one fills the field
	 * and hides the list. The locate button is disabled while locating runs.
	 */
	@Test
	public void aPostsAddressFieldOffersTheSavedAddressesAndTheLocatedOne() throws Exception {
		login("U1", "C1");
		Utils.saveActAddress(context(), "经十路1号");
		Utils.saveActAddress(context(), "历山路8号");
		AddActPostActivity post = open(AddActPostActivity.class);
		View field = post.findViewById(R.id.add_act_post_av_address);
		EditText where = (EditText) field.findViewById(R.id.address_view_et_address);
		ListView saved = (ListView) field.findViewById(R.id.address_view_list_adds);
		where.requestFocus();
		shadowOf(saved).populateItems();
		// Saved in the order 经十路, 历山路, so 历山路 is shown first and row 1 is 经十路.
		assertEquals("历山路8号\n经十路1号\n", texts(saved));
		shadowOf(saved).performItemClick(1);
		assertEquals("经十路1号", where.getText().toString());
		assertEquals(View.GONE, saved.getVisibility());

		located("山东省济南市泉城路2号");
		View locate = field.findViewById(R.id.address_view_btn_location);
		locate.performClick();
		// The button comes back enabled once locating is over, so the located text is in the field
		// by then.
		waitUntil(locate::isEnabled);
		assertEquals("山东省济南市泉城路2号", where.getText().toString());
	}

	/**
	 * The save checks name, then address, then an empty phone, then the phone format, each with
	 * its own toast, and none of them sends a request. A server refusal keeps the screen open with
	 * its loading dialog closed.
	 */
	@Test
	public void anAddressNeedsNameAddressAndAValidPhone() throws Exception {
		login("U1", "C1");
		located("");
		AddAddressActivity add = Robolectric.buildActivity(AddAddressActivity.class).setup().get();
		dialogWith("定位失败，请手动输入地址").findViewById(R.id.dialog_info_btn_ok).performClick();
		View save = add.findViewById(R.id.addaddress_btn_save);
		save.performClick();
		waitForToast("姓名不能为空");
		// The address is still empty here, so the address message comes before the empty-phone
		// one.
		fill(add, "张三", "");
		save.performClick();
		waitForToast("收货地址不能为空");
		((EditText) add.findViewById(R.id.address_view_et_address)).setText("经十路1号");
		save.performClick();
		waitForToast("收货电话不能为空");
		// Five digits fail the format check, which runs only once the phone is non-empty.
		fill(add, "张三", "12345");
		save.performClick();
		waitForToast("手机号码格式有误");
		// Every failed check stopped before anything was sent.
		assertTrue(requests.isEmpty());

		fill(add, "张三", "13800000001");
		reply("addAddress", refused("地址数量已达上限"));
		save.performClick();
		waitForToast("地址数量已达上限");
		assertFalse(add.isFinishing());
		assertFalse(CommunityTest.latestDialog().isShowing());
	}
}

/*
 * Exercises the city picker that the general payment screen opens. cityListReady polls the copied
 * SQLite city database until a lookup by short spelling succeeds, because the copy runs in the
 * background. The first test sets a located city through LocationClient.testLocation, filters the
 * picker by name and by spelling, picks a city, and hands the result back so the payment screen
 * requests pay types for it. The second opens the picker directly with an empty cityName.
 */
package com.zalneno.community;

import static com.zalneno.community.CommunityRoomTest.open;
import static com.zalneno.community.CommunityRoomTest.returnResult;
import static com.zalneno.community.CommunityTest.findText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.EditText;
import android.widget.ListView;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.zalneno.community.paycost.general.GeneralMainActivity;
import com.zalneno.community.selectcomm.CityListActivity;
import com.zalneno.community.selectcomm.DBManager;

import java.io.File;
import java.util.concurrent.Callable;

import org.junit.Test;

/**
 * The city picker over the bundled city list (selectcomm), as the payment screens open it.
 */
public class CommunityCityTest extends ServerTest {

	/** The screen that opens the picker copies the city list in the background; waits until it is ready. */
	static void cityListReady() throws Exception {
		// The database is copied into the app's data directory under DBManager.DB_NAME, and the
		// file does not exist until the copy starts.
		final File db = new File(context().getApplicationInfo().dataDir, DBManager.DB_NAME);
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				if (!db.exists()) {
					return false;
				}
				SQLiteDatabase read = SQLiteDatabase.openDatabase(db.getPath(), null, SQLiteDatabase.OPEN_READONLY);
				// Exactly one row for jns means the T_City table is there and filled far enough;
				// an exception from the query on a partly copied file counts as not ready.
				try (Cursor c = read.rawQuery("select * from T_City where CityNameShortSpell = 'jns'", null)) {
					return c.getCount() == 1;
				} catch (RuntimeException notYet) {
					return false;
				} finally {
					// The handle is closed on every poll, whether the check passed or not.
					read.close();
				}
			}
		});
	}

	@Test
	public void picksACityByItsSpellingAndTheScreenLoadsThatCity() throws Exception {
		login("U1", "C1");
		BDLocation fix = new BDLocation();
		fix.setCity("青岛市");
		// A fix set on LocationClient.testLocation becomes the located city that the payment
		// screen receives and shows.
		LocationClient.testLocation = fix;
		GeneralMainActivity pay = open(GeneralMainActivity.class);
		cityListReady();
		waitForText(pay.findViewById(R.id.general_pay_main_tv_city), "青岛市");
		allowClick();
		pay.findViewById(R.id.general_pay_main_tv_city).performClick();
		CityListActivity cities = next(pay);
		ListView list = (ListView) cities.findViewById(R.id.city_list_lv_list);
		// populateItems lays out the adapter's rows as children, so texts can read them.
		shadowOf(list).populateItems();
		String shown = texts(list);
		assertTrue(shown, shown.startsWith("当前定位城市\n青岛市\n热门城市\n济南市"));
		assertTrue(shown, shown.contains("B\n北京市\nD\n德州市\nG\n广州市"));

		EditText search = (EditText) cities.findViewById(R.id.city_list_et_serch);
		search.setText("南");
		shadowOf(list).populateItems();
		// 南 matches both cities by name, and each match is listed under its own letter header.
		assertEquals("J\n济南市\nN\n南京市\n", texts(list));
		search.setText("jn");
		shadowOf(list).populateItems();
		// jn matches by spelling, leaving the single city.
		assertEquals("J\n济南市\n", texts(list));
		shadowOf(list).performItemClick(0);
		assertTrue(cities.isFinishing());
		assertEquals("济南市", shadowOf(cities).getResultIntent().getStringExtra("cityName"));

		// Cleared so that awaitRequest finds the request caused by the returned city, not the one
		// from the first load.
		requests.clear();
		returnResult(cities, pay);
		assertTrue(body(awaitRequest("getPayTypeListByCity")).contains("\"cityName\":\"济南市\""));
	}

	@Test
	public void withoutALocatedCityThePromptPicksNothingButAHotCityDoes() throws Exception {
		// The city database is opened through DBManager before the picker, since no payment screen
		// precedes it here.
		new DBManager(context()).openDateBase();
		CityListActivity cities = open(CityListActivity.class, "cityName", "");
		ListView list = (ListView) cities.findViewById(R.id.city_list_lv_list);
		shadowOf(list).populateItems();
		// With an empty cityName the located-city row shows a prompt, and clicking it does not
		// finish the picker.
		findText(list, "定位失败，请选择一个城市").performClick();
		assertFalse(cities.isFinishing());
		findText(list, "泰安市").performClick();
		assertTrue(cities.isFinishing());
		assertEquals("泰安市", shadowOf(cities).getResultIntent().getStringExtra("cityName"));
	}
}

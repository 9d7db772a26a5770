package com.zalneno.community;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;

import okhttp3.mockwebserver.RecordedRequest;

import org.robolectric.shadows.ShadowDialog;

/**
 * Steps shared by the bill payment tests (life bills, school fees and general payments).
 */
public abstract class PayCostBase extends ServerTest {

	/** The location stand-in hands this city to the screens that ask. */
	static void locate(String city) {
		BDLocation fix = new BDLocation();
		fix.setCity(city);
		LocationClient.testLocation = fix;
	}

	/** Clicks as a user does, a while after any earlier click (the app drops quick second clicks). */
	static void tap(View view) throws Exception {
		click(view);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps a row of a list that carries the pull-to-refresh header (rows start at 1). */
	static void tapRow(ListView list, int row) {
		list.performItemClick(null, row + 1, row);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Confirms the picker or notice dialog showing now (a picker keeps its first row). */
	static void confirm() throws Exception {
		Dialog dialog = ShadowDialog.getLatestDialog();
		View ok = dialog.findViewById(R.id.dialog_btn_ok);
		tap(ok != null ? ok : dialog.findViewById(R.id.dialog_info_btn_ok));
	}

	static String shown(Activity screen) {
		return texts(screen.getWindow().getDecorView());
	}

	static void waitShown(Activity screen, String text) throws Exception {
		waitForText(screen.getWindow().getDecorView(), text);
	}

	/** The text of the dialog showing now. */
	static String dialogText() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		return dialog != null && dialog.isShowing() ? texts(dialog.getWindow().getDecorView()) : "";
	}

	/** Whether the app has sent a request of the call. */
	static boolean wasSent(String call) {
		for (RecordedRequest r : requests) {
			if (r.getPath().split("\\?")[0].endsWith("/" + call)) {
				return true;
			}
		}
		return false;
	}
}

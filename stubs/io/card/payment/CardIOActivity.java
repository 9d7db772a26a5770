// Stand-in for card.io's CardIOActivity: no camera scan here; canReadCardWithCamera says false,
// so the card number is typed in by hand.
package io.card.payment;

import android.app.Activity;
import android.content.Context;

public class CardIOActivity extends Activity {
	public static final String EXTRA_SCAN_RESULT = "io.card.payment.scanResult";
	public static final String EXTRA_REQUIRE_EXPIRY = "io.card.payment.requireExpiry";
	public static final String EXTRA_REQUIRE_CVV = "io.card.payment.requireCVV";
	public static final String EXTRA_REQUIRE_POSTAL_CODE = "io.card.payment.requirePostalCode";
	public static final String EXTRA_SUPPRESS_MANUAL_ENTRY = "io.card.payment.suppressManual";

	public static boolean canReadCardWithCamera(Context context) {
		return false;
	}
}

// Stand-in for UnionPay's UPPayAssistEx: starts nothing, so a UnionPay payment never completes and
// the order stays unpaid.
package com.unionpay;

import android.content.Context;

public class UPPayAssistEx {

	public static void startPay(Context context, String spId, String sysProvider, String orderInfo, String mode) {
	}
}

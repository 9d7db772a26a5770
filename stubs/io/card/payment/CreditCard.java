// Stand-in for card.io's CreditCard: the scan result holder; the stand-in scanner never makes one.
package io.card.payment;

import android.os.Parcel;
import android.os.Parcelable;

public class CreditCard implements Parcelable {
	public String cardNumber;

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(cardNumber);
	}
}

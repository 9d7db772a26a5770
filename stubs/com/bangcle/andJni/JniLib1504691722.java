// Stand-in for Bangcle's JniLib1504691722, which runs the packed native bodies of the bank keypad
// and pay SDK. No packed body is recovered or rewritten: each call gets only what lets the caller
// run (a keypad for FenrevexKeyPad.getInstance, otherwise null, false or nothing).
package com.bangcle.andJni;

import com.fenrevex.keyboard.FenrevexKeyPad;

public class JniLib1504691722 {
	private static FenrevexKeyPad keyPad;

	// The last argument is the caller's number; FenrevexKeyPad.getInstance passes 303 alone.
	public static synchronized Object cL(Object... args) {
		if (args.length == 1 && Integer.valueOf(303).equals(args[0])) {
			if (keyPad == null) {
				keyPad = new FenrevexKeyPad();
			}
			return keyPad;
		}
		return null;
	}

	public static void cV(Object... args) {
	}

	public static boolean cZ(Object... args) {
		return false;
	}
}

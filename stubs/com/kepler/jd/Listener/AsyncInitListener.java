// Stand-in for Kepler (JD)'s AsyncInitListener: the init callback; the stand-in never calls it.
package com.kepler.jd.Listener;

public interface AsyncInitListener {
	void onSuccess();

	void onFailure();
}

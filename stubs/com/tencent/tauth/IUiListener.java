// Stand-in for Tencent QQ's IUiListener: the share callback QQ would call; here it never does.
package com.tencent.tauth;

public interface IUiListener {
	void onComplete(Object response);

	void onError(UiError error);

	void onCancel();
}

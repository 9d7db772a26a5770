/*
 * Turns the three outcomes reported through IUiListener (done, error, cancelled) into a toast
 * each; the response and error details are ignored.
 */
package com.zalneno.community.listeners;

import android.content.Context;

import com.zalneno.community.common.CustomToast;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

/**
 * QQ分享的结果
 */
public class BaseUIListener implements IUiListener {

	/**
	 * Held for the listener's lifetime; every toast is shown on it.
	 */
	private Context mContext;

	public BaseUIListener(Context context) {
		this.mContext = context;
	}

	@Override
	public void onComplete(Object response) {
		CustomToast.showToast(mContext, "分享成功", 1000);
	}

	@Override
	public void onError(UiError error) {
		CustomToast.showToast(mContext, "分享失败", 1000);
	}

	@Override
	public void onCancel() {
		CustomToast.showToast(mContext, "取消分享", 1000);
	}

}

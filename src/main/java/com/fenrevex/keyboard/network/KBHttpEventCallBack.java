/*
 * Contract for a keypad HTTP task's outcome: a tagged success result, a failure with its reason,
 * or download progress.
 */
package com.fenrevex.keyboard.network;

/**
 * Results of a keypad HTTP task.
 */
public interface KBHttpEventCallBack {

	enum HttpRetId {
		EHttpResFailed, EHttpResTimerOut, EHttpNotNet
	}

	void onHttpSuccess(int tag, Object result);

	void onHttpFail(int tag, HttpRetId httpRetId, String statusText);

	void OnHttpReceived(int receivedBytes, int totalBytes, int totalBytesTobeRead);
}

/*
 * Runnable that starts the random-number request for the keypad's activity, with the captured
 * pay-channel flag and a new FenrevexKeyPad$8$1 callback bound to this task.
 */
package com.fenrevex.keyboard;

// 获取随机数任务，类名与字段名由原生代码按名称访问
class FenrevexKeyPad$8 implements Runnable {
    final FenrevexKeyPad this$0;
	private final boolean val$isPayChannel;

	FenrevexKeyPad$8(FenrevexKeyPad outer, boolean isPayChannel) {
        this.this$0 = outer;
		this.val$isPayChannel = isPayChannel;
	}

	/**
	 * Lets code that holds only the task, such as the callback through its this$1, reach the
	 * keypad.
	 */
	static FenrevexKeyPad access$0(FenrevexKeyPad$8 task) {
		return task.this$0;
	}

	@Override
	public void run() {
		// mAct is read when run executes, not when the task is built, so a null or later-set
		// activity is what gets passed.
		KBNativeRequestManager.getRandomNo(this$0.mAct, val$isPayChannel, new FenrevexKeyPad$8$1(this));
	}

}

/*
 * Declares two callback interfaces: one reports a selected position, the other a dialog's confirm
 * or cancel click.
 */
package com.zalneno.community.common;

/**
 * @des:项目所有回调事件处理接口放置处
 *
 */
public class InterfaceUtil {

	//选择器回调事件
	public interface ItemSelectInterface {
		void onSelectPosition(int poPosition);
	}
	
	public interface DialogInterface {
		void dialogEnsureClick();

		void dialogCancelClick();
	}
}

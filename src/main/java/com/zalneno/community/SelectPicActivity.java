/*
 * Shows the picture-choice popup and attaches a click listener to each of its three buttons and to
 * the popup layout. Any touch that reaches the activity itself, outside those views, closes the
 * screen.
 */
package com.zalneno.community;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

/**
 * 选择图片提示框
 */
public class SelectPicActivity extends BaseActivity {
	private Button btn_take_photo, btn_pick_photo, btn_cancel;
	private LinearLayout layout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_pic);
		initMembers();
		initWidgets();
		setEventListeners();
	}
	
	private void initMembers() {
		btn_take_photo = (Button) this.findViewById(R.id.select_pic_btn_take_photo);
		btn_pick_photo = (Button) this.findViewById(R.id.select_pic_btn_pick_photo);
		btn_cancel = (Button) this.findViewById(R.id.select_pic_btn_cancel);
		layout = (LinearLayout) this.findViewById(R.id.select_pic_pop_layout);
	}
	
	private void initWidgets() {}
	
	private void setEventListeners() {
		btn_take_photo.setOnClickListener(new takePhoto());
		btn_pick_photo.setOnClickListener(new pickPhoto());
		btn_cancel.setOnClickListener(new cancel());
		// Setting a click listener makes the layout clickable, so taps inside the popup are
		// consumed there and do not reach onTouchEvent.
		layout.setOnClickListener(new takePhoto());
	}
	
	private class takePhoto implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			
		}
	}
	
	private class pickPhoto implements View.OnClickListener {
		@Override
		public void onClick(View v) {

			
		}
	}
	
	// 取消
	private class cancel implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			
		}
	}
	
	/**
	 * Receives only touches that no view consumed, such as taps outside the popup layout.
	 * Returning true marks each one as handled.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		finish();
		return true;
	}
		
}

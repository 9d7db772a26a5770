/*
 * A TextView whose full text can be copied through a long press. Every touch is routed to a
 * GestureDetector. A long press shows a small popup just above the view, and its button copies the
 * whole text to the clipboard as plain text, shows a toast and closes the popup. Each constructor
 * casts the context to Activity for the popup, so the view must be created with an Activity
 * context.
 */
package com.zalneno.community.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.zalneno.community.R;
import com.zalneno.community.common.Utils;

/**
 * 可以复制的TextView
 */
public class MyTextView extends TextView implements GestureDetector.OnGestureListener {

	private MyPopup mpop;
	private ClipboardManager cbm;
	private GestureDetector detector;
	private Context context;

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// All touches go to the detector, so the TextView's own touch handling never runs.
		return detector.onTouchEvent(event);
	}
	public MyTextView(Context context) {
		super(context);
		this.context = context;
		cbm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		detector = new GestureDetector(this);
		// The popup is 50 by 30 dp, converted to pixels.
		mpop = new MyPopup((Activity)context, Utils.dip2px(context, 50), Utils.dip2px(context, 30));
	}

	public MyTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		cbm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		detector = new GestureDetector(this);
		mpop = new MyPopup((Activity)context, Utils.dip2px(context, 50), Utils.dip2px(context, 30));
	}

	public MyTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		cbm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		detector = new GestureDetector(this);
		mpop = new MyPopup((Activity)context, Utils.dip2px(context, 50), Utils.dip2px(context, 30));
	}

	@Override
	public boolean onDown(MotionEvent e) {
		// Returning true claims the gesture, so the later move and up events reach the detector
		// and a long press can fire.
		return true;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		return false;
	}

	// 长按短暂隐藏时间后触发该函数
	@Override
	public void onLongPress(MotionEvent e) {
		// A yoff of -5 plus the fixed 5 subtracted in showAsPullUp places the popup's bottom edge
		// 10 px above the view's top.
		mpop.showAsPullUp(this, 0, -5);
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {

		return false;
	}

	// 用户轻触触摸屏，由1个MotionEvent ACTION_DOWN触发
	@Override
	public void onShowPress(MotionEvent e) {

	}

	// 用户（手指）离开触摸屏，由ACTION_UP触发
	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return true;
	}

	@SuppressLint("RtlHardcoded") private class MyPopup extends PopupWindow {

		/**
		 * Focusable plus outside-touchable plus a background drawable together let a Back press or
		 * a tap outside dismiss the popup.
		 */
		MyPopup(final Activity context, int w, int h) {
			//设置弹窗的内容View
			View popView = ((LayoutInflater)context.getSystemService
					(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.textpastepopup, null);
			this.setContentView(popView);
			this.setWidth(w);
			this.setHeight(h);
			//设置popupWindow是否获取focus
			this.setFocusable(true);
			//触摸外部是否可以取消PopUIndow
			this.setOutsideTouchable(true);
			//刷新状态
			this.update();
			ColorDrawable dw = new ColorDrawable(0000);
			//点back键和其他地方使其消失，设置了这个才能触摸外面消失
			this.setBackgroundDrawable(dw);
			Button btn = (Button)popView.findViewById(R.id.mypop_btn_paste);
			btn.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					// The clipboard service is fetched again if the field is null when the button
					// is clicked.
					if (cbm == null) {
						cbm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
					}
					// getText() here is the enclosing MyTextView's text, so the entire text is
					// copied, not a selection.
					ClipData clip = ClipData.newPlainText("simple text", getText());
					cbm.setPrimaryClip(clip);
					Toast.makeText(context, "已复制到剪切板", 1500).show();
					dismiss();
				}
			});
		}

		public void showAsPullUp(View parent, int xoff, int yoff){
			int[] location = new int[2];
			int[] anchorCenter = new int[2];
			parent.getLocationOnScreen(location);
			//以锚点视图中心定位，X中心对齐，Y向上偏移（单位像素）

			anchorCenter[0] = location[0] + parent.getWidth()/2 - this.getWidth()/2;
			// Puts the popup's bottom 5 px above the anchor's top edge on screen, before yoff is
			// added.
			anchorCenter[1] = location[1] - this.getHeight()-5;
			this.showAtLocation(parent, Gravity.NO_GRAVITY,
					anchorCenter[0] + xoff,anchorCenter[1] + yoff);
		}
	};
}

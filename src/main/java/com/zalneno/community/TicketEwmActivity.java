/*
 * Renders the coupon code to a cache file on a worker thread, then decodes that file and sets it
 * on the ImageView on the UI thread.
 */
package com.zalneno.community;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.ImageView;

import com.zalneno.community.common.QRCodeUtil;

import java.io.File;

/**
 * 卡券二维码: the "couponCode" extra shown as a QR code.
 */
public class TicketEwmActivity extends BaseActivity {

	private ImageView mIvEwm;// 二维码
	private String filePath;// 二维码图片存放路径

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ticket_ewm);
		mIvEwm = (ImageView) findViewById(R.id.ticket_ewm_iv_ewm);
		// The millisecond timestamp gives each opening its own file name.
		filePath = new File(getCacheDir(), "qr_" + System.currentTimeMillis() + ".jpg").getPath();
		createQRCode(getIntent().getStringExtra("couponCode"));
	}

	/**
	 * 通过兑换码创建二维码
	 */
	private void createQRCode(final String couponCode) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				int width = getResources().getDisplayMetrics().widthPixels;
				// The side is 60% of screen width, so 1080 px gives a 648 x 648 image; if creation
				// fails nothing is shown.
				if (QRCodeUtil.createQRImage(couponCode, (int) (width * 0.6), (int) (width * 0.6), null, filePath)) {
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							mIvEwm.setImageBitmap(BitmapFactory.decodeFile(filePath));
						}
					});
				}
			}
		}).start();
	}
}

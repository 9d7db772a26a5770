/*
 * Loads the picture layout, shows its chatImage view, has Universal Image Loader load the URL from
 * the intent's "imageUrl" extra into it, and finishes the activity when the image is tapped.
 */
package com.zalneno.community.widget;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.zalneno.community.BaseActivity;
import com.zalneno.community.R;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 查看大图: shows the picture at the "imageUrl" extra; a tap closes it.
 */
public class ImageTouch extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pictrue);

		ImageView image = (ImageView) findViewById(R.id.chatImage);
		image.setVisibility(View.VISIBLE);
		image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		ImageLoader.getInstance().displayImage(getIntent().getStringExtra("imageUrl"), image);
	}
}

/*
 * Shows one chat image full screen, loading the "imgUri" extra, prefixed with
 * Consts.RESOURCES_URL, through Universal Image Loader into the chatImage view.
 */
package com.zalneno.community;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.zalneno.community.common.Consts;
import com.nostra13.universalimageloader.core.ImageLoader;

public class ChatImageActivity extends BaseActivity {

	private ImageView moImage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_pictrue);

		moImage = (ImageView) findViewById(R.id.chatImage);
		moImage.setVisibility(View.VISIBLE);

		String uri = this.getIntent().getStringExtra("imgUri");
		ImageLoader.getInstance().displayImage(Consts.RESOURCES_URL + uri, moImage);
	}
}

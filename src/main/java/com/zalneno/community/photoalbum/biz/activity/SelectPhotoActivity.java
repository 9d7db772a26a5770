/*
 * Shows in a grid all the images of the ImageFolder passed as the "data" extra. SelectPhotoAdapter
 * receives the folder and the maximum count. The counter label reads the static shared list
 * SelectAlbum.albums. Both the confirm button and the back key end the screen through back(), with
 * isFinish true or false, and ImageFolderActivity reads that flag to decide whether to finish the
 * selection.
 */
package com.zalneno.community.photoalbum.biz.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.zalneno.community.R;
import com.zalneno.community.photoalbum.biz.adapter.SelectPhotoAdapter;
import com.zalneno.community.photoalbum.datasource.SelectAlbum;
import com.zalneno.community.photoalbum.entity.ImageFolder;
import com.zalneno.community.photoalbum.entity.ImageItem;

import java.io.Serializable;
import java.util.List;

/**
 * 功能：某一文件夹中的所有图片
 */
public class SelectPhotoActivity extends Activity {

	private Context mCtx = this;
	private List<ImageItem> mListSelectedImage;
	private int miMaxCount;
	private GridView mGridView;
	private ImageFolder mFolder;
	private TextView mTvCurrentNumber;
	private Button mBtnCertain;
	private SelectPhotoAdapter mAdapter;
	private Intent mIntent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_photo);
		// initLocalData must run first, because initMember builds the adapter from mFolder and
		// miMaxCount.
		initLocalData();
		initMember();
		addListener();
	}
	
	private void addListener() {
		mBtnCertain.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				back(true);
			}
		});
	}
	

	@Override
	protected void onResume() {
		super.onResume();
		// The count is refreshed on every resume, so the label reflects selections changed while
		// this screen was hidden.
		int i = 0;
		if (SelectAlbum.albums != null) {
			i = SelectAlbum.albums.size();
		}
		mTvCurrentNumber.setText(new StringBuilder().append(i).append("/")
				.append(miMaxCount));

	}

	private void initLocalData() {
		mIntent = getIntent();
		mFolder = (ImageFolder) mIntent.getSerializableExtra("data");
		miMaxCount = mIntent.getIntExtra("maxCount", 8);
		mFolder.getImagesInFolder().get(0).getAddedDate();
	}

	private void initMember() {
		mGridView = (GridView) findViewById(R.id.selectPhoto_gv_showImages);
		mTvCurrentNumber = (TextView) findViewById(R.id.selectPhoto_tv_currentNumber);
		mBtnCertain = (Button) findViewById(R.id.selectPhoto_btn_certain);
		mAdapter = new SelectPhotoAdapter(mCtx, mGridView,mFolder);
		mAdapter.setmMaxCount(miMaxCount);
		mGridView.setAdapter(mAdapter);
	}

	@Override
	public void onBackPressed() {
		// back(false) sets RESULT_OK and finishes before the default handling. The caller
		// therefore takes its picker branch but keeps isFinish false and stays open.
		back(false);
		super.onBackPressed();
	}

	/**
	 * Refreshes the counter from the shared list. Unlike onResume, it does not check that list for
	 * null.
	 */
	public void showNumber() {
		mTvCurrentNumber.setText(new StringBuilder().append(SelectAlbum.albums.size()).append("/").append(miMaxCount));
	}

	public void back(boolean isFinish) {
		Intent intent = new Intent();
		// The caller reads this flag in onActivityResult to decide whether to crop or return the
		// selection.
		intent.putExtra("isFinish", isFinish);
		intent.putExtra("selectedItem", (Serializable) mListSelectedImage);
		setResult(Activity.RESULT_OK, intent);
		finish();
	}

}

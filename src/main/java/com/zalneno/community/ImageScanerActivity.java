/*
 * Previews the album's selected images in a ViewPager and lets the user delete them one by one.
 * The path list is the static SelectAlbum.isShowingAlbums itself, so deletions here change it too.
 * An untouched copy maps each deleted path back to its original index, which is recorded in
 * SelectAlbum.deletePosition. The screen closes when no image is left.
 */
package com.zalneno.community;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zalneno.community.adapter.ImageScanerAdapter;
import com.zalneno.community.photoalbum.datasource.SelectAlbum;

import java.util.ArrayList;
import java.util.List;

public class ImageScanerActivity extends BaseActivity {

	private ViewPager mVpShowImg;
	private TextView mTvNumber;
	private Button mBtnDel;
	/**
	 * Index of the current page, taken from the intent and then kept up to date by onPageSelected.
	 */
	private int position;
	private List<String> mListPath = new ArrayList<String>();
	private Intent mIntent;
	private String schemas;
	ImageScanerAdapter mAdapter;
	/**
	 * Snapshot taken before any deletion, so indexOf on it gives the original positions.
	 */
	private List<String> mListPathCopy = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_scaner);
		initLocalData();
		initMember();
		addListener();
	}

	/** 添加控件点击事件 **/
	private void addListener() {
		mBtnDel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				deleteImg();
			}
		});
		mVpShowImg.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageSelected(int arg0) {
				// deleteImg uses this field to tell the adapter which view to remove.
				position = arg0;

				mBtnDel.setClickable(true);
				mTvNumber.setText(String.valueOf(arg0 + 1) + "/"
						+ mListPath.size());
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
	}

	/** 获取本地数据 **/
	private void initLocalData() {
		mIntent = getIntent();
		// Plain assignment: mListPath and the static field are the same list from here on.
		mListPath = SelectAlbum.isShowingAlbums;
		// Removes only the first empty-string entry, if there is one.
		mListPath.remove("");
		mListPathCopy.addAll(mListPath);
		// Defaults to the first page when no position extra is given.
		position = mIntent.getIntExtra("position", 0);
		schemas = mIntent.getStringExtra("schemas");
	}

	/** 初始化 **/
	private void initMember() {
		mTvNumber = (TextView) findViewById(R.id.imageScaner_tv_title);
		mVpShowImg = (ViewPager) findViewById(R.id.imageScaner_vp_scaner);
		mBtnDel = (Button) findViewById(R.id.imageScaner_btn_delete);

		mAdapter = new ImageScanerAdapter(ImageScanerActivity.this, mListPath, schemas);
		mVpShowImg.setAdapter(mAdapter);
		mVpShowImg.setCurrentItem(position);
		showNumber();
	}

	/** 删除图片 点击时删除图片 并刷新界面 **/
	public void deleteImg() {
		// Given [a,b,c], deleting b adds 1; deleting c afterwards still adds 2, not 1. Duplicate
		// paths always map to the first match.
		SelectAlbum.deletePosition.add(mListPathCopy.indexOf(mListPath
				.get(mVpShowImg.getCurrentItem())));
		mListPath.remove(mVpShowImg.getCurrentItem());
		mAdapter.removeView(position);

		showNumber();
		mAdapter.notifyDataSetChanged();
		// With nothing left to show, the preview closes.
		if(mListPath.size()==0){
			finish();
		}
	}

	/** 判断当前页码显示 **/
	public void showNumber() {
		// The counter is 1-based, for example "2/3" on the middle of three pages.
		mTvNumber.setText(String.valueOf(position + 1) + "/" + mListPath.size());
	}

	@Override
	protected void onDestroy() {
		// Clears the shared list reference when the preview closes, not when it is built anew.
		if (isFinishing()) {
			SelectAlbum.isShowingAlbums = null;
		}
		super.onDestroy();
	}
}

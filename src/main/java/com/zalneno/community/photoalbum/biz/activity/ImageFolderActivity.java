/*
 * Lists image folders from external storage, sorted by image count, and lets the user open one in
 * SelectPhotoActivity. Chosen paths collect in the static list SelectAlbum.albums, which this
 * screen shares with the picker and empties when it hands results back. After the picker returns
 * isFinish=true, onResume does one of two things. If MyApplication.isSelectPhotoFlag is set, it
 * sends the first chosen image to the system crop action. Otherwise it returns every path to the
 * caller through back().
 */
package com.zalneno.community.photoalbum.biz.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalneno.community.MyApplication;
import com.zalneno.community.R;
import com.zalneno.community.entity.FileUtil;
import com.zalneno.community.photoalbum.biz.adapter.ImageFolderAdapter;
import com.zalneno.community.photoalbum.datasource.PhotoAlbumData;
import com.zalneno.community.photoalbum.datasource.SelectAlbum;
import com.zalneno.community.photoalbum.entity.ImageFolder;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 功能：选择图片文件夹
 */
public class ImageFolderActivity extends Activity {

	/**
	 * The two request codes pick the branch taken in onActivityResult.
	 */
	private final int REQUEST_CODE_SELECT_PHOTO = 200;
	private final int LOAD_COMPLETE = 0;// 加载完毕
	private static final int PHOTO_REQUEST_CUT = 99;
	private static final String PHOTO_FILE_NAME = "temp_photo.jpg";
	/**
	 * Read from the "maxCount" extra, defaulting to 8. It is shown in the counter and passed on to
	 * the picker.
	 */
	private int miMaxCount;
	private GridView mGvShowFolder;
	private TextView mTvCurrentNumber;
	private Button mBtnCertain;
	private Handler mHandler;
	private List<ImageFolder> mListFolder;
	private PhotoAlbumData mPa;
	private ProgressDialog mProgressDialog;
	private ImageFolderAdapter mAdapter;
	private Context mCtx = this;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_folder);
		initMember();
		addListener();
	}

	/**
	 * Set from the picker's result and read in onResume, which Android runs after
	 * onActivityResult. It is cleared when cropping returns no data, so the crop is not started
	 * again.
	 */
	boolean isFinish = false;

	/**
	 * 剪切
	 */
	private void crop(Uri uri) {
		// A null uri starts nothing.
		if (uri != null) {
			Intent intent = new Intent("com.android.camera.action.CROP");
			intent.setDataAndType(uri, "image/*");
			intent.putExtra("crop", "true");
			intent.putExtra("aspectX", 1);
			intent.putExtra("aspectY", 1);
			intent.putExtra("outputX", 500);
			intent.putExtra("outputY", 500);
			intent.putExtra("scale", true);
			// The crop writes its output back to the input uri, so the cropped image replaces
			// temp_photo.jpg.
			intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
			intent.putExtra("return-data", false);
			intent.putExtra("outputFormat",
					Bitmap.CompressFormat.JPEG.toString());
			intent.putExtra("noFaceDetection", true); // no face detection
			intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
			startActivityForResult(intent, PHOTO_REQUEST_CUT);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// On the first start isFinish is false, so only the counter is updated.
		if (isFinish) {
			if (MyApplication.isSelectPhotoFlag) {
				if(SelectAlbum.albums != null && SelectAlbum.albums.size() > 0){
					// 照片的存放路径
					String newFilePath = Environment
							.getExternalStorageDirectory() + "/"
							+ PHOTO_FILE_NAME;
					// The first selected path is copied to a fixed file, so the crop edits the
					// copy rather than the user's original photo.
					FileUtil.copyFile(SelectAlbum.albums.get(0), newFilePath);
					List<String> list = new ArrayList<String>();
					list.addAll(SelectAlbum.albums);
					// Clearing the shared list here makes the counter below read 0 once the crop
					// starts.
					SelectAlbum.albums.clear();
					if (list.size()>0) {
						// 调用系统的剪切工具
						Uri uri = Uri.parse("file://" + newFilePath);
						crop(uri);
					}
				}
			}
			else{
				back();
			}
		}

		// For example, 3 selected with a maximum of 8 shows "3/8".
		int lCurrentNum = 0;
		if (SelectAlbum.albums != null) {
			lCurrentNum = SelectAlbum.albums.size();
		}
		mTvCurrentNumber.setText(new StringBuilder().append(lCurrentNum)
				.append("/").append(miMaxCount));

	}

	private void addListener() {
		mGvShowFolder.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(mCtx, SelectPhotoActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
				intent.putExtra("data", (ImageFolder) parent
						.getItemAtPosition(position));
				intent.putExtra("maxCount", miMaxCount);
				startActivityForResult(intent, REQUEST_CODE_SELECT_PHOTO);
			}
		});
		mBtnCertain.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				back();
			}
		});
	}

	private void initMember() {
		// The handler must exist before getFolder posts LOAD_COMPLETE.
		setHandler();
		Intent intent = getIntent();
		miMaxCount = intent.getIntExtra("maxCount", 8);
		mGvShowFolder = (GridView) findViewById(R.id.imageFolder_gv_showfolder);
		mTvCurrentNumber = (TextView) findViewById(R.id.imageFolder_tv_currentNumber);
		mBtnCertain = (Button) findViewById(R.id.imageFolder_btn_certain);

		mPa = new PhotoAlbumData(mCtx);
		getFolder();
	}

	private void getFolder() {
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			// The folder list is loaded on the main thread. The dialog is dismissed later by the
			// handler.
			mProgressDialog = ProgressDialog.show(this, null, "图片加载中...");
			mListFolder = mPa.getFolderList();

			// Entries whose bucket display name is compressTmp are removed as the loop meets them.
			for (int i = 0; i < mListFolder.size(); i++) {
				String name = mListFolder.get(i).getBucketDisplayName();
				if ("compressTmp".equals(name)) {
					mListFolder.remove(i);
				}
			}

			// Sorts in descending order of count. With o1.count=5 and o2.count=9 the comparator
			// returns 1, so o2 sorts ahead.
			Collections.sort(mListFolder, new Comparator<ImageFolder>() {// 先排序，从多到少
						@Override
						public int compare(ImageFolder o1, ImageFolder o2) {
							int x = 0;
							if (o2.count > o1.count) {
								x = 1;
							}
							if (o2.count < o1.count) {
								x = -1;
							}
							return x;
						}
					});
			// Posting the message defers attaching the adapter to a later message-loop turn, after
			// onCreate returns.
			mHandler.obtainMessage(LOAD_COMPLETE).sendToTarget();
		} else {
			// Without storage the list stays empty and no message is posted, so no adapter is set.
			Toast.makeText(this, "无外部存储设备", Toast.LENGTH_SHORT).show();
			mListFolder = new ArrayList<ImageFolder>();
		}
	}

	private void setHandler() {
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case LOAD_COMPLETE:
					mProgressDialog.dismiss();
					mAdapter = new ImageFolderAdapter(mCtx, mGvShowFolder,
							mListFolder);
					mGvShowFolder.setAdapter(mAdapter);
					break;
				}
			}
		};
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// This branch reads the isFinish extra, which SelectPhotoActivity.back puts on every
		// result it sends.
		if (requestCode == REQUEST_CODE_SELECT_PHOTO
				&& resultCode == Activity.RESULT_OK) {
			isFinish = data.getBooleanExtra("isFinish", false);
		} else if (requestCode == PHOTO_REQUEST_CUT) {
			if (data != null) {
				Intent intent = new Intent();
				setResult(Activity.RESULT_OK, intent);
				finish();
			}
			else{
				isFinish = false;
			}
		}
	}

	/**
	 * The selected paths are copied into a new ArrayList before the shared list is cleared, so the
	 * result extra is not emptied along with it.
	 */
	public void back() {
		Intent intent = new Intent();
		List<String> list = new ArrayList<String>();
		list.addAll(SelectAlbum.albums);
		SelectAlbum.albums.clear();
		intent.putExtra("data", (Serializable) list);
		setResult(Activity.RESULT_OK, intent);
		finish();
	}
	
	@Override
	protected void onDestroy() {
		// Clearing on destroy means the next picking session starts with no selections.
		SelectAlbum.albums.clear();
		super.onDestroy();
	}

}

/*
 * Manages a picture-picking grid in which moList holds the thumbnails shown and plImgs the
 * matching file paths. The placeholder bitmap bmp is kept as the last tile and acts as the add
 * tile. Tapping it calls Utils.alertPicDialog with moHandler, and messages -1002 and -1001 on that
 * handler open the album or the camera. The host then passes results to dealTakedPhoto,
 * dealTakedPhoto1 or dealSelectedPhoto, and detailOnResume appends any pending path held in
 * picturePath. Each of these calls onClickInterface without a null check, so the listener must be
 * set first.
 */
package com.zalneno.community.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.zalneno.community.R;
import com.zalneno.community.adapter.MyAdapter;
import com.zalneno.community.common.Consts;
import com.zalneno.community.common.ImageTools;
import com.zalneno.community.common.Utils;
import com.zalneno.community.photoalbum.biz.activity.ImageFolderActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PicAddView extends LinearLayout {

	private LayoutInflater layoutInflater;
	View parentView;
	MyGridView picGridView;
	ImageTools imageTools;
	private Context context;
	private Handler moHandler;
	/**
	 * Request code for the album activity; the camera uses request code 1.
	 */
	private static final int REQUEST_CODE_MULTI_PHOTO = 200;
	private String picturePath;
	private ArrayList<Bitmap> moList;
	private Bitmap bmp;
	private MyAdapter adapter;
	private List<String> plImgs;
	private List<String> mListBitmapByte;
	/**
	 * Counts real pictures. The grid is full when moList holds MaxPicCount + 1 items, the extra
	 * one being the placeholder.
	 */
	int MaxPicCount = 8;
	OnClickInterface onClickInterface;

	public PicAddView(Context context) {
		super(context);
		this.context = context;
		initView();
	}

	public PicAddView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initView();
	}

	public PicAddView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		initView();
	}

	public void setMaxPicCount(int MaxPicCount) {
		this.MaxPicCount = MaxPicCount;
	}

	/**
	 * Drops the first empty-string path, if any, then rebuilds the list from scratch. Each
	 * remaining path becomes one hex string, produced through imageTools.decodeFile and
	 * Utils.byte2hex. Clearing first keeps repeated calls from piling up entries.
	 */
	public List<String> getmListBitmapByte() {
		mListBitmapByte.remove("");
		mListBitmapByte.clear();

		plImgs.remove("");

		for (int i = 0; i < plImgs.size(); i++) {
			mListBitmapByte
					.add(Utils.byte2hex(imageTools.decodeFile(new File(plImgs
							.get(i)))));
		}
		return mListBitmapByte;

	}

	public ArrayList<Bitmap> getMoList() {
		return moList;
	}

	/**
	 * @param moList
	 * @param picList 初始化用的列表
	 */
	public void setMoList(ArrayList<Bitmap> moList, List<String> picList) {
		// Both lists are used as given. A tapped grid position indexes plImgs for preview, so path
		// i should match bitmap i.
		this.moList = moList;
		this.plImgs = picList;
		adapter.setDate(moList);
		adapter.notifyDataSetChanged();
	}

	public List<String> getPlImgs() {
		return plImgs;
	}

	public void setOnClickInterface(OnClickInterface onClickInterface) {
		this.onClickInterface = onClickInterface;
	}

	@SuppressWarnings("unchecked")
	private void initView() {
		mListBitmapByte = new ArrayList<String>();
		plImgs = new ArrayList<String>();
		imageTools = new ImageTools(context);
		layoutInflater = LayoutInflater.from(context);
		// Inflated without a root and added explicitly at the end, so the grid becomes a child of
		// this layout.
		parentView = layoutInflater.inflate(R.layout.pic_add_view, null);
		picGridView = (MyGridView) parentView.findViewById(R.id.girdView);

		// The handler must exist before the adapter is built, because the adapter receives
		// moHandler.
		setHandler();
		bmp = BitmapFactory.decodeResource(getResources(), R.drawable.kong);
		moList = new ArrayList<Bitmap>();
		moList.add(bmp);
		adapter = new MyAdapter(context, moList, moHandler);
		picGridView.setAdapter(adapter);
		picGridView.setOnItemClickListener(new OnAddImg());
		addView(parentView);
	}

	@SuppressLint("HandlerLeak")
	private void setHandler() {
		moHandler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case -1002:
					// 进入相册
					if (moList.size() == MaxPicCount + 1) {
						Toast.makeText(context,
								"最多可以添加" + MaxPicCount + "张图片哦~~", Toast.LENGTH_LONG)
								.show();
					} else {
						onShowAlbumn();
					}
					break;
				case -1001:
					// 进入照相
					if (moList.size() == MaxPicCount + 1) {
						Toast.makeText(context,
								"最多可以添加" + MaxPicCount + "张图片哦~~", Toast.LENGTH_LONG)
								.show();
					} else {
						onTakePhoto();
					}
					break;
				}
			}
		};
	}

	private void onTakePhoto() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// Names the file by the current hour, minute and second, for example pic140509.jpg. The
		// camera writes its image there through EXTRA_OUTPUT, and detailOnResume later picks up
		// this path.
		picturePath = Consts.SD_CARD_FOLDER_PATH
				+ "/pic"
				+ DateFormat.format("kkmmss", new Date()).toString() + ".jpg";
		File file = new File(picturePath);
		Uri imageUri = Uri.fromFile(file);// 获取文件Uri
		intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
		intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
		((Activity) context).startActivityForResult(intent, 1);
	}

	private void onShowAlbumn() {
		Intent intent = new Intent(context, ImageFolderActivity.class);
		int liMaxCount = 0;
		// Remaining room for the album; when the placeholder is present, one item in moList is not
		// a picture. Example: MaxPicCount 8 with three pictures plus the placeholder gives 9 - 4 =
		// 5.
		if (moList.contains(bmp)) {
			liMaxCount = (MaxPicCount + 1)
					- ((moList != null) ? moList.size() : 0);
		} else if (!moList.contains(bmp)) {
			liMaxCount = MaxPicCount - ((moList != null) ? moList.size() : 0);
		}
		intent.putExtra("maxCount", liMaxCount);
		intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
		((Activity) context).startActivityForResult(intent,
				REQUEST_CODE_MULTI_PHOTO);
	}

	public void dealTakedPhoto(Intent data) {
		// Saves the bitmap from the result's data extra as a JPEG at quality 100 under a fresh
		// path. If the file can't be opened, picturePath becomes null, so detailOnResume adds
		// nothing. The grid itself is not updated here.
		if (Utils.mkWorkDir() && data.getExtras() != null) {
			Bitmap bitmap = (Bitmap) data.getExtras().get("data");
			picturePath = Consts.SD_CARD_FOLDER_PATH
					+ "/pic"
					+ DateFormat.format("kkmmss", new Date()).toString()
					+ ".jpg";
			File file = new File(picturePath);
			FileOutputStream out = null;
			try {
				out = new FileOutputStream(file);
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				picturePath = null;
			} finally {
				try {
					if (out != null) {
						out.flush();
						out.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		onClickInterface.onFinish();
	}

	public void dealTakedPhoto1(Intent data) {
		// Resolves the returned Uri to a file path through the MediaStore DATA column. picturePath
		// is left unchanged when no row or column comes back, and the finally block closes the
		// cursor even if reading fails.
		Uri selectedImage = data.getData();
		String[] filePathColumns = { MediaStore.Images.Media.DATA };
		Cursor c = context.getContentResolver().query(selectedImage,
				filePathColumns, null, null, null);
		try {
			if (c.moveToFirst()) {
				int columnIndex = c.getColumnIndex(filePathColumns[0]);
				if (columnIndex >= 0) {
					picturePath = c.getString(columnIndex);
				}
			}
		} finally {
			c.close();
		}
		onClickInterface.onFinish();
	}

	@SuppressWarnings("unchecked")
	public void dealSelectedPhoto(Intent data) {

		// Cleared so that detailOnResume doesn't add a camera path on top of this selection.
		picturePath = null;
		List<String> dataList = (List<String>) data
				.getSerializableExtra("data");
		// For each selected path, removes the placeholder, appends the thumbnail and records the
		// path, keeping both lists in the same order. The placeholder is appended once at the end
		// when anything was selected.
		for (int i = 0; i < dataList.size(); i++) {
			moList.remove(bmp);
			moList.add(imageTools.getThumb(new File(dataList.get(i))));
			adapter.setDate(moList);
			adapter.notifyDataSetChanged();
			plImgs.add(dataList.get(i));
		}
		if (dataList.size() != 0)
			moList.add(bmp);
		onClickInterface.onFinish();
	}

	public void detailOnResume() {
		Utils.deletePhoto(moList,null,adapter);
		ImageTools imageTools = new ImageTools(context);
		// A pending path is appended as a thumbnail, then the placeholder moves to the end only if
		// room remains. Example with MaxPicCount 8: six pictures plus the placeholder become 8
		// items after the add and 7 after the removal. Since 7 < 9, the placeholder returns and
		// the list ends at 8 items.
		if (!TextUtils.isEmpty(picturePath)) {
			Bitmap addbmp = imageTools.getThumb(new File(picturePath));
			moList.add(addbmp);
			moList.remove(bmp);
			if (moList.size() < MaxPicCount + 1) {
				moList.add(bmp);
			}
			adapter.setDate(moList);
			adapter.notifyDataSetChanged();
			plImgs.add(picturePath);
			// Cleared so that the next resume doesn't add the same picture again.
			picturePath = null;
		}

		onClickInterface.onFinish();
	}

	public void cancelSelectPhoto() {
		this.picturePath = null;
	}

	private class OnAddImg implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

			// Runs first on every tap, so the listener must be set before the grid is used.
			onClickInterface.onClick();
			// The placeholder's index marks the add tile. Any other position is a picture and is
			// previewed from plImgs at that same index.
			if (moList.indexOf(bmp) == position) {
				Utils.alertPicDialog((Activity) context, moHandler);
			} else {
				Utils.ScanImage(PicAddView.this.context, plImgs, position,
						"file://");
			}

		}
	}

	public interface OnClickInterface {
		void onClick();

		void onFinish();
	}
}

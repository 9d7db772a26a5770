/*
 * Builds the screen where a resident files a property service request: it fetches service types
 * and shows them as selectable buttons, collects a text description, photos and voice clips, then
 * submits them all. One Handler, created in setHandler, receives both the dialog action codes
 * (-1000 to -1004 and -1) and the network result messages from Business, so it must exist before
 * the type request in onCreate. The grid's list mListBmp holds photo thumbnails, an optional
 * voice-count icon and a trailing "add" placeholder, while mListPhotoPath holds only the photo
 * paths in the same order. Camera, album and voice screens report back through onActivityResult,
 * and a single photo path left in mPath is turned into a thumbnail in onResume.
 */
package com.zalneno.community;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalneno.community.adapter.MyAdapter;
import com.zalneno.community.adapter.VoicesAdapter;
import com.zalneno.community.common.Business;
import com.zalneno.community.common.Consts;
import com.zalneno.community.common.ImageTools;
import com.zalneno.community.common.MsgTypes;
import com.zalneno.community.common.Utils;
import com.zalneno.community.listeners.CanVoiceDialogPlayVoice;
import com.zalneno.community.photoalbum.biz.activity.ImageFolderActivity;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 社区/物业 加服务
 * 
 */
public class AddCommunityActivity extends BaseActivity implements
		View.OnClickListener {

	/** 录音 */
	private static final int REQUEST_CODE_TAKE_VOICE = 100;

	/** 启动相册 */
	private static final int REQUEST_CODE_MULTI_PHOTO = 101;

	/** 线性布局 添加服务商类型 */
	private LinearLayout mLlAddType;

	/** 编辑框 描述内容 */
	private EditText mEtDesc;

	/** 字数统计 */
	private TextView mTvTextCounter;

	/** 选择上传图片 */
	private GridView mGvAddPhoto;

	/** 提交按钮 */
	private Button mBtnSubmit;

	/** 上下文 */
	private Context mCtx = this;

	/**
	 * mLpPerLine sizes each horizontal row of type buttons and mLpButton sizes each button; both
	 * are built in initLayoutParam.
	 */
	private LinearLayout.LayoutParams mLpPerLine, mLpButton;

	/**
	 * Every type button created, kept so a tap can reset all of them to the unselected look before
	 * highlighting the tapped one.
	 */
	private List<Button> mListBtn;

	/**
	 * Service type maps from the server; each button takes "serviceName" for its label and
	 * "serviceNo" for msServiceNo.
	 */
	private List<Map<String, String>> mListServiceType;

	/** 服务的key */
	private String msServiceNo;

	/** 进度 对话框 */
	private ProgressDialog mPdSubmit;

	/** 语音对话框 */
	private AlertDialog moVoiceDialog;

	/** 图片集合 */
	private ArrayList<Bitmap> mListBmp = new ArrayList<Bitmap>();

	/** 添加图片 */
	private Bitmap mBmp;

	/** 语音图标 */
	private Bitmap moVoiceBmp;

	/** 图片适配器 */
	private MyAdapter mAdapter;

	/**
	 * Built during field initialisation with mCtx, which already refers to this activity at that
	 * point.
	 */
	private ImageTools imageTools = new ImageTools(mCtx);

	/**
	 * Shared by the dialogs and the Business calls, which post their results back here by message
	 * code.
	 */
	private Handler mHandler;

	private WindowManager mWindowManager;

	/** 路径 */
	private String mPath;

	/**
	 * Stays null until the first voice result arrives, so code reaching it checks for null or runs
	 * only once voices exist.
	 */
	private VoicesAdapter moVoiceAdapter;

	/**
	 * Paths of added photos, in the same order as the photo thumbnails in mListBmp but without the
	 * voice icon or placeholder; submit encodes these files, not the thumbnails.
	 */
	private List<String> mListPhotoPath = new ArrayList<String>();

	/**
	 * Hex strings of the photo files, cleared and rebuilt on every submit.
	 */
	private List<String> mListBitmapByte = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Order matters: initMembers finds the views and creates mHandler, initWidgets then needs
		// mGvAddPhoto, and the type request needs mHandler to deliver its result.
		setContentView(R.layout.activity_add_community);
		initMembers();
		initWidgets();
		setEventListeners();
		Business.getPropertyServiceTypes(this, mHandler, Utils
				.getCommNo(AddCommunityActivity.this));
	}
	
	@Override
	protected void onStop(){
		// Halts any voice playback once the screen is no longer visible.
		if (moVoiceAdapter != null) {
			moVoiceAdapter.stopPlaying();
		}
		super.onStop();
	}
	
	@Override
	protected void onDestroy(){
		if (moVoiceAdapter != null) {
			moVoiceAdapter.onDestroy();
		}
		// Dismisses the submit progress dialog so it is not left showing for a finished activity.
		progressDialogFinish();
		super.onDestroy();
	}

	/**
	 * 设置消息接收器
	 */
	private void setHandler() {
		mHandler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				// 拍照
				case -1001:
					// Photo limit check: without a voice icon, 8 photos plus the placeholder make
					// 9 items; with the icon, 8 photos plus icon plus placeholder make 10.
					if ((moVoiceBmp == null && mListBmp.size() == 9 ? true
							: false)
							|| (mListBmp.contains(moVoiceBmp) && mListBmp
									.size() == 10 ? true : false)) {
						Toast.makeText(AddCommunityActivity.this, "最多可以添加8张图片哦~~",
								Toast.LENGTH_LONG).show();
					} else {
						onTakePhoto();
					}

					break;

				// 相册
				case -1002:
					if ((moVoiceBmp == null && mListBmp.size() == 9 ? true
							: false)
							|| (mListBmp.contains(moVoiceBmp) && mListBmp
									.size() == 10 ? true : false)) {
						Toast.makeText(AddCommunityActivity.this, "最多可以添加8张图片哦~~",
								Toast.LENGTH_LONG).show();
					} else {
						onShowAlbumn();
					}

					break;

				// 语音
				case -1000:
					// At most 10 clips; the recorder is told how many more it may take, e.g. 3
					// existing clips give limit 7.
					if (moVoiceAdapter != null && moVoiceAdapter.getCount() == 10) {
						Toast.makeText(AddCommunityActivity.this, "最多可以添加10条语音哦~~",
								Toast.LENGTH_LONG).show();
					} else {
						int liLimit = 10;
						if (moVoiceAdapter != null) {
							liLimit -= moVoiceAdapter.getCount();
						}
						Map<String, String> lmExtra = new HashMap<String, String>();
						lmExtra.put("limit", String.valueOf(liLimit));
						Utils.gotoActivityForResult(AddCommunityActivity.this,
								TakeVoiceActivity.class, lmExtra,
								REQUEST_CODE_TAKE_VOICE);
					}
					break;

				// 返回
				case -1:
					// Sent by the confirm dialog opened from the back key, which is given -1 as
					// its code.
					AddCommunityActivity.this.finish();
					break;

				// 语音对话框里语音有变动
				case -1004:
					// 如果还有语音的话 则重新绘制下语音图标
					if (moVoiceAdapter.getCount() > 0) {
						setVoiceBitmap();
						mAdapter.notifyDataSetChanged();
					} else {
						int liIndex = mListBmp.indexOf(moVoiceBmp);
						mListBmp.remove(liIndex);

						moVoiceBmp = null;
						mAdapter.notifyDataSetChanged();

						// 如果最后一个语音删除后 则info对话框销毁掉
						if (moVoiceDialog != null) {
							moVoiceDialog.dismiss();
							moVoiceDialog = null;
						}
					}
					break;

				case MsgTypes.GET_PROPERTY_SERVICE_TYPES_SUCCESS:// 获取服务商类型成功
					doWhenGetTypesSuccess((List<Map<String, String>>) msg.obj);

					break;
				case MsgTypes.GET_PROPERTY_SERVICE_TYPES_FAILED:// 获取服务商类型失败
					doWhenGetTypesFailed();

					break;
				case MsgTypes.ADD_PROPERTY_SERVICE_SUCCESS:// 添加服务商成功
					doWhenAddServiceSuccess();
					break;
				case MsgTypes.ADD_PROPERTY_SERVICE_FAILED:// 添加服务商失败
					doWhenAddServiceFailed((String) msg.obj);
					break;
				}
			}
		};
	}

	@Override
	public boolean onTouchEvent(MotionEvent poEvent) {
		try {
			InputMethodManager loInputMgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			// getCurrentFocus can return null when no view has focus; the resulting exception is
			// caught and the touch is reported as unhandled.
			boolean lbIsHided = loInputMgr.hideSoftInputFromWindow(
					getCurrentFocus().getWindowToken(), 0);
			if (lbIsHided) {
				mEtDesc.clearFocus();
			}
			return lbIsHided;
		} catch (Exception e) {
			return false;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			String lsDesc = mEtDesc.getText().toString();
			// Nothing entered means no service type chosen, a grid holding only the placeholder
			// (size 1) and an empty description; then the screen closes at once, otherwise the
			// user is asked first.
			if (Utils.isStrEmpty(msServiceNo) && mListBmp.size() <= 1
					&& Utils.isStrEmpty(lsDesc)) {
				finish();
			} else {
				Utils.alertConfirmDialog(
						AddCommunityActivity.this,
						mHandler,
						"是否放弃\n放弃就什么都没有咯",
						-1, "",
						"");
			}
		}
		return false;
	}

	/**
	 * 添加服务商成功
	 */
	protected void doWhenAddServiceSuccess() {
		// The progress dialog is dismissed before finishing, and the value 2 is posted to EventBus
		// subscribers afterwards.
		progressDialogFinish();

		finish();
		EventBus.getDefault().post(2);
	}

	/**
	 * 添加服务商失败
	 * 
	 * @param obj
	 */
	protected void doWhenAddServiceFailed(String obj) {
		progressDialogFinish();
		Utils.alertInfoDialog(((Activity) mCtx), null, obj, 0);
	}

	/** 获取服务商类型成功 */
	protected void doWhenGetTypesSuccess(List<Map<String, String>> obj) {
		// The lists are refilled from the new result before the buttons are built from them.
		mListBtn.clear();
		mListServiceType.clear();
		mListServiceType.addAll(obj);

		if (mListServiceType != null && mListServiceType.size() > 0) {

			LinearLayout lLl = null;

			for (int i = 0; i < mListServiceType.size(); i++) {
				// Three buttons per row: a new row starts at indices 0, 3, 6 and is attached to
				// mLlAddType right after its first button, so later buttons join it through the
				// same reference. E.g. 5 types give rows of 3 and 2.
				if (i % 3 == 0) {
					lLl = new LinearLayout(mCtx);
					lLl.setLayoutParams(mLpPerLine);
					lLl.setOrientation(LinearLayout.HORIZONTAL);
				}
				final Button lBtn = new Button(mCtx);
				lBtn.setLayoutParams(mLpButton);
				lBtn.setTextSize(15);
				lBtn.setGravity(Gravity.CENTER);
				lBtn.setText(mListServiceType.get(i).get("serviceName"));
				lBtn.setTextColor(Color.parseColor("#666666"));
				lBtn.setBackgroundResource(R.drawable.bg_add_community_normal);
				lBtn.setTag(mListServiceType.get(i));
				lBtn.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Single selection: every button is reset to the normal background and
						// grey text, then this one is highlighted in orange and its serviceNo is
						// remembered.
						for (int j = 0; j < mListBtn.size(); j++) {
							mListBtn.get(j).setBackgroundResource(
									R.drawable.bg_add_community_normal);
							mListBtn.get(j).setTextColor(
									Color.parseColor("#666666"));
						}
						lBtn.setBackgroundResource(R.drawable.bg_add_community_selected);
						lBtn.setTextColor(Color.parseColor("#ff6c00"));

						msServiceNo = ((Map<String, String>) lBtn
								.getTag()).get("serviceNo");
					}
				});
				lLl.addView(lBtn);
				if (i % 3 == 0) {
					mLlAddType.addView(lLl);
				}
				mListBtn.add(lBtn);
			}
		}
	}

	/**
	 * 获取服务商类型失败
	 */
	protected void doWhenGetTypesFailed() {
		Toast.makeText(mCtx, "获取服务类型失败！", 2000).show();
	}

	private void initWidgets() {
		mBmp = BitmapFactory.decodeResource(getResources(), R.drawable.kong);
		// mListBmp is replaced here and this new list is handed to the adapter; the placeholder is
		// then added, leaving the grid with just the add tile.
		mListBmp = new ArrayList<Bitmap>();
		mAdapter = new MyAdapter(mCtx, mListBmp, null);
		mGvAddPhoto.setAdapter(mAdapter);
		mListBmp.add(mBmp);
	}

	/***
	 * 初始化变量
	 */
	private void initMembers() {
		mListServiceType = new ArrayList<Map<String, String>>();
		mListBtn = new ArrayList<Button>();

		setHandler();
		mWindowManager = getWindowManager();

		mLlAddType = (LinearLayout) findViewById(R.id.add_community_ll_addType);
		mEtDesc = (EditText) findViewById(R.id.add_community_et_add_desc);
		mTvTextCounter = (TextView) findViewById(R.id.add_community_tv_Counter);
		mGvAddPhoto = (GridView) findViewById(R.id.add_community_gv_addPhoto);
		mBtnSubmit = (Button) findViewById(R.id.add_community_btn_submit);

		moVoiceAdapter = null;
		moVoiceBmp = null;
		moVoiceDialog = null;

		initLayoutParam();
	}

	private void initLayoutParam() {
		// Button width splits the screen width less 40dp into three; e.g. 1080px at density 3
		// gives (1080 - 120) / 3 = 320px. The grid starts at a quarter of the screen width in
		// height.
		int liWidth = (int) ((mWindowManager.getDefaultDisplay().getWidth() - Utils
				.dip2px(mCtx, 40)) / 3.0);
		changePhotoGvSize(4);

		mLpPerLine = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);

		mLpButton = new LinearLayout.LayoutParams(liWidth, Utils.dip2px(mCtx,
				45));
		mLpButton.topMargin = Utils.dip2px(mCtx, 10);
		mLpButton.bottomMargin = Utils.dip2px(mCtx, 0);
		mLpButton.leftMargin = Utils.dip2px(mCtx, 10);
		mLpButton.rightMargin = Utils.dip2px(mCtx, 0);
	}

	@Override
	protected void onResume() {
		super.onResume();
		Utils.deletePhoto(mListBmp, moVoiceBmp, mAdapter);
		// 拍照
		if (!TextUtils.isEmpty(mPath)) {
			Bitmap addbmp = imageTools.getThumb(new File(mPath));
			mListBmp.add(addbmp);
			mListPhotoPath.add(mPath);
			mListBmp.remove(mBmp);
			if ((mListBmp.size() < 9) || (moVoiceAdapter.getCount() < 10)) {
				mListBmp.add(mBmp);
			}
			mAdapter.notifyDataSetChanged();
			mPath = null;
			rebuildUI();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Bitmap图片，拍照
		if (requestCode == 1 && resultCode == Activity.RESULT_OK
				&& data != null && data.getExtras() != null) {
			Bitmap bitmap = (Bitmap) data.getExtras().get("data");
			// Handles a camera that returns a bitmap in the "data" extra: it is written as a
			// full-quality JPEG in the work folder, named by hour, minute and second; on failure
			// mPath is cleared so onResume adds nothing.
			if (Utils.mkWorkDir()) {
				mPath = Consts.SD_CARD_FOLDER_PATH + "/pic"
						+ DateFormat.format("kkmmss", new Date()).toString()
						+ ".jpg";
				File file = new File(mPath);
				FileOutputStream fout = null;

				try {
					fout = new FileOutputStream(file);
					bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fout);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
					mPath = null;
				} finally {
					if (fout != null) {
						try {
							fout.flush();
							fout.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			}

		} else if (requestCode == 1 && resultCode == Activity.RESULT_CANCELED) {
			mPath = null;
		}
		// Bitmap图片，相册
		else if (requestCode == 2 && resultCode == Activity.RESULT_OK
				&& data != null) {
			// Looks up the file path of the picked image through the media DATA column; mPath is
			// then consumed in onResume.
			Uri selectedImage = data.getData();
			String[] filePathColumns = { MediaStore.Images.Media.DATA };
			Cursor c = getContentResolver().query(selectedImage,
					filePathColumns, null, null, null);
			if (c.moveToFirst()) {
				int columnIndex = c.getColumnIndex(filePathColumns[0]);
				mPath = c.getString(columnIndex);
			}
			c.close();
		} else if (requestCode == REQUEST_CODE_TAKE_VOICE
				&& resultCode == RESULT_OK) {
			// The adapter is created on the first voice result; new clips are appended and the
			// icon redrawn with the updated count.
			if (moVoiceAdapter == null) {
				moVoiceAdapter = new VoicesAdapter(AddCommunityActivity.this,
						new CanVoiceDialogPlayVoice() {

							@Override
							public boolean canPlayVoice() {
								return true;
							}
						});
			}
			moVoiceAdapter.appendVoices((List<Map<String, String>>) data
					.getSerializableExtra("voices"));
			setVoiceBitmap();

			// 如果图片数量已经达到9了，语音又达到10条 则删除
			if (mListBmp.size() > 9 && moVoiceAdapter.getCount() == 10) {
				mListBmp.remove(mBmp);
			}

			mAdapter.notifyDataSetChanged();
		} else if (requestCode == REQUEST_CODE_MULTI_PHOTO
				&& resultCode == RESULT_OK) {
			mPath = null;
			List<String> dataList = (List<String>) data
					.getSerializableExtra("data");
			// The placeholder is removed before each thumbnail (a no-op after the first time) and
			// added back once at the end if any photo came back, keeping it last.
			for (int i = 0; i < dataList.size(); i++) {
				mListBmp.remove(mBmp);
				mListBmp.add(imageTools.getThumb(new File(dataList.get(i))));
				mListPhotoPath.add(dataList.get(i));
				mAdapter.notifyDataSetChanged();
			}
			if (dataList.size() != 0) {
				mListBmp.add(mBmp);
			}
		}
		rebuildUI();
	}

	/**
	 * 绘制语音图标
	 */
	private void setVoiceBitmap() {
		// A mutable copy of the voice background is needed to draw on it; the clip count is drawn
		// centred with text size two-thirds of the height and baseline three-quarters down.
		Bitmap loNewBmp = BitmapFactory.decodeResource(this.getResources(),
				R.drawable.bg_item_voice).copy(Bitmap.Config.ARGB_8888, true);
		Canvas loCanvas = new Canvas(loNewBmp);
		Paint loPaint = new Paint();
		loPaint.setColor(this.getResources().getColor(R.color.white));
		loPaint.setTextSize((loNewBmp.getHeight() * 2) / 3);
		loPaint.setTextAlign(Paint.Align.CENTER);
		loCanvas.drawText(String.valueOf(moVoiceAdapter.getCount()),
				loNewBmp.getWidth() / 2, loNewBmp.getHeight() / 4 * 3, loPaint);

		// 如果包含语音图片的话则删除原来的图片
		if (moVoiceBmp != null && mListBmp.contains(moVoiceBmp)) {
			int liIndex = mListBmp.indexOf(moVoiceBmp);
			mListBmp.remove(liIndex);
			mListBmp.add(liIndex, loNewBmp);
		} else {
			mListBmp.add(mListBmp.size() - 1, loNewBmp);
		}

		moVoiceBmp = loNewBmp;
	}

	private void setEventListeners() {
		Utils.setTextWatcher(this, mEtDesc, mTvTextCounter, 500);
		mBtnSubmit.setOnClickListener(this);
		mGvAddPhoto
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// The grid height is resized on every tap, with the same thresholds as
						// rebuildUI.
						if (mListBmp.size() < 4) {
							changePhotoGvSize(4);
						} else if (mListBmp.size() >= 4 && mListBmp.size() < 8) {
							changePhotoGvSize(2);
						} else if (mListBmp.size() >= 8) {
							changePhotoGvSize(4.0 / 3);
						}

						// The tapped item is told apart by identity: the placeholder opens the add
						// dialog, the voice icon opens the voice list, anything else is a photo.
						if (mListBmp.indexOf(mBmp) == position) {
							Utils.alertAddVoicPicDialog(
									AddCommunityActivity.this, mHandler);
						} else if (moVoiceBmp != null
								&& position == mListBmp.indexOf(moVoiceBmp)) {
							moVoiceDialog = Utils.alertVoicesDialog(
									AddCommunityActivity.this, mHandler,
									moVoiceAdapter, true);
						} else {
							// Photo paths leave out the voice icon, so positions after it shift
							// back by one; e.g. with the icon at 2, tapping position 3 opens path
							// 2.
							int pos = position;
							if (moVoiceBmp != null
									&& position > mListBmp.indexOf(moVoiceBmp)) {
								pos = position - 1;
							}
							Utils.ScanImage(AddCommunityActivity.this,
									mListPhotoPath, pos, "file://");
						}
					}
				});

		mGvAddPhoto.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				try {
					// Hides the keyboard when the grid is touched and returns false so the grid
					// still gets its item clicks.
					InputMethodManager loInputMgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					loInputMgr.hideSoftInputFromWindow(getCurrentFocus()
							.getWindowToken(), 0);

				} catch (Exception e) {
					e.printStackTrace();
				}
				return false;
			}

		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 提交
		case R.id.add_community_btn_submit:
			submitPropertyService();
			break;

		default:
			break;
		}
	}

	private void submitPropertyService() {
		String lsDesc = mEtDesc.getText().toString();

		// Validation order is service type first, then description; either one missing shows a
		// toast and returns before the progress dialog appears.
		if (Utils.isStrEmpty(msServiceNo)) {
			Toast.makeText(mCtx,
					mCtx.getResources().getString(R.string.please_choice_service_type),
					Toast.LENGTH_SHORT).show();
			return;
		}

		if (Utils.isStrEmpty(lsDesc)) {
			Toast.makeText(mCtx,
					mCtx.getResources().getString(R.string.add_describ),
					Toast.LENGTH_SHORT).show();
			return;
		}

		mPdSubmit = ProgressDialog.show(mCtx, null,
				mCtx.getResources().getString(R.string.publishing));

		Map<String, String> lmResult = Utils.getUserInfoLocal(mCtx);
		// Room label built from the stored user info as building, unit, floor and room.
		String roomNum = lmResult.get("floorNo") + "楼" + lmResult.get("unitNo")
				+ "单元" + lmResult.get("floorNum") + "层" + lmResult.get("roomNo");
		List<Map<String, String>> llVoices = null;
		if (moVoiceAdapter != null) {
			llVoices = moVoiceAdapter.getVoices();
		}

		mListBitmapByte.clear();

		// Each photo file is decoded and hex-encoded for the request; the outcome arrives at
		// mHandler as ADD_PROPERTY_SERVICE_SUCCESS or ADD_PROPERTY_SERVICE_FAILED.
		for (int i = 0; i < mListPhotoPath.size(); i++) {
			mListBitmapByte.add(Utils.byte2hex(imageTools.decodeFile(new File(
					mListPhotoPath.get(i)))));
		}

		Business.addPropertyService(mCtx, mHandler,
				Utils.getCommNo(AddCommunityActivity.this), Utils
						.getUserNo(AddCommunityActivity.this), msServiceNo,
				roomNum, lsDesc, mListBitmapByte, llVoices);

	}

	/**
	 * 终止加载进度
	 */
	private void progressDialogFinish() {
		// Called from both result handlers and onDestroy; the field is cleared after dismiss so a
		// later call does nothing.
		if (mPdSubmit != null && mPdSubmit.isShowing()) {
			mPdSubmit.dismiss();
			mPdSubmit = null;
		}
	}

	private void changePhotoGvSize(double scale) {
		// Height is screen width divided by scale: at 1080px wide, 4 gives 270px, 2 gives 540px
		// and 4/3 gives 810px.
		int liGvHeight = (int) (mWindowManager.getDefaultDisplay().getWidth() / scale);
		LinearLayout.LayoutParams lLp = (LinearLayout.LayoutParams) mGvAddPhoto
				.getLayoutParams();
		lLp.height = liGvHeight;
		mGvAddPhoto.setLayoutParams(lLp);
	}

	private void rebuildUI() {
		// Grid height grows with the item count: under 4 items, 4 to 7, and 8 or more.
		if (mListBmp.size() < 4) {
			changePhotoGvSize(4);
		} else if (mListBmp.size() >= 4 && mListBmp.size() < 8) {
			changePhotoGvSize(2);
		} else if (mListBmp.size() >= 8) {
			changePhotoGvSize(4.0 / 3);
		}
	}

	/**
	 * 拍照
	 */
	private void onTakePhoto() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// The camera writes the shot to mPath through EXTRA_OUTPUT; request code 1 routes the
		// result to the camera branch of onActivityResult, and onResume then loads the file.
		mPath = Consts.SD_CARD_FOLDER_PATH + "/pic"
				+ DateFormat.format("kkmmss", new Date()).toString() + ".jpg";
		File file = new File(mPath);
		Uri uri = Uri.fromFile(file);
		intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		startActivityForResult(intent, 1);
	}

	/**
	 * 相册
	 */
	private void onShowAlbumn() {
		Intent intent = new Intent(this, ImageFolderActivity.class);
		// Album picks are capped so photos total at most 8 given the current grid; e.g. no voice
		// icon, placeholder present and 3 photos give size 4, so 9 - 4 = 5.
		int liMaxCount = 8;
		if (moVoiceBmp == null && mListBmp.contains(mBmp)) {
			liMaxCount = 9 - (mListBmp == null ? 0 : mListBmp.size());
		}else if (moVoiceBmp == null && !mListBmp.contains(mBmp)) {
			liMaxCount = 8 - (mListBmp == null ? 0 : mListBmp.size());
		}else if (moVoiceBmp != null && mListBmp.contains(mBmp)) {
			liMaxCount = 10 - (mListBmp == null ? 0 : mListBmp.size());
		}else if (moVoiceBmp != null && !mListBmp.contains(mBmp)) {
			liMaxCount = 9 - (mListBmp == null ? 0 : mListBmp.size());
		}
		intent.putExtra("maxCount", liMaxCount);
		intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
		startActivityForResult(intent, REQUEST_CODE_MULTI_PHOTO);
	}
}

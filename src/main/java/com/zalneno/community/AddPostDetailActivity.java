/*
 * Composes a new post with a title, a body capped at 500 characters, up to eight pictures and up
 * to ten voice clips, then uploads the media and creates the post. The grid shows moList, whose
 * last tile is normally the add bitmap and which may also hold one voice tile; plImgs holds the
 * local image paths. Dialogs, adapters and Business calls report back through moHandler by message
 * code, so the handler drives both the picker actions and the publish chain. That chain runs voice
 * upload, then image upload, then addHelpOrShare, then a post reload that rewrites the neighbor
 * cache before the screen closes. Activity results and onResume add the chosen media to the grid.
 */
package com.zalneno.community;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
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
import com.zalneno.community.common.CustomToast;
import com.zalneno.community.common.ImageTools;
import com.zalneno.community.common.MsgTypes;
import com.zalneno.community.common.Utils;
import com.zalneno.community.db.CacheDBAdapter;
import com.zalneno.community.listeners.CanVoiceDialogPlayVoice;
import com.zalneno.community.photoalbum.biz.activity.ImageFolderActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings({ "rawtypes", "unchecked" })
public class AddPostDetailActivity extends BaseActivity {

	private TextView mTvTopTitle;
	private EditText titleText;// 标题
	private EditText describText;// 描述
	private GridView moGridAddImg;// 九宫格
	private Button moBtnPublish;// 发布
	private String lsTitleText;
	private String lsDescribText;
	private Handler moHandler;
	// Placeholder "add" tile; code finds it by identity in moList with indexOf, contains and
	// remove, and keeps it last while more media may be added.
	private Bitmap bmp;
	private MyAdapter adapter;
	// Bitmaps backing the grid: picture thumbnails, at most one voice tile, and the add tile; its
	// size drives both the picture limit checks and the grid height.
	private ArrayList<Bitmap> moList;
	private ProgressDialog moProgressLoading = null;// 进度条
	private static final int REQUEST_CODE_MULTI_PHOTO = 200; // 相册多选请求码
	// Path of a picture waiting to be added; it is set by camera or gallery results and consumed
	// and cleared in onResume.
	private String picturePath; // 拍照返回图片路径
	ImageTools imageTools;
	// Item count from the previous -100 message, so the grid is resized only when the count
	// changes.
	private int lastDataListSize;
	// Local picture paths in the order they were added, plus one "" placeholder appended when the
	// voice tile first appears; publishing strips that placeholder before uploading.
	private List<String> plImgs;
	private VoicesAdapter moVoiceAdapter;// 语音适配器
	// Current voice tile bitmap, or null while no voices exist; it is redrawn with the clip count
	// each time voices change.
	private Bitmap moVoiceBmp;
	private static final int REQUEST_CODE_TAKE_VOICE = 100; // 采用自定义的方式采集语音
	private AlertDialog moVoiceDialog;
	private Context context;
	// Voice maps with server paths, built after the voice upload succeeds and reused by the
	// image-success step; it is reset to null on each failure.
	private List<Map<String, String>> mVoiceList;
	private TextView mTvCounter;// 显示可输入的剩余字数

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_post_detail);

		// The handler must exist before initWidgets, because the grid adapter is built with
		// moHandler.
		setHandler();
		initMembers();
		initWidgets();
		setEventListeners();
	}

	@Override
	protected void onStop() {
		// Stops any clip playing so audio does not continue while the screen is hidden.
		if (moVoiceAdapter != null) {
			moVoiceAdapter.stopPlaying();
		}
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		if (moVoiceAdapter != null) {
			moVoiceAdapter.onDestroy();
		}
		super.onDestroy();
		progressDialogFinish();
	}

	/**
	 * 关闭进度提示
	 */
	private void progressDialogFinish() {
		// Dismisses only a dialog that is showing and then drops the reference, so repeated calls
		// from failure paths and onDestroy do nothing extra.
		if (moProgressLoading != null && moProgressLoading.isShowing()) {
			moProgressLoading.dismiss();
			moProgressLoading = null;
		}
	}

	private void showProgressDialog() {
		moProgressLoading = ProgressDialog.show(this, null, "正在加载...");
	}

	@Override
	public boolean onTouchEvent(MotionEvent poEvent) {
		// Hides the soft keyboard on a touch outside the fields; focus is cleared only when a
		// keyboard was actually hidden. Any exception, such as having no focused view, yields
		// false.
		boolean lbRet = false;
		try {
			InputMethodManager loInputMgr = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			lbRet = loInputMgr.hideSoftInputFromWindow(
					getCurrentFocus().getWindowToken(), 0);
			if (lbRet) {
				titleText.clearFocus();
				describText.clearFocus();
			}
		} catch (Exception e) {
			e.printStackTrace();
			lbRet = false;
		}
		return lbRet;
	}

	private void initMembers() {
		mTvTopTitle = (TextView) findViewById(R.id.add_post_tv_title);
		// Type "0" is a help request and anything else a share; the same extra is passed to
		// addHelpOrShare when publishing.
		if ("0".equals(getIntent().getStringExtra("type"))) {
			mTvTopTitle.setText("新增互助");
		} else {
			mTvTopTitle.setText("新增分享");
		}
		imageTools = new ImageTools(this);
		titleText = (EditText) findViewById(R.id.add_post_detail_editText_title);
		describText = (EditText) findViewById(R.id.add_post_detail_editText_content);
		moGridAddImg = (GridView) findViewById(R.id.add_post_detail_grid);
		moBtnPublish = (Button) findViewById(R.id.add_post_detail_btn_publish);
		mTvCounter = (TextView) findViewById(R.id.add_post_detail_tv_counter);
		plImgs = new ArrayList<String>();
		moVoiceAdapter = null;
		moVoiceBmp = null;
		moVoiceDialog = null;
	}


	private void initWidgets() {
		bmp = BitmapFactory.decodeResource(getResources(),
				R.drawable.kong);
		moList = new ArrayList<Bitmap>();
		// The grid starts with only the add tile, so a moList size of 1 means no media has been
		// picked.
		moList.add(bmp);
		adapter = new MyAdapter(this, moList, moHandler);
		moGridAddImg.setAdapter(adapter);
		context = this;
		// Limits the body to 500 characters and shows the remainder in mTvCounter.
		Utils.setTextWatcher(context, describText, mTvCounter, 500);
	}

	@SuppressLint("HandlerLeak")
	private void setHandler() {
		moHandler = new Handler() {
			public void handleMessage(Message poMsg) {
				switch (poMsg.what) {

				// Opens the recorder with the remaining slots as "limit", for example 10 - 3 = 7
				// when three clips exist; at ten clips only a toast is shown.
				case -1000:// 语音
					if (moVoiceAdapter == null || moVoiceAdapter.getCount() != 10) {
						int liLimit = 10;
						if (moVoiceAdapter != null) {
							liLimit -= moVoiceAdapter.getCount();
						}
						Map<String, String> lmExtra = new HashMap<String, String>();
						lmExtra.put("limit", String.valueOf(liLimit));
						Utils.gotoActivityForResult(AddPostDetailActivity.this,
								TakeVoiceActivity.class, lmExtra,
								REQUEST_CODE_TAKE_VOICE);
					} else {
						Toast.makeText(AddPostDetailActivity.this,
								"最多可以添加10条语音哦~~", Toast.LENGTH_LONG).show();
					}
					break;

				// The reloaded post list replaces the cached neighbor posts before the screen
				// closes; on failure the screen closes without touching the cache.
				case MsgTypes.GET_NEW_NEIGHBOR_POSTS_SUCCESS:
					progressDialogFinish();
					List<Map<String, String>> llNewData = (List<Map<String, String>>) poMsg.obj;
					// 更新缓存
					CacheDBAdapter dbAdapter = new CacheDBAdapter(
							AddPostDetailActivity.this);
					dbAdapter.deleteNeighbor();
					dbAdapter.addNeighbor(llNewData);
					finish();
					break;
				case MsgTypes.GET_NEW_NEIGHBOR_POSTS_FAILED:
					finish();

					break;

				// Sizes the grid by row count: up to 4 items is one row, 5 to 8 is two rows plus
				// one 10dp gap, more than 8 is three rows plus two gaps. With a row height of
				// 200px and a gap of 30px, 6 items give 430px.
				case -100:
					Map sendMap = (Map) poMsg.obj;
					int oneHigh = Integer.parseInt((String) sendMap.get("high"));
					int dataListSize = Integer.parseInt((String) sendMap
							.get("size"));
					if (dataListSize != lastDataListSize) {
						LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) moGridAddImg
								.getLayoutParams(); // 取九宫格当前的布局参数
						if (dataListSize <= 4) {
							linearParams.height = oneHigh;
						} else if (dataListSize > 8) {
							linearParams.height = oneHigh * 3 + Utils
									.dip2px(AddPostDetailActivity.this, 10) * 2; 
						} else {
							linearParams.height = oneHigh * 2 + Utils
									.dip2px(AddPostDetailActivity.this, 10);
						}
						moGridAddImg.setLayoutParams(linearParams); 
					}
					lastDataListSize = dataListSize;
					break;

				// add post
				case MsgTypes.ADD_HELP_FAILED:
					progressDialogFinish();
					moBtnPublish.setEnabled(true);
					CustomToast.showToast(AddPostDetailActivity.this,
							(String) poMsg.obj, 1000);

					mVoiceList = null;
					break;

				case MsgTypes.UPLOAD_VOICE_FILE_SUCCESS:// 提交语音文件成功
					// Pairs each local voice map with the server path at the same index in
					// dataList, keeping its other keys. The chain then uploads pictures if any
					// remain, or creates the post at once.
					try {
						JSONObject loJson = (JSONObject) poMsg.obj;
						if (loJson != null) {
							JSONArray imgArr = loJson.getJSONArray("dataList");
							if (imgArr != null && imgArr.length() > 0) {
								mVoiceList = new ArrayList<Map<String, String>>();
								List<Map<String, String>> llVoices = moVoiceAdapter
										.getVoices();
								for (int i = 0; i < llVoices.size(); i++) {
									Map<String, String> lmVoice = llVoices
											.get(i);
									Map<String, String> lmNewVoice = new HashMap<String, String>();
									lmNewVoice.putAll(lmVoice);
									lmNewVoice.put("path",
											imgArr.getJSONObject(i).getString(
													"path"));
									mVoiceList.add(lmNewVoice);
								}
								if(plImgs != null && plImgs.size() > 0){
									Business.uploadImageFiles(context, moHandler,
											plImgs, 1);
								} else {
									Business.addHelpOrShare(context, moHandler,
											Utils.getUserNo(context), Utils
													.getCommNo(context),
											titleText.getText().toString(),
											describText.getText().toString(),
											plImgs, mVoiceList,
											getIntent().getStringExtra("type"));
								}
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
						progressDialogFinish();
						moBtnPublish.setEnabled(true);
						CustomToast.showToast(AddPostDetailActivity.this,
								"网络不给力", 1000);
						mVoiceList = null;
					}
					break;

				case MsgTypes.UPLOAD_VOICE_FILE_FAILED:// 提交文件失败
				case MsgTypes.UPLOAD_IMAGE_FILE_FAILED:// 提交文件失败
					progressDialogFinish();
					moBtnPublish.setEnabled(true);
					CustomToast.showToast(AddPostDetailActivity.this,
							(String) poMsg.obj, 1000);
					mVoiceList = null;
					break;

				case MsgTypes.UPLOAD_IMAGE_FILE_SUCCESS:// 提交图片文件成功
					// Collects the server paths of the uploaded pictures in order and creates the
					// post with them and any voices from the earlier step.
					try {
						JSONObject loJson = (JSONObject) poMsg.obj;
						if (loJson != null) {
							JSONArray imgArr = loJson.getJSONArray("dataList");
							if (imgArr != null && imgArr.length() > 0) {
								List<String> loImgs = new ArrayList<String>();
								for (int i = 0; i < imgArr.length(); i++) {
									loImgs.add(imgArr.getJSONObject(i)
											.getString("path"));
								}
								Business
										.addHelpOrShare(context, moHandler,
												Utils.getUserNo(context), Utils
														.getCommNo(context),
												titleText.getText().toString(),
												describText.getText()
														.toString(), loImgs, mVoiceList, getIntent().getStringExtra("type"));
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
						progressDialogFinish();
						moBtnPublish.setEnabled(true);
						CustomToast.showToast(AddPostDetailActivity.this,
								"网络不给力", 1000);
						mVoiceList = null;
					}
					break;

				case -1002:// 相册
					// The limit is eight pictures: nine tiles are eight pictures plus the add
					// tile, or ten tiles when the voice tile is also in the list.
					if ((moVoiceBmp == null && moList.size() == 9)
							|| (moList.contains(moVoiceBmp) && moList.size() == 10)) {
						Toast.makeText(AddPostDetailActivity.this,
								"最多可以添加8张图片哦~~", Toast.LENGTH_LONG).show();
					} else {
						onShowAlbumn();
					}
					break;

				case -1001:// 拍照
					if ((moVoiceBmp == null && moList.size() == 9)
							|| (moList.contains(moVoiceBmp) && moList.size() == 10)) {
						Toast.makeText(AddPostDetailActivity.this,
								"最多可以添加8张图片哦~~", Toast.LENGTH_LONG).show();
					} else {
						onTakePhoto();
					}
					break;

				// Runs after voices change in the voice dialog. The add tile returns when fewer
				// than ten clips remain, and the voice tile is redrawn with the new count while
				// any clips remain.
				case -1004: // 刷新语音，无语音时移除语音图标
					if (moVoiceAdapter.getCount() < 10 && !moList.contains(bmp)) {
						moList.add(bmp);
					}
					if (moVoiceAdapter.getCount() > 0) {
						setVoiceBitmap();
						adapter.notifyDataSetChanged();
					} else {
						// No voices are left, so the voice tile and its "" entry in plImgs, if
						// still present, are removed and the voice dialog is closed.
						int liIndex = moList.indexOf(moVoiceBmp);
						if (moList.size() > 0) {
							moList.remove(liIndex);
						}
						if (plImgs.size() > 0) {
							plImgs.remove("");
						}
						moVoiceBmp = null;
						adapter.notifyDataSetChanged();
						if (moVoiceDialog != null) {
							moVoiceDialog.dismiss();
							moVoiceDialog = null;
						}
					}
					break;

				// Code -1 is the message passed to the discard-confirmation dialog in onKeyDown;
				// it closes the screen.
				case -1:
					finish();
					break;

				case MsgTypes.ADD_HELP_SUCCESS:
					// 发帖成功，通知刷新帖子列表
					Intent intent = new Intent();
					intent.setAction("post_onrefresh");
					intent.putExtra("type", "onrefresh");
					sendBroadcast(intent);
					Business.getNeighborPosts(AddPostDetailActivity.this,
							moHandler, Utils.getCommNo(AddPostDetailActivity.this),
							"", 10);
					break;

				}
			}
		};
	}

	 @Override 
	 public boolean onKeyDown(int keyCode, KeyEvent event) {
	 // Asks before leaving if a title, a body or any media exists; moList larger than 1 means
	 // something beyond the add tile. Otherwise the screen closes at once.
	 if (keyCode == KeyEvent.KEYCODE_BACK) {
		 lsTitleText = titleText.getText().toString();
		 lsDescribText = describText.getText().toString();
		 if ((!Utils.isStrEmpty(lsTitleText) || !Utils.isStrEmpty(lsDescribText))
					|| (moList.size() > 1 ? true : false)) {
				Utils.alertConfirmDialog(AddPostDetailActivity.this, moHandler,
						"是否放弃\n放弃就什么都没有咯", -1, "", "");
		 	} else {
			 finish();
		 }
	 }
	 return false;
	 }
	

	private void setEventListeners() {
		moGridAddImg.setOnItemClickListener(new OnAddImg());
		moBtnPublish.setOnClickListener(new OnPublish());
	}

	/**
	 * 拍照
	 */
	private void onTakePhoto() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// The file name uses only hours, minutes and seconds, so a picture taken at the same time
		// on another day gets the same path.
		picturePath = Consts.SD_CARD_FOLDER_PATH + "/pic"
				+ DateFormat.format("kkmmss", new Date()).toString() + ".jpg";// 设置图片存放的路径,以当前时间（时分秒）为名字
		File file = new File(picturePath);// 生成file对象，参数为String类型的照片路径地址，把file对象转换成URI对象
		Uri uri = Uri.fromFile(file);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);// 指定存放的路径
		intent.setFlags(0x00040000);
		startActivityForResult(intent, 1);// 跳转页面，带着intent参数和请求码1
	}

	/**
	 * 显示相册
	 */
	private void onShowAlbumn() {
		Intent intent = new Intent(this, ImageFolderActivity.class);
		int liMaxCount = 8;
		// Counts the free picture slots from moList, whose size includes the add tile and the
		// voice tile when present. For example, with no voice and two pictures the list has 3
		// tiles, so 9 - 3 = 6 more may be picked.
		if (moVoiceBmp == null && moList.contains(bmp)) { // 未添加语音，且显示添加图片图标
			liMaxCount = 9 - (moList != null ? moList.size() : 0);
		} else if (moVoiceBmp == null && !moList.contains(bmp)) { // 未添加语音，且不显示添加图片图标
			liMaxCount = 8 - (moList != null ? moList.size() : 0);
		} else if (moVoiceBmp != null && moList.contains(bmp)) { // 已添加语音，且显示添加图片图标
			liMaxCount = 10 - (moList != null ? moList.size() : 0);
		} else if (moVoiceBmp != null && !moList.contains(bmp)) { // 已添加语音，且不显示添加图片图标
			liMaxCount = 9 - (moList != null ? moList.size() : 0);
		}
		intent.putExtra("maxCount", liMaxCount);
		intent.setFlags(0x00040000);
		startActivityForResult(intent, REQUEST_CODE_MULTI_PHOTO);
	}

	/**
	 * 生成语音同级图片
	 */
	private void setVoiceBitmap() {
		// Uses a mutable ARGB_8888 copy of the voice background so the clip count can be drawn on
		// it. The text is two-thirds of the tile height, centred, with its baseline at three
		// quarters of the height.
		Bitmap loBmp = BitmapFactory.decodeResource(getResources(),
				R.drawable.bg_item_voice)
				.copy(Bitmap.Config.ARGB_8888, true);
		Canvas loCanvas = new Canvas(loBmp);
		Paint loPI = new Paint();
		loPI.setColor(getResources().getColor(R.color.white)); // 绘笔颜色为白色
		loPI.setTextSize(loBmp.getHeight() * 2 / 3); // 绘笔字体的大小
		loPI.setTextAlign(Paint.Align.CENTER);
		loCanvas.drawText(String.valueOf(moVoiceAdapter.getCount()),
				loBmp.getWidth() / 2, loBmp.getHeight() / 4 * 3, loPI); // 绘制语音条数
		// An existing voice tile is replaced at the same index. A new one goes just before the
		// last tile, the add tile, and adds the "" placeholder to plImgs.
		if (moVoiceBmp != null && moList.contains(moVoiceBmp)) {
			int liIndex = moList.indexOf(moVoiceBmp);
			moList.remove(liIndex);
			moList.add(liIndex, loBmp);
		} else {
			moList.add(moList.size() - 1, loBmp);
			plImgs.add("");
		}
		moVoiceBmp = loBmp;
	}

	/**
	 * 点击添加图片弹出框监听
	 */
	private class OnAddImg implements AdapterView.OnItemClickListener {
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Tapping the add tile opens the voice/picture chooser, and tapping the voice tile
			// opens the voice dialog. Tiles after the voice tile are shifted by one to get their
			// index in plImgs, because the voice tile takes a grid slot.
			if (moList.indexOf(bmp) == position) {
				Utils.alertAddVoicPicDialog(AddPostDetailActivity.this,
						moHandler);
			} else if (moVoiceBmp != null
					&& position == moList.indexOf(moVoiceBmp)) {
				moVoiceDialog = Utils.alertVoicesDialog(
						AddPostDetailActivity.this, moHandler, moVoiceAdapter,
						true);
			} else if (moVoiceBmp != null
					&& position > moList.indexOf(moVoiceBmp)) {
				Utils.ScanImage(AddPostDetailActivity.this, plImgs,
						position - 1, "file://");
			} else {
				Utils.ScanImage(AddPostDetailActivity.this, plImgs, position,
						"file://");
			}
		}
	}

	/**
	 * 发布监听
	 */
	private class OnPublish implements View.OnClickListener {
		public void onClick(View v) {
			// Ignores rapid repeat taps so that one publish chain is not started twice.
			if (Utils.isFastDoubleClick()) {
				return;
			}
			String lsTitleText = titleText.getText().toString();
			String lsDescribText = describText.getText().toString();
			if (Utils.isStrEmpty(lsTitleText)) {
				Toast.makeText(AddPostDetailActivity.this, "请填写标题",
						Toast.LENGTH_SHORT).show();
				return;
			}
			if (Utils.isStrEmpty(lsDescribText)) {
				Toast.makeText(AddPostDetailActivity.this, "请填写内容",
						Toast.LENGTH_SHORT).show();
				return;
			}
			showProgressDialog();

			// List.remove(Object) removes only the first "" placeholder left by setVoiceBitmap, so
			// the path list holds real picture paths before upload.
			plImgs.remove("");
			List<Map<String, String>> llVoices = null;
			if(moVoiceAdapter != null){
				llVoices = moVoiceAdapter.getVoices();
			}

			// Publish stays disabled until a failure handler turns it back on, or the screen
			// closes after success.
			moBtnPublish.setEnabled(false);

			// Voices are uploaded first and their success message continues with the pictures;
			// without voices, pictures are uploaded directly, or the post is created at once when
			// there are none.
			if (llVoices != null && llVoices.size() > 0) {
				List<String> llPaths = new ArrayList<String>();
				for (int i = 0; i < llVoices.size(); i++) {
					llPaths.add(llVoices.get(i).get("path"));
				}
				Business.uploadVoiceFiles(context, moHandler, llPaths);
			} else {
				if(plImgs != null && plImgs.size() > 0){
					Business.uploadImageFiles(context, moHandler, plImgs,
							1);
				} else {
					Business.addHelpOrShare(context, moHandler,
							Utils.getUserNo(context), Utils.getCommNo(context),
							titleText.getText().toString(), describText
									.getText().toString(), plImgs, null, getIntent().getStringExtra("type"));
				}
			}
		}
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Camera result: the small "data" thumbnail is saved as a full-quality JPEG under a new
		// time-based path. If the result has no extras, no branch runs and the path set in
		// onTakePhoto is kept for onResume to load.
		if (requestCode == 1 && resultCode == RESULT_OK
				&& null != data && null != data.getExtras()) {
			Bundle bundle = data.getExtras();
			Bitmap thumBmp = (Bitmap) bundle.get("data");
			if (Utils.mkWorkDir()) {
				picturePath = Consts.SD_CARD_FOLDER_PATH + "/pic"
						+ DateFormat.format("kkmmss", new Date()).toString()
						+ ".jpg";// 设置图片存放的路径,以当前时间（时分秒）为名字
				File file = new File(picturePath);
				FileOutputStream fos = null;
				try {
					fos = new FileOutputStream(file);
					thumBmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
					// A null path tells onResume that there is no picture to add.
					picturePath = null;
				} finally {
					try {
						if (fos != null) {
							fos.flush();
							fos.close();
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				}

			}

		} else if (requestCode == 1
				&& resultCode == RESULT_CANCELED) {
			picturePath = null;
		} else if (requestCode == 2 && resultCode == RESULT_OK
				&& null != data) {
			// Single gallery pick: the image's file path is read from the MediaStore DATA column
			// of the first row returned.
			Uri selectedImage = data.getData();
			String[] filePathColumns = { MediaStore.Images.Media.DATA };
			Cursor c = getContentResolver().query(selectedImage,
					filePathColumns, null, null, null);
			if (c.moveToFirst()) {
				int columnIndex = c.getColumnIndex(filePathColumns[0]);
				picturePath = c.getString(columnIndex);
			}
			c.close();
		} else if (requestCode == REQUEST_CODE_TAKE_VOICE
				&& resultCode == RESULT_OK) {// 录音
			// The voice adapter is created on the first recording and then gathers clips across
			// later recordings.
			if (moVoiceAdapter == null) {
				moVoiceAdapter = new VoicesAdapter(AddPostDetailActivity.this,
						new CanVoiceDialogPlayVoice() {
							public boolean canPlayVoice() {
								return true;
							}
						});
			}
			moVoiceAdapter.appendVoices((List<Map<String, String>>) data
					.getSerializableExtra("voices"));
			setVoiceBitmap();
			// With ten clips the add tile is removed, since no more clips are allowed.
			if (moList.size() > 9 && moVoiceAdapter.getCount() == 10) {
				moList.remove(bmp);
			}
			adapter.notifyDataSetChanged();
		} else if (requestCode == REQUEST_CODE_MULTI_PHOTO
				&& resultCode == RESULT_OK) {
			picturePath = null;
			@SuppressWarnings("rawtypes")
			List dataList = (List) data.getSerializableExtra("data");
			// Each chosen path gets a thumbnail appended and the path added to plImgs, so both
			// lists grow in the same order. The add tile is removed first and, if any picture was
			// chosen, appended again at the end.
			for (int i = 0; i < dataList.size(); i++) {
				moList.remove(bmp);
				moList.add(imageTools.getThumb(new File((String) dataList
						.get(i))));

				adapter.setDate(moList);
				adapter.notifyDataSetChanged(); // 通知adapter图片数据已变化，重新取数据显示
				plImgs.add((String) dataList.get(i)); // 插入添加图片路径
			}
			if (dataList.size() != 0) {
				moList.add(bmp);
			}

		}
	}

	protected void onResume() {
		super.onResume();
		Utils.deletePhoto(moList, moVoiceBmp, adapter);
		ImageTools imageTools = new ImageTools(this);
		Bitmap addbmp;
		// Adds the picture picked by the camera or gallery branch: its thumbnail goes before the
		// add tile, which is appended again unless the list has nine or more tiles and there are
		// ten clips. The path is then cleared so that a later resume does not add it twice.
		if (!TextUtils.isEmpty(picturePath)) {
			addbmp = imageTools.getThumb(new File(picturePath));
			moList.add(addbmp);
			moList.remove(bmp);
			if (moList.size() < 9 || moVoiceAdapter.getCount() < 10) {
				moList.add(bmp);
			}
			adapter.setDate(moList);
			adapter.notifyDataSetChanged();
			plImgs.add(picturePath);
			picturePath = null;
		}
	}

}

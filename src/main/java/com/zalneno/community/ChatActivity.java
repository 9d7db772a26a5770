/*
 * Runs a one-to-one chat screen that shows text, image, voice and red-envelope messages with one
 * partner and sends new ones. The lifecycle methods set things up and tear them down: onCreate
 * builds the handler, views and adapter, then asks for the latest 10 messages. Every network
 * result comes back through moHandler, which adds messages to the shared adapterDataList and
 * closes the shared moProgressSending dialog. Voice clips are recorded with a press-and-hold
 * button, and a background thread samples the recorder level to animate a wave image. Voice
 * playback uses moMediaPlayer, and the proximity sensor switches the audio mode between speaker
 * and earpiece while a clip plays.
 */
package com.zalneno.community;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalneno.community.adapter.ChatAdapter;
import com.zalneno.community.common.Business;
import com.zalneno.community.common.Consts;
import com.zalneno.community.common.CustomToast;
import com.zalneno.community.common.ImageTools;
import com.zalneno.community.common.MsgTypes;
import com.zalneno.community.common.Utils;
import com.zalneno.community.photoalbum.biz.activity.ImageFolderActivity;
import com.zalneno.community.redenvelope.RedEnvelopeDetailActivity;
import com.zalneno.community.redenvelope.RedEnvelopeSendDetailActivity;
import com.zalneno.community.redenvelope.RedEnvelopeSendListActivity;
import com.zalneno.community.widget.XListView;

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
 * 类说明: 聊天界面
 * 
 */
public class ChatActivity extends BaseActivity implements XListView.IXListViewListener,
		SensorEventListener {
	/**
	 * Context used where an anonymous inner class needs the activity, for example the voice
	 * download call and the photo-picker intent.
	 */
	private Context mCtx = this;
	private RelativeLayout mRlChat;
	private TextView moTvFriendName;// 聊天界面显示的好友名
	private EditText moEtBody;// 输入要发的内容
	private LinearLayout moLinearPhone;// moLinearPhone：底下输入框功能的可见区域
	private Button moBtnSend;// 聊天的发送按钮
	/**
	 * moItemivImage only receives the camera thumbnail in onActivityResult.
	 */
	private ImageView moItemivImage, moImgImage, moImgAudio;// moItemivImage，要发的图片，moImgImage：圆点号的图片，moImgAudio：要录音的图片
	private Button moBtnSound;// 要发的录音的按钮
	private ImageView mobtnSelect, moImgSoundWave;
	private XListView moListView;// 显示聊天对话框
	/**
	 * Created in setHandler before initMember runs, because the adapter and every Business call
	 * are given this handler.
	 */
	private Handler moHandler = null;
	/**
	 * One dialog is shared by all sends. Whoever shows it stores it here, and the handler cases
	 * that end a send dismiss it and set the field to null.
	 */
	private ProgressDialog moProgressSending;
	private MediaRecorder momediaRecorder;
	private MediaPlayer moMediaPlayer;
	/**
	 * Zero means no recording has started yet. The touch listener uses it both for the 60-second
	 * limit and for the one-second minimum length.
	 */
	private long miLastRecordTime; // 录音开始时间
	private AnimationDrawable mAnim;
	private String psUser1No;
	/**
	 * Partner's nickname from the intent. It is copied into the red-envelope map so the
	 * send-detail screen can show it.
	 */
	private String friendName;
	/**
	 * True only between a successful recorder start and the stop. It tells the level-sampling
	 * thread when it may read the recorder.
	 */
	private boolean soundBtnFlag;
	/**
	 * Keeps the level-sampling thread alive. It is cleared in onDestroy so the loop can end.
	 */
	private boolean soundOutFlag;
	private AudioManager mAudioManager;
	private RelativeLayout mRlCancelSend;
	private RelativeLayout mRlTooShort;
	private TextView mTvRedTip;
	// 位移动画
	private TranslateAnimation translateOut, translateIn;
	/**
	 * Image file chosen by the camera or gallery. onActivityResult sends it when it is non-empty
	 * and then clears it.
	 */
	private String picturePath;
	private ChatAdapter adapter;
	private List<Map<String, String>> adapterDataList;
	/**
	 * Red-envelope message map stored by handler case -33. The GET_MY_RED_SUCESS case reads it
	 * later, so that case depends on -33 having run first.
	 */
	private Map<String, String> mZengsongMap;
	private static final int PHOTO_REQUEST_GALLERY = 2;
	/**
	 * True while the record button is held down. Only then does finger height switch between the
	 * recording and cancel overlays.
	 */
	private boolean voiceFlag;
	private MyReceiver mMyReceiver;
	private SensorManager mSensorManager;
	private Sensor mSensor;
	private static final int MAXPHOTOCOUNT = 1;
	/**
	 * Same value as the literal 3 passed to startActivityForResult by the red-envelope button.
	 */
	private static final int GET_REDNOLIST = 3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat);
		mMyReceiver = new MyReceiver();
		IntentFilter intentFilter = new IntentFilter(
				"voice_file_download_result");
		registerReceiver(mMyReceiver, intentFilter);
		// The handler must exist before initMember, because initMember passes it to the
		// ChatAdapter.
		setHandler();
		// initMember fills psUser1No, which the history request on the next line needs.
		initMember();
		// 获取私信消息
		Business.getP2pMsgs(this, moHandler, Utils.getUserNo(this), psUser1No,
				"", 10);
		addListener();
		// Runs only on a fresh start, so a recreated activity does not send the same envelopes
		// again.
		if (savedInstanceState == null) {
			getRedIdandSendId();
		}
	}

	/**
	 * 从Intent中读取红包编号，逐条发送红包消息
	 * 
	 * @Title: getRedIdandSendId
	 */
	private void getRedIdandSendId() {

		// Handles envelopes picked before this screen opened. Each number in the "redNo" list is
		// sent as a type-4 message.
		Intent intentss = getIntent();
		if (intentss != null) {
			final String sendId = intentss.getStringExtra("receive_redbag_id");
			final ArrayList<String> redNoList = (ArrayList<String>) intentss
					.getSerializableExtra("redNo");
			// Nothing is sent unless "receive_redbag_id" is non-empty and the list has at least
			// one entry.
			if (!TextUtils.isEmpty(sendId) && redNoList != null
					&& redNoList.size() != 0) {
				// Sends happen off the main thread, one every second. For example, three envelopes
				// take about three seconds, and the results arrive on moHandler one by one.
				new Thread() {
					@Override
					public void run() {
						for (int i = 0; i < redNoList.size(); i++) {
							Business.sendMsg(ChatActivity.this, moHandler,
									Utils.getUserNo(ChatActivity.this),
									psUser1No, redNoList.get(i), 4, 0);
							try {
								sleep(1000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					}

				}.start();
			}
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		if (nm != null) {
			// Clears every notification the app has posted each time the chat comes into view.
			nm.cancelAll();
		}
	}

	@Override
	protected void onResume() {
		// Listens to the proximity sensor only while the screen is in the foreground. onPause
		// removes the listener.
		mSensorManager.registerListener(this, mSensor,
				SensorManager.SENSOR_DELAY_NORMAL);
		super.onResume();
	}

	@Override
	protected void onPause() {
		mSensorManager.unregisterListener(this);
		super.onPause();
	}

	@Override
	protected void onStop() {
		try {
			// Stops any clip that is playing and frees the player. The playing callback in
			// initMember makes a new player before the next clip.
			if (moMediaPlayer != null && moMediaPlayer.isPlaying()) {
				moMediaPlayer.stop();
			}
			if (moMediaPlayer != null) {
				moMediaPlayer.release();
			}
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
		super.onStop();
	}

	/**
	 * 方法说明： 点击其他地方隐藏键盘
	 * 
	 * @param poEvent
	 * @return
	 */
	@Override
	public boolean onTouchEvent(MotionEvent poEvent) {
		// Hides the soft keyboard when the user touches outside the input views. If nothing has
		// focus, getCurrentFocus returns null and the catch returns false.
		boolean loHideKeyboard = false;
		try {
			InputMethodManager loInputMgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			// 隐藏软键盘
			loHideKeyboard = loInputMgr.hideSoftInputFromWindow(
					getCurrentFocus().getWindowToken(), 0);
			// Focus is cleared only when the keyboard was really hidden, so the cursor does not
			// stay in the input box.
			if (loHideKeyboard) {
				moEtBody.clearFocus();
			}
		} catch (Exception loEx) {
			loHideKeyboard = false;
		}
		return loHideKeyboard;
	}

	/**
	 * 
	 * 方法说明： 根据不同的请求码和返回码做相应处理
	 * 
	 * @param requestCode
	 * @param resultCode
	 * @param data
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The dialog is shown for every result, including a cancel. Each branch below, or the send
		// handler case, must dismiss it.
		moProgressSending = ProgressDialog.show(ChatActivity.this, null,
				getResources().getString(R.string.publishing));
		FileOutputStream fos = null;
		// 拍照
		if (requestCode == 1 && resultCode == RESULT_OK
				&& data != null && data.getExtras() != null) {
			Bundle extras = data.getExtras();
			Bitmap toSaveBitmap = (Bitmap) extras.get("data");

			// 检查工作目录
			if (Utils.mkWorkDir()) {
				File toSaveFile = new File(picturePath);
				try {
					fos = new FileOutputStream(toSaveFile);
					toSaveBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
					moItemivImage.setImageBitmap(toSaveBitmap);
				} catch (FileNotFoundException loEx) {
					loEx.printStackTrace();
				} finally {
					try {
						if (fos != null) {
							// Flushing and closing in finally makes the JPEG complete on disk
							// before BitmapFactory reads it back below.
							fos.flush();
							fos.close();
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		// 取消拍照
		else if (requestCode == 1
				&& resultCode == RESULT_CANCELED) {
			// Clearing the path skips the shared send step below, so a cancelled camera sends
			// nothing.
			picturePath = null;
			moProgressSending.dismiss();
			moProgressSending = null;
		}
		// 相册选择成功
		else if (requestCode == PHOTO_REQUEST_GALLERY
				&& resultCode == RESULT_OK && data != null) {
			moProgressSending.dismiss();
			moProgressSending = null;
			if (data != null) {
				// The gallery activity returns a list of paths under "data". Since MAXPHOTOCOUNT
				// is 1, only the first path is used.
				List<String> selectedFilePaths = (List<String>) data
						.getSerializableExtra("data");
				if (null != selectedFilePaths && selectedFilePaths.size() > 0) {
					picturePath = selectedFilePaths.get(0);
				}
			}

		}
		// 取消相册选择
		else if (requestCode == PHOTO_REQUEST_GALLERY
				&& resultCode == RESULT_CANCELED) {
			picturePath = null;
			moProgressSending.dismiss();
			moProgressSending = null;
		}
		// Shared send step for both camera and gallery images.
		ImageTools tools = new ImageTools(this);

		if (!TextUtils.isEmpty(picturePath)) {
			// The file is decoded once only to get its size. ImageTools then decodes it again with
			// those width and height values.
			Bitmap addbmp = BitmapFactory.decodeFile(picturePath);

			double bitWidth = addbmp.getWidth();
			double bitHeight = addbmp.getHeight();

			File path = new File(picturePath);
			addbmp = tools.decodeFile(path, bitWidth, bitHeight);
			// The image is sent as a hex string, type 2. The dialog stays open until handler case
			// SEND_P2P_MSG_IMG_SUCCESS or 425 closes it.
			Business.sendMsg(this, moHandler, Utils.getUserNo(this), psUser1No,
					Utils.byte2hex(Utils.getBitmapByte(addbmp)),
					2, 0);
		}
		// Always cleared, so a later result with a different request code cannot send the same
		// picture again.
		picturePath = null;
		// The red-envelope list screen leaves no other branch to close the dialog opened at the
		// top, so it is closed here.
		if (requestCode == GET_REDNOLIST) {
			if (moProgressSending.isShowing()) {
				moProgressSending.dismiss();
				moProgressSending = null;
			}
		}

		if (requestCode == GET_REDNOLIST && resultCode == RESULT_OK
				&& data != null) {
			// Same sending pattern as getRedIdandSendId: one type-4 message per envelope number,
			// one second apart, on a background thread.
			final List<String> redNoList = (List<String>) data
					.getSerializableExtra("redNoList");
			if (redNoList != null && redNoList.size() != 0) {
				new Thread() {
					@Override
					public void run() {
						for (int i = 0; i < redNoList.size(); i++) {
							Business.sendMsg(ChatActivity.this, moHandler,
									Utils.getUserNo(ChatActivity.this),
									psUser1No, redNoList.get(i), 4, 0);
							try {
								sleep(1000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					}

				}.start();
			}
		}
	}

	/**
	 * Accessor for other classes that post results back into this chat.
	 */
	public Handler getHandler() {
		return moHandler;
	}

	/**
	 * Returns the partner's user number, resolved in initMember.
	 */
	public String getSenderNo() {
		return psUser1No;
	}

	/**
	 * 
	 * 方法说明： 对于语音文件需要检查更新
	 * 
	 * @param dataList
	 * @return
	 */
	private List<Map<String, String>> getVoiceData(
			List<Map<String, String>> dataList) {
		// Returns a new list that holds the same map objects. The voice entries in those maps are
		// changed in place. A null or empty input is returned as it is.
		List<Map<String, String>> mVoiceChatDataList = null;
		if (dataList != null && dataList.size() > 0) {
			mVoiceChatDataList = new ArrayList<Map<String, String>>();
			for (Map<String, String> item : dataList) {
				String contentType = item.get("contentType");
				// Content type "3" is voice. For these entries, content holds a remote URL that is
				// replaced by a local file path.
				if ("3".equals(contentType)) {
					String voiceFileUrl = item.get("content");// 这时候content是个网络地址
					// 语音文件名 = 发送人编号_接收人编号_消息编号
					String voiceFileName = item.get("senderId") + "_"
							+ item.get("receiverId") + "_"
							+ item.get("contentNo");
					// Example: sender 12, receiver 34 and message 56 give VOICE_PATH/12_34_56.amr.
					// MyReceiver splits this name on underscores to find message 56 again.
					String voiceLocalPath = Consts.VOICE_PATH + "/"
							+ voiceFileName + ".amr";

					// 判断语音文件是否存在
					// 下载存在和不存在的情况需要设置download_type字段
					// 如果存在 =000
					// 不存在 =777
					if (Utils.isFileExists(voiceLocalPath)) {
						item.put("vocieFileDownloadType", "000");
					} else {
						item.put("vocieFileDownloadType", "777");
						// The download is only started here. The entry keeps "777" until
						// MyReceiver writes the result it reports.
						Utils.downloadChatVoiceFile(voiceFileUrl,
								voiceFileName, mCtx);
					}
					// The adapter plays from this local path even when the file is still
					// downloading.
					item.put("content", voiceLocalPath);
				}
				mVoiceChatDataList.add(item);
			}

		} else {
			mVoiceChatDataList = dataList;
		}
		return mVoiceChatDataList;
	}

	/**
	 * 方法说明: 监听发送
	 */
	@SuppressLint("HandlerLeak")
	private void setHandler() {
		moHandler = new Handler() {
			@Override
			@SuppressWarnings("unchecked")
			public void handleMessage(Message poMsg) {
				switch (poMsg.what) {
				// Older messages from the pull-down request. They are put at the front of the
				// list, so the earliest send time in the adapter moves back for the next pull.
				case MsgTypes.GET_HISTORY_P2P_MSGS_SUCCESS:
					moListView.stopRefresh();
					moListView.setRefreshTime(Utils.getTime(System
							.currentTimeMillis()));
					List<Map<String, String>> historyData = (List<Map<String, String>>) poMsg.obj;
					if (!historyData.isEmpty()) {
						// 下面代码主要用来处理语音文件
						List<Map<String, String>> mData = getVoiceData(historyData);
						// 在集合的开始处添加
						adapterDataList.addAll(0, mData);
						adapter.notifyDataSetChanged();
					}
					break;
				case MsgTypes.GET_HISTORY_P2P_MSGS_FAILED:
					moListView.stopRefresh();
					Toast.makeText(ChatActivity.this, poMsg.obj + "",
							Toast.LENGTH_LONG).show();
					break;

				// Case 390 appends the list in poMsg.obj to the end of the conversation.
				case 390:
					List<Map<String, String>> llData = (List<Map<String, String>>) poMsg.obj;
					// Measured before the data is added. The view follows new messages only if the
					// last row was already on screen, so a user reading older messages is not
					// pulled away.
					boolean llFlag = (moListView.getLastVisiblePosition() == moListView
							.getCount() - 1);
					if (llData.size() > 0) {
						// 下面代码主要用来处理语音文件
						List<Map<String, String>> mData = getVoiceData(llData);
						// 在集合的结尾处添加
						adapterDataList.addAll(mData);
						adapter.notifyDataSetChanged();
						if (llFlag) {
							moListView.setSelection(adapterDataList.size() - 1);
						}
					}
					break;
				case 391:
					Toast.makeText(ChatActivity.this, poMsg.obj + "",
							Toast.LENGTH_LONG).show();
					break;

				// 发送消息过大错误
				case 423:
					moProgressSending.dismiss();
					moProgressSending = null;
					Utils.alertInfoDialog(ChatActivity.this, null,
							(String) poMsg.obj, 0);
					break;
				case MsgTypes.SEND_P2P_MSG_TEXT_SUCCESS:
					moProgressSending.dismiss();
					moProgressSending = null;
					// Scrolls to the last row after a text send.
					moListView.setSelection(adapterDataList.size() - 1);
					break;
				case 421:
					moProgressSending.dismiss();
					moProgressSending = null;
					Toast.makeText(ChatActivity.this, poMsg.obj + "",
							Toast.LENGTH_LONG).show();
					break;
				case MsgTypes.SEND_P2P_MSG_VOICE_SUCCESS:
					moProgressSending.dismiss();
					moProgressSending = null;
					Toast.makeText(ChatActivity.this, poMsg.obj + "",
							Toast.LENGTH_LONG).show();
					break;
				case MsgTypes.SEND_P2P_MSG_IMG_SUCCESS:
					// Null-checked here because an image send can start in onActivityResult after
					// an earlier case has already cleared the dialog.
					if (moProgressSending != null) {
						moProgressSending.dismiss();
					}
					moProgressSending = null;

					// 删除临时文件
					File loTmpDownFile = new File(Environment
							.getExternalStorageDirectory()
							+ "/bbkidsTmp");
					if (loTmpDownFile.exists()) {
						loTmpDownFile.delete();
					}
					moListView.setSelection(adapterDataList.size() - 1);
					break;
				case 425:
					if (moProgressSending != null) {
						moProgressSending.dismiss();
					}
					moProgressSending = null;
					Toast.makeText(ChatActivity.this, poMsg.obj + "",
							Toast.LENGTH_LONG).show();
					break;
				case MsgTypes.GET_MY_RED_SUCESS:
					if (moProgressSending != null && moProgressSending.isShowing()) {
						moProgressSending.dismiss();
						moProgressSending = null;
					}
					
					Map<String, String> map = (Map<String, String>) poMsg.obj;
					String status = map.get("status");
					// Status "2" or "3" ends with an "expired" toast. For any other status, the
					// screen that opens depends on who sent the envelope.
					if ("3".equals(status) || "2".equals(status)) {
						CustomToast.showToast(ChatActivity.this, "已经过期！", 1000);
					} else {
						// When the stored sender number is the current user, the send-detail
						// screen opens with the whole stored map. Otherwise the receive-detail
						// screen opens with only ticketNo.
						if (mZengsongMap.get("zengsongNo").equals(Utils.getUserNo(ChatActivity.this))) {
							Utils.gotoActivity(ChatActivity.this, RedEnvelopeSendDetailActivity.class, false, mZengsongMap);
						} else {
							Intent intent = new Intent(ChatActivity.this,RedEnvelopeDetailActivity.class);
							intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                            intent.putExtra("ticketNo",map.get("ticketNo"));
							startActivity(intent);
						}
						
						
					}
					break;
				case MsgTypes.GET_MY_RED_FAILED:
					if (moProgressSending != null && moProgressSending.isShowing()) {
						moProgressSending.dismiss();
						moProgressSending = null;
					}
					CustomToast.showToast(ChatActivity.this, (String) poMsg.obj, 1000);
					break;
				// Case -33 stores the tapped envelope map, adds the partner name, shows a loading
				// dialog and asks for the envelope detail. The answer comes back as
				// GET_MY_RED_SUCESS or GET_MY_RED_FAILED.
				case -33:
					mZengsongMap = (Map<String, String>) poMsg.obj;
					mZengsongMap.put("zengsongName", friendName);
					String redNo = mZengsongMap.get("ticketNo");
					moProgressSending = ProgressDialog.show(ChatActivity.this, null, "正在加载...");
					Business.getMyRedDetail(ChatActivity.this, moHandler, redNo);
					break;

				case -22:
					try {
						if (moMediaPlayer != null && moMediaPlayer.isPlaying()) {
							moMediaPlayer.stop();
						}
					} catch (IllegalStateException e) {
						e.printStackTrace();
					}
					break;
				// Posted by the release handler after two seconds, so the record button cannot be
				// pressed again right away.
				case -20:
					if (!isFinishing() && moBtnSound != null) {
						moBtnSound.setEnabled(true);
					}
					break;
				// First half of the too-short notice: shown 100 ms after a release under one
				// second. The visibility check skips it if the recording overlay has come back.
				case -19:
					if (!isFinishing() && mRlTooShort != null
							&& mRlChat.getVisibility() == View.GONE) {
						mRlChat.setVisibility(View.GONE);
						mRlTooShort.setVisibility(View.VISIBLE);
					}
					break;
				// Case -18 carries the level from startSoundListen. Ten-unit bands pick one of
				// eight images. For example, 45 selects sound5, and any level under 10, including
				// a very large negative one, selects sound1.
				case -18:
					if (poMsg.obj != null) {
						int vb = Integer.parseInt(poMsg.obj.toString());
						if (vb < 10) {
							moImgSoundWave
									.setBackgroundDrawable(ChatActivity.this
											.getResources().getDrawable(
													R.drawable.sound1));
						} else if (10 <= vb && vb < 20) {
							moImgSoundWave
									.setBackgroundDrawable(ChatActivity.this
											.getResources().getDrawable(
													R.drawable.sound2));
						} else if (20 <= vb && vb < 30) {
							moImgSoundWave
									.setBackgroundDrawable(ChatActivity.this
											.getResources().getDrawable(
													R.drawable.sound3));
						} else if (30 <= vb && vb < 40) {
							moImgSoundWave
									.setBackgroundDrawable(ChatActivity.this
											.getResources().getDrawable(
													R.drawable.sound4));
						} else if (40 <= vb && vb < 50) {
							moImgSoundWave
									.setBackgroundDrawable(ChatActivity.this
											.getResources().getDrawable(
													R.drawable.sound5));
						} else if (50 <= vb && vb < 60) {
							moImgSoundWave
									.setBackgroundDrawable(ChatActivity.this
											.getResources().getDrawable(
													R.drawable.sound6));
						} else if (60 <= vb && vb < 70) {
							moImgSoundWave
									.setBackgroundDrawable(ChatActivity.this
											.getResources().getDrawable(
													R.drawable.sound7));
						} else {
							moImgSoundWave
									.setBackgroundDrawable(ChatActivity.this
											.getResources().getDrawable(
													R.drawable.sound8));
						}
					}
					break;
				// Second half of the too-short notice: hidden 600 ms after it was shown.
				case -17:
					if (!isFinishing() && mRlTooShort != null) {
						mRlTooShort.setVisibility(View.GONE);
					}
					break;
				// -1 is the code given to the discard dialog in onKeyDown, so confirming there
				// empties the input box.
				case -1:
					moEtBody.setText("");
					break;
				case 463:
					Toast.makeText(ChatActivity.this, poMsg.obj + "",
							Toast.LENGTH_LONG).show();
					break;
				// Case -21 stores the animation in poMsg.obj. The completion listener and the back
				// key later stop it and reset it to its first frame.
				case -21:
					mAnim = (AnimationDrawable) poMsg.obj;
					break;
				default:
					break;

				}
			}
		};
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// On back, any playing animation and clip are stopped first. If the input box has text, a
		// discard dialog opens; otherwise the message list screen opens with the caller's "who"
		// extra.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			try {
				if (mAnim != null && mAnim.isRunning()) {
					mAnim.stop();
					mAnim.selectDrawable(0);
				}
				if (moMediaPlayer != null && moMediaPlayer.isPlaying()) {
					moMediaPlayer.stop();
				}
				String moEditContent = moEtBody.getText().toString();
				if (!Utils.isStrEmpty(moEditContent)) {
					Utils.alertConfirmDialog(ChatActivity.this, moHandler,
							"是否放弃\n放弃就什么都没有咯", -1, "", "");
				} else {// 详情改成私信
					Map<String, String> aoParam = new HashMap<String, String>();
					aoParam.put("who", getIntent().getStringExtra("who"));
					Utils.gotoActivity(ChatActivity.this,
							P2pmsgActivity.class, true, aoParam);
				}
			} catch (IllegalStateException e) {
				e.printStackTrace();
				// 详情改成私信
				Map<String, String> aoParam = new HashMap<String, String>();
				aoParam.put("who", getIntent().getStringExtra("who"));
				Utils.gotoActivity(ChatActivity.this, P2pmsgActivity.class,
						true, aoParam);
			}
		}
		// Returns false for every key, including back.
		return false;
	}

	/**
	 * 方法说明： 私信事件的监听
	 */
	private void addListener() {
		// Only pull-down is enabled; it loads older messages through onRefresh. Load-more at the
		// bottom is off, and onLoadMore is empty.
		moListView.setPullRefreshEnable(true);
		moListView.setPullLoadEnable(false);
		moListView.setXListViewListener(this);
		moBtnSend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 聊天内容
				String moEditContent = moEtBody.getText().toString();
				// Blank input does nothing. Otherwise the text is sent as type 1 and the box is
				// cleared at once, before the send result arrives.
				if (!Utils.isStrEmpty(moEditContent)) {
					moProgressSending = ProgressDialog.show(ChatActivity.this,
							null, getResources().getString(R.string.publishing));

					Business.sendMsg(ChatActivity.this, moHandler,
							Utils.getUserNo(ChatActivity.this), psUser1No,
							moEditContent, 1, 0);
					moEtBody.getText().clear();
				}
			}
		});

		// Touching the list hides the keyboard. The touch is reported as consumed only when the
		// keyboard was really hidden.
		moListView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				InputMethodManager loInputMgr;
				boolean loHideKeyboard = false;
				try {
					loInputMgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					// 隐藏软键盘
					loHideKeyboard = loInputMgr.hideSoftInputFromWindow(
							getCurrentFocus().getWindowToken(), 0);
				} catch (Exception e) {
				}
				return loHideKeyboard;
			}
		});

		// 切换到文字输入
		mobtnSelect.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mobtnSelect.setVisibility(View.GONE);

				moBtnSound.setVisibility(View.GONE);
				moImgAudio.setVisibility(View.VISIBLE);
				moEtBody.setVisibility(View.VISIBLE);

			}
		});
		// 切换到语音输入
		moImgAudio.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(getCurrentFocus()
							.getWindowToken(), 0);
				} catch (Exception e) {
					e.printStackTrace();
				}

				mobtnSelect.setVisibility(View.VISIBLE);
				moBtnSound.setVisibility(View.VISIBLE);

				moImgAudio.setVisibility(View.GONE);
				moEtBody.setVisibility(View.GONE);

				// The recording listener is set each time voice mode is chosen. Each new one
				// replaces the one before, so only one is active.
				moBtnSound.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						int loAction = event.getAction();
						// 强制1分钟停

						if (0 != miLastRecordTime
								&& loAction != MotionEvent.ACTION_DOWN
								&& loAction != MotionEvent.ACTION_UP
								&& loAction != MotionEvent.ACTION_CANCEL
								&& loAction != MotionEvent.ACTION_OUTSIDE
								&& (System.currentTimeMillis() - miLastRecordTime)
										/ 1000 >= 60L) {
							loAction = 99;
							Log.i("action", " bbbbbbbbbbbbbbb");
						}

						// Y is relative to the button. Sliding more than 150 px above its top edge
						// switches from the recording overlay to the cancel overlay, and releasing
						// there sends nothing.
						if (voiceFlag && event.getY() > -150) {
							mRlChat.setVisibility(View.VISIBLE);
							mRlCancelSend.setVisibility(View.GONE);
						} else if (voiceFlag && event.getY() <= -150) {
							mRlChat.setVisibility(View.GONE);
							mRlCancelSend.setVisibility(View.VISIBLE);
						}
						if (loAction == MotionEvent.ACTION_DOWN) {
							voiceFlag = true;
							v.setBackgroundDrawable(getResources().getDrawable(
									R.drawable.te_chat1));
							((Button) v).setText("松开结束");
							mRlChat.setVisibility(View.VISIBLE);

							Vibrator vibrator = null;
							try {
								vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
								// The vibration waits 100 ms, then runs for 400 ms, and plays
								// once.
								long[] pattern = { 100, 400 }; // 停止 开启
								vibrator.vibrate(pattern, -1); // 传入-1，表示不重复
								momediaRecorder = new MediaRecorder();
								momediaRecorder
										.setAudioSource(MediaRecorder.AudioSource.MIC);
								momediaRecorder
										.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
								momediaRecorder
										.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);

								// Each recording goes to the same file from Utils.getAudioFile,
								// replacing the one before. It is read back as hex on release.
								momediaRecorder.setOutputFile(Utils
										.getAudioFile().getAbsolutePath());
								momediaRecorder.prepare();
								momediaRecorder.start();
								soundBtnFlag = true;

								// The start time is set only after start succeeds. If preparing
								// fails, the old value remains.
								miLastRecordTime = System.currentTimeMillis();
							} catch (Exception e) {
								if (vibrator != null) {
									vibrator.cancel();
								}
								e.printStackTrace();
							}
						} else if (loAction == MotionEvent.ACTION_UP
								|| loAction == 99
								|| loAction == MotionEvent.ACTION_CANCEL
								|| loAction == MotionEvent.ACTION_OUTSIDE) {
							// Any finishing action (up, cancel, outside, or the forced 99)
							// releases the recorder and decides whether to send.
							voiceFlag = false;
							// 按钮两秒后重新生效

							moBtnSound.setEnabled(false);
							new Thread() {
								@Override
								public void run() {
									try {
										sleep(2000);
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
									Message loMsg = new Message();
									loMsg.what = -20;
									moHandler.sendMessage(loMsg);
								}
							}.start();

							v.setBackgroundDrawable(getResources().getDrawable(
									R.drawable.te_chat));
							((Button) v).setText("按住说话");
							mRlChat.setVisibility(View.GONE);
							mRlCancelSend.setVisibility(View.GONE);
							try {
								long loNow = System.currentTimeMillis();
								// Stop comes before reset and release. soundBtnFlag is cleared
								// right after stop so the level thread no longer reads this
								// recorder. MediaRecorder.stop throws when no audio was captured,
								// and the catch around it absorbs that.
								try {
									momediaRecorder.stop();
								} catch (RuntimeException e) {
									e.printStackTrace();
								}
								soundBtnFlag = false;
								momediaRecorder.reset();
								momediaRecorder.release();
								momediaRecorder = null;
								String lsPath = Utils.getAudioFile()
										.getAbsolutePath();
								// 大于1秒了
								if (loNow - miLastRecordTime >= 1000) {
									if (event.getY() > -150) {
										int liTime = (int) ((loNow - miLastRecordTime) / 1000);
										if (loAction == 99)
											liTime = 60;
										Business.sendMsg(ChatActivity.this,
												moHandler, Utils
														.getUserNo(mCtx),
												psUser1No,
												Utils.file2Hex(lsPath),
												3, liTime);
										// The dialog is shown after the send call is made. The
										// voice-result handler cases close it.
										moProgressSending = ProgressDialog
												.show(ChatActivity.this,
														null,
														getResources()
																.getString(
																		R.string.publishing));
									}
								}
								// 小于1秒了
								else {
									// Releases under one second show the too-short notice through
									// handler cases -19 and -17, posted 100 ms and 700 ms after
									// the release.
									if (event.getY() > -150
											&& mRlChat.getVisibility() == View.GONE) {
										mRlChat.setVisibility(View.GONE);
										new Thread() {
											@Override
											public void run() {
												try {
													sleep(100);
													Message loMsg = new Message();
													loMsg.what = -19;
													moHandler
															.sendMessage(loMsg);
													sleep(600);
													Message loMsg1 = new Message();
													loMsg1.what = -17;
													moHandler
															.sendMessage(loMsg1);
												} catch (InterruptedException loE) {
													loE.printStackTrace();
												}
											}
										}.start();
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						return true;
					}
				});

			}
		});

		/*
		 * 方法说明：图片事件监听
		 */
		moImgImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Hides the bottom input area while the dialog is being built and shows it again
				// at the end of this method.
				moLinearPhone.setVisibility(View.GONE);
				// 底部弹出框，选择拍照或者从相册中选择图片
				final Dialog dialog = new Dialog(ChatActivity.this,
						R.style.MyDialogStyleBottom);

				View contentview = View.inflate(ChatActivity.this,
						R.layout.chat_select_picture_dialog, null);
				Button takePhotoBtn = (Button) contentview
						.findViewById(R.id.chat_select_pic_btn_take_photo);
				Button pickPhotoBtn = (Button) contentview
						.findViewById(R.id.chat_select_pic_btn_pick_photo);
				Button cancelBtn = (Button) contentview
						.findViewById(R.id.chat_select_pic_btn_cancel);
				Button sendBtn = (Button) contentview
						.findViewById(R.id.chat_select_pic_btn_send_money);
				Button spreadBtn = (Button) contentview
						.findViewById(R.id.chat_select_pic_btn_spread);

				dialog.setContentView(contentview);
				dialog.show();

				takePhotoBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						Intent intent = new Intent(
								MediaStore.ACTION_IMAGE_CAPTURE);
						intent.addCategory(Intent.CATEGORY_DEFAULT);

						// The file name comes from the current hour, minute and second, so
						// 14:05:09 gives "qqpictrue140509.jpg". Two shots in the same second use
						// the same file.
						picturePath = Consts.SD_CARD_FOLDER_PATH
								+ "/qqpictrue"
								+ DateFormat
										.format("kkmmss", new Date()).toString() + ".jpg";

						File toSaveFile = new File(picturePath);
						Uri uri = Uri.fromFile(toSaveFile);
						// The camera is asked to write the full image to that file, and
						// onActivityResult later writes the returned thumbnail over the same path.
						intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
						intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
						startActivityForResult(intent,
								1);
						dialog.dismiss();
						moLinearPhone.setVisibility(View.VISIBLE);
					}
				});

				pickPhotoBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intentImage = new Intent(mCtx,
								ImageFolderActivity.class);
						// The gallery returns at most one path, which matches how onActivityResult
						// reads only the first entry.
						intentImage.putExtra("maxCount", MAXPHOTOCOUNT);
						intentImage.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
						startActivityForResult(intentImage,
								PHOTO_REQUEST_GALLERY);
						dialog.dismiss();
						moLinearPhone.setVisibility(View.VISIBLE);
					}
				});

				sendBtn.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(mCtx,
								RedEnvelopeSendListActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
						// 3 equals GET_REDNOLIST, so the chosen envelope numbers come back through
						// onActivityResult.
						startActivityForResult(intent, 3);
						dialog.dismiss();
						moLinearPhone.setVisibility(View.VISIBLE);
					}
				});
				spreadBtn.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
						moLinearPhone.setVisibility(View.VISIBLE);
					}
				});
				cancelBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						moLinearPhone.setVisibility(View.VISIBLE);
					}
				});

				// The dialog takes the full screen width and the screen height minus 40 pixels.
				Window diaWindow = dialog.getWindow();
				WindowManager.LayoutParams lp = diaWindow.getAttributes();
				lp.width = getResources().getDisplayMetrics().widthPixels;
				lp.height = getResources().getDisplayMetrics().heightPixels - 40;
				diaWindow.setAttributes(lp);
				moLinearPhone.setVisibility(View.VISIBLE);
			}
		});
	}

	/**
	 * Callback the adapter uses to play a voice clip. It is built in initMember and passed to
	 * ChatAdapter.
	 */
	ChatAdapter.IPlayingSound sound;

	/**
	 * 方法说明： 初始化一部分成员变量一些控件
	 */
	@SuppressLint("CutPasteId")
	private void initMember() {
		// Audio manager and proximity sensor are used by onSensorChanged to switch between speaker
		// and earpiece.
		mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		// 获取传感器管理服务
		mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
		// 获取距离传感器
		mSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);

		// 检测声音
		startSoundListen();

		moMediaPlayer = new MediaPlayer();
		sound = new ChatAdapter.IPlayingSound() {
			@Override
			public void playing(String content) {
				try {
					if (moMediaPlayer != null && moMediaPlayer.isPlaying()) {
						moMediaPlayer.stop();
					}
					moMediaPlayer.release();
				} catch (IllegalStateException e) {
					e.printStackTrace();
				}
				moMediaPlayer = null;
				try {

					moMediaPlayer = new MediaPlayer();
					moMediaPlayer
							.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
								@Override
								public void onCompletion(MediaPlayer mp) {
									// When a clip ends, the speaker animation is stopped and reset
									// to its first frame.
									if (null != mAnim && mAnim.isRunning()) {
										mAnim.stop();
										mAnim.selectDrawable(0);
									}
								}
							});
					// content is the local path that getVoiceData put in place. If the file is not
					// downloaded yet, prepare throws and the exception is only logged.
					moMediaPlayer.setDataSource(content);
					moMediaPlayer.prepare();
					moMediaPlayer.start();
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (SecurityException e) {
					e.printStackTrace();
				} catch (IllegalStateException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		};
		moProgressSending = null;
		mRlChat = (RelativeLayout) findViewById(R.id.chat_rl_chatbgbg);
		moTvFriendName = (TextView) findViewById(R.id.chat_text_friendName);

		moEtBody = (EditText) findViewById(R.id.chat_et_body);

		moLinearPhone = (LinearLayout) findViewById(R.id.chat_liearlayout);

		// 微信类似的聊天框
		moListView = (XListView) findViewById(R.id.chat_scrollView_privateChat);
		moListView.setDividerHeight(0);
		// 去除listview的点击高亮，即透明。
		moListView.setSelector(R.color.transparent);

		mRlCancelSend = (RelativeLayout) findViewById(R.id.chat_rl_cancel_send);
		mRlTooShort = (RelativeLayout) findViewById(R.id.chat_rl_too_short);

		adapterDataList = new ArrayList<Map<String, String>>();
		// The adapter and this activity share adapterDataList. Handler cases change the list and
		// then notify the adapter.
		adapter = new ChatAdapter(this, sound,moHandler, adapterDataList);
		moListView.setAdapter(adapter);

		moBtnSend = (Button) findViewById(R.id.chat_btn_send);

		moImgImage = (ImageView) findViewById(R.id.chat_img_image);

		moImgAudio = (ImageView) findViewById(R.id.chat_img_audio);

		moBtnSound = (Button) findViewById(R.id.chat_btn_sound);

		mobtnSelect = (ImageView) findViewById(R.id.chat_btn_select);
		moImgSoundWave = (ImageView) findViewById(R.id.chat_im_soundwave);

		Intent loIntent = getIntent();
		// psUser1No always ends up as the other person. If the message was sent by the current
		// user, for example sender 12 when the current user is 12, the receiver number is used
		// instead.
		psUser1No = loIntent.getStringExtra("senderId");
		friendName = loIntent.getStringExtra("nickName");
		moTvFriendName.setText(friendName);
		if (psUser1No != null) {
			if (psUser1No.equals(Utils.getUserNo(this))) {
				psUser1No = loIntent.getStringExtra("receiverId");
			}
		}

		miLastRecordTime = 0;

		// 布局切换动画
		translateOut = new TranslateAnimation(0, -Utils.dip2px(this, 60), 0, 0);
		translateIn = new TranslateAnimation(-Utils.dip2px(this, 60), 0, 0, 0);
		translateOut.setDuration(300);
		translateOut.setFillAfter(true);
		translateIn.setDuration(300);
		translateIn.setFillAfter(true);
		mTvRedTip = (TextView) findViewById(R.id.chat_tv_tip);

	}

	/**
	 * 方法说明：显示消息提醒
	 * 
	 */
	public void showMsgTip() {
		mTvRedTip.setVisibility(View.VISIBLE);
	}

	/**
	 * 
	 * 方法说明： 检测录音的声音
	 */
	private void startSoundListen() {
		soundOutFlag = true;
		new Thread() {
			@Override
			public void run() {
				// Runs until onDestroy clears soundOutFlag. Every 50 ms during a recording, it
				// sends a level to handler case -18, but only while the recording overlay is
				// visible.
				while (soundOutFlag) {
					if (soundBtnFlag) {
						if (momediaRecorder != null) {
							try {
								// 分贝
								int db = (int) (20 * Math
										.log10(momediaRecorder
												.getMaxAmplitude() / 50));
								if (mRlChat.getVisibility() == View.VISIBLE) {
									Message loMsg = new Message();
									loMsg.what = -18;
									loMsg.obj = db;
									moHandler.sendMessage(loMsg);
								}

							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						try {
							sleep(50);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
			}
		}.start();
	}

	/**
	 * 
	 * 方法说明： 下拉刷新
	 */
	@Override
	public void onRefresh() {
		// Uses the adapter's earliest send time as the point to fetch back from, 10 messages at a
		// time. If the list is empty or that time is blank, the spinner just stops.
		if (adapterDataList != null && adapterDataList.size() > 0
				&& !TextUtils.isEmpty(adapter.getmEarlySendTime())) {
			Business.getP2pMsgs(ChatActivity.this, moHandler,
					Utils.getUserNo(this), psUser1No,
					adapter.getmEarlySendTime(), 10);
			Log.i("earlyTime", adapter.getmEarlySendTime());
		} else {
			moListView.stopRefresh();
		}
	}

	@Override
	public void onLoadMore() {

	}


	/**
	 * 方法说明： 自定义类 监听语音文件下载结果
	 * 
	 */
	private class MyReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null && context != null) {
				String lsAction = intent.getAction();
				// 语音文件下载结果
				if ("voice_file_download_result".equals(lsAction)) {
					// 语音文件名
					String lsVoiceFileName = intent
							.getStringExtra("voiceFileName");
					// 下载结果
					String lsResult = intent
							.getStringExtra("voiceFileDownloadResType");
					if (!TextUtils.isEmpty(lsVoiceFileName)) {
						// The file name must split into exactly three parts, sender, receiver and
						// message number. A name with any extra underscore is ignored.
						String[] larrayFileName = lsVoiceFileName.split("_");
						if (larrayFileName.length == 3) {
							String lscontentNo = larrayFileName[2];
							// 修改adapterDataList中相应的数据，重刷adapter
							if (adapterDataList != null
									&& adapterDataList.size() > 0) {
								// Only the first list entry with a matching message number is
								// updated. Then the list view is refreshed so the clip shows its
								// new download state.
								for (int i = 0; i < adapterDataList.size(); i++) {
									Map<String, String> item = adapterDataList
											.get(i);
									String scontentNo = item.get("contentNo");
									if (lscontentNo.equals(scontentNo)) {
										item.put("vocieFileDownloadType",
												lsResult);
										adapterDataList.set(i, item);
										adapter.notifyDataSetChanged();
										break;
									}
								}
							}
						}
					}
				}
			}
		}
	}

	/**
	 * 方法说明： 卸载广播
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Undoes the registration from onCreate and ends the level-sampling loop.
		unregisterReceiver(mMyReceiver);
		soundOutFlag = false;
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		float f = event.values[0];
		// A reading equal to the sensor's maximum range counts as far from the ear; any other
		// value counts as near. The mode changes only while a clip is playing.
		if (f == mSensor.getMaximumRange()) {// 远离时，设置为扬声器模式

			try {
				if (moMediaPlayer != null
						&& moMediaPlayer.isPlaying()) {
					mAudioManager.setMode(AudioManager.MODE_NORMAL);
					CustomToast.showToast(mCtx, "已切换为扬声器模式", 500);
				}
			} catch (IllegalStateException e) {
				e.printStackTrace();
			}

		} else { // 靠近时，设置为听筒模式
			try {
				if (moMediaPlayer != null
						&& moMediaPlayer.isPlaying()) {
					mAudioManager.setMode(AudioManager.MODE_IN_CALL);
					CustomToast.showToast(mCtx, "已切换为听筒模式", 500);
				}
			} catch (IllegalStateException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {

	}
}

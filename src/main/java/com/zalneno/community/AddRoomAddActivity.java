/*
 * Collects a mobile number and a second text value, checks the number, and sends both through
 * Business.userAddRoom. The reply comes back to mHandler as a message. Behaviour depends on the
 * "who" intent extra. When it is "service", a successful add triggers a second request that sets
 * the default room, then updates the stored community list and push alias/tags, and opens
 * MainFragmentActivity; a failure shows a retry dialog. Any other caller gets RESULT_OK on
 * success, or a toast on failure.
 */
package com.zalneno.community;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zalneno.community.common.Business;
import com.zalneno.community.common.CustomToast;
import com.zalneno.community.common.JPushUtils;
import com.zalneno.community.common.MsgTypes;
import com.zalneno.community.common.Utils;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 添加房间添加界面（业主邀请码）
 */
public class AddRoomAddActivity extends BaseActivity {
	private EditText moEditMobile;
	private EditText moEditIdNumber;
	private Button moBtnClearMobile;
	private Button moBtnClearIdNumber;
	private Button moBtnSubmit;
	/**
	 * Receives the results of the Business requests; created with no Looper argument in onCreate,
	 * so messages are handled on the main thread.
	 */
	private Handler mHandler;
	/**
	 * Non-null only while a dialog from showProgressDialog may be showing; progressDialogFinish
	 * nulls it after dismissing.
	 */
	private ProgressDialog moProgressLoading;
	private Context mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_room_add);
		mContext = this;
		// Views must be looked up before setEventListeners attaches listeners to them; the handler
		// is only needed once Submit is pressed.
		initMembers();
		setEventListeners();
		setHandler();
	}

	@Override
	public boolean onTouchEvent(MotionEvent poEvent) {
		// Runs only for touches no child view consumed. It returns true, consuming the touch, only
		// when a soft keyboard was actually hidden. If nothing has focus, getCurrentFocus() is
		// null, the exception is caught and false is returned.
		boolean hideSoftInputFromWindow = false;
		try {
			InputMethodManager loInputMgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			hideSoftInputFromWindow = loInputMgr.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
			if (hideSoftInputFromWindow) {
				moEditIdNumber.clearFocus();
				moEditMobile.clearFocus();
			}
		} catch (Exception e) {
			hideSoftInputFromWindow = false;
		}
		return hideSoftInputFromWindow;
	}

	/**
	 * 初始化成员变量
	 */
	private void initMembers() {
		moEditMobile = (EditText) findViewById(R.id.host_auth_edit_mobile);
		moEditIdNumber = (EditText) findViewById(R.id.host_auth_edit_id_card);
		moBtnClearMobile = (Button) findViewById(R.id.host_auth_btn_clear_mobile);
		moBtnClearIdNumber = (Button) findViewById(R.id.host_auth_btn_clear_id_number);
		moBtnSubmit = (Button) findViewById(R.id.host_auth_btn_submit);
	}

	@SuppressWarnings("unchecked")
	@SuppressLint("HandlerLeak")
	private void setHandler() {
		// Dispatches on msg.what; msg.obj is either an error text or a Map with userType/realType,
		// depending on the case.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case MsgTypes.ADD_ROOM_FAILED:
					progressDialogFinish();
					// In the "service" flow the failure text in msg.obj is not shown; the
					// two-button dialog replaces it.
					if("service".equals(getIntent().getStringExtra("who"))){
						showFailDialog();
					}else{
						CustomToast.showToast(mContext, msg.obj.toString(), 1000);
					}
					break;
				case MsgTypes.SET_USER_DEFALUT_ROOM_FAIL:
					progressDialogFinish();
					CustomToast.showToast(mContext, (String) msg.obj, 1000);
					break;
				case MsgTypes.SET_USER_DEFALUT_ROOM_SUCCESS:
					progressDialogFinish();
					// Same userType/realType store as ADD_ROOM_SUCCESS, skipped when the map is
					// null.
					Map<String,String> usertypemap = (Map<String,String>)msg.obj;
					if(usertypemap!=null){
						Utils.setCfg(mContext, "user_info", "userType", usertypemap.get("userType"));
						Utils.setCfg(mContext, "user_info", "realType", usertypemap.get("realType"));
					}
					// commNos is a comma-joined list. With stored "A01" and extra commNo "B02" it
					// becomes "A01,B02"; with nothing stored it becomes just "B02".
					String commNos = Utils.getCfg(getBaseContext(), "user_info", "commNos");
					if(TextUtils.isEmpty(commNos)){
						commNos = getIntent().getStringExtra("commNo");
					}else{
						commNos = commNos+","+getIntent().getStringExtra("commNo");
					}
					Utils.setCfg(getBaseContext(), "user_info", "commNos", commNos);
					//设置别名标签
					String alias = Utils.getCfg(mContext, "user_info", "uuid");
					// Tags are read back after the write above, so they already include the new
					// community.
					String tags = Utils.getCfg(mContext, "user_info", "commNos");
					JPushUtils.setAliasAndTags(mContext, alias,tags);
					//把“删除默认房间”标识设为0
					Utils.setCfg(mContext, "user_info", "delete_defalut_room", "0");
					Utils.gotoActivity(AddRoomAddActivity.this, MainFragmentActivity.class, true, null);
					// Posts the Integer 0 to EventBus subscribers after the navigation call.
					EventBus.getDefault().post(0);
					break;
				case MsgTypes.ADD_ROOM_SUCCESS:
					// The progress dialog stays up on the "service" path because a second request
					// follows. Either SET_USER_DEFALUT_ROOM case dismisses it.
					Map<String,String> usertypemapinvasion = (Map<String,String>)msg.obj;
					if(usertypemapinvasion!=null){
						Utils.setCfg(mContext, "user_info", "userType", usertypemapinvasion.get("userType"));
						Utils.setCfg(mContext, "user_info", "realType", usertypemapinvasion.get("realType"));
					}
					if("service".equals(getIntent().getStringExtra("who"))){
						// Reuses mHandler, so the reply arrives as SET_USER_DEFALUT_ROOM_SUCCESS
						// or _FAIL in this same switch.
						Business.setUserDefalutRoom(mContext, mHandler, getIntent().getStringExtra("houseNo"), "0", getIntent().getStringExtra("commNo"), "1", "write");
						//添加房间后需要在把默认房间设为该房间
					}else{
						progressDialogFinish();
						setResult(Activity.RESULT_OK);
						finish();
					} 
					break;
				}
			}
		};
	}

	/**
	 * Builds a non-cancelable dialog from dialog_info_two_btn. The window content is set after
	 * show(), and findViewById runs on the dialog only after that, so the buttons exist when
	 * looked up.
	 */
	private void showFailDialog() {
		final AlertDialog loDialog = new AlertDialog.Builder(AddRoomAddActivity.this).create();
		loDialog.setView(LayoutInflater.from(AddRoomAddActivity.this).inflate(R.layout.dialog_info_two_btn, null));
		loDialog.show();
		loDialog.getWindow().setContentView(R.layout.dialog_info_two_btn);
		loDialog.setCancelable(false);

		TextView loDialogText = (TextView) loDialog.findViewById(R.id.dialog_info_text);
		loDialogText.setText("您的验证信息有误，请联系业主或从服务管理处获取邀请码");
		Button loBtnYes = (Button) loDialog.findViewById(R.id.dialog_info_btn_ok);
		Button loBtnNo = (Button) loDialog.findViewById(R.id.dialog_info_btn_cancel);
		loBtnYes.setText("重新验证");
		loBtnNo.setText("稍后验证");

		loBtnYes.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				loDialog.dismiss();
				// Finishes the other tracked activities before reopening the room-type screen, so
				// the new flow starts with only the main screen under it.
				closeAllButMainfrag();
				Map<String, String> sendMap = new HashMap<String, String>();
				// Carries the same commNo and houseNo forward with who="service", so the retry
				// takes the service path again.
				sendMap.put("commNo", getIntent().getStringExtra("commNo"));
				sendMap.put("houseNo", getIntent().getStringExtra("houseNo"));
				sendMap.put("who", "service");
				Utils.gotoActivity(AddRoomAddActivity.this, AddRoomTypeActivity.class, true, sendMap);
			}
		});

		loBtnNo.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				loDialog.dismiss();
				Utils.gotoActivity(AddRoomAddActivity.this, MainFragmentActivity.class, true, null);
			}
		});
	}
	/**
	 * Finishes every activity in the application's list whose full class name is not
	 * MainFragmentActivity.
	 */
	private void closeAllButMainfrag() {
		List<Activity> list = MyApplication.getInstance()
				.getActivityList();
		String mainname = "com.zalneno.community.MainFragmentActivity";
		for (Activity activity : list) {
			String name = activity.getComponentName().getClassName();
			if (!mainname.equals(name)) {
				activity.finish();
			}
		}
	}
	/**
	 * 设置事件监听器
	 */
	private void setEventListeners() {
		// The two fields get different watchers. Editing the mobile field judges the submit button
		// on the mobile number alone. Editing the second field also requires that field to be
		// non-empty. So the button state reflects whichever field changed last.
		setupClearBtn(moEditMobile, moBtnClearMobile);
		setupClearBtn1(moEditIdNumber, moBtnClearIdNumber);
		moBtnSubmit.setOnClickListener(new OnSubmit());
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismisses any progress dialog still showing, so it does not outlive the activity's
		// window.
		progressDialogFinish();
	}

	/**
	 * 显示进度条
	 */
	private void showProgressDialog() {
		moProgressLoading = ProgressDialog.show(mContext, null, "正在加载...");
	}

	/**
	 * 结束进度条
	 */
	private void progressDialogFinish() {
		// Dismisses only when showing; a dialog that is no longer showing keeps its reference
		// until the next call that finds it showing.
		if (moProgressLoading != null && moProgressLoading.isShowing()) {
			moProgressLoading.dismiss();
			moProgressLoading = null;
		}
	}

	/**
	 * 初始化按钮事件
	 */
	private void setupClearBtn(final EditText poEditText, final Button poBtnClear) {
		// On focus the hint is stashed in the view tag and cleared. On focus loss it is restored
		// from that tag, which depends on a prior focus gain having set it.
		poEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				EditText loEdit = (EditText) v;
				if (hasFocus) {
					String lsHint = loEdit.getHint().toString();
					v.setTag(lsHint);
					loEdit.setHint("");

					if (Utils.isStrEmpty(poEditText.getText().toString())) {
						if (poBtnClear != null) {
							poBtnClear.setVisibility(View.GONE);
						}
					} else {
						if (poBtnClear != null) {
							poBtnClear.setVisibility(View.VISIBLE);
						}
					}
				} else {
					loEdit.setHint(v.getTag().toString());
					if (poBtnClear != null) {
						poBtnClear.setVisibility(View.GONE);
					}
				}
			}
		});

		TextWatcher loWatcher = new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

			// The clear button shows only for non-empty text in the focused field. Text set
			// programmatically while unfocused leaves it hidden.
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (Utils.isStrEmpty(s)) {
					if (poBtnClear != null) {
						poBtnClear.setVisibility(View.GONE);
					}
				} else {
					if (poEditText.hasFocus()) {
						if (poBtnClear != null) {
							poBtnClear.setVisibility(View.VISIBLE);
						}
					}
				}
			}

			public void afterTextChanged(Editable s) {
				String lsMobile = s.toString();
				// Enables Submit when the mobile field passes Utils.isMobileNO. For example, a
				// valid number with an empty second field still enables it.
				if (!Utils.isStrEmpty(lsMobile) && Utils.isMobileNO(lsMobile)) {
					moBtnSubmit.setEnabled(true);
					moBtnSubmit.setBackgroundDrawable(getResources().getDrawable(R.drawable.selector_btn_blue));
					moBtnSubmit.setTextColor(Color.parseColor("#3e4e7f"));
				} else {
					moBtnSubmit.setEnabled(false);
					moBtnSubmit.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_confirm_disabled));
					moBtnSubmit.setTextColor(Color.parseColor("#a3a3a3"));
				}
			}
		};
		poEditText.addTextChangedListener(loWatcher);

		if (poBtnClear != null) {
			poBtnClear.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Setting "" fires this field's watcher, which hides the button and disables
					// Submit.
					poEditText.setText("");
					if (poBtnClear != null) {
						poBtnClear.setVisibility(View.GONE);
					}
				}
			});
		}
	}
	private void setupClearBtn1(final EditText poEditText, final Button poBtnClear) {
		poEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				EditText loEdit = (EditText) v;
				if (hasFocus) {
					String lsHint = loEdit.getHint().toString();
					v.setTag(lsHint);
					loEdit.setHint("");

					if (Utils.isStrEmpty(poEditText.getText().toString())) {
						if (poBtnClear != null) {
							poBtnClear.setVisibility(View.GONE);
						}
					} else {
						if (poBtnClear != null) {
							poBtnClear.setVisibility(View.VISIBLE);
						}
					}
				} else {
					loEdit.setHint(v.getTag().toString());
					if (poBtnClear != null) {
						poBtnClear.setVisibility(View.GONE);
					}
				}
			}
		});

		TextWatcher loWatcher = new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (Utils.isStrEmpty(s)) {
					if (poBtnClear != null) {
						poBtnClear.setVisibility(View.GONE);
					}
				} else {
					if (poEditText.hasFocus()) {
						if (poBtnClear != null) {
							poBtnClear.setVisibility(View.VISIBLE);
						}
					}
				}
			}

			public void afterTextChanged(Editable s) {
				// Reads the mobile field directly, since this watcher is attached to the second
				// field.
				String lsMobile = moEditMobile.getText().toString();
				// All three must hold: mobile non-empty, mobile valid, and this field non-empty;
				// otherwise the button is disabled and greyed.
				if (!Utils.isStrEmpty(lsMobile) && Utils.isMobileNO(lsMobile) && !Utils.isStrEmpty(s.toString())) {
					moBtnSubmit.setEnabled(true);
					moBtnSubmit.setBackgroundDrawable(getResources().getDrawable(R.drawable.selector_btn_blue));
					moBtnSubmit.setTextColor(Color.parseColor("#3e4e7f"));
				} else {
					moBtnSubmit.setEnabled(false);
					moBtnSubmit.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_confirm_disabled));
					moBtnSubmit.setTextColor(Color.parseColor("#a3a3a3"));
				}
			}
		};
		poEditText.addTextChangedListener(loWatcher);

		if (poBtnClear != null) {
			poBtnClear.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					poEditText.setText("");
					if (poBtnClear != null) {
						poBtnClear.setVisibility(View.GONE);
					}
				}
			});
		}
	}
	/**
	 * 提交
	 */
	private class OnSubmit implements View.OnClickListener {
		/**
		 * Handles a Submit press. The progress dialog shown here is dismissed by mHandler when the
		 * result message arrives.
		 */
		public void onClick(View v) {
			String lsMobile = moEditMobile.getText().toString();
			String lsIdNumber = moEditIdNumber.getText().toString();
			
			// Only the mobile number is validated here; the second field is sent as typed, even if
			// empty.
			if (Utils.isStrEmpty(lsMobile)) {
				CustomToast.showToast(mContext, getResources().getString(R.string.please_input_mobile), 1000);
				return;
			}

			if (!Utils.isMobileNO(lsMobile)) {
				CustomToast.showToast(mContext, getResources().getString(R.string.invalid_mobile), 1000);
				return;
			}
			
			showProgressDialog();
			// The "service" caller passes its houseNo extra; any other caller sends an empty
			// houseNo.
			if("service".equals(getIntent().getStringExtra("who"))){
				Business.userAddRoom(AddRoomAddActivity.this, mHandler, lsMobile, lsIdNumber,getIntent().getStringExtra("commNo") ,getIntent().getStringExtra("houseNo"));
			}else{
				Business.userAddRoom(AddRoomAddActivity.this, mHandler, lsMobile, lsIdNumber, getIntent().getStringExtra("commNo"), "");
			}
			
		}
	}
}

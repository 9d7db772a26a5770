/*
 * Runs the screen for inviting a member by phone number and relationship, guarded by an image
 * code. onCreate must build mHandler first, because initMembers and getNetData pass it to Business
 * calls whose results come back as messages. Those messages drive everything else: the share-info
 * reply, the code image reply, the relationship picker choice, and the invite result. The submit
 * button checks the relationship, the phone number and the code, then sends the stripped number. A
 * success dialog either finishes the activity through message -1 or opens the share screen through
 * message 669.
 */
package com.zalneno.community;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalneno.community.common.Business;
import com.zalneno.community.common.Consts;
import com.zalneno.community.common.CustomToast;
import com.zalneno.community.common.MsgTypes;
import com.zalneno.community.common.Utils;
import com.zalneno.community.shareredbag.ShareRedBagActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SendInviteActivity extends BaseActivity{
	
	private ArrayList<String> relationData = new ArrayList<String>();
	
	private EditText moEditTextPhone;
	private TextView moTextViewRelation;
	private Button moButtonCode;
	private Button moButtonFork;

	private Context mContext;
	
	private Handler mHandler;
	
	private ProgressDialog moProgressLoading;

	/**通讯录父容器**/
	private RelativeLayout mRlPhoneList;
	
	private Map<String, String> mShareInfoMap;
	
	/**判断是否是红包*/
	private boolean isRed = false;
	
	/**图形验证码*/
	private ImageView mIvCodeRefresh;
	private ImageView mIvCodeImg;
	private ImageView mIvCodeLoading;
	private EditText mEtCodeImg;
	private String tmpuuid;

	/**
	 * Not read or written anywhere in this class.
	 */
	int piRelationship = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_send_invite);
		
		this.mContext = this;
		
		// Must come before initMembers. initMembers hands mHandler to Business.shareRedBagInfo,
		// and a null handler there would lose the reply.
		setHandler();
		
		initMembers();
		
		setEventListeners();
		
		getNetData();
		
	}
	
	/**图形验证码 start**/
	
	private void getNetData() {
		// The dialog is closed by progressDialogFinish in both code-download result cases of the
		// handler.
		showProgressDialog();
		
		/** 获取到图形验证码 */
		codeRefresh();
	}
	
	private void codeRefresh() {
		// Clearing tmpuuid makes the submit button reject input until a new image arrives. A code
		// typed against the old image can therefore never be sent with the new image's id.
		tmpuuid = null;
		mEtCodeImg.setText("");
		// Stays disabled until a success or failure message arrives, so only one download is in
		// flight at a time.
		mIvCodeRefresh.setEnabled(false);
		mIvCodeLoading.setVisibility(View.VISIBLE);
		mIvCodeImg.setVisibility(View.GONE);
		Business.downloadCodeImgFile(mContext, mHandler);
		
	}
	
	
	
	private void setHandler() {
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				/** 邀请成员成功回调 */
				case MsgTypes.INVITE_MEMBER_SUCCESS:
					// The confirm dialog posts 669 to open the share screen and -1 to finish. The
					// info dialog only posts -1.
					if(isRed){
						Utils.alertConfirmDialog(SendInviteActivity.this,
								mHandler, "邀请成员成功", "确定", "分享红包", 669, -1);
					}else{
						Utils.alertInfoDialog(SendInviteActivity.this, mHandler, "邀请成员成功", -1);
					}
					
					break;

				// Posted by the success dialogs and by the back-key confirm dialog. Either way the
				// screen closes.
				case -1:
					SendInviteActivity.this.finish();
					break;
					
				/** 邀请成员失败回调 */
				case MsgTypes.INVITE_MEMBER_FAILED:
					showMsg(msg.obj.toString());

					break;

				/** 跳转分享红包回调 */
				case 669:
					Utils.gotoActivity(SendInviteActivity.this, ShareRedBagActivity.class, true,mShareInfoMap);
					break;

				/** 选择关系回调 */
				case 999:
					// The relation picker sends the chosen entry of relationData as msg.obj. An
					// empty choice leaves the current text as it is.
					String number = (String) msg.obj;
					if (!TextUtils.isEmpty(number)) 
						moTextViewRelation.setText(number);
					break;

				/** 分享红包信息更新 */
				case MsgTypes.GET_REDBAG_SHARE_INFO_SUCCESS:
					try {
						JSONObject result = (JSONObject) msg.obj;
						// The reply is nested as activityRelpy.activityList. Each entry's fields
						// are copied into a String map, and a missing key throws JSONException,
						// which is only logged.
						result = result.getJSONObject("activityRelpy");
						JSONArray loArray = result.getJSONArray("activityList");

						ArrayList<Map<String, String>> loList = new ArrayList<Map<String, String>>();
						for (int i = 0; i < loArray.length(); i++) {
							Map<String, String> loMap = new HashMap<String, String>();
							// 转换JSON格式为字符串格式
							JSONObject loJsonObj = loArray.getJSONObject(i);
							Iterator<String> loIterator = loJsonObj.keys();
							String lsKey, lsValue;
							while (loIterator.hasNext()) {
								lsKey = loIterator.next();
								lsValue = loJsonObj.getString(lsKey);
								loMap.put(lsKey, lsValue);
							}
							loList.add(loMap);
						}
						// Only the first activity entry is kept. For example, an activityList of
						// three entries yields mShareInfoMap equal to the first entry's fields.
						if (loList != null && loList.size() > 0) {

							isRed = true;
							mShareInfoMap = loList.get(0);

							String lsActivityImgUrl = mShareInfoMap
									.get("activityImgUrl");

							// 下载图片
							if (!TextUtils.isEmpty(lsActivityImgUrl)) {
								// The share screen gets these extra keys: isDownOk starts at "0",
								// and imageFileName is actNo + "_" + user number. The image
								// download uses the same name.
								mShareInfoMap.put("isDownOk", "0");
								mShareInfoMap.put("imageFileName",
										mShareInfoMap.get("actNo")
												+ "_"
												+ Utils.getUserNo(SendInviteActivity.this));
								Utils.downloadImgFile(
										lsActivityImgUrl,
										mShareInfoMap.get("actNo")
												+ "_"
												+ Utils.getUserNo(SendInviteActivity.this),
										SendInviteActivity.this);
							}
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}
					break;
					
					
					/**图片验证码请求返回成功*/
					case MsgTypes.DOWNLOAD_CCODE_FILE_SUCCESS:
						progressDialogFinish();
						mIvCodeRefresh.setEnabled(true);
						mIvCodeLoading.setVisibility(View.GONE);
						mIvCodeImg.setVisibility(View.VISIBLE);
						// The map carries localImgPath, shown in the image view, and tmpuuid. The
						// submit check requires tmpuuid.
						Map<String, String> mapImgCode = (Map<String, String>) msg.obj;
						
						ImageLoader.getInstance().displayImage(mapImgCode.get("localImgPath"), mIvCodeImg);
						tmpuuid = mapImgCode.get("tmpuuid");
						break;
						
					/**图片验证码请求返回失败*/
					case MsgTypes.DOWNLOAD_CCODE_FILE_FAILED:
						progressDialogFinish();
						mIvCodeRefresh.setEnabled(true);
						mIvCodeLoading.setVisibility(View.GONE);
						mIvCodeImg.setVisibility(View.VISIBLE);
						// tmpuuid stays null after codeRefresh, so submitting is blocked until a
						// later refresh succeeds.
						mIvCodeImg.setImageDrawable(getResources().getDrawable(R.drawable.ll_img_code_fail));
						CustomToast.showToast(mContext, (String)msg.obj, 1000);
						break;
				}
			}
		};

	}
	
	
	@Override  
    public boolean onKeyDown(int keyCode, KeyEvent event) {  
		 if(keyCode==KeyEvent.KEYCODE_BACK){     				  
			// Back exits at once only when both the phone field and the relation field are empty.
			// Otherwise the confirm dialog finishes the screen through message -1.
			if(Utils.isStrEmpty(moEditTextPhone.getText()) && Utils.isStrEmpty(moTextViewRelation.getText())){
				finish();
			}else{
				Utils.alertConfirmDialog(this, mHandler, "是否放弃\n放弃就什么都没有咯", -1, "", "");
			}
		}  
		// Returns false for every key, back included.
		return false;  
    } 
	
	
	private void initMembers() {
		// 初始化关系数据
		for(int i=0;i<Consts.RELATIONTIPS.length;i++){
			relationData.add(Consts.RELATIONTIPS[i]);
		}
		
		
		moEditTextPhone = (EditText)findViewById(R.id.sendInvite_et_num);
		
		moTextViewRelation = (TextView)findViewById(R.id.sendInvite_tv_relation);
		
		moButtonFork = (Button)findViewById(R.id.sendInvite_btn_delete);
		
		moButtonCode = (Button)findViewById(R.id.sendInvite_btn_sendCode);
		
		mRelayout = (RelativeLayout) findViewById(R.id.sendInvite_relativelayout);
		
		mRlPhoneList = (RelativeLayout) findViewById(R.id.send_invite_rl_phonelist);

		// 试探有没有分享红包
		Business.shareRedBagInfo(this, mHandler, "", "1", "");
		
		mIvCodeRefresh = (ImageView)findViewById(R.id.ll_img_code_iv_refresh);
		mIvCodeImg = (ImageView)findViewById(R.id.ll_img_code_iv_img);
		mIvCodeLoading = (ImageView)findViewById(R.id.ll_img_code_iv_loading);
		mEtCodeImg = (EditText)findViewById(R.id.ll_img_code_et_code);
		
		//init动画
		AnimationDrawable anim = (AnimationDrawable)mIvCodeLoading.getDrawable();
		if (!anim.isRunning())
			anim.start();
		
	}
	
	private void setEventListeners(){
		
		mIvCodeRefresh.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Skips rapid repeat taps so that overlapping downloads are not started.
				if(Utils.isFastDoubleClick())return;
				codeRefresh();
			}
		});
		
		setupClearBtn(moEditTextPhone, moButtonFork);
		
		mRlPhoneList.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Request code 999 is matched in onActivityResult, which fills in the picked phone
				// number.
				Utils.gotoActivityForResult(SendInviteActivity.this,
						MyPhoneList.class, null, 999);
			}
		});
		
		// Tapping the relation row opens the picker, which replies through the handler with
		// message 999.
		mRelayout.setOnClickListener(new MenuListener());
		moButtonCode.setOnClickListener(new ButtonCodeListener());
		
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// 显示联系人号码
		if (requestCode == 999) {
			if (resultCode == RESULT_OK) {
				if (data != null) {
					String number = data.getStringExtra("phone");
					if (!TextUtils.isEmpty(number)) {
						moEditTextPhone.setText(number);
					}
				}
			}
		}
	}
	
	
	
	 /** 关闭键盘事件*/
	@Override
	public boolean onTouchEvent(MotionEvent poEvent) {
		boolean hide = false;
	    try {
	        InputMethodManager loInputMgr = (InputMethodManager)this.getSystemService(Context.INPUT_METHOD_SERVICE);
	        // When nothing has focus, getCurrentFocus() returns null and the exception is caught.
	        // The touch then returns false.
	        hide = loInputMgr.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
	        
	    	if(hide){
	    		moEditTextPhone.clearFocus();
	    	}
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
	    
	    return hide;
	}
	
	
	/**
	 * 处理号码格式，去掉号码前缀
	 */
	private String subMobileString(String phone){
		// Only the first matching prefix is removed, tested in this order. For example, "0123"
		// gives "123" and "+86123" gives "123", because "+86" does not start with "86".
		if(phone.startsWith("0")){
			phone = phone.substring(1, phone.length());
		}else if(phone.startsWith("86")){
			phone = phone.substring(2, phone.length());
		}else if(phone.startsWith("+86")){
			phone = phone.substring(3, phone.length());
		}else if(phone.startsWith("17951")){
			phone = phone.substring(5, phone.length());
		}
		return phone;
	}
	
	/**
	 * 提示信息
	 * @param text
	 */
	private void showMsg(String text){
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}
	
	private class ButtonCodeListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			// The checks run in order: relationship, then non-empty phone, then phone format. Each
			// failure shows a toast and nothing is sent.
			if (Utils.isStrEmpty(moTextViewRelation.getText().toString())) 
				 showMsg("请选择关系");
			else if (Utils.isStrEmpty(moEditTextPhone.getText().toString())) 
				showMsg("请输入手机号码");
			else if (!Utils.isMobileNO(moEditTextPhone.getText().toString())) 
				showMsg("手机号格式错误");
			else {
				String ccode = mEtCodeImg.getText().toString();
				// Needs at least 4 typed characters and a tmpuuid from a successful image
				// download.
				if(ccode.length() < 4 || Utils.isStrEmpty(tmpuuid)){
					CustomToast.showToast(mContext, "请按照图片输入字母或数字", 1000);
					return;
				}
				// Sends the user number, the trimmed phone with its prefix removed, the relation
				// text, the image id and the code passed through Utils.setCcode. The result comes
				// back as INVITE_MEMBER_SUCCESS or INVITE_MEMBER_FAILED.
				Business.inviteMember(SendInviteActivity.this, mHandler,
						Utils.getUserNo(SendInviteActivity.this), 
						subMobileString(moEditTextPhone.getText().toString().trim()), 
						moTextViewRelation.getText().toString(),
						tmpuuid,
						Utils.setCcode(ccode));
						
			}
		}
	}
	
	private class MenuListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			if(Utils.isFastDoubleClick())return;
				// The picker posts message 999 with the chosen relation string.
				Utils.alertDataPickerDialog(SendInviteActivity.this, mHandler, 999,relationData);
		}
	}
	
	
	
	 private void setupClearBtn(final EditText poEditText, final Button poBtnClear) {
	    	// On focus gain the hint is moved into the view's tag and cleared. On focus loss it is
	    	// restored from that tag, which only works if focus was gained first.
	    	poEditText.setOnFocusChangeListener(new View.OnFocusChangeListener(){

				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					EditText _v = (EditText) v;
					if(hasFocus) {
						final String hint = _v.getHint().toString();
				        _v.setTag(hint);         
				        _v.setHint("");
				        
	    				// The clear button and the phone-list button are never both visible. Clear
	    				// is shown only when the field has focus and holds text.
	    				if(Utils.isStrEmpty(poEditText.getText().toString())) {
	    					if(poBtnClear != null){
	    						poBtnClear.setVisibility(View.GONE);
	    						mRlPhoneList.setVisibility(View.VISIBLE);
	    					}
	    				}
	    				else {
	    					if(poBtnClear != null){
	    						poBtnClear.setVisibility(View.VISIBLE);
	    						mRlPhoneList.setVisibility(View.GONE);
	    					}
	    				}
				        
					} else {  
	    				_v.setHint(_v.getTag().toString());  
	    				if(poBtnClear != null){
	    					poBtnClear.setVisibility(View.GONE);
	    					mRlPhoneList.setVisibility(View.VISIBLE);
	    				}
					}
				}
	        });
	    	
	        final TextWatcher loWatcher = new TextWatcher() {             

	                @Override
	                public void onTextChanged(CharSequence s, int start,
	                                int before, int count) {
	                	if(Utils.isStrEmpty(s)) {
	    					if(poBtnClear != null){
	    						poBtnClear.setVisibility(View.GONE);
	    						mRlPhoneList.setVisibility(View.VISIBLE);
	    					}
	    				}
	    				else {
	    					// Text entered while the field has no focus leaves both buttons as
	    					// they were.
	    					if(poEditText.hasFocus() &&poBtnClear != null) {
	    						poBtnClear.setVisibility(View.VISIBLE);
	    						mRlPhoneList.setVisibility(View.GONE);
	    					}
	    				}
	                }

	                @Override
	                public void beforeTextChanged(CharSequence s, int start,
	                                int count, int after) {

	                }

	                @Override
	                public void afterTextChanged(Editable s) {

	                }
	        };
	        poEditText.addTextChangedListener(loWatcher);
	        if(poBtnClear != null){
		        poBtnClear.setOnClickListener(new View.OnClickListener() {
		                @Override
		                public void onClick(View v) {
		                        // Clearing the text also fires onTextChanged, which sets the same
		                        // visibility again.
		                        poEditText.setText("");
		                        if(poBtnClear != null){
		                        	poBtnClear.setVisibility(View.GONE);
		                        	mRlPhoneList.setVisibility(View.VISIBLE);
		                        }
		                }
		        });
	        }
	    }
	 
	 
	 @Override
		protected void onDestroy() {
			super.onDestroy();
			// Closes a loading dialog that is still showing, for example when the screen closes
			// before the code image arrives.
			progressDialogFinish();
	}

	private RelativeLayout mRelayout;

	private void progressDialogFinish() {
		if (moProgressLoading != null) {
			if (moProgressLoading.isShowing()) {
				moProgressLoading.dismiss();
				// The reference is dropped only when the dialog was actually showing.
				moProgressLoading = null;
			}
		}
	}

	private void showProgressDialog() {
		moProgressLoading = ProgressDialog.show(this, null, "正在加载...");
	}

}

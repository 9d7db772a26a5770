/*
 * Shows a member the community's invitation code and lets them invite someone by WeChat, by SMS,
 * or by entering a phone number protected by a captcha image. onCreate registers with the WeChat
 * SDK, wires the views and starts three asynchronous Business requests: invitation settings,
 * red-bag share activity and captcha image. Each request reports back as a Message to mHandler,
 * which updates the views and the shared fields. The share texts filled in by the settings reply
 * are read later by the WeChat and SMS buttons. isRed and mShareInfoMap, set by the red-bag reply,
 * decide whether each success dialog also offers a red-bag share.
 */
package com.zalneno.community;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalneno.community.common.Business;
import com.zalneno.community.common.CustomToast;
import com.zalneno.community.common.MsgTypes;
import com.zalneno.community.common.StringUtils;
import com.zalneno.community.common.Utils;
import com.zalneno.community.shareredbag.ShareRedBagActivity;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RegisterInviteActivity extends BaseActivity implements OnClickListener{

	/**
	 * instance and mContext both hold this activity and are used interchangeably as the Context
	 * for toasts, dialogs and Business calls.
	 */
	private Context instance;
    private Context mContext;
	private TextView codeText,overdueText;
	private Button smsBtn,wechatBtn,qqBtn,ensureBtn;
	   /**
	    * Set by showProgressDialog; progressDialogFinish dismisses it and nulls it, so a later
	    * finish call does nothing.
	    */
	   ProgressDialog moProgressLoading;
	private LinearLayout singleLinear;
	private RelativeLayout randomLinear;
	private IWXAPI api;//微信
	/**
	 * SMS body, empty until GET_INVITATION_SET_SUCCESS fills it, so an SMS share before that reply
	 * sends empty text.
	 */
	private String shareContent="";
	private String wxShareContent="";
	private String apkUrl="http://share.example:9081/app/community.html";
	/**
	 * Becomes true only when the red-bag reply has at least one activity; it makes every success
	 * dialog offer the red-bag option (code 669).
	 */
	private boolean isRed=false;
	/**
	 * First activity entry of the red-bag reply plus the added keys isDownOk and imageFileName;
	 * handed to ShareRedBagActivity on code 669.
	 */
	private Map<String, String> mShareInfoMap;
	/**
	 * Set just before the SMS app opens; onResume treats the next resume as a completed share and
	 * clears it.
	 */
	private boolean isSMSShare=false;
	/**
	 * Set whenever the WeChat button is tapped, even if WeChat is missing; onEventMainThread acts
	 * only while it is set.
	 */
	private boolean isCurrentShare=false;
	private EditText sendInvite_et_num;
	private Button sendInvite_btn_delete;
	private RelativeLayout send_invite_rl_phonelist;
	private EditText mEtCodeImg;
	private ImageView mIvCodeRefresh, mIvCodeLoading, mIvCodeImg;
	/**
	 * Id returned with the captcha image; codeRefresh nulls it and only a successful download sets
	 * it, so the ensure button cannot submit a code for an image that is not shown.
	 */
	private String tmpuuid;
	
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		instance = this;
		setContentView(R.layout.activity_invite_register);
		mContext=this;
		regToWx();
		initView();
		initData();
        getNetData();
	}
	private void getNetData(){
		codeRefresh();
	}
    /**
     * Disables the refresh icon and shows the loading animation until DOWNLOAD_CCODE_FILE_SUCCESS
     * or _FAILED re-enables it, so the icon cannot start overlapping downloads.
     */
    private void codeRefresh() {
        tmpuuid = null;
        mEtCodeImg.setText("");
        mIvCodeRefresh.setEnabled(false);
        mIvCodeLoading.setVisibility(View.VISIBLE);
        mIvCodeImg.setVisibility(View.GONE);
        Business.downloadCodeImgFile(mContext, mHandler);
    }
	/**
	 * Keeps the clear button and the phone-list entry mutually visible: the clear button appears
	 * only while the field has focus and text, otherwise the phone-list entry shows. With a null
	 * clear button the phone-list entry is never toggled.
	 */
	private void setupClearBtn(final EditText poEditText, final Button poBtnClear) {
		// 输入框获取焦点，编辑框内无文字时，清空按钮不显示、去掉hint
		// 失去焦点时，清空按钮不显示、加上hint
		poEditText.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				EditText _v = (EditText) v;

				if (hasFocus) {
					// The hint is parked in the view's tag on focus gain so the focus-loss branch
					// can put it back.
					String hint = _v.getHint().toString();
					_v.setTag(hint);
					_v.setHint("");
					if (Utils.isStrEmpty(poEditText.getText().toString())) {
						if (poBtnClear != null) {
							poBtnClear.setVisibility(View.GONE);
							send_invite_rl_phonelist.setVisibility(View.VISIBLE);
						}
					} else {
						if (poBtnClear != null) {
							poBtnClear.setVisibility(View.VISIBLE);
							send_invite_rl_phonelist.setVisibility(View.GONE);
						}
					}
				} else {
					_v.setHint(_v.getTag().toString());
					if (poBtnClear != null) {
						poBtnClear.setVisibility(View.GONE);
						send_invite_rl_phonelist.setVisibility(View.VISIBLE);
					}
				}
			}
		});

		// 编辑框添加文字监听事件
		TextWatcher loWatcher = new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (Utils.isStrEmpty(s)) {
					if (poBtnClear != null) {
						poBtnClear.setVisibility(View.GONE);
						send_invite_rl_phonelist.setVisibility(View.VISIBLE);
					}
				} else {
					// Text set without focus, such as a number returned by the phone picker,
					// leaves the phone-list entry visible.
					if (poEditText.hasFocus()) {
						if (poBtnClear != null) {
							poBtnClear.setVisibility(View.VISIBLE);
							send_invite_rl_phonelist.setVisibility(View.GONE);
						}
					}
				}
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		};
		poEditText.addTextChangedListener(loWatcher);

		if (poBtnClear != null) {
			poBtnClear.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					poEditText.setText("");
					if (poBtnClear != null) {
						poBtnClear.setVisibility(View.GONE);
						send_invite_rl_phonelist.setVisibility(View.VISIBLE);
					}
				}
			});
		}
	}
	/**
	 * The api handle is used by the WeChat button and released in onDestroy.
	 */
	private void regToWx (){
		api=WXAPIFactory.createWXAPI(instance, "YOUR_WECHAT_APP_ID",true);
		api.registerApp("YOUR_WECHAT_APP_ID");
	}
	private void initView() {
		codeText=(TextView)findViewById(R.id.codeText);
		overdueText=(TextView)findViewById(R.id.overdueText);
		wechatBtn=(Button)findViewById(R.id.wechatBtn);
		smsBtn=(Button)findViewById(R.id.smsBtn);
		singleLinear=(LinearLayout)findViewById(R.id.singleLinear);
		randomLinear=(RelativeLayout)findViewById(R.id.randomLinear);
	    sendInvite_et_num = (EditText) findViewById(R.id.sendInvite_et_num);
        sendInvite_btn_delete = (Button) findViewById(R.id.sendInvite_btn_delete);
        send_invite_rl_phonelist = (RelativeLayout) findViewById(R.id.send_invite_rl_phonelist);

        ensureBtn=(Button)findViewById(R.id.ensureBtn);
        
		wechatBtn.setOnClickListener(this);
		smsBtn.setOnClickListener(this);
		ensureBtn.setOnClickListener(this);
		
		send_invite_rl_phonelist.setOnClickListener(this);

		setupClearBtn(sendInvite_et_num, sendInvite_btn_delete);
		 // Needed for onEventMainThread to receive String events; paired with the unregister in
		 // onDestroy.
		 EventBus.getDefault().register(this);
		 
	        mIvCodeRefresh = (ImageView) findViewById(R.id.ll_img_code_iv_refresh);
	        mIvCodeImg = (ImageView) findViewById(R.id.ll_img_code_iv_img);
	        mIvCodeLoading = (ImageView) findViewById(R.id.ll_img_code_iv_loading);
	        mEtCodeImg = (EditText) findViewById(R.id.ll_img_code_et_code);
	        // The loading view's drawable must be an AnimationDrawable for this cast; it runs from
	        // here on and is shown or hidden only by visibility.
	        AnimationDrawable anim = (AnimationDrawable) mIvCodeLoading.getDrawable();
	        if (!anim.isRunning()) {
	            anim.start();
	        }
	        mIvCodeRefresh.setOnClickListener(new OnClickListener() {

	            @Override
	            public void onClick(View v) {
	                // Ignores rapid repeat taps so one tap starts one captcha download.
	                if (!Utils.isFastDoubleClick()) {
	                    codeRefresh();
	                }
	            }
	        });
	}
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.wechatBtn:
			isCurrentShare=true;
			if(api.isWXAppInstalled()){
				WXWebpageObject webpage = new WXWebpageObject();
	    	    webpage.webpageUrl = apkUrl;
	    	    WXMediaMessage msg = new WXMediaMessage(webpage);
	    	    msg.description = wxShareContent;
	    	    Bitmap thumb = BitmapFactory.decodeResource(getResources(),R.drawable.share_logo);
	    	    msg.thumbData = Utils.bmpToByteArray(thumb, true);
	    	   
	    	    SendMessageToWX.Req req = new SendMessageToWX.Req();
	    	    // Current time in milliseconds serves as the request's transaction tag.
	    	    req.transaction = String.valueOf(System.currentTimeMillis());
	    	    req.message = msg;
	    	    // WXSceneSession sends the web page card to a chat rather than to the timeline.
	    	    req.scene = SendMessageToWX.Req.WXSceneSession;
	    	    api.sendReq(req);
			}else{
				CustomToast.showToast(instance, "未检测到微信", 1000);
			}
			
			break;
		case R.id.smsBtn:
			// "smsto:" without a number leaves the recipient to be chosen in the SMS app; the body
			// is shareContent.
			Uri smsToUri = Uri.parse("smsto:");
	        Intent intent = new Intent( android.content.Intent.ACTION_SENDTO, smsToUri);
	        intent.putExtra("sms_body", shareContent);
	        isSMSShare=true;
	        startActivity(intent);
			break;
		case R.id.send_invite_rl_phonelist:
			// Request code 999 is the one onActivityResult checks for.
			Utils.gotoActivityForResult(this,MyPhoneList.class,null,999);
			break;
		case R.id.ensureBtn:
			String phone = sendInvite_et_num.getText().toString().trim();
			// The number is normalized by subMobileString before the empty and format checks.
			phone=StringUtils.subMobileString(phone);
			 if (StringUtils.isEmpty(phone)) {
					CustomToast.showToast(instance, "被邀请人手机号不能为空", 1000);
	            break;
	        }
	        if (!StringUtils.isMobileNO(phone)) {
				CustomToast.showToast(instance, "输入手机号格式不正确", 1000);
	        	break;
	        }
	        String ccode = mEtCodeImg.getText().toString();
	        // Rejects codes shorter than four characters, e.g. "ab1", and any submit while no
	        // captcha id is held, such as during loading or after a failed download.
	        if (ccode.length()<4 || Utils.isStrEmpty(tmpuuid)) {
	            CustomToast.showToast(mContext, "请按照图片输入字母或数字", 1000);
	            break;
	        }
			 showProgressDialog();
			 // The reply comes back as ADD_MEMBER_CODE_SUCCESS or ADD_MEMBER_CODE_FAILED, both of
			 // which close the progress dialog.
			 Business.addMemberReqCode(instance, mHandler, phone, "",tmpuuid,Utils.setCcode(ccode));
			
			break;

		default:
			break;
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Fills the field only when the picker returns RESULT_OK with a non-empty "phone" extra.
		if (requestCode == 999&&resultCode==RESULT_OK&&data!=null) {
			String phone = data.getStringExtra("phone");
            if (!TextUtils.isEmpty(phone)) {
            	sendInvite_et_num.setText(phone);
            }
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		// The SMS app gives no result, so any return to this screen after launching it counts as a
		// successful share.
		if(isSMSShare){
			if(isRed){
				 // The dialog posts 669 to mHandler to open the red-bag share or -1 to close this
				 // screen.
				 Utils.alertConfirmDialog(RegisterInviteActivity.this, mHandler,"分享成功", "确定","分享红包",669,-1);
			 }else{
				 Utils.alertInfoDialog(RegisterInviteActivity.this, mHandler, "分享成功",-1);
			 }
			isSMSShare=false;
		}
		
	}
	 
    /**
     * Created on the main thread, so every Business reply and dialog button code is handled here
     * on the UI thread.
     */
    Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
            // 邀请码设置获取成功
            case MsgTypes.GET_INVITATION_SET_SUCCESS:
            	progressDialogFinish();
               Map<String, String> map = (Map<String, String>) msg.obj;
               if(map!=null){
            	   
            	   String codeStyle=map.get("codeStyle");
            	   String requestCode=map.get("requestCode");
            	   String invalidTime=map.get("invalidTime");
            	   // share_content takes three arguments in order: link, code, expiry time.
            	   shareContent=String.format(getString(R.string.share_content), apkUrl,requestCode,invalidTime);
            	   wxShareContent="【齐鲁e家亲】邀请码"+requestCode+"，您的朋友在齐鲁e家亲等你哦！";
            	   // codeStyle "0" shows the fixed code with its expiry; any other value,
            	   // including a missing key, shows randomLinear without code text.
            	   if("0".equals(codeStyle)){
            		   singleLinear.setVisibility(View.VISIBLE);
            		   randomLinear.setVisibility(View.GONE);
            		   codeText.setText(String.format(getString(R.string.invite_code_hint), requestCode));
            		   overdueText.setText(String.format(getString(R.string.overdue_code_hint), invalidTime));
            	   }else{
            		  singleLinear.setVisibility(View.GONE);
            		  randomLinear.setVisibility(View.VISIBLE);
            	   }
               }
                break;
                
                case MsgTypes.GET_INVITATION_SET_FAILED:
                	progressDialogFinish();
           		 CustomToast.showToast(instance, (String) msg.obj, 1000);
                	break;
                	
                case MsgTypes.ADD_MEMBER_CODE_SUCCESS:
                	 progressDialogFinish();
                	 if(isRed){
                		 Utils.alertConfirmDialog(RegisterInviteActivity.this, mHandler,"分享成功", "确定","分享红包",669,-1);
                	 }else{
                		 Utils.alertInfoDialog(RegisterInviteActivity.this, mHandler, "分享成功",-1);
                	 }
                 break;
                 
                 case MsgTypes.ADD_MEMBER_CODE_FAILED:
                	 progressDialogFinish();
            		 CustomToast.showToast(instance, (String) msg.obj, 1000);
                 	break;
                 
                 // 分享红包活动信息获取成功
                 case MsgTypes.GET_REDBAG_SHARE_INFO_SUCCESS:
                 	 progressDialogFinish();
                 	try {
						JSONObject resultObject=(JSONObject)msg.obj;
						// Expects activityRelpy.activityList and copies every field of each entry
						// as a string; on a JSONException isRed and mShareInfoMap stay unchanged.
						resultObject=resultObject.getJSONObject("activityRelpy");
						JSONArray dataArray=resultObject.getJSONArray("activityList");
						List<Map<String, String>> infoList = new ArrayList<Map<String, String>>();
						for(int i=0;i<dataArray.length();i++){
			            	Map<String, String> lmItem = new HashMap<String, String>();
			            	final JSONObject loJsonObj = dataArray.getJSONObject(i);
			            	Iterator<String> loIterator = loJsonObj.keys();
			            	while (loIterator.hasNext()) {
			            		final String lsKey = loIterator.next();
			            		final String lsValue = loJsonObj.getString(lsKey);
			            		lmItem.put(lsKey, lsValue);
			            	}
			            	infoList.add(lmItem);
			            }
					
						if(infoList!=null&&infoList.size()>0){
							isRed=true;
							// Only the first activity is kept, even when the list holds several.
							mShareInfoMap=infoList.get(0);
							String imgUrl=mShareInfoMap.get("activityImgUrl");
							if(!TextUtils.isEmpty(imgUrl)){//下载分享红包图片
								mShareInfoMap.put("isDownOk", "0");
								// The file name joins actNo and the user number, e.g. actNo "A1"
								// and user "1001" give "A1_1001"; isDownOk starts at "0".
								mShareInfoMap.put("imageFileName", mShareInfoMap.get("actNo")+"_"+Utils.getUserNo(instance));
								Utils.downloadImgFile(imgUrl, mShareInfoMap.get("actNo")+"_"+Utils.getUserNo(instance), instance);
							}
						}
						
						
					} catch (JSONException e) {
						e.printStackTrace();
					}
                    break;
                    
                case MsgTypes.GET_REDBAG_SHARE_INFO_FAILED:
                 	progressDialogFinish();
                	break;
                	
                // 分享成功对话框中点了"分享红包"
                case 669:
					// The map passed is mShareInfoMap from the red-bag reply, which this branch
					// reaches only through the dialog shown when isRed is true.
					Utils.gotoActivity(RegisterInviteActivity.this,ShareRedBagActivity.class,true, mShareInfoMap);
					break;
                	
				case -1:
					finish();
					break;
					
					    // 图片验证码下载成功
					    case MsgTypes.DOWNLOAD_CCODE_FILE_SUCCESS : {
					        progressDialogFinish();
					        mIvCodeRefresh.setEnabled(true);
					        mIvCodeLoading.setVisibility(View.GONE);
					        mIvCodeImg.setVisibility(View.VISIBLE);
					        Map<String, String> map2 = (Map<String, String>) msg.obj;
					        // Shows the downloaded image from its local path, then keeps its id
					        // for the ensure button.
					        ImageLoader.getInstance().displayImage(map2.get("localImgPath"), mIvCodeImg);

					        tmpuuid = map2.get("tmpuuid");
					        break;
					    }
					    // 图片验证码下载失败
					    case MsgTypes.DOWNLOAD_CCODE_FILE_FAILED : {
					        progressDialogFinish();
					        mIvCodeRefresh.setEnabled(true);
					        mIvCodeLoading.setVisibility(View.GONE);
					        mIvCodeImg.setVisibility(View.VISIBLE);
					        // tmpuuid stays null after a failure, so submitting is blocked until a
					        // refresh succeeds.
					        mIvCodeImg.setImageDrawable(getResources().getDrawable(R.drawable.ll_img_code_fail));
					        CustomToast.showToast(mContext, (String) msg.obj, 1000);
					        break;
					    }
            }
        }
    };
    
    /**
     * Receives String events on the main thread; only "shareOk" shows the dialog, but any String
     * event arriving while isCurrentShare is set clears the flag.
     */
    public void onEventMainThread(String mes) {
    	if(isCurrentShare){        
	    	if("shareOk".equals(mes)){
				 if(isRed){
					 Utils.alertConfirmDialog(RegisterInviteActivity.this, mHandler,"分享成功", "确定","分享红包",669,-1);
				 }else{
					 Utils.alertInfoDialog(RegisterInviteActivity.this, mHandler, "分享成功",-1);
				 }
	    	}
	    	isCurrentShare=false;
    	}
    }

	/**
	 * Both requests share one progress dialog, which the first reply to arrive dismisses.
	 */
	private void initData() {
		showProgressDialog();
		Business.getInvitationSetByCommNo(instance, mHandler);
		Business.shareRedBagInfo(instance, mHandler, "", "1", "");
	}
	private void showProgressDialog(){
        // ProgressDialog.show creates a new dialog each call and this field keeps only the latest.
        moProgressLoading = ProgressDialog.show(instance, null, "正在加载...");
    }
	private void progressDialogFinish() {
        if (moProgressLoading != null && moProgressLoading.isShowing()) {
            moProgressLoading.dismiss();
            moProgressLoading = null;
        }
    }
	@Override
	public void onDestroy() {
		super.onDestroy();
	    // Releases the WeChat registration and the EventBus subscription made during creation.
	    api.unregisterApp();
	    EventBus.getDefault().unregister(this);
	}
	  
}

/*
 * Shows a share screen for a fixed download link. The link can go out through WeChat chat, WeChat
 * Moments, the system SMS app or the clipboard, or by a server-sent SMS invite to a phone number,
 * guarded by an image captcha. onCreate registers with the WeChat SDK and EventBus, builds the
 * views, and starts two requests through Business: red-bag activity info and a captcha image,
 * whose results arrive as messages in mHandler. Once activity info arrives, isRed makes each
 * success dialog offer a button that posts 669 back to mHandler, which opens ShareRedBagActivity
 * with mShareInfoMap. Dialog choices posting -1 close the screen, and WeChat results arrive as
 * EventBus string events.
 */
package com.zalneno.community;

import android.app.ProgressDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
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
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShareActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * WeChat API handle created in regToWx, used by both WeChat share cases and unregistered in
	 * onDestroy.
	 */
	private IWXAPI api;
	/**
	 * 微信
	 */
	private LinearLayout mLlWChat;
	
	/**
	 * 朋友圈
	 */
	private LinearLayout mLlFriend;
	
	/**
	 * 微博
	 */
	private LinearLayout mLlWB;
	
	/**
	 * 短信
	 */
	private LinearLayout mLlSms;
	
	/**
	 * 复制
	 */
	private LinearLayout mLlCopy;
	private LinearLayout shareOthersLinear;
	private RelativeLayout shareSmsLinear;
	private TextView titleText,codeShareText,smsShareText;
	private Button ensureBtn;
	private EditText phoneEdit;
	
	/**
	 * Link carried by every share path: the WeChat webpage object, the SMS body and the clipboard
	 * text.
	 */
	private String apkUrl = "http://share-host.example:9081/sqjr/community.html";
	/**
	 * Intent extra read in onCreate; only the value "1" makes operateLinear visible, otherwise it
	 * keeps its layout visibility.
	 */
	private String isSwitch = "";
	private LinearLayout operateLinear;
	/**
	 * Becomes true once the activity list holds at least one entry; it then picks the confirm
	 * dialog with a red-bag button instead of the plain info dialog.
	 */
	private boolean isRed = false;
	/**
	 * When true at resume time, onResume shows the share-success dialog and clears the flag so it
	 * shows once.
	 */
	private boolean isSMSShare = false;
	/**
	 * Set when a WeChat option is tapped, even if WeChat is not installed, and cleared by the next
	 * String event, so only that first event can raise a dialog.
	 */
	private boolean isCurrentShare = false;
	/**
	 * First entry of the activity list, extended with isDownOk and imageFileName, and handed to
	 * ShareRedBagActivity.
	 */
	private Map<String, String> mShareInfoMap;
	
	//图片验证码
	private ImageView mIvCodeRefresh;  // 刷新图标
	private ImageView mIvCodeImg;     // 图片验证码
	private ImageView mIvCodeLoading;  // 加载图标
	private EditText  mEtCodeImg;     // 验证码输入
	ProgressDialog moProgressLoading;
	/**
	 * Null while a captcha image loads; set only from a successful download, and the confirm
	 * button refuses to send while it is empty.
	 */
	private String tmpuuid;// 验证码uuid
	
	private Context mContext;
	/**
	 * Uses mContext, so it must run after onCreate assigns it.
	 */
	private void regToWx() {

		// 通过WXAPIFactory工厂，获取IWXAPI的实例
		api = WXAPIFactory.createWXAPI(mContext, "YOUR_WX_APP_ID", true);
		// 将该app注册到微信
		api.registerApp("YOUR_WX_APP_ID");
	}

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		// Read before the views exist and applied after initView, once operateLinear has been
		// looked up.
		isSwitch = getIntent().getStringExtra("isSwitch");
		setContentView(R.layout.activity_share);
		mContext = this;
		regToWx();
		initView();
		setListener();
		if ("1".equals(isSwitch)) {
			operateLinear.setVisibility(View.VISIBLE);
		}
		// Subscribes onEventMainThread to String events; the matching unregister is in onDestroy.
		EventBus.getDefault().register(this);
		getNetData();
	}
	
	/**
	 * 获取网络数据
	 */
	private void getNetData() {
		codeRefresh();	
	}

	/**
	 * 验证码刷新
	 */
	private void codeRefresh() {
		// Drops the uuid of the old image so a code typed for it cannot be paired with the next
		// image.
		tmpuuid = null;
		//清空验证码输入框
		 mEtCodeImg.setText("");
		// 刷新按钮、加载动画、取消刷新按钮
		mIvCodeRefresh.setEnabled(false);
		mIvCodeLoading.setVisibility(View.VISIBLE);
		// Loading icon replaces the image until either download message restores it.
		mIvCodeImg.setVisibility(View.GONE);
		// 下载新的验证图片
		Business.downloadCodeImgFile(mContext,mHandler);
	}
	@Override
	public void onClick(View v) {
		String phone="";
		switch (v.getId()) {
		// 确认
		case R.id.ensureBtn:
			// Checks run in order: empty phone, phone format, then captcha length and uuid; only
			// when all pass is a dialog shown and the request sent.
			phone = phoneEdit.getText().toString().trim();
			if (StringUtils.isEmpty(phone)) {
				CustomToast.showToast(mContext, "被邀请人手机号不能为空", 1000);
			} else if (!StringUtils.isMobileNO(phone)) {
				CustomToast.showToast(mContext, "输入手机号格式不正确", 1000);
			} else {
				String ccode = mEtCodeImg.getText().toString();
				// A code of fewer than four characters, e.g. "ab3", or a missing uuid stops here
				// without a request.
				if (ccode.length() < 4 || Utils.isStrEmpty(tmpuuid)) {
					CustomToast.showToast(mContext, "请按照图片输入字母或数字", 1000);
					return;
				}
				showProgressDialog();
				// Result comes back to mHandler as SEND_SMS_SHARE_SUCCESS or
				// SEND_SMS_SHARE_FAILED, both of which close the progress dialog.
				Business.sendSmsShare(mContext, mHandler, phone, tmpuuid, Utils.setCcode(ccode));
			}
			break;
		// The two tabs swap which panel is visible; the active tab label turns orange and the
		// other gray.
		case R.id.codeShareText: 
			shareOthersLinear.setVisibility(View.VISIBLE);
			shareSmsLinear.setVisibility(View.GONE);
			codeShareText.setTextColor(getResources().getColor(R.color.orange));
			smsShareText.setTextColor(getResources().getColor(R.color.gray));
			break;
		case R.id.smsShareText: 
			shareOthersLinear.setVisibility(View.GONE);
			shareSmsLinear.setVisibility(View.VISIBLE);
			smsShareText.setTextColor(getResources().getColor(R.color.orange));
			codeShareText.setTextColor(getResources().getColor(R.color.gray));
			break;
		// 微信
		case R.id.share_ll_wchat:
			// Raised before the install check, so a later String event is still consumed even when
			// nothing was sent.
			isCurrentShare = true;
			if (api.isWXAppInstalled()) {
				WXWebpageObject webpage = new WXWebpageObject();
				webpage.webpageUrl = apkUrl;
				WXMediaMessage msg = new WXMediaMessage(webpage);
				msg.description = "欢迎使用齐鲁e家亲";
				Bitmap thumb = BitmapFactory.decodeResource(getResources(),
						R.drawable.share_logo);
				msg.thumbData = Utils.bmpToByteArray(thumb, true);

				SendMessageToWX.Req req = new SendMessageToWX.Req();
				// Current time in milliseconds serves as the request's transaction id.
				req.transaction = String.valueOf(System.currentTimeMillis());
				req.message = msg;
				// 分享到微信（0）、微信朋友圈（1）、微信收藏（2）
				req.scene = 0;
				api.sendReq(req);
			} else {
				CustomToast.showToast(mContext, "未检测到微信", 1000);
			}

			break;
		// 朋友圈
		case R.id.share_ll_firend:
			isCurrentShare = true;
			if (api.isWXAppInstalled()) {
				// 检测微信版本支持分享朋友圈是否支持
				if (api.getWXAppSupportAPI() >= 0x21020001) {
					WXWebpageObject webpage = new WXWebpageObject();
					webpage.webpageUrl = apkUrl;
					WXMediaMessage msg = new WXMediaMessage(webpage);
					msg.title = "欢迎使用齐鲁e家亲";
					Bitmap thumb = BitmapFactory.decodeResource(getResources(),
							R.drawable.share_logo);
					 msg.thumbData = Utils.bmpToByteArray(thumb, true);
					 
					SendMessageToWX.Req req = new SendMessageToWX.Req();
					req.transaction = String.valueOf(System.currentTimeMillis());
					req.message = msg;
					// 分享到微信（0）、微信朋友圈（1）、微信收藏（2）
					req.scene = 1;
					api.sendReq(req);
				} else {
					CustomToast.showToast(mContext, "微信版本过低", 1000);
				}
			} else {
				CustomToast.showToast(mContext, "未检测到微信", 1000);
			}

			break;
		case R.id.share_ll_msg:
			 // An smsto: URI with no number opens the SMS composer with only the body filled; the
			 // user chooses the recipient.
			 Uri smsToUri = Uri.parse("smsto:");
		      Intent intent = new Intent(android.content.Intent.ACTION_SENDTO, smsToUri);
		      intent.putExtra("sms_body", "下载地址:"+apkUrl);
		      startActivity(intent);
			break;
		case R.id.share_ll_copy:
			//复制字符串到粘贴板
			 ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE); 
			 cmb.setText(apkUrl);
			 CustomToast.showToast(mContext, "已经复制到剪贴板", 1000);
			break;
		default:
			break;
		}
	}
	/**
	 * Replaces the stored reference each time; progressDialogFinish dismisses only the most recent
	 * dialog.
	 */
	private void showProgressDialog(){
		moProgressLoading = ProgressDialog.show(mContext, null, "正在加载...");
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Shows the same success dialog as the SMS and WeChat paths, chosen by isRed.
		if(isSMSShare){
			if(isRed){
				Utils.alertConfirmDialog(this, mHandler, "分享成功", "确定",
						"分享红包", 669, -1);
			}else{
				Utils.alertInfoDialog(this, mHandler, "分享成功",-1);
			}
			isSMSShare=false;
		}
		
	}
	/**
	 * Called by EventBus on the main thread for each posted String; only "shareOk" raises a
	 * dialog, and any other string while the flag is set just clears it.
	 */
	public void onEventMainThread(String event) {
		if(isCurrentShare){
			if ("shareOk".equals(event)) {
				if (isRed) {
					Utils.alertConfirmDialog(this, mHandler, "分享成功", "确定",
							"分享红包", 669, -1);
				} else {
					Utils.alertInfoDialog(this, mHandler, "分享成功", -1);
				}
			}
			isCurrentShare=false;
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// 将该app从微信中注销
		api.unregisterApp();
		EventBus.getDefault().unregister(this);
	}

	/**
	 * Receives Business results plus the dialog codes 669 and -1 that the success dialogs post
	 * back.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 短信分享失败
			case MsgTypes.SEND_SMS_SHARE_FAILED:
				progressDialogFinish();
				CustomToast.showToast(mContext, (String) msg.obj, 1000);
				
				break;
			// 提示信息
			case -1:
				finish();
				break;
			// 提示红包
			case 669:
				Utils.gotoActivity(ShareActivity.this, ShareRedBagActivity.class, true,mShareInfoMap);
				break;
			// 红包活动信息
			case MsgTypes.GET_REDBAG_SHARE_INFO_SUCCESS:
				progressDialogFinish();
				try {
					JSONObject resultObject = (JSONObject) msg.obj;
					// Expects activityRelpy.activityList; a JSONException leaves isRed false and
					// mShareInfoMap unset.
					resultObject = resultObject
							.getJSONObject("activityRelpy");
					JSONArray dataArray = resultObject
							.getJSONArray("activityList");
					ArrayList<Map<String, String>> newList = new ArrayList<Map<String, String>>();
					for (int i = 0; i < dataArray.length(); i++) {
						Map<String, String> lmItem = new HashMap<String, String>();
						JSONObject loJsonObj = dataArray.getJSONObject(i);
						Iterator<String> loIterator = loJsonObj.keys();

						while (loIterator.hasNext()) {
							String lsKey = loIterator.next();
							// getString turns every value, numbers included, into text, so the map
							// holds strings only.
							String lsValue = loJsonObj.getString(lsKey);
							lmItem.put(lsKey, lsValue);
						}
						newList.add(lmItem);
					}
					// Only the first activity is used; an empty list leaves isRed false.
					if(newList!=null && newList.size()>0){
						isRed=true;
						mShareInfoMap = newList.get(0);
						String imgUrl = mShareInfoMap.get("activityImgUrl");
						if(!TextUtils.isEmpty(imgUrl)){
							// isDownOk is set to "0" before the download starts; the file name is
							// actNo and user number joined by an underscore, e.g. "A1" and "U9"
							// give "A1_U9".
							mShareInfoMap.put("isDownOk", "0");
							mShareInfoMap.put("imageFileName", mShareInfoMap.get("actNo")+"_"+Utils.getUserNo(mContext));
							Utils.downloadImgFile(imgUrl,  mShareInfoMap.get("actNo")+"_"+Utils.getUserNo(mContext), mContext);
						}
					}
					
					break;
				} catch (JSONException e) {
					e.printStackTrace();
					break;
				}
			// 红包活动信息获取失败
			case MsgTypes.GET_REDBAG_SHARE_INFO_FAILED:
				progressDialogFinish();
				break;
				// 短信分享成功
			case MsgTypes.SEND_SMS_SHARE_SUCCESS:
				progressDialogFinish();
				if(isRed){
					Utils.alertConfirmDialog(ShareActivity.this, mHandler, "分享成功", "确定", "分享红包", 669, -1);
				}else{
					Utils.alertInfoDialog(ShareActivity.this, mHandler, "分享成功", -1);
				}
				break;
			// 验证码下载成功
			case MsgTypes.DOWNLOAD_CCODE_FILE_SUCCESS:
				// 销毁加载动画
				progressDialogFinish();
				// 设置刷新图标可点击、显示验证码、隐藏加载图标
				mIvCodeRefresh.setEnabled(true);
				mIvCodeLoading.setVisibility(View.GONE);
				mIvCodeImg.setVisibility(View.VISIBLE);
				Map<String, String> imageMap = (Map<String, String>) msg.obj;
				// 显示验证图片
				ImageLoader.getInstance().displayImage(imageMap.get("localImgPath"), mIvCodeImg);
				// Stored only after the image is shown, which lets the confirm check pass.
				tmpuuid = imageMap.get("tmpuuid");
				break;
			// 验证码下载失败
			case MsgTypes.DOWNLOAD_CCODE_FILE_FAILED:
				// 销毁加载动画
				progressDialogFinish();
				// 设置刷新图标可点击、显示验证码、隐藏加载图标
				mIvCodeRefresh.setEnabled(true);
				mIvCodeLoading.setVisibility(View.GONE);
				mIvCodeImg.setVisibility(View.VISIBLE);
				// On failure tmpuuid stays null, so sending is refused until a refresh succeeds.
				mIvCodeImg.setImageDrawable(getResources()
						.getDrawable(R.drawable.ll_img_code_fail));
				CustomToast.showToast(mContext, (String)msg.obj, 1000);
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Nulling the reference after dismiss makes a second call a no-op.
	 */
	private void progressDialogFinish(){
		if (moProgressLoading != null && moProgressLoading.isShowing()) {
			moProgressLoading.dismiss();	
			moProgressLoading = null;
		}
	}

	private void setListener() {
		mLlWChat.setOnClickListener(this);
		mLlWB.setOnClickListener(this);
		mLlFriend.setOnClickListener(this);
		mLlSms.setOnClickListener(this);
		mLlCopy.setOnClickListener(this);
		codeShareText.setOnClickListener(this);
		smsShareText.setOnClickListener(this);
		ensureBtn.setOnClickListener(this);
		// 验证码刷新
		mIvCodeRefresh.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Ignores rapid repeat taps so overlapping captcha downloads are not started.
				if(!Utils.isFastDoubleClick()) {
					codeRefresh();
				}
			}
		});
	}

	private void initView() {
		mIvCodeRefresh = (ImageView)findViewById(R.id.ll_img_code_iv_refresh);
		mIvCodeImg = (ImageView)findViewById(R.id.ll_img_code_iv_img);
		mIvCodeLoading = (ImageView)findViewById(R.id.ll_img_code_iv_loading);
		mEtCodeImg = (EditText)findViewById(R.id.ll_img_code_et_code);
		
		// 当前页面打开时初始化Loading图标
		AnimationDrawable anim = (AnimationDrawable)mIvCodeLoading.getDrawable();
		if(!anim.isRunning()) {
			anim.start();
		}
		mLlWChat = (LinearLayout) findViewById(R.id.share_ll_wchat);
		mLlFriend = (LinearLayout) findViewById(R.id.share_ll_firend);
		mLlWB = (LinearLayout) findViewById(R.id.share_ll_wb);
		mLlSms = (LinearLayout) findViewById(R.id.share_ll_msg);
		mLlCopy = (LinearLayout) findViewById(R.id.share_ll_copy);
		operateLinear = (LinearLayout) findViewById(R.id.operateLinear);
		shareOthersLinear = (LinearLayout) findViewById(R.id.shareOthersLinear);
		shareSmsLinear = (RelativeLayout) findViewById(R.id.shareSmsLinear);
		titleText = (TextView) findViewById(R.id.titleText);
		codeShareText = (TextView) findViewById(R.id.codeShareText);
		smsShareText = (TextView) findViewById(R.id.smsShareText);
		ensureBtn = (Button) findViewById(R.id.ensureBtn);
		phoneEdit = (EditText) findViewById(R.id.phoneEdit);
		// This dialog is closed by whichever handler message calls progressDialogFinish first,
		// red-bag or captcha result.
		showProgressDialog();
		Business.shareRedBagInfo(mContext, mHandler, "", "1", "");
	}
}

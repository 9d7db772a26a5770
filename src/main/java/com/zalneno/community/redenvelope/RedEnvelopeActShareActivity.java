/*
 * Shares an activity link through WeChat chat, WeChat timeline, SMS or the clipboard, with a
 * single onClick dispatching on the clicked view's id. The link starts from a built-in default and
 * is replaced by an intent extra when one is present. onCreate sets mContext before registering
 * with the WeChat SDK, because registration reads it, and onDestroy unregisters.
 */
package com.zalneno.community.redenvelope;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import com.zalneno.community.BaseActivity;
import com.zalneno.community.R;
import com.zalneno.community.common.CustomToast;
import com.zalneno.community.common.Utils;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class RedEnvelopeActShareActivity extends BaseActivity implements
		View.OnClickListener {
	private String actPath = "http://www.baidu.com";
	private Context mContext;
	private IWXAPI api;
	private LinearLayout mLlWChat, mLlFriend, mLlWB, mLlSms, mLlCopy;

	private void regToWx() {
		// 通过WXAPIFactory工厂，获取IWXAPI的实例
		api = WXAPIFactory.createWXAPI(mContext, "YOUR_WX_APP_ID", true);
		// 将应用的appId注册到微信
		api.registerApp("YOUR_WX_APP_ID");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_redenvelope_act_share);
		mContext = this;
		getActPath();
		regToWx();
		initView();
		setListener();
	}

	/**
	 * Only a non-empty extra under the key "网址" replaces the default link. A missing intent or an
	 * empty extra keeps the default.
	 */
	private void getActPath() {
		Intent intent = getIntent();
		if (intent != null) {
			String path = intent.getStringExtra("网址");
			if (!TextUtils.isEmpty(path)) {
				actPath = path;
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.act_share_ll_wchat:
			// Each failed check shows a toast and breaks out of the switch, so nothing is sent
			// unless WeChat is installed and supports the API.
			if (!api.isWXAppInstalled()) {
				CustomToast.showToast(mContext, "未检测到微信", 1000);
				break;
			} else if (!api.isWXAppSupportAPI()) {
				CustomToast.showToast(mContext, "微信版本过低", 1000);
				break;
			}
			WXWebpageObject webpage = new WXWebpageObject();
			webpage.webpageUrl = actPath;
			WXMediaMessage msg = new WXMediaMessage(webpage);
			msg.description = "欢迎使用齐鲁e家亲";
			msg.thumbData = Utils.bmpToByteArray(BitmapFactory.decodeResource(getResources(),
					R.drawable.share_logo), true);
			SendMessageToWX.Req req = new SendMessageToWX.Req();
			// The current time in milliseconds serves as the transaction id that tags this
			// request.
			req.transaction = String.valueOf(System.currentTimeMillis());
			req.message = msg;
			// The session scene targets a single chat, unlike the timeline scene used below.
			req.scene = SendMessageToWX.Req.WXSceneSession;
			api.sendReq(req);
			break;
		case R.id.act_share_ll_firend:
			if (!api.isWXAppInstalled()) {
				CustomToast.showToast(mContext, "未检测到微信", 1000);
				break;
			} else if (!api.isWXAppSupportAPI()) {
				CustomToast.showToast(mContext, "微信版本过低", 1000);
				break;
			} else if (api.getWXAppSupportAPI() < 0x21020001) {
				CustomToast.showToast(mContext, "微信版本过低", 1000);
				break;
			}
			WXWebpageObject webpage1 = new WXWebpageObject();
			webpage1.webpageUrl = actPath;
			WXMediaMessage msg1 = new WXMediaMessage(webpage1);
			// This message sets a title, whereas the chat share sets a description.
			msg1.title = "欢迎使用齐鲁e家亲";
			msg1.thumbData = Utils.bmpToByteArray(BitmapFactory.decodeResource(getResources(),
					R.drawable.share_logo), true);
			SendMessageToWX.Req req1 = new SendMessageToWX.Req();
			req1.transaction = String.valueOf(System.currentTimeMillis());
			req1.message = msg1;
			req1.scene = SendMessageToWX.Req.WXSceneTimeline;
			api.sendReq(req1);
			break;
		case R.id.act_share_ll_msg:
			// An smsto: URI with no recipient opens a message composer with the body filled in and
			// the recipient left for the user to choose.
			Uri smsToUri = Uri.parse("smsto:");
			Intent intent = new Intent(Intent.ACTION_SENDTO, smsToUri);
			intent.putExtra("sms_body", "活动地址:" + actPath);
			startActivity(intent);
			break;
		case R.id.act_share_ll_copy:// 获取剪切板管理器
			ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
			// Replaces the clipboard content with the plain link, then confirms with a toast.
			cmb.setText(actPath);
			CustomToast.showToast(mContext, "已经复制到剪贴板", 1000);
			break;
		default:
			break;
		}
	}

	private void setListener() {
		mLlWChat.setOnClickListener(this);
		mLlWB.setOnClickListener(this);
		mLlFriend.setOnClickListener(this);
		mLlSms.setOnClickListener(this);
		mLlCopy.setOnClickListener(this);
	}

	private void initView() {
		mLlWChat = (LinearLayout) findViewById(R.id.act_share_ll_wchat);
		mLlFriend = (LinearLayout) findViewById(R.id.act_share_ll_firend);
		mLlWB = (LinearLayout) findViewById(R.id.act_share_ll_wb);
		mLlSms = (LinearLayout) findViewById(R.id.act_share_ll_msg);
		mLlCopy = (LinearLayout) findViewById(R.id.act_share_ll_copy);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with regToWx in onCreate to release the SDK registration.
		api.unregisterApp();
	}

}

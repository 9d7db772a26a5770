/*
 * Offers four ways to share an activity link built from Consts.RESOURCES_URL plus the
 * "activityUrl" extra: a WeChat chat message, a WeChat Moments post, a clipboard copy and a
 * prefilled SMS. onCreate registers the WeChat API before attaching listeners, because both WeChat
 * buttons call api; onDestroy unregisters it. Title, description and thumbnail come from intent
 * extras whose keys match the ones ShareRedBagTipActivity stores in the map it passes here. The
 * back key routes by the "userType" extra.
 */
package com.zalneno.community.shareredbag;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import com.zalneno.community.BaseActivity;
import com.zalneno.community.MainFragmentActivity;
import com.zalneno.community.ModifyDefalutRoomActivity;
import com.zalneno.community.R;
import com.zalneno.community.common.Consts;
import com.zalneno.community.common.CustomToast;
import com.zalneno.community.common.Utils;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.Map;

public class ShareRedBagActivity extends BaseActivity {
	private Context mContext;
	private Button mBtnHaoyou;
	private Button mBtnQuanzi;
	private Button mBtnCopy;
	private Button mBtnMsg;
	/**
	 * Set in regToWx during onCreate. Every WeChat button and onDestroy use it without a null
	 * check.
	 */
	private IWXAPI api;
	
	private void regToWx(){  
       api = WXAPIFactory.createWXAPI(mContext, "YOUR_WECHAT_APP_ID", true);  
       api.registerApp("YOUR_WECHAT_APP_ID");
	} 
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share_red_bag);
		mContext=this;
		
		regToWx();
		initView();
		setListener();
	}

	private void setListener() {
		//点击分享到好友
		mBtnHaoyou.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Returns early with a toast when WeChat is not installed, before any bitmap work.
				if(!api.isWXAppInstalled()){
					CustomToast.showToast(mContext, "未检测到微信", 1000);
					return;
				}
					
				//初始化一个 WXWebpageObject 对象
				WXWebpageObject webpage = new WXWebpageObject();
				webpage.webpageUrl = Consts.RESOURCES_URL+getIntent().getStringExtra("activityUrl");
				//用 对象 初始化一个WXMediaMessage 对象
				WXMediaMessage msg = new WXMediaMessage(webpage);

				// isDownOk "1" is set by the tip screen when its image download succeeds; then the
				// file IMG_PATH/imageFileName.png is used. Any other value, including a missing
				// extra, falls back to the bundled share_logo.
				if("1".equals( getIntent().getStringExtra("isDownOk")) ){//如果图片下载完成，加载该图片
					Bitmap thumb = BitmapFactory.decodeFile(Consts.IMG_PATH+"/"+getIntent().getStringExtra("imageFileName")+".png");
					msg.thumbData = Utils.bmpToByteArray(thumb, true);
				}else{//如果没有下载完成，加载已投入apk的图片
					Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.drawable.share_logo);
					msg.thumbData = Utils.bmpToByteArray(thumb, true);
				}
				
				msg.description = getIntent().getStringExtra("actDesc");
				msg.title = getIntent().getStringExtra("actName");

				SendMessageToWX.Req req = new SendMessageToWX.Req();
				// A timestamp string identifies this request.
				req.transaction = String.valueOf(System.currentTimeMillis());
				req.message = msg;
				// WXSceneSession sends to a chat. The Moments button below uses WXSceneTimeline
				// and sets no description.
				req.scene = SendMessageToWX.Req.WXSceneSession;

				api.sendReq(req);
				
			}
		});
		
		//点击分享到朋友圈
		mBtnQuanzi.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(!api.isWXAppInstalled()){
					CustomToast.showToast(mContext, "未检测到微信", 1000);
					return;
				}
				
				// Moments sharing also requires getWXAppSupportAPI() to be at least 0x21020001; a
				// lower value stops with a toast.
				int wxSdkVersion = api.getWXAppSupportAPI();  
                if( wxSdkVersion < 0x21020001 ){ 
                	CustomToast.showToast(mContext, "微信版本过低", 1000);
                    return;
                }
                
                //初始化一个 WXWebpageObject 对象
				WXWebpageObject webpage = new WXWebpageObject();
				webpage.webpageUrl = Consts.RESOURCES_URL+getIntent().getStringExtra("activityUrl");
				//用 对象 初始化一个WXMediaMessage 对象
				WXMediaMessage msg = new WXMediaMessage(webpage);

				if("1".equals(getIntent().getStringExtra("isDownOk"))){
					Bitmap thumb = BitmapFactory.decodeFile(Consts.IMG_PATH+"/"+getIntent().getStringExtra("imageFileName")+".png");
					msg.thumbData = Utils.bmpToByteArray(thumb, true);
				}else{
					Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.drawable.share_logo);
					msg.thumbData = Utils.bmpToByteArray(thumb, true);
				}
				
				msg.title = getIntent().getStringExtra("actName");

				SendMessageToWX.Req req = new SendMessageToWX.Req();
				req.transaction = String.valueOf(System.currentTimeMillis());
				req.message = msg;
				req.scene = SendMessageToWX.Req.WXSceneTimeline;
				api.sendReq(req);
			}
		});
		
		//点击复制链接
		mBtnCopy.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);  
				// Copies the same URL that the WeChat buttons send.
				cmb.setText(Consts.RESOURCES_URL+getIntent().getStringExtra("activityUrl"));  
				
				CustomToast.showToast(mContext, "已经复制到剪贴板", 1000);
			}
		});
		
		//点击短信推荐
		mBtnMsg.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// An smsto: URI with no number opens the SMS app, leaving the recipient to the
				// user, with the link appended to a fixed message body.
				Uri smsToUri = Uri.parse("smsto:");
				Intent intent = new Intent(Intent.ACTION_SENDTO, smsToUri);
				intent.putExtra("sms_body", "【幸福社区】送福利！新用户红包拿到手软！ 速速戳这里"+Consts.RESOURCES_URL+getIntent().getStringExtra("activityUrl"));
				startActivity(intent);
			}
		});
	}

	private void initView() {
		mBtnHaoyou = (Button) findViewById(R.id.share_redbag_btn_haoyou);
		mBtnQuanzi = (Button) findViewById(R.id.share_redbag_btn_quanzi);
		mBtnCopy = (Button) findViewById(R.id.share_redbag_btn_copy);
		mBtnMsg = (Button) findViewById(R.id.share_redbag_btn_msg);
	}
	
	
	

	public void onDestroy() {
		super.onDestroy();
		api.unregisterApp();
	};
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the back key is handled. userType "0" opens ModifyDefalutRoomActivity with whoOpen
		// "0", any other non-empty value opens MainFragmentActivity, and a missing userType
		// finishes this screen.
		if(keyCode==KeyEvent.KEYCODE_BACK){
			String userType = getIntent().getStringExtra("userType");
			
			if(!TextUtils.isEmpty(userType)){//userType为"0"表示新用户
				if("0".equals(userType)){
					Map<String, String> sendMap = new HashMap<String, String>();
					sendMap.put("whoOpen", "0");
					
					Utils.gotoActivity(this, ModifyDefalutRoomActivity.class, true, sendMap);
				}else{
					Utils.gotoActivity(this, MainFragmentActivity.class, true, null);
				}
			}else{
				finish();
			}
		}
		return false;
	}

}

/*
 * Receives the result of a share made through the WeChat open SDK and shows a toast for each
 * outcome. onCreate stores the context, creates the IWXAPI and lets it hand the launching intent
 * to onReq or onResp, then finishes the activity. A successful share also posts the string
 * "shareOk" on the default EventBus so subscribers can react; other error codes give no toast.
 */
package com.zalneno.community.wxapi;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.zalneno.community.common.CustomToast;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import de.greenrobot.event.EventBus;

public class WXEntryActivity extends Activity implements
		IWXAPIEventHandler {

	// IWXAPI 是第三方app和微信通信的openapi接口
	private IWXAPI api;
	private Context mContext;
	private void regToWx() {
		// 通过WXAPIFactory工厂，获取IWXAPI的实例
		api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", true);
		api.handleIntent(getIntent(), this);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set before regToWx, because onResp needs a context for its toasts.
		mContext = this;
		regToWx();
		
		this.finish();
	}

	@Override
	public void onReq(BaseReq req) {
		
	}

	@Override
	public void onResp(BaseResp resp) {
		switch(resp.errCode){
		case BaseResp.ErrCode.ERR_AUTH_DENIED:
			CustomToast.showToast(mContext,"分享失败",1000);
			break;
		case BaseResp.ErrCode.ERR_USER_CANCEL:
		    CustomToast.showToast(mContext,"取消分享",1000);
			break;
		case BaseResp.ErrCode.ERR_OK:
			CustomToast.showToast(mContext,"分享成功",1000);
			EventBus.getDefault().post("shareOk");
			break;
		}
	}

}

/*
 * Builds and sends a share post for a goods item or a shop, using the "type", "content", "url",
 * "no" and "shopNo" extras it was started with. Tapping share opens a progress dialog and asks
 * Business.checkHouseAuth whether the user may post. Every reply comes back as a message to
 * mHandler: on success the post is sent with the saved community number, and on failure
 * ShareShopOrGoodsSelectCommActivity is opened for a result. onActivityResult then sends the same
 * post with the community picked there. Post results show a toast or a dialog, and the dialog's -1
 * code maps to the case that closes the page.
 */
package com.zalneno.community;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalneno.community.common.Business;
import com.zalneno.community.common.CustomToast;
import com.zalneno.community.common.MsgTypes;
import com.zalneno.community.common.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

/**
 * 商品分享、店铺分享／新增页面
 */
public class ShareShopOrGoodsActivity extends BaseActivity{
	private Context mContext;
	private Handler mHandler;  
	private TextView mTvNum;	//字数
	private EditText mEtContent; //编辑内容
	private TextView mTvContent; //文字内容
	private ImageView mIvImage; //图片内容
	private TextView mTvTitle;	//标题
    private ProgressDialog moProgressLoading;//加载框
    private Button mBtnShare;//分享
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share_shop_or_goods);
		mContext = this;
		setHandler();
		initView();
		setListener();
	}
	
    /**
     * Request code for the community picker, matched again in onActivityResult to recognise its
     * reply.
     */
    private final static int UPDATE_COMMNO = 100;
	private void setHandler() {
		mHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				// The user may post in the current community, so the post goes out at once with
				// the community from Utils.getCommNo; the dialog opened on click stays up until
				// the post result arrives.
				case MsgTypes.CHECK_HOUSE_AUTH_SUCCESS://新增-添加商品分享帖子
					Business.addShareShopOrGoodsPost(mContext, mHandler, mEtContent.getText().toString(), 
							getIntent().getStringExtra("no"), getIntent().getStringExtra("type"), 
							Utils.getCommNo(mContext), getIntent().getStringExtra("shopNo"));
					break;
				case MsgTypes.ADD_ZHUANFA_POST_SUCCESS:
					progressDialogFinish();
					// -1 is the same what-code the last case of this switch answers with finish().
					Utils.alertInfoDialog(ShareShopOrGoodsActivity.this, mHandler, "分享成功", -1);
					break;
				case MsgTypes.CHECK_HOUSE_AUTH_FAILED://需先选择社区
					progressDialogFinish();
					// The dialog is closed before the picker opens, and the post is retried in
					// onActivityResult with the community chosen there.
					Utils.gotoActivityForResult(ShareShopOrGoodsActivity.this, ShareShopOrGoodsSelectCommActivity.class, null, UPDATE_COMMNO);
					break;
				case MsgTypes.ADD_ZHUANFA_POST_FAILED:
					progressDialogFinish();
					String sErrInfo = (String)msg.obj;
					if (!TextUtils.isEmpty(sErrInfo)) {
						// Errors containing "frozen" or "taken off sale" get a dialog bound to the
						// closing code -1; any other error is only a toast, so the page stays open
						// for another try.
						if (sErrInfo.contains("冻结") || sErrInfo.contains("下架")) {
							Utils.alertInfoDialog(ShareShopOrGoodsActivity.this, mHandler, sErrInfo, -1);
						}else {
							CustomToast.showToast(mContext, sErrInfo, 1000);
						}
					}else {
						CustomToast.showToast(mContext, "分享失败", 1000);
					}
					break;
				// -1 is not a MsgTypes value; in this class it only reaches the handler through
				// the alertInfoDialog calls above.
				case -1://关闭页面
					finish();
					break;
				}
			}
		};
		
	}
	
	 /**
     * 选择社区结果接收
     */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled picker leaves the page as it is and sends nothing, with no dialog showing
		// because the auth-failed case already closed it.
		if(resultCode != RESULT_OK){   // 返回错误!
			return;
		}
		if (data == null) {
			return;
		}
		switch (requestCode) {
		case UPDATE_COMMNO:
			String commNo = data.getStringExtra("commNo");
			//发新帖
			showProgressDialog("正在加载...");
			Business.addShareShopOrGoodsPost(mContext, mHandler, mEtContent.getText().toString(), 
					getIntent().getStringExtra("no"), getIntent().getStringExtra("type"), 
					commNo, getIntent().getStringExtra("shopNo"));
			break;
		}
	}
	
	
	private void setListener() {
		// Ties the edit box to the count label, with 500 given as the limit.
		Utils.setTextWatcher(mContext, mEtContent, mTvNum, 500);
		mBtnShare.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Filters a rapid second tap so one press starts only one auth check and one
				// dialog.
				if (!Utils.isFastDoubleClick()) {
					showProgressDialog("正在加载...");
					//判断是否有发帖权限
					Business.checkHouseAuth(mContext, mHandler);
				}
			}
		});
	}

	private void initView() {
		mTvTitle = (TextView)findViewById(R.id.share_shop_goods_tv_title);
		mTvNum = (TextView)findViewById(R.id.share_shop_goods_tv_num);
		mEtContent = (EditText)findViewById(R.id.share_shop_goods_et_content);
		mTvContent = (TextView)findViewById(R.id.share_shop_goods_tv_content);
		mIvImage = (ImageView)findViewById(R.id.share_shop_goods_iv_image);
		mBtnShare = (Button)findViewById(R.id.share_shop_goods_btn_share);
		// String.valueOf(11) is "11", so only type "11" gets the goods title; any other value, or
		// a missing extra, gets the shop title.
		if (String.valueOf(11).equals(getIntent().getStringExtra("type"))) {
			mTvTitle.setText("新增商品分享");
		}else {
			mTvTitle.setText("新增店铺分享");
		}
		String content = getIntent().getStringExtra("content");
		String url = getIntent().getStringExtra("url");
		// An empty or missing extra leaves the text and image as the layout defines them.
		if (!TextUtils.isEmpty(content)) {
			mTvContent.setText(content);
		}
		if (!TextUtils.isEmpty(url)) {
			/** 初始化网络资源图片属性*/
			DisplayImageOptions options = new DisplayImageOptions.Builder()
					.showImageForEmptyUri(R.drawable.bg_img_default) //当图片地址为空时显示的图片
					.showImageOnLoading(R.drawable.bg_img_default)  //图片加载时显示的图片
					.showImageOnFail(R.drawable.bg_img_default)  //图片加载出现问题时显示的图片
					.cacheInMemory(true) //内存缓存
					.imageScaleType(ImageScaleType.EXACTLY_STRETCHED) //拉伸图片以适应大小
					.cacheOnDisc(true).build();//磁盘缓存
					
			// The same placeholder is shown while loading, for an empty address and on failure,
			// and the image is cached both in memory and on disc.
			ImageLoader.getInstance().displayImage(Utils.getImgUrlByType(url, 0), mIvImage, options);
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismisses a dialog still showing when the page goes away.
		progressDialogFinish();
	}
	
	/**
	 * Dismisses and forgets the dialog only while it is showing; with no dialog opened it does
	 * nothing.
	 */
	private void progressDialogFinish() {
		if (moProgressLoading !=null) {
			if (moProgressLoading.isShowing()) {
				moProgressLoading.dismiss();
				moProgressLoading = null;
			}
		}
	}
	
    private void showProgressDialog(String msg){
        moProgressLoading = ProgressDialog.show(this, null, msg);
    }
}

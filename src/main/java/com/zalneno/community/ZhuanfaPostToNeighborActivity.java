/*
 * Lets the user forward a post to the neighbor feed. getSendData builds a preview (title, content,
 * author name and avatar) from intent extras and prefills the text box, and the send button passes
 * the typed text and a post number to Business.addZhuanfaPost. On success the handler requests the
 * neighbor post list, rewrites the cached neighbor posts with it, finishes the tracked activities
 * and opens MainFragmentActivity. A failure at either request dismisses the dialog and shows the
 * message as a toast.
 */
package com.zalneno.community;

import android.app.Activity;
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
import com.zalneno.community.common.Consts;
import com.zalneno.community.common.CustomToast;
import com.zalneno.community.common.MsgTypes;
import com.zalneno.community.common.Utils;
import com.zalneno.community.db.CacheDBAdapter;
import com.zalneno.community.widget.CircleBitmapDisplayer;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.List;
import java.util.Map;

/**
 * 发送帖子到邻里
 * 
 */
public class ZhuanfaPostToNeighborActivity extends BaseActivity {

	private Context mContext;
	private ProgressDialog moProgressLoading;
	
	private Button mBtnOk;
	private EditText mEtContent;
	
	private ImageView mIvHead;
	private TextView mTvName;
	private TextView mTvTitle;
	
	private Handler mHandler;
	
	/**
	 * Circular avatar options that use default_photo for an empty URI, while loading and on
	 * failure, with caching in memory and on disk.
	 */
	private DisplayImageOptions mHeadOptions;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_zhuanfa_post_to_neighbor);
		mContext = this;
		
		initView();
		setListener();
		setHandler();
		// getSendData runs last because it writes into the views and uses mHeadOptions, both set
		// up in initView.
		getSendData();
	}
	
	private void setHandler() {
        mHandler = new Handler() {

        	@SuppressWarnings("unchecked")
			@Override
        	public void handleMessage(Message msg) {

        		switch (msg.what) {

        		case MsgTypes.GET_NEW_NEIGHBOR_POSTS_SUCCESS:

        			progressDialogFinish();
        			
        			List<Map<String, String>> llNewData = (List<Map<String, String>>) msg.obj;
        			//发送消息成功，更新缓存
        			CacheDBAdapter dbAdapter = new CacheDBAdapter(mContext);
        			// deleteNeighbor runs before addNeighbor, so the new list is written after the
        			// old neighbor entries are removed.
        			dbAdapter.deleteNeighbor();
        			dbAdapter.addNeighbor(llNewData);
        			//关闭所有的页面
        			List<Activity> list = MyApplication.getInstance().getActivityList();
                	// Every activity in the application's list is finished before
                	// MainFragmentActivity is started.
                	for(Activity act:list){
	                	act.finish();
                	}
                	Utils.gotoActivity(ZhuanfaPostToNeighborActivity.this, MainFragmentActivity.class, true, null);
                	break;
                	
        		case MsgTypes.GET_NEW_NEIGHBOR_POSTS_FAILED:

        			progressDialogFinish();
        			CustomToast.showToast(mContext, (String) msg.obj, 1000);
        			break;
        		
        		// The dialog is not dismissed here; it stays up through the refresh request and
        		// closes when that request replies, whether it succeeds or fails.
        		case MsgTypes.ADD_ZHUANFA_POST_SUCCESS:
        			// 刷新邻里帖子列表
        			Business.getNeighborPosts(mContext, mHandler, Utils.getCommNo(mContext), "", 10);
        			break;
        			
        		case MsgTypes.ADD_ZHUANFA_POST_FAILED:
        			
        			progressDialogFinish();
        			CustomToast.showToast(mContext, (String) msg.obj, 1000);
        			break;

        		default:
        			break;
        		}
        	}
        };
	}
	
	private void getSendData() {
		
		Intent intent = getIntent();
		String type = intent.getStringExtra("type");
		String title = null;
		String content = null;

		String nickName = null;
		String userImg = null;
		
		// Type "6" forwards a post that is itself a forward: nickName "A" with content "hi"
		// prefills "//A:hi", a missing content becomes "" rather than "null", and the preview uses
		// the forward* extras.
		if(String.valueOf(6).equals(type)){
			
			String nowContent = intent.getStringExtra("content");
			if(TextUtils.isEmpty(nowContent)){
				
				nowContent = "";
			}
			mEtContent.setText("//" + intent.getStringExtra("nickName") + ":" + nowContent);
			
			title = intent.getStringExtra("forwardTitle");
			content = intent.getStringExtra("forwardContent");
			
			nickName = intent.getStringExtra("forwardNickName");
			userImg = intent.getStringExtra("forwardUserImg");
		}else{
			
			// Types 1 and 2 build start, end and time text; type 4 shows title as the category and
			// startPoint as the place; any other type uses title and content as given.
			if (String.valueOf(1).equals(type)) {
				title = "找车主";
				content = "起点: " + intent.getStringExtra("startPoint") 
						+ " " + "终点: " + intent.getStringExtra("endPoint")
						+ " " + "时间: " + intent.getStringExtra("startTime");
			} else if (String.valueOf(2).equals(type)) {
				title = "找乘客";
				content = "起点: " + intent.getStringExtra("startPoint") 
						+ " " + "终点: " + intent.getStringExtra("endPoint")
						+ " " + "时间: " + intent.getStringExtra("startTime");
			} else if (String.valueOf(4).equals(type)) {
				title = "活动信息";
				content = "活动类别: " + intent.getStringExtra("title") 
						+ " " + "活动地点: " + intent.getStringExtra("startPoint");
			}else{
				title = intent.getStringExtra("title");
				content = intent.getStringExtra("content");
				
			}
			nickName = intent.getStringExtra("nickName");
			userImg = intent.getStringExtra("userImg");
		}
		
		// The title is wrapped in '#' and the content is appended to the same view, for example
		// "#找车主#起点: ...". If title is empty, content is appended to whatever text the view already
		// holds.
		if(!TextUtils.isEmpty(title)){
			mTvTitle.setText("#" + title + "#");	
		}
		if(!TextUtils.isEmpty(content)){
			mTvTitle.setText(mTvTitle.getText().toString() + content);
		}
		if(!TextUtils.isEmpty(nickName)){
			mTvName.setText(nickName);
		}

		// The avatar URL is Consts.RESOURCES_URL followed directly by userImg.
		ImageLoader.getInstance().displayImage(Consts.RESOURCES_URL + userImg, mIvHead, mHeadOptions);
	}
	
	private void setListener() {
    	
        mBtnOk.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Taps that Utils.isFastDoubleClick flags are ignored, so a quick second tap sends
				// nothing.
				if(!Utils.isFastDoubleClick()){
					
					showProgressDialog();
					
					String type = getIntent().getStringExtra("type");
					String no = "";
					// Type "6" sends the forwardNo extra instead of no, matching the forward*
					// fields shown in the preview.
					if(String.valueOf(6).equals(type)){
						no = getIntent().getStringExtra("forwardNo");
					}else{
						no = getIntent().getStringExtra("no");
					}
					Business.addZhuanfaPost(mContext, mHandler, mEtContent.getText().toString(), no);
				}
			}
		});
	}
	
	private void initView() {
		
		mHeadOptions = new DisplayImageOptions.Builder()
		.showImageForEmptyUri(R.drawable.default_photo)
		.showImageOnLoading(R.drawable.default_photo) 
		.showImageOnFail(R.drawable.default_photo)
		.cacheInMemory(true)
		.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
		.displayer(new CircleBitmapDisplayer())
		.cacheOnDisc(true)
		.build();
		
		mBtnOk = (Button) findViewById(R.id.zhuanfa_post_to_neighbor_btn_send);
		mEtContent = (EditText) findViewById(R.id.zhuanfa_post_to_neighbor_et_content);
		
		mIvHead = (ImageView) findViewById(R.id.zhuanfa_post_to_neighbor_iv_head);
		mTvName = (TextView) findViewById(R.id.zhuanfa_post_to_neighbor_tv_name);
		mTvTitle = (TextView) findViewById(R.id.zhuanfa_post_to_neighbor_tv_title);
	}
	
	@Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses any dialog still showing so it does not outlive the activity.
        progressDialogFinish();
	}
	
	private void showProgressDialog() {
		// Each call creates a new dialog and replaces the field without checking whether one is
		// already showing.
		moProgressLoading = ProgressDialog.show(mContext, null, "正在加载数据");
	}

	private void progressDialogFinish() {
        if (moProgressLoading != null && moProgressLoading.isShowing()) {
        	moProgressLoading.dismiss();
        	moProgressLoading = null;
        }
	}
}

/*
 * Screen that forwards an item to the neighbor feed with an optional message, aimed at the user
 * whose number comes in the intent. On start it fills the title and @name from intent extras and,
 * when a userNo is present, fetches that user's info to load a round avatar. Every network reply
 * reaches one Handler. A forward success chains into a refresh of the neighbor posts, which
 * rewrites the cache, closes every tracked activity and opens the main screen.
 */
package com.zalneno.community.finance.borrowing;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalneno.community.BaseActivity;
import com.zalneno.community.MainFragmentActivity;
import com.zalneno.community.MyApplication;
import com.zalneno.community.R;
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

public class ForwardedToNeighborActivity extends BaseActivity{
	private TextView mTvName;
	private TextView mTvTitle;
	private Button mBtnOk;
	private ImageView mIvHead;
	private EditText mEtContent;
	private Context  mContext;
	private ProgressDialog moProgressLoading;
	private Handler     mHandler;
	private DisplayImageOptions mHeadOptions;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forward_to_neighbor);

		mContext=this;

		// Views are bound first because setListener and getSendData use them, and the Handler must
		// exist before getNetData sends a request that replies to it.
		initView();
		setListener();
		setHandler();
		getSendData();
		getNetData();

	}

	
	private void setHandler() {
		mHandler=new Handler(){
			@Override
			public void handleMessage(Message msg) {
				switch(msg.what)
				{
				// Unlike every other case, this one leaves the progress dialog showing, so it
				// stays up until the posts refresh reports back on this same Handler.
				case MsgTypes.FORWARD_TO_NEIGHBOR_SUCESS:
					// reload the neighbor posts after forwarding
					Business.getNeighborPosts(mContext, mHandler, Utils.getCommNo(mContext), "", 10);
					break;
				case MsgTypes.FORWARD_TO_NEIGHBOR_FAILED:
					progressDialogFinish();
					CustomToast.showToast(mContext, (String) msg.obj, 1000);
					break;

				case MsgTypes.GET_NEW_NEIGHBOR_POSTS_SUCCESS:
					// cache the refreshed posts, then return to the main screen
					progressDialogFinish();
					List<Map<String,String>> llNewData=(List<Map<String,String>>) msg.obj;
					CacheDBAdapter dbAdapter=new CacheDBAdapter(mContext);
					// Old neighbor rows are deleted before the new list is added, so the cache
					// holds only the refreshed posts.
					dbAdapter.deleteNeighbor();
					dbAdapter.addNeighbor(llNewData);
					// Every activity the application object tracks is finished before
					// MainFragmentActivity is opened, so the main screen is what remains after a
					// forward.
					List<Activity> list=MyApplication.getInstance().getActivityList();  
					for(Activity ac:list){  
						ac.finish();  
					}
					Utils.gotoActivity(ForwardedToNeighborActivity.this,MainFragmentActivity.class,true,null);	
					break;

				case MsgTypes.GET_NEW_NEIGHBOR_POSTS_FAILED:
					progressDialogFinish();
					CustomToast.showToast(mContext, (String) msg.obj, 1000);
					break;
				case MsgTypes.GET_USER_INFO_SUCCESS:
					progressDialogFinish();
					Map<String,String> msgInfo=(Map<String, String>) msg.obj;
					// With a null map or an empty userImg the image view keeps whatever image the
					// layout gave it.
					if(msgInfo!=null){
						String imgIcon=msgInfo.get("userImg");
						if(!TextUtils.isEmpty(imgIcon)){
							ImageLoader.getInstance().displayImage(Consts.RESOURCES_URL+imgIcon, mIvHead, mHeadOptions);
						}
					}
					break;
				case MsgTypes.GET_USER_INFO_FAILED:
					progressDialogFinish();
					CustomToast.showToast(mContext,(String) msg.obj, 1000);
					break;
				}
			}
		};


	}


	private void getSendData() {
		String title=getIntent().getStringExtra("title");
		if(!TextUtils.isEmpty(title)){
			mTvTitle.setText(title);
		}
		String name=getIntent().getStringExtra("realName");
		if(!TextUtils.isEmpty(name)){
			mTvName.setText("@"+name);
		}
		
	}


	private void setListener() {
		mBtnOk.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The fast double click check keeps one press to one request; the userNo and
				// applyNo extras and the typed text, possibly empty, are sent unchanged.
				if(!Utils.isFastDoubleClick()){
				showProgressDialog();
				Business.forwardToNeighbor(mContext, mHandler, getIntent().getStringExtra("userNo"),getIntent().getStringExtra("applyNo"),mEtContent.getText().toString());
				}
			}
		});
	}


	private void initView() {
		// Avatar options show default_photo while loading, on failure and for an empty URI, and
		// draw through CircleBitmapDisplayer.
		mHeadOptions = new DisplayImageOptions.Builder()
		.showImageForEmptyUri(R.drawable.default_photo)
		.showImageOnLoading(R.drawable.default_photo)
		.showImageOnFail(R.drawable.default_photo)
		.cacheInMemory(true)
		.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
		.displayer(new CircleBitmapDisplayer())
		.cacheOnDisc(true)
		.build();

		mBtnOk=(Button) findViewById(R.id.forward_to_neighbor_btn_send);
		mEtContent=(EditText) findViewById(R.id.forward_to_neighbor_et_content);
		mIvHead=(ImageView) findViewById(R.id.forward_to_neighbor_iv_head);
		mTvName=(TextView) findViewById(R.id.forward_to_neighbor_tv_name);
		mTvTitle=(TextView) findViewById(R.id.forward_to_neighbor_tv_title);
	}


	private void getNetData() {
		String no=getIntent().getStringExtra("userNo");
		// The user info request, and its progress dialog, happen only when the intent carries a
		// userNo.
		if(!TextUtils.isEmpty(no)){
			showProgressDialog();
			Business.getUserInfo(mContext, mHandler, no);
		}
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
		progressDialogFinish();
	}

	private void showProgressDialog() {
		moProgressLoading = ProgressDialog.show(mContext, null, "正在加载数据");

	}

	private void progressDialogFinish() {
		// The field is cleared only after a dismiss, so a call with nothing showing does nothing.
		if (moProgressLoading != null && moProgressLoading.isShowing()) {
			moProgressLoading.dismiss();
			moProgressLoading = null;
		}

	}
}

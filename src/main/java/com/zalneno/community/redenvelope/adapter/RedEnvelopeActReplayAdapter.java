/*
 * Backs a list of replies to one post, built from maps keyed by nickName, replyTime, replyContent,
 * replyNo, relationName, userNo, no and imageUrl. getView fills each row and wires three clicks:
 * reply fills the shared input panel given by setRlOut; delete records the reply's no in mNo and
 * opens a confirm dialog whose code 1 is handled by mHandler; the avatar opens a bottom dialog for
 * profile, private chat and red envelopes. mHandler runs the delete request, then reloads replies
 * and the count through the activity's handler using mBBSNo and broadcasts a refresh.
 * setActivityHandler, setBBSNo and setRlOut must be called before those clicks.
 */
package com.zalneno.community.redenvelope.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalneno.community.ChatActivity;
import com.zalneno.community.ChatUserInfoActivity;
import com.zalneno.community.R;
import com.zalneno.community.common.Business;
import com.zalneno.community.common.Consts;
import com.zalneno.community.common.CustomToast;
import com.zalneno.community.common.MsgTypes;
import com.zalneno.community.common.Utils;
import com.zalneno.community.redenvelope.RedEnvelopeSendListActivity;
import com.zalneno.community.widget.CircleBitmapDisplayer;
import com.zalneno.community.widget.MyEditText;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 活动评论详情适配器
 * 
 */
public class RedEnvelopeActReplayAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private ArrayList<Map<String, String>> replayList;
	/**
	 * Progress dialog shown while a delete request runs; progressDialogFinish dismisses it and
	 * resets it to null.
	 */
	private ProgressDialog moProgressLoading;
	private Context mContext;
	/**
	 * mNo is the no of the reply chosen for deletion, written on the delete click and read by
	 * handler case 1; mBBSNo is the post whose replies are reloaded after a delete.
	 */
	private String mNo, mBBSNo;
	/**
	 * mHandler receives the confirm code and the delete results; mActivityHandler belongs to the
	 * activity and receives the reloaded reply list and count.
	 */
	private Handler mHandler, mActivityHandler;// 用来发送删除评论消息
	/**
	 * Reply input panel and its text field, both set by setRlOut; the reply click uses them, so
	 * setRlOut has to come first.
	 */
	private RelativeLayout mRlOut;
	private MyEditText mEtReplay;
	private InputMethodManager inputManager;
	
	private DisplayImageOptions options;// 设置头像显示选择

	/**
	 * A null data argument is replaced by a new empty list, so getCount and addData always have a
	 * list to work on.
	 */
	public RedEnvelopeActReplayAdapter(Context context,
			ArrayList<Map<String, String>> data) {
		if (context != null) {
			mContext = context;
			inflater = LayoutInflater.from(mContext);
		}
		if (data != null) {
			replayList = data;
		} else {
			replayList = new ArrayList<Map<String,String>>();
		}
		mNo = "";
		setOptions();
		// The no-argument Handler binds to the Looper of the thread that builds the adapter, so
		// the adapter has to be created on a thread with a Looper, normally the UI thread.
		setHandler();
		inputManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		
	}
	
	public void setActivityHandler(Handler handler){
		mActivityHandler = handler;
	}
	
	public void setBBSNo(String no){
		mBBSNo = no;
	}
	
	private void setHandler() {
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Code 1 is the value passed to Utils.alertConfirmDialog by the delete click, so
				// it arrives once the user confirms the deletion.
				switch (msg.what) {
				case 1:
					moProgressLoading = ProgressDialog
							.show(mContext, null, "正在删除");
					// mHandler is passed along, and its success and failure cases below close the
					// progress dialog.
					Business.deleteReply(mContext, mHandler, mNo);
					break;
				// 删除请求成功
				case MsgTypes.DELETE_REPLY_SUCCESS:
					progressDialogFinish();
					// Reloads the first page of 10 replies and the reply count for mBBSNo into the
					// activity's handler, so the list and the count reflect the deletion.
					Business.getPostReplies(mContext, mActivityHandler, mBBSNo, "", "", 10);
					Business.getReplyCount(mContext, mActivityHandler, mBBSNo);
					// 信息删除，发送广播，让发帖界面进行刷新
					Intent intent = new Intent();
					// Broadcast action "post_onrefresh" with type "comment_del" and the post no,
					// for receivers of other screens showing this post.
					intent.setAction("post_onrefresh");
					intent.putExtra("type", "comment_del");
					intent.putExtra("no", mBBSNo);
					mContext.sendBroadcast(intent);
					break;
				// 删除下请求失败
				case MsgTypes.DELETE_REPLY_FAILED:
					progressDialogFinish();
					CustomToast.showToast(mContext, "删除失败", 1000);
					break;
				}
			}
		};
	}

	/**
	 * 设置显示选项
	 */
	private void setOptions() {
		options = new DisplayImageOptions.Builder()
				// 设置图片Uri为空或是错误的时候显示的图片
				.showImageForEmptyUri(R.drawable.default_photo)
				// 设置图片在下载期间显示的图片
				.showImageOnLoading(R.drawable.default_photo)
				// 设置图片加载/解码过程中错误时候显示的图片
				.showImageOnFail(R.drawable.default_photo) 
				// 设置下载的图片是否缓存在内存中
				.cacheInMemory(true)
				// 图片显示图片方式
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
				// 使用自定义显示图片
				.displayer(new CircleBitmapDisplayer())
				// 设置下载的图片是否缓存在SD卡中
				.cacheOnDisc(true)
				.build();
	}

	public void setData(ArrayList<Map<String, String>> data) {
		if (data != null) {
			// The old list, unless it is the same list as data, is emptied before it is replaced,
			// so any outside reference to it sees an empty list. A null argument is ignored.
			if (replayList != data) {
				replayList.clear();
			}
			replayList = data;
			this.notifyDataSetChanged();
		}
	}

	/**
	 * Appends a further page to the current list; a null or empty page is ignored and no refresh
	 * is triggered.
	 */
	public void addData(ArrayList<Map<String, String>> data) {
		if (data != null && data.size() != 0) {
			replayList.addAll(data);
			this.notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		return replayList.size();
	}

	@Override
	public Map<String, String> getItem(int position) {
		return replayList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so ids move when rows are added or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Row views are recycled: a new row is inflated and its children cached in a ViewHolder
		// tag, and a reused row gets its holder back from the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_post_comment, null);
			holder.mIvHead = (ImageView) convertView.findViewById(R.id.item_headImg);
			holder.mTvName = (TextView) convertView.findViewById(R.id.item_name);
			holder.mTvTime = (TextView) convertView.findViewById(R.id.item_time);
			holder.mTvContent = (TextView) convertView.findViewById(R.id.item_comment);
			holder.tv_del = (TextView) convertView.findViewById(R.id.item_comment_tv_del);
			holder.iv_reply = (ImageView) convertView.findViewById(R.id.item_comment_iv_reply);
			holder.mViewTop = convertView.findViewById(R.id.item_comment_view_top);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final Map<String, String> map = replayList.get(position);
		
		// The top divider is hidden on the first row only, so the list does not start with a
		// separator.
		if (position == 0) {
			holder.mViewTop.setVisibility(View.GONE);
		}else {
			holder.mViewTop.setVisibility(View.VISIBLE);
		}
		
		//设置图片
		String lsPhotoPath = map.get("imageUrl");
		// Stored avatar paths are relative, so they get the resource base URL prefixed before
		// loading.
		if (!TextUtils.isEmpty(lsPhotoPath)) {
			ImageLoader.getInstance().displayImage(
					Consts.RESOURCES_URL + lsPhotoPath, holder.mIvHead,
					options);
		}
		// 设置昵称
		String name = map.get("nickName");
		if (!TextUtils.isEmpty(name)) {
			holder.mTvName.setText(name);
		} else {
			holder.mTvName.setText("");
		}
		// 设置时间
		String time = map.get("replyTime");
		if (!TextUtils.isEmpty(time)) {
			holder.mTvTime.setText(Utils.getDatebefore(time));
		} else {
			holder.mTvTime.setText("");
		}
		// 设置评论内容
		String content = map.get("replyContent");
		String lsRelationName = map.get("relationName");
		
		String lsReylyToReplyNo = map.get("replyNo");
		// A replyNo of "0" marks a direct reply to the post; any other value shows "name 回复
		// relationName : " in orange before the text. For name "A" and relationName "B" the prefix
		// "A 回复 B : " is 9 characters, so characters 0 to 9 are colored.
		if (!lsReylyToReplyNo.equals("0")) {
			String moStr = name + " 回复 " + lsRelationName + " : ";
			StringBuilder sb = new StringBuilder();
			sb.append(moStr).append(content);
			Spannable wordToSpan = new SpannableString(sb);
			wordToSpan.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.orange)), 0, moStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			holder.mTvContent.setText(wordToSpan);
		}else {
			holder.mTvContent.setText(content);
		}
		
		// The row's userNo is compared with the logged-in user's number: own replies show delete
		// and hide reply, others the reverse. When userNo is empty neither visibility is changed.
		final String isMyself = map.get("userNo");
		if (!TextUtils.isEmpty(isMyself)) {
			String userNo = Utils.getUserNo(mContext); 
			if(userNo.equals(isMyself)){
				//如果是自己，则删除按钮显示,
				holder.tv_del.setVisibility(View.VISIBLE);
				holder.iv_reply.setVisibility(View.GONE);
			}else{
				holder.tv_del.setVisibility(View.GONE);
				holder.iv_reply.setVisibility(View.VISIBLE);
			}
		} 
		
		//回复按钮
		holder.iv_reply.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//回复按钮
				if(!Utils.getUserNo(mContext).equals(isMyself)){
					inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
					mEtReplay.requestFocus();
					
					HashMap<String,String> tag = new HashMap<String, String>();
					tag.put("who", "replyBtn");
					tag.put("replyNo", map.get("no"));
					tag.put("replationNo", map.get("userNo"));
					mEtReplay.setTag(tag);
					mRlOut.setVisibility(View.VISIBLE);
				}
			}
		});
		//删除按钮
		holder.tv_del.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//删除按钮
				if(Utils.getUserNo(mContext).equals(isMyself)){
					// mNo is set before the confirm dialog opens, so case 1 deletes this reply;
					// because there is one field, the most recently clicked reply is the one
					// deleted.
					mNo = map.get("no");
					Utils.alertConfirmDialog((Activity)mContext,
							mHandler, "确认删除此条评论？", 1, mContext
									.getResources().getString(R.string.ok),
							mContext.getResources().getString(
									R.string.modifyphone_tv_title_cancle));
				}
			}
		});
		
		//点击自定义头像
		holder.mIvHead.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//显示用户操作对话框
				final Dialog dialog = new Dialog(mContext,R.style.MyDialogStyleBottom);
				//填充对话框的布局
				View contentview = View.inflate(mContext, R.layout.dialog_personlinfo_p2pmsg, null);
				//获取相关按钮
				Button personInfoBtn = (Button)contentview.findViewById(R.id.personl_info);
				Button lookPostBtn = (Button)contentview.findViewById(R.id.send_p2pmsg);
				
				// The private-message button is shown only when Utils.getUserPermissions returns
				// true.
				boolean lsPermision = Utils.getUserPermissions(mContext);
				if(lsPermision){
					lookPostBtn.setVisibility(View.VISIBLE);
				}else{
					lookPostBtn.setVisibility(View.GONE);
				}
				
				Button spreadRedBtn = (Button)contentview.findViewById(R.id.spread_redbag);
				Button sendRedBtn = (Button)contentview.findViewById(R.id.send_redbag);
				Button cancelBtn = (Button)contentview.findViewById(R.id.btn_cancel);
				RelativeLayout loRel = (RelativeLayout)contentview.findViewById(R.id.dialog_person_linearlayout);
				
				//设置对话框显示的View
				dialog.setContentView(contentview);
				//用户点击后的用户信息
				replayList.get(position).put("senderId", replayList.get(position).get("userNo"));
				loRel.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				//查看用户信息 
				personInfoBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Utils.gotoActivity((Activity)mContext, ChatUserInfoActivity.class, false, replayList.get(position));
						dialog.dismiss();
	
					}
				});
				//发私信
				lookPostBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Chatting with oneself is refused with a toast, and the dialog closes
						// either way.
						if(!Utils.getUserNo(mContext).equals(replayList.get(position).get("userNo"))){
							Utils.gotoActivity((Activity)mContext,ChatActivity.class, false, replayList.get(position));
							dialog.dismiss();
						}else{
							Toast.makeText(mContext, "不能和自己私聊", 2000).show();
							dialog.dismiss();
						}
						
					}
				});
				//发红包 暂不实现
				spreadRedBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
	
				//判断发红包权限
				boolean permission = Utils.getUserPermissions(mContext);
				if(!permission){
					sendRedBtn.setVisibility(View.GONE);
				}
				
				sendRedBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if(!Utils.getUserNo(mContext).equals(replayList.get(position).get("userNo"))){
							//给指定的人发红包
							Intent intent=new Intent(mContext,RedEnvelopeSendListActivity.class);
							intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
							intent.putExtra("receive_redbag_id", replayList.get(position).get("userNo"));
							mContext.startActivity(intent);
							dialog.dismiss();
						}else{
							Toast.makeText(mContext, "不能给自己赠送红包", 2000).show();
							dialog.dismiss();
						}
						
					}
				});
				//取消按钮
				cancelBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				
				// The dialog window is stretched to the full screen width and to the screen height
				// minus 35 pixels.
				Window diaWindow = dialog.getWindow();
				WindowManager.LayoutParams lp = diaWindow.getAttributes();
				lp.width = mContext.getResources().getDisplayMetrics().widthPixels;
				lp.height = mContext.getResources().getDisplayMetrics().heightPixels - 35;
				diaWindow.setAttributes(lp);
				dialog.show();
				
			}
		});
		
		
		return convertView;
	}
	
	/**
	 * Caches one row's child views so getView skips findViewById on recycled rows.
	 */
	class ViewHolder {
		TextView mTvName;// 评论人
		TextView mTvContent;// 评论内容
		TextView mTvTime;// 评论时间
		ImageView mIvHead;// 评论头像
		TextView tv_del;//删除按钮
		ImageView iv_reply;//回复按钮
		/**
		 * Divider above the row, hidden for position 0.
		 */
		View mViewTop;
	}


	/**
	 * 删除评论、回复，关闭对话框
	 */
	private void progressDialogFinish() {
		// The null and isShowing check lets this run even when no progress dialog is open.
		if (moProgressLoading != null && moProgressLoading.isShowing()) {
			moProgressLoading.dismiss();
			moProgressLoading = null;
		}
	}
	
	/**
	 * Besides keeping the panel, looks up its dialog_reply_et_text field, which the reply click
	 * focuses and tags.
	 */
	public void setRlOut(RelativeLayout rlOut){
		mRlOut = rlOut;
		mEtReplay = (MyEditText)rlOut.findViewById(R.id.dialog_reply_et_text);
	}
	
}

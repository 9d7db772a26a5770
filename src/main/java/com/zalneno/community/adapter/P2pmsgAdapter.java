package com.zalneno.community.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalneno.community.ChatActivity;
import com.zalneno.community.ChatUserInfoActivity;
import com.zalneno.community.R;
import com.zalneno.community.common.Consts;
import com.zalneno.community.common.Utils;
import com.zalneno.community.redenvelope.RedEnvelopeSendListActivity;
import com.zalneno.community.widget.CircleBitmapDisplayer;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 消息Adapter
 */
public class P2pmsgAdapter extends BaseAdapter {
	// mlData列表数据
	private List<Map<String, String>> mlDataList;
	// 展示头像的ImageView控件
	private ImageView moUserImage;
	/**
	 * These fields are reassigned on every getView call, so they point at the views of the row
	 * drawn last; the listeners below capture final locals instead.
	 */
	private TextView moUserName;
	private TextView moLastPrivatemsg;
	private TextView moPrivateMsgDate;
	private Map<String,String> map;
	private Context moContext;
	// 设置图片
	private DisplayImageOptions options;
	private static final String NO_READ = "1";

	// 构造函数
	public P2pmsgAdapter(Context psContext, Handler moHandler) {
		// The Handler argument is not kept.
		this.moContext = psContext;
		mlDataList = new ArrayList<Map<String, String>>();
	}

	/**
	 * 为mlData数组赋值
	 * 
	 * @param plData
	 */
	public void setData(List<Map<String, String>> plData) {
		// A null list leaves the current rows untouched; any other list replaces them, copied into
		// the adapter's own list.
		if (plData != null) {
			mlDataList.clear();
			mlDataList.addAll(plData);
			this.notifyDataSetChanged();
		}
	}
	
	/**
	 * 增加一页数据 
	 */
	public void appendData(List<Map<String, String>> plData){
		// New rows go after the existing ones, so positions already captured by row listeners keep
		// pointing at the same items.
		this.mlDataList.addAll(plData);
		this.notifyDataSetChanged();
	}

	public int getCount() {
		return mlDataList.size();
	}

	public Object getItem(int position) {
		return mlDataList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * A new row is inflated on every call and the recycled view is ignored, so no view state
	 * carries over between rows; the image options are rebuilt each time as well.
	 */
	public View getView(final int position, View view, ViewGroup parent) {
		// 获取布局
		view = View.inflate(moContext, R.layout.item_privatmsg, null);

		// 赋值
		final Map<String, String> lmItem = mlDataList.get(position);

		// 设置头像白色圆圈
		final ImageView mUserImageCircle = (ImageView) view.findViewById(R.id.image_user_circle);
		moUserImage = (ImageView) view.findViewById(R.id.image_user);

		moUserName = (TextView) view.findViewById(R.id.user_name);
		moLastPrivatemsg = (TextView) view
				.findViewById(R.id.lastest_privatemsg);
		final ImageView moNotice = (ImageView) view.findViewById(R.id.item_psp_img_new_msg_chat);
		moPrivateMsgDate = (TextView) view
				.findViewById(R.id.privatemsg_date);
		// 设置默认的头像
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.default_photo)
				.showImageOnLoading(R.drawable.default_photo)
				.showImageOnFail(R.drawable.default_photo).cacheInMemory(true)
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
				.displayer(new CircleBitmapDisplayer())// 圆形图片
				.cacheOnDisc(true).build();

		// 判断status,是否是未读信息(0已读,1是未读)
		if (lmItem.get("readStatus").equals(NO_READ)
				&& mlDataList.get(position).get("receiverId").equals(Utils.getUserNo(moContext))) {
			// The unread dot shows only when readStatus is 1 and the current user is the receiver,
			// so messages the current user sent never show it.
			moNotice.setVisibility(View.VISIBLE);
		} else {
			moNotice.setVisibility(View.GONE);
		}

		// 通过mlData获取头像路径
		final String lsPhotoPath = lmItem.get("imageUrl");

		// An empty path loads nothing, leaving whatever image the inflated layout defines.
		if (Utils.isStrEmpty(lsPhotoPath)) {

		} else {
			ImageLoader.getInstance().displayImage(Consts.RESOURCES_URL + lsPhotoPath,
							moUserImage, options);
		}

		moUserName.setText(lmItem.get("nickName"));
		String textContext = lmItem.get("content");
		if (TextUtils.isEmpty(textContext)) {
			moLastPrivatemsg.setText("");
		} else {
			moLastPrivatemsg.setText(textContext.trim());
		}
		moPrivateMsgDate.setText(Utils.getDatebefore(lmItem
				.get("sendTime")));
		
		//消息的类型	文本: 1  图片: 2  语音: 3  红包: 4  帖子: 5
		String lsLastPrivateMsg = lmItem.get("contentType");
		// Image, voice, red envelope and post types replace the text set above with a placeholder;
		// type 1 and any unlisted type keep the trimmed content.
		if (lsLastPrivateMsg.equals(String.valueOf(2))) {  //图片[图片]
			moLastPrivatemsg.setText("[图片]");
		} else if(lsLastPrivateMsg.equals(String.valueOf(3))){
		    moLastPrivatemsg.setText("[语音]");
		} else if(lsLastPrivateMsg.equals(String.valueOf(4))){
			moLastPrivatemsg.setText("[红包]");
		} else if(lsLastPrivateMsg.equals(String.valueOf(5))){
			moLastPrivatemsg.setText("[帖子]");
		}
		
		//设置触摸监听事件，滑动时候隐藏白色圆圈
		moUserImage.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent ev) {
                switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                	//按下的时候显示白色圆圈
                	mUserImageCircle.setVisibility(View.VISIBLE);
                    break;

                case MotionEvent.ACTION_MOVE:
                    // Moving outside the bounds hides the ring, the same as lifting the finger.
                    if (ev.getX() < 0 ||
                        ev.getX() > v.getWidth() ||
                        ev.getY() < 0 ||
                        ev.getY() > v.getHeight()) {
                        // User moved outside bounds
                    	mUserImageCircle.setVisibility(View.GONE);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_OUTSIDE:
                	//抬起的时候隐藏白色圆圈
                	mUserImageCircle.setVisibility(View.GONE);
            }
				// Returning false leaves the event unconsumed, so the avatar's click listener
				// still fires.
				return false;
			}
		});
	
		//给头像设置点击事件
		moUserImage.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				final Dialog dialog = new Dialog(moContext,
						R.style.MyDialogStyleBottom);
				View contentview = View.inflate(moContext, R.layout.dialog_personlinfo_p2pmsg,
						null);
				Button personInfoBtn = (Button) contentview
						.findViewById(R.id.personl_info);
				Button lookPostBtn = (Button) contentview
						.findViewById(R.id.send_p2pmsg);
				//区分用户的发言权限
				if (Utils.getUserPermissions(moContext)) {
					lookPostBtn.setVisibility(View.VISIBLE);
				}else{
					lookPostBtn.setVisibility(View.GONE);
				}
				Button spreadRedBtn = (Button) contentview
						.findViewById(R.id.spread_redbag);
				Button sendRedBtn = (Button) contentview
						.findViewById(R.id.send_redbag);
				Button cancelBtn = (Button) contentview
						.findViewById(R.id.btn_cancel);
				
				dialog.setContentView(contentview);
				
				RelativeLayout loRel = (RelativeLayout) contentview
						.findViewById(R.id.dialog_person_linearlayout);
				loRel.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				
				//点击“个人信息”进入聊天个人信息界面
				personInfoBtn.setOnClickListener(new View.OnClickListener() {
					
					public void onClick(View v) {
						// 传递对方的id进入聊天个人信息界面
						if (mlDataList.get(position).get("senderId").equals(Utils.getUserNo(moContext))){
							// The other party's id is always passed under the key senderId: the
							// receiver when the current user sent the message, otherwise the
							// sender.
							map = new HashMap<String,String>();
							map.put("senderId", mlDataList.get(position).get(
									"receiverId"));
						}else if (mlDataList.get(position).get("receiverId").equals(Utils.getUserNo(moContext))){
							map = new HashMap<String,String>();
							map.put("senderId", mlDataList.get(position).get(
									"senderId"));
						}
						Utils.gotoActivity(((Activity) moContext),
								ChatUserInfoActivity.class, false, map);
						
						dialog.dismiss();
					}
				});
				//点击“发消息”进入聊天界面
				lookPostBtn.setOnClickListener(new View.OnClickListener() {
					
					public void onClick(View v) {
						// The whole row map is passed as extras to ChatActivity.
						Utils.gotoActivity(((Activity) moContext),
								ChatActivity.class, false, mlDataList.get(position));
						dialog.dismiss();
					}
				});
               //点击“红包养鱼”只关闭对话框
				spreadRedBtn.setOnClickListener(new View.OnClickListener() {
					
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				//判断用户权限
				boolean permission = Utils.getUserPermissions(moContext);
				//无权限则不显示发红包按钮
				if (!permission) {
					sendRedBtn.setVisibility(View.GONE);
				}
				//红包界面
				sendRedBtn.setOnClickListener(new View.OnClickListener() {

					
					public void onClick(View v) {
						Intent intent = new Intent(moContext, RedEnvelopeSendListActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
						intent.putExtra("receive_redbag_id", mlDataList.get(position).get("receiverId"));
						moContext.startActivity(intent);
						dialog.dismiss();
					}
				});

				// 点击“取消”关闭对话框
				cancelBtn.setOnClickListener(new View.OnClickListener() {
					
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				Window diaWindow = dialog.getWindow();
				WindowManager.LayoutParams lp = diaWindow.getAttributes();
				// The dialog spans the full screen width and the screen height less 35 pixels.
				lp.width = moContext.getResources().getDisplayMetrics().widthPixels;
				lp.height = moContext.getResources().getDisplayMetrics().heightPixels - 35;
				diaWindow.setAttributes(lp);
				dialog.show();
			}});
		// 设置监听事件
		view.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// 点击后隐藏未读提示
				moNotice.setVisibility(View.GONE);
				
				// Only the dot is hidden here; the row's readStatus in mlDataList is unchanged, so
				// redrawing the row before new data arrives shows it again.
				Utils.gotoActivity(((Activity) moContext),
						ChatActivity.class, true, mlDataList.get(position));
			}
		});
		return view;
	}
}

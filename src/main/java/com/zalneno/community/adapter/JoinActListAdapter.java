/*
 * Lists sign-up entries, each row showing an avatar, a nickname, a sign-up time and a floor
 * number, with actions to chat, view the profile or send a red envelope. getView builds or reuses
 * a row through ViewHolder, then attaches fresh click listeners that capture that row's map. The
 * chat and profile paths copy userNo into senderId on that map before handing it to
 * Utils.gotoActivity, so the shared map is changed in place. mUserPermissionsFlag, fixed at
 * construction, decides whether the dialog's private-chat and send buttons appear. Because
 * mContext is cast to Activity, the adapter must be built with an Activity context.
 */
package com.zalneno.community.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalneno.community.ChatActivity;
import com.zalneno.community.ChatUserInfoActivity;
import com.zalneno.community.R;
import com.zalneno.community.common.Consts;
import com.zalneno.community.common.CustomToast;
import com.zalneno.community.common.Utils;
import com.zalneno.community.redenvelope.RedEnvelopeSendListActivity;
import com.zalneno.community.widget.CircleBitmapDisplayer;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Map;

public class JoinActListAdapter extends BaseAdapter {
	private Context mContext;
	private LayoutInflater inflater;
	private ArrayList<Map<String, String>> dataList;
	private DisplayImageOptions options;
	private boolean mUserPermissionsFlag;

	public JoinActListAdapter(Context context,
			ArrayList<Map<String, String>> datas, boolean userPermissionsFlag) {
		if (context != null) {
			mContext = context;
			inflater = LayoutInflater.from(mContext);
		}
		if (datas != null) {
			dataList = datas;
		} else {
			dataList = new ArrayList<Map<String, String>>();
		}
		mUserPermissionsFlag = userPermissionsFlag;
		// Avatars are drawn round through CircleBitmapDisplayer, with default_photo shown for an
		// empty URL, while loading and on failure.
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.default_photo)
				.showImageOnLoading(R.drawable.default_photo)
				.showImageOnFail(R.drawable.default_photo).cacheInMemory(true)
				.displayer(new CircleBitmapDisplayer()) // 圆形显示
				.cacheOnDisc(true).build();
	}

	@Override
	public int getCount() {
		return dataList.size();
	}

	@Override
	public Map<String, String> getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_join_act, null);
			holder.mTvName = (TextView) convertView
					.findViewById(R.id.item_join_act_tv_name);
			holder.mTvTime = (TextView) convertView
					.findViewById(R.id.item_join_act_tv_time);
			holder.mTvFloor = (TextView) convertView
					.findViewById(R.id.item_join_act_tv_floor);
			holder.mIvHead = (ImageView) convertView
					.findViewById(R.id.item_join_act_iv_head);
			holder.mBtnChat = (Button) convertView
					.findViewById(R.id.item_join_act_btn_chat);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final Map<String, String> itemMap = dataList.get(position);
		String head = itemMap.get("imageUrl");
		String name = itemMap.get("nickName");

		String time = itemMap.get("signUpTime");

		// The avatar URL is Consts.RESOURCES_URL followed directly by the imageUrl value.
		ImageLoader.getInstance().displayImage(
				Consts.RESOURCES_URL + head, holder.mIvHead,options);

		if (!TextUtils.isEmpty(name)) {
			holder.mTvName.setText(name);
		}
		if (!TextUtils.isEmpty(time)) {
			// signUpTime must be epoch milliseconds as a decimal string, or Long.parseLong throws
			// NumberFormatException; the text is formatted in the device's default time zone.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			time = sdf.format(new Date(Long.parseLong(time)));
			holder.mTvTime.setText(time);
		}
		// The floor label counts from one: position 0 shows "1F" and position 4 shows "5F".
		holder.mTvFloor.setText((position + 1) + "F");
		// Listeners are replaced on every bind, so a recycled row acts on its current item and not
		// on the one it showed before.
		holder.mBtnChat.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A chat with the user's own account is refused with a toast; otherwise the row's
				// userNo is stored as senderId for ChatActivity.
				if (!Utils.getUserNo(mContext).equals(itemMap.get("userNo"))) {
					itemMap.put("senderId", itemMap.get("userNo"));
					Utils.gotoActivity((Activity) mContext, ChatActivity.class,
							false, itemMap);
				} else {
					CustomToast.showToast(mContext, "不能和自己私聊", 1000);
				}

			}
		});

		holder.mIvHead.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each tap builds a fresh bottom dialog from dialog_personlinfo_p2pmsg, and every
				// one of its buttons dismisses it after acting.
				final Dialog dialog = new Dialog(mContext,
						R.style.MyDialogStyleBottom);
				View contentview = View.inflate(mContext,
						R.layout.dialog_personlinfo_p2pmsg, null);

				Button personInfoBtn = (Button) contentview
						.findViewById(R.id.personl_info);// 个人信息
				Button lookPostBtn = (Button) contentview
						.findViewById(R.id.send_p2pmsg);// 私聊
				if (mUserPermissionsFlag) {
					lookPostBtn.setVisibility(View.VISIBLE);
				} else {
					lookPostBtn.setVisibility(View.GONE);
				}
				Button spreadRedBtn = (Button) contentview
						.findViewById(R.id.spread_redbag);
				Button sendRedBtn = (Button) contentview
						.findViewById(R.id.send_redbag);// 赠送红包
				Button cancelBtn = (Button) contentview
						.findViewById(R.id.btn_cancel);// 取消
				RelativeLayout dialogRootLayout = (RelativeLayout) contentview
						.findViewById(R.id.dialog_person_linearlayout);

				dialog.setContentView(contentview);

				// This runs before any button is pressed, so the profile screen also receives
				// senderId; itemMap is the same map object.
				dataList.get(position).put("senderId",
						dataList.get(position).get("userNo"));

				// A tap on the root layout outside the buttons closes the dialog.
				dialogRootLayout.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});

				personInfoBtn.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Utils.gotoActivity((Activity) mContext,
								ChatUserInfoActivity.class, false,
								dataList.get(position));
						dialog.dismiss();
					}
				});

				lookPostBtn.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (!Utils.getUserNo(mContext).equals(
								itemMap.get("userNo"))) {
							itemMap.put("senderId", itemMap.get("userNo"));
							Utils.gotoActivity((Activity) mContext,
									ChatActivity.class, false, itemMap);
						} else {
							CustomToast.showToast(mContext, "不能和自己私聊", 1000);
						}

						dialog.dismiss();
					}
				});

				// This button only closes the dialog.
				spreadRedBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});

				// Reads the same flag set at construction; without permission the send button is
				// hidden, like the private-chat button above.
				boolean mUserPermissionsFlag = JoinActListAdapter.this.mUserPermissionsFlag;
				if(!mUserPermissionsFlag)
				{
					sendRedBtn.setVisibility(View.GONE);
				}
				
				sendRedBtn.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (!Utils.getUserNo(mContext).equals(
								itemMap.get("userNo"))) {
							// Opens the send list for this user and passes userNo under
							// "receive_redbag_id"; a send to oneself is refused with a toast.
							Intent intent = new Intent(mContext,
									RedEnvelopeSendListActivity.class);
							intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
							intent.putExtra("receive_redbag_id",
									dataList.get(position).get("userNo"));
							mContext.startActivity(intent);
						} else {
							CustomToast.showToast(mContext, "不能给自己赠送红包", 1000);
						}
						dialog.dismiss();
					}
				});

				cancelBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});

				// 设置dialog在屏幕底部
				Window diaWindow = dialog.getWindow();
				// Bottom gravity plus a full-width, wrap-height layout makes the dialog span the
				// lower edge of the screen.
				diaWindow.setGravity(Gravity.BOTTOM);
				diaWindow.setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);
				dialog.show();
			}
		});
		return convertView;
	}

	class ViewHolder {

		TextView mTvName;
		TextView mTvTime;
		TextView mTvFloor;
		ImageView mIvHead;
		Button mBtnChat;
	}

	/**
	 * Converts a dp value to pixels through Utils.dip2px, using the adapter's context.
	 */
	public int dp(int dipValue) {
		return Utils.dip2px(mContext, dipValue);
	}

}

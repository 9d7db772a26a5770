package com.zalneno.community.redenvelope.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalneno.community.R;
import com.zalneno.community.common.Consts;
import com.zalneno.community.widget.CircleBitmapDisplayer;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * 红包私聊列表适配器
 *
 */
public class RedEnvelopeChatListAdapter extends BaseAdapter {
	/**
	 * Adapter for picking a single chat contact as the red envelope receiver.
	 */
	private LayoutInflater inflater;

	private ArrayList<Map<String, String>> dataList;// 适配器所用数据
	/**
	 * Maps a row position, written as a decimal string, to the CheckBox last bound for it. The
	 * selection getters read checked state from here first, not from dataList.
	 */
	private Map<String, CheckBox> cbMap;// CheckBox
	private String senderNo;// 收红包人的ID
	private String curPostion;// 当前选中CheckBox的position
	private String checkedPosition = "";// position selected by the user, kept across row recycling

	// 显示头像用的
	private DisplayImageOptions options;

	/**
	 * 构造方法
	 * 
	 * @param context
	 * @param dataList
	 */
	public RedEnvelopeChatListAdapter(Context context,
			ArrayList<Map<String, String>> dataList) {
		// Without a context the inflater stays null, and getView needs it to inflate rows.
		if (context != null) {
			this.inflater = LayoutInflater.from(context);
		}
		// A null list becomes an empty one, so getCount returns 0 instead of throwing.
		if (dataList != null) {
			this.dataList = dataList;
		} else {
			this.dataList = new ArrayList<Map<String, String>>();
		}
		cbMap = new HashMap<String, CheckBox>();
		senderNo = "";
		curPostion = "";

		// default_photo shows while loading, on failure and for an empty URI. Loaded avatars are
		// stretched to fill and then drawn round.
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.default_photo)
				.showImageOnLoading(R.drawable.default_photo)
				.showImageOnFail(R.drawable.default_photo)
				.cacheInMemory(true)
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
				// 完美铺满
				.displayer(new CircleBitmapDisplayer()) // 设置圆形
				.cacheOnDisc(true).build();
	}

	/**
	 * 设置数据
	 *
	 * @param dataList
	 */
	public void setData(ArrayList<Map<String, String>> dataList) {
		// Empties the old list in place before swapping the reference, unless the same list is
		// passed again. That list is the same object that was handed to the constructor or an
		// earlier setData.
		if (this.dataList != dataList) {
			this.dataList.clear();
		}
		this.dataList = dataList;
		cbMap.clear();
		checkedPosition = "";
		notifyDataSetChanged();
	}

	/**
	 * 返回选中人的ID
	 *
	 * @return
	 */
	public String getSenderNo() {
		// Returns the receiverId of the first checked box found in cbMap, else of the remembered
		// selection, or "" when there is none. HashMap order is unspecified, but the listener in
		// getView keeps at most one mapped box checked.
		Set<String> s = cbMap.keySet();
		for (Iterator<String> it = s.iterator(); it.hasNext();) {
			String instChkPostion = it.next();
			CheckBox cb = cbMap.get(instChkPostion);
			boolean isAll = cb.isChecked();
			if (isAll) {
				// Keys are positions as strings, parsed back into indexes into dataList.
				Map<String, String> map = dataList.get(Integer
						.parseInt(instChkPostion));
				senderNo = map.get("receiverId");
				return senderNo;
			} else {
				senderNo = "";
			}
		}
		if (!TextUtils.isEmpty(checkedPosition)) {
			senderNo = dataList.get(Integer.parseInt(checkedPosition)).get(
					"receiverId");
		}
		return senderNo;
	}

	/**
	 * 返回选中人的postion
	 *
	 * @return
	 */
	public String getCurPostion() {
		// Same scan and fallback as getSenderNo, but returns the position string itself, or "".
		Set<String> s = cbMap.keySet();
		for (Iterator<String> it = s.iterator(); it.hasNext();) {
			String instChkPostion = it.next();
			CheckBox cb = cbMap.get(instChkPostion);
			boolean isAll = cb.isChecked();
			if (isAll) {
				curPostion = instChkPostion;
				return curPostion;
			} else {
				curPostion = "";
			}
		}
		curPostion = checkedPosition;
		return curPostion;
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

		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_privatmsg_sendred,
					null);
			// 勾选的checkbox
			holder.mCbSelect = (CheckBox) convertView
					.findViewById(R.id.chatlist_item_checked_btn);
			// 好友名字
			holder.mTvName = (TextView) convertView
					.findViewById(R.id.chatlist_item_tv_name);
			// 好友头像
			holder.mIvHead = (ImageView) convertView
					.findViewById(R.id.chatlist_item_image_user);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// 获得数据
		Map<String, String> map = dataList.get(position);
		// 头像
		String lsPhotoPath = map.get("imageUrl");
		if (!TextUtils.isEmpty(lsPhotoPath)) {
			ImageLoader.getInstance().displayImage(
					Consts.RESOURCES_URL + lsPhotoPath, holder.mIvHead,
					options);
		} else {
			ImageLoader.getInstance().displayImage(null, holder.mIvHead,
					options);
		}
		// 名字
		String name = map.get("nickName");
		if (!TextUtils.isEmpty(name)) {
			holder.mTvName.setText(name);
		} else {
			holder.mTvName.setText("");
		}

		// Registers this row's box under its position, replacing any box stored earlier for that
		// position.
		holder.mCbSelect.setOnCheckedChangeListener(null);
		cbMap.values().remove(holder.mCbSelect);
		cbMap.put("" + position, holder.mCbSelect);// 向map中添加元素
		holder.mCbSelect.setChecked(("" + position).equals(checkedPosition));
		// CheckBox的选择 listener，保证只有一个被选中
		holder.mCbSelect
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// Checking a box unchecks every other mapped box, which gives single
						// selection. The resulting setChecked(false) calls re-enter here with
						// false and stop; unchecking only forgets the selection when it was this row.
						if (isChecked) {
							checkedPosition = "" + position;
							Set<String> s = cbMap.keySet();
							for (Iterator<String> it = s.iterator(); it
									.hasNext();) {
								String keyPostion = it.next();
								if (!keyPostion.equals("" + position)) {
									CheckBox cb = cbMap.get(keyPostion);
									cb.setChecked(false);
								}
							}
						} else if (("" + position).equals(checkedPosition)) {
							checkedPosition = "";
						}
					}
				});

		return convertView;
	}

	class ViewHolder {
		CheckBox mCbSelect;
		TextView mTvName;
		ImageView mIvHead;
	}
}

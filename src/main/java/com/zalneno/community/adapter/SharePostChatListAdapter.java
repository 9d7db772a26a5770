/*
 * Lists chat contacts with an avatar, a nickname and a checkbox, so several can be chosen at once.
 * Checked rows are kept as their data maps in flagList. getView reads that list to set each box,
 * and each box's listener updates it. getSelectList hands the same live list to the caller.
 */
package com.zalneno.community.adapter;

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
import java.util.Map;

public class SharePostChatListAdapter extends BaseAdapter {

	private ArrayList<Map<String, String>> dataList;
	/**
	 * Holds the selected row maps. Lookups use Map equality, so two rows with identical contents
	 * share one checked state.
	 */
	private ArrayList<Map<String, String>> flagList;
	private LayoutInflater inflater;
	private DisplayImageOptions options;

	
	public SharePostChatListAdapter(Context context,
			ArrayList<Map<String, String>> dataList) {
		// With a null context the inflater stays null and getView cannot build rows.
		if (context != null) {
			this.inflater = LayoutInflater.from(context);
		}
		if (dataList != null) {
			this.dataList = dataList;
		} else {
			this.dataList = new ArrayList<Map<String, String>>();
		}
		flagList = new ArrayList<Map<String,String>>();
		// 设置图片加载器的显示配置
		options = new DisplayImageOptions.Builder()
		// 设置图片Uri为空或错误的时候显示的图片
				.showImageForEmptyUri(R.drawable.default_photo)
				// 设置图片在下载期间显示的图片
				.showImageOnLoading(R.drawable.default_photo)
				// 设置图片加载或解码过程中发生错误显示的图片
				.showImageOnFail(R.drawable.default_photo)
				// 设置下载的图片是否缓存在内存中 (default = false)
				.cacheInMemory(true)
				
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
				
				// 设置显示图片方式为圆形
				.displayer(new CircleBitmapDisplayer())
				// 是否缓存在磁盘中
				.cacheOnDisc(true)

				.build();
	}
	
	/**
	 * 取值
	 * @return
	 */
	public ArrayList<Map<String, String>> getSelectList(){
		return flagList;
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
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_privatmsg_sendred, null);
			holder.mCbSelect = (CheckBox) convertView.findViewById(R.id.chatlist_item_checked_btn);
			holder.mTvName = (TextView) convertView.findViewById(R.id.chatlist_item_tv_name);
			holder.mIvHead = (ImageView) convertView.findViewById(R.id.chatlist_item_image_user);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		final Map<String, String> map = dataList.get(position);
		// 显示图片
		String lsPhotoPath = map.get("imageUrl");
		if(!TextUtils.isEmpty(lsPhotoPath)){
		ImageLoader.getInstance().displayImage(
				Consts.RESOURCES_URL + lsPhotoPath,
				holder.mIvHead, options);
		}else{
			// Cancels any load still bound to a recycled ImageView so that an earlier row's avatar
			// cannot arrive here later.
			ImageLoader.getInstance().cancelDisplayTask(holder.mIvHead);
			holder.mIvHead.setImageResource(R.drawable.default_photo);
		}
		
		// 显示名称
		String name = map.get("nickName");
		if(!TextUtils.isEmpty(name)){
			holder.mTvName.setText(name);
		}else{
			holder.mTvName.setText("");
		}

		// The old listener is detached first because setChecked on a recycled box would otherwise
		// fire the previous row's listener and add or remove that row's map.
		holder.mCbSelect.setOnCheckedChangeListener(null);
		holder.mCbSelect.setChecked(flagList.contains(map));
		holder.mCbSelect.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean ischeck) {
				if(ischeck){
					// add does not check for an existing entry. Since the listener is cleared
					// before the programmatic setChecked, only user taps reach here.
					flagList.add(map);
				}else{
					// remove drops only the first map equal to this one.
					flagList.remove(map);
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

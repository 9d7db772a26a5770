/*
 * Shows Notice objects as list rows with a title, a 来自-prefixed source name, content, type, a time
 * string from Utils.getDatebefore, and badges for unread and pinned notices. Rows are recycled,
 * and a Holder stored in each row's tag caches its child views. The list given to the constructor
 * replaces the field's initial empty list and is read directly by getCount and getView.
 */
package com.zalneno.community.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalneno.community.R;
import com.zalneno.community.common.Utils;
import com.zalneno.community.entity.Notice;

import java.util.ArrayList;
import java.util.List;

public class NoticeAdapter extends BaseAdapter {

    private Context mContext;
	/**
	 * The constructor always overwrites this empty list with its argument, so the adapter reads
	 * the caller's list.
	 */
	private List<Notice> arraylist = new ArrayList<Notice>();
	private LayoutInflater mInflater;

	/**
	 * The inflater is created here from the context, and getView inflates every new row with it.
	 */
	public NoticeAdapter(Context context,List<Notice> arraylist) {
		this.mContext = context;
		this.arraylist = arraylist;
		mInflater = LayoutInflater.from(mContext);
	}

	@Override
	public int getCount() {
		return arraylist.size();
	}

	@Override
	public Object getItem(int position) {
		return arraylist.get(position-1);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
	      Holder holder = null;  
          // Children are looked up only when a row is first inflated; recycled rows reuse the
          // Holder stored in their tag.
          if (convertView == null) {  
              holder = new Holder();     
              convertView = mInflater.inflate(R.layout.item_notice_xlist, null);  
              holder.title = (TextView) convertView.findViewById(R.id.notice_item_tv_title);
              holder.content = (TextView) convertView.findViewById(R.id.notice_item_tv_content);
              holder.type = (TextView) convertView.findViewById(R.id.notice_item_tv_type);
              holder.time = (TextView) convertView.findViewById(R.id.notice_item_tv_time);
              holder.mTvFrom = (TextView) convertView.findViewById(R.id.notice_item_tv_from);
              holder.mIvIsNew = (ImageView) convertView.findViewById(R.id.notice_item_iv_new);
              holder.mIvIsTop = (ImageView) convertView.findViewById(R.id.notice_item_iv_istop);
              convertView.setTag(holder);  
          } else {    
              holder = (Holder) convertView.getTag();  
          }  

          
          // Every field is set again on each bind, so a recycled row shows only the current
          // notice's data.
          holder.title.setText(arraylist.get(position).getTitle());
          holder.mTvFrom.setText("来自" + arraylist.get(position).getCommName());
          holder.content.setText(arraylist.get(position).getContent());
          holder.type.setText(arraylist.get(position).getType());
          // The raw time is passed through Utils.getDatebefore rather than shown as stored.
          holder.time.setText(Utils.getDatebefore(arraylist.get(position).getTime()));
          // readStatus "1" hides the new badge; any other value, including null, shows it.
          if ("1".equals(arraylist.get(position).getReadStatus())) {
        	  holder.mIvIsNew.setVisibility(View.GONE);
          } else {
        	  holder.mIvIsNew.setVisibility(View.VISIBLE);
          }
          // The pinned icon shows only when isTop is exactly "1".
          if ("1".equals(arraylist.get(position).getIsTop())) {
        	  holder.mIvIsTop.setVisibility(View.VISIBLE);
          } else {
        	  holder.mIvIsTop.setVisibility(View.GONE);
          }
		return convertView;
	}  

	/**
	 * Holds one row's looked-up child views between binds.
	 */
	public static class Holder {
		public TextView title;
		public TextView content;
		public TextView type;
		public TextView time;
		public TextView browse;
		public TextView mTvFrom;
		public ImageView mIvIsNew, mIvIsTop;
	}

}

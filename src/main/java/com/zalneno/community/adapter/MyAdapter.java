/*
 * Feeds a grid of bitmaps as square cells sized from the screen width. Each bound cell gets its
 * bitmap and a tag holding the bitmap's pixel width and height. When a Handler was supplied,
 * binding also posts a message with what -100 whose map gives the list size and the cell height.
 * setDate swaps in a whole new list and removeBitmap deletes one entry; both redraw.
 */
package com.zalneno.community.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zalneno.community.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class MyAdapter  extends BaseAdapter {
	
	DisplayMetrics display;
	private Context context;
	private ArrayList<Bitmap> arrayList;
	private int screenW;
	private int screenH;
	private Handler mHandler;
	
	public MyAdapter(Context _context , ArrayList<Bitmap> _arrayList , Handler mHandler){
		this.context = _context;
		this.arrayList = _arrayList;
		
		// 每个格子宽度为屏幕宽度的85%再四等分
		screenW = context.getResources().getDisplayMetrics().widthPixels * 85/100/4;
		
		// Cells are square, so the height reuses the width.
		screenH = screenW;
		this.mHandler = mHandler;
	}
	
	@Override
	public int getCount() {
		return arrayList.size();
	}
	
	public void setDate(ArrayList<Bitmap> _arrayList){
		arrayList = _arrayList;
		this.notifyDataSetChanged();
	}
	
	public Bitmap getItem(int position) {
		return arrayList.get(position);
	}


	public long getItemId(int position) {
		return position;
	}


	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		
		if(convertView == null){
			convertView = View.inflate(context,R.layout.add_community_item, null);
			viewHolder = new ViewHolder();
			viewHolder.imageView = (ImageView)convertView.findViewById(R.id.add_community_imgView);
			convertView.setTag(viewHolder);
			
		} else {
			viewHolder = (ViewHolder)convertView.getTag();
		}
		
		viewHolder.imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		viewHolder.imageView.setLayoutParams(new LinearLayout.LayoutParams(screenW , screenH ));		
		
		// The index check covers a position past the end of the current list; a null bitmap also
		// takes the else branch.
		if(arrayList.size()-1 >= position && arrayList.get(position) != null){
			// The image view's tag carries the bitmap's own pixel size as {width, height},
			// independent of the cell size set above.
			int [] param = new int[]{arrayList.get(position).getWidth(),arrayList.get(position).getHeight()} ;
			viewHolder.imageView.setTag(param);
			viewHolder.imageView.setImageBitmap(arrayList.get(position));
			if (mHandler != null) {
				Message msg = new Message();
				msg.what = -100;
				Map<String, String> sendMap = new HashMap<String, String>();
				// Sizes travel as strings in the map, e.g. {"size"="5", "high"="229"}.
				sendMap.put("size", ""+arrayList.size());
				sendMap.put("high", ""+screenH);
				msg.obj = sendMap;
				mHandler.sendMessage(msg);
			}
			
		} else {
			convertView = null;
		}
		
		return convertView;
	}

	public void removeBitmap(int position) {
		// Out-of-range positions are ignored and trigger no redraw.
		if (position >= 0 && position <= arrayList.size() - 1) {
			arrayList.remove(position);
			this.notifyDataSetChanged();
		}
	}

	class ViewHolder {
		ImageView imageView;
	}
	
}

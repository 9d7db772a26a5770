/*
 * Turns a list of comment maps into list rows showing the commenter, a star rating, the text, up
 * to eight photos and an optional shop reply. getView inflates a row only when none is recycled,
 * lets ViewHolder.initView find the children once, and keeps the holder in the view tag. Each bind
 * then sets every part from the row's map, so every key read with toString must be present in each
 * map.
 */
package com.zalneno.community.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalneno.community.R;
import com.zalneno.community.common.Consts;
import com.zalneno.community.common.StringUtils;
import com.zalneno.community.common.Utils;
import com.zalneno.community.widget.CircleBitmapDisplayer;
import com.zalneno.community.widget.HorizontalCustomListView;
import com.zalneno.community.widget.StarView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.Map;

public class GoodsDetailCommentAdapter extends BaseAdapter {
	
	private Context mContext;
	private LayoutInflater inflater;
	private ArrayList<Map<String, Object>> dataList;
	/**
	 * Shared by all rows: avatars are drawn round through CircleBitmapDisplayer, and default_photo
	 * stands in while loading, on failure and for an empty URL.
	 */
	DisplayImageOptions options = new DisplayImageOptions.Builder()
											.showImageForEmptyUri(R.drawable.default_photo)	//url为空
											.showImageOnLoading(R.drawable.default_photo)	//正在加载
											.showImageOnFail(R.drawable.default_photo)	//加载失败
											.cacheInMemory(true)
											.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
											.displayer(new CircleBitmapDisplayer()) //圆形显示
											.cacheOnDisc(true)
											.build();

	/**
	 * A null list becomes an empty one, so getCount returns 0 instead of failing.
	 */
	public GoodsDetailCommentAdapter(Context context,ArrayList<Map<String, Object>> datas){
		if(context != null){
			mContext = context;
			inflater = LayoutInflater.from(mContext);
		}
		if (datas != null) {
			dataList = datas;
		} else {
			dataList = new ArrayList<Map<String, Object>>();
		}	
	}
	
	@Override
	public int getCount() {
		return dataList.size();
	}

	@Override
	public Map<String, Object> getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup viewGroup) {
		ViewHolder viewHolder;
		if (view == null) {
			viewHolder = new ViewHolder();
			view = inflater.inflate(R.layout.goods_detail_comment_item, null);
			viewHolder.initView(view);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}
		
		Map<String, Object> currentData = dataList.get(position);
		// The first row hides its top divider line, and every later row shows it.
		if (position == 0) {
			viewHolder.mViewTop.setVisibility(View.GONE);
		} else {
			viewHolder.mViewTop.setVisibility(View.VISIBLE);
		}
		String isHide = currentData.get("isHide").toString();
		String nickName = currentData.get("nickName").toString();
		// isHide "0" shows the real nickname and loads the avatar from Consts.RESOURCES_URL joined
		// with userImg, passed through Utils.getImgUrlByType with type 1; any other value masks
		// the name with StringUtils.getHideStr.
		if ("0".equals(isHide)) {
			viewHolder.goodsName.setText(nickName);
			ImageLoader.getInstance().displayImage(Utils.getImgUrlByType(Consts.RESOURCES_URL + (String) currentData.get("userImg"), 1), viewHolder.goodsImg,options);
		} else {
			viewHolder.goodsName.setText(StringUtils.getHideStr(nickName));
			// A null URL makes the loader show the empty-URL placeholder, which also replaces an
			// avatar left on a recycled row.
			ImageLoader.getInstance().displayImage(null, viewHolder.goodsImg, options);
		}
		
		// starLevel must hold an integer string, or Integer.parseInt throws NumberFormatException.
		int starLevel = Integer.parseInt(currentData.get("starLevel").toString());
		viewHolder.starView.setStarData(starLevel);
		viewHolder.starView.setClick(false);
		
		viewHolder.publishTimeText.setText(currentData.get("createTime").toString());
		viewHolder.commentDetail.setText(currentData.get("content").toString());
		
		// An empty content string hides the comment text view.
		if (TextUtils.isEmpty(currentData.get("content").toString())) {
			viewHolder.commentDetail.setVisibility(View.GONE);
		} else {
			viewHolder.commentDetail.setVisibility(View.VISIBLE);
		}
		
		//显示图片
		ArrayList<String> picList = new  ArrayList<String>() ;
		// Reads keys image1 to image8 in order and keeps values that are neither empty nor the
		// text "null"; with image1 "a.jpg", image3 "b.jpg" and the rest empty, picList becomes
		// [a.jpg, b.jpg] and the strip is shown.
		for(int i = 1; i <= 8; i++){
			String image = currentData.get("image" + i).toString();
			if(!TextUtils.isEmpty(image) && !"".equals(image) && !"null".equals(image)){
				picList.add(image);
			}
		}
		if (picList.size() > 0) {
			viewHolder.horizontalCustomListView.setVisibility(View.VISIBLE);
			viewHolder.horizontalCustomListView.setPicUrlList(picList);
		} else {
			viewHolder.horizontalCustomListView.setVisibility(View.GONE);
		}
		  
		//是否有回复

		String replyTime = (String) currentData.get("replyTime");
		// A reply counts as present when replyTime is non-empty and not the text "null"; only then
		// is replyContent read, so that key is needed just for rows with a reply.
		if(!TextUtils.isEmpty(replyTime) && !"".equals(replyTime)&& !"null".equals(replyTime)){//有回复
			viewHolder.returnLinear.setVisibility(View.VISIBLE);
			viewHolder.returnTimeText.setText(replyTime);
			viewHolder.returnContentText.setText(currentData.get("replyContent").toString());
		}else{
			viewHolder.returnLinear.setVisibility(View.GONE);
		}
		
		return view;
	}

	private class ViewHolder {
		private View mViewTop;
		//用户基本信息
		private ImageView goodsImg;  //头像
		private TextView goodsName; //昵称
		private StarView starView;  //星评
		private TextView publishTimeText; //发表的时间
		
		//评论详情
		private TextView commentDetail; //评论正文
		
		//水平滚动的图片
		private HorizontalCustomListView horizontalCustomListView;
		
		//店家是否回复
		private TextView returnTimeText;
		private TextView returnContentText;
		private LinearLayout returnLinear;
		
		/**
		 * Runs once per newly inflated row, and the views found here are reused for every later
		 * bind of that row.
		 */
		private void initView(View view) {
			mViewTop = view.findViewById(R.id.topLineView);
			goodsImg = (ImageView) view.findViewById(R.id.goodsImg);
			goodsName = (TextView) view.findViewById(R.id.goodsName);
			publishTimeText = (TextView) view.findViewById(R.id.publishTimeText);
			
			commentDetail = (TextView) view.findViewById(R.id.commentDetail);
			
			//店家有无回复
			returnTimeText = (TextView) view.findViewById(R.id.returnTimeText);
			returnContentText = (TextView) view.findViewById(R.id.returnContentText);
			returnLinear = (LinearLayout) view.findViewById(R.id.returnLinear);
			
			starView = (StarView) view.findViewById(R.id.starView);
			
			horizontalCustomListView = (HorizontalCustomListView) view.findViewById(R.id.horizontalCustomListView);
			
		}
	}
}

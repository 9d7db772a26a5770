/*
 * Shows goods comments from a server JSONArray as list rows. Each row has a star rating, goods
 * name and picture, comment date and text, up to eight attached pictures and an optional reply.
 * getView recycles rows through ViewHolder, so every optional part sets its visibility both ways
 * to avoid leftovers from an earlier row. setResultArray swaps in a new array and asks the list to
 * redraw from it.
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
import com.zalneno.community.common.Utils;
import com.zalneno.community.widget.HorizontalCustomListView;
import com.zalneno.community.widget.StarView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 评论商品详细
 */
public class CommentGoodsDetailAdapter extends BaseAdapter {

	/* 上下文对象 */
	private Context context;
	/* 服务器返回结果数组 */
	private JSONArray resultArray;
	/* 布局填充器 */
	LayoutInflater layoutInflater = null;
	/* 图片展示属性设置 */
	DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showImageForEmptyUri(R.drawable.bg_img_default)
			.showImageOnLoading(R.drawable.bg_img_default)
			.showImageOnFail(R.drawable.bg_img_default).cacheInMemory(true)
			.cacheOnDisc(true).build();

	/**
	 * A null array becomes an empty one, so getCount returns 0 instead of failing.
	 */
	public CommentGoodsDetailAdapter(Context context, JSONArray resultArray) {
		this.context = context;
		this.resultArray = resultArray;
		layoutInflater = LayoutInflater.from(context);
		if (resultArray == null) {
			this.resultArray = new JSONArray();
		}
	}

	/**
	 * 设置列表数据
	 * 
	 * @param resultArray
	 * @return void
	 */
	public void setResultArray(JSONArray resultArray) {
		// getCount calls length() on whatever is stored here, so the array passed must be
		// non-null.
		this.resultArray = resultArray;
		this.notifyDataSetChanged();
	}

	/**
	 * 获取查询列表数量
	 * 
	 * @return int
	 */
	@Override
	public int getCount() {
		return resultArray.length();
	}

	/**
	 * 获取查询列表内容
	 * 
	 * @param i
	 * @return Object
	 */
	@Override
	public Object getItem(int i) {
		// optJSONObject gives null for an out-of-range index or a non-object entry.
		return resultArray.optJSONObject(i);
	}

	/**
	 * 获取查询列表当前项id
	 * 
	 * @param i
	 * @return long
	 */
	@Override
	public long getItemId(int i) {
		return i;
	}

	/**
	 * 获取属性值组件样式等
	 * 
	 * @param position
	 * @param view
	 * @param viewGroup
	 * @return View
	 */
	@Override
	public View getView(int position, View view, ViewGroup viewGroup) {
		/*
		 * 内容View控件实例化
		 */
		ViewHolder viewHolder;
		// getView reads this object without a null check, so each entry must be a JSON object.
		final JSONObject currentData = resultArray
				.optJSONObject(position);
		// Inflates and looks up child views only when there is no recycled row; a recycled row
		// gets its holder back from the tag.
		if (view == null) {
			viewHolder = new ViewHolder();
			view = layoutInflater.inflate(
					R.layout.activity_comment_goods_detail_item, null);
			viewHolder.initView(view);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}

		/* 设置星级服务 */
		viewHolder.starView.setClick(false);
		// optInt gives 0 when starLevel is missing or not a number.
		int starLevel = currentData.optInt("starLevel");
		viewHolder.starView.setStarData(starLevel);

		/* 商品名称 */
		viewHolder.goodsName.setText(currentData.optString("goodsName")
				.toString());
		/* 商品评价日期 */
		viewHolder.publishTimeText.setText(currentData.optString("createTime")
				.toString());
		/* 商品评价详细 */
		String content = currentData.optString("content").toString();
		viewHolder.commentDetail.setText(content);
		// Set both ways because a recycled row may still show the last row's state.
		if (TextUtils.isEmpty(content)) {
			viewHolder.commentDetail.setVisibility(View.GONE);
		} else {
			viewHolder.commentDetail.setVisibility(View.VISIBLE);
		}

		/*
		 * 图片
		 */
		ArrayList<String> picList = new ArrayList<String>();
		// Collects keys image1 to image8 and skips empty values and the literal text "null". For
		// example, image1 "a.jpg" and image3 "null" give the list ["a.jpg"].
		for (int i = 1; i <= 8; i++) {
			String image = currentData.optString("image" + i);
			if (!TextUtils.isEmpty(image) && !"".equals(image)
					&& !"null".equals(image)) {
				picList.add(image);
			}
		}
		// The strip hides when no picture survives but is still handed the empty list.
		if (picList.size() == 0) {
			viewHolder.horizontalCustomListView.setVisibility(View.GONE);
		} else {
			viewHolder.horizontalCustomListView.setVisibility(View.VISIBLE);
		}
		viewHolder.horizontalCustomListView.setPicUrlList(picList);

		String imgUrl = Utils.getImgUrlByType(Consts.RESOURCES_URL
				+ currentData.optString("goodsPicture"), 1);
		/* 装载图片 */
		ImageLoader.getInstance().displayImage(imgUrl, viewHolder.goodsImg,
				options);

		/* 回复时间 */
		String replyTime = currentData.optString("replyTime");
		// The reply block shows only for a real replyTime; reply content is set only in that case.
		if (!TextUtils.isEmpty(replyTime) && !"".equals(replyTime)
				&& !"null".equals(replyTime)) {
			viewHolder.returnLinear.setVisibility(View.VISIBLE);
			viewHolder.returnTimeText.setText(replyTime);

			/* 回复内容 */
			viewHolder.returnContentText.setText(currentData
					.optString("replyContent"));
		} else {
			viewHolder.returnLinear.setVisibility(View.GONE);
		}
		return view;
	}

	/**
	 * Caches one row's child views so findViewById runs once per inflated layout.
	 */
	private class ViewHolder {
		/* 商品图片 */
		private ImageView goodsImg;
		/* 商品名称 */
		private TextView goodsName;
		/* 评价时间 */
		private TextView publishTimeText;
		/* 评价信息 */
		private TextView commentDetail;
		/* 评价回复时间 */
		private TextView returnTimeText;
		/* 评价回复信息 */
		private TextView returnContentText;
		private LinearLayout returnLinear;

		/* 星级 */
		private StarView starView;
		
		/*横向滚动条*/
		private HorizontalCustomListView horizontalCustomListView;

		/**
		 * Called once, right after inflation, before the holder is stored as the view's tag.
		 */
		private void initView(View view) {
			goodsImg = (ImageView) view.findViewById(R.id.goodsImg);
			goodsName = (TextView) view.findViewById(R.id.goodsName);
			publishTimeText = (TextView) view
					.findViewById(R.id.publishTimeText);
			commentDetail = (TextView) view.findViewById(R.id.commentDetail);
			returnTimeText = (TextView) view.findViewById(R.id.returnTimeText);
			returnContentText = (TextView) view
					.findViewById(R.id.returnContentText);
			returnLinear = (LinearLayout) view.findViewById(R.id.returnLinear);
			starView = (StarView) view.findViewById(R.id.starView);
			horizontalCustomListView= (HorizontalCustomListView) view.findViewById(R.id.horizontalCustomListView);
		}
	}
}

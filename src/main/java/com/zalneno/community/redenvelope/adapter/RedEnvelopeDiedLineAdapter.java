/*
 * Binds a list of red-envelope maps to rows of item_discount_coupon, one map per row. getView
 * looks up the row's views once, keeps them in a ViewHolder stored in the view's tag, and then
 * fills in a scope label taken from "effect", a one-character type tag from "remark", the activity
 * name, a validity window cut from beginTime and endTime, and the amount. setTextContent styles
 * that amount in two text appearances. The list is held by reference and is replaced only through
 * setDataList, which ignores null.
 */
package com.zalneno.community.redenvelope.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalneno.community.R;
import com.zalneno.community.common.Utils;

import java.util.ArrayList;
import java.util.Map;

public class RedEnvelopeDiedLineAdapter extends BaseAdapter {
	private LayoutInflater inflater;

	private ArrayList<Map<String, String>> dataList;// 所有红包列表所需数据
	/**
	 * setTextContent needs this, because its TextAppearanceSpans resolve their styles against it;
	 * it stays null when the constructor gets a null context.
	 */
	private Context mContext;// 上下文对象

	public RedEnvelopeDiedLineAdapter(Context context,
			ArrayList<Map<String, String>> dataList) {

		// With a null context neither the inflater nor mContext is set, so getView needs a
		// non-null context here.
		if (context != null) {
			mContext = context;
			this.inflater = LayoutInflater.from(mContext);
		}
		if (dataList != null) {
			this.dataList = dataList;
		} else {
			this.dataList = new ArrayList<Map<String, String>>();
		}
	}

	/**
	 * 设置数据
	 *
	 * @param dataList
	 */
	public void setDataList(ArrayList<Map<String, String>> dataList) {
		// A null list is ignored, which keeps the current rows and skips the refresh; otherwise
		// the given list is used directly, so later changes to it show after the next
		// notifyDataSetChanged.
		if (dataList != null) {
			this.dataList = dataList;
			notifyDataSetChanged();
		}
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

		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_discount_coupon, null);
			// 失效红包父布局
			holder.mLlShixiao = (LinearLayout) convertView
					.findViewById(R.id.red_list_ll_shixiao);
			// 正常红包父布局
			holder.mLlParent = (LinearLayout) convertView
					.findViewById(R.id.send_redlist_ll_big);
			// 左边三角形
			holder.mIvLeftSanjiao = (ImageView) convertView
					.findViewById(R.id.red_list_iv_sanjiao_left);
			// 右边三角形
			holder.mIvRightSanjiao = (ImageView) convertView
					.findViewById(R.id.red_list_iv_sanjiao_right);
			// 失效类型的标记
			holder.mIvShixiaoTip = (ImageView) convertView
					.findViewById(R.id.red_list_iv_shixiao_tip);
			// 类型标记 抢 奖 赠
			holder.mTvTypeTip = (TextView) convertView
					.findViewById(R.id.red_list_tv_type_tip);
			// 中间的虚线
			holder.mViewXxHeng = convertView
					.findViewById(R.id.red_list_view_xx_heng);
			// 范围
			holder.mTvFanwei = (TextView) convertView
					.findViewById(R.id.red_list_tv_fanwei);
			// 活动名称
			holder.mTvName = (TextView) convertView
					.findViewById(R.id.send_redlist_item_text_name);
			// 金额
			holder.mTvMoney = (TextView) convertView
					.findViewById(R.id.send_redlist_item_text_money);
			// 金额旁边的提示
			holder.mTvMoneyTip = (TextView) convertView
					.findViewById(R.id.send_redlist_item_text_money_tip);
			// 有效期
			holder.mTvDiedLine = (TextView) convertView
					.findViewById(R.id.send_redlist_item_text_time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// 获得数据
		Map<String, String> redMap = dataList.get(position);

		// An "effect" of "2" or "3" picks one of two scope labels; any other value, including a
		// missing key, sets the label to "", so a recycled row does not keep the previous row's
		// text.
		if ("2".equals(redMap.get("effect"))) {
			holder.mTvFanwei.setText("全场通用");
		} else if ("3".equals(redMap.get("effect"))) {
			holder.mTvFanwei.setText("活动店铺优惠券");
		} else {
			holder.mTvFanwei.setText("");
		}

		// 判断红包是何种类型
		if ("0".equals(redMap.get("remark"))) {
			holder.mTvTypeTip.setText("抢");
		} else if ("1".equals(redMap.get("remark"))) {
			holder.mTvTypeTip.setText("奖");
		} else if ("2".equals(redMap.get("remark"))) {
			holder.mTvTypeTip.setText("赠");
		} else {
			holder.mTvTypeTip.setText("");
		}

		// 活动名称
		String name = redMap.get("actName");
		if (TextUtils.isEmpty(name)) {
			name = "";
		}

		// 使用时限
		String startTime = redMap.get("beginTime");
		String endTime = redMap.get("endTime");
		String diedLine = "";
		// Both times must be present and at least 16 characters long, because substring(0, 16)
		// throws on shorter strings; the first 16 characters of each are kept, with the end time
		// on a second line.
		if (!TextUtils.isEmpty(startTime) && !TextUtils.isEmpty(endTime)) {
			diedLine = startTime.substring(0, 16) + " 到\n" + endTime.substring(0, 16)
					+ " 可使用";
		}

		// 金额
		String money = redMap.get("credit");
		// A missing credit becomes "" before formatting; setTextContent then clears the view only
		// when the formatted result is empty.
		if (TextUtils.isEmpty(money)) {
			money = "";
		}
		holder.mTvName.setText(name);
		// 有效期
		holder.mTvDiedLine.setText(diedLine);
		// 金额
		setTextContent(holder.mTvMoney,Utils.goodsPriceStrFormat(money));
		return convertView;
	}

	/**
	 * 金额文字，最后三个字符使用另一种样式
	 */
	public void setTextContent(TextView textView, String content) {
		// Empty content clears the view; non-empty content needs at least three characters,
		// because otherwise the split point content.length() - 3 is negative and setSpan throws.
		// Example: "12.50" has length 5, so style5 covers "12" (0 to 2) and style4 covers ".50" (2
		// to 5).
		if (TextUtils.isEmpty(content)) {
			textView.setText("");
			return;
		}
		Spannable styledText = new SpannableString(content);
		styledText.setSpan(new TextAppearanceSpan(mContext, R.style.style5), 0,
				content.length() - 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		styledText.setSpan(new TextAppearanceSpan(mContext, R.style.style4),
				content.length() - 3, content.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		textView.setText(styledText, TextView.BufferType.SPANNABLE);
	}

	class ViewHolder {
		LinearLayout mLlShixiao;// 失效
		LinearLayout mLlParent;// 有效
		ImageView mIvLeftSanjiao;// 左边三角形
		ImageView mIvRightSanjiao;// 右边三角形
		ImageView mIvShixiaoTip;// 失效
		TextView mTvTypeTip;// 类型
		View mViewXxHeng;// 虚线
		TextView mTvFanwei;// 范围
		TextView mTvName;// 名称
		TextView mTvMoney;// 金额
		TextView mTvMoneyTip;// 元
		TextView mTvDiedLine;// 有效期
	}
}

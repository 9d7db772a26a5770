/*
 * Fills the order confirmation list from maps of goods fields and collects, per row, extra order
 * details typed into up to three boxes. Each bind shows image, name, count, price and promotion
 * badges. For goodsType "1" items with a non-zero price, it also reveals the boxes the item asks
 * for and writes a comma-joined entry into addInfoMap. A MyTextWatcher per bind keeps that entry
 * and the row's slot in mFlagArray current as the user types, and getAddInfo and getAddInfoFlag
 * hand both results to the caller. setList replaces the rows, and showGift appends gifts not
 * already listed.
 */
package com.zalneno.community.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalneno.community.R;
import com.zalneno.community.common.Consts;
import com.zalneno.community.common.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 确认订单页面商品adapter类
 * 
 */
public class ConfimorderGoodsAdapter extends BaseAdapter {

	/**
	 * Rows, taken from the constructor argument by reference, so setList and showGift also change
	 * the caller's list.
	 */
	private ArrayList<Map<String, Object>> list;
	private LayoutInflater inflater;
	/**
	 * An empty value or the literal string "null" hides the promotion badge on every row.
	 */
	private String saleType;// 订单优惠类型
	/**
	 * Maps each position to an entry of the form ,phone,contract,other with missing parts left
	 * empty; for example phone 123, no contract and other x give ",123,,x".
	 */
	private Map<Integer, String> addInfoMap;// 存储商品填写的订单信息（手机号，订单号等）
	/**
	 * One flag per row, true while every shown box of that row is filled; getAddInfoFlag requires
	 * all of them.
	 */
	private boolean[] mFlagArray;// 判断所有商品，订单信息是否都填写
	/**
	 * Shows the default image while loading, for an empty address and on failure, and caches
	 * images in memory and on disk.
	 */
	DisplayImageOptions options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.bg_img_default)
			.showImageOnLoading(R.drawable.bg_img_default).showImageOnFail(R.drawable.bg_img_default).cacheInMemory(true)
			.cacheOnDisc(true).build();

	@SuppressLint("UseSparseArrays")
	public ConfimorderGoodsAdapter(Context context, ArrayList<Map<String, Object>> poList, String poSaleType) {
		if (poList != null) {
			this.list = poList;
		}
		this.saleType = poSaleType;
		this.inflater = LayoutInflater.from(context);
		addInfoMap = new HashMap<Integer, String>();
		// The flag array length is set here from the initial row count and grows in setList, and
		// MyTextWatcher indexes it by row position.
		mFlagArray = new boolean[poList.size()];
		// All rows start as complete, so a row counts as unfinished only after an edit leaves a
		// shown box empty.
		for (int i = 0; i < mFlagArray.length; i++) {
			mFlagArray[i] = true;
		}
	}

	public Map<Integer, String> getAddInfo() {
		return addInfoMap;
	}
	
	/**
	 * ANDs all row flags and stops at the first false; with no rows it returns true.
	 */
	public boolean getAddInfoFlag(){
		boolean mAddInfoFlag = true;
		for (int i = 0; i < mFlagArray.length; i++) {
			if(!mFlagArray[i]){
				mAddInfoFlag = false;
				break;
			}
		}
		return mAddInfoFlag;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Map<String, Object> getItem(int position) {
		return list.get(position);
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
			convertView = inflater.inflate(R.layout.confimorder_item, null);
			holder.name = (TextView) convertView.findViewById(R.id.item_confimorder_tv_name);
			holder.count = (TextView) convertView.findViewById(R.id.item_confimorder_tv_number);
			holder.price = (TextView) convertView.findViewById(R.id.item_confimorder_tv_price);
			holder.tip = (ImageView) convertView.findViewById(R.id.iv_free_tip);
			holder.goodsImg = (ImageView) convertView.findViewById(R.id.item_confimorder_iv_img);
			holder.mLlAddinfo = (LinearLayout) convertView.findViewById(R.id.item_confimorder_ll_addinfo);
			holder.mLlAddPhone = (LinearLayout) convertView.findViewById(R.id.item_confimorder_ll_phone);
			holder.mLlAddHetong = (LinearLayout) convertView.findViewById(R.id.item_confimorder_ll_hetong);
			holder.mLlAddQita = (LinearLayout) convertView.findViewById(R.id.item_confimorder_ll_qita);
			holder.mEtPhone = (EditText) convertView.findViewById(R.id.item_confimorder_et_phone);
			holder.mEtHetong = (EditText) convertView.findViewById(R.id.item_confimorder_et_hetong);
			holder.mEtqita = (EditText) convertView.findViewById(R.id.item_confimorder_et_qita);
			holder.mTvAddQita = (TextView) convertView.findViewById(R.id.item_confimorder_tv_qita);
			holder.mIvGoodsTypeCard = (ImageView) convertView.findViewById(R.id.item_onfimorder_iv_goods_type_card);
			holder.mIvShopType = (ImageView) convertView.findViewById(R.id.item_onfimorder_iv_shop_type);
			holder.mIvDuihuanTip = (ImageView) convertView.findViewById(R.id.item_onfimorder_iv_duihuan_tip);// 礼品兑换标签
			holder.mIvDikouTip = (ImageView) convertView.findViewById(R.id.item_onfimorder_iv_dikou_tip);// 现金抵扣标签
			holder.mRlShouqin = (RelativeLayout)convertView.findViewById(R.id.item_confimorder_rl_shouqin);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The recycled view's old watcher is detached before any setText below. Otherwise, filling
		// the boxes for this row would fire it and overwrite the previous row's entry and flag.
		if (holder.watcher != null) {
			holder.mEtPhone.removeTextChangedListener(holder.watcher);
			holder.mEtHetong.removeTextChangedListener(holder.watcher);
			holder.mEtqita.removeTextChangedListener(holder.watcher);
		}
		Map<String, Object> item = list.get(position);
		// The image address is the resource base joined with the row's image_path, passed through
		// getImgUrlByType with type 1.
		ImageLoader.getInstance().displayImage(
				Utils.getImgUrlByType((Consts.RESOURCES_URL + (String) item.get("image_path")), 1), holder.goodsImg,
				options);
		holder.name.setText((CharSequence) item.get("goodsName"));
		holder.count.setText("x" + item.get("count"));

		String losaleType = (String) item.get("saleType");// 本商品的优惠类型
		// The badge is cleared and then made visible even when the row's own type is empty or not
		// 1 to 3, which keeps the badge's space without showing an image.
		holder.tip.setImageDrawable(null);// 切换前先清空

		if (TextUtils.isEmpty(saleType) || saleType.equals("null")) {
			// 订单没有优惠类型则不显示优惠标签
			holder.tip.setVisibility(View.GONE);
		} else {
			// 用这个是为避免切换标签的时候出错，给其他优惠标签留出位置
			if (!TextUtils.isEmpty(losaleType) && !("null").equals(losaleType)) {
				if (losaleType.equals("1")) {
					holder.tip.setImageResource(R.drawable.tip_sub_free);
				} else if (losaleType.equals("2")) {
					holder.tip.setImageResource(R.drawable.tip_gave_free);
				} else if (losaleType.equals("3")) {
					holder.tip.setImageResource(R.drawable.tip_sale_free);
				}
			}
			holder.tip.setVisibility(View.VISIBLE);

		}

		// 判断该商品的类型，来显示不同的样式
		if ("2".equals((String) item.get("goodsType"))) {
			holder.mIvShopType.setVisibility(View.VISIBLE);
		} else {
			holder.mIvShopType.setVisibility(View.GONE);
		}

		if (("3").equals((String) item.get("goodsType")) || ("4").equals((String) item.get("goodsType"))) {
			holder.mIvGoodsTypeCard.setVisibility(View.VISIBLE);
		} else {
			holder.mIvGoodsTypeCard.setVisibility(View.GONE);
		}

		// 商品属性，是否兑换
		String duihuanFlag = (String) item.get("isExchange");
		// An exchange or coupon row hides the promotion badge and shows its own tag instead,
		// whatever the sale type decided above.
		if ("1".equals(duihuanFlag)) {
			holder.mIvDuihuanTip.setVisibility(View.VISIBLE);
			holder.tip.setVisibility(View.GONE);
		} else {
			holder.mIvDuihuanTip.setVisibility(View.GONE);
		}

		// 商品属性，是否能够积分抵现金
		String xianjinFlag = (String) item.get("isCoupon");
		if ("1".equals(xianjinFlag)) {
			holder.mIvDikouTip.setVisibility(View.VISIBLE);
			holder.tip.setVisibility(View.GONE);
		} else {
			holder.mIvDikouTip.setVisibility(View.GONE);
		}
		
		// Hidden by default on each bind, and shown only for a zero-price row that is not an
		// exchange and has goodsSum "0".
		holder.mRlShouqin.setVisibility(View.GONE);
		// price must be stored as a Double, since the cast fails for any other type. Zero-price
		// rows hide the extra-info boxes and write no addInfoMap entry.
		if ((Double) item.get("price") == 0.00) {
			// 积分抵现金 免费兑换 订单详情需要显示：赠品
			holder.price.setText("赠品");
			holder.mLlAddinfo.setVisibility(View.GONE);
			if(!"1".equals(duihuanFlag)){
				// 不是兑换订单
				if("0".equals((String)item.get("goodsSum"))){
					//售完
					holder.mRlShouqin.setVisibility(View.VISIBLE);
				}
			}

		} else if ("1".equals((String) item.get("goodsType"))) {
			// 需要填写手机号、合同号等附加信息
			holder.price.setText("¥" + Utils.goodsPriceStrFormat(String.valueOf(item.get("price"))) + "/"
					+ (String) item.get("goodsUnit"));

			String add_phone = (String) item.get("goodsTelNo");// 需要填入的手机号
			String add_contract = (String) item.get("goodsOrderNo");// 需要填入的合同号
			String add_describe = (String) item.get("buyDesc");// 需要填入的其他信息

			// With none of the three fields set, the box area is hidden. Otherwise each box
			// appears only when its value is non-empty, prefilled with that value.
			if (TextUtils.isEmpty(add_phone) && TextUtils.isEmpty(add_contract) && TextUtils.isEmpty(add_describe)) {
				holder.mLlAddinfo.setVisibility(View.GONE);
			} else {
				if (!TextUtils.isEmpty(add_phone)) {
					holder.mEtPhone.setText(add_phone);
					holder.mEtPhone.setVisibility(View.VISIBLE);
					holder.mLlAddPhone.setVisibility(View.VISIBLE);
				} else {
					holder.mEtPhone.setVisibility(View.GONE);
					holder.mLlAddPhone.setVisibility(View.GONE);
				}

				if (!TextUtils.isEmpty(add_contract)) {
					holder.mEtHetong.setText(add_contract);
					holder.mEtHetong.setVisibility(View.VISIBLE);
					holder.mLlAddHetong.setVisibility(View.VISIBLE);
				} else {
					holder.mEtHetong.setVisibility(View.GONE);
					holder.mLlAddHetong.setVisibility(View.GONE);
				}

				if (!TextUtils.isEmpty(add_describe)) {
					holder.mEtqita.setText(add_describe);
					holder.mEtqita.setVisibility(View.VISIBLE);
					holder.mLlAddQita.setVisibility(View.VISIBLE);
				} else {
					holder.mEtqita.setVisibility(View.GONE);
					holder.mLlAddQita.setVisibility(View.GONE);
				}

				holder.mTvAddQita.setText((String) item.get("addInfoDesc") + ":");

				holder.mLlAddinfo.setVisibility(View.VISIBLE);
			}
			// 以逗号分割，避免遗漏
			addInfoMap.put(position, "," + (add_phone == null ? "" : add_phone) + ","
					+ (add_contract == null ? "" : add_contract) + "," + (add_describe == null ? "" : add_describe));
		} else {
			// Other priced rows get no boxes and the all-empty entry ",,,", so every such position
			// still has an entry of the same shape.
			holder.price.setText("¥" + Utils.goodsPriceStrFormat(String.valueOf(item.get("price"))));
			holder.mLlAddinfo.setVisibility(View.GONE);
			//三项均为空，保留3个逗号
			addInfoMap.put(position, ",,,");
		}

		// The watcher captures this row's position and all three boxes, so an edit in any box
		// rewrites the row's whole entry.
		holder.watcher = new MyTextWatcher(position, holder.mEtPhone, holder.mEtHetong, holder.mEtqita);
		holder.mEtPhone.addTextChangedListener(holder.watcher);
		holder.mEtHetong.addTextChangedListener(holder.watcher);
		holder.mEtqita.addTextChangedListener(holder.watcher);

		return convertView;

	}

	/**
	 * 有赠品需要展示赠品数据 就在此处 1.遍历已有集合，把与传入集合重叠元素剔除，防止重复送礼。
	 * 2.把有效数据添加到集合中并notifyDataSetChanged刷新数据。
	 */
	public void showGift(List<Map<String, Object>> list) {
		// Gifts whose goodsNo already appears in the current rows are dropped. The check runs only
		// against existing rows, so two identical gifts in the same call are both added; null or
		// empty input does nothing.
		if (list != null && list.size() > 0) {
			ArrayList<Map<String, Object>> resList = new ArrayList<Map<String, Object>>();
			Iterator<Map<String, Object>> tempData = list.iterator();
			while (tempData.hasNext()) {
				Map<String, Object> date = tempData.next();
				String goodsNo = (String) date.get("goodsNo");
				boolean flag = false;
				for (Iterator<Map<String, Object>> iterator = this.list.iterator(); iterator.hasNext();) {
					Map<String, Object> tempdate = iterator.next();
					String tempgoodsNo = (String) tempdate.get("goodsNo");
					if (goodsNo.equals(tempgoodsNo)) {
						flag = true;
						break;
					}
				}
				if (flag) {
					continue;
				} else {
					resList.add(date);
				}
			}
			// The current list is changed only after the scan ends, so the scan never compares
			// against gifts from this call.
			this.list.addAll(resList);
			notifyDataSetChanged();
		}
	}

	/**
	 * Views of one inflated row, stored in the row's tag, plus the watcher attached to its boxes
	 * so the next bind can remove it.
	 */
	private class ViewHolder {
		private ImageView goodsImg;
		private TextView name, price;
		private TextView count;
		private ImageView tip;

		private LinearLayout mLlAddinfo, mLlAddPhone, mLlAddHetong, mLlAddQita;
		ImageView mIvShopType, mIvGoodsTypeCard, mIvDuihuanTip, mIvDikouTip;
		private EditText mEtPhone, mEtHetong, mEtqita;
		private TextView mTvAddQita;

		private RelativeLayout mRlShouqin;
		private MyTextWatcher watcher;
	}

	/**
	 * 给出想set的List
	 * 
	 * @param object
	 */
	public void setList(List<Map<String, Object>> object) {
		// Clears and refills the same list object, then extends mFlagArray with true slots when
		// rows outnumber flags. For example, 2 flags and 5 rows keep the first 2 values and add 3
		// true ones; the array never shrinks.
		list.clear();
		list.addAll(object);
		if (list.size() > mFlagArray.length) {
			int oldLength = mFlagArray.length;
			mFlagArray = Arrays.copyOf(mFlagArray, list.size());
			Arrays.fill(mFlagArray, oldLength, mFlagArray.length, true);
		}
		notifyDataSetChanged();
	}

	// 每个EditText单独的Watcher
	private class MyTextWatcher implements TextWatcher {
		private Integer position;
		private EditText phoneEt, hetongEt, qitaEt;

		public MyTextWatcher(Integer position, EditText e1, EditText e2, EditText e3) {
			this.position = position;
			phoneEt = e1;
			hetongEt = e2;
			qitaEt = e3;
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Rewrites the whole entry from the current text of all three boxes, not just the
			// edited one.
			addInfoMap.put(position, "," + phoneEt.getText().toString() + "," + hetongEt.getText().toString()
					+ "," + qitaEt.getText().toString());
			
			// 新值为空则flag为false
			if (!TextUtils.isEmpty(s.toString())) {
				boolean phoneFlag = true;
				if(phoneEt.isShown()){
					if (("").equals(phoneEt.getText().toString())) {
						phoneFlag = false;
					}
				}
				boolean hetongFlag = true;
				if(hetongEt.isShown()){
					if (("").equals(hetongEt.getText().toString())) {
						hetongFlag = false;
					}
				}
				boolean qitaFlag = true;
				if(qitaEt.isShown()){
					if (("").equals(qitaEt.getText().toString())) {
						qitaFlag = false;
					}
				}

				// 新值非空所有输入框非空则此item可结算
				if (phoneFlag && hetongFlag && qitaFlag) {
					mFlagArray[position] = true;
				} else {
					mFlagArray[position] = false;
				}
			} else {
				mFlagArray[position] = false;
			}
		}
	}

}

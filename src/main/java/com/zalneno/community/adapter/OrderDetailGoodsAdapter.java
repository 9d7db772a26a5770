/*
 * Renders each goods row of an order from a list of string maps, reusing row views through a
 * ViewHolder stored in the view's tag. getView loads the goods image through the shared
 * ImageLoader with the adapter's options. It then shows or hides badges and overlays from
 * "1"-valued flags, and formats price and extra info by goodsType. Each visibility is set in both
 * branches because a recycled row still carries the previous item's state. A list passed in is
 * read directly, so the caller's later changes appear after notifyDataSetChanged.
 */
package com.zalneno.community.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalneno.community.R;
import com.zalneno.community.common.Consts;
import com.zalneno.community.common.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * 订单详情界面的商品列表Adapter
 */
public class OrderDetailGoodsAdapter extends BaseAdapter{
	
	private LayoutInflater inflater;
	private List<Map<String, String>> list;
	
	public OrderDetailGoodsAdapter(Context context,List<Map<String, String>> poList) {
		// A null list is replaced by an immutable empty list, so getCount returns 0 and getView is
		// never asked for a row.
		if(poList!=null){
			list = poList;
		}else{
			list = Collections.emptyList();
		}
		inflater = LayoutInflater.from(context);
	}
	
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Map<String, String> getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Only a freshly inflated row needs its child views looked up; a recycled row gets them
		// back from the tag set below.
		if(convertView == null){
			holder = new ViewHolder();
			// Inflating with no parent means the root layout params from the item XML are not
			// resolved against the list.
			convertView = inflater.inflate(R.layout.order_detail_goods_item, null);
			holder.name = (TextView)convertView.findViewById(R.id.item_confimorder_tv_name);
			holder.count = (TextView)convertView.findViewById(R.id.item_confimorder_tv_number);
			holder.price = (TextView)convertView.findViewById(R.id.item_confimorder_tv_price);
			holder.goodsImg = (ImageView)convertView.findViewById(R.id.item_confimorder_iv_img);
			holder.tipImg = (ImageView)convertView.findViewById(R.id.item_confimorder_iv_tip);
			holder.tipGoodsTypeCard = (ImageView)convertView.findViewById(R.id.item_confimorder_iv_goodstype_card);
			holder.tipShopType = (ImageView)convertView.findViewById(R.id.item_confimorder_iv_shoptype);
			holder.tipArrow = (ImageView)convertView.findViewById(R.id.item_confimorder_iv_arrow);
			holder.tipDuihuan = (ImageView)convertView.findViewById(R.id.item_confimorder_iv_duihuan);
			holder.tipXianjin = (ImageView)convertView.findViewById(R.id.item_confimorder_iv_xianjin);
			holder.moTvAddinfo = (TextView)convertView.findViewById(R.id.order_detail_item_tv_addinfo);
			
			holder.mRlShouqin = (RelativeLayout)convertView.findViewById(R.id.item_confimorder_rl_out);
			
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		
		Map<String, String> item = list.get(position);
		
		// The relative picture path is prefixed with the resource base URL before being passed
		// through the typed-URL helper; the display options supply the placeholder shown while
		// loading, on failure or for an empty URI.
		ImageLoader.getInstance().displayImage(Utils.getImgUrlByType(Consts.RESOURCES_URL+item.get("goodsPicture"), 1), holder.goodsImg, options);
		
		if("1".equals(item.get("isExchange"))){
			holder.tipDuihuan.setVisibility(View.VISIBLE);
		}else{
			holder.tipDuihuan.setVisibility(View.GONE);
		}
		if("1".equals(item.get("isCoupon"))){
			holder.tipXianjin.setVisibility(View.VISIBLE);
		}else{
			holder.tipXianjin.setVisibility(View.GONE);
		}
		
		// 小标签
		if("2".equals(item.get("goodsType"))){
			// For goodsType "2" the shop tag and arrow show; for "3" or "4" the card tag replaces
			// the shop tag. Any other value, including a missing key, hides all three.
			holder.tipGoodsTypeCard.setVisibility(View.GONE);
			holder.tipShopType.setVisibility(View.VISIBLE);
			holder.tipArrow.setVisibility(View.VISIBLE);
		}else if("3".equals(item.get("goodsType"))||"4".equals(item.get("goodsType"))){
			holder.tipShopType.setVisibility(View.GONE);
			holder.tipGoodsTypeCard.setVisibility(View.VISIBLE);
			holder.tipArrow.setVisibility(View.VISIBLE);
		}else{
			holder.tipGoodsTypeCard.setVisibility(View.GONE);
			holder.tipShopType.setVisibility(View.GONE);
			holder.tipArrow.setVisibility(View.GONE);
		}
		
		holder.name.setText(item.get("goodsName"));
		holder.count.setText("x"+String.valueOf(item.get("number")));
		
		// A missing key becomes the string "null", which does not match "1", so the tip stays
		// hidden.
		String isEvaluate = String.valueOf(item.get("isEvaluate"));
		if("1".equals(isEvaluate)){// 不可评价:“1”表示不可评价。
			holder.tipImg.setVisibility(View.VISIBLE);
		}else{
			holder.tipImg.setVisibility(View.GONE);
		}
		
		// 类型 1:实物；2:店铺；3、4:充值卡；
		if("1".equals(item.get("goodsType"))){
			// Gifts show a fixed label instead of a price; otherwise physical goods append their
			// unit, e.g. price "12" and unit "kg" give "¥12/kg", while other types at the else
			// branch show only "¥12".
			if("1".equals(item.get("isGift"))){
				holder.price.setText("赠品");
			}else{
				holder.price.setText("¥"+String.valueOf(item.get("price"))+"/"+item.get("goodsUnit"));
			}
		
			String add_phone = item.get("goodsTelNo");
			String add_contract = item.get("goodsOrderNo");
			String add_describe = item.get("buyDesc");
			String ortherInfo = item.get("ortherInfo");
			
			// The extra-info text is hidden only when phone, contract and description are all
			// empty; ortherInfo alone never makes it visible.
			if(TextUtils.isEmpty(add_phone) && TextUtils.isEmpty(add_contract) && TextUtils.isEmpty(add_describe)){
				holder.moTvAddinfo.setVisibility(View.GONE);
			} else {
				// At least one value is non-empty here and every appended line ends in a newline,
				// so the trailing-newline removal always has a character to delete. The
				// description is labelled with ortherInfo rather than a fixed label.
				StringBuffer sb = new StringBuffer();
				if(!TextUtils.isEmpty(add_phone)){
					sb.append("手机号 " + add_phone + "\n");
				}
				if(!TextUtils.isEmpty(add_contract)){
					sb.append("合同号 " + add_contract + "\n");
				}
				if(!TextUtils.isEmpty(add_describe)){
					sb.append(ortherInfo + " " + add_describe + "\n");
				}
				// 去掉末尾的换行
				sb.deleteCharAt(sb.length()-1);
				holder.moTvAddinfo.setText(sb.toString());
				holder.moTvAddinfo.setVisibility(View.VISIBLE);
			}
		
		}else{
			if("1".equals(item.get("isGift"))){
				holder.price.setText("赠品");
			}else{
				holder.price.setText("¥"+String.valueOf(item.get("price")));
			}
			holder.moTvAddinfo.setVisibility(View.GONE);
		}
		
		// The sold-out overlay shows only for a gift with isSoldOut "1" that is not an exchange
		// item; isExchange "1" hides it regardless of the other flags.
		if("1".equals(item.get("isExchange"))){// 是否可兑换
			holder.mRlShouqin.setVisibility(View.GONE);
		} else if("1".equals(item.get("isGift"))){// 是否赠品：“1”表示赠品。
			if ("1".equals(item.get("isSoldOut"))) {// 是否售完：“1”表示赠品已赠完。
				holder.mRlShouqin.setVisibility(View.VISIBLE);
			} else {
				holder.mRlShouqin.setVisibility(View.GONE);
			}
		} else {
			holder.mRlShouqin.setVisibility(View.GONE);
		}
		
		return convertView;
	}
	
	/**
	 * Holds the child views looked up once per inflated row, so recycled rows skip findViewById.
	 */
	private class ViewHolder{
		private ImageView goodsImg;
		private ImageView tipImg;
		private ImageView tipGoodsTypeCard, tipShopType, tipArrow, tipDuihuan, tipXianjin;
		private TextView name;
		private TextView count;
		private TextView price;
		private TextView moTvAddinfo;
		private RelativeLayout mRlShouqin;
		
	}
	
	/**
	 * Built once per adapter instance; field initializers run before the constructor body, so the
	 * options exist before any getView call.
	 */
	DisplayImageOptions options = new DisplayImageOptions.Builder()
	.showImageForEmptyUri(R.drawable.bg_img_default)
	.showImageOnLoading(R.drawable.bg_img_default)
	.showImageOnFail(R.drawable.bg_img_default)
	.cacheInMemory(true)
	.cacheOnDisc(true)
	.build();
	
}

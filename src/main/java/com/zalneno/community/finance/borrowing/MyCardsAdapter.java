/*
 * Turns a list of bank-card maps into list rows, each showing the bank name, a card-type label,
 * the card number masked down to its last four digits, and a round bank icon. getView reuses
 * recycled row views through a ViewHolder kept in the view's tag. Icons load through Universal
 * Image Loader, using options built once in the constructor. setNewData swaps in a new list and
 * notifies the ListView to redraw.
 */
package com.zalneno.community.finance.borrowing;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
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

/**
 * 网贷我的银行卡列表适配器
 *
 */
public class MyCardsAdapter extends BaseAdapter {

    private Context mContext; // 上下文环境
    private LayoutInflater inflater; // view加载器
    private ArrayList<Map<String, String>> dataList; // 数据list

    // universal-image-loader图片加载
    private DisplayImageOptions options;
    
    /**
     * 构造方法
     * @param context 上下文环境
     * @param list 数据list
     */
    public MyCardsAdapter(Context context, ArrayList<Map<String, String>> list) {
        // inflater and options are built only when a context is given, and getView uses both.
        if (context != null) {
            mContext = context;
            inflater = LayoutInflater.from(mContext);
            // 对图片的加载设置
            options = new DisplayImageOptions.Builder()
            .showImageForEmptyUri(R.drawable.default_photo)
            .showImageOnLoading(R.drawable.default_photo)
            .showImageOnFail(R.drawable.default_photo)
            .cacheInMemory(true)
            .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
            .displayer(new CircleBitmapDisplayer())
            .cacheOnDisc(true)
            .build();
        }
        // A null list is replaced with an empty one, so getCount returns 0 instead of failing.
        if (list != null) {
            dataList = list;
        } else {
            dataList = new ArrayList<Map<String, String>>();
        }
    }
    
    /**
     * 传入新数据List刷新
     * @param newList 新数据List
     */
    public void setNewData(ArrayList<Map<String, String>> newList) {
        // A null newList is ignored and the current rows stay. A different old list object is cleared in
        // place before being replaced, so a caller still holding it sees it emptied.
        if (newList != null) {
            if (dataList != newList) {
                dataList.clear();
            }
            dataList = newList;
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
        // The row's position doubles as its id, so ids change when the list is replaced.
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_loan_my_cards, null);
            holder.mTvBankType = (TextView) convertView.findViewById(R.id.item_loan_my_cards_tv_banktype);
            holder.mTvCardType = (TextView) convertView.findViewById(R.id.item_loan_my_cards_tv_cardtype);
            holder.mTvCardNum = (TextView) convertView.findViewById(R.id.item_loan_my_cards_tv_cardnum);
            holder.mIvIcon = (ImageView) convertView.findViewById(R.id.item_loan_my_cards_iv_icon);
            
            // The holder is stored in the tag so that a recycled convertView skips the
            // findViewById lookups.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        
        Map<String, String> map = dataList.get(position);
        String bankType = map.get("bankName"); // 银行类型
        String cardType = map.get("cardType"); // 卡类型
        String cardNum = map.get("cardNo"); // 卡号
        String iconPath = map.get("bankIcon"); // icon地址
        // 增加空值判断
        holder.mTvBankType.setText(bankType == null ? "" : bankType);
        if (TextUtils.isEmpty(cardType)) {
            holder.mTvCardType.setText("");
        } else {
            // Only "0" means a debit card; any other non-empty value, such as "1", is labelled as
            // a credit card.
            if ("0".equals(cardType)) {
                holder.mTvCardType.setText("借记卡");
            } else {
                holder.mTvCardType.setText("信用卡");
            }
        }
        // 显示卡号后四位
        if (TextUtils.isEmpty(cardNum)) {
            holder.mTvCardNum.setText("");
        } else {
            // Keeps the last four characters, so "6222021234567890" shows as "****  ****  ****
            // 7890"; the number must have at least four characters for substring to succeed.
            String end = cardNum.substring(cardNum.length() - 4, cardNum.length());
            holder.mTvCardNum.setText("****  ****  ****  " + end);
        }
        // 加载icon
        ImageLoader.getInstance().displayImage(Consts.RESOURCES_URL + iconPath, holder.mIvIcon, options);
        
        return convertView;
    }
    
    // listview滑动优化
    class ViewHolder {
        ImageView mIvIcon; // 图标
        TextView mTvBankType; // 银行类型
        TextView mTvCardType; // 卡类型
        TextView mTvCardNum; // 卡号
    }
    
}

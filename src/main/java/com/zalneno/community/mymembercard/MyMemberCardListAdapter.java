/*
 * Binds a list of string maps to the rows of a member-card list. Each row shows a shop name, a
 * level name, a shop image loaded through Universal Image Loader and a background picked by row
 * position. When the constructor flag is true, each row also shows a "get" view; a click on it
 * posts a message with what = -100 and that row's map to the supplied Handler, so the owning
 * screen handles the action. Rows are recycled through a ViewHolder kept in the view tag. The list
 * is held by reference, so the caller's later changes show after notifyDataSetChanged.
 */
package com.zalneno.community.mymembercard;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalneno.community.R;
import com.zalneno.community.common.Consts;
import com.zalneno.community.common.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.Map;

public class MyMemberCardListAdapter extends BaseAdapter {

    private Context mContext;
    private LayoutInflater inflater;
    private ArrayList<Map<String, String>> dataList = new ArrayList<Map<String, String>>();

    private boolean mFlag;
    private Handler mHandler;

    /**
     * A null list is replaced by an empty one so getCount returns 0. Only a non-null context sets
     * the context and inflater that getView uses.
     */
    public MyMemberCardListAdapter(Context context, ArrayList<Map<String, String>> datas, boolean flag, Handler handler) {
        if (context != null) {
            this.mContext = context;
            inflater = LayoutInflater.from(mContext);
        }

        if (datas != null) {
            dataList = datas;
        } else {
            dataList = new ArrayList<Map<String, String>>();
        }

        mFlag = flag;
        mHandler = handler;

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
        // The id is the position itself, so ids shift when items are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder = null;

        // Only a fresh row inflates the layout and looks up its children; a recycled row reuses
        // the holder from its tag, which keeps findViewById out of scrolling.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_my_member_card_list,
                    null);

            viewHolder.mViewLevel = convertView
                    .findViewById(R.id.item_my_member_card_view_level);
            viewHolder.mIvImg = (ImageView) convertView
                    .findViewById(R.id.item_my_member_card_iv_img);
            viewHolder.mTvShopName = (TextView) convertView
                    .findViewById(R.id.item_my_member_card_tv_shopname);
            viewHolder.mTvGet = (TextView) convertView
                    .findViewById(R.id.item_my_member_card_tv_get);
            viewHolder.mTvLevelName = (TextView) convertView
                    .findViewById(R.id.item_my_member_card_tv_levelname);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Declared final so the click listener below can capture this row's map and send it.
        final Map<String, String> dataMap = dataList.get(position);

        // Fields that are empty or hold the literal text "null" are shown as empty text.
        if (!TextUtils.isEmpty(dataMap.get("shopName"))
                && !"null".equals(dataMap.get("shopName"))) {
            viewHolder.mTvShopName.setText(dataMap.get("shopName"));
        } else {
            viewHolder.mTvShopName.setText("");
        }

        if (!TextUtils.isEmpty(dataMap.get("levelName"))
                && !"null".equals(dataMap.get("levelName"))) {
            viewHolder.mTvLevelName.setText(dataMap.get("levelName"));
        } else {
            viewHolder.mTvLevelName.setText("");
        }

        // The "shopImg" value is appended to the resource base URL and then passed with type 1 to
        // Utils.getImgUrlByType; a missing key appends the text "null" by string concatenation.
        String imgUrl = Consts.RESOURCES_URL + dataMap.get("shopImg");
        imgUrl = Utils.getImgUrlByType(imgUrl, 1);
        // Uses the shared options, so the default drawable shows while loading, for an empty URI
        // and on failure.
        ImageLoader.getInstance().displayImage(imgUrl, viewHolder.mIvImg, options);

        // Background cycles through eight level styles
        int lnFlag = position % 8;

        // Example: position 10 gives 10 % 8 = 2, so the row gets bg_vip_level_3; the background
        // follows the row position, not the levelName value.
        if (lnFlag == 0) {
            viewHolder.mViewLevel.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.bg_vip_level_1));
        } else if (1 == lnFlag) {
            viewHolder.mViewLevel.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.bg_vip_level_2));
        } else if (2 == lnFlag) {
            viewHolder.mViewLevel.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.bg_vip_level_3));
        } else if (3 == lnFlag) {
            viewHolder.mViewLevel.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.bg_vip_level_4));
        } else if (4 == lnFlag) {
            viewHolder.mViewLevel.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.bg_vip_level_5));
        } else if (5 == lnFlag) {
            viewHolder.mViewLevel.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.bg_vip_level_6));
        } else if (6 == lnFlag) {
            viewHolder.mViewLevel.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.bg_vip_level_7));
        } else if (7 == lnFlag) {
            viewHolder.mViewLevel.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.bg_vip_level_8));
        }

        // Both branches set visibility explicitly because a recycled row may still carry the state
        // of an earlier row.
        if (mFlag) {
            viewHolder.mTvGet.setVisibility(View.VISIBLE);

            // A new listener is set on every bind so that it holds the map of the row now shown,
            // not the row the view was first made for.
            viewHolder.mTvGet.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Taps that isFastDoubleClick flags are dropped, and with a null handler taps
                    // do nothing.
                    if (!Utils.isFastDoubleClick()&&mHandler != null) {
                        Message msg = new Message();
                        // The receiving handler must match this -100 code to act on the card map
                        // in obj.
                        msg.what = -100;
                        msg.obj = dataMap;

                        mHandler.sendMessage(msg);
                    }

                }
            });

        } else {
            viewHolder.mTvGet.setVisibility(View.GONE);

        }

        return convertView;
    }

    class ViewHolder {
        View mViewLevel;
        ImageView mIvImg;
        TextView mTvShopName, mTvGet, mTvLevelName;
    }

    /**
     * Built once per adapter as a field initializer and shared by all rows; images are stretched
     * exactly to the view and cached in memory and on disk.
     */
    DisplayImageOptions options = new DisplayImageOptions.Builder()
            .showImageForEmptyUri(R.drawable.bg_img_default)// 图片为空所显示的图片
            .showImageOnLoading(R.drawable.bg_img_default)// 图片加载过程中显示的图片
            .showImageOnFail(R.drawable.bg_img_default)// 图片加载失败所显示的图片
            .cacheInMemory(true)// 是否缓存到内存中
            .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
            .cacheOnDisc(true)// 是否缓存到文件中
            .build();

}

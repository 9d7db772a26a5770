/*
 * Binds a list of post records, each a map of strings, into list rows, showing the locally stored
 * user's nickname on every row. getView reuses one inflated row through a Holder, resets the
 * shared views, then picks a layout by the record's "type": ride posts (1, 2), activities with an
 * image pager and a sign-up counter (4), forwarded finance items (5), forwarded posts (6), shared
 * shops or goods (11, 12), or ordinary posts. After that, rows with recorded voices get a voice
 * tile, and every row gets fresh click listeners. Taps either start an activity directly or send a
 * Message with a what code to the activity's Handler, which acts on the post. vpMap keeps each
 * activity post's last pager page across rebinds.
 */
package com.zalneno.community.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalneno.community.ChatUserInfoActivity;
import com.zalneno.community.MyApplication;
import com.zalneno.community.MyPostActivity;
import com.zalneno.community.PostDetailActivity;
import com.zalneno.community.R;
import com.zalneno.community.actpost.ActPostViewPagerAdapter;
import com.zalneno.community.common.Business;
import com.zalneno.community.common.Consts;
import com.zalneno.community.common.CustomToast;
import com.zalneno.community.common.Utils;
import com.zalneno.community.finance.personborrow.ProductDetailActivity;
import com.zalneno.community.listeners.CanVoiceDialogPlayVoice;
import com.zalneno.community.widget.CircleBitmapDisplayer;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Rows come only from getView; getItem returns the raw record map, so callers see the same object
 * the row was bound from.
 */
public class MyPostAdapter extends BaseAdapter {
    private Context mContext;
    private LayoutInflater inflater;
    private Handler mActivityHandler;
    /**
     * Held by reference, not copied: the activity and the click handlers below read and write the
     * same maps, so a change made elsewhere shows once the list view rebinds. Every record must
     * carry the keys that getView reads with toString().
     */
    public List<Map<String, String>> list;

    /**
     * Shared by every head image this adapter loads, the poster's head and the forwarded author's
     * head alike, so all of them use the same placeholder, caching and displayer.
     */
    DisplayImageOptions options_round;

    /**
     * Maps a post's "no" value to the pager page last selected for it. It lives as long as the
     * adapter, so a recycled row bound again to the same activity post opens on the page the user
     * left rather than on page 0.
     */
    private Map<String, Integer> vpMap;
    /**
     * Side in pixels of each thumbnail in the horizontal strip; screenH copies it so thumbnails
     * are square.
     */
    private int screenW;
    private int screenH;

    public MyPostAdapter(Context context, List<Map<String, String>> List,Handler activityHandler) {
        super();
        this.mContext = context;
        this.list = List;
        mActivityHandler = activityHandler;

        inflater = LayoutInflater.from(mContext);

        options_round = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.default_photo) // 设置图片Uri为空或是错误的时候显示的图片
                .showImageOnLoading(R.drawable.default_photo) // 设置图片加载/解码过程中显示图片
                .showImageOnFail(R.drawable.default_photo) // 设置图片加载/解码失败后显示的图片
                .cacheInMemory(true) // 设置下载的图片是否缓存在内存中
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)//设置图片以如何的编码方式显示
                .displayer(new CircleBitmapDisplayer())//设置显示的方式（圆角或圆形）
                .cacheOnDisc(true)
                .build();
        vpMap = new HashMap<String, Integer>();

        // Worked example: on a 1080-pixel-wide screen, 1080*85 = 91800, /100 = 918, /4 = 229 with
        // integer division, so each thumbnail is 229 by 229 pixels. Multiplying before dividing
        // keeps the precision that 85/100 alone would lose, since that is 0 in integer arithmetic.
        screenW = (mContext.getResources().getDisplayMetrics().widthPixels)*85/100/4; // 按一行4张图建议，占全屏85%
        screenH = screenW;
    }

    @Override
    public int getCount() {

        // Throws if the list passed to the constructor was null; an empty list gives an empty
        // view.
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {

        // Positions serve as ids, so an id names a slot, not a post; after inserts or removals the
        // same id refers to another record.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Final so the touch listener further down can reach headCircle of this exact row.
        final Holder holder;
        // A new row is inflated and its views looked up once; a recycled row reuses the Holder
        // kept in its tag, which is why every view's state has to be reset further down.
        if (convertView == null) {
            holder = new Holder();
            convertView = inflater
                    .inflate(R.layout.item_mypost, null);
            holder.name = (TextView) convertView.findViewById(R.id.mypost_tv_name);
            holder.imgComment = (ImageView) convertView.findViewById(R.id.mypost_img_comment);
            holder.head = (ImageView) convertView.findViewById(R.id.mypost_img_head);
            holder.headCircle = (ImageView) convertView.findViewById(R.id.mypost_img_head_circle);
            holder.time = (TextView) convertView.findViewById(R.id.mypost_tv_time);
            holder.title = (TextView) convertView.findViewById(R.id.mypost_tv_title);
            holder.content = (TextView) convertView.findViewById(R.id.mypost_tv_content);
            holder.browse = (TextView) convertView.findViewById(R.id.mypost_tv_browse);
            holder.comment = (TextView) convertView.findViewById(R.id.mypost_tv_comment);
            holder.voice_length = (TextView) convertView.findViewById(R.id.mypost_tv_voice_length);
            holder.linlayout_voice = (LinearLayout) convertView.findViewById(R.id.mypost_linlayout_voice);
            holder.linlayout_imgs = (LinearLayout) convertView.findViewById(R.id.mypost_linlayout_imgs);
            holder.hsv_mypost = (HorizontalScrollView) convertView.findViewById(R.id.mypost_horizontalScroll);
            holder.relayout_find_car = (RelativeLayout) convertView.findViewById(R.id.mypost_relayout_find_car);
            holder.remark = (TextView) convertView.findViewById(R.id.mypost_tv_find_car);
            holder.mLlBaoming = (LinearLayout) convertView.findViewById(R.id.mypost_ll_baoming);
            holder.mIvBaoming = (ImageView) convertView.findViewById(R.id.mypost_iv_baoming);
            holder.mTvBaoming = (TextView) convertView.findViewById(R.id.mypost_tv_baoming);
            holder.mIvLike = (ImageView)convertView.findViewById(R.id.neighbor_item_iv_like);
            holder.mTvLike = (TextView)convertView.findViewById(R.id.neighbor_item_tv_like);
            holder.mLlZhuanfa = (LinearLayout)convertView.findViewById(R.id.item_mypost_ll_zhuanfa);
            holder.mIvZhuanfa = (ImageView)convertView.findViewById(R.id.item_mypost_iv_head);
            holder.mTvZhuanfaName = (TextView)convertView.findViewById(R.id.item_mypost_tv_name);
            holder.mTvZhuanfaTitle = (TextView)convertView.findViewById(R.id.item_mypost_tv_title);
            holder.mLlShareShopOrGoods = (LinearLayout)convertView.findViewById(R.id.item_neighbor_ll_share_shop_or_goods);
            holder.mIvShareShopOrGoods = (ImageView)convertView.findViewById(R.id.item_neighbor_iv_share_shop_or_goods);
            holder.mTvShareShopOrGoods = (TextView)convertView.findViewById(R.id.item_neighbor_tv_share_shop_or_goods);
            holder.mRlImgPlay = (RelativeLayout)convertView.findViewById(R.id.item_neighbor_rl_img_play);
            holder.mVpImgPlay = (ViewPager)convertView.findViewById(R.id.item_neighbor_vp_img_play);
            holder.mLlXiaodian = (ViewGroup)convertView.findViewById(R.id.item_neighbor_ll_xiaodian);
            // Storing the holder in the tag lets the else branch skip every findViewById when a
            // row is rebound.
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        // These resets undo what the previous record bound to this recycled row; each type branch
        // below then turns on only its own parts.
        holder.mLlShareShopOrGoods.setVisibility(View.GONE);
        holder.mRlImgPlay.setVisibility(View.GONE); // 默认会隐藏图片轮播，如果有需要再显示
        holder.content.setVisibility(View.VISIBLE);
        // "greated" must be exactly "true" to show the liked icon and orange count; null or any
        // other value gives the grey state.
        if("true".equals(list.get(position).get("greated"))){
            holder.mIvLike.setImageResource(R.drawable.bg_islike_p);
            holder.mTvLike.setTextColor( Color.parseColor("#ff6c00"));
        }else{
            holder.mIvLike.setImageResource(R.drawable.bg_islike_n);
            holder.mTvLike.setTextColor(Color.parseColor("#859bbe"));
        }
        String greatNum = list.get(position).get("greatNum");
        // A missing or empty count shows as "0", so the count left from a recycled row is always
        // replaced.
        if(TextUtils.isEmpty(greatNum)){
            holder.mTvLike.setText("0");
        }else{
            holder.mTvLike.setText(greatNum);
        }
        // The name label uses the nickname from the locally stored user info, not a value from the
        // record.
        Map<String, String> lmUserInfo1= Utils.getUserInfoLocal(mContext);
        String loNickName=lmUserInfo1.get("nickName");

        if (loNickName != null) {
            holder.name.setText(loNickName.toString());
        }
        // time, viewCount and replyCount are dereferenced with toString(), so each record must
        // contain them; a missing key throws NullPointerException.
        holder.time.setText(Utils.getDatebefore(list.get(position).get("time").toString()));
        holder.browse.setText(list.get(position).get("viewCount").toString());
        holder.comment.setText(list.get(position).get("replyCount").toString());

        // 显示自己头像
        Object loUserImg = list.get(position).get("userImg");
        // When the record belongs to the current user and has no userImg, the head falls back to
        // the locally stored user image, so the user's own posts still show a photo.
        if(Utils.getUserNo(mContext).equals(list.get(position).get("userNo")) && loUserImg == null){
            Map<String, String> lmUserInfo= Utils.getUserInfoLocal(mContext);
            loUserImg = lmUserInfo.get("userImg");
        }
        if (loUserImg != null) {
            // Only a value beginning with "http:" or "https:" is used as a full URL. Any other value gets
            // Consts.RESOURCES_URL in front before the size variant is chosen.
            ImageLoader.getInstance().displayImage(Utils.getImgUrlByType(((loUserImg.toString().indexOf("http:") == 0 || loUserImg.toString().indexOf("https:") == 0) ? "" : Consts.RESOURCES_URL) + loUserImg.toString(), 2), holder.head, options_round);
        }
        else {
            // An empty URI makes the loader show default_photo, the empty-URI image set in
            // options_round, replacing any head left from the recycled row.
            ImageLoader.getInstance().displayImage("",holder.head,options_round);
        }

        // From here the record's type picks the layout. The type key is dereferenced, so it must
        // be present; types 11 and 12 are compared with "11".equals(...), which would accept null,
        // but the earlier comparisons already need the key.
        if (list.get(position).get("type").toString().equals("1")) {// 找车主

            holder.mLlShareShopOrGoods.setVisibility(View.GONE);
            // Ride posts hide the title, image strip and voice row and show the route block
            // labelled by remark; content lists start point, end point and time on three lines,
            // within the four-line limit.
            holder.content.setMaxLines(4);
            holder.mLlBaoming.setVisibility(View.GONE);
            holder.mIvBaoming.setEnabled(false);
            holder.mLlZhuanfa.setVisibility(View.GONE);
            holder.title.setVisibility(View.GONE);
            holder.relayout_find_car.setVisibility(View.VISIBLE);
            holder.hsv_mypost.setVisibility(View.GONE);
            holder.linlayout_voice.setVisibility(View.GONE);
            holder.remark.setText("找车主");

            // startTime, startPoint and endPoint are required for this type; any of them missing
            // throws when toString() is called.
            String can_count = list.get(position).get("startTime").toString();

            holder.content.setText(new StringBuilder().append("起点：").append(list.get(position).get("startPoint").toString()).append("\n终点：")
                    .append(list.get(position).get("endPoint").toString()).append("\n时间：").append(can_count).toString());

            } else if (list.get(position).get("type").toString().equals("2")) {// 找乘客
                // Type 2 is bound exactly like type 1 except for the label text in remark.
                holder.mLlShareShopOrGoods.setVisibility(View.GONE);
                holder.content.setMaxLines(4);
                holder.mLlBaoming.setVisibility(View.GONE);
                holder.mIvBaoming.setEnabled(false);
                holder.mLlZhuanfa.setVisibility(View.GONE);
                holder.title.setVisibility(View.GONE);
                holder.relayout_find_car.setVisibility(View.VISIBLE);
                holder.hsv_mypost.setVisibility(View.GONE);
                holder.linlayout_voice.setVisibility(View.GONE);
                holder.remark.setText("找乘客");

                String can_count = list.get(position).get("startTime").toString();

                holder.content.setText(new StringBuilder().append("起点：")
                        .append(list.get(position).get("startPoint").toString()).append("\n终点：")
                                .append(list.get(position).get("endPoint").toString()).append("\n时间：").append(can_count).toString());

            } else if (list.get(position).get("type").toString().equals("4")) { // 复用成活动
                // Type 4 reuses the ride fields for an activity: title holds the category,
                // startTime the start, endPoint the end time and startPoint the address, as read
                // below. content starts hidden and is shown again only when there are no images,
                // because otherwise its text goes onto the pager's last page.
                holder.mLlShareShopOrGoods.setVisibility(View.GONE);
                holder.content.setMaxLines(9);
                holder.content.setVisibility(View.GONE);
                holder.title.setVisibility(View.GONE);
                holder.relayout_find_car.setVisibility(View.VISIBLE);
                holder.hsv_mypost.setVisibility(View.GONE);
                holder.linlayout_voice.setVisibility(View.GONE);
                holder.mLlZhuanfa.setVisibility(View.GONE);

                // -------------- 活动显示图片
                final ArrayList<View> viewList = new ArrayList<View>(); // 存放要展示在vp的view
                // The image pager is built only when image1 exists; images are read as image1,
                // image2, and so on until the first missing index.
                if (list.get(position).get("image1") != null) {
                    holder.mRlImgPlay.setVisibility(View.VISIBLE);
                    // Cleared because a recycled row may still hold thumbnails from another
                    // record.
                    holder.linlayout_imgs.removeAllViews();

                    final ArrayList<String> pathlist = new ArrayList<String>();
                    int i = 1;
                    String path;
                    // Collects full URLs in key order; a gap ends the list, so a record with
                    // image1, image2 and image4 yields only two entries.
                    while (true) {
                        if(list.get(position).get("image" + i) != null){
                            path = Consts.RESOURCES_URL + list.get(position).get("image" + i);
                            pathlist.add(path);
                            i++;
                        }else{
                            break;
                        }
                    }
                    for(i = 0; i < pathlist.size(); i ++){
                        path = pathlist.get(i);
                        // One pager page per image; the index handed to the big-image viewer is
                        // 0-based here, matching pathlist.
                        View view = LayoutInflater.from(mContext).inflate(R.layout.fragment_act_post_image_play, null);
                        ImageView ivImg = (ImageView)view.findViewById(R.id.act_post_img_view_iv_img);
                        ImageLoader.getInstance().displayImage(Utils.getImgUrlByType(path, 0), ivImg);
                        viewList.add(view);
                        Utils.clickImageViewSeeBigImage(ivImg, mContext,String.valueOf(i),pathlist);
                    }

                    // One dot more than there are images, because a text page is appended after
                    // the image pages when viewList is filled below. With three images the pager
                    // has four pages and four dots, the last one for the text.
                    ImageView[] imageViews = new ImageView[pathlist.size() + 1];
                    // Dots from a previous bind are removed before the new ones are added.
                    holder.mLlXiaodian.removeAllViews();
                    // 圆形小点图片
                    for (i = 0; i <= pathlist.size(); i++) {
                        LinearLayout.LayoutParams margin = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        // Each dot gets a 7-pixel left margin and a fixed 15-by-15 pixel size;
                        // these are raw pixels, not dp.
                        margin.setMargins(7, 0, 0, 0);
                        ImageView imageView = new ImageView(mContext);
                        imageView.setLayoutParams(new ViewGroup.LayoutParams(15, 15));
                        imageViews[i] = imageView;
                        if (i == 0) {// 默认选中第一张图片
                            imageViews[0].setBackgroundResource(R.drawable.small_small_orange_circle);
                        } else {
                            imageViews[i].setBackgroundResource(R.drawable.small_small_gray_circle);
                        }
                        holder.mLlXiaodian.addView(imageViews[i], margin);
                    }

                    // A new listener replaces the old one on every bind, so it always closes over
                    // this record's position, path list and dots.
                    holder.mVpImgPlay.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                        @Override
                        public void onPageSelected(int index) {

                            // Remembers the page under the post's "no" so the restore step below
                            // can reopen it, then recolours the dots so only the one at index is
                            // orange.
                            vpMap.put(list.get(position).get("no"), index);
                            for (int i = 0; i <= pathlist.size(); i++) {
                                if (i == index) {
                                    imageViews[i].setBackgroundResource(R.drawable.small_small_orange_circle);
                                } else {
                                    imageViews[i].setBackgroundResource(R.drawable.small_small_gray_circle);
                                }
                            }
                        }

                        @Override
                        public void onPageScrollStateChanged(int arg0) {}

                        @Override
                        public void onPageScrolled(int arg0, float arg1, int arg2) {}
                    });

                    // linlayout_imgs布局下的图片
                    for (i = 1; list.get(position).get("image" + i) != null; i++) {
                        // Thumbnails for the horizontal strip are built from the same image keys;
                        // whether that strip is visible is decided after the type branches.
                        ImageView imageView = new ImageView(mContext);
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(screenW, screenH);
                        imageView.setLayoutParams(params);

                        String item_act_image_path = Consts.RESOURCES_URL + list.get(position).get("image" + i).toString();
                        ImageLoader.getInstance().displayImage(Utils.getImgUrlByType(item_act_image_path, 2), imageView);

                        // Thumbnails open the big-image viewer only when status is not "0"; i
                        // starts at 1 in this loop, so i - 1 gives the 0-based index into
                        // pathlist.
                        if(!"0".equals(list.get(position).get("status"))){
                            Utils.clickImageViewSeeBigImage(imageView, mContext,String.valueOf(i - 1),pathlist);
                        }
                        // The margin is set after the params were attached to the view; it still
                        // takes effect because the view holds this same params object.
                        params.setMargins(0, 0, 20, 0);
                        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        holder.linlayout_imgs.addView(imageView);
                    }

                } else {
                    // Without images the pager stays hidden and the text goes back into content.
                    holder.mRlImgPlay.setVisibility(View.GONE);
                    holder.content.setVisibility(View.VISIBLE);
                }
                holder.remark.setText("活动  ");

                // Null fields become empty strings so the text below never contains the word null.
                String actType = list.get(position).get("title");
                actType = actType == null ? "" : actType;
                String actStartTime = list.get(position).get("startTime");
                actStartTime = TextUtils.isEmpty(actStartTime) ? "" : actStartTime;
                String actEndTime = list.get(position).get("endPoint");
                actEndTime = TextUtils.isEmpty(actEndTime) ? "" : actEndTime;
                String actAddress = list.get(position).get("startPoint");
                actAddress = actAddress == null ? "" : actAddress;
                // A limit that is missing, empty, "-1" or "0" means unlimited sign-up; the
                // signed-up count defaults to "0" when missing or empty.
                final String limit = list.get(position).get("limitSignup"); // 报名限制人数
                String limitNow = list.get(position).get("alreadySignup"); // 已报名人数
                if(TextUtils.isEmpty(limitNow)){
                    limitNow = "0";
                }

                if (!TextUtils.isEmpty(limit) && !"-1".equals(limit) && !"0".equals(limit)) {
                    holder.mLlBaoming.setVisibility(View.VISIBLE);
                    holder.mTvBaoming.setText(limitNow);
                    // Both values must be integer strings here or parseInt throws. Example: limit
                    // "20" and alreadySignup "12" give 12 < 20, so sign-up stays enabled and the
                    // icon follows isEnter; with "20" and "20" the check fails, the full icon is
                    // shown and the button is disabled.
                    int amount = Integer.parseInt(limit);
                    if(Integer.parseInt(limitNow) < amount){
                        holder.mIvBaoming.setEnabled(true);
                        // isEnter equal to "1" marks the user as already signed up, with the
                        // orange count and the already-signed icon; any other value gives the grey
                        // sign-up icon.
                        if("1".equals(list.get(position).get("isEnter"))){
                            holder.mIvBaoming.setImageResource(R.drawable.already_baoming);
                            holder.mTvBaoming.setTextColor(Color.parseColor("#ff6c00"));
                        }else{
                            holder.mIvBaoming.setImageResource(R.drawable.baoming);
                            holder.mTvBaoming.setTextColor(Color.parseColor("#859bbe"));
                        }
                    }else{
                        holder.mIvBaoming.setEnabled(false);
                        holder.mIvBaoming.setImageResource(R.drawable.act_limit_full);
                        holder.mTvBaoming.setTextColor(Color.parseColor("#ff6c00"));
                    }

                    // The limited form adds a participant-count line; content must be present in
                    // the record because it is dereferenced.
                    holder.content.setText(new StringBuilder().append("活动类别: ").append(actType).append("\n开始时间: ").append(actStartTime)
                            .append("\n结束时间: ").append(actEndTime).append("\n活动地点: ").append(actAddress).append("\n活动人数: ").append(limit).append("\n\n")
                            .append(list.get(position).get("content").toString()).toString());
                } else {// 不限制人数的活动

                    // Unlimited activities hide the sign-up block and omit the participant-count
                    // line.
                    holder.mLlBaoming.setVisibility(View.GONE);
                    holder.mIvBaoming.setEnabled(false);

                    holder.content.setText(new StringBuilder().append("活动类别: ").append(actType).append("\n开始时间: ").append(actStartTime)
                            .append("\n结束时间: ").append(actEndTime).append("\n活动地点: ").append(actAddress).append("\n\n")
                            .append(list.get(position).get("content").toString()).toString());
                }

                // True only when images were found above, since viewList is filled only in that
                // branch. This page has to be built after content was set, because it copies
                // content's text.
                if (viewList.size() > 0) {
                    View view = LayoutInflater.from(mContext).inflate(R.layout.fragment_act_post_text, null);
                    LinearLayout ll = (LinearLayout) view.findViewById(R.id.act_post_text_view_ll_out);
                    TextView tv = (TextView) view.findViewById(R.id.act_post_text_view_tv_text);
                    final ImageView iv = (ImageView) view.findViewById(R.id.act_post_text_view_iv_voice);

                    tv.setText(holder.content.getText());
                    ll.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(mContext, PostDetailActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                            // The whole record map goes to the detail screen; the cast requires
                            // the map's runtime class to implement Serializable.
                            intent.putExtra("map", (Serializable)list.get(position));// 将封装好的数据传递
                            intent.putExtra("activityName", "MyPostActivity");
                            mContext.startActivity(intent);
                        }
                    });

                    // With voices, the text page shows a badge image and cuts the text to four
                    // lines; without voices it allows up to 100 lines.
                    if (list.get(position).get("voice1") != null) {
                        iv.setVisibility(View.VISIBLE);
                        tv.setMaxLines(4);

                        List<Map<String, String>> llVoices = new ArrayList<Map<String, String>>();
                        int i;
                        // At most ten voices are read, voice1 to voice10, stopping at the first
                        // missing one; each entry gets a full URL, its voiceTimeN duration and a
                        // not-playing flag.
                        for (i = 1; i <= 10; i++) {
                            String lsVoice = list.get(position).get("voice" + i);
                            if (lsVoice == null) {
                                break;
                            }
                            Map<String, String> lmVoice = new HashMap<String, String>();
                            lmVoice.put("path", Consts.RESOURCES_URL + lsVoice);
                            lmVoice.put("duration", list.get(position).get("voiceTime" + i));
                            lmVoice.put("is_playing", String.valueOf(false));
                            llVoices.add(lmVoice);
                        }
                        // The callback always allows playback.
                        final VoicesAdapter moVoiceAdapter = new VoicesAdapter(mContext, new CanVoiceDialogPlayVoice() {

                            @Override
                            public boolean canPlayVoice() {
                                return true;
                            }
                        });
                        moVoiceAdapter.appendVoices(llVoices);

                        // Decoded and then copied as a mutable ARGB_8888 bitmap, because a Canvas
                        // can only draw into a mutable bitmap.
                        Bitmap loNewBmp = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.bg_item_voice).copy(Bitmap.Config.ARGB_8888, true);
                        Canvas loCanvas = new Canvas(loNewBmp);
                        Paint loPaint = new Paint();
                        loPaint.setColor(mContext.getResources().getColor(R.color.white));
                        // Example: for a 60-pixel-high badge the text size is 60*2/3 = 40 and the
                        // baseline sits at 60/4*3 = 45, so the voice count is centred across and
                        // set low; with integer division a 61-pixel badge also gives 45.
                        loPaint.setTextSize(loNewBmp.getHeight() * 2 / 3);
                        loPaint.setTextAlign(Paint.Align.CENTER); // 设置居中

                        loCanvas.drawText(String.valueOf(moVoiceAdapter.getCount()), loNewBmp.getWidth() / 2, (loNewBmp.getHeight() / 4 * 3) // 居中偏下
                                , loPaint);
                        iv.setImageBitmap(loNewBmp);

                        iv.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                // Rapid repeat taps are ignored; a post with status "0" shows the
                                // deleted toast instead of opening the voice dialog.
                                if(!Utils.isFastDoubleClick()){
                                    if("0".equals(list.get(position).get("status"))){
                                        CustomToast.showToast(mContext, "该帖子已被删除", 1000);
                                    }else{
                                        // This dialog is anchored to MyApplication.mTopActivity,
                                        // whereas the strip tile further down casts the adapter's
                                        // context to MyPostActivity.
                                        Utils.alertVoicesDialog(MyApplication.mTopActivity, null, moVoiceAdapter, false);
                                    }
                                }
                            }
                        });
                    } else {
                        iv.setVisibility(View.GONE);
                        tv.setMaxLines(100);
                    }

                    // The text page is always the last page, which is why the dots above number
                    // one more than the images.
                    viewList.add(view);
                    PagerAdapter pagerAdapter = new ActPostViewPagerAdapter(viewList);
                    holder.mVpImgPlay.setAdapter(pagerAdapter);

                }

                // 恢复该帖子上次浏览到的页，没有记录则显示第一页
                int i1 = vpMap.get(list.get(position).get("no")) == null ? 0 : vpMap.get(list.get(position).get("no"));
                // Runs for every type-4 row; a post with no saved page starts at page 0.
                holder.mVpImgPlay.setCurrentItem(i1);

            } else if (list.get(position).get("type").toString().equals("5")) { // 转发理财
                // 理财
                holder.mLlShareShopOrGoods.setVisibility(View.GONE);
                // Forwarded finance item: the row's own title and content sit above a quoted block
                // with the loan author's head, "@" plus loanUserNo, and loanContent.
                holder.content.setVisibility(View.VISIBLE);
                holder.content.setMaxLines(4);
                holder.mLlBaoming.setVisibility(View.GONE);
                holder.mIvBaoming.setEnabled(false);
                holder.mLlZhuanfa.setVisibility(View.VISIBLE);

                holder.relayout_find_car.setVisibility(View.GONE);
                holder.linlayout_voice.setVisibility(View.GONE);
                holder.title.setVisibility(View.VISIBLE);
                holder.title.setText(list.get(position).get("title").toString());
                holder.content.setText(list.get(position).get("content").toString());

                String headPath = list.get(position).get("loanUserImg");
                String name = list.get(position).get("loanUserNo");
                String title = list.get(position).get("loanContent");
                // headPath is joined to Consts.RESOURCES_URL as it is; the head uses the same
                // circular options as the poster's head.
                ImageLoader.getInstance().displayImage(Utils.getImgUrlByType(Consts.RESOURCES_URL + headPath, 2), holder.mIvZhuanfa, options_round);
                holder.mTvZhuanfaName.setText(new StringBuilder().append("@").append(name).toString());
                holder.mTvZhuanfaTitle.setText(new StringBuilder().append(title).toString());

            } else if (list.get(position).get("type").toString().equals("6")) { // 转发动态
                // Forwarded post: the quoted block shows the original author's head and nickname
                // with forwardTitle and forwardContent.
                holder.mLlShareShopOrGoods.setVisibility(View.GONE);
                holder.content.setVisibility(View.VISIBLE);
                holder.content.setMaxLines(4);
                holder.mLlBaoming.setVisibility(View.GONE);
                holder.mIvBaoming.setEnabled(false);
                holder.mLlZhuanfa.setVisibility(View.VISIBLE);
                holder.relayout_find_car.setVisibility(View.GONE);
                holder.linlayout_voice.setVisibility(View.GONE);
                holder.title.setVisibility(View.VISIBLE);

                holder.title.setText(list.get(position).get("title").toString());
                holder.content.setText(list.get(position).get("content").toString());
                // content is hidden when empty so the row does not keep a blank text area.
                if(TextUtils.isEmpty(list.get(position).get("content").toString())){
                    holder.content.setVisibility(View.GONE);
                }else {
                    holder.content.setVisibility(View.VISIBLE);
                }

                String title = list.get(position).get("forwardTitle");
                String content = list.get(position).get("forwardContent");
                String name = list.get(position).get("forwardNickName");
                String head = list.get(position).get("forwardUserImg");

                // Example: forwardTitle "A" and forwardContent "B" give "#A#B"; with no title only
                // "B" is shown, and with neither the text is empty.
                String contentStr = "";
                if(!TextUtils.isEmpty(title)){
                    contentStr = new StringBuilder().append("#").append(title).append("#").toString();
                }
                if(!TextUtils.isEmpty(content)){
                    contentStr += content;
                }

                holder.mTvZhuanfaTitle.setText(contentStr);
                // An empty nickname clears the name view.
                if(!TextUtils.isEmpty(name))
                    holder.mTvZhuanfaName.setText(name);
                else
                    holder.mTvZhuanfaName.setText("");
                ImageLoader.getInstance().displayImage(Utils.getImgUrlByType(Consts.RESOURCES_URL + head, 2), holder.mIvZhuanfa, options_round);

            } else if ("11".equals(list.get(position).get("type")) || "12".equals(list.get(position).get("type"))) { // 转发店铺 or 转发单品
                // Shared shop (11) or shared goods (12): a card whose image comes from startPoint
                // and whose name comes from title for shops or from endPoint for goods.
                holder.mLlShareShopOrGoods.setVisibility(View.VISIBLE);
                holder.content.setMaxLines(4);
                String contentStr = list.get(position).get("content");
                if(TextUtils.isEmpty(contentStr)){
                    holder.content.setVisibility(View.GONE);
                }else{
                    holder.content.setVisibility(View.VISIBLE);
                    holder.content.setText(contentStr);
                }

                holder.mLlBaoming.setVisibility(View.GONE);
                holder.mIvBaoming.setEnabled(false);
                holder.mLlZhuanfa.setVisibility(View.GONE);
                holder.relayout_find_car.setVisibility(View.GONE);
                holder.linlayout_voice.setVisibility(View.GONE);
                holder.title.setVisibility(View.GONE);

                String imageUrl = list.get(position).get("startPoint");
                // Uses its own options with bg_img_default and no circular displayer, so card
                // images keep their shape, unlike the heads.
                ImageLoader.getInstance().displayImage(Utils.getImgUrlByType(Consts.RESOURCES_URL + imageUrl, 0), holder.mIvShareShopOrGoods, new DisplayImageOptions.Builder()
                        .showImageForEmptyUri(R.drawable.bg_img_default) // 设置图片Uri为空或是错误的时候显示的图片
                        .showImageOnLoading(R.drawable.bg_img_default) // 设置图片加载/解码过程中显示图片
                        .showImageOnFail(R.drawable.bg_img_default) // 设置图片加载/解码失败后显示的图片
                        .cacheInMemory(true) // 设置下载的图片是否缓存在内存中
                        .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)//设置图片以如何的编码方式显示
                        .cacheOnDisc(true)
                        .build());
                String str = "";
                if("11".equals(list.get(position).get("type"))){
                    str = list.get(position).get("title");
                }else{
                    str = list.get(position).get("endPoint");
                }
                // An empty name clears the text view.
                if(!TextUtils.isEmpty(str))
                    holder.mTvShareShopOrGoods.setText(str);
                else
                    holder.mTvShareShopOrGoods.setText("");


            } else {
                // Any other type is an ordinary post: title, content, an optional voice row driven
                // by the voice and duration keys, and a strip of thumbnails.
                holder.mLlShareShopOrGoods.setVisibility(View.GONE);
                holder.content.setMaxLines(4);
                holder.mLlBaoming.setVisibility(View.GONE);
                holder.mIvBaoming.setEnabled(false);
                holder.mLlZhuanfa.setVisibility(View.GONE);
                holder.relayout_find_car.setVisibility(View.GONE);

                // The voice row shows only when the voice key exists; its duration text is set
                // only when duration is present.
                if (list.get(position).get("voice") != null) {
                    holder.linlayout_voice.setVisibility(View.VISIBLE);
                    Object loDuration = list.get(position).get("duration");
                    if (loDuration != null) {
                        holder.voice_length.setText(loDuration.toString());
                    }
                } else {
                    holder.linlayout_voice.setVisibility(View.GONE);
                }

                holder.title.setVisibility(View.VISIBLE);
                holder.title.setText(list.get(position).get("title").toString());
                holder.content.setText(list.get(position).get("content").toString());

                if (list.get(position).get("image1") != null) {
                    holder.hsv_mypost.setVisibility(View.VISIBLE);
                    holder.linlayout_imgs.removeAllViews();

                    // All paths are collected first so that each thumbnail's viewer click receives
                    // the full list.
                    final ArrayList<String> pathlist = new ArrayList<String>();
                    int i = 1;
                    String path;
                    while (true) {
                        if(list.get(position).get("image" + i) != null){
                            path = Consts.RESOURCES_URL + list.get(position).get("image" + i);
                            pathlist.add(path);
                            i++;
                        }else{
                            break;
                        }

                    }
                    // i is reset to 1 to walk the same image keys again, this time building
                    // thumbnails.
                    i = 1;
                    while (list.get(position).get("image" + i) != null) {
                        ImageView im = new ImageView(mContext);
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(screenW, screenH);
                        im.setLayoutParams(params);
                        String item_activity_path = Consts.RESOURCES_URL + list.get(position).get("image" + i).toString();
                        ImageLoader.getInstance().displayImage(Utils.getImgUrlByType(item_activity_path, 2), im);

                        params.setMargins(0, 0, 20, 0);
                        // i - 1 turns the 1-based key index into a 0-based pathlist index; posts
                        // with status "0" get no viewer click.
                        if(!"0".equals(list.get(position).get("status"))){
                            Utils.clickImageViewSeeBigImage(im, mContext,String.valueOf(i - 1),pathlist);
                        }
                        im.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        holder.linlayout_imgs.addView(im);
                        i++;
                    }
                } else {
                    holder.hsv_mypost.setVisibility(View.GONE);// 判断是否有图片
                }
            }

            // After the type branches, any record with voice1 gets a voice tile at the front of
            // the thumbnail strip. For type 4 the strip is shown only when there are no images,
            // since that post's images live in the pager.
            if (list.get(position).get("voice1") != null) {
                if (list.get(position).get("type").toString().equals("4")) {// 复用成活动
                    if(list.get(position).get("image1") == null)
                        holder.hsv_mypost.setVisibility(View.VISIBLE);// 判断是否有图片
                } else {
                    holder.hsv_mypost.setVisibility(View.VISIBLE);// 判断是否有图片
                }
                // Unless the type branch above refilled the strip with images, it still holds a
                // recycled row's views, so it is cleared before only the voice tile is added.
                String lsType = list.get(position).get("type").toString();
                if(list.get(position).get("image1") == null || "1".equals(lsType) || "2".equals(lsType) || "5".equals(lsType)
                        || "6".equals(lsType) || "11".equals(lsType) || "12".equals(lsType))
                    holder.linlayout_imgs.removeAllViews();

                // Same size, margin and scale type as a thumbnail, so the tile lines up with the
                // images.
                ImageView imv = new ImageView(mContext);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(screenW, screenH);
                imv.setLayoutParams(params);

                params.setMargins(0, 0, 20, 0);
                imv.setScaleType(ImageView.ScaleType.CENTER_CROP);
                // Index 0 puts the tile before any images already in the strip.
                holder.linlayout_imgs.addView(imv, 0);

                List<Map<String, String>> llVoices = new ArrayList<Map<String, String>>();
                int i;
                // Same collection as for the type-4 pager: up to ten voices, stopping at the first
                // gap.
                for (i = 1; i <= 10; i++) {
                    String lsVoice = list.get(position).get("voice" + i);
                    if (lsVoice == null) {
                        break;
                    }
                    Map<String, String> lmVoice = new HashMap<String, String>();
                    lmVoice.put("path", Consts.RESOURCES_URL + lsVoice);
                    lmVoice.put("duration", list.get(position).get("voiceTime" + i));
                    lmVoice.put("is_playing", String.valueOf(false));
                    llVoices.add(lmVoice);
                }

                final VoicesAdapter moVoiceAdapter = new VoicesAdapter(mContext, new CanVoiceDialogPlayVoice() {

                    @Override
                    public boolean canPlayVoice() {
                        return true;
                    }
                });
                moVoiceAdapter.appendVoices(llVoices);

                // The badge is drawn as in the pager: a mutable copy with the voice count centred
                // across, sized at two-thirds of the bitmap height.
                Bitmap loNewBmp = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.bg_item_voice).copy(Bitmap.Config.ARGB_8888, true);
                Canvas loCanvas = new Canvas(loNewBmp);
                Paint loPaint = new Paint();
                loPaint.setColor(mContext.getResources().getColor(R.color.white));
                loPaint.setTextSize(loNewBmp.getHeight() * 2 / 3);
                loPaint.setTextAlign(Paint.Align.CENTER); // 设置居中

                loCanvas.drawText(String.valueOf(moVoiceAdapter.getCount()), loNewBmp.getWidth() / 2, (loNewBmp.getHeight() / 4 * 3) // 居中偏下
                        , loPaint);
                imv.setImageBitmap(loNewBmp);

                imv.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if(!Utils.isFastDoubleClick()){

                            if("0".equals(list.get(position).get("status"))){
                                CustomToast.showToast(mContext, "该帖子已被删除", 1000);
                            }else{
                                // This click casts the adapter's context to MyPostActivity, so the
                                // adapter must be built with that activity as its context for the
                                // tile to open the dialog.
                                Utils.alertVoicesDialog((MyPostActivity)mContext, null, moVoiceAdapter, false);
                            }

                        }
                    }
                });
            } else {// 没有语音显示。隐藏横向scrollview
                // With no voice and no images the strip is hidden; with images it keeps the
                // visibility its branch set.
                if (list.get(position).get("image1") == null) {
                    holder.hsv_mypost.setVisibility(View.GONE);
                }
            }

            // 显示评论点击事件
            holder.imgComment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Taps on a deleted post show a toast; otherwise message 999 carries bbsNo and
                    // bbsUserNo to the activity's handler.
                    if("0".equals(list.get(position).get("status"))){
                        CustomToast.showToast(mContext, "该帖子已被删除", 1000);
                    }else{
                        Message msg = new Message();
                        msg.what = 999;
                        Map<String, String> dataMap = new HashMap<String, String>();
                        dataMap.put("bbsNo", list.get(position).get("no"));
                        dataMap.put("bbsUserNo", list.get(position).get("userNo"));
                        msg.obj = dataMap;
                        mActivityHandler.sendMessage(msg);
                    }
                }
            });

            // 显示头像点击事件
            holder.head.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Builds a bottom-style dialog of actions for the poster; tapping the outer
                    // layout or Cancel dismisses it.
                    final Dialog dialog = new Dialog(mContext, R.style.MyDialogStyleBottom);
                    View contentview = View.inflate(mContext, R.layout.dialog_personlinfo_p2pmsg, null);
                    Button personInfoBtn = (Button) contentview.findViewById(R.id.personl_info);// 点击用户信息
                    Button lookPostBtn = (Button) contentview.findViewById(R.id.send_p2pmsg);// 点击用户的帖子
                    if(Utils.getUserPermissions(mContext)){
                        lookPostBtn.setVisibility(View.VISIBLE);
                    }else{
                        lookPostBtn.setVisibility(View.GONE);
                    }
                    Button spreadRedBtn = (Button) contentview.findViewById(R.id.spread_redbag);// 点击撒红包
                    Button sendRedBtn = (Button) contentview.findViewById(R.id.send_redbag);// 点击发红包
                    Button cancelBtn = (Button) contentview.findViewById(R.id.btn_cancel);
                    final RelativeLayout loRel = (RelativeLayout) contentview.findViewById(R.id.dialog_person_linearlayout);
                    dialog.setContentView(contentview);
                    // Writes userNo under senderId into the shared record map itself, so the map
                    // later passed to ChatUserInfoActivity carries it, and the key stays in the
                    // list afterwards.
                    list.get(position).put("senderId", list.get(position).get("userNo"));
                    loRel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });

                    lookPostBtn.setVisibility(View.GONE);
                    sendRedBtn.setVisibility(View.GONE);

                    personInfoBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // 点击进入用户信息
                            Utils.gotoActivity((Activity) mContext, ChatUserInfoActivity.class, false, list.get(position));
                            dialog.dismiss();
                        }
                    });

                    // The red-bag button only closes the dialog.
                    spreadRedBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });

                    cancelBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });

                    Window diaWindow = dialog.getWindow();
                    WindowManager.LayoutParams lp = diaWindow.getAttributes();
                    // The window spans the full screen width and the screen height less 35 pixels.
                    lp.width = mContext.getResources().getDisplayMetrics().widthPixels;
                    lp.height = mContext.getResources().getDisplayMetrics().heightPixels - 35;

                    diaWindow.setAttributes(lp);
                    dialog.show();
                }
            });


            // headCircle shows while the head is pressed and hides on release, on cancel, on an
            // outside touch, or when the finger moves off the view's bounds. Returning false
            // leaves the event unconsumed so the head's click listener still runs.
            holder.head.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        // 在按下是设置imageview为选中效果
                        case MotionEvent.ACTION_DOWN: {
                            holder.headCircle.setVisibility(View.VISIBLE);
                            break;
                        }
                        // 在松开时,取消时,或触摸到外部时,设置imageview为未选中效果
                        case MotionEvent.ACTION_UP:
                        case MotionEvent.ACTION_CANCEL:
                        case MotionEvent.ACTION_OUTSIDE: {
                            holder.headCircle.setVisibility(View.GONE);
                            break;
                        }
                        case MotionEvent.ACTION_MOVE: {
                            // 判断手势是否移开该按钮范围
                            if (event.getX() < 0 || event.getX() > v.getWidth() || event.getY() < 0 || event.getY() > v.getHeight()) {
                                holder.headCircle.setVisibility(View.GONE);
                            }
                            break;
                        }
                    }
                    return false;
                }
            });

            // 报名事件
            holder.mIvBaoming.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Uses isFastDoubleClick2, a throttle separate from the other taps; on a live
                    // post, with a handler set, Business.applyJoinAct is called with the post's
                    // no.
                    if(!Utils.isFastDoubleClick2()){

                        if("0".equals(list.get(position).get("status"))){
                            CustomToast.showToast(mContext, "该帖子已被删除", 1000);
                        }else{
                            if(mActivityHandler != null){
                                String bbsNo = list.get(position).get("no");
                                Business.applyJoinAct(mContext, mActivityHandler, bbsNo);
                            }
                        }
                    }
                }
            });

            // 转发点击事件，跳转到对应详情
            holder.mLlZhuanfa.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Only types 5 and 6 act: type 5 opens ProductDetailActivity with applyNo,
                    // type 6 opens PostDetailActivity for forwardNo under the key bbsNo. Other
                    // types do nothing, and their rows hide this block anyway.
                    if("0".equals(list.get(position).get("status"))){
                        CustomToast.showToast(mContext, "该帖子已被删除", 1000);
                    }else{
                        if (list.get(position).get("type").toString().equals("5")) { // 转发理财
                            Map<String, String> sendMap = new HashMap<String, String>();
                            sendMap.put("applyNo", list.get(position).get("applyNo"));
                            Utils.gotoActivity((Activity) mContext, ProductDetailActivity.class, false, sendMap);

                        } else if (list.get(position).get("type").toString().equals("6")) { // 转发动态
                            Map<String, String> sendMap = new HashMap<String, String>();
                            sendMap.put("activityName", "PostDetailActivity");
                            sendMap.put("bbsNo", list.get(position).get("forwardNo"));
                            Utils.gotoActivity((Activity) mContext, PostDetailActivity.class, false, sendMap);
                        }
                    }
                }
            });

            // Card taps send message -20 with type, sharedShopNo and sharedGoodsNo, leaving the
            // activity to choose the shop or goods screen; unlike the other taps there is no
            // deleted-post check.
            holder.mLlShareShopOrGoods.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if(!Utils.isFastDoubleClick()){

                        Message msg = new Message();
                        Map<String, String> sendMap = new HashMap<String, String>();
                        sendMap.put("type", list.get(position).get("type"));
                        sendMap.put("shopNo", list.get(position).get("sharedShopNo"));
                        sendMap.put("goodsNo", list.get(position).get("sharedGoodsNo"));

                        msg.what = -20;
                        msg.obj = sendMap;
                        mActivityHandler.sendMessage(msg);
                    }
                }
            });


            // Checks run in order: double tap, user permission (a permission dialog shows if it is
            // missing), deleted status, then handler. Message -30 includes the position so the
            // activity can update this record's like state.
            holder.mIvLike.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if(!Utils.isFastDoubleClick()){

                        if(!Utils.getUserPermissions(mContext)){
                            Utils.showDialogPermission();
                        }else{

                            if("0".equals(list.get(position).get("status"))){
                                CustomToast.showToast(mContext, "该帖子已被删除", 1000);
                            }else{
                                if(mActivityHandler != null){
                                    String bbsNo = list.get(position).get("no");
                                    Message msg = new Message();
                                    Map<String, String> sendMap = new HashMap<String, String>();
                                    sendMap.put("bbsNo", bbsNo);
                                    sendMap.put("position", String.valueOf(position));

                                    msg.what = -30;
                                    msg.obj = sendMap;
                                    mActivityHandler.sendMessage(msg);
                                }
                            }
                        }
                    }
                }
            });
            return convertView;
    }
    /**
     * Converts a dp value to pixels through Utils.dip2px for this adapter's context.
     */
    public int dp(int x){
        return  Utils.dip2px(mContext, x);
    }
    /**
     * Caches a row's views once per inflation; fields cover the header and counts, route block,
     * sign-up, like, forwarded block, shared card, and the activity pager with its dots.
     */
    private class Holder {
        TextView name;
        TextView browse; // 浏览数
        ImageView imgComment; // 评论
        ImageView head;
        ImageView headCircle;
        TextView time;
        TextView title;
        TextView content;
        TextView comment; // 评论数
        TextView voice_length;
        LinearLayout linlayout_voice;
        LinearLayout linlayout_imgs;
        HorizontalScrollView hsv_mypost;
        RelativeLayout relayout_find_car;
        TextView remark;
        LinearLayout mLlBaoming;
        ImageView mIvBaoming;
        TextView mTvBaoming;
        ImageView mIvLike;
        TextView mTvLike;
        LinearLayout mLlZhuanfa;
        ImageView mIvZhuanfa;
        TextView mTvZhuanfaName;
        TextView mTvZhuanfaTitle;

        LinearLayout mLlShareShopOrGoods;
        TextView mTvShareShopOrGoods;
        ImageView mIvShareShopOrGoods;
        RelativeLayout mRlImgPlay;
        ViewPager mVpImgPlay;
        ViewGroup mLlXiaodian;
    }
}

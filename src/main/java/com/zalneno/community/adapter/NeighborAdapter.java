/*
 * Binds a list of post maps, each a String-to-String map keyed by server field names, to the rows
 * of a neighbour feed, choosing which parts of the row layout to show from the map's "type" value.
 * getView inflates or reuses a row through Holder, resets the shared containers, fills in the
 * branch for that type, adds a voice tile when the post has recordings, and then attaches
 * listeners. The listeners either open activities directly or post messages to the handler
 * supplied by the host activity. The private mHandler handles red-envelope results and toasts and
 * reads the actNo, bbsNo and userNo fields. vpMap keeps the page that a type-4 post's pager was
 * showing, keyed by the post's "no", so the page survives row recycling.
 */
package com.zalneno.community.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalneno.community.ChatActivity;
import com.zalneno.community.ChatUserInfoActivity;
import com.zalneno.community.MyApplication;
import com.zalneno.community.PostDetailActivity;
import com.zalneno.community.R;
import com.zalneno.community.actpost.ActPostViewPagerAdapter;
import com.zalneno.community.common.Business;
import com.zalneno.community.common.Consts;
import com.zalneno.community.common.CustomToast;
import com.zalneno.community.common.MsgTypes;
import com.zalneno.community.common.Utils;
import com.zalneno.community.finance.personborrow.ProductDetailActivity;
import com.zalneno.community.listeners.CanVoiceDialogPlayVoice;
import com.zalneno.community.redenvelope.RedEnvelopeResultActivity;
import com.zalneno.community.redenvelope.RedEnvelopeSendListActivity;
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
 * 邻里
 */
public class NeighborAdapter extends BaseAdapter{
	/**
	 * Held as an Activity so that startActivity, Dialog and resources can all use it directly;
	 * starting activities from it needs no new-task flag.
	 */
	private Activity mContext;
	/**
	 * Internal handler built by setHandler; it is handed to Business.GrabRedEnvelope so the grab
	 * result comes back to the cases in setHandler.
	 */
	private Handler mHandler;
	/**
	 * Host activity's handler, which receives the 999, -10, -20 and -30 messages built in getView;
	 * the enroll and like listeners check it for null before sending.
	 */
	private Handler mActivityHandler;
	private LayoutInflater inflater;
	/**
	 * Rows are looked up again by position inside every listener, so a listener sees changes made
	 * to the list after the row was bound; the avatar dialog also writes a "senderId" entry back
	 * into a row map.
	 */
	public List<Map<String, String>> list;
	/**
	 * Image options for red-envelope backgrounds loaded from "patternImg"; red_bag_default_bg_1 is
	 * shown while loading, on failure and for an empty URI.
	 */
	DisplayImageOptions options;
    /**
     * Avatar options: default_photo as the placeholder, stretched to the view and drawn through
     * CircleBitmapDisplayer, cached in memory and on disk.
     */
    DisplayImageOptions options_round;
    
    /**
     * When true, the comment and avatar buttons open the main fragment's comment box and the user
     * dialog; when false they forward to the activity handler or do nothing.
     */
    private boolean mbShowMenu;
    
    /**
     * Post "no" mapped to the last selected pager page; written in onPageSelected and read when
     * the row is bound again.
     */
    private Map<String, Integer> vpMap;
    
    /**
     * Side length in pixels of each thumbnail in the horizontal image strip and of the voice tile.
     */
    private int screenW;
    private int screenH;
    
	/**
	 * setHandler runs before any row is bound, so mHandler exists before a listener can use it.
	 */
	@SuppressWarnings("deprecation")
	public NeighborAdapter(Activity mCtx, List<Map<String, String>> list, Handler pActivityHandler) {
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.red_bag_default_bg_1)
				.showImageOnLoading(R.drawable.red_bag_default_bg_1)
				.showImageOnFail(R.drawable.red_bag_default_bg_1)
				.cacheInMemory(true).cacheOnDisc(true).build();

		mContext = mCtx;
		this.mActivityHandler = pActivityHandler;
		setHandler();
		this.list = list;
		inflater = LayoutInflater.from(mContext);
		options_round = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.default_photo)
				.showImageOnLoading(R.drawable.default_photo)
				.showImageOnFail(R.drawable.default_photo).cacheInMemory(true)
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED).displayer(new CircleBitmapDisplayer())
				.cacheOnDisc(true).build();

		mbShowMenu = true;
		
		vpMap = new HashMap<String, Integer>();
        
		//屏幕宽度的85%再除以四，使图片显示为正方形
        screenW = mContext.getResources().getDisplayMetrics().widthPixels*85/100/4;
        // Equal sides make thumbnails square; on a 1080-pixel-wide screen, 1080*85/100/4 gives 229
        // with integer division.
        screenH = screenW;
	}

	/**
	 * Builds the handler on the thread that constructs the adapter; the adapter's own Activity is
	 * the target for toasts and navigation.
	 */
	private void setHandler() {
		mHandler = new Handler() {
			@SuppressWarnings("unchecked")
			public void handleMessage(Message msg) {
				switch (msg.what) {
				// Shows msg.obj as a toast for 1000 ms; msg.obj must be a String here.
				case 569:
					CustomToast.showToast(mContext, (String) msg.obj, 1000);
					break;
				// On a failed grab a new map is built from the stored actNo, bbsNo and userNo plus
				// the failure text, and the result screen shows it.
				case MsgTypes.GRAB_REDENVELOPE_FAILED:
					String tip = msg.obj.toString();
					Map<String,String> map2 = new HashMap<String,String>();
					map2.put("actNo", actNo);
					map2.put("bbsNo", bbsNo);
					map2.put("userNo", userNo);
					map2.put("flag", "flag");
					map2.put("tip", tip);
					Utils.gotoActivity(mContext, RedEnvelopeResultActivity.class, false, map2);
					break;
				// On success msg.obj is the result map itself; the stored fields are added to it
				// before it is passed on.
				case MsgTypes.GRAB_REDENVELOPE_SUCESS:
					Map<String,String> map = (Map<String, String>) msg.obj;
					map.put("bbsNo", bbsNo);
					map.put("userNo", userNo);
					map.put("flag", "flag");
					map.put("whoopen", "neighbor");
					// A credit of exactly "0.00" is shown with a consolation tip instead of an
					// amount.
					if(map.get("credit").equals("0.00")){
						map.put("tip", "运气不好请下次再来吧");
					}
					
					Utils.gotoActivity(mContext, RedEnvelopeResultActivity.class, false, map);
					break;
				case 568: // 抢红包
					// The grab result returns to this same handler, as the success or failure case
					// above.
					Business.GrabRedEnvelope(mContext, mHandler,
							Utils.getUserNo(mContext), actNo);
					break;
				}
			}
		};
	}

	/**
	 * The flag is only read in getView, so rows that are already bound keep their listeners until
	 * they are bound again.
	 */
	public void setShowMenu(boolean pbShow){
		mbShowMenu = pbShow;
	}
	
	@Override
	public int getCount() {
		// One row per map in list.
		return list.size();
	}

	@Override
	public Object getItem(int arg0) {
		return list.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		// The position doubles as the id, so ids are not stable when the list is reordered.
		return arg0;
	}

	@SuppressWarnings("deprecation")
	@Override
	public View getView(final int position, View convertView, ViewGroup arg2) {
		Holder holder = null;
		// A row is inflated and its views are looked up only once; later calls reuse the Holder
		// stored in the row's tag.
		if (convertView == null) {
			holder = new Holder();
			// Inflating with a null parent means the layout's root layout parameters are not
			// applied until the ListView adds the row.
			convertView = inflater.inflate(R.layout.item_neighbor, null);
			//把属性都拿出来	
			//是否置顶
			holder.mIvIsTop = (ImageView) convertView.findViewById(R.id.neighbor_iv_istop);
			//红包线
			holder.redName = (TextView) convertView.findViewById(R.id.red_name);
			holder.redTime = (TextView) convertView.findViewById(R.id.red_time);
			holder.redLayout = (LinearLayout) convertView.findViewById(R.id.ll_grab_layout);
			holder.redIvBg = (ImageView) convertView.findViewById(R.id.red_iv_bg);
			holder.redIvTip = (ImageView) convertView.findViewById(R.id.red_bag_iv_type);
			holder.redTvJigou = (TextView) convertView.findViewById(R.id.red_bag_tv_jigou);
			//原线
			holder.name = (TextView) convertView.findViewById(R.id.neighbor_tv_name);
			holder.head = (ImageView) convertView.findViewById(R.id.neighbor_img_head);
			holder.head_circle = (ImageView) convertView.findViewById(R.id.neighbor_img_head_circle);
			holder.time = (TextView) convertView.findViewById(R.id.neighbor_tv_time);
			holder.title = (TextView) convertView.findViewById(R.id.neighbor_tv_title);
			holder.content = (TextView) convertView.findViewById(R.id.neighbor_tv_content);
			holder.browse = (TextView) convertView.findViewById(R.id.neighbor_tv_browse);
			holder.comment = (TextView) convertView.findViewById(R.id.neighbor_tv_comment);
			holder.commentIc = (ImageView) convertView.findViewById(R.id.neighbor_img_comment);
			holder.voice_length = (TextView) convertView.findViewById(R.id.neighbor_tv_voice_length);
			holder.linlayout_voice = (LinearLayout) convertView.findViewById(R.id.neighbor_linlayout_voice);
			holder.linlayout_imgs = (LinearLayout) convertView.findViewById(R.id.neighbor_linlayout_imgs);
			holder.hsv_neighbor = (HorizontalScrollView) convertView.findViewById(R.id.neighbor_horizontalScroll);
			//寻找车主
			holder.relayout_find_car = (RelativeLayout) convertView.findViewById(R.id.neighbor_relayout_find_car);
			holder.remark = (TextView) convertView.findViewById(R.id.neighbor_tv_find_car);
			//活动报名相关
			holder.mLlBaoming = (LinearLayout)convertView.findViewById(R.id.neighbor_ll_baoming);
			holder.mIvBaoming = (ImageView)convertView.findViewById(R.id.neighbor_iv_baoming);
			holder.mTvBaoming = (TextView)convertView.findViewById(R.id.neighbor_tv_baoming);
			//新增的赞
			holder.mIvLike = (ImageView)convertView.findViewById(R.id.neighbor_item_iv_like);
			holder.mTvLike = (TextView)convertView.findViewById(R.id.neighbor_item_tv_like);
			//转发
			holder.mLlZhuanfa = (LinearLayout)convertView.findViewById(R.id.item_neighbor_ll_zhuanfa);
			holder.mIvZhuanfa = (ImageView)convertView.findViewById(R.id.item_neighbor_iv_head);
			holder.mTvZhuanfaName = (TextView)convertView.findViewById(R.id.item_neighbor_tv_name);
			holder.mTvZhuanfaTitle = (TextView)convertView.findViewById(R.id.item_neighbor_tv_title);
			//分享门店或商品
			holder.mLlShareShopOrGoods = (LinearLayout)convertView.findViewById(R.id.item_neighbor_ll_share_shop_or_goods);
			holder.mIvShareShopOrGoods = (ImageView)convertView.findViewById(R.id.item_neighbor_iv_share_shop_or_goods);
			holder.mTvShareShopOrGoods = (TextView)convertView.findViewById(R.id.item_neighbor_tv_share_shop_or_goods);
			//图片轮播
			holder.mRlImgPlay = (RelativeLayout)convertView.findViewById(R.id.item_neighbor_rl_img_play);
			holder.mVpImgPlay = (ViewPager)convertView.findViewById(R.id.item_neighbor_vp_img_play);
			holder.mLlXiaodian = (ViewGroup)convertView.findViewById(R.id.item_neighbor_ll_xiaodian);
			//绑定
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		//先设置成不显示
		holder.mLlShareShopOrGoods.setVisibility(View.GONE);
		holder.mRlImgPlay.setVisibility(View.GONE);
		
		//初始化“赞”
		if("true".equals(list.get(position).get("greated"))){
			holder.mIvLike.setImageResource(R.drawable.bg_islike_p);
			holder.mTvLike.setTextColor(Color.parseColor("#ff6c00"));
		}else{
			holder.mIvLike.setImageResource(R.drawable.bg_islike_n);
			holder.mTvLike.setTextColor(Color.parseColor("#859bbe"));
		}
		//初始化赞个数
		String greatNum = list.get(position).get("greatNum");
		// A missing or empty like count is shown as "0".
		if(TextUtils.isEmpty(greatNum)){
			holder.mTvLike.setText("0");
		}else{
			holder.mTvLike.setText(greatNum);
		}
		

		Object loNickName = list.get(position).get("nickName");
		if(loNickName != null){
			holder.name.setText(loNickName.toString());
		}
		holder.time.setText(Utils.getDatebefore2(list.get(position).get("time").toString()));
		

		// viewCount and replyCount are required; each is converted with toString directly.
		holder.browse.setText(list.get(position).get("viewCount").toString());
		holder.comment.setText(list.get(position).get("replyCount").toString());

		//头像
		Object loUserImg = list.get(position).get("userImg");
		// For the current user's own post with no "userImg", the avatar falls back to the locally
		// stored user info.
		if (Utils.getUserNo(mContext) != null
				&& Utils.getUserNo(mContext).equals(list.get(position).get("userNo"))
				&& loUserImg == null) {
			Map<String, String> lmUserInfo = Utils
					.getUserInfoLocal(mContext);
			loUserImg = lmUserInfo.get("userImg");
		}
		if (loUserImg != null) {
			// A relative path gets Consts.RESOURCES_URL in front of it, while a value starting
			// with http: or https: is used as is; Utils.getImgUrlByType is called with type 2.
			ImageLoader.getInstance().displayImage(
					Utils.getImgUrlByType(
							((loUserImg.toString().indexOf("http:") == 0 || loUserImg.toString().indexOf("https:") == 0) ? "" : Consts.RESOURCES_URL)
									+ loUserImg.toString(), 2), holder.head,
					options_round);
		} else {
			// Loading an empty URI shows default_photo and replaces any avatar left over from a
			// recycled row.
			ImageLoader.getInstance().displayImage("", holder.head,
					options_round);
		}
		//是否置顶
		if("1".equals(list.get(position).get("isTop"))){
			holder.mIvIsTop.setVisibility(View.VISIBLE);
		}else{
			holder.mIvIsTop.setVisibility(View.GONE);
		}
		// The branches compare "type" as a string; a type that matches no branch leaves the
		// per-type containers as the recycled row had them.
		if (list.get(position).get("type").toString().equals("1")){

			holder.mLlShareShopOrGoods.setVisibility(View.GONE);
			
			holder.redLayout.setVisibility(View.GONE); //类型1为找车主
			holder.content.setVisibility(View.VISIBLE);
			holder.content.setMaxLines(4);// 最多显示行
			holder.mLlBaoming.setVisibility(View.GONE);
			holder.mIvBaoming.setEnabled(false);
			holder.mLlZhuanfa.setVisibility(View.GONE);
			holder.title.setVisibility(View.GONE);
			holder.relayout_find_car.setVisibility(View.VISIBLE);
			holder.hsv_neighbor.setVisibility(View.GONE);
			holder.linlayout_voice.setVisibility(View.GONE);
			holder.remark.setText("找车主");
			// Type 1 renders start point, end point and start time as three lines in the content
			// view.
			holder.content.setText("起点："
					+ list.get(position).get("startPoint").toString()
					+ "\n" + "终点："
					+ list.get(position).get("endPoint").toString() + "\n" + "时间："+ list.get(position).get("startTime").toString());
		}else if (list.get(position).get("type").toString().equals("2")){

			holder.mLlShareShopOrGoods.setVisibility(View.GONE);
			
			holder.redLayout.setVisibility(View.GONE); //类型2为找乘客
			holder.content.setVisibility(View.VISIBLE);
			holder.content.setMaxLines(4);// 最多显示行
			holder.mLlBaoming.setVisibility(View.GONE);
			holder.mIvBaoming.setEnabled(false);
			holder.mLlZhuanfa.setVisibility(View.GONE);
			holder.title.setVisibility(View.GONE);
			holder.relayout_find_car.setVisibility(View.VISIBLE);
			holder.hsv_neighbor.setVisibility(View.GONE);
			holder.linlayout_voice.setVisibility(View.GONE);
			holder.remark.setText("找乘客");
			// Type 2 uses the same three fields as type 1; a missing value is concatenated as
			// "null" here rather than throwing.
			holder.content.setText("起点："
					+ list.get(position).get("startPoint")
					+ "\n" + "终点："
					+ list.get(position).get("endPoint") + "\n" + "时间："+ list.get(position).get("startTime"));
		}else if (list.get(position).get("type").toString().equals("4")) { //类型4为活动
			holder.mLlShareShopOrGoods.setVisibility(View.GONE);
			holder.redLayout.setVisibility(View.GONE);
			holder.content.setVisibility(View.GONE);
			holder.content.setMaxLines(9);// 最多显示行
			holder.title.setVisibility(View.GONE);
			holder.relayout_find_car.setVisibility(View.VISIBLE);
			holder.hsv_neighbor.setVisibility(View.GONE);//右侧图片区域
			holder.linlayout_voice.setVisibility(View.GONE);
			holder.mLlZhuanfa.setVisibility(View.GONE);
			
			// Pages for the pager; it stays empty when the post has no "image1", and then no
			// adapter is set below.
			final ArrayList<View> viewList = new ArrayList<View>();
			
			if(list.get(position).get("image1") != null){//如果创建留言时发送的是图片留言、这实现图片轮播
				holder.mRlImgPlay.setVisibility(View.VISIBLE);
				holder.linlayout_imgs.removeAllViews();//先移除子View，否则会造成图片重复添加
				final ArrayList<String> pathlist = new ArrayList<String>();
				int i = 1;
				// Image keys are 1-based and contiguous: image1, image2 and so on up to the first
				// missing key, each prefixed with Consts.RESOURCES_URL.
				for (i = 1; list.get(position).get("image"+i) != null; i++){
					String path = Consts.RESOURCES_URL+list.get(position).get("image"+i);
					pathlist.add(path);
				}
				for (i = 0; i < pathlist.size(); i++){
					String path = pathlist.get(i);
					
					View view = LayoutInflater.from(mContext).inflate(R.layout.fragment_act_post_image_play, null);
					
					ImageView iv = (ImageView) view.findViewById(R.id.act_post_img_view_iv_img);
					ImageLoader.getInstance().displayImage(Utils.getImgUrlByType(path, 0), iv);
					
					viewList.add(view);
					
					// The page index i is passed so that the big-image viewer opens at this
					// picture within pathlist.
					Utils.clickImageViewSeeBigImage(iv, mContext, String.valueOf(i), pathlist);
				}
				
				//轮播指示点，多出的一个对应文字页
				final ImageView[] imageViews = new ImageView[pathlist.size() + 1];
				// Old dots from a recycled row are removed before new ones are added.
				holder.mLlXiaodian.removeAllViews();
				// The loop runs pathlist.size()+1 times; with 3 images dots 0 to 3 are made, dot 0
				// starts orange and dot 3 belongs to the text page.
				for (i = 0; i <= pathlist.size(); i++){
					LinearLayout.LayoutParams margin = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					// A 7-pixel left margin separates the 15-by-15-pixel dots.
					margin.setMargins(7, 0, 0, 0);
					ImageView imageView = new ImageView(mContext);
					imageView.setLayoutParams(new ViewGroup.LayoutParams(15, 15));
					imageViews[i] = imageView;
					if(i == 0){
						imageViews[0].setBackgroundResource(R.drawable.small_small_orange_circle);
					}else{
						imageViews[i].setBackgroundResource(R.drawable.small_small_gray_circle);
					}
					holder.mLlXiaodian.addView(imageViews[i], margin);
				}
				
				// The listener is replaced on each bind, so it always captures this row's
				// position, pathlist and dots.
				holder.mVpImgPlay.setOnPageChangeListener(new OnPageChangeListener() {
					@Override
					public void onPageSelected(int arg0) {
						//记住当前页，复用时恢复
						vpMap.put(list.get(position).get("no"), arg0);
						// Exactly one dot is orange: the one whose index equals the selected page.
						for (int i = 0; i <= pathlist.size(); i++){
							if(i == arg0){
								imageViews[i].setBackgroundResource(R.drawable.small_small_orange_circle);
							}else{
								imageViews[i].setBackgroundResource(R.drawable.small_small_gray_circle);
							}
						}
					}
					
					@Override
					public void onPageScrolled(int arg0, float arg1, int arg2) {
					}
					
					@Override
					public void onPageScrollStateChanged(int arg0) {
					}
				});
				
				// The thumbnail strip is refilled for this post as well; index i-1 matches the
				// 0-based pathlist, so image1 opens at "0".
				for (i = 1; list.get(position).get("image"+i) != null; i++){
					ImageView imageView = new ImageView(mContext);
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(screenW, screenH);
					imageView.setLayoutParams(params);
					ImageLoader.getInstance().displayImage(Utils.getImgUrlByType(
							Consts.RESOURCES_URL
							+ list.get(position).get("image"+i).toString(), 2), imageView);
					// For a post whose status is "0", thumbnails get no big-image click.
					if(!"0".equals(list.get(position).get("status"))){
						Utils.clickImageViewSeeBigImage(imageView, mContext, String.valueOf(i-1), pathlist);
					}
					// The margins are set on the params object that the view already holds, so
					// they still take effect when the view is added.
					params.setMargins(0, 0, 20, 0);
					imageView.setScaleType(ScaleType.CENTER_CROP);
					holder.linlayout_imgs.addView(imageView);
				}
			}else{
				// With no images the description is shown in the plain content view instead of on
				// a pager text page.
				holder.mRlImgPlay.setVisibility(View.GONE);
				holder.content.setVisibility(View.VISIBLE);
			}
			
			
			holder.remark.setText("活动  ");
			
			// Activity fields reuse the generic columns: category from "title", end time from
			// "endPoint" and address from "startPoint".
			String actType = list.get(position).get("title");
			String actStartTime = list.get(position).get("startTime");
			String actEndTime = list.get(position).get("endPoint");
			String actAddress = list.get(position).get("startPoint");
			final String limit = list.get(position).get("limitSignup");
			String limitNow = list.get(position).get("alreadySignup");
			
			
			// Null or empty activity fields become "" so the labels read cleanly rather than
			// showing "null".
			if(TextUtils.isEmpty(actType)){
				actType = "";
			}
			if(TextUtils.isEmpty(actStartTime)){
				actStartTime = "";
			}
			if(TextUtils.isEmpty(actEndTime)){
				actEndTime = "";
			}
			if(TextUtils.isEmpty(actAddress)){
				actAddress = "";
			}
			if(TextUtils.isEmpty(limitNow)){
				limitNow = "0";
			}
			// A missing, "-1" or "0" "limitSignup" means the activity takes no enrollment, so the
			// enroll box is hidden and the count line is left out.
			if(TextUtils.isEmpty(limit) || "-1".equals(limit) || "0".equals(limit)){
				holder.mLlBaoming.setVisibility(View.GONE);
				holder.mIvBaoming.setEnabled(false);
				
				holder.content.setText("活动类别: " + actType + "\n" +
								"开始时间: " + actStartTime + "\n" +
								"结束时间: " + actEndTime + "\n" +
								"活动地点: " + actAddress +"\n\n" + 
					list.get(position).get("content").toString());
			}else{
				holder.mLlBaoming.setVisibility(View.VISIBLE);
				// The enroll counter shows the number already signed up, which is "0" when
				// missing.
				holder.mTvBaoming.setText(limitNow);
				
				// Both values must parse as integers, otherwise parseInt throws.
				int intLimitNow = Integer.parseInt(limit);
				int intLimit = Integer.parseInt(limitNow);
				// intLimitNow holds "limitSignup" and intLimit holds "alreadySignup"; with 12 of
				// 20 signed up the button stays enabled, and with 20 of 20 it shows the full image
				// and is disabled.
				if(intLimit < intLimitNow){//判断报名人数是否超限
					holder.mIvBaoming.setEnabled(true);
					//判断是否已经报名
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
				// Same text as the no-limit case, plus the "limitSignup" value.
				holder.content.setText("活动类别: " + actType + "\n" +
						"开始时间: " + actStartTime + "\n" +
						"结束时间: " + actEndTime + "\n" +
						"活动地点: " + actAddress + "\n" +
						"活动人数: " + limit+ "\n\n" +
						list.get(position).get("content").toString());
			}
			
			//填充文字
			if(viewList.size() > 0){
				View view = LayoutInflater.from(mContext).inflate(R.layout.fragment_act_post_text, null);
				
				LinearLayout ll = (LinearLayout) view.findViewById(R.id.act_post_text_view_ll_out);
				TextView tv = (TextView) view.findViewById(R.id.act_post_text_view_tv_text);
				ImageView iv = (ImageView) view.findViewById(R.id.act_post_text_view_iv_voice);
				
				// The pager text page copies the text already composed in holder.content.
				tv.setText(holder.content.getText());
				
				// Tapping the text page opens the post detail with this row's map and the opener
				// name "NeighborFragment".
				ll.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(mContext, PostDetailActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);// 注意本行的FLAG设置
						intent.putExtra("map", (Serializable) list.get(position));
						intent.putExtra("activityName", "NeighborFragment");//这里判断从哪个页面打开的
						mContext.startActivity(intent);
					}
				});
				
				// With recordings the text page shows a voice icon and limits itself to 4 lines;
				// without them it allows up to 100.
				if(list.get(position).get("voice1") != null){
					iv.setVisibility(View.VISIBLE);
					tv.setMaxLines(4);
					List<Map<String, String>> llVoices = new ArrayList<Map<String, String>>();
					// At most ten recordings are read, stopping at the first missing voiceN key;
					// each entry carries its URL, "voiceTimeN" and a not-playing flag.
					for(int i = 1; i <= 10; i++){
						String lsVoice = list.get(position).get("voice"+i);
						if(lsVoice == null){
							break;
						}
						Map<String, String> lmVoice = new HashMap<String, String>();
						lmVoice.put("path", Consts.RESOURCES_URL + lsVoice);
						lmVoice.put("duration", list.get(position).get("voiceTime"+i));
						lmVoice.put("is_playing", String.valueOf(false));
						llVoices.add(lmVoice);
					}
					
					// The adapter's play check always allows playback.
					final VoicesAdapter moVoiceAdapter = new VoicesAdapter(mContext, new CanVoiceDialogPlayVoice() {
						@Override
						public boolean canPlayVoice() {
							return true;
						}
					});
					moVoiceAdapter.appendVoices(llVoices);
					
					//设置空间显示内容
					//获取原始图片  
					Bitmap loBaseBmp = BitmapFactory.decodeResource(  
							mContext.getResources(), R.drawable.bg_item_voice);  
					// Resource bitmaps are decoded immutable, and Canvas needs a mutable bitmap,
					// so the count is drawn on an ARGB_8888 copy.
					Bitmap loNewBmp = loBaseBmp.copy(Config.ARGB_8888, true);
					
					 // initialize canvas  
		            Canvas loCanvas = new Canvas(loNewBmp);  
		            // initialize paint  
		            Paint loPaint = new Paint();  
					loPaint.setColor(mContext.getResources().getColor(R.color.white)); // Text Color  
		            // Text is two thirds of the bitmap height, centred horizontally.
		            loPaint.setTextSize(2 *loNewBmp.getHeight() / 3); // Text Size  
		            loPaint.setTextAlign(Align.CENTER);
		            
		            // draw text to the Canvas center  
		            loCanvas.drawText(String.valueOf(moVoiceAdapter.getCount()), loNewBmp.getWidth() / 2,  
		                    loNewBmp.getHeight() / 4 * 3, loPaint);
		            
					//显示数字
					iv.setImageBitmap(loNewBmp);
					
					//声音监听
					iv.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
			            	// Rapid repeated taps are ignored through Utils.isFastDoubleClick.
			            	if(Utils.isFastDoubleClick()){
			            		return;
			            	}
			            	
			            	if("0".equals(list.get(position).get("status"))){
			            		CustomToast.showToast(mContext, "该帖子已被删除", 1000);
			            	}else{
				            	// For a post that is not deleted, the voice list dialog opens on
				            	// MyApplication.mTopActivity rather than on this adapter's
				            	// context.
				            	Utils.alertVoicesDialog(MyApplication.mTopActivity, null, moVoiceAdapter, false);
			            	}
						}
					});
				}else{
					iv.setVisibility(View.GONE);
					tv.setMaxLines(100);
				}
				
				viewList.add(view);
				
				// A new pager adapter is built on each bind, so a recycled row never shows another
				// post's pages.
				PagerAdapter pagerAdapter = new ActPostViewPagerAdapter(viewList);
				
				holder.mVpImgPlay.setAdapter(pagerAdapter);
			}
			
			// Restores the page saved in vpMap for this post, or page 0 when none was recorded.
			int currentItem = vpMap.get(list.get(position).get("no")) == null ? 0 : vpMap.get(list.get(position).get("no"));
			
			holder.mVpImgPlay.setCurrentItem(currentItem);
			
			
		}else if (list.get(position).get("type").toString().equals("3")) {
			
			holder.mLlShareShopOrGoods.setVisibility(View.GONE);
			
			//类型3为红包
			holder.redLayout.setVisibility(View.VISIBLE);
			holder.content.setVisibility(View.GONE);
			holder.content.setMaxLines(4);
			holder.mLlBaoming.setVisibility(View.GONE);
			holder.mIvBaoming.setEnabled(false);
			holder.mLlZhuanfa.setVisibility(View.GONE);
			
			
			holder.redName.setText(list.get(position).get("title"));
			//活动时间
			String content = list.get(position).get("content").toString();
			// "content" is split on "$$", with the dollars escaped because the argument is a
			// regex; for "x$$A~B$$y$$Org", strs[1] is "A~B" and supplies the start and end time.
			String[] strs = content.split("\\$\\$");
			String[] strs2 = strs[1].split("~");
			String t1 = Utils.getDate(strs2[0]);
			String t2 = Utils.getDateM(strs2[1]);
			holder.redTime.setText("活动时间 "+t1+"—"+t2);
			
			// The organisation needs at least 4 parts and the envelope kind needs at least 7; in
			// the 4-part example "Org" is shown with the kong icon, while a 7th part of "2" or "3"
			// picks red_bag_tong or red_bag_zhuan.
			if (strs.length>3) {
				//机构
				holder.redTvJigou.setText(strs[3]);
				//红包类型
				if (strs.length>6 && "2".equals(strs[6])) {
					holder.redIvTip.setImageDrawable(this.mContext.getResources().getDrawable(R.drawable.red_bag_tong));
				}else if(strs.length>6 && "3".equals(strs[6])){
					holder.redIvTip.setImageDrawable(this.mContext.getResources().getDrawable(R.drawable.red_bag_zhuan));
				}else{
					holder.redIvTip.setImageDrawable(this.mContext.getResources().getDrawable(R.drawable.kong));
				}
			}
			// "patternNo" values 1 to 4 pick built-in backgrounds; any other value loads
			// "patternImg" from the server with options.
			String styleType = list.get(position).get("patternNo");
			//红包背景样式
			if ("1".equals(styleType)) {
				holder.redIvBg.setImageDrawable(this.mContext.getResources().getDrawable(R.drawable.red_bag_default_bg_1));
			}else if("2".equals(styleType)){
				holder.redIvBg.setImageDrawable(this.mContext.getResources().getDrawable(R.drawable.red_bag_default_bg_2));
			}else if ("3".equals(styleType)) {
				holder.redIvBg.setImageDrawable(this.mContext.getResources().getDrawable(R.drawable.red_bag_default_bg_3));
			}else if ("4".equals(styleType)) {
				holder.redIvBg.setImageDrawable(this.mContext.getResources().getDrawable(R.drawable.red_bag_default_bg_4));
			}else{
				ImageLoader.getInstance().displayImage(Consts.RESOURCES_URL+list.get(position).get("patternImg"),holder.redIvBg,options);
			}
			holder.relayout_find_car.setVisibility(View.VISIBLE);
			// A single "voice" key toggles the duration bar, which shows "duration" when present.
			if (list.get(position).get("voice") != null) {
				holder.linlayout_voice.setVisibility(View.VISIBLE);
				Object loDuration = list.get(position).get("duration");
				if (loDuration != null) {
					holder.voice_length.setText(loDuration.toString());
				}

			} else {
				holder.linlayout_voice.setVisibility(View.GONE);
			}
			holder.title.setVisibility(View.GONE);
			holder.remark.setText("红包");
			if (list.get(position).get("image1") != null) {
				holder.hsv_neighbor.setVisibility(View.VISIBLE);

				holder.linlayout_imgs.removeAllViews();
				ArrayList<String> pathlist = new ArrayList<String>();
				for (int i = 1; list.get(position).get("image"+i) != null; i++){
					String path = Consts.RESOURCES_URL+list.get(position).get("image"+i);
					pathlist.add(path);
				}
				// The strip thumbnails repeat the pathlist order, so tapping image N opens the
				// viewer at index N-1.
				for (int i = 1; list.get(position).get("image"+i) != null; i++){
					ImageView imageView = new ImageView(mContext);
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(screenW, screenH);
					imageView.setLayoutParams(params);
					ImageLoader.getInstance().displayImage(Utils.getImgUrlByType(
							Consts.RESOURCES_URL
							+ list.get(position).get("image"+i).toString(), 2), imageView);
					if(!"0".equals(list.get(position).get("status"))){
						Utils.clickImageViewSeeBigImage(imageView, mContext, String.valueOf(i-1), pathlist);
					}
					params.setMargins(0, 0, 20, 0);
					imageView.setScaleType(ScaleType.CENTER_CROP);
					holder.linlayout_imgs.addView(imageView);
				}
			} else {
				holder.hsv_neighbor.setVisibility(View.GONE);
			}
			
		}else if (list.get(position).get("type").toString().equals("5")) {//转发“挂牌物品”
			holder.mLlShareShopOrGoods.setVisibility(View.GONE);
			
			holder.redLayout.setVisibility(View.GONE);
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
			holder.hsv_neighbor.setVisibility(View.GONE);
			
			String headPath = list.get(position).get("loanUserImg");//贷款人头像
			String name = list.get(position).get("loanUserNo");
			String title = list.get(position).get("loanContent");
			ImageLoader.getInstance().displayImage(Utils.getImgUrlByType(Consts.RESOURCES_URL + headPath, 2), holder.mIvZhuanfa, options_round);
			holder.mTvZhuanfaName.setText("@" + name);
			holder.mTvZhuanfaTitle.setText(title + "");
			
		}else if (list.get(position).get("type").toString().equals("6")) {//转发“帖子”
			holder.mLlShareShopOrGoods.setVisibility(View.GONE);
			
			holder.redLayout.setVisibility(View.GONE);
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
			// The outer content is hidden when it is empty, so a bare forward shows only the title
			// and the card.
			if(TextUtils.isEmpty(list.get(position).get("content").toString())){
				holder.content.setVisibility(View.GONE);
			}else{
				holder.content.setVisibility(View.VISIBLE);
			}
			holder.hsv_neighbor.setVisibility(View.GONE);
			
			String title = list.get(position).get("forwardTitle");
			String content = list.get(position).get("forwardContent");
			String name = list.get(position).get("forwardNickName");
			String head = list.get(position).get("forwardUserImg");
			String contentStr = "";
			// The forwarded text is built as "#title#" followed by the content, so title "A" and
			// content "B" give "#A#B"; either part is skipped when empty.
			if(!TextUtils.isEmpty(title)){
				contentStr = "#" + title + "#";
			}
			if(!TextUtils.isEmpty(content)){
				contentStr += content;
			}
			holder.mTvZhuanfaTitle.setText(contentStr);
			if(!TextUtils.isEmpty(name)){
				holder.mTvZhuanfaName.setText(name);
			}else{
				holder.mTvZhuanfaName.setText("");
			}
			ImageLoader.getInstance().displayImage(Utils.getImgUrlByType(Consts.RESOURCES_URL + head, 2), holder.mIvZhuanfa, options_round);
			
		}else if (list.get(position).get("type").toString().equals("11") 
				|| list.get(position).get("type").toString().equals("12")) {
			holder.mLlShareShopOrGoods.setVisibility(View.VISIBLE);
			
			holder.redLayout.setVisibility(View.GONE);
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
			holder.hsv_neighbor.setVisibility(View.GONE);

			// The card image comes from "startPoint" and is loaded with options built anew on each
			// bind, using bg_img_default as the placeholder.
			String imageUrl = list.get(position).get("startPoint");
			ImageLoader.getInstance().displayImage(Utils.getImgUrlByType(Consts.RESOURCES_URL + imageUrl, 0), holder.mIvShareShopOrGoods,
					new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.bg_img_default)
							.showImageOnLoading(R.drawable.bg_img_default).showImageOnFail(R.drawable.bg_img_default)
							.cacheInMemory(true).imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
							.cacheOnDisc(true).build());
			String str;
			// The card label comes from "title" for type 11 and from "endPoint" for type 12, and
			// is blank when empty.
			if("11".equals(list.get(position).get("type"))){//门店
				str = list.get(position).get("title");
			} else {//商品
				str = list.get(position).get("endPoint");
			}
			if(!TextUtils.isEmpty(str)){
				holder.mTvShareShopOrGoods.setText(str);
			}else{
				holder.mTvShareShopOrGoods.setText("");
			}
		}else if (list.get(position).get("type").toString().equals("0")
					|| list.get(position).get("type").toString().equals("7")) {// 类型0和7为留言
			holder.mLlShareShopOrGoods.setVisibility(View.GONE);
			
			holder.redLayout.setVisibility(View.GONE);
			holder.content.setVisibility(View.VISIBLE);
			holder.content.setMaxLines(4);
			holder.mLlBaoming.setVisibility(View.GONE);
			holder.mIvBaoming.setEnabled(false);
			holder.mLlZhuanfa.setVisibility(View.GONE);
			holder.relayout_find_car.setVisibility(View.GONE);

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
				holder.hsv_neighbor.setVisibility(View.VISIBLE);
				
				holder.linlayout_imgs.removeAllViews();
				ArrayList<String> pathlist = new ArrayList<String>();
				for (int i = 1; list.get(position).get("image"+i) != null; i++){
					String path = Consts.RESOURCES_URL+list.get(position).get("image"+i);
					pathlist.add(path);
				}
				for (int i = 1; list.get(position).get("image"+i) != null; i++) {
					ImageView imageView = new ImageView(mContext);
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
							screenW, screenH);
					imageView.setLayoutParams(params);
					ImageLoader.getInstance().displayImage(Utils.getImgUrlByType(
							Consts.RESOURCES_URL
							+ list.get(position).get("image"+i).toString(),
							2), imageView);
					if(!"0".equals(list.get(position).get("status"))){
						Utils.clickImageViewSeeBigImage(imageView, mContext, String.valueOf(i-1), pathlist);
					}
					params.setMargins(0,0,20,0);
					imageView.setScaleType(ScaleType.CENTER_CROP);
					holder.linlayout_imgs.addView(imageView);
				}
			} else {
				holder.hsv_neighbor.setVisibility(View.GONE);
			}
		}
		
		if (list.get(position).get("voice1") != null) {// 在图片前插入语音入口,然后添加声音监听事件
			// Activity posts with images keep their content in the pager, so the strip is made
			// visible only for an activity without images or for any other type.
			if (list.get(position).get("type").toString().equals("4")) {
				if (list.get(position).get("image1") == null) {//活动
					holder.hsv_neighbor.setVisibility(View.VISIBLE);
				}
			} else {
				holder.hsv_neighbor.setVisibility(View.VISIBLE);
			}
			
			// Unless a branch above refilled the strip with images on this pass, old thumbnails from
			// the recycled row are removed before the voice tile goes in.
			String lsType = list.get(position).get("type").toString();
			if (list.get(position).get("image1") == null || !("0".equals(lsType) || "3".equals(lsType)
					|| "4".equals(lsType) || "7".equals(lsType))) {//活动都是放在viewpag的，如果没有图片，就不会显示出来
				holder.linlayout_imgs.removeAllViews();
			}
			
			// The voice tile goes in at index 0, so it comes before any thumbnails and has the
			// same square size.
			ImageView imageView = new ImageView(mContext);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(screenW, screenH);
			imageView.setLayoutParams(params);
			params.setMargins(0,0,20,0);
			imageView.setScaleType(ScaleType.CENTER_CROP);
			holder.linlayout_imgs.addView(imageView, 0);
			
			List<Map<String, String>> llVoices = new ArrayList<Map<String, String>>();
			// Same rules as the pager text page: up to ten voiceN entries, stopping at the first
			// gap.
			for(int i = 1; i <= 10; i++){
				String lsVoice = list.get(position).get("voice"+i);
				if(lsVoice == null){
					break;
				}
				Map<String, String> lmVoice = new HashMap<String, String>();
				lmVoice.put("path", Consts.RESOURCES_URL + lsVoice);
				lmVoice.put("duration", list.get(position).get("voiceTime"+i));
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
			
			//设置空间显示内容
			//获取原始图片  
			Bitmap loBaseBmp = BitmapFactory.decodeResource(  
					mContext.getResources(), R.drawable.bg_item_voice);  
			// A mutable copy again, so the recording count can be drawn onto the tile background.
			Bitmap loNewBmp = loBaseBmp.copy(Config.ARGB_8888, true);
			
			 // initialize canvas  
            Canvas loCanvas = new Canvas(loNewBmp);  
            // initialize paint  
            Paint loPaint = new Paint();
		
			loPaint.setColor(mContext.getResources().getColor(R.color.white)); // Text Color  
            loPaint.setTextSize(2 *loNewBmp.getHeight() / 3); // Text Size  
            loPaint.setTextAlign(Align.CENTER);
            
            // draw text to the Canvas center  
            loCanvas.drawText(String.valueOf(moVoiceAdapter.getCount()), loNewBmp.getWidth() / 2,  
                    loNewBmp.getHeight() / 4 * 3, loPaint);
            
			//显示数字
			imageView.setImageBitmap(loNewBmp);
			
			//声音监听
			imageView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
	            	if(Utils.isFastDoubleClick()){
	            		return;
	            	}
	            	
	            	if("0".equals(list.get(position).get("status"))){
	            		CustomToast.showToast(mContext, "该帖子已被删除", 1000);
	            	}else{
		            	Utils.alertVoicesDialog(MyApplication.mTopActivity, null, moVoiceAdapter, false);
	            	}
				}
			});
		} else {
			//有图片时会显示图片
			if (list.get(position).get("image1") == null) {
				// Without recordings the strip is hidden only when there are no images; otherwise
				// the branch above already decided its visibility.
				holder.hsv_neighbor.setVisibility(View.GONE);
			}
		}

		// holder is reassigned above, so a final copy is captured for the touch listener.
		final Holder holder1 = holder;
		// The ring over the avatar shows while it is pressed; returning false lets the click
		// listener still receive the gesture.
		holder.head.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					holder1.head_circle.setVisibility(View.VISIBLE);
					break;
				case MotionEvent.ACTION_MOVE:
					 // Hides the pressed ring once the touch moves outside the avatar's
					 // bounds.
					 if((event.getX()<0)||(event.getX()>v.getWidth())||(event.getY()<0)||(event.getY()>v.getHeight())){
						 holder1.head_circle.setVisibility(View.GONE);  
					 }  
					break;
				// Releasing, cancelling or leaving the view always hides the ring.
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
				case MotionEvent.ACTION_OUTSIDE:
					holder1.head_circle.setVisibility(View.GONE);
					break;
				}
				return false;
			}
		});

		// Both branches set listeners on the avatar and comment icon, so a recycled row never
		// keeps a listener from the other mode.
		if(mbShowMenu){
			holder.commentIc.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					if(!Utils.getUserPermissions(mContext)){
						Utils.showDialogPermission();
					}else if("0".equals(list.get(position).get("status"))){
	            		CustomToast.showToast(mContext, "该帖子已被删除", 1000);
	            	}else{
	            		// With permission and a live post, the main fragment's comment box opens
	            		// for this adapter, list and position.
	            		MyApplication.getMainFragment().showCommentLayout(NeighborAdapter.this, list, position);
	            	}
				}
			});
			holder.head.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Red-envelope posts get no user dialog when the avatar is tapped.
					if (list.get(position).get("type").toString().equals("3")) {
						
						return ;
					}
					
					final Dialog dialog = new Dialog(mContext, R.style.MyDialogStyleBottom);
					
					View contentview = View.inflate(mContext, R.layout.dialog_personlinfo_p2pmsg, null);
					Button personInfoBtn = (Button) contentview.findViewById(R.id.personl_info);
					//无权限时不显示私聊按钮
					Button lookPostBtn = (Button) contentview.findViewById(R.id.send_p2pmsg);
					// The private-chat button is shown only when Utils.getUserPermissions is true.
					if(Utils.getUserPermissions(mContext)){
						lookPostBtn.setVisibility(View.VISIBLE);
					}else{
						lookPostBtn.setVisibility(View.GONE);
					}
					
					Button spreadRedBtn = (Button) contentview.findViewById(R.id.spread_redbag);
					Button sendRedBtn = (Button) contentview.findViewById(R.id.send_redbag);
					Button cancelBtn = (Button) contentview.findViewById(R.id.btn_cancel);
					RelativeLayout loRel = (RelativeLayout)contentview.findViewById(R.id.dialog_person_linearlayout);
					dialog.setContentView(contentview);
					// Copies the author's "userNo" into "senderId" in the shared row map, so the
					// chat and profile screens receive it with the map.
					list.get(position).put("senderId", list.get(position).get("userNo"));
					// Tapping the dialog's background layout dismisses it.
					loRel.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					});
					//默认都可以查看个人信息
					personInfoBtn.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							// 跳转到联系人信息界面
							Utils.gotoActivity(mContext, ChatUserInfoActivity.class, false, list.get(position));
							Log.i("info",list.get(position).toString());
							dialog.dismiss();
						}
					});
					//点击发信息那个按钮，聊天的时候
					lookPostBtn.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							// Chatting with oneself is refused with a toast; in both cases the
							// dialog closes.
							if (!Utils.getUserNo(mContext).equals(list.get(position).get("userNo"))) {
								Utils.gotoActivity(mContext, ChatActivity.class, false, list.get(position));
								dialog.dismiss();
							} else {
								Toast.makeText(mContext, "不能和自己私聊", 2000).show();
								dialog.dismiss();
							}
						}
					});
					
					// This button only closes the dialog.
					spreadRedBtn.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					});
					
					boolean permission = Utils.getUserPermissions(mContext);
					if(permission == false){
						sendRedBtn.setVisibility(View.GONE);
					}
					
					sendRedBtn.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							// Sending a red envelope to the post's author opens the send list with
							// the author's number, unless the author is the current user.
							if (!Utils.getUserNo(mContext).equals(list.get(position).get("userNo"))) {
								Intent intent = new Intent(mContext, RedEnvelopeSendListActivity.class);
								intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);// 注意本行的FLAG设置
								intent.putExtra("receive_redbag_id", list.get(position).get("userNo"));
								mContext.startActivity(intent);
								dialog.dismiss();
							} else {
								Toast.makeText(mContext, "不能给自己赠送红包", 2000).show();
								dialog.dismiss();
							}
						}
					});
					cancelBtn.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					});
					Window diaWindow = dialog.getWindow();
					
					WindowManager.LayoutParams lp = diaWindow.getAttributes();
					//这样设置可以让宽度可以铺满全屏
					lp.width = mContext.getResources().getDisplayMetrics().widthPixels;
					
					lp.height = mContext.getResources().getDisplayMetrics().heightPixels - 35;
					
					diaWindow.setAttributes(lp);
					dialog.show();
				}
			});
		}else {
			// The empty listener replaces any avatar listener left from a recycled row bound in
			// menu mode.
			holder.head.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					
				}
			});
			// With the menu off, a comment tap is passed to the host as message 999 carrying the
			// post's "no" as bbsNo and its author as bbsUserNo.
			holder.commentIc.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					if(!Utils.getUserPermissions(mContext)){
						Utils.showDialogPermission();
					}else if("0".equals(list.get(position).get("status"))){
	            		CustomToast.showToast(mContext, "该帖子已被删除", 1000);
	            	}else{
						Message msg = new Message();
						msg.what = 999;
						Map<String,String> dataMap = new HashMap<>();
						dataMap.put("bbsNo",list.get(position).get("no"));
						dataMap.put("bbsUserNo",list.get(position).get("userNo"));
						msg.obj = dataMap;
						mActivityHandler.sendMessage(msg);
	            	}
				}
			});
		}
		
		//提交报名
		holder.mIvBaoming.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(Utils.isFastDoubleClick2()){
					return;
				}
				if(!Utils.getUserPermissions(mContext)){
					Utils.showDialogPermission();
				}else if("0".equals(list.get(position).get("status"))){
            		CustomToast.showToast(mContext, "该帖子已被删除", 1000);
            	}else if(mActivityHandler != null){
					String bbsNo = list.get(position).get("no");
					
					// The join request is sent with the activity handler as its callback, and a
					// -10 message with the post "no" and the row position follows.
					Business.applyJoinAct(mContext, mActivityHandler, bbsNo);
					
					Message msg = new Message();
					Map<String,String> sendMap = new HashMap<>();
					sendMap.put("no", bbsNo);
					sendMap.put("position", position + "");
					msg.what = -10;
					msg.obj = sendMap;
					mActivityHandler.sendMessage(msg);
				}
			}
		});
		
		//转发点击事件
		holder.mLlZhuanfa.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!Utils.getUserPermissions(mContext)){
					Utils.showDialogPermission();
				}else if("0".equals(list.get(position).get("status"))){
            		CustomToast.showToast(mContext, "该帖子已被删除", 1000);
            	}else if(list.get(position).get("type").toString().equals("5")){
            		//跳转到挂牌物品详情界面
            		Map<String,String> sendMap = new HashMap<>();
					sendMap.put("applyNo", list.get(position).get("applyNo"));
					Utils.gotoActivity(mContext, ProductDetailActivity.class, false, sendMap);
            	}else if(list.get(position).get("type").toString().equals("6")){
            		Map<String,String> sendMap = new HashMap<>();
            		sendMap.put("activityName", "PostDetailActivity");
					sendMap.put("bbsNo", list.get(position).get("forwardNo"));
					Utils.gotoActivity(mContext, PostDetailActivity.class, false, sendMap);
            	}
			}
		});
		
		//分享门店或商品
		holder.mLlShareShopOrGoods.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(Utils.isFastDoubleClick()){
            		return;
            	}
            	
				// Share-card taps go to the host as message -20 with the type ("11" or "12") and
				// the shared shop and goods numbers.
				Message msg = new Message();
				Map<String,String> sendMap = new HashMap<>();
				sendMap.put("type", list.get(position).get("type"));//“11”或者“12”
				sendMap.put("shopNo", list.get(position).get("sharedShopNo"));
				sendMap.put("goodsNo", list.get(position).get("sharedGoodsNo"));
				msg.what = -20;
				msg.obj = sendMap;
				mActivityHandler.sendMessage(msg);
			}
		});
		
		//点赞的事件
		holder.mIvLike.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(Utils.isFastDoubleClick()){
					return;
				}
				if(!Utils.getUserPermissions(mContext)){
					Utils.showDialogPermission();
				}else if("0".equals(list.get(position).get("status"))){
            		CustomToast.showToast(mContext, "该帖子已被删除", 1000);
            	}else if(mActivityHandler != null){
					String bbsNo = list.get(position).get("no");
					
					// Like taps go to the host as message -30 with bbsNo and the position; the
					// icon and count only change when the list is updated and the row is bound
					// again.
					Message msg = new Message();
					Map<String,String> sendMap = new HashMap<>();
					sendMap.put("bbsNo", bbsNo);
					sendMap.put("position", position + "");
					msg.what = -30;
					msg.obj = sendMap;
					mActivityHandler.sendMessage(msg);
				}
			}
		});

		return convertView;
	}

	/**
	 * Caches the row's child views once per inflated row; every field is set in the inflate branch
	 * of getView.
	 */
	private class Holder {//把属性都拿出来	
		ImageView redIvTip;
		TextView redTvJigou;
		//红包的
		TextView redName;
		TextView redTime;
		ImageView redIvBg;
		
		TextView name;
		ImageView head;//头像
		TextView time;//发表的时间
		TextView title;//标题
		TextView content;//说的话
		TextView browse;//浏览量
		TextView comment;//回复量
		TextView voice_length;
		TextView remark;
		LinearLayout linlayout_voice;
		LinearLayout linlayout_imgs;
		HorizontalScrollView hsv_neighbor;
		RelativeLayout relayout_find_car;
		ImageView head_circle;
		ImageView commentIc;
		LinearLayout redLayout;
		
		LinearLayout mLlBaoming;
		ImageView mIvBaoming;
		TextView mTvBaoming;
		
		ImageView mIvIsTop;
		
		ImageView mIvLike;
		TextView mTvLike;
		
		LinearLayout mLlZhuanfa;
		ImageView mIvZhuanfa;
		TextView mTvZhuanfaTitle;
		TextView mTvZhuanfaName;
		LinearLayout mLlShareShopOrGoods;
		ImageView mIvShareShopOrGoods;
		TextView mTvShareShopOrGoods;
		
		RelativeLayout mRlImgPlay;
		ViewPager mVpImgPlay;
		ViewGroup mLlXiaodian;
	};

	//抢红包
	private String actNo;
	private String bbsNo;
	private String userNo;
	
	/**
	 * Returns Utils.dip2px for x using this adapter's context.
	 */
	public int dp(int x){
		return Utils.dip2px(mContext, x);
	}
	
}

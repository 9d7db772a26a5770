/*
 * Binds a list of string-keyed post maps to list rows and picks each row's layout from the map's
 * "type" value. Type "1" and "2" show a route text, "4" an activity with an image pager and a
 * signup counter, and "0" or "7" a titled post with an image strip. Type "3" shows a red envelope
 * card, and "11" or "12" a shared shop or goods box. Row taps either start other activities
 * directly or post Message objects to the activity's Handler for it to act on. The adapter shares
 * its list with callers, and vpMap keeps each activity post's pager page across row recycling.
 */
package com.zalneno.community.adapter;

import android.app.Activity;
import android.app.Dialog;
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
import android.util.Log;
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

public class SearchPostResAdapter extends BaseAdapter {

	/**
	 * Activity used for inflating views, starting screens, toasts and resources; every listener
	 * created in getView captures it.
	 */
	private Activity mContext;
	/**
	 * Receives row actions as Messages with codes 999, -20 and -30, each carrying a String map,
	 * and is handed to Business.applyJoinAct for signups.
	 */
	private Handler mActivityHandler;// 界面的Handler
	private LayoutInflater inflater;
	/**
	 * Public, and possibly the very list the caller passed in; each map is one post keyed by
	 * strings such as "type", "no", "image1" or "voice1".
	 */
	public List<Map<String, String>> list;
	/**
	 * Avatar options: the circle displayer crops each head image, and default_photo stands in
	 * while loading, on failure, or for an empty URI.
	 */
	DisplayImageOptions options_round; // 圆角图片参数

	/**
	 * Created by setHandler and given to Business.GrabRedEnvelope as the reply target, so grab
	 * results come back into its switch.
	 */
	private Handler mHandler;

	// 是否显示popmenu
	private boolean mbShowMenu;

	/**
	 * userNo, bbsNo and actNo are copied into the maps sent to RedEnvelopeResultActivity; actNo
	 * also picks the envelope that message 568 grabs.
	 */
	private String userNo;
	private String bbsNo;
	private String actNo;
	/**
	 * Thumbnail side in pixels: a quarter of 85 percent of the screen width, so about four
	 * thumbnails fit the strip.
	 */
	private int screenW;// 屏幕宽度
	/**
	 * Set equal to screenW in the constructor, so every thumbnail and voice badge is square.
	 */
	private int screenH;
	/**
	 * Maps a post's "no" to the pager page last selected for it, so a recycled row reopens at the
	 * same page instead of page 0.
	 */
	private Map<String, Integer> vpMap;

	/**
	 * A null list becomes a new empty list, so getCount and getView never see null; a non-null
	 * list is kept by reference, not copied.
	 */
	public SearchPostResAdapter(Activity pContext,
			List<Map<String, String>> pList, Handler pActivityHandler) {
		mContext = pContext;
		mActivityHandler = pActivityHandler;
		// Runs first so mHandler exists before any row can trigger a grab; Handler() binds to the
		// current thread's Looper, so the adapter must be built on a Looper thread, normally the
		// UI thread.
		setHandler();
		if (pList == null) {
			list = new ArrayList<Map<String, String>>();
		} else {
			list = pList;
		}
		inflater = LayoutInflater.from(mContext);
		options_round = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.default_photo)
				// 设置图片uri为空或是错误的时候显示的图片
				.showImageOnLoading(R.drawable.default_photo)
				// 设置图片在下载期间显示的图片
				.showImageOnFail(R.drawable.default_photo)
				// 设置图片加载/解码过程中错误时候显示的图片
				.cacheInMemory(true).imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
				.displayer(new CircleBitmapDisplayer())
				.cacheOnDisc(true).build();

		// Menu actions are on by default until setShowMenu(false).
		mbShowMenu = true;
		vpMap = new HashMap<String, Integer>();
		// Multiplying before dividing keeps integer precision: a 1080 px wide screen gives
		// 1080*85=91800, /100=918, /4=229 px.
		screenW = mContext.getResources().getDisplayMetrics().widthPixels
				* 85 / 100 / 4;
		screenH = screenW;
	}

	/**
	 * Returns the live list, not a copy; a later setNewData with a different list clears this one.
	 */
	public List<Map<String, String>> getDataList() {
		return list;
	}

	/**
	 * A null list is ignored. The list held until now is cleared before it is replaced, unless
	 * pList is that same list, so a caller still holding a different old list (from the
	 * constructor or getDataList) finds it empty.
	 */
	public void setNewData(List<Map<String, String>> pList) {
		if (pList != null) {
			if (list != pList) {
				list.clear();
			}
			list = pList;
			notifyDataSetChanged();
		}
	}
	/**
	 * Appends in place to the list currently held, so a caller holding it sees the new items; a
	 * null or empty argument changes nothing and skips the redraw.
	 */
	public void setMoreData(List<Map<String, String>> pList) {
		if (pList != null&&pList.size()>0) {
			list.addAll(pList);
			notifyDataSetChanged();
		}
	}
	/**
	 * 处理抢红包的结果
	 */
	private void setHandler() {
		mHandler = new Handler() {
			public void handleMessage(Message msg) {

				// msg.what picks the action; the two GRAB_REDENVELOPE codes come from
				// Business.GrabRedEnvelope, whose result maps and failure text arrive in msg.obj.
				switch (msg.what) {
				// The result map from the grab call is reused as-is and tagged with this adapter's
				// post and user numbers plus a "flag" marker before RedEnvelopeResultActivity
				// opens.
				case MsgTypes.GRAB_REDENVELOPE_SUCESS: {
					@SuppressWarnings("unchecked")
					Map<String, String> map = (Map<String, String>) msg.obj;
					map.put("bbsNo", bbsNo);
					map.put("userNo", userNo);
					map.put("flag", "flag");
					// An exact string match: only the text "0.00" adds the luck tip; "0" or "0.0"
					// would not. The map must hold "credit", since equals is called on it
					// directly.
					if (map.get("credit").equals("0.00")) {
						map.put("tip", "运气不好请下次再来吧");
					}
					Utils.gotoActivity(mContext,
							RedEnvelopeResultActivity.class, false, map);

					break;
				}

				// On failure msg.obj is turned into text and becomes the tip; a fresh map is
				// built, and unlike the success path it also carries actNo.
				case MsgTypes.GRAB_REDENVELOPE_FAILED: {
					String param = msg.obj.toString();
					Map<String, String> map = new HashMap<String, String>();
					map.put("actNo", actNo);
					map.put("bbsNo", bbsNo);
					map.put("userNo", userNo);
					map.put("flag", "flag");
					map.put("tip", param);

					Utils.gotoActivity(mContext,
							RedEnvelopeResultActivity.class, false, map);
					break;
				}
				// 569 shows msg.obj, which must be a String, as a custom toast with 1000 as its
				// duration argument.
				case 569:
					CustomToast.showToast(mContext, (String) msg.obj, 1000);
					break;
				// 568 starts a grab for the current user's number and actNo, with mHandler as the
				// reply target, so the outcome returns here as the success or failure code.
				case 568:
					Business.GrabRedEnvelope(mContext, mHandler,
							Utils.getUserNo(mContext), actNo);
					break;
				default:
					break;
				}

			}
		};

	}

	/**
	 * 设置是否显示popmenu
	 * 
	 * @param pbShow
	 */
	public void setShowMenu(boolean pbShow) {
		mbShowMenu = pbShow;
	}

	@Override
	public int getCount() {

		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	/**
	 * The id is just the position, so it doesn't follow an item when the list is replaced or
	 * reordered.
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Reuses or inflates a row, resets widgets shared by all types, fills the like and header
	 * fields, then branches on "type". A shared voice section follows, and last come the touch and
	 * click listeners, each capturing this position.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Holder holder;
		// The holder is created only for a freshly inflated row and stored as its tag, so each
		// findViewById runs once per row view, not per bind.
		if (convertView == null) {
			holder = new Holder();
			convertView = inflater.inflate(R.layout.item_neighbor, null);
			holder.redName = (TextView) convertView
					.findViewById(R.id.red_name);
			holder.redTime = (TextView) convertView
					.findViewById(R.id.red_time);
			holder.redLayout = (LinearLayout) convertView
					.findViewById(R.id.ll_grab_layout);
			holder.redIvBg = (ImageView) convertView.findViewById(R.id.red_iv_bg);
			holder.redIvTip = (ImageView) convertView
					.findViewById(R.id.red_bag_iv_type);
			holder.redTvJigou = (TextView) convertView
					.findViewById(R.id.red_bag_tv_jigou);
			holder.name = (TextView) convertView
					.findViewById(R.id.neighbor_tv_name);
			holder.head = (ImageView) convertView
					.findViewById(R.id.neighbor_img_head);
			holder.head_circle = (ImageView) convertView
					.findViewById(R.id.neighbor_img_head_circle);
			holder.time = (TextView) convertView
					.findViewById(R.id.neighbor_tv_time);
			holder.title = (TextView) convertView
					.findViewById(R.id.neighbor_tv_title);
			holder.content = (TextView) convertView
					.findViewById(R.id.neighbor_tv_content);
			holder.browse = (TextView) convertView
					.findViewById(R.id.neighbor_tv_browse);
			holder.comment = (TextView) convertView
					.findViewById(R.id.neighbor_tv_comment);
			holder.commentIc = (ImageView) convertView
					.findViewById(R.id.neighbor_img_comment);
			holder.voice_length = (TextView) convertView
					.findViewById(R.id.neighbor_tv_voice_length);
			holder.linlayout_voice = (LinearLayout) convertView
					.findViewById(R.id.neighbor_linlayout_voice);
			holder.linlayout_imgs = (LinearLayout) convertView
					.findViewById(R.id.neighbor_linlayout_imgs);
			holder.hsv_neighbor = (HorizontalScrollView) convertView
					.findViewById(R.id.neighbor_horizontalScroll);
			holder.relayout_find_car = (RelativeLayout) convertView
					.findViewById(R.id.neighbor_relayout_find_car);
			holder.remark = (TextView) convertView
					.findViewById(R.id.neighbor_tv_find_car);
			holder.mLlBaoming = (LinearLayout) convertView.findViewById(R.id.neighbor_ll_baoming);
			holder.mIvBaoming = (ImageView) convertView.findViewById(R.id.neighbor_iv_baoming);
			holder.mTvBaoming = (TextView) convertView.findViewById(R.id.neighbor_tv_baoming);
			holder.mIvLike = (ImageView)convertView.findViewById(R.id.neighbor_item_iv_like);
			holder.mTvLike = (TextView)convertView.findViewById(R.id.neighbor_item_tv_like);
			holder.mRlImgPlay = (RelativeLayout) convertView.findViewById(R.id.item_neighbor_rl_img_play);
			holder.mVpImgPlay = (ViewPager) convertView.findViewById(R.id.item_neighbor_vp_img_play);
			holder.mLlXiaodian = (ViewGroup) convertView.findViewById(R.id.item_neighbor_ll_xiaodian);
			holder.mLlShareShopOrGoods =(LinearLayout)convertView.findViewById(R.id.item_neighbor_ll_share_shop_or_goods);
			holder.mIvShareShopOrGoods = (ImageView)convertView.findViewById(R.id.item_neighbor_iv_share_shop_or_goods);
			holder.mTvShareShopOrGoods = (TextView)convertView.findViewById(R.id.item_neighbor_tv_share_shop_or_goods);
			convertView.setTag(holder);
			
		} else {
			holder = (Holder) convertView.getTag();
		}

		// Recycled rows keep the visibility set by whatever post type they showed before, so these
		// two are hidden up front and each branch re-shows what it needs.
		holder.mLlShareShopOrGoods.setVisibility(View.GONE);
		holder.mRlImgPlay.setVisibility(View.GONE);

		//判断当前的人是否已赞
		if ("true".equals(list.get(position).get("greated"))) {
			holder.mIvLike.setImageResource(R.drawable.bg_islike_p);
			holder.mTvLike.setTextColor(Color.parseColor("#ff6c00"));
		} else {
			holder.mIvLike.setImageResource(R.drawable.bg_islike_n);
			holder.mTvLike.setTextColor(Color.parseColor("#859bbe"));
		}
		String greatNum = list.get(position).get("greatNum");
		// A missing or empty "greatNum" shows "0" rather than blank or null text.
		if(TextUtils.isEmpty(greatNum)){
			holder.mTvLike.setText("0");
		}else{
			holder.mTvLike.setText(greatNum);
		}
		// A missing nickname leaves the name view unchanged, so a recycled row keeps its previous
		// text.
		Object loNickName = list.get(position).get("nickName");
		if (loNickName != null) {
			holder.name.setText(loNickName.toString());			
		}
		// "time", "viewCount" and "replyCount" must be present, since toString is called on each
		// directly.
		holder.time.setText(Utils.getDatebefore2(list.get(position).get("time").toString()));
		holder.browse.setText(list.get(position).get("viewCount").toString());
		holder.comment.setText(list.get(position).get("replyCount").toString());
		
		Object loUserImg = list.get(position).get("userImg");
		// When the post is the current user's own and carries no "userImg", the locally stored
		// profile image is used instead.
		if (Utils.getUserNo(mContext)!=null&&
				Utils.getUserNo(mContext).equals(list.get(position).get("userNo"))&&
				loUserImg == null) {
			Map<String, String> lmUserInfo = Utils.getUserInfoLocal(mContext);
			loUserImg = lmUserInfo.get("userImg");
		}
		if (loUserImg!=null) {
			// A value starting with "http:" or "https:" is used as a full URL. Any other value is treated as a
			// relative path and prefixed with Consts.RESOURCES_URL.
			ImageLoader.getInstance().displayImage(Utils.getImgUrlByType(((loUserImg.toString().indexOf("http:") == 0 || loUserImg.toString().indexOf("https:") == 0)?"":Consts.RESOURCES_URL)+loUserImg.toString(),2),holder.head, options_round);		
		} else {
			// An empty URI makes the loader show default_photo through showImageForEmptyUri.
			ImageLoader.getInstance().displayImage("", holder.head, options_round);
		}
		// Types "1" and "2" differ only in the remark label; both hide title, images, voice and
		// signup and show a route text of at most four lines. "type", "startPoint" and "endPoint"
		// must be present; a missing "startTime" prints as "null".
		if (list.get(position).get("type").toString().equals("1")) {// 找车主
			holder.mLlShareShopOrGoods.setVisibility(View.GONE);
			holder.redLayout.setVisibility(View.GONE);
			holder.content.setVisibility(View.VISIBLE);
			holder.content.setMaxLines(4);
			holder.mLlBaoming.setVisibility(View.GONE);
			holder.mIvBaoming.setEnabled(false);
			holder.title.setVisibility(View.GONE);
			holder.relayout_find_car.setVisibility(View.VISIBLE);
			holder.hsv_neighbor.setVisibility(View.GONE);
			holder.linlayout_voice.setVisibility(View.GONE);// 设置不显示声音
			holder.remark.setText("找车主");
			String time = list.get(position).get("startTime");
			holder.content.setText("起点：" + list.get(position).get("startPoint").toString()
					+ "\n终点：" + list.get(position).get("endPoint").toString()
					+ "\n时间：" + time);

		} else if (list.get(position).get("type").toString().equals("2")) {// 找乘客
			holder.mLlShareShopOrGoods.setVisibility(View.GONE);
			holder.redLayout.setVisibility(View.GONE);
			holder.content.setVisibility(View.VISIBLE);
			holder.content.setMaxLines(4);
			holder.mLlBaoming.setVisibility(View.GONE);
			holder.mIvBaoming.setEnabled(false);
			holder.title.setVisibility(View.GONE);
			holder.relayout_find_car.setVisibility(View.VISIBLE);
			holder.hsv_neighbor.setVisibility(View.GONE);
			holder.linlayout_voice.setVisibility(View.GONE);// 设置不显示声音
			holder.remark.setText("找乘客");
			String time = list.get(position).get("startTime");
			holder.content.setText("起点：" + list.get(position).get("startPoint").toString()
					+ "\n终点：" + list.get(position).get("endPoint").toString()
					+ "\n时间：" + time);

		} else if (list.get(position).get("type").toString().equals("4")) {// 活动
			holder.mLlShareShopOrGoods.setVisibility(View.GONE);
			holder.redLayout.setVisibility(View.GONE);
			holder.content.setVisibility(View.GONE);
			holder.content.setMaxLines(9);
			holder.title.setVisibility(View.GONE);
			holder.relayout_find_car.setVisibility(View.VISIBLE);
			holder.hsv_neighbor.setVisibility(View.GONE);
			holder.linlayout_voice.setVisibility(View.GONE);// 设置不显示声音
			//添加活动图片
	
			ArrayList<View> viewList = new ArrayList<View>();
			if (list.get(position).get("image1") != null) {
				holder.mRlImgPlay.setVisibility(View.VISIBLE);
				holder.linlayout_imgs.removeAllViews();
				ArrayList<String> pathlist = new ArrayList<String>();
				// Reads image1, image2, and so on until the first missing key, so a gap stops the
				// scan: keys image1, image2, image4 give two paths.
				for (int j = 1;; j++) {
					if (list.get(position).get("image" + j) == null) {
						break;
					}
					String path = Consts.RESOURCES_URL
							+ list.get(position).get("image" + j); 

					pathlist.add(path);
				}
				// The index j passed with the full pathlist lets the big-image viewer open at the
				// tapped picture.
				for (int j = 0; j < pathlist.size(); j++) {
					String path = pathlist.get(j);
					final View view = LayoutInflater.from(mContext).inflate(
							R.layout.fragment_act_post_image_play, null);
					ImageView iv = (ImageView) view
							.findViewById(R.id.act_post_img_view_iv_img);
					ImageLoader.getInstance().displayImage(
							Utils.getImgUrlByType(path, 0),
							iv);
					viewList.add(view);
					Utils.clickImageViewSeeBigImage(iv, mContext,
							j + "", pathlist);
				}
				
				// One dot more than there are images, for the text page: three images give four
				// dots, with dot 0 marked as selected.
				ImageView[] imageViews = new ImageView[pathlist.size()+1];
				holder.mLlXiaodian.removeAllViews();
				for(int i = 0;i<=pathlist.size();i++) {
					LinearLayout.LayoutParams loXiaodianParas = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					loXiaodianParas.setMargins(7, 0, 0, 0);
					ImageView imageView = new ImageView(mContext);
					imageView.setLayoutParams(new ViewGroup.LayoutParams(15, 15));
					imageViews[i] = imageView;
					
					if (i == 0) {
						imageViews[0].setBackgroundResource(R.drawable.small_small_orange_circle);
					} else {
						imageViews[i].setBackgroundResource(R.drawable.small_small_gray_circle);
					}
					holder.mLlXiaodian.addView(imageViews[i], loXiaodianParas);
				}
				
				// setOnPageChangeListener replaces any listener from an earlier bind. Each
				// selection stores the page under this post's "no" and marks only the matching
				// dot; the bound "<=" includes the text-page dot.
				holder.mVpImgPlay.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {		
					@Override
					public void onPageSelected(int paramInt) {
						vpMap.put(list.get(position).get("no"), paramInt);
						for (int j = 0; j <= pathlist.size(); j++) {
							if (j == paramInt) {
								imageViews[j].setBackgroundResource(R.drawable.small_small_orange_circle);
							} else {
								imageViews[j].setBackgroundResource(R.drawable.small_small_gray_circle);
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
				
				
				// Builds the same thumbnail strip as other post types, using index i-1 so it lines
				// up with the 0-based pathlist.
				for (int i = 1;; i++) {
					if (list.get(position).get("image" + i) == null) {
						break;
					}

					ImageView imageView = new ImageView(
							mContext);
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
							screenW, screenH);
					imageView.setLayoutParams(params);

					ImageLoader.getInstance().displayImage(
							Utils.getImgUrlByType(Consts.RESOURCES_URL
									+ list.get(position).get("image" + i), 2),
							imageView);
					Utils.clickImageViewSeeBigImage(imageView, mContext,
							(i - 1) + "", pathlist);
					params.setMargins(0, 0, 20, 0);
					imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
					holder.linlayout_imgs.addView(imageView);
				}
			
			} else {//没有图片
				// Without images there are no pages, so the pager is hidden and the text is shown
				// in the plain content view.
				holder.mRlImgPlay.setVisibility(View.GONE);
				holder.content.setVisibility(View.VISIBLE);			
			}
			holder.remark.setText("活动  ");

			// The activity post reuses route fields: "startTime" holds the start time, "endPoint"
			// the end time and "startPoint" the address; null values show as empty text.
			String loActType = list.get(position).get("title");
			loActType = (loActType == null) ? "" : loActType;
			final String loActStartTime = TextUtils.isEmpty(list.get(position).get("startTime"))?"":list.get(position).get("startTime");
			final String loActEndTime = TextUtils.isEmpty(list.get(position).get("endPoint"))?"":list.get(position).get("endPoint");
			String loActAddress = list.get(position).get("startPoint");
			loActAddress = (loActAddress == null) ? "" : loActAddress;
			String loLimit = list.get(position).get("limitSignup");
			String loLimitNow = list.get(position).get("alreadySignup");
			// A missing signup count counts as 0.
			if(TextUtils.isEmpty(loLimitNow)){
				loLimitNow = "0";
			}
			// An empty, "-1" or "0" limit hides the signup row and disables its button, and the
			// text omits the head-count line.
			if(TextUtils.isEmpty(loLimit)||("-1".equals(loLimit))||"0".equals(loLimit)){
				holder.mLlBaoming.setVisibility(View.GONE);
				holder.mIvBaoming.setEnabled(false);
				holder.content.setText("活动类别: "+ loActType
						+ "\n开始时间: " + loActStartTime
						+ "\n结束时间: " + loActEndTime
						+ "\n活动地点: " + loActAddress
						+ "\n\n" +list.get(position).get("content").toString());

			}else{
				holder.mLlBaoming.setVisibility(View.VISIBLE);
				holder.mTvBaoming.setText(loLimitNow);
				// Both counts are parsed as ints, so non-numeric text throws
				// NumberFormatException. For a limit of "20", a count of "5" keeps signup open and
				// "20" shows it as full.
				int loLimitCount = Integer.parseInt(loLimit);
				if(Integer.parseInt(loLimitNow)<loLimitCount){//报名人数没满
					holder.mIvBaoming.setEnabled(true);
					// "isEnter" equal to "1" shows the already-signed-up icon while signup is
					// still open.
					if ("1".equals(list.get(position).get("isEnter"))) {// 是否已经报名参加了该活动
						holder.mIvBaoming.setImageResource(R.drawable.already_baoming);
						holder.mTvBaoming.setTextColor(Color.parseColor("#ff6c00"));
					}else{
						holder.mIvBaoming.setImageResource(R.drawable.baoming);
						holder.mTvBaoming.setTextColor(Color.parseColor("#859bbe"));
					}
				}else{//报名已满
					holder.mIvBaoming.setEnabled(false);
					holder.mIvBaoming.setImageResource(R.drawable.act_limit_full);
					holder.mTvBaoming.setTextColor(Color.parseColor("#ff6c00"));
				}

				holder.content.setText("活动类别: "+ loActType
						+ "\n开始时间: " + loActStartTime
						+ "\n结束时间: " + loActEndTime
						+ "\n活动地点: " + loActAddress
						+ "\n活动人数: " + loLimit + "\n\n"
						+ list.get(position).get("content").toString());
	
			}
			
			// The text page is built only when images produced pages; it copies the text just set
			// into content and appends itself after the image pages.
			if (viewList.size()>0) {
				View view = LayoutInflater.from(mContext).inflate(R.layout.fragment_act_post_text, null);
				LinearLayout ll = (LinearLayout) view.findViewById(R.id.act_post_text_view_ll_out);
				TextView tv = (TextView) view.findViewById(R.id.act_post_text_view_tv_text);
				ImageView iv = (ImageView) view.findViewById(R.id.act_post_text_view_iv_voice);
				
				tv.setText(holder.content.getText());
				ll.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
		                Intent intent = new Intent(mContext,PostDetailActivity.class);            
		                intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
		                // The post map is passed as a Serializable extra, so the concrete map
		                // class in the list must be serializable or the launch fails.
		                intent.putExtra("map", (Serializable)list.get(position));
		                intent.putExtra("activityName", "SearchPostResActivity");
		                mContext.startActivity(intent);
					}
				});
				
				// With voices, the text page is limited to four lines and gets a voice badge;
				// without them it may use up to 100 lines.
				if (list.get(position).get("voice1")!=null) {
					iv.setVisibility(View.VISIBLE);					
					tv.setMaxLines(4);
					
					List<Map<String, String>> llVoices = new ArrayList<Map<String,String>>();
					String lsVoice;
		
					// Collects at most ten voices, voice1 through voice10, stopping at the first
					// missing key. Each gets the resource URL prefix, its matching voiceTimeN
					// duration and an initial is_playing of "false".
					for(int i=1;i<=10;i++){
						lsVoice = list.get(position).get("voice"+String.valueOf(i));
						if(lsVoice==null){
							break;
						}
						Map<String, String> lmVoice = new HashMap<String, String>();
						lmVoice.put("path", Consts.RESOURCES_URL + lsVoice);
						lmVoice.put("duration", list.get(position).get("voiceTime"+String.valueOf(i)));
						lmVoice.put("is_playing", String.valueOf(false));
						llVoices.add(lmVoice);
					}
					final VoicesAdapter moVoiceAdapter = new VoicesAdapter(mContext,new CanVoiceDialogPlayVoice() {					
						@Override
						public boolean canPlayVoice() {
							return true;
						}
					});
					moVoiceAdapter.appendVoices(llVoices);
					
					// Decoded resource bitmaps are immutable, so a mutable ARGB_8888 copy is
					// needed for Canvas. The voice count is drawn centered, sized at two thirds of
					// the height: a 60 px badge gets 40 px text on a baseline at 60/4*3=45 px.
					Bitmap loNewBmp = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.bg_item_voice).copy(Bitmap.Config.ARGB_8888, true);
					Canvas loCanvas = new Canvas (loNewBmp);
			        Paint loPaint = new Paint();     
			        loPaint.setColor(mContext.getResources().getColor(R.color.white));
			        loPaint.setTextSize(loNewBmp.getHeight() * 2 / 3);
			        loPaint.setTextAlign(Paint.Align.CENTER);
			        loCanvas.drawText(String.valueOf(moVoiceAdapter.getCount()), loNewBmp.getWidth()/2, loNewBmp.getHeight()/4 * 3, loPaint);
					
			        
					iv.setImageBitmap(loNewBmp);	
					iv.setOnClickListener(new View.OnClickListener() {					
						@Override
						public void onClick(View arg0) {
							// Fast repeat taps are ignored, and a post whose "status" is "0" shows
							// a deleted notice instead of opening the voice dialog.
							if (!Utils.isFastDoubleClick()) {
								String loStatus = list.get(position).get("status");
								if ("0".equals(loStatus)) {
									CustomToast.showToast(mContext, "该帖子已被删除", 1000);
								}else{
									Utils.alertVoicesDialog(MyApplication.mTopActivity, null, moVoiceAdapter, false);
								}	
							}
						}
					});	
				}else{
					iv.setVisibility(View.GONE);
					tv.setMaxLines(100);
				}
				
				viewList.add(view);
				// A new pager adapter is built on every bind, so pages from the previous post
				// shown in this row are dropped.
				PagerAdapter mPagerAdapter = new ActPostViewPagerAdapter(viewList);
		        holder.mVpImgPlay.setAdapter(mPagerAdapter);
			}
			// Restores the page saved by the page listener for this post's "no", or page 0 if it
			// has never been paged.
			int currentItem = vpMap.get(list.get(position).get("no"))==null?0:vpMap.get(list.get(position).get("no"));
			holder.mVpImgPlay.setCurrentItem(currentItem);
		} else if (list.get(position).get("type").toString().equals("0")
				|| list.get(position).get("type").toString().equals("7")) {
			// 帖子
			holder.mLlShareShopOrGoods.setVisibility(View.GONE);
			// Types "0" and "7" are titled posts; "title" and "content" must be present, since
			// toString is called on both.
			holder.redLayout.setVisibility(View.GONE);
			holder.content.setVisibility(View.VISIBLE);
			holder.content.setMaxLines(4);
			holder.mLlBaoming.setVisibility(View.GONE);
			holder.mIvBaoming.setEnabled(false);
			holder.relayout_find_car.setVisibility(View.GONE);
			// This branch checks the single "voice" key with its "duration", separate from the
			// numbered voice1..voice10 list handled after the branches.
			if (list.get(position).get("voice") != null) {
				holder.linlayout_voice.setVisibility(View.VISIBLE);
				Object loDuration = list.get(position).get("duration");
				if(loDuration!=null){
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
				// Clears thumbnails left by an earlier bind of this row before adding this post's.
				holder.linlayout_imgs.removeAllViews();
				ArrayList<String> pathlist = new ArrayList<String>();
				for (int j = 1;; j++) {
					if (list.get(position).get("image" + j) == null) {
						break;
					}
					String path = Consts.RESOURCES_URL
							+ list.get(position).get("image" + j); 

					pathlist.add(path);

				}
				for (int i = 1;; i++) {
					if (list.get(position).get("image" + i) == null) {
						break;
					}

					ImageView imageView = new ImageView(
							mContext);
					// The params object stays attached to the view, so setting its 20 px right
					// margin after setLayoutParams still takes effect.
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
							screenW, screenH);
					imageView.setLayoutParams(params);

					ImageLoader.getInstance().displayImage(
							Utils.getImgUrlByType(Consts.RESOURCES_URL
									+ list.get(position).get("image" + i), 2),
							imageView);
					Utils.clickImageViewSeeBigImage(imageView, mContext,
							(i - 1) + "", pathlist);
					params.setMargins(0, 0, 20, 0);
					imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
					holder.linlayout_imgs.addView(imageView);
				}
			} else {
				holder.hsv_neighbor.setVisibility(View.GONE);

			}
		
		} else if (list.get(position).get("type").toString().equals("3")) {// 红包
			holder.mLlShareShopOrGoods.setVisibility(View.GONE);
			// Red envelope posts show the envelope card with route label "红包" and hide the plain
			// content and signup row.
			holder.redLayout.setVisibility(View.VISIBLE);
			holder.content.setVisibility(View.GONE);
			holder.content.setMaxLines(4);
			holder.mLlBaoming.setVisibility(View.GONE);
			holder.mIvBaoming.setEnabled(false);

			holder.redName.setText(list.get(position).get("title"));
			String lsString = list.get(position).get("content");
			// Content fields are separated by "$$". Field 1 is a "start~end" time pair. Field 3 is
			// the organization text and field 6 picks the tip icon: "2" and "3" each have their
			// own icon, and anything else shows a blank one. Field 3 is read only when there are
			// more than 3 fields, and field 6 only when there are more than 6.
			String[] lsContent = lsString.split("\\$\\$");
			// Field 1 must exist and contain "~": for "x$$A~B$$y$$Org" the time pair splits into
			// "A" and "B", formatted by Utils.getDate and Utils.getDateM.
			String ks[] = lsContent[1].split("~");
			String t1 = Utils.getDate(ks[0]);
			String t2 = Utils.getDateM(ks[1]);
			if (lsContent.length > 3) {
				holder.redTvJigou.setText(lsContent[3]);
				String lsTip = lsContent.length > 6 ? lsContent[6] : null;
				if("2".equals(lsTip)){
					holder.redIvTip.setImageDrawable(mContext.getResources().getDrawable(R.drawable.red_bag_tong));
				}else if("3".equals(lsTip)){
					holder.redIvTip.setImageDrawable(mContext.getResources().getDrawable(R.drawable.red_bag_zhuan));
				} else {
					holder.redIvTip.setImageDrawable(mContext.getResources().getDrawable(R.drawable.kong));
				}
			}
			holder.redTime.setText("活动时间 " + t1 + "—" + t2);
			
			// patternNo "1" to "4" pick bundled backgrounds; any other value loads "patternImg"
			// from the resource URL with options, which shows red_bag_default_bg_1 while loading,
			// on failure or for an empty URI.
			String loPatternNo = list.get(position).get("patternNo");
			if("1".equals(loPatternNo)){
				holder.redIvBg.setImageDrawable(mContext.getResources().getDrawable(R.drawable.red_bag_default_bg_1));
			}else if("2".equals(loPatternNo)){
				holder.redIvBg.setImageDrawable(mContext.getResources().getDrawable(R.drawable.red_bag_default_bg_2));
			}else if("3".equals(loPatternNo)){
				holder.redIvBg.setImageDrawable(mContext.getResources().getDrawable(R.drawable.red_bag_default_bg_3));		
			}else if("4".equals(loPatternNo)){
				holder.redIvBg.setImageDrawable(mContext.getResources().getDrawable(R.drawable.red_bag_default_bg_4));
			}else{
				ImageLoader.getInstance().displayImage(Consts.RESOURCES_URL+list.get(position).get("patternImg"), holder.redIvBg, options);
			}
			
			holder.relayout_find_car.setVisibility(View.VISIBLE);
			if (list.get(position).get("voice") != null) {
				holder.linlayout_voice.setVisibility(View.VISIBLE);
				Object loDuration = list.get(position).get("duration");
				if(loDuration!=null){
					holder.voice_length.setText(loDuration.toString());
				}
			} else {
				holder.linlayout_voice.setVisibility(View.GONE);
			}
			holder.title.setVisibility(View.GONE);
			holder.remark.setText("红包");
			// The image strip is built the same way as for titled posts, with square thumbnails
			// that open the big-image viewer at their index.
			if (list.get(position).get("image1") != null) {
				holder.hsv_neighbor.setVisibility(View.VISIBLE);
				holder.linlayout_imgs.removeAllViews();
				ArrayList<String> pathlist = new ArrayList<String>();
				for (int j = 1;; j++) {
					if (list.get(position).get("image" + j) == null) {
						break;
					}
					String path = Consts.RESOURCES_URL
							+ list.get(position).get("image" + j);
					pathlist.add(path);
				}
				for (int i = 1;; i++) {
					if (list.get(position).get("image" + i) == null) {
						break;
					}

					ImageView imageView = new ImageView(
							mContext);
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
							screenW, screenH);
					imageView.setLayoutParams(params);
					ImageLoader.getInstance().displayImage(
							Utils.getImgUrlByType(Consts.RESOURCES_URL
									+ list.get(position).get("image" + i), 2),
							imageView);
					Utils.clickImageViewSeeBigImage(imageView, mContext,
							(i - 1) + "", pathlist);
					params.setMargins(0, 0, 20, 0);
					imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
					holder.linlayout_imgs.addView(imageView);
				}
			} else {
				holder.hsv_neighbor.setVisibility(View.GONE);

		
			}
		} else if("11".equals(list.get(position).get("type"))||"12".equals(list.get(position).get("type"))){//分享商铺或分享商品
			
			// Types "11" and "12" are shared shop or shared goods posts; the picture path comes
			// from "startPoint", and the caption comes from "title" for 11 and "endPoint" for 12.
			holder.mLlShareShopOrGoods.setVisibility(View.VISIBLE);
			holder.redLayout.setVisibility(View.GONE);
			holder.content.setMaxLines(4);
			String content = list.get(position).get("content");
			if(TextUtils.isEmpty(content)){
				holder.content.setVisibility(View.GONE);
			}else{
				holder.content.setVisibility(View.VISIBLE);
				holder.content.setText(content);		
			}
			holder.mLlBaoming.setVisibility(View.GONE);
			holder.mIvBaoming.setEnabled(false);
			holder.relayout_find_car.setVisibility(View.GONE);
			holder.linlayout_voice.setVisibility(View.GONE);
			holder.title.setVisibility(View.GONE);
			holder.hsv_neighbor.setVisibility(View.GONE);

			String picturePath = list.get(position).get("startPoint");
			// A fresh options object with bg_img_default as its placeholder is built on every bind
			// of such a row.
			ImageLoader.getInstance().displayImage(Utils.getImgUrlByType(Consts.RESOURCES_URL+picturePath,0), holder.mIvShareShopOrGoods,new DisplayImageOptions.Builder()
			.showImageForEmptyUri(R.drawable.bg_img_default)
			// 设置图片uri为空或是错误的时候显示的图片
			.showImageOnLoading(R.drawable.bg_img_default)
			// 设置图片在下载期间显示的图片
			.showImageOnFail(R.drawable.bg_img_default)
			// 设置图片加载/解码过程中错误时候显示的图片
			.cacheInMemory(true).imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
			.cacheOnDisc(true).build());
			String shareContent = "";
			if("11".equals(list.get(position).get("type"))){//类型==11，分享商铺
				shareContent =   list.get(position).get("title");
			}else{ //类型==12，分享商品
				shareContent =   list.get(position).get("endPoint");
			}
					
			// An empty caption leaves the text view unchanged.
			if(!TextUtils.isEmpty(shareContent)){
				holder.mTvShareShopOrGoods.setText(shareContent);
			}
			
		}
		
		// Runs after every branch: a post with voice1 gets a voice badge inserted as the first
		// strip item. Activity posts show the strip only when they have no images; other types
		// always show it.
		if (list.get(position).get("voice1") != null) {
			if(list.get(position).get("type").toString().equals("4")){// 活动帖只在没有图片时显示横向列表
				if(list.get(position).get("image1") == null){
					holder.hsv_neighbor.setVisibility(View.VISIBLE);				
				}
			}else{
				holder.hsv_neighbor.setVisibility(View.VISIBLE);				
			}
			// Without images, the strip is cleared first so the badge is its only item.
			if(list.get(position).get("image1") == null){
				holder.linlayout_imgs.removeAllViews();
			}

			ImageView imageView = new ImageView(mContext);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(screenW, screenH);
			imageView.setLayoutParams(params);
			params.setMargins(0, 0, 20, 0);
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			holder.linlayout_imgs.addView(imageView, 0);
			
			
			List<Map<String, String>> llVoices = new ArrayList<Map<String,String>>();
			String lsVoice;

			// Same voice collection as on the activity text page: at most ten, stopping at the
			// first missing voiceN key.
			for(int i=1;i<=10;i++){
				lsVoice = list.get(position).get("voice"+String.valueOf(i));
				if(lsVoice==null){
					break;
				}
				Map<String, String> lmVoice = new HashMap<String, String>();
				lmVoice.put("path", Consts.RESOURCES_URL + lsVoice);
				lmVoice.put("duration", list.get(position).get("voiceTime"+String.valueOf(i)));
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
			Bitmap loNewBmp = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.bg_item_voice).copy(Bitmap.Config.ARGB_8888, true);
			Canvas loCanvas = new Canvas (loNewBmp);
	        Paint loPaint = new Paint();     
	        loPaint.setColor(mContext.getResources().getColor(R.color.white));
	        loPaint.setTextSize(loNewBmp.getHeight() * 2 / 3);
	        loPaint.setTextAlign(Paint.Align.CENTER);
	        loCanvas.drawText(String.valueOf(moVoiceAdapter.getCount()), loNewBmp.getWidth()/2, loNewBmp.getHeight()/4 * 3, loPaint);
			imageView.setImageBitmap(loNewBmp);	
			
			// Unlike the activity text-page badge, this tap opens the voice dialog without
			// checking "status".
			imageView.setOnClickListener(new View.OnClickListener() {					
				@Override
				public void onClick(View arg0) {
					if (!Utils.isFastDoubleClick()) {
						Utils.alertVoicesDialog(MyApplication.mTopActivity, null, moVoiceAdapter, false);
					}
				}
			});
		}else{
			// No voice and no images hides the strip; with images, the branch above has already
			// set its visibility.
			if(list.get(position).get("image1") == null){
				holder.hsv_neighbor.setVisibility(View.GONE);				
			}
		}
		// The circle overlay shows while the avatar is pressed and hides on up, cancel, outside,
		// or when the finger leaves the view's bounds. Returning false lets the click listener
		// still fire.
		holder.head.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {

				case MotionEvent.ACTION_DOWN:
					holder.head_circle.setVisibility(View.VISIBLE);
					break;

				case MotionEvent.ACTION_UP:
					holder.head_circle.setVisibility(View.GONE);
					break;
				case MotionEvent.ACTION_MOVE:

					if (event.getX() < 0
							|| event.getX() > v.getWidth()
							|| event.getY() < 0
							|| event.getY() > v.getHeight()) {
						holder.head_circle.setVisibility(View.GONE);
					}
					break;
				case MotionEvent.ACTION_CANCEL:
				case MotionEvent.ACTION_OUTSIDE:
					holder.head_circle.setVisibility(View.GONE);
					break;
				}
				return false;
			}
		});

		// 设置comment的点击时间
		if (mbShowMenu) {
			// Unregistered users get the permission dialog; otherwise code 999 goes to the
			// activity handler with the post "no" as bbsNo and its author as bbsUserNo.
			holder.commentIc.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					
					if(!Utils.getUserPermissions(mContext)){//检查是否已注册
						Utils.showDialogPermission();
					}else{
						Message msg = new Message();
						msg.what = 999;
						Map<String, String> dataMap = new HashMap<String, String>();
						dataMap.put("bbsNo", list.get(position).get("no"));// 帖子No
						dataMap.put("bbsUserNo", list.get(position).get("userNo"));// 用户No
						msg.obj = dataMap;						
						mActivityHandler.sendMessage(msg);
					}

				}
			});
			// Avatar taps on red envelope posts (type "3") do nothing; other posts open a bottom
			// dialog with profile, chat, red envelope and cancel actions.
			holder.head.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!list.get(position).get("type").toString().equals("3")) {
						final Dialog dialog = new Dialog(mContext, R.style.MyDialogStyleBottom);
						View contentview = View.inflate(mContext, R.layout.dialog_personlinfo_p2pmsg, null);
						Button personInfoBtn = (Button) contentview.findViewById(R.id.personl_info);
						Button lookPostBtn = (Button) contentview.findViewById(R.id.send_p2pmsg);// 私聊
						// The private chat button is shown only to users with permissions, as the
						// send-red-envelope button is further down.
						if(Utils.getUserPermissions(mContext)){
							lookPostBtn.setVisibility(View.VISIBLE);
						}else{
							lookPostBtn.setVisibility(View.GONE);
						}
						Button spreadRedBtn = (Button) contentview.findViewById(R.id.spread_redbag);
						Button sendRedBtn = (Button) contentview.findViewById(R.id.send_redbag);
						Button cancelBtn = (Button) contentview.findViewById(R.id.btn_cancel);
						RelativeLayout loRel = (RelativeLayout) contentview
								.findViewById(R.id.dialog_person_linearlayout);
						dialog.setContentView(contentview);
						// Writes the author's userNo into the post map itself as "senderId", so
						// the profile and chat screens receive it in the map they are given.
						list.get(position).put("senderId",
								list.get(position).get("userNo"));
						// Tapping the dialog's outer layout dismisses it.
						loRel.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								dialog.dismiss();

							}
						});
						personInfoBtn.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								Utils.gotoActivity(mContext,
										ChatUserInfoActivity.class, false,
										list.get(position));
								Log.i("info", list.get(position).toString());
								dialog.dismiss();
							}
						});
						lookPostBtn.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								// Chatting with oneself shows a toast instead; Utils.getUserNo
								// must return non-null here, since equals is called on it.
								if (!Utils.getUserNo(mContext).equals(
										list.get(position).get("userNo"))) {
									Utils.gotoActivity(mContext,
											ChatActivity.class, false,
											list.get(position));
									dialog.dismiss();
								} else {
									Toast.makeText(mContext, "不能和自己私聊",
											2000).show();
									dialog.dismiss();
								}
							}
						});
						// The spread button only closes the dialog.
						spreadRedBtn.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								dialog.dismiss();
							}
						});
						
						//限注册用户使用
						boolean permission = Utils.getUserPermissions(mContext);
						if(!permission){
							sendRedBtn.setVisibility(View.GONE);
						}
						sendRedBtn.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// Sending to oneself is refused with a toast; otherwise
								// RedEnvelopeSendListActivity gets the author's number as
								// "receive_redbag_id".
								if (!Utils.getUserNo(mContext).equals(
										list.get(position).get("userNo"))) {
									Intent intent = new Intent(mContext,
											RedEnvelopeSendListActivity.class);
									intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
									intent.putExtra("receive_redbag_id",
											list.get(position).get("userNo"));
									mContext.startActivity(intent);
									dialog.dismiss();
								} else {
									Toast.makeText(mContext, "不能给自己赠送红包",
											2000).show();
									dialog.dismiss();
								}
							}
						});
						cancelBtn.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								dialog.dismiss();
							}
						});

						// The dialog spans the full screen width and the screen height minus 35
						// px.
						Window w = dialog.getWindow();
						WindowManager.LayoutParams lp = w.getAttributes();
						lp.width = mContext.getResources().getDisplayMetrics().widthPixels;
						lp.height = mContext.getResources()
								.getDisplayMetrics().heightPixels - 35;
						w.setAttributes(lp);
						dialog.show();
					}
				}

			});
		} else {
			// An empty listener replaces any listener set by an earlier bind, so avatar taps do
			// nothing while the menu is off.
			holder.head.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			});
		}
		
		holder.mIvBaoming.setOnClickListener(new View.OnClickListener() {//报名按钮
			@Override
			public void onClick(View v) {
				// Uses the separate isFastDoubleClick2 guard; registered users with a handler set
				// send the post's "no" to Business.applyJoinAct, and the local bbsNo hides the
				// field of the same name.
				if (!Utils.isFastDoubleClick2()) {
					if(!Utils.getUserPermissions(mContext)){//检查是否已注册
						Utils.showDialogPermission();
					}else{
						if(mActivityHandler != null){
							String bbsNo = list.get(position).get("no");
							Business.applyJoinAct(mContext, mActivityHandler, bbsNo);
						}
					}
				}
			}
		});
		
		//点击分享信息后面的内容，查看商铺或商品详情
		holder.mLlShareShopOrGoods.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!Utils.isFastDoubleClick()) {
					// Code -20 carries the post type plus shared shop and goods numbers; both keys
					// are sent whichever type it is, and the handler chooses.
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
		
		// 赞
		holder.mIvLike.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Registered users tapping like on a post whose "status" is not "0" send code -30
				// with the post number and this row's position as a decimal string; unregistered
				// users get the permission dialog.
				if (!Utils.isFastDoubleClick()) {
					if(Utils.getUserPermissions(mContext)){//检查是否已注册
						String loStatus = list.get(position).get("status");
						if ("0".equals(loStatus)) {
							CustomToast.showToast(mContext, "该帖子已被删除", 1000);
						}else{	
							if(mActivityHandler != null){
								String bbsNo = list.get(position).get("no");
								Message msg = new Message();
								Map<String, String> sendMap = new HashMap<String, String>();
								sendMap.put("bbsNo", bbsNo);	
								sendMap.put("position", position+"");
								msg.what = -30;
								msg.obj = sendMap;				
								mActivityHandler.sendMessage(msg);
							}	
						}
					}else{
						Utils.showDialogPermission();
					}
				}
			}
		});
		return convertView;
	}

	/**
	 * Holds every view of one inflated row, found once and reused through the row's tag on each
	 * later bind.
	 */
	private class Holder {
		TextView name;
		TextView title;
		TextView time;
		TextView content;
		TextView browse;
		TextView comment;
		ImageView commentIc;
		ImageView head;
		ImageView head_circle;
		TextView voice_length;
		LinearLayout linlayout_voice;
		HorizontalScrollView hsv_neighbor;
		LinearLayout linlayout_imgs;
		TextView remark;

		RelativeLayout relayout_find_car;
		LinearLayout redLayout;// 红包布局
		TextView redName;// 红包标题
		TextView redTime;// 红包时间
		ImageView redIvBg;// 红包背景图片
		TextView redTvJigou;// 红包机构
		ImageView redIvTip;// 红包标记

		LinearLayout mLlBaoming;
		ImageView mIvBaoming;
		TextView mTvBaoming;
		ImageView mIvLike;
		TextView mTvLike;
		RelativeLayout mRlImgPlay;
		ViewPager mVpImgPlay;
		ViewGroup mLlXiaodian;
		
		LinearLayout mLlShareShopOrGoods;//商铺和商品信息
		ImageView mIvShareShopOrGoods;
		TextView mTvShareShopOrGoods;
	}

	/**
	 * Converts a dp value to pixels through Utils.dip2px with this adapter's activity.
	 */
	public int dp(int dp) {
		return Utils.dip2px(mContext, dp);
	}
	
	/**
	 * Field initializers run before the constructor body, so this exists by the first bind; it is
	 * used only for custom envelope backgrounds and, unlike options_round, has no circle
	 * displayer.
	 */
	DisplayImageOptions options = new DisplayImageOptions.Builder()
	.showImageForEmptyUri(R.drawable.red_bag_default_bg_1)
	// 设置图片uri为空或是错误的时候显示的图片
	.showImageOnLoading(R.drawable.red_bag_default_bg_1)
	// 设置图片在下载期间显示的图片
	.showImageOnFail(R.drawable.red_bag_default_bg_1)
	// 设置图片加载/解码过程中错误时候显示的图片
	.cacheInMemory(true).cacheOnDisc(true).build();  
	
}

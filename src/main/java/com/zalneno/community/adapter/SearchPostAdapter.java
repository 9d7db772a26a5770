/*
 * Binds each search result, a map of string fields, into one recycled item_neighbor row, and
 * chooses which parts of the row to show from the map's "type" value. The value "N" fills the
 * notice section. Every other value fills the post section, with a separate layout branch for
 * types 1, 2, 3, 4, 5, 6, 0/7 and 11/12. Taps for reply, like and share are passed as Messages to
 * the activity's handler. Other taps start activities directly. A handler of the adapter's own
 * receives the grab-red-envelope results, and vpMap keeps each activity post's pager page when a
 * row view is reused for another position.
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
import android.text.Html;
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

public class SearchPostAdapter extends BaseAdapter{
	private LayoutInflater inflater;
	/**
	 * Holds the rows shown by getCount and getView. It is public and is modified in place:
	 * setMoreData appends to it, and the avatar popup writes a "senderId" entry into a row's map.
	 */
	public List<Map<String, String>> list;
	private Activity mContext;
	/**
	 * When this is false, getView leaves the reply icon without a new listener and gives the
	 * avatar an empty click listener, so no popup opens.
	 */
	private boolean mbShowMenu; 
	/**
	 * Maps a post's "no" value to the pager page last selected for that post. onPageSelected
	 * writes it, and getView reads it back so a reused row opens on the same page.
	 */
	private Map<String, Integer> vpMap;
	/**
	 * Side length in pixels of each thumbnail: 85% of the screen width divided into four. For a
	 * 1080 px wide screen, 1080*85/100 = 918 and 918/4 = 229, because integer division drops the
	 * .5.
	 */
	private int screenW;
	private int screenH;
	/**
	 * The adapter's own handler, created in setHandler. It is passed to Business.GrabRedEnvelope
	 * so that the grab result messages return to the switch in setHandler.
	 */
	private Handler mHandler;
	/**
	 * Post, activity and user numbers that the handler copies into the extras it gives
	 * RedEnvelopeResultActivity. actNo is also the id sent with a grab request.
	 */
	private String bbsNo;
	private String actNo;
	private String userNo;
	
	/**
	 * The hosting activity's handler. It receives code 999 for reply, -20 for a shop or goods
	 * share and -30 for a like, and it is passed to Business.applyJoinAct. The join and like taps
	 * do nothing when it is null.
	 */
	private Handler mActivityHandler;

	/**
	 * Circular avatar options. default_photo is shown for an empty URI, while loading and on
	 * failure. They are used for poster avatars and for the small avatar in finance and forward
	 * cards.
	 */
	DisplayImageOptions options_round;
	/**
	 * Used only for red envelope backgrounds when patternNo is not one of the four built-in
	 * styles. red_bag_default_bg_1 is shown while the image loads or if it fails.
	 */
	DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showImageForEmptyUri(R.drawable.red_bag_default_bg_1)
			.showImageOnLoading(R.drawable.red_bag_default_bg_1)
			.showImageOnFail(R.drawable.red_bag_default_bg_1).cacheInMemory(true)
			.cacheOnDisc(true).build();
	
	/**
	 * A null list becomes an empty ArrayList, so getCount and setMoreData work before any data
	 * arrives. setHandler runs first, so mHandler exists before any row is bound.
	 */
	public SearchPostAdapter(Activity context, List<Map<String, String>> list, Handler mActivityHandler) {
		this.mContext = context;
		this.mActivityHandler = mActivityHandler;
		setHandler();
		if(list == null){
			this.list = new ArrayList<Map<String,String>>();
		}else{
			this.list = list;
		}
		inflater = LayoutInflater.from(mContext);
		options_round = new DisplayImageOptions.Builder()
		.showImageForEmptyUri(R.drawable.default_photo)
		.showImageOnLoading(R.drawable.default_photo)
		.showImageOnFail(R.drawable.default_photo)
		.cacheInMemory(true)
		.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
		.displayer(new CircleBitmapDisplayer())
		.cacheOnDisc(true)
		.build();
		
		mbShowMenu = true;
		vpMap = new HashMap<String, Integer>();
		// screenH is set equal to screenW, so each thumbnail is a square one quarter of 85% of the
		// display width.
		screenW = mContext.getResources().getDisplayMetrics().widthPixels*85/100/4;
		screenH = screenW;
		
	}
	
	/**
	 * Returns the live list, not a copy, so changes the caller makes show up in the next getView.
	 */
	public  List<Map<String, String>> getDataList(){
		return list;
	}
	
	/**
	 * A null argument is ignored. Otherwise the current list is cleared and the adapter keeps the
	 * new list by reference. An empty list is accepted and leaves the view showing no rows.
	 */
	public void setNewData(List<Map<String, String>> list){
		if (list != null) {
			this.list.clear();
			this.list = list;
			this.notifyDataSetChanged();
		}
	}
	
	/**
	 * Appends to the list already held, in place. A null or empty argument returns without calling
	 * notifyDataSetChanged, so nothing is refreshed.
	 */
	public void setMoreData(List<Map<String, String>> list){
		if (list != null && list.size() > 0) {
			this.list.addAll(list);
			this.notifyDataSetChanged();
		}
	}

	
	//创建自己的handler
	private void setHandler(){
		// The no-argument Handler binds to the Looper of the thread that runs the constructor, so
		// the adapter has to be built on a thread that has one, such as the UI thread of mContext.
		mHandler = new Handler(){
			public void handleMessage(Message msg) {
				switch(msg.what){
				// Code 569 expects msg.obj to be a String and shows it as a toast for 1000 ms.
				case 569:
					CustomToast.showToast(mContext, (String) msg.obj, 1000);
					break;
				// Code 568 starts a grab request for actNo as the logged-in user. The result comes
				// back to this same handler as GRAB_REDENVELOPE_FAILED or GRAB_REDENVELOPE_SUCESS.
				case 568:		//抢红包
					Business.GrabRedEnvelope(mContext, mHandler, Utils.getUserNo(mContext), actNo);
					break;
				// On failure, msg.obj's text becomes the "tip" extra. A new map carrying the
				// stored post, activity and user numbers plus a "flag" marker is sent to the
				// result page.
				case MsgTypes.GRAB_REDENVELOPE_FAILED:
					//跳转红包结果页并显示提示
					String tip = msg.obj.toString();
					Map<String, String> map1 = new HashMap<String, String>();
					map1.put("actNo", actNo);
					map1.put("bbsNo", bbsNo);
					map1.put("userNo", userNo);
					map1.put("flag", "flag");
					map1.put("tip", tip);
					Utils.gotoActivity(mContext, RedEnvelopeResultActivity.class, false, map1);
					break;
				// On success, msg.obj must be a Map<String,String>. That map is changed in place
				// and forwarded. The check is an exact string match: credit "0.00" adds the
				// no-luck tip, but "0" or "0.0" would not.
				case MsgTypes.GRAB_REDENVELOPE_SUCESS:
					//收到红包
					Map<String, String> map = (Map<String, String>) msg.obj;
					map.put("bbsNo", bbsNo);
					map.put("userNo", userNo);
					map.put("flag", "flag");
					if (map.get("credit").equals("0.00")){
						map.put("tip", "运气不好请下次再来吧");
					}
					Utils.gotoActivity(mContext, RedEnvelopeResultActivity.class, false, map);
					break;
				default:
					break;
				}
			}
		};   
    }
	
	/**
	 * The new value only affects rows bound after this call. Rows already on screen keep their
	 * current listeners until getView runs for them again.
	 */
	public void setShowMenu(boolean pbShow) {
		mbShowMenu = pbShow;
	}
	
	/**
	 * Caches the views of one inflated item_neighbor row, so findViewById runs only once per row.
	 * A cached row can next be bound to a different post type, so getView has to set every
	 * visibility it depends on again.
	 */
	private class Holder {
		RelativeLayout mRlOutUp, mRlOutDown, mRlImgPlay;
		TextView mTvNoticeTitle, mTvNoticeSort, mTvNoticeTime;
		LinearLayout mLlBaoming, mLlZhuanfa, redLayout,mLlShareShopOrGoods;
		ImageView mIvBaoming, mIvLike, mIvZhuanfa, redIvTip, redIvBg,mIvShareShopOrGoods;
		TextView mTvLike, mTvBaoming, mTvZhuanfaName, mTvZhuanfaTitle, 
			redName, redTime, redTvJigou, mTvShareShopOrGoods ;
		ViewGroup mLlXiaodian;
		ViewPager mVpImgPlay;
		TextView name;
		ImageView head;
		ImageView head_circle;
		TextView time;
		TextView title;
		TextView content;
		TextView browse;
		TextView comment;
		ImageView commentIc;
		LinearLayout linlayout_imgs;			//存放图片的布局，horizontalScrollView的子节点
		LinearLayout linlayout_voice;			//存放语音的布局
		RelativeLayout relayout_find_car;		//找车布局
		HorizontalScrollView hsv_neighbor;		//图片
		TextView remark,voice_length;			//找车，语音时长
	}
	

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int arg0) {
		return list.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		// The id is just the position, so ids do not follow an item when the list is replaced or
		// reordered.
		return arg0;
	}

	@Override
	public View getView( final int position, View convertView, ViewGroup parent) {
		
		Holder holder; 
		if(convertView == null){
			holder = new Holder();
			// Inflating with a null parent means the root's layout_ attributes are not applied.
			// The ListView gives the row its own layout params when it adds it.
			convertView = inflater.inflate(R.layout.item_neighbor, null);
			
			holder.mRlOutUp = (RelativeLayout) convertView.findViewById(R.id.out_rl_up);
			holder.mRlOutDown = (RelativeLayout) convertView.findViewById(R.id.out_rl_down);
			holder.mTvNoticeTitle = (TextView) convertView.findViewById(R.id.neighbor_tv_community_info_title);
			holder.mTvNoticeTime = (TextView) convertView.findViewById(R.id.neighbor_tv_community_info_time);
			holder.mTvNoticeSort = (TextView) convertView.findViewById(R.id.neighbor_tv_community_info_sort);
			
			holder.redName = (TextView)convertView.findViewById(R.id.red_name);
			holder.redTime = (TextView)convertView.findViewById(R.id.red_time);
			holder.redLayout = (LinearLayout)convertView.findViewById(R.id.ll_grab_layout);
			holder.redIvBg = (ImageView)convertView.findViewById(R.id.red_iv_bg);
			holder.redIvTip = (ImageView)convertView.findViewById(R.id.red_bag_iv_type);
			holder.redTvJigou = (TextView)convertView.findViewById(R.id.red_bag_tv_jigou);
			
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
			holder.relayout_find_car = (RelativeLayout) convertView.findViewById(R.id.neighbor_relayout_find_car);
			holder.remark = (TextView) convertView.findViewById(R.id.neighbor_tv_find_car);
			holder.mLlBaoming = (LinearLayout) convertView.findViewById(R.id.neighbor_ll_baoming);
			holder.mIvBaoming = (ImageView) convertView.findViewById(R.id.neighbor_iv_baoming);
			holder.mTvBaoming = (TextView) convertView.findViewById(R.id.neighbor_tv_baoming);
			holder.mIvLike = (ImageView) convertView.findViewById(R.id.neighbor_item_iv_like);
			holder.mTvLike = (TextView) convertView.findViewById(R.id.neighbor_item_tv_like);
			holder.mLlZhuanfa = (LinearLayout) convertView.findViewById(R.id.item_neighbor_ll_zhuanfa);
			holder.mIvZhuanfa = (ImageView) convertView.findViewById(R.id.item_neighbor_iv_head);
			holder.mTvZhuanfaName = (TextView) convertView.findViewById(R.id.item_neighbor_tv_name);
			holder.mTvZhuanfaTitle = (TextView) convertView.findViewById(R.id.item_neighbor_tv_title);
			
			holder.mLlShareShopOrGoods = (LinearLayout) convertView.findViewById(R.id.item_neighbor_ll_share_shop_or_goods);
			holder.mIvShareShopOrGoods = (ImageView) convertView.findViewById(R.id.item_neighbor_iv_share_shop_or_goods);
			holder.mTvShareShopOrGoods = (TextView) convertView.findViewById(R.id.item_neighbor_tv_share_shop_or_goods);
			
			holder.mRlImgPlay = (RelativeLayout) convertView.findViewById(R.id.item_neighbor_rl_img_play);
			holder.mVpImgPlay = (ViewPager) convertView.findViewById(R.id.item_neighbor_vp_img_play);
			holder.mLlXiaodian = (ViewGroup) convertView.findViewById(R.id.item_neighbor_ll_xiaodian);
			
			
			convertView.setTag(holder);
		}else{
			holder = (Holder) convertView.getTag();
		}
		
		// Only types 11/12 show the share card and only type 4 shows the pager. Both are hidden up
		// front so a reused row does not keep them from an earlier post.
		holder.mLlShareShopOrGoods.setVisibility(View.GONE);
		holder.mRlImgPlay.setVisibility(View.GONE);
		
		// Notice rows use the lower layout. They read title, time and noticeTypeName, and none of
		// the post listeners below are set for them.
		if ("N".equals(list.get(position).get("type"))) {		//公告
			holder.mRlOutUp.setVisibility(View.GONE);
			holder.mRlOutDown.setVisibility(View.VISIBLE);
			holder.mTvNoticeTitle.setText(Html.fromHtml(Utils.strToWeb(list.get(position).get("title").toString())));
			String time = list.get(position).get("time");
			// Drops the last three characters of the time before display. For example "12:30:45"
			// becomes "12:30". The value must be at least three characters long.
			time = time.substring(0, time.length() - 3);
			holder.mTvNoticeTime.setText(Html.fromHtml(Utils.strToWeb(time)));
			holder.mTvNoticeSort.setText(Html.fromHtml(Utils.strToWeb(list.get(position).get("noticeTypeName").toString())));
		} else {		//帖子
			// The liked state is a string match on "true". An empty or missing greatNum is shown
			// as "0".
			if ("true".equals(list.get(position).get("greated"))) {
				holder.mIvLike.setImageResource(R.drawable.bg_islike_p);
				holder.mTvLike.setTextColor(Color.parseColor("#ff6c00"));
			} else {
				holder.mIvLike.setImageResource(R.drawable.bg_islike_n);
				holder.mTvLike.setTextColor(Color.parseColor("#859bbe"));
			}
			String greatNum = list.get(position).get("greatNum");
			if (TextUtils.isEmpty(greatNum)) {
				holder.mTvLike.setText("0");
			} else {
				holder.mTvLike.setText(greatNum);
			}
			
			holder.mRlOutUp.setVisibility(View.VISIBLE);
			holder.mRlOutDown.setVisibility(View.GONE);
			
			 //发帖人名称
			 Object loNickName = list.get(position).get("nickName");
			 if (loNickName != null) {
			      holder.name.setText(loNickName.toString());
			 }
			 
			 // time, viewCount and replyCount are read with toString, so every post map must
			 // contain them.
			 holder.time.setText(Utils.getDatebefore(list.get(position).get("time").toString()));
			 holder.browse.setText(list.get(position).get("viewCount").toString());
			 holder.comment.setText(list.get(position).get("replyCount").toString());
			 
			 //发帖人图像
			 Object loUserImg = list.get(position).get("userImg");
			 // When the logged-in user's own post has no userImg, the avatar path comes from the
			 // locally stored user info instead.
			 if(Utils.getUserNo(mContext)!=null && Utils.getUserNo(mContext).equals(list.get(position).get("userNo")) && loUserImg==null){
					Map<String, String> lmUserInfo = Utils.getUserInfoLocal(mContext);
					loUserImg = lmUserInfo.get("userImg");
			}
			 if (loUserImg != null) {
				 // Only a value starting with "http:" or "https:" is used as is. Any other value is taken as
				 // relative and prefixed with the resource base URL.
				 String imgPath = (loUserImg.toString().indexOf("http:") == 0 || loUserImg.toString().indexOf("https:") == 0) ? "" : Consts.RESOURCES_URL;
				 ImageLoader.getInstance().displayImage(Utils.getImgUrlByType(imgPath + loUserImg.toString(), 2), holder.head, options_round);
			 }else{
				 // An empty URI makes the loader show options_round's default_photo, which also
				 // replaces an avatar left on a reused row.
				 ImageLoader.getInstance().displayImage("", holder.head, options_round);
			 }
			 
			 
			 //帖子内容填写		
			 if(list.get(position).get("type").toString().equals("1")){
				 holder.mLlShareShopOrGoods.setVisibility(View.GONE);
				 	   holder.redLayout.setVisibility(View.GONE);
					   holder.content.setVisibility(View.VISIBLE);
					   holder.content.setMaxLines(4);
					   holder.mLlBaoming.setVisibility(View.GONE);
					   holder.mIvBaoming.setEnabled(false);
					   holder.mLlZhuanfa.setVisibility(View.GONE);
			           holder.title.setVisibility(View.GONE);
			           holder.relayout_find_car.setVisibility(View.VISIBLE);			//找车
			           holder.hsv_neighbor.setVisibility(View.GONE);					//图片
			           holder.linlayout_voice.setVisibility(View.GONE);				//语音与长度
			           holder.remark.setText("找车主");    									//备注
			           // Builds start point, end point and start time as separate lines using
			           // <br></br>, which Html.fromHtml renders after Utils.strToWeb.
			           StringBuffer sb  = new StringBuffer();
			           sb.append("起点：").append(list.get(position).get("startPoint").toString()).append("<br></br>终点：").append(list.get(position).get("endPoint").toString()).append("<br></br>").append("时间：").append(list.get(position).get("startTime"));
			           holder.content.setText(Html.fromHtml(Utils.strToWeb(sb.toString())));
			 }else if(list.get(position).get("type").toString().equals("2")){            	  	     //type=2 找乘客
			 	   holder.mLlShareShopOrGoods.setVisibility(View.GONE);
			 	   holder.redLayout.setVisibility(View.GONE);
				   holder.content.setVisibility(View.VISIBLE);
				   holder.content.setMaxLines(4);
				   holder.mLlBaoming.setVisibility(View.GONE);
				   holder.mIvBaoming.setEnabled(false);
				   holder.mLlZhuanfa.setVisibility(View.GONE);
		           holder.title.setVisibility(View.GONE);
		           holder.relayout_find_car.setVisibility(View.VISIBLE);			//找车
		           holder.hsv_neighbor.setVisibility(View.GONE);					//图片
		           holder.linlayout_voice.setVisibility(View.GONE);				//语音与长度
		           holder.remark.setText("找乘客");    									//备注
		           StringBuffer sb  = new StringBuffer();
		           sb.append("起点：").append(list.get(position).get("startPoint").toString()).append("<br></br>终点：").append(list.get(position).get("endPoint").toString()).append("<br></br>").append("时间：").append(list.get(position).get("startTime"));
		           holder.content.setText(Html.fromHtml(Utils.strToWeb(sb.toString())));
			 }else if(list.get(position).get("type").toString().equals("4")){			//4. 活动帖子
				 holder.mLlShareShopOrGoods.setVisibility(View.GONE);
				 holder.redLayout.setVisibility(View.GONE);
				 holder.content.setVisibility(View.GONE);
				 holder.content.setMaxLines(9);
				 holder.title.setVisibility(View.GONE);
				 holder.relayout_find_car.setVisibility(View.VISIBLE);			
				 holder.hsv_neighbor.setVisibility(View.GONE);					
				 holder.linlayout_voice.setVisibility(View.GONE);				
				 holder.mLlZhuanfa.setVisibility(View.GONE);
				 // The pager's pages: one page per image, then one text page that is added only
				 // when there is at least one image.
				 final ArrayList<View> viewList = new ArrayList<View>();
				 if (list.get(position).get("image1") != null) {	// 多图
					holder.mRlImgPlay.setVisibility(View.VISIBLE);
					holder.linlayout_imgs.removeAllViews();
					final ArrayList<String> pathlist = new ArrayList<String>();// 原图像列表
					// Reads image1, image2 and so on, stopping at the first missing key. With
					// image1, image2 and image4 present, only two paths are collected.
					int i = 1;
					while (true) {
						String imgName = list.get(position).get("image" + i);
						if (imgName != null) {
							String path = Consts.RESOURCES_URL + imgName;// 原图像路径
							pathlist.add(path);
						} else {
							break;
						}
						i++;
					}
					
					for (i = 0; i < pathlist.size(); i++) {
						 String path = pathlist.get(i);
						 View view = LayoutInflater.from(mContext).inflate(R.layout.fragment_act_post_image_play, null);
						 ImageView iv = (ImageView) view.findViewById(R.id.act_post_img_view_iv_img);
						 ImageLoader.getInstance().displayImage(Utils.getImgUrlByType(path, 0), iv);
						 viewList.add(view);
						 Utils.clickImageViewSeeBigImage(iv, mContext, i + "", pathlist);
					}
					// One dot per image plus one for the text page. For example, three images give
					// four dots, with dot 0 orange at first.
					final ImageView[] imageViews = new ImageView[pathlist.size() + 1];
					holder.mLlXiaodian.removeAllViews();
					
					for (i = 0; i <= pathlist.size(); i++) {
						LinearLayout.LayoutParams margin = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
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
					// Records the selected page under the post's "no" value and recolours all
					// dots, the text-page dot included, so that only the selected page's dot is
					// orange.
					holder.mVpImgPlay.setOnPageChangeListener(new OnPageChangeListener() {
						@Override
						public void onPageSelected(int arg0) {
							 //记住页面的位置
							 vpMap.put(list.get(position).get("no"), arg0);
						     for (int i = 0; i <= pathlist.size(); i++) {
						        if (i == arg0) {
							         imageViews[i].setBackgroundResource(R.drawable.small_small_orange_circle);
						        } else {
							         imageViews[i].setBackgroundResource(R.drawable.small_small_gray_circle);
						        }
						     }
						}
						@Override
						public void onPageScrolled(int arg0, float arg1, int arg2) {}
						@Override
						public void onPageScrollStateChanged(int arg0) {}
					});
					
					// Thumbnails also go into the horizontal strip. For type 4 the strip was
					// hidden above, and the voice block later leaves it hidden when image1 exists.
					for (i = 1; list.get(position).get("image" + i) != null; i++) {
						ImageView imageView = new ImageView(mContext);
						LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(screenW,screenH);
						imageView.setLayoutParams(params);
						ImageLoader.getInstance().displayImage(
								Utils.getImgUrlByType(Consts.RESOURCES_URL+ list.get(position).get("image" + i).toString(), 2),imageView);// 图片显示
						// The big-image index is i - 1, because keys start at image1 while
						// pathlist starts at 0.
						Utils.clickImageViewSeeBigImage(imageView, mContext, (i - 1) + "", pathlist);
						params.setMargins(0, 0, 20, 0);
						imageView.setScaleType(ScaleType.CENTER_CROP);
						holder.linlayout_imgs.addView(imageView);
					}
				} else {
					holder.mRlImgPlay.setVisibility(View.GONE);
					holder.content.setVisibility(View.VISIBLE);
				}
				 
				 
				 
			           holder.remark.setText("活动  ");    									//备注
			           String title = list.get(position).get("title");// 活动类别
			           if(title == null) {
			        	   title = "";
			           }
			       		
			           String startTime = list.get(position).get("startTime");					// 开始时间 startTime
			           if(TextUtils.isEmpty(startTime)) {
			        	   startTime = "";
			           }
			           
			           String endTime = list.get(position).get("endPoint");					// 结束时间 endPoint
			           if(TextUtils.isEmpty(endTime)) {
			        	   endTime = "";
			           }
			           
			           String startPoint = list.get(position).get("startPoint");// 开始地点
			           if(startPoint == null) {
			        	   startPoint = "";
			           }
			           String limitSignup = list.get(position).get("limitSignup");	
			           String alreadySignup = list.get(position).get("alreadySignup");
			           if(TextUtils.isEmpty(alreadySignup)) {
			        	   alreadySignup = "0";
			           }
			           
			           /*
			            * 更新活动报名
			            */
			           if(TextUtils.isEmpty(limitSignup) || "-1".equals(limitSignup) || "0".equals(limitSignup)) {			// 活动人数
			        	   holder.mLlBaoming.setVisibility(View.GONE);
			        	   holder.mIvBaoming.setEnabled(false);
			        	   holder.content.setText(Html.fromHtml(Utils.strToWeb(
					        			   "活动类别: " + title + "<br></br>" +
					        			   "开始时间: " + startTime + "<br></br>" + 
					        			   "结束时间: " + endTime + "<br></br>" + 
					        			   "活动地点: " + startPoint + "<br></br>" + 
					        			   "<br></br>" + list.get(position).get("content").toString())));
			           } else {
			        	   holder.mLlBaoming.setVisibility(View.VISIBLE);
			        	   holder.mTvBaoming.setText(alreadySignup);
			        	   // Both counts must parse as integers. With limit 20 and 20 already
			        	   // signed up, the full icon is shown and disabled. With 5 signed up and
			        	   // isEnter "1", the already-joined icon is shown and the button stays
			        	   // enabled.
			        	   int limit = Integer.parseInt(limitSignup);
			        	   if (Integer.parseInt(alreadySignup) >= limit) {
			        		   holder.mIvBaoming.setEnabled(false);
			        		   holder.mIvBaoming.setImageResource(R.drawable.act_limit_full);
				        	   holder.mTvBaoming.setTextColor(Color.parseColor("#ff6c00"));
			        	   } else {
			        		   holder.mIvBaoming.setEnabled(true);
			        		   if ("1".equals(list.get(position).get("isEnter"))) {
				        		   holder.mIvBaoming.setImageResource(R.drawable.already_baoming);
					        	   holder.mTvBaoming.setTextColor(Color.parseColor("#ff6c00"));
				        	   } else {
				        		   holder.mIvBaoming.setImageResource(R.drawable.baoming);
					        	   holder.mTvBaoming.setTextColor(Color.parseColor("#859bbe"));
				        	   }
			        	   }
			        	   
			        	   holder.content.setText(Html.fromHtml(Utils.strToWeb(
					        			   "活动类别: " + title + "<br></br>" +
					        			   "开始时间: " + startTime + "<br></br>" + 
					        			   "结束时间: " + endTime + "<br></br>" + 
					        			   "活动地点: " + startPoint + "<br></br>" + 
					        			   "活动人数: " + limitSignup + "<br></br>" + 
					        			   "<br></br>" + list.get(position).get("content").toString())));
			           }
			           
			           /*
			            * 经过处理形成图片切换时播放语音
			            */
			           if (viewList.size() > 0) {
			        	   // The text page copies the already formatted content text. When there
			        	   // are no images this page is never built, and the pager stays hidden
			        	   // because mRlImgPlay was reset to GONE.
			        	   View view = LayoutInflater.from(mContext).inflate(R.layout.fragment_act_post_text, null);
			        	   LinearLayout ll = (LinearLayout) view.findViewById(R.id.act_post_text_view_ll_out);
			        	   TextView tv = (TextView) view.findViewById(R.id.act_post_text_view_tv_text);
			        	   final ImageView iv = (ImageView) view.findViewById(R.id.act_post_text_view_iv_voice);
			        	   tv.setText(holder.content.getText());
			        	   // Tapping the text page opens the post detail with the whole row map.
			        	   // The map must be Serializable or the cast fails.
			        	   ll.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
				                Intent intent = new Intent(mContext, PostDetailActivity.class);
				                intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
				                intent.putExtra("map", (Serializable)list.get(position));
				                intent.putExtra("activityName", "SearchPostActivity");
				                mContext.startActivity(intent);
							}
						   });
			        	   
			        	   if (list.get(position).get("voice1") != null) {
			        		   /*
			        		    * 有音频
			        		    */
			        		   iv.setVisibility(View.VISIBLE);
			        		   tv.setMaxLines(4);
			        		   List<Map<String, String>> llVoices = new ArrayList<Map<String,String>>();
			        		   // Collects at most 10 voices, stopping at the first missing voiceN.
			        		   // Each voice carries its full URL, its voiceTimeN duration and a
			        		   // not-playing flag.
			        		   for (int i = 1; i <= 10; i++) {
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
			      			   // The badge resource is copied as a mutable ARGB_8888 bitmap
			      			   // because a Canvas can only draw on a mutable bitmap. For a 60 px
			      			   // tall badge, the text size is 40 and the baseline is at (60/4)*3 =
			      			   // 45, centred horizontally.
			      			   Bitmap loNewBmp = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.bg_item_voice)
				    			       						   .copy(Config.ARGB_8888, true);
				       		   Canvas loCanvas = new Canvas(loNewBmp);
				       		   Paint loPaint = new Paint();
				       		   loPaint.setColor(mContext.getResources().getColor(R.color.white));
				       		   loPaint.setTextSize((loNewBmp.getHeight()*2)/3);
				       		   loPaint.setTextAlign(Align.CENTER);
				       		   loCanvas.drawText(String.valueOf(moVoiceAdapter.getCount()), loNewBmp.getWidth()/2, (loNewBmp.getHeight()/4)*3, loPaint);
				       		   iv.setImageBitmap(loNewBmp);
				       		   iv.setOnClickListener(new View.OnClickListener() {
				       				@Override
				       				public void onClick(View v) {
				       					if (!Utils.isFastDoubleClick()) {
				       						// A status of "0" blocks playback with a deleted-post
				       						// toast. Otherwise the voice list dialog opens on
				       						// MyApplication.mTopActivity.
				       						if ("0".equals(list.get(position).get("status"))) {
				       		       		        CustomToast.showToast(mContext, "该帖子已被删除", 1000);
				       		       		        return;
				       		       		    }
				       						Utils.alertVoicesDialog(MyApplication.mTopActivity, null, moVoiceAdapter, false);
				       					}
				       				}
				       			});
			        	   } else {
			        		   /*
			        		    * 无音频
			        		    */
			        		   iv.setVisibility(View.GONE);
			        		   tv.setMaxLines(100);
			        	   }
			        	   viewList.add(view);
			        	   PagerAdapter pagerAdapter = new ActPostViewPagerAdapter(viewList);
			        	   holder.mVpImgPlay.setAdapter(pagerAdapter);
			           }
			           // Restores the page remembered for this post, or page 0 the first time.
			           // This runs after setAdapter so the page index is checked against the
			           // current pages.
			           int i = vpMap.get(list.get(position).get("no")) == null ? 0 : vpMap.get(list.get(position).get("no"));
					   holder.mVpImgPlay.setCurrentItem(i);
			 }else if(list.get(position).get("type").toString().equals("0") || list.get(position).get("type").toString().equals("7")){ 	     //type=0/7 文字图片贴
				 holder.mLlShareShopOrGoods.setVisibility(View.GONE);
				 holder.redLayout.setVisibility(View.GONE);
				   holder.content.setVisibility(View.VISIBLE); 
			    	
				   holder.content.setMaxLines(4);
				   holder.mLlBaoming.setVisibility(View.GONE);
				   holder.mIvBaoming.setEnabled(false);
				   holder.mLlZhuanfa.setVisibility(View.GONE);
				   holder.relayout_find_car.setVisibility(View.GONE);
				   //语音时长
			       if(list.get(position).get("voice")!=null){  
			    	  holder.linlayout_voice.setVisibility(View.VISIBLE);
			    	  Object loDuration= list.get(position).get("duration"); 
			          if(loDuration!=null){
			             holder.voice_length.setText(loDuration.toString());
			          }
			       }else{	
			         holder.linlayout_voice.setVisibility(View.GONE);
			       }
			    	 
				   holder.title.setVisibility(View.VISIBLE);
		           holder.title.setText(Html.fromHtml(Utils.strToWeb(  list.get(position).get("title").toString())));
		           holder.content.setText(Html.fromHtml(Utils.strToWeb(list.get(position).get("content").toString())));

		           //帖子图片
				   if (list.get(position).get("image1") != null) {							//多图
					    holder.hsv_neighbor.setVisibility(View.VISIBLE);
					    holder.linlayout_imgs.removeAllViews();
						// The full path list is built before the thumbnails so that each
						// thumbnail's big-image viewer can page through all of the post's images.
						ArrayList<String> pathlist = new ArrayList<String>();				//原图像列表
						int i = 1;
						while (list.get(position).get("image" + i) != null) {
							String path = Consts.RESOURCES_URL + list.get(position).get("image" + i);//原图像路径
							pathlist.add(path);
							i++;
						}
						
						for (i = 1; list.get(position).get("image" + i) != null; i++) {
							ImageView imageView = new ImageView(mContext);
							LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(screenW, screenH);
							imageView.setLayoutParams(params);
							ImageLoader.getInstance().displayImage(Utils.getImgUrlByType(Consts.RESOURCES_URL+list.get(position).get("image"+i).toString(), 2),imageView); // 图片显示
							Utils.clickImageViewSeeBigImage(imageView, mContext, (i - 1) + "", pathlist);
							params.setMargins(0, 0, 20, 0);
							imageView.setScaleType(ScaleType.CENTER_CROP);
							holder.linlayout_imgs.addView(imageView);
						}
					}else{
						holder.hsv_neighbor.setVisibility(View.GONE);									//图片
				   }
	
			 }else if( list.get(position).get("type").toString().equals("3")){     //type=3 抢红包 
				   holder.redLayout.setVisibility(View.VISIBLE);
				   holder.content.setVisibility(View.GONE);
				   holder.content.setMaxLines(4);
				   holder.mLlBaoming.setVisibility(View.GONE);
				   holder.mIvBaoming.setEnabled(false);
				   holder.mLlZhuanfa.setVisibility(View.GONE);
				   //红包名称
				   holder.redName.setText(Html.fromHtml(Utils.strToWeb(list.get(position).get("title"))));
				   //红包时间
				   String content = list.get(position).get("content");
					// Red envelope content is split on "$$". Part 1 must hold "start~end". When
					// there are more than 3 parts, part 3 is the organisation text and part 6,
					// where there is one, picks the tip icon.
					String []strs = content.split("\\$\\$");

					//开始时间
					String []strs2 = strs[1].split("~");
					// Each end of the "start~end" range loses its last three characters and is
					// then formatted by Utils.getDate for the start and Utils.getDateM for the
					// end. Part 1 must contain a "~", or strs2[1] does not exist.
					String t1 = strs2[0].substring(0, strs2[0].length()-3);
					//结束时间
					String t2 = strs2[1].substring(0, strs2[1].length()-3);
					t1 = Utils.getDate(t1);
					t2 = Utils.getDateM(t2);

					holder.redTime.setText(Html.fromHtml(Utils.strToWeb("活动时间 " + t1 + "—" + t2)));
					
					if (strs.length > 3) {
						holder.redTvJigou.setText(strs[3]);
						// Part 6 equal to "2" or "3" picks one of two tip icons. Any other value,
						// or a missing part 6, shows the kong drawable.
						if (strs.length > 6 && "2".equals(strs[6])) {
							holder.redIvTip.setImageDrawable(mContext.getResources().getDrawable(R.drawable.red_bag_tong));
						}else if (strs.length > 6 && "3".equals(strs[6])) {
							holder.redIvTip.setImageDrawable(mContext.getResources().getDrawable(R.drawable.red_bag_zhuan));
						}else {
							holder.redIvTip.setImageDrawable(mContext.getResources().getDrawable(R.drawable.kong));
						}
					}
					

				   //红包背景图片
				   String patternNo = list.get(position).get("patternNo");
				   //1,2,3,4为默认的4种样式，其它样式从网络加载
				   if("1".equals(patternNo)){
					   //默认红包背景图片
					   holder.redIvBg.setImageDrawable(mContext.getResources().getDrawable(R.drawable.red_bag_default_bg_1));
				   }else if("2".equals(patternNo)){
					   //默认红包背景图片
					   holder.redIvBg.setImageDrawable(mContext.getResources().getDrawable(R.drawable.red_bag_default_bg_2));  
				   }else if("3".equals(patternNo)){
					   //默认红包背景图片
					   holder.redIvBg.setImageDrawable(mContext.getResources().getDrawable(R.drawable.red_bag_default_bg_3));
				   }else if("4".equals(patternNo)){
					   //默认红包背景图片
					   holder.redIvBg.setImageDrawable(mContext.getResources().getDrawable(R.drawable.red_bag_default_bg_4)); 
				   }else{
					   ImageLoader.getInstance().displayImage(Consts.RESOURCES_URL+list.get(position).get("patternImg"), holder.redIvBg,options);
				   }
				   
				   // Red envelope rows reuse the find-car label area with the text "红包", along
				   // with the same voice-length and image-strip handling as types 0 and 7.
				   holder.relayout_find_car.setVisibility(View.VISIBLE);
			       if(list.get(position).get("voice")!=null){  
			    	holder.linlayout_voice.setVisibility(View.VISIBLE);
			    	Object loDuration= list.get(position).get("duration");
			    	 if(loDuration!=null){
			    	    holder.voice_length.setText(loDuration.toString());
			    	 }
			       }else{
			    	  holder.linlayout_voice.setVisibility(View.GONE);					//语音与长度
			       }
		    	  holder.title.setVisibility(View.GONE);
		    	  holder.remark.setText("红包");    									//备注
		    	  
		    	  //红包图片
				   if (list.get(position).get("image1") != null) {							//多图
					    holder.hsv_neighbor.setVisibility(View.VISIBLE);
					    holder.linlayout_imgs.removeAllViews();
						ArrayList<String> pathlist = new ArrayList<String>();				//原图像列表
						int i = 1;
						while (list.get(position).get("image" + i) != null) {
							String path = Consts.RESOURCES_URL + list.get(position).get("image" + i);//原图像路径
							pathlist.add(path);
							i++;
						}
						
						for (i = 1; list.get(position).get("image" + i) != null; i++) {
							ImageView imageView = new ImageView(mContext);
							LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(screenW, screenH);
							imageView.setLayoutParams(params);
							ImageLoader.getInstance().displayImage(Utils.getImgUrlByType(Consts.RESOURCES_URL+list.get(position).get("image"+i).toString(), 2),imageView); // 图片显示
							Utils.clickImageViewSeeBigImage(imageView, mContext, (i - 1) + "", pathlist);
							params.setMargins(0, 0, 20, 0);
							imageView.setScaleType(ScaleType.CENTER_CROP);
							holder.linlayout_imgs.addView(imageView);
						}
					}else{
						holder.hsv_neighbor.setVisibility(View.GONE);									//图片
				   }
			}else if(list.get(position).get("type").toString().equals("5")){			//5. 分享理财产品帖子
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
				 holder.title.setText(Html.fromHtml(Utils.strToWeb(list.get(position).get("title").toString())));	
				 holder.content.setText(Html.fromHtml(Utils.strToWeb(list.get(position).get("content").toString())));
				 holder.hsv_neighbor.setVisibility(View.GONE);
				 
				 // The finance card shows the loan user's image, an "@" followed by loanUserNo,
				 // and loanContent. Tapping it opens the product by applyNo, as set up in the
				 // forward listener below.
				 String headPath = list.get(position).get("loanUserImg");
				 String name = list.get(position).get("loanUserNo");
				 String title = list.get(position).get("loanContent");
				 ImageLoader.getInstance().displayImage(Utils.getImgUrlByType(Consts.RESOURCES_URL +headPath, 2),holder.mIvZhuanfa, options_round); 
				 holder.mTvZhuanfaName.setText("@" + name);
				 holder.mTvZhuanfaTitle.setText(title+"");
				 
			 }else if(list.get(position).get("type").toString().equals("6")){			//6. 转发帖子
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
				 holder.title.setText(Html.fromHtml(Utils.strToWeb(list.get(position).get("title").toString())));	
				 //转发内容
				 holder.content.setText(Html.fromHtml(Utils.strToWeb(list.get(position).get("content")+"")));
				 if (TextUtils.isEmpty(list.get(position).get("content").toString()) ) {
				 	holder.content.setVisibility(View.GONE);
				 } else {
					holder.content.setVisibility(View.VISIBLE);
				 }
				 holder.hsv_neighbor.setVisibility(View.GONE);
				 
				 
				 String title = list.get(position).get("forwardTitle"); 			// 被转发帖子标题
				 String content = list.get(position).get("forwardContent"); 		// 被转发帖子内容
				 String name = list.get(position).get("forwardNickName"); 			// 被转发帖子昵称
				 String head = list.get(position).get("forwardUserImg");			// 被转发帖子图片
				 // Builds the forwarded post's label from its title and content. Title "A" with
				 // content "B" gives "#A#B". With only the content "B" it gives "B".
				 String conLabel = "";
				 if(!TextUtils.isEmpty(title)) {
					conLabel = "#" + title + "#" ;
				 }
				 if(!TextUtils.isEmpty(content)) {
					conLabel = conLabel +content ;
				 }
				 holder.mTvZhuanfaTitle.setText(conLabel);
				 if(!TextUtils.isEmpty(name)) {
					holder.mTvZhuanfaName.setText(name);
				 } else {
					holder.mTvZhuanfaName.setText("");
				 }
				 ImageLoader.getInstance().displayImage(Utils.getImgUrlByType(Consts.RESOURCES_URL + head, 2),holder.mIvZhuanfa, options_round);
			}else if("11".equals(list.get(position).get("type")) || "12".equals(list.get(position).get("type"))) {			//type 11:分享超市；  type 12:分享超市商品贴
				// Types 11 and 12 use a null-safe string match. The picture path comes from
				// "startPoint", and the name shown comes from "title" for type 11 and from
				// "endPoint" for type 12.
				holder.mLlShareShopOrGoods.setVisibility(View.VISIBLE);
				holder.redLayout.setVisibility(View.GONE);
			    holder.content.setMaxLines(4);
			    String contentStr = list.get(position).get("content");
		    	if(TextUtils.isEmpty(contentStr)) {
		    		holder.content.setVisibility(View.GONE);
		    	} else {
		    		holder.content.setVisibility(View.VISIBLE);
		    		StringBuilder sb = new StringBuilder();
		    		sb.append(contentStr);
		    		holder.content.setText(Html.fromHtml(Utils.strToWeb(sb.toString())));
		    	}
			    holder.mLlBaoming.setVisibility(View.GONE);
		        holder.mIvBaoming.setEnabled(false);
		        holder.mLlZhuanfa.setVisibility(View.GONE);
		        holder.relayout_find_car.setVisibility(View.GONE);
				holder.linlayout_voice.setVisibility(View.GONE);
				holder.title.setVisibility(View.GONE);
				holder.hsv_neighbor.setVisibility(View.GONE);

				String imageUrl = list.get(position).get("startPoint");
				// These display options are built again on every bind. Unlike the avatar options,
				// they show bg_img_default and do not crop the image to a circle.
				ImageLoader.getInstance().displayImage(Utils.getImgUrlByType(Consts.RESOURCES_URL+imageUrl, 0),holder.mIvShareShopOrGoods,
						new DisplayImageOptions.Builder() .showImageForEmptyUri(R.drawable.bg_img_default)
			            .showImageOnLoading(R.drawable.bg_img_default)
						.showImageOnFail(R.drawable.bg_img_default)
						.cacheInMemory(true) .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
						.cacheOnDisc(true)
						.build());
				// 超市或商品名称
				String str;
				if("11".equals(list.get(position).get("type"))) {
					str = list.get(position).get("title");					
				} else {
					str = list.get(position).get("endPoint");
				}
				if(!TextUtils.isEmpty(str)) {
					holder.mTvShareShopOrGoods.setText(str);
				} else {
					holder.mTvShareShopOrGoods.setText("");
				}
			}

			/*
			 * 设置图片
			 */
			if (list.get(position).get("voice1") != null) {
				if (list.get(position).get("type").toString().equals("4")) {	// 活动
					if (list.get(position).get("image1") == null) {
						holder.hsv_neighbor.setVisibility(View.VISIBLE);
					}
				} else {
					holder.hsv_neighbor.setVisibility(View.VISIBLE);
				}
				
				// With images added to the strip on this pass, the badge is inserted before them.
				// Otherwise the strip is cleared first so a recycled row's old thumbnails go away.
				String lsType = list.get(position).get("type").toString();
				if (list.get(position).get("image1") == null || !("0".equals(lsType) || "3".equals(lsType)
						|| "4".equals(lsType) || "7".equals(lsType))) {
					holder.linlayout_imgs.removeAllViews();
				}

				// The badge uses the same square size and right margin as the thumbnails, so it
				// lines up with them in the strip.
				ImageView imageView = new ImageView(mContext);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(screenW,screenH);
				imageView.setLayoutParams(params);
				
				params.setMargins(0, 0, 20, 0);
				imageView.setScaleType(ScaleType.CENTER_CROP);
				holder.linlayout_imgs.addView(imageView, 0);
				/*
				 *  点击播放语音
				 */
				List<Map<String, String>> llVoices = new ArrayList<Map<String,String>>();
				// This builds the same list of up to 10 voices as the type 4 text page, so the
				// dialog here plays the same entries.
				for (int i = 1; i <= 10; i++) {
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
				Bitmap loNewBmp = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.bg_item_voice).copy(Config.ARGB_8888, true);
	    		Canvas loCanvas = new Canvas(loNewBmp);
	    		Paint loPaint = new Paint();
	    		loPaint.setColor(mContext.getResources().getColor(R.color.white));
	    		loPaint.setTextSize((loNewBmp.getHeight()*2)/3);
	    		loPaint.setTextAlign(Align.CENTER);
	    		loCanvas.drawText(String.valueOf(moVoiceAdapter.getCount()), loNewBmp.getWidth()/2, (loNewBmp.getHeight()/4)*3, loPaint);
	    		imageView.setImageBitmap(loNewBmp);
	    		imageView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (!Utils.isFastDoubleClick()) {
							Utils.alertVoicesDialog(MyApplication.mTopActivity, null, moVoiceAdapter, false);
						}
					}
				});
			} else if(list.get(position).get("image1") == null){
				holder.hsv_neighbor.setVisibility(View.GONE);						//无语音，无图片
			}

			/*
			 * 点击头像黑圈消失
			 */
			final Holder  holder1 = holder ;
			// Shows the dark circle on press and hides it when the finger moves outside the
			// avatar, lifts or is cancelled. Returning false lets the avatar's click listener
			// still receive the tap.
			holder.head.setOnTouchListener(new OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event) {
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						holder1.head_circle.setVisibility(View.VISIBLE);
						break;
					case MotionEvent.ACTION_MOVE:
						if (event.getX() < 0|| event.getX() > v.getWidth()
								|| event.getY() < 0|| event.getY() > v.getHeight()) {
							holder1.head_circle.setVisibility(View.GONE);
						}
						break;
					case MotionEvent.ACTION_UP:
					case MotionEvent.ACTION_OUTSIDE:
					case MotionEvent.ACTION_CANCEL:
						holder1.head_circle.setVisibility(View.GONE);
						break;
					}
					return false;
				}
			});
			
			/*
			 * 回复
			 */
			if (mbShowMenu) {
				holder.commentIc.setOnClickListener(new View.OnClickListener() {		//回复
					@Override
					public void onClick(View v) {
						if(!Utils.getUserPermissions(mContext)){
							Utils.showDialogPermission();
						}else{
							// Code 999 asks the activity to open a reply to this post. It carries
							// the post's "no" value as bbsNo and its author as bbsUserNo.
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
				
				/*
				 * 点击头像弹窗：查看个人资料、私聊、发红包
				 */
				holder.head.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						/*
						 * 红包帖不弹窗
						 */
						if(list.get(position).get("type").toString().equals("3")) {
							return;
						}
						final Dialog dialog = new Dialog(mContext, R.style.MyDialogStyleBottom);
						View contentview = View.inflate(mContext, R.layout.dialog_personlinfo_p2pmsg, null);
						Button personInfoBtn = (Button)contentview.findViewById(R.id.personl_info);
						Button lookPostBtn = (Button)contentview.findViewById(R.id.send_p2pmsg);
						// Without user permissions, both the private-message and send-red-envelope
						// buttons are hidden.
						if (Utils.getUserPermissions(mContext)){
							lookPostBtn.setVisibility(View.VISIBLE);
						}else{
							lookPostBtn.setVisibility(View.GONE); 
						}
						Button spreadRedBtn = (Button)contentview.findViewById(R.id.spread_redbag); 
						Button sendRedBtn = (Button)contentview.findViewById(R.id.send_redbag);
						Button cancelBtn = (Button) contentview.findViewById(R.id.btn_cancel);
						RelativeLayout loRel = (RelativeLayout) contentview.findViewById(R.id.dialog_person_linearlayout);	
						dialog.setContentView(contentview);
						// Writes senderId into the row's own map, so the key stays in the list and
						// goes along with the map passed to the profile and chat activities.
						list.get(position).put("senderId", list.get(position).get("userNo"));//发红包
												
						loRel.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								 dialog.dismiss();
							}
						});
						personInfoBtn.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								Utils.gotoActivity(mContext, ChatUserInfoActivity.class,false,
										list.get(position));
								Log.i("info",list.get(position).toString());
								dialog.dismiss();
							}
						});
						lookPostBtn.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								// Opening a chat with oneself is refused. The check compares the
								// logged-in user number with the post author's userNo.
								if (!Utils.getUserNo(mContext).equals((list.get(position).get("userNo")))) {
									Utils.gotoActivity(mContext, ChatActivity.class,false,
											list.get(position));
									dialog.dismiss();
								}else{
									Toast.makeText(mContext,"不能和自己私聊", 2000).show();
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
						boolean permission = Utils.getUserPermissions(mContext);			//无权限
						if(!permission){
							sendRedBtn.setVisibility(View.GONE);
						}
						sendRedBtn.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								// The target user for the send screen is passed as
								// receive_redbag_id. Sending to oneself is refused with a toast.
								if (!Utils.getUserNo(mContext).equals((list.get(position).get("userNo")))) {
									Intent intent = new Intent(mContext, RedEnvelopeSendListActivity.class);
					                intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
					                intent.putExtra("receive_redbag_id", list.get(position).get("userNo"));
					                mContext.startActivity(intent);
									dialog.dismiss();
								}else{
									Toast.makeText(mContext, "不能给自己赠送红包", 2000).show();
									dialog.dismiss();
								}
							}
						});
						cancelBtn.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View arg0) {
								dialog.dismiss();
							}
						});
						// Makes the bottom dialog the full screen width and the screen height
						// minus 35 px.
						Window diaWindow = dialog.getWindow();
						WindowManager.LayoutParams lp = diaWindow.getAttributes();
						lp.width = mContext.getResources().getDisplayMetrics().widthPixels;
						lp.height = mContext.getResources().getDisplayMetrics().heightPixels - 35;
						diaWindow.setAttributes(lp);
						dialog.show();

					}
				});
			} else {
				// An empty listener replaces any popup listener a reused row may still carry from
				// an earlier bind while the menu was shown.
				holder.head.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
					}
				});
			}
			
			/*
			 * 报名
			 */
			holder.mIvBaoming.setOnClickListener(new OnClickListener() { 
				
				@Override
				public void onClick(View arg0) {
					// Uses isFastDoubleClick2 instead of isFastDoubleClick. It asks
					// Business.applyJoinAct to join the activity whose post number is "no".
					if (!Utils.isFastDoubleClick2()) {
						if(!Utils.getUserPermissions(mContext)){
							Utils.showDialogPermission();
						}else{
							if (mActivityHandler != null) {
								String bbsNo = list.get(position).get("no");
								Business.applyJoinAct(mContext, mActivityHandler, bbsNo);
							}
						}
					}
				}
			});
			/*
			 * 帖子转发
			 */
			holder.mLlZhuanfa.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if(!Utils.getUserPermissions(mContext)){
						Utils.showDialogPermission();
					}else{
						if(list.get(position).get("type").toString().equals("5")) {				//分享理财
							Map<String, String> sendMap = new HashMap<String ,String>();
							sendMap.put("applyNo", list.get(position).get("applyNo"));
							Utils.gotoActivity(mContext, ProductDetailActivity.class,false, sendMap);
						} else if(list.get(position).get("type").toString().equals("6")) {		//转发信息
							Map<String, String> sendMap = new HashMap<String ,String>();
							sendMap.put("activityName", "PostDetailActivity");
							sendMap.put("bbsNo", list.get(position).get("forwardNo"));
							Utils.gotoActivity(mContext, PostDetailActivity.class,false, sendMap);
						}
					}
				}
			});
			
			/*
			 * 分享超市或商品
			 */
			holder.mLlShareShopOrGoods.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!Utils.isFastDoubleClick()) {
						Message msg = new Message();
						Map<String, String> sendMap = new HashMap<String ,String>();
						sendMap.put("type", list.get(position).get("type"));
						sendMap.put("shopNo", list.get(position).get("sharedShopNo"));
						sendMap.put("goodsNo", list.get(position).get("sharedGoodsNo"));
						// Code -20 sends the type together with the shared shop and goods numbers,
						// so the activity can tell a shop share from a goods share.
						msg.what = -20;
						msg.obj = sendMap;
						mActivityHandler.sendMessage(msg);
					}
				}
					
			});
			
			
			/*
			 * 点赞
			 */
			holder.mIvLike.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					if (!Utils.isFastDoubleClick()) {
						if(!Utils.getUserPermissions(mContext)){
							Utils.showDialogPermission();
						}else{
							if ("0".equals(list.get(position).get("status"))) {
						         CustomToast.showToast(mContext, "该帖子已被删除", 1000);
						         return;
						    }
							if (mActivityHandler != null) {
								String bbsNo = list.get(position).get("no");
								Message msg = new Message();
								Map<String, String> sendMap = new HashMap<String, String>();
								sendMap.put("bbsNo", bbsNo);
								sendMap.put("position", position + "");
								// Code -30 sends the post number and this row's position, so the
								// activity can update the like state of the matching row.
								msg.what = -30;
								msg.obj = sendMap;
								mActivityHandler.sendMessage(msg);
							}
						}
					}
				}
			});
		} 
		return convertView;
	}
	
	/**
	 * Converts a dip value to pixels for mContext through Utils.dip2px.
	 */
	public int dp(int i){
		return Utils.dip2px(mContext, i);
	}
}

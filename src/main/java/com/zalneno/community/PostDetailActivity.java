/*
 * Shows one community post with its comments, likes and activity sign-ups, and lets the viewer
 * reply, like, sign up, delete, forward the post, or share it to WeChat, Weibo, QQ and Qzone.
 * onCreate gets the post number from intent extras or a passed map, shows a loading dialog and
 * requests the post detail. Every network result comes back as a Message to the single mHandler.
 * On detail success it checks deletion and community permission, starts the like, sign-up, reply
 * and view requests, then parseMap and showData fill the header. A RadioGroup switches the one
 * XListView between the comment adapter, a like-avatar header grid and a sign-up list. The msType
 * string chooses the layout, the labels and the share text.
 */
package com.zalneno.community;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalneno.community.adapter.JoinActListAdapter;
import com.zalneno.community.adapter.PostCommentAdapter;
import com.zalneno.community.adapter.VoicesAdapter;
import com.zalneno.community.common.Business;
import com.zalneno.community.common.Consts;
import com.zalneno.community.common.CustomToast;
import com.zalneno.community.common.MsgTypes;
import com.zalneno.community.common.StringUtils;
import com.zalneno.community.common.Utils;
import com.zalneno.community.entity.Shop;
import com.zalneno.community.finance.personborrow.ProductDetailActivity;
import com.zalneno.community.listeners.BaseUIListener;
import com.zalneno.community.listeners.CanVoiceDialogPlayVoice;
import com.zalneno.community.redenvelope.RedEnvelopeSendListActivity;
import com.zalneno.community.widget.CircleBitmapDisplayer;
import com.zalneno.community.widget.MyEditText;
import com.zalneno.community.widget.XListView;
import com.zalneno.community.widget.XListView.IXListViewListener;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.utils.Utility;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

import de.greenrobot.event.EventBus;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 邻里帖子详细页，收到的评论，也在这里
 */
@SuppressLint("HandlerLeak")
public class PostDetailActivity extends BaseActivity implements IXListViewListener,OnClickListener,
															    IWeiboHandler.Response{
	/**
	 * Set only by parseMap, from the list map or from the detail response. The share buttons, the
	 * forward click and the shop/goods click all read it, so they need parseMap to have run first.
	 */
	private Map<String,String> mPostDetailMap;//传递过来的map数据，邻里帖子对象
	/**
	 * Replaced by each first-page reply response and appended to by each load-more response.
	 * getLastNo and getLastTime take the paging cursor from its last element.
	 */
	private List<Map<String,String>> mLvCommentList = new ArrayList<Map<String,String>>();//listView的数据list
	private DisplayImageOptions options;//头像样式
	/**
	 * Created in setHandler before initMembers runs, because the comment adapter built there keeps
	 * this handler reference.
	 */
	private Handler mHandler;//网络请求返回的地方
	private ImageView mIvHeadImg,mIvHeadCircle,mIvTopMore;//头像、头像阴影、右上角更多标志
	private TextView mTvUserName,mTvSendTime,mTvSendMsgNum,mTvContent,mTvComment;//用户名、发帖时间、评论数量、帖子内容（邻里）、底部评论or询问
	private TextView mTvRemark,mTvContentTitle,mTvTextCounter; //询问发帖不带图中间下面的内容（至北京等），邻里帖子不带图中间上面的内容，评论区右上角的剩余字数
	private TextView mTvZhuanfaName,mTvZhuanfaTitle;//转发帖子所转发的人的名称、帖子
	private ListView mLvBaoming;
	private LinearLayout mLlZhuanfa,moLlVoices;
	private TextView moTvVoices;//语音条数
	private LinearLayout mLlAddIv,mLlComment,mLlBottomComment,mLlBottom,mLlBaoming,mLlGreat;//图片展示动态添加，底部回复整个区域，底部评论or询问，底部栏，报名，点赞
	private XListView mLvComment;//评论列表
	private View mViewWhite,loview;//加载时的白色遮罩、回复时的遮罩
    private Button mBtnReplyOk;//发送回复，评论
    private MyEditText mEtComment;//发表评论内容
    private InputMethodManager inputManager;//回复，键盘收手
    private PostCommentAdapter mPostCommentAdapter;//评论的adapter
    private String mPostNo,mUserNo;//传过来的帖子no，用户no
    /**
     * msReplyTimes holds the comment count as decimal text. updateCommNum changes it by one after
     * each local reply or delete, and the reply-count response overwrites it with the server
     * value.
     */
    private String msReplyTimes,msPhoto,msName,msSendTime,msGreatNum;//评论数量，用户头像，用户名，发布帖子的时间，点赞数
	private String msContent,msType,msShareCar_remark,msHelp_title,msShareCar_time,msShareCar_from,msShareCar_to; // 帖子内容，帖子类型，邻里帖子不带图右上角的文字，邻里帖子不带图中间上面的文字，找车的时间、从哪里、到哪里
	private List<String> msHelp_ImgList;
	private Intent mIntent;
	/**
	 * Incremented once for each post image that finishes loading in newView, so each added
	 * ImageView gets its own id.
	 */
	private int viewId;
	private HashMap<String,String> mItemMap;//帖子详情数据
	/**
	 * Becomes true when the post's community number is in the user's community list. It gates
	 * comments, likes, sign-up, private chat and red-envelope sending for anyone who is not the
	 * post's author. Nothing in this class sets it back to false.
	 */
	private boolean mUserPermissionsFlag;
	private LinearLayout moLlHeaderDetail;//帖子详细内容的头部
	private LinearLayout moLlHeaderViewer;//点赞人头像列表的头部
	private TranslateAnimation translateOut,translateIn;//左右平移动画
	private LinearLayout loNoMoreView;
	private RadioGroup mRgTab;//评论、点赞、报名tab
	private RadioButton mRbGreated,mRbBaoming,mRbComment;//点赞、报名、评论tab
	private ImageView mIvBaoming,mIvZhuanfa,mIvShareShopOrGoods,mIvDelete;//是否报名，转发人的头像，分享的图片，删除
	private Dialog dialog;
	private TextView moTextTitle;
	/**
	 * Holds the "isStart" extra. When it equals "StartActivity", leaving the screen opens
	 * MainFragmentActivity instead of just finishing.
	 */
	private String isStart;//来源页面标记
	private VoicesAdapter moVoiceAdapter;
	private LinearLayout mLlShareShopOrGoods;//分享店铺or商品
	private TextView mTvShareShopOrGoods;//分享的商品or店铺名称
	/**
	 * mProgressLoading covers the detail load, deletion and the general handler flow.
	 * moProgressLoading covers liking and shop/goods lookups and is closed only through
	 * progressDialogFinish.
	 */
	private ProgressDialog mProgressLoading,moProgressLoading;
	/**
	 * Built by the shop/goods click with type, shopNo and goodsNo. It stays in place across the
	 * freeze check, the shop-info lookup and the goods-detail lookup that follow.
	 */
	private Map<String,String> shareShopGoodsMap;//分享的店铺or商品Map
	/**
	 * Shop info kept between the shop-info and goods-detail responses, so the goods screen can
	 * receive both the shop and the goodsNo.
	 */
	private Map<String,String> mShareShopMap;//分享的店铺的具体信息
	private Context mContext;
	private IWXAPI api;//微信分享
	private IWeiboShareAPI  mWeiboShareAPI;//微博分享
	private Tencent mTencent;//QQ分享
	private BaseUIListener mQQShareListener;//QQ分享
	private String mApplyNo;//转发金融产品的申请编号
	private List<Map<String,String>> mGvGreatedDataList = new ArrayList<Map<String,String>>();//点赞的人的Map的List集合
	DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
	.showImageForEmptyUri(R.drawable.bg_img_default)
	.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
	.showImageOnFail(R.drawable.bg_img_default)
	.cacheInMemory(true)
	.cacheOnDisc(true)
	.build();
	
	/**
	 * "1" hides the delete row in the top-right dialog, even for the author.
	 */
	private String isTop;//是否是置顶帖子
	
	/** 注册到微信 */
	private void regToWx() {
		// 通过WXAPIFactory工厂，获取IWXAPI的实例
		api = WXAPIFactory.createWXAPI(mContext, "YOUR_WX_APP_ID", true);
		// 将应用的appId注册到微信
		api.registerApp("YOUR_WX_APP_ID");
	}
	
	/**
	 * The steps run in a fixed order. mContext must be assigned before regToWx, setHandler before
	 * initMembers, and initMembers before getBbsBaseInfo, because parseMap writes to views that
	 * initMembers looks up.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_post_detail);
		// 从启动页进入时为StartActivity
		isStart = this.getIntent().getStringExtra("isStart");
		mContext = this;
		// The Weibo API is created and registered here so the share dialog and onNewIntent can use
		// it later.
		mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(mContext, "YOUR_WEIBO_APP_KEY");
		mWeiboShareAPI.registerApp();
		// The QQ listener is shared by shareToQQ, shareToQzone and onActivityResult, so all QQ
		// results go to one callback.
		mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", this.getApplicationContext());
		mQQShareListener = new BaseUIListener(mContext);
		regToWx();
		
		 // Avatar options: a default photo while loading, on an empty URI and on failure, drawn as
		 // a circle by CircleBitmapDisplayer.
		 options = new DisplayImageOptions.Builder()
	        .showImageForEmptyUri(R.drawable.default_photo)
	        .showImageOnLoading(R.drawable.default_photo)
	        .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
	        .showImageOnFail(R.drawable.default_photo)
	        .cacheInMemory(true)
	        .displayer(new CircleBitmapDisplayer())
	        .cacheOnDisc(true)
	        .build();
		// 保存logo图片至sdcard
		if(!Utils.isFileExists(Consts.SD_CARD_FOLDER_PATH+"/"+"share_logo.png")){
			// QQ and Qzone sharing point at this PNG file by path, so it is written once whenever
			// it is missing.
			setNativeLogoImgUrl();
		}
		setHandler();//请求网络返回信息的方法
		mIntent = getIntent();
		initMembers();//初始化成员
		getLocalData();//得到传递过来的数据
		getBbsBaseInfo();//根据来源页面取得帖子信息
		// The handler dismisses this dialog when the detail response arrives, or when any other
		// result code outside its short exempt list arrives.
		mProgressLoading = ProgressDialog.show(this, null, "数据加载中请稍等...");
		// Only the post number is sent. All other header data is rebuilt from the response through
		// parseMap and showData.
		Business.getPostDetail(this, mHandler, mPostNo);
		setEventListeners();
	}
	
	@Override
    protected void onStart() {
	   super.onStart();
	   // cancelAll clears every notification this app has posted, each time the screen becomes
	   // visible.
	   NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
	   if(nm != null){
		   nm.cancelAll();
	   }
    }
	@Override
	protected void onStop() {
		// Stops any voice clip that is playing when the screen is hidden. The adapter exists only
		// if the post had voices.
		if(moVoiceAdapter != null){
			moVoiceAdapter.stopPlaying();
		}
		super.onStop();
	}
	@Override
	protected void onDestroy() {
		// The voice adapter is released first, then WeChat is unregistered, then a leftover like
		// or shop progress dialog is closed.
		if(moVoiceAdapter != null){
			moVoiceAdapter.onDestroy();
		}
		super.onDestroy();
		// 从微信注销
        api.unregisterApp();
		progressDialogFinish();
	}
	
	
	@Override
	public boolean onTouchEvent(MotionEvent pEvent) {
		// A touch that reaches the activity hides the soft keyboard and clears focus from the
		// comment box. If nothing has focus, getCurrentFocus returns null, the call throws, and
		// the catch returns false.
		try {
			InputMethodManager loInputMgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			boolean isHide = loInputMgr.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), 0);
			if(isHide){
				mEtComment.clearFocus();
			}
			return isHide;
			
		} catch (Exception e) {
			return false;
		}
	}
	
	/*
	 * 根据来源页面取得帖子编号等信息
	 */
	private void getBbsBaseInfo(){
		// Message-centre, chat and forwarded-post launches carry only bbsNo, and only the
		// message-centre launch adds userNo. Any other launch passes a full post map that is
		// parsed at once, so the header can be filled before the detail request returns.
		if ("ReplyActivity".equals(mIntent.getStringExtra("activityName"))) {
			//从消息中心过来，评论、赞、邀请报名
			mPostNo = mIntent.getStringExtra("bbsNo");
			mUserNo = mIntent.getStringExtra("userNo");
			
		} else if ("ChatActivity".equals(mIntent.getStringExtra("activityName"))) {
			//从聊天过来
			mPostNo = mIntent.getStringExtra("bbsNo");
			
		} else if ("PostDetailActivity".equals(mIntent.getStringExtra("activityName"))) {
			//从转发的帖子过来
			mPostNo = mIntent.getStringExtra("bbsNo");
			
		} else {
			//从列表点进来，把数据解析一下
			parseMap(mItemMap);
		}
	}
	
	/*
	 * 获取Map数据
	 */
	private void getLocalData(){
		//得到的数据，都是Map
		mItemMap = (HashMap<String, String>) mIntent.getSerializableExtra("map");
		
	}
	
	/*
	 * 初始化成员，findviewById,listview加上头部、适配器
	 */
	private void initMembers() {
		mViewWhite = findViewById(R.id.postDetail_view_white);
		loview = findViewById(R.id.dialog_reply_view_up);
		inputManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		
		// 评论列表
		mLvComment = (XListView) findViewById(R.id.postDetail_lv_comment);
       loNoMoreView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.view_nomore_white, null);
		// 帖子头信息
		moLlHeaderDetail = (LinearLayout) getLayoutInflater().inflate(R.layout.header_post_detail, null);
		// 将动态添加的头放在一个大的布局里
		moLlHeaderViewer = new LinearLayout(this);
		moLlHeaderViewer.setOrientation(LinearLayout.VERTICAL);
		AbsListView.LayoutParams loLayoutParams = new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
		moLlHeaderViewer.setLayoutParams(loLayoutParams);
		//请求页面头信息
		mLvComment.addHeaderView(moLlHeaderDetail);
		
		mIvHeadImg = (ImageView) moLlHeaderDetail.findViewById(R.id.postDetail_iv_headImg);
		mIvHeadCircle = (ImageView) findViewById(R.id.postDetail_iv_headImg_circle);
		mTvUserName = (TextView) findViewById(R.id.postDetail_tv_name);
		mTvSendTime = (TextView) moLlHeaderDetail.findViewById(R.id.postDetail_tv_sendTime);
		mTvSendMsgNum = (TextView) moLlHeaderDetail.findViewById(R.id.postDetail_tv_sendMsgNum);
		mTvContent = (TextView) moLlHeaderDetail.findViewById(R.id.postDetail_tv_content);
		mTvRemark = (TextView) moLlHeaderDetail.findViewById(R.id.postDetail_tv_findcarMark);
		mTvContentTitle = (TextView) moLlHeaderDetail.findViewById(R.id.postDetail_tv_content_title);
		mLlAddIv = (LinearLayout) moLlHeaderDetail.findViewById(R.id.postDetail_ll_addImageView);
		
		mRgTab = (RadioGroup) moLlHeaderDetail.findViewById(R.id.postDetail_rl_tab);
		mRbGreated = (RadioButton) moLlHeaderDetail.findViewById(R.id.postDetail_rb_viewer);
		mRbBaoming = (RadioButton) moLlHeaderDetail.findViewById(R.id.postDetail_rb_baoming);
		mIvBaoming = (ImageView) moLlHeaderDetail.findViewById(R.id.post_detail_iv_baoming);
		mLvBaoming = (ListView) moLlHeaderDetail.findViewById(R.id.post_detail_header_lv);
		mRbComment = (RadioButton) moLlHeaderDetail.findViewById(R.id.postDetail_rb_comment);
		mLlZhuanfa = (LinearLayout) moLlHeaderDetail.findViewById(R.id.post_detail_ll_zhuanfa);
		mIvZhuanfa = (ImageView) moLlHeaderDetail.findViewById(R.id.post_detail_iv_head);
		mTvZhuanfaName = (TextView) moLlHeaderDetail.findViewById(R.id.post_detail_tv_name);
		mTvZhuanfaTitle = (TextView) moLlHeaderDetail.findViewById(R.id.post_detail_tv_title);
		mLlShareShopOrGoods = (LinearLayout) findViewById(R.id.item_neighbor_ll_share_shop_or_goods);
		mIvShareShopOrGoods = (ImageView) findViewById(R.id.item_neighbor_iv_share_shop_or_goods);
		mTvShareShopOrGoods = (TextView) findViewById(R.id.item_neighbor_tv_share_shop_or_goods);
		
		moLlVoices = (LinearLayout) moLlHeaderDetail.findViewById(R.id.post_detail_ll_voices);
		moTvVoices = (TextView) moLlHeaderDetail.findViewById(R.id.post_detail_tv_voices);
		moVoiceAdapter = null;
		
		// 底部评论区
		mLlBottomComment = (LinearLayout) findViewById(R.id.post_detail_ll_pinglun);
		mTvComment = (TextView) findViewById(R.id.postDetail_tv_comment);
		mLlComment = (LinearLayout) findViewById(R.id.dialog_reply_ll_bottom);
		mBtnReplyOk = (Button) findViewById(R.id.dialog_reply_btn_ok);
		mEtComment = (MyEditText) findViewById(R.id.dialog_reply_et_text);
		mTvTextCounter = (TextView) findViewById(R.id.dialog_reply_tv_limit);
		moTextTitle = (TextView) findViewById(R.id.post_detail_tv_title);
		mLlBottom = (LinearLayout) findViewById(R.id.post_detail_ll_bottom);
		mLlBottom.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// 截断事件
			}
		});
		
		mLlBaoming = (LinearLayout) findViewById(R.id.post_detail_ll_baoming);
		mLlGreat = (LinearLayout) findViewById(R.id.post_detail_ll_great);
		
		 mLvComment.setVisibility(View.VISIBLE);
       mPostCommentAdapter = new PostCommentAdapter(this,mLvCommentList,mHandler,mLvComment,mUserNo,mLlComment);
       mLvComment.setAdapter(mPostCommentAdapter);
       
       translateOut = new TranslateAnimation(0f, -Utils.dip2px(this, 60), 0f, 0f); 
       translateIn = new TranslateAnimation(-Utils.dip2px(this, 60), 0f, 0f, 0f);
       translateOut.setDuration(300);
       translateOut.setFillAfter(true);
       translateIn.setDuration(300);
       translateIn.setFillAfter(true);
       
       mIvTopMore = (ImageView) findViewById(R.id.post_detail_iv_more);
       mIvDelete = (ImageView) findViewById(R.id.post_detail_iv_delete);
	}
	
	/*
	 * 专门处理传过来的Map
	 */
	private void parseMap(Map<String,String> pmData){
		// Copies the post map into fields and branches on msType to set up the type-specific
		// header views. It runs once for a list launch and again with the server map after the
		// detail succeeds.
		mPostDetailMap = pmData;
		mPostNo = pmData.get("no");
		mUserNo = pmData.get("userNo");
		
		isTop = pmData.get("isTop");
		
		// A post the user has already liked hides the like bar.
		String greated = pmData.get("greated");
		if("true".equals(greated)){
			mLlGreat.setVisibility(View.GONE);
		}
		
		// Comparing the session user number with the author number decides whether the delete icon
		// shows.
		String sessionUserNo = Utils.getUserNo(this.getBaseContext());
		// 自己的帖子显示删除按钮
		if(sessionUserNo.equals(mUserNo)){
			mIvDelete.setVisibility(View.VISIBLE);
		}
		// 用户头像
		msPhoto = pmData.get("userImg");
		// 用户名
		msName = pmData.get("nickName");
		// 发布帖子的时间
		msSendTime = pmData.get("time");
		// 点赞数量
		msGreatNum = pmData.get("greatNum");
		// 评论数量
		msReplyTimes = pmData.get("replyCount");
		// 帖子文字内容
		msContent = pmData.get("content");
		// 帖子类型
		msType = pmData.get("type");
		// 根据不同类型，判断不同的传来的Map数据
		if(String.valueOf(1).equals(msType) || String.valueOf(2).equals(msType)){
			// 拼车
			// 找车的时间
			msShareCar_time = pmData.get("startTime");
			// 找车的地方
			msShareCar_from = pmData.get("startPoint");
			// 找车的目标地点
			msShareCar_to = pmData.get("endPoint");
			
			// For the two route types, "1" gets the remark 找车主 and "2" gets 找乘客. showData and the
			// share texts use the same mapping.
			if(msType.equals("1")){
				msShareCar_remark = "找车主";
			}else {
				msShareCar_remark = "找乘客";
			}
		}else if(String.valueOf(0).equals(msType) || String.valueOf(7).equals(msType)){
			// 邻里帖子
			msHelp_ImgList = new ArrayList<String>();
			// 邻里帖子，标题的意思
			msHelp_title = pmData.get("title");
			msHelp_ImgList.clear();
			// Reads image1 through image8 and skips any missing key, so gaps in the numbering do
			// not cut the list short. For example, image1, image2 and image5 give three images.
			for(int i = 1;i <= 8;i ++){
				if(pmData.get("image"+i) != null){
					String lsImg = pmData.get("image"+i);
					if(lsImg == null){
						break;
					}
					msHelp_ImgList.add(lsImg);
				}
			}
			
		}else if(String.valueOf(4).equals(msType)){
			// 活动
			msHelp_ImgList = new ArrayList<String>();
			msHelp_ImgList.clear();
			for(int i = 1;i <= 8;i ++){
				if(pmData.get("image"+i) != null){
					String lsImg = pmData.get("image"+i);
					if(lsImg == null){
						break;
					}
					msHelp_ImgList.add(lsImg);
				}
			}
			// 活动类别
			String actType = pmData.get("title");
			if(actType == null){
				actType = "";
			}
			// 开始时间
			String actStartTime = pmData.get("startTime");
			if(TextUtils.isEmpty(actStartTime)){
				actStartTime = "";
			}
			// 结束时间
			String actEndTime = pmData.get("endPoint");
			if(TextUtils.isEmpty(actEndTime)){
				actEndTime = "";
			}
			// 活动地点
			String actAddress = pmData.get("startPoint");
			if(actAddress == null){
				actAddress = "";
			}
			 
			// A sign-up limit that is empty, "-1" or "0" means no cap. Then the title leaves out
			// the headcount line and the sign-up tab stays hidden.
			String limit = pmData.get("limitSignup");
			if(TextUtils.isEmpty(limit) || "-1".equals(limit) || "0".equals(limit)){
				msHelp_title = "活动类别: " + actType + "\n开始时间: " + actStartTime + "\n结束时间: " + actEndTime + "\n活动地点: " + actAddress;
			} else {
				msHelp_title = "活动类别: " + actType + "\n开始时间: " + actStartTime + "\n结束时间: " + actEndTime + "\n活动人数: " + limit + "\n活动地点: " + actAddress;
				String current = pmData.get("alreadySignup");
				if(TextUtils.isEmpty(current)){
					current = "0";
				}
				mRbBaoming.setText("报名" + current);
				mRbBaoming.setVisibility(View.VISIBLE);
				
				if(TextUtils.isEmpty(limit) || TextUtils.isEmpty(current)){
					// 每个人都可以，没有人数限制
				} else {
					// With a numeric cap, the counts decide the badge. For example, limit "20"
					// with alreadySignup "20" shows the full image and hides the sign-up bar. With
					// "12", the isEnter flag picks between already signed up and still open.
					int amountNum = Integer.parseInt(limit);
					int currentNum = Integer.parseInt(current);
					if(currentNum < amountNum){
						if("1".equals(pmData.get("isEnter"))){
							mIvBaoming.setImageResource(R.drawable.detail_already_baoming);
							mLlBaoming.setVisibility(View.GONE);
						} else {
							mIvBaoming.setImageResource(R.drawable.kong);
							mLlBaoming.setVisibility(View.VISIBLE);
						}
					} else {
						mIvBaoming.setImageResource(R.drawable.detail_act_limit_full);
						mLlBaoming.setVisibility(View.GONE);
					}
					mIvBaoming.setVisibility(View.VISIBLE);
				}
			}
			// 备注文字
			msShareCar_remark = "活动";
			
		} else if (String.valueOf(5).equals(msType)){
			// 转发金融
			msHelp_title = pmData.get("title");
			// For this forward type, the forwarded author's avatar, number and text come from the
			// loan-related keys, and applyNo is kept for the forward click.
			String headPath = pmData.get("loanUserImg");
			String name = pmData.get("loanUserNo");
			String title = pmData.get("loanContent");
			mApplyNo = pmData.get("applyNo");
			ImageLoader.getInstance().displayImage(Utils.getImgUrlByType(Consts.RESOURCES_URL+headPath, 2) , mIvZhuanfa, options);
			mTvZhuanfaName.setText("@" + name);
			mTvZhuanfaTitle.setText(title+"");
			
		} else if(String.valueOf(6).equals(msType)){
			// 转发人气帖
			
			// 关键字
			msHelp_title = pmData.get("title");
			// 转发的title
			String title = pmData.get("forwardTitle");
			// 转发的内容
			String content = pmData.get("forwardContent");
			// 转发人的昵称
			String name = pmData.get("forwardNickName");
			// 转发人的头像
			String head = pmData.get("forwardUserImg");
			
			// The forwarded title is wrapped in # marks and the content is appended to it. For
			// example, title "A" and content "B" show as "#A#B". Either part is skipped if empty.
			if(!TextUtils.isEmpty(title)){
				mTvZhuanfaTitle.setText("#" + title + "#");
			}
			if(!TextUtils.isEmpty(content)){
				mTvZhuanfaTitle.setText(mTvZhuanfaTitle.getText().toString() + content);
			}
			if(!TextUtils.isEmpty(name)){
				mTvZhuanfaName.setText(name);
			}
			ImageLoader.getInstance().displayImage(Utils.getImgUrlByType(Consts.RESOURCES_URL+head, 2) , mIvZhuanfa, options);
			
		} else if (String.valueOf(11).equals(msType) || String.valueOf(12).equals(msType)){
			// 分享店铺or商品
			String imageUrl = pmData.get("startPoint");
			// For the shop and goods types, the picture path is read from startPoint. The name
			// comes from title for type "11" and from endPoint otherwise.
			ImageLoader.getInstance().displayImage(Utils.getImgUrlByType(Consts.RESOURCES_URL+imageUrl, 0) , mIvShareShopOrGoods, new DisplayImageOptions.Builder()
            .showImageForEmptyUri(R.drawable.bg_img_default)
            .showImageOnLoading(R.drawable.bg_img_default)
            .showImageOnFail(R.drawable.bg_img_default)
            .cacheInMemory(true)
            .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
            .cacheOnDisc(true)
            .build());
			String str;
			if("11".equals(msType)){
				str = pmData.get("title");
			} else {
				str = pmData.get("endPoint");
			}
			if(!TextUtils.isEmpty(str)){
				mTvShareShopOrGoods.setText(str);
			}
		}
	}
	
	/*
	 * 头部展示数据
	 */
	private void showData(){
		// Writes the fields filled by parseMap into the header. It is called only after a
		// successful detail response, so list-launch data is drawn only after the server confirms
		// the post.
		if(msPhoto != null){
			// 头像
			ImageLoader.getInstance().displayImage(Utils.getImgUrlByType(Consts.RESOURCES_URL+msPhoto, 2), mIvHeadImg , options);
		}
		// 用户名
		mTvUserName.setText(msName);
		// 帖子的发布时间
		mTvSendTime.setText(Utils.getDatebefore2(msSendTime));
		// 评论数量
		mTvSendMsgNum.setText(msReplyTimes);
		// 点赞
		mRbGreated.setText("点赞" + msGreatNum);
		
		// 不同类型，在此不同的处理
		if(String.valueOf(1).equals(msType) || String.valueOf(2).equals(msType)){
			// 拼车
			moTextTitle.setText(getResources().getString(R.string.sharecar_detail));
			// Route posts show no image strip and list the start point, end point and time in the
			// title area, with the remark badge visible.
			mRbComment.setText("询问" + msReplyTimes);
			
			mLlAddIv.setVisibility(View.GONE);
			
			mTvContentTitle.setText("起点:" + msShareCar_from + "\n终点:" + msShareCar_to + "\n时间:" + msShareCar_time);
			mTvContentTitle.setTextColor(Color.parseColor("#0e0e0e"));
			mTvContent.setText(msContent);
			mTvRemark.setVisibility(View.VISIBLE);
			mTvRemark.setText(msShareCar_remark);
			// mLlAddIv was set GONE just above and ends INVISIBLE, because the second call wins.
			mLlAddIv.setVisibility(View.INVISIBLE);
			mTvComment.setText("询问");
		}else if(String.valueOf(0).equals(msType) || String.valueOf(7).equals(msType)){
			// 邻里帖子、分享
			if( String.valueOf(0).equals(msType)){
				moTextTitle.setText(getResources().getString(R.string.post_detail));
			} else {
				moTextTitle.setText("分享详情");
			}
			
			mTvContentTitle.setText(msHelp_title);
			// Rich text goes through Utils.strToWeb and then Html.fromHtml, so the content is
			// rendered as HTML, not shown as plain text.
			mTvContent.setText(Html.fromHtml(Utils.strToWeb(msContent)));
			mTvRemark.setVisibility(View.GONE);
			// Old images are removed before rebuilding, so a second showData call does not
			// duplicate them. newView adds images only when each one finishes loading.
			mLlAddIv.removeAllViews();
			for(int i = 0;i < msHelp_ImgList.size();i ++){
				newView(mLlAddIv, (ArrayList<String>) msHelp_ImgList, i);
			}
			mRbComment.setText("评论" + msReplyTimes);
			mTvComment.setText("评论");
		}else if (String.valueOf(4).equals(msType)){
			// 活动
			moTextTitle.setText("活动详情");
			mRbComment.setText("询问" + msReplyTimes);
			mTvContentTitle.setText(msHelp_title);
			mTvContentTitle.setTextColor(Color.parseColor("#0e0e0e"));
			mTvComment.setText("询问");
			mTvContent.setText(msContent);
			mTvRemark.setVisibility(View.VISIBLE);
			mTvRemark.setText(msShareCar_remark);
			mLlAddIv.removeAllViews();
			for(int i = 0;i < msHelp_ImgList.size();i ++){
				newView(mLlAddIv, (ArrayList<String>) msHelp_ImgList, i);
			}
		} else if (String.valueOf(5).equals(msType)){
			// 转发金融产品
			moTextTitle.setText("转发帖");
			// Both forward types show the forward box, which the click handler uses to open the
			// forwarded product or post.
			mLlZhuanfa.setVisibility(View.VISIBLE);
			mTvContentTitle.setText(msHelp_title);
			mTvContent.setText(Html.fromHtml(Utils.strToWeb(msContent)));
			mTvRemark.setVisibility(View.GONE);
			mLlAddIv.removeAllViews();
			mRbComment.setText("评论" + msReplyTimes);
			mTvComment.setText("评论");
		} else if(String.valueOf(6).equals(msType)){
			// 转发帖子
			moTextTitle.setText("转发帖");
			mLlZhuanfa.setVisibility(View.VISIBLE);
			mTvContentTitle.setText(msHelp_title);
			mTvContent.setText(Html.fromHtml(Utils.strToWeb(msContent)));
			mTvRemark.setVisibility(View.GONE);
			mLlAddIv.removeAllViews();
			
			mRbComment.setText("评论" + msReplyTimes);
			mTvComment.setText("评论");
			
		} else if (String.valueOf(11).equals(msType) || String.valueOf(12).equals(msType)){
			// 分享店铺or商品
			mLlShareShopOrGoods.setVisibility(View.VISIBLE);
			// Shop and goods shares hide the title line. The content line is hidden when the text
			// is empty and shown otherwise.
			mTvContentTitle.setVisibility(View.GONE);
			if(String.valueOf(11).equals(msType)){
				moTextTitle.setText("商品分享详情");
			} else {
				moTextTitle.setText("店铺分享详情");
			}
			String contentStr = msContent;
			if(TextUtils.isEmpty(contentStr)){
				mTvContent.setVisibility(View.GONE);
			} else {
				mTvContent.setVisibility(View.VISIBLE);
				mTvContent.setText(contentStr);
			}
			mTvRemark.setVisibility(View.GONE);
			mLlAddIv.removeAllViews();
			
			mRbComment.setText("评论" + msReplyTimes);
			mTvComment.setText("评论");
		}
	}

	/*
	 * handler网络请求返回地方
	 */
	@SuppressLint("HandlerLeak")
	private void setHandler() {
		// One handler receives every Business callback and every dialog result for this screen.
		// The dialog results are 9999 to confirm deletion, -1 and -11 to leave, 1 to abandon a
		// reply, and -20, which the shop/goods click sends to itself.
		mHandler = new Handler() {
			
			@SuppressWarnings("unchecked")
			@Override
			public void handleMessage(Message poMsg) {
				// 分享的商品、店铺相关的消息不关闭加载框
				if(-20 != poMsg.what
						&& 2131 != poMsg.what
						&& 2132 != poMsg.what
						&& 520 != poMsg.what
							&& 521 != poMsg.what
							&& 1007 != poMsg.what
							&& 1008 != poMsg.what){
					// The shop/goods chain and the codes listed above keep the main loading dialog
					// open across their multi-step requests. Every other message closes it before
					// the switch runs.
					if(mProgressLoading != null && mProgressLoading.isShowing()){
						mProgressLoading.dismiss();
					}
				}
				
				switch (poMsg.what) {
				// Confirmation from the delete dialog. It shows a deleting dialog, which the
				// delete result's message then closes.
				case 9999:
					// 确认删除帖子
					mProgressLoading = ProgressDialog.show(PostDetailActivity.this, null, "正在删除...");
					Business.deleteMyPostByNo(PostDetailActivity.this, mHandler, mPostNo);
					break;
				case -1:
					if("StartActivity".equals(isStart)){
						Utils.gotoActivity(PostDetailActivity.this, MainFragmentActivity.class, true, null);
					}else {
						finish();
					}
					break;
				// Same as -1, but it first sets the global deletion flag so other screens can see
				// the post is gone.
				case -11:
					MyApplication.isDeletePostFlag = true;
					if("StartActivity".equals(isStart)){
						Utils.gotoActivity(PostDetailActivity.this, MainFragmentActivity.class, true, null);
					}else {
						finish();
					}
					break;
				case MsgTypes.GET_NEW_POST_REPLIES_SUCCESS:
					//评论列表刷新完成
					onLoadComplete(getCurrentTime());
					// Each page-one refresh also asks for the fresh comment total, which arrives
					// as GET_REPLY_COUNT_SUCCESS.
					Business.getReplyCount(PostDetailActivity.this, mHandler, mPostNo);
				    
					// The list is always replaced, but the adapter is fed only while the comment
					// tab is checked. Otherwise the like grid or sign-up list stays on screen.
					mLvCommentList = (List<Map<String, String>>) poMsg.obj;
					if(mRbComment.isChecked()){
						mPostCommentAdapter.setData(mLvCommentList);
						// A full page of 10 allows loading more. Fewer means the end: for example,
						// 7 replies turn load-more off and show the no-more footer once, after
						// removing any old one.
						if(mLvCommentList.size() == getLimit()){
							//满一页时允许加载更多
							mLvComment.setPullLoadEnable(true);
							mLvComment.removeFooterView(loNoMoreView);
						}else {
							//没有更多数据
							mLvComment.setPullLoadEnable(false);
							mLvComment.removeFooterView(loNoMoreView);
							mLvComment.addFooterView(loNoMoreView);
						}
					}
					break;
				case MsgTypes.GET_NEW_POST_REPLIES_FAILED:
					Utils.alertInfoDialog(PostDetailActivity.this, null, (String) poMsg.obj, 0);
					break;
				// The send button was disabled when the request started and is enabled again on
				// success and on failure. Page one is reloaded, the local count goes up by one,
				// and a post_onrefresh broadcast lets other screens update their copy.
				case MsgTypes.REPLY_TO_POST_SUCCESS: // 回复原帖成功
					mBtnReplyOk.setEnabled(true);
					replyComplete("回复原帖成功！");
					Business.getPostReplies(PostDetailActivity.this, mHandler, mPostNo, "", "", getLimit());
					updateCommNum(1);
					
					Intent il_onrefresh1 = new Intent();
					il_onrefresh1.setAction("post_onrefresh");
					il_onrefresh1.putExtra("type", "comment");
					il_onrefresh1.putExtra("no", mPostNo);
					sendBroadcast(il_onrefresh1);
					
					break;
				case MsgTypes.REPLY_TO_POST_FAILED: // 回复原帖失败
					mBtnReplyOk.setEnabled(true);
					Toast.makeText(PostDetailActivity.this, "评论失败！", 2000).show();
					Utils.alertInfoDialog(PostDetailActivity.this, null, (String) poMsg.obj, 0);
					break;
				case MsgTypes.REPLY_TO_REPLY_SUCCESS: // 回复评论成功
					mBtnReplyOk.setEnabled(true);
					Business.getPostReplies(PostDetailActivity.this, mHandler, mPostNo, "", "", getLimit());
					replyComplete("回复评论成功!");
					updateCommNum(1);
					
					Intent il_onrefresh2 = new Intent();
					il_onrefresh2.setAction("post_onrefresh");
					il_onrefresh2.putExtra("type", "comment");
					il_onrefresh2.putExtra("no", mPostNo);
					sendBroadcast(il_onrefresh2);
					
					break;
				case MsgTypes.REPLY_TO_REPLY_FAILED: // 回复评论失败
					mBtnReplyOk.setEnabled(true);
					Toast.makeText(PostDetailActivity.this, "评论失败！", 2000).show();
					Utils.alertInfoDialog(PostDetailActivity.this, null, (String) poMsg.obj, 0);
					break;
				case MsgTypes.GET_POST_DETAIL_SUCCESS:
					//得到帖子详情成功
					mItemMap = (HashMap<String, String>) poMsg.obj;
					// A response with no and userNo both "0", or with status "0", counts as
					// deleted. The alert then sends -1 back to this handler to leave the screen.
					if(mItemMap != null){
						String no = mItemMap.get("no");
						String userNo = mItemMap.get("userNo");
						String status = mItemMap.get("status");
						if("0".equals(userNo) && "0".equals(no)){
							Utils.alertInfoDialog(PostDetailActivity.this, mHandler, "该帖子已被删除", -1);
							return ;
						}else if("0".equals(status)){
							Utils.alertInfoDialog(PostDetailActivity.this, mHandler, "该帖子已被删除", -1);
							return ;
						}else{
							// The author's community number is compared with each entry of the
							// user's comma-separated list. For example, "3,7,12" with commNo "7"
							// grants permission. A null list becomes empty first so split does not
							// throw.
							String postCommNo = mItemMap.get("commNo");
							
							Utils.getCommNo(PostDetailActivity.this.getBaseContext());
							
							String allComms = Utils.getAllCommNos(mContext);
							if(TextUtils.isEmpty(allComms)){
								allComms = "";
							}
							String[] allCommsArr = allComms.split(",");
							for(int i = 0; i < allCommsArr.length ; i ++){
								String strNo = allCommsArr[i];
								if(strNo.equals(postCommNo)){
									mUserPermissionsFlag = true;
									break;
								}
							}
							
							// The adapter and the like, sign-up and reply requests must see the
							// permission result, so it is computed before they start.
							mPostCommentAdapter.setUserPermissionsFlag(mUserPermissionsFlag);
							Business.getPostGreatList(PostDetailActivity.this, mHandler, mPostNo);
							Business.getJoinActPeopleList(PostDetailActivity.this, mHandler, mPostNo);
							Business.getPostReplies(PostDetailActivity.this, mHandler, mPostNo, "", "", getLimit());
							Business.viewPost(PostDetailActivity.this, mHandler, Utils.getUserNo(PostDetailActivity.this), mPostNo);
							// Voices are read from the same response map before parseMap and
							// showData redraw the header, and only then is the white cover
							// removed.
							setVoices(mItemMap);
							
							parseMap((Map<String, String>) poMsg.obj);
							showData();
							mViewWhite.setVisibility(View.GONE);
						}
					}
					break;
				case MsgTypes.GET_POST_DETAIL_FAILED:	//获取帖子详情失败
					// Only the exact deletion message routes to -11, which also sets the global
					// deletion flag. Any other failure routes to -1 and just leaves.
					if("该帖子已被删除".equals((String) poMsg.obj)){
						Utils.alertInfoDialog(PostDetailActivity.this, mHandler, (String) poMsg.obj, -11);
					} else {
						Utils.alertInfoDialog(PostDetailActivity.this, mHandler, (String) poMsg.obj, -1);
					}
					break;
				case MsgTypes.DELETE_MY_POST_SUCCESS: // 删除帖子成功
					CustomToast.showToast(PostDetailActivity.this, "删除成功", 1000);
					MyApplication.isDeletePostFlag = true;
					finish();
					break;
				case MsgTypes.DELETE_MY_POST_FAIL: // 删除帖子失败
					CustomToast.showToast(PostDetailActivity.this, (String) poMsg.obj, 1000);
					break;
				case MsgTypes.DELETE_REPLY_SUCCESS: // 删除评论成功
					// Removes the row the adapter recorded for deletion, lowers the count by one
					// and broadcasts comment_del so other screens can update their copy.
					mPostCommentAdapter.deleteRefresh(mPostCommentAdapter.getDeletePosition());
					mPostCommentAdapter.notifyDataSetChanged();
					Toast.makeText(PostDetailActivity.this, "删除成功", 2000).show();
					updateCommNum(-1);
					Intent il_onrefresh11 = new Intent();
					il_onrefresh11.setAction("post_onrefresh");
					il_onrefresh11.putExtra("type", "comment_del");
					il_onrefresh11.putExtra("no", mPostNo);
					sendBroadcast(il_onrefresh11);
					break;
				case MsgTypes.DELETE_REPLY_FAILED: // 删除评论失败
					Toast.makeText(PostDetailActivity.this, "删除失败！", 2000).show();
					Utils.alertInfoDialog(PostDetailActivity.this, null, (String) poMsg.obj, 0);
					break;
				case MsgTypes.GET_HISTORY_POST_REPLIES_SUCCESS:
					//加载更多评论完成
					mLvComment.stopLoadMore();
					// Older replies are appended to the current list, not used to replace it.
					mLvCommentList.addAll((List<Map<String, String>>) poMsg.obj);
					if(mRbComment.isChecked()){
						mPostCommentAdapter.setData(mLvCommentList);
						// More pages are allowed only if the total is a multiple of 10 and this
						// batch was not empty. For example, 10 plus 10 makes 20 and loading
						// continues, while 10 plus 3 makes 13 and loading stops.
						boolean flag = (mLvCommentList.size() % getLimit() == 0);//是否加载更多
	                    
						boolean flag2 = (((List<Map<String, String>>) poMsg.obj).size() > 0);
						
						if(flag && flag2){
							//满一页时允许加载更多
							mLvComment.setPullLoadEnable(true);
							mLvComment.removeFooterView(loNoMoreView);
						}else {
							//没有更多数据
							mLvComment.setPullLoadEnable(false);
							mLvComment.addFooterView(loNoMoreView);
						}
					}
					break;

				// Result of the abandon-reply confirm shown by onKeyDown. It hides the keyboard,
				// clears the text, and closes the reply panel and its cover.
				case 1: // 放弃回复
					try {
						inputManager.hideSoftInputFromWindow(PostDetailActivity.this.getCurrentFocus().getWindowToken(),
								InputMethodManager.HIDE_NOT_ALWAYS);
					} catch (Exception e) {
						e.printStackTrace();
					}
					mEtComment.setText("");
					mLlComment.setVisibility(View.GONE);
					loview.setVisibility(View.GONE);
					break;
				case MsgTypes.GET_HISTORY_POST_REPLIES_FAILED:
					Utils.alertInfoDialog(PostDetailActivity.this, null, poMsg.obj.toString(), 0);
					break;
				case MsgTypes.GET_REPLY_COUNT_SUCCESS:
					//刷新最新的评论个数
					msReplyTimes = ((Map<String, Object>) poMsg.obj).get("listCount") == null ? msReplyTimes : ((String) ((Map<String, Object>) poMsg.obj).get("listCount")).toString();
					if(!String.valueOf(0).equals(msType) && !String.valueOf(7).equals(msType) && !String.valueOf(11).equals(msType) && !String.valueOf(12).equals(msType)){
						mRbComment.setText("询问" + msReplyTimes);
					} else {
						mRbComment.setText("评论" + msReplyTimes);
					}
					mTvSendMsgNum.setText(msReplyTimes);
					break;
				// After a sign-up the badge switches to already signed up and the bar hides.
				// onRefresh reloads comments, likes and the sign-up list so the count shows the
				// new entry.
				case MsgTypes.APPLY_JOIN_ACT_SUCCESS:
					CustomToast.showToast(PostDetailActivity.this, "报名成功", 1000);
					mIvBaoming.setImageResource(R.drawable.detail_already_baoming);
					mLlBaoming.setVisibility(View.GONE);
					onRefresh();
					Intent il_onrefresh_baoming = new Intent();
					il_onrefresh_baoming.setAction("post_onrefresh");
					il_onrefresh_baoming.putExtra("type", "baoming");
					il_onrefresh_baoming.putExtra("no", mPostNo);
					sendBroadcast(il_onrefresh_baoming);
					break;
				case MsgTypes.APPLY_JOIN_ACT_FAIL:
					CustomToast.showToast(PostDetailActivity.this, poMsg.obj.toString(), 1000);
					onRefresh();
					break;
				case MsgTypes.GET_JOIN_ACT_LIST_SUCCESS:
					Map<String,Object> loDataMap = (Map<String, Object>) poMsg.obj;
					String count = (String) loDataMap.get("count");
					if(!TextUtils.isEmpty(count)){
						mRbBaoming.setText("报名" + count);
					}
					// The sign-up ListView sits inside the list header, so its height is set to 70
					// dp per entry to show every row without its own scrolling. For example, 3
					// entries give 210 dp.
					ArrayList<Map<String, String>> dataList = (ArrayList<Map<String, String>>) loDataMap.get("activitySignUpVOs");
					mLvBaoming.setAdapter(new JoinActListAdapter(PostDetailActivity.this, dataList, mUserPermissionsFlag));
					if(dataList != null){
						ViewGroup.LayoutParams params = mLvBaoming.getLayoutParams();
						params.height = dataList.size() * Utils.dip2px(PostDetailActivity.this, 70);
						mLvBaoming.setLayoutParams(params);
					}
					
					break;
					
				case MsgTypes.GREAT_BBS_SUCCESS:
					// 点赞成功
					try {
						// The new like count is posted through EventBus so other screens can
						// update. An empty count becomes "1", and a missing key throws into the
						// catch, which only closes the progress dialog.
						JSONObject jsonObj = (JSONObject) poMsg.obj;
						String greatNum = jsonObj.getString("greatNum");
						if(TextUtils.isEmpty(greatNum)){
							greatNum = "1";
						}
						Map<String,String> map = new HashMap<String,String>();
						map.put("type", "great");
						map.put("greatNum", greatNum);
						map.put("bbsNo", mPostNo);
						
						EventBus.getDefault().post(map);
					} catch (Exception e) {
						progressDialogFinish();
					}
					// Whether or not the JSON parsed, the like bar hides and the like list is
					// requested again. That list's response closes the progress dialog.
					mLlGreat.setVisibility(View.GONE);
					Business.getPostGreatList(PostDetailActivity.this, mHandler, mPostNo);
					break;
				case MsgTypes.GREAT_BBS_FAILED:
					progressDialogFinish();
					CustomToast.showToast(mContext, (String) poMsg.obj, 1000);
					break;
				case MsgTypes.GET_POST_GREAT_LIST_SUCCESS:
					progressDialogFinish();
					mGvGreatedDataList = (List<Map<String, String>>) poMsg.obj;
					mRbGreated.setText("点赞" + mGvGreatedDataList.size());
					if(mRbGreated.isChecked()){
						initGridView(mGvGreatedDataList);
					}
					break;
				case MsgTypes.GET_POST_GREAT_LIST_FAILED:
					progressDialogFinish();
					break;
				// Sent by the shop/goods click. It first checks whether the shop is frozen, and
				// the shop-info and goods-detail requests follow from that result.
				case -20:
					//分享商品or店铺，获取明细之前，先要检查该商铺状态
					shareShopGoodsMap = (Map<String, String>) poMsg.obj;
					showProgressDialog();
					Business.queryShopIsFreeze(mContext, mHandler, shareShopGoodsMap.get("shopNo"));
					break;
				case MsgTypes.QUERY_SHOP_IS_FREEZE_SUCCESS:
					try {
						JSONObject jsonObj = (JSONObject) poMsg.obj;
						String isFreeze = jsonObj.getString("isFreeze");
						// isFreeze "0" stops the chain with an alert. Any other value goes on to
						// fetch the shop info.
						if("0".equals(isFreeze)){
							progressDialogFinish();
							Utils.alertInfoDialog(PostDetailActivity.this,null, "商户被冻结了", -1);
						} else {
							// 获取商铺具体信息
							Business.getOneShopInfo(mContext, mHandler, shareShopGoodsMap.get("shopNo"));
						}
					} catch (Exception e) {
						progressDialogFinish();
					}
					break;
				case MsgTypes.QUERY_SHOP_IS_FREEZE_FAILED:
					progressDialogFinish();
					CustomToast.showToast(mContext, (String) poMsg.obj, 1000);
					break;
				case MsgTypes.GET_ONE_SHOP_INFO_SUCCESS:
					Map<String,String> shopMap = (Map<String, String>) poMsg.obj;
					if(shopMap == null || shareShopGoodsMap == null){
						progressDialogFinish();
					} else {
						String typeStr = shareShopGoodsMap.get("type");
						// Type "11" needs the goods detail as well, so the shop map is kept and
						// the chain goes on. The other type opens the shop screen at once.
						if("11".equals(typeStr)){
							// 商品
							mShareShopMap = shopMap;
							Business.queryGoodsDetail(mContext, mHandler, shareShopGoodsMap.get("goodsNo"));
						} else {
							// 商店
							progressDialogFinish();
							Intent intent = new Intent(PostDetailActivity.this,ShopDetailActivity.class);
							intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
							intent.putExtra("shop", new Shop(shopMap));
					        startActivity(intent);
						}
					}
					break;
				case MsgTypes.GET_ONE_SHOP_INFO_FAILED:
					progressDialogFinish();
					CustomToast.showToast(mContext, (String) poMsg.obj, 1000);
					break;
				case MsgTypes.GOODS_DETAIL_MSG_SUCCESS:
					progressDialogFinish();
					Map<String,String> goodsDetail = (Map<String, String>) poMsg.obj;
					// isGrounding "1" shows an off-shelf alert. Otherwise the goods screen opens
					// with the saved shop and the goodsNo.
					if("1".equals(goodsDetail.get("isGrounding"))){
						progressDialogFinish();
						Utils.alertInfoDialog(PostDetailActivity.this,null, "商品已经下架", -1);
					} else {
				  		Intent intent = new Intent(PostDetailActivity.this,GoodsDetailActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
				  		intent.putExtra("shop", new Shop(mShareShopMap));
				  		intent.putExtra("goodsNo", shareShopGoodsMap.get("goodsNo"));
				        startActivity(intent);
					}
					break;
				case MsgTypes.GOODS_DETAIL_MSG_FAILED:
					progressDialogFinish();
					CustomToast.showToast(mContext, (String) poMsg.obj, 1000);
					break;
				}
			}
		};
	}
	
	/*
	 * 设置语音信息
	 */
	private void setVoices(Map<String,String> pmData){
		// Reads voice1 to voice10 and stops at the first empty key, so voices must be numbered
		// without gaps. Each entry pairs a full URL with its voiceTimeN duration and starts as not
		// playing.
		List<Map<String,String>> llVoices = new ArrayList<Map<String,String>>();
		
		for(int i=1; i<=10; i++){
			String lsVoice = pmData.get("voice" + i);
			if(TextUtils.isEmpty(lsVoice)){
				break;
			}
			
			Map<String,String> lmVoice = new HashMap<String, String>();
			lmVoice.put("path", Consts.RESOURCES_URL + lsVoice);
			lmVoice.put("duration", pmData.get("voiceTime"+i));
			lmVoice.put("is_playing", String.valueOf(false));
			
			llVoices.add(lmVoice);
		}
		
		if(!llVoices.isEmpty()){
			// The adapter is created once and appendVoices adds to it, so every call with voices
			// adds them again. The label shows only this call's count.
			if(moVoiceAdapter == null){
				moVoiceAdapter = new VoicesAdapter(this, new CanVoiceDialogPlayVoice() {
					
					@Override
					public boolean canPlayVoice() {
						return true;
					}
				});
			}
			moVoiceAdapter.appendVoices(llVoices);
			moLlVoices.setVisibility(View.VISIBLE);
			moTvVoices.setText(String.valueOf(llVoices.size()));
		} else {
			moLlVoices.setVisibility(View.GONE);
		}
	}

	/*
	 * 更新评论数
	 */
	private void updateCommNum(int piCount){
		// A null count is treated as "0". The result is clamped at zero, so "0" with -1 gives "-1"
		// and then "0".
		if(msReplyTimes == null){
			msReplyTimes = "0";
		}
		msReplyTimes = String.valueOf(Integer.parseInt(msReplyTimes) + piCount);
		if(Integer.parseInt(msReplyTimes) < 0){
			msReplyTimes = "0";
		}
		// Same prefix rule as the reply-count response: 评论 for types 0, 7, 11 and 12, and 询问 for
		// every other type.
		if(!String.valueOf(0).equals(msType) && !String.valueOf(7).equals(msType) && !String.valueOf(11).equals(msType) && !String.valueOf(12).equals(msType)){
			mRbComment.setText("询问" + msReplyTimes);
		} else {
			mRbComment.setText("评论" + msReplyTimes);
		}
	}
	
	/*
	 * 初始化点赞的列表
	 */
	protected void initGridView(List<Map<String,String>> pmData) {
		
		// The grid header is removed and emptied before rebuilding, so repeated calls from the tab
		// switch and the like-list response never stack copies.
		mLvComment.removeHeaderView(moLlHeaderViewer);
		moLlHeaderViewer.removeAllViews();
		
		mGvGreatedDataList = pmData;
		// A null list becomes empty. Then no row is created, the padding step below finds size 0
		// as a multiple of 5, and only the empty header is added back.
		if(mGvGreatedDataList == null){
			mGvGreatedDataList = new ArrayList<Map<String,String>>();
		}
		
		LinearLayout loLlHori = null;
		LayoutInflater loInflater = LayoutInflater.from(this);
		LinearLayout.LayoutParams loLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
		for(int i=0;i<mGvGreatedDataList.size();i++){
			// A new horizontal row starts every 5 avatars. For example, 7 likers give one row of 5
			// and one row of 2.
			if(i % 5 == 0){
				loLlHori = new LinearLayout(this);
				loLlHori.setLayoutParams(loLayoutParams);
				moLlHeaderViewer.addView(loLlHori);
			}
			
			LinearLayout loVViewer = (LinearLayout) loInflater.inflate(R.layout.item_post_viewer, null);
			// Weight 1 with wrap width splits each row evenly among its cells, so each of the 5
			// cells takes a fifth of the width.
			LinearLayout.LayoutParams loParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1);
			loVViewer.setLayoutParams(loParams);
			ImageView loIvPhoto = (ImageView) loVViewer.findViewById(R.id.item_post_viewer_iv_head);
			final ImageView loIvPhotoCircle = (ImageView) loVViewer.findViewById(R.id.item_post_viewer_iv_head_circle);
			final TextView loTextNickname = (TextView) loVViewer.findViewById(R.id.item_post_viewer_tv_name);
			final Map<String,String> lmItem = mGvGreatedDataList.get(i);
			// lMapCheck opens the liker's profile. lMapSendMsg carries the current user as sender
			// and the liker as receiver for private chat.
			final HashMap<String,String> lMapCheck = new HashMap<String,String>();
			lMapCheck.put("senderId", lmItem.get("userNo"));
			lMapCheck.put("nickName", lmItem.get("nickName"));
			final HashMap<String,String> lMapSendMsg = new HashMap<String,String>();
			lMapSendMsg.put("senderId", Utils.getUserNo(this));
			lMapSendMsg.put("nickName", lmItem.get("nickName"));
			lMapSendMsg.put("receiverId", lmItem.get("userNo"));
			
			String lsPhotoUrl = lmItem.get("userImg");
			String lsNickname = lmItem.get("nickName");
			// A null image path passes an empty URI, which the options show as the default photo.
			// Here a "/" is added between the resource base and the path, unlike the header
			// avatar.
			ImageLoader.getInstance().displayImage(Utils.getImgUrlByType(lsPhotoUrl == null ? "" : (Consts.RESOURCES_URL + "/" + lsPhotoUrl), 0) , loIvPhoto, options);
			
			if(lsNickname == null){
				lsNickname = "";
			}
			
			loTextNickname.setText(lsNickname);
			
			loLlHori.addView(loVViewer);
			
			
			/* 点赞头像的按下效果 */
			loVViewer.setOnTouchListener(new OnTouchListener() {
				
				// Shows the pressed circle and orange name on ACTION_DOWN and restores them on up,
				// cancel or outside. Returning false lets the click listener still get the tap.
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						loIvPhotoCircle.setVisibility(View.VISIBLE);
						loTextNickname.setTextColor(getResources().getColor(R.color.orange));
						break;

					case MotionEvent.ACTION_UP:
						loIvPhotoCircle.setVisibility(View.GONE);
						loTextNickname.setTextColor(getResources().getColor(R.color.black));
						break;
					case MotionEvent.ACTION_CANCEL:
						loIvPhotoCircle.setVisibility(View.GONE);
						loTextNickname.setTextColor(getResources().getColor(R.color.black));
						break;
					case MotionEvent.ACTION_MOVE:
						if (event.getX() < 0 || event.getX() > v.getWidth() || event.getY() < 0 || event.getY() > v.getHeight()) {
							loIvPhotoCircle.setVisibility(View.GONE);
						}
						break;
					case MotionEvent.ACTION_OUTSIDE:
						loIvPhotoCircle.setVisibility(View.GONE);
						loTextNickname.setTextColor(getResources().getColor(R.color.black));
						break;
					}
					return false;
				}
			});
			
			loVViewer.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Button personInfoBtn;
					final Button lookPostBtn;// 私聊
					Button spreadRedBtn,sendRedBtn;
					Button cancelBtn;
					RelativeLayout loRel;
					// Each tap builds a new bottom dialog. The chat and red-envelope buttons show
					// only with community permission, and both refuse to act when the liker is the
					// current user.
					final Dialog dialog = new Dialog(PostDetailActivity.this, R.style.MyDialogStyleBottom);
					View contentvView = View.inflate(PostDetailActivity.this, R.layout.dialog_personlinfo_p2pmsg, null);
					
					personInfoBtn = (Button)contentvView.findViewById(R.id.personl_info);
					lookPostBtn = (Button)contentvView.findViewById(R.id.send_p2pmsg);
					
					// 有权限才能私聊
					if(mUserPermissionsFlag){
						lookPostBtn.setVisibility(View.VISIBLE);
					} else {
						lookPostBtn.setVisibility(View.GONE);
					}
					
					spreadRedBtn = (Button)contentvView.findViewById(R.id.spread_redbag);
					sendRedBtn = (Button)contentvView.findViewById(R.id.send_redbag);
					cancelBtn = (Button)contentvView.findViewById(R.id.btn_cancel);
					loRel = (RelativeLayout)contentvView.findViewById(R.id.dialog_person_linearlayout);
					
					dialog.setContentView(contentvView);
					
					loRel.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View arg0) {
							dialog.dismiss();
						}
					});
					
					personInfoBtn.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View arg0) {
							Utils.gotoActivity(PostDetailActivity.this, ChatUserInfoActivity.class, false, lMapCheck);
							dialog.dismiss();
						}
						
					});
					
					lookPostBtn.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							if(!Utils.getUserNo(PostDetailActivity.this).equals(lmItem.get("userNo"))){
								Utils.gotoActivity(PostDetailActivity.this, ChatActivity.class, false, lMapSendMsg);
								dialog.dismiss();
							} else {
								Toast.makeText(PostDetailActivity.this, "不能和自己私聊", 2000).show();
								dialog.dismiss();
							}
						}
					});
					
					spreadRedBtn.setOnClickListener(new OnClickListener(){

						@Override
						public void onClick(View arg0) {
							dialog.dismiss();
							
						}
						
					});
					
					boolean permission = mUserPermissionsFlag;
					if(!permission){
						sendRedBtn.setVisibility(View.GONE);// 没有权限不能发红包
					}
					sendRedBtn.setOnClickListener(new OnClickListener(){

						@Override
						public void onClick(View arg0) {
							if(!Utils.getUserNo(PostDetailActivity.this).equals(lmItem.get("userNo"))){
								Intent intent = new Intent(PostDetailActivity.this,RedEnvelopeSendListActivity.class);
								intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
								intent.putExtra("receive_redbag_id", lmItem.get("userNo"));
						        startActivity(intent);
								dialog.dismiss();
							} else {
								Toast.makeText(PostDetailActivity.this, "不能给自己赠送红包", 2000).show();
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
					
					// The dialog is stretched to full screen width and to screen height minus 35
					// pixels.
					Window loDiaWindow= dialog.getWindow();
					WindowManager.LayoutParams lp = loDiaWindow.getAttributes();
					lp.width = getResources().getDisplayMetrics().widthPixels;
					lp.height = getResources().getDisplayMetrics().heightPixels - 35;
					loDiaWindow.setAttributes(lp);
					
					dialog.show();
				}
			});
		}
		// Fills the last row with invisible cells so its avatars keep the same width as in full
		// rows. For example, 7 likers need 5 - 7 % 5 = 3 placeholders.
		if(mGvGreatedDataList.size() % 5 != 0){
			int liCount = 5 - mGvGreatedDataList.size() % 5;
			for(int j=0;j < liCount; j++){
				LinearLayout loVViewer = (LinearLayout) loInflater.inflate(R.layout.item_post_viewer, null);
				LinearLayout.LayoutParams loParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1);
				loVViewer.setLayoutParams(loParams);
				loVViewer.setVisibility(View.INVISIBLE);
				
				loLlHori.addView(loVViewer);
			}
		}
		
		// Adding the grid as a list header places it after the post detail header, above any rows.
		mLvComment.addHeaderView(moLlHeaderViewer);
	}
	
	// 图片布局加载
	public ImageView newView(final LinearLayout llayout,final ArrayList<String> list,final int postion) {
		// Loads the image at one list position asynchronously. The view is added to the layout
		// only when loading completes, so images appear in completion order, not list order.
		final ImageView iv = new ImageView(this);
		ImageLoader.getInstance().loadImage(Consts.RESOURCES_URL+list.get(postion),new SimpleImageLoadingListener(){

			@Override
			public void onLoadingComplete(String imageUri, View view,
					Bitmap loadedImage) {
				super.onLoadingComplete(imageUri, view, loadedImage);
				
				Bitmap loBitmap = loadedImage;
				// A failed load falls back to the default drawable, so sizing below always has a
				// bitmap.
				if(loBitmap == null){
					loBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.bg_img_default);
				}
				
				int liWidth = loBitmap.getWidth();
				int liHeight = loBitmap.getHeight();
				
			    int liLayoutWidth = llayout.getWidth();
			    // Keeps the aspect ratio at the container's current width. For example, an 800x600
			    // bitmap in a 400-pixel-wide layout gets a height of 300.
			    int liLayoutHeight = liHeight * liLayoutWidth / liWidth;
			    
			    LinearLayout.LayoutParams llParams = new LinearLayout.LayoutParams(liLayoutWidth, liLayoutHeight);
			    llParams.topMargin = dp(3);
			    llParams.bottomMargin = dp(3);
			    iv.setScaleType(ScaleType.CENTER_CROP);
			    iv.setId(viewId ++);
			    iv.setLayoutParams(llParams);
			    
			    // 点击图片可进行查大图操作
			    ArrayList<String> pathlist = new ArrayList<String>();
			    // Non-empty paths are collected as full URLs for the big-image viewer, which opens
			    // at this image's position.
			    for(int k = 0; k < list.size(); k ++){
			    	if(!StringUtils.isEmpty(list.get(k))){
			    		String path = Consts.RESOURCES_URL + list.get(k);
				    	pathlist.add(path);
			    	}
			    }
			    Utils.clickImageViewSeeBigImage(iv, PostDetailActivity.this, postion+"", pathlist);
			    
			    iv.setImageBitmap(loBitmap);
				iv.setVisibility(View.VISIBLE);
				llayout.addView(iv, llParams);
			}
		});
		return null;
}

	private void setEventListeners() {
		// A fast double tap is ignored. Otherwise the type and shared shop and goods numbers are
		// sent to the handler as -20, which starts the freeze check.
		mLlShareShopOrGoods.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View arg0) {
				if(!Utils.isFastDoubleClick()){
					Message msg = new Message();
					Map<String,String> sendMap = new HashMap<String,String>();
					sendMap.put("type", mPostDetailMap.get("type"));
					sendMap.put("shopNo", mPostDetailMap.get("sharedShopNo"));
					sendMap.put("goodsNo", mPostDetailMap.get("sharedGoodsNo"));
					msg.what = -20;
					msg.obj = sendMap;
					mHandler.sendMessage(msg);
				}
			}
		});
		
		mLlZhuanfa.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Strangers without community permission only see the permission dialog. Forwarded
				// finance items open by applyNo, and forwarded posts reopen this activity with the
				// forwarded number.
				if(!Utils.getUserNo(getBaseContext()).equals(mUserNo) && !mUserPermissionsFlag){
					Utils.showDialogPermission();
				} else {
					if(String.valueOf(5).equals(msType)){
						if(!TextUtils.isEmpty(mApplyNo)){
							Map<String,String> sendMap = new HashMap<String,String>();
							sendMap.put("applyNo",mApplyNo);
							Utils.gotoActivity(PostDetailActivity.this, ProductDetailActivity.class, false, sendMap);
						}
					} else if(String.valueOf(6).equals(msType)) {
						Map<String,String> sendMap = new HashMap<String,String>();
						sendMap.put("activityName", "PostDetailActivity");
						// The "PostDetailActivity" activityName makes getBbsBaseInfo read only
						// bbsNo, so the new instance loads everything from the detail request.
						sendMap.put("bbsNo", mPostDetailMap.get("forwardNo"));
						Utils.gotoActivity(PostDetailActivity.this, PostDetailActivity.class, false, sendMap);
					}
				}
			}
		});
		
		// 在回复处，点击屏幕取消回复
		loview.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Any touch on the reply cover asks Utils.reply to close or confirm the reply with
				// the current text. Errors are swallowed, and returning false lets the touch go
				// on.
				v.getParent().requestDisallowInterceptTouchEvent(false);
				try {
					String reply = null;
					reply = mEtComment.getText().toString();
					Utils.reply(PostDetailActivity.this, mHandler, reply, mLlComment, loview);
				} catch (Exception e) {
				}
				return false;
			}
		});
		
		mIvHeadImg.setOnClickListener(this);
		// All three tabs share the one list. Each tab clears the others' header, footer and
		// load-more state, then shows its own data.
		mRgTab.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.postDetail_rb_viewer:
					// 点赞
					mPostCommentAdapter.clearData();
					mLvComment.setPullLoadEnable(false);
					mLvComment.removeFooterView(loNoMoreView);
					initGridView(mGvGreatedDataList);
					mLvBaoming.setVisibility(View.GONE);
					break;
				// The comment tab restores the cached replies and applies the same full-page rule
				// as the handlers. An empty list counts as no more data, even though 0 is a
				// multiple of 10.
				case R.id.postDetail_rb_comment:
					// 评论
					mLvComment.removeHeaderView(moLlHeaderViewer);
					mPostCommentAdapter.setData(mLvCommentList);
					boolean flag = (mLvCommentList.size() % getLimit() == 0);//是否加载更多
                    if(flag && mLvCommentList.size() > 0){
						//满一页时允许加载更多
						mLvComment.setPullLoadEnable(true);
						mLvComment.removeFooterView(loNoMoreView);
					}else {
						//没有更多数据
						mLvComment.setPullLoadEnable(false);
						mLvComment.addFooterView(loNoMoreView);
					}
                    mLvBaoming.setVisibility(View.GONE);
					break;
				case R.id.postDetail_rb_baoming:
					// 报名人数
					mLvComment.removeHeaderView(moLlHeaderViewer);
					// The sign-up tab shows an empty comment list, so only the header and its
					// sign-up ListView are visible.
					mPostCommentAdapter.setData(new ArrayList<Map<String,String>>());
					mLvComment.setPullLoadEnable(false);
					mLvComment.removeFooterView(loNoMoreView);
					mLvBaoming.setVisibility(View.VISIBLE);
					break;	
				}
			}
		});
		
		mLlBottomComment.setOnClickListener(this);
		mBtnReplyOk.setOnClickListener(this);
		
		// 回复输入框，限制200字
		Utils.setTextWatcher(this, mEtComment, mTvTextCounter,200);
		
		mLvComment.setXListViewListener(this);
		// Load-more starts off and is turned on only after a full page of replies arrives.
		// Pull-to-refresh is on from the start.
		mLvComment.setPullLoadEnable(false);
		mLvComment.setPullRefreshEnable(true);
		
		// Shows the shadow circle while the avatar is pressed and hides it once the finger leaves
		// the view or lifts. Returning false keeps the click for onClick.
		mIvHeadImg.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					mIvHeadCircle.setVisibility(View.VISIBLE);
					break;

				case MotionEvent.ACTION_CANCEL:
					mIvHeadCircle.setVisibility(View.GONE);
					break;
				case MotionEvent.ACTION_MOVE:
					if (event.getX() < 0 || event.getX() > v.getWidth() || event.getY() < 0 || event.getY() > v.getHeight()) {
						mIvHeadCircle.setVisibility(View.GONE);
					}
					break;
				case MotionEvent.ACTION_UP:
					mIvHeadCircle.setVisibility(View.GONE);
					break;
				case MotionEvent.ACTION_OUTSIDE:
					mIvHeadCircle.setVisibility(View.GONE);
					break;
				}
				return false;
			}
		});
		
		moLlVoices.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Opens the voice list dialog with the shared adapter. That adapter is null if the
				// post had no voices, but the voice bar is hidden in that case.
				Utils.alertVoicesDialog(PostDetailActivity.this, null, moVoiceAdapter, false);
			}
		});
		
		mIvTopMore.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(!Utils.isFastDoubleClick()){
					showBottomDialog();
				}
			}
		});
		
		mLlBaoming.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(!Utils.isFastDoubleClick2()){
					// Sign-up uses the second double-click guard and the same author-or-permission
					// rule as comments.
					if(!Utils.getUserNo(getBaseContext()).equals(mUserNo) && !mUserPermissionsFlag){
						Utils.showDialogPermission();
					} else {
						Business.applyJoinAct(PostDetailActivity.this, mHandler, mPostNo);
					}
				}
			}
		});
		
		mLlGreat.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(!Utils.isFastDoubleClick()){
					// Liking requires community permission, even for the author.
					if(!mUserPermissionsFlag){
						Utils.showDialogPermission();
					} else {
						showProgressDialog();
						Business.greatBbs(PostDetailActivity.this, mHandler, mPostNo);
					}
				}
			}
		});
		
		mIvDelete.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(!Utils.isFastDoubleClick()){
					// The confirm dialog sends 9999 to the handler, which performs the deletion.
					Utils.alertConfirmDialog(PostDetailActivity.this, mHandler, "确定要删除这个帖子吗？",9999,"删除","取消");
				}
			}
		});
		
	}

	/*
	 * 像素转换，对应边距，高度等
	 */
	public int dp(int x) {
		// Converts dp to pixels through Utils.dip2px with this activity's display metrics. newView
		// uses it for 3-dp image margins.
		return Utils.dip2px(this, x);
	}

	/*
	 * 像素转换，对应边距，高度等
	 */
	public int px(int x) {
		// Converts pixels back to dp through Utils.px2dip.
		return Utils.px2dip(this, x);
	}



	/*
	 * 下拉刷新，重新获取评论、点赞、报名列表
	 */
	@Override
	public void onRefresh() {
			// Pull-to-refresh reloads page one of the replies with an empty cursor, plus the like
			// and sign-up lists.
			Business.getPostReplies(PostDetailActivity.this, mHandler, mPostNo, "", "", getLimit());
			Business.getPostGreatList(PostDetailActivity.this, mHandler, mPostNo);
			Business.getJoinActPeopleList(PostDetailActivity.this, mHandler, mPostNo);
	}

	/*
	 * 上拉加载更多评论
	 */
	@Override
	public void onLoadMore() {
		// Asks for the page after the last loaded reply, keyed by its replyTime and no.
		Business.getPostReplies(PostDetailActivity.this, mHandler, mPostNo, getLastTime(), getLastNo(), getLimit());
	}

	/**
	 * Returns the paging cursor number, or an empty string when no replies are loaded yet.
	 */
	private String getLastNo() {
		return mLvCommentList != null && mLvCommentList.size() > 0 ? mLvCommentList.get(mLvCommentList.size() - 1).get("no") : "";
	}

	/**
	 * Page size for every reply request. The full-page checks in the handler and the tab switch
	 * compare against it.
	 */
	private int getLimit(){
		return 10;
	}

	private String getLastTime() {
		return mLvCommentList != null && mLvCommentList.size() > 0 ? mLvCommentList.get(mLvCommentList.size() - 1).get("replyTime") : "";
	}

	/**
	 * Ends both the refresh and the load-more animations and stamps the refresh time shown in the
	 * list header.
	 */
	private void onLoadComplete(String time) {
		mLvComment.stopRefresh();
		mLvComment.stopLoadMore();
		mLvComment.setRefreshTime(time);
	}

	// 当前时间
	public String getCurrentTime() {
		long time = System.currentTimeMillis();

		return Utils.getTime(time);
	}

	@Override
	public void onClick(View v) {
		// Author-or-permission gate for all three clickable ids: the comment bar, the send button
		// and the header avatar.
		if(!Utils.getUserNo(getBaseContext()).equals(mUserNo) && !mUserPermissionsFlag){
			Utils.showDialogPermission();
		} else {
			switch (v.getId()) {
			case R.id.post_detail_ll_pinglun: {
				HashMap<String, String> commentMap = new HashMap<String, String>();
				commentMap.put("who", "commentBtn");
				// Tagging the box with who=commentBtn makes the send button reply to the post
				// itself. Reply rows must tag it with who=replyBtn plus replationNo and replyNo.
				mEtComment.setTag(commentMap);
				loview.setVisibility(View.VISIBLE);
				mLlComment.setVisibility(View.VISIBLE);
				// Opens the reply panel and its cover, toggles the keyboard and focuses the box.
				inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
				mEtComment.requestFocus();
				break;
			}
			case R.id.dialog_reply_btn_ok: {
				String content = mEtComment.getText().toString();
				if (!TextUtils.isEmpty(content)) {
					// Disabled until a reply success or failure message enables it again, so one
					// tap sends one request.
					mBtnReplyOk.setEnabled(false);
					try {
						inputManager.hideSoftInputFromWindow(PostDetailActivity.this.getCurrentFocus().getWindowToken(),
								InputMethodManager.HIDE_NOT_ALWAYS);
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					HashMap<String, String> map = (HashMap<String, String>) mEtComment.getTag();
					String who = map.get("who");
					if ("commentBtn".equals(who)) {
						Business.replyToPost(PostDetailActivity.this, mHandler, mPostNo, Utils.getUserNo(this), mUserNo, content);
					} else if ("replyBtn".equals(who)) {
						// Replying to a comment uses the relation and reply numbers stored in the
						// tag by whoever opened the panel.
						Business.replyToReply(PostDetailActivity.this, mHandler, mPostNo, Utils.getUserNo(this), map.get("replationNo"), map.get("replyNo"), content);
					}
				} else {
					Toast.makeText(PostDetailActivity.this, "内容不能为空！", 2000).show();
				}
				break;
			}
			case R.id.postDetail_iv_headImg: {
				final Map<String,String> map = new HashMap<String,String>();
				// The footer dialog offers the author's profile, a private chat, two buttons that
				// only dismiss, and a red envelope. Chat and red envelope refuse to act on the
				// current user's own post.
				dialog = Utils.footDialog(this,
						new OnClickListener() {

							@Override
							public void onClick(View v) {
								HashMap<String,String> map = new HashMap<String,String>();
								map.put("senderId", mUserNo);
								Utils.gotoActivity(PostDetailActivity.this, ChatUserInfoActivity.class, false, map);
								dialog.dismiss();
							}

						},
						new OnClickListener() {

							@Override
							public void onClick(View v) {

								map.put("senderId",Utils.getUserNo(PostDetailActivity.this));
								map.put("nickName", msName);
								map.put("receiverId", mUserNo);
								if(!Utils.getUserNo(PostDetailActivity.this).equals(mUserNo)){
									Utils.gotoActivity(PostDetailActivity.this, ChatActivity.class, false, map);
									dialog.dismiss();
								} else {
									Toast.makeText(PostDetailActivity.this, "不能和自己私聊", 2000).show();
									dialog.dismiss();
								}
							}

						}, new OnClickListener() {

							@Override
							public void onClick(View v) {

								dialog.dismiss();
							}
						}, new OnClickListener() {

							@Override
							public void onClick(View v) {
								dialog.dismiss();
							}
						}, new OnClickListener() {

							@Override
							public void onClick(View v) {
								if(!Utils.getUserNo(PostDetailActivity.this).equals(mUserNo)){
									Intent intent = new Intent(PostDetailActivity.this,RedEnvelopeSendListActivity.class);
									intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
									intent.putExtra("receive_redbag_id",mUserNo);
							        startActivity(intent);
									dialog.dismiss();
								} else {
									Toast.makeText(PostDetailActivity.this, "不能给自己赠送红包", 2000).show();
									dialog.dismiss();
								}
							}
						});
				
				break;
			}
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back with unsent text asks for confirmation, and a yes returns as message 1. Back with
		// an empty but open panel just hides it. Otherwise the screen leaves, or opens the main
		// screen when it was started from StartActivity.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			String content = mEtComment.getText().toString();
			if (content != null && content.length() > 0) {
				// setSuper(true) is applied to the box before the confirm dialog opens.
				mEtComment.setSuper(true);

				Utils.alertConfirmDialog(PostDetailActivity.this, mHandler, "是否放弃\n放弃就什么都没有咯", 1, "", "");
				mLlComment.setVisibility(View.VISIBLE);
				loview.setVisibility(View.VISIBLE);
			}else if (mLlComment.isShown()) {//解决遮罩显示
				// INVISIBLE here, GONE elsewhere. Either way the reply panel and its cover no
				// longer show.
				mLlComment.setVisibility(View.INVISIBLE);
				loview.setVisibility(View.INVISIBLE);
				//回复的时候,屏幕收键盘
				try {
					inputManager.hideSoftInputFromWindow(PostDetailActivity.this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				if("StartActivity".equals(isStart)){
					Utils.gotoActivity(PostDetailActivity.this, MainFragmentActivity.class, true, null);
				}else {
					finish();
				}
			}
		}
		return false;
	}
	
	/**
	 * Shared cleanup after a successful reply. It clears the text, hides the panel and cover, and
	 * shows the tip.
	 */
	private void replyComplete(String tip) {
		mEtComment.setText("");
		mLlComment.setVisibility(View.GONE);
		loview.setVisibility(View.GONE);
		Toast.makeText(PostDetailActivity.this, tip, 2000).show();
	}
	
	/*
	 * 右上角弹出框，分享、转发、删除
	 */
	private void showBottomDialog(){
		// Builds the share, forward and delete sheet on each call. The delete row shows only for
		// the author's own post that is not pinned.
		final Dialog dialog = new Dialog(this, R.style.MyDialogStyleBottom);
		View contentview = View.inflate(this, R.layout.post_detail_bottom_dialog, null);
		Button weixinBtn,cancelBtn,weiboBtn,qqBtn,kongjianBtn,pengyouBtn,delBtn,linliBtn,msgBtn;
		LinearLayout delLl;
		
		weixinBtn = (Button)contentview.findViewById(R.id.postdetail_btn_weixin);
		pengyouBtn = (Button)contentview.findViewById(R.id.postdetail_btn_pengyou);
		weiboBtn = (Button)contentview.findViewById(R.id.postdetail_btn_weibo);
		kongjianBtn = (Button)contentview.findViewById(R.id.postdetail_btn_kongjian);
		qqBtn = (Button)contentview.findViewById(R.id.postdetail_btn_qq);
		delBtn = (Button)contentview.findViewById(R.id.postdetail_btn_del);
		linliBtn = (Button)contentview.findViewById(R.id.postdetail_btn_linli);
		msgBtn = (Button)contentview.findViewById(R.id.postdetail_btn_msg);
		cancelBtn = (Button) contentview.findViewById(R.id.postdetail_btn_cancel);
		delLl = (LinearLayout) contentview.findViewById(R.id.postdetail_ll_del);
		if(Utils.getUserNo(this.getBaseContext()).equals(mUserNo)){
			// 只有自己的非置顶帖子才有权删除
			if("1".equals(isTop)){
				delLl.setVisibility(View.INVISIBLE);
			} else {
				delLl.setVisibility(View.VISIBLE);
			}
		} else {
			delLl.setVisibility(View.INVISIBLE);
		}
		dialog.setContentView(contentview);
		dialog.show();
		
		cancelBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
			}
		});
		
		// Forward-to-chat opens SharePostChatListActivity with only the post number.
		msgBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
				// 转发消息跳转 SharePostChatListActivity
				Map<String,String> sendMap = new HashMap<String,String>();
				sendMap.put("postNo", mPostNo);
				Utils.gotoActivity(PostDetailActivity.this, SharePostChatListActivity.class, false, sendMap);
			}
		});
		
		linliBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Forward-to-neighbours hands over the whole post map, so it needs parseMap to
				// have run.
				dialog.dismiss();
				// 转发到邻里跳转 ZhuanfaPostToNeighborActivity
				Utils.gotoActivity(PostDetailActivity.this, ZhuanfaPostToNeighborActivity.class, false, mPostDetailMap);
			}
		});
		
		delBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				Utils.alertConfirmDialog(PostDetailActivity.this, mHandler, "确定要删除这个帖子吗？",9999,"删除","取消");
			}
		});
		
		weixinBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// WeChat friend share sends a webpage link with the bundled logo as thumbnail. The
				// title and description come from the post by type, and types 5, 11 and 12 leave
				// them unset.
				if(!api.isWXAppInstalled()){
					// 检测不到微信
					CustomToast.showToast(mContext, "未检测到微信", 1000);
				} else {
					// 初始化一个WXWebpageObject，填写url
			        WXWebpageObject webpage = new WXWebpageObject();
			        webpage.webpageUrl = Utils.getSharePostUrl("1",mPostNo);

			        // 用 WXWebpageObject 对象初始化一个 WXMediaMessage 对象
			        WXMediaMessage msg = new WXMediaMessage(webpage);
			        Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.drawable.share_logo);
			        msg.thumbData = Utils.bmpToByteArray(thumb, true);

			        // 构造一个Req
			        SendMessageToWX.Req req = new SendMessageToWX.Req();
			        if(String.valueOf(0).equals(msType) || String.valueOf(7).equals(msType)){
			        	msg.description = mPostDetailMap.get("content");
			        	msg.title = mPostDetailMap.get("title");
			        } else if(String.valueOf(1).equals(msType)){
			        	msg.description = "起点:" + mPostDetailMap.get("startPoint")  + "\n终点:" + mPostDetailMap.get("endPoint");
			        	msg.title = "拼车 找车主";
			        } else if(String.valueOf(2).equals(msType)) {
			        	msg.description = "起点:" + mPostDetailMap.get("startPoint")  + "\n终点:" + mPostDetailMap.get("endPoint");
			        	msg.title = "拼车 找乘客";
			        } else if(String.valueOf(4).equals(msType)) {
			        	msg.description = "活动类别:" + mPostDetailMap.get("title") + "\n活动地点:" + mPostDetailMap.get("startPoint") ;
			        	msg.title = "活动";
			        } else if(String.valueOf(6).equals(msType)) {
			        	msg.description = mPostDetailMap.get("content");
			        	msg.title = mPostDetailMap.get("title");
			        }

			        // The current time in milliseconds serves as the transaction id that WeChat
			        // echoes back.
			        req.transaction = String.valueOf(System.currentTimeMillis());
			        req.message = msg;
			        req.scene = SendMessageToWX.Req.WXSceneSession;// 会话
			        
					api.sendReq(req);
					
					dialog.dismiss();
				}
			}
		});
		
		pengyouBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Moments sharing also requires the installed WeChat to report a supported API
				// level of at least the constant tested here. Below that, it only shows a toast.
				if(!api.isWXAppInstalled()){
					// 检测不到微信
					CustomToast.showToast(mContext, "未检测到微信", 1000);
				} else if(api.getWXAppSupportAPI() < 0x21020001){
					// 微信版本过低
					CustomToast.showToast(mContext, "微信版本过低", 1000);
				} else {
					// 初始化一个WXWebpageObject，填写url
			        WXWebpageObject webpage = new WXWebpageObject();
			        webpage.webpageUrl = Utils.getSharePostUrl("1",mPostNo);

			        // 用 WXWebpageObject 对象初始化一个 WXMediaMessage 对象
			        WXMediaMessage msg = new WXMediaMessage(webpage);
			        Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.drawable.share_logo);
			        msg.thumbData = Utils.bmpToByteArray(thumb, true);

			        // 构造一个Req
			        SendMessageToWX.Req req = new SendMessageToWX.Req();
			        if(String.valueOf(0).equals(msType) || String.valueOf(7).equals(msType)){
			        	msg.title = mPostDetailMap.get("title");
			        } else if(String.valueOf(1).equals(msType)){
			        	msg.title = "拼车 找车主";
			        } else if(String.valueOf(2).equals(msType)) {
			        	msg.title = "拼车 找乘客";
			        } else if(String.valueOf(4).equals(msType)) {
			        	msg.title = "活动";
			        } else if(String.valueOf(6).equals(msType)) {
			        	msg.title = mPostDetailMap.get("title");
			        }

			        req.transaction = String.valueOf(System.currentTimeMillis());
			        req.message = msg;
			        // The Moments scene gets a title only, with no description, unlike the
			        // friend-chat share.
			        req.scene = SendMessageToWX.Req.WXSceneTimeline;// 朋友圈
			        
					api.sendReq(req);
					
					dialog.dismiss();
				}
			}
		});
		
		weiboBtn.setOnClickListener(new OnClickListener() {
			
			// Weibo sharing needs the client installed and supporting multi-message. Without that
			// support nothing happens and the sheet stays open.
			@Override
			public void onClick(View arg0) {
				// 检查微博客户端是否已安装
		        if(!mWeiboShareAPI.isWeiboAppInstalled()){
		        	// 未检测到微博客户端
		        	CustomToast.showToast(mContext, "未检测到微博客户端", 1000);
		        } else {
		        	// 判断当前应用程序中安装的微博客户端是否支持分享多条信息功能
		            if(mWeiboShareAPI.isWeiboAppSupportAPI()) {
		                WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
		                //初始化微博的分享消息
		                WebpageObject mediaObject = new WebpageObject();
		                // A fresh GUID identifies this webpage object to Weibo.
		                mediaObject.identify = Utility.generateGUID();
		                mediaObject.defaultText = "帖子分享";
		                mediaObject.actionUrl = Utils.getSharePostUrl("1",mPostNo);
		                Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.drawable.share_logo);
		                mediaObject.setThumbImage(thumb);
		                
		                if(String.valueOf(0).equals(msType) || String.valueOf(7).equals(msType)){
		                	mediaObject.title = mPostDetailMap.get("title");
		                	mediaObject.description = mPostDetailMap.get("content");
		                } else if(String.valueOf(1).equals(msType)){
		                	mediaObject.title = "拼车 找车主";
		                	mediaObject.description = "起点:" + mPostDetailMap.get("startPoint")  + "\n终点:" + mPostDetailMap.get("endPoint");
		                } else if(String.valueOf(2).equals(msType)) {
		                	mediaObject.title = "拼车 找乘客";
		                	mediaObject.description = "起点:" + mPostDetailMap.get("startPoint")  + "\n终点:" + mPostDetailMap.get("endPoint");
		                } else if(String.valueOf(4).equals(msType)) {
		                	mediaObject.title = "活动";
		                	mediaObject.description = "活动类别:" + mPostDetailMap.get("title") + "\n活动地点:" + mPostDetailMap.get("startPoint") ;
		                } else if(String.valueOf(6).equals(msType)) {
		                	mediaObject.title = mPostDetailMap.get("title");
		                	mediaObject.description = mPostDetailMap.get("content");
		                }
		                
		                // 设置 Multi（多媒体资源）
		                weiboMessage.mediaObject = mediaObject;
		                // 2. 初始化从第三方到微博的消息请求
		                SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
		                // 用transaction唯一标识一个请求
		                request.transaction = String.valueOf(System.currentTimeMillis());
		                request.multiMessage = weiboMessage;
		                
		                // 3. 发送请求消息到微博
		                mWeiboShareAPI.sendRequest(PostDetailActivity.this, request);
		                dialog.dismiss();
		            }
		        }
			}
		});
		
		kongjianBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Qzone receives the saved logo file path in a list, while QQ below receives it as
				// a single string. Both depend on the PNG written in onCreate.
				Bundle params = new Bundle();
				params.putInt("req_type", 1);
				params.putString("targetUrl",Utils.getSharePostUrl("1",mPostNo));
				ArrayList<String> imageUrls = new  ArrayList<String>();
				imageUrls.add(Consts.SD_CARD_FOLDER_PATH+"/"+"share_logo.png");
				params.putStringArrayList("imageUrl", imageUrls);
				if(String.valueOf(0).equals(msType) || String.valueOf(7).equals(msType)){
					params.putString("title", mPostDetailMap.get("title"));
					params.putString("summary", mPostDetailMap.get("content"));
	            } else if(String.valueOf(1).equals(msType)){
	            	params.putString("title", "拼车 找车主");
	            	params.putString("summary", "起点:" + mPostDetailMap.get("startPoint")  + "\n终点:" + mPostDetailMap.get("endPoint"));
	            } else if(String.valueOf(2).equals(msType)) {
	            	params.putString("title", "拼车 找乘客");
	            	params.putString("summary", "起点:" + mPostDetailMap.get("startPoint")  + "\n终点:" + mPostDetailMap.get("endPoint"));
	            } else if(String.valueOf(4).equals(msType)) {
	            	params.putString("title", "活动");
		        	params.putString("summary", "活动类别:" + mPostDetailMap.get("title") + "\n活动地点:" + mPostDetailMap.get("startPoint"));
	            } else if(String.valueOf(6).equals(msType)) {
	            	params.putString("title", mPostDetailMap.get("title"));
					params.putString("summary", mPostDetailMap.get("content"));
	            }
				mTencent.shareToQzone(PostDetailActivity.this, params, mQQShareListener);
				dialog.dismiss();
			}
		});
		
		qqBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Bundle params = new Bundle();
				params.putInt("req_type", 1);
				params.putString("targetUrl", Utils.getSharePostUrl("1",mPostNo));
				params.putString("imageUrl", Consts.SD_CARD_FOLDER_PATH+"/"+"share_logo.png");
				if(String.valueOf(0).equals(msType) || String.valueOf(7).equals(msType)){
					params.putString("title", mPostDetailMap.get("title"));
					params.putString("summary", mPostDetailMap.get("content"));
	            } else if(String.valueOf(1).equals(msType)){
	            	params.putString("title", "拼车 找车主");
	            	params.putString("summary", "起点:" + mPostDetailMap.get("startPoint")  + "\n终点:" + mPostDetailMap.get("endPoint"));
	            } else if(String.valueOf(2).equals(msType)) {
	            	params.putString("title", "拼车 找乘客");
	            	params.putString("summary", "起点:" + mPostDetailMap.get("startPoint")  + "\n终点:" + mPostDetailMap.get("endPoint"));
	            } else if(String.valueOf(4).equals(msType)) {
	            	params.putString("title", "活动");
		        	params.putString("summary", "活动类别:" + mPostDetailMap.get("title") + "\n活动地点:" + mPostDetailMap.get("startPoint"));
	            } else if(String.valueOf(6).equals(msType)) {
	            	params.putString("title", mPostDetailMap.get("title"));
					params.putString("summary", mPostDetailMap.get("content"));
	            }
				mTencent.shareToQQ(PostDetailActivity.this, params, mQQShareListener);
				dialog.dismiss();
			}
		});
		
		// The sheet is stretched to full screen width and to screen height minus 40 pixels.
		Window loDiaWindow= dialog.getWindow();
		WindowManager.LayoutParams lp = loDiaWindow.getAttributes();
		lp.width = getResources().getDisplayMetrics().widthPixels;
		lp.height = getResources().getDisplayMetrics().heightPixels - 40;
		loDiaWindow.setAttributes(lp);
		
	}

	/**
     * 微博客户端回到当前应用时，交给微博SDK处理返回结果。
     * 
     * @param intent
     *            微博客户端 ——> 第三方应用 Intent参数。
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Weibo returns here through a new intent, and the SDK turns it into an onResponse call on
        // this activity.
        mWeiboShareAPI.handleWeiboResponse(intent, this);
    }
    
    /**
     * 接收微博分享的结果。
     * 
     * @param baseResponse
     *            微博返回的数据对象
     */
    @Override
    public void onResponse(BaseResponse baseResponse) {
        // Maps Weibo error codes 0, 1 and 2 to success, cancel and failure toasts. Any other code
        // shows nothing.
        switch (baseResponse.errCode) {
        case 0: // 成功
        	CustomToast.showToast(mContext, "分享成功", 1000);
            break;
        case 1: // 取消
        	CustomToast.showToast(mContext, "取消分享", 1000);
            break;
        case 2: // 失败
        	CustomToast.showToast(mContext, "分享失败", 1000);
            break;
        }
    }
    
    // 将分享用的logo保存到SD卡
    private void setNativeLogoImgUrl(){
		// Decodes the bundled logo, re-encodes it as lossless PNG, decodes it again and saves the
		// copy under the name share_logo.
		Bitmap logoBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.share_logo);
		
		ByteArrayOutputStream logoStream = new ByteArrayOutputStream();
		logoBitmap.compress(Bitmap.CompressFormat.PNG, 100, logoStream);
		byte[] logoBuf = logoStream.toByteArray();
		Bitmap temp = BitmapFactory
				.decodeByteArray(logoBuf, 0, logoBuf.length);
		
		saveMyBitmap("share_logo", temp);
	}
    
    // 把图片以png格式保存到SD卡目录
    public void saveMyBitmap(String bitName,Bitmap mBitmap) {
		// mkdir creates only the last directory level. If the parent is missing, opening the
		// stream fails and the method returns without writing.
		File loDir = new File(Consts.SD_CARD_FOLDER_PATH);
		if(!loDir.exists()){
			loDir.mkdir();
		}
		File f = new File(Consts.SD_CARD_FOLDER_PATH+"/"+bitName+".png");
		try {
			// A failure to create the file is ignored, and the stream open that follows decides
			// whether saving goes on.
			f.createNewFile();
		} catch (IOException e) {
		}
		FileOutputStream fOut = null;
		try {
			fOut = new FileOutputStream(f);
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		// Quality 100 is ignored for PNG, which is lossless.
		mBitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
			try {
			fOut.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}
			try {
			fOut.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
    
    /*
     * 回调函数，分享跳转回来时会执行相应的回调函数
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        
        // Only the two QQ request codes are passed to Tencent with the shared listener, and any
        // other result is dropped.
        if (requestCode == 10103) { // QQ分享
            Tencent.onActivityResultData(requestCode, resultCode, data,mQQShareListener);
        } else if (requestCode == 10104) { // QQ空间分享
            Tencent.onActivityResultData(requestCode, resultCode, data, mQQShareListener);
        }
    }
    
    // 分享店铺、商品及点赞时的进度框
	
	private void showProgressDialog(){
		// Each call replaces the reference with a new dialog.
		moProgressLoading = ProgressDialog.show(this, null, "正在加载...");
	}
	
	/**
	 * Nulls the reference after dismissing it, so repeated calls from several handler cases do
	 * nothing more.
	 */
	private void progressDialogFinish() {
		if(moProgressLoading != null && moProgressLoading.isShowing()){
			moProgressLoading.dismiss();
			moProgressLoading = null;
		}
	}

	
}

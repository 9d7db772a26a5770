/*
 * Lists the posts of the user returned by Utils.getUserNo in a pull-to-refresh XListView, with a
 * reply box, likes and links to shared shops and goods. Each network request is a Business call
 * that receives moHandler, and the handler switches on the message codes that come back, so every
 * UI update after a request happens there. mPostList is the one list shared by the adapter, the
 * like updates and the item clicks. A refresh replaces its contents, and a history load appends to
 * it. Opening a shared item takes a chain of requests: frozen check, then shop info, then goods
 * detail for goods, with shareShopGoodsMap and mShareShopMap carrying state between the steps.
 */
package com.zalneno.community;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalneno.community.adapter.MyPostAdapter;
import com.zalneno.community.common.Business;
import com.zalneno.community.common.CustomToast;
import com.zalneno.community.common.MsgTypes;
import com.zalneno.community.common.Utils;
import com.zalneno.community.entity.Shop;
import com.zalneno.community.widget.MyEditText;
import com.zalneno.community.widget.XListView;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class MyPostActivity extends BaseActivity implements XListView.IXListViewListener,View.OnClickListener{

	/**
	 * Built in setHandler before initMembers passes it to the adapter; reversing those calls in
	 * onCreate would hand the adapter null.
	 */
	private Handler moHandler;
	private XListView xlv;
	private MyPostAdapter adapter;
	
	/**
	 * Given to the adapter once and never reassigned; refreshes clear and refill it in place, and
	 * each change is followed by notifyDataSetChanged.
	 */
	private List<Map<String, String>> mPostList;
	private List<Map<String, String>> mHistoryList;
	
	//评论内容
	private RelativeLayout mRlOut;
	private MyEditText etMyReplay;
	// 评论文字剩余数目
	private TextView tvReplayCount;
	private TranslateAnimation taOut, taIn;
	// 获取输入法管理器
	private InputMethodManager imm;
	private Button btnOk;
	private View view;// 评论框上方的区域
	/**
	 * Holds the post map from message -30 until GREAT_BBS_SUCCESS reads its bbsNo and position
	 * entries and then clears it.
	 */
	private Map<String, String> mClickLikeMap;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registration here is paired with the unregister in onDestroy, so onEventMainThread only
		// receives events while the activity exists.
		EventBus.getDefault().register(this);
		setHandler();
		setContentView(R.layout.activity_my_post);
		xlv = (XListView)findViewById(R.id.mypost_listview);
		initMembers();
		setEventListeners();
		// Loads the first page at once; the result comes back as a GET_NEW_USER_POSTS message.
		onRefresh();
	}
	@Override
	protected void onResume() {
		super.onResume();
		// The flag is read but not reset here, so as long as it stays set every resume reloads the
		// first page.
		if(MyApplication.isDeletePostFlag){
			onRefresh();
		}
	}
	private void setEventListeners() {
		Utils.setTextWatcher(this, etMyReplay, tvReplayCount, 200);
		btnOk.setOnClickListener(this);
		view.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				v.getParent().requestDisallowInterceptTouchEvent(false);
				try {
					String comment = etMyReplay.getText().toString();
					// Touching the area above the reply box hands the current text and reply
					// layout to Utils.reply; exceptions are swallowed and returning false lets the
					// touch go on.
					Utils.reply(MyPostActivity.this,moHandler,comment,mRlOut);
				} catch (Exception e) {
				}
				return false;
			}
		});
		
		xlv.setXListViewListener(this);
		// listview 的点击事件
		xlv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Positions are offset by one: position 1 opens mPostList index 0, and position 0
				// or any position past the end is ignored. With three posts, positions 1 to 3 open
				// items 0 to 2.
				if(mPostList!=null&&mPostList.size()>0){
					if(mPostList.size()>position-1&&position-1>=0){
						// A status of "0" only shows the deleted toast and does not open the
						// detail screen.
						if("0".equals(mPostList.get(position-1).get("status"))){
							CustomToast.showToast(getBaseContext(), "该帖子已被删除", 1000);
						}else{
							Intent intent = new Intent(MyPostActivity.this,PostDetailActivity.class);
							intent.putExtra("map", (Serializable)mPostList.get(position-1));
							intent.putExtra("activityName", "MyPostActivity");
							intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
							startActivity(intent);
						}
					}
				}
			}
		});
		xlv.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
	            view.getParent().requestDisallowInterceptTouchEvent(false);
				return false;
			}
		});
	}
	@SuppressLint("HandlerLeak")
	private void setHandler(){
		moHandler = new Handler(){
			@Override
			public void handleMessage(Message poMsg) {
				super.handleMessage(poMsg);
				switch (poMsg.what) {
				// Message -30 carries a post map; keeping it lets the success case find the row to
				// update.
				case -30:			//点赞
					mClickLikeMap = (Map<String, String>) poMsg.obj;
					showProgressDialog();
					Business.greatBbs(MyPostActivity.this, moHandler, mClickLikeMap.get("bbsNo"));
					break;
				case -20:			//点击分享的商品或商铺
					// Message -20 starts the shop chain: the shared map is kept for the later
					// steps, and the frozen check runs first.
					shareShopGoodsMap = (Map<String, String>) poMsg.obj;
					showProgressDialog();
					Business.queryShopIsFreeze(MyPostActivity.this, moHandler, shareShopGoodsMap.get("shopNo"));
					break;
				case MsgTypes.GET_NEW_USER_POSTS_SUCCESS:			//获取成功
					xlv.stopRefresh();
					xlv.stopLoadMore();
					List<Map<String, String>> llNewData = (List<Map<String, String>>) poMsg.obj;
					// A page smaller than the 10 requested means nothing more to load: 7 rows
					// disables pull-to-load, 10 rows enables it.
					if(llNewData.size()<10){
						xlv.setPullLoadEnable(false);
					}else{
						xlv.setPullLoadEnable(true);
					}
					// Replaces the whole list with the newest page.
					initWidgets(llNewData);
					break;
				case MsgTypes.GET_HISTORY_USER_POSTS_SUCCESS:
					xlv.stopRefresh();
					xlv.stopLoadMore();
					List<Map<String, String>> llHistoryData = (List<Map<String, String>>) poMsg.obj;
					if(llHistoryData.size()<10){
						xlv.setPullLoadEnable(false);
					}else{
						xlv.setPullLoadEnable(true);
					}
					// Appends the older page after the rows already shown.
					initHistoryList(llHistoryData);
					break;
				case MsgTypes.GET_NEW_USER_POSTS_FAILED:			//获取失败
					xlv.stopRefresh();
					xlv.stopLoadMore();
					// On failure pull-to-load is turned back on so the user can retry.
					xlv.setPullLoadEnable(true);
					Toast.makeText(MyPostActivity.this, poMsg.obj+"", 2000).show();
					break;
				case MsgTypes.GET_HISTORY_USER_POSTS_FAILED:
					xlv.stopRefresh();
					xlv.stopLoadMore();
					xlv.setPullLoadEnable(true);
					Toast.makeText(MyPostActivity.this, poMsg.obj+"", 2000).show();
					break;
				case 999:			//点击回复按钮
					Map<String, String> map = (Map<String, String>)poMsg.obj;
					// The tag is how onClick later gets bbsNo and bbsUserNo, so a reply needs this
					// message to have arrived first.
					etMyReplay.setTag(map);
					mRlOut.setVisibility(View.VISIBLE);
					// 切换输入法窗口
					imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
					// 设置获取焦点
					etMyReplay.requestFocus();
					break;
				case 1 :			// 隐藏输入框
					// getCurrentFocus can return null; the catch absorbs that, and the box is
					// still cleared and hidden.
					try {
						// 隐藏输入法
						imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
					} catch (Exception e) {
						e.printStackTrace();
					}
					etMyReplay.setText("");
					mRlOut.setVisibility(View.GONE);
					break;
				case MsgTypes.REPLY_TO_POST_SUCCESS :    	//回复成功
					progressDialogFinish();
					// Both reply outcomes re-enable the button, because onClick disables it before
					// sending.
					btnOk.setEnabled(true);
					replyComplete("回复原帖成功！");
					// A successful reply also reloads the first page.
					onRefresh();
					break;
				case MsgTypes.REPLY_TO_POST_FAILED :    // 回复失败
					progressDialogFinish();
					btnOk.setEnabled(true);
					CustomToast.showToast(MyPostActivity.this, "评论失败！", 1000);
					Utils.alertInfoDialog(MyPostActivity.this, null, poMsg.obj.toString(), 0);
					break;
				case MsgTypes.GREAT_BBS_SUCCESS:
					progressDialogFinish();
					try {
						JSONObject jo = (JSONObject) poMsg.obj;
						String greatNum = jo.getString("greatNum");
						if(mClickLikeMap!=null){
							String position = mClickLikeMap.get("position");
							String bbsNo = mClickLikeMap.get("bbsNo");//点赞帖子id
							// The stored position is parsed as an index into mPostList. The bbsNo
							// check skips the update if the row at that index no longer holds the
							// liked post, for example after a refresh.
							Map<String, String> map1 = mPostList.get(Integer.parseInt(position));
							if(bbsNo.equals(map1.get("no"))){
								map1.put("greated", "true");
								// If the response has an empty count, the local count goes up by
								// one: a stored "4" becomes "5", and an empty stored value counts
								// as "0", so it becomes "1".
								if(TextUtils.isEmpty(greatNum)){
									String greatNumTemp = map1.get("greatNum");
									if(TextUtils.isEmpty(greatNumTemp))greatNumTemp = "0";
									greatNum = (Integer.parseInt(greatNumTemp)+1)+"";
									map1.put("greatNum", greatNum);
								}else{
									map1.put("greatNum", greatNum);
								}
								mPostList.set(Integer.parseInt(position), map1);
								adapter.notifyDataSetChanged();
							}
						}
					} catch (Exception e) {
						// Any parse, cast or index error only closes the dialog; mClickLikeMap is
						// still cleared below.
						progressDialogFinish();
					}
					mClickLikeMap = null;
					break;
				case MsgTypes.GREAT_BBS_FAILED:
					progressDialogFinish();
					CustomToast.showToast(MyPostActivity.this, (String)poMsg.obj, 1000);
					break;
				case MsgTypes.QUERY_SHOP_IS_FREEZE_SUCCESS :// 查询是否冻结,进入单个商铺详情界面
					try {
						JSONObject jo = (JSONObject) poMsg.obj;
						String isFreeze = jo.getString("isFreeze");
						if ("0".equals(isFreeze)) {// 冻结
							progressDialogFinish();
							Utils.alertInfoDialog(MyPostActivity.this, null, "商户被冻结了", -1);
						} else {// 进入商铺详情界面
							// The dialog stays open during the shop-info request and is closed by
							// a later step.
							Business.getOneShopInfo(MyPostActivity.this, moHandler, shareShopGoodsMap.get("shopNo"));
						}
					} catch (Exception e) {
						progressDialogFinish();
					}
					break;
				case MsgTypes.QUERY_SHOP_IS_FREEZE_FAILED :// 查询是否冻结失败
					progressDialogFinish();
					CustomToast.showToast(MyPostActivity.this, (String)poMsg.obj, 1000);
					break;
				case MsgTypes.GET_ONE_SHOP_INFO_SUCCESS :// 通过ID获取一个商铺成功(进入商铺详情界面)
					Map<String, String> shopMap = (Map<String, String>) poMsg.obj;
					if(shopMap != null && shareShopGoodsMap != null){
						String type = shareShopGoodsMap.get("type");// 11代表商品
						if("11".equals(type)){// 进入商品详情界面
							// For goods the shop map is kept, because the next message carries
							// only goods data and the goods screen needs the shop as well.
							mShareShopMap = shopMap;
							Business.queryGoodsDetail(MyPostActivity.this, moHandler, shareShopGoodsMap.get("goodsNo"));
						}else{// 进入商铺详情界面
							progressDialogFinish();
							Intent intent = new Intent(MyPostActivity.this,ShopDetailActivity.class);
							intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
							intent.putExtra("shop", new Shop(shopMap));
							startActivity(intent);
						}
					}else{
						// If either map is null, the dialog closes and nothing opens.
						progressDialogFinish();
					}
					break;
				case MsgTypes.GET_ONE_SHOP_INFO_FAILED :// 通过ID获取一个商铺失败
					progressDialogFinish();
					CustomToast.showToast(MyPostActivity.this, (String)poMsg.obj, 1000);
					break;
				case MsgTypes.GOODS_DETAIL_MSG_SUCCESS:
					progressDialogFinish();
					Map<String, Object> goodsDataMap = (Map<String, Object>) poMsg.obj;
					String isGrounding = (String)goodsDataMap.get("isGrounding");
					// Only "1" stops with an alert; any other value, including a missing one,
					// opens the goods screen using the shop kept in the previous step.
					if ("1".equals(isGrounding)) {
						progressDialogFinish();
						Utils.alertInfoDialog(MyPostActivity.this, null, "商品已经下架",-1);
					}else{// 进入商品详情界面
						Intent intent = new Intent(MyPostActivity.this, GoodsDetailActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
						intent.putExtra("shop", new Shop(mShareShopMap));
						intent.putExtra("goodsNo", shareShopGoodsMap.get("goodsNo"));
						startActivity(intent);
					}
					break;
				case MsgTypes.GOODS_DETAIL_MSG_FAILED:
					progressDialogFinish();
					CustomToast.showToast(MyPostActivity.this, (String)poMsg.obj, 1000);
					break;
				case MsgTypes.APPLY_JOIN_ACT_SUCCESS://活动报名成功
					CustomToast.showToast(MyPostActivity.this, "报名成功", 1000);	
					// Sign-up success and failure both reload the first page.
					onRefresh();
					break;
				case MsgTypes.APPLY_JOIN_ACT_FAIL://活动报名失败
					CustomToast.showToast(MyPostActivity.this, poMsg.obj.toString(), 1000);
					onRefresh();
					break;
				default:
					break;
				}
			}
		};
	}
	
	/**
	 * Appends a history page to mPostList and to mHistoryList, then redraws.
	 */
	protected void initHistoryList(List<Map<String, String>> llHistoryData) {
		for (int i = 0; i < llHistoryData.size(); i++) {
			mHistoryList.add(llHistoryData.get(i));
		}
		mPostList.addAll(llHistoryData);
		adapter.notifyDataSetChanged();
	}
	/**
	 * Clears and refills mPostList so the adapter keeps the same list.
	 */
	private void initWidgets(List<Map<String, String>> llNewData) {
		mPostList.clear();
		for (int i = 0; i < llNewData.size(); i++) {
			mPostList.add(llNewData.get(i));
		}
		adapter.notifyDataSetChanged();
	}
	private void initMembers() {
		// Pull-to-load stays off until a full page of 10 turns it on.
		xlv.setPullLoadEnable(false);
		xlv.setPullRefreshEnable(true);
		mPostList = new ArrayList<Map<String,String>>();
		mHistoryList = new ArrayList<Map<String,String>>();
		adapter = new MyPostAdapter(MyPostActivity.this, mPostList, moHandler);
		xlv.setAdapter(adapter);
		
		// Set up to slide 60 pixels left and back over 300 ms, keeping the end position.
		taOut = new TranslateAnimation(0, -60, 0, 0);
		taIn = new TranslateAnimation(-60, 0, 0, 0);
		taOut.setDuration(300);
		taOut.setFillAfter(true);
		taIn.setDuration(300);
		taIn.setFillAfter(true);
		
		mRlOut = (RelativeLayout)findViewById(R.id.my_post_rl_reply_out);
		view = findViewById(R.id.dialog_reply_view_up);
		// 回复确定按钮
		btnOk = (Button)findViewById(R.id.dialog_reply_btn_ok);
		// 评论内容
		etMyReplay = (MyEditText) findViewById(R.id.dialog_reply_et_text);
		// 评论文字剩余数目
		tvReplayCount = (TextView)findViewById(R.id.dialog_reply_tv_limit);
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);// 获取输入法管理器
	}
	@Override
	public void onRefresh() {
		// Requests 10 posts with an empty cursor, the same request onLoadMore makes for a short
		// list.
		Business.getUserPosts(MyPostActivity.this, moHandler, Utils.getUserNo(this), "", 10);
	}

	@Override
	public void onLoadMore() {
		if(mPostList.size()>1){
			// With more than one post, the time of the last post is the cursor for the next page;
			// with zero or one post this repeats the refresh request.
			Business.getUserPosts(MyPostActivity.this, moHandler, Utils.getUserNo(this), mPostList.get(mPostList.size()-1).get("time").toString(), 10);
		}else{
			Business.getUserPosts(MyPostActivity.this, moHandler, Utils.getUserNo(this), "", 10);
		}
		
	}
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.dialog_reply_btn_ok:// 评论
			String commentOK = etMyReplay.getText().toString();
			// Empty text only shows a toast; nothing is sent.
			if(!TextUtils.isEmpty(commentOK)){// 回复帖子
				try {
					// 隐藏输入法
					imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				} catch (Exception e) {
					e.printStackTrace();
				}
				Map<String, String> map = (Map<String, String>)etMyReplay.getTag();
				String bbsNo = map.get("bbsNo");
				String bbsUserNo = map.get("bbsUserNo");
				// The button stays disabled until a REPLY_TO_POST message arrives, so repeated
				// taps can't send duplicates.
				btnOk.setEnabled(false);
				showProgressDialog();
				Business.replyToPost(MyPostActivity.this, moHandler, bbsNo, Utils.getUserNo(this), bbsUserNo, commentOK);
			}else{// 提示请输入内容
				CustomToast.showToast(this, "内容不能为空！", 1000);
			}
			break;
		default:
			break;
		}
	}
	private void replyComplete(String string) {
		// 成功评论完成后调用
		etMyReplay.setText(""); // 清空内容
		mRlOut.setVisibility(View.GONE);// 隐藏评论的控件
		CustomToast.showToast(this, string, 1000);
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode==KeyEvent.KEYCODE_BACK){
			String commentOK = etMyReplay.getText().toString();
			// When there is unsent text, back asks for confirmation and keeps the box visible.
			// When the text is empty, back hides an open box or, if none is shown, finishes the
			// activity. Every key returns false.
			if(commentOK!=null&&commentOK.length()>0){
				etMyReplay.setSuper(true);
				Utils.alertConfirmDialog(MyPostActivity.this,moHandler, "是否放弃\n放弃就什么都没有咯",1,"","");
				mRlOut.setVisibility(View.VISIBLE);
			}else{
				if(mRlOut.isShown()){
					mRlOut.setVisibility(View.INVISIBLE); // 隐藏布局
					try {
						// 隐藏输入法
						imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
					} catch (Exception e){
						e.printStackTrace();
					}
				}else{
					finish();
				}
			}
		}
		return false;
	}
	private ProgressDialog moProgressLoading;
	/**
	 * Set by message -20 and read at each later step of the shop and goods chain.
	 */
	private Map<String, String> shareShopGoodsMap;// 我的 分享界面要进入的商品或商铺
	
	private Map<String, String> mShareShopMap;
	public void onEventMainThread(Map<String, String> dataMap){//同步点赞状态
		// Null and empty maps are ignored, and only events whose type is "great" are handled.
		if(dataMap==null||dataMap.size()<=0)return;
		String type = dataMap.get("type");
		if("great".equals(type)){
			String bbsNo = dataMap.get("bbsNo");
			for (int i = 0; i < mPostList.size(); i++) {
				Map<String, String> map = mPostList.get(i);
				String postBbsNo = map.get("no");
				// Stops at the first row whose no matches, taking the like count from the event
				// rather than counting locally.
				if(bbsNo.equals(postBbsNo)){
					map.put("greated", "true");//点赞
					map.put("greatNum",dataMap.get("greatNum"));
					mPostList.set(i, map);
					adapter.notifyDataSetChanged();
					return;
				}
			}
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closes any open dialog before the activity goes away.
		progressDialogFinish();
		EventBus.getDefault().unregister(this);
	}
	
	/**
	 * 关闭进度loading
	 */
	private void progressDialogFinish() {
		// A dialog that isn't showing is left alone and its reference kept.
		if(moProgressLoading!=null&&moProgressLoading.isShowing()){
			moProgressLoading.dismiss();
			moProgressLoading=null;
		}
	}
	/**
	 * 显示进度loading
	 */
	private void showProgressDialog() {
		// Each call opens a new dialog and stores it as the one progressDialogFinish closes.
		moProgressLoading = ProgressDialog.show(this, null, "正在加载...");
	}
}

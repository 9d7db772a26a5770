/*
 * Shows another user's profile (photo, nickname, sex icon, room and phone) above a pull-to-refresh
 * list of that user's posts, all keyed by the user number passed in the "senderId" intent extra.
 * Every Business request is given moHandler, and the list adapter gets it too, so server results,
 * list actions and dialog answers all arrive as Message codes in one switch. Sharing and liking
 * run as chained requests (freeze check, then shop info, then goods detail, then a detail screen)
 * that share state through shareShopGoodsMap, mShareShopMap, mClickLikeMap and one progress
 * dialog. EventBus like events are received between registration in onCreate and unregistration in
 * onDestroy.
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
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalneno.community.adapter.NeighborAdapter;
import com.zalneno.community.common.Business;
import com.zalneno.community.common.Consts;
import com.zalneno.community.common.CustomToast;
import com.zalneno.community.common.MsgTypes;
import com.zalneno.community.common.Utils;
import com.zalneno.community.entity.Shop;
import com.zalneno.community.widget.CircleBitmapDisplayer;
import com.zalneno.community.widget.MyEditText;
import com.zalneno.community.widget.XListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * The list calls onRefresh and onLoadMore through the XListView listener, and onClick serves the
 * reply panel's OK button.
 */
public class ChatUserInfoActivity extends BaseActivity implements XListView.IXListViewListener, View.OnClickListener {
	
	private TextView moTextRoom;
	private TextView moTextNickName;
	private TextView moTextPhoneNum;
	/**
	 * 帖子的List
	 */
	private List<Map<String,String>> mNeighborList;
	/**
	 * 帖子的适配器
	 */
	private NeighborAdapter adapter;
	private XListView xlv;
	/**
	 * User number read from the "senderId" extra and used for both the profile request and every
	 * post page request.
	 */
	private String psUserNo;
	/**
	 * Avatar path from the profile result, copied into each post map as "userImg"; posts and
	 * profile can arrive in either order, so both result paths apply it.
	 */
	private String lsImg;
	private DisplayImageOptions options;
	private RelativeLayout mRlOut;
	private View mView;
	private Button mBtnReplyOk;
	private MyEditText mEtMyReplay;
	private TextView mTvReplayCount;
	private InputMethodManager inputManager;// 输入法管理类
	/**
	 * Share item being opened ("shopNo", "type", "goodsNo"), kept across the freeze check, shop
	 * info and goods detail replies.
	 */
	private Map<String,String> shareShopGoodsMap;
	/**
	 * Shop map held from the shop info reply until the goods detail reply, which needs it to build
	 * the Shop extra.
	 */
	private Map<String,String> mShareShopMap;
	private Map<String,String> mClickLikeMap;// 本次点赞的对象数据
	private Context mContext;
	private Handler moHandler;
	private ImageView moImgPhoto;
	private ImageView moImgSex;
	private ProgressDialog moProgressLoading;
	
	/**
	 * The handler is built before initMembers because the adapter is created with moHandler;
	 * initWidgets reads psUserNo before onRefresh uses it.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat_user_info);
		EventBus.getDefault().register(this);
		mContext = this;
		setHandler();
		initMembers();
		initWidgets();
		setEventListeners();
		onRefresh();
	}
	
	private void initMembers(){
		moImgPhoto	= (ImageView) findViewById(R.id.chat_user_info_imgview_photo);
		moImgSex	= (ImageView) findViewById(R.id.chat_user_info_imgview_sex);
		moTextRoom	= (TextView) findViewById(R.id.chat_user_info_textview_room);
		moTextNickName = (TextView)findViewById(R.id.chat_user_info_textview_name);
		moTextPhoneNum = (TextView)findViewById(R.id.chat_user_info_textview_phone);
		xlv = (XListView) findViewById(R.id.chat_userinfo_listview);
		xlv.setPullLoadEnable(true);
		xlv.setPullRefreshEnable(true);
		mNeighborList = new ArrayList<Map<String, String>>();
		adapter = new NeighborAdapter(this, mNeighborList, moHandler);
		adapter.setShowMenu(false);
		xlv.setAdapter(adapter);

		// Avatar options: the default photo covers empty, loading and failed images, and the
		// bitmap is drawn as a circle and cached in memory and on disc.
		options = new DisplayImageOptions.Builder()
			.showImageForEmptyUri(R.drawable.default_photo) 
			.showImageOnLoading(R.drawable.default_photo) 
			.showImageOnFail(R.drawable.default_photo)
			.cacheInMemory(true)
			.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
			.displayer(new CircleBitmapDisplayer())
			.cacheOnDisc(true).build();
		
		mRlOut 		  = (RelativeLayout) findViewById(R.id.user_info_rl_reply_out);
		mView		  = findViewById(R.id.dialog_reply_view_up);
		mBtnReplyOk   = (Button) findViewById(R.id.dialog_reply_btn_ok);
		mEtMyReplay   = (MyEditText) findViewById(R.id.dialog_reply_et_text);
		mTvReplayCount= (TextView) findViewById(R.id.dialog_reply_tv_limit);
		inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
	}
	
	private void initWidgets(){
		Intent intent = getIntent();
		// A missing extra leaves psUserNo null, and that null is passed to both the profile and
		// post requests.
		psUserNo	= intent.getStringExtra("senderId");
		Business.getUserInfo(this, moHandler, psUserNo);
	}
	
	@SuppressLint({ "HandlerLeak", "ShowToast" })
	private void setHandler(){
		// Created on the UI thread, so all replies are handled one at a time on that thread.
		moHandler = new Handler(){
			@Override
			public void handleMessage(Message poMsg) {
				super.handleMessage(poMsg);
				switch(poMsg.what){
				case -30:// 点赞
					// The map carries "bbsNo" and "position"; it is kept so GREAT_BBS_SUCCESS can
					// find the row that was liked.
					mClickLikeMap = (Map<String,String>) poMsg.obj;
					showProgressDialog();
					Business.greatBbs(ChatUserInfoActivity.this, moHandler, mClickLikeMap.get("bbsNo"));
					break;
				case -20:// 点击分享的商户或商品，先查询商户是否冻结
					shareShopGoodsMap = (Map<String,String>) poMsg.obj;
					showProgressDialog();
					Business.queryShopIsFreeze(ChatUserInfoActivity.this, moHandler, shareShopGoodsMap.get("shopNo"));
					break;
				case 1:// 放弃回复，隐藏键盘并清空输入
					try {
						// getCurrentFocus() can be null when nothing has focus; the catch makes
						// sure the text is still cleared and the panel hidden.
						inputManager.hideSoftInputFromWindow(getCurrentFocus()
								.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);// 隐藏键盘
					} catch (Exception e) {
						e.printStackTrace();
					}
					mEtMyReplay.setText("");
					mRlOut.setVisibility(View.GONE);
					break;
				case MsgTypes.GET_NEW_USER_POSTS_SUCCESS:
					xlv.stopLoadMore();
					xlv.stopRefresh();
					List<Map<String,String>> list = (List<Map<String,String>>)poMsg.obj;
					// Pages are requested 10 at a time, so a shorter page means no older posts: 7
					// results turn load-more off, while exactly 10 leave it on.
					if (list.size() < 10) {
						xlv.setPullLoadEnable(false);
					} else {
						xlv.setPullLoadEnable(true);
					}
					
					// Until the profile reply arrives lsImg is still null; GET_USER_INFO_SUCCESS
					// then stamps the real path over every row.
					for (int i = 0; i < list.size(); i++) {
						list.get(i).put("userImg", lsImg);						
					}
					// A refresh replaces the whole list, while a history page below is appended.
					mNeighborList.clear();
					mNeighborList.addAll(list);
					adapter.notifyDataSetChanged();
					
					break;
				case MsgTypes.GET_NEW_USER_POSTS_FAILED:
					xlv.stopLoadMore();
					xlv.stopRefresh();
					xlv.setPullLoadEnable(true);
					Toast.makeText(ChatUserInfoActivity.this, (String)poMsg.obj, Toast.LENGTH_LONG).show();
					
					break;
				case MsgTypes.GET_HISTORY_USER_POSTS_SUCCESS:
					xlv.stopLoadMore();
					xlv.stopRefresh();
					
					List<Map<String,String>> listHis = (List<Map<String,String>>)poMsg.obj;
					if (listHis.size() < 10) {
						xlv.setPullLoadEnable(false);
					} else {
						xlv.setPullLoadEnable(true);
					}

					for (int i = 0; i < listHis.size(); i++) {
						listHis.get(i).put("userImg", lsImg);						
					}
					
					// Appended after existing rows, so the last row's "time" becomes the cursor
					// for the next onLoadMore.
					mNeighborList.addAll(listHis);
					adapter.notifyDataSetChanged();
					break;
				case MsgTypes.GET_HISTORY_USER_POSTS_FAILED:
					xlv.stopLoadMore();
					xlv.stopRefresh();
					xlv.setPullLoadEnable(true);
					Toast.makeText(ChatUserInfoActivity.this, (String)poMsg.obj, Toast.LENGTH_LONG).show();
					break;
				case MsgTypes.GET_USER_INFO_SUCCESS:
					Map<String,String> lmUserInfo = (Map<String,String>)poMsg.obj;
					Log.i("info_house", lmUserInfo.toString());
					lsImg = lmUserInfo.get("userImg");
					for (Map<String,String> item : mNeighborList) {
						item.put("userImg", lsImg);
					}
					adapter.notifyDataSetChanged();
					// The full image URL is Consts.RESOURCES_URL followed by the returned path; an
					// empty path shows the default photo.
					if(!Utils.isStrEmpty(lsImg)){
						ImageLoader.getInstance().displayImage(Consts.RESOURCES_URL+lsImg, moImgPhoto, options);
					}else{
						moImgPhoto.setImageDrawable(getResources().getDrawable(R.drawable.default_photo));
					}
					
					String lsNickname = lmUserInfo.get("nickName");
					if(!Utils.isStrEmpty(lsNickname)){
						moTextNickName.setText(lsNickname);
					}
					
					String lsSex = lmUserInfo.get("sex");
					if(!Utils.isStrEmpty(lsSex)){
						// Sex "0" shows the male icon and "1" the female icon; any other value, or
						// none, hides the icon.
						if(Integer.parseInt(lsSex)==0)moImgSex.setBackgroundResource(R.drawable.ic_male);
						else if(1==Integer.parseInt(lsSex))moImgSex.setBackgroundResource(R.drawable.ic_female);
						else moImgSex.setVisibility(View.GONE);
					}else moImgSex.setVisibility(View.GONE);
					
					// The room is shown only when "houseIsOpen" is "1", e.g. floorNo 3, unitNo 2,
					// floorNum 5, roomNo 501 gives "3号楼2单元5层501室"; otherwise the text view keeps
					// its layout text.
					if(lmUserInfo.containsKey("houseIsOpen")){
						String lsHouseOpen = lmUserInfo.get("houseIsOpen");
						Log.i("info_house_house", lsHouseOpen);
						if("1".equals(lsHouseOpen)){
							Log.i("info_house", lmUserInfo.get("unitNo")+""+lmUserInfo.get("floorNum")+""+lmUserInfo.get("roomNo")+"");
							moTextRoom.setText(lmUserInfo.get("floorNo")+"号楼"+
											lmUserInfo.get("unitNo")+"单元"+
											lmUserInfo.get("floorNum")+"层"+
											lmUserInfo.get("roomNo")+"室");
						}else if("0".equals(lsHouseOpen)){
						}
					}
					// The phone view shows "userAccount" unless "isOpen" is "0"; without the key,
					// visibility stays as set in the layout.
					if(lmUserInfo.containsKey("isOpen")){
						String isOpen = lmUserInfo.get("isOpen");
						if(isOpen.equals("0")){
							moTextPhoneNum.setVisibility(View.GONE);
						}else {
							moTextPhoneNum.setVisibility(View.VISIBLE);
							moTextPhoneNum.setText(lmUserInfo.get("userAccount"));
						}
					}
					break;
				case MsgTypes.GET_USER_INFO_FAILED:
					Toast.makeText(ChatUserInfoActivity.this,(String) poMsg.obj, Toast.LENGTH_LONG).show();
					break;
				case 999:// 监听评论的回复弹出框的发文字
					Map<String,String> dataMap = (Map<String, String>) poMsg.obj;
					// The reply target ("bbsNo", "bbsUserNo") rides on the edit text's tag until
					// onClick reads it back.
					mEtMyReplay.setTag(dataMap);
					mRlOut.setVisibility(View.VISIBLE);
					inputManager.toggleSoftInput(0,InputMethodManager.HIDE_NOT_ALWAYS);
					mEtMyReplay.requestFocus();
					break;
				case MsgTypes.REPLY_TO_POST_SUCCESS:
					// Both reply outcomes dismiss the dialog and re-enable the button that onClick
					// disabled; success also clears the panel and reloads the first page.
					progressDialogFinish();
					mBtnReplyOk.setEnabled(true);
					replyComplete("回复原帖成功！");
					onRefresh();
					break;
				case MsgTypes.REPLY_TO_POST_FAILED:
					progressDialogFinish();
					mBtnReplyOk.setEnabled(true);
					CustomToast.showToast(mContext, "评论失败！", 1000);
					Utils.alertInfoDialog(ChatUserInfoActivity.this, null,poMsg.obj.toString(), 0);
					break;
				case MsgTypes.APPLY_JOIN_ACT_SUCCESS:
					CustomToast.showToast(ChatUserInfoActivity.this, "报名成功", 1000);
					onRefresh();
					break;
				case MsgTypes.APPLY_JOIN_ACT_FAIL:
					CustomToast.showToast(ChatUserInfoActivity.this, poMsg.obj.toString(), 1000);
					break;
				
				case MsgTypes.QUERY_SHOP_IS_FREEZE_SUCCESS:// 判断商户是否冻结结果,未冻结，需要去商户 请求该商户信息
					try {
						JSONObject jsonObj = (JSONObject) poMsg.obj;
						String isFreeze = jsonObj.getString("isFreeze");
						// Going by the code, "0" stops the flow with a dialog and any other value
						// goes on to fetch the shop, with the progress dialog left open for the
						// next step.
						if("0".equals(isFreeze)){// 如果被冻结了
							progressDialogFinish();
							Utils.alertInfoDialog(ChatUserInfoActivity.this, null,"商户被冻结了", -1);
						}else{// 如果没被冻结，去商户 请求该商户信息
							Business.getOneShopInfo(ChatUserInfoActivity.this, moHandler,shareShopGoodsMap.get("shopNo"));
						}
					} catch (Exception e) {
						// A missing "isFreeze" key or a non-JSON payload only closes the dialog,
						// so the flow ends silently.
						progressDialogFinish();
					}
					break;
				case MsgTypes.QUERY_SHOP_IS_FREEZE_FAILED:// 判断商户是否冻结结果,错误
					progressDialogFinish();
					CustomToast.showToast(ChatUserInfoActivity.this, (String)poMsg.obj, 1000);
					break;
				case MsgTypes.GREAT_BBS_SUCCESS:// 返回点赞结果，并存到点赞的对象中
					progressDialogFinish();
					try {
						JSONObject jsonObj = (JSONObject) poMsg.obj;
						String greatNum = jsonObj.optString("greatNum");// 得到结果中返回的点赞数量
						
						// "position" is the row index as a string; the row's "no" must still match
						// "bbsNo", so a list reloaded since the tap is left alone.
						if(mClickLikeMap!=null){
							String position = mClickLikeMap.get("position");
							String bbsNo = mClickLikeMap.get("bbsNo");
							Map<String,String> itemMap = mNeighborList.get(Integer.parseInt(position));
							String itemBbsNo = itemMap.get("no");
							if(bbsNo.equals(itemBbsNo)){// 下标,bbsNo 与发送请求的帖子相等
								itemMap.put("greated", "true");
								if(TextUtils.isEmpty(greatNum)){// 如果结果点赞数没有返回
									String num = itemMap.get("greatNum");// 取出原来的数据
									if(TextUtils.isEmpty(num))num = "0";
									// Without a count in the reply the old count is raised by one,
									// e.g. "4" becomes "5" and an empty value becomes "1".
									itemMap.put("greatNum", ""+(Integer.parseInt(num)+1));
								}else{
									itemMap.put("greatNum", greatNum);
								}
								mNeighborList.set(Integer.parseInt(position), itemMap);
								adapter.notifyDataSetChanged();
							}
						}
					} catch (Exception e) {
						progressDialogFinish();
					}
					// Cleared after every success, including the exception path.
					mClickLikeMap = null;
					break;
				case MsgTypes.GREAT_BBS_FAILED:// 返回点赞结果,错误
					progressDialogFinish();
					CustomToast.showToast(ChatUserInfoActivity.this, (String)poMsg.obj, 1000);
					break;
				case MsgTypes.GET_ONE_SHOP_INFO_SUCCESS:// 返回shop详情，跳转到shop详情
					Map<String, String> shopMap = (Map<String, String>) poMsg.obj;
					// A null shop map or no pending share item just closes the dialog.
					if(shopMap==null||shareShopGoodsMap==null){
						progressDialogFinish();
					}else{
						String typeStr = shareShopGoodsMap.get("type");
						// Type "11" is a goods share and keeps the dialog open for the goods
						// detail request; any other type opens the shop screen at once.
						if("11".equals(typeStr)){// 商品
							mShareShopMap = shopMap;// 用于 得到商品详情后使用
							Business.queryGoodsDetail(ChatUserInfoActivity.this, moHandler,shareShopGoodsMap.get("goodsNo"));
						}else{//店铺
							progressDialogFinish();
							Intent intent = new Intent(ChatUserInfoActivity.this, ShopDetailActivity.class);
							intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
							intent.putExtra("shop", new Shop(shopMap));
							startActivity(intent);
						}
					}
					
					break;
				case MsgTypes.GET_ONE_SHOP_INFO_FAILED:// 返回shop详情错误，吐司
					progressDialogFinish();
					CustomToast.showToast(ChatUserInfoActivity.this,(String)poMsg.obj,1000);
					break;
				case MsgTypes.GOODS_DETAIL_MSG_SUCCESS:// 返回商品详情，跳转到商品详情
					progressDialogFinish();
					Map<String, Object> goodsDataMap = (Map<String, Object>) poMsg.obj;
					String isGrounding = (String) goodsDataMap.get("isGrounding");
					// "isGrounding" equal to "1" stops with a notice; otherwise the goods screen
					// opens with the saved shop and the shared goods number.
					if("1".equals(isGrounding)){// 如果已经下架了,提示
						progressDialogFinish();
						Utils.alertInfoDialog(ChatUserInfoActivity.this, null, "商品已经下架", -1);
					}else{//跳转到商品详情
						Intent intent = new Intent(ChatUserInfoActivity.this, GoodsDetailActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
						intent.putExtra("shop", new Shop(mShareShopMap));
						intent.putExtra("goodsNo", shareShopGoodsMap.get("goodsNo"));
						startActivity(intent);
					}
					break;
				case MsgTypes.GOODS_DETAIL_MSG_FAILED:// 返回商品详情，错误,吐司
					progressDialogFinish();
					CustomToast.showToast(ChatUserInfoActivity.this,(String)poMsg.obj,1000);
					break;
				}
				
			}
		};
		
	}
	/**监听
	 * 
	 */
	private void setEventListeners(){
		Utils.setTextWatcher(this, mEtMyReplay, mTvReplayCount, 200);
		mBtnReplyOk.setOnClickListener(this);
		
		// Touching the area above the reply box passes the current text and the panel to
		// Utils.reply; errors are ignored and false lets the touch continue.
		mView.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				v.getParent().requestDisallowInterceptTouchEvent(false);
				try {
					String reply = mEtMyReplay.getText().toString();
					Utils.reply(ChatUserInfoActivity.this, moHandler,reply , mRlOut);
				} catch (Exception e) {
				}
				return false;
			}
		});
		
		//XList刷新、加载更多
		xlv.setXListViewListener(this);
		//List 触摸
		xlv.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				v.getParent().requestDisallowInterceptTouchEvent(false);
				return false;
			}
		});
		//List 点击条目
		xlv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// List position 0 is skipped and rows are read at position-1, so the first list
				// position is not mapped to a post.
				if(mNeighborList!=null && mNeighborList.size() > 0){
					if(position > 0){
						Map<String,String> dataMap = mNeighborList.get(position-1);
						if ("0".equals(dataMap.get("status"))) {// 如果是0,已经被删除了吐司
							CustomToast.showToast(getBaseContext(), "该帖子已被删除", 1000);
						}else{
							Intent intent = new Intent(ChatUserInfoActivity.this,PostDetailActivity.class);
							intent.putExtra("map", (Serializable)mNeighborList.get(position-1));
							intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
							startActivity(intent);
						}

					}
				}
				
			}
		});
	}
	
	/**
	 * 刷新帖子
	 */
	public void onRefresh() {
		// An empty time with size 10 asks for the newest page.
		Business.getUserPosts(this, moHandler, psUserNo, "", 10);
		
	}
	
	/**
	 * 更多
	 */
	public void onLoadMore() {
		// The last loaded post's "time" is the paging cursor; with an empty list it stays "", the
		// same as a refresh.
		String time = "";
		if(mNeighborList!=null && mNeighborList.size() > 0){
			time = mNeighborList.get(mNeighborList.size()-1).get("time").toString();
		}
		Business.getUserPosts(this, moHandler, psUserNo, time, 10);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.dialog_reply_btn_ok:
			String content = mEtMyReplay.getText().toString();
			// The button stays disabled until a REPLY_TO_POST reply arrives, so a second tap
			// cannot send the reply twice.
			if(!TextUtils.isEmpty(content)){
				try {
					inputManager.hideSoftInputFromWindow(getCurrentFocus()
							.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);// 隐藏键盘
				} catch (Exception e) {
					e.printStackTrace();
				}

				// The tag is set only by message 999, which opens the panel, so the OK button is
				// expected to be reachable only after it.
				Map<String, String> dataMap = (Map<String, String>) mEtMyReplay.getTag();
				String bbsNo = dataMap.get("bbsNo");
				String bbsUserNo = dataMap.get("bbsUserNo");
				mBtnReplyOk.setEnabled(false);
				showProgressDialog();
				Business.replyToPost(mContext, moHandler,bbsNo, Utils.getUserNo(mContext), bbsUserNo, content);
			}else{
				CustomToast.showToast(mContext, "内容不能为空！", 1000);
			}
			break;
		}
		
	}
	private void replyComplete(String tip){
		mEtMyReplay.setText("");
		mRlOut.setVisibility(View.GONE);
		CustomToast.showToast(mContext, tip, 1000);
	}
	
	/**
	 * 点击返回键...
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// With text in the box, back asks for confirmation, and the confirm dialog is given the
		// handler and code 1, which the case-1 branch handles by clearing and hiding the panel.
		// With no text, back hides an open panel or else finishes.
		if (keyCode == KeyEvent.KEYCODE_BACK) {// 返回键
			String content = mEtMyReplay.getText().toString();
			if(content!=null&&content.length()>0){
				mEtMyReplay.setSuper(true);
				Utils.alertConfirmDialog(this, moHandler, "是否放弃\n放弃就什么都没有咯", 1, "", "");
				mRlOut.setVisibility(View.VISIBLE);
			}else{
				if(mRlOut.isShown()){
					mRlOut.setVisibility(View.INVISIBLE);
					try {
						inputManager.hideSoftInputFromWindow(getCurrentFocus()
								.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);// 隐藏键盘
					} catch (Exception e) {
						e.printStackTrace();
					}
				}else{
					finish();
				}
			}
		}
		// Returns false for every key, so the key is never reported as consumed.
		return false;
	}
	
	
	/**
	 * Called on the main thread by EventBus; a "great" event updates the first row whose "no"
	 * matches its "bbsNo" with the new count.
	 */
	public void onEventMainThread(Map<String, String> dataMap) {
		if(dataMap!=null && dataMap.size()>0){
			String type = dataMap.get("type");
			if("great".equals(type)){// 当列表中点击点赞后会发一个消息事件，这里监听到后，更新帖子列表
				String bbsNo = dataMap.get("bbsNo");
				for (int i = 0; i < mNeighborList.size(); i++) {
					Map<String, String> itemMap = mNeighborList.get(i);
					String itemBbsNo = itemMap.get("no");
					if(bbsNo.equals(itemBbsNo)){// 如果当前帖子的bbsNo与item中的bbsNo相等，更新item数据
						itemMap.put("greated", "true");
						itemMap.put("greatNum", dataMap.get("greatNum"));
						mNeighborList.set(i, itemMap);
						adapter.notifyDataSetChanged();
						break;
					}
				}
				
			}
		}
		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Balances the registration in onCreate so no more events reach this activity.
		EventBus.getDefault().unregister(this);
		progressDialogFinish();
	}
	/**
	 * Dismisses only a dialog that is showing and then drops the reference, so repeated calls
	 * along a request chain do nothing.
	 */
	private void progressDialogFinish(){
		if(moProgressLoading!=null && moProgressLoading.isShowing()){
			moProgressLoading.dismiss();
			moProgressLoading = null;
		}
	}
	
	private void showProgressDialog(){
		moProgressLoading = ProgressDialog.show(mContext, null, "正在加载...");
	}
	

	
}

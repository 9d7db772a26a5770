/*
 * Searches posts by a typed keyword and shows the results in a pull-to-refresh list that loads
 * more pages, with like, share, reply and notice actions started from list rows. User input and
 * row events start Business calls, each given mHandler, and that handler's switch takes the result
 * codes to update the list, open detail screens or show errors. Paging state is kept in
 * mNewDataFlag (the keyword) and mMoreDataFlag (the "end" value of the last response), so loading
 * more relies on a finished search. A progress dialog is shown before most requests and closed in
 * their result branches. EventBus like updates keep the visible rows in step with other screens.
 */
package com.zalneno.community;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalneno.community.adapter.SearchPostAdapter;
import com.zalneno.community.common.Business;
import com.zalneno.community.common.CustomToast;
import com.zalneno.community.common.MsgTypes;
import com.zalneno.community.common.Utils;
import com.zalneno.community.entity.Notice;
import com.zalneno.community.entity.Shop;
import com.zalneno.community.redenvelope.RedEnvelopeNoteActivity;
import com.zalneno.community.widget.MyEditText;
import com.zalneno.community.widget.XListView;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Acts as its own list listener for pull-to-refresh and load-more, and as the click listener for
 * the reply send button.
 */
public class SearchPostActivity extends BaseActivity implements XListView.IXListViewListener, View.OnClickListener {
	private Context mContext;
	private ImageView mIvNotice;
	private ImageView mIvHelp;
	private ImageView mIvCar;
	private ImageView mIvAct;
	private ImageView mIvShare;

	private EditText mEtInput;
	private Button mBtnClear;

	private LinearLayout mLlItem;

	private LinearLayout mLinlayoutNoMore;// 没有更多的信息显示
	private XListView mXlvList;
	private TextView mTvNoData;
	private Handler mHandler;
	/**
	 * Shop data kept between the shop-info reply and the goods-detail reply, because the goods
	 * screen needs both.
	 */
	private Map<String, String> mShareShopMap;
	/**
	 * Row data of the share item being opened; it must stay set across the freeze check, shop-info
	 * and goods-detail replies, which all read it.
	 */
	private Map<String, String> shareShopGoodsMap; // 记录分享信息

	/**
	 * Page size, sent as a string; a page of exactly this many rows keeps load-more on, and a
	 * shorter page ends paging.
	 */
	private int LIMIT = 10;
	/**
	 * Keyword of the last search, reused by onLoadMore so later pages match the first.
	 */
	private String mNewDataFlag;// 顶部刷新数据标识
	/**
	 * Cursor taken from the "end" field of the last search reply; when empty, onLoadMore only
	 * stops the footer spinner.
	 */
	private String mMoreDataFlag;// 底部刷新数据标识

	private SearchPostAdapter mAdapter;

	/**
	 * Pending like, holding the row "position" and "bbsNo"; the success branch reads it and then
	 * clears it.
	 */
	private Map<String, String> mClickLikeMap;

	private ProgressDialog moProgressLoading; // 进度条
	// reply_view
	private RelativeLayout mRlOut;
	private View mView;
	private Button mBtnReplyOk;

	private TextView mTvReplayCount;

	private MyEditText mEtMyReplay;

	private InputMethodManager inputManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_post);
		// Registration lets onEventMainThread receive like updates; onDestroy undoes it.
		EventBus.getDefault().register(this);
		mContext = this;
		// Views must be looked up before setListener attaches listeners to them.
		initView();
		setListener();
		setHandler();// 初始化handler
		// The adapter starts with no data and is given mHandler; the handler's -30, -20 and 999
		// cases expect a row map as msg.obj.
		mAdapter = new SearchPostAdapter(this, null, mHandler);
		mXlvList.setAdapter(mAdapter);
	}

	private void setHandler() {
		mHandler = new Handler() {
			@SuppressWarnings("unchecked")
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				// 点击点赞
				case -30:
					// The map is kept so GREAT_BBS_SUCCESS can find the row again by its position.
					mClickLikeMap = (Map<String, String>) msg.obj;
					showProgressDialog();
					Business.greatBbs(SearchPostActivity.this, mHandler, mClickLikeMap.get("bbsNo"));
					break;
				// 分享信息
				case -20:
					shareShopGoodsMap = (Map<String, String>) msg.obj;
					showProgressDialog();
					// Sharing first checks whether the shop is frozen; only an unfrozen shop goes
					// on to the shop-info request.
					Business.queryShopIsFreeze(SearchPostActivity.this, mHandler, shareShopGoodsMap.get("shopNo"));
					break;
				case MsgTypes.QUERY_SHOP_IS_FREEZE_SUCCESS:
					try {
						JSONObject jsonObj = (JSONObject) msg.obj;
						String isFreeze = jsonObj.getString("isFreeze");
						// An isFreeze of "0" ends the chain with a message; any other value
						// fetches the shop.
						if ("0".equals(isFreeze)) {
							progressDialogFinish();
							Utils.alertInfoDialog(SearchPostActivity.this, null, "商户被冻结了", -1);
						} else {
							Business.getOneShopInfo(SearchPostActivity.this, mHandler, shareShopGoodsMap.get("shopNo"));
						}
					} catch (Exception e) {
						// A reply without isFreeze, or of another type, only closes the dialog.
						progressDialogFinish();
					}
					break;
				case MsgTypes.QUERY_SHOP_IS_FREEZE_FAILED:
					progressDialogFinish();
					CustomToast.showToast(SearchPostActivity.this, (String) msg.obj, 1000);
					break;
				case MsgTypes.GET_ONE_SHOP_INFO_SUCCESS:
					Map<String, String> shopMap = (Map<String, String>) msg.obj;
					// 分享店铺 或 分享商品
					if (shopMap != null && shareShopGoodsMap != null) {
						// 11-->分享商品，其余打开店铺详情
						String type = shareShopGoodsMap.get("type");
						// Type "11" needs goods details too, so the shop map is saved for the
						// goods reply; every other type opens the shop screen at once.
						if ("11".equals(type)) {
							mShareShopMap = shopMap;
							Business.queryGoodsDetail(SearchPostActivity.this, mHandler,
									shareShopGoodsMap.get("goodsNo"));
						} else {
							progressDialogFinish();
							Intent mIntent = new Intent(SearchPostActivity.this, ShopDetailActivity.class);
							mIntent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
							mIntent.putExtra("shop", new Shop(shopMap));
							startActivity(mIntent);
						}
					} else {
						// A missing shop map, or no pending share, ends the chain with no screen
						// opened.
						progressDialogFinish();
					}
					break;
				case MsgTypes.GET_ONE_SHOP_INFO_FAILED:
					progressDialogFinish();
					CustomToast.showToast(SearchPostActivity.this, (String) msg.obj, 1000);
					break;
				case MsgTypes.GOODS_DETAIL_MSG_SUCCESS:
					progressDialogFinish();
					Map<String, Object> mapData = (Map<String, Object>) msg.obj;
					String isGrounding = (String) mapData.get("isGrounding");
					// An isGrounding of "1" shows the off-shelf message instead of opening the
					// goods screen.
					if ("1".equals(isGrounding)) {
						progressDialogFinish();
						Utils.alertInfoDialog(SearchPostActivity.this, null, "商品已经下架", -1);
					} else {
						// 跳转详情
						Intent mIntent = new Intent(SearchPostActivity.this, GoodsDetailActivity.class);
						mIntent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
						mIntent.putExtra("shop", new Shop(mShareShopMap));
						mIntent.putExtra("goodsNo", shareShopGoodsMap.get("goodsNo"));
						startActivity(mIntent);
					}
					break;
				case MsgTypes.GOODS_DETAIL_MSG_FAILED:
					progressDialogFinish();
					CustomToast.showToast(SearchPostActivity.this, (String) msg.obj, 1000);
					break;
				// 消息公告
				case MsgTypes.GET_NEW_NOTICE_SUCCESS:
					progressDialogFinish();
					Map<String, Object> maps = (Map<String, Object>) msg.obj;
					// The notice send time and number are saved in config before the detail screen
					// opens.
					Utils.setCfg(mContext, "cfg_utils", "LastNoticeTime", maps.get("sendDate").toString());
					Utils.setCfg(mContext, "NoticeIdActivity_NoticeId", maps.get("noticeNo").toString(),
							maps.get("noticeNo").toString());
					Notice m = new Notice(maps);
					Intent mIntent = new Intent(SearchPostActivity.this, NoticeDetailActivity.class);
					mIntent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
					mIntent.putExtra("notice", m);
					startActivity(mIntent);
					break;
				case MsgTypes.GET_NEW_NOTICE_FAILED:
					progressDialogFinish();
					CustomToast.showToast(mContext, msg.obj.toString(), 1000);
					break;
				case 1:
					try {
						// getCurrentFocus() returns null when no view has focus; the catch covers
						// that, so the panel is still cleared and hidden.
						inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
								InputMethodManager.HIDE_NOT_ALWAYS);
					} catch (Exception e1) {
						e1.printStackTrace();
					}
					mEtMyReplay.setText("");
					mRlOut.setVisibility(View.GONE);
					break;
				// 回复帖子的
				case MsgTypes.REPLY_TO_POST_SUCCESS:
					progressDialogFinish();
					mBtnReplyOk.setEnabled(true);
					replyComplete("回复原帖成功！");
					// Runs the search again so the list shows the new reply; with an empty search
					// box it only stops the refresh header.
					onRefresh();
					break;
				case MsgTypes.REPLY_TO_POST_FAILED:// 回复失败
					progressDialogFinish();
					// Re-enabling the button here and on success undoes the disable done in
					// onClick.
					mBtnReplyOk.setEnabled(true);
					CustomToast.showToast(mContext, "评论失败！", 1000);
					Utils.alertInfoDialog(SearchPostActivity.this, null, msg.obj.toString(), 0);
					break;
				// 点赞
				case MsgTypes.GREAT_BBS_SUCCESS:
					progressDialogFinish();
					try {
						JSONObject object2133 = (JSONObject) msg.obj;
						String greatNum = object2133.getString("greatNum");
						if (mClickLikeMap != null) {
							String position = mClickLikeMap.get("position");
							String bbsNo = mClickLikeMap.get("bbsNo");
							// The stored position string is parsed back to an index, and the bbsNo
							// check skips the update if that row now holds another post.
							Map<String, String> map = mAdapter.getDataList().get(Integer.parseInt(position));
							if (bbsNo.equals(map.get("no"))) {
								map.put("greated", "true");
								// With no count in the reply, the local count is raised by one,
								// e.g. "4" becomes "5", and a missing local count is taken as "0"
								// and becomes "1".
								if (TextUtils.isEmpty(greatNum)) {
									String greatNumTemp = map.get("greatNum");
									if (TextUtils.isEmpty(greatNumTemp)) {
										greatNumTemp = "0";
									}
									map.put("greatNum", (Integer.parseInt(greatNumTemp) + 1) + "");
								} else {
									map.put("greatNum", greatNum);
								}
								mAdapter.getDataList().set(Integer.parseInt(position), map);
								mAdapter.notifyDataSetChanged();
							}
						}
					} catch (Exception e) {
						progressDialogFinish();
					}
					// Cleared on every success reply, including parse errors, so a stale like is
					// never applied.
					mClickLikeMap = null;
					break;
				case MsgTypes.GREAT_BBS_FAILED:
					progressDialogFinish();
					CustomToast.showToast(SearchPostActivity.this, (String) msg.obj, 1000);
					break;
				// 顶部刷新数据
				case MsgTypes.SEARCH_POST_SUCCESS:
					progressDialogFinish();// 取消进度条
					mXlvList.stopRefresh();
					mXlvList.setRefreshTime(Utils.getTime(System.currentTimeMillis()));
					Map<String, Object> maps615 = (Map<String, Object>) msg.obj;
					if (maps615 != null) {
						// The new "end" value replaces the cursor that onLoadMore sends next.
						mMoreDataFlag = (String) maps615.get("end");
						List<Map<String, String>> dataList = (List<Map<String, String>>) maps615.get("dataList");
						if (dataList != null && dataList.size() > 0) {
							mXlvList.setVisibility(View.VISIBLE);
							mTvNoData.setVisibility(View.GONE);
							// 刷新数据
							mAdapter.setNewData(dataList);

							// 判断是否需要继续刷新
							if (dataList.size() == LIMIT) {
								mXlvList.setPullLoadEnable(true);
								mXlvList.removeFooterView(mLinlayoutNoMore);
							} else {
								mXlvList.setPullLoadEnable(false);
								// Removing before adding keeps the footer from being added twice
								// on repeated short pages.
								mXlvList.removeFooterView(mLinlayoutNoMore);
								mXlvList.addFooterView(mLinlayoutNoMore);
							}
						} else {
							// An empty result hides the list and shows the no-data text.
							mXlvList.setVisibility(View.GONE);
							mTvNoData.setVisibility(View.VISIBLE);
						}

					} else {
						mXlvList.setVisibility(View.GONE);
						mTvNoData.setVisibility(View.VISIBLE);
					}
					break;
				case MsgTypes.SEARCH_POST_FAIL:
					progressDialogFinish();
					mXlvList.stopRefresh();
					CustomToast.showToast(mContext, msg.obj.toString(), 1000);
					mXlvList.setVisibility(View.GONE);
					mTvNoData.setVisibility(View.VISIBLE);
					break;
				// 请求底部数据
				case MsgTypes.SEARCH_POST_MORE_SUCCESS:
					progressDialogFinish();// 取消进度条
					// Only the load-more footer is stopped here; the refresh header is untouched.
					mXlvList.stopLoadMore();
					// 从服务器端获取更多数据
					Map<String, Object> maps617 = (Map<String, Object>) msg.obj;
					if (maps617 != null) {
						mMoreDataFlag = (String) maps617.get("end");
						List<Map<String, String>> dataList = (List<Map<String, String>>) maps617.get("dataList");
						if (dataList != null && dataList.size() > 0) {
							// 更新数据
							mAdapter.setMoreData(dataList);

							// 判断是否需要继续刷新
							if (dataList.size() == LIMIT) {
								mXlvList.setPullLoadEnable(true);
								mXlvList.removeFooterView(mLinlayoutNoMore);
							} else {
								mXlvList.setPullLoadEnable(false);
								mXlvList.removeFooterView(mLinlayoutNoMore);
								mXlvList.addFooterView(mLinlayoutNoMore);
							}
						} else {
							// An empty extra page ends paging and shows the no-more footer.
							mXlvList.setPullLoadEnable(false);
							mXlvList.removeFooterView(mLinlayoutNoMore);
							mXlvList.addFooterView(mLinlayoutNoMore);
						}
					}

					break;
				case MsgTypes.SEARCH_POST_MORE_FAIL:
					progressDialogFinish();
					mXlvList.stopLoadMore();
					CustomToast.showToast(mContext, msg.obj.toString(), 1000);
					break;
				// 显示回复
				case 999:
					Map<String, String> showMap = (Map<String, String>) msg.obj;
					// The row map is stored on the reply field as its tag, where onClick later
					// reads bbsNo and bbsUserNo.
					mEtMyReplay.setTag(showMap);
					mRlOut.setVisibility(View.VISIBLE);
					inputManager.toggleSoftInput(0, 2);
					mEtMyReplay.requestFocus();
					break;
				case MsgTypes.APPLY_JOIN_ACT_SUCCESS:// 点击报名
					CustomToast.showToast(mContext, "报名成功", 1000);
					// Both signup results re-run the search so the list shows the current signup
					// state.
					onRefresh();
					break;
				case MsgTypes.APPLY_JOIN_ACT_FAIL:// 点击取消报名
					CustomToast.showToast(mContext, msg.obj.toString(), 1000);
					onRefresh();
					break;
				}
			};
		};

	}

	private void setListener() {
		// Ties a length counter with a limit of 200 to the reply field.
		Utils.setTextWatcher(SearchPostActivity.this, mEtMyReplay, mTvReplayCount, 200);
		mBtnReplyOk.setOnClickListener(this);

		// A touch on the area over the reply panel hands the typed text and the panel to
		// Utils.reply; exceptions are dropped and false lets the touch go on.
		mView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				v.getParent().requestDisallowInterceptTouchEvent(false);
				String replayStr;
				try {
					replayStr = mEtMyReplay.getText().toString();
					Utils.reply(SearchPostActivity.this, mHandler, replayStr, mRlOut);
				} catch (Exception e) {
				}
				return false;
			}
		});

		mXlvList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@SuppressWarnings("unchecked")
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The list header takes position 0, so item positions are shifted by one, which
				// the getItem call below undoes.
				if (position <= mAdapter.getCount()) {
					// 列表头部占一个位置
					Map<String, String> map = (Map<String, String>) mAdapter.getItem(position - 1);
					String type = map.get("type");
					// 加载公告详情
					if ("N".equals(type)) {
						showProgressDialog();
						Business.getNewNoticeByNo(mContext, mHandler, map.get("no").toString());
					} else if ("3".equals(type)) { // 红包
						// 红包记录页参数
						Map<String, String> rpMap = new HashMap<String, String>();
						String isOpenTicket = map.get("isOpenTicket");
						if ("1".equals(isOpenTicket)) {
							String contents = map.get("content");
							// The activity number is the content before the first '$', e.g.
							// "A12$rest" gives "A12"; content without '$' makes substring throw.
							String actNo = contents.substring(0, contents.indexOf('$'));
							rpMap.put("actNo", actNo);
							rpMap.put("bbsNo", map.get("no"));
							rpMap.put("userNo", map.get("userNo"));
							// 跳转
							Utils.gotoActivity(SearchPostActivity.this, RedEnvelopeNoteActivity.class, false, rpMap);
						} else {// 已抢完
							CustomToast.showToast(mContext, "来晚一步，红包已被抢完了", 1000);
						}
					} else {
						// Any other type opens the post detail with the whole row map and this
						// screen's name.
						Intent mIntent = new Intent(SearchPostActivity.this, PostDetailActivity.class); // 加载帖子详情
						mIntent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
						mIntent.putExtra("map", (Serializable) map);
						mIntent.putExtra("activityName", "SearchPostActivity");
						startActivity(mIntent);
					}
				}

			}
		});
		// On focus the hint is saved in the field's tag and cleared; on blur it is restored from
		// the tag, which relies on focus having been gained first.
		mEtInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean hasFocus) {
				EditText mEtInput = (EditText) view;
				if (hasFocus) {
					String hint = mEtInput.getHint().toString();
					mEtInput.setTag(hint);
					mEtInput.setHint("");
					if (Utils.isStrEmpty(SearchPostActivity.this.mEtInput.getText().toString())) {
						mBtnClear.setVisibility(View.GONE);
					} else {
						mBtnClear.setVisibility(View.VISIBLE);
					}
				} else {
					mEtInput.setHint(mEtInput.getTag().toString());
					if (mBtnClear != null)
						mBtnClear.setVisibility(View.GONE);
				}
			}
		});
		TextWatcher mTextClearAll = new TextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Clearing the text brings back the category icons and hides both the list and the
				// no-data text.
				if (Utils.isStrEmpty(s)) {
					mBtnClear.setVisibility(View.GONE);
					mLlItem.setVisibility(View.VISIBLE);
					mXlvList.setVisibility(View.GONE);
					mTvNoData.setVisibility(View.GONE);
				} else if (mEtInput.hasFocus()) {
					mBtnClear.setVisibility(View.VISIBLE);
				}
			}
		};
		mEtInput.addTextChangedListener(mTextClearAll);
		mEtInput.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean flag = false;
				// 搜索关键字
				if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
					// 执行查询动作
					String content = mEtInput.getText().toString();
					if (!TextUtils.isEmpty(content)) {
						mLlItem.setVisibility(View.GONE);
						mNewDataFlag = content;
						showProgressDialog();
						// "0" asks for the first page; the keyword is saved for refresh and
						// load-more.
						Business.searchPostByInput(mContext, mHandler, "0", mNewDataFlag, LIMIT + "");
					}
					// Enter is consumed even with an empty box, so no request is sent then.
					flag = true;
				}
				return flag;
			}
		});
		mBtnClear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mEtInput.setText("");
				mBtnClear.setVisibility(View.GONE);
			}
		});

		// 消息
		setColorOnclick(mIvNotice, NoticeActivity.class, null);
		// 求助
		Map<String, String> map = new HashMap<String, String>();
		// Each category icon opens the results screen with a "flag" value listing the post types
		// to show.
		map.put("flag", "0");
		setColorOnclick(mIvHelp, SearchPostResActivity.class, map);
		// 拼车
		Map<String, String> map1 = new HashMap<String, String>();
		map1.put("flag", "1,2");
		setColorOnclick(mIvCar, SearchPostResActivity.class, map1);
		// 活动
		Map<String, String> map2 = new HashMap<String, String>();
		map2.put("flag", "3,4");
		setColorOnclick(mIvAct, SearchPostResActivity.class, map2);
		// 分享
		Map<String, String> map3 = new HashMap<String, String>();
		map3.put("flag", "7,11,12");
		setColorOnclick(mIvShare, SearchPostResActivity.class, map3);
		// Both pull directions call back into onRefresh and onLoadMore.
		mXlvList.setXListViewListener(this);
		mXlvList.setPullRefreshEnable(true);
		mXlvList.setPullLoadEnable(true);

	}

	/**
	 * dataMap may be null, as for the notice icon, and is passed as it is.
	 */
	private void setColorOnclick(ImageView iv, final Class<?> targetActivity, final Map<String, String> dataMap) {
		iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Utils.gotoActivity(SearchPostActivity.this, targetActivity, false, dataMap);
			}
		});

	}

	private void initView() {
		mEtInput = (EditText) findViewById(R.id.search_post_et_search);
		mBtnClear = (Button) findViewById(R.id.search_post_btn_clear);
		mLlItem = (LinearLayout) findViewById(R.id.search_post_ll_by_item);
		mIvNotice = (ImageView) findViewById(R.id.search_post_iv_notice);
		mIvHelp = (ImageView) findViewById(R.id.search_post_iv_help);
		mIvCar = (ImageView) findViewById(R.id.search_post_iv_car);
		mIvAct = (ImageView) findViewById(R.id.search_post_iv_act);
		mIvShare = (ImageView) findViewById(R.id.search_post_iv_share);
		// 帖子
		mXlvList = (XListView) findViewById(R.id.search_post_xlv_post);
		// Inflated with no parent, this view is only used as the list footer, added and removed by
		// the handler.
		mLinlayoutNoMore = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.view_nomore_preferential_info,
				null);
		mTvNoData = (TextView) findViewById(R.id.search_post_tv_nodata);

		// reply_view
		mRlOut = (RelativeLayout) findViewById(R.id.search_post_rl_reply_out);
		mView = findViewById(R.id.dialog_reply_view_up);
		mBtnReplyOk = (Button) findViewById(R.id.dialog_reply_btn_ok);
		mEtMyReplay = (MyEditText) findViewById(R.id.dialog_reply_et_text);
		mTvReplayCount = (TextView) findViewById(R.id.dialog_reply_tv_limit);

		inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
	}

	// EventBus 同步点赞状态
	public void onEventMainThread(Map<String, String> map) {
		// Only maps whose "type" is "great" are handled; the first row whose "no" matches bbsNo
		// takes the new liked state and count.
		if (map != null && map.size() > 0 && "great".equals(map.get("type"))) {
			String bbsNo = map.get("bbsNo");
			// 点赞
			for (int i = 0; i < mAdapter.getDataList().size(); i++) {
				Map<String, String> maps = mAdapter.getDataList().get(i);
				if (bbsNo.equals(maps.get("no"))) {
					maps.put("greated", "true");
					maps.put("greatNum", map.get("greatNum"));
					mAdapter.getDataList().set(i, maps);
					mAdapter.notifyDataSetChanged();
					// Stops at the first match, so one row per post is updated.
					break;
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The dialog is closed before the screen goes away, so it is not left attached to a
		// finished window.
		progressDialogFinish();
		EventBus.getDefault().unregister(this);
	}

	/**
	 * 关闭进度条
	 */
	private void progressDialogFinish() {
		// Dismisses only a dialog that is showing, and clears the reference so a later call does
		// nothing.
		if (moProgressLoading != null && moProgressLoading.isShowing()) {
			moProgressLoading.dismiss();
			moProgressLoading = null;
		}
	}

	/**
	 * 展示进度条
	 */
	private void showProgressDialog() {
		// Each call replaces the stored dialog reference, and only the newest dialog can then be
		// closed.
		moProgressLoading = ProgressDialog.show(mContext, null, "正在加载数据");
	}

	// 刷新数据
	@Override
	public void onRefresh() {
		// Refresh uses the current text of the box, not the stored keyword, and does nothing for
		// an empty box.
		String content = mEtInput.getText().toString();
		if (TextUtils.isEmpty(content)) {
			mXlvList.stopRefresh();
		} else {
			mNewDataFlag = content;
			Business.searchPostByInput(mContext, mHandler, "0", mNewDataFlag, LIMIT + "");
		}
	}

	// 加载更多
	@Override
	public void onLoadMore() {
		if (TextUtils.isEmpty(mMoreDataFlag)) {
			mXlvList.stopLoadMore();
		} else {
			// Next page: the stored cursor, the stored keyword and the page size.
			Business.searchPostByInput(mContext, mHandler, mMoreDataFlag, mNewDataFlag, LIMIT + "");
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Sending needs the row map set as the tag by handler case 999; the button stays disabled
		// until a reply result enables it again.
		case R.id.dialog_reply_btn_ok:
			String content = mEtMyReplay.getText().toString();
			if (!TextUtils.isEmpty(content)) {
				try {
					inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				Map<String, String> map = (Map<String, String>) mEtMyReplay.getTag();
				String bbsNo = map.get("bbsNo");
				String bbsUserNo = map.get("bbsUserNo");
				mBtnReplyOk.setEnabled(false);
				showProgressDialog();

				Business.replyToPost(mContext, mHandler, bbsNo, Utils.getUserNo(mContext), bbsUserNo, content);
			} else {
				CustomToast.showToast(mContext, "内容不能为空！", 1000);
			}
			break;
		}
	}

	/**
	 * Clears and hides the reply panel after a post, then shows the message.
	 */
	private void replyComplete(String message) {
		mEtMyReplay.setText("");
		mRlOut.setVisibility(View.GONE);
		CustomToast.showToast(mContext, message, 1000);
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// 回复框有内容时确认是否放弃
			String content = mEtMyReplay.getText().toString();
			// Back with typed text asks first; back with an open, empty panel hides it; otherwise
			// the screen closes.
			if (null != content && content.length() > 0) {
				mEtMyReplay.setSuper(true);
				// The code 1 given here matches the handler case that clears the reply text and
				// hides the panel.
				Utils.alertConfirmDialog(this, mHandler, "是否放弃\n放弃就什么都没有咯", 1, "", "");
				mRlOut.setVisibility(View.VISIBLE);
			} else if (mRlOut.isShown()) {
				mRlOut.setVisibility(View.INVISIBLE);
				try {
					inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			} else {
				finish();
			}
		}
		return false;
	}
}

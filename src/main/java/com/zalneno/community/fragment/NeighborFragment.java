/*
 * Shows the post feed of the user's current community in a pull-to-refresh list, with a
 * property-notice header and top-bar buttons that depend on login state. Business calls run
 * asynchronously and report back through one Handler, whose message codes drive refresh, paging,
 * sign-up and like updates, the shop and goods share flow, red-envelope routing and advert
 * dialogs. CacheDBAdapter keeps the latest first page of posts and the notices, so onResume can
 * show cached data before asking the network. The displayed posts live in mNeighborList, which the
 * adapter holds by reference, so changes mutate that list in place and then call
 * notifyDataSetChanged. A broadcast receiver and an EventBus subscription patch single posts
 * changed on other screens; both are registered in onCreate and released in onDestroy.
 */
package com.zalneno.community.fragment;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalneno.community.CommunityAllCityListActivity;
import com.zalneno.community.CommunityOneCityListActivity;
import com.zalneno.community.GoodsDetailActivity;
import com.zalneno.community.MainFragmentActivity;
import com.zalneno.community.MyApplication;
import com.zalneno.community.NoticeDetailActivity;
import com.zalneno.community.PostDetailActivity;
import com.zalneno.community.R;
import com.zalneno.community.SearchPostActivity;
import com.zalneno.community.ShopDetailActivity;
import com.zalneno.community.UserMsgActivity;
import com.zalneno.community.adapter.NeighborAdapter;
import com.zalneno.community.common.Business;
import com.zalneno.community.common.CustomToast;
import com.zalneno.community.common.MsgTypes;
import com.zalneno.community.common.Utils;
import com.zalneno.community.db.CacheDBAdapter;
import com.zalneno.community.entity.Notice;
import com.zalneno.community.entity.Shop;
import com.zalneno.community.redenvelope.RedEnvelopeNoteActivity;
import com.zalneno.community.redenvelope.RobRedEnvelopeActivity;
import com.zalneno.community.register.RegisterAndLoginActivity;
import com.zalneno.community.widget.XListView;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 邻居
 * 
 */
public class NeighborFragment extends BaseFragment implements
		XListView.IXListViewListener {

	// 没有更多数据
	private LinearLayout mLinlayoutNoMore;
	/**
	 * The one tracked loading dialog: showProgressDialog replaces it, and progressDialogFinish
	 * dismisses it and sets it to null, so only the most recently shown dialog can be closed from
	 * here.
	 */
	private ProgressDialog moProgressLoading;
	/**
	 * Built in setHandler during onCreate, before onCreateView, so it already exists when
	 * initMembers gives it to the adapter and when any Business request names it as the reply
	 * target.
	 */
	private Handler moHandler;
	/**
	 * Registered for the "post_onrefresh" action in onCreate and unregistered in onDestroy.
	 */
	private MyReceiver mMyReceiver;
	// 消息板块
	private RelativeLayout mRelayoutInfo;
	/**
	 * These views belong to mRelayoutInfo, which is inflated detached and only added to the list
	 * as a header while a notice counts as unseen.
	 */
	private TextView tvInfoTitle, tvInfoSort, tvInfoTime;

	// 好评
	private ProgressDialog moProgressComment;
	// 列表
	private XListView xlv;

	// 顶部小区名称栏
	private RelativeLayout mRlName;
	/**
	 * Text is reloaded from the stored user info ("commName") on every onResume; a tap opens the
	 * community picker.
	 */
	private TextView tvNeighborName;
	// 适配器
	private NeighborAdapter adapter;
	// 邻居数据
	private List<Map<String, String>> mNeighborList;
	// 商品所在的商店数据
	private Map<String, String> mShareShopMap;

	/**
	 * Set by message -20 and read again at the freeze check, the shop lookup and the goods lookup,
	 * so it must stay set until the share flow ends.
	 */
	private Map<String, String> shareShopGoodsMap;
	// 点击报名map
	private Map<String, String> mClickMap;
	// 点击点赞map
	private Map<String, String> mClickLikeMap;
	private Button mBtnTopGotoRegister; // 当前屏幕顶部跳转注册按钮
	private ImageView mIvTopGotoMsg; // 消息
	private ImageView mIvTopRed; // 消息红点
	/**
	 * Visible only for logged-in users whose original user type is not "3", "4" or "0".
	 */
	private View mViewTop;

	// 红包
	private String actNoDialog;
	/**
	 * Activity number cut from a type "3" post's content when that post is tapped.
	 */
	private String actNo;
	/**
	 * Post and author numbers of the last tapped list item, passed on to the red-envelope note
	 * page.
	 */
	private String bbsNo;
	private String userNo;

	// 物业公告
	private List<Map<String, Object>> mNoticeList = new ArrayList<Map<String, Object>>(); // 公告列表
	/**
	 * Built from the first entry of mNoticeList in setNoticeView or when a single notice has been
	 * fetched.
	 */
	private Notice notice; // 公告信息，用于传到详情页面

	/**
	 * Closed and set to null in onDestroy; several handler branches check it for null before
	 * writing the cache.
	 */
	private CacheDBAdapter dbAdapter;

	private ImageView mIvSerch;

	/**
	 * Registrations and the handler are set up here, before any view exists, so replies and
	 * broadcasts have a target as soon as the views are built.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Pairs with unregister in onDestroy; events arrive in onEventMainThread.
		EventBus.getDefault().register(this);
		// 广播
		mMyReceiver = new MyReceiver();
		getActivity().registerReceiver(mMyReceiver,
				new IntentFilter("post_onrefresh"));
		// The cache opened here is read in onResume and written by the post and notice reply
		// branches.
		dbAdapter = new CacheDBAdapter(getActivity());
		setHandler();

		// The red-dot callback is attached only when the host activity is MainFragmentActivity.
		if (getActivity() instanceof MainFragmentActivity) {
			((MainFragmentActivity) getActivity())
					.setMsgRedFlag1(new MainFragmentActivity.ShowMsgRedFlag() {

						@Override
						public void getMsgFlag(boolean flag) {
							if (flag) {
								// The dot is shown only while the message button is visible, that
								// is for logged-in users with a user type of "3", "4" or "0".
								if (mIvTopRed != null && mIvTopGotoMsg != null
										&& mIvTopGotoMsg.getVisibility() == View.VISIBLE) {
									mIvTopRed.setVisibility(View.VISIBLE);
								}
							} else {
								if (mIvTopRed != null) {
									mIvTopRed.setVisibility(View.GONE);
								}
							}
						}
					});
		}
	}

	/**
	 * The notice header and the "no more" footer are inflated without a parent here and are
	 * attached to or removed from the list later.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View rootView = inflater.inflate(R.layout.fragment_neighbor, null);
		xlv = (XListView) rootView.findViewById(R.id.neighbor_listview);
		tvNeighborName = (TextView) rootView
				.findViewById(R.id.neighbor_tv_name);
		mRlName = (RelativeLayout) rootView.findViewById(R.id.neighbor_rl_name);
		mIvSerch = (ImageView) rootView.findViewById(R.id.neighbor_iv_serch);

		mRelayoutInfo = (RelativeLayout) LayoutInflater.from(getActivity())
				.inflate(R.layout.view_neighbor_notice, null);

		mLinlayoutNoMore = (LinearLayout) LayoutInflater.from(getActivity())
				.inflate(R.layout.view_nomore, null);
		tvInfoTitle = (TextView) mRelayoutInfo
				.findViewById(R.id.neighbor_tv_community_info_title);
		tvInfoSort = (TextView) mRelayoutInfo
				.findViewById(R.id.neighbor_tv_community_info_sort);
		tvInfoTime = (TextView) mRelayoutInfo
				.findViewById(R.id.neighbor_tv_community_info_time);

		mBtnTopGotoRegister = (Button) rootView
				.findViewById(R.id.neighbor_frg_btn_goto_register);
		mIvTopGotoMsg = (ImageView) rootView
				.findViewById(R.id.neighbor_frg_iv_goto_msg);
		mIvTopRed = (ImageView) rootView
				.findViewById(R.id.neighbor_frg_iv_red_msg);
		mViewTop = rootView.findViewById(R.id.neighbor_view_top);

		// Logged-out users see only the register button. Logged-in users see the message button
		// (with its dot) for user types "3", "4" or "0", and the mViewTop bar for any other type.
		if (Utils.getIsLogion(getActivity())) {
			mBtnTopGotoRegister.setVisibility(View.GONE);
			String userType = Utils.getOriginalUserType(getActivity());
			if ("3".equals(userType) || "4".equals(userType)
					|| "0".equals(userType)) {
				mIvTopGotoMsg.setVisibility(View.VISIBLE);
				if (Utils.isShowMsgRed(getActivity())) {
					mIvTopRed.setVisibility(View.VISIBLE);
				}
				mViewTop.setVisibility(View.GONE);
			} else {
				mViewTop.setVisibility(View.VISIBLE);
				mIvTopGotoMsg.setVisibility(View.GONE);
				mIvTopRed.setVisibility(View.GONE);
			}
		} else {
			mBtnTopGotoRegister.setVisibility(View.VISIBLE);
			mIvTopGotoMsg.setVisibility(View.GONE);
			mIvTopRed.setVisibility(View.GONE);
			mViewTop.setVisibility(View.GONE);
		}
		// initMembers needs xlv and moHandler, and setEventListeners needs every view found above,
		// so both run last.
		initMembers();
		setEventListeners();
		return rootView;
	}

	// 需要刷新
	@Override
	public void onResume() {
		super.onResume();
		// 显示小区名称
		tvNeighborName.setText((CharSequence) Utils.getUserInfoLocal(getActivity()).get(
				"commName"));
		// When the flag is set, the first page is reloaded (if the community number is valid) and
		// the flag is cleared, so the reload happens only once.
		if (MyApplication.isDeletePostFlag) {
			// 删除帖子后刷新数据
			if (Utils.getCommNoIsRight(getActivity())) {
				Business.getNeighborPosts(getActivity(), moHandler,
						Utils.getCommNo(getActivity()), "", 10);
			}
			MyApplication.isDeletePostFlag = false;
		} else {
			// The cache is read only when the list is empty, so posts already loaded survive a
			// return to this screen.
			if (mNeighborList != null && mNeighborList.size() == 0) {
				// 读取缓存
				List<Map<String, String>> listNeighbor = dbAdapter
						.findAllNeighbor(Utils.getCommNo(getActivity()));
				if (listNeighbor != null && listNeighbor.size() > 0) {
					// Pages hold 10 posts. A cache with fewer, say 7, is treated as the last page
					// and load-more is switched off.
					if (listNeighbor.size() < 10) {
						xlv.setPullLoadEnable(false);
					} else {
						xlv.setPullLoadEnable(true);
					}
					initWidgets(listNeighbor);
					// initWidgets copies the entries into mNeighborList, so clearing this
					// temporary list leaves the shown posts in place.
					listNeighbor.clear();
				} else {
					// 请求网络
					if (Utils.getIsLogion(getActivity())) {
						if (Utils.getCommNoIsRight(getActivity())) {
							Business.getNeighborPosts(getActivity(), moHandler,
									Utils.getCommNo(getActivity()), "",
									10);
						}
					}
				}
			}
		}
		// 读取物业公告 读取本地的数据
		mNoticeList = dbAdapter.findAllNotice();

		// The cached notice counts as seen when its sendDate equals LastNoticeTime, which
		// seeTheNewProperty saves when the notice is opened. In that case the cache is dropped;
		// otherwise the header is shown.
		if (mNoticeList != null && mNoticeList.size() > 0) {

			// 最后看见的物业公告的时间
			String time = Utils.getCfg(getActivity(), "cfg_utils",
					"LastNoticeTime", "");
			// 最后看见的物业公告的时间和读取的时间对比
			if (time.trim().equals(
					mNoticeList.get(0).get("sendDate").toString())) {
				dbAdapter.deleteNotice();
			} else {
				setNoticeView();
			}
		} else {
			// With no cached notices, page 1 is requested for all of the user's community numbers;
			// the reply is GET_NEW_PROPERTY_NOTICES_*.
			if (Utils.getIsLogion(getActivity())) {
				// 否则获取物业公告信息 第一次请求
				Business.getPropertyNotices(getActivity(), moHandler,
						Utils.getAllCommNos(getActivity()), null, 1);
			}
		}

		// Fetches only the newest post so the reply branch can compare it with the top of the list
		// and light the tab's red dot.
		if (Utils.getIsLogion(getActivity())) {
			if (Utils.getCommNoIsRight(getActivity())) {
				Business.getOneNeighborPost(getActivity(), moHandler,
						Utils.getCommNo(getActivity()), "", 1);
			}
		}

		// The footer is taken off on every resume and is only put back when a history page comes
		// back with fewer than 10 posts.
		xlv.removeFooterView(mLinlayoutNoMore);
	}

	@Override
	protected void onExecute() {
		// Runs the same full reload as a pull-down refresh.
		onRefresh();
	}

	// 广告位
	public void onDialogHttp() {
		// Replies arrive as ACTIVITY_DIALOG_SUCCESS, where the "frequency" field decides whether
		// the advert is shown.
		Business.getActivityDialog(getActivity(), moHandler, "4");
	}

	// 设置所有事件监听
	private void setEventListeners() {
		// 顶部跳转注册
		mBtnTopGotoRegister.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Map<String, String> sendMap = new HashMap<String, String>();
				// The "who" value tells the register/login screen to open in register mode.
				sendMap.put("who", "register");
				Utils.gotoActivity(getActivity(),
						RegisterAndLoginActivity.class, false, sendMap);
			}
		});
		// 顶部跳转消息
		mIvTopGotoMsg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Utils.gotoActivity(getActivity(), UserMsgActivity.class, false,
						null);
			}
		});

		// 顶部小区名字点击事件，跳转切换小区
		tvNeighborName.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String city = MyApplication.userCityStr;
				// Without a known city, the all-city list is opened first; with one, the community
				// list of that city opens directly. "wantGo" is "8" in both cases.
				if (TextUtils.isEmpty(city)) {
					// 跳转到选择城市，然后再进行选择小区
					Map<String, String> sendMap = new HashMap<String, String>();
					sendMap.put("wantGo", "8");
					Utils.gotoActivity(getActivity(),
							CommunityAllCityListActivity.class, false, sendMap);
				} else {
					// 跳转到选择小区
					Map<String, String> sendMap = new HashMap<String, String>();
					sendMap.put("city", city);
					sendMap.put("wantGo", "8");
					Utils.gotoActivity(getActivity(),
							CommunityOneCityListActivity.class, false, sendMap);
				}
			}
		});

		// 刷新和加载
		xlv.setXListViewListener(this);
		// ListView的点击事件，应该跳转到帖子的详情页面
		xlv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Taps on the "no more" footer are ignored. List positions include any attached
				// headers, so the header count is subtracted; with 2 headers, position 5 maps to
				// mNeighborList index 3.
				if (!view.equals(mLinlayoutNoMore)) {
					// 获得BBSNO值和USERNO值
					bbsNo = mNeighborList.get(position
							- xlv.getHeaderViewsCount()).get("no");
					userNo = mNeighborList.get(position
							- xlv.getHeaderViewsCount()).get("userNo");

					// Type "3" posts open the red-envelope note page. Their activity number is the
					// content up to the first '$', so content "A12$text" gives actNo "A12".
					if (mNeighborList
							.get(position - xlv.getHeaderViewsCount()).get(
									"type").equals("3")) {

						Map<String, String> map = new HashMap<String, String>();
						// 得到活动号
						String content = mNeighborList.get(
								position - xlv.getHeaderViewsCount()).get(
								"content");
						actNo = content.substring(0, content.indexOf('$'));
						map.put("actNo", actNo);
						map.put("bbsNo", bbsNo);
						map.put("userNo", userNo);
						Utils.gotoActivity(getActivity(),
								RedEnvelopeNoteActivity.class, false, map);

					} else {
						// Any other post opens its detail page with the whole item map serialized,
						// plus an "activityName" extra naming this fragment as the source.
						Intent intent = new Intent(getActivity(),
								PostDetailActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
						intent.putExtra("map", (Serializable) mNeighborList
								.get(position - xlv.getHeaderViewsCount()));
						intent.putExtra("activityName", "NeighborFragment");
						startActivity(intent);
					}
				}
			}
		});

		xlv.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

				switch (scrollState) {
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE: {

					// Checked only when scrolling stops: the community name bar shows while the
					// first visible position is 0 or 1 and hides once the list is scrolled
					// further.
					if (xlv.getFirstVisiblePosition() <= 1) {
						mRlName.setVisibility(View.VISIBLE);
					} else if (xlv.getFirstVisiblePosition() > 1) {
						mRlName.setVisibility(View.GONE);
					}
					break;
				}
				}
			}

			@Override
			public void onScroll(AbsListView view, int position, int count,
					int length) {
			}
		});

		// 物业公告查看更新详情的点击事件
		mRelayoutInfo.setOnClickListener(new OnClickNotice());

		mIvSerch.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Utils.gotoActivity(getActivity(), SearchPostActivity.class,
						false, null);
			}
		});

	}

	// 消息返回的处理
	@SuppressLint("HandlerLeak")
	private void setHandler() {
		// The handler is created on the main thread in onCreate, so every reply runs on the UI
		// thread. It returns early once the fragment is detached, because almost every branch
		// needs getActivity().
		moHandler = new Handler() {

			@SuppressWarnings("unchecked")
			@Override
			public void handleMessage(Message poMsg) {
				super.handleMessage(poMsg);

				if (getActivity() == null) {
					return;
				}

				switch (poMsg.what) {
				// Only stores the sign-up click map; its "position" and "no" are read later by
				// APPLY_JOIN_ACT_SUCCESS.
				case -10:
					// 点击报名
					mClickMap = (Map<String, String>) poMsg.obj;
					break;

				// Stores the like click and calls greatBbs with the post number; the dialog shown
				// here is closed by the GREAT_BBS_* replies.
				case -30:
					// 点击点赞
					mClickLikeMap = (Map<String, String>) poMsg.obj;
					showProgressDialog();
					Business.greatBbs(getActivity(), moHandler,
							mClickLikeMap.get("bbsNo"));
					break;

				// 最新一条帖子，有新帖时显示红点
				case MsgTypes.GET_ONE_NEW_NEIGHBOR_POST_SUCCESS:
					// Compares the newest post number from the server with the first post in the
					// list. The tab image is shown only when both numbers are non-empty and
					// differ.
					List<Map<String, String>> newOnePostList = (List<Map<String, String>>) poMsg.obj;
					if (newOnePostList != null && newOnePostList.size() > 0) {
						Map<String, String> newOnePostMap = newOnePostList
								.get(0);
						if (newOnePostMap != null) {

							String newNo = newOnePostMap.get("no");
							if (mNeighborList != null
									&& mNeighborList.size() > 0) {
								Map<String, String> nowOnePostMap = mNeighborList
										.get(0);
								String oldNo = nowOnePostMap.get("no");
								if (!TextUtils.isEmpty(newNo)
										&& !TextUtils.isEmpty(oldNo)
										&& !newNo.equals(oldNo)) {
									// The class name is checked before the cast, so other host
									// activities are skipped.
									if (getActivity().getClass()
											.getSimpleName()
											.equals("MainFragmentActivity")
											&& (MainFragmentActivity) getActivity() != null) {
										ImageView imv = ((MainFragmentActivity) getActivity())
												.getNerImageView();
										if (imv != null) {
											imv.setVisibility(View.VISIBLE);
										}

									}

								}
							}
						}

					}

					break;
				// 广告
				case MsgTypes.ACTIVITY_DIALOG_SUCCESS:
					// Frequency "1" shows the advert once while MyApplication.isActivityDialogNei
					// is true and then clears the flag. "2" shows it at most once per day. "3"
					// shows it on every reply.
					HashMap<String, String> actMap = (HashMap<String, String>) poMsg.obj;
					if ("1".equals(actMap.get("frequency"))) {
						if (MyApplication.isActivityDialogNei) {
							activityDialog(actMap);
							MyApplication.isActivityDialogNei = false;
						}

					} else if ("2".equals(actMap.get("frequency"))) {
						// 判断时间是否到点
						String dialogTime = getActivity()
								.getSharedPreferences("user_info", Context.MODE_PRIVATE)
								.getString("nei_dialog_time", "0");

						// 如果不是空则转化成Long类型
						long time = 0;
						// The stored value defaults to "0", which parses to 0 and means the advert
						// has not been shown yet.
						if (!TextUtils.isEmpty(dialogTime)) {
							time = Long.parseLong(dialogTime);
						}

						// 得到当前时间
						long currentTime = System.currentTimeMillis();

						// For example, a first showing at 10:00 stores the timestamp of today
						// 23:59:59. Later replies that day fail currentTime > time, and the advert
						// shows again after midnight.
						if (0 == time || currentTime > time) {
							activityDialog(actMap);
							// The end-of-day text is built as year年month月day日23时59分59秒, and
							// Utils.dataTimestamp turns it into the value that is stored and later
							// read back with Long.parseLong.
							Calendar c = Calendar.getInstance();
							int year = c.get(Calendar.YEAR);
							// Calendar.MONTH counts from 0, hence the +1.
							int month = c.get(Calendar.MONTH) + 1;
							int day = c.get(Calendar.DATE);
							// 得到当前天的最晚时间
							String saveTime = Utils.dataTimestamp(year + "年"
									+ month + "月" + day + "日" + "23时59分59秒");
							// 保存今天的最晚时间(用long类型计算)
							Utils.setCfg(getActivity(), "user_info",
									"nei_dialog_time", saveTime);
						}
					} else if ("3".equals(actMap.get("frequency"))) {
						activityDialog(actMap);

					}

					break;
				case MsgTypes.GET_HISTORY_NEIGHBOR_POSTS_SUCCESS:
					// 邻居帖子查询成功
					List<Map<String, String>> llHistoryData = (List<Map<String, String>>) poMsg.obj;
					// Both indicators are stopped, since the reply may come from either a refresh
					// or a load-more.
					xlv.stopRefresh();
					xlv.stopLoadMore();
					// A page of fewer than 10 posts is the last one: load-more is switched off and
					// the "no more" footer is added. A full page of 10 means more may follow.
					if (llHistoryData.size() < 10) {
						xlv.setPullLoadEnable(false);
						xlv.addFooterView(mLinlayoutNoMore);
					} else {
						xlv.setPullLoadEnable(true);
						xlv.removeFooterView(mLinlayoutNoMore);
					}
					if (llHistoryData.size() > 0) {
						// History pages are appended after the posts already shown.
						initHistoryList(llHistoryData);
					}

					break;
				case MsgTypes.GET_NEW_NEIGHBOR_POSTS_SUCCESS:
					// A fresh first page means the user now sees the newest posts, so the tab's
					// new-post dot is hidden.
					if (getActivity().getClass().getSimpleName()
							.equals("MainFragmentActivity")) {
						if ((MainFragmentActivity) getActivity() != null) {
							ImageView iv = ((MainFragmentActivity) getActivity())
									.getNerImageView();
							if (iv != null) {
								iv.setVisibility(View.GONE);
							}

						}

					}
					xlv.stopRefresh();
					xlv.stopLoadMore();
					// Records the time of this successful refresh in the list header.
					xlv.setRefreshTime(Utils.getTime(System.currentTimeMillis()));

					List<Map<String, String>> llNewData = (List<Map<String, String>>) poMsg.obj;

					// 邻居帖子查询成功
					// 首先，清空这个本地的数据库
					if (dbAdapter != null) {
						// The cached page is replaced with this first page, so the next onResume
						// with an empty list shows it without a request.
						dbAdapter.deleteNeighbor();
						// 更新本地缓存-----邻居帖子
						dbAdapter.addNeighbor(llNewData);
					}
					if (llNewData.size() < 10) {
						xlv.setPullLoadEnable(false);
					} else {
						xlv.setPullLoadEnable(true);
					}
					if (llNewData.size() >= 0) {
						// Replaces the displayed posts with this page, so an empty result also
						// empties the list.
						initWidgets(llNewData);
					}

					break;
				case MsgTypes.GET_NEW_NEIGHBOR_POSTS_FAILED:
					xlv.stopRefresh();
					xlv.stopLoadMore();
					// The failure text carried in obj is shown as a toast.
					if (poMsg != null && poMsg.obj != null
							&& getActivity() != null) {
						CustomToast.showToast(getActivity(), poMsg.obj
								.toString(), 200);
					}

					break;
				case MsgTypes.GET_HISTORY_NEIGHBOR_POSTS_FAILED:
					xlv.stopRefresh();
					xlv.stopLoadMore();
					// Load-more is turned back on after a failed history request, so the user can
					// pull up again to retry.
					xlv.setPullLoadEnable(true);

					if (getActivity() != null) {
						CustomToast.showToast(getActivity(), poMsg.obj
								.toString(), 200);
					}

					break;
				case MsgTypes.APPLY_JOIN_ACT_SUCCESS:
					// 报名活动成功/或者报名
					CustomToast.showToast(getActivity(), "报名成功", 1000);
					// The stored position indexes mNeighborList, and the post number is checked
					// against the item now at that position, so nothing is updated if the list
					// changed in the meantime. alreadySignup goes up by one, with an empty value
					// counted as "0": "5" becomes "6".
					if (mClickMap != null) {
						String position = mClickMap.get("position");
						String no = mClickMap.get("no");
						Map<String, String> dataMap = mNeighborList
								.get(Integer.parseInt(position));
						if (no.equals(dataMap.get("no"))) {
							dataMap.put("isEnter", "1");
							String limitNow = dataMap.get("alreadySignup");
							if (TextUtils.isEmpty(limitNow)) {
								limitNow = "0";
							}
							dataMap.put("alreadySignup", (Integer
									.parseInt(limitNow) + 1)
									+ "");
							mNeighborList.set(Integer.parseInt(position),
									dataMap);
							adapter.notifyDataSetChanged();
						}
					}
					// Cleared so a later success without a new click cannot update an item.
					mClickMap = null;
					break;
				case MsgTypes.APPLY_JOIN_ACT_FAIL:
					// 报名失败
					CustomToast.showToast(getActivity(), poMsg.obj.toString(),
							1000);
					break;
				case MsgTypes.GREAT_BBS_SUCCESS:
					// 点赞 成功
					progressDialogFinish();
					try {
						// The server's greatNum is used when present; otherwise the local count is
						// raised by one, with an empty value counted as "0". A JSON error still
						// closes the dialog through the catch.
						JSONObject jsonObj = (JSONObject) poMsg.obj;
						String greatNum = jsonObj.getString("greatNum");
						// 点击点击成功
						if (mClickLikeMap != null) {
							String position = mClickLikeMap.get("position");
							String bbsNo = mClickLikeMap.get("bbsNo");
							Map<String, String> dataMap = mNeighborList
									.get(Integer.parseInt(position));
							if (bbsNo.equals(dataMap.get("no"))) {
								dataMap.put("greated", "true");
								if (TextUtils.isEmpty(greatNum)) {
									String num = dataMap.get("greatNum");
									if (TextUtils.isEmpty(num)) {
										num = "0";
									}
									dataMap.put("greatNum", (Integer
											.parseInt(num) + 1)
											+ "");
								} else {
									dataMap.put("greatNum", greatNum);
								}
								mNeighborList.set(Integer.parseInt(position),
										dataMap);
								adapter.notifyDataSetChanged();
							}
						}
					} catch (Exception e) {
						progressDialogFinish();
					}
					// Cleared after each result, so a repeated reply cannot change an item again.
					mClickLikeMap = null;
					break;
				case MsgTypes.GREAT_BBS_FAILED:
					// 点赞 失败
					progressDialogFinish();

					CustomToast.showToast(getActivity(), (String) poMsg.obj,
							1000);

					break;
				case MsgTypes.GET_NEW_PROPERTY_NOTICES_SUCCESS:
					// 物业公告全部查询成功
					mNoticeList = (List<Map<String, Object>>) poMsg.obj;
					// The cache is replaced only when the first notice's readStatus is not "1".
					// The same LastNoticeTime check as in onResume then decides between dropping
					// the cache and showing the header.
					if (mNoticeList != null && mNoticeList.size() > 0) {
						// 获取到物业公告是否是已读
						String readStatus = (String) mNoticeList.get(0).get(
								"readStatus");

						// 物业公告是否未读？
						if (!"1".equals(readStatus)) {
							if (dbAdapter != null) {
								dbAdapter.deleteNotice();
								dbAdapter.addNotice(mNoticeList);
							}

							if (mNoticeList.size() > 0) {
								// 最后看见的物业公告的时间
								String time = Utils.getCfg(getActivity(),
										"cfg_utils", "LastNoticeTime", "");
								// 最后看见的物业公告的时间和读取的时间对比
								if (time.trim().equals(
										mNoticeList.get(0).get("sendDate")
												.toString())) {
									if (dbAdapter != null) {
										dbAdapter.deleteNotice();
									}
								} else {
									setNoticeView();
								}

							}
						}
					}
					break;
				case MsgTypes.GET_NEW_PROPERTY_NOTICES_FAILED:
					// 物业公告全部查询失败
					if (getActivity() != null)
						CustomToast.showToast(getActivity(), poMsg.obj
								.toString(), 200);
					break;
				case MsgTypes.GET_NEW_NOTICE_SUCCESS:
					// 读物业公告成功
					List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
					list.add((Map<String, Object>) poMsg.obj);
					mNoticeList = list;
					notice = (new Notice((Map<String, Object>) poMsg.obj));
					seeTheNewProperty();
					break;
				case MsgTypes.GET_NEW_NOTICE_FAILED:
					// 读物业公告失败
					CustomToast.showToast(getActivity(), (String) poMsg.obj,
							1000);
					break;
				// A share click first checks whether the shop is frozen. The dialog shown here
				// stays open through the following shop and goods lookups.
				case -20:
					// 点击分享商品
					shareShopGoodsMap = (Map<String, String>) poMsg.obj;
					showProgressDialog();
					Business.queryShopIsFreeze(getActivity(), moHandler,
							shareShopGoodsMap.get("shopNo"));
					break;
				case MsgTypes.QUERY_SHOP_IS_FREEZE_SUCCESS:
					// 查询商户冻结结果
					try {
						JSONObject jsonObj = (JSONObject) poMsg.obj;
						String isFreeze = jsonObj.getString("isFreeze");
						// An isFreeze of "0" shows the frozen-shop alert and ends the flow; any
						// other value goes on to load the shop.
						if ("0".equals(isFreeze)) {
							progressDialogFinish();
							Utils.alertInfoDialog(getActivity(), null, "商户被冻结了",
									-1);
						} else {
							// 继续执行
							Business.getOneShopInfo(getActivity(), moHandler,
									shareShopGoodsMap.get("shopNo"));
						}
					} catch (Exception e) {
						progressDialogFinish();
					}

					break;
				case MsgTypes.QUERY_SHOP_IS_FREEZE_FAILED:
					// 查询商户冻结状态失败
					progressDialogFinish();
					CustomToast.showToast(getActivity(), (String) poMsg.obj,
							1000);
					break;
				case MsgTypes.GET_ONE_SHOP_INFO_SUCCESS:
					// 查询商户信息结果
					Map<String, String> shopMap = (Map<String, String>) poMsg.obj;
					if (shopMap == null || shareShopGoodsMap == null) {
						progressDialogFinish();
						break;
					}
					String type = shareShopGoodsMap.get("type");
					// Share type "11" is a single item: the shop map is kept for the goods page,
					// and the goods detail is queried. Any other type opens the shop page
					// directly.
					if ("11".equals(type)) {
						// 单个商品
						mShareShopMap = shopMap;
						Business.queryGoodsDetail(getActivity(), moHandler,
								shareShopGoodsMap.get("goodsNo"));
					} else {
						// 商户
						progressDialogFinish();
						Intent intent = new Intent(getActivity(),
								ShopDetailActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
						intent.putExtra("shop", new Shop(shopMap));
						startActivity(intent);
					}
					break;
				case MsgTypes.GET_ONE_SHOP_INFO_FAILED:
					// 查询商户信息失败
					progressDialogFinish();
					CustomToast.showToast(getActivity(), (String) poMsg.obj,
							1000);
					break;
				case MsgTypes.GOODS_DETAIL_MSG_SUCCESS:
					// 查询商品信息成功
					progressDialogFinish();
					Map<String, Object> goodsDataMap = (Map<String, Object>) poMsg.obj;
					String isGr = (String) goodsDataMap.get("isGrounding");
					// An isGrounding of "1" shows the off-shelf alert. Otherwise the goods page
					// opens with the shop kept in mShareShopMap and the shared goodsNo.
					if ("1".equals(isGr)) {
						// 下架
						progressDialogFinish();
						Utils.alertInfoDialog(getActivity(), null, "商品已经下架",
								-1);
					} else {
						Intent intent = new Intent(getActivity(),
								GoodsDetailActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
						intent.putExtra("shop", new Shop(mShareShopMap));
						intent.putExtra("goodsNo",
								shareShopGoodsMap.get("goodsNo"));
						startActivity(intent);
					}
					break;
				case MsgTypes.GOODS_DETAIL_MSG_FAILED:
					// 查询商品信息失败
					progressDialogFinish();
					CustomToast.showToast(getActivity(), (String) poMsg.obj,
							1000);
					break;
				case MsgTypes.ACTIVITY_TYPE_SUCCESS:
					// 红包的接口，点击红包进入详情
					progressDialogFinish();
					HashMap<String, String> typeMap = (HashMap<String, String>) poMsg.obj;
					String no = typeMap.get("no");

					// An empty or "0" post number opens the page for grabbing the envelope.
					// Otherwise the note page opens for the returned post and user number. Both
					// use the activity number saved from the advert click.
					if (TextUtils.isEmpty(no) || "0".equals(no)) {
						// 去抢红包
						HashMap<String, String> Map1 = new HashMap<String, String>();
						Map1.put("actNo", actNoDialog);
						Utils.gotoActivity(getActivity(),
								RobRedEnvelopeActivity.class, false, Map1);
					} else {
						HashMap<String, String> Map1 = new HashMap<String, String>();
						Map1.put("actNo", actNoDialog);
						Map1.put("bbsNo", no);
						Map1.put("userNo", typeMap.get("userNo"));
						Utils.gotoActivity(getActivity(),
								RedEnvelopeNoteActivity.class, false, Map1);
					}

					break;
				case MsgTypes.ACTIVITY_TYPE_FAILED:
					// 红包查询失败
					progressDialogFinish();
					CustomToast.showToast(getActivity(), (String) poMsg.obj,
							1000);
					break;
				default:
					break;
				}
			}
		};
	}

	/**
	 * 显示广告
	 */

	private void activityDialog(final HashMap<String, String> actMap) {
		// Shows the advert image "image1". A tap from a logged-in user for whom gotoSetCommunity
		// returns false stores "url1" as the activity number and queries its type, which is
		// answered by ACTIVITY_TYPE_*. Logged-out users get the login prompt.
		Utils.activityDialog(getActivity(), actMap.get("image1"),
				new ActivityInterface() {

					@Override
					public void onClick() {

						if (Utils.getIsLogion(getActivity())) {
							if (Utils.gotoSetCommunity(getActivity(), "2")) {
							} else {
								actNoDialog = actMap.get("url1");

								showProgressDialog();
								// 查询活动类型
								Business.getActivityType(getActivity(),
										moHandler, actNoDialog);
							}
						} else {
							// 未登录跳转到登录页面
							Utils.alertGotoLoginDialog(getActivity());
						}
					}
				});
	}

	/**
	 * 布局设置物业公告消息
	 */
	protected void setNoticeView() {
		// Fills the header from the first notice; noticeTitle, typeName and sendDate must be
		// present. The header is removed before being added so it is never attached twice.
		if (getActivity() != null && !getActivity().isFinishing()) {
			mRelayoutInfo.setVisibility(View.VISIBLE);
			String noticeCommName = "";
			if (mNoticeList.get(0).get("commName") == null) {
				noticeCommName = "";
			} else {
				noticeCommName = mNoticeList.get(0).get("commName").toString();
			}
			tvInfoTitle.setText("来自 " + noticeCommName + " "
					+ mNoticeList.get(0).get("noticeTitle").toString());
			tvInfoSort.setText(mNoticeList.get(0).get("typeName").toString());
			tvInfoTime.setText(mNoticeList.get(0).get("sendDate").toString());
			// 当添加View之前要判断这个View是否已经被添加过，如果添加过要移除这个View
			try {
				xlv.removeHeaderView(mRelayoutInfo);
			} catch (Exception e) {
			}
			// The header is attached only while no value is stored under this noticeNo;
			// seeTheNewProperty stores it once the notice has been opened.
			String noticeId = Utils.getCfg(getActivity(),
					"NoticeIdActivity_NoticeId", mNoticeList.get(0).get(
							"noticeNo").toString(), "");
			if ("".equals(noticeId)) {
				xlv.addHeaderView(mRelayoutInfo);
			}
			notice = (new Notice(mNoticeList.get(0)));
		}
	}

	/**
	 * 上拉加载
	 * 
	 * @param list
	 */
	protected void initHistoryList(List<Map<String, String>> list) {
		// Appends a loaded page, and is skipped while the activity is finishing.
		if (getActivity() != null && !getActivity().isFinishing()) {
			mNeighborList.addAll(list);
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * 下拉刷新
	 * 
	 * @param list
	 */
	private void initWidgets(List<Map<String, String>> list) {
		// The list object itself is kept, because the adapter holds this same reference; only its
		// contents are replaced.
		mNeighborList.clear();
		for (int i = 0; i < list.size(); i++) {
			mNeighborList.add(list.get(i));
		}
		adapter.notifyDataSetChanged();
	}

	private void initMembers() {
		// Load-more stays off until the first page shows whether more than one page exists.
		xlv.setPullLoadEnable(false);
		xlv.setPullRefreshEnable(true);
		mNeighborList = new ArrayList<Map<String, String>>();
		// The adapter shares mNeighborList and gets moHandler, so it can send messages to this
		// handler.
		adapter = new NeighborAdapter(getActivity(), mNeighborList, moHandler);
		xlv.setAdapter(adapter);
		moProgressComment = null;
	}

	@Override
	public void onRefresh() {
		// Without login or a valid community number no request is made, so the refresh indicator
		// is stopped at once. Notices are reloaded on every refresh by a logged-in user.
		if (Utils.getIsLogion(getActivity())) {
			if (Utils.getCommNoIsRight(getActivity())) {
				Business.getNeighborPosts(getActivity(), moHandler,
						Utils.getCommNo(getActivity()), "", 10);
			} else {
				xlv.stopRefresh();
			}
		} else {
			xlv.stopRefresh();
		}
		if (Utils.getIsLogion(getActivity())) {
			// 调用服务器，读取最新的物业公告的信息
			Business.getPropertyNotices(getActivity(), moHandler,
					Utils.getAllCommNos(getActivity()), null, 1);
		}

	}

	@Override
	public void onLoadMore() {
		if (getActivity() != null && !getActivity().isFinishing()) {
			// The "time" of the last post is the paging cursor; with 10 posts, the 10th post's
			// time is sent. With one post or none, the first page is requested again.
			if (mNeighborList.size() > 1) {
				Business.getNeighborPosts(getActivity(), moHandler, Utils
						.getCommNo(getActivity()), mNeighborList.get(
						mNeighborList.size() - 1).get("time").toString(),
						10);

			} else {
				Business.getNeighborPosts(getActivity(), moHandler, Utils
						.getCommNo(getActivity()), "", 10);
			}
		}
	}

	/**
	 * 跳转到公告详情
	 */
	public void seeTheNewProperty() {
		if (getActivity() != null && !getActivity().isFinishing()) {
			// Saving sendDate as LastNoticeTime and noticeNo under its own key marks the notice as
			// seen. The header is then removed and the cached notice deleted.
			Utils.setCfg(getActivity(), "cfg_utils", "LastNoticeTime",
					mNoticeList.get(0).get("sendDate").toString());
			Utils.setCfg(getActivity(), "NoticeIdActivity_NoticeId",
					mNoticeList.get(0).get("noticeNo").toString(),
					mNoticeList.get(0).get("noticeNo").toString());
			Intent intent = new Intent(getActivity(),
					NoticeDetailActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
			intent.putExtra("notice", notice);
			startActivity(intent);
			xlv.removeHeaderView(mRelayoutInfo);
			dbAdapter.deleteNotice();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Reverses the EventBus, receiver and cache setup from onCreate, and dismisses any open
		// dialog.
		EventBus.getDefault().unregister(this);
		progressDialogFinish();
		getActivity().unregisterReceiver(mMyReceiver);
		if (dbAdapter != null) {
			dbAdapter.close();
			dbAdapter = null;
		}
	}

	// 点赞成功
	public void onEventMainThread(Map<String, String> dataMap) {
		// EventBus delivers these on the main thread. Only "great" events are handled: the first
		// post with a matching number gets greated and the event's greatNum.
		if (dataMap != null && dataMap.size() > 0) {
			String type = dataMap.get("type");
			if ("great".equals(type)) {
				String bbsNo = dataMap.get("bbsNo");
				for (int i = 0; i < mNeighborList.size(); i++) {
					Map<String, String> itemMap = mNeighborList.get(i);
					if (bbsNo.equals(itemMap.get("no"))) {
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

	// 显示进度条
	private void showProgressDialog() {
		// Each call shows a new dialog and overwrites moProgressLoading.
		moProgressLoading = ProgressDialog.show(getActivity(), null, "正在加载...");
	}

	// 释放dialog
	private void progressDialogFinish() {
		// Dismisses only a dialog that is still showing, and then forgets it.
		if (moProgressLoading != null && moProgressLoading.isShowing()) {
			moProgressLoading.dismiss();
			moProgressLoading = null;
		}
	}

	// 邻居消息广播
	private class MyReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent == null || context == null) {
				return;
			}
			String action = intent.getAction();
			// "comment" and "comment_del" change replyCount by +1 or -1. "baoming" sets isEnter
			// and raises alreadySignup. "dianzan" sets isLike and raises viewCount. "onrefresh"
			// reloads the feed. In each case only the first post whose number matches is changed,
			// and empty counts are read as "0".
			if ("post_onrefresh".equals(action)) {
				String type = intent.getStringExtra("type");
				if ("comment".equals(type)) {
					// 评论
					String no = intent.getStringExtra("no");
					for (int i = 0; i < mNeighborList.size(); i++) {
						Map<String, String> dataMap = mNeighborList.get(i);
						if (no.equals(dataMap.get("no"))) {
							String replyCount = dataMap.get("replyCount");
							if (TextUtils.isEmpty(replyCount)) {
								replyCount = "0";
							}
							dataMap.put("replyCount", (Integer
									.parseInt(replyCount) + 1)
									+ "");
							mNeighborList.set(i, dataMap);
							adapter.notifyDataSetChanged();
							break;
						}
					}
				} else if ("comment_del".equals(type)) {
					// 删除评论
					String no = intent.getStringExtra("no");
					for (int i = 0; i < mNeighborList.size(); i++) {
						Map<String, String> dataMap = mNeighborList.get(i);
						if (no.equals(dataMap.get("no"))) {
							String replyCount = dataMap.get("replyCount");
							if (TextUtils.isEmpty(replyCount)) {
								replyCount = "0";
							}
							dataMap.put("replyCount", (Integer
									.parseInt(replyCount) - 1)
									+ "");
							mNeighborList.set(i, dataMap);
							adapter.notifyDataSetChanged();
							break;
						}
					}
				} else if ("baoming".equals(type)) {
					// 报名
					String no = intent.getStringExtra("no");
					for (int i = 0; i < mNeighborList.size(); i++) {
						Map<String, String> dataMap = mNeighborList.get(i);
						if (no.equals(dataMap.get("no"))) {
							dataMap.put("isEnter", "1");
							String limitNow = dataMap.get("alreadySignup");
							if (TextUtils.isEmpty(limitNow)) {
								limitNow = "0";
							}
							dataMap.put("alreadySignup", (Integer
									.parseInt(limitNow) + 1)
									+ "");
							mNeighborList.set(i, dataMap);
							adapter.notifyDataSetChanged();
							break;
						}
					}
				} else if ("dianzan".equals(type)) {
					// 点赞
					String no = intent.getStringExtra("no");
					for (int i = 0; i < mNeighborList.size(); i++) {
						Map<String, String> dataMap = mNeighborList.get(i);
						if (no.equals(dataMap.get("no"))) {
							dataMap.put("isLike", "1");
							String viewCount = dataMap.get("viewCount");
							if (TextUtils.isEmpty(viewCount)) {
								viewCount = "0";
							}
							dataMap.put("viewCount", (Integer
									.parseInt(viewCount) + 1)
									+ "");
							mNeighborList.set(i, dataMap);
							adapter.notifyDataSetChanged();
							break;
						}
					}
				} else if ("onrefresh".equals(type)) {
					// 刷新帖子列表
					onRefresh();
				}
			}
		}
	}

	// 公告
	private class OnClickNotice implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Requests the full first notice by its noticeNo; GET_NEW_NOTICE_SUCCESS then opens
			// the detail page and marks it as seen.
			if (Utils.getIsLogion(getActivity())) {
				if (mNoticeList != null && mNoticeList.size() > 0) {
					Business.getNewNoticeByNo(getActivity(), moHandler,
							mNoticeList.get(0).get("noticeNo").toString());
				}
			}
		}
	}

}

/*
 * Shows a pull-to-refresh list of neighborhood posts filtered by the type string from the "flag"
 * extra. The list is paged ten rows at a time, and the "time" of the last row loaded is the cursor
 * for the next page. Every network call posts its result back to the single mHandler, whose switch
 * updates the list, the progress dialog, the inline reply box and like counts. The same switch
 * runs a share chain: a shop freeze check, then shop info, then goods detail for goods rows,
 * ending by opening a shop or goods screen. Like changes made on other screens arrive through
 * EventBus.
 */
package com.zalneno.community;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalneno.community.adapter.SearchPostResAdapter;
import com.zalneno.community.common.Business;
import com.zalneno.community.common.CustomToast;
import com.zalneno.community.common.MsgTypes;
import com.zalneno.community.common.Utils;
import com.zalneno.community.entity.Shop;
import com.zalneno.community.redenvelope.RedEnvelopeNoteActivity;
import com.zalneno.community.widget.MyEditText;
import com.zalneno.community.widget.XListView;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 按类型查看帖子列表
 */
public class SearchPostResActivity extends BaseActivity implements
        XListView.IXListViewListener, View.OnClickListener {

    private TextView mTvTitle;
    private XListView mXlvList;
    private LinearLayout mLinlayoutNoMore; // 没有更多信息
    /**
     * Paging cursor: the "time" value of the last row loaded. Null or empty means there is nothing
     * more to request, so onLoadMore only stops the footer.
     */
    private String mMoreDataFlag;
    private SearchPostResAdapter mAdapter;
    private Context mContext;
    /**
     * Post type filter from the starting intent. It is passed unchanged to every list request and
     * lets initView pick the title.
     */
    private String mFlag;
    /**
     * Shared by the adapter and every Business call, so every asynchronous result and row action
     * comes back through one switch.
     */
    private Handler mHandler;
    /**
     * At most one dialog is tracked at a time, because showProgressDialog dismisses the previous
     * one before showing another.
     */
    private ProgressDialog moProgressLoading;
    /**
     * Page size sent with each request. A page that returns exactly this many rows is taken to
     * mean more may follow.
     */
    private int LIMIT = 10;
    private MyEditText mEtMyReplay;
    private Button mBtnReplyOk;
    private RelativeLayout mRlOut;
    private View mView;
    private TextView mTvReplayCount;
    private InputMethodManager inputManager;

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        setContentView(R.layout.activity_search_post_res);
        // Paired with the unregister in onDestroy. While registered, onEventMainThread receives
        // like updates posted from other screens.
        EventBus.getDefault().register(this);
        mContext = this;
        // Must run before initView, because the title is chosen from mFlag.
        getSendData();
        initView();
        setListener();
        // The handler must exist before the adapter is built on the next line, so the adapter is
        // given a non-null handler. The adapter starts with no data and is filled by the first
        // refresh.
        setHandler();
        mAdapter = new SearchPostResAdapter(this, null, mHandler);
        mXlvList.setAdapter(mAdapter);
    }

    /**
     * Shows the loading dialog and requests the first page. Whichever list success or failure
     * message comes back closes the dialog.
     */
    private void getNetData() {
        // 主动刷新一次
        showProgressDialog();
        onRefresh();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs each time the screen returns to the foreground, so the list is requested again from
        // the first page after coming back from a detail, reply or share screen.
        getNetData();
    }

    /**
     * Shop details kept between the shop-info step and the goods-detail step of the share chain,
     * then wrapped in a Shop for GoodsDetailActivity.
     */
    private Map<String, String> mShareShopMap;
    /**
     * Row data of the shared item that started the chain. It supplies shopNo, type and goodsNo to
     * the later steps.
     */
    private Map<String, String> shareShopGoodsMap;
    /**
     * Row being liked, holding its list position and bbsNo. It is set when a like starts and
     * cleared once the success reply has been handled.
     */
    private Map<String, String> mClickLikeMap;

    private void setHandler() {
        // 创建Handler
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                Map<String, Object> goodsDataMap;
                switch (msg.what) {
                // 判断商户是否被冻结
                case MsgTypes.QUERY_SHOP_IS_FREEZE_SUCCESS:
                    // A missing isFreeze key or a payload that is not a JSONObject lands in the
                    // catch, which only closes the dialog and ends the chain without a message.
                    // When the shop is not frozen, the dialog stays open for the shop-info step.
                    try {
                        JSONObject jsonObj = (JSONObject) msg.obj;
                        String isFreeze = jsonObj.getString("isFreeze");
                        // 冻结状态
                        if ("0".equals(isFreeze)) {
                            progressDialogFinish();
                            Utils.alertInfoDialog(SearchPostResActivity.this, null, "商户被冻结了" ,-1);
                        } else {
                            // 获取商户的详细信息
                            Business.getOneShopInfo(
                                    SearchPostResActivity.this, mHandler,
                                    shareShopGoodsMap.get("shopNo"));
                        }
                    } catch (Exception e) {
                        progressDialogFinish();
                    }
                    break;
                // 判断商户是否被冻结---失败
                case MsgTypes.QUERY_SHOP_IS_FREEZE_FAILED:
                    progressDialogFinish();
                    CustomToast.showToast(SearchPostResActivity.this,
                            (String) msg.obj, 1000);
                    break;
                // 获取商户的详细信息(包括营业时间等)----成功
                case MsgTypes.GET_ONE_SHOP_INFO_SUCCESS:
                    // The shared row saved in shareShopGoodsMap decides the next step: type "11"
                    // continues to the goods-detail request, and any other type opens the shop
                    // page now.
                    Map<String, String> shopMap = (Map<String, String>) msg.obj;
                    if (shopMap != null && shareShopGoodsMap != null) {
                        // 点击具体商品活动  11 商品 ，其余跳转到商户活动页
                        String typeStr = shareShopGoodsMap.get("type");
                        // 商品
                        if ("11".equals(typeStr)) {
                            // 记录保存商户信息
                            mShareShopMap = shopMap;
                            // 查询商品信息
                            Business.queryGoodsDetail(
                                    SearchPostResActivity.this, mHandler,
                                    shareShopGoodsMap.get("goodsNo"));
                        } else {
                            progressDialogFinish();
                            Intent intent = new Intent(
                                    SearchPostResActivity.this,
                                    ShopDetailActivity.class);
                            // FLAG_ACTIVITY_NO_USER_ACTION keeps these launches from counting as
                            // the user leaving, so onUserLeaveHint is not called on this screen.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                            intent.putExtra("shop",
                                    new Shop(shopMap));
                            startActivity(intent);
                        }
                    } else {
                        progressDialogFinish();
                    }
                    break;
                // 获取商户的详细信息----失败
                case MsgTypes.GET_ONE_SHOP_INFO_FAILED:
                    progressDialogFinish();
                    CustomToast.showToast(SearchPostResActivity.this,
                            (String) msg.obj, 1000);
                    break;
                // 查询商品详情----成功
                case MsgTypes.GOODS_DETAIL_MSG_SUCCESS:
                    progressDialogFinish();
                    // 组装商品信息
                    goodsDataMap = (Map<String, Object>) msg.obj;
                    // 如果是下架,就提示
                    if ("1".equals(goodsDataMap.get("isGrounding"))) {
                        // 隐藏进度条
                        progressDialogFinish();
                        Utils.alertInfoDialog(SearchPostResActivity.this, null,
                                "商品已经下架",-1);
                    } else {
                        Intent intent = new Intent(SearchPostResActivity.this,
                                GoodsDetailActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                        // mShareShopMap was stored in the shop-info step. The goods page receives
                        // both that shop and the goodsNo of the shared row.
                        intent.putExtra("shop", new Shop(mShareShopMap));
                        intent.putExtra("goodsNo",
                                shareShopGoodsMap.get("goodsNo"));
                        startActivity(intent);
                    }

                    break;
                // 查询商品详情-----失败
                case MsgTypes.GOODS_DETAIL_MSG_FAILED:
                    progressDialogFinish();
                    CustomToast.showToast(SearchPostResActivity.this,
                            (String) msg.obj, 1000);
                    break;
                case MsgTypes.GET_HISTORY_NEIGHBOR_POSTS_FAILED:
                    progressDialogFinish();
                    // Load-more failure only stops the footer animation. mMoreDataFlag is
                    // unchanged, so pulling up again asks for the same page.
                    mXlvList.stopLoadMore();
                    CustomToast.showToast(mContext, msg.obj.toString(),
                            1000);
                    break;

                case MsgTypes.GET_HISTORY_NEIGHBOR_POSTS_SUCCESS:
                    progressDialogFinish();
                    mXlvList.stopLoadMore();
                    @SuppressWarnings("unchecked")
                    List<Map<String, String>> moreDataList = (List<Map<String, String>>) msg.obj;
                    // A null or empty page leaves the list, the footer and the cursor as they
                    // were.
                    if (moreDataList != null && moreDataList.size() > 0) {
                        mAdapter.setMoreData(moreDataList);
                        // With LIMIT 10, a page of 10 rows keeps pull-up enabled and drops the
                        // no-more footer. A page of 7 rows turns pull-up off and shows the footer.
                        if (moreDataList.size() == LIMIT) {
                            mXlvList.setPullLoadEnable(true);
                            mXlvList.removeFooterView(mLinlayoutNoMore);
                        } else {
                            mXlvList.setPullLoadEnable(false);
                            // Removing before adding keeps at most one copy of the no-more footer
                            // attached when several short pages arrive.
                            mXlvList.removeFooterView(mLinlayoutNoMore);
                            mXlvList.addFooterView(mLinlayoutNoMore);
                        }
                        // 设置下次取数据条件
                        mMoreDataFlag = moreDataList.get(
                                moreDataList.size() - 1).get("time");

                    }
                    break;
                // A refresh result replaces the list from the first page. Unlike load more, an
                // empty result also clears the adapter and the cursor.
                case MsgTypes.GET_NEW_NEIGHBOR_POSTS_SUCCESS:
                    progressDialogFinish();
                    mXlvList.stopRefresh();
                    mXlvList.setRefreshTime(Utils.getTime(System
                            .currentTimeMillis()));
                    List<Map<String, String>> newDataList = (List<Map<String, String>>) msg.obj;
                    // 判断总数是否小于每一次请求数据的条数
                    if (newDataList != null && newDataList.size() > 0) {
                        mAdapter.setNewData(newDataList);
                        if (newDataList.size() == LIMIT) {
                            mXlvList.setPullLoadEnable(true);
                            mXlvList.removeFooterView(mLinlayoutNoMore);
                        } else {
                            mXlvList.setPullLoadEnable(false);
                            mXlvList.removeFooterView(mLinlayoutNoMore);
                            mXlvList.addFooterView(mLinlayoutNoMore);
                        }
                        // 设置下次取数据条件
                        mMoreDataFlag = newDataList.get(
                                newDataList.size() - 1).get("time");

                    } else {
                        // With no rows, the list is emptied, pull-up is disabled and the cursor is
                        // cleared, so a later onLoadMore only stops the footer.
                        mAdapter.setNewData(new ArrayList<Map<String, String>>());
                        mXlvList.setPullLoadEnable(false);
                        mXlvList.removeFooterView(mLinlayoutNoMore);
                        mXlvList.addFooterView(mLinlayoutNoMore);
                        mMoreDataFlag = null;
                    }
                    break;
                case MsgTypes.GET_NEW_NEIGHBOR_POSTS_FAILED:
                    progressDialogFinish();
                    mXlvList.stopRefresh();
                    CustomToast.showToast(mContext, msg.obj.toString(),
                            1000);
                    break;
                case MsgTypes.REPLY_TO_POST_SUCCESS:
                    progressDialogFinish();
                    // Re-enables the send button that onClick disabled. The box is then closed and
                    // cleared, and the first page is requested again.
                    mBtnReplyOk.setEnabled(true);
                    replyComplete("回复原帖成功！");
                    onRefresh();
                    break;

                // 回复原贴失败
                case MsgTypes.REPLY_TO_POST_FAILED:
                    progressDialogFinish();
                    // The send button is re-enabled here as well. replyComplete is not called, so
                    // the typed text and the open box are kept for another try.
                    mBtnReplyOk.setEnabled(true);
                    CustomToast.showToast(mContext, "评论失败！",
                            1000);
                    Utils.alertInfoDialog(SearchPostResActivity.this, null,
                            msg.obj.toString(),0);
                    break;
                // Message 999 carries a row map. Storing it as the edit text's tag lets onClick
                // read bbsNo and bbsUserNo from it when the reply is sent.
                case 999:
                    Map<String, String> dataMap = (Map<String, String>) msg.obj;
                    mEtMyReplay.setTag(dataMap);
                    mRlOut.setVisibility(View.VISIBLE);
                    inputManager.toggleSoftInput(0,
                            InputMethodManager.HIDE_NOT_ALWAYS);
                    mEtMyReplay.requestFocus();
                    break;
                // onKeyDown hands mHandler and the code 1 to Utils.alertConfirmDialog when the
                // reply box still holds text.
                case 1:
                    // 放弃回复，隐藏软键盘并清空输入
                    try {
                        // getCurrentFocus can return null when no view has focus. The resulting
                        // exception is caught, so the box is still cleared and hidden below.
                        inputManager.hideSoftInputFromWindow(
                                getCurrentFocus().getWindowToken(),
                                InputMethodManager.HIDE_NOT_ALWAYS);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    mEtMyReplay.setText("");
                    mRlOut.setVisibility(View.GONE);
                    break;
                case MsgTypes.GREAT_BBS_SUCCESS:
                    progressDialogFinish();
                    try {
                        JSONObject jsonObject = (JSONObject) msg.obj;
                        String greatNum = jsonObject
                                .getString("greatNum");
                        // 更新点赞的数据
                        if (mClickLikeMap != null) {
                            // The row at the stored position is updated only if its "no" still
                            // equals bbsNo, because a refresh may have put a different post at
                            // that index.
                            String position = mClickLikeMap.get("position");
                            String bbsNo = mClickLikeMap.get("bbsNo");
                            Map<String, String> itemMap = mAdapter
                                    .getDataList().get(
                                            Integer.parseInt(position));
                            if (bbsNo.equals(itemMap.get("no"))) {
                                itemMap.put("greated", "true");
                                // When the server sends no greatNum, the local count is bumped
                                // instead: "4" becomes "5", and an empty count becomes "1".
                                if (TextUtils.isEmpty(greatNum)) {
                                    String num = itemMap.get("greatNum");
                                    if (TextUtils.isEmpty(num)) {
                                        num = "0";
                                    }
                                    itemMap.put("greatNum", (Integer
                                            .parseInt(num) + 1)
                                            + "");
                                } else {
                                    itemMap.put("greatNum", greatNum);
                                }
                                mAdapter.getDataList().set(
                                        Integer.parseInt(position), itemMap);
                                mAdapter.notifyDataSetChanged();
                            }

                        }
                    } catch (Exception e) {
                        // A parse or index failure skips the update. mClickLikeMap is still
                        // cleared below.
                        progressDialogFinish();
                    }
                    mClickLikeMap = null;
                    break;
                case MsgTypes.GREAT_BBS_FAILED:
                    // mClickLikeMap is left as it was here, and the next like overwrites it.
                    progressDialogFinish();
                    CustomToast.showToast(SearchPostResActivity.this,
                            (String) msg.obj, 1000);
                    break;

                case -30:
                    // 点赞
                    mClickLikeMap = (Map<String, String>) msg.obj;
                    showProgressDialog();
                    Business.greatBbs(SearchPostResActivity.this, mHandler,
                            mClickLikeMap.get("bbsNo"));
                    break;
                // 分享商品   判断商户是否被冻结
                case -20:
                    // First step of the share chain. The map must hold shopNo, plus type and
                    // goodsNo for goods rows, and the dialog stays open until a later step ends
                    // the chain.
                    shareShopGoodsMap = (Map<String, String>) msg.obj;
                    showProgressDialog();
                    // 查询商户是否被冻结
                    Business.queryShopIsFreeze(SearchPostResActivity.this,
                            mHandler, shareShopGoodsMap.get("shopNo"));

                    break;
                case MsgTypes.APPLY_JOIN_ACT_FAIL:
                    // Both outcomes of joining an activity request the first page again.
                    CustomToast.showToast(mContext, msg.obj.toString(), 1000);
                    onRefresh();
                    break;
                case MsgTypes.APPLY_JOIN_ACT_SUCCESS:
                    // 提示报名成功
                    CustomToast.showToast(mContext, "报名成功", 1000);
                    onRefresh();
                    break;

                }
            }

        };

    }

    /**
     * 设置监听
     */
    private void setListener() {
        // 回复内容字数限制200
        Utils.setTextWatcher(this, mEtMyReplay, mTvReplayCount, 200);
        mBtnReplyOk.setOnClickListener(this);
        // 回复以外的区域
        mView.setOnTouchListener(new View.OnTouchListener() {

            // Touching outside the reply box hands the current text and the box to Utils.reply,
            // and any exception is swallowed. Returning false leaves the touch unconsumed so other
            // handlers still receive it.
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Allows the parent to intercept later touch events again.
                v.getParent().requestDisallowInterceptTouchEvent(false);
                String reply;
                try {
                    reply = mEtMyReplay.getText().toString();
                    Utils.reply(SearchPostResActivity.this, mHandler, reply,
                            mRlOut);
                } catch (Exception e) {
                }

                return false;
            }
        });
        mXlvList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                // 区分红包活动item点击
                if (position <= mAdapter.getCount()) {
                    Map<String, String> itemMap = (Map<String, String>) mAdapter
                            .getItem(position - 1);
                    String postType = itemMap.get("type");
                    // 分享中的红包类型
                    if ("3".equals(postType)) {
                        Map<String, String> sendMap = new HashMap<String, String>();
                        String content = itemMap.get("content");
                        // For type "3" rows, the activity number is the content text before the
                        // first '$'. For example, content "A17$note" gives actNo "A17".
                        String actNo = content.substring(0, content.indexOf('$'));
                        sendMap.put("actNo", actNo);
                        sendMap.put("bbsNo", itemMap.get("no"));
                        sendMap.put("userNo", itemMap.get("userNo"));
                        Utils.gotoActivity(SearchPostResActivity.this,
                                RedEnvelopeNoteActivity.class, false, sendMap);
                    } else {
                        // 跳转到帖子详情
                        Intent intent = new Intent(SearchPostResActivity.this,
                                PostDetailActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                        // The whole row map travels to the detail screen through the intent, so
                        // the map passed here must be Serializable.
                        intent.putExtra("map", (Serializable) itemMap);
                        intent.putExtra("activityName",
                                "SearchPostResActivity");
                        startActivity(intent);
                    }
                }

            }
        });
        mXlvList.setXListViewListener(this);
        // 设置支持刷新
        mXlvList.setPullRefreshEnable(true);
        // 设置支持上拉加载
        mXlvList.setPullLoadEnable(true);
    }

    private void initView() {
        mTvTitle = (TextView) findViewById(R.id.search_post_res_tv_title);
        // Title example: flag "1,2" shows 拼车. A null flag or any value not listed falls through to
        // 活动.
        if ("0".equals(mFlag)) {
            mTvTitle.setText("互助");
        } else if ("1,2".equals(mFlag)) {
            mTvTitle.setText("拼车");
        } else if ("7,11,12".equals(mFlag)) {
            mTvTitle.setText("分享");
        } else {
            mTvTitle.setText("活动");
        }
        // The no-more view is inflated without a parent so that the handler can attach it to the
        // list and detach it as a footer.
        mXlvList = (XListView) findViewById(R.id.search_post_res_xlv_post);
        // 找到没有更多信息布局
        mLinlayoutNoMore = (LinearLayout) LayoutInflater.from(mContext)
                .inflate(R.layout.view_nomore_preferential_info, null);
        mRlOut = (RelativeLayout) findViewById(R.id.search_post_res_rl_reply_out);
        mView = findViewById(R.id.dialog_reply_view_up);
        mBtnReplyOk = (Button) findViewById(R.id.dialog_reply_btn_ok);
        mEtMyReplay = (MyEditText) findViewById(R.id.dialog_reply_et_text);
        mTvReplayCount = (TextView) findViewById(R.id.dialog_reply_tv_limit);
        inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    /**
     * 获取发过来的数据
     */
    private void getSendData() {
        // Null when the extra is absent. The null is still sent with every list request, and the
        // title falls back to the last branch.
        mFlag = getIntent().getStringExtra("flag");
    }

    /**
     * 接受点赞的订阅消息
     * 
     * @param dataMap
     */
    public void onEventMainThread(Map<String, String> dataMap) {
        // Called on the main thread for any posted Map. Only maps whose type is "great" are
        // applied, and only the first row whose "no" matches bbsNo is marked liked with the sent
        // count.
        if (dataMap != null && dataMap.size() > 0) {
            if ("great".equals(dataMap.get("type"))) {
                String bbsNo = dataMap.get("bbsNo");
                for (int i = 0; i < mAdapter.getDataList().size(); i++) {
                    Map<String, String> itemMap = mAdapter
                            .getDataList().get(i);
                    if (bbsNo.equals(itemMap.get("no"))) {
                        itemMap.put("greated", "true");
                        itemMap.put("greatNum", dataMap.get("greatNum"));
                        mAdapter.getDataList().set(i, itemMap);
                        mAdapter.notifyDataSetChanged();
                        break;
                    }
                }
            }

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses any open dialog so it does not stay attached to the closing window.
        progressDialogFinish();

        EventBus.getDefault().unregister(this);
    }

    /**
     * 关闭显示进度
     */
    private void progressDialogFinish() {
        // Only a dialog that is showing is dismissed and its reference dropped.
        if ((moProgressLoading != null) && (moProgressLoading.isShowing())) {
            moProgressLoading.dismiss();
            moProgressLoading = null;
        }
    }

    /**
     * 显示进度
     */
    private void showProgressDialog() {
        // Closing first keeps an earlier dialog from being left on screen without a reference.
        progressDialogFinish();
        moProgressLoading = ProgressDialog.show(mContext, null, "正在加载数据");
    }

    @Override
    public void onRefresh() {
        // An empty cursor asks for the first page, so a refresh always starts from the top
        // regardless of mMoreDataFlag.
        Business.getNeighborPostsByType(mContext, mHandler,
                Utils.getCommNo(mContext), "", LIMIT, mFlag);
    }

    @Override
    public void onLoadMore() {
        // With no cursor, either before any rows or after an empty refresh, there is nothing more
        // to ask for, so only the footer animation is stopped.
        if (TextUtils.isEmpty(mMoreDataFlag)) {
            mXlvList.stopLoadMore();
        } else {
            Business.getNeighborPostsByType(mContext, mHandler,
                    Utils.getCommNo(mContext), mMoreDataFlag, LIMIT, mFlag);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.dialog_reply_btn_ok:
            String content = mEtMyReplay.getText().toString();
            if (!TextUtils.isEmpty(content)) {
                try {
                    // 隐藏软键盘
                    inputManager.hideSoftInputFromWindow(
                            getCurrentFocus().getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The tag holds the row map stored by message 999 when the reply box was opened.
                Map<String, String> dataMap = (Map<String, String>) mEtMyReplay
                        .getTag();
                // 得到本帖子的编号
                String bbsNo = dataMap.get("bbsNo");
                // 获取本帖子发帖者的用户编号
                String bbsUserNo = dataMap.get("bbsUserNo");
                // Stays disabled until REPLY_TO_POST_SUCCESS or REPLY_TO_POST_FAILED re-enables
                // it, so a second tap cannot send the same reply twice.
                mBtnReplyOk.setEnabled(false);// 按钮不可点击
                showProgressDialog();
                Business.replyToPost(mContext, mHandler, bbsNo,
                        Utils.getUserNo(mContext), bbsUserNo, content);
            } else {
                CustomToast.showToast(mContext, "内容不能为空！",
                        1000);
            }
            break;
        default:
            break;
        }
    }

    /**
     * 回帖成功关掉对话框
     */
    private void replyComplete(String tip) { // 成功后 清除输入内容
        // Clearing the text also makes a later back press skip the discard confirmation.
        mEtMyReplay.setText("");
        mRlOut.setVisibility(View.GONE);
        CustomToast.showToast(mContext, tip, 1000);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // 如果内容不为空
            String content = mEtMyReplay.getText().toString();
            // Back with unsent text asks for confirmation and keeps the box visible. The confirm
            // dialog is given the handler and the code 1 that case 1 handles.
            if (content != null && content.length() > 0) {
                mEtMyReplay.setSuper(true);
                Utils.alertConfirmDialog(SearchPostResActivity.this, mHandler,
                        "是否放弃\n放弃就什么都没有咯", 1,
                        "", "");
                mRlOut.setVisibility(View.VISIBLE);
            } else // 如果回复框显示着，就消除掉
            if (mRlOut.isShown()) {
                // With no text and the box showing, back only hides the box and the keyboard, and
                // the screen stays open.
                mRlOut.setVisibility(View.INVISIBLE);
                try {
                    inputManager.hideSoftInputFromWindow(
                            getCurrentFocus().getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else {// 否则关闭当前activity
                // Reached only when there is no text and the reply box is not shown.
                finish();
            }
        }
        return false;
    }
}

/*
 * Shows the current user's replies in a pull-to-refresh list and lets the user answer one of them
 * from a bottom input bar. Requests go out through Business with moHandler, and each result comes
 * back as a Message whose what code decides whether the list is replaced, appended to, or
 * reloaded. mReplyList mirrors the adapter's rows, and the replyTime of its last row is the paging
 * cursor, with 10 rows per page. setHandler must run before initMembers because the adapter and
 * the send button capture moHandler. The input bar and its overlay view loview are always shown
 * and hidden together.
 */
package com.zalneno.community;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalneno.community.adapter.ReplyAdapter;
import com.zalneno.community.common.Business;
import com.zalneno.community.common.MsgTypes;
import com.zalneno.community.common.Utils;
import com.zalneno.community.listeners.OnReplyBtnClick;
import com.zalneno.community.widget.MyEditText;
import com.zalneno.community.widget.XListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The anonymous Handler built in setHandler keeps a reference to this activity; HandlerLeak is the
 * lint check that flags that pattern.
 */
@SuppressLint("HandlerLeak") public class ReplyActivity extends BaseActivity implements XListView.IXListViewListener {
    private Handler moHandler;
    // 滑动列表控件
    private XListView moXListReply;

    // 评论Dialog中的控件
    private View loview;

    private InputMethodManager moInputMgr;
    private MyEditText moEditReply;
    private ReplyAdapter moAdapter;
    private Button mBtnReplyOk;
    private LinearLayout moLinearLayout;
    private TextView mTvTextCounter;// 计数器
    // 数据源
    private List<Map<String, Object>> mReplyList;
    private TranslateAnimation translateOut;
    private TranslateAnimation translateIn;

    @Override
    protected void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_reply);

        moXListReply = (XListView) findViewById(R.id.reply_xlist);

        setHandler();
        initMembers();
        setEventListeners();
        // onRefresh asks for the first page with an empty cursor.
        onRefresh();

        // 获取网络数据，加载下页
        String psLastReplyTime = "";
        // mReplyList was created empty in initMembers just above, so at this point psLastReplyTime
        // stays "" and the request below also asks from the start.
        if (null != mReplyList && mReplyList.size() > 0)
            psLastReplyTime = mReplyList.get(mReplyList.size() - 1).get("replyTime").toString();

        Business.getMyReplies(this, moHandler, Utils.getUserNo(this), psLastReplyTime, 10);
        checkNewChatMsg();

    }

    /**
     * Sends the last stored check time, or the current time when none is stored yet, and writes
     * that same value back at once; the CHECK_NEW_MSGS_SUCCESS branch later replaces it with the
     * "time" the server returns.
     */
    private void checkNewChatMsg() {
        String lsLastMsgTime = Utils.getCfg(this, "cfg_utils", "LastCheckMsgTime");
        if (TextUtils.isEmpty(lsLastMsgTime)) {
            lsLastMsgTime = Utils.getTime(System.currentTimeMillis());
        }
        Business.checkNewMsgs(this, moHandler, Utils.getUserNo(this), lsLastMsgTime);
        Utils.setCfg(this, "cfg_utils", "LastCheckMsgTime", lsLastMsgTime);
    }

    protected void onStart() {
        super.onStart();

        // cancelAll clears the notifications this app has posted, each time the screen comes to
        // the front.
        NotificationManager nm = (NotificationManager) this.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
        if (nm != null) {
            nm.cancelAll();
        }
    }

    /**
     * 消息反馈 Title: setHandler Description: void
     */
    private void setHandler() {
        moHandler = new Handler() {
            @Override
            public void handleMessage(Message poMsg) {
                super.handleMessage(poMsg);

                // GET_HISTORY_* carries a following page and GET_NEW_* a first page; both failure
                // cases stop the list's spinners and toast poMsg.obj as text.
                switch (poMsg.what) {
                // 滑动列表加载更多
                    case MsgTypes.GET_HISTORY_MY_REPLIES_SUCCESS:
                        moXListReply.stopLoadMore();
                        moAdapter.appendData((List<Map<String, String>>) poMsg.obj);
                        if (null != poMsg.obj) {
                            mReplyList.addAll((List<Map<String, Object>>) poMsg.obj);
                        }
                        // A page shorter than 10 rows means no more data. For example, if 7 rows
                        // come back, 7 < 10, so pull-up loading is turned off. A null result is
                        // treated the same way.
                        if (null == ((List<Map<String, Object>>) poMsg.obj) || ((List<Map<String, Object>>) poMsg.obj).size() < 10) {
                            moXListReply.setPullLoadEnable(false);
                        }
                        break;
                    case MsgTypes.GET_HISTORY_MY_REPLIES_FAILED:
                        moXListReply.stopLoadMore();
                        Toast.makeText(ReplyActivity.this, "" + poMsg.obj, 2000).show();
                        break;
                    // 滑动列表刷新
                    case MsgTypes.GET_NEW_MY_REPLIES_SUCCESS:
                        moXListReply.stopRefresh();
                        moXListReply.stopLoadMore();
                        // A fresh list replaces the old one so a refresh keeps no stale rows;
                        // load-more is switched back on only when a full page of 10 arrived.
                        mReplyList = new ArrayList<Map<String, Object>>();
                        if (null != poMsg.obj) {
                            mReplyList.addAll((List<Map<String, Object>>) poMsg.obj);
                        }
                        moAdapter.setData((List<Map<String, String>>) poMsg.obj);
                        if (null == ((List<Map<String, Object>>) poMsg.obj) || ((List<Map<String, Object>>) poMsg.obj).size() < 10) {
                            moXListReply.setPullLoadEnable(false);
                        } else {
                            moXListReply.setPullLoadEnable(true);
                        }
                        break;
                    case MsgTypes.GET_NEW_MY_REPLIES_FAILED:
                        moXListReply.stopRefresh();
                        moXListReply.stopLoadMore();
                        Toast.makeText(ReplyActivity.this, "" + poMsg.obj, 2000).show();
                        break;
                    // 确认放弃回复
                    case 1:
                        // getCurrentFocus() returns null when no view has focus; the catch absorbs
                        // the resulting exception so the bar still closes.
                        try {
                            // 隐藏输入法
                            moInputMgr.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        moEditReply.setText("");
                        moLinearLayout.setVisibility(View.GONE);
                        loview.setVisibility(View.GONE);
                        break;
                    case MsgTypes.REPLY_TO_REPLY_SUCCESS:
                        Toast.makeText(ReplyActivity.this, "评论成功", Toast.LENGTH_LONG).show();
                        // After a successful reply the first page is fetched again with an empty
                        // cursor, so the list shows the server's current state.
                        Business.getMyReplies(ReplyActivity.this, moHandler, Utils.getUserNo(ReplyActivity.this), "", 10);

                        break;
                    case MsgTypes.REPLY_TO_REPLY_FAILED:
                        Toast.makeText(ReplyActivity.this, "评论失败", Toast.LENGTH_LONG).show();
                        break;
                    case MsgTypes.CHECK_NEW_MSGS_SUCCESS:
                        Map<String, String> lmMsgTipData = (Map<String, String>) poMsg.obj;
                        // Stores the server-supplied time as the starting point for the next
                        // checkNewChatMsg call.
                        Utils.setCfg(ReplyActivity.this, "cfg_utils", "LastCheckMsgTime", lmMsgTipData.get("time"));
                        break;

                    default:
                        break;
                }
            }
        };
    }

    // 判断是否回复黑色可编辑框，是则隐藏软键盘 Title: onKeyDown
    // Description:
    // Parameters:
    // @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is handled in three steps: with unsent text it asks for confirmation, whose answer
        // arrives as what 1; with the input bar open it closes the keyboard and bar; only
        // otherwise does it finish the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            String reply = moEditReply.getText().toString();
            // getText().toString() does not yield null here, so only the length test decides.
            if (null != reply && reply.length() > 0) {
                moEditReply.setSuper(true);
                // 确认对话框
                Utils.alertConfirmDialog(this, moHandler, "是否放弃\n放弃就什么都没有咯", 1, "", "");
            }
            // 判断软键盘是否显示
            else if (moLinearLayout.isShown()) {
                try {
                    // 隐藏输入法
                    moInputMgr.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                moLinearLayout.setVisibility(View.GONE);
                loview.setVisibility(View.GONE);
            } else {
                finish();
            }
        }
        return false;
    }

    /**
     * 获取控件方法 Title: initMembers Description: void
     */
    private void initMembers() {
        moInputMgr = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

        moXListReply.setPullLoadEnable(true); // 允许加载数据
        moXListReply.setPullRefreshEnable(true); // 允许下拉刷新

        // initMembers runs after setHandler, so moHandler is already set when the adapter and the
        // send listener capture it below.
        mReplyList = new ArrayList<Map<String, Object>>();

        translateOut = new TranslateAnimation(0, -60, 0, 0);
        translateIn = new TranslateAnimation(-60, 0, 0, 0);
        translateOut.setDuration(300L);
        translateOut.setFillAfter(true);
        translateIn.setDuration(300L);
        translateIn.setFillAfter(true);

        loview = findViewById(R.id.dialog_reply_view_up);
        moEditReply = (MyEditText) findViewById(R.id.dialog_reply_et_text);
        mBtnReplyOk = (Button) findViewById(R.id.dialog_reply_btn_ok);
        mTvTextCounter = (TextView) findViewById(R.id.dialog_reply_tv_limit);
        moLinearLayout = (LinearLayout) findViewById(R.id.dialog_reply_ll_bottom);

        // 初始化适配器
        moAdapter = new ReplyAdapter(this, moHandler, moLinearLayout, loview, new OnReplyBtnClick() {
            @Override
            public void onOpenReplyDialog(final Map<String, String> poItem, final TextView moTextReplyStyle) {

                // toggleSoftInput flips the keyboard's current state rather than forcing it open.
                moInputMgr.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                moEditReply.requestFocus();// 获取焦点
                // 显示回复栏
                loview.setVisibility(View.VISIBLE);
                // Each opening installs a new send listener that replaces the previous one, so the
                // send button always answers the poItem most recently opened.
                moLinearLayout.setVisibility(View.VISIBLE);
                // 回复可输入最大字数
                Utils.setTextWatcher(ReplyActivity.this, moEditReply, mTvTextCounter, 200);
                // 给去发送按钮设置点击事件
                mBtnReplyOk.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String reply = moEditReply.getText().toString();
                        // Only an exactly empty string is refused; text made only of spaces is
                        // still sent.
                        if ("".equals(reply)) {
                            Toast.makeText(ReplyActivity.this, "内容不能为空", Toast.LENGTH_LONG).show();
                        } else {
                            // 发送评论请求
                            Business.replyToReply(ReplyActivity.this, moHandler, poItem.get("bbsNo"), Utils.getUserNo(ReplyActivity.this),
                                poItem.get("userNo"), poItem.get("no"), reply);
                            try {
                                // 隐藏键盘
                                moInputMgr.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // The row's reply view shows the text right away, before the server
                            // answers; a failure only produces the REPLY_TO_REPLY_FAILED toast.
                            moTextReplyStyle.setText(reply);
                            // 关闭回复框
                            moLinearLayout.setVisibility(View.GONE);
                            loview.setVisibility(View.GONE);
                        }
                        // Runs after both branches, so the field is emptied whether or not
                        // anything was sent.
                        moEditReply.getText().clear();
                    }
                });
            }
        });
        // 设置适配器
        moXListReply.setAdapter(moAdapter);
    }

    /**
     * 设置各个控件事件 Title: setEventListeners Description: void
     */
    private void setEventListeners() {
        // 取消回复
        loview.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Lets the parent intercept the touch again. The current text and both bar views
                // then go to Utils.reply. Exceptions are swallowed, and returning false lets the
                // touch continue to other handlers.
                v.getParent().requestDisallowInterceptTouchEvent(false);
                try {
                    String reply = moEditReply.getText().toString();
                    Utils.reply(ReplyActivity.this, moHandler, reply, moLinearLayout, loview);
                } catch (Exception e) {

                }
                return false;
            }
        });

        moXListReply.setXListViewListener(this);

        // Touching the list hides the keyboard. When it really was hidden, the edit field loses
        // focus and the touch is consumed by returning true, so that first touch neither scrolls
        // nor clicks the list.
        moXListReply.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean result = false;
                try {
                    InputMethodManager loInputMgr = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    // 隐藏输入法
                    result = loInputMgr.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                    if (result) {
                        moEditReply.clearFocus();
                    }
                } catch (Exception e) {
                    result = false;
                }
                return result;
            }
        });
    }

    // 下拉刷新
    @Override
    public void onRefresh() {
        // An empty cursor asks for the newest page of 10 rows.
        Business.getMyReplies(this, moHandler, Utils.getUserNo(this), "", 10);
    }

    // 加载更多
    @Override
    public void onLoadMore() {

        // With more than one row, the last row's replyTime is the cursor; with 10 rows that is
        // index 9. With 0 rows or exactly 1 row it falls back to an empty cursor, the same request
        // as onRefresh.
        if (mReplyList.size() > 1) {
            Business.getMyReplies(this, moHandler, Utils.getUserNo(this), mReplyList.get(mReplyList.size() - 1).get("replyTime").toString(),
                10);

        } else {
            Business.getMyReplies(this, moHandler, Utils.getUserNo(this), "", 10);
        }
    }

}
